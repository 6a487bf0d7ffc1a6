/*
 * Lets the user choose one poster from the URL list passed in the "POSTER" extra. The URLs are
 * shown in a Gallery through ImageAdapter, which loads each image with AQuery. Pressing OK puts
 * the URL at the selected position in the launching intent as "NEWPOSTER" and returns it as the
 * result.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;

public class ChangePosterActivity extends Activity {

	private Gallery gallery;
	private TextView tvTitoloGallery;
	private String[] movieImagesList = null;
	private Button butOK;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate so that the inflated layout uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) setTheme(android.R.style.Theme_Holo_Light);
		else setTheme(android.R.style.Theme_Light);
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_poster);
		tvTitoloGallery = (TextView) findViewById(R.id.tvTitoloGallery);
		tvTitoloGallery.setTextSize(30);
		tvTitoloGallery.setTextColor(Color.BLUE);

		butOK = (Button) findViewById(R.id.butOk);
		Bundle extras = getIntent().getExtras();
		// Without extras the activity finishes at once, and neither the gallery nor the OK button
		// gets set up.
		if (extras == null) {
			finish();
		} else {
			tvTitoloGallery.setText(extras.getString("titolo"));
			// ImageAdapter reads this array for its count and URLs, and the OK handler indexes it
			// with the gallery position.
			this.movieImagesList = extras.getStringArray("POSTER");

			gallery = (Gallery) findViewById(R.id.galleryPoster);
			gallery.setAdapter(new ImageAdapter(this));
			gallery.setPadding(10, 10, 10, 10);
			gallery.setBackgroundColor(Color.LTGRAY);

			butOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The launching intent is reused as the result, so its original extras come
					// back along with NEWPOSTER. An empty list has no selection and returns none.
					Intent poster = getIntent();
					if (gallery.getSelectedItemPosition() != Gallery.INVALID_POSITION) {
						poster.putExtra("NEWPOSTER", movieImagesList[gallery
								.getSelectedItemPosition()]);
						setResult(Activity.RESULT_OK, poster);
					}
					finish();
				}
			});
		}
	}

	/**
	 * The item for each position is the position itself, and the image is fetched from
	 * movieImagesList at that index.
	 */
	public class ImageAdapter extends BaseAdapter {
		
		private Context myContext;
		private AQuery listAq;

		// Konstruktor
		public ImageAdapter(Context c) {
			myContext = c;
			listAq = new AQuery(c);
		}

		@Override
		public int getCount() {
			return movieImagesList.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The scale halves for each step of distance: an offset of 0 gives 1, 1 gives 0.5 and -2
		 * gives 0.25.
		 */
		public float getScale(boolean focused, int offset) {
			float ritorno = (float) (1 / Math.pow(2, Math.abs(offset)));
			return Math.max(0, ritorno);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A new ImageView is set up only when the gallery passes no view to recycle; a
			// recycled view keeps the settings it was given here.
			if (convertView == null) {
				imageView = new ImageView(myContext);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setDrawingCacheEnabled(true);
				imageView.setPadding(30, 8, 30, 8);
			} else {
				imageView = (ImageView) convertView;
			}

			// recycle points the AQuery instance at this row's view before the URL for the
			// position is loaded into it.
			AQuery aq = listAq.recycle(convertView);
			String imageUrl = movieImagesList[position];
			aq.id(imageView).image(imageUrl);

			return imageView;
		}
	}
}
