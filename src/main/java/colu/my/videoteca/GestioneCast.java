/*
 * Shows the details of one cast member, fetched in the background from the id passed in the "CAST"
 * extra. onCreate wires the views and click handlers, then starts PerformMovieSearchTask, which
 * calls MovieSeeker.findCastById off the UI thread. Its onPostExecute stores the result in the
 * cast field and fills the screen through setCampiVideo. Tapping a film in the cast's list checks
 * the local database by its id_rt. If the film is absent, NewGestione opens at once. If it is
 * present, a yes/no dialog showing its stored format comes first.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Movie;
import colu.my.videoteca.service.BitmapManager;
import colu.my.videoteca.service.MovieSeeker;
import colu.my.videoteca.util.Utils;

public class GestioneCast extends Activity {
	/* dichiarazione delle variabili globali */
	private Context c;
	
	private Cast cast = null;
	private String Id;
	
	/* definizione degli oggetti */
	private TextView tvNome, tvData, tvLuogo;
	private Button butTMDb, butBiografia;
	private ImageButton ibutWiki;
	private ListView listFilmCast;
	private ImageView ivCast;
	private ProgressBar pbCast;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate and setContentView so the layout is inflated
		// with it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    // tema Holo per Honeycomb e versioni successive
		    setTheme(android.R.style.Theme_Holo_Light);
		} else {
		    // tema classico per le versioni precedenti
		    setTheme(android.R.style.Theme_Light);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.castview);

		// associazione degli oggetti agli elementi sullo schermo
		findAllViewsById();

		Utils.setLingua(this);

		// The click handlers below read the cast field, which stays null until the background task
		// finishes. The web and biography buttons do nothing until then, and the web one also
		// after a failed lookup, which leaves no page address.
		ivCast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startFullImageView();
			}
		});

		butTMDb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (cast == null || cast.url == null) return;
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(cast.url));
				startActivity(browserIntent);
			}
		});

		ibutWiki.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The address is Utils.WIKI plus the displayed name with spaces turned into
				// underscores, e.g. "Tom Hanks" becomes "Tom_Hanks". The name view is only filled
				// once the background task finishes.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(Utils.WIKI+tvNome.getText().toString().replace(" ", "_")));
				startActivity(browserIntent);
			}
		});

		butBiografia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (cast != null) showBiografiaDialog();
			}
		});
		
		listFilmCast.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// List items are Movie objects supplied by FilmCastCursorAdapter, and only their
				// id_rt is passed on.
				Movie m = (Movie) listFilmCast.getItemAtPosition(position);

				startGestioneFilmActivity(m.id_rt);
			}
		});

		// estrario l'id dall'extra del bundle
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
		} else {
			// prendo l'id passato come extra
			Id = extras.getString("CAST");

			// An empty id closes the activity without starting any network lookup.
			if (Id.length() == 0) {
				finish();
			} else {
				loadDatiFromTmdb();
			}
		}
	}
	
	/**
	 * The film is looked up twice, once to test existence and once to read its format, with a
	 * fresh DbHelperFilm each time.
	 */
	protected void startGestioneFilmActivity(String id_rt) {
		if(!checkFilmExist(id_rt)){
			Intent intent = new Intent(this, NewGestione.class);
			intent.putExtra("rottentomatoesid", id_rt);
			startActivity(intent);
		} else {
			DbHelperFilm databaseHelper = new DbHelperFilm(this);
			Cursor cc = databaseHelper.getFilmByIDRT(id_rt);
			// moveToNext puts the cursor on the first matching row. checkFilmExist has just found
			// at least one, so the format column can be read.
			cc.moveToNext();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.film_exist) + ": " + getFormatMovie(cc.getInt(cc.getColumnIndex("formato"))) + getResources().getString(R.string.film_exist2));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			// Helper and cursor are closed before the dialog is shown, because the message string
			// is already built and nothing else reads them.
			databaseHelper.close();
			cc.close();
			builder.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// The activity is reached through the c field because inside this anonymous
					// listener "this" is the listener.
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
	
	/**
	 * The stored "formato" integer is used directly as an index into R.array.formato: 0 gives the
	 * first entry. A value outside the array's range throws.
	 */
	private String getFormatMovie(Integer formato){
        String [] arrayFormato = getResources().getStringArray(R.array.formato);
        return arrayFormato[formato];
    }
	
	/**
	 * verifica se il film esiste già all'interno del database
	 * @param id_rt
	 * @return true se il film esiste
	 * @return false se il film non esiste
	 */
	private boolean checkFilmExist(String id_rt) {
		// Only the row count matters; any count above zero means the film is already in the
		// collection.
		boolean isfilmExist = false;
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getFilmByIDRT(id_rt);
		if(c.getCount() > 0) isfilmExist = true;
		databaseHelper.close();
		c.close();
		return isfilmExist;
	}

	/**
	 * Mostra la biografia in un dialog.
	 */
	@SuppressWarnings("deprecation")
	protected void showBiografiaDialog() {
		// The tramadialog layout is reused, with its overview text view showing the full biography
		// and the cast name as title.
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.tramadialog);
		dialog.setTitle(cast.nome);
		
		TextView overviewTextView = (TextView) dialog.findViewById(R.id.movie_overview_text_view);
		overviewTextView.setText(cast.biografia);
		
		Button closeButton = (Button) dialog.findViewById(R.id.movie_overview_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Riferimenti agli oggetti.
	 */
	private void findAllViewsById() {

		tvNome = (TextView) findViewById(R.id.tvCastName);
		tvData = (TextView) findViewById(R.id.tvDtNascita);
		tvLuogo = (TextView) findViewById(R.id.tvnatoa);
		butTMDb = (Button) findViewById(R.id.butCastOnline);
		ibutWiki = (ImageButton) findViewById(R.id.ibutWiki);
		butBiografia = (Button) findViewById(R.id.butFilmCastBiografia);
		ivCast = (ImageView) findViewById(R.id.ivCast);
		listFilmCast = (ListView) findViewById(R.id.listFilmCast);
		pbCast = (ProgressBar) findViewById(R.id.pbCast);
		// The progress bar stays hidden until loadDatiFromTmdb makes it visible for the lookup.
		pbCast.setVisibility(View.GONE);
		// Stored so dialog button listeners can start activities.
		c = this;
	}

	/**
	 * Caricare i dati dal Tmdb.
	 */
	private void loadDatiFromTmdb() {
		pbCast.setVisibility(View.VISIBLE);
		PerformMovieSearchTask task = new PerformMovieSearchTask();
		// doInBackground reads the Id field rather than this parameter, so both carry the same
		// value.
		task.execute(new String[] { Id });
	}

	/**
	 * Mostra locandina "FULL".
	 */
	protected void startFullImageView() {
		// Before the task has set cast, reading cast.foto throws and the catch makes the tap do
		// nothing.
		try {
			Intent intent = new Intent(this, FullImage.class);
			intent.putExtra("rottentomatoesimg", cast.foto);
			startActivity(intent);
		} catch (NullPointerException e) {

		}
	}

	/**
	 * {@link AsyncTask} to download search result from themoviedb.org.
	 */
	private class PerformMovieSearchTask extends
			AsyncTask<String, Void, Cast> {

		@Override
		protected Cast doInBackground(String... params) {
			MovieSeeker movieSeeker = new MovieSeeker();
			return movieSeeker.findCastById(Id);
		}

		@Override
		protected void onPostExecute(final Cast result) {
			// The progress bar is hidden and cast is assigned before setCampiVideo, which reads
			// the field rather than result.
			runOnUiThread(new Runnable() {
				public void run() {
					if (pbCast != null) {
						pbCast.setVisibility(View.GONE);
						cast = result;
						setCampiVideo();
					}
				}
			});
		}

		/**
		 * Compila i campi con i dati del cast.
		 */
		protected void setCampiVideo() {
			/* visualizzo il nome */
			try {
				// Each field has its own try, so a missing value leaves only that view unchanged
				// and the rest are still filled.
				tvNome.setText(cast.nome);
			} catch (NullPointerException e) {

			}
			/* visualizzo la biografia */
			try {
				// A biography longer than 18 characters is cut to its first 15 plus "...", e.g. 40
				// characters become 18 on the button. Texts of 16 to 18 characters are shown
				// whole.
				if (cast.biografia.length() > 18) {
					butBiografia.setText(cast.biografia.substring(0, 15)
							+ "...");
				} else {
					butBiografia.setText(cast.biografia);
				}
			} catch (NullPointerException e) {

			}
			/* visualizziamo la data di nascita */
			try {
				tvData.setText(Utils.dataForVideo(cast.dtNascita));
			} catch (NullPointerException e) {

			}
			/* visualizziamo il luogo di nascita */
			try {
				tvLuogo.setText(cast.luogoNascita);
			} catch (NullPointerException e) {

			}
			/* gestione dell'immagine */
			try {
				// An empty photo address is replaced in the cast object itself. The tag, the
				// thumbnail load and startFullImageView all then use the replacement.
				if ("".equals(cast.foto)) {
					cast.foto = Utils.getPersonUrl();
				}

				ivCast.setTag(cast.foto);
				BitmapManager.INSTANCE.loadBitmap(cast.foto, ivCast, 40, 50);

				Toast.makeText(
						getApplicationContext(),
						getResources().getText(R.string.hcastimagefull)
								.toString(), Toast.LENGTH_SHORT).show();
			} catch (NullPointerException e) {

			}

			/* gestione della lista dei film */
			if (cast.movieList != null){
				// Without a movie list the previous adapter, if any, is kept. The choice mode and
				// the toast below still apply.
				listFilmCast.setAdapter(new FilmCastCursorAdapter(cast.movieList, GestioneCast.this));
				
		    }
			
			listFilmCast.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

			Toast.makeText(
					getApplicationContext(),
					getResources().getText(R.string.hmovieexist).toString(),
					Toast.LENGTH_LONG).show();
		}

	}

}
