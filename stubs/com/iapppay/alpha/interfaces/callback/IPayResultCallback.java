/*
 * A plain stand-in for the IAppPay payment SDK's result callback, not that SDK. The stand-in IAppPay answers
 * unpaid unless a test's own call (IAppPay.answerPaid) says paid.
 */
package com.iapppay.alpha.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
