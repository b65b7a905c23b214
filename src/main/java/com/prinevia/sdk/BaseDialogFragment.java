package com.prinevia.sdk;

import android.app.Activity;

/**
 * Base of the SDK's payment dialogs: a channel dialog that keeps its host as hostActivity.
 */
public class BaseDialogFragment extends ChannelDialogFragment {

	protected Activity hostActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;
	}
}
