/*
 * Mutable static holders for the payment app ID and two keys, empty until assigned.
 */
package com.game.sdk;

/**
 * 爱贝支付配置，由URL_IAPPPAY_KEY返回填充
 */
public class PayConfig {
    public static String APP_ID = "";
    public static String APPV_KEY = "";
    public static String PLATP_KEY = "";
}
