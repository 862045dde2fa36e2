/*
 * Handles HTTP replies for login-like requests. A reply with code 1 parses the login fields and
 * replaces the saved account row for that username. It then updates the UserInfo given at
 * construction, notifies the float and game listeners, starts TTWAppService with the login extra
 * and finishes the activity. A null reply, any other code or a network failure reports loginError,
 * shows the message as a toast and runs afterFailure when present.
 */
package com.game.sdk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import okhttp3.Call;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.sdkhttp.OnHttpRequest;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

import java.io.IOException;

/**
 * 自动登录与注册共用的应答处理：code 1 时与 LoginFragment.login 相同的登录成功步骤，
 * 其余回调 loginError 并提示，再执行界面给的 afterFailure（可为 null）
 */
class LoginAnswer implements OnHttpRequest {

    private final BaseFragment fragment;

    private final UserInfo userInfo;

    private final OnLoginListener loginListener;

    private final TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;

    private final Dialog progressDialog;

    private final Runnable afterFailure;

    LoginAnswer(BaseFragment fragment, UserInfo userInfo, OnLoginListener loginListener,
                TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener, Dialog progressDialog,
                Runnable afterFailure) {
        this.fragment = fragment;
        this.userInfo = userInfo;
        this.loginListener = loginListener;
        this.onLoginFloatShowListener = onLoginFloatShowListener;
        this.progressDialog = progressDialog;
        this.afterFailure = afterFailure;
    }

    @Override
    public void onSuccess(ResultCode resultCode) {
        // Dismiss first so the dialog closes even when the fragment has already been detached.
        dismissProgress();
        FragmentActivity activity = fragment.getActivity();
        // With no activity the screen is gone, and nothing at all is reported for this reply.
        if (activity == null) {
            return;
        }
        if (resultCode != null && resultCode.code == 1) {
            resultCode.parseLoginJsonToStr();

            // Deleting and then inserting moves the account to the newest _id, so auto login picks
            // it next time.
            if (UserLoginInfodao.getInstance(activity).findUserLoginInfoByName(resultCode.username))
                UserLoginInfodao.getInstance(activity).deleteUserLoginByName(resultCode.username);
            // Password and type come from the request UserInfo, because the parsed reply fields do
            // not include them.
            UserLoginInfodao.getInstance(activity).saveUserLoginInfo(resultCode.username, userInfo.password, userInfo.userType);

            userInfo.username = resultCode.username;
            userInfo.sign = resultCode.sign;
            userInfo.loginTime = resultCode.logintime;
            UserManager.getInstance(activity).setUserInfo(userInfo);

            LogincallBack loginCallback = new LogincallBack();
            loginCallback.logintime = resultCode.logintime;
            loginCallback.sign = resultCode.sign;
            loginCallback.username = resultCode.username;
            loginCallback.uid = resultCode.uid + "";

            // The float listener is told before the game's callback runs.
            if (onLoginFloatShowListener != null) {
                onLoginFloatShowListener.loginSuccessFloatEvent(true);
            }
            if (loginListener != null) {
                loginListener.loginSuccess(loginCallback);
            }
            // The extra only makes TTWAppService log; starting the service makes sure it is
            // running after login.
            Intent app_intent = new Intent(activity, TTWAppService.class);
            app_intent.putExtra("login_success", "login_success");
            activity.startService(app_intent);
            // Finishing the login activity ends the flow; afterFailure never runs on success.
            activity.finish();
        } else {
            // A null reply maps to code -1 with a fixed message.
            int code = resultCode != null ? resultCode.code : -1;
            String msg = resultCode != null ? resultCode.msg : "ResultCode is null!";
            if (loginListener != null) {
                loginListener.loginError(new LoginErrorMsg(code, msg));
            }
            Util.shortToastShow(activity, msg);
            if (afterFailure != null) {
                afterFailure.run();
            }
        }
    }

    @Override
    public void onFailed(Call call, IOException e) {
        //访问接口失败
        dismissProgress();
        e.printStackTrace();
        String msg = e.getMessage() + "";
        if (loginListener != null) {
            // Network failures use code -2, which keeps them apart from the -1 of a null reply.
            // Unlike a server reply, the game is told even when the fragment is detached.
            loginListener.loginError(new LoginErrorMsg(-2, msg));
        }
        if (fragment.getActivity() == null) {
            return;
        }
        Util.shortToastShow(fragment.getActivity(), msg);
        if (afterFailure != null) {
            afterFailure.run();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
