/*
 * Acts as the game-facing entry point of the SDK: a lazily created singleton that starts and binds
 * TTWAppService, then drives login, payment, logout and shutdown through UserManager requests
 * whose callbacks open SDK activities and dialogs. Construction starts a chain of server calls: a
 * ping that may show a blocking maintenance dialog, then contact details and an update check that
 * can block login. A successful login, reported back through a listener handed to
 * SDKLoginActivity, creates the floating view and fetches announcements. State is shared mostly
 * through static fields here and on TTWAppService, SDKLoginActivity and ChargeActivity, and the
 * floating-view calls do nothing until the service connection has delivered ttwAppService.
 */
package com.game.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;

import okhttp3.Call;

import com.game.sdk.domain.Announcement;
import com.game.sdk.domain.AnnouncementType;
import com.game.sdk.domain.AppDownLoad;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.ui.AnnouncementDialog;
import com.game.sdk.ui.AppUpdateDialog;
import com.game.sdk.ui.ChargeActivity;
import com.game.sdk.ui.LogoutDialog;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.ui.WeiHuDialog;
import com.game.sdk.util.Logger;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TTWSDKManager
{
    // 声明程序上下文
    private static Context mContext;
    /**
     * Public static fields not read or written by any method in this class.
     */
    public static String messageUrl = "";
    public static String listUrl = "";
    public static String noticeUrl = "";
    public static boolean hasMessage = false;
    /**
     * Singleton holder; recycle sets it back to null so that the next getInstance builds a fresh
     * manager, rebinds the service and reruns the startup checks.
     */
    private static TTWSDKManager instance = null;
	/**
	 * Filled only by the ServiceConnection callbacks, so it stays null from bindService until
	 * onServiceConnected runs and again after a disconnect; every float-view call checks it first.
	 */
	private TTWAppService ttwAppService;
    /**
     * Assigned inside the announcement callback when personal announcements are present.
     */
    private SharedPreferences mSharePre;
    //独立完全注销Dialog
    private LogoutDialog logoutDialog = null;
    /**
     * Created at most once; after the first forced-update dialog exists, later update checks still
     * set isHaveAppupdate but show nothing new.
     */
    private AppUpdateDialog appUpdateDialog = null;

    /**
     * Set by appUpdateCheck when the server reports a required newer version; while true,
     * showLogin returns at once without any message.
     */
    private boolean isHaveAppupdate = false;
    /**
     * Compared against the server's versionId; no method in this class assigns it.
     */
    private int appVersionCode;
    private String appPackageName;
    /**
     * Holds the boolean returned by bindService and guards every unbindService call, because
     * unbinding a connection that is not bound makes Android throw IllegalArgumentException.
     */
    private boolean isBind = false;

    /**
     * Reached only from syncInit, which has already stored the context in the static mContext that
     * init relies on.
     */
    private TTWSDKManager(Context context)
    {
        // Starts the service from the caller's context; init then starts it again through
        // mContext, which is the same object here.
        TTWAppService.startService(context);

        init();
    }

    /**
     * 初始化配置
     */
    private void init()
    {
        //启动服务
        TTWAppService.startService(mContext);
        // BIND_AUTO_CREATE lets the binding create the service if it is not running; the
        // connection result arrives later on mService, not here.
        isBind = mContext.bindService(new Intent(mContext, TTWAppService.class), mService, Context.BIND_AUTO_CREATE);
        //获得游戏编号与渠道号
        Util.getGameAndAppId(mContext);
        // Device details are built once per manager and published through the static
        // TTWAppService.dm for code outside this class to read.
        DeviceMsg dm = new DeviceMsg();
        dm.imeil = Util.getDeviceId(mContext);
        // Joins the OS release straight onto the prefix, so a release of "10" gives "android10".
        dm.deviceinfo = "android" + android.os.Build.VERSION.RELEASE ;
        dm.userua = Util.getUserUa(mContext);
        TTWAppService.dm = dm;
        /** 检测服务器 */
        SDKServerPingCheck();

    }

    /**
     * Synchronized so two threads that both see a null instance in getInstance cannot build two
     * managers; the inner null check is what makes the second caller reuse the first one's result.
     */
    private static synchronized void syncInit(Context context)
    {
        // 初始化
        if (instance == null)
        {
            // Must be stored before the constructor runs, because init and its server calls use
            // mContext rather than the constructor argument.
            mContext = context;
            instance = new TTWSDKManager(context);
        }
    }

    /**
     * 获取TTWSDKManager实例
     */
    public static TTWSDKManager getInstance(Context context)
    {
        // Unsynchronized fast path; only the first call's context is kept, and contexts passed by
        // later calls are ignored.
        if (instance == null)
        {
            syncInit(context);
        }
        return instance;
    }

    /**
     * 用户登录
     */
    public void showLogin(Context context, final boolean isShowQuikLogin , final OnLoginListener loginlist)
    {
        // A required update found by appUpdateCheck blocks login entirely, with no toast shown to
        // the caller.
        if(isHaveAppupdate == true)
            return;
        if (!Util.isNetWorkConneted(context))
        {
            // With no network the login listener is never called.
            Util.shortToastShow(context, "网络连接错误，请检查网络");
        }
        else
        {
            try
            {
                // Any existing session is cleared and its floating view removed before the login
                // screen opens, so each call starts a fresh login.
                if(UserManager.getInstance(context).checkLogin())
                {
                    UserManager.getInstance(context).setUserInfo(null);
                    removeFloatAllView();
                }
                // Checked again after the clear above; the login screen opens only if UserManager
                // now reports no logged-in user.
                if (!UserManager.getInstance(context).checkLogin())
                {
                    // The listeners are passed through static fields on the activity rather than
                    // the Intent, so a later showLogin replaces the listeners of any earlier one.
                    SDKLoginActivity.onLoginListener = loginlist;
                    SDKLoginActivity.onLoginFloatShowListener = onLoginFloatShowListener;
                    Intent intent = new Intent(mContext, SDKLoginActivity.class);
                    intent.putExtra("isExit", false);
                    // NEW_TASK lets the activity start from a non-Activity context such as the
                    // application context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
            catch (Exception e)
            {
                // Any failure while clearing the session or starting the activity is only printed;
                // the listener is not told.
                e.printStackTrace();
            }
        }
    }

    /**
     * Callback that SDKLoginActivity uses to tell the manager whether login succeeded, so the
     * manager can follow up with its own post-login work.
     */
    public interface OnLoginFloatShowListener
    {
        public void loginSuccessFloatEvent(boolean isLoginSuccess);
    }

    /**
     * Post-login step: if the user is logged in, creates the floating view when the service is
     * bound and then requests announcements; a failed login does nothing.
     */
    private OnLoginFloatShowListener onLoginFloatShowListener = new OnLoginFloatShowListener()
    {
        @Override
        public void loginSuccessFloatEvent(boolean isLoginSuccess)
        {
            if (isLoginSuccess)
            {
                if(UserManager.getInstance(mContext).checkLogin())
                {
                    // If the service connection has not arrived yet, no floating view is created
                    // here, but announcements are still fetched.
                    if(ttwAppService != null)
                    {
                        ttwAppService.createFloatView(mContext);
                    }
                    getAnnouncement();
                }
            }
        }
    };

    /**
     * 充值
     */
    public void showPay(Context context, final String roleid, final String roleName, final String money, final String serverid, final String serverName, final String productname, final String productdesc, final String attach, final OnPaymentListener payListener)
    {
        if (!Util.isNetWorkConneted(context))
        {
            Util.shortToastShow(context, "网络连接错误，请检查网络");
        }
        else
        {
            // Login is checked against the static mContext, not the caller's context, before any
            // request is made.
            if(!UserManager.getInstance(mContext).checkLogin())
            {
                Util.shortToastShow(context, "请先登录！");
                return;
            }
            // matches() tests the whole string, so "100" passes while "10.5", "-5" and "" are
            // rejected with a toast.
            if (money == null || "".equals(money) || !money.matches("[0-9]+"))
            {
                Util.shortToastShow(context, "请输入金额,金额为数字");
                return;
            }
            // Payment channels are fetched from the server on every call; the charge screen opens
            // only once that request succeeds.
            UserManager.getInstance(mContext).getPayConfig(mContext, new OnHttpRequest()
            {

                @Override
                public void onSuccess(ResultCode resultCode)
                {
                    // When the code is not 1 or data is empty, the request ends silently with no
                    // toast and no listener call.
                    if (!"".equals(resultCode.data) && resultCode.code == 1)
                    {
                        Gson gson = new Gson();
                        // The JSON array is parsed into the static TTWAppService.channels,
                        // overwriting the list from any earlier payment.
                        TTWAppService.channels = gson.fromJson(resultCode.data, new TypeToken<List<GamePayResult>>()
                        { }.getType());
                        if(TTWAppService.channels != null)
                        {
                            // Safe to parse here only because the regex above already limited
                            // money to digits; it is passed on to the activity as an int.
                            int moneys = Integer.parseInt(money);
                            // Like the login listener, the payment listener is handed over through
                            // a static field before the activity starts.
                            ChargeActivity.paymentListener = payListener;
                            Intent intent = new Intent(mContext, ChargeActivity.class);
                            intent.putExtra("roleid", roleid);
                            intent.putExtra("roleName", roleName);
                            intent.putExtra("money", moneys);
                            intent.putExtra("serverid", serverid);
                            intent.putExtra("serverName", serverName);
                            intent.putExtra("productname", productname);
                            intent.putExtra("productdesc", productdesc);
                            // The callback URL is always sent empty from this path.
                            intent.putExtra("fcallbackurl", "");
                            intent.putExtra("attach", attach);
                            context.startActivity(intent);
                        }
                        else
                        {
                            // Reached when Gson returns null for the data.
                            Util.shortToastShow(mContext, "暂无可用支付方式");
                        }
                    }
                }

                @Override
                public void onFailed(Call call, IOException e)
                {
                    // Network failures show the exception message as a toast; the payment listener
                    // is not called.
                    Util.shortToastShow(mContext, e.getMessage() + "");
                    e.printStackTrace();
                }

            });

        }

    }

    /**
     * 显示悬浮窗
     */
    public void showFloatView()
    {
        // Does nothing until the service is connected; the same guard applies to hideFloatView and
        // removeFloatAllView.
        if(ttwAppService != null)
        {
            ttwAppService.showFloatView();
        }
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloatView()
    {
        if(ttwAppService != null)
        {
            ttwAppService.hideFloatView();
        }
    }


    /**
     * 删除小悬浮窗
     */
    public void removeFloatAllView()
    {
        if(ttwAppService != null)
        {
            ttwAppService.removeFloatView();
        }
    }
    /**
     * 注销用户
     */
	public void logoutUser(final OnLogoutListener onlogoutlistener)
	{
        // Offline, only a toast is shown and onlogoutlistener is never called, so callers cannot
        // rely on it always firing.
        if (!Util.isNetWorkConneted(mContext))
        {
            Util.shortToastShow(mContext, "网络连接错误，请检查网络");
        }
        else
        {
            if(UserManager.getInstance(mContext).checkLogin())
            {
                // The server logout runs first; the local floating view and login screen are only
                // touched after it answers.
                UserManager.getInstance(mContext).userLogout(mContext, new OnHttpRequest()
                {
                    @Override
                    public void onSuccess(ResultCode resultCode)
                    {
                        // Code 1 means the server accepted the logout; the floating view is
                        // removed and the login screen reopens with isExit set to true.
                        if (resultCode.code == 1)
                        {
                            //用户注销成功
                            removeFloatAllView();
                            Intent intent2 = new Intent(mContext, SDKLoginActivity.class);
                            intent2.putExtra("isExit", true);
                            // Started from mContext without FLAG_ACTIVITY_NEW_TASK, unlike the
                            // Intent in showLogin.
                            mContext.startActivity(intent2);
                        }
                        else
                        {
                            Util.shortToastShow(mContext, "网络连接错误，请检查网络");
                        }
                        // The listener fires after both the success and the failure branch of the
                        // server answer.
                        onlogoutlistener.logoutEvent();
                    }

                    @Override
                    public void onFailed(Call call, IOException e)
                    {
                        Logger.msg( "sdkautologin:" + e.getLocalizedMessage());
                        Util.shortToastShow(mContext, e.getMessage() + "");
                        e.printStackTrace();
                        onlogoutlistener.logoutEvent();
                    }

                });
            }
            else
            {
                // A user who is not logged in gets the listener callback straight away with no
                // server call.
                onlogoutlistener.logoutEvent();
            }

        }
	}
	
    /**
     * 回收资源和服务器通信,退出程序。
     */
    public void recycle(final OnLogoutListener onlogoutlistener)
	{
        // Offline, nothing is torn down: the service stays bound and running and the listener is
        // not called.
        if (!Util.isNetWorkConneted(mContext))
        {
            Util.shortToastShow(mContext, "网络连接错误，请检查网络");
        }
        else
        {
            if(UserManager.getInstance(mContext).checkLogin())
            {
                // Sends the server logout; a successful answer clears local user data, tears down
                // the binding if still bound, stops the service, calls the listener and ends the
                // process.
                UserManager.getInstance(mContext).userLogout(mContext, new OnHttpRequest()
                {
                    @Override
                    public void onSuccess(ResultCode resultCode)
                    {
                        if (resultCode.code == 1)
                        {
                            UserManager.getInstance(mContext).setUserInfo(null);
                            // By the time this callback runs the teardown below may already have
                            // happened; the isBind guard keeps it from unbinding a second time.
                            if(isBind)
                            {
                                removeFloatAllView();
                                mContext.unbindService(mService);
                                isBind = false;
                                instance = null;
                                ttwAppService = null;
                            }
                            TTWAppService.stopService(mContext);
                            onlogoutlistener.logoutEvent();
                            // Terminates the whole app process, so nothing after the listener call
                            // runs.
                            System.exit(0);
                        }
                        else
                        {
                            // On any code other than 1 only a toast is shown; the listener is not
                            // called and the process is not ended.
                            Util.shortToastShow(mContext, "网络连接错误，请检查网络");
                        }
                    }

                    @Override
                    public void onFailed(Call call, IOException e)
                    {
                        Util.shortToastShow(mContext, e.getMessage() + "");
                        e.printStackTrace();
                        onlogoutlistener.logoutEvent();
                    }

                });
            }
            else
            {
                onlogoutlistener.logoutEvent();
            }
            // Runs as soon as userLogout returns, whether or not its callback has fired yet, so
            // the service is unbound, the singleton dropped and the service stopped in every
            // online path.
            if(isBind)
            {
                removeFloatAllView();
                mContext.unbindService(mService);
                isBind = false;
                // Clearing the singleton means the next getInstance builds a new manager and
                // repeats the startup checks.
                instance = null;
                ttwAppService = null;
            }
            TTWAppService.stopService(mContext);
        }
	}

    /**
     * 独立用户注销接口
     */
    public void onKeyDownEvent(final OnLogoutListener onlogoutlistener) {
        // Looks up the style by name at runtime; if the resource does not exist getIdentifier
        // returns 0 and the dialog is built with that value.
        int style_id = mContext.getResources().getIdentifier( "customDialog", "style", mContext.getPackageName());
        // The dialog is built once and reused, so only the listener from the first call is
        // attached to it; listeners passed later are ignored.
        if(logoutDialog == null)
            logoutDialog = new LogoutDialog(mContext, style_id , onlogoutlistener);
        logoutDialog.show();
    }

    /**
     * Links the bound service to this manager: connecting stores the service object used by all
     * float-view methods, and disconnecting clears it.
     */
    private final ServiceConnection mService = new ServiceConnection()
    {
        public void onServiceDisconnected(ComponentName className)
        {
            ttwAppService = null;
        }

        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // The binder is cast to TTWAppService.FloatViewBinder, so the service bound in init
            // must return that binder type.
            ttwAppService = ((TTWAppService.FloatViewBinder) service).getsService();
        }
    };

    /** 检测服务器(维护、或无法连接、升级) */
    private void SDKServerPingCheck()
    {
        // First step of the startup chain; the contact-details and update requests are sent only
        // from its success callback.
        UserManager.getInstance(mContext).SDKServerPingCheck(mContext, new OnHttpRequest()
        {
            @Override
            public void onSuccess(ResultCode resultCode)
            {
                if(resultCode != null)
                {
                    // Code 1 means the server reports maintenance: a dialog that cannot be
                    // dismissed shows the server message, and the return skips the remaining
                    // startup checks.
                    if(resultCode.code == 1)
                    {
                        int style_id = mContext.getResources().getIdentifier( "customDialog", "style", mContext.getPackageName());
                        WeiHuDialog weiHuDialog = new WeiHuDialog(mContext , style_id);
                        weiHuDialog.setWeiHuTiShiStr(resultCode.msg);
                        weiHuDialog.setCancelable(false);
                        weiHuDialog.show();
                        return;
                    }
                }
                else
                {
                    // A null result only shows a toast and then falls through, so the contact and
                    // update checks still run.
                    Util.shortToastShow(mContext, "ResultCode is null of URL_SDK_PING");
                }
                getTelAndQQ();
                appUpdateCheck();
            }

            @Override
            public void onFailed(Call call, IOException e)
            {
                // On a network failure the chain stops here; neither contact details nor the
                // update check are requested.
                Logger.msg( "sdkserverping:" + e.getLocalizedMessage());
                Util.shortToastShow(mContext, e.getMessage() + "");
                e.printStackTrace();
            }

        });
    }

    /**检测新版本更新情况*/
    private void appUpdateCheck()
    {
        UserManager.getInstance(mContext).appUpdateCheck(mContext, new OnHttpRequest()
        {
            @Override
            public void onSuccess(ResultCode resultCode)
            {
                // Copies the raw result into AppDownLoad, whose parseJsonToStr fills versionId,
                // isLast, urlStr, size and versionName from the data.
                AppDownLoad appDownLoad = new AppDownLoad();
                if(resultCode != null)
                {
                    appDownLoad.code = resultCode.code;
                    appDownLoad.data = resultCode.data;
                    appDownLoad.msg = resultCode.msg;
                    appDownLoad.parseJsonToStr();
                    if(appDownLoad.code == 1)
                    {
                        // valueOf throws NumberFormatException if versionId is not a whole number.
                        int versionid = Integer.valueOf(appDownLoad.versionId);
                        String islast = appDownLoad.isLast.trim();
                        // A forced update needs both a higher server version and isLast equal to
                        // "1"; with appVersionCode 3, versionId 5 and isLast "1" the flag is set
                        // and showLogin is blocked, while isLast "0" leaves login open.
                        if(appVersionCode < versionid && islast.equals("1"))
                        {
                            isHaveAppupdate = true;
                            int style_id = mContext.getResources().getIdentifier( "customDialog", "style", mContext.getPackageName());
                            // Only the first forced update creates and shows the dialog.
                            if(appUpdateDialog == null)
                            {
                                appUpdateDialog = new AppUpdateDialog(mContext, style_id);
                                appUpdateDialog.setAppUpdateData(appDownLoad.urlStr , appDownLoad.size , appDownLoad.versionName);
                                appUpdateDialog.show();
                            }
                        }
                        else
                        {
                            isHaveAppupdate = false;
                        }
                    }
                    else
                    {
                        isHaveAppupdate = false;
                    }
                }
                else
                {
                    Util.shortToastShow(mContext, "ResultCode is null of URL_UPDATE_VERSION");
                    isHaveAppupdate = false;
                }
            }

            @Override
            public void onFailed(Call call, IOException e)
            {
                // A failed request leaves isHaveAppupdate unchanged.
                Util.shortToastShow(mContext, e.getMessage() + "");
                e.printStackTrace();
                // 网络链接失败
            }

        });
    }

    /**获得服务电话与QQ*/
    private void getTelAndQQ()
    {
        UserManager.getInstance(mContext).getTelAndQQ(mContext, new OnHttpRequest()
        {
            @Override
            public void onSuccess(ResultCode resultCode)
            {
                try
                {
                    if(resultCode != null)
                    {
                        if(resultCode.code == 1)
                        {
                            String tel_qq_str = resultCode.data;
                            // The data field is itself a JSON object; the keys are read as they
                            // stand into static fields on TTWAppService.
                            JSONObject jo = new JSONObject(tel_qq_str);
                            // Keys that are missing or null fall back to fixed default values, so
                            // the static fields are never left null after a successful parse.
                            TTWAppService.service_tel = jo.isNull("a") ? "0000-0000000" : jo.getString("a");
                            TTWAppService.service_qq = jo.isNull("b") ? "10000000" : jo.getString("b");
                            TTWAppService.notice = jo.isNull("d") ? "" : jo.getString("d");
                            // getInt throws JSONException if "e" is present but not numeric, which
                            // the catch below turns into the default phone and QQ values.
                            TTWAppService.isgift = jo.isNull("e") ? 0 : jo.getInt("e");
                        }
                        else
                        {
                            // A non-1 code shows the server message and resets only phone and QQ;
                            // notice and isgift keep whatever they held before.
                            Util.shortToastShow(mContext, resultCode.msg);
                            TTWAppService.service_tel = "0000-0000000";
                            TTWAppService.service_qq = "10000000";
                        }
                    }
                    else
                    {
                        TTWAppService.service_tel = "0000-0000000";
                        TTWAppService.service_qq = "10000000";
                        Util.shortToastShow(mContext, "ResultCode is null of URL_GETSERVICE_TELANDQQ");
                    }
                }
                catch (Exception e)
                {
                    // Parse errors also reset only phone and QQ; values already stored from keys
                    // read earlier in this call stay in place.
                    TTWAppService.service_tel = "0000-0000000";
                    TTWAppService.service_qq = "10000000";
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailed(Call call, IOException e)
            {
                Logger.msg( "getqqandtel:" + e.getLocalizedMessage());
                Util.shortToastShow(mContext, e.getMessage() + "");
                e.printStackTrace();
                // 网络链接失败
            }

        });

    }

    /**
     * 获取公告信息
     */
    private void getAnnouncement()
    {
        Date day = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date in the device's default time zone, in yyyy-MM-dd form; it is matched
        // against the day stored by the personal announcement dialogs.
        final String date = df.format(day);

        UserManager.getInstance(mContext).getAnnouncement(mContext, new OnHttpRequest()
        {

            @Override
            public void onSuccess(ResultCode resultCode)
            {
                // A non-1 code or empty data means no dialogs; null data still passes this test
                // and is handed to JSONObject.
                if (!"".equals(resultCode.data) && resultCode.code == 1)
                {
                    AnnouncementType result = new AnnouncementType();
                    try
                    {
                        // Each of the four categories is a string inside the data object that
                        // holds its own JSON array, so it is read as text first and then parsed
                        // again with Gson.
                        JSONObject jo = new JSONObject(resultCode.data);
                        // A missing category becomes "", and Gson returns null for empty input, so
                        // the null checks below skip that category.
                        result.official = jo.isNull("official") ? "" : jo.getString("official");
                        result.person = jo.isNull("person") ? "" : jo.getString("person");
                        result.multigame = jo.isNull("multigame") ? "" : jo.getString("multigame");
                        result.game = jo.isNull("game") ? "" : jo.getString("game");

                        // One style id is shared by every dialog in this call.
                        int style_id = mContext.getResources().getIdentifier( "customDialog", "style", mContext.getPackageName());

                        List<Announcement> official = new ArrayList<Announcement>();
                        List<Announcement> person = new ArrayList<Announcement>();
                        List<Announcement> multigame = new ArrayList<Announcement>();
                        List<Announcement> game = new ArrayList<Announcement>();
                        Gson gson = new Gson();
                        //官方公告
                        official = gson.fromJson(result.official, new TypeToken<List<Announcement>>()
                        { }.getType());
                        person = gson.fromJson(result.person, new TypeToken<List<Announcement>>()
                        { }.getType());
                        multigame  = gson.fromJson(result.multigame, new TypeToken<List<Announcement>>()
                        { }.getType());
                        game = gson.fromJson(result.game, new TypeToken<List<Announcement>>()
                        { }.getType());


                        //游戏公告
                        if (game != null)
                        {
                            // One dialog per game announcement, shown one after another with no
                            // wait between them, so several may be on screen at once.
                            for (final Announcement announcement : game)
                            {
                                final AnnouncementDialog announcementDialog = new AnnouncementDialog(
                                        mContext, style_id);
                                announcementDialog.setTextStr("" + announcement.content);
                                announcementDialog.setAnnounceImage(mContext, announcement.url);
                                announcementDialog.setTitle(announcement.title);
                                // Game, multigame and official dialogs hide the close control and
                                // the checkbox and are not cancelable, so the confirm button is
                                // the only way to dismiss them.
                                announcementDialog.setCloseGone();
                                announcementDialog.setCheckGone();
                                announcementDialog.setCancelable(false);
                                announcementDialog
                                        .setBtnConfirmClickListener(new android.view.View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(android.view.View v)
                                            {
                                                announcementDialog.dismiss();
                                            }
                                        });
                                announcementDialog.show();
                            }
                        }

                        //多游戏公告
                        if (multigame != null)
                        {
                            // Built the same way as the game dialogs: confirm-only and shown one
                            // per entry.
                            for (final Announcement announcement : multigame)
                            {
                                final AnnouncementDialog announcementDialog = new AnnouncementDialog(
                                        mContext, style_id);
                                announcementDialog.setTextStr("" + announcement.content);
                                announcementDialog.setAnnounceImage(mContext, announcement.url);
                                announcementDialog.setTitle(announcement.title);
                                announcementDialog.setCloseGone();
                                announcementDialog.setCheckGone();
                                announcementDialog.setCancelable(false);
                                announcementDialog
                                        .setBtnConfirmClickListener(new android.view.View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(android.view.View v)
                                            {
                                                announcementDialog.dismiss();
                                            }
                                        });
                                announcementDialog.show();
                            }
                        }

                        //个人公告
                        if (person != null)
                        {
                            mSharePre = mContext.getSharedPreferences("announcement" , Context.MODE_PRIVATE);
                            // The stored isShow value is read but always overwritten by the date
                            // test below.
                            boolean isShow = mSharePre.getBoolean("isShow", false);
                            String isToday = mSharePre.getString("isToday", "");
                            // If the stored day string contains today's date, every personal
                            // announcement is skipped for the rest of the day.
                            if(isToday.contains(date))
                            {
                                isShow = false;
                            }
                            else
                            {
                                isShow = true;
                            }
                            // The check is made once before the loop, so either every personal
                            // announcement is shown or none is.
                            for (final Announcement announcement : person)
                            {
                                if(isShow)
                                {
                                    final AnnouncementDialog announcementDialog = new AnnouncementDialog(
                                            mContext, style_id);
                                    announcementDialog.setTextStr("" + announcement.content);
                                    announcementDialog.setAnnounceImage(mContext,
                                            announcement.url);
                                    announcementDialog.setTitle(announcement.title);

                                    announcementDialog.setCancelable(false);
                                    // Personal dialogs hide the confirm button and keep the close
                                    // control and checkbox, so closing is the only way out.
                                    announcementDialog.setBtnGone();
                                    announcementDialog
                                            .setCloseClickListener(new android.view.View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(android.view.View v)
                                                {
                                                    // Only when the user ticked the box is anything
                                                    // saved; closing without it lets the announcement
                                                    // appear again on the next login.
                                                    if(announcementDialog.checkShowAgain())
                                                    {
                                                        SharedPreferences preferences = mContext.getSharedPreferences("announcement", Context.MODE_PRIVATE);
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        // Stores the announcement's own time, not today's
                                                        // date, so suppression works only when that time
                                                        // contains the day in yyyy-MM-dd form.
                                                        editor.putString("isToday", announcement.time);
                                                        editor.putBoolean("isShow", true);
                                                        // commit writes synchronously on the UI thread
                                                        // before the dialog is dismissed.
                                                        editor.commit();
                                                    }
                                                    announcementDialog.dismiss();
                                                }
                                            });
                                    announcementDialog.show();
                                }
                            }
                        }

                        //官方公告
                        if (official != null)
                        {
                            // Official announcements are shown last, after the personal ones.
                            for (final Announcement announcement : official)
                            {
                                final AnnouncementDialog announcementDialog = new AnnouncementDialog(
                                        mContext, style_id);
                                announcementDialog.setTextStr("" + announcement.content);
                                announcementDialog.setAnnounceImage(mContext, announcement.url);
                                announcementDialog.setTitle(announcement.title);
                                announcementDialog.setCloseGone();
                                announcementDialog.setCheckGone();
                                announcementDialog.setCancelable(false);
                                announcementDialog
                                        .setBtnConfirmClickListener(new android.view.View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(android.view.View v)
                                            {
                                                announcementDialog.dismiss();
                                            }
                                        });
                                announcementDialog.show();
                            }
                        }

                    }
                    catch (JSONException e)
                    {
                        // A JSONException stops all announcements at whatever point it is thrown;
                        // dialogs already shown stay open.
                        e.printStackTrace();
                    }

                }
            }

            // Network failures are ignored, with no toast and no log.
            @Override
            public void onFailed(Call call, IOException e)
            {

            }

        });
    }

    /**
     * Game Activity hook: while a user is logged in, the floating view is hidden when the game
     * pauses.
     */
    public static void onPause(Context context)
    {
        if(UserManager.getInstance(context).checkLogin())
            getInstance(mContext).hideFloatView();
    }
    /**
     * Mirror of onPause: shows the floating view again on resume while a user is logged in.
     */
    public static void onResume(Context context)
    {
        if(UserManager.getInstance(context).checkLogin())
            getInstance(mContext).showFloatView();
    }
    /**
     * Only unbinds the service; it keeps running, the singleton stays in place, and ttwAppService
     * is not cleared, since this path does not go through onServiceDisconnected.
     */
    public static void onDestroy(Context context)
    {
        // The isBind flag makes repeated calls, or a call after recycle, safe against a second
        // unbindService.
        if(instance != null && instance.isBind)
        {
            mContext.unbindService(instance.mService);
            instance.isBind = false;
        }
    }
}
