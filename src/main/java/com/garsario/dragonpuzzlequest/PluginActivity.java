package com.garsario.dragonpuzzlequest;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.garsario.dragonpuzzlequest.googleplus.GooglePlusActivity;
import com.garsario.dragonpuzzlequest.gtoken.GTokenPurchasePostAsynTask;
import com.garsario.dragonpuzzlequest.gtoken.GTokenSigninActivity;
import com.garsario.dragonpuzzlequest.gtoken.GTokenSignupActivity;
import com.garsario.dragonpuzzlequest.gtoken.GetProfilePostAsynTask;
import com.garsario.dragonpuzzlequest.gtoken.Info;
import com.garsario.dragonpuzzlequest.gtoken.PostAsynTask;
import com.garsario.dragonpuzzlequest.gtoken.request.InAppPuchaseRequest;
import com.garsario.dragonpuzzlequest.gtoken.request.ProfileRequest;
import com.garsario.dragonpuzzlequest.prinevia.Pricing;
import com.prinevia.paysdk.Order;
import com.prinevia.paysdk.PaymentResult;
import com.prinevia.paysdk.PrineVia;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

/**
 * The activity the Unity engine runs the game in. The game calls its public methods and
 * gets answers through UnityPlayer.UnitySendMessage.
 */
public class PluginActivity extends Activity {

	public interface Callback {
		void doPurchase();
	}

	public static String mCountryCode;

	// The game's licence key from the Google Play console (base64 RSA public key). The project keeps
	// none, so no purchase passes IabHelper's signature check.
	static final String BASE64_PUBLIC_KEY = "";

	private PluginInterface mPluginInterface;

	// the secret from the PrineVia console that signs this app's orders (its app id is CYPAYSDK_KEY)
	static final String PRINEVIA_APP_SECRET = "YOUR_PRINEVIA_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountryCode = getResources().getConfiguration().locale.getCountry();
		mPluginInterface = new PluginInterface(this, BASE64_PUBLIC_KEY);
		scheduleReminder();
		PrineVia.init(this);
	}

	// The reminder notification (AlarmReceiver) comes once a day
	private void scheduleReminder() {
		PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiver.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, reminder);
	}

	// request code for the game account screens; they hand back gtoken_data and tell Unity themselves
	static final int RC_GTOKEN = 10002;

	public void openGTokenSignIn() {
		startActivityForResult(new Intent(this, GTokenSigninActivity.class), RC_GTOKEN);
	}

	public void openGTokenSignUp() {
		startActivityForResult(new Intent(this, GTokenSignupActivity.class), RC_GTOKEN);
	}

	public void getGTokenProfile() {
		ProfileRequest req = new ProfileRequest();
		req.game_id = Info.GID;
		req.session = Application.getInstance().getSession();
		new GetProfilePostAsynTask(this, Info.URL + ProfileRequest.ENDPOINT, req,
				new GTokenReply("GTokenProfileResult")).execute();
	}

	/** productName is one of gtoken.Pricing.productNames. */
	public void buyGTokenProduct(String productName) {
		InAppPuchaseRequest req = new InAppPuchaseRequest();
		req.game_id = Info.GID;
		req.session = Application.getInstance().getSession();
		req.exchange_option_identifier = productName;
		req.amount = 1;
		new GTokenPurchasePostAsynTask(this, Info.URL + InAppPuchaseRequest.ENDPOINT, req,
				new GTokenReply("GTokenPurchaseResult")).execute();
	}

	// hands the server's reply (the JSON, or "null" when there is none) to Unity
	static class GTokenReply implements PostAsynTask.OnReuqestListener {
		private final String mMethod;

		GTokenReply(String method) {
			mMethod = method;
		}

		public void onError(String data) {
			onResult(data);
		}

		public void onResult(String data) {
			UnityPlayer.UnitySendMessage("Main Camera", mMethod, String.valueOf(data));
		}
	}

	private static final int RC_GOOGLE_PLUS = 9001;

	// The Play Games screen; back sends its PROFILE to Unity
	public void showGooglePlus() {
		startActivityForResult(new Intent(this, GooglePlusActivity.class), RC_GOOGLE_PLUS);
	}

	// The game buys gems by sku (PluginInterface.ITEMS, or the one-time starter offer): the purchase
	// starts once billing is set up and the owned items are read.
	public void buyDragonGems(final String sku) {
		mPluginInterface.destroy();
		mPluginInterface = new PluginInterface(this, BASE64_PUBLIC_KEY, new Callback() {
			public void doPurchase() {
				mPluginInterface.onBuyDragonGemsOffer(sku);
			}
		});
	}

	/** productName is one of prinevia.Pricing.productNames; the outcome comes to onActivityResult. */
	public void buyPrineViaProduct(String productName) {
		Order order = new Order();
		order.setOrderID(UUID.randomUUID().toString());
		order.setProductName(productName);
		order.setAmount(Pricing.productPrices[Arrays.asList(Pricing.productNames).indexOf(productName)]);
		order.setCurrency("USD");
		order.setCountry(mCountryCode);
		order.setAppSecret(PRINEVIA_APP_SECRET);
		order.setCpOrderTime(PrineVia.DATE_FORMAT.format(new Date()));
		PrineVia.pay(this, order);
	}

	/**
	 * Checks with the server a purchase whose PrineViaPurchaseDataCallback (productName, cyOrderId)
	 * the game did not consume; the outcome comes to onActivityResult like a purchase's.
	 */
	public void verifyPrineViaPurchase(String productName, String cyOrderId) {
		Order order = new Order();
		order.setProductName(productName);
		order.setAppSecret(PRINEVIA_APP_SECRET);
		PaymentResult result = new PaymentResult();
		result.setOrder(order);
		result.setCyOrderId(cyOrderId);
		PrineVia.verifyOrder(this, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPluginInterface.handleActivityResult(requestCode, resultCode, data))
			return;
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_GOOGLE_PLUS && resultCode == GooglePlusActivity.RESULT_GOOGLE_PLUS_OK)
			UnityPlayer.UnitySendMessage("Main Camera", "GooglePlusProfileCallback", data.getStringExtra("PROFILE"));
		if (requestCode == PrineVia.REQUEST_PAY_CODE || requestCode == PrineVia.REQUEST_VERIFY_ORDER) {
			if (resultCode == PrineVia.RESULT_PAY_CODE_SUCCESS) {
				PaymentResult result = (PaymentResult) data.getSerializableExtra(PrineVia.EXTRA_PAYMENT_RESULT);
				UnityPlayer.UnitySendMessage("QQShopBuyStoneView", "PrineViaPurchaseDataCallback",
						result.getOrder().getProductName() + "[SPLIT]" + result.getCyOrderId());
			} else {
				UnityPlayer.UnitySendMessage("QQShopBuyStoneView", "PrineViaPurchaseErrorCallback",
						data == null ? "null" : String.valueOf(data.getSerializableExtra(PrineVia.EXTRA_ERROR_CODE)));
			}
		}
	}

	@Override
	protected void onDestroy() {
		mPluginInterface.destroy();
		super.onDestroy();
	}
}
