/*
 * Static helpers used across the SDK: device and network facts (country, operator, SIM state, ids,
 * MAC, IP, time zone, language), the app key from manifest meta-data, hex digests, URL building
 * and number formatting. Several lookups keep the first non-empty value in a static field and
 * return it on later calls, so those values are read only once per process. Failures are mostly
 * swallowed: the exception is logged or printed and an empty string, null or a default is
 * returned. getAppId instead throws NullPointerException when no key is found.
 */
package com.prinevia.paysdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prinevia.sdk.LogUtils;
import com.prinevia.sdk.NetworkFileUtils;
import com.prinevia.sdk.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.conn.util.InetAddressUtils;

public class Utils {

	public static final String APP_ID = "com.prinevia.sdk.ApplicationId";
	/**
	 * Per-process caches in which an empty value means not yet known, so a lookup that yields
	 * empty is tried again on the next call.
	 */
	private static String cachedMacAddress = "";
	private static String cachedAppId = "";
	private static String cachedDeviceId = "";
	private static String cachedImei = "";
	private static final String TAG = Utils.class.getName();

	/**
	 * Class.forName also initializes the class when it is found; a missing class prints the stack
	 * trace and yields false.
	 */
	public static boolean isClassAvailable(final String name) {
		try {
			Class.forName(name);
			return true;
		} catch (final ClassNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * The calling thread's stack elements are joined with no separator, logged at debug level
	 * between marker lines, and returned.
	 */
	public static String logStack(String tag) {
		Log.d(tag, "------------------------------------>>>>>>>>");
		StackTraceElement[] elems = Thread.getAllStackTraces().get(
				Thread.currentThread());
		StringBuffer traceBuffer = new StringBuffer();
		for (StackTraceElement e : elems) {
			traceBuffer.append("" + e);
		}
		Log.d(tag, traceBuffer.toString());
		Log.d(tag, "<<<<<<<<<<<------------------------------------");
		return traceBuffer.toString();
	}

	/**
	 * A non-empty countryCode is only trimmed, with no length check. Otherwise the SIM country is
	 * tried, then the locale country, and anything that is not exactly two characters after
	 * trimming becomes US. For example, an empty SIM value with locale country DE gives DE, while
	 * a SIM value of id is returned in lower case.
	 */
	public static String getCountryIso(Context context, String countryCode) {
		LogUtils.log(context,
				"Class : Utils   Method: getCountryIso Context");
		String iso = "";
		if (!TextUtils.isEmpty(countryCode)) {
			// countryCode from app
			iso = countryCode.trim();
		} else {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				iso = manager.getSimCountryIso();
			}

			if (TextUtils.isEmpty(iso)) {
				iso = getLocaleCountry(context);
			}
			iso = iso.trim();
			if (TextUtils.isEmpty(iso) || iso.length() != 2) {
				iso = "US";
			}
		}

		return iso;
	}

	private static String getLocaleCountry(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.locale.getCountry();
	}

	/**
	 * Returns the SIM operator code, or an empty string when no telephony service is returned.
	 */
	public static String getMCCMNC(Context context) {
		String operator = "";
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			operator = manager.getSimOperator();
		}
		return operator;
	}

	public static String getPhoneNumber(Context context) {
		TelephonyManager tMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tMgr.getLine1Number();
	}

	/**
	 * The key comes from the application meta-data entry CYPAYSDK_KEY and is cached after the
	 * first non-empty read; if it is missing or empty, every call throws NullPointerException.
	 */
	public static String getAppId(Context context) {
		LogUtils.log(context, "context");
		if (!TextUtils.isEmpty(cachedAppId)) {
			return cachedAppId;
		}

		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			cachedAppId = bundle.getString("CYPAYSDK_KEY");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			DebugUtils.v(TAG, "NameNotFoundException:" + e.getMessage());
		}

