/*
 * Runs the screen for adding or editing one film. onCreate reads the intent extras: an _id of 0
 * means a new entry, looked up remotely by the rottentomatoesid extra; any other _id means the
 * stored row is first read into movieMod. PerformMovieSearchTask then fetches remote data off the
 * UI thread, and its result becomes movie. setCampiVideo lays the saved user fields from movieMod
 * over that result and fills the widgets. Saving runs the other way: aggiornaDatiMovie copies
 * widget state into movie and DbHelperFilm inserts or updates it, while the loan, contact and
 * reminder controls share NumberPhone, emailAddr and the mYear..mMinuti fields.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Movie;
import colu.my.videoteca.service.BitmapManager;
import colu.my.videoteca.service.MovieSeeker;
import colu.my.videoteca.util.Utils;

import com.androidquery.AQuery;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class NewGestione extends Activity {
	/**
	 * These ids go to showDialog and are routed by onCreateDialog; CHANGE_POSTER is instead the
	 * request code for ChangePosterActivity and is matched in onActivityResult.
	 */
	private static final int 		DATE_DIALOG_ID = 1;
	private static final int 		ORE_DIALOG_ID = 2;
	private static final int 		FULL_IMAGE_DIALOG_ID = 3;
	private static final int 		CHANGE_POSTER = 4;
	/**
	 * Package name used to aim the search intents in vediVideoYoutube at the YouTube app only.
	 */
	private final String 			S_YOUTUBE_INTENT = "com.google.android.youtube";
	/**
	 * Request code for the contact picker started by startContact, matched in onActivityResult.
	 */
	private static final int 		PICK_CONTACT = 99;
	private TextView 				tvCitaz;
	private TextView 				tvAltreI;
	
	private ImageView 				ivFilm;
	
	private EditText 				etTitle;
	private EditText 				etRated;
	private Spinner 				spGruppo; 
	private ImageButton 			ibutPreferiti; 
	private CheckBox 				cbVisto;
	private ImageButton 			butTrailer;
	private RatingBar 				rbVoto; 
	private TextView 				tvVotoN; 
	private TextView 				tvGeneri; 
	private Spinner 				spFormato; 
	private CheckBox 				cbPrestato; 
	private ImageButton 			ibutContatti; 
	private ImageButton 			ibutPhone;
	
	private EditText 				etPersona;
	
	private TextView 				tvDataUsc; 
	private TextView 				tvDurata; 
	private TextView 				tvTrama;
	
	private TextView 				tvBudget; 
	private TextView 				tvRevenue; 
	private TextView 				tvOriginalTitle; 
	private EditText 				etPosto; 
	private EditText 				etNote; 
	private ListView 				listAttori; 
	private ListView 				listRegisti;
	private ProgressBar 			pbGestione;
	
	/**
	 * 0 means a new film that eseguiSalvataggio will insert; any other value is the database row
	 * being edited, which is updated or deleted.
	 */
	private long 					Id = 0;
	/**
	 * Remote id passed to MovieSeeker; it comes from the intent for new films and from the stored
	 * row (movieMod.id_rt) for edits.
	 */
	private String 					RTId = null;
	/**
	 * Working copy shown on screen: it is replaced by the task result, overlaid with stored user
	 * fields, and refreshed from the widgets by aggiornaDatiMovie before saving or comparing.
	 */
	private Movie 					movie = new Movie();
	/**
	 * Snapshot of the stored row, filled only by loadDatiModifica; it is the source of the user
	 * fields in setCampiVideo and the baseline that movieHasModify compares against.
	 */
	private Movie 					movieMod = new Movie();
	/**
	 * Favourite flag toggled by the star button; it reaches the record only when aggiornaDatiMovie
	 * writes it to movie.preferiti as 0 or 1.
	 */
	private boolean 				bPreferiti = false;

	private Button 					butDataScad;
	private Button 					butOraScad;
	private CheckBox 				cbPromemoria;
	private ImageButton 			ibutSalva;
	private ImageButton 			ibutElimina;
	private ImageButton 			ibutShare;
	private ImageButton 			ibutIMDb;
	private Button 					butTMDb;
	
	/**
	 * Reminder date and time: onCreate sets them to now, a saved reminder and the picker
	 * listeners overwrite them, and apriCalendario reads them.
	 */
	protected int 					mYear;
	protected int 					mMonth;
	protected int 					mDay;
	protected int 					mOre;
	protected int 					mMinuti;
	private CheckBox 				cbTrama;
	private ImageButton 			ibutMail;
	private ImageButton 			ibutSms;
	/**
	 * Borrower contact details, filled from the stored row or the contact picker and cleared when
	 * the loan box is unchecked; editSezPrestito enables the phone, SMS and mail buttons only when
	 * these are non-empty.
	 */
	private String 					NumberPhone;
	private String 					emailAddr;
	
	private Context 				context; 
	
	/**
	 * The theme must be set before super.onCreate and setContentView, so that the layout inflates
	 * with it; views are then bound before any listener is attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
			setTheme(android.R.style.Theme_Holo_Light);
		} else{
			setTheme(android.R.style.Theme_Light);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newgestione);
	
		findAllViewsById();
		Utils.setLingua(this);
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mOre = c.get(Calendar.HOUR_OF_DAY);
		mMinuti = c.get(Calendar.MINUTE);
		
		// The poster menu opens only when a poster URL exists; an empty or null img_rt makes the
		// tap do nothing.
		ivFilm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (movie.img_rt !=null && !movie.img_rt.equals("")){
					showDialog(FULL_IMAGE_DIALOG_ID);
				}
			}
		});			
		
		// Mirrors the bar value as text, e.g. 7.5 becomes "7.5/10", which ShareFilm later puts
		// into the shared message.
		rbVoto.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				tvVotoN.setText(rating+"/10");
			}
		});
		
		// Flips the favourite flag, shows a matching toast and swaps the star icon; nothing is
		// stored until a save.
		ibutPreferiti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (bPreferiti==false){
					bPreferiti=true;
					Toast.makeText(getApplicationContext(),getResources().getText(R.string.addpref).toString(), Toast.LENGTH_SHORT).show();
				} else {
					bPreferiti=false;
					Toast.makeText(getApplicationContext(),getResources().getText(R.string.rempref).toString(), Toast.LENGTH_SHORT).show();
				}
				setibutPreferiti();
		   }				
		});	
		
		butTrailer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vediVideoYoutube();
			}});
		
		ibutContatti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			    startContact();		
		}});
		
		ibutPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				eseguiChiamata();
			}});
		
		ibutSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lanciaSmsIntent();
			}});
		
		// Mail to the borrower goes through a chooser with subject and body prefilled from
		// resources; EXTRA_EMAIL takes a String array, so the single address is wrapped.
		ibutMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    sendIntent.setType("text/plain");
			    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddr});
		        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.emailsubject).toString()+" "+etTitle.getText().toString());
		        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.emailsaluto).toString() +" "+ getResources().getText(R.string.emailbody).toString());
		        startActivity(Intent.createChooser(sendIntent, "Email:"));
			}
		});	
		
		// Checking the loan box enables the borrower controls; unchecking clears the contact and
		// reminder data (see editSezPrestito).
		cbPrestato.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	editSezPrestito(isChecked);
	        }
	    });
		
		butDataScad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		butOraScad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showDialog(ORE_DIALOG_ID);
			}
		});
		
		// Only checking is handled: the reminder goes ahead only when ckpromemoria finds a
		// borrower, a date and a time; otherwise the box is unchecked again.
		cbPromemoria.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	// A saved reminder loaded by setCampiVideo (Save still disabled) only sets the box.
	        	if (isChecked && ibutSalva.isEnabled()){
	        		if (ckpromemoria()){
	        			setPromemoriaCalendario();
	        		} else {
	        			cbPromemoria.setChecked(false);
	        		}
	        	}
	        }
	    });
		
		ibutSalva.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				SalvaFilm();
			}
		});
		
		ibutElimina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				EliminaFilm();
			}
		});
		
		ibutShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ShareFilm();
			}
		});		
		
		// Opens the IMDb page only when the film has a non-empty imdb_id, built by appending it to
		// Utils.IMDB.
		ibutIMDb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (!movie.imdb_id.equals("")){
		        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.IMDB+movie.imdb_id));
		        	startActivity(browserIntent);
				}
			}
		});

		// Opens the film's site URL as fetched into movie.sito.
		butTMDb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
	        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(movie.sito));
	        	startActivity(browserIntent);
			}
		});
				
		// Checked shows the whole plot; unchecked shows at most 44 characters plus "...", so a
		// 60-character plot becomes its first 44 characters followed by "...".
		cbTrama.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	if (isChecked){
	        		tvTrama.setText(movie.trama);
	        	} else {
	        		if (movie.trama.length()!=0){
	        			if (movie.trama.length()>44){
	        				tvTrama.setText(movie.trama.substring(0, 44)+"...");
	        			} else {
	        				tvTrama.setText(movie.trama);
	        			}
	        		} else {
	        			tvTrama.setText("");	
	        		}
	        	}
	        }
	    });		
		
		// A tap on a director or actor opens GestioneCast with that entry's TMDb id.
		listRegisti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cast c = (Cast) listRegisti.getItemAtPosition(position);
				startCastActivity(c.id_tmdb);
			}
		});		
		
		listAttori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Cast c = (Cast) listAttori.getItemAtPosition(position);
				startCastActivity(c.id_tmdb);
}
		});
		
		// The initial load runs only while the working copy has no title. Missing extras end the
		// screen; an _id of 0 starts a remote lookup; any other _id loads the stored row first and
		// ends the screen when no row is found.
		if (movie.titolo.equals("")){
			Bundle extras = getIntent().getExtras(); 
			if(extras ==null) {
			      finish();
			} else {
				Id= extras.getLong("_id");
				if (Id==0){
					RTId= extras.getString("rottentomatoesid");
					loadDatiFromTmdb();
				} else {
					boolean flag = loadDatiModifica();	
					if (!flag){
						finish();
					} else {
						RTId = movieMod.id_rt;
						// A stored poster equal to the default URL triggers the "INS" lookup,
						// whose poster onPostExecute copies into movieMod; any other poster uses
						// the "MOD" lookup and keeps the stored image.
						if (movieMod.img_rt.equalsIgnoreCase(Utils.getPosterUrl())){
							loadDatiFromTmdb();
						} else {
							loadDatiFromTmdbMod();
						}
					}
				}
			}
		}	
	}
	
	/**
	 * Acts only when the device reports telephony; it opens the messaging app with the borrower's
	 * number and a body built from the film title.
	 */
	protected void lanciaSmsIntent() {
		if (isFeatureAvailable(this, PackageManager.FEATURE_TELEPHONY)){
			String smsNumber = "tel:"+NumberPhone;
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(smsNumber));
			intent.putExtra("sms_body", getResources().getText(R.string.smsbody1).toString()+" "+etTitle.getText().toString()+". "+getResources().getText(R.string.smsbody2).toString());
			intent.putExtra("address",NumberPhone);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);	
		}
	}

	/**
	 * ACTION_CALL dials the borrower at once, with no confirmation screen, and only on devices
	 * with telephony.
	 */
	protected void eseguiChiamata() {
		if (isFeatureAvailable(this, PackageManager.FEATURE_TELEPHONY)){
			String toDial = "tel:"+NumberPhone;
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(toDial)));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The preference holds the format index as a string, "0" by default; setCampiVideo uses it as
	 * the spinner position for new films, and a non-numeric value would throw
	 * NumberFormatException.
	 */
	private int getDefaultFormat() {
		String formatoPref;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		formatoPref = prefs.getString(getResources().getString(R.string.formato), "0");
		Log.i("Formato pref",formatoPref);
		return Integer.parseInt(formatoPref);
	}

	protected void startCastActivity(String id) {
		Intent intent = new Intent(this, GestioneCast.class);
		intent.putExtra("CAST", id);
		startActivity(intent);
	}

	/**
	 * AQuery writes the poster from movie.img_rt to a shareable file; when no file results,
	 * nothing is shared. Otherwise the image is sent with a message holding the title and the
	 * rating text.
	 */
	protected void ShareFilm() {
		AQuery aq = new AQuery(this);
		File file = aq.makeSharedFile(movie.img_rt, "sharedFilm.jpg");
	    if(file != null) {
	    	Intent i = new Intent(android.content.Intent.ACTION_SEND);
	    	i.setType("image/jpg");
	    	i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
	    	String message = getResources().getString(R.string.sharebody)+" "+etTitle.getText().toString()+" "+getResources().getString(R.string.sharebody1)+" "+tvVotoN.getText().toString();
	    	i.putExtra(android.content.Intent.EXTRA_TEXT, message);
	    	startActivity(Intent.createChooser(i, getResources().getString(R.string.app_name)+" for Android"));
	  }
	}
	
	/**
	 * Asks for confirmation; on yes the row is deleted and the screen closes, on no only the
	 * dialog closes.
	 */
	protected void EliminaFilm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.eliminamessage))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				cancellaFilm();
				dialog.dismiss();
				finish();				
			}
		})
		.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Deletes the row with the current Id, then closes the helper.
	 */
	protected void cancellaFilm(){
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		databaseHelper.eliminaFilm(db, Id);
		databaseHelper.close();
	}
	
	/**
	 * The confirmation preference is stored as a string; "0", also the default, means ask before
	 * saving.
	 */
	private boolean isMsgRequest() {
		String Conferma;
		boolean msgrequest=false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Conferma= prefs.getString(getResources().getString(R.string.conferma), "0");
		int i = Integer.parseInt(Conferma);
		if (i==0) msgrequest=true;
		return msgrequest;
	}
	
	/**
	 * With confirmation on, saving waits for the dialog; otherwise it saves and closes at once.
	 */
	protected void SalvaFilm() {
		if (isMsgRequest()){
			salvaConMsg();
		} else {
			eseguiSalvataggio();
			finish();	
		}
	}

	private void salvaConMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.confermamessage))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				eseguiSalvataggio();
				dialog.dismiss();
				finish();				
			}
		})
		.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}

	/**
	 * The widget state is copied into movie first; Id 0 inserts a new row, any other value updates
	 * the existing one.
	 */
	private void eseguiSalvataggio() {
		aggiornaDatiMovie();
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		if (Id==0){
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			databaseHelper.inserisciFilm(db, movie);
		} else {
			SQLiteDatabase db = databaseHelper.getWritableDatabase();
			databaseHelper.aggiornaFilm(db, movie);
		}
		databaseHelper.close();		
	}

	/**
	 * Booleans are stored as the strings "true" and "false". A date or time button still showing
	 * its label text counts as unset and is saved as 0 or "".
	 */
	private void aggiornaDatiMovie() {
		movie.titolo=etTitle.getText().toString();
		movie.gruppo=spGruppo.getSelectedItemPosition();
		movie.categoria=tvGeneri.getText().toString();
		if (cbVisto.isChecked()){
			movie.visto="true";
		} else {
			movie.visto="false";
		}
		if (bPreferiti==false){
			movie.preferiti=0;
		} else {
			movie.preferiti=1;
		}
		movie.voto=rbVoto.getRating();
		movie.formato=spFormato.getSelectedItemPosition();
		if (cbPrestato.isChecked()){
			movie.bprestato="true";
		} else {
			movie.bprestato="false";
		}
		if (cbPrestato.isChecked()){
			movie.bprestato="true";
		} else {
			movie.bprestato="false";
		}
		if (cbPromemoria.isChecked()){
			movie.bnotifica="true";
		} else {
			movie.bnotifica="false";	
		}
		movie.prestatoa=etPersona.getText().toString();
		movie.posto=etPosto.getText().toString();
		movie.note=etNote.getText().toString();
		// The release date is converted from its displayed text back into the database form by
		// Utils.getDataForDB.
		movie.DataUscitaDb=Utils.getDataForDB(tvDataUsc.getText().toString());
		if (butDataScad.getText().toString().equalsIgnoreCase(getResources().getString(R.string.scadenza))){
			movie.datanotifica=0;
		} else {
			movie.datanotifica=Utils.getDataForDB(butDataScad.getText().toString());
		}
		if (butOraScad.getText().toString().equalsIgnoreCase(getResources().getString(R.string.ore))){
			movie.avvisoore="";
		} else {
			movie.avvisoore=butOraScad.getText().toString();
		}
		movie.telefono=NumberPhone;
		movie.email=emailAddr;
		// The rating is taken from the editable etRated field; loadDatiModifica reads it back from
		// the "regista1" column.
		movie.certificazione=etRated.getText().toString();
	}
	
	/**
	 * Checks the borrower, then the due date, then the due time; the first missing one shows its
	 * own error message and returns false.
	 */
	protected boolean ckpromemoria() {
		boolean valid;
		valid=false;
		if (etPersona.getText().toString().length()==0){
			Utils.displayMessageErrore(this, getResources().getString(R.string.errore),getResources().getString(R.string.errorepersona));
			return valid;
		}
		if (butDataScad.getText().toString().equalsIgnoreCase(getResources().getString(R.string.scadenza))){
			Utils.displayMessageErrore(this, getResources().getString(R.string.errore),getResources().getString(R.string.erroredatascad));
			return valid;
		}
		if (butOraScad.getText().toString().equalsIgnoreCase(getResources().getString(R.string.ore))){
			Utils.displayMessageErrore(this, getResources().getString(R.string.errore),getResources().getString(R.string.erroreorescad));
			return valid;
		}
		valid=true;
		return valid;
	}

	/**
	 * Only the star icon depends on bPreferiti; the value stored on save is set in
	 * aggiornaDatiMovie.
	 */
	protected void setibutPreferiti() {
		if (bPreferiti){
			ibutPreferiti.setImageResource(R.drawable.btn_star_big_on_pressed);
		} else {
			ibutPreferiti.setImageResource(R.drawable.btn_star_big_off);	
		}
	}

	/**
	 * Unchecking clears the contact, unticks the reminder, puts the label text back on the date
	 * and time buttons and disables the controls; checking only enables them.
	 */
	protected void editSezPrestito(boolean isChecked) {
		if (isChecked==false){
	   		NumberPhone="";
	   		emailAddr="";
	   		etPersona.setText("");
	   		etPersona.setEnabled(false);
	   		ibutContatti.setEnabled(false);
	   		cbPromemoria.setEnabled(false);
	   		cbPromemoria.setChecked(false);
	   		butDataScad.setEnabled(false);
	   		butOraScad.setEnabled(false);
	   		butDataScad.setText(R.string.scadenza);
	   		butOraScad.setText(R.string.ore);
	    	} else {
	    		etPersona.setEnabled(true);
		   		ibutContatti.setEnabled(true);
		   		cbPromemoria.setEnabled(true);
		   		butDataScad.setEnabled(true);
		   		butOraScad.setEnabled(true);
	    	}
			// In both branches the phone, SMS and mail buttons follow the contact data now held,
			// so a loan loaded with a stored number keeps its phone and SMS buttons active.
			if (NumberPhone!=null && NumberPhone.equals("")==false){
		   		ibutPhone.setEnabled(true);
		   		ibutSms.setEnabled(true);
			} else {
		   		ibutPhone.setEnabled(false);
		   		ibutSms.setEnabled(false);
			}
			if (emailAddr!=null && emailAddr.equals("")==false){
		   		ibutMail.setEnabled(true);
			} else {
		   		ibutMail.setEnabled(false);
			}
			
			// An empty button text, e.g. from an unset date or time in the stored row, is replaced
			// by the label so that aggiornaDatiMovie and ckpromemoria see it as unset.
			if (butDataScad.getText().length()==0){
				butDataScad.setText(R.string.scadenza);
			}
			if (butOraScad.getText().length()==0){
				butOraScad.setText(R.string.ore);
			}
	}

	/**
	 * A stored trailer URL is opened directly. With none, the user is offered a YouTube search
	 * when the YouTube app can handle ACTION_SEARCH; otherwise an info message is shown.
	 */
	protected void vediVideoYoutube() {
		if(movie.trailer.length() != 0){
			startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse(movie.trailer)));
		} else {
			Intent youtubeIntent = new Intent(Intent.ACTION_SEARCH);
			youtubeIntent.setPackage(S_YOUTUBE_INTENT);
			ResolveInfo resolveInfo = getPackageManager().resolveActivity(youtubeIntent, PackageManager.GET_RESOLVED_FILTER);
			if (resolveInfo  == null){
				Utils.displayMessageInfo(this, getResources().getString(R.string.errore),getResources().getString(R.string.notrailer));	
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getResources().getString(R.string.app_name));
				builder.setMessage(getResources().getString(R.string.notrailercerca))
				   .setIcon(android.R.drawable.ic_dialog_info)
				   .setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				    	   Intent intent = new Intent(Intent.ACTION_SEARCH);
				    	   intent.setPackage(S_YOUTUBE_INTENT);
				    	   // The query is the title, the word "trailer" and a language tag, e.g.
				    	   // an Italian setting adds "ita".
				    	   intent.putExtra("query", movie.titolo+" trailer "+ getTagLanguage());
				    	   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    	   startActivity(intent);
				    	   dialog.dismiss();
				       }
				   })
				   .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				       public void onClick(DialogInterface dialog, int id) {
				           dialog.dismiss();
				       }
				   });
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}

	/**
	 * Maps Utils.lingua to a search word for the four listed languages; any other language gives
	 * "", so the query carries no tag.
	 */
	protected String getTagLanguage() {
		String lingua = "";
		if(Utils.lingua.equalsIgnoreCase("it"))
			lingua="ita";
		else if(Utils.lingua.equalsIgnoreCase("de"))
			lingua="deutsch";
		else if(Utils.lingua.equalsIgnoreCase("fr"))
			lingua="french";
		else if(Utils.lingua.equalsIgnoreCase("es"))
			lingua="Español";
		return lingua;
	}

	/**
	 * Binds every widget used by this screen; the calls in onCreate need these fields already set.
	 */
	private void findAllViewsById() {
		tvAltreI = (TextView) findViewById(R.id.tvAltreI);
		tvAltreI.setBackgroundColor(Color.LTGRAY);
		tvCitaz = (TextView) findViewById(R.id.tvCitaz);
		ivFilm = (ImageView) findViewById(R.id.ivFilm);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etRated = (EditText) findViewById(R.id.etRated);
		spGruppo = (Spinner) findViewById(R.id.spGruppo);
		cbVisto = (CheckBox) findViewById(R.id.cbVisto);
		butTrailer = (ImageButton) findViewById(R.id.butTrailer);
		ibutPreferiti = (ImageButton) findViewById(R.id.ibutPreferiti);
		rbVoto = (RatingBar) findViewById(R.id.rbVotoNg);
		spFormato = (Spinner) findViewById(R.id.spFormatoNg);
		tvVotoN = (TextView) findViewById(R.id.lVotoNum);
		cbPrestato = (CheckBox) findViewById(R.id.cbPrestato);
		ibutContatti = (ImageButton) findViewById(R.id.ibutContatti);
		ibutPhone = (ImageButton) findViewById(R.id.ibutTel);
		ibutMail = (ImageButton) findViewById(R.id.ibutMail);
		ibutSms = (ImageButton) findViewById(R.id.ibutSms);
		etPersona = (EditText) findViewById(R.id.etPersona);
		cbPromemoria = (CheckBox) findViewById(R.id.cbPromemoria);
		butDataScad = (Button) findViewById(R.id.butDataScadenza);
		butOraScad = (Button) findViewById(R.id.butOreScadenza);
		butTMDb = (Button) findViewById(R.id.butTMDb);
		tvDataUsc = (TextView) findViewById(R.id.tvDataUscita);
		tvDurata = (TextView) findViewById(R.id.tvDurata);
		tvTrama = (TextView) findViewById(R.id.tvTrama);
		ibutSalva = (ImageButton) findViewById(R.id.ibutSalva);
		ibutElimina = (ImageButton) findViewById(R.id.ibutElimina);
		// Save and delete stay disabled until setCampiVideo has filled the form, so nothing can be
		// saved from a half-loaded screen.
		ibutSalva.setEnabled(false);
		ibutElimina.setEnabled(false);
		ibutShare = (ImageButton) findViewById(R.id.ibutCondividi);
		ibutIMDb = (ImageButton) findViewById(R.id.ibutIMDb);
		tvGeneri = (TextView) findViewById(R.id.tvGeneri);
		cbTrama = (CheckBox) findViewById(R.id.cbLeggiTrama);
		cbTrama.setBackgroundColor(Color.LTGRAY);
		tvBudget = (TextView) findViewById(R.id.tvBudget);
		tvRevenue = (TextView) findViewById(R.id.tvRevenue);
		etPosto = (EditText) findViewById(R.id.etPosto);
		etNote = (EditText) findViewById(R.id.etNote);
		tvOriginalTitle = (TextView) findViewById(R.id.tvOriginalTitle);
		listRegisti = (ListView) findViewById(R.id.listRegisti);
		listAttori = (ListView) findViewById(R.id.listAttori);
		pbGestione = (ProgressBar) findViewById(R.id.pbGestione);
	}

	/**
	 * Shows the merged film on screen. An empty or null remote id in the task result means the
	 * fetch failed: a toast is shown, a blank Movie is used and the cast lists are skipped.
	 */
	private void setCampiVideo() {
		boolean connessionOk=true;
		try {
			if (movie.id_rt.length()==0){		
				avvisoNoConn();
				movie = new Movie();
				connessionOk=false;
			}
		} catch (NullPointerException err) {
			avvisoNoConn();
			movie = new Movie();
			connessionOk=false;
		}

		// For edits the user's own fields come from the stored row. The rating is replaced only
		// when the stored one is non-empty, and the genres only when the fetch failed.
		if (Id!=0){
			movie.titolo=movieMod.titolo;
			movie.gruppo=movieMod.gruppo;
			movie.visto=movieMod.visto;
			movie.preferiti=movieMod.preferiti;
			movie.voto=movieMod.voto;
			movie.formato=movieMod.formato;
			movie.bprestato=movieMod.bprestato;
			movie.prestatoa=movieMod.prestatoa;
			movie.id=movieMod.id;
			NumberPhone=movieMod.telefono;
			emailAddr=movieMod.email;
			movie.avvisoore=movieMod.avvisoore;
			movie.datanotifica=movieMod.datanotifica;
			movie.bnotifica=movieMod.bnotifica;
			movie.posto=movieMod.posto;
			movie.note=movieMod.note;
			movie.img_rt=movieMod.img_rt;
			if (movieMod.certificazione==null || movieMod.certificazione.equals("")){
				//non fare nulla
			} else {
				movie.certificazione=movieMod.certificazione;
			}
			if (connessionOk==false) movie.categoria=movieMod.categoria;
		} else {
			// New films start with the format chosen in the preferences.
			movie.formato=getDefaultFormat();
		}
		try {
			tvCitaz.setText(movie.citazione);
		} catch (NullPointerException err) {
			tvCitaz.setText("");
		}
		
		// An empty poster falls back to the default URL. The view's tag is set to the same URL as
		// the load starts, and any error is ignored so that a bad poster does not stop the form.
		try {
			if (movie.img_rt.equals("")){
				movie.img_rt=Utils.getPosterUrl();
			}
			ivFilm.setTag(movie.img_rt);
			BitmapManager.INSTANCE.loadBitmap(movie.img_rt,ivFilm,40,50);
		} catch (Exception err) {
		}		
		 
		try {
			// The article is moved before the title is shown, so the reordered title is what
			// aggiornaDatiMovie saves.
			spostaArticolo();
			etTitle.setText(movie.titolo);
		} catch (NullPointerException err) {
		}		
		
		try {
			etRated.setText(movie.certificazione);
		} catch (NullPointerException err) {
		}
		
		spGruppo.setSelection(movie.gruppo);
		if (movie.preferiti>0){
			bPreferiti = true;
		} else {
			bPreferiti = false;
		}
		
		try {
			if (movie.visto.equals("true")){
				cbVisto.setChecked(true);
			} else {
				cbVisto.setChecked(false);
			}
		} catch (NullPointerException err) {
		}
		
		try {
			if (movie.bprestato.equals("true")){
				cbPrestato.setChecked(true);
			} else {
				cbPrestato.setChecked(false);
			}
		} catch (NullPointerException err) {
		}
		
		try {
			if (movie.bnotifica.equals("true")){
				cbPromemoria.setChecked(true);
			} else {
				cbPromemoria.setChecked(false);
			}
		} catch (NullPointerException err) {
		}
		
		// The rating is rounded up to one decimal, e.g. 7.25 becomes 7.3.
		Float f = new BigDecimal(movie.voto).setScale(1, BigDecimal.ROUND_UP).floatValue();
		rbVoto.setRating(f);
		spFormato.setSelection(movie.formato);
		if (movie.durata==0){
			tvDurata.setText(R.string.nondisponibile);
		} else {
			tvDurata.setText(movie.durata+" "+getResources().getText(R.string.minuti).toString());
		}
		tvGeneri.setText(movie.categoria);
		// Stored dates are numbers; Utils.dataForVideo turns them into the text that the buttons
		// and aggiornaDatiMovie work with.
		tvDataUsc.setText(Utils.dataForVideo(""+movie.DataUscita));
		butDataScad.setText(Utils.dataForVideo(""+movie.datanotifica ));
		butOraScad.setText(movie.avvisoore);
		// A saved date (yyyyMMdd) and time ("H:m ") also go back into the fields that the pickers
		// and apriCalendario read.
		if (movie.datanotifica>0){
			mYear=movie.datanotifica/10000;
			mMonth=movie.datanotifica/100%100-1;
			mDay=movie.datanotifica%100;
		}
		if (movie.avvisoore!=null && movie.avvisoore.contains(":")){
			mOre=Integer.parseInt(movie.avvisoore.split(":")[0].trim());
			mMinuti=Integer.parseInt(movie.avvisoore.split(":")[1].trim());
		}
		etPersona.setText(movie.prestatoa);
		// Uses the same 44-character cut as the full-plot checkbox.
		if (movie.trama.length()!=0){
			if (movie.trama.length()>44){
				tvTrama.setText(movie.trama.substring(0, 44)+"...");
			} else {
				tvTrama.setText(movie.trama);
			}
		} else {
			tvTrama.setText("");	
		}
		tvBudget.setText(Utils.importoForVideo(this, movie.budget));
		tvRevenue.setText(Utils.importoForVideo(this, movie.revenue));
		etPosto.setText(movie.posto);
		etNote.setText(movie.note);
		tvOriginalTitle.setText(movie.titoloOriginale);
		// Runs after the checkboxes are set, so that the loan controls match the loaded loan
		// state.
		editSezPrestito(cbPrestato.isChecked());
		setibutPreferiti();
		if (Id==0){
			ibutElimina.setEnabled(false);		
		} else {
			ibutElimina.setEnabled(true);		
		}
		// Cast lists are built only when the fetch succeeded: tipo "D" goes to the directors list
		// and "A" to the actors list.
		if (connessionOk){
			listRegisti.setAdapter(new CastCursorAdapter(getTipoCast("D"), this));
			listRegisti.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listAttori.setAdapter(new CastCursorAdapter(getTipoCast("A"), this));
			listAttori.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			Toast.makeText(getApplicationContext(), getResources().getText(R.string.himagefull).toString(), Toast.LENGTH_SHORT).show();	
		}

		ibutSalva.setEnabled(true);
		ibutElimina.setEnabled(Id!=0);
	}

	/**
	 * With the sort option on, a leading article is moved to the end and the first letter is
	 * capitalised, e.g. "The Matrix" becomes "Matrix, The".
	 */
	private void spostaArticolo() {
		if (getSortTitleOption()){
			String pTitle = movie.titolo.toLowerCase();
			if (pTitle.startsWith("the ")|| pTitle.startsWith("an ")||pTitle.startsWith("a ")
					||pTitle.startsWith("il ")||pTitle.startsWith("lo ")||pTitle.startsWith("la ")
					||pTitle.startsWith("la ")||pTitle.startsWith("le ")
					||pTitle.startsWith("das ")||pTitle.startsWith("der ")||pTitle.startsWith("die ")){
				// contChar counts the characters before the first space, so the article is
				// everything up to it; the prefix check above ensures a space exists.
				int contChar=0;
				for (int i=0;i<=movie.titolo.length();i++){
					if (movie.titolo.charAt(i)==' ') break;
					contChar++;
				}
				movie.titolo = movie.titolo.substring(contChar, movie.titolo.length()).trim()+", "+
					movie.titolo.substring(0, contChar).trim();
				movie.titolo = movie.titolo.substring(0, 1).toUpperCase()+movie.titolo.substring(1, movie.titolo.length());
			}
			// The elided "l'" has no space, so a fixed two characters are moved, e.g. "L'ultimo"
			// becomes "Ultimo, L'".
			if (pTitle.startsWith("l'")){
				movie.titolo = movie.titolo.substring(2, movie.titolo.length()).trim()+", "+
					movie.titolo.substring(0, 2).trim();
				movie.titolo = movie.titolo.substring(0, 1).toUpperCase()+movie.titolo.substring(1, movie.titolo.length());
			}
		}
	}

	/**
	 * Off by default.
	 */
	private boolean getSortTitleOption() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getBoolean(getResources().getString(R.string.pref_otitolo), false);
	}

	private void avvisoNoConn() {
		Toast.makeText(getApplicationContext(), getResources().getText(R.string.cont_no_conn).toString(), Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows an error dialog whose OK button closes the screen.
	 */
	private void esciNoConn() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Errore");
		builder.setMessage(R.string.noconne)
		   .setIcon(android.R.drawable.ic_dialog_alert)
		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	dialog.cancel();
	                    finish();
	                }
		       })
		   ;
		AlertDialog alert = builder.create();
		alert.show();		
	}

	/**
	 * Keeps the cast entries whose tipo matches, ignoring case and in their original order.
	 */
	private ArrayList<Cast> getTipoCast(String tipo) {
		ArrayList<Cast> CastList = new ArrayList<Cast>();
		
		Iterator<Cast> iterator = movie.cast.iterator();
		while (iterator.hasNext()) {
			Cast c = iterator.next();
			if (c.tipo.equalsIgnoreCase(tipo)){
				CastList.add(c);
			}
		}

		return CastList;		
	}

	/**
	 * Returns false when no row has this Id; otherwise copies the first row into movieMod. The
	 * cursor and helper are closed on both paths.
	 */
	private boolean loadDatiModifica(){
		boolean flag=true;
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getFilmByID(Id);
		if (c.getCount()<1){
			c.close();
			databaseHelper.close();
			flag=false;
		} else {
			c.moveToNext();
			movieMod.id=Id;
			movieMod.titolo= c.getString(c.getColumnIndex("titolo"));
			movieMod.id_rt= c.getString(c.getColumnIndex("rottentomatoesid"));
			movieMod.gruppo= c.getInt(c.getColumnIndex("gruppo"));
			movieMod.categoria = c.getString(c.getColumnIndex("categoria"));
			movieMod.visto = c.getString(c.getColumnIndex("visto"));
			movieMod.preferiti = c.getInt(c.getColumnIndex("preferiti"));
			movieMod.voto = c.getFloat(c.getColumnIndex("voto"));
			movieMod.formato = c.getInt(c.getColumnIndex("formato"));
			movieMod.bprestato = c.getString(c.getColumnIndex("prestato"));
			movieMod.prestatoa = c.getString(c.getColumnIndex("prestatoa"));
			movieMod.telefono = c.getString(c.getColumnIndex("telefono"));
			movieMod.email = c.getString(c.getColumnIndex("email"));
			movieMod.avvisoore = c.getString(c.getColumnIndex("avvisoore"));
			movieMod.datanotifica = c.getInt(c.getColumnIndex("datanotifica"));
			movieMod.posto = c.getString(c.getColumnIndex("posto"));
			movieMod.note = c.getString(c.getColumnIndex("note"));
			movieMod.img_rt = c.getString(c.getColumnIndex("rottentomatoesimg"));
			// The rating label is read from the "regista1" column, the same one used when saving
			// certificazione.
			movieMod.certificazione = c.getString(c.getColumnIndex("regista1"));
			movieMod.bnotifica = c.getString(c.getColumnIndex("notifica"));
			
			c.close();
			databaseHelper.close();
		}
		return flag;
	}

	/**
	 * The "INS" mode makes the task call MovieSeeker.findById; the progress bar stays visible
	 * until onPostExecute hides it.
	 */
	private void loadDatiFromTmdb(){
		pbGestione.setVisibility(View.VISIBLE);
		context=this;
		PerformMovieSearchTask task = new PerformMovieSearchTask();
			 // Start lengthy operation in a background thread
			task.execute(RTId, "INS");
	}

	/**
	 * The "MOD" mode makes the task call findByIdMod instead.
	 */
	private void loadDatiFromTmdbMod(){
		pbGestione.setVisibility(View.VISIBLE);
		context=this;
		PerformMovieSearchTask task = new PerformMovieSearchTask();
			 // Start lengthy operation in a background thread
			task.execute(RTId, "MOD");
	}

	/**
	 * The picked contact comes back to onActivityResult under PICK_CONTACT.
	 */
	protected void startContact() {
	    // Create an intent to "pick" a contact, as defined by the content provider URI
	    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	    startActivityForResult(intent, PICK_CONTACT);
	}	
	
	/**
	 * For CHANGE_POSTER the returned large poster URL is turned into the thumbnail path, e.g.
	 * ".../w500/x.jpg" becomes ".../w92/x.jpg"; startFullImageView performs the reverse swap.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        switch (requestCode){
        case CHANGE_POSTER:
            if (resultCode == RESULT_OK){
            	movie.img_rt = data.getStringExtra("NEWPOSTER").replace("/w500/", "/w92/");
            	ivFilm.setTag(movie.img_rt);
            	BitmapManager.INSTANCE.loadBitmap(movie.img_rt,ivFilm,40,50);
            }
        break;
        case PICK_CONTACT:
            // The contact's display name fills the borrower field, and HAS_PHONE_NUMBER "1"
            // enables the phone and SMS buttons.
            if (resultCode == Activity.RESULT_OK) {
                // Perform a query to the contact's content provider for the contact's name
                Uri contactUri = data.getData();
                Cursor c = managedQuery(contactUri, null, null, null, null);
                if (c.moveToFirst()) { 
                    String contactId = c.getString(c.getColumnIndex(BaseColumns._ID));
                    String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    EditText editText = (EditText) findViewById(R.id.etPersona);
                    editText.setText(name);
                    // The phone number is reset before each pick, so a contact with no phone
                    // number leaves it empty rather than keeping the previous one.
                    String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    if (hasNumber.equalsIgnoreCase("1")){
                    	hasNumber = "true";
                    } else {
                    	hasNumber = "false";
                    }
                	ibutPhone.setEnabled(Boolean.parseBoolean(hasNumber));
                	ibutSms.setEnabled(Boolean.parseBoolean(hasNumber));
            		NumberPhone="";
                    // Only the first phone number and the first e-mail found for the contact are
                    // kept.
                    if (Boolean.parseBoolean(hasNumber)){
                        Cursor phones = getContentResolver().query( 
                                Phone.CONTENT_URI, 
                                null, 
                                Phone.CONTACT_ID + " = ?", 
                                new String[]{contactId}, 
                                null); 
                        if (phones.moveToFirst())
                        	NumberPhone= phones.getString(phones.getColumnIndex(Phone.NUMBER)); 
                        phones.close();
                    }
                    // The mail button is enabled only when an e-mail address is found.
                    emailAddr= null;
                    Cursor emails = getContentResolver().query( 
                            Email.CONTENT_URI, 
                            null, 
                            Email.CONTACT_ID + " = ?", 
                            new String[]{contactId}, 
                            null);
                   	ibutMail.setEnabled(false);
                    if (emails.moveToFirst()){ 
                        emailAddr = emails.getString(emails.getColumnIndex(Email.DATA));
                        ibutMail.setEnabled(true);
                    } 
                    emails.close();
           }
        }
        break;
        } 
        super.onActivityResult(requestCode, resultCode, data);
    }	
	
	/**
	 * Zero-pads the day and the month and turns the picker's zero-based month into a one-based
	 * one, e.g. day 5 and month index 2 give "05-03-" followed by the year and a trailing space.
	 */
	protected void updateDisplay() {		
		String mmday; 
		if (mDay<10){
			mmday="0"+mDay;
		} else {
			mmday=""+mDay;
		}
		// mMonth stays zero-based for the calendar event
		int month=mMonth+1;
		String mmmonth; 
		if (month<10){
			mmmonth="0"+month;
		} else {
			mmmonth=""+month;
		}
		butDataScad.setText(new StringBuilder().append(mmday).append("-").append(mmmonth).append("-")
					.append(mYear).append(" "));		
	}

	/**
	 * The pickers open on mYear..mMinuti as they are when first built; showDialog reuses a dialog
	 * it has already created.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
        
	    switch (id) {
	        case DATE_DIALOG_ID:
	    		d = new DatePickerDialog(this,
	    					mDateSetListener,
	                        mYear, mMonth, mDay);
	    		break;
	        case ORE_DIALOG_ID:
	    		d = new TimePickerDialog(this,
	    					mTimeSetListener, mOre, mMinuti , true);
	    		break;
	        case FULL_IMAGE_DIALOG_ID:
	        	d = createFullImageDialog();
	    		break;
	    }
        return d;
	}	
	
    /**
     * Stores the picked date and writes it into the due-date button text.
     */
    protected DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };

    /**
     * The list comes from R.array.imagechoise: item 0 opens the full poster, item 1 starts the
     * poster change.
     */
    private Dialog createFullImageDialog() {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(R.string.app_name);
        b.setItems(R.array.imagechoise, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();        
                switch (which){
                case 0: startFullImageView(); break;
                case 1: startChangeImagePoster(); break;
                default: break;
                }
            }
        });
        return b.create();
    }	
	
	/**
	 * Needs the fetched list of poster URLs; without one an error is shown. Otherwise it is passed
	 * as a String array, and the choice returns under CHANGE_POSTER.
	 */
	protected void startChangeImagePoster() {
        if (movie.ImageUrl==null){
        	Utils.displayMessageErrore(this, getResources().getString(R.string.errore),getResources().getString(R.string.erroreposter));
        } else {
        	final String[] stringhe = movie.ImageUrl.toArray(new String[0]);
            final Intent intent = new Intent(this, ChangePosterActivity.class);
            intent.putExtra("POSTER", stringhe);
            intent.putExtra("titolo", movie.titolo);
            startActivityForResult(intent, CHANGE_POSTER);
        }
	}

	/**
	 * Swaps the thumbnail path for the large one, e.g. "/w92/" becomes "/w500/".
	 */
	protected void startFullImageView() {
        final Intent intent = new Intent(this, FullImage.class);
        intent.putExtra("rottentomatoesimg", movie.img_rt.replace("/w92/", "/w500/"));
        startActivity(intent);
	}

	/**
	 * Writes the picked time into the due-time button text, which aggiornaDatiMovie later saves as
	 * avvisoore.
	 */
	protected void updateDisplayOre() {
		butOraScad.setText(new StringBuilder().append(mOre).append(":").append(mMinuti).append(" "));
	}

	protected TimePickerDialog.OnTimeSetListener mTimeSetListener =
		        new TimePickerDialog.OnTimeSetListener() {
		            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		                mOre = hourOfDay;
		                mMinuti = minute;
		                updateDisplayOre();
		            }
		        };

	/**
	 * On yes a calendar event is opened; on no the reminder box is unchecked again.
	 */
	protected void setPromemoriaCalendario() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.app_name));
		builder.setMessage(getResources().getString(R.string.calendariomessage))
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				apriCalendario();				
			}
		})
		.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				cbPromemoria.setChecked(false);	
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a calendar edit intent from mYear..mMinuti, with the film title, a newline and the
	 * borrower's name as the event title.
	 */
	protected void apriCalendario() {
		Calendar cal = Calendar.getInstance();  
		cal.set(mYear, mMonth, mDay, mOre, mMinuti);
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", cal.getTimeInMillis());
		intent.putExtra("allDay", false);
		cal.set(mYear, mMonth, mDay, mOre, mMinuti);
		intent.putExtra("endTime", cal.getTimeInMillis());
		String prestito =etTitle.getText().toString();
		prestito=prestito+"\n"+getResources().getString(R.string.calendario)+" "+etPersona.getText().toString(); 
		intent.putExtra("title", prestito);
		startActivity(intent);
	}	
	
	/**
	 * The widget state is copied into movie first, so any unsaved edit is seen; when there are
	 * changes, the user must confirm leaving, otherwise the screen closes at once.
	 */
	@Override
	public void onBackPressed() {	
		aggiornaDatiMovie();
		if (movieHasModify()){	
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.uscitamessage))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton(getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();			
				}
			})
			.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();	
		} else {
			finish();
		}
	}

	/**
	 * Compares the working copy with the stored snapshot field by field. For a new film movieMod
	 * is a fresh Movie, so any filled-in user field counts as a change.
	 */
	private boolean movieHasModify() {
		boolean flag=false;
		if (movie.gruppo!=movieMod.gruppo || 
				movie.visto.equals(movieMod.visto)==false ||
				movie.categoria.equals(movieMod.categoria)==false ||
				movie.img_rt.equals(movieMod.img_rt)==false ||
				movie.preferiti!=movieMod.preferiti ||
				movie.voto!=movieMod.voto ||
				movie.formato!=movieMod.formato ||
				movie.bprestato.equals(movieMod.bprestato)==false ||
				movie.prestatoa.equals(movieMod.prestatoa)==false ||
				movie.id!=movieMod.id ||
				movie.avvisoore.equals(movieMod.avvisoore)==false ||
				movie.certificazione.equals(movieMod.certificazione)==false ||
				movie.note.equals(movieMod.note)==false ||
				movie.datanotifica!=movieMod.datanotifica ||
				movie.posto.equals(movieMod.posto)==false){
			flag=true;
		}
		return flag;
	}

	/**
	 * Scans the system feature list for the given name; a null list or a NullPointerException
	 * gives false.
	 */
	public static final boolean isFeatureAvailable(Context context, String feature) {
	    try {
	       final PackageManager packageManager = context.getPackageManager();
	       final FeatureInfo[] featuresList = packageManager.getSystemAvailableFeatures();
	       if (featuresList != null)
	          for (FeatureInfo f : featuresList)
	             if (f.name.equals(feature))
	                return true;
	    }
	    catch (NullPointerException e) {}
	    return false;
	}	
	
	private class PerformMovieSearchTask extends AsyncTask<String, Void, Movie> {
		    /**
		     * Runs the remote lookup off the UI thread; the id used is the RTId field, and
		     * params[1] picks "INS" for findById and any other value for findByIdMod.
		     */
		    @Override
		    protected Movie doInBackground(String... params) {
		     // Call sync function that performs search
		     MovieSeeker movieSeeker = new MovieSeeker();
		     return params[1].equals("INS") ? movieSeeker.findById(RTId) : movieSeeker.findByIdMod(RTId);
		    }
		    /**
		     * onPostExecute already runs on the UI thread, so the Runnable runs at once; it hides
		     * the progress bar, takes the result as movie and fills the form.
		     */
		    @Override
		    protected void onPostExecute(final Movie result) {
		     // Populate our view on the UI thread
		     runOnUiThread(new Runnable() {
		     public void run() {
	        	pbGestione.setVisibility(View.GONE);
		    	movie=result;
		    	// When the stored poster is the default URL, the fetched poster is copied into
		    	// movieMod, so that setCampiVideo's copy from movieMod shows it and movieHasModify
		    	// does not count it as a change.
		    	if (movieMod.img_rt.equalsIgnoreCase(Utils.getPosterUrl())){
		    		movieMod.img_rt=movie.img_rt;
		    	}
		    	setCampiVideo();
		     }
		     });
		    }
	}
	
}
