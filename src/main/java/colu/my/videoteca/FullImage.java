/*
 * Shows one film image full screen with a close button, taking its location from the intent extras
 * "rottentomatoesimg" and "barcode". When "barcode" is "MAN", the location is a local file path,
 * decoded right away on the UI thread. Otherwise it is a URL, which ImageDownloaderTask fetches
 * through AQuery in the background while a cancelable progress dialog is shown. onPostExecute then
 * sets the bitmap and dismisses the dialog.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Provides a button to close the dialog
 */
public class FullImage extends Activity {

  private ProgressDialog progressDialog;
  private ImageView imgView;
  private String imgUrl;
  private String filmMan;
  private AQuery aq;

  @Override
  public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   requestWindowFeature(Window.FEATURE_NO_TITLE);
   setContentView(R.layout.full_image_layout);

   final Button chiudiButton = (Button) findViewById(R.id.close_full_image_dialog_button);
   imgView=(ImageView)findViewById(R.id.image_view);
   chiudiButton.setOnClickListener(new View.OnClickListener() {
	  public void onClick(View v) {
	    finish();
	  }
	});
   
   Bundle extras = getIntent().getExtras();
   if(extras == null)		
  	 finish();
   else{	
   	imgUrl=extras.getString("rottentomatoesimg");
   	filmMan=extras.getString("barcode");	
   }
   
   if(filmMan != null && filmMan.equals("MAN")){
	   // A local image is shrunk by decodeFile without cropping, and the view is held to at least
	   // 400x600.
	   imgView.setImageDrawable(ridimensionaFoto());
	   imgView.setMinimumHeight(600);
	   imgView.setMinimumWidth(400);
   }
   else{
   aq = new AQuery(this);
   // The trailing true, true make the dialog indeterminate and cancelable with the back key.
   progressDialog=ProgressDialog.show(this, getResources().getText(R.string.attendere).toString(), 
	       getResources().getText(R.string.recupero).toString(), true, true);
   final ImageDownloaderTask task = new ImageDownloaderTask();
   task.execute(imgUrl);
   
   // Cancelling the dialog cancels the task, and the image is then not shown.
   progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
       public void onCancel(DialogInterface dialog) {
           // After cancel, AsyncTask does not call onPostExecute, so no image is set and the
           // dialog is already gone.
           if (task != null) {
               task.cancel(true);
           }
       }
   });
   }
  }
  
	private BitmapDrawable ridimensionaFoto(){
		BitmapDrawable draw = null;
		if (imgUrl == null) {
			return null;
		}
		Bitmap decode=decodeFile(new File(imgUrl));
		draw=new BitmapDrawable(decode);

		return draw;
	}
	
	private Bitmap decodeFile(File f){
		Bitmap b = null;
		try {
		        //Decode image size
		        BitmapFactory.Options o = new BitmapFactory.Options();
		        o.inJustDecodeBounds = true;

		        FileInputStream in = new FileInputStream(f);
		        BitmapFactory.decodeStream(in, null, o);
		        in.close();

		        // halve the sample size while both sides stay at least 100 px
		        int scale=1;
		        // For example, a 1600x1200 image halves to 800x600, 400x300 and 200x150, then 75
		        // falls under 100, so scale is 8 and the decode is about 200x150.
		        while (o.outWidth/scale/2 >= 100 && o.outHeight/scale/2 >= 100)
		            scale*=2;

		        //Decode with inSampleSize
		        BitmapFactory.Options o2 = new BitmapFactory.Options();
		        o2.inSampleSize = scale;
		        in = new FileInputStream(f);
		        b = BitmapFactory.decodeStream(in, null, o2);
		        in.close();
		    } catch (IOException e) {
		    }
		return b;
		}
  
  private class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	   @Override
		protected Bitmap doInBackground(String... params) {
		   // AQuery fetches the image here, off the UI thread; onPostExecute shows it and then
		   // closes the dialog.
		   AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>();
		   cb.url(imgUrl).type(Bitmap.class);
		   // sync blocks this background thread until AQuery has the bitmap, and getResult hands
		   // it to onPostExecute.
		   aq.sync(cb);
		   return cb.getResult();
	   }
	   @Override
		protected void onPostExecute(final Bitmap result) {
		   // onPostExecute already runs on the UI thread, so the block runs at once. Setting
		   // progressDialog to null afterwards prevents a second dismiss.
		   runOnUiThread(new Runnable() {
		        public void run() {
		           imgView.setImageBitmap(result);
		           if(progressDialog != null) {
		              progressDialog.dismiss();
		              progressDialog = null;
		           }
		        }
		   });
	   }
  }
  
}
