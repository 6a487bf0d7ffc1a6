/*
 * Binds a list of Movie objects to rowfilmcast rows, each showing title and category text and a
 * poster loaded through AQuery. A row is tinted light blue when the local film database already
 * holds a film with the same id_rt. Rows are recycled through a ViewHolder kept in the view's tag,
 * and the database check runs on every getView call.
 */
package colu.my.videoteca;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import colu.my.videoteca.db.DbHelperFilm;
import colu.my.videoteca.model.Movie;
import colu.my.videoteca.util.Utils;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class FilmCastCursorAdapter extends BaseAdapter {

	private ArrayList<Movie> movieList;
	private LayoutInflater mInflater;
	 private AQuery listAq;
	 private Context c;

	public FilmCastCursorAdapter(ArrayList<Movie> movie, Context context ) {
		this.movieList = movie;
		mInflater = LayoutInflater.from(context);
		this.c = context;
		// One AQuery bound to the context; getView rebinds it to each recycled row with recycle.
		listAq = new AQuery(c);
	}

	public int getCount() {
		return movieList.size();
	}

	public Object getItem(int position) {
		return movieList.get(position);
	}

	/**
	 * The row id is simply the list position, not a database key.
	 */
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A row is inflated and its child views are looked up only when the list offers no
		// recycled view; otherwise the holder comes from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.rowfilmcast, null);

			holder = new ViewHolder();

			holder.idRtView = (TextView) convertView.findViewById(R.id.tvFilmCastTitolo);
			holder.titleView = (TextView) convertView.findViewById(R.id.tvFilmCastTitolo);
			holder.categoryView = (TextView) convertView.findViewById(R.id.tvFilmCastNome);

			holder.icon = (ImageView) convertView.findViewById(R.id.ivFilmCastImage);

			holder.poster	=(ImageView) convertView.findViewById(R.id.ivFilmCastPoster);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.idRtView.setText(movieList.get(position).id_rt);
		holder.titleView.setText(movieList.get(position).titolo);
		holder.categoryView.setText(movieList.get(position).categoria);

		AQuery aq = listAq.recycle(convertView);
		
		String thumbnail = movieList.get(position).img_rt;
		
		// An empty img_rt is replaced by Utils.getPosterUrl(), so AQuery always gets a URL; img_rt
		// must not be null.
		if(thumbnail.equals("")){
			thumbnail = Utils.getPosterUrl();
		}
	// check the memory cache first
		Bitmap preset = aq.getCachedImage(thumbnail);
		String imageUrl = thumbnail;
		
		// While the list scrolls fast, only the memory-cached bitmap (possibly null) is shown.
		// Otherwise the URL is loaded with memory and file caching, and the cached bitmap serves
		// as a placeholder.
		if(aq.shouldDelay(convertView, parent, imageUrl, 0F)){//use the cached image while scrolling
			aq.id(holder.poster).progress(R.id.progress1).image(preset);
    	}else{
    		aq.id(holder.poster).progress(R.id.progress1).image(imageUrl, true, true, 0, 0, preset, -1);
    	}

		// The background is set in both branches because a recycled row keeps the colour of the
		// film it showed before.
		if (checkFilmExist(movieList.get(position).id_rt))
			convertView.setBackgroundColor(Color.parseColor("#87CEFA"));
		else
			convertView.setBackgroundColor(Color.WHITE);
		return convertView;
	}
	/**
	 * The cursor count is read before anything is closed.
	 */
	private boolean checkFilmExist(String id_rt) {
		// Each call opens and closes its own helper, so each visible row costs one query per bind.
		boolean isfilmExist=false;
		DbHelperFilm databaseHelper = new DbHelperFilm(c);
		Cursor cursor = databaseHelper.getFilmByIDRT(id_rt);
		if (cursor.getCount()>0)
			isfilmExist=true;
		databaseHelper.close();
		cursor.close();
		return isfilmExist;
	}


	class ViewHolder {
		
		TextView idRtView;
		TextView titleView;
		TextView categoryView;
		
		ImageView icon;
		ImageView poster;
		
	}
}
