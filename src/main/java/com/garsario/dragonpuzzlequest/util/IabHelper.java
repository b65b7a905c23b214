/*
 * Talks to Google Play's in-app billing service for the app. startSetup binds the service and
 * reports whether in-app items are supported. The owned-items query and consume run on worker
 * threads and post their results back through a Handler. launchPurchaseFlow opens the buy screen,
 * and the activity must pass its result to handleActivityResult to finish it. Each outcome is an
 * IabResult, and a purchase is returned only when verifyPurchase accepts its signature with the
 * app's key; the later calls use the service that setup stored, so setup must report success
 * first.
 */
package com.garsario.dragonpuzzlequest.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's helper over Google Play's in-app billing service (version 3): binds the service, reads
 * the items owned, runs a purchase through the activity result, consumes, and accepts only purchases
 * whose signature the app's public key verifies.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Codes the helper makes itself are negative, so they stay apart from the service's own codes;
	 * IabResult counts only 0 as success, so each of these is a failure.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * The Handler is tied to the thread that builds the helper, so that thread needs a Looper (the
	 * main thread has one); worker results are delivered back on it.
	 */
	private final Handler mHandler = new Handler();
	private boolean mDebugLog;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * mRequestCode and mPurchaseListener record the one purchase in flight, so
	 * handleActivityResult can recognise its result.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		mContext = context;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The listener hears either from onServiceConnected once binding completes, or directly
		// below when no billing service resolves or binding fails.
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					// Asks whether in-app items are supported for this package under API version
					// 3. That answer becomes the setup result, and a remote failure becomes
					// IABHELPER_REMOTE_EXCEPTION.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response, "Setup"));
			}

			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		// Binds explicitly to the first service that answers the billing intent.
		if (services.isEmpty() || !mContext.bindService(intent.setClassName(services.get(0).serviceInfo.packageName,
				services.get(0).serviceInfo.name), mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not unbind a connection that was never bound.
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device"));
		}
	}

	public void dispose() {
		logDebug("Disposing.");
		// Unbinds only a connection that setup actually bound. Clearing the listener makes
		// handleActivityResult ignore a late purchase result.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					// Runs on the worker thread because the service call blocks until the service
					// answers.
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt(RESPONSE_CODE);
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// The loop runs only when the service answered OK, so the lists are read only
					// then, and data and signatures are paired by index. Example: with three owned
					// items where the second signature is rejected, the inventory holds two items
					// and the result is still the service's OK.
					for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < data.size(); i++) {
						// A rejected item is logged and skipped rather than failing the whole
						// query.
						if (verifyPurchase(data.get(i), signatures.get(i)))
							inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						else
							Log.w(TAG, "Purchase signature verification failed; not adding item.");
					}
					result = new IabResult(response, "Inventory refresh");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory");
				}
				final IabResult finished = result;
				// The listener runs on the Handler's thread, not on the worker thread.
				mHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(finished, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Constructing buy intent for " + sku);
		IabResult failure;
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Both are stored before the buy screen starts, so its result can be routed back
				// to this listener.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				// The outcome arrives later in the activity's onActivityResult, which must pass it
				// on to handleActivityResult.
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item");
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// On any failure the listener is told at once with no purchase, and nothing waits for an
		// activity result.
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(failure, null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning false leaves a result with another request code, or one with no purchase
		// pending, to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before reporting, so the same purchase is never reported twice.
		mPurchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result"), null);
			return true;
		}
		// A missing response code counts as OK, so the activity result code decides the outcome.
		int response = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// Example: the user backs out, so resultCode is RESULT_CANCELED and the response is 0,
			// which gives IABHELPER_USER_CANCELLED (-1005). A non-zero service response is passed
			// through unchanged.
			listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_USER_CANCELLED : response,
					"Purchase not completed (result code " + resultCode + ")"), null);
			return true;
		}
		if (!verifyPurchase(purchaseData, signature)) {
			Log.e(TAG, "Purchase signature verification FAILED.");
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed"), null);
			return true;
		}
		try {
			// Only a verified purchase gets here. JSON that lacks productId or purchaseToken makes
			// the Purchase constructor throw, and that is reported as IABHELPER_BAD_RESPONSE.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData, signature));
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					// The purchase is consumed by its token. The response, or
					// IABHELPER_REMOTE_EXCEPTION, is posted back to the Handler's thread.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	// true only when the app's public key verifies the signature over the purchase data
	private boolean verifyPurchase(String purchaseData, String signature) {
		// An empty key, empty data or empty signature is rejected at once, without running the
		// check.
		if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature))
			return false;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is a base64 X.509 public key, and the signature is SHA1withRSA over the
			// UTF-8 bytes of the exact purchase JSON.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(purchaseData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			// Any failure, such as malformed base64 or an unusable key, counts as not verified.
			Log.e(TAG, "Signature check failed: " + e);
			return false;
		}
	}
}
