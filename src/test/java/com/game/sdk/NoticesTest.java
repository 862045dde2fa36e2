/*
 * Checks the notice dialogs that follow an automatic login with a saved account, through `login`.
 * That helper notes how many dialogs were shown, logs in, advances the clock 1500 ms, and joins
 * the titles of every dialog shown since. Notices are added in reverse kind order, yet must appear
 * as game, multigame, person, official. A person notice closed with its box ticked must not appear
 * at the next login.
 */
package com.game.sdk;

import static com.game.sdk.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.game.sdk.db.impl.UserLoginInfodao;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import platform.PlatformServer;

/** The notices after a login. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    private Activity game;

    /**
     * Fails unless the titles of the newly shown dialogs, one a line and in order, equal `titles`.
     * It returns their root views.
     */
    private List<View> login(String titles) throws Exception {
        List<Dialog> all = ShadowDialog.getShownDialogs();
        int before = all.size();
        TTWSDKManager.getInstance(game).showLogin(game, true, null);
        launch(shadowOf(game.getApplication()).getNextStartedActivity());
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        waitFor(() -> all.size() > before);
        List<View> shown = new ArrayList<>();
        String got = "";
        for (Dialog d : all.subList(before, all.size())) {
            shown.add(d.getWindow().getDecorView());
            got += texts(find(d.getWindow().getDecorView(), "announce_title"));
        }
        assertEquals(titles, got);
        return shown;
    }

    @Test
    public void noticesShowInOrderAndATickedPersonNoticeStaysHiddenToday() throws Exception {
        PlatformServer server = GameHost.setUp();
        server.addAccount("player01", "pass1234");
        String[] kinds = {"game", "multigame", "person", "official"};
        // Added from "official" down to "game", so the order asserted below cannot simply be the
        // insertion order.
        for (int i = 3; i >= 0; i--) {
            server.addNotice(kinds[i], kinds[i] + "!", kinds[i] + " text");
        }
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UserLoginInfodao.getInstance(game).saveUserLoginInfo("player01", "pass1234", "1");
        List<View> shown = login("game!\nmultigame!\nperson!\nofficial!\n");
        for (int i = 0; i < 4; i++) {
            ImageView image = find(shown.get(i), "announce_image");
            // Each dialog's image must load, and its body text must match its own kind.
            waitFor(() -> image.getDrawable() != null);
            assertTrue(texts(shown.get(i)).contains(kinds[i] + " text\n"));
        }
        // Closing without ticking the box keeps the person notice for the next login.
        find(shown.get(2), "announce_close").performClick();
        View person = login("game!\nmultigame!\nperson!\nofficial!\n").get(2);
        // Ticking the box before closing drops the person notice from the third login's list.
        find(person, "announce_check").performClick();
        find(person, "announce_close").performClick();
        assertFalse(person.isShown());
        login("game!\nmultigame!\nofficial!\n");
    }
}
