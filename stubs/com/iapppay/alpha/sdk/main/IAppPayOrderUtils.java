/*
 * A plain stand-in for the IAppPay payment SDK's result check, not that SDK. The stand-in IAppPay answers
 * unpaid unless a test's own call (IAppPay.answerPaid) says paid; a paid answer's sign text is
 * "<data>&sign=<md5 hex of data + key>", and checkPayResult recomputes that digest with the given key.
 */
package com.iapppay.alpha.sdk.main;

import com.game.sdk.util.Md5Util;

public class IAppPayOrderUtils {
    private static final String SIGN = "&sign=";

    public static boolean checkPayResult(String sign, String key) {
        if (sign == null || key == null || key.isEmpty()) {
            return false;
        }
        int at = sign.lastIndexOf(SIGN);
        return at > 0 && sign.equals(sign(sign.substring(0, at), key));
    }

    /** 签名文本：数据 + "&sign=" + md5(数据 + key) */
    static String sign(String data, String key) {
        return data + SIGN + Md5Util.md5(data + key);
    }
}
