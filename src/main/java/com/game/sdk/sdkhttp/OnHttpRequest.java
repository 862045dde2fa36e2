/*
 * Callback pair for platform requests: parsed result on success, call and exception on failure.
 */
package com.game.sdk.sdkhttp;

import com.game.sdk.domain.ResultCode;

import java.io.IOException;

import okhttp3.Call;

/**
 * 网络请求回调，在主线程执行
 */
public interface OnHttpRequest {
    void onSuccess(ResultCode resultCode);

    void onFailed(Call call, IOException e);
}
