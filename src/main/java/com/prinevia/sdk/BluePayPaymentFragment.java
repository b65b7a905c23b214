package com.prinevia.sdk;

/**
 * BluePay channel (71): the payment SMS to the channel's short code, then the order polling, as
 * {@link SmsVerifyFragment} does them.
 */
public class BluePayPaymentFragment extends SmsVerifyFragment {
}
