/*
 * Lets the user look up movies or people online, either from typed text or from a scanned barcode,
 * and then pass a chosen movie to the add screen or to other views. A typed query is normalized by
 * getTitleFormat and sent on a background task to MovieSeeker. The radio buttons decide which
 * search runs: a movie search fills listFilmRT with HashMap rows, and a person search fills
 * listCast with Cast objects. A barcode comes back from an external scanner app and is looked up
 * on a product-search web page. The title scraped from that HTML is cleaned by eliminaparentesi
 * and getTitleFormat before the same movie search runs. Clicking or long-clicking a movie row
 * copies its data into shared fields that the dialog and navigation methods read later, and the
 * local database is checked so that a film already stored asks for confirmation first.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.service.MovieSeeker;
import colu.my.videoteca.util.LocaleManager;
import colu.my.videoteca.util.Utils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Keeps the current selection in fields rather than passing it along, so that the cached choice
 * dialog and the navigation methods always read the row picked most recently.
 */
public class RicercaRTActivity extends Activity {

    /**
     * Passed to showDialog and matched in onCreateDialog; any other ID makes onCreateDialog return
     * null.
     */
    private static final int                CHOISE_DIALOG_ID = 0;
    /**
     * The fields from id_rt to poster hold the last movie row that was clicked or long-clicked.
     * Both list listeners set them together, and they stay null until a row is chosen.
     */
    private String                          id_rt            = null;
    private String                          link             = null;
    private String                          trama            = null;
    private String                          titolo           = null;
    private String                          imdbLink         = null;
    private String                          poster           = null;
    private Button                          butTitoloMancante;
    private Button                          butMan;
    private ImageButton                     searchButton;
    private EditText                        txtTitleSearch;
    private ListView                        listFilmRT;
    private ImageButton                     ibutBarcode;
    private TextView                        tvEsitoRT;
    private ProgressBar                     pbRicercaRT;
    private ListView                        listCast;
    /**
     * The same Intent is used to probe with resolveActivity and to launch, so the installed-app
     * check matches exactly what gets started.
     */
    private static final Intent             SCAN_INTENT      = new Intent( "com.google.zxing.client.android.SCAN" );
    /**
     * Holds this activity and is assigned in findAllViewsById. isTablet and the barcode task read
     * it, so findAllViewsById must run before setOrientation.
     */
    private Context                         c;
    private static int                      orientation      = 0;
    private RadioButton                     rbMovie          = null;
    private RadioButton                     rbCast           = null;
    /**
     * Read once at the end of onCreate. A change to the preference while this activity is alive is
     * not seen by the searches until the activity is created again.
     */
    private boolean     adultMovie                           = false;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick it up. API 11 and later get the Holo variant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setTheme( android.R.style.Theme_Holo_Light );
        } else {
            this.setTheme( android.R.style.Theme_Light );
        }
        
        super.onCreate( savedInstanceState );
        setContentView( R.layout.ricercart );

        findAllViewsById();

        ibutBarcode.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                scanBarcode();
            }
        } );

        searchButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                eseguiRicerca();
            }
        } );

        butMan.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                apriInsertMan();
            }
        } );

        // Builds an email with the app name in the subject and the current search text in the
        // body, then lets the user pick the mail app through a chooser.
        butTitoloMancante.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                Intent sendIntent = new Intent( Intent.ACTION_SEND );

                sendIntent.setType( "text/plain" );

                sendIntent.putExtra( Intent.EXTRA_EMAIL, new String[] {
                    "report@mail.example"
                } );
                sendIntent.putExtra( Intent.EXTRA_SUBJECT, getResources().getText( R.string.app_name ) + " (Report Missing Title)" );
                sendIntent.putExtra( Intent.EXTRA_TEXT, getResources().getText( R.string.filmmancante ).toString() + " " + txtTitleSearch.getText().toString() );

                startActivity( Intent.createChooser( sendIntent, "Email:" ) );
            }
        } );

        // Copies the tapped row's values, read by the keys the movie search puts in each HashMap,
        // into the shared fields before opening the add flow. A row missing any of these keys
        // would throw on toString.
        listFilmRT.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                HashMap<String, Object> item = (HashMap<String, Object>) listFilmRT.getItemAtPosition( position );
                id_rt = item.get( "id_rt" ).toString();
                link = item.get( "link" ).toString();
                trama = item.get( "trama" ).toString();
                titolo = item.get( "titolo" ).toString();
                imdbLink = item.get( "imdb" ).toString();
                Image image = (Image) item.get( "image" );
                poster = image.url;
                // Swaps the /w92/ path segment for /w500/ so that FullImage gets that variant of
                // the image URL. A URL without the segment is left unchanged.
                poster = poster.replace( "/w92/", "/w500/" );
                startNewGestioneActivity();
            }
        } );

        // Sets the same fields as a plain click, but opens the choice dialog instead. Returning
        // true consumes the long press, so the plain click listener does not also fire.
        listFilmRT.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id ) {
                HashMap<String, Object> item = (HashMap<String, Object>) listFilmRT.getItemAtPosition( position );
                id_rt = item.get( "id_rt" ).toString();
                link = item.get( "link" ).toString();
                trama = item.get( "trama" ).toString();
                titolo = item.get( "titolo" ).toString();
                imdbLink = item.get( "imdb" ).toString();
                Image image = (Image) item.get( "image" );
                poster = image.url;
                poster = poster.replace( "/w92/", "/w500/" );
                showDialog( CHOISE_DIALOG_ID );
                return true;
            }

        } );

        // The barcode and missing-title buttons only make sense for a movie search, so they are
        // enabled here and disabled when person search is chosen.
        rbMovie.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                ibutBarcode.setEnabled( true );
                butTitoloMancante.setEnabled( true );
                txtTitleSearch.setHint( R.string.htitcerca );
            }
        } );

        rbCast.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                ibutBarcode.setEnabled( false );
                butTitoloMancante.setEnabled( false );
                txtTitleSearch.setHint( R.string.hpersona );
            }
        } );

        // A person row holds a Cast object, and its id_tmdb is what GestioneCast receives.
        listCast.setOnItemClickListener( new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                Cast c = (Cast) listCast.getItemAtPosition( position );
                startCastActivity( c.id_tmdb );
            }
        } );

        txtTitleSearch.setOnKeyListener( new View.OnKeyListener() {

            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Acts only on ACTION_DOWN, so one press of Enter runs one search; the matching up
                // event falls through and returns false. Returning true keeps the EditText from
                // handling the Enter key itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            eseguiRicerca();
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        } );

        // This must come after findAllViewsById, because isTablet reads the field c that it sets.
        setOrientation();
        adultMovie = getAdultMovie ();
    }

    /**
     * Reads the boolean preference whose key is the pref_adult string, and defaults to false when
     * the key has never been stored.
     */
    private Boolean getAdultMovie() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( this );
        return prefs.getBoolean( getResources().getString(R.string.pref_adult), false );
    }

    /**
     * finish() removes this search screen from the back stack, so leaving the manual insert screen
     * does not return here.
     */
    protected void apriInsertMan() {
        Intent i = new Intent( this, ManGestione.class );
        startActivity( i );
        finish();
    }

    protected void eseguiRicerca() {
        InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
        // Hides the soft keyboard first, so that the progress bar and results are not covered.
        imm.hideSoftInputFromWindow( txtTitleSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

        //Ricerca fatta dall'utente su questo
        String query = txtTitleSearch.getText().toString();
        performSearch( query );
    }

    public void setOrientation() {
        // Extra-large screens are locked to landscape and all others to portrait.
        // onConfigurationChanged calls this again.
        if (isTablet()) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }
    }

    private boolean isTablet() {
        // Masks screenLayout down to its size bits and compares them with XLARGE; large or normal
        // screens return false.
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        // Reapplies the orientation chosen for the screen size on every configuration change.
        setOrientation();
    }

    protected void startCastActivity( String id ) {
        Intent intent = new Intent( this, GestioneCast.class );
        // GestioneCast reads the person's id from the "CAST" extra.
        intent.putExtra( "CAST", id );
        startActivity( intent );
    }

    protected void scanBarcode() {
        PackageManager pm = getPackageManager();
        // resolveActivity returns null when no installed app handles the scanner's SCAN action. In
        // that case the user is offered the store page instead of hitting a failed launch.
        ResolveInfo appInfo = pm.resolveActivity( SCAN_INTENT, PackageManager.GET_RESOLVED_FILTER );

        if (appInfo == null) {
            msgDownloadScan();
        } else {
            startActivityForResult( SCAN_INTENT, 0 );
        }
    }

    private void msgDownloadScan() {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getResources().getString( R.string.app_name ) );
        builder.setMessage( getResources().getString( R.string.no_barcode_scan ) );
        builder.setIcon( android.R.drawable.ic_dialog_info );

        builder.setPositiveButton( getResources().getString( R.string.si ), new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int id ) {
                // go to the market
                Intent goToMarket = new Intent( Intent.ACTION_VIEW );
                // Opens the store listing of the scanner app through a market: URI. The positive
                // button does nothing else, so the user must come back and tap scan again.
                goToMarket.setData( Uri.parse( "market://details?id=com.google.zxing.client.android" ) );
                startActivity( goToMarket );
            }
        } );

        builder.setNegativeButton( getResources().getString( R.string.no ), new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int id ) {
                dialog.dismiss();
                return;
            }
        } );

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Request code 0 is the one scanBarcode passes to startActivityForResult. The scanned text
        // is read from the "SCAN_RESULT" extra. A cancelled scan, or any other request, is only
        // logged.
        if (resultCode == RESULT_OK && requestCode == 0) {
            String result = data.getStringExtra( "SCAN_RESULT" );
            getTitleMovieFromBarcode( result );

        } else {
            Log.i( "3", "Operazione annullata!" );
        }
    }

    /**
     * Shows only the progress bar while the lookup runs. The radio buttons and search button stay
     * enabled here, unlike in performSearch.
     */
    private void getTitleMovieFromBarcode( String result ) {
        tvEsitoRT.setVisibility( View.GONE );
        pbRicercaRT.setVisibility( View.VISIBLE );
        listFilmRT.setVisibility( View.GONE );
        listCast.setVisibility( View.GONE );

        TitleFromBarcodeSearchTask task = new TitleFromBarcodeSearchTask();
        task.execute( result );
    }

    /**
     * Turns a barcode into movie rows in three steps: it fetches a product-search page for the
     * code, scrapes a title from it with findTitle, then cleans the title and runs the same
     * MovieSeeker movie search. It returns an empty list whenever a step yields nothing.
     */
    private class TitleFromBarcodeSearchTask extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {

        @Override
        protected ArrayList<HashMap<String, Object>> doInBackground( String... params ) {

            ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
            String titolo = "";
            String scanResult = params[0];
            String uri = null;
            // The country domain comes from LocaleManager. Only "co.uk" adds hl=en, and every
            // other domain builds the URL with "?&q=". The single-argument URLEncoder.encode uses
            // the platform default charset.
            if (LocaleManager.getProductSearchCountryTLD( c ).equalsIgnoreCase( "co.uk" )) {
                uri = "http://www.google.co.uk/m/products?hl=en&q=" + URLEncoder.encode( scanResult );
            } else {
                uri = "http://www.google." + LocaleManager.getProductSearchCountryTLD( c ) + "/m/products?&q=" + URLEncoder.encode( scanResult );
            }

            String result = null;
            String contentType = "application/xhtml+xml,text/html,text/*,*/*";

            try {
                result = downloadViaHttp( uri, contentType );
            } catch (IOException ioe) {

                // A network failure gives an empty list, so onPostExecute shows the
                // no_barcode_found message rather than the no-connection one.
                return list;
            }

            if (result != null) {
                titolo = result;
                if (titolo.length() != 0) {
                    // The raw barcode is passed along so that eliminaparentesi can also strip the
                    // code's digits if the scraped text repeats them.
                    titolo = eliminaparentesi( titolo, params[0] );
                    MovieSeeker service = new MovieSeeker();
                    list = service.find( getTitleFormat( titolo ), 20, adultMovie );
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute( final ArrayList<HashMap<String, Object>> list ) {
            // Hides the progress bar and fills listFilmRT. A first row whose titolo is
            // "no-internet" is treated as a connection failure: it shows the noconne text over an
            // empty adapter.
            runOnUiThread( new Runnable() {

                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    pbRicercaRT.setVisibility( View.GONE );
                    listFilmRT.setVisibility( View.VISIBLE );
                    if ((list.size() > 0) && (list.get( 0 ).get( "titolo" ).equals( "no-internet" ))) {
                        tvEsitoRT.setText( R.string.noconne );
                        tvEsitoRT.setVisibility( View.VISIBLE );

                        listFilmRT.setAdapter( new FilmSimpleCursorAdapter( new ArrayList<HashMap<String, Object>>(), RicercaRTActivity.this ) );
                        listFilmRT.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

                    } else {
                        listFilmRT.setAdapter( new FilmSimpleCursorAdapter( list, RicercaRTActivity.this ) );
                        listFilmRT.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

                        if (listFilmRT.getCount() < 1) {
                            tvEsitoRT.setText( R.string.no_barcode_found );
                            tvEsitoRT.setVisibility( View.VISIBLE );
                        }
                    }
                }
            } );
        }
    }

    /**
     * A new client is made for each call. The finally block shuts its connection manager down
     * whether execute returns or throws, and an IOException from execute goes on to the caller.
     */
    private static String downloadViaHttp( String url, String contentType ) throws IOException {
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpGet getRequest = new HttpGet( url );
            HttpResponse getResponse = client.execute( getRequest );
            return consume( getResponse );
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns null when the response has no entity or when reading or scraping throws. The caller
     * treats null like an empty title.
     */
    private static String consume( HttpResponse getResponse ) {
        String result = null;
        HttpEntity getResponseEntity = getResponse.getEntity();
        if (getResponseEntity != null) {
            try {
                String page = EntityUtils.toString( getResponseEntity );
                result = findTitle( page );
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads the page line by line in lower case and takes the first line where "blu-ray", then
     * "blu ray", then "dvd" appears after position 0; the keywords are tried in that order on each
     * line. From the 60 characters before the keyword it keeps the text after the last '>'. For
     * example, "...<td>the matrix blu-ray" gives "the matrix ". If the keyword sits fewer than 60
     * characters into the line, or no '>' falls in that window, substring throws and the catch
     * returns an empty string. The same happens when no line matches.
     */
    private static String findTitle( String search ) {
        String titolo = "";
        try {
            Scanner sca = new Scanner( search );
            while (sca.hasNext()) {
                String riga = sca.nextLine();
                riga = riga.toLowerCase();
                if (riga.indexOf( "blu-ray" ) > 0) {
                    int qui = riga.indexOf( "blu-ray" );
                    String beforeKeyword = riga.substring( qui - 60, qui );
                    String fromBracket = beforeKeyword.substring( beforeKeyword.lastIndexOf( ">" ), beforeKeyword.length() );
                    titolo = fromBracket.substring( 1, fromBracket.length() );
                    titolo.trim();
                    return titolo;
                } else if (riga.indexOf( "blu ray" ) > 0) {
                    int qui = riga.indexOf( "blu ray" );
                    String beforeKeyword = riga.substring( qui - 60, qui );
                    String fromBracket = beforeKeyword.substring( beforeKeyword.lastIndexOf( ">" ), beforeKeyword.length() );
                    titolo = fromBracket.substring( 1, fromBracket.length() );
                    titolo.trim();
                    return titolo;
                } else if (riga.indexOf( "dvd" ) > 0) {
                    int qui = riga.indexOf( "dvd" );
                    String beforeKeyword = riga.substring( qui - 60, qui );
                    String fromBracket = beforeKeyword.substring( beforeKeyword.lastIndexOf( ">" ), beforeKeyword.length() );
                    titolo = fromBracket.substring( 1, fromBracket.length() );
                    titolo.trim();
                    return titolo;
                }
            }
        } catch (Exception e) {
            // An empty result makes doInBackground skip the movie search, so the list stays empty.
            titolo = "";
        }
        return titolo;
    }

    protected void performSearch( String query ) {
        // Only the exact empty string is rejected here. Text made only of spaces passes, and
        // getTitleFormat turns it into an empty query.
        if (query.equals( "" )) {
            Utils.displayMessageErrore( this, getResources().getString( R.string.errore ), getResources().getString( R.string.errorericerca ) );
        } else {
            tvEsitoRT.setVisibility( View.GONE );
            pbRicercaRT.setVisibility( View.VISIBLE );
            listCast.setVisibility( View.GONE );
            listFilmRT.setVisibility( View.GONE );
            // The mode radio buttons and search button stay disabled until the running task's
            // onPostExecute enables them again, so only one typed search runs at a time.
            rbMovie.setEnabled( false );
            rbCast.setEnabled( false );
            searchButton.setEnabled( false );

            // Both branches send the normalized query. Movie mode fills listFilmRT with HashMap
            // rows, and person mode fills listCast with Cast objects.
            if (rbMovie.isChecked()) {
                PerformMovieSearchTask task = new PerformMovieSearchTask();
                task.execute( getTitleFormat( query ) );
            } else {
                PerformSearchTask task = new PerformSearchTask();
                task.execute( getTitleFormat( query ) );
            }
        }
    }

    /**
     * Binds every view and hides the result text and progress bar before any search starts. It
     * also sets c, which later calls depend on.
     */
    private void findAllViewsById() {
        txtTitleSearch = (EditText) this.findViewById( R.id.txtSearchTitolo );
        searchButton = (ImageButton) this.findViewById( R.id.butCerca );
        butTitoloMancante = (Button) this.findViewById( R.id.butNoTitle );
        butMan = (Button) this.findViewById( R.id.butMan );
        listFilmRT = (ListView) this.findViewById( R.id.listFilmRT );
        ibutBarcode = (ImageButton) this.findViewById( R.id.ibBarcode );
        tvEsitoRT = (TextView) this.findViewById( R.id.tvEsitoRT );
        tvEsitoRT.setVisibility( View.GONE );
        pbRicercaRT = (ProgressBar) this.findViewById( R.id.pbRicercaRT );
        pbRicercaRT.setVisibility( View.GONE );
        rbMovie = (RadioButton) this.findViewById( R.id.rbMovie );
        rbCast = (RadioButton) this.findViewById( R.id.rbCast );
        listCast = (ListView) this.findViewById( R.id.listCast );
        this.findViewById( R.id.linearLayoutChoise ).setBackgroundColor( Color.LTGRAY );
        c = this;
    }

    /**
     * Called by showDialog for CHOISE_DIALOG_ID. The platform keeps the created dialog and shows
     * it again on later long presses, which works because its handlers read the shared fields when
     * tapped.
     */
    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog = null;
        switch (id) {
            case CHOISE_DIALOG_ID:
                dialog = createModInsDialog();
                break;
        }
        return dialog;
    }

    /**
     * Runs the typed movie search with a limit of 20 and the adult setting read at creation.
     */
    private class PerformMovieSearchTask extends AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {

        @Override
        protected ArrayList<HashMap<String, Object>> doInBackground( String... params ) {
            String query = params[0];
            MovieSeeker service = new MovieSeeker();
            return service.find( query, 20, adultMovie );
        }

        @Override
        protected void onPostExecute( final ArrayList<HashMap<String, Object>> result ) {

            runOnUiThread( new Runnable() {

                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    pbRicercaRT.setVisibility( View.GONE );
                    listFilmRT.setVisibility( View.VISIBLE );

                    // The "no-internet" marker row is replaced by an empty adapter plus the
                    // noconne message. Both branches enable the controls again.
                    if ((result.size() > 0) && (result.get( 0 ).get( "titolo" ).equals( "no-internet" ))) {
                        tvEsitoRT.setText( R.string.noconne );
                        tvEsitoRT.setVisibility( View.VISIBLE );

                        listFilmRT.setAdapter( new FilmSimpleCursorAdapter( new ArrayList<HashMap<String, Object>>(), RicercaRTActivity.this ) );
                        listFilmRT.setChoiceMode( ListView.CHOICE_MODE_SINGLE );

                        rbMovie.setEnabled( true );
                        rbCast.setEnabled( true );
                        searchButton.setEnabled( true );

                    } else {
                        listFilmRT.setAdapter( new FilmSimpleCursorAdapter( result, RicercaRTActivity.this ) );
                        listFilmRT.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
                        rbMovie.setEnabled( true );
                        rbCast.setEnabled( true );
                        searchButton.setEnabled( true );
                        // An empty but successful search shows no_titolo_found instead.
                        if (listFilmRT.getCount() < 1) {
                            tvEsitoRT.setText( R.string.no_titolo_found );
                            tvEsitoRT.setVisibility( View.VISIBLE );
                        }
                    }
                }

            } );

        }
    }

    /**
     * Runs the person search and shows the Cast objects it returns in listCast.
     */
    private class PerformSearchTask extends AsyncTask<String, Void, ArrayList<Cast>> {

        @Override
        protected ArrayList<Cast> doInBackground( String... params ) {
            String query = params[0];
            MovieSeeker service = new MovieSeeker();
            return service.findCastBySearch( query, adultMovie );
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute( final ArrayList<Cast> result ) {

            runOnUiThread( new Runnable() {

                @Override
                public void run() {
                    pbRicercaRT.setVisibility( View.GONE );
                    listCast.setVisibility( View.VISIBLE );
                    listCast.setAdapter( new CastCursorAdapter( result, RicercaRTActivity.this ) );
                    listCast.setChoiceMode( ListView.CHOICE_MODE_SINGLE );
                    rbMovie.setEnabled( true );
                    rbCast.setEnabled( true );
                    searchButton.setEnabled( true );
                    // No matches leaves the list empty and shows the cast_no_found text.
                    if (listCast.getCount() < 1) {
                        tvEsitoRT.setText( R.string.cast_no_found );
                        tvEsitoRT.setVisibility( View.VISIBLE );
                    }
                }
            } );
        }
    }

    /**
     * The order matters: "&apos" and "&#39" are replaced before the bare "&", otherwise their
     * letters would stay behind as words. Example: "Alien: Il 8°" gives "alien il 8°".
     */
    public String getTitleFormat( String titolo ) {
        // tolgo eventuali aspostrofi o punti
        titolo = titolo.toLowerCase().replaceAll( "'", " " ).replaceAll( ":", " " ).replaceAll( ";", " " ).replaceAll( ",", " " ).replaceAll( "\\.", " " ).replaceAll( "-", " " )
                .replaceAll( "&apos", " " ).replaceAll( "&#39", " " ).replaceAll( "&", " " );

        // trim removes the trailing space that splittaTitolo leaves after the last word.
        return splittaTitolo( titolo ).trim();
    }

    /**
     * Splits on single spaces and rebuilds the string from the words that isValid accepts, each
     * followed by a space. Empty tokens from doubled spaces are dropped, so "the lord of  the
     * rings" becomes "the lord the rings ".
     */
    private String splittaTitolo( String titoloFinale ) {
        String[] tmp = titoloFinale.split( " " );
        titoloFinale = "";
        for (int i = 0; i < tmp.length; i++) {
            if (isValid( tmp[i].trim() )) {
                titoloFinale += tmp[i];
                titoloFinale += " ";
            }
        }
        return titoloFinale;
    }

    private boolean isValid( String string ) {
        boolean res = true;
        // The check ignores case. It rejects a short list of filler words, the empty token, "3d"
        // and the format words "blu-ray" and "dvd", so none of them reach the search query.
        if ((string.equalsIgnoreCase( "al" )) || (string.equalsIgnoreCase( "e" )) || (string.equalsIgnoreCase( "di" )) || (string.equalsIgnoreCase( "i" )) || (string.equalsIgnoreCase( "un" ))
                || (string.equalsIgnoreCase( "a" )) || (string.equalsIgnoreCase( "of" )) || (string.equalsIgnoreCase( "" )) || (string.equalsIgnoreCase( "3d" )) || (string.equalsIgnoreCase( "3D" ))
                || (string.equalsIgnoreCase( "blu-ray" )) || (string.equalsIgnoreCase( "dvd" ))) {
            res = false;
        }
        return res;
    }

    private Dialog createModInsDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder( this );

        b.setTitle( R.string.metins );
        // The positions in the OnlineChoise array map to actions: 0 opens the add flow, 1 shows
        // the poster and 2 opens the row's link. Any other index only dismisses the dialog.
        b.setItems( R.array.OnlineChoise, new DialogInterface.OnClickListener() {

            @Override
            public void onClick( DialogInterface dialog, int which ) {
                dialog.dismiss();
                switch (which) {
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
        } );

        return b.create();

    }

    protected void showPosterOverviewDialog() {
        Intent intent = new Intent( this, FullImage.class );
        // FullImage reads the URL under this extra key; it is the poster URL after the /w500/
        // swap.
        intent.putExtra( "rottentomatoesimg", poster );
        startActivity( intent );
    }

    protected void startWebBrowser() {
        // Opens the selected row's link field in whatever app handles ACTION_VIEW for that URI.
        Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( link ) );
        startActivity( browserIntent );
    }

    protected void startIMDb() {
        // The IMDb URL is built by appending the row's imdb value to the Utils.IMDB prefix.
        Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( Utils.IMDB + imdbLink ) );
        startActivity( browserIntent );
    }

    protected void startNewGestioneActivity() {
        // A film not yet stored goes straight to NewGestione. A stored one first shows its saved
        // format and asks for confirmation, and "yes" starts the same screen.
        if (!checkFilmExist()) {
            txtTitleSearch.setText( "" );
            // Start NewGestione Activity
            Intent intent = new Intent( this, NewGestione.class );
            // Pass data rottentomatoes ID to the intent
            intent.putExtra( "rottentomatoesid", id_rt );
            startActivity( intent );
        } else {

            // The local Cursor named c hides the context field c, which is why the dialog's button
            // below refers to RicercaRTActivity.this.c.
            DbHelperFilm databaseHelper = new DbHelperFilm( this );
            Cursor c = databaseHelper.getFilmByIDRT( id_rt );
            // Moves to the first row found for id_rt; checkFilmExist has just confirmed that at
            // least one exists.
            c.moveToNext();

            AlertDialog.Builder builder = new AlertDialog.Builder( this );
            builder.setTitle( getResources().getString( R.string.app_name ) );
            // The format is turned into text before the cursor and helper are closed below,
            // because the dialog only keeps the finished message string.
            String s_formato = getFormatMovie( c.getInt( c.getColumnIndex( "formato" ) ) );
            builder.setMessage( getResources().getString( R.string.film_exist ) + ": " + s_formato + getResources().getString( R.string.film_exist2 ) );
            builder.setIcon( android.R.drawable.ic_dialog_info );

            databaseHelper.close();
            c.close();

            builder.setPositiveButton( getResources().getString( R.string.si ), new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int id ) {
                    dialog.dismiss();
                    // The search box is cleared only when the user goes on to the add screen; "no"
                    // leaves it as typed.
                    txtTitleSearch.setText( "" );
                    // Start NewGestione Activity
                    Intent intent = new Intent( RicercaRTActivity.this.c, NewGestione.class );
                    // Pass data rottentomatoes ID to the intent
                    intent.putExtra( "rottentomatoesid", id_rt );
                    startActivity( intent );
                    return;
                }
            } );

            builder.setNegativeButton( getResources().getString( R.string.no ), new DialogInterface.OnClickListener() {

                @Override
                public void onClick( DialogInterface dialog, int id ) {
                    dialog.dismiss();
                    return;
                }
            } );

            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
    }

    /**
     * Uses the stored formato value directly as an index into the formato string array, so 0 gives
     * the first entry and 1 the second. A value outside the array throws.
     */
    private String getFormatMovie( Integer formato ) {
        String[] arrayFormato = getResources().getStringArray( R.array.formato );
        return arrayFormato[formato.intValue()];
    }

    /**
     * Any row matching id_rt counts as existing. The cursor and helper are closed before
     * returning, so the caller gets only the boolean.
     */
    private boolean checkFilmExist() {
        boolean isfilmExist = false;

        DbHelperFilm databaseHelper = new DbHelperFilm( this );
        Cursor c = databaseHelper.getFilmByIDRT( id_rt );

        if (c.getCount() > 0) {
            isfilmExist = true;
        }

        databaseHelper.close();
        c.close();

        return isfilmExist;
    }

    @SuppressWarnings("unused")
    private void showMovieOverviewDialog() {
        Dialog dialog = new Dialog( this );
        dialog.setContentView( R.layout.tramadialog );
        dialog.setTitle( titolo );

        TextView overviewTextView = (TextView) dialog.findViewById( R.id.movie_overview_text_view );
        overviewTextView.setText( trama );

        Button closeButton = (Button) dialog.findViewById( R.id.movie_overview_close_button );
        closeButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                dialog.dismiss();
            }
        } );

        dialog.show();
    }

    /**
     * Cleans a scraped product title into something searchable. It lowercases the text, blanks out
     * the barcode and a fixed list of label and edition words, removes a leading "dvd -" or
     * "bluray -" prefix and a leading bracketed group, and then cuts the text at the first later
     * bracket, dash, "cod." or "bds". For example, "matrix (1999) - blu-ray" loses "blu-ray", is
     * cut just before "(" to give "matrix", and leaves as "matrix ".
     */
    public String eliminaparentesi( String string, String barcode ) {
        String titolo = null;

        titolo = string.toLowerCase().replace( barcode, " " ).replace( "collection", " " ).replace( "cofanetto", " " ).replace( "paramount picture", " " ).replace( "paramount - ", " " )
                .replace( "paramount", " " ).replace( "warner bros", " " ).replace( "warner bros - ", " " ).replace( "universal pictures film", " " )
                .replace( "universal pictures film -", " " ).replace( "ed. rest", " " ).replace( "sony", " " ).replace( "blu-ray", " " ).replace( "collector' s edition", " " )
                .replace( "medusa video ", " " );
        // Text shorter than five or eight characters makes substring throw, and the catch skips
        // the prefix checks. String.replace removes every occurrence of the prefix text, not only
        // the leading one.
        try {
            if (titolo.substring( 0, 5 ).equalsIgnoreCase( "dvd -" )) {
                titolo = titolo.replace( titolo.substring( 0, 5 ), " " );
            }

            if (titolo.substring( 0, 8 ).equalsIgnoreCase( "bluray -" )) {
                titolo = titolo.replace( titolo.substring( 0, 8 ), " " );
            }
        } catch (StringIndexOutOfBoundsException e) {
        }

        // A title that opens with a bracketed group, such as "(dvd) alien", has everything up to
        // and including the first ")" blanked out, which leaves " alien".
        if (titolo.substring( 0, 1 ).equals( "(" ) && titolo.indexOf( ")" ) > 0) {
            titolo = titolo.replace( titolo.substring( 0, titolo.indexOf( ")" ) + 1 ), " " );
        }

        if (titolo.substring( 0, 1 ).equals( "[" ) && titolo.indexOf( "]" ) > 0) {
            titolo = titolo.replace( titolo.substring( 0, titolo.indexOf( "]" ) + 1 ), " " );
        }

        // Each cut keeps the text up to one character before the marker, which drops the space
        // usually in front of it. The marker must be past position 0, so a marker at the very
        // start is not cut.
        if (titolo.indexOf( "(" ) > 0) {
            titolo = titolo.substring( 0, titolo.indexOf( "(" ) - 1 );
        }

        if (titolo.indexOf( "[" ) > 0) {
            titolo = titolo.substring( 0, titolo.indexOf( "[" ) - 1 );
        }

        if (titolo.indexOf( "-" ) > 0) {
            titolo = titolo.substring( 0, titolo.indexOf( "-" ) - 1 );
        }

        if (titolo.indexOf( "\\." ) > 0) {
            titolo = titolo.substring( 0, titolo.indexOf( "\\." ) - 1 );
        }

        if (titolo.indexOf( "cod." ) > 0) {
            titolo = titolo.substring( 0, titolo.indexOf( "cod." ) - 1 );
        }

        if (titolo.indexOf( "bds" ) > 0) {
            titolo = titolo.substring( 0, titolo.indexOf( "bds" ) - 1 );
        }

        // Drops filler words and empty tokens, and leaves a trailing space that getTitleFormat
        // trims later.
        titolo = splittaTitolo( titolo );
        return titolo;
    }
    
}
