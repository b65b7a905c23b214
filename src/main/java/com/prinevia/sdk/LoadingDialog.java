/*
 * Progress dialog centred in its window, whose style, layout and message view are all found by
 * resource name; the message can be set at creation or later.
 */
package com.prinevia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String strMessage) {
		// The style is looked up by name, and a missing name gives id 0.
		this(context, ResourceUtils.getStyleId(context, "com_prinevia_paysdk_custom_progress_dialog"), strMessage);
	}

	public LoadingDialog(Context context, int theme, String strMessage) {
		super(context, theme);
		this.setContentView(ResourceUtils.getLayoutId(context, "com_prinevia_paysdk_customprogressdialog"));
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		// If the layout has no view with this name, the lookup gives null and the message is
		// simply not shown.
		TextView tvMsg = (TextView) this.findViewById(ResourceUtils.getViewId(context, "com_prinevia_paysdk_id_tv_loadingmsg"));
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	public void setMessage(String strMessage) {
		TextView tvMsg = (TextView) this.findViewById(ResourceUtils.getViewId(getContext(), "com_prinevia_paysdk_id_tv_loadingmsg"));
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
	}

	/**
	 * Losing window focus dismisses the dialog, so anything that takes focus from it, such as
	 * another dialog or window, closes it.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus)
			this.dismiss();
	}
}
