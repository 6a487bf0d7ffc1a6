/*
 * Shows the film collection as a sortable list and sends the user on to editing, searching,
 * settings and quick actions. A spinner position picks one of the listings numbered 0 to 46.
 * setListFilm hands that position to a background task, whose query methods turn each cursor into
 * row maps through getDataOrder, and impostaList binds those maps to the list. Row taps, long taps
 * and a shake all read the same maps and open the manual or standard editor depending on the "man"
 * value. The quick-options dialog and its handlers share the opzione fields, which apriShortOption
 * must fill before the dialog is shown.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Image;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Elenco extends Activity {
	
	/**
	 * Reassigned by every query method, which closes the helper once its cursor has been read, so
	 * it only refers to an open helper during a single query.
	 */
	private DbHelperFilm databaseHelper;
	private ListView list;
	private EditText etSearch;
	/**
	 * Counts back presses: 0 means the next press only warns, and 1 means the next press exits.
	 */
	private int iExit = 0;
	private TextView tvTotFilm;
	
	private SensorManager mSensorManager;
	/**
	 * Starts at 0 in onCreate, decays by 0.9 on each reading and is reset to 0 after a shake
	 * fires, so a single jolt opens only one film.
	 */
	private float mAccel; // acceleration apart from gravity
	private float mAccelCurrent; // current acceleration including gravity
	private float mAccelLast; // last acceleration including gravity

	/**
	 * Registered in onCreate and onResume and unregistered in onPause and onStop, so shakes are
	 * only seen while the activity is in the foreground.
	 */
	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector; a device lying still reads about 9.81, the
			// value of gravity.
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// The change in magnitude is added to the decayed history. At rest the delta is near 0
			// and mAccel shrinks toward 0. A jolt from 9.81 to 20 gives a delta of 10.19, which
			// alone passes the threshold of 9.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			
			// shaking the device opens a random film
			if (mAccel > 9)
			{
				// An empty list gives nothing to open, but mAccel is still reset below.
				if (list.getCount()>0)
				{
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) list.getItemAtPosition(getCausalNumber());
					// The "man" entry holds the barcode column, and only "MAN" opens the manual
					// editor. A null barcode makes equals throw, and that is caught, so the row
					// falls back to the standard editor.
					try{if (((String)map.get("man")).equals("MAN")) startModifyManActivity((Long) map.get("id"));
					else startModifyActivity((Long) map.get("id"));}
					catch (Exception e) {startModifyActivity((Long) map.get("id"));}
				}
				mAccel =0;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	private ProgressBar pbElenco;
	
	public void onCreate(final Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the inflated views
		// pick it up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) this.setTheme(android.R.style.Theme_Holo_Light);
		else this.setTheme(android.R.style.Theme_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain);
		etSearch = (EditText) findViewById(R.id.etQuickSearch);
		etSearch.setVisibility(View.GONE);
		list = (ListView) findViewById(R.id.listFilm);
		tvTotFilm = (TextView) findViewById(R.id.tvTotFilm);
		View spView = findViewById(R.id.linearLayout1);
		spView.setBackgroundColor(Color.LTGRAY);
		
		Spinner cmbOrdina = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.Ordinamento,R.layout.spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbOrdina.setAdapter(adapter);
        
	    // The saved order is selected before the listener is attached. The first load comes from
	    // the listener when the spinner reports its selection.
	    cmbOrdina.setSelection(getDefaultOrdinamento());  
			
        cmbOrdina.setOnItemSelectedListener(new OnItemSelectedListener() {
		  public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			  setListFilm(position);
		  }
		  public void onNothingSelected(AdapterView<?> parentView) {
		  }			
		});
				
		ImageButton add = (ImageButton) findViewById(R.id.ImageButtonAdd);

		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The add button opens the search screen rather than an empty editor.
				startRicercaRTActivity();
			}
		});
		
		ImageButton ivMenu = (ImageButton) findViewById(R.id.ivMenu);
		ivMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				apriMenu();
			}
		});
		
		// Taps use the same routing as the shake handler, keyed on the "man" entry of the tapped
		// row map.
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) list.getItemAtPosition(position);
				try{if (((String)map.get("man")).equals("MAN")) startModifyManActivity((Long) map.get("id"));
				else startModifyActivity((Long) map.get("id"));}
				catch (Exception e) {startModifyActivity((Long) map.get("id"));}
			}
		});
		
		// Returning true consumes the long press, so a plain click does not also fire.
		list.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) list.getItemAtPosition(position);
				apriShortOption(map);
				return true;
			}
		});

		etSearch.setOnKeyListener(new OnKeyListener(){			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN){
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						Spinner cmbOrdina = (Spinner) findViewById(R.id.spinner1);
				    	// Position 46 is the quick search. If the spinner already sits there,
				    	// setSelection reports no change and the listener would not fire, so
				    	// setListFilm is called directly instead.
				    	if (cmbOrdina.getSelectedItemPosition()!=46) cmbOrdina.setSelection(46);
				    	else setListFilm(46);
				    	((Spinner) findViewById(R.id.spinner1)).setVisibility(View.VISIBLE);	
						etSearch.setVisibility(View.GONE);
						handled = true;
						break;
					}					
				}
				return handled;			
			}
		});
				
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);

		mAccel = 0.00f;
		// Both readings start at gravity, so the first sensor event yields a delta near 0 instead
		// of a false shake.
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
		
		// Runs on every creation and shows either the first-run help or the rating logic.
		apriAiutoCopiaDb();

	}
	
	/**
	 * Copies the row into the fields and a bundle for the quick-options dialog. A missing "image"
	 * entry would make image null.
	 */
	protected void apriShortOption(HashMap<String, Object> map) {
		opzioneMan = "std";
		// The cast fails only if "man" holds a non-String value. A missing key gives null, and the
		// dialog handler copes with that through its own catch.
		try{opzioneMan = (String) map.get("man");}
		catch (Exception e) {opzioneMan = "std";}
		opzioneId = (Long) map.get("id");
		opzioneTitle = (String) map.get("titolo");	
		Image image= (Image) map.get("image");
		opzioneImage= image.url;
		
		Bundle b = new Bundle();
		b.putString("man",opzioneMan);
		b.putString("title",opzioneTitle);
		b.putLong("id", opzioneId);
		b.putString("full_image", opzioneImage);
		
        // A managed dialog is built only once per id, so later rows rely on the fields set here
        // and on onPrepareDialog to refresh the title.
        showDialog(OPZIONI_RAPIDE_DIALOG_ID,b);
		
	}

	protected void apriMenu() {
		// API 11 and later show the item dialog, while older versions open the options menu, which
		// offers the same five actions.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) showDialog(MENU_DIALOG_ID);
		else openOptionsMenu();
	}
	
	private int getDefaultOrdinamento() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    // The stored value is a string holding a spinner position, "0" when absent; a non-numeric
	    // value makes parseInt throw.
	    String ordinamento = prefs.getString(getResources().getString(R.string.OrdAlfab),"0");
	    return Integer.parseInt(ordinamento);
	}

	private void apriAiutoCopiaDb() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// The help shows once: the flag is written right after the dialog is shown, so later
		// launches take the rating branch.
		boolean helpcopia = preferences.getBoolean("HelpCopiaDb",false);
		if (!helpcopia)
		{
			showHelpCopiaDialog();
			Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			editor.putBoolean("HelpCopiaDb",true);
			editor.commit();
		}
		else apriMsgRate();
	}
	
	private void apriMsgRate() {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean rated = preferences.getBoolean("Rated",false);
		// The counter key includes the pref_about string, so a different value of that string
		// starts a fresh counter at 0.
		int iRate = preferences.getInt("RateAppI" + getResources().getString(R.string.pref_about),0);

		// Trace: a stored 0 becomes 1, the changelog shows and 1 is written. Later launches read
		// 1, then 2, and compute 2, then 3; at 3 the rate dialog shows. After that every launch
		// computes 4, writes nothing and prompts no more.
		if (iRate==0) 
		{
			iRate = iRate + 1;
			scriviPreference(iRate);
			showLogDialog();
		}
		else iRate = iRate +1;

		// Once the user has accepted the rating prompt, Rated stops all further prompts and
		// counting.
		if (!rated && iRate<=3) 
		{
			if (iRate==3) showRateDialog();
			scriviPreference(iRate);
		}

	}

	private void scriviPreference(int iRate) {
		Editor editor = PreferenceManager.getDefaultSharedPreferences(
				getBaseContext()).edit();
		editor.putInt("RateAppI" + getResources().getString(R.string.pref_about), iRate);
		editor.commit();
	}
	
	/**
	 * Reuses the layout of the help dialog; the changelog string is parsed as HTML so its markup
	 * is rendered.
	 */
	private void showLogDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tramadialog);
		dialog.setTitle(R.string.changelog);
		
		// Find our View instances
		TextView overviewTextView = (TextView) dialog.findViewById(R.id.movie_overview_text_view);
		overviewTextView.setText(Html.fromHtml(getString(R.string.desc_changelog))); 
		Button closeButton = (Button) dialog.findViewById(R.id.movie_overview_close_button);
		closeButton.setText(R.string.close);
		
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showRateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.tit_msg_voto));
		builder.setMessage(getResources().getString(R.string.msg_voto));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(getResources().getString(R.string.si),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
				// Rated is stored before the store is opened, so the prompt never returns even if
				// the user backs out of the store.
				editor.putBoolean("Rated",true);
				editor.commit();
				goToMarket();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	protected void goToMarket() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens this package's listing through the market: scheme, which a store app has to
		// handle.
		intent.setData(Uri.parse("market://details?id=colu.my.videoteca"));
		startActivity(intent);
	}

	private void showHelpCopiaDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tramadialog);
		dialog.setTitle(getResources().getText(R.string.title_copia_help).toString());
		
		// Find our View instances
		TextView overviewTextView = (TextView) dialog.findViewById(R.id.movie_overview_text_view);
		overviewTextView.setText(getResources().getText(R.string.msg_copia_help).toString()); 
		Button closeButton = (Button) dialog.findViewById(R.id.movie_overview_close_button);
		
		closeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again because onPause unregistered the listener.
		mSensorManager.registerListener(mSensorListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		//recuper preferenze
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // When pref_refresh is true, returning to this activity keeps the current list instead of
	    // querying again.
	    boolean refresh = preferences.getBoolean(getResources().getString(R.string.pref_refresh), false);
	    
	    if (!refresh)
	    {
	    	// Reloads with the spinner's current position, so changes made in other screens show
	    	// up.
	    	setListFilm(((Spinner) findViewById(R.id.spinner1)).getSelectedItemPosition());
	    }
	    
	}
	
	/**
	 * Returns an index from 0 to getCount()-1.
	 */
	protected int getCausalNumber() {
		int iRet = 0;
		if (list.getCount()>=1)
		{
			Random random = new Random();
			try{
				int iTot = list.getCount();
				// nextInt(n) returns 0 to n-1; for a list of 5 rows the result is 0 to 4. With no
				// rows, 0 is returned untouched.
				iRet = random.nextInt(iTot);
			}
			catch (IllegalArgumentException e) {}
		}
		return iRet;
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so shake checks stop whenever the activity
		// loses focus.
		mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
	}
	
	/**
	 * The position must be one of the values caricaList handles, 0 to 46.
	 */
	protected void setListFilm(int position) {
		
		// The progress bar is looked up again here, and onPostExecute only touches the list once
		// this field is set.
		pbElenco = (ProgressBar)findViewById(R.id.pbElenco);
		pbElenco.setVisibility(View.VISIBLE);
		
		// The list stays hidden until impostaList makes it visible with the new adapter.
		list.setVisibility(View.GONE);
		
		ElencoTask et = new ElencoTask();
		// AsyncTask takes the position as a String, and doInBackground parses it back.
		et.execute(position+"");
		
		list.refreshDrawableState();
		
	}
	
	private class ElencoTask extends AsyncTask<String, Void , ArrayList<HashMap<String, Object>>>{

		@Override
        protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
		    // Runs on a worker thread, so every query method reached through caricaList opens and
		    // closes its own helper there.
		    return caricaList(Integer.parseInt(params[0]));
        }
		 
	    @Override
	    protected void onPostExecute(final ArrayList<HashMap<String, Object>> result) {
	    	runOnUiThread(new Runnable(){			
				@Override
				public void run() {
					if (pbElenco!=null)
					{
						pbElenco.setVisibility(View.GONE);
						
						impostaList(result);
						
						list.refreshDrawableState();
						
						// The total shown is the number of rows loaded for the current listing,
						// not the size of the whole collection.
						tvTotFilm.setText(result.size()+"");
					}
				}	    	
	    	});
	    }
	}

	/**
	 * Maps spinner positions to queries: 0 and 1 sort by title and 2 and 3 by vote, with opposite
	 * flags. 4 lists favourites and 5 loaned films. 6 to 11 are groups, 12 and 13 seen and unseen,
	 * 14 sorts by format, 15 to 45 are categories and 46 is the quick search. Any other position
	 * returns null.
	 */
	private ArrayList<HashMap<String, Object>> caricaList(int position) {
		
		ArrayList<HashMap<String, Object>> data = null;
						
		switch (position) {
		case 0:
			data = orderByTitle(false);
			break;
		case 1:
			data = orderByTitle(true);
			break;
		case 2:
			data = orderByVoto(true);
			break;
		case 3:
			data = orderByVoto(false);
			break;
		case 4:
			data = orderByPrefer();
			break;
		case 5:
			data = orderByPrestati();
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			data = orderByGruppo(position);
			break;
		case 12:
			data = orderByVisti("true");
			break;
		case 13:
			data = orderByVisti("false");
			break;
		case 14:
			data = orderByFormat();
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
			data = orderByCategory(position);
			break;
		case 46:
			// Called from the background task, it reads the search field and hides the keyboard
			// from that thread.
			data = quickSearch();
			break;
		default:
			break;
		}
		return data;
	}

	private ArrayList<HashMap<String, Object>> quickSearch() {
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		// The helper binds the text as a parameter, so it is handed over as typed.
		String query = etSearch.getText().toString();
		Cursor c = databaseHelper.getAllFilmByColumn("film", "titolo", query,true);
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}

	private ArrayList<HashMap<String, Object>> orderByCategory(int i) {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		// A category listing filters rows by equality on the categoria column instead of sorting
		// by it.
		Cursor c = databaseHelper.getAllFilmByColumn("film", "categoria",getFormatCate(i), true);

		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}
	
	private String getFormatCate(Integer position) {
		
		String[] arrayCategoria = getResources().getStringArray(R.array.Categoria); 
		// Spinner positions 15 to 45 map to array indexes 1 to 31; position 15, for instance,
		// reads arrayCategoria[1].
		return arrayCategoria[position-14];
		
	}

	private ArrayList<HashMap<String, Object>> orderByFormat() {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		Cursor c = databaseHelper.getAllFilmOrderByColumn("film", "formato", false);
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}

	private ArrayList<HashMap<String, Object>> orderByVisti(String visto) {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		// The seen flag is passed as the text "true" or "false", matching how getDataOrder reads
		// the visto column as a string.
		Cursor c = databaseHelper.getAllFilmVisti(visto);
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}
	
	protected ArrayList<HashMap<String, Object>> orderByPrefer() {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		Cursor c = databaseHelper.getAllFilmPreferiti();
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
		
	}
	
	protected ArrayList<HashMap<String, Object>> orderByGruppo(int gruppo) {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		// Spinner positions 6 to 11 become group numbers 0 to 5.
		Cursor c = databaseHelper.getAllFilmGruppo(ridefinisciGruppo(gruppo));
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}
	
	private int ridefinisciGruppo(int gruppo) {
		// Values under 6 are clamped to group 0, so the subtraction never goes negative: 6 gives 0
		// and 11 gives 5.
		if (gruppo < 6) return 0;
		return gruppo-6;
	}

	protected ArrayList<HashMap<String, Object>> orderByPrestati() {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		Cursor c = databaseHelper.getAllFilmPrestati();
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}
	
	/**
	 * Not reached from caricaList, which handles categories through orderByCategory instead.
	 */
	protected ArrayList<HashMap<String, Object>> orderByCate() {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		Cursor c = databaseHelper.getAllFilmOrderByColumn("film", "categoria", true);
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}

	protected ArrayList<HashMap<String, Object>> orderByVoto(boolean ord) {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		Cursor c = databaseHelper.getAllFilmOrderByColumn("film", "voto", ord);
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}

	protected ArrayList<HashMap<String, Object>> orderByTitle(boolean ord) {
		databaseHelper = new DbHelperFilm(this);
		ArrayList<HashMap<String, Object>> data;
		
		Cursor c = databaseHelper.getAllFilmOrderByColumn("film", "titolo", ord);
		data = getDataOrder(c);
		c.close();
		databaseHelper.close();
		
		return data;
	}

	private void impostaList(ArrayList<HashMap<String, Object>> data) {
		
		Spinner cmbOrdina = (Spinner) findViewById(R.id.spinner1);
		// Fast scroll is turned off for the vote orders (2 and 3) and the format order (14) and is
		// on for all other listings.
		switch (cmbOrdina.getSelectedItemPosition()) {
		case 2:
		case 3:
		case 14:
		    list.setFastScrollEnabled(false);
		    break;
		default:
			list.setFastScrollEnabled(true);
			break;
		}
		// A new adapter is built on every load instead of refilling the old one.
		list.setAdapter(new FilmSimpleCursorAdapter(data, this));  
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setCacheColorHint(Color.TRANSPARENT); 
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		
		list.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Reads rows until moveToNext returns false, so an empty cursor gives an empty list rather
	 * than null. Each row becomes a map whose keys the list adapter, the tap handlers and
	 * apriShortOption all read.
	 */
	private ArrayList<HashMap<String, Object>> getDataOrder(Cursor c) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		
		while (c.moveToNext())
		{
			HashMap<String, Object> Map = new HashMap<String, Object>();
			Map.put("id", c.getLong(c.getColumnIndex("_id")));        						
			Map.put("id_rt", c.getString(c.getColumnIndex("rottentomatoesid")));
			Map.put("titolo", c.getString(c.getColumnIndex("titolo"))); 
			// The barcode column doubles as the entry-type marker; "MAN" marks a manually added
			// film.
			Map.put("man",c.getString(c.getColumnIndex("barcode")));
			// Left empty, since the list does not need plot or IMDb data.
			Map.put("trama", ""); 
			Map.put("imdb", "");	
			String categoria = c.getString(c.getColumnIndex("categoria"));
			String prestato = c.getString(c.getColumnIndex("prestatoa")); 	
			String cateLine = buildCateLine(categoria, prestato);					
			// The raw category is not kept; the map holds the display line built from the category
			// and the loan.
			Map.put("categoria", cateLine);
			Map.put("voto", c.getFloat(c.getColumnIndex("voto")));
			Image image = new Image();
        	// Only the url is set on the Image; startFullImageView later swaps its size segment.
        	image.url = c.getString(c.getColumnIndex("rottentomatoesimg"));			
			Map.put("preferito", c.getString(c.getColumnIndex("preferiti")));		
			Map.put("visto", c.getString(c.getColumnIndex("visto")));	
			Map.put("formato", c.getInt(c.getColumnIndex("formato")));	
			Map.put("image", image);
			data.add(Map);
		}
		return data;
	}																 

	/**
	 * Example: category "Drama" loaned to X gives "Drama - <prestatoa label> X". With an empty
	 * category the line starts with " - ", and with no loan only the category remains.
	 */
	private String buildCateLine(String categoria, String prestato) {
		String cateLine = "";
		if (categoria.length() != 0) cateLine = categoria;
		if (prestato.length() != 0) cateLine += " - " + getResources().getString(R.string.prestatoa) + " " + prestato;
		return cateLine;
	}

	protected void startRicercaRTActivity() {
		Intent intent = new Intent(this, RicercaRTActivity.class);
		startActivity(intent);
	}
	
	protected void startInsertActivity() {
		Intent intent = new Intent(this, NewGestione.class);
		startActivity(intent);
	}
	
	protected void startModifyActivity(long Id) {
		Intent intent = new Intent(this, NewGestione.class);
		intent.putExtra("_id", Id);
		startActivity(intent);
	}
	
	/**
	 * Manual entries open ManGestione, while the others open NewGestione with the same "_id"
	 * extra.
	 */
	protected void startModifyManActivity(long Id) {
		Intent intent = new Intent(this, ManGestione.class);
		intent.putExtra("_id", Id);
		startActivity(intent);
	}	
	
	/**
	 * Selected row for the quick-options dialog; set by apriShortOption and
	 * createOpzioneMenuDialog and read by the item handlers.
	 */
	private Long opzioneId;
	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	private static String opzioneTitle;
	private String opzioneMan = "std",opzioneImage;
	
	private static final int MENU_DIALOG_ID = 1;
	private static final int OPZIONI_RAPIDE_DIALOG_ID = 2;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
        MenuInflater blowup = getMenuInflater();
        blowup.inflate(R.menu.menuelenco, menu);
        return true;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.i("menu","onPrepareOptionsMenu");
	    return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id,Bundle b) {
	    Dialog dialog;
	    switch(id) {
	    case MENU_DIALOG_ID:
	        dialog = createMenuDialog();
	        break;  
	    case OPZIONI_RAPIDE_DIALOG_ID:
	        dialog = createOpzioneMenuDialog(b);
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	@Override 
	protected void onPrepareDialog(int id, Dialog dialog) { 
	    switch(id) {
	    case OPZIONI_RAPIDE_DIALOG_ID:
	        // Only the title is refreshed. The item handlers read the opzione fields, which
	        // apriShortOption set before the dialog was shown.
	        dialog.setTitle(opzioneTitle);
	        break;
	    default:
	    }
	}
	
	private Dialog createOpzioneMenuDialog(Bundle bundle) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(bundle.getString("title"));
		opzioneTitle = bundle.getString("title");
		opzioneMan = bundle.getString("man");
		opzioneId = bundle.getLong("id");
		opzioneImage = bundle.getString("full_image");
			
		// Items 0 to 4 are edit, mark seen, mark favourite, full image and delete. Each choice
		// closes the dialog with cancel afterwards.
		builder.setItems(R.array.shortoption,  new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                	try{
                		// A null opzioneMan makes equals throw; the catch routes that case to the
                		// standard editor.
                		if (opzioneMan.equals("MAN")) startModifyManActivity(opzioneId);
            			else startModifyActivity(opzioneId);
                	}
                	catch (Exception e) {startModifyActivity(opzioneId);}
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
                default:
                }
                dialog.cancel();
            }

		});

		return builder.create();
	}
	
	protected void startFullImageView() {
		Intent intent = new Intent(this, FullImage.class);
		// Manual ("MAN") entries, and rows with no image, keep their stored value. Others have the
		// "/w92/" path segment replaced by "/w500/", so a different size of the same image is
		// requested.
		if ("MAN".equals(opzioneMan) || opzioneImage == null) intent.putExtra("rottentomatoesimg", opzioneImage);
		else intent.putExtra("rottentomatoesimg", opzioneImage.replace("/w92/", "/w500/"));
		// The barcode value goes along so the image screen can tell manual entries apart.
		intent.putExtra("barcode", opzioneMan);
		startActivity(intent);
	}

	protected void setAsVisto() {
		// Its own helper: the list loader uses the field on a worker thread.
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		// The change is written straight away, but the list is not reloaded here, so the row shows
		// its old state until the next load.
		databaseHelper.aggiornaFilmVisto(databaseHelper.getWritableDatabase(),opzioneId);
		databaseHelper.close();
	}
	
	protected void eliminaFilm() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.eliminamessage));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// The film is deleted only after the user confirms with yes.
		builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cancellaFilm();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	protected void cancellaFilm() {
		
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		databaseHelper.eliminaFilm(databaseHelper.getWritableDatabase(),opzioneId);
		databaseHelper.close();
		// Reloads the same listing so the deleted row disappears.
		setListFilm(((Spinner) findViewById(R.id.spinner1)).getSelectedItemPosition());
		
	}

	protected void setAsPreferito() {
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		databaseHelper.aggiornaFilmPreferito(databaseHelper.getWritableDatabase(),opzioneId);
		databaseHelper.close();
	}
	
	private Dialog createMenuDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.app_name);
		builder.setItems(R.array.MenuElenco,  new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
            	
            	// The menu is dismissed before acting, so the chosen screen or reload is not
            	// covered by it.
            	dialog.dismiss();
            		
            	// The item order matches the options menu in onOptionsItemSelected: add, search,
            	// refresh, switch view, settings.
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
                default:
                }

            }

		});

		return builder.create();
	}
	
	protected void visuaSearch() {

		((Spinner) findViewById(R.id.spinner1)).setVisibility(View.GONE);
		etSearch.setVisibility(View.VISIBLE);						
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled;

	    switch (item.getItemId()) {
	    case R.id.mn_elenco_add:  
	    	startRicercaRTActivity();
	        handled = true;
	        break;
	    case R.id.mn_elenco_search:    	
	    	visuaSearch();
	        handled = true;
	        break;
	    case R.id.mn_elenco_aggiorna:
	    	setListFilm(((Spinner) findViewById(R.id.spinner1)).getSelectedItemPosition());
	        handled = true;
	        break;    
	    case R.id.mn_elenco_grid:
	    	startGridActivity();
	        handled = true;
	        break;
	    case R.id.mn_elenco_settings:
	    	startPreferenceActivity();
	        handled = true;
	        break;
	    default:
	        handled = super.onOptionsItemSelected(item);
	        break;
	    }
	    return handled;
	}
	
	private void startGridActivity() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		int iView = preferences.getInt(getResources().getString(R.string.elenco_view), 0);
		Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
		// Toggles the stored view mode: 0 becomes 1, and any other value becomes 0.
		if (iView==0)
		{
			editor.putInt(getResources().getString(R.string.elenco_view), 1);
			editor.commit();
		}
		else
		{
			editor.putInt(getResources().getString(R.string.elenco_view), 0);
			editor.commit();			
		}

        // Expects this activity to be hosted by a VideotecaActivity, which then rebuilds its
        // layout from the stored mode.
        VideotecaActivity va = (VideotecaActivity) getParent();
        va.setGridLayout();
	}

	private void startPreferenceActivity() {
		Intent intent = new Intent(this, Impostazioni.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void onBackPressed() {

		switch (iExit) {
		case 0:
			// The first press only warns; iExit is never set back to 0, so any later press exits.
			iExit = 1;
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.press_exit).toString(), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			super.onBackPressed();
			// After super.onBackPressed the whole process is stopped, not just this activity.
			System.exit(0);
			android.os.Process.killProcess(android.os.Process.myPid());
		default:super.onBackPressed();
			break;
		}
	}
}
