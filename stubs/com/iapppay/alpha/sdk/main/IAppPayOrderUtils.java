/*
 * A plain stand-in for the IAppPay payment SDK's result check, not that SDK. The stand-in IAppPay answers
 * unpaid unless a test's own call (IAppPay.answerPaid) says paid; a paid answer's sign text is
 * "<data>&sign=<md5 hex of data + key>", and checkPayResult recomputes that digest with the given key.
 */
package com.iapppay.alpha.sdk.main;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
        try {
            StringBuilder hex = new StringBuilder(data).append(SIGN);
            for (byte b : MessageDigest.getInstance("MD5").digest((data + key).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
