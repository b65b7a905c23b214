/*
 * Looks up string values by integer id in a properties asset. getString resolves the asset path,
 * builds a hex key, then tries readProperty, which decrypts the file's first line before parsing,
 * and falls back to readPlainProperty, which parses the file directly. Both readers share one
 * soft-referenced cache of parsed files keyed by the path's hash. getString relies on the static
 * context set by the constructor or getInstance, so one of those must run first.
 */
package com.raldalin.properties;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Properties;

public class PropertyLoader {
	/**
	 * Soft references let the garbage collector drop parsed files under memory pressure; a cleared
	 * entry is reloaded on the next lookup.
	 */
	private static SparseArray<SoftReference<Properties>> cache = new SparseArray<SoftReference<Properties>>();
	private static Context appContext = null;
	public static PropertyLoader instance = null;

	public PropertyLoader(Context context) {
		if (context == null) {
			throw new NullPointerException("the args context is null!");
		}
		appContext = context.getApplicationContext();
	}

	public static PropertyLoader getInstance(Context context) {
		if (instance == null) {
			instance = new PropertyLoader(context);
		}
		return instance;
	}

	private static InputStream toInputStream(String str) {
		ByteArrayInputStream stream = null;
		try {
			// Returns null if encoding fails, which makes the later Properties.load throw and
			// abandons the decrypted read.
			stream = new ByteArrayInputStream(str.getBytes("UTF-8"));
		} catch (Exception e) {
		}
		return stream;
	}

	public static String getString(int key) {
		String result = "";
		String filePath = resolvePath(appContext, "ltad/data");
		try {
			// If readProperty failed to load the file, its null reference throws here and the
			// exception is swallowed, leaving result empty so the plain read runs.
			result = readProperty(appContext, toHexKey(key), "", filePath);
		} catch (Exception e) {
		}
		// fall back to the unencrypted properties format
		if ((result == null) || ("".equals(result))) {
			try {
				// Both readers share the cache entry for this path, so if the decrypted file
				// loaded but lacks the key, this call reuses that same parsed data instead of
				// rereading the asset.
				result = readPlainProperty(appContext, toHexKey(key), "", filePath);
			} catch (Exception e) {
			}
		}
		Log.e("test", "");
		return result;
	}

	// maps each path segment to the hash of "<prefix>_<segment>" and uses that path if the asset exists
	public static String resolvePath(Context context, String filePath) {
		String hashedPath = "";
		String filePrefix = ConfigStore.getInstance(context).getKeyPrefix();
		String[] segments = filePath.split("/");
		if ((segments != null) && (segments.length > 0)){
			for (int i = 0; i < segments.length; i++) {
				hashedPath = hashedPath + String.valueOf((filePrefix + "_" + segments[i]).hashCode()) + "/";
			}
		}
		// For "ltad/data" the loop yields "<h1>/<h2>/", with h1 and h2 the decimal, possibly
		// negative, hashes; this cuts the trailing slash. A path like "/" splits into no segments,
		// so substring on the empty string throws.
		hashedPath = hashedPath.substring(0, hashedPath.length() - 1);
		try {
			// Opening succeeds only if the hashed asset exists; otherwise the original path is
			// returned unchanged.
			context.getAssets().open(hashedPath).close();
			filePath = hashedPath;
		} catch (Exception e) {
		}
		return filePath;
	}

	private static String readProperty(Context context, String key,
			String defaultValue, String filePath) {
		synchronized (PropertyLoader.class) {
			SoftReference<Properties> reference = cache
					.get(filePath.hashCode());
			if ((reference == null)
					|| (reference.get() == null)) {
				try {
					String text = readStream(context.getAssets().open(
							filePath));
					// Only the first line is decrypted; anything after the first newline is
					// ignored.
					int lineEnd = text.indexOf("\n");
					if (lineEnd != -1) {
						text = text.substring(0, lineEnd);
					}
					InputStream inputStream = toInputStream(Decrypter.decrypt(
							"Hello", text));
					Properties properties = new Properties();
					properties.load(inputStream);
					inputStream.close();
					reference = new SoftReference<Properties>(properties);
					cache.put(filePath.hashCode(), reference);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// getProperty with a non-null default never returns null, so trim never sees null; a
			// key absent from the file yields an empty string.
			return reference.get().getProperty(
					key, defaultValue).trim();
		}
	}

	private static String readStream(InputStream inputStream) {
		String text = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int len=0;
		byte[] buffer = new byte[1024];
		try {
			while ((len = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			text = bos.toString(); 
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A failed close discards the text already read, so the caller gets null.
					text = null;
				}
		}
		return text;
		}

	private static String toHexKey(int key) {
		String hexKey = Integer.toHexString(key);
		int length = hexKey.length();
		String prefix = "";
		// Pads to at least six hex digits: 255 gives "ff", padded to "0x0000ff"; an eight-digit id
		// such as 0x7f0a0001 is kept whole, and -1 becomes "0xffffffff".
		if (length < 6) {
			for (int i = 0; i < 6 - length; i++) {
				prefix = prefix + "0";
			}
		}
		return "0x" + prefix + hexKey;
	}

	private static String readPlainProperty(Context context, String key,
			String defaultValue, String filePath) {
		synchronized (PropertyLoader.class) {
			SoftReference<Properties> reference = cache
					.get(filePath.hashCode());
			if ((reference == null)|| (reference.get() == null)) {
				try {
					Properties properties = new Properties();
					InputStream inputStream = context.getAssets().open(filePath);
					properties.load(inputStream);
					inputStream.close();
					reference = new SoftReference<Properties>(properties);
					cache.put(filePath.hashCode(), reference);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return reference.get().getProperty(key,
					defaultValue).trim();
		}
	}
}
