/*
 * Static helpers that check connectivity through ConnectivityManager and append text to, or read
 * text from, files by path. Each write starts its own thread and reports failures only to the
 * stack trace. Reads run on the caller's thread and throw.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public final class NetworkFileUtils {
	
	public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that counts as
        // disconnected.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	/** 获取活动网络信息 */  
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
	
	/** 判断WIFI网络是否可用 */  
	public static boolean isWifiConnected(Context context) {
		NetworkInfo mWiFiNetworkInfo = getActiveNetworkInfo(context);
		// The connection check comes first, so getType runs only after a non-null active network
		// has been seen.
		if(isNetworkConnected(context)) {
			return mWiFiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}
	
	public static void writeFileAsync(final String content, final String path) {
		
		// Null or empty content or path returns at once, and no thread is started.
		if(TextUtils.isEmpty(content) || TextUtils.isEmpty(path)) return ;
		
		new Thread(){
			@Override
			public void run() {
				FileOutputStream fop = null;
				File file;
				try {
					file = new File(path);
					
					// createNewFile does nothing if the file already exists, and the stream opens
					// in append mode, so each call adds to the end of the file rather than
					// replacing it.
					file.createNewFile();
					fop = new FileOutputStream(file, true);
					// getBytes encodes with the platform default charset.
					byte[] text = content.getBytes();
					fop.write(text);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					try {
						if (fop != null) {
							fop.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	public static String readFile(String path) throws IOException{
		File file = new File(path);
		
		// A missing path or a directory returns null rather than throwing, so callers must handle
		// null.
		if (!file.exists() || file.isDirectory())
			return null;
		
		StringBuffer sb = new StringBuffer();
		
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String temp = null;
			temp = br.readLine();
			// Lines are joined with no separator: a file holding "a" and "b" on two lines reads as
			// "ab".
			while (temp != null) {
				sb.append(temp);
				temp = br.readLine();
			}
		}catch(IOException e){
			e.printStackTrace();
			// The rethrown IOException carries only the message, not the original exception as its
			// cause.
			throw new IOException(e.getMessage());
		}finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
