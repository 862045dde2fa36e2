package com.game.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.domain.DeviceMsg;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;

/**
 * Plays the parts of Android and of the game around the SDK under Robolectric: the game's manifest ids, the
 * service binding, the platform server stand-in, and the statics that outlive one test.
 */
public final class GameHost {
    public static final String GAME_ID = "1001";
    public static final String APP_ID = "2001";
    public static final String AGENT_ID = "3001";

    private GameHost() {
    }

    /** A fresh server state and a fresh SDK, as in a newly started game process. */
    public static PlatformServer setUp() throws Exception {
        PlatformServer server = PlatformServer.start();
        // Answers still in flight from the previous test would reach this one: let them arrive, then drop them.
        Object http = get(com.game.sdk.sdkhttp.SDKHttp.class, null, "mInstance");
        if (http != null) {
            okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) get(http.getClass(), http, "client")).dispatcher();
            for (int i = 0; i < 500 && dispatcher.runningCallsCount() > 0; i++) {
                Thread.sleep(20);
            }
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
        clear(TTWSDKManager.class, "instance", "mContext");
        clear(com.game.sdk.util.UserManager.class, "mInstance");
        clear(com.game.sdk.sdkhttp.SDKHttp.class, "mInstance");
        clear(com.game.sdk.db.impl.UserLoginInfodao.class, "instance");
        clear(com.game.sdk.floatwindow.FloatLeftView.class, "instance");
        clear(com.game.sdk.floatwindow.FloatRightView.class, "instance");
        clear(com.bumptech.glide.Glide.class, "glide");
        clear(com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper.class, "wrapper");
        TTWSDKManager.hasMessage = false;
        com.game.sdk.floatwindow.FloatLeftView.isShowing = com.game.sdk.floatwindow.FloatRightView.isShowing = false;
        // Robolectric's own view animation runner fails on a window's root view (the float menus).
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        TTWAppService.dm = new DeviceMsg();
        TTWAppService.service_tel = "";
        TTWAppService.service_qq = "";
        TTWAppService.channels = null;

        Application app = RuntimeEnvironment.getApplication();
        // The game's <application> meta-data, as its merged manifest would hold it.
        Bundle meta = new Bundle();
        meta.putString("TTW_GAMEID", GAME_ID);
        meta.putString("TTW_APPID", APP_ID);
        meta.putString("TTW_AGENTID", AGENT_ID);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Android creates the bound service and hands its binder to the connection.
        TTWAppService service = Robolectric.setupService(TTWAppService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TTWAppService.class), service.onBind(null));
        return server;
    }

    /** Runs the main looper until the condition holds (the SDK's answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the answers in flight arrive. */
    public static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 500;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /** Starts the activity the SDK asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first view whose id has this resource name. */
    @SuppressWarnings("unchecked")
    public static <V extends View> V find(View root, String idName) {
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return (V) root.findViewById(id);
    }

    /** All texts shown under the view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
