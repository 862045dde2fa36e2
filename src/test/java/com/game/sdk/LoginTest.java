/*
 * Tests `showLogin` end to end, with the test itself as the login listener. Each callback appends
 * a numbered entry to `log` and bumps `calls`, so an assertion on `log` checks both the order and
 * the count of callbacks. `open` starts the login screen and then advances the main looper's clock
 * by the given milliseconds. 1500 ms is used where a saved account should log in by itself, and 0
 * where the screen should wait for input. Network failure and dropped answers must reach
 * loginError with code -2 and leave the screen open.
 */
package com.game.sdk;

import static com.game.sdk.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.*;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Date;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import platform.PlatformServer;

/** showLogin logs the player in, by hand or with the saved account. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest implements OnLoginListener {
    private PlatformServer server;
    /**
     * `game` is a plain host activity; `a` is whichever login activity `open` launched last.
     */
    private Activity game, a;
    private LogincallBack back;
    /**
     * Entries read "n uid username;" on success and "n code msg;" on error, where n is the running
     * call count.
     */
    private String log = "";
    private int calls;

    @Before
    public void start() throws Exception {
        server = GameHost.setUp();
        server.addAccount("player01", "pass1234");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    public void loginSuccess(LogincallBack b) {
        back = b;
        log += ++calls + " " + b.uid + " " + b.username + ";";
    }

    public void loginError(LoginErrorMsg e) {
        log += ++calls + " " + e.code + " " + e.msg + ";";
    }

    /**
     * Finds a view by its id name in the current login activity.
     */
    private View v(String id) {
        return find(a.getWindow().getDecorView(), id);
    }

    private void open(int ms) throws Exception {
        TTWSDKManager.getInstance(game).showLogin(game, true, this);
        a = launch(shadowOf(game.getApplication()).getNextStartedActivity());
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns once `calls` reaches n. With n 0 it returns after the first looper idle, which is
     * how input rejected locally, with only a toast, is checked.
     */
    private void login(String name, String pw, int n) throws Exception {
        ((TextView) v("usernamEt")).setText(name);
        ((TextView) v("passwordEt")).setText(pw);
        v("loginBtn").performClick();
        waitFor(() -> calls >= n);
    }

    @Test
    public void goodLoginReachesTheGameThenTheSavedAccountLogsInByItself() throws Exception {
        open(0);
        login("player01", "pass1234", 1);
        assertEquals("1 10001 player01;", log);
        // The sign must be 32 lowercase hex digits, and logintime must be in seconds, within 60 of
        // now.
        assertTrue(back.sign.matches("[0-9a-f]{32}") && server.isLoggedIn("player01"));
        assertEquals(new Date().getTime() / 1000, Long.parseLong(back.logintime), 60);
        assertEquals("pass1234", UserLoginInfodao.getInstance(game).getUserInfoLast().password);
        boolean ball = false;
        // A successful login adds the float ball to a window and finishes the login activity.
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()) {
            ball |= find(w, "float_view_ball") != null;
        }
        assertTrue(ball && a.isFinishing());
        // Pops started services until one carries the login_success extra.
        while (!shadowOf(game.getApplication()).getNextStartedService().hasExtra("login_success")) {
        }
        waitFor(() -> server.lastRequest("/sdk/announce.php") != null);

        // Reopening shows the saved account, and switching brings back the manual fields. A
        // further open, after 1500 ms, logs the saved account in by itself as the second call,
        // while the field captured earlier stays shown.
        open(0);
        assertTrue(texts(v("autoLoginTxt")).contains("player01"));
        v("switchAccountBtn").performClick();
        settle();
        View field = v("usernamEt");
        open(1500);
        waitFor(() -> calls == 2);
        settle();
        assertTrue(field.isShown());
        assertEquals("1 10001 player01;2 10001 player01;", log);
        assertTrue(a.isFinishing());
    }

    @Test
    public void refusedSavedAccountBadInputAndNoNetworkReachLoginErrorOrOnlyToast() throws Exception {
        // A saved account with a password the server refuses makes the automatic login report code
        // 3 and a toast, and then shows the manual fields.
        UserLoginInfodao.getInstance(game).saveUserLoginInfo("player01", "oldpass1", "1");
        open(1500);
        waitFor(() -> calls == 1);
        settle();
        assertEquals("1 3 密码错误;", log);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(v("usernamEt").isShown());
        // Triples of user name, password and the toast expected. Each is rejected before any
        // callback, hence n 0.
        String[] bad = {"", "pass1234", "用户名/手机号/邮箱", "玩家01", "pass1234", "账号只能由8至12位英文或数字组成",
                "player01", "", "请输入游戏密码", "player01", "密码1234", "密码只能由6至16位英文或数字组成"};
        for (int i = 0; i < bad.length; i += 3) {
            login(bad[i], bad[i + 1], 0);
            assertEquals(bad[i + 2], ShadowToast.getTextOfLatestToast());
        }
        login("player01", "wrong123", 2);
        assertEquals("1 3 密码错误;2 3 密码错误;", log);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // A fresh SDK is set up before and after the login. The proxy port names a port that was
        // just freed, and the login is expected to fail with code -2 while the screen stays open.
        GameHost.setUp();
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", "" + closed.getLocalPort());
        try {
            login("player01", "pass1234", 3);
        } finally {
            GameHost.setUp();
        }
        assertTrue(log, log.startsWith("1 3 密码错误;2 3 密码错误;3 -2 "));
        assertFalse(a.isFinishing());
    }

    @Test
    public void droppedAnswersToastAndReachLoginError() throws Exception {
        // With answers dropped, opening the screen shows two toasts, and a manual login reaches
        // loginError with -2 and leaves the screen open.
        server.dropAnswers(true);
        open(0);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        login("player01", "pass1234", 1);
        assertTrue(log, log.startsWith("1 -2 "));
        assertFalse(a.isFinishing());
    }
}
