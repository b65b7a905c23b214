/*
 * Dialog fragment that keeps its host as a FragmentActivity and, at attach time, applies a dialog
 * style found by resource name.
 */
package com.prinevia.sdk;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class ChannelDialogFragment extends DialogFragment{
	
	
	protected FragmentActivity activity;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a FragmentActivity.
		this.activity = (FragmentActivity)activity;
		setStyle(DialogFragment.STYLE_NORMAL, ResourceUtils.getStyleId(activity, "com_mobogenie_paysdk_dialog_payment_channels"));
	}
	
}
