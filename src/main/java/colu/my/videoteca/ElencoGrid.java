/*
 * Shows the film collection as a grid of poster items whose content depends on the chosen entry of
 * an ordering spinner. Each selection, refresh, restart or quick search goes through setListFilm,
 * which runs ElencoTask to query DbHelperFilm off the UI thread and turn the cursor into maps that
 * FilmGridAdapter renders, with the row count shown in tvTotFilm. Tapping an item opens an editor
 * chosen by its barcode value, a long press opens a quick-options dialog driven by the opzione*
 * fields, and shaking the device opens a random item. Startup also shows a help dialog, a
 * changelog and a rating prompt, each tracked in shared preferences.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ElencoGrid extends Activity {
	private Context c;
	private SensorManager mSensorManager;
	private ProgressBar pbElenco;
	/**
	 * mAccel holds the filtered change in acceleration that the shake detector compares with 9;
	 * mAccelCurrent and mAccelLast hold the latest two magnitudes of the acceleration vector, in
	 * m/s².
	 */
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;
	private GridView gridFilm;
	private TextView tvTotFilm;
	private EditText etSearch;
	/**
	 * 0 until the first back press, then 1, so the second press exits.
	 */
	private int iExit=0;
	/**
	 * Reassigned by each list loader, and those loaders run on ElencoTask's worker thread.
	 */
	private DbHelperFilm databaseHelper;

	private static final int MENU_DIALOG_ID = 1;
	private static final int OPZIONI_RAPIDE_DIALOG_ID = 2;

	/**
	 * Row targeted by the quick-options dialog, written by apriShortOption and
	 * createOpzioneMenuDialog and read by its actions; an opzioneMan of "MAN" marks a manually
	 * entered film.
	 */
	private String opzioneMan="std";
	private Long opzioneId;
	private String opzioneImage;
	/**
	 * Static, so it is shared by all instances of this activity; onPrepareDialog reads it for the
	 * cached dialog's title.
	 */
	private static String opzioneTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Holo light theme from API 11 on, plain light theme before; it must be set before
		// super.onCreate and setContentView inflate the views.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setTheme(android.R.style.Theme_Holo_Light);
		}
		else{
			setTheme(android.R.style.Theme_Light);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain_grid);
		etSearch = (EditText) findViewById(R.id.etQuickSearch);
		// The quick-search box stays hidden until visuaSearch shows it in place of the spinner.
		etSearch.setVisibility(View.GONE);
		gridFilm=(GridView)findViewById(R.id.gridFilm);
		tvTotFilm=(TextView)findViewById(R.id.tvTotFilm);
		View searchPanel = findViewById(R.id.linearLayout1);
		searchPanel.setBackgroundColor(Color.LTGRAY);
		Spinner cmbOrdina = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Ordinamento, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cmbOrdina.setAdapter(adapter);
		// The saved default is applied before the listener is attached; the spinner reports its
		// selection to the listener once it is laid out, and that call performs the first load of
		// the grid.
		cmbOrdina.setSelection(getDefaultOrdinamento());
		cmbOrdina.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Every spinner change reloads the grid with the query for that position.
				setListFilm(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		ImageButton add = (ImageButton) findViewById(R.id.ImageButtonAdd);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startRicercaRTActivity();
			}
		});
		ImageButton ivMenu = (ImageButton) findViewById(R.id.ivMenu1);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				apriMenu();
			}
		});
		gridFilm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// Each item is a map built by getDataOrder; "man" holds the barcode column.
				HashMap<String, Object> item = (HashMap<String, Object>) gridFilm.getItemAtPosition(position);
				// A barcode of "MAN" opens the manual editor, anything else the standard one; a
				// null barcode makes equals throw, and the catch falls back to the standard
				// editor.
				try{
					if(((String)item.get("man")).equals("MAN")) startModifyManActivity((Long)item.get("id"));
					else{
						startModifyActivity((Long)item.get("id"));}
				}
				catch(Exception e){
					startModifyActivity((Long)item.get("id"));
				}
			}
		});
		gridFilm.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) gridFilm.getItemAtPosition(position);
				apriShortOption(item);
				return true;
			}
		});
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled, so one press submits once; other keys return false and
				// reach the EditText as normal typing.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						Spinner cmbOrdina = (Spinner) ElencoGrid.this.findViewById(R.id.spinner1);
						// Position 46 is the quick-search query. Selecting a different position
						// fires the spinner listener, which loads; reselecting the current one
						// does not fire it, so the load is started directly.
						if (cmbOrdina.getSelectedItemPosition()!=46){
							cmbOrdina.setSelection(46);
						}
						else setListFilm(46);
						((Spinner) findViewById(R.id.spinner1)).setVisibility(View.VISIBLE);
						// The typed text is not cleared, so later reloads at position 46 (refresh,
						// restart) search for it again.
						etSearch.setVisibility(View.GONE);
						return true;
					default:
						break;
					}
				}
				return false;}
			});
		c=this.getApplicationContext();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Registered here and again in onResume; onStop unregisters it, so shakes are ignored
		// while the activity is not visible.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		mAccel = 0.00f;
		// Both magnitudes start at standard gravity, so a device at rest gives a first delta near
		// zero instead of a jump from 0 to about 9.8 that would read as a shake.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;

		apriAiutoCopiaDb();
	}

	/**
	 * Copies the tapped row into the opzione* fields the quick-option actions use, then shows
	 * the quick-options dialog with the same values in a Bundle.
	 */
	protected void apriShortOption(HashMap<String, Object> item) {
		// The default covers a failing cast; a row whose barcode is null still leaves opzioneMan
		// null, which the dialog handler's catch and startFullImageView's "MAN".equals both
		// tolerate.
		this.opzioneMan="std";
		try{
			this.opzioneMan=(String)item.get("man");
		}
		catch(Exception e){
			this.opzioneMan="std";
		}
		this.opzioneId=(Long)item.get("id");
		this.opzioneTitle=(String)item.get("titolo");
		Image image = (Image) item.get("image");
		// The url may be null; startFullImageView passes a null url through unchanged.
		this.opzioneImage=image.url;
		Bundle b = new Bundle();
		b.putString("man",this.opzioneMan);
		b.putString("title",this.opzioneTitle);
		b.putLong("id",this.opzioneId);
		b.putString("full_image",this.opzioneImage);
		// The dialog is created once and then cached by showDialog. Later calls only run
		// onPrepareDialog, which refreshes the title from opzioneTitle. The fields set above carry
		// the current row into the cached dialog's handlers.
		showDialog(OPZIONI_RAPIDE_DIALOG_ID,b);
	}

	protected void apriMenu() {
		// On API 11 and later the options menu may not be reachable without a hardware key, so the
		// same choices are offered as the menu dialog.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			showDialog(MENU_DIALOG_ID, null);
		else 
			openOptionsMenu();
	}

	/**
	 * HelpCopiaDb is false only until the first run writes it, so the help dialog appears once and
	 * every later start goes to apriMsgRate instead.
	 */
	private void apriAiutoCopiaDb(){
		if (!PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).getBoolean("HelpCopiaDb", false)){
			this.showHelpCopiaDialog(); 
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
			editor.putBoolean("HelpCopiaDb", true);
			editor.commit();
		}else this.apriMsgRate();
	}
	/**
	 * Launch counter keyed by "RateAppI" plus the pref_about string, so a different value of that
	 * resource starts a fresh count. Trace for a user who never rates: stored 0 becomes 1, is
	 * saved and the changelog shows; next start 1 becomes 2 and is saved; next 2 becomes 3, the
	 * rate dialog shows and 3 is saved; afterwards 3 becomes 4, fails the test below, nothing is
	 * saved and the stored value stays 3.
	 */
	private void apriMsgRate(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		int iRate = preferences.getInt("RateAppI"+this.getResources().getString(R.string.pref_about), 0);
		if (iRate==0){
			iRate=iRate+1;
			scriviPreference(iRate);
			showLogDialog();
		}else{
			iRate=iRate+1;
		}

		// Once Rated is true the counter is no longer written and the prompt cannot reappear; the
		// changelog check above still depends only on the stored count.
		if (!preferences.getBoolean("Rated", false) && iRate<=3){
			if (iRate==3){
				showRateDialog();
			}
			scriviPreference(iRate);
		}
	}
	private void scriviPreference(int iRate){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
		editor.putInt("RateAppI"+this.getResources().getString(R.string.pref_about), iRate);
		editor.commit();
	}
	private void showLogDialog(){
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.tramadialog);

		dialog.setTitle(R.string.changelog);

		TextView overviewTextView = (TextView) dialog.findViewById(R.id.movie_overview_text_view);
		overviewTextView.setText(Html.fromHtml(getString(R.string.desc_changelog)));

		Button closeButton = (Button) dialog.findViewById(R.id.movie_overview_close_button);
		closeButton.setText(R.string.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	/**
	 * Only the positive button records Rated and opens the store; with the counter logic above,
	 * the prompt is not offered again after either answer.
	 */
	private void showRateDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.tit_msg_voto));
		builder.setMessage(this.getResources().getString(R.string.msg_voto));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(this.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
				editor.putBoolean("Rated", true);
				editor.commit();
				goToMarket();
				dialog.dismiss();			
			}
		});
		builder.setNegativeButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Opens this package's store page through the market scheme; startActivity throws
	 * ActivityNotFoundException if no installed app handles that scheme.
	 */
	protected void goToMarket() {
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=colu.my.videoteca"));
		startActivity(marketIntent);
	}
	private void showHelpCopiaDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tramadialog);
		dialog.setTitle(getResources().getText(R.string.title_copia_help).toString());
		TextView overviewTextView = (TextView) dialog.findViewById(R.id.movie_overview_text_view);
		overviewTextView.setText(getResources().getText(R.string.msg_copia_help).toString());
		Button closeButton = (Button) dialog.findViewById(R.id.movie_overview_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * The ordering preference is stored as a string and parsed to a spinner index, "0" when unset;
	 * a non-numeric value throws NumberFormatException here.
	 */
	private int getDefaultOrdinamento() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return Integer.parseInt(prefs.getString(this.getResources().getString(R.string.OrdAlfab), "0")); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On returning from another activity the grid is reloaded at the current spinner position
		// unless the pref_refresh preference is true.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		boolean b = preferences.getBoolean(this.getResources().getString(R.string.pref_refresh), false);
		if (!b) setListFilm(((Spinner) findViewById(R.id.spinner1)).getSelectedItemPosition());

	}

	/**
	 * Random index into the grid, or 0 when it is empty; with 10 items nextInt(10) gives 0 to 9.
	 * The count check keeps nextInt from getting 0, the only bound it would reject here.
	 */
	protected int getCausalNumber() {
		int i=0;
		if (gridFilm.getCount()>=1){
			Random r= new Random();
			try{
				int iTot=gridFilm.getCount();
				i=r.nextInt(iTot);}
			catch(IllegalArgumentException nie){
			}
		}
		return i;
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
	}
 
	/**
	 * Shows the progress bar and hides the grid, then starts a new ElencoTask; the position
	 * travels as a string and is parsed back in doInBackground. The grid reappears only when
	 * impostaList runs after the task finishes.
	 */
	protected void setListFilm(int position) {
		this.pbElenco=(ProgressBar)this.findViewById(R.id.pbElenco);
		pbElenco.setVisibility(View.VISIBLE);
		gridFilm.setVisibility(View.GONE);
		ElencoTask task = new ElencoTask();
		task.execute(""+position);
		gridFilm.refreshDrawableState();
	}

	/**
	 * Runs on the worker thread. 0 and 1 call orderByTitle with false and true, 2 and 3
	 * orderByVoto with true and false; positions outside 0–46 match no case and return null.
	 */
	private ArrayList<HashMap<String, Object>> caricaList(int position) {
		ArrayList<HashMap<String, Object>> data = null;
		switch(position){
		case 0:
			data=this.orderByTitle(false);
			break;
		case 1:
			data=this.orderByTitle(true);
			break;
		case 2:
			data=this.orderByVoto(true);
			break;
		case 3:
			data=this.orderByVoto(false);
			break;
		case 4:
			data=this.orderByPrefer();
			break;
		case 5:
			data=this.orderByPrestati();
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			// Six group positions, mapped by ridefinisciGruppo: 6 becomes group 0, 11 becomes
			// group 5.
			data=this.orderByGruppo(position);
			break;
		case 12:
			data=this.orderByVisti("true");
			break;
		case 13:
			data=this.orderByVisti("false");
			break;
		case 14:
			data=this.orderByFormat();
			break;
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
			// The 31 category positions index the Categoria array through getFormatCate.
			data=this.orderByCategory(position);
			break;
		case 46:
			// Uses whatever text is in etSearch when the task runs.
			data=this.quickSearch();
			break;
		}
		return data;
	}

	private ArrayList<HashMap<String, Object>> quickSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Closes the soft keyboard before the search results load.
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		databaseHelper = new DbHelperFilm(this);
		// The helper binds the text as a parameter, so it is handed over as typed.
		String query=etSearch.getText().toString();
		Cursor c = databaseHelper.getAllFilmByColumn("film", "titolo", query,true);
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	private ArrayList<HashMap<String, Object>> orderByCategory(int position) {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmByColumn("film", "categoria", this.getFormatCate(position),true);
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	/**
	 * Spinner position minus 14 gives the Categoria index: position 15 reads index 1 and position
	 * 45 index 31, so the array needs at least 32 entries.
	 */
	private String getFormatCate(Integer position) {
		String[] arrayCategoria = this.getResources().getStringArray(R.array.Categoria);
		return arrayCategoria[position-14];
	}
	/**
	 * Sorted by formato with the flag false; impostaList shows this ordering without fast scroll.
	 */
	private ArrayList<HashMap<String, Object>> orderByFormat() {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmOrderByColumn("film", "formato",false);
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	private ArrayList<HashMap<String, Object>> orderByVisti(String visto) {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmVisti(visto);
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	protected ArrayList<HashMap<String, Object>> orderByPrefer() {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmPreferiti();
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	protected ArrayList<HashMap<String, Object>> orderByGruppo(int gruppo) {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmGruppo(this.ridefinisciGruppo(gruppo));
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	/**
	 * Spinner positions 6–11 become group numbers 0–5; anything below 6 becomes 0.
	 */
	private int ridefinisciGruppo(int gruppo){
		return gruppo<6?0:gruppo-6;
	}
	protected ArrayList<HashMap<String, Object>> orderByPrestati() {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmPrestati();
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	protected ArrayList<HashMap<String, Object>> orderByCate() {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmOrderByColumn("film", "categoria",true);
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	protected ArrayList<HashMap<String, Object>> orderByVoto(boolean ord) {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmOrderByColumn("film", "voto", ord);
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	protected ArrayList<HashMap<String, Object>> orderByTitle(boolean ord) {
		databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getAllFilmOrderByColumn("film", "titolo", ord);
		ArrayList<HashMap<String, Object>> data = this.getDataOrder(c);
		c.close();
		databaseHelper.close();
		return data;
	}
	/**
	 * Rebuilds the grid for the current orientation: 4 columns in portrait, 6 in landscape; any
	 * other orientation value keeps the previous column count.
	 */
	private void impostaList(ArrayList<HashMap<String, Object>> data) {
		int orientation = this.getResources().getConfiguration().orientation;
		switch(orientation){
		case android.content.res.Configuration.ORIENTATION_PORTRAIT:
			this.gridFilm.setNumColumns(4);
			break;
		case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
			this.gridFilm.setNumColumns(6);
			break;
		}
		// Fast scroll is turned off for positions 2, 3 and 14 and on for every other position.
		switch(((Spinner) findViewById(R.id.spinner1)).getSelectedItemPosition()){
		case 2:
		case 3:
		case 14:
			gridFilm.setFastScrollEnabled(false);
			break;
		default :
			gridFilm.setFastScrollEnabled(true);
		}
		// A new adapter is built for every load, so no state carries over from the previous list.
		gridFilm.setAdapter(new FilmGridAdapter(this, data));
		((BaseAdapter)gridFilm.getAdapter()).notifyDataSetChanged();
		gridFilm.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts each cursor row into the map that the grid adapter, the click handlers and the
	 * quick-options dialog read: "id", "man", "titolo" and "image" drive navigation, "categoria"
	 * holds the line from buildCateLine, and "trama" and "imdb" are always empty. The cursor is
	 * read forward from its current position and left open; callers close it.
	 */
	private ArrayList<HashMap<String, Object>> getDataOrder(Cursor c) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		while(c.moveToNext()){
			HashMap<String, Object> Map = new HashMap<String, Object>();
			Map.put("id", c.getLong(c.getColumnIndex("_id")));
			Map.put("id_rt", c.getString(c.getColumnIndex("rottentomatoesid")));
			Map.put("titolo", c.getString(c.getColumnIndex("titolo")));
			Map.put("man", c.getString(c.getColumnIndex("barcode")));
			Map.put("trama", "");
			Map.put("imdb", "");
			String categoria=c.getString(c.getColumnIndex("categoria"));
			String prestato=c.getString(c.getColumnIndex("prestatoa"));
			// The loan timestamp reaches Utils.dataForVideo as a decimal string; an empty result
			// leaves the date out of the line.
			String dataPrestito=Utils.dataForVideo(""+c.getLong(c.getColumnIndex("prestatoil")));
			String cateLine=this.buildCateLine(categoria,prestato,dataPrestito);
			Map.put("categoria", cateLine);
			Map.put("voto", c.getFloat(c.getColumnIndex("voto")));
			Image image = new Image();
			image.url=c.getString(c.getColumnIndex("rottentomatoesimg"));
			Map.put("formato", c.getInt(c.getColumnIndex("formato")));
			Map.put("image",image);
			data.add(Map);
		}
		return data;
	}

	/**
	 * Joins the non-empty parts with " - ": category "Horror", borrower X and date D give "Horror
	 * - <prestatoa> X - <il> D", while an empty category with a borrower gives a line starting
	 * with " - ". Each argument must be non-null, since length() is called on it.
	 */
	private String buildCateLine(String categoria, String prestato, String dataprestito) {
		String cateLine="";
		if (categoria.length()!=0)
			cateLine=categoria;
		if (prestato.length()!=0)
			cateLine=cateLine+" - "+this.getResources().getString(R.string.prestatoa)+" "+prestato;
		if (dataprestito.length()!=0)
			cateLine=cateLine+" - "+this.getResources().getString(R.string.il)+" "+dataprestito;
		return cateLine;
	}

	protected void startRicercaRTActivity() {
		Intent intent = new Intent(this,RicercaRTActivity.class);
		startActivity(intent);
	}

	protected void startInsertActivity() {
		Intent intent = new Intent(this, NewGestione.class);
		startActivity(intent);
	}

	/**
	 * The "_id" extra tells the editor which row to open; startInsertActivity starts the same
	 * editor without it.
	 */
	protected void startModifyActivity(long Id) {
		Intent intent = new Intent(this, NewGestione.class);
		intent.putExtra("_id",Id);
		startActivity(intent);
	}

	/**
	 * Manual-entry editor, used for rows whose barcode is "MAN".
	 */
	protected void startModifyManActivity(long Id) {
		Intent intent = new Intent(this, ManGestione.class);
		intent.putExtra("_id",Id);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuelencogrid, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.i("menu","onPrepareOptionsMenu");
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle b) {
		Dialog d = null;
		switch (id) {
		case MENU_DIALOG_ID:
			d = this.createMenuDialog();
			break;
		case OPZIONI_RAPIDE_DIALOG_ID:
			d = this.createOpzioneMenuDialog(b);
			break;
		}
		return d;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case OPZIONI_RAPIDE_DIALOG_ID:
			dialog.setTitle(this.opzioneTitle);
			break;
		default:
			break;
		}
	}
	/**
	 * Copies the Bundle into the opzione* fields, which already hold the same values from
	 * apriShortOption; the item handler reads the fields rather than the Bundle, so each later tap
	 * acts on the row from the latest long press. Items 0–4 of shortoption run the editor,
	 * setAsVisto, setAsPreferito, startFullImageView and eliminaFilm.
	 */
	private Dialog createOpzioneMenuDialog(Bundle bb) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(bb.getString("title"));
		this.opzioneTitle=bb.getString("title");
		this.opzioneMan=bb.getString("man");
		this.opzioneId=bb.getLong("id");
		this.opzioneImage=bb.getString("full_image");

		b.setItems(R.array.shortoption, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					try{
						// Same editor choice as a grid tap; a null opzioneMan throws in equals and
						// the catch opens the standard editor.
						if(opzioneMan.equals("MAN")) startModifyManActivity(opzioneId);
						else{
							startModifyActivity(opzioneId);}
					}
					catch(Exception e){
						startModifyActivity(opzioneId);
					}
					break;
				case 1:
					setAsVisto();
					break;
				case 2:
					setAsPreferito();
					break;
				case 3:
					startFullImageView();
					break;
				case 4:
					eliminaFilm();
					break;
				}
				dialog.cancel();
			}
		});
		return b.create();
	}
	protected void startFullImageView() {
		Intent intent = new Intent(this, FullImage.class);
		// Manual entries, and rows with no image, keep their stored value. For others, a larger
		// copy is requested by swapping the "/w92/" size segment in the URL for "/w500/".
		if("MAN".equals(this.opzioneMan) || opzioneImage==null){
			intent.putExtra("rottentomatoesimg", opzioneImage);
		}
		else
			intent.putExtra("rottentomatoesimg", opzioneImage.replace("/w92/", "/w500/"));
		intent.putExtra("barcode", this.opzioneMan);
		startActivity(intent);
	}

	protected void setAsVisto() {
		// Its own helper: the list loader uses the field on a worker thread.
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		databaseHelper.aggiornaFilmVisto(databaseHelper.getWritableDatabase(), this.opzioneId);
		databaseHelper.close();
	}
	/**
	 * Asks for confirmation; only the positive button deletes.
	 */
	protected void eliminaFilm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.app_name));
		builder.setMessage(this.getResources().getString(R.string.eliminamessage));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(this.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cancellaFilm();
				dialog.dismiss();			
			}
		});
		builder.setNegativeButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}
	/**
	 * Deletes the row held in opzioneId, then reloads the grid at the current ordering so the row
	 * disappears from view.
	 */
	protected void cancellaFilm() {
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		databaseHelper.eliminaFilm(databaseHelper.getWritableDatabase(), this.opzioneId);
		databaseHelper.close();
		setListFilm(((Spinner) findViewById(R.id.spinner1)).getSelectedItemPosition());
	}

	/**
	 * Unlike cancellaFilm, neither this nor setAsVisto reloads the grid.
	 */
	protected void setAsPreferito() {
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		databaseHelper.aggiornaFilmPreferito(databaseHelper.getWritableDatabase(), this.opzioneId);
		databaseHelper.close();
	}

	/**
	 * Entries 0–4 mirror the options menu handled in onOptionsItemSelected: add, search, refresh,
	 * layout switch and settings.
	 */
	private Dialog createMenuDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.app_name);
		b.setItems(R.array.MenuElenco, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					startRicercaRTActivity();
					break;
				case 1:
					visuaSearch();
					break;
				case 2:
					setListFilm(((Spinner) findViewById(R.id.spinner1)).getSelectedItemPosition());
					break;
				case 3:
					startGridActivity();
					break;
				case 4:
					startPreferenceActivity();
					break;
				}
			}
		});
		return b.create();
	}

	/**
	 * Swaps the spinner for the search box; the search runs only when Enter or the D-pad centre is
	 * pressed in it.
	 */
	protected void visuaSearch() {
		((Spinner) findViewById(R.id.spinner1)).setVisibility(View.GONE);
		etSearch.setVisibility(View.VISIBLE);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.mn_elenco_add:
			startRicercaRTActivity();
			return true;
		case R.id.mn_elenco_search:
			visuaSearch();
			return true;
		case R.id.mn_elenco_aggiorna:
			setListFilm(((Spinner) findViewById(R.id.spinner1)).getSelectedItemPosition());
			return true;
		case R.id.mn_elenco_settings:
			startPreferenceActivity();
			return true;
		case R.id.mn_elenco_list:
			startGridActivity();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * Toggles the elenco_view preference between 0 and 1 and asks the host to rebuild its layout;
	 * getParent is cast to VideotecaActivity, so this activity must be running inside one.
	 */
	private void startGridActivity() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		int iView = preferences.getInt(this.getResources().getString(R.string.elenco_view), 0);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext()).edit();
		if (iView==0){
			editor.putInt(this.getResources().getString(R.string.elenco_view), 1);
			editor.commit();
		}
		else{
			editor.putInt(this.getResources().getString(R.string.elenco_view), 0);
			editor.commit();
		}
		VideotecaActivity va=(VideotecaActivity)this.getParent();
		va.setGridLayout();
	}
	private void startPreferenceActivity() {
		Intent intent = new Intent(this, Impostazioni.class);
		startActivity(intent);
	}

	/**
	 * Two-press exit: the first press shows the press_exit toast and sets iExit to 1; the second
	 * finishes the activity and ends the process. iExit is never reset, so every press after the
	 * first exits at once.
	 */
	@Override
	public void onBackPressed() {
		switch(iExit){
		case 0:
			iExit=1;
			Toast.makeText(getApplicationContext(),
					this.getResources().getText(R.string.press_exit).toString(), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			super.onBackPressed();
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		default:
			super.onBackPressed();
		}
	}
	/**
	 * Shake detector fed by the accelerometer registered in onCreate and onResume.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Length of the acceleration vector; a device at rest reads about 9.81.
			mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
			float delta = mAccelCurrent - mAccelLast;
			// Each sample keeps 90% of the previous value and adds the new change, so while the
			// device is still mAccel decays toward 0. A jump in magnitude from 9.8 to 20 gives a
			// delta of 10.2, crossing 9 in one sample.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			// a shake opens a random film
			if (mAccel > 9) {
				if (gridFilm.getCount()>0){
					@SuppressWarnings("unchecked")
					HashMap<String, Object> item = (HashMap<String, Object>) gridFilm.getItemAtPosition(getCausalNumber());
					try{
						if(((String)item.get("man")).equals("MAN")) startModifyManActivity((Long)item.get("id"));
						else{
							startModifyActivity((Long)item.get("id"));
						}
					}
					catch(Exception e){
						startModifyActivity((Long)item.get("id"));
					}
				}
				// Reset after each trigger, even when the grid is empty, so one shake does not
				// open several films in a row.
				mAccel=0.00f;
			}
		}
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/**
	 * Loads the list off the UI thread: doInBackground calls caricaList and onPostExecute hands
	 * the result to impostaList.
	 */
	private class ElencoTask extends AsyncTask<String,  Void, ArrayList<HashMap<String, Object>>>{
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
			return caricaList(Integer.parseInt(params[0]));
		}
		@Override
		protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
			// onPostExecute already runs on the UI thread, so the Runnable runs straight away.
			runOnUiThread(new Runnable() {
				public void run() {
					if (pbElenco!=null){
						pbElenco.setVisibility(View.GONE);
						impostaList(result);
						gridFilm.refreshDrawableState();
						// The total shown is the number of rows the query returned.
						tvTotFilm.setText(""+result.size());
					}
				}
			});
		}
	}
}
