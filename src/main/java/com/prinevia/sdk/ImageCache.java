/*
 * A two-level bitmap cache keyed by URL. The first level is an LruCache sized in kilobytes as a
 * fraction of the heap limit; the second is files named by the MD5 of the URL in a folder of the
 * cache directory. get checks memory, then decodes the file and promotes it to memory. put writes
 * both levels, and close clears only memory.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.prinevia.paysdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Channel logos kept in memory and in a folder of the app's cache directory.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> memoryCache;
	private final File diskDir;
	private final Bitmap.CompressFormat compressFormat;

	public ImageCache(Builder builder) {
		// Example: 0.1 of a 64 MB heap (67108864 bytes) is 6553.6 KB, rounded to 6554.
		int maxKb = Math.round(builder.memCacheSizePercent * Runtime.getRuntime().maxMemory() / 1024);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts in KB to match maxKb. The +1 makes each bitmap cost at least 1, so a
				// 100-byte bitmap counts as 1.
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
		diskDir = new File(builder.context.getCacheDir(), builder.uniqueName);
		diskDir.mkdirs();
		compressFormat = builder.compressFormat;
	}

	public Bitmap get(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap == null) {
			// decodeFile gives null for a missing file, so a miss on both levels returns null.
			bitmap = BitmapFactory.decodeFile(new File(diskDir, Utils.md5(url)).getPath());
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
		}
		return bitmap;
	}

	public void put(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
		try {
			FileOutputStream out = new FileOutputStream(new File(diskDir, Utils.md5(url)));
			// Writes at quality 100; with the default JPEG format, transparency is not kept.
			bitmap.compress(compressFormat, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		memoryCache.evictAll();
	}

	public static class Builder {
		private final Context context;
		private final String uniqueName;
		/**
		 * A fraction, not a percent: 0.1 means a tenth of the heap limit.
		 */
		private float memCacheSizePercent = 0.1f;
		public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

		public Builder(Context context, String uniqueName) {
			this.context = context.getApplicationContext();
			this.uniqueName = uniqueName;
		}

		public void setMemCacheSizePercent(float percent) {
			memCacheSizePercent = percent;
		}
	}
}
