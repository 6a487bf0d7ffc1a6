/*
 * Screen for adding or editing one manually entered film record. When the intent carries a nonzero
 * "_id", the row is loaded into movieMod, copied into movie and pushed into the widgets; on save
 * the widgets are read back into movie, which is then inserted or updated through DbHelperFilm. A
 * loan section (borrower, phone, email, reminder date and time) is enabled or cleared by
 * editSezPrestito, can be filled from a picked contact, and can open a calendar event. The poster
 * comes from the gallery, the camera or a default URL and is kept in movie.img_rt as a local path
 * or that URL. Back compares movie with movieMod to decide whether to ask before leaving.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Movie;
import colu.my.videoteca.service.BitmapManager;
import colu.my.videoteca.util.Utils;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

/**
 * Two Movie copies are kept: movie is the working copy that aggiornaDatiMovie fills from the
 * widgets and eseguiSalvataggio writes, while movieMod is filled only by loadDatiModifica and
 * serves as the baseline for movieHasModify.
 */
public class ManGestione extends Activity {
    
	/**
	 * DATE_DIALOG_ID, ORE_DIALOG_ID and IMAGE_DIALOG_ID are showDialog ids routed by
	 * onCreateDialog, while SELECT_IMAGE_CODE, IMAGE_CAPTURE and PICK_CONTACT are request codes
	 * routed by onActivityResult.
	 */
	private static final int DATE_DIALOG_ID = 2;
	private static final int IMAGE_DIALOG_ID = 5;
	private static final int ORE_DIALOG_ID = 3;
	private static final int SELECT_IMAGE_CODE = 4;
	private static final int IMAGE_CAPTURE = 6;
	private static final int PICK_CONTACT = 99;
	
	/**
	 * Date and time picked in the dialogs, or saved with the film. mMonth stays zero-based as
	 * Calendar and DatePicker give it, and apriCalendario reads all five fields to build the event
	 * time.
	 */
	protected int mYear, mMonth, mDay, mOre, mMinuti;
	private EditText etTitle, etPersona, etNote, etPosto, etRated;
	private TextView tvVotoN, tvAltreI;
	private Spinner spGruppo, spFormato;
	private CheckBox cbVisto, cbPrestato, cbPromemoria;
	private Button butDataScad, butOraScad;
	private MultiAutoCompleteTextView etGeneri;
	private ImageButton ibutPreferiti, ibutSalva, ibutElimina,ibutContatti,ibutMail,ibutSms,ibutPhone,ibutShare;
	private ImageView ivFilm;
	private EditText etDurata;
	private RatingBar rbVoto;
	/**
	 * Borrower contact details. They are set from a picked contact or the loaded row, cleared when
	 * the loan box is unchecked, and read by the call, SMS and email buttons and by
	 * aggiornaDatiMovie.
	 */
	private String emailAddr,NumberPhone;
	/**
	 * Uri of the file handed to the camera as EXTRA_OUTPUT. onActivityResult reads its path when
	 * IMAGE_CAPTURE returns, and a gallery pick resets it to null. The saved instance state keeps
	 * it when the screen is recreated while the camera is in front.
	 */
	private Uri outputFileUri=null;
   		
    /**
     * Row id taken from the "_id" extra. A value of 0 means a new film, so eseguiSalvataggio
     * inserts instead of updating and the delete button stays disabled.
     */
    private long Id=0;
    private Movie movie=new Movie();	
    private Movie movieMod=new Movie();
	/**
	 * Favourite flag toggled by the star button; aggiornaDatiMovie stores it in movie.preferiti as
	 * 1 or 0.
	 */
	private boolean bPreferiti=false;

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
                
