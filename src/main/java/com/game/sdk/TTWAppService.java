/*
 * Android service that keeps SDK-wide game, device and channel data in public static fields and
 * owns at most one floating ball. Callers start or stop it through the static helpers, or bind to
 * it and reach the instance through FloatViewBinder. createFloatView always replaces any existing
 * ball, while show, hide and remove act only when a ball exists. onStartCommand only logs the
 * login flag and returns START_NOT_STICKY, so the system does not restart the service on its own
 * after its process is killed.
 */
package com.game.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.GamePayResult;
import com.game.sdk.floatwindow.FloatView;
import com.game.sdk.util.Logger;

import java.util.ArrayList;

/**
 * SDK常驻服务：保存游戏与设备信息，管理悬浮球
 */
public class TTWAppService extends Service {
    /**
     * Static fields belong to the process rather than to a service instance, so their values
     * outlive a stop and restart of the service.
     */
    public static DeviceMsg dm = new DeviceMsg();
    public static String appid = "";
    public static String gameid = "";
    public static String agentid = "";
    public static String version = "1.0";
    public static String service_tel = "";
    public static String service_qq = "";
    public static String notice = "";
    public static int isgift = 0;
    /**
     * Not initialized here, so it stays null until something assigns it; readers must check for
     * null.
     */
    public static ArrayList<GamePayResult> channels;

    private final FloatViewBinder binder = new FloatViewBinder();
    /**
     * Null whenever no ball exists; removeFloatView resets it, which turns showFloatView and
     * hideFloatView into no-ops.
     */
    private FloatView floatView;

    public class FloatViewBinder extends Binder {
        public TTWAppService getsService() {
            return TTWAppService.this;
        }
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, TTWAppService.class));
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, TTWAppService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("login_success")) {
            Logger.msg("TTWAppService: login_success");
        }
        return START_NOT_STICKY;
    }

    /** 登录成功后创建悬浮球 */
    public void createFloatView(Context context) {
        // Removing first keeps a second call from attaching two balls to the window manager.
        removeFloatView();
        floatView = new FloatView(context);
        floatView.show();
    }

    public void showFloatView() {
        if (floatView != null) {
            floatView.show();
        }
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public void removeFloatView() {
        if (floatView != null) {
            floatView.remove();
            floatView = null;
        }
    }

    @Override
    public void onDestroy() {
        // Detach the ball before the service goes away so its window does not stay on screen.
        removeFloatView();
        super.onDestroy();
    }
}
