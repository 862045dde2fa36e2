/*
 * Drives the SDK login screen under Robolectric against PlatformServer. The first pass registers
 * player01 both as an account and for the current device, opens the screen and checks it comes
 * prefilled, then checks the password-visibility toggle, the version toast and the forgot-password
 * page. The second pass saves another account locally, reopens the screen, switches accounts and
 * uses the dropdown list to pick one entry and delete the other.
 */
package com.game.sdk;

import static com.game.sdk.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.*;
import android.view.View;
import android.widget.*;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.floatwindow.FloatWebActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;
import platform.PlatformServer;

/** The account screen's helpers. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {
    private Activity game;
    private View root;

    /**
     * Each call opens a fresh login screen with a null listener and repoints root at its decor
     * view.
     */
    private void open() throws Exception {
        TTWSDKManager.getInstance(game).showLogin(game, true, null);
        root = launch(shadowOf(game.getApplication()).getNextStartedActivity()).getWindow().getDecorView();
        settle();
    }

    private String t(View parent, String id) {
        return ((TextView) find(parent, id)).getText().toString();
    }

    @Test
    public void deviceAccountsFillTheEmptyScreenAndTheSavedOnesArePickedOrDeleted() throws Exception {
        PlatformServer server = GameHost.setUp();
        server.addAccount("player01", "pass1234");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TTWSDKManager.getInstance(game);
        server.addDeviceAccount(TTWAppService.dm.imeil, "player01");
        open();
        // The prefill arrives asynchronously, so the test waits for the password before reading
        // the username.
        waitFor(() -> t(root, "passwordEt").equals("pass1234"));
        assertEquals("player01", t(root, "usernamEt"));
        TextView pw = find(root, "passwordEt");
        // The toggle alternates: the first click shows the password, the second hides it again.
        find(root, "posswordVisible").performClick();
        assertTrue(pw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        find(root, "posswordVisible").performClick();
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        for (String id : new String[]{"loginLogo", "titleTxt"}) {
            // Clearing toasts first means each assertion sees only the toast from its own click.
            ShadowToast.reset();
            find(root, id).performClick();
            assertEquals("SDK版本为" + TTWAppService.version, ShadowToast.getTextOfLatestToast());
        }
        find(root, "forgetBtn").performClick();
        Intent web = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(FloatWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("忘记密码", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/ps-forgetpwd.php"));

        UserLoginInfodao dao = UserLoginInfodao.getInstance(game);
        dao.saveUserLoginInfo("beta0002", "pw222222", "1");
        open();
        find(root, "switchAccountBtn").performClick();
        settle();
        find(root, "dropownBtn").performClick();
        ListView list = find(shadowOf(game.getApplication()).getLatestPopupWindow().getContentView(), "lv_pw");
        // Row 1 holds player01, which puts the locally saved beta0002 at row 0.
        assertEquals("player01", t(list.getAdapter().getView(1, null, list), "tv_username"));
        list.performItemClick(null, 1, 1);
        assertEquals("player01 pass1234", t(root, "usernamEt") + " " + t(root, "passwordEt"));
        // Deleting row 0 removes beta0002 from both the list and the local store.
        find(list.getAdapter().getView(0, null, list), "ib_delete").performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(dao.findUserLoginInfoByName("beta0002"));
    }
}
