/*
 * Hosts the SDK's login, auto-login, register and gift-package screens as fragments inside one
 * activity, showing one at a time. onCreate reads the "isExit" and "isLibao" intent extras to pick
 * the first screen. For the login path it first builds a UserInfo from the shared device data in
 * TTWAppService, filling that data in when it has no device id yet, and hands the same object to
 * the UserManager singleton. Each go method creates its fragment once, copies the static listeners
 * into it at that moment, and calls addFragment, which hides the fragment under currentTag before
 * showing or adding the new one.
 */
package com.game.sdk.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.game.sdk.TTWAppService;
import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.fragment.AutoLoginFragment;
import com.game.sdk.fragment.LoginFragment;
import com.game.sdk.fragment.RegisterFragment;
import com.game.sdk.util.UserManager;
import com.game.sdk.util.Util;

public class SDKLoginActivity extends FragmentActivity {


    /**
     * These tags serve both as FragmentManager lookup keys and as values of currentTag, so each
     * screen exists at most once in the container.
     */
    private final static String TAG_LOGIN = "login";
    private final static String TAG_AUTOLOGIN = "autologin";
    private final static String TAG_LIBAO = "libao";
    private final static String TAG_REGISTER = "register";
    /**
     * Tag of the fragment now shown. It stays empty until the first addFragment call, which is why
     * addFragment checks its length before hiding anything.
     */
    private String currentTag = "";

    private LoginFragment loginFragment;
    private AutoLoginFragment autoLoginFragment;
    private RegisterFragment registerFragment;
    private LibaoFragment libaoFragment;

    /**
     * Static, so they are set on the class before the activity starts; they are copied into a
     * fragment only when that fragment is first created, so changing them later does not reach an
     * existing fragment.
     */
    public static OnLoginListener onLoginListener;
    public static TTWSDKManager.OnLoginFloatShowListener onLoginFloatShowListener;

    private UserInfo userInfo;
    private View content;
    private boolean isExit = false;
    private boolean isLibao;
    private FragmentManager sfm;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a dialog-style window from closing when the user touches outside it.
        setFinishOnTouchOutside(false);
        sfm = getSupportFragmentManager();

        // Resources are looked up by name at run time rather than through generated ids;
        // getIdentifier returns 0 when no resource of that name and type exists.
        int layout_id = getResources().getIdentifier("activity_sdklogin_layout", "layout", getPackageName());
        setContentView(layout_id);
        content = findViewById(getResources().getIdentifier("content", "id", getPackageName()));
        isExit = getIntent().getBooleanExtra("isExit", false);
        isLibao = getIntent().getBooleanExtra("isLibao", false);

        // The gift path skips building a UserInfo, so this activity's userInfo stays null and the
        // UserManager's user is left as it was.
        if (isLibao) {//直接进入礼包界面
            goLibaoFragment();
        } else {//登录注册流程
            userInfo = new UserInfo();
            // A null device id in the shared DeviceMsg marks it as not yet filled; once filled,
            // later launches reuse it instead of querying the device again.
            if (TTWAppService.dm.imeil == null) {//初始化设备信息
                Util.getGameAndAppId(this);
                DeviceMsg dm = new DeviceMsg();
                dm.imeil = Util.getDeviceId(this);
                dm.deviceinfo = "android" + Build.VERSION.RELEASE;
                dm.userua = Util.getUserUa(this);
                TTWAppService.dm = dm;
            }
            userInfo.imeil = TTWAppService.dm.imeil;
            userInfo.deviceinfo = TTWAppService.dm.deviceinfo;
            userInfo.agent = TTWAppService.agentid;
            userInfo.device = 2;
            userInfo.appid = TTWAppService.appid;
            userInfo.gameid = TTWAppService.gameid;
            // The activity and UserManager now hold the same UserInfo object, so fields that later
            // code sets through either one are seen by both.
            setUserInfo(userInfo);
            UserManager.getInstance(this).setUserInfo(userInfo);

            //退出后进入登录界面，否则自动登录
            if (isExit) {
                goLogin();
            } else {
                goAutoLogin();
            }
        }

    }


    private void goLibaoFragment() {
        // Reuses the fragment across calls, so switching back returns the same instance with its
        // state kept.
        if (libaoFragment == null) {
            libaoFragment = new LibaoFragment();
        }
        addFragment(libaoFragment, TAG_LIBAO);
    }

    /**
     * Public so the login flow can switch screens from outside this class; each call hides the
     * current screen before this one is shown.
     */
    public void goAutoLogin() {
        if (autoLoginFragment == null) {
            autoLoginFragment = new AutoLoginFragment();
            autoLoginFragment.setLoginListener(onLoginListener);
            autoLoginFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
        }
        addFragment(autoLoginFragment, TAG_AUTOLOGIN);
    }

    public void goLogin() {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setLoginListener(onLoginListener);
            loginFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
        }
        addFragment(loginFragment, TAG_LOGIN);
    }

    public void goRegister() {
        if (registerFragment == null) {
            registerFragment = new RegisterFragment();
            registerFragment.setLoginListener(onLoginListener);
            registerFragment.setOnLoginFloatShowListener(onLoginFloatShowListener);
        }
        addFragment(registerFragment, TAG_REGISTER);
    }

    /**
     * Hides rather than removes, so the fragment keeps its views and state and addFragment can
     * show it again later.
     */
    public void hideFragmentByTag(String tag) {
        Fragment fragment = sfm.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction bts = sfm.beginTransaction();
            bts.hide(fragment);
            bts.commit();
        }
    }

    /**
     * Example: with currentTag "autologin", goRegister hides the auto-login fragment, sets
     * currentTag to "register", finds no fragment under that tag and adds one to the content
     * container; a later goRegister finds it by tag and only shows it, so no duplicate is added.
     * The hide and the show are committed as two separate transactions, in that order.
     */
    protected void addFragment(Fragment fragment, String tag) {
        if (currentTag.length() > 0) {
            hideFragmentByTag(currentTag);
        }
        currentTag = tag;

        FragmentTransaction bts = sfm.beginTransaction();
        Fragment f = sfm.findFragmentByTag(tag);
        if (f != null) {
            bts.show(f);
        } else {
            // The fragment goes into the layout's content view, whose id was resolved by name in
            // onCreate.
            bts.add(content.getId(), fragment, tag);
        }
        bts.commit();

    }

    public void web(String name, String url) {
        Intent intent_view = new Intent(this, FloatWebActivity.class);
        intent_view.putExtra("url", url);
        intent_view.putExtra("title", name);
        // NEW_TASK lets the web page start as its own task instead of stacking inside this login
        // activity's task.
        intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent_view);
    }


    /**
     * 切换横竖屏
     */

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed so the login screens cannot be dismissed with it; every other
        // key gets the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
