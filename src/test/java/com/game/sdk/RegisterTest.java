/*
 * Drives the SDK's login screen under Robolectric against the in-memory platform server. setUp
 * opens the login activity through showLogin, switches it to the register panel and waits until a
 * proposed name fills the name field. The listener stores whichever answer arrives, success in
 * player or failure in error, and the tests poll those fields with GameHost.waitFor because
 * requests finish on other threads. The view helpers search only the login activity's window, so
 * login must be set by openLoginScreen before any find or text call.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.UserInfo;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.SDKLoginActivity;
import com.game.sdk.util.Constants;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import platform.PlatformServer;

/** The account screen's register button registers a new account by name or by phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private PlatformServer server;
    private Activity game;
    /**
     * Set by openLoginScreen, which each test path reaches before touching views.
     */
    private SDKLoginActivity login;
    /**
     * Both stay null until the listener fires; tests wait on them and reset error to null before a
     * second refusal.
     */
    private LogincallBack player;
    private LoginErrorMsg error;

    @Before
    public void setUp() throws Exception {
        server = GameHost.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric, the login activity this starts is only recorded as an intent, so
        // openLoginScreen has to launch it.
        TTWSDKManager.getInstance(game).showLogin(game, true, new OnLoginListener() {
            public void loginSuccess(LogincallBack back) {
                player = back;
            }

            public void loginError(LoginErrorMsg msg) {
                error = msg;
            }
        });
        openLoginScreen();
        find("registerBtn").performClick();
        // The proposed name arrives asynchronously, and the name test reads it on its first line,
        // so setUp blocks until the field is non-empty.
        GameHost.waitFor(() -> text("registerNameEt").length() > 0);
    }

    @Test
    public void registerByProposedNameLogsInAndTheAccountLogsInAgain() throws Exception {
        String name = text("registerNameEt");
        find("agreementTxt").performClick();
        // Robolectric records the agreement link's intent instead of opening it, so the web
        // activity class and its url extra can be checked directly.
        Intent web = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Constants.URL_USER_AGREMENT, web.getStringExtra("url"));
        type("registerPasswordEt", "secret88");
        find("registerSubmitBtn").performClick();
        GameHost.waitFor(() -> player != null && server.lastRequest("/sdk/announce.php") != null);
        // 10001 is the first uid the server hands out after a reset, because its counter starts at
        // 10000 and is pre-incremented.
        assertEquals(name + " 10001", player.username + " " + player.uid);
        // logintime is in seconds, so the current milliseconds are divided by 1000 and must fall
        // within 60 seconds of it.
        assertTrue(Math.abs(new Date().getTime() / 1000 - Long.parseLong(player.logintime)) < 60);
        UserInfo saved = UserLoginInfodao.getInstance(game).getUserInfoLast();
        // A registration by name is stored with userType 1, while the phone test expects 2.
        assertEquals(name + " secret88 1", saved.username + " " + saved.password + " " + saved.userType);
        assertTrue(login.isFinishing() && server.isLoggedIn(name) && floatBallShown());
        assertTrue(server.lastRequest("/sdk/announce.php").contains(name));
        TTWSDKManager.getInstance(game).logoutUser(() -> player = null);
        GameHost.waitFor(() -> player == null);
        // Logout must clear both the server-side session sign and the floating ball window.
        assertFalse(server.isLoggedIn(name) || floatBallShown());
        openLoginScreen();
        // The reopened screen must prefill the account just registered, so logging in again needs
        // only the button.
        assertEquals(name, text("usernamEt"));
        find("loginBtn").performClick();
        GameHost.waitFor(() -> player != null);
        assertEquals(name + " 10001", player.username + " " + player.uid);
    }

    @Test
    public void registerByPhoneWithTheServersCode() throws Exception {
        String phone = "13800138000";
        // Switching to phone mode hides the name field and makes the phone number the account
        // name.
        find("registerPhoneRb").performClick();
        assertFalse(find("registerNameEt").isShown());
        type("registerPhoneEt", phone);
        find("getCodeBtn").performClick();
        GameHost.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server generates the code itself, so the test types exactly the one codeFor reports
        // for this phone.
        type("registerCodeEt", server.codeFor(phone));
        type("registerPasswordEt", "secret88");
        find("registerSubmitBtn").performClick();
        GameHost.waitFor(() -> player != null);
        assertEquals(phone + " 10001", player.username + " " + player.uid);
        assertEquals("2", UserLoginInfodao.getInstance(game).getUserInfoLast().userType);
        assertTrue(login.isFinishing() && server.isLoggedIn(phone) && floatBallShown());
    }

    @Test
    public void refusalsShowTheServerMessageOrSendNothing() throws Exception {
        type("registerNameEt", "");
        type("registerPasswordEt", "secret88");
        // These refusals come from checks in the client, shown synchronously as toasts.
        assertToastOnSubmit("registerSubmitBtn", "请输入用户名");
        type("registerNameEt", "玩家名字玩家名字");
        assertToastOnSubmit("registerSubmitBtn", "账号只能由8至12位英文或数字组成");
        // The rejected name is cleared from the field.
        assertEquals("", text("registerNameEt"));
        type("registerNameEt", "player01");
        find("registerPhoneRb").performClick();
        assertToastOnSubmit("getCodeBtn", "请输入手机号");
        type("registerPhoneEt", "13800138000");
        assertToastOnSubmit("registerSubmitBtn", "请输入验证码");
        // Settling first lets any queued request run, so the two null checks prove that neither
        // endpoint was called.
        GameHost.settle();
        assertNull(server.lastRequest("/sdk/sendCode.php"));
        assertNull(server.lastRequest("/sdk/register.php"));

        find("getCodeBtn").performClick();
        GameHost.waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The server's codes run from 100000 to 999999, so 000000 can never match.
        type("registerCodeEt", "000000");
        find("registerSubmitBtn").performClick();
        GameHost.waitFor(() -> error != null);
        // The refusal reaches both the listener, as code and message, and a toast with the same
        // text.
        assertEquals("5 验证码错误 验证码错误", error.code + " " + error.msg + " " + ShadowToast.getTextOfLatestToast());

        // Registering the now-taken name must fail with code 4.
        server.addAccount("player01", "other99");
        error = null;
        find("registerNameRb").performClick();
        find("registerSubmitBtn").performClick();
        GameHost.waitFor(() -> error != null);
        assertEquals("4 用户名已存在 用户名已存在", error.code + " " + error.msg + " " + ShadowToast.getTextOfLatestToast());
        // A refused registration must leave nobody logged in and keep the login activity open.
        assertTrue(player == null && !login.isFinishing() && !server.isLoggedIn("player01"));
        find("backLoginBtn").performClick();
        GameHost.settle();
        assertTrue(find("loginBtn").isShown() && !find("registerSubmitBtn").isShown());
    }

    private void openLoginScreen() throws Exception {
        // Launches whatever the app started last, which is the login activity requested by
        // showLogin.
        login = GameHost.launch(shadowOf(game.getApplication()).getNextStartedActivity());
        GameHost.settle();
    }

    private void assertToastOnSubmit(String button, String toast) {
        find(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private boolean floatBallShown() {
        // The ball is a window added through the window manager, outside any activity, so every
        // view in Robolectric's shadow of that manager is searched.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Activity.WINDOW_SERVICE))).getViews()) {
            if (GameHost.find(v, "float_view_ball") != null) {
                return true;
            }
        }
        return false;
    }

    private <V extends View> V find(String id) {
        // Searches only the login activity's decor view, so views in other windows are not found
        // here.
        return GameHost.find(login.getWindow().getDecorView(), id);
    }

    private String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void type(String id, String value) {
        ((EditText) find(id)).setText(value);
    }
}
