/*
 * Hosts a payment dialog view and reports the payment outcome to a static OnPaymentListener.
 * onCreate copies the order fields from the launching Intent into a Bundle, hands that Bundle to a
 * PayDialogView and gives the view the same listener. Results arrive in one of two ways. The
 * ReceivePayResult callback maps a response code to success or to an error code. onActivityResult
 * checks a "resultCode" extra for "success". Either path reports the Intent's money amount and
 * then closes the activity, so paymentListener must be set before the activity starts.
 */
package com.game.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.pay.PayDialogView;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class ChargeActivity extends Activity implements
		ReceivePayResult {
	private PayDialogView payView;
	private Bundle bundle;
	public static String isnowpay = "0";
	public static String nowpayCode;
	/**
	 * Static rather than passed in the Intent; onCreate copies it into PayDialogView, and both
	 * result handlers call it directly.
	 */
	public static OnPaymentListener paymentListener;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置对话框范围以外是否关闭界面
		setFinishOnTouchOutside(false);
		Intent intent = this.getIntent();
		// Order data is rebuilt from the Intent extras. Money defaults to 0 when that extra is
		// absent, and fcallbackurl is always sent as an empty string.
		bundle = new Bundle();
		bundle.putString("roleid", intent.getStringExtra("roleid"));
		bundle.putString("roleName", intent.getStringExtra("roleName"));
		bundle.putInt("money", intent.getIntExtra("money", 0));
		bundle.putString("serverid", intent.getStringExtra("serverid"));
		bundle.putString("serverName", intent.getStringExtra("serverName"));
		bundle.putString("productname", intent.getStringExtra("productname"));
		bundle.putString("productdesc", intent.getStringExtra("productdesc"));
		bundle.putString("fcallbackurl", "");
		bundle.putString("attach", intent.getStringExtra("attach"));
		payView = new PayDialogView(this);
		payView.setBundle(bundle);
		// Copies the listener reference as it is now; a listener assigned to ChargeActivity after
		// this line does not reach PayDialogView.
		PayDialogView.paymentListener = paymentListener;
		setContentView(payView);

	}



	@Override
	public void onPause() {
		super.onPause();

	}


	@Override
	public void onResume() {
		super.onResume();
		// Forces the payment view visible on every resume, whatever visibility it had before.
		payView.setVisibility(View.VISIBLE);
	}

	public PayDialogView getPayView() {
		return payView;
	}

	public void setPayView(PayDialogView payView) {
		this.payView = payView;
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the default key handling but always reports the event as unhandled, ignoring the
		// value super returned.
		super.onKeyDown(keyCode, event);
		return false;
	}

	@Override
	public void onIpaynowTransResult(ResponseParams response) {
		// respCode picks the outcome: "00" is success, "02" is cancelled (code 2), "01" is failed
		// (code 1), "03" is undetermined (code 3), and anything else is code -1. Money is re-read
		// from the launching Intent each time, so a missing extra reports 0.
		String respCode = response.respCode;
		String errorCode = response.errorCode;
		String errorMsg = response.respMsg;

		StringBuilder temp = new StringBuilder();
		if ("00".equals(respCode)) {

			temp.append("交易状态:成功");
			PaymentCallbackInfo pci = new PaymentCallbackInfo();
			pci.money = getIntent().getIntExtra("money", 0);
			pci.msg = "支付成功";
			paymentListener.paymentSuccess(pci);

		} else if ("02".equals(respCode)) {
			temp.append("交易状态:取消");
			PaymentErrorMsg msg_e = new PaymentErrorMsg();
			msg_e.code = 2;
			msg_e.msg = "支付取消";
			msg_e.money = getIntent().getIntExtra("money", 0);
			paymentListener.paymentError(msg_e);

		} else if ("01".equals(respCode)) {

			// For a failure the listener receives the built text: the status line, a newline, then
			// the error code followed directly by the reason.
			temp.append("交易状态:失败").append("\n").append("错误码:").append(errorCode)
					.append("原因:" + errorMsg);
			PaymentErrorMsg msg_e = new PaymentErrorMsg();
			msg_e.code = 1;
			msg_e.msg = temp.toString();
			msg_e.money = getIntent().getIntExtra("money", 0);
			paymentListener.paymentError(msg_e);

		} else if ("03".equals(respCode)) {
			temp.append("交易状态:未知").append("\n").append("原因:" + errorMsg);

			PaymentErrorMsg msg_e = new PaymentErrorMsg();
			msg_e.code = 3;
			// The undetermined case sends a fixed message, which tells the caller to check the
			// backend data, rather than the raw response text.
			msg_e.msg = "无法判别充值是否成功！具体请查看后台数据";
			msg_e.money = getIntent().getIntExtra("money", 0);
			paymentListener.paymentError(msg_e);
		} else {

			// Unrecognised codes pass the raw values through, e.g. "respCode=99" on one line and
			// "respMsg=..." on the next.
			temp.append("respCode=").append(respCode).append("\n")
					.append("respMsg=").append(errorMsg);
			PaymentErrorMsg msg_e = new PaymentErrorMsg();
			msg_e.code = -1;
			msg_e.msg = temp.toString();
			msg_e.money = getIntent().getIntExtra("money", 0);
			paymentListener.paymentError(msg_e);
		}
		// Every branch ends here, so the listener is called once per result before the activity
		// closes.
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With no result data nothing is reported and the activity stays open.
		if (null == data) {
		} else {
			Bundle bundle = data.getExtras();
			String respCode = bundle.getString("resultCode");
			// Only a non-empty "resultCode" equal to "success", ignoring case, counts as paid. Any
			// other value, including a missing one, is reported as unpaid with code 3.
			if (!TextUtils.isEmpty(respCode)
					&& respCode.equalsIgnoreCase("success")) {
				PaymentCallbackInfo pci = new PaymentCallbackInfo();
				pci.money = getIntent().getIntExtra("money", 0);
				pci.msg = "支付成功";
				paymentListener.paymentSuccess(pci);

			} else {
				PaymentErrorMsg msg_e = new PaymentErrorMsg();
				msg_e.code = 3;
				msg_e.msg = "未支付";
				msg_e.money = getIntent().getIntExtra("money", 0);
				paymentListener.paymentError(msg_e);

			}
			finish();
		}
	}
}
