package colu.my.videoteca;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import colu.my.videoteca.model.Cast;
import colu.my.videoteca.model.Image;
import colu.my.videoteca.service.BitmapManager;
import colu.my.videoteca.util.Utils;

import java.util.ArrayList;

/**
 * Adapter over an in-memory list of Cast entries; each row shows the TMDB id, name, alias and
 * photo of one person.
 */
public class CastCursorAdapter extends BaseAdapter {
	private Context c;
	/**
	 * The list is not copied; changes made to it by the caller show up after the next
	 * notifyDataSetChanged().
	 */
	private ArrayList<Cast> castList;
	private LayoutInflater mInflater;
	
	public CastCursorAdapter(ArrayList<Cast> cast, Context context) {
		castList = cast;
		mInflater = LayoutInflater.from(context);
		c = context;
	}
	
	@Override
	public int getCount()
	{
		return castList.size();
	}
	

	public Object getItem(int position)
	{
		return castList.get(position);
	}

	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids are stable only while the list is not
		// reordered.
		return position;
	}
	
		
	public View getView(int position, View convertView, ViewGroup parent) {
		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		ViewHolder holder;
		
		// When convertView is not null, we can reuse it directly, there is no need to re-inflate it.
		// We only inflate a new View when the view supplied by ListView is null.
		if (convertView == null) {
			// Inflated with a null parent, so layout params declared on the root of rowcast are
			// ignored.
			convertView = mInflater.inflate(R.layout.rowcast, null);
			
			// Creates a ViewHolder and stores references to the children views
			holder = new ViewHolder();
			holder.linkView = (TextView) convertView.findViewById(R.id.linkcast);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvNomeCast);
			holder.aliasView = (TextView) convertView.findViewById(R.id.tvAliasCast);
			holder.icon = (ImageView) convertView.findViewById(R.id.imgCast);
			holder.formato = (ImageView) convertView.findViewById(R.id.imgEspandi);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		//----------------------------------------------------------------------
		//---------- Riempie la view ------------------------
		holder.linkView.setText("" + (castList.get(position).id_tmdb));
		holder.nameView.setText(castList.get(position).nome);
		holder.aliasView.setText(castList.get(position).alias);
		
		Image image = new Image();
		image.url = castList.get(position).foto;
		
		// An empty photo URL falls back to the generic person image; a null foto would throw here.
		if (image.url.equals("")){
			BitmapManager.INSTANCE.loadBitmap(Utils.getPersonUrl(), holder.icon, 60, 70);
		} else {
			// Only the real-photo branch stores the URL as tag, so a recycled row may keep a tag
			// from an earlier person.
			holder.icon.setTag(image.url);
			BitmapManager.INSTANCE.loadBitmap(image.url, holder.icon, 60, 70);
		}
		//---------------------------------------------------------------------
					
		return convertView;
	}

	/**
	 * Views are looked up once per inflated row and reused on recycling.
	 */
	class ViewHolder {
		TextView linkView;
		TextView nameView;
		TextView aliasView;
		ImageView icon;
		ImageView formato;
	}

}
