/*
 * Downloads images by URL on a pool of three threads and sets each one on its ImageView on the
 * main thread, scaled to a fixed size. loadBitmap first records which URL each view wants now. A
 * download that fails leaves the view unchanged.
 */
package colu.my.videoteca.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum BitmapManager {
	INSTANCE;

	/**
	 * The URL each view wants now; a view reused for another row takes the new one, and a load
	 * that finishes for the old URL is then dropped.
	 */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public void loadBitmap(final String url, final ImageView imageView, final int width, final int height) {
		imageViews.put(imageView, url);
		// The handler is bound to the main looper, so the view is only touched on the UI thread,
		// whichever thread calls loadBitmap.
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = downloadBitmap(url, width, height);
				handler.post(new Runnable() {
					public void run() {
						// Only the latest URL recorded for the view wins. If a view asks for A and
						// then B, A's bitmap arriving after B's request is dropped.
						if (bitmap != null && url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * Scales to exactly width by height, 100 by 130 for the list posters, whatever the source's
	 * shape. Returns null when decoding fails or any exception is thrown.
	 */
	private Bitmap downloadBitmap(String url, int width, int height) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) return null;
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		} catch (Exception e) {
			Log.w("BitmapManager", "Image not loaded: " + url, e);
			return null;
		}
	}
}
