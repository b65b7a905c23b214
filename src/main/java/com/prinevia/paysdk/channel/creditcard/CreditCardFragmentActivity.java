/*
 * Hosts the card payment fragment and turns its answer into this activity's result. onResult maps
 * the fragment's code to an error or a success result and then finishes. When the launching intent
 * has an int extra "tag", the activity skips its own layout and passes that value and the intent
 * straight to onResult. The setters fill the header views that onCreate finds by resource name,
 * and back presses are left to the fragment.
 */
package com.prinevia.paysdk.channel.creditcard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.prinevia.paysdk.PrineVia;
import com.prinevia.sdk.CreditCardFragment;
import com.prinevia.sdk.PaymentFragment;
import com.prinevia.sdk.ResourceUtils;

/**
 * The card screen of channel 65: CreditCardFragment under a header with the order. Returns 200
 * with the result, or 201 with the error ("ec"), to PrineViaMainActivity. A payment the channel
 * dialog's card form already made (extra "tag") is handed back at once.
 */
public class CreditCardFragmentActivity extends FragmentActivity implements PaymentFragment.ActivityResultListener {

	private TextView tipText;
	private TextView amountText;
	private TextView currencyText;
	private TextView productNameText;
	private TextView userNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("tag")) {
			onResult(getIntent().getIntExtra("tag", 0), getIntent());
			return;
		}
		setContentView(ResourceUtils.getLayoutId(this, "com_prinevia_paysdk_creditcard_container"));
		tipText = (TextView) findViewById(ResourceUtils.getViewId(this, "title"));
		amountText = (TextView) findViewById(ResourceUtils.getViewId(this, "com_prinevia_paysdk_amount"));
		currencyText = (TextView) findViewById(ResourceUtils.getViewId(this, "com_prinevia_paysdk_currency"));
		productNameText = (TextView) findViewById(ResourceUtils.getViewId(this, "com_prinevia_paysdk_product_name"));
		userNameText = (TextView) findViewById(ResourceUtils.getViewId(this, "com_prinevia_paysdk_user_name"));
		// After a recreation the fragment manager restores the fragment itself, so one is added
		// only on first creation. It gets all of this activity's extras as its arguments.
		if (savedInstanceState == null) {
			CreditCardFragment fragment = new CreditCardFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(ResourceUtils.getViewId(this, "credit_container"), fragment).commit();
		}
	}

	/** Code 9 carries the error; every other code the result. */
	@Override
	public void onResult(int requestCode, Intent data) {
		// Example: code 9 finishes with RESULT_PAY_CODE_ERROR and the data; any other code,
		// including a tag value on the direct path, finishes with RESULT_PAY_CODE_SUCCESS.
		setResult(requestCode == 9 ? PrineVia.RESULT_PAY_CODE_ERROR : PrineVia.RESULT_PAY_CODE_SUCCESS, data);
		finish();
	}

	/**
	 * Back is not passed to the default handling, so the fragment in credit_container decides
	 * whether the screen closes.
	 */
	@Override
	public void onBackPressed() {
		((PaymentFragment) getSupportFragmentManager().findFragmentById(
				ResourceUtils.getViewId(this, "credit_container"))).handleBackPress();
	}

	public void setTip(String tip) {
		tipText.setText(tip);
	}

	public void setAmount(String amount) {
		amountText.setText(amount);
	}

	public void setCurrency(String currency) {
		currencyText.setText(currency);
	}

	public void setProductName(String productName) {
		productNameText.setText(productName);
	}

	public void setUserName(String userName) {
		userNameText.setText(userName);
	}
}
