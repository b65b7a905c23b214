package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Inline flow for channel 46: card number and password, as {@link Code10PayFlow}.
 */
public class Code46PayFlow extends Code10PayFlow {

	public Code46PayFlow(Activity activity, View contentView, Bundle bundle) {
		super(activity, contentView, bundle);
	}
}
