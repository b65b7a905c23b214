package com.prinevia.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Inline flow for channels 40 to 43: card number and password, as {@link Code10PayFlow}.
 */
public class Code40To43PayFlow extends Code10PayFlow {

	public Code40To43PayFlow(Activity activity, View contentView, Bundle bundle) {
		super(activity, contentView, bundle);
	}
}
