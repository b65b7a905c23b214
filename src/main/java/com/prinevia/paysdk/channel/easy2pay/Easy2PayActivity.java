/*
 * Reuses Fortumo's whole flow and result handling, replacing only the billing call.
 */
package com.prinevia.paysdk.channel.easy2pay;

import com.easy2pay.Easy2Pay;
import com.prinevia.bean.Price;
import com.prinevia.paysdk.channel.fortumo.FortumoActivity;

/**
 * Easy2Pay channel (66): as {@link FortumoActivity}, billed through Easy2Pay.
 */
public class Easy2PayActivity extends FortumoActivity {

	/**
	 * isSupported is static, so this channel uses Fortumo's own availability check.
	 */
	@Override
	protected boolean pay(String cyOrderId, Price price) {
		return Easy2Pay.pay(this, cyOrderId, price.getAmount(), price.getCurrency());
	}
}
