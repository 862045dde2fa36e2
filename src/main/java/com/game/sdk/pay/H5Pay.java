/*
 * Requests a payment order from the server and opens it in an in-app web page. Construction copies
 * the Bundle values, shows a loading dialog and calls payH5(), which builds the same JSON order as
 * the Alipay flow and sends it through UserManager.toPayOrder. When the reply has code 1 and
 * non-empty data, web() launches FloatWebActivity with that data as its url and finishes the host
 * Activity; otherwise the dialog is dismissed and a toast shows the server or network message. The
 * Context must be an Activity because web() casts it to call finish().
 */
package com.game.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import okhttp3.Call;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5支付
 */
public class H5Pay {
    // 上下文
    private Context mContext = null;
    private Bundle bundle = null;

    private String roleid;
    private String roleName;
    private String serverid;
    private String serverName;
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
     * 支付方法
     *
     * @param context 上下文
     * @param bundle  支付参数
     */
    public H5Pay(Context context, Bundle bundle) {
        mContext = context;
        this.bundle = bundle;
        initData(this.bundle);
    }

    private void initData(Bundle bundle) {
        // Shown here and dismissed only in the toPayOrder callbacks, so it stays up while the
        // request is in flight.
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

        payH5();
    }

    /**
     * 调用H5支付
     *
     */
    private void payH5() {
        //生成订单号
        int max = 9999;
        int min = 1000;
        Random random = new Random();
        // Same scheme as the Alipay flow: nextInt(9999) % 9000 + 1000 lies in 1000..9999, e.g.
        // 4321 stays 4321 and 9998 becomes 1998, and the result is appended to the millisecond
        // clock.
        int tempOrderId = random.nextInt(max) % (max - min + 1) + min;
        orderID = "" + System.currentTimeMillis() + tempOrderId;

        //组装json数据
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("a", key);//key
            object.put("b", charge_money);//金额
            object.put("c", UserManager.getInstance(mContext).getUserInfo().username);//用户名
            object.put("d", roleid);//角色id
            object.put("e", serverid);//服务器
            object.put("p", roleName);//rolename
            object.put("q", serverName);//服务器名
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
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // 预订单正常生成
                if (!"".equals(resultCode.data) && resultCode.code == 1) {
					/*打开网页加载支付链接*/
                    web("充值中心", resultCode.data);

                } else {
                    Util.shortToastShow(mContext, resultCode.msg);
                }
            }

            @Override
            public void onFailed(Call call, IOException e) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The "" suffix keeps a null message from reaching the toast as null.
                Util.shortToastShow(mContext, e.getMessage() + "");
                e.printStackTrace();
            }
        });
    }

    private void web(String name, String url) {
        Intent intent_view = new Intent(mContext, FloatWebActivity.class);
        intent_view.putExtra("url", url);
        intent_view.putExtra("title", name);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context; the cast Activity is
        // finished right after launching, so mContext must be an Activity.
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent_view);
        ((Activity) mContext).finish();
    }


}
