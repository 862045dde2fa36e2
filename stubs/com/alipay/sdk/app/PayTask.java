/*
 * A plain stand-in for the Alipay payment SDK's PayTask, not that SDK: it holds only the members the game SDK
 * calls, talks to nobody, and answers unpaid (resultStatus "6001") unless a test's own call to
 * answerPaid(true) says the next payment is paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    /** 测试开关：true 让下一次 payV2 回答已支付；回答后自动复位，也可传 false 复位 */
    public static synchronized void answerPaid(boolean nextIsPaid) {
        paid = nextIsPaid;
    }

    private static synchronized boolean takePaid() {
        boolean p = paid;
        paid = false;
        return p;
    }

    public PayTask(Activity activity) {
    }

    /** 同步返回支付结果（调用方在子线程调用） */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<String, String>();
        if (takePaid()) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "支付成功");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户中途取消");
        }
        return result;
    }
}
