/*
 * Tests the gift centre that the float menu opens, reusing `FloatBallTest`'s login and touch
 * helpers. Each test logs in, adds gifts to the platform server, and then opens the list with
 * `giftMenu`, which returns null when the SDK answers with a toast instead of a screen. A claim is
 * checked three ways: the button text changes, the server issues a code, and the clipboard holds
 * that code. `detail` opens a row's dialog and waits for text that only arrives once the dialog's
 * answer is in.
 */
package com.game.sdk;

import static com.game.sdk.FloatBallTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.game.sdk.ui.LibaoDeatilDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** The gift centre opened from the float menu. */
@RunWith(RobolectricTestRunner.class)
public class GiftCentreTest {
    /**
     * Used to add gifts, read the codes it hands out, switch dropped answers on, and check which
     * requests arrived.
     */
    private PlatformServer server;
    /**
     * Static so the static helper `clip` can read it; it is fetched again in each setUp.
     */
    private static ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        server = GameHost.setUp();
        server.addAccount("player01", "pass1234");
        logIn();
        clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService("clipboard");
    }

    /**
     * Resets the toasts first, so an older toast cannot count as this call's answer. It taps the
     * ball open and picks the gift item, then waits until either an activity starts or a toast
     * appears. Only the activity case launches the list and waits for its first row.
     */
    private static ListView giftMenu() throws Exception {
        ShadowToast.reset();
        drag(10, 10);
        shown("float_item_libao_lay").performClick();
        Intent[] gifts = new Intent[1];
        // A one-element array lets the lambda keep the intent it popped, because a captured local
        // must be effectively final.
        GameHost.waitFor(() -> (gifts[0] = started()) != null || ShadowToast.getTextOfLatestToast() != null);
        if (gifts[0] == null) {
            return null;
        }
        ListView list = GameHost.find(GameHost.launch(gifts[0]).getWindow().getDecorView(), "libao_listiew");
        GameHost.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * The latest dialog must be the gift detail dialog. Its text is polled because its contents
     * load after it is shown.
     */
    private static View detail(View row, String shows) throws Exception {
        row.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LibaoDeatilDialog);
        GameHost.waitFor(() -> GameHost.texts(dialog.getWindow().getDecorView()).contains(shows));
        return dialog.getWindow().getDecorView();
    }

    private static String clip() {
        return String.valueOf(clipboard.getText());
    }

    @Test
    public void listClaimAndDetail() throws Exception {
        // With 100 in total and 40 left, the row shows 40 remaining and its progress bar reads 60,
        // the share already claimed.
        server.addGift("g1", "新手礼包", 100, 40);
        server.addGift("g2", "豪华礼包", 10, 10);
        ListView list = giftMenu();
        View row = list.getChildAt(0);
        assertEquals("新手礼包\n剩余 (40)\n领取\n", GameHost.texts(row));
        assertEquals(60, ((ProgressBar) GameHost.find(row, "libao_progressBar")).getProgress());
        GameHost.waitFor(() -> ((ImageView) GameHost.find(row, "iv_libao_icon")).getDrawable() != null);
        TextView get = GameHost.find(row, "btn_get_libao");
        get.performClick();
        // The button shows the claimed text only after the server answers. The code the server
        // gave this player for g1 must then be on the clipboard, with a copy-success toast.
        GameHost.waitFor(() -> "已领".contentEquals(get.getText()));
        assertEquals(server.claimCode("g1", "player01"), clip());
        assertEquals("兑换码复制成功！", ShadowToast.getTextOfLatestToast());

        // Claiming from the detail dialog turns its button into a copy button and puts the code
        // into the dialog's text and the clipboard.
        View dialog = detail(list.getChildAt(1), "进入游戏\n打开礼包兑换界面\n粘贴兑换码领取\n");
        assertTrue(GameHost.texts(dialog).contains("剩余 (10)\n领取\n兑换码：\n暂未领取\n有效期：\n领取后30天内有效\n"));
        TextView button = GameHost.find(dialog, "btn_libao_detail_get");
        button.performClick();
        GameHost.waitFor(() -> "复制".contentEquals(button.getText()));
        String code = server.claimCode("g2", "player01");
        assertTrue(GameHost.texts(dialog).contains("：\n" + code + "\n") && code.equals(clip()));
        // With the clipboard emptied, a second click must copy the same code again.
        clipboard.setText("");
        button.performClick();
        assertEquals(code, clip());
    }

    @Test
    public void noGiftsOrADroppedAnswerToastAndAGoneGiftCannotBeClaimed() throws Exception {
        assertNull(giftMenu());
        assertEquals("暂无礼包信息！", ShadowToast.getTextOfLatestToast());
        // With answers dropped, the ball is dragged to the right so the left menu item is used.
        // Exactly one toast is expected, and then the ball is dragged back left.
        server.dropAnswers(true);
        drag(10, 2000);
        drag(10, 10);
        ShadowToast.reset();
        shown("float_item_libao_lay_left").performClick();
        GameHost.waitFor(() -> ShadowToast.shownToastCount() == 1);
        server.dropAnswers(false);
        drag(2000, 10);
        // g3 has none left, so its row shows the used-up text. A click on its button, even through
        // a view recycled from a claimable row, must send no claim request.
        server.addGift("g3", "限量礼包", 5, 0);
        server.addGift("g4", "新手礼包", 5, 5);
        ListView list = giftMenu();
        View row = list.getChildAt(0);
        assertTrue(GameHost.texts(row).contains("已完"));
        GameHost.find(row, "btn_get_libao").performClick();
        // the list recycles the claimable row's view for the gone gift
        GameHost.find(list.getAdapter().getView(0, list.getChildAt(1), list), "btn_get_libao").performClick();
        GameHost.settle();
        assertNull(server.lastRequest("/sdk/getNewGiftInfo.php"));
        // The detail dialog of a gone gift shows the all-claimed message and keeps the used-up
        // state.
        assertTrue(GameHost.texts(detail(row, "该礼包已被领取完")).contains("已完"));
    }
}
