/*
 * Builds toasts with the SDK's own layout, centered on screen. Callers must call show() on the
 * returned toast.
 */
package com.prinevia.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {
	
	public static Toast makeToast(Context context, int resId, int duration) {
		// Resolves the string resource first, then delegates to the text variant.
		return makeToast(context, context.getString(resId), duration);
	}

	public static Toast makeToast(Context context, CharSequence msg, int duration) {
		Toast toast = new Toast(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout params from the layout's root element are not
		// applied.
		View contentView = inflater.inflate(ResourceUtils.getLayoutId(context, "com_prinevia_paysdk_toast"), null);
		TextView textView = (TextView) contentView.findViewById(ResourceUtils.getViewId(context, "com_prinevia_paysdk_toast_content"));
		textView.setText(msg);
		toast.setView(contentView);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}
}
