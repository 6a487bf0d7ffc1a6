/*
 * Shows the results of a search passed in through the QUERY_SEARCH and COLUMN intent extras. When
 * COLUMN is "regista" the results are people found by MovieSeeker; otherwise they are rows from
 * the local film database. Each search runs in an AsyncTask whose onPostExecute hides the progress
 * bar, shows the ListView, installs the adapter and updates the result count. A tap, a long press
 * or a shake of the device sends a film row to ManGestione or NewGestione according to its "man"
 * value. A long press opens a quick-options dialog whose choices act on the opzione* fields, which
 * are filled just before it is shown.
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
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.service.MovieSeeker;
import colu.my.videoteca.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class EsitoRicercaActivity
extends Activity {

	private String column;

	private ListView list;

	private DbHelperFilm databaseHelper;

	private SensorManager mSensorManager;

	/**
	 * Shake detector state: mAccelCurrent and mAccelLast hold the last two acceleration magnitudes
	 * in m/s², and mAccel holds their filtered difference.
	 */
	private float mAccel;
	private float mAccelCurrent;
	private float mAccelLast;

	private ProgressBar pbEsitoRicerca;

	private String value;
	private boolean bCercaCast = false;

	/**
	 * The selection for the quick-options dialog, copied from the long-pressed row by
	 * apriShortOption and read by the dialog's item handlers; opzioneTitle is static, so all
	 * instances of this activity share it.
	 */
	private String opzioneMan = "std";
	private static String opzioneTitle;
	private Long opzioneId;
	private String opzioneImage;
	private final static int OPZIONI_RAPIDE_DIALOG_ID = 2;
	private boolean adultMovie=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated layout
		// uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.setTheme(android.R.style.Theme_Holo_Light);
		else
			this.setTheme(android.R.style.Theme_Light);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.esitoricerca);
		Utils.setLingua(this); 
		
		// The intent must carry extras with a non-null COLUMN, or the equals call below throws.
		Bundle extras = getIntent().getExtras();
		this.value = extras.getString("QUERY_SEARCH");
		this.column = extras.getString("COLUMN");
		this.list = (ListView) findViewById(R.id.listEsito);
		pbEsitoRicerca = (ProgressBar) findViewById(R.id.pbEsitoRicerca);
		pbEsitoRicerca.setVisibility(View.GONE);

		// "regista" searches cast members through MovieSeeker off the UI thread. Every other
		// column searches the local film database. bCercaCast records which kind of row objects
		// the list holds, Cast or HashMap. The adult setting is read first, for the person search.
		adultMovie = getAdultMovie();
		if (column.equals("regista")){
			bCercaCast=true;
			pbEsitoRicerca.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			PerformSearchTask task = new PerformSearchTask();
			task.execute(value);
		} else
			this.performSearch(column, value);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if (bCercaCast){
					Cast c = (Cast) list.getItemAtPosition(position);
					startCastActivity(c.id_tmdb);
				}else {

					HashMap<String, Object> itemAtPosition = (HashMap <String, Object>)list.getItemAtPosition(position);
					String s= (String) itemAtPosition.get("man");

					// A null "man" makes equals throw, and the catch opens the standard editor, so
					// rows without a barcode value are handled as standard entries.
					try {
						if(s.equals("MAN"))
							EsitoRicercaActivity.this.startModifyManActivity((Long) itemAtPosition.get("id"));
						else
							EsitoRicercaActivity.this.startModifyActivity((Long) itemAtPosition.get("id")); 
					} catch (Exception e) {
						EsitoRicercaActivity.this.startModifyActivity((Long) itemAtPosition.get("id")); 
					}
				}
			}

		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// A long press on a person row does nothing, but it still returns true and
				// consumes the event, so no click follows it.
				if (!bCercaCast){
					HashMap<String, Object> itemAtPosition = (HashMap <String, Object>)list.getItemAtPosition(arg2);
					apriShortOption(itemAtPosition);
				}
				return true;
			}
		});

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// Starting both magnitudes at standard gravity makes the first reading of a resting phone
		// give a delta near zero, not a jump from 0 to 9.8.
		mAccel = 0.00f;
		mAccelCurrent = SensorManager.GRAVITY_EARTH;
		mAccelLast = SensorManager.GRAVITY_EARTH;
	}

	private Boolean getAdultMovie() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(EsitoRicercaActivity.this);

		// Returns false when the preference has never been set.
		return prefs.getBoolean(getResources().getString(R.string.pref_adult), false);
	}

	protected void apriShortOption(HashMap<String, Object> itemAtPosition) {
		opzioneMan = "std";

		// A "man" value that is not a String throws ClassCastException and leaves "std"; a null
		// value is stored as null and handled later by the catch in the dialog.
		try {
			opzioneMan = (String) itemAtPosition.get("man");
		} catch (Exception e) {
			opzioneMan = "std";
		}
		opzioneId = (Long) itemAtPosition.get("id");
		opzioneTitle = (String) itemAtPosition.get("titolo");
		Image image = (Image) itemAtPosition.get("image"); 
		opzioneImage = image.url;

		Bundle args = new Bundle();
		args.putString("man", opzioneMan);
		args.putString("title", opzioneTitle);
		args.putLong("id", opzioneId);
		args.putString("full_image", opzioneImage);

		// showDialog calls onCreateDialog only the first time for this id and reuses that dialog
		// afterwards, running only onPrepareDialog. For this reason the title is reset there, and
		// the item handler reads the fields instead of the Bundle.
		showDialog(OPZIONI_RAPIDE_DIALOG_ID, args);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case OPZIONI_RAPIDE_DIALOG_ID:
			dialog = createOpzioneMenuDialog(args);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;

	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case OPZIONI_RAPIDE_DIALOG_ID:
			dialog.setTitle(opzioneTitle);
			break;
		default:
			break;
		}
	}

	private Dialog createOpzioneMenuDialog(Bundle args){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(args.getString("title"));
		
		opzioneTitle = args.getString("title");
		opzioneMan =  args.getString("man");
		opzioneId = args.getLong("id");
		opzioneImage = args.getString("full_image");
		
		builder.setItems(R.array.shortoption, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Item indexes are positions in R.array.shortoption, so reordering that array
				// changes which action each entry runs.
				switch (item) {
				case 0:
					try {
						if(opzioneMan.equals("MAN"))
							EsitoRicercaActivity.this.startModifyManActivity(opzioneId );
						else
							EsitoRicercaActivity.this.startModifyActivity(opzioneId); 
					} catch (Exception e) {
						EsitoRicercaActivity.this.startModifyActivity(opzioneId); 
					}

					break;
				case 1:

					EsitoRicercaActivity.this.setAsVisto();
					break;
				case 2:
					EsitoRicercaActivity.this.setAsPreferito();
					break;
				case 3:
					
					EsitoRicercaActivity.this.startFullImageView();
					break;
				case 4:
					EsitoRicercaActivity.this.eliminaFilm();
					break;
				}
				// The options dialog closes after every choice; choice 4 only opens a
				// confirmation, and the deletion waits for its positive button.
				dialog.cancel();

			}
		});
		AlertDialog alert = builder.create();
		return alert;

	}

	protected void startFullImageView() {
		Intent i = new Intent(this, FullImage.class);

		// Manual entries, and rows with no image, keep their stored value.
		if ("MAN".equals(opzioneMan) || opzioneImage == null) 
			i.putExtra("rottentomatoesimg", opzioneImage );
		else
			i.putExtra("rottentomatoesimg", (opzioneImage).replace("/w92/", "/w500/") );

		// The "barcode" extra carries the row's "man" value, so FullImage sees the same MAN
		// marker.
		i.putExtra("barcode", opzioneMan);
		startActivity(i);
	}

	protected void setAsVisto() {
		// Each update opens its own helper and closes it afterwards. The list is not re-queried,
		// so rows on screen keep their old state until the next search.
		databaseHelper = new DbHelperFilm(EsitoRicercaActivity.this);
		databaseHelper.aggiornaFilmVisto(databaseHelper.getWritableDatabase(), opzioneId);
		databaseHelper.close();
	}

	protected void eliminaFilm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.eliminamessage));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EsitoRicercaActivity.this.cancellaFilm();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		// visualizza il dialog
		alert.show();
	}

	protected void cancellaFilm() {
		DbHelperFilm databaseHelper = new DbHelperFilm(EsitoRicercaActivity.this);
		databaseHelper.eliminaFilm(databaseHelper.getWritableDatabase(), opzioneId);
		databaseHelper.close();
		// Rerunning the search removes the deleted row from the list and refreshes the count.
		performSearch(column, value);
	}

	protected void setAsPreferito() {

		databaseHelper = new DbHelperFilm(EsitoRicercaActivity.this);
		databaseHelper.aggiornaFilmPreferito(databaseHelper.getWritableDatabase(), opzioneId);
		databaseHelper.close();
	}

	protected int getCausalNumber() {

		int i=0;
		// With 5 rows, nextInt(5) returns 0 to 4; an empty list returns 0, and the guard keeps
		// nextInt from seeing a bound of zero.
		if (list.getCount()>=1){
			Random r = new Random();
			try {
				int iTot = list.getCount();
				i = r.nextInt(iTot);
			} catch (IllegalArgumentException iae) {
			}
		}
		return i;
	}

	private final SensorEventListener mSensorListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent se) {
			float x = se.values[0];
			float y = se.values[1];
			float z = se.values[2];
			mAccelLast = mAccelCurrent;
			mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
			float delta = mAccelCurrent - mAccelLast;
			// Example: at rest mAccel stays near 0; a jolt that lifts the magnitude from 9.8 to 20
			// gives a delta of about 10.2, so mAccel becomes 10.2, passes 9 and triggers.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter
			if (mAccel > 9) {
				if(list.getCount()>0 && !bCercaCast){

					// On a shake, a random row of the current film results is opened, using the
					// same MAN/standard routing as a normal tap; person rows are not films.
					HashMap<String, Object> itemAtPosition = (HashMap <String, Object>)list.getItemAtPosition(getCausalNumber());

					try {
						if(((String)itemAtPosition.get("man")).equals("MAN"))
							EsitoRicercaActivity.this.startModifyManActivity((Long) itemAtPosition.get("id"));
						else
							EsitoRicercaActivity.this.startModifyActivity((Long) itemAtPosition.get("id"));
					} catch (Exception e) {
						EsitoRicercaActivity.this.startModifyActivity((Long) itemAtPosition.get("id"));
					}
				}
				// mAccel is reset after every trigger, even when no row was opened, so one shake
				// fires once instead of on each following reading.
				mAccel = 0f;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregistration in onStop, so readings arrive only while the activity is
		// visible again.
		mSensorManager.registerListener(mSensorListener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onStop() {
		mSensorManager.unregisterListener(mSensorListener);
		super.onStop();
	}

	protected void startModifyManActivity(long Id) {
		Intent i = new Intent(this, ManGestione.class);
		i.putExtra("_id", Id);
		startActivity(i);
	}
	protected void startCastActivity(String id) {
		Intent i = new Intent(this, GestioneCast.class);
		i.putExtra("CAST", id);
		i.putExtra("ONLYCOLLECTION", "1");
		startActivity(i);
	}
	/**
	 * The first argument lands in the parameter named value and the second in column. Callers pass
	 * (column, value), so the task's second parameter, params[1], carries the search text.
	 */
	private void performSearch(String value, String column) {
		pbEsitoRicerca.setVisibility(View.VISIBLE);
		list.setVisibility(View.GONE);
		TextView txtTot = (TextView)findViewById(R.id.txtTotMovieEsito);
		txtTot.setText("(0)");
		PerformMovieSearchTask task = new PerformMovieSearchTask();
		task.execute(value,column);
	}

	private class PerformMovieSearchTask extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {

		@Override 
		protected ArrayList<HashMap<String, Object>> doInBackground(String... params) {
			DbHelperFilm databaseHelper = new DbHelperFilm(EsitoRicercaActivity.this);

			// The trimmed search text is queried with the literal "titolo" as the second argument,
			// whatever COLUMN the intent held; for example " alien " becomes "alien".
			Cursor cursor = databaseHelper.getAllFilmByQuery(params[1].trim(),"titolo");

			HashMap<String, Object> Map;
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			// Each cursor row becomes a HashMap. FilmSimpleCursorAdapter and this activity's
			// handlers read it by key: "id" as a Long, "man" from the barcode column, "titolo",
			// and "image" as an Image holding rottentomatoesimg.
			while (cursor.moveToNext()){
				Log.i("EsitoSearch", cursor.getLong(cursor.getColumnIndex("_id"))+
						cursor.getString(cursor.getColumnIndex("categoria"))
						);
				Map = new HashMap<String, Object>();
				Map.put("id",cursor.getLong(cursor.getColumnIndex("_id")));
				Map.put("id_rt",cursor.getString(cursor.getColumnIndex("rottentomatoesid")));
				Map.put("titolo",cursor.getString(cursor.getColumnIndex("titolo")));
				Map.put("man", cursor.getString(cursor.getColumnIndex("barcode")));

				String categoria = cursor.getString(cursor.getColumnIndex("categoria"));
				String prestato = cursor.getString(cursor.getColumnIndex("prestatoa"));
				String cateLine = buildCateLine(categoria, prestato);

				Map.put("categoria",cateLine);
				Map.put("voto",cursor.getFloat(cursor.getColumnIndex("voto")));	
				Map.put("formato",cursor.getInt(cursor.getColumnIndex("formato")));	

				Image image = new Image();
				image.url=cursor.getString(cursor.getColumnIndex("rottentomatoesimg"));
				Map.put("preferito",cursor.getString(cursor.getColumnIndex("preferiti")));
				Map.put("visto",cursor.getString(cursor.getColumnIndex("visto")));
				Map.put("image", image);

				data.add(Map);
			}
			// The cursor and helper are closed only after every row has been copied into plain
			// maps, so the adapter never touches the database.
			cursor.close();
			databaseHelper.close();
			return data;
		} 


		@Override
		protected void onPostExecute(final ArrayList<HashMap<String,Object>> result) {

			runOnUiThread(new Runnable() {
				public void run() {
					// The result is applied only while the progress bar reference is set; the
					// adapter is replaced on every search, including the rerun after a deletion.
					if (pbEsitoRicerca != null) {

						pbEsitoRicerca.setVisibility(View.GONE);
						list.setVisibility(View.VISIBLE);
						list.setAdapter(new FilmSimpleCursorAdapter(
								result,
								EsitoRicercaActivity.this));
						list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
						list.setFastScrollEnabled(true);
						verificaRicerca(); 
					}
				}
			});
		}
	}

	private class PerformSearchTask extends AsyncTask<String, Void, ArrayList<Cast>> {


		@Override 
		protected ArrayList<Cast> doInBackground(String... params) { 
			String query = params[0];	
			MovieSeeker movieSeeker= new MovieSeeker();

			// Runs on the background thread; the adult preference was read in onCreate before this
			// task started.
			return movieSeeker.findCastBySearch(query, adultMovie);
		} 
		@Override
		protected void onPostExecute(final ArrayList<Cast> cast) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Same hand-back as the film search, but with a CastCursorAdapter, so the list
					// then holds Cast objects, matching bCercaCast being true.
					pbEsitoRicerca.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE); 
					list.setAdapter(new CastCursorAdapter(
							cast,
							EsitoRicercaActivity.this));
					list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					verificaRicerca(); 

				}
			});
		}
	}
	protected void startModifyActivity(long Id) {
		Intent i = new Intent(this, NewGestione.class);
		i.putExtra("_id", Id);
		startActivity(i);
	}

	private String buildCateLine(String categoria, String prestato) {
		String cateLine = "";
		// Both arguments must be non-null; an empty string is skipped. Example: "Horror" with no
		// borrower gives "Horror", and with a borrower gives "Horror - " plus the prestatoa label
		// and the name.
		if (categoria.length() != 0) {
			cateLine = categoria;
		}
		if (prestato.length() != 0) {
			cateLine = cateLine + " - "
					+ getResources().getString(R.string.prestatoa) + " "
					+ prestato;
		}
		return cateLine;
	}
	protected void verificaRicerca() {
		// An empty result shows an error message and leaves the count label as it was; otherwise
		// the label reads, for example, "(12)".
		if (list.getCount()<1) 
			Utils.displayMessageErrore(EsitoRicercaActivity.this, getResources().getString(R.string.errore),
					getResources().getString(R.string.errorenoresult));
		else{
			TextView txtTot = (TextView)findViewById(R.id.txtTotMovieEsito); 			
			txtTot.setText("(" + list.getCount() + ")");
			
		}
	}


}
