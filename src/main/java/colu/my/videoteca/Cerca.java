/*
 * A search screen for the film collection that turns its form into a SQL query and opens
 * EsitoRicercaActivity with it. ElaboraQuery reads the text fields, spinners and two rating seek
 * bars and always sends a full SELECT with column "titolo", while ricercaCast sends only the typed
 * cast text with column "regista". The seek bar listeners keep the lower rating at or below the
 * upper one, so the BETWEEN clause stays ordered. The menu opens as a dialog on newer SDKs and as
 * the options menu on older ones, and both call the same actions. The back button must be pressed
 * twice to leave.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import colu.my.videoteca.util.Utils;

public class Cerca extends Activity {
	private static final int MENU_DIALOG_ID = 1;
	
	private EditText txtTitleSearch, txtNoteSearch, txtPrestatoSearch,
			txtCastSearch, txtRatedSearch, txtPostoSearch;
	private Spinner spFormatoSearch, spVisto, spGruppo, spPreferiti, spCateSearch, spPrestato;
	private TextView tvDaVoto, tvAVoto;
	private SeekBar sbDaVoto, sbAVoto;
	private ImageButton butGlobalSearch, searchButtonCast;
	private int iExit = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate and setContentView so the layout is inflated
		// with it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setTheme(android.R.style.Theme_Holo_Light);
		}
		else {
			setTheme(android.R.style.Theme_Light);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabsecond);
		
		//Cambia il colore del menu bar
		View menuLay = findViewById(R.id.relativeLayoutMenu);
		menuLay.setBackgroundColor(Color.LTGRAY);
		
		// Trova tutti gli id delle vari view
		findAllViewsById();
		
		// The listeners below use fields assigned in findAllViewsById, which has to run first or
		// those fields would still be null here.
		ImageButton ivMenu = (ImageButton) findViewById(R.id.ivMenu3);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				apriMenu();
			}
		});

		//Avvia la ricerca prendendo i risultati dalla tabella film
		butGlobalSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ElaboraQuery();
			}
		});
		
		//Avvia la ricerca per nome del cast
		searchButtonCast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ricercaCast();
			}
		});

		// Only a key-down of Enter or D-pad center starts the cast search and is consumed; every
		// other key returns false, so typing goes on as usual.
		txtCastSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						// Esegue la ricerca
						ricercaCast();
						return true;
					}
				}
				return false;
			}
		});

		// The loan-name field starts disabled and is enabled once position 1 of spPrestato is
		// selected, the only case in which ElaboraQuery reads it.
		txtPrestatoSearch.setEnabled(false);
		spPrestato.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parentView,View selectedItemView, int position, long id) {
				if (position == 1) txtPrestatoSearch.setEnabled(true);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {}
		});
		
		// Keeps sbDaVoto at or below sbAVoto: with the lower bar at 6 and the upper dragged to 4,
		// the lower bar is set to 4 and both labels show 4.
		sbAVoto.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (sbDaVoto.getProgress() > progress) {
					sbDaVoto.setProgress(progress);
					tvDaVoto.setText(getResources().getText(R.string.da_voto).toString()+": "+progress);
				}
				tvAVoto.setText(getResources().getText(R.string.to_rating).toString()+": "+progress);
			}
		});

		// Mirror of the upper bar's rule. The setProgress call fires the other bar's listener, but
		// by then both bars hold the same value, so its check fails and the calls do not loop.
		sbDaVoto.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (sbAVoto.getProgress() < progress) {
					sbAVoto.setProgress(progress);
					tvAVoto.setText(getResources().getText(R.string.to_rating).toString()+": "+progress);
				}
				tvDaVoto.setText(getResources().getText(R.string.da_voto).toString()+": "+progress);
			}
		});

	}
	
	/**
	 * The query always starts with a titolo clause so that every later filter can be appended with
	 * " AND ". A blank title gives LIKE '%%', which puts no limit on titolo beyond excluding NULL.
	 * Single quotes in typed text are doubled so they stay inside the SQL string literal.
	 */
	protected void ElaboraQuery() {
		//Costruisce la query da eseguire
		String SelectedQuery = "SELECT * FROM film WHERE ";
		String column = "titolo";
		
		if (!txtTitleSearch.getText().toString().equals(""))
			SelectedQuery += "titolo LIKE '%" + txtTitleSearch.getText().toString().replaceAll("'", "''") + "%'";
		else 
			SelectedQuery += "titolo LIKE '%%'";
		
		// Position 0 of each filter spinner stands for "all" and adds no clause; here the selected
		// category text itself goes into the pattern.
		if (spCateSearch.getSelectedItemPosition() != 0) // se 0 visualizza tutto
			SelectedQuery += " AND categoria LIKE '%" + spCateSearch.getSelectedItem()	+ "%'";

		// Position 1 matches the text "true" and any other non-zero position matches "false", as a
		// substring of the visto column.
		if (spVisto.getSelectedItemPosition() != 0) {	// se 0 visualizza tutto
			String visto = "false";
			if (spVisto.getSelectedItemPosition() == 1) visto = "true";
				SelectedQuery += " AND visto LIKE '%" + visto + "%'";
		}

		// The stored value is the spinner position minus one because position 0 is "all"; for
		// example, position 3 adds formato LIKE '%2%'. gruppo below uses the same offset.
		if (this.spFormatoSearch.getSelectedItemPosition() != 0) { // se 0 visualizza tutto
			SelectedQuery += " AND formato LIKE '%"+ (spFormatoSearch.getSelectedItemPosition() - 1) + "%'";
		}

		//Filtro gruppo
		if (this.spGruppo.getSelectedItemPosition() != 0) { // se 0 visualizza tutto
			SelectedQuery += " AND gruppo LIKE '%"+ (spGruppo.getSelectedItemPosition() - 1) + "%'";
		}

		//Filtro preferiti
		if (this.spPreferiti.getSelectedItemPosition() != 0) { // se 0 visualizza tutto
			// Position 1 searches for 1 and any later position searches for 0.
			int pref = 0;
			if (spPreferiti.getSelectedItemPosition() == 1) pref=1;
			SelectedQuery += " AND preferiti LIKE '%" + pref + "%'";
		}

		// Without braces, each else binds to the nearest if. Position 1 with a name matches that
		// name inside prestatoa, position 1 with a blank name matches any non-empty prestatoa, and
		// positions from 2 on match an empty prestatoa.
		if (this.spPrestato.getSelectedItemPosition() != 0) { // se 0 visualizza tutto
			if (spPrestato.getSelectedItemPosition() == 1) // se prestato
				if (!txtPrestatoSearch.getText().toString().equals(""))
					SelectedQuery += " AND prestatoa LIKE '%" + txtPrestatoSearch.getText().toString().replaceAll("'", "''") + "%'";
				else SelectedQuery += " AND prestatoa NOT LIKE ''";
			else // non prestato
				SelectedQuery += " AND prestatoa LIKE ''";
		}
		
		// note, posto and regista1 are each filtered only when their field is non-blank, as
		// substring matches with quotes doubled.
		if (!txtNoteSearch.getText().toString().equals(""))
			SelectedQuery += " AND note LIKE '%" + txtNoteSearch.getText().toString().replaceAll("'", "''") + "%'";
		if (!txtPostoSearch.getText().toString().equals(""))
			SelectedQuery += " AND posto LIKE '%" + txtPostoSearch.getText().toString().replaceAll("'", "''") + "%'";
		
		if (!txtRatedSearch.getText().toString().equals(""))
			SelectedQuery += " AND regista1 LIKE '%"+ txtRatedSearch.getText().toString().replaceAll("'", "''") + "%'";

		// BETWEEN includes both ends; with the defaults 0 and 10 this adds voto BETWEEN 0 AND 10.
		SelectedQuery += " AND voto BETWEEN " + sbDaVoto.getProgress() + " AND " + sbAVoto.getProgress();
		SelectedQuery += " ORDER BY titolo ASC;"; 

		// QUERY_SEARCH here holds a whole SQL statement, while startEsitoRicercaActivity uses the
		// same key for plain search text; COLUMN tells the two apart.
		Intent intent = new Intent(this, EsitoRicercaActivity.class);
		intent.putExtra("QUERY_SEARCH", SelectedQuery);
		intent.putExtra("COLUMN", column);
		startActivity(intent);		
	}

	//Esegue la ricerca per nome del cast
	protected void ricercaCast() {
		String searchString = txtCastSearch.getText().toString();
		// A blank cast name shows an error dialog and starts nothing.
		if (searchString.equals("")) {
			Utils.displayMessageErrore(
					this,
					getResources().getString(R.string.errore),
					getResources().getString(R.string.errorericerca));
		} else {
			startEsitoRicercaActivity(searchString, "regista");
		}
	}
	
	protected void apriMenu() {
		// Above API 10 the menu is the dialog that onCreateDialog builds for MENU_DIALOG_ID; older
		// devices get the options menu inflated in onCreateOptionsMenu.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) showDialog(MENU_DIALOG_ID);
		else openOptionsMenu();
	}

	private void findAllViewsById() {
		txtTitleSearch = (EditText) findViewById(R.id.txtSearchTitle);
		txtNoteSearch = (EditText) findViewById(R.id.txtSearchNote);
		txtPrestatoSearch = (EditText) findViewById(R.id.txtSearchPrestato);
		spFormatoSearch = (Spinner) findViewById(R.id.spSearchFormato);
		spCateSearch = (Spinner) findViewById(R.id.spCate);
		butGlobalSearch = (ImageButton) findViewById(R.id.butGlobalSearch);
		// Each spinner gets an adapter built from a string array, so the positions that
		// ElaboraQuery tests follow the order of those arrays.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource
				(this, R.array.formato_search,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spFormatoSearch.setAdapter(adapter);
		adapter = ArrayAdapter.createFromResource(this, R.array.Categoria,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spCateSearch.setAdapter(adapter);
		txtCastSearch = (EditText) findViewById(R.id.txtSearchCast);
		searchButtonCast = (ImageButton) findViewById(R.id.butSearchCast);
		txtRatedSearch = (EditText) findViewById(R.id.txtSearchRated);
		txtPostoSearch = (EditText)  findViewById(R.id.txtSearchLoca);
		spVisto = (Spinner) findViewById(R.id.spVisto);
		spGruppo = (Spinner) findViewById(R.id.spGruppo);
		spPreferiti  = (Spinner) findViewById(R.id.spPreferiti);
		sbDaVoto = (SeekBar) findViewById(R.id.sbDaVoto);
		sbAVoto = (SeekBar) findViewById(R.id.sbAVoto);
		tvDaVoto = (TextView) findViewById(R.id.tvDaVoto);
		tvAVoto = (TextView) findViewById(R.id.tvAVoto);
		spPrestato = (Spinner) findViewById(R.id.spPrestato);
		// spVisto, spPreferiti and spPrestato share this one adapter, so their positions map to
		// the same list of items.
		adapter = ArrayAdapter.createFromResource(this, R.array.sino_option, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spVisto.setAdapter(adapter);
		spPreferiti.setAdapter(adapter);
		spPrestato.setAdapter(adapter);
		adapter = ArrayAdapter.createFromResource(this, R.array.gruppi_search, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spGruppo.setAdapter(adapter);
		
		adapter = ArrayAdapter.createFromResource(this, R.array.voto_search,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// The labels start at 0 and 10, the same values clearFields restores.
		tvDaVoto.setText(getResources().getText(R.string.da_voto).toString()+": 0");
		tvAVoto.setText(getResources().getText(R.string.to_rating).toString()+": 10");	
	}

	/**
	 * Opens the results screen with the given text and column name under the same extra keys that
	 * ElaboraQuery uses.
	 */
	protected void startEsitoRicercaActivity(String searchString, String field) {
		Intent intent = new Intent(this, EsitoRicercaActivity.class);
		intent.putExtra("QUERY_SEARCH", searchString);
		intent.putExtra("COLUMN", field);
		startActivity(intent);
	}
	
	//--------------- Creazione menu---------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// create the menu
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menusearch, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.i("menu", "onPrepareOptionsMenu");
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than MENU_DIALOG_ID get no dialog, and null is returned.
		Dialog dialog = null;
		switch (id) {
		case MENU_DIALOG_ID:
			dialog = createMenuDialog();
			break;
		default:
			break;
		}
		return dialog;
	}

	
	private Dialog createMenuDialog() {
		// The item index decides the action: 0 opens remote search, 1 clears the form and 2 opens
		// the settings, the same actions as the option menu items, so the MenuCerca array must
		// keep that order.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setItems(R.array.MenuCerca,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						switch (which) {
						case 0:
							startRicercaRTActivity();
							break;
						case 1:
							clearFields();
							break;
						case 2:
							startPreferenceActivity();
							break;
						default:
							break;
						}
					}
				});
		return builder.create();
	}
	
	/**
	 * Restores every filter to its "all" or empty state; the setProgress calls also run the seek
	 * bar listeners, which redraw both rating labels.
	 */
	protected void clearFields() {
		txtTitleSearch.setText("");
		txtNoteSearch.setText("");
		txtPrestatoSearch.setText("");
		spFormatoSearch.setSelection(0);
		spCateSearch.setSelection(0);
		txtCastSearch.setText("");
		txtRatedSearch.setText("");
		txtPostoSearch.setText("");
		spVisto.setSelection(0);
		spGruppo.setSelection(0);
		spPreferiti.setSelection(0);
		sbDaVoto.setProgress(0);
		sbAVoto.setProgress(10);
		spPrestato.setSelection(0);
	}

	//------------ Selezione voci menu -----------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu ids handled here return true, and any other id is passed to super, whose answer is
		// returned.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.mn_search_add:
			startRicercaRTActivity();
			break;
		case R.id.mn_search_clear:
			clearFields();
			break;
		case R.id.mn_search_settings:
			startPreferenceActivity();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	//Apre la schermata delle impostazioni
	private void startPreferenceActivity() {
		Intent intent = new Intent(this, Impostazioni.class);
		startActivity(intent);
	}
	
	//Apre la schermata "ricerca da remoto"
	protected void startRicercaRTActivity() {
		Intent intent = new Intent(this, RicercaRTActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed(){
		
	  // The first press only sets iExit to 1 and shows a toast; any later press finishes the
	  // activity and ends the process. iExit is only assigned here, so the toast appears once for
	  // each instance of this activity.
	  switch(iExit){
	  case 0:
		  iExit = 1;
		  Toast.makeText(getApplicationContext(), getResources().getText(R.string.press_exit).toString(), Toast.LENGTH_SHORT).show(); break;
	  case 1:
		  super.onBackPressed();
		  System.exit(0);
		  android.os.Process.killProcess(android.os.Process.myPid());
	  default: super.onBackPressed();	  
	  }
	}
}
