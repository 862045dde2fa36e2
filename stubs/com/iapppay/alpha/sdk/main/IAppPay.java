/*
 * A plain stand-in for the IAppPay payment SDK, not that SDK: it holds only the members the game SDK calls,
 * talks to nobody, and answers unpaid (code 4 "未支付") unless a test's own call to answerPaid(platpKey)
 * says the next payment is paid; a paid answer is signed with that key (see IAppPayOrderUtils).
 */
package com.iapppay.alpha.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.alpha.interfaces.callback.IPayResultCallback;

public class IAppPay {
    private static String paidKey;

    /** 测试开关：下一次 startPay 回答已支付并用该 key 签名；回答后自动复位，传 null 复位 */
    public static synchronized void answerPaid(String platpKey) {
        paidKey = platpKey;
    }

    private static synchronized String takePaidKey() {
        String key = paidKey;
        paidKey = null;
        return key;
    }

    public static void init(Activity activity, String appId, String unused) {
    }

    /** 结果在主线程回调 */
    public static void startPay(Activity activity, String param, int payMethod, final IPayResultCallback callback) {
        String key = takePaidKey();
        final int code = key == null ? 4 : 0;
        final String sign = key == null ? "" : IAppPayOrderUtils.sign(param + "&paytype=" + payMethod + "&result=0", key);
        final String info = key == null ? "未支付" : "支付成功";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(code, sign, info);
            }
        });
    }
}
