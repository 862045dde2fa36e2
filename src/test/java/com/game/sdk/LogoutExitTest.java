/*
 * Tests how the SDK ends a session: `logoutUser`, `recycle`, and the exit dialog from
 * `onKeyDownEvent`. Each test builds the example game with a fresh SDK, and `fired` counts how
 * often the shared logout listener runs. `logInElsewhere` logs the same account in again straight
 * at the server. After it, the SDK's own logout is answered with a network error toast and the
 * server session stays open. `assertTorndown` checks the shared end state of `recycle` and of a
 * confirmed exit: the service is unbound and stopped, and `getInstance` yields a new manager.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.game.example.ExampleGame;
import com.game.sdk.domain.OnLogoutListener;
import com.game.sdk.fragment.LoginFragment;
import com.game.sdk.ui.LogoutDialog;
import com.game.sdk.ui.SDKLoginActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import platform.PlatformServer;

/** logoutUser, recycle and the back-key exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class LogoutExitTest {
    private PlatformServer server;
    private ExampleGame game;
    private Application app;
    private TTWSDKManager sdk;
    private int fired;
    /**
     * Counts calls, so each test can tell whether, and how many times, the game was told.
     */
    private final OnLogoutListener listener = () -> fired++;

    @Before
    public void setUp() throws Exception {
        server = GameHost.setUp();
        server.addAccount("player01", "pass1234");
        game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        app = game.getApplication();
        sdk = TTWSDKManager.getInstance(game);
        GameHost.settle();
    }

    @Test
    public void logoutEndsTheSessionAndReopensTheAccountScreen() throws Exception {
        // Logging out a real session ends it on the server and removes one float window. It then
        // starts the login screen with isExit, which opens on the manual login fragment and not
        // the automatic one.
        logIn();
        int windows = floatWindows();
        sdk.logoutUser(listener);
        waitFired(1);
        assertFalse(server.isLoggedIn("player01"));
        assertTrue(server.lastRequest("/sdk/logout.php").contains("player01"));
        assertEquals(windows - 1, floatWindows());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isExit", false));
        SDKLoginActivity screen = GameHost.launch(next);
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("login") instanceof LoginFragment);
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("autologin"));
    }

    @Test
    public void logoutRefusedOrWithoutUserStillTellsTheGame() throws Exception {
        // Without a user the listener fires before the call returns, since it is checked without
        // waiting, and no logout request is sent.
        sdk.logoutUser(listener);
        assertEquals(1, fired);
        assertNull(server.lastRequest("/sdk/logout.php"));
        logIn();
        // When the server refuses the logout, the game is still told, but a toast shows, the
        // session stays, and no activity starts.
        logInElsewhere();
        sdk.logoutUser(listener);
        waitFired(2);
        assertEquals("网络连接错误，请检查网络", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isLoggedIn("player01"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void recycleWithoutUserUnbindsStopsAndClearsTheManager() throws Exception {
        // Without a user, recycle tells the game once and still tears everything down.
        sdk.recycle(listener);
        assertEquals(1, fired);
        assertTorndown();
    }

    @Test
    public void recycleRefusedTearsDownWithoutTellingTheGame() throws Exception {
        // A refused recycle still tears down and removes one window, but after the toast and a
        // settle the listener has not fired.
        logIn();
        int windows = floatWindows();
        logInElsewhere();
        sdk.recycle(listener);
        assertTorndown();
        assertEquals(windows - 1, floatWindows());
        GameHost.waitFor(() -> "网络连接错误，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        GameHost.settle();
        assertEquals(0, fired);
    }

    @Test
    public void backKeyDialogCancelsOrExits() throws Exception {
        // Cancel hides the dialog without telling the game or unbinding. The second call, with
        // null, reuses the same dialog, and confirming then fires the listener given first.
        sdk.onKeyDownEvent(listener);
        LogoutDialog dialog = (LogoutDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(GameHost.texts(dialog.getWindow().getDecorView()).contains("确定退出游戏吗？"));
        GameHost.find(dialog.getWindow().getDecorView(), "logout_cancel").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, fired);
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        sdk.onKeyDownEvent(null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        GameHost.find(dialog.getWindow().getDecorView(), "logout_confirm").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, fired);
        assertTorndown();
    }

    /**
     * Same flow as `FloatBallTest.logIn`, on this test's own game, and it also checks that the
     * server recorded the session.
     */
    private void logIn() throws Exception {
        game.login();
        SDKLoginActivity login = GameHost.launch(shadowOf(app).getNextStartedActivity());
        GameHost.settle();
        ((EditText) GameHost.find(login.getWindow().getDecorView(), "usernamEt")).setText("player01");
        ((EditText) GameHost.find(login.getWindow().getDecorView(), "passwordEt")).setText("pass1234");
        GameHost.find(login.getWindow().getDecorView(), "loginBtn").performClick();
        GameHost.waitFor(() -> game.player != null);
        GameHost.settle();
        assertTrue(server.isLoggedIn("player01"));
    }

    /**
     * Posts the login body with keys "a" and "b" directly to the server, bypassing the SDK, and
     * expects HTTP 200.
     */
    private void logInElsewhere() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PlatformServer.HOST + "/sdk/login.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"a\":\"player01\",\"b\":\"pass1234\"}".getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    private void waitFired(int count) throws Exception {
        GameHost.waitFor(() -> fired == count);
    }

    /**
     * Counts root views in the window manager, so a drop of one shows the float view was removed.
     */
    private int floatWindows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews().size();
    }

    /**
     * Exactly one service connection unbound, TTWAppService stopped, and `getInstance` returning a
     * manager other than `sdk`.
     */
    private void assertTorndown() {
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(TTWAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNotSame(sdk, TTWSDKManager.getInstance(game));
    }
}
