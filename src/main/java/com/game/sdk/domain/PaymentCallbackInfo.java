/*
 * Plain holder for a payment result: status code, amount and message.
 */
package com.game.sdk.domain;

public class PaymentCallbackInfo {
	public int resultCode;
	public int money;
	public String msg;
}
