package com.prinevia.sdk;

/**
 * Fortumo API channel (79): the payment SMS to the channel's short code, then the order polling,
 * as {@link SmsVerifyFragment} does them.
 */
public class FortumoPaymentFragment extends SmsVerifyFragment {
}
