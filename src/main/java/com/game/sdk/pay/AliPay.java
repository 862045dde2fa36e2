/*
 * Starts an Alipay charge as soon as it is constructed: the constructor copies role, server,
 * product and amount values from the Bundle, shows a loading dialog and calls pay(). pay() builds
 * a JSON order with a locally generated order number and sends it to the server through
 * UserManager.toPayOrder. A successful reply carries the order string, which a background thread
 * passes to PayTask.payV2. The result map comes back through handler on the constructing thread,
 * which reports success or error to ChargeActivity.paymentListener and finishes the host Activity.
 * The Context must be an Activity, since it is cast to one for PayTask and for finish().
 */
package com.game.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import okhttp3.Call;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.TTWAppService;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝
 */
public class AliPay {

    // 支付结果消息码
    private static final int RQF_PAY = 1000;
    // 上下文
    private Context mContext = null;
    private Bundle bundle = null;

    private String roleid;
    private String roleName;
    private String serverid;
    private String serverName;
    /**
     * Amount read from the "money" key, 0 when absent; it is sent as field b and echoed in both
     * the success and the error callback.
     */
    private int charge_money;
    private String productname;
    private String productdesc;
    private String fcallbackurl;
    private String attach;
    private String key;
    private String callbackurl;
    private String orderID;
    private ProgressDialog progressDialog;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs AliPay; that thread must have a Looper, and handleMessage runs there rather than
     * on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY:
                    try {
                        // msg.obj is the Map returned by payV2; any exception in this block,
                        // including a failed cast, skips both the listener call and finish().
                        AliPayResult alipayResult = new AliPayResult(
                                (Map<String, String>) msg.obj);
                        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                        String resultInfo = alipayResult.getResult();
                        String resultStatus = alipayResult.getResultStatus();
                        String memo = alipayResult.getMemo();

                        // Only status "9000" counts as success; every other status goes to
                        // paymentError with the status parsed as its code.
                        if (TextUtils.equals(resultStatus, "9000")) { // 支付成功

							/*回调支付*/
                            PaymentCallbackInfo pci = new PaymentCallbackInfo();
                            pci.money = charge_money;
                            pci.msg = "充值成功";
                            if (null != ChargeActivity.paymentListener) {
                                ChargeActivity.paymentListener.paymentSuccess(pci);
                            }


                        } else {
                            PaymentErrorMsg msg_e = new PaymentErrorMsg();
                            // A status that is null or not a decimal integer makes parseInt throw,
                            // so the catch below is reached and neither paymentError nor finish()
                            // is called.
                            msg_e.code = Integer.parseInt(resultStatus);
                            msg_e.msg = memo;
                            msg_e.money = charge_money;
                            if (null != ChargeActivity.paymentListener) {
                                ChargeActivity.paymentListener.paymentError(msg_e);
                            }
                        }
                        ((Activity) mContext).finish();
                    } catch (Exception e) {
                        break;
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 支付方法
     *
     * @param context 上下文
     * @param bundle  支付参数
     */
    public AliPay(Context context, Bundle bundle) {
        mContext = context;
        this.bundle = bundle;
        initData(this.bundle);

    }

    private void initData(Bundle bundle) {
        // Shown before the order request and dismissed in whichever toPayOrder callback runs;
        // setCanceledOnTouchOutside lets the user close it earlier.
        progressDialog = ProgressDialog.show(mContext, "", "加载中...");
        progressDialog.setCanceledOnTouchOutside(true);
        roleid = bundle.getString("roleid");
        roleName = bundle.getString("roleName");
        serverid = bundle.getString("serverid");
        serverName = bundle.getString("serverName");

        charge_money = bundle.getInt("money", 0);// 充值金额
        productname = bundle.getString("productname");
        productdesc = bundle.getString("productdesc");
        fcallbackurl = bundle.getString("fcallbackurl");
        attach = bundle.getString("attach");
        key = bundle.getString("key");
        callbackurl = bundle.getString("callbackurl");

        // Called last so every field above is set before the order JSON is built.
        pay();
    }

    /**
     * call alipay sdk pay. 调用支付宝支付
     *
     */
    public void pay() {
        //生成订单号
        int max = 9999;
        int min = 1000;
        Random random = new Random();
        // nextInt(9999) yields 0..9998; modulo 9000 plus 1000 maps it to 1000..9999, e.g. 9500
        // gives 500 + 1000 = 1500 and 0 gives 1000. The four digits are appended to the
        // millisecond clock to form orderID.
        int tempOrderId = random.nextInt(max) % (max - min + 1) + min;
        orderID = "" + System.currentTimeMillis() + tempOrderId;

        //组装json数据
        JSONObject object = null;
        try {
            // The object is created before any put, so if a put throws JSONException the partly
            // filled object is still serialized and sent below.
            object = new JSONObject();
            object.put("a", key);//key
            object.put("b", charge_money);//金额
            object.put("c", UserManager.getInstance(mContext).getUserInfo().username);//用户名
            object.put("d", roleid);//角色id
            object.put("p", roleName);//rolename
            object.put("q", serverName);//服务器名
            object.put("e", serverid);//服务器
            object.put("f", TTWAppService.gameid);//游戏id
            object.put("g", orderID);//订单号
            object.put("h", TTWAppService.dm.imeil);//设备id
            object.put("j", TTWAppService.appid);//游戏appid
            object.put("k", TTWAppService.agentid);//代理id
            object.put("l", productname);//商品名称
            object.put("m", productdesc);//商品描述
            object.put("n", attach);//扩展字段
            object.put("o", "");//计费点  目前为空
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //向服务器获取预订单
        UserManager.getInstance(mContext).toPayOrder(mContext, object.toString(), new OnHttpRequest() {
            @Override
            public void onSuccess(final ResultCode resultCode) {
                // Checked before dismissing, since the user may already have closed the dialog by
                // touching outside it.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // 预订单正常生成
                if (!"".equals(resultCode.data) && resultCode.code == 1) {
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask((Activity) mContext);
                            // 调用支付接口，获取支付结果
                            Map<String, String> result = alipay.payV2(resultCode.data, true);
                            // The result map is posted to handler so the listener call and
                            // finish() happen on the handler's thread, not on this worker thread.
                            Message msg = new Message();
                            msg.what = RQF_PAY;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    Util.shortToastShow(mContext, resultCode.msg);
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Appending "" turns a null exception message into the text "null" rather than
                // passing null to the toast.
                Util.shortToastShow(mContext, e.getMessage() + "");
                e.printStackTrace();
            }
        });
    }


}