		if (TextUtils.isEmpty(cachedAppId)) {
			throw new NullPointerException(
					"Please check AndroidManifest.xml file if there is a  meta-data tag named com.prinevia.sdk.ApplicationId.");
		} else {
			return cachedAppId;
		}
	}

	/**
	 * Returns cachedDeviceId when it is set; otherwise Settings.Secure.ANDROID_ID as read on this
	 * call.
	 */
	public static String getDeviceId(final Context context) {
		String deviceId;
		if (!TextUtils.isEmpty(cachedDeviceId)) {
			return cachedDeviceId;
		}
		deviceId = Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID);
		return deviceId;
	}

	/**
	 * The Calendar's zone does not affect the output: SimpleDateFormat formats in the default time
	 * zone, so pattern Z yields the device offset, for example +0530, which is split into
	 * GMT+05:30.
	 */
	public static String getTimeZone() {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"),
				Locale.getDefault());
		SimpleDateFormat sdf = new SimpleDateFormat("Z");
		String value = sdf.format(cal.getTime());
		return "GMT" + value.substring(0, 3) + ":" + value.substring(3, 5);
	}

	/**
	 * Only ABSENT and UNKNOWN count as no card; every other state, locked ones included, returns
	 * true.
	 */
	public static boolean isSimCardAvailable(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = telephonyManager.getSimState();
		boolean hasCard = true;

		switch (state) {
		case TelephonyManager.SIM_STATE_ABSENT:
		case TelephonyManager.SIM_STATE_UNKNOWN:
			hasCard = false;
			break;

		default:
			break;
		}

		return hasCard;
	}

	/**
	 * The digest is lowercase hex with two characters per byte, 32 in all; if encoding or the
	 * algorithm fails, null is returned.
	 */
	public static String md5(String input) {
		String md5 = null;

		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes("UTF-8"));
			byte[] messageDigest = digest.digest();

			StringBuilder builder = new StringBuilder(
					2 * messageDigest.length);
			for (byte aMessageDigest : messageDigest) {
				builder.append(String.format("%02x", aMessageDigest & 0xff));
			}
			md5 = builder.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return md5;
	}

	/**
	 * algorithm is the digest algorithm name. Null or "" means SHA-256, and an unknown name
	 * returns null.
	 */
	public static String SHA256(String text, String algorithm) {
		// getBytes uses the platform default charset here, unlike md5, which always encodes as
		// UTF-8.
		byte[] textBytes = text.getBytes();
		String result = null;
		try {
			String algorithmName = algorithm;
			if (algorithm == null || algorithm.equals("")) {
				algorithmName = "SHA-256";
			}
			MessageDigest md = MessageDigest.getInstance(algorithmName);
			md.update(textBytes);
			byte[] textBytesFinal = md.digest();
			result = bytes2Hex(textBytesFinal);
		} catch (NoSuchAlgorithmException e) {

		}
		return result;
	}

	/**
	 * Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 so a leading zero
	 * is kept: byte 0x0a gives 266, then "10a", then "0a".
	 */
	public static String byteArrayToHexString(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	/**
	 * bytes type convert to be string
	 * 
	 * @param b
	 * @return String
	 */
	public static String bytes2Hex(byte[] b) {
		String result = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			// A single digit, such as "f" for byte 0x0f, gets a leading 0, so each byte adds
			// exactly two lowercase characters.
			if (hex.length() == 1) {
				result += '0';
			}
			result += hex;
		}
		return result;
	}

	/**
	 * endpoint is set as an already encoded path and is not escaped again, while each key and
	 * value is percent-encoded by appendQueryParameter. Parameter order follows HashMap iteration
	 * order, which is unspecified.
	 */
	public static String buildURL(String endpoint, HashMap<String, String> param) {
		Uri.Builder builder = new Uri.Builder().encodedPath(endpoint);

		for (Map.Entry<String, String> entry : param.entrySet()) {
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}

		return builder.toString();
	}

	/**
	 * Currencies that format with a fixed locale instead of the device locale; only IDR is listed,
	 * with US grouping.
	 */
	private final static HashMap<String, Locale> currencyLocales = new HashMap<String, Locale>() {
		{
			put("IDR", Locale.US);
		}
	};

	/**
	 * The lookup upper-cases the code, so "idr" matches too; with the US locale, 1234567.5 formats
	 * as "1,234,567.5". A null currency throws NullPointerException.
	 */
	public static String formatCurrencyAmount(String currency, double value) {
		Locale locale = currencyLocales.get(currency.toUpperCase(Locale.US));
		if (locale == null) {
			locale = Locale.getDefault();
		}

		NumberFormat formatter = NumberFormat.getNumberInstance(locale);

		return formatter.format(value);
	}

	/**
	 * A SecurityException is logged and leaves the cache as it was, so the earlier value, empty on
	 * first use, is returned.
	 */
	public static String getMacAddress(final Context context) {
		if (!TextUtils.isEmpty(cachedMacAddress)) {
			return cachedMacAddress;
		}

		try {
			final WifiManager manager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo info = manager.getConnectionInfo();
			cachedMacAddress = info.getMacAddress();
		} catch (SecurityException e) {
			DebugUtils.e(TAG, DebugUtils.printStackTrace(e));
		}

		return cachedMacAddress;
	}

	/**
	 * Uses the same caching as getMacAddress; a SecurityException is printed and the cached value,
	 * empty on first use, is returned.
	 */
	public static String getIMEI(final Context context) {
		if (!TextUtils.isEmpty(cachedImei)) {
			return cachedImei;
		}

		try {
			final TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			cachedImei = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return cachedImei;
	}

	/**
	 * Returns the first non-loopback address of the requested family in interface order,
	 * upper-cased; an IPv6 zone suffix is cut, so FE80::1%WLAN0 becomes FE80::1. No match or any
	 * exception gives an empty string.
	 */
	public static String getIPAddress(boolean useIPv4) {
		String address = "";
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf
						.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
						if (useIPv4) {
							if (isIPv4) {
								return sAddr;
							}
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6
																// zone suffix
								return delim < 0 ? sAddr.toUpperCase()
										: sAddr.substring(0, delim)
												.toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return address;
	}

	/**
	 * Locale.toString gives forms like en_US, and an empty result falls back to en_US.
	 */
	public static String getLanguage() {
		String localeString = Locale.getDefault().toString();
		localeString = TextUtils.isEmpty(localeString) ? "en_US"
				: localeString;
		return localeString;
	}

	/**
	 * Returns the host app's versionName, or an empty string if the package lookup fails.
	 */
	public String getVersionName(Context context) {
		PackageInfo packInfo;
		String sdkVersion = "";
		try {
			packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			sdkVersion = packInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return sdkVersion;
	}


	@SuppressLint("NewApi")
	public static void hideSoftInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// peekDecorView returns null before the window's decor exists, and then there is nothing
		// to hide.
		View view = activity.getWindow().peekDecorView();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	/**
	 * The channel image width plus 32 picks the size: on Wi-Fi and above 160 px it is 256,
	 * otherwise 128. A 140 px dimension gives 172, so 256 on Wi-Fi and 128 off it.
	 */
	public static int getLogoSize(Context context) {
		int width = context.getResources().getDimensionPixelSize(
     		   ResourceUtils.getDimenId(context, "com_prinevia_paysdk_channel_image_width")) + 32;
     	return NetworkFileUtils.isWifiConnected(context) && width > 160 ? 256 : 128;
	}
	
	/**
	 * Uses the default locale's grouping and at most three fraction digits, so 1234.5678 becomes
	 * 1,234.568 in an English locale.
	 */
	public static String formatAmount(double value) {
		NumberFormat nf = NumberFormat.getInstance();
		return nf.format(value);
	}
}
