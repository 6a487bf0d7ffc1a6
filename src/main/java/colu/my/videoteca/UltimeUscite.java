/*
 * Lists recent films in three views chosen from a spinner, loading them in the background. Each
 * spinner selection stores its position in scelta and starts PerformMovieSearchTask. The task
 * calls the matching MovieSeeker finder and hands the resulting list of maps to
 * FilmSimpleCursorAdapter. Tapping a row copies that row's id, links, plot, title and poster into
 * fields. A choice dialog then reads those fields to add the film, show its poster or open its
 * page. Menu actions are reached through a list dialog or the options menu, depending on the
 * platform version. Back must be pressed twice to leave.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.service.MovieSeeker;
import colu.my.videoteca.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class UltimeUscite extends Activity {
	
	/** Dichiarazione delle costanti */
	private static final int CHOISE_DIALOG_ID = 0, MENU_DIALOG_ID = 1;	
	
	/** Dichiarazione delle variabili */
	private String id_rt = null, link = null, trama = null, titolo = null, imdbLink = null, poster = null;
	/**
	 * iExit counts back presses toward leaving; scelta is the spinner position read by the
	 * background task.
	 */
	private int iExit = 0, scelta = 0;
	
	/** Dichiarazione degli oggetti */
	private ProgressBar pbUscite;
	private ListView listUscite;
	private Spinner tipoUscite;
	private Context c;
	
	/** Metodi sovrascritti */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    setTheme(android.R.style.Theme_Holo_Light);
		} else {
		    setTheme(android.R.style.Theme_Light);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabthird);
		c = this;
		
		this.findViewById(R.id.relativeLayoutMenu).setBackgroundColor(Color.LTGRAY);

		tipoUscite = (Spinner) findViewById(R.id.spTipoUltimi);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_ultimi, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tipoUscite.setAdapter(adapter);
		// Apart from the two refresh menu entries, this listener is the only place a search is
		// started.
		tipoUscite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				performSearch(position);
			}

			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});

		ImageButton ivMenu = (ImageButton) findViewById(R.id.ivMenu3);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				apriMenu();
			}
		});
		
		 listUscite = (ListView) findViewById(R.id.listUltime);
		 listUscite.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@SuppressWarnings({ "static-access", "unchecked" })
				public void onItemClick(AdapterView<?> parent, View view, int position, long id){
					// Each row is a map that must hold every key read below, since toString is
					// called on each value.
					HashMap<String, Object> itemAtPosition = (HashMap<String, Object>) listUscite.getItemAtPosition(position);
					Log.i("Ultime uscite", itemAtPosition.get("id_rt").toString());
					id_rt = itemAtPosition.get("id_rt").toString();
					link = itemAtPosition.get("link").toString();
					trama = itemAtPosition.get("trama").toString();
					titolo = itemAtPosition.get("titolo").toString();
					imdbLink = itemAtPosition.get("imdb").toString();
					Image image = (Image) itemAtPosition.get("image");
					poster = image.url;
					// The poster address is rewritten for the full view, e.g. ".../w92/x.jpg"
					// becomes ".../w500/x.jpg". The pattern has no regex metacharacters, so
					// replaceAll acts as a plain text replace.
					poster = poster.replaceAll("/w92/", "/w500/");
					// A managed dialog is built once per id by onCreateDialog and then reused.
					// Reuse works because its handlers read the fields set above only when
					// clicked.
					showDialog(CHOISE_DIALOG_ID);
				}
			});
	}

	
	/**
	 * Mostra il menu "Popup" se disponibile
	 */
	protected void apriMenu() {
		// From Honeycomb on, the menu is a list dialog; earlier versions open the options menu
		// instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			showDialog(MENU_DIALOG_ID);
		} else {
			this.openOptionsMenu();
		}

	}

	/**
	 * avvia la ricerca delle uscite richieste
	 * @param pos da interpretare nella select
	 */
	private void performSearch(int pos) {
		// pbUscite is first assigned here, and onPostExecute relies on that.
		pbUscite = (ProgressBar) findViewById(R.id.pbUscite);
		pbUscite.setVisibility(View.VISIBLE);
		listUscite.setVisibility(View.GONE);
		
		// scelta must be set before execute, because doInBackground reads the field rather than a
		// parameter.
		scelta = pos;
		PerformMovieSearchTask task = new PerformMovieSearchTask();
		task.execute();
	}

	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	
    	switch(id){
			case CHOISE_DIALOG_ID:
				dialog = createModInsDialog();
				break;
			case MENU_DIALOG_ID:
				dialog = createMenuDialog();
				break;
			default:
				dialog = null;
		}	
    	
    	return dialog;
    }
	
	/**
	 * alert che visualizza il MenùPop
	 */
	private Dialog createMenuDialog() {
    	AlertDialog.Builder b = new AlertDialog.Builder(this);
    	
    	b.setTitle(R.string.app_name);
    	// Positions 0, 1 and 2 of R.array.MenuUltimeUscite map to search, refresh and settings,
    	// the same actions as the options menu. The array order must match.
    	b.setItems(R.array.MenuUltimeUscite, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which) {
					case 0:
						startRicercaRTActivity();
						break;
					case 1:
						performSearch(tipoUscite.getSelectedItemPosition());
						break;
					case 2:
						startPreferenceActivity();
						break;
					
				}	
			}
	    	
		});
    	
    	return b.create();
	}
	
	/**
	 * Funzione che visualizza la lista e la avvia l'azione relativa 
	 * @return Dialog con le scelte di selezione.
	 */
	private Dialog createModInsDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
	
		/* Viene settato il titolo */
		b.setTitle(R.string.metins);
		// Positions of R.array.OnlineChoise: 0 adds the film, 1 shows the poster, 2 opens its
		// link.
		b.setItems(R.array.OnlineChoise, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which){
					case 0:
						startNewGestioneActivity();
						break;
					case 1:
						showPosterOverviewDialog();
						break;
					case 2:
						startWebBrowser();
						break;
				}
			}
		});
	
		return b.create();
	}
	
	/* avvio il dialog per visualizzare la locandina */
	protected void showPosterOverviewDialog() {
		Intent intent = new Intent(this, FullImage.class);
		intent.putExtra("rottentomatoesimg", poster);
		startActivity(intent);
	}


	/* apre il link del film nel browser */
	protected void startWebBrowser() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		startActivity(browserIntent);
	}

	/* il link al sito di Imdb */
	protected void startIMDb(){
		// The IMDb address is Utils.IMDB followed by the "imdb" value of the last tapped row.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.IMDB+imdbLink));
		startActivity(browserIntent);
	}
	
	/* avvio l'inserimento nel database */
	protected void startNewGestioneActivity(){
		// Uses the id_rt of the last tapped row. An already stored film needs confirmation before
		// NewGestione opens again.
		if(!checkFilmExist()){
			Intent intent = new Intent(this, NewGestione.class);
			intent.putExtra("rottentomatoesid", id_rt);
			startActivity(intent);
		} else {
			DbHelperFilm databaseHelper = new DbHelperFilm(this);
			Cursor cc = databaseHelper.getFilmByIDRT(id_rt);
			cc.moveToNext();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			// The format column value indexes R.array.formato through getFormatMovie.
			builder.setMessage(getResources().getString(R.string.film_exist) + ": " + getFormatMovie(cc.getInt(cc.getColumnIndex("formato"))) + getResources().getString(R.string.film_exist2));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			databaseHelper.close();
			cc.close();
			builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Intent intent = new Intent(c, NewGestione.class);
					intent.putExtra("rottentomatoesid", id_rt);
					startActivity(intent);

				}
			});
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	private String getFormatMovie(Integer formato){
        String [] arrayFormato = getResources().getStringArray(R.array.formato);
        // The index must lie within R.array.formato, otherwise the array access throws.
        return arrayFormato[formato];
    }
	
	/**
	 * verifica se il film esiste già all'interno del database
	 * @return true se il film esiste
	 * @return false se il film non esiste
	 */
	private boolean checkFilmExist() {
		// A new helper is opened per check. A count above zero means the film is already stored.
		boolean isfilmExist = false;
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getFilmByIDRT(id_rt);
		if(c.getCount() > 0) isfilmExist = true;
		databaseHelper.close();
		c.close();
		return isfilmExist;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuuscite, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Only logs; the inflated menu is returned unchanged.
		Log.i("menu", "onPrepareOptionsMenu");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Menu ids not handled here go to the superclass, whose result is returned.
		switch (item.getItemId()) {
		case R.id.mn_uscite_add:
			startRicercaRTActivity();
			break;
		case R.id.mn_uscite_aggiorna:
			performSearch(tipoUscite.getSelectedItemPosition());
			break;
		case R.id.mn_uscite_settings:
			startPreferenceActivity();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Method to switch to the Preference view.
	 */
	private void startPreferenceActivity() {
		Intent intent = new Intent(this, Impostazioni.class);
		startActivity(intent);
	}

	/**
	 * Mostra la pagina di ricerca su rottentomatoes mediante la ricerca per
	 * testo.
	 */
	protected void startRicercaRTActivity() {
		Intent intent = new Intent(this, RicercaRTActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The first press only sets iExit to 1 and shows a hint. iExit is never reset to 0, so
		// every later press ends the process.
		switch (iExit) {
		case 0:
			iExit = 1;
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.press_exit).toString(), Toast.LENGTH_SHORT).show();
	
			break;
		case 1:
			super.onBackPressed();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		default:
			super.onBackPressed();
			break;
		}
	}
	
	/**
	 * {@link AsyncTask} per caricare le ultime uscite.
	 */
	private class PerformMovieSearchTask extends
			AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
			MovieSeeker movieSeeker = new MovieSeeker();
			ArrayList<HashMap<String, Object>> movie = new ArrayList<HashMap<String, Object>>();
			// Positions 0, 1 and 2 select now playing, popular and top rated. Any other value
			// returns the empty list created above.
			switch(scelta){
				case 0:
					movie = movieSeeker.findNowPlaying();
					break;
				case 1:
					movie = movieSeeker.findPopular();
					break;
				case 2:
					movie = movieSeeker.findTopRated();
					break;
			}	
			
			return movie;
		}

		@Override
		protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
			runOnUiThread(new Runnable() {
				public void run() {
						// The list hidden by performSearch is shown again with a new adapter over
						// the fresh results.
						pbUscite.setVisibility(View.GONE);
						listUscite.refreshDrawableState();
						listUscite.setAdapter(new FilmSimpleCursorAdapter(result, UltimeUscite.this));
						listUscite.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						listUscite.setCacheColorHint(Color.TRANSPARENT);
						listUscite.setScrollingCacheEnabled(false);
						listUscite.setVisibility(View.VISIBLE);
				}
			});

		}
	}

}
