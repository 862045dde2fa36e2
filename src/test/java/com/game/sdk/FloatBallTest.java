/*
 * Drives the float ball through synthetic touch events and reads what Android's window manager
 * holds, with the example game logged in before each test. `setUp` resets the SDK and server
 * through `GameHost` and then calls `logIn`, which fills in the login screen and waits until the
 * game has a player. The static helpers `started`, `shown` and `drag` are also imported by the
 * gift centre tests. `shown` idles the main looper before each search, so posted window changes
 * are visible by the time a test looks.
 */
package com.game.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.*;
import android.widget.EditText;

import com.game.example.ExampleGame;
import com.game.sdk.floatwindow.*;
import com.game.sdk.util.UserManager;

import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float ball, its menus and TTWSDKManager's show/hide/remove. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {
    /**
     * Held as a controller, not as an activity, so a test can pause and resume the game and still
     * read its player.
     */
    private ActivityController<ExampleGame> game;

    @Before
    public void setUp() throws Exception {
        GameHost.setUp().addAccount("player01", "pass1234");
        game = logIn();
    }

    /**
     * Builds and sets up the game, then launches the activity that `login` asked for from its
     * started intent. It types the account by view id names, clicks, and waits up to `waitFor`'s
     * 10 s until `player` is set, since the answer arrives from another thread.
     */
    static ActivityController<ExampleGame> logIn() throws Exception {
        ActivityController<ExampleGame> game = Robolectric.buildActivity(ExampleGame.class).setup();
        // Gives answers that started with the activity 500 ms to arrive before the login is
        // started.
        GameHost.settle();
        game.get().login();
        View login = GameHost.launch(started()).getWindow().getDecorView();
        GameHost.settle();
        ((EditText) GameHost.find(login, "usernamEt")).setText("player01");
        ((EditText) GameHost.find(login, "passwordEt")).setText("pass1234");
        GameHost.find(login, "loginBtn").performClick();
        GameHost.waitFor(() -> game.get().player != null);
        return game;
    }

    /**
     * Takes the next started activity intent off the application's queue, so each call returns a
     * different one; null when nothing was started.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Searches every root view the window manager holds and returns the first match still attached
     * to a window. It returns null when there is none, which a test uses to prove the ball is
     * gone.
     */
    static View shown(String id) {
        shadowOf(Looper.getMainLooper()).idle();
        Object wm = RuntimeEnvironment.getApplication().getSystemService("window");
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View v = GameHost.find(root, id);
            if (v != null && v.isAttachedToWindow()) {
                return v;
            }
        }
        return null;
    }

    /**
     * Sends down, move and up at y 99. `ACTION_DOWN` is 0, so only the down event uses `from` and
     * the others use `to`: drag(10, 10) is a tap in place, and drag(10, width - 70) moves the ball
     * toward the right edge.
     */
    static void drag(float from, float to) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // The ball is looked up again for each event, so it must stay attached between the
            // down and the up.
            shown("float_view_ball").dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? from : to, 99, 0));
        }
    }

    /**
     * Clicks a shown menu item and returns the activity intent that the click started.
     */
    private static Intent choose(String item) {
        shown(item).performClick();
        return started();
    }

    @Test
    public void tapOpensTheMenuAndUserCentreOpensTheSignedPage() throws Exception {
        // The ball starts docked at the left edge, and the layout width the float view stores
        // matches the ball's drawn width.
        View ball = shown("float_view_ball");
        assertEquals(0, FloatView.wmParams.x);
        assertEquals(ball.getWidth(), FloatView.floatLayoutWidth);
        // A tap on a ball docked at the left opens the menu on its right, and the ball is fully
        // opaque while that menu is open.
        drag(10, 10);
        assertTrue(FloatRightView.isShowing);
        assertEquals(1f, ball.getAlpha(), 0);
        Intent page = choose("float_item_user_lay");
        assertEquals(FloatWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户中心", page.getStringExtra("title"));
        // The "\A" delimiter makes the Scanner return the whole page as one token. The page must
        // name the player and the uid the game received.
        String html = new Scanner(new URL(page.getStringExtra("url")).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("player01，UID " + game.get().player.uid));
        // Picking an item closes the menu and dims the ball to about 0.6.
        assertFalse(FloatRightView.isShowing);
        assertEquals(0.6f, ball.getAlpha(), 0.01);
    }

    @Test
    public void dockingSidePicksTheMenuAndNobodyLoggedInGetsTheLoginScreen() throws Exception {
        // Dragging to width - 70 docks the ball at x == width, and from that side a tap opens the
        // left menu, whose item ids end in "_left".
        int width = game.get().getWindowManager().getDefaultDisplay().getWidth();
        drag(10, width - 70);
        assertEquals(width, FloatView.wmParams.x);
        drag(10, 10);
        assertTrue(FloatLeftView.isShowing);
        assertTrue(choose("float_item_server_lay_left").getStringExtra("url").endsWith("/cysdkfloat/kefu.php"));
        drag(10, 10);
        // Dragging back toward the left docks the ball at x 0 again, with the left menu closed, so
        // the next tap opens the right menu.
        drag(width - 70, 20);
        assertFalse(FloatLeftView.isShowing);
        assertEquals(0, FloatView.wmParams.x);
        drag(10, 10);
        assertTrue(FloatRightView.isShowing);
        assertEquals("消息", choose("float_item_message_lay").getStringExtra("title"));
        // With the saved user info cleared, the user centre item starts SDKLoginActivity with
        // isExit set instead of a web page.
        UserManager.getInstance(game.get()).setUserInfo(null);
        drag(10, 10);
        Intent login = choose("float_item_user_lay");
        assertTrue(login.getComponent().getClassName().endsWith("SDKLoginActivity") && login.getBooleanExtra("isExit", false));
    }

    @Test
    public void hideShowRemoveAndPauseResume() throws Exception {
        // Hiding also closes an open menu. Pausing and resuming the game hide and show the ball.
        // Once the views are removed, `showFloatView` no longer brings the ball back.
        TTWSDKManager sdk = TTWSDKManager.getInstance(game.get());
        View ball = shown("float_view_ball");
        drag(10, 10);
        sdk.hideFloatView();
        assertFalse(ball.isShown() || FloatRightView.isShowing);
        sdk.showFloatView();
        assertTrue(ball.isShown());
        game.pause();
        assertFalse(ball.isShown());
        game.resume();
        assertTrue(ball.isShown());
        sdk.removeFloatAllView();
        sdk.showFloatView();
        assertNull(shown("float_view_ball"));
    }
}
