/*
 * Static helpers shared by the SDK: reading the game, app and agent ids from manifest meta-data
 * into TTWAppService, producing a device id that stays fixed once saved, and small wrappers for
 * the user agent, network state, toasts and the clipboard.
 */
package com.game.sdk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.widget.Toast;

import com.game.sdk.TTWAppService;

import java.util.UUID;

public class Util {

    /**
     * 从游戏AndroidManifest.xml的application meta-data读取游戏编号、应用编号与渠道号：
     * TTW_GAMEID、TTW_APPID、TTW_AGENTID
     */
    public static void getGameAndAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            // Without any meta-data the three ids keep whatever values they already had.
            if (meta != null) {
                TTWAppService.gameid = metaString(meta, "TTW_GAMEID");
                TTWAppService.appid = metaString(meta, "TTW_APPID");
                TTWAppService.agentid = metaString(meta, "TTW_AGENTID");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String metaString(Bundle meta, String key) {
        Object value = meta.get(key);
        // Android may store numeric meta-data as an Integer, so the value is stringified, for
        // example 1001 becomes "1001"; a missing key gives an empty string.
        return value == null ? "" : String.valueOf(value);
    }

    /** 设备ID：首次生成后保存在配置文件中 */
    public static String getDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.CONFIG, Context.MODE_PRIVATE);
        String deviceId = sp.getString(Constants.DEVICE_ID, "");
        // Only the first call derives an id: ANDROID_ID if present, otherwise a random UUID with
        // its dashes removed, 32 hex characters. commit writes synchronously, so later calls read
        // the same saved value.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
            }
            sp.edit().putString(Constants.DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    public static String getUserUa(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static boolean isNetWorkConneted(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager or no active network both count as not connected.
        return info != null && info.isConnected();
    }

    public static void shortToastShow(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void CopyToClipboar(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
