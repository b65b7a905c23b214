package com.garsario.dragonpuzzlequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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

	// signs the PrineVia orders of this app (CYPAYSDK_KEY in the manifest)
	static final String PRINEVIA_APP_SECRET = "dragonpuzzlequest-secret";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCountryCode = getResources().getConfiguration().locale.getCountry();
		PrineVia.init(this);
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
		super.onActivityResult(requestCode, resultCode, data);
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
}
