/*
 * loadImage first asks the cache set up by addImageCache, on the calling thread. On a miss, an
 * AsyncTask downloads the URL, scales the bitmap to an imageSize square and stores it in the
 * cache. Unless exitTasksEarly is set by then, it shows the bitmap with an optional 200 ms fade.
 * Without a cache, every call downloads again.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads channel logos from their URLs into image views, scaled to the logo size, through an
 * {@link ImageCache}.
 */
public class ImageLoader {

	private final int imageSize;
	private ImageCache imageCache;
	private boolean fadeIn = true;
	private boolean exitTasksEarly = false;

	public ImageLoader(Context context, int imageSize) {
		this.imageSize = imageSize;
	}

	/**
	 * Each call builds a new ImageCache over the builder's folder, replacing any earlier one.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.Builder builder) {
		imageCache = new ImageCache(builder);
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	/** While true, logos that finish loading are not shown (the screen is going away). */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void closeCache() {
		if (imageCache != null) {
			imageCache.close();
		}
	}

	public void loadImage(final String url, final ImageView imageView) {
		// A memory hit or a disk decode happens synchronously on the calling thread.
		Bitmap cached = imageCache == null ? null : imageCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						// Scales to imageSize by imageSize whatever the aspect ratio, so 200x100
						// with imageSize 64 becomes 64x64.
						bitmap = Bitmap.createScaledBitmap(bitmap, imageSize, imageSize, true);
						if (imageCache != null) {
							imageCache.put(url, bitmap);
						}
					}
					return bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// exitTasksEarly is read when the download ends, so setting it after the task
				// starts still stops the display.
				if (bitmap != null && !exitTasksEarly) {
					imageView.setImageBitmap(bitmap);
					if (fadeIn) {
						AlphaAnimation fade = new AlphaAnimation(0f, 1f);
						fade.setDuration(200);
						imageView.startAnimation(fade);
					}
				}
			}
		}.execute();
	}
}
