/*
 * Lets the user link a Dropbox account, upload the local colu.db database as a backup, and restore
 * it from a chosen earlier backup. onCreate builds the Dropbox session and reuses stored tokens
 * when the saved preferences look valid. Login finishes in onResume after the Dropbox auth flow
 * returns, and the token pair is then saved to the default shared preferences. A backup copies the
 * database to external storage and uploads the copy, named by the current time in milliseconds. A
 * restore lists the app folder, shows those names as dates, downloads the chosen one and copies it
 * over the database; each network step runs in an AsyncTask while the buttons are disabled and the
 * progress bar is shown.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import colu.my.videoteca.util.Utils;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class DropBoxActivity extends Activity {
	
	final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	/**
	 * With APP_FOLDER access, the "/" paths used below are relative to this app's own folder in
	 * the user's Dropbox.
	 */
	final static private Session.AccessType ACCESS_TYPE = Session.AccessType.APP_FOLDER;
	/**
	 * Preference names for the stored token key and secret; logging out overwrites both values
	 * with a single space rather than removing them.
	 */
	private final String PREF_KEY = "PREF_KEY";
	private final String PREF_SECRET = "PREF_SECRET";
	private Button butBackup, butLogIn,butRestore;
	private ProgressBar pbDropB;
	
	private DropboxAPI<AndroidAuthSession> mDBApi;
	/**
	 * Raw backup file names from the last listing, in the same order as the dates shown in the
	 * restore dialog. It is null until the first listing, and GetFileBackupTask fills it on its
	 * background thread.
	 */
	private ArrayList<String> originBackup = null;
	
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The theme is set before super.onCreate and setContentView, because a theme applied after
	    // the views are inflated would not affect them.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    	this.setTheme(android.R.style.Theme_Holo_Light);
	     else
	    	 this.setTheme(android.R.style.Theme_Light);
	    
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.manage_dropbox_layout);
		Utils.setLingua(this);
	
	    AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
	    AndroidAuthSession session = new AndroidAuthSession(appKeys, ACCESS_TYPE);
	    mDBApi = new DropboxAPI<AndroidAuthSession>(session);
	    
        butLogIn = (Button)findViewById(R.id.butLogDb);
        butBackup = (Button)findViewById(R.id.butBackupDb);
        butRestore = (Button)findViewById(R.id.butRestoreDb);
        
        pbDropB = (ProgressBar)findViewById(R.id.pdDropB);
        pbDropB.setVisibility(View.GONE);
	     
        // The stored token pair is put into the session without any network check, so a token
        // revoked on the server shows up only when an upload or listing fails.
        if (isLogInOk()){
    		AccessTokenPair access = getStoredKeys();
    		mDBApi.getSession().setAccessTokenPair(access);
    		butBackup.setEnabled(true);
    		butRestore.setEnabled(true);
    		butLogIn.setText(R.string.log_out_db);
    	}
    	else {    		
    		butLogIn.setText(R.string.log_db);
    		butBackup.setEnabled(false);
    		butRestore.setEnabled(false);	
    	}
        
	    // One button both logs in and logs out, and each click checks the stored key again to
	    // decide which.
	    butLogIn.setOnClickListener(new View.OnClickListener() {
	    	@Override
			public void onClick(View v) {
	    		if (!isLogInOk())
	    			startLogIn();
	    		else
	    			startLogOut();	 		
	    		}
	    	});

        butBackup.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		startBackup();	        		
        		}
        	});
        
        butRestore.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {	
        		startRestore();
        		}
        	});
        
}

	/**
	 * Writing single spaces makes isLogInOk return false, since a length of 1 is not above 2; this
	 * changes only the preferences and the buttons.
	 */
	protected void startLogOut() {		
		storeKeys(" ", " ");
        butLogIn.setText(R.string.log_db);
        butBackup.setEnabled(false);
		butRestore.setEnabled(false);
}

	/**
	 * The " " defaults match what startLogOut writes, so a user who has never logged in and one
	 * who has logged out look the same.
	 */
	private AccessTokenPair getStoredKeys() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());		
        String key = pref.getString(PREF_KEY, " ");
        String secret = pref.getString(PREF_SECRET, " ");
        return new AccessTokenPair(key, secret);	       
}

	/**
	 * This leaves the activity for the Dropbox authentication screen, and the result is picked up
	 * in onResume when the user comes back.
	 */
	protected void startLogIn() {
		mDBApi.getSession().startAuthentication(DropBoxActivity.this);
}

	@Override
	protected void onResume() {
		super.onResume();
		// authenticationSuccessful is true only after a return from that flow;
		// finishAuthentication then turns the result into a token pair, which is saved so that a
		// later onCreate can find it. An IllegalStateException leaves the buttons as they were.
		if (mDBApi.getSession().authenticationSuccessful()) {
			try {
				mDBApi.getSession().finishAuthentication();
				AccessTokenPair tokens = mDBApi.getSession().getAccessTokenPair();
				storeKeys(tokens.key, tokens.secret);
				butBackup.setEnabled(true);
				butRestore.setEnabled(true);
				butLogIn.setText(R.string.log_out_db);			
				}
			catch (IllegalStateException e) {}
				}
}

	/**
	 * Each put is followed by its own commit, so the key is written before the secret.
	 */
	private void storeKeys(String key, String secret) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
        edit.putString(PREF_KEY, key);
        edit.commit();
        edit.putString(PREF_SECRET, secret);
        edit.commit();
}
	
	/**
	 * Login state comes only from the stored key's length. The default or logged-out value " " has
	 * length 1, so it counts as logged out, and any key longer than two characters counts as
	 * logged in.
	 */
	protected boolean isLogInOk() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());		
        String key = pref.getString(PREF_KEY, " ");
		return key.length()>2;
}
	
	/**
	 * A restore has two steps: this lists the backups, and after the user picks one,
	 * eseguiRestoreDb downloads it.
	 */
	protected void startRestore() {
		Toast.makeText(this,getResources().getText(R.string.recupero_backup_dropbox).toString()+"...", Toast.LENGTH_SHORT).show();
		pbDropB.setVisibility(View.VISIBLE);
		ableDisableAll(false);
		new GetFileBackupTask().execute();	
		
}
	
	/**
	 * itemSelected is the dialog position, which maps to the raw file name because
	 * GetFileBackupTask adds to both lists in the same step.
	 */
	protected void eseguiRestoreDb(int itemSelected) {			
		this.ableDisableAll(false);
		new ImportDatabaseFileTask(originBackup.get(itemSelected)).execute();
		
	}


	/**
	 * The log-in button is disabled too, so no other operation or a logout can start while a task
	 * runs. Each task's onPostExecute re-enables all three buttons.
	 */
	private void ableDisableAll(boolean b) {
		butBackup.setEnabled(b);
		butLogIn.setEnabled(b);
		butRestore.setEnabled(b);		
		
	}

	/**
	 * Only the Yes button starts the backup; No just closes the dialog.
	 */
	protected void startBackup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.app_name));
		builder.setMessage(this.getResources().getString(R.string.confermabackupmessage));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		
		builder.setPositiveButton(this.getResources().getString(R.string.si), new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int id) {
				eseguiBackupDb();
				dialog.dismiss();
            	}
			});
		
		builder.setNegativeButton(this.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
            	}
			});
		
		AlertDialog alert = builder.create();
		alert.show();		
}
	
	protected void eseguiBackupDb() {
		Toast.makeText(DropBoxActivity.this,getResources().getText(R.string.invio_dropbox).toString(), Toast.LENGTH_SHORT).show();
		ableDisableAll(false);
		pbDropB.setVisibility(View.VISIBLE);
		new ExportDatabaseFileTask().execute();		
}
	
	 /**
	  * This runs inside ExportDatabaseFileTask.doInBackground, off the UI thread. That is why the
	  * toast below goes through runOnUiThread. Returns whether the upload succeeded.
	  */
	 public boolean sendFileToDropBox(final File f){
			FileInputStream inputStream = null;
		    // The DropboxUnlinkedException handler must stay ahead of the DropboxException one,
		    // because Java rejects a subclass catch placed after its superclass's catch.
		    try{
		        inputStream = new FileInputStream(f);
		        GregorianCalendar gc = new GregorianCalendar();		       
		        // The remote name is just the millisecond clock value, for example
		        // "/1400000000000"; GetFileBackupTask parses names back into dates with
		        // Long.parseLong.
		        String time=""+gc.getTimeInMillis();	        
		        DropboxAPI.Entry response = mDBApi.putFile("/"+time, inputStream,f.length(), null,null );
		        Log.i("DbExampleLog", "The uploaded file's rev is: " + response.rev);
		        return true;
		        }
		    catch (DropboxUnlinkedException e) {
		        // Unlinked: ask the user to re-authenticate.
		        Log.e("DbExampleLog", "User has unlinked.");
		        // Called from a background task, so the toast must be shown on the UI thread
		        runOnUiThread(new Runnable() {
		        	@Override
		        	public void run() {
		        		Toast.makeText(DropBoxActivity.this, getResources().getText(R.string.auth_dropbox_fallita).toString(), Toast.LENGTH_LONG).show();
		        	}
		        });
		        }
		    catch (DropboxException e) {
		        // Something else went wrong that we couldn't recover from.
		        Log.e("DbExampleLog", "Something went wrong while uploading.");
		        }
		    catch (FileNotFoundException e) {
		    	Log.e("DbExampleLog", "File not found.");
		        }
		    finally{
		        if (inputStream != null) {
		            try {
		                inputStream.close();
		        } catch (IOException e) {}
		    	}
		    }
		    // This is reached only after one of the catch blocks, so every failure reports false
		    // to ExportDatabaseFileTask.
		    return false;
		}
	 
	 /**
	  * Nothing is returned: the caller judges success only by whether f exists afterwards. After a
	  * DropboxException, f is removed; if f cannot be opened, nothing is written at all.
	  */
	 public void downloadFile(String fileDownload,final File f){

		FileOutputStream outputStream = null;
		    try {
		    	outputStream = new FileOutputStream(f);
		    	DropboxAPI.DropboxFileInfo info = mDBApi.getFile("/"+fileDownload,null,outputStream, null);
		    	Log.i("DbExampleLog", "The file's rev is: " + info.getMetadata().rev);
		        }
		    catch (DropboxException e) {
		        // Something else went wrong that we couldn't recover from.
		        Log.e("DbExampleLog", "Something went wrong while downloading.");
		        // Drop the incomplete download so it is not restored over the database
		        f.delete();
		        }
		    catch (FileNotFoundException e) {
		    	Log.e("DbExampleLog", "File not found.");
		        }
		    finally{
		        if (outputStream != null) {
		            try {
		                outputStream.close();
		        } 
		        catch (IOException e) {}
		    	}
		    }
	}
	 
	 /**
	  * Copies the database to external storage on a background thread, uploads the copy, and
	  * reports the result with a toast.
	  */
	 private class ExportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {	   
		 @Override
		 protected Boolean doInBackground(final String... args){
		        // This is the database DbHelperFilm opens. It is copied to external storage first,
		        // and the copy is what gets uploaded.
		        File dbFile=getDatabasePath("colu.db");
		        // The export copy always goes to AllMyMovies/AllMyMovie.db, and each backup
		        // overwrites it.
		        File exportDir = new File(Environment.getExternalStorageDirectory(), "AllMyMovies");
		        if (!exportDir.exists())
		            exportDir.mkdirs();
		        File file = new File(exportDir, "AllMyMovie.db");
		       
		        try{
		            // createNewFile simply returns false when the file already exists; copyFile
		            // truncates it anyway, because it opens the destination with FileOutputStream.
		            file.createNewFile();
		            this.copyFile(dbFile, file);
		            // A failed upload is reported as a failed backup.
		            return sendFileToDropBox(file);
		        }
		        catch (IOException e){
		        	Log.e("Videoteca", e.getMessage(),e);
		            return false;
		        }
		        	        
		    }
		 
		 @Override
		 protected void onPostExecute(final Boolean success) {
			 // The buttons are re-enabled and the progress bar is hidden whatever the result, and
			 // only the toast differs.
			 ableDisableAll(true);
			 pbDropB.setVisibility(View.GONE);
			 if (success)
				 Toast.makeText(DropBoxActivity.this,getResources().getText(R.string.backupok).toString(), Toast.LENGTH_SHORT).show();
			 else		
				 Toast.makeText(DropBoxActivity.this,getResources().getText(R.string.backupnook).toString(), Toast.LENGTH_SHORT).show();				
			 
			 }
			 
		  /**
		   * Copies src's full size, starting at position 0, with one transferTo call; the finally
		   * block closes both channels even if the transfer throws.
		   */
		  void copyFile(File src, File dst) throws IOException {
		        FileChannel inChannel = new FileInputStream(src).getChannel();
				FileChannel outChannel = new FileOutputStream(dst).getChannel();
				try{
		            inChannel.transferTo(0, inChannel.size(), outChannel);
		        }
		        finally {
		            if (inChannel != null)
		                inChannel.close();
		            if (outChannel != null)
		                outChannel.close();
		        	}
		    	}
	 	}
	 
	 /**
	  * Lists the app folder on a background thread, turns each timestamp name into a date string,
	  * and offers the dates in a single-choice dialog.
	  */
	 private class GetFileBackupTask extends AsyncTask<String, Void, ArrayList<String>> {		
		 	@Override
			protected ArrayList<String> doInBackground(String... params) {
			 	ArrayList<String> backup = new ArrayList<String>();
			 	// originBackup is replaced on every listing, so positions from an earlier dialog
			 	// no longer apply.
			 	originBackup = new ArrayList<String>();			 	
			 	SimpleDateFormat formatter;
			 	// The "it" setting gives a day-first pattern; every other value gives a
			 	// month-first one.
			 	if (Utils.lingua.equals("it"))
			 		formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
			 	else
			 		formatter = new SimpleDateFormat("MMM-dd-yyyy HH:mm");
			 	
			 	try {
					// Listing "/" with list set to true puts the folder's children in
					// entry.contents, with at most 10000 of them returned; entries flagged as
					// deleted are skipped.
					DropboxAPI.Entry entry = mDBApi.metadata("/", 10000, null, true, null);
					for (DropboxAPI.Entry backupEntry : entry.contents){
						if(!backupEntry.isDeleted){							
							// Names are read as millisecond timestamps, matching the names written
							// by sendFileToDropBox; any other file is skipped. The raw name and
							// its formatted date are added in the same step, so both lists keep
							// matching positions.
							try {
								Date resultDate = new Date (Long.parseLong(backupEntry.fileName()));
								originBackup.add(backupEntry.fileName());
								String buBackup = formatter.format(resultDate);
								backup.add(buBackup);
							} catch (NumberFormatException e) {}
							}
						}
					}
				catch (DropboxException e) {e.printStackTrace();}
			 	catch (NullPointerException e){
			 		Log.i("Pointer", e.getMessage());
			 	}
				// After any failure, this is whatever was collected so far, which may be empty,
				// and an empty list leads to the no-backup toast.
				return backup;
			}
			 
			@Override
			protected void onPostExecute(final ArrayList<String> result) {
			 	pbDropB.setVisibility(View.GONE);
			 	ableDisableAll(true);			    
			 	if (result.isEmpty()){
			 		Toast.makeText(DropBoxActivity.this,getResources().getText(R.string.no_backup_dropbox).toString(), Toast.LENGTH_SHORT).show();
			 		}
			 	else{
			 		String[] items = new String[result.size()];
			 		final String[] backupItem = result.toArray(items);
			 		AlertDialog.Builder builder = new AlertDialog.Builder(DropBoxActivity.this);
				 	builder.setTitle(R.string.backup_choise);
				 	// The last item is preselected, and tapping any item starts its restore right
				 	// away and closes the dialog, with no further confirmation.
				 	builder.setSingleChoiceItems(backupItem, backupItem.length-1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							eseguiRestoreDb(item);
							dialog.dismiss();
				    }
				  });
				AlertDialog alert = builder.create();
			    alert.show();
			 	}
			 }
}
	  
	 /**
	  * Downloads one chosen backup to external storage and copies it over the database file.
	  */
	 private class ImportDatabaseFileTask extends AsyncTask<String, Void, Boolean> {	
		
		 private String fileDownload = null;
		 
		 public ImportDatabaseFileTask(String fileDown)
			{
				super();
				fileDownload = fileDown;
			}
		
		 @Override
		 protected void onPreExecute() {
			// The progress bar hidden after the listing is shown again here, and the buttons stay
			// disabled until onPostExecute.
			ableDisableAll(false);
			pbDropB.setVisibility(View.VISIBLE);
		 	}
		 
		 @Override
		 protected Boolean doInBackground(final String... args){
		        File dbFile=getDatabasePath("colu.db");
		        File exportDir = new File(Environment.getExternalStorageDirectory(), "AllMyMovies");
		        if (!exportDir.exists())
		            exportDir.mkdirs();
		        
		        // The download goes to AllMyMovieDB.db, a different name from the export copy
		        // AllMyMovie.db, so a restore does not overwrite the last backup copy.
		        File file = new File(exportDir, "AllMyMovieDB.db");
		        downloadFile(fileDownload,file);
		        // downloadFile reports nothing, so this existence check is the only failure
		        // signal: no file means the restore is reported as failed.
		        if (!file.exists()) 
		        	return false;
		        else{
		        	try{
		        		// The downloaded file replaces colu.db in place.
		        		this.copyFile(file,dbFile);
		        		return true;
		        		}
		        	catch (IOException e){
		        		Log.e("Videoteca", e.getMessage(),e);
				        return false;	
		        		}		        	
		        	}
		        }
		 
		 @Override
		 protected void onPostExecute(final Boolean success) {
			 ableDisableAll(true);			
			 pbDropB.setVisibility(View.GONE);
			 if (success)
				 Toast.makeText(DropBoxActivity.this,getResources().getText(R.string.restoreok).toString(), Toast.LENGTH_SHORT).show();
			 else		
				 Toast.makeText(DropBoxActivity.this,getResources().getText(R.string.restorenook).toString(), Toast.LENGTH_SHORT).show();					 	
			 }
			 
		  /**
		   * Copies from position 0 for src's full size; here src is the download and dst is the
		   * database file.
		   */
		  void copyFile(File src, File dst) throws IOException {
		        FileChannel inChannel = new FileInputStream(src).getChannel();
				FileChannel outChannel = new FileOutputStream(dst).getChannel();
				try{
		            inChannel.transferTo(0, inChannel.size(), outChannel);
		        	}
		        finally{
		            if (inChannel != null)
		                 inChannel.close();
		            if (outChannel != null)
		                 outChannel.close();
		        	}
		    	}
		}
}
