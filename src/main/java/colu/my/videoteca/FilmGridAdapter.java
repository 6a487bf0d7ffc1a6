/*
 * Backs a grid of films, each a map with keys such as "titolo", "man", "id" and "image", showing a
 * title and a poster in each cell. The constructor walks the list once to build the first-letter
 * index used by the fast scroller, and to decode in advance a 100x130 thumbnail for every film
 * marked "MAN", stored in FotoMan by film id. getView then chooses, cell by cell, between that
 * cached thumbnail and the ImageLoader. The ImageLoader fetches the image URL or falls back to the
 * default poster URL from Utils.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import colu.my.videoteca.img.ImageLoader;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class FilmGridAdapter extends BaseAdapter implements SectionIndexer {
	private Context mContext;
	private ArrayList<HashMap<String, Object>> films;

	/**
	 * Thumbnails of "MAN" films keyed by their "id", filled only in the constructor, so films
	 * added to the list afterwards have none here.
	 */
	private HashMap<Long,BitmapDrawable> FotoMan=null;
	public ImageLoader imageLoader;
	public Activity myActivity;
	
	/**
	 * Maps each section key to the lowest position with that key. The key is a title's first
	 * character, or a space for an empty title.
	 */
	private HashMap<String, Integer> alphaIndexer;//for Fast scroller
	private String[] sections; //for Fast scroller

	public FilmGridAdapter(Context c,ArrayList<HashMap<String, Object>> films) {
		mContext = c;
		this.films = films;

		imageLoader=new ImageLoader(new Activity());
		myActivity=(Activity)mContext;

		alphaIndexer = new HashMap<String, Integer>();

		FotoMan = new HashMap<Long,BitmapDrawable>();
		
		int size=films.size();

		// Walking from the end lets earlier positions overwrite later ones. With "Alien" at 0 and
		// "Avatar" at 1, A is set to 1 and then to 0, so each section points at its first film.
		for(int i=size-1;i>=0;i--){
			String element = (String) films.get(i).get("titolo");
			try { 
				alphaIndexer.put(element.substring(0,1), i);
			}catch (StringIndexOutOfBoundsException sioobe){ //se la stringa è vuota inserisci uno spazio
				alphaIndexer.put(" ", i);							 
			}
			String s=(String)films.get(i).get("man");
			// A missing "man" or image, or a failed decode, throws and is swallowed, and that film
			// simply gets no cached thumbnail.
			try {
				if(s.equals("MAN")){
					Long id = (Long) films.get(i).get("id");
					Image image=(Image)films.get(i).get("image");
					String imageUrl=image.url;
					FotoMan.put(id,ridimensionaFoto(imageUrl));
				}
			}
			catch(Exception e){}
		}

		Set<String> sectionLetters = alphaIndexer.keySet();

		// create a list from the set to sort
		Iterator<String> it = sectionLetters.iterator();

		ArrayList<String> sectionList = new ArrayList<String>();
		while(it.hasNext()){
			String s = it.next();
			sectionList.add(s);
		}

		// Strings sort by char value, so the space section sorts first and upper-case letters come
		// before lower-case ones.
		Collections.sort(sectionList);

		sections = new String[sectionList.size()];

		sectionList.toArray(sections);
	}

	@Override
	public int getPositionForSection(int section) {
		int position=0;
		// A section index outside the array keeps the result at 0, the top of the list.
		try {
			String letter = sections[section];
			position = alphaIndexer.get(letter);
		}
		catch(ArrayIndexOutOfBoundsException ai){}
		return position;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
	
    public int getCount() {
        return films.size();
    }

    public Object getItem(int position) {
        return films.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
    	LayoutInflater inflater = (LayoutInflater) mContext.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_grid, parent, false);
			holder = new ViewHolder();
			holder.v = (TextView) convertView.findViewById(R.id.textViewGridTitle);
			holder.icon=(ImageView)convertView.findViewById(R.id.imageViewGridImg);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.v.setText((String)films.get(position).get("titolo"));
		Image image=(Image)films.get(position).get("image");
		String imageUrl="";
		// A missing Image throws here and leaves imageUrl empty, which later selects the default
		// poster.
		try {
			imageUrl=image.url;
		}
		catch(Exception e){}		
		// If "man" is absent, s.equals throws and the catch repeats the non-"MAN" choice: an empty
		// URL shows the default poster, and any other URL is loaded.
		try {
			String s=(String)films.get(position).get("man");
			if(s.equals("MAN")){	
				// A "MAN" film whose stored URL is the default poster has no photo of its own, so
				// it goes through the loader.
				if(imageUrl.equals(Utils.getPosterUrl()))
					imageLoader.DisplayImage(Utils.getPosterUrl(), holder.icon);
				else{
					Long id = (Long) films.get(position).get("id");
					holder.icon.setImageDrawable(FotoMan.get(id));
				}
			}else if(imageUrl.equals(""))
				imageLoader.DisplayImage(Utils.getPosterUrl(), holder.icon);
			else
				imageLoader.DisplayImage(imageUrl, holder.icon);
		}
		catch(Exception e){
			if(imageUrl.equals(""))
				imageLoader.DisplayImage(Utils.getPosterUrl(), holder.icon);
			else
				imageLoader.DisplayImage(imageUrl, holder.icon);
		}

        return convertView;
    }

	private BitmapDrawable ridimensionaFoto(String path){
		BitmapDrawable draw = null;
		if (path == null) {
			return null;
		}
		Bitmap decode=decodeFile(new File(path));
		Bitmap thumb=ThumbnailUtils.extractThumbnail(decode, 100, 130);
		draw=new BitmapDrawable(thumb);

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

			// halve the sample size while both sides stay at least 70 px
			int scale=1;
			// For example, a 1000x600 photo halves to 500x300, 250x150 and 125x75, then 62 falls
			// under 70, so scale stops at 8 and the decode is about 125x75.
			while (o.outWidth/scale/2 >= 70 && o.outHeight/scale/2 >= 70)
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

	class ViewHolder {
		TextView v;
		ImageView icon;
	}
}
