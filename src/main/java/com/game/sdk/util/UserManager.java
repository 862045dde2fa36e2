/*
 * Keeps the current UserInfo in a process-wide singleton and wraps each SDK server call as a
 * one-line POST through SDKHttp. Each request method either forwards a caller-built string or
 * builds a small JSON object with single-letter keys from TTWAppService's ids and the stored
 * user's name. It then passes that body, along with the caller's OnHttpRequest, to
 * SDKHttp.postStream. Methods that read userInfo.username need setUserInfo to have run first, as
 * SDKLoginActivity does on its login path. When building the JSON throws, the error is printed and
 * no request is sent.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.game.sdk.TTWAppService;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.sdkhttp.SDKHttp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理用户信息
 */

public class UserManager {
    /**
     * The context given on the first initClient call is the one kept; contexts passed to later
     * calls are ignored.
     */
    private Context mContext;
    /**
     * Volatile so that a thread passing the unlocked null check in initClient sees a fully
     * constructed instance.
     */
    private static volatile UserManager mInstance;
    private UserInfo userInfo;

    private UserManager(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked locking: the outer check skips locking once the instance exists, and the
     * inner check, done while holding the SDKHttp.class monitor, stops two racing threads from
     * each creating an instance.
     */
    public static UserManager initClient(Context context) {
        if (null == mInstance) {
            synchronized (SDKHttp.class) {
                if (null == mInstance) {
                    mInstance = new UserManager(context);
                }
            }
        }
        return mInstance;
    }

    public static UserManager getInstance(Context context) {
        return initClient(context);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * 判断用户是否登录
     */
    public boolean checkLogin() {
        // A user counts as logged in only when one is stored and its sign is non-empty;
        // TextUtils.isEmpty treats null and "" alike.
        return !(userInfo == null || TextUtils.isEmpty(userInfo.sign));
    }

    /** 【SDK连接校验】 */
    public void SDKServerPingCheck(Context context, OnHttpRequest onHttpRequest) {
        // The ping sends an empty body; the result comes back only through the callback.
        SDKHttp.getInstance(context).postStream(Constants.URL_SDK_PING, "", onHttpRequest);
    }

    /**
     * 【获取fcm客服电话和QQ】
     */
    public void getTelAndQQ(Context context, OnHttpRequest onHttpRequest) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Keyed by the app id, whereas getPayConfig sends the game id under the same key.
            json.put("a", TTWAppService.appid);
            SDKHttp.getInstance(context).postStream(Constants.URL_GETSERVICE_TELANDQQ, json.toString(), onHttpRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取fcm在拼接好字符订单
     */
    public void toPayOrder(Context context, String paramStr, OnHttpRequest onHttpRequest) {
        // The order string is forwarded exactly as the caller built it.
        SDKHttp.getInstance(context).postStream(Constants.URL_PAY_SUMBIT_ORDER, paramStr, onHttpRequest);
    }

    /**
     * 获取支付配置
     */
    public void getPayConfig(Context context, OnHttpRequest onHttpRequest) {

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("a", TTWAppService.gameid);
            SDKHttp.getInstance(context).postStream(Constants.URL_PAY_CONFIG, json.toString(), onHttpRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /** 【公告】 */
    public void getAnnouncement(Context context, OnHttpRequest onHttpRequest) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("a",  TTWAppService.gameid);
            // Reads the stored user's name, so setUserInfo must have been called with a non-null
            // user.
            json.put("b",  userInfo.username);
            SDKHttp.getInstance(context).postStream(Constants.URL_GAME_ANNOUNCEMENT, json.toString(), onHttpRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * 【礼包列表】
     */
    public void getGameLibaoList(Context context, OnHttpRequest onHttpRequest) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("a", TTWAppService.appid);
            json.put("b", TTWAppService.gameid);
            json.put("c", userInfo.username);
            // Fixed values: d goes out as the number 1 and e as the string "20". JSONObject keeps
            // each type, so the body contains 1 and "20".
            json.put("d", 1);
            json.put("e", "20");
            SDKHttp.getInstance(context).postStream(Constants.URL_GAME_LIBAO, json.toString(), onHttpRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 礼包详情
     */
    public void getGameLibaoDetail(Context context, String libaoId, OnHttpRequest onHttpRequest) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("a", TTWAppService.appid);
            json.put("b", TTWAppService.gameid);
            json.put("c", userInfo.username);
            json.put("d", libaoId);
            // Same endpoint as getGameLibao below; this call always sends 1 in e, while
            // getGameLibao sends the caller's type there.
            json.put("e", 1);
            SDKHttp.getInstance(context).postStream(Constants.URL_GAME_LIBAO_DETAIL, json.toString(), onHttpRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 【领取礼包】
     */
    public void getGameLibao(Context context, String libaoId, String type, OnHttpRequest onHttpRequest) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("a", TTWAppService.appid);
            json.put("b", TTWAppService.gameid);
            json.put("c", userInfo.username);
            json.put("d", libaoId);
            json.put("e", type);
            // Posts to the detail endpoint, with the caller's type string as the only difference
            // from getGameLibaoDetail.
            SDKHttp.getInstance(context).postStream(Constants.URL_GAME_LIBAO_DETAIL, json.toString(), onHttpRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /** 【版本更新】    int    CURRVERSION    是    版本号*/
    public void appUpdateCheck(Context context,  OnHttpRequest onHttpRequest) {
        try {

            PackageManager pm = context.getPackageManager();
            // Reads the host app's own package; if it is not found, the exception is printed and
            // no request is sent.
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext().getPackageName(), 0);

            JSONObject json = new JSONObject();
            json.put("a",  TTWAppService.gameid);
            json.put("b",  TTWAppService.agentid);
            // versionCode is put as an int, so the server receives a JSON number.
            json.put("c",  pi.versionCode);
            SDKHttp.getInstance(context).postStream(Constants.URL_UPDATE_VERSION, json.toString(), onHttpRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 【退出登录】
     */
    public void userLogout(Context context, OnHttpRequest onHttpRequest) {
        // With no stored user, nothing is posted and the callback is never invoked.
        if (userInfo != null) {
            // The body comes from the user's own outInfoToJson, not from a request built here.
            SDKHttp.getInstance(context).postStream(Constants.URL_USER_LOGIN_OUT, userInfo.outInfoToJson().toString(), onHttpRequest);
        }
    }

    /**
     * 【根据IMSI从云端拉取用户信息】
     */
    public void loadOnlineUserInfo(Context context, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(context).postStream(Constants.URL_NEW_IMSI_USERINFO, paramStr, onHttpRequest);
    }

    /**
     * 【用户登录】
     */
    public void userLogin(Context context, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(context).postStream(Constants.URL_OLD_USER_LOGIN, paramStr, onHttpRequest);
    }

    /**
     * 【订单提交】
     */
    public void orderSubmission(Context context, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(context).postStream(Constants.URL_IAPPPAY_SUMBIT, paramStr, onHttpRequest);
    }

    /**
     * 【 获取 PrivateKay   】
     */
    public void getIApppayKey(Context context, OnHttpRequest onHttpRequest) {
        // Sends an empty body, like the ping.
        SDKHttp.getInstance(context).postStream(Constants.URL_IAPPPAY_KEY, "", onHttpRequest);
    }

    /**
     * 【用户注册】
     */
    public void SDKUserRegister(Context context, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(context).postStream(Constants.URL_USER_SDK_REGISTER, paramStr, onHttpRequest);
    }

    /**
     * 【注册获取用户名】
     */
    public void userRegisterGetName(Context context, String paramStr, OnHttpRequest onHttpRequest) {
        SDKHttp.getInstance(context).postStream(Constants.URL_USERNAME_REGISTER_GET_USERNAME, paramStr, onHttpRequest);
    }

    //a.获取验证码
    public void getRegisterIdentification(Context context, String phone, String type, OnHttpRequest onHttpRequest) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // The phone number goes in a and the caller's type in b, both unchecked.
            json.put("a", phone);
            json.put("b", type);
            SDKHttp.getInstance(context).postStream(Constants.URL_PHONE_IDENTIFICATION, json.toString(), onHttpRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /** 【公告】 */
    public void getAnouncement(Context context, int version, String mScheme, final OnHttpRequest onHttpRequest) {

        try {

            // Uses the same endpoint as getAnnouncement but sends a version and scheme instead of
            // the game id and user name.
            JSONObject json = new JSONObject();
            json.put("a", version);
            json.put("b", mScheme);

            SDKHttp.getInstance(context).postStream(Constants.URL_GAME_ANNOUNCEMENT, json.toString(), onHttpRequest);

        } catch (JSONException e) {

            e.printStackTrace();
            // Besides the stack trace, this method also logs the error under the "TAG" tag.
            Log.e("TAG", "获取公告" + e.toString());
        }

    }

}
