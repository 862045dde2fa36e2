/*
 * First screen of the login flow. If an account is saved, it copies that account into the
 * activity's shared UserInfo and logs in after a delay; if not, it hands over to the account
 * screen at once. Both paths go through one main-thread Handler, so a switch-account tap or the
 * fragment's destruction can cancel the pending work. LoginAnswer handles the login reply and, on
 * failure, also falls back to the account screen.
 */
package com.game.sdk.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.UserManager;

/**
 * 自动登录：有保存的帐号时稍等片刻后直接登录，可切换到帐号界面；没有则直接进入帐号界面
 */
public class AutoLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Delay in milliseconds before the automatic login starts, which leaves time to tap switch
     * account.
     */
    private static final long AUTO_LOGIN_DELAY = 1500;

    private TextView autoLoginTxt;

    private Button switchAccountBtn;

    private UserInfo userInfo;

    private OnLoginListener loginListener;

    private TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;

    /**
     * Bound to the main looper, so both runnables run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable autoLoginRunnable = new Runnable() {
        @Override
        public void run() {
            login();
        }
    };

    private final Runnable goLoginRunnable = new Runnable() {
        @Override
        public void run() {
            goLogin();
        }
    };

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setOnLoginFloatShowListener(TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener) {
        this.onLoginFloatShowListener = onLoginFloatShowListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId("autologin_layout"), null);
        autoLoginTxt = (TextView) view.findViewById(getViewId("autoLoginTxt"));
        switchAccountBtn = (Button) view.findViewById(getViewId("switchAccountBtn"));
        switchAccountBtn.setOnClickListener(this);

        UserInfo lastUserInfo = UserLoginInfodao.getInstance(getActivity()).getUserInfoLast();
        // With no saved account, navigation is posted rather than called, so it runs after
        // onCreateView has returned.
        if (lastUserInfo == null) {
            //没有保存的帐号，直接进入帐号界面
            handler.post(goLoginRunnable);
        } else {
            // Writes into the activity's own UserInfo, so the same object is used for the request
            // and updated when login succeeds.
            userInfo = ((SDKLoginActivity) getActivity()).getUserInfo();
            userInfo.username = lastUserInfo.username;
            userInfo.password = lastUserInfo.password;
            userInfo.userType = lastUserInfo.userType;
            autoLoginTxt.setText("正在登录 " + lastUserInfo.username + "…");
            handler.postDelayed(autoLoginRunnable, AUTO_LOGIN_DELAY);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Cancel first so the delayed login cannot fire after the user has left this screen.
        if (switchAccountBtn != null && v.getId() == switchAccountBtn.getId()) {
            //切换账号：取消自动登录
            handler.removeCallbacks(autoLoginRunnable);
            goLogin();
        }
    }

    /**
     * 用保存的帐号登录，应答处理与 LoginFragment.login 相同，失败时回到帐号界面
     */
    private void login() {
        // The runnable can fire after the fragment is detached; without an activity there is
        // nothing to log in from.
        if (getActivity() == null) {
            return;
        }
        // Disabled so the account cannot be switched while the request is running.
        switchAccountBtn.setEnabled(false);
        // No progress dialog is passed. On failure goLoginRunnable runs and shows the account
        // screen.
        UserManager.getInstance(getActivity()).userLogin(getActivity(), userInfo.buildJson().toString(),
                new LoginAnswer(this, userInfo, loginListener, onLoginFloatShowListener, null, goLoginRunnable));
    }

    private void goLogin() {
        // Navigation is skipped when the activity is gone or already finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            ((SDKLoginActivity) getActivity()).goLogin();
        }
    }

    @Override
    public void onDestroy() {
        // Removing both runnables keeps them from calling into a destroyed fragment.
        handler.removeCallbacks(autoLoginRunnable);
        handler.removeCallbacks(goLoginRunnable);
        super.onDestroy();
    }
}
