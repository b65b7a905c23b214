/*
 * Stand-in for Google Play's billing service, bound through its intent action, and its purchase
 * screen. It answers unpaid: nothing is owned and a purchase ends without payment. Only a test may
 * set it to paid (setPaid with its own signing key); a purchase is then owned, signed with that key,
 * until it is consumed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class InAppBillingService extends Service {
	static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	// sku -> { purchase json, signature, purchase token }
	private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();
	private static PrivateKey sSigner;

	/** Tests only: a signing key makes purchases paid; null makes the service unpaid again. Either way nothing is owned. */
	public static synchronized void setPaid(PrivateKey signer) {
		sSigner = signer;
		sOwned.clear();
	}

	static synchronized String[] pay(String packageName, String sku, String payload) {
		if (sSigner == null)
			return null;
		try {
			String token = UUID.randomUUID().toString();
			String json = new JSONObject().put("orderId", token).put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", payload).put("purchaseToken", token).toString();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(sSigner);
			signature.update(json.getBytes("UTF-8"));
			String[] purchase = { json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP), token };
			sOwned.put(sku, purchase);
			return purchase;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
			}

			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle bundle = new Bundle();
				synchronized (InAppBillingService.class) {
					if (sOwned.containsKey(sku)) {
						bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
						return bundle;
					}
				}
				Intent screen = new Intent(InAppBillingService.this, BuyActivity.class)
						.putExtra("sku", sku).putExtra("payload", developerPayload);
				bundle.putInt("RESPONSE_CODE", OK);
				bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
				return bundle;
			}

			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
				synchronized (InAppBillingService.class) {
					for (String[] owned : sOwned.values()) {
						data.add(owned[0]);
						signatures.add(owned[1]);
					}
				}
				Bundle bundle = new Bundle();
				bundle.putInt("RESPONSE_CODE", OK);
				bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return bundle;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (InAppBillingService.class) {
					for (Iterator<String[]> it = sOwned.values().iterator(); it.hasNext();) {
						if (it.next()[2].equals(purchaseToken)) {
							it.remove();
							return OK;
						}
					}
				}
				return ITEM_NOT_OWNED;
			}
		};
	}

	/** Google Play's purchase screen: it ends at once, with a payment only when a test set the service to paid. */
	public static class BuyActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			String[] purchase = pay(getPackageName(), getIntent().getStringExtra("sku"), getIntent().getStringExtra("payload"));
			Intent result = new Intent();
			if (purchase == null) {
				setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", USER_CANCELED));
			} else {
				setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", OK)
						.putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
			}
			finish();
		}
	}
}