		// The theme is chosen before super.onCreate and setContentView, so the layout is inflated
		// with Holo Light on API 11 and above and with plain Light below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			this.setTheme(android.R.style.Theme_Holo_Light);
		}
		else{
			this.setTheme(android.R.style.Theme_Light);
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gestione_man);
		findAllViewsById();
		
		Utils.setLingua(ManGestione.this);
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mOre = c.get(Calendar.HOUR_OF_DAY);
		mMinuti = c.get(Calendar.MINUTE);
		                
        ivFilm.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
	          	showDialog(IMAGE_DIALOG_ID);
			}
        });
        rbVoto.setOnRatingBarChangeListener(new  RatingBar.OnRatingBarChangeListener(){
        	@Override
        	public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
        		// The float rating is shown as it is: for example, a rating of 3.5 gives "3.5/10".
        		// ShareFilm later copies this text into its message.
        		tvVotoN.setText(rating+"/10");
        	}
			
        });
        ibutPreferiti.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View arg0) {
        		if (!bPreferiti){
        			bPreferiti=true;
           			Toast.makeText(getApplicationContext(),getResources().getText(R.string.addpref).toString(), Toast.LENGTH_SHORT).show();
        		}
        		else{
        			bPreferiti=false;
           			Toast.makeText(getApplicationContext(),getResources().getText(R.string.rempref).toString(), Toast.LENGTH_SHORT).show();
        		}
        		setibutPreferiti();
    		}
        });
        ibutContatti.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		startContact();
        	}
        }); 
        ibutPhone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				eseguiChiamata();				
			}
		});
        ibutSms.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				lanciaSmsIntent();
 			}
 		});
        ibutMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				// EXTRA_EMAIL expects an array, so the single borrower address is wrapped in one.
				sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddr});
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getText(R.string.emailsubject).toString()+" "+etTitle.getText().toString());
				sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.emailsaluto).toString()+" "+getResources().getText(R.string.emailbody).toString());
				startActivity(Intent.createChooser(sendIntent, "Email:"));
			}
		});

        cbPrestato.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
        	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
         		// Unchecking the loan box wipes the borrower, the phone number, the email and the
         		// reminder; checking it only re-enables the fields.
         		editSezPrestito(isChecked);          	
        	}
		});
        butDataScad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	          		showDialog(DATE_DIALOG_ID);          	
			}          	
		});
		butOraScad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
	          		showDialog(ORE_DIALOG_ID);          	
			}          	
		});
		cbPromemoria.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
	       	public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	       		// Only the checked state is acted on, and not while setCampiVideo loads a saved
	       		// reminder (Save is still disabled then). If ckpromemoria rejects the input, the
	       		// box is unchecked again, which calls this listener with false, and that call does
	       		// nothing.
	       		if (isChecked && ibutSalva.isEnabled()){
	       			if (ckpromemoria()){
	       				setPromemoriaCalendario();
	       			}else
	       				cbPromemoria.setChecked(false);
	      		}
	        }
		});
	        
        ibutSalva.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		SalvaFilm();				
        	}
		});
        ibutElimina.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		EliminaFilm();				
        	}
		});
        ibutShare.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		ShareFilm();				
        	}
		});
        
	    // There are three paths. Extras with a nonzero _id load the row and fill the screen, or
	    // close the screen if no row exists. An _id of 0 or a missing key (getLong then gives 0)
	    // closes the screen. No extras at all starts a new, empty film.
	    Bundle extras = getIntent().getExtras();
	    if (extras!=null){
	    	Id=extras.getLong("_id");
	    	if (Id!=0){
	    		boolean find=loadDatiModifica();
	    		if (!find){
	    			finish();
	    		}
	    		else{
	    			setCampiVideo();
	    		}
	    	}
	    	else{
	    		finish();
	    	}	    		
	 	}
	 	else{
	 		// This is the new-film path. It sets the default poster and the default format,
	 		// applies the loan box's current state, and enables Save, which findAllViewsById
	 		// left disabled.
	 		setDefImage();
	 		spFormato.setSelection(getDefaultFormat());
	 		editSezPrestito(cbPrestato.isChecked());
	 		setibutPreferiti();
	 		ibutElimina.setEnabled(false);
	 		ibutSalva.setEnabled(true);
	 	}


    }
    /**
     * Points the poster at Utils.getPosterUrl, tags the view with that URL and lets BitmapManager
     * load it at 40x50. Any exception is swallowed, so the view keeps its previous image.
     */
    private void setDefImage(){
    	try {
		movie.img_rt=Utils.getPosterUrl();
		ivFilm.setTag(movie.img_rt);
		BitmapManager.INSTANCE.loadBitmap(movie.img_rt, ivFilm, 40, 50);
    	} catch (Exception e) {    		
    	}
    }
    
    /**
     * The picked image comes back to onActivityResult under SELECT_IMAGE_CODE.
     */
    protected void apriGallery() {
        Intent selectImage = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(selectImage,SELECT_IMAGE_CODE); 		
    }
    private void findAllViewsById() {
    	tvAltreI=(TextView)findViewById(R.id.tvAltreI);
    	tvAltreI.setBackgroundColor(Color.LTGRAY);
    	ivFilm=(ImageView) findViewById(R.id.ivFilm);
        etTitle=(EditText)findViewById(R.id.etTitle);
        spGruppo=(Spinner)findViewById(R.id.spGruppo);
        cbVisto=(CheckBox)findViewById(R.id.cbVisto);
        ibutPreferiti=(ImageButton)findViewById(R.id.ibutPreferiti);
        
        rbVoto=(RatingBar)findViewById(R.id.rbVotoNg);
        spFormato=(Spinner)findViewById(R.id.spFormatoNg);
        tvVotoN=(TextView)findViewById(R.id.lVotoNum);

        cbPrestato=(CheckBox)findViewById(R.id.cbPrestato);
        ibutContatti=(ImageButton)findViewById(R.id.ibutContatti);
        ibutPhone=(ImageButton)findViewById(R.id.ibutTel);
        ibutMail=(ImageButton)findViewById(R.id.ibutMail);
        ibutSms=(ImageButton)findViewById(R.id.ibutSms);
        etPersona=(EditText)findViewById(R.id.etPersona);
 
        cbPromemoria=(CheckBox)findViewById(R.id.cbPromemoria);
        butDataScad=(Button)findViewById(R.id.butDataScadenza);
        butOraScad=(Button)findViewById(R.id.butOreScadenza);

        etDurata=(EditText)findViewById(R.id.etDurata);

        ibutSalva=(ImageButton)findViewById(R.id.ibutSalva);
        ibutElimina=(ImageButton)findViewById(R.id.ibutElimina);
        // Save and delete start disabled; onCreate or setCampiVideo enables them once the fields
        // hold a known state.
        ibutSalva.setEnabled(false);
        ibutElimina.setEnabled(false);
        ibutShare=(ImageButton)findViewById(R.id.ibutCondividi);

        etGeneri=(MultiAutoCompleteTextView)findViewById(R.id.etGeneri);
		// Attach the adapter to a AutoCompleteTextView box 
	    String[] generi = getResources().getStringArray(R.array.Categoria);
	    ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,generi);
		etGeneri.setAdapter(adapter);
		// The CommaTokenizer lets several genres from R.array.Categoria be entered separated by
		// commas. The whole text is stored as movie.categoria.
		etGeneri.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
    
        etPosto=(EditText)findViewById(R.id.etPosto);
        etNote=(EditText)findViewById(R.id.etNote);
        etRated=(EditText)findViewById(R.id.etRated);

    }
    protected void lanciaSmsIntent() {
    	// This runs only when the device reports telephony; otherwise the tap does nothing.
    	// Intent.setType clears the tel: data set in the constructor, so the number reaches the
    	// messaging app through the "address" extra.
    	if (isFeatureAvailable(this,  PackageManager.FEATURE_TELEPHONY)) { 
    		String smsUri = "tel:" + NumberPhone;
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(smsUri));
    		intent.putExtra("sms_body", getResources().getText(R.string.smsbody1).toString()+" "+ etTitle.getText().toString()+". "+getResources().getText(R.string.smsbody2).toString());
    		intent.putExtra("address", NumberPhone);
    		intent.setType("vnd.android-dir/mms-sms");
    		startActivity(intent);
		}
    }
	protected void eseguiChiamata() { 
		if (isFeatureAvailable(this,  PackageManager.FEATURE_TELEPHONY)) { 
        	String toDial = "tel:" + NumberPhone;
        	// ACTION_CALL places the call straight away instead of opening the dialer, which needs
        	// the CALL_PHONE permission.
        	startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(toDial)));
    	}
	}
	
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	savedInstanceState.putInt("ingresso", 1);
    	savedInstanceState.putParcelable("outputFileUri", outputFileUri);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        outputFileUri = savedInstanceState.getParcelable("outputFileUri");
        Utils.setLingua(ManGestione.this);
    }
    /**
     * The format preference is stored as a string and parsed into a spinner position. It defaults
     * to "0", and a non-numeric value would throw NumberFormatException.
     */
    private int getDefaultFormat(){
   		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ManGestione.this);
   		Log.i("Formato pref", prefs.getString(getResources().getString(R.string.formato),"0"));
   		return Integer.parseInt(prefs.getString(getResources().getString(R.string.formato),"0"));
    }

    protected void ShareFilm() {
    	File file;
    	// The default poster is a URL, so AQuery copies it into a local "sharedFilm.jpg". Any
    	// other img_rt is already a local file path. If no file is produced, the null check skips
    	// sharing.
    	if (movie.img_rt.equals(Utils.getPosterUrl())){
    		 AQuery aq=new AQuery(this);
    		 file = aq.makeSharedFile(movie.img_rt, "sharedFilm.jpg");  
    	}
    	else{
    		file = new File(movie.img_rt);
    	}
    	
    	if (file!=null){
    		Intent i = new Intent(android.content.Intent.ACTION_SEND);
    		i.setType("image/jpg");
    		i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
    		// The message is built as sharebody, title, sharebody1 and the rating label, for
    		// example "... 3.5/10".
    		String message = getResources().getString(R.string.sharebody)+" "+etTitle.getText().toString()+" "+getResources().getString(R.string.sharebody1)+" "+tvVotoN.getText().toString();
    		i.putExtra(android.content.Intent.EXTRA_TEXT, message);
    		startActivity(Intent.createChooser(i, getResources().getString(R.string.app_name)+" for Android"));
    	}
    	
	}

	protected void EliminaFilm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.app_name));
    	builder.setMessage(getResources().getString(R.string.eliminamessage));
     	builder.setIcon(android.R.drawable.ic_dialog_info);
    	builder.setPositiveButton(getResources().getString(R.string.si),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			// Yes deletes the row and closes the screen; No only closes the dialog. This is
    			// reachable only when Id is nonzero, because the button is disabled otherwise.
    			cancellaFilm();
    			dialog.dismiss();
    			ManGestione.this.finish();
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
    /**
     * Uses a fresh helper that is closed right after the delete, so no database handle outlives
     * the call.
     */
    protected void cancellaFilm() {
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		databaseHelper.eliminaFilm(databaseHelper.getWritableDatabase(),Id);
		databaseHelper.close();
	}

    /**
     * A "conferma" value of "0", which is also the default when the preference is unset, means ask
     * before saving. Any other number saves at once.
     */
    private boolean isMsgRequest(){
    	boolean isRequest=false;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ManGestione.this);
    	int i= Integer.parseInt(prefs.getString(getResources().getString(R.string.conferma),"0"));
    	if (i==0) isRequest=true;
    	return isRequest;
    }
	protected void SalvaFilm() {
		// Both branches close the screen after a successful save; on the dialog path this happens
		// only if the user confirms.
		if (isMsgRequest()) salvaConMsg(); else {eseguiSalvataggio(); ManGestione.this.finish();}
	}
	private void salvaConMsg(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.app_name));
    	builder.setMessage(getResources().getString(R.string.confermamessage));
     	builder.setIcon(android.R.drawable.ic_dialog_info);
    	builder.setPositiveButton(getResources().getString(R.string.si),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			eseguiSalvataggio();
    			dialog.dismiss();
    			ManGestione.this.finish();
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
	/**
	 * Id 0 inserts a new row. Otherwise the row is updated, and setCampiVideo has already copied
	 * movieMod.id into movie.id so the update targets the loaded row.
	 */
	private void eseguiSalvataggio(){
		aggiornaDatiMovie();
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		if (Id==0){
			databaseHelper.inserisciFilm(databaseHelper.getWritableDatabase(),movie);
		}
		else{
			databaseHelper.aggiornaFilm(databaseHelper.getWritableDatabase(),movie);
		}
    	databaseHelper.close();	
	}
	/**
	 * Reads every widget into movie. Checkbox states are stored as the strings "true" and "false".
	 * onBackPressed also calls this method, so that movieHasModify compares the screen's current
	 * state.
	 */
	private void aggiornaDatiMovie(){
		movie.titolo=etTitle.getText().toString();
		movie.gruppo=spGruppo.getSelectedItemPosition();
		movie.categoria=etGeneri.getText().toString();
		if (cbVisto.isChecked()){
		   movie.visto="true";
		}
		else{
		   movie.visto="false";
		}
		if(bPreferiti){
			movie.preferiti=1;
		}
		else{
			movie.preferiti=0;
		}
		movie.voto=rbVoto.getRating(); 
		movie.formato=spFormato.getSelectedItemPosition();
		
		if (cbPrestato.isChecked()){
		  movie.bprestato="true";
		}
		else{
		  movie.bprestato="false"; 
		}
		if (cbPrestato.isChecked()){
			movie.bprestato="true";
		}
		else{
		  movie.bprestato="false"; 
		}
		if (cbPromemoria.isChecked()){
		   movie.bnotifica="true";
		}
		else{
		   movie.bnotifica="false";
		}
		
		movie.prestatoa=etPersona.getText().toString();
		try{
		 // An empty or non-numeric duration is stored as 0.
		 movie.durata=Integer.parseInt(etDurata.getText().toString());
		 } catch (Exception e) {
			movie.durata=0;
		} 
		movie.posto=etPosto.getText().toString();
		movie.note=etNote.getText().toString();
		movie.certificazione=etRated.getText().toString();
		
		// A date button still showing the R.string.scadenza placeholder means no date was picked,
		// which stores 0. Otherwise the "dd-MM-yyyy " text goes through Utils.getDataForDB.
		if (butDataScad.getText().toString().equalsIgnoreCase(getResources().getString(R.string.scadenza))){
			movie.datanotifica=0;
		   }
		else{
			movie.datanotifica=Utils.getDataForDB(butDataScad.getText().toString());
		}
		// The R.string.ore placeholder stores an empty time. Otherwise the button text, such as
		// "9:5 ", is stored unchanged.
		if (butOraScad.getText().toString().equalsIgnoreCase(getResources().getString(R.string.ore))){
			movie.avvisoore="";
		   }
		else{
			movie.avvisoore=butOraScad.getText().toString();
		}
		
		movie.telefono=NumberPhone;
		movie.email=emailAddr;
		// barcode is always "MAN" for records saved from this screen.
		movie.barcode="MAN";

	}
		
	/**
	 * Copies the chosen image into a "poster" subfolder of an app folder on external storage,
	 * creating both folders when they are missing, and returns the absolute path of the copy. That
	 * copy is what movie.img_rt keeps.
	 */
	private String salvaImgThumb(String path){
		File f= new File(path);
		File exportDir = new File(Environment.getExternalStorageDirectory(), "AllMyMovies");
		if (!exportDir.exists()) {
		    exportDir.mkdirs();
		}	
		File posterDir = new File(exportDir, "poster");
		if (!posterDir.exists()) {
		    posterDir.mkdirs();
		}	
		// The file name is the current time in milliseconds plus ".jpg", so each pick gets its own
		// file.
		String nameFile=new Date().getTime()+".jpg";
		File img=new File(posterDir,nameFile);
		InputStream is = null;
			  
    	try {
			is = new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	OutputStream os = null;
		try {
			os = new FileOutputStream(img);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    	Utils.CopyStream(is, os);		
		try {
			is.close();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return img.getAbsolutePath();
	}

	/**
	 * The checks run in order: borrower name, date, then time. Only the first failing check shows
	 * an error, and the method returns false in that case.
	 */
	protected boolean ckpromemoria() {
    	boolean valid=false;
    	if (etPersona.getText().toString().length()==0){
    		Utils.displayMessageErrore(this, getResources().getString(R.string.errore), getResources().getString(R.string.errorepersona));
     	}
    	else if (butDataScad.getText().toString().equalsIgnoreCase(getResources().getString(R.string.scadenza))){
    		Utils.displayMessageErrore(this, getResources().getString(R.string.errore), getResources().getString(R.string.erroredatascad));
    	}
    	else if (butOraScad.getText().toString().equalsIgnoreCase(getResources().getString(R.string.ore))){
    		Utils.displayMessageErrore(this, getResources().getString(R.string.errore), getResources().getString(R.string.erroreorescad));
    	}
    	else{
    		valid=true;
    	}
    	return valid;
	}
	protected void setibutPreferiti() {
		if (bPreferiti){
			ibutPreferiti.setImageResource(R.drawable.btn_star_big_on_pressed);
		}
		else{
			ibutPreferiti.setImageResource(R.drawable.btn_star_big_off);
			}
	}
	/**
	 * Unchecked, this clears the contact data and the borrower, disables the loan fields, unchecks
	 * the reminder and restores the placeholders. Checked, it enables the fields but keeps their
	 * values. The call and SMS buttons are then enabled only for a non-empty number, and the mail
	 * button only for a non-empty email.
	 */
	protected void editSezPrestito(boolean isChecked) {
    	if (!isChecked){
    		NumberPhone="";
    		emailAddr="";
    		etPersona.setText("");
    		etPersona.setEnabled(false);
    		ibutContatti.setEnabled(false);
    		cbPromemoria.setEnabled(false);
    		// Unchecking fires the reminder listener with false, which has no effect.
    		cbPromemoria.setChecked(false);
    		butDataScad.setEnabled(false);
    		butOraScad.setEnabled(false);
    		butDataScad.setText(R.string.scadenza);
    		butOraScad.setText(R.string.ore);
    	}
    	else{
    		etPersona.setEnabled(true);
    		ibutContatti.setEnabled(true);
    		cbPromemoria.setEnabled(true);
    		butDataScad.setEnabled(true);
    		butOraScad.setEnabled(true);
    	}
    	if (NumberPhone!=null && !NumberPhone.equals("")){
    		ibutPhone.setEnabled(true);
    		ibutSms.setEnabled(true);
    	}
    	else{
    		ibutPhone.setEnabled(false);
    		ibutSms.setEnabled(false);
    	}
    	if (emailAddr!=null && !emailAddr.equals("")){
    		ibutMail.setEnabled(true);
    	}
    	else{
    		ibutMail.setEnabled(false);
    	}
    	// A loaded row with an empty avvisoore leaves the time button blank. Here it gets the
    	// R.string.ore placeholder back, so ckpromemoria and aggiornaDatiMovie treat it as unset.
    	if (butDataScad.getText().length()==0){
    		butDataScad.setText(R.string.scadenza);
    	}
    	if (butOraScad.getText().length()==0){
    		butOraScad.setText(R.string.ore);
    	}
	}
    
	/**
	 * Copies the loaded fields from movieMod into movie, then pushes movie into the widgets.
	 * onCreate calls this only after loadDatiModifica succeeded.
	 */
	private void setCampiVideo() {
		if (Id!=0){
	    	movie.gruppo=movieMod.gruppo;
			movie.visto=movieMod.visto;
			movie.durata=movieMod.durata;
			movie.preferiti=movieMod.preferiti;
			movie.voto=movieMod.voto;
			movie.formato=movieMod.formato;
			movie.bprestato=movieMod.bprestato;
			movie.prestatoa=movieMod.prestatoa;
			movie.id=movieMod.id;	
			movie.titolo=movieMod.titolo;
		    movie.categoria=movieMod.categoria;
		    NumberPhone=movieMod.telefono;
		    emailAddr=movieMod.email;
		    movie.avvisoore=movieMod.avvisoore;
		    movie.datanotifica=movieMod.datanotifica;
		    movie.posto=movieMod.posto;
		    movie.note=movieMod.note;
		    movie.img_rt=movieMod.img_rt;
		    movie.certificazione=movieMod.certificazione;
		    movie.bnotifica=movieMod.bnotifica;
	     }
	    else{
	    	movie.formato=getDefaultFormat();
	    }
				
		try{
	     // An empty img_rt falls back to the default poster URL, which goes through BitmapManager.
	     // Any other value is read as a local file, decoded and cut to a 100x130 thumbnail. Any
	     // exception, for example from a null img_rt, leaves the image as it is.
	     if (movie.img_rt.equals("")){
	    	 movie.img_rt=Utils.getPosterUrl();
	     }
	     if (movie.img_rt.equals(Utils.getPosterUrl())){
	    	 ivFilm.setTag(movie.img_rt);
	    	 BitmapManager.INSTANCE.loadBitmap(movie.img_rt, ivFilm, 40, 50);
	     }
	     else{
	 		Bitmap thumb= ThumbnailUtils.extractThumbnail(decodeFile(new File(movie.img_rt)), 100, 130);
	 		ivFilm.setImageBitmap(thumb);
	     }
	    } catch (Exception e) {
		} 		
	    try{
			etTitle.setText(movie.titolo);
		} catch (NullPointerException npx) {
		} 		
        spGruppo.setSelection(movie.gruppo);
	   	try{
			etDurata.setText(""+movie.durata);
	   	} catch (Exception e) {    		
	   	}
	   	if (movie.preferiti>0){
		   bPreferiti=true;
		}else{
	 	   bPreferiti=false;
		}
	   	try{
		    if (movie.visto.equals("true")){
		        cbVisto.setChecked(true);
		    }else{
		        cbVisto.setChecked(false);
		    }
		}
		catch (NullPointerException npx) {
		} 		
   	    try{
		    if (movie.bprestato.equals("true")){
		        cbPrestato.setChecked(true);
		    }else{
		        cbPrestato.setChecked(false);
		    }
		} catch (NullPointerException npx) {
		} 		
        try{
		    if (movie.bnotifica.equals("true")){
		        cbPromemoria.setChecked(true);
		    }else{
		        cbPromemoria.setChecked(false);
		    }
		} catch (NullPointerException npx) {
		} 		
	    // The rating is rounded up to one decimal place; for example, 3.25 becomes 3.3 and 3.5
	    // stays 3.5.
	    Float f=new BigDecimal(movie.voto).setScale(1, BigDecimal.ROUND_UP).floatValue();
		rbVoto.setRating(f);
		spFormato.setSelection(movie.formato);
		etGeneri.setText(movie.categoria);
		// datanotifica is passed to Utils.dataForVideo as text. If the result is empty,
		// editSezPrestito later restores the placeholder.
		butDataScad.setText(Utils.dataForVideo(""+movie.datanotifica));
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
	    etPosto.setText(movie.posto);
	    etNote.setText(movie.note);
	    etRated.setText(movie.certificazione);
	    
		// This must run after the checkboxes are set. setChecked notifies the loan listener only
		// when the state changes, so this explicit call covers a box that already matched the
		// loaded value.
		editSezPrestito(cbPrestato.isChecked());
	    setibutPreferiti();
		if (Id==0){
			ibutElimina.setEnabled(false);
		}
		else{
			ibutElimina.setEnabled(true);
		}
		ibutSalva.setEnabled(true);
	}
	/**
	 * Returns false and closes everything when no row has this id. Otherwise it reads the first
	 * row into movieMod, with the poster path taken from the "rottentomatoesimg" column.
	 */
	private boolean loadDatiModifica() {
    	boolean found=true;
		DbHelperFilm databaseHelper = new DbHelperFilm(this);
		Cursor c = databaseHelper.getFilmByID(Id);
		if (c.getCount()<1){
			c.close();
			databaseHelper.close();
			found=false;
		}
		else{
			// The cursor starts before the first row, so moveToNext lands on the first row.
			c.moveToNext();
			movieMod.id=Id;
			movieMod.titolo=c.getString(c.getColumnIndex("titolo"));
			movieMod.gruppo=c.getInt(c.getColumnIndex("gruppo"));
			movieMod.categoria=c.getString(c.getColumnIndex("categoria"));
			movieMod.visto=c.getString(c.getColumnIndex("visto"));
			movieMod.preferiti=c.getInt(c.getColumnIndex("preferiti"));
			movieMod.voto=c.getFloat(c.getColumnIndex("voto"));
			movieMod.formato=c.getInt(c.getColumnIndex("formato"));
			movieMod.bprestato=c.getString(c.getColumnIndex("prestato"));
			movieMod.prestatoa=c.getString(c.getColumnIndex("prestatoa"));
			movieMod.telefono=c.getString(c.getColumnIndex("telefono"));
			movieMod.email=c.getString(c.getColumnIndex("email"));
			movieMod.avvisoore=c.getString(c.getColumnIndex("avvisoore"));
			movieMod.datanotifica=c.getInt(c.getColumnIndex("datanotifica"));
			movieMod.posto=c.getString(c.getColumnIndex("posto"));
			movieMod.note=c.getString(c.getColumnIndex("note"));
			movieMod.img_rt=c.getString(c.getColumnIndex("rottentomatoesimg"));
			movieMod.certificazione=c.getString(c.getColumnIndex("regista1"));
			movieMod.bnotifica=c.getString(c.getColumnIndex("notifica"));
			movieMod.durata=c.getInt(c.getColumnIndex("durata"));
			c.close();
			databaseHelper.close();
		}
		return found;
	}
        
	protected void startContact() {
		Intent intent= new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, PICK_CONTACT);
	}
	/**
	 * Dispatches on the request code. Results other than RESULT_OK are ignored in every branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 switch(requestCode) 
		 { 
		 case PICK_CONTACT: 
	        if (resultCode == RESULT_OK) { 
	            Uri contactData = data.getData(); 
	            // managedQuery ties the contact cursor to the activity lifecycle, which is why it
	            // is not closed here.
	            Cursor c = managedQuery(contactData, null, null, null, null); 
	            if (c.moveToFirst()) { 
	                // Get the contact id 
	                String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID)); 
	                // Get the name 
	                String name = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
	                ((EditText) findViewById(R.id.etPersona)).setText(name); 
	              
	                // Get the number phone
	                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)); 
	                // HAS_PHONE_NUMBER arrives as "1" or "0" and is turned into "true" or "false"
	                // for Boolean.parseBoolean.
	                if (hasPhone.equalsIgnoreCase("1")) { 
	                    hasPhone = "true"; 
	                } else { 
	                    hasPhone = "false"; 
	                } 
	                ibutPhone.setEnabled(Boolean.parseBoolean(hasPhone));
	                ibutSms.setEnabled(Boolean.parseBoolean(hasPhone));
	               	NumberPhone="";
	                if(Boolean.parseBoolean(hasPhone)) 
	                { 
	                	Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", new String[] {contactId}, null); 
	                    // The loop breaks after one pass, so only the first number is kept. A
	                    // contact without numbers leaves NumberPhone as "".
	                    while (phones.moveToFirst()) { 
	                        NumberPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                        break;
	                    }
	     	            phones.close(); 
	                }
	                // Get Email 
	                emailAddr=null;
	                // emailAddr stays null and the mail button stays disabled unless the contact
	                // has an address. Only the first address is kept.
	                Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,null,ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",new String[] {contactId}, null); 
	                ibutMail.setEnabled(false);
	                while (emails.moveToFirst()) 
	                { 
	                    emailAddr = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)); 
                    	ibutMail.setEnabled(true);
                    	break;
	                } 
	                emails.close();
	            } 
	      } 
	      break;

      case IMAGE_CAPTURE: 
      if(resultCode == Activity.RESULT_OK){
  		   // The camera wrote the full photo to outputFileUri. A 100x130 thumbnail is shown, and
  		   // the full-size file path is kept as img_rt.
  		   Bitmap thumb= ThumbnailUtils.extractThumbnail(decodeFile(new File(outputFileUri.getPath())), 100, 130);
  		   ivFilm.setImageBitmap(thumb);
  		   movie.img_rt=outputFileUri.getPath();
  		}
      break;
      case SELECT_IMAGE_CODE:
		if (resultCode == RESULT_OK) {
	        // The gallery Uri is resolved to a file path through the MediaStore DATA column. The
	        // downsampled image is shown, and img_rt points to the copy made by salvaImgThumb, not
	        // to the original.
	        Uri selectedImage = data.getData();
	        String[] filePathColumn = {MediaStore.Images.Media.DATA};
	        Cursor cursor = getContentResolver().query(selectedImage,
	                    filePathColumn, null, null, null);
	        cursor.moveToFirst();
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	        String filePath = cursor.getString(columnIndex);
	        cursor.close();
			Bitmap yourSelectedImage = decodeFile(new File(filePath));
			ivFilm.setImageBitmap(yourSelectedImage);
	        outputFileUri=null;
	        movie.img_rt=salvaImgThumb(filePath);
	    } 
		break;
		 }
	     super.onActivityResult(requestCode, resultCode, data); 
	 }

	
	/**
	 * Builds the "dd-MM-yyyy " text with a trailing space. For example, mDay 5 and mMonth 2 give
	 * "05-03-" followed by mYear.
	 */
	protected void updateDisplay() {
		String mmday;
		if (mDay<10){
			mmday="0"+mDay;
		}
		else{
			mmday=""+mDay;
		}
		// mMonth stays zero-based for the calendar event
		int month=mMonth+1;
		String mmmonth;
		if (month<10){
			mmmonth="0"+month;
		}
		else{
			mmmonth=""+month;
			}
		butDataScad.setText(new StringBuilder().append(mmday).append("-").append(mmmonth).append("-").append(mYear).append(" "));
	}
	/**
	 * Stores the picked date, still zero-based in the month, then refreshes the date button.
	 */
	protected DatePickerDialog.OnDateSetListener mDateSetListener =new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				updateDisplay();
		}
	};
    /**
     * Activity.showDialog calls this only the first time each id is shown and reuses the dialog
     * after that. The pickers open on the fields as they are then; onCreate set them to now.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id){
		case ORE_DIALOG_ID:
			dialog=new TimePickerDialog(this,mTimeSetListener, mOre, mMinuti,true);
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this,mDateSetListener, mYear, mMonth, mDay);
			break;
		case IMAGE_DIALOG_ID:
			dialog = createImageDialog();
			break;
		default:
			break;
		}
		return dialog;
	}
    /**
     * The items come from R.array.customimagechoise: index 0 opens the gallery, 1 restores the
     * default poster and 2 takes a photo.
     */
    private Dialog createImageDialog(){
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle(R.string.app_name);
    b.setItems(R.array.customimagechoise, new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
        switch(which){
        case 0:
        	apriGallery();
        break;
        case 1:
        	setDefImage();
        	break;
        case 2:
    		File exportDir = new File(Environment.getExternalStorageDirectory(), "AllMyMovies");
    		if (!exportDir.exists()) {
    		    exportDir.mkdirs();
    		}	
    		File posterDir = new File(exportDir, "poster");
    		if (!posterDir.exists()) {
    		    posterDir.mkdirs();
    		}	
		    // The empty file is created before starting the camera, so outputFileUri points to an
		    // existing file. Its name is "photo" plus the current milliseconds, with no extension.
		    File file = new File(posterDir, "photo"+new Date().getTime());
	        try {
	            file.createNewFile();
	            outputFileUri = Uri.fromFile(file);
	            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	            i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
	            startActivityForResult(i, IMAGE_CAPTURE);
	        } catch (IOException e) {
	            e.printStackTrace();
	        }			
	        break;
        }
      }
    });
    return b.create();
  
	}
	/**
	 * Hour and minute are joined without padding, with a trailing space; for example, 9 and 5 give
	 * "9:5 ". This text is saved as avvisoore.
	 */
	protected void updateDisplayOre() {
		butOraScad.setText(new StringBuilder().append(mOre).append(":").append(mMinuti).append(" "));
	}
	protected TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mOre = hourOfDay;
			mMinuti = minute;
			updateDisplayOre();
		}
	};
	/**
	 * Yes opens the calendar editor; No unchecks the reminder box.
	 */
	protected void setPromemoriaCalendario(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(getResources().getString(R.string.app_name));
    	builder.setMessage(getResources().getString(R.string.calendariomessage));
     	builder.setIcon(android.R.drawable.ic_dialog_info);
    	builder.setPositiveButton(getResources().getString(R.string.si),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.dismiss();
    			apriCalendario();
    		}
    	});
    	builder.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.dismiss();
    			cbPromemoria.setChecked(false);
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();	
	}
	/**
	 * Both the start and the end of the event use the picked date and time. The title is the film
	 * title, a line break, R.string.calendario and the borrower name.
	 */
	protected void apriCalendario(){
		Calendar cal = Calendar.getInstance();
	    cal.set(mYear,mMonth,mDay,mOre, mMinuti);
	    Intent intent = new Intent(Intent.ACTION_EDIT);
	    intent.setType("vnd.android.cursor.item/event");
	    intent.putExtra("beginTime", cal.getTimeInMillis());
	    intent.putExtra("allDay", false);
	    cal.set(mYear,mMonth,mDay,mOre, mMinuti);
	    intent.putExtra("endTime", cal.getTimeInMillis());
	    String prestito=etTitle.getText().toString();
	    prestito=prestito+"\n"+getResources().getString(R.string.calendario)+" "+etPersona.getText().toString();
	    intent.putExtra("title", prestito);
	    startActivity(intent);		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	public void onBackPressed() 
	{
		// movie is refreshed from the widgets first, so unsaved edits count as changes. With no
		// changes the screen closes without asking.
		aggiornaDatiMovie();
		if (!movieHasModify()){
			finish();
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(getResources().getString(R.string.app_name));
	    	builder.setMessage(getResources().getString(R.string.uscitamessage));
	     	builder.setIcon(android.R.drawable.ic_dialog_info);
	    	builder.setPositiveButton(getResources().getString(R.string.si),new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			dialog.dismiss();
	    			finish();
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
	}
	/**
	 * Returns true as soon as any of the listed fields differs between movie and movieMod. Strings
	 * are compared with equals, and numbers and the float rating with !=.
	 */
	private boolean movieHasModify() {
		boolean hasMod=false;
		if (movie.gruppo!=movieMod.gruppo ||
			!movie.visto.equals(movieMod.visto) ||
			!movie.categoria.equals(movieMod.categoria) ||
			!movie.img_rt.equals(movieMod.img_rt) ||
			movie.preferiti!=movieMod.preferiti ||	
			movie.voto!=movieMod.voto ||
			movie.durata!=movieMod.durata ||
			movie.formato!=movieMod.formato ||
			!movie.bprestato.equals(movieMod.bprestato)  ||	
			!movie.prestatoa.equals(movieMod.prestatoa)  ||
			!movie.certificazione.equals(movieMod.certificazione) ||
		    !movie.note.equals(movieMod.note) ||	
		    movie.id!=movieMod.id ||
			!movie.avvisoore.equals(movieMod.avvisoore)  ||
			movie.datanotifica!=movieMod.datanotifica ||
			!movie.posto.equals(movieMod.posto)
				
				){
			hasMod=true;
		}
		return hasMod;
	}
	
	/**
	 * Scans the system feature list for an exact name match. A NullPointerException during the
	 * scan is treated as "not available".
	 */
	public static final boolean isFeatureAvailable(Context context, String feature) {
		try {
	       	boolean available = false;
	       	PackageManager packageManager = context.getPackageManager();
	       	FeatureInfo[] featuresList = packageManager.getSystemAvailableFeatures();
	       	for (FeatureInfo f : featuresList) {
	       		if (f.name.equals(feature)) {
	       			available = true;
	       			return true;
	       	    }
	       	}
	       	return available;
	    	} catch (NullPointerException npx) {
	    		return false;
	    	}
	}
	/**
	 * Decodes in two passes. The first pass reads only the bounds; the second decodes with
	 * inSampleSize doubled while both halved sides stay at least 70. For example, a 1000x800 image
	 * stops at scale 8 (125x100 would halve to 62x50), giving about 125x100. A missing file
	 * returns null.
	 */
	private Bitmap decodeFile(File f) {
        Bitmap b = null;
        //Decode image size
        int scale;
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream in = new FileInputStream(f);
            BitmapFactory.decodeStream(in, null, o);
            in.close();
            scale = 1;
            while (o.outWidth / scale / 2 >= 70 && o.outHeight / scale / 2 >= 70)
                scale *= 2;

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            in = new FileInputStream(f);
            b = BitmapFactory.decodeStream(in, null, o2);
            in.close();
        } catch (IOException e) {}
        return b;
    }
	
}
