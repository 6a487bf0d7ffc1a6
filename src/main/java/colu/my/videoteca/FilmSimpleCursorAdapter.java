/*
 * Backs the film list, rendering each film map as a row with title, category, the "voto" score as
 * text and as stars, a poster, a format icon, and favourite and seen markers. Like the grid
 * adapter, its constructor builds the first-letter fast-scroll index and the thumbnails of "MAN"
 * films. It also decodes one scaled icon for each supported "formato" code into imageFormato.
 * getView only reads these prepared tables and the film map, and nothing is rebuilt when the list
 * changes.
 */
package colu.my.videoteca;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class FilmSimpleCursorAdapter extends BaseAdapter implements SectionIndexer {
	private ArrayList<HashMap<String, Object>> films;
	private LayoutInflater mInflater;
	private Context c;

	private HashMap<Long,BitmapDrawable> FotoMan;
	public ImageLoader imageLoader;
	
	private HashMap<String, Integer> alphaIndexer;//for Fast scroller
	private String[] sections; //for Fast scroller
	/**
	 * Decoded once and shared by every row that shows the favourite or the seen marker.
	 */
	public Drawable immpreferito;
	public Drawable immvisto;
	
	/**
	 * Indexed directly by a film's "formato" code. Only slots 0 to 9 and 77 are filled, and the
	 * rest stay null.
	 */
	public BitmapDrawable []imageFormato=new BitmapDrawable[78];

	public FilmSimpleCursorAdapter(ArrayList<HashMap<String, Object>> films, Context context) {
		this.films = films;
		this.mInflater = LayoutInflater.from(context);
		c=context;
		
		immpreferito=c.getResources().getDrawable(R.drawable.btn_star_big_on_pressed);
		immvisto=c.getResources().getDrawable(R.drawable.eye);
		
		imageLoader=new ImageLoader(new Activity());
		
		imageFormato[0]=setImgFormato(0);
		imageFormato[1]=setImgFormato(1);
		imageFormato[2]=setImgFormato(2);
		imageFormato[3]=setImgFormato(3);
		imageFormato[4]=setImgFormato(4);
		imageFormato[5]=setImgFormato(5);
		imageFormato[6]=setImgFormato(6);
		imageFormato[7]=setImgFormato(7);
		imageFormato[8]=setImgFormato(8);
		imageFormato[9]=setImgFormato(9);
		imageFormato[77]=setImgFormato(77);

		alphaIndexer = new HashMap<String, Integer>();

		FotoMan = new HashMap<Long,BitmapDrawable>();
		
		int size=this.films.size();

		// The reverse walk leaves each first-letter key at its lowest position. For example,
		// "Alien" at 0 and "Avatar" at 1 give A→0, and empty titles fall under a space key.
		for(int i=size-1;i>=0;i--){
			String element = (String) this.films.get(i).get("titolo");
			try { 
				alphaIndexer.put(element.substring(0,1), i);
			}catch (StringIndexOutOfBoundsException sioobe){ //se la stringa è vuota inserisci uno spazio
				alphaIndexer.put(" ", i);							 
			}
			String s=(String)this.films.get(i).get("man");
			// A missing "man", image or id, or a failed decode, throws and is swallowed, so that
			// film has no cached thumbnail.
			try {
				if(s.equals("MAN")){
					Long id = (Long) this.films.get(i).get("id");
					Image image=(Image)this.films.get(i).get("image");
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

		// Char-value order puts the space section first and upper-case letters before lower-case
		// ones.
		Collections.sort(sectionList);

		sections = new String[sectionList.size()];

		sectionList.toArray(sections);
	}

	@Override
	public int getPositionForSection(int section) {
		int position=0;
		try {
			// An out-of-range section index keeps the result at 0.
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			// A row is inflated only when nothing is recycled, and the holder kept as the view's
			// tag spares repeated findViewById calls.
			convertView = View.inflate(c,R.layout.row, null);
			holder = new ViewHolder();
			holder.v7 = (TextView) convertView.findViewById(R.id.votoNum);
			holder.v = (TextView) convertView.findViewById(R.id.titolo);
			holder.v1 = (TextView) convertView.findViewById(R.id.categoria);
			holder.visto=(ImageView) convertView.findViewById(R.id.imgVisto);
			holder.icon=(ImageView)convertView.findViewById(R.id.img);
			holder.formato=(ImageView)convertView.findViewById(R.id.imgFormato);
			holder.preferito=(ImageView)convertView.findViewById(R.id.imgPreferito);
			holder.rating=(RatingBar) convertView.findViewById(R.id.star);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// For a voto of 7.5 this yields the voto string, a space and "7.5/10". The stored value
		// must be a Float for the cast to succeed.
		holder.v7.setText(new StringBuilder(convertView.getResources()
				.getString(R.string.voto)).append(" ")
				.append((Float) films.get(position).get("voto"))
				.append("/10").toString());
		holder.v.setText((String)films.get(position).get("titolo"));
		holder.v1.setText((String)films.get(position).get("categoria"));
		
		// A missing Image throws on .url, is caught, and leaves imageUrl empty, which selects the
		// default poster.
		Image image=(Image)films.get(position).get("image");
		String imageUrl="";
		try {
			imageUrl=image.url;
		}
		catch(Exception e){}
		try {
			String s=(String)films.get(position).get("man");
			
			if(s.equals("MAN")){
				// A "MAN" film whose URL is the default poster has no own photo and goes through
				// the loader like a remote one.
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
			// Reached when "man" is missing, and it repeats the non-"MAN" choice between the
			// default poster and the film's URL.
			if(imageUrl.equals(""))
				imageLoader.DisplayImage(Utils.getPosterUrl(), holder.icon);
			else
				imageLoader.DisplayImage(imageUrl, holder.icon);
		}

		// The "formato" code picks the prebuilt icon. A code with an unfilled slot, such as 12,
		// sets a null drawable and shows no icon.
		holder.formato.setImageDrawable(imageFormato[(Integer)films.get(position).get("formato")]);
		
		holder.rating.setRating((Float) films.get(position).get("voto"));

		// Only the string "1" shows the star. Any other value hides the view with GONE so it takes
		// no space.
		if(films.get(position).get("preferito").equals("1")){
			holder.preferito.setVisibility(View.VISIBLE);
			holder.preferito.setImageDrawable(immpreferito);
		}
		else holder.preferito.setVisibility(View.GONE);
		
		try {
			// A missing "visto" throws on equals and is caught, hiding the marker just like any
			// value other than "true".
			if(films.get(position).get("visto").equals("true")){
				holder.visto.setVisibility(View.VISIBLE);
				holder.visto.setImageDrawable(immvisto);
			}
			else holder.visto.setVisibility(View.GONE);
		}catch(NullPointerException ne){holder.visto.setVisibility(View.GONE);}
		
		// Even positions are white and odd ones light grey. The colour is set on every bind
		// because recycled rows keep their old background.
		if ((position%2)==0) convertView.setBackgroundColor(Color.WHITE); 
		else convertView.setBackgroundColor(Color.LTGRAY);

		return convertView;
	}

	class ViewHolder {
		TextView v;
		TextView v1;
		TextView v7;
		ImageView icon;
		ImageView formato;
		ImageView visto;
		ImageView preferito;
		RatingBar rating;
	}

	private BitmapDrawable setImgFormato(Integer formato){
		Bitmap f=null;
		if(formato==null)formato=0;
		// Codes 6 and 77 share one drawable. A code with no case leaves f null, which
		// ridimensionaFormato turns into a null icon.
		switch(formato){
		case 0:	
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.bluray);
			break;
		case 1:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.dvdvideo);
			break;
		case 2:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.hddvd);
			break;
		case 3:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.divx);
			break;
		case 4:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.vhs);
			break;
		case 5:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.hd);
			break;
		case 6:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.ic_media_video_poster);
			break;
		case 77:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.ic_media_video_poster);
			break;
		case 7:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.mkv);
			break;
		case 8:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.bluray_3d);
			break;
		case 9:
			f=BitmapFactory.decodeResource(c.getResources(),R.drawable.mkv_3d);
			break;
		}
		return ridimensionaFormato(f);
	}

	private BitmapDrawable ridimensionaFormato(Bitmap form){
		BitmapDrawable draw = null;
		if (form == null) {
			return null;
		}
		// Stretches to exactly 60x40 without keeping the aspect ratio, with filtering on for
		// smoother edges.
		Bitmap scaled=Bitmap.createScaledBitmap(form, 60, 40, true);
		draw=new BitmapDrawable(scaled);
		return draw;
	}
	
	private BitmapDrawable ridimensionaFoto(String path){
		BitmapDrawable draw = null;
		if (path == null) {
			return null;
		}
		Bitmap decode=decodeFile(new File(path));
		// extractThumbnail scales and center-crops the decoded photo to exactly 100x130.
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
			// For example, a 1000x600 photo halves to 500x300, 250x150 and 125x75, then 62 drops
			// under 70, so scale is 8 and the decode is about 125x75.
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
}
