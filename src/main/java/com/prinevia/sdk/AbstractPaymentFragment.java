/*
 * Base fragment for payment screens; each subclass must implement isReady to report its readiness.
 */
package com.prinevia.sdk;

import android.support.v4.app.Fragment;

public abstract class AbstractPaymentFragment extends Fragment {
	
	public abstract boolean isReady();
	
}
