/*
 * Plain holder for a payment error: status, amount, code and message.
 */
package com.game.sdk.domain;

/**
 * 支付错误返回
 */
public class PaymentErrorMsg {
	public int resultCode; // 订单状态
	public int money; // 充值金额
	public int code;
	public String msg;
}
