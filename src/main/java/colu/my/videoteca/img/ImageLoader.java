package colu.my.videoteca.img;

import android.content.Context;
import android.widget.ImageView;

import colu.my.videoteca.service.BitmapManager;

/**
 * Loads the list posters. The adapters hand it an Activity that is never attached, so it uses
 * no service of the context: BitmapManager does the loading.
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	public void DisplayImage(String url, ImageView imageView) {
		BitmapManager.INSTANCE.loadBitmap(url, imageView, 100, 130);
	}
}
