/*
 * Shows remote images in ImageViews using a memory cache keyed by URL, a file cache keyed by a
 * separate cache key, and a network fetch. DisplayImage records the URL each view last asked for,
 * then either shows a memory hit at once or shows the placeholder and starts a LoadImageTask. The
 * task's background step reads or downloads the cache file, decodes it and stores the bitmap in
 * memory. Its completion step gives the bitmap to the callback or the view only if the view still
 * wants that URL. Each DisplayImage call overwrites callback, activity and placeholderRes.
 */
package net.evneza.instapoker.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.evneza.instapoker.R;

public class ImageLoader {
	final class ImageRequest {
		public String url;
		public ImageView view;

		public ImageRequest(String url, ImageView view) {
			super();
			this.url = url;
			this.view = view;
		}
	}

	final class LoadImageTask extends AsyncTask<Void, Void, Void> {
		ImageRequest request;
		String cacheKey;
		Bitmap bitmap;
		/**
		 * Copied at construction, so a later DisplayImage call that changes the loader's callback
		 * field leaves this task alone.
		 */
		ImageLoadCallback callback;

		@Override
		protected final Void doInBackground(Void... arg0) {

			// Cancellation is checked before the fetch and before the memory cache write, so a
			// task cancelled during the fetch leaves memory untouched.
			if (!isCancelled()) {
				bitmap = downloadBitmap(request.url, cacheKey);

				if (!isCancelled()) {
					memoryCache.put(request.url, bitmap);
					if (!isCancelled()) {

					}
				}
			}
			return null;
		}

		@Override
		protected final void onPostExecute(Void arg0) {
			super.onPostExecute(arg0);

			// A view asked for another URL since this task started keeps that newer image.
			if (!isCancelled() && request.url.equals(imageViews.get(request.view))) {
				if (callback != null) {
					callback.imageLoadedCallback(bitmap, request.view);
				} else {
					// onPostExecute already runs on the main thread, so runOnUiThread runs this at
					// once.
					activity.runOnUiThread(new Runnable() {
						public final void run() {
							request.view.setImageBitmap(bitmap);
						}
					});
				}
			}
		}

		public LoadImageTask(String url, ImageView view,
				ImageLoadCallback callback, String cacheKey) {
			request = new ImageRequest(url, view);
			this.cacheKey = cacheKey;
			this.callback = callback;
		}
	}

	MemoryCache memoryCache = new MemoryCache();
	FileCache fileCache;
	ImageLoadCallback callback;
	Activity activity;
	/**
	 * Weak keys let an entry go when its view is discarded; the value is the URL most recently
	 * requested for that view.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	boolean paused = false;
	int placeholderRes = R.drawable.ic_launcher;

	protected static final String TAG = "IP-ImageLoader";

	public interface ImageLoadCallback {
		public void imageLoadedCallback(Bitmap bitmap, ImageView imageView);
	}

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/**
	 * Returns the started task so the caller can cancel it, or null when the memory cache already
	 * held the bitmap.
	 */
	public LoadImageTask DisplayImage(String url, String cacheKey,
			int placeholderRes, ImageView imageView, Activity activity,
			ImageLoadCallback callback) {
		this.callback = callback;
		this.activity = activity;
		this.placeholderRes = placeholderRes;

		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			// found in memory cache
			imageView.setImageBitmap(bitmap);
		} else {
			// queue item, with the placeholder shown until it arrives
			imageView.setImageResource(placeholderRes);
			LoadImageTask ilt = new LoadImageTask(url, imageView, callback,
					cacheKey);
			ilt.execute();
			return ilt;
		}
		return null;

	}

	public LoadImageTask DisplayImage(String url, String cacheKey,
			int placeholderRes, ImageView imageView, Activity activity) {
		return this.DisplayImage(url, cacheKey, placeholderRes, imageView,
				activity, null);
	}

	private Bitmap downloadBitmap(String url, String cacheKey) {

		// retrieve from file cache
		File f = fileCache.getFile(cacheKey);
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;

		// no file in the cache
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) imageUrl
					.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);

			// The response body streams straight into the cache file, and both streams close
			// before the connection is dropped.
			try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
				Utils.CopyStream(is, os);
			} finally {
				conn.disconnect();
			}
			bitmap = decodeFile(f);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;

	}

	// decodes the image file, returns null if the file does not exist
	static Bitmap decodeFile(File f) {
		Bitmap b = null;
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// This first pass reads only the size into o and allocates no pixels; the second pass
			// decodes the full image without scaling.
			o.inJustDecodeBounds = true;
			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, o);
			}
			// decode with default options
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			try (FileInputStream in = new FileInputStream(f)) {
				b = BitmapFactory.decodeStream(in, null, o2);
			}
		} catch (IOException e) {
		}
		return b;
	}
}
