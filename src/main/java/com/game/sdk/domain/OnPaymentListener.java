/*
 * Payment callbacks the game supplies: one for success data and one for an error.
 */
package com.game.sdk.domain;

/**
 * 游戏实现的支付回调
 */
public interface OnPaymentListener {
	void paymentSuccess(PaymentCallbackInfo callbackInfo);

	void paymentError(PaymentErrorMsg errorMsg);
}
