/*
 * Binds an image view to a URL. setUrl and setPaused both end in load, which cancels any running
 * download and then shows a cached bitmap, clears the view, marks the URL pending, or starts one
 * LoadImageTask. The task fetches and decodes on a background thread and hands the bitmap back on
 * the UI thread, where it is cached and shown only if the view's url still matches. The task field
 * tracks the single download in flight; load and onPostExecute both clear it, which is how setUrl
 * tells that a repeated URL is already being fetched.
 */
package com.tallazo.android.sleep.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tallazo.android.sleep.utilility.Log;
import com.tallazo.android.sleep.utilility.image.ImageCache;
import com.tallazo.android.sleep.utilility.image.ImageProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows the image at a URL. The image is downloaded off the UI thread, passed
 * through the ImageProcessor if one is set, and kept in the application's ImageCache, so a cached
 * URL shows at once. Rows are recycled: a download only shows if its URL is still the current one.
 * While paused (e.g. during a fling) no download starts; unpausing starts the pending one.
 */
public class AsyncImageView extends ImageView {

	private static final String TAG = "AsyncImageView";

	/**
	 * Applied to both connecting and reading, so a stalled server ends a download after at most 20
	 * s per phase and the view stays blank.
	 */
	private static final int HTTP_TIMEOUT_IN_MS = 20000;

	/**
	 * The URL the view currently wants. A finished task's URL is compared with it to decide
	 * whether its bitmap is shown.
	 */
	private String url;

	private ImageProcessor imageProcessor;

	private boolean paused;

	/**
	 * True when the current URL still has to be downloaded because the view was paused.
	 */
	private boolean pending;

	/**
	 * The one download in flight for the current url, or null. It is set in load and cleared by
	 * load or onPostExecute.
	 */
	private LoadImageTask task;

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageProcessor(ImageProcessor imageProcessor) {
		this.imageProcessor = imageProcessor;
	}

	/**
	 * Shows the image at url, from the cache or once it is downloaded. A null url clears the image.
	 */
	public void setUrl(String url) {
		// The same URL is still downloading for this view.
		if (task != null && TextUtils.equals(url, this.url)) {
			return;
		}
		// Any other value goes through load again, including a repeat of a URL that is cached or
		// already finished. A cached one is then shown without a download.
		this.url = url;
		load();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
		// Pausing alone never cancels a running download. Only resuming with a pending URL
		// restarts loading, e.g. once a fling ends.
		if (!paused && pending) {
			load();
		}
	}

	private void load() {
		// Cleared first so that every path below (null url, cache hit, new task) leaves pending
		// true only when pausing left a download undone.
		pending = false;
		// A download for a previous URL is no longer shown here.
		if (task != null) {
			// cancel(false) does not interrupt the download. Its bitmap then reaches onCancelled
			// and is cached but not shown.
			task.cancel(false);
			task = null;
		}
		if (url == null) {
			setImageDrawable(null);
			return;
		}

		// A cache hit skips both the network and the ImageProcessor, since cached bitmaps were
		// stored after processing.
		Bitmap bitmap = ImageCache.getImageCache(getContext()).get(url);
		if (bitmap != null) {
			setImageBitmap(bitmap);
			return;
		}

		// Do not keep showing a recycled row's old image while this one loads.
		setImageDrawable(null);
		if (paused) {
			pending = true;
		} else {
			// The url and processor are captured in the task, so later setUrl or setImageProcessor
			// calls do not change this download.
			task = new LoadImageTask(url, imageProcessor);
			task.execute();
		}
	}

	/**
	 * Downloads and processes one image in the background; the result goes into the cache on the UI
	 * thread, and into the view if its URL is still the current one.
	 */
	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

		private final String url;

		private final ImageProcessor imageProcessor;

		LoadImageTask(String url, ImageProcessor imageProcessor) {
			this.url = url;
			this.imageProcessor = imageProcessor;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(HTTP_TIMEOUT_IN_MS);
				connection.setReadTimeout(HTTP_TIMEOUT_IN_MS);
				// Any IOException, from opening, an error status or reading, is logged and leaves
				// bitmap null, which onPostExecute ignores.
				InputStream in = connection.getInputStream();
				try {
					// decodeStream returns null for data it cannot decode, so an unreadable body
					// also ends with no image.
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "Error loading image " + url, e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}

			// Processing runs here on the background thread, and only after a successful decode.
			if (bitmap != null && imageProcessor != null) {
				bitmap = imageProcessor.processImage(bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Cleared only while the field still points at this task, so a newer download is never
			// forgotten.
			if (task == this) {
				task = null;
			}
			if (bitmap == null) {
				return;
			}
			// Cached under the task's own URL, so the next load of that URL is a hit.
			ImageCache.getImageCache(getContext()).put(url, bitmap);
			// equals is called on the task's URL, which load guarantees is non-null.
			if (url.equals(AsyncImageView.this.url)) {
				setImageBitmap(bitmap);
			}
		}

		/**
		 * A download that finished after the view moved on to another URL is still cached.
		 */
		@Override
		protected void onCancelled(Bitmap bitmap) {
			if (bitmap != null) {
				ImageCache.getImageCache(getContext()).put(url, bitmap);
			}
		}
	}
}
