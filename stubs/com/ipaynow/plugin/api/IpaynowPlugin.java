/*
 * A plain stand-in for the iPayNow payment plugin, not that plugin: it holds only the members the game SDK
 * calls, talks to nobody, and answers unpaid (respCode "02", cancelled) unless a test's own call to
 * answerPaid(true) says the next payment is paid, or answerFailed() that it fails (respCode "01").
 */
package com.ipaynow.plugin.api;

import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static String next = "02";
    private ReceivePayResult receiver;

    /** 测试开关：true 让下一次 pay 回答已支付；回答后自动复位，也可传 false 复位 */
    public static synchronized void answerPaid(boolean nextIsPaid) {
        next = nextIsPaid ? "00" : "02";
    }

    /** 测试开关：让下一次 pay 回答交易失败（"01"）；回答后自动复位 */
    public static synchronized void answerFailed() {
        next = "01";
    }

    private static synchronized String takeAnswer() {
        String answer = next;
        next = "02";
        return answer;
    }

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receivePayResult) {
        this.receiver = receivePayResult;
        return this;
    }

    /** 结果在主线程交给接收者 */
    public void pay(String order) {
        final ReceivePayResult target = receiver;
        final ResponseParams response = new ResponseParams();
        response.respCode = takeAnswer();
        response.errorCode = "01".equals(response.respCode) ? "PE002" : "";
        response.respMsg = "00".equals(response.respCode) ? "支付成功" : "01".equals(response.respCode) ? "余额不足" : "用户取消支付";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onIpaynowTransResult(response);
                }
            }
        });
    }
}
