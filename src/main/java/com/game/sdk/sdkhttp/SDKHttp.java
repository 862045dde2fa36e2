/*
 * Sends POST requests to the platform server through one shared OkHttpClient and hands back a
 * parsed ResultCode. postStream enqueues the call; on OkHttp's thread the reply is either parsed
 * from JSON or turned into an IOException, and the outcome is then posted to the main looper so
 * listeners may touch views.
 */
package com.game.sdk.sdkhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与平台服务器通信：POST参数，返回{"code","msg","data"}，回调在主线程
 */
public class SDKHttp {
    private static final MediaType STREAM = MediaType.parse("application/octet-stream");
    private static volatile SDKHttp mInstance;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SDKHttp() {
    }

    /**
     * The volatile field with a second check inside the lock keeps two threads from each creating
     * an instance.
     */
    public static SDKHttp getInstance(Context context) {
        if (null == mInstance) {
            synchronized (SDKHttp.class) {
                if (null == mInstance) {
                    mInstance = new SDKHttp();
                }
            }
        }
        return mInstance;
    }

    public void postStream(String url, String body, final OnHttpRequest onHttpRequest) {
        // The body string is sent as-is with the octet-stream media type.
        Request request = new Request.Builder().url(url).post(RequestBody.create(STREAM, body)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // OkHttp calls back on its own thread, so the listener is re-posted to the main
                // thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onHttpRequest.onFailed(call, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final ResultCode resultCode = new ResultCode();
                try {
                    // A non-2xx status becomes an IOException such as "HTTP 500" and takes the
                    // failure path.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    JSONObject jo = new JSONObject(response.body().string());
                    // A missing code reads as -1; a null or missing msg or data reads as an empty
                    // string, so callers can test data against the empty string.
                    resultCode.code = jo.optInt("code", -1);
                    resultCode.msg = jo.isNull("msg") ? "" : jo.getString("msg");
                    resultCode.data = jo.isNull("data") ? "" : jo.getString("data");
                } catch (final IOException | JSONException e) {
                    Logger.msg("postStream " + call.request().url() + ": " + e);
                    // JSON errors are wrapped in an IOException so the listener sees one failure
                    // type; the finally block still closes the response before returning.
                    onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e.getMessage(), e));
                    return;
                } finally {
                    response.close();
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onHttpRequest.onSuccess(resultCode);
                    }
                });
            }
        });
    }
}
