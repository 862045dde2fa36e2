/*
 * Tests `showPay` and ChargeActivity, which lists seven channels and pays through the one picked.
 * The listener writes every outcome into `results`, and `result` demands exactly one entry and
 * removes it, so each step checks a single report. `open` calls `showPay` with an amount, waits
 * for the started activity, and launches it as `charge`. `pay` clicks the pay button and waits
 * until `charge` finishes. `row` scrolls the list so the asked position has a bound view. The
 * billing classes are told their next answer before `pay`: cancelled, paid, signed with the right
 * or a wrong key, or failed.
 */
package com.game.sdk;

import static com.game.sdk.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.game.example.ExampleGame;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PaymentCallbackInfo;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.floatwindow.FloatWebActivity;
import com.game.sdk.ui.ChargeActivity;
import com.iapppay.alpha.sdk.main.IAppPay;
import com.ipaynow.plugin.api.IpaynowPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import platform.PlatformServer;

/** showPay opens ChargeActivity, which pays through the channel the player picks. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Channel names in adapter order, positions 0 to 6.
     */
    private static final String[] NAMES = {"网页支付", "快捷支付", "现付快捷", "聚合快捷", "聚合银行卡", "聚合扫码", "聚合钱包"};
    private PlatformServer server;
    private ExampleGame game;
    private ChargeActivity charge;
    /**
     * Entries read "paid money msg" or "error code/resultCode msg money".
     */
    private final List<String> results = new ArrayList<>();
    private final OnPaymentListener listener = new OnPaymentListener() {
        public void paymentSuccess(PaymentCallbackInfo info) {
            results.add("paid " + info.money + " " + info.msg);
        }

        public void paymentError(PaymentErrorMsg e) {
            results.add("error " + e.code + "/" + e.resultCode + " " + e.msg + " " + e.money);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = GameHost.setUp();
        server.addAccount("player01", "pass1234");
        game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        settle();
    }

    @Test
    public void h5ShowsThePayScreenAndOpensTheOrderPage() throws Exception {
        login();
        View root = open("6");
        // The screen shows the player, the product and the app's label.
        String shown = texts(root);
        assertTrue(shown, shown.contains("player01") && shown.contains("60元宝")
                && shown.contains(game.getApplicationInfo().loadLabel(game.getPackageManager())));
        Spanned sum = (Spanned) ((TextView) find(root, "sumMoneyTxt")).getText();
        assertEquals("支付金额：6元", sum.toString());
        // The amount after the five-character prefix is red from index 5, so the span covers "6元".
        ForegroundColorSpan red = sum.getSpans(0, sum.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals(5, sum.getSpanStart(red));
        // In portrait the pay button's parent is vertical; the landscape test expects horizontal.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) find(root, "payBtn").getParent()).getOrientation());
        // Rows are visited from the last one back, and each icon must finish loading.
        for (int i = NAMES.length - 1; i >= 0; i--) {
            final View row = row(i);
            assertEquals(NAMES[i], ((TextView) find(row, "payItemTxt")).getText().toString());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ((ImageView) find(row, "payItemIcon")).getDrawable() != null;
                }
            });
        }
        // The web channel shows its check mark, finishes ChargeActivity, and opens the h5 order
        // page without reporting to the listener.
        View h5 = row(0);
        h5.performClick();
        assertEquals(View.VISIBLE, find(h5, "payItemCB").getVisibility());
        FloatWebActivity web = launch(pay());
        assertTrue(charge.isFinishing());
        String url = shadowOf((WebView) find(web.getWindow().getDecorView(), "float_web_webview")).getLastLoadedUrl();
        assertTrue(url, url.startsWith(PlatformServer.HOST + "/sdk/payment/h5.php?order="));
        assertTrue(texts(web.getWindow().getDecorView()).contains("充值中心"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void billingStandInsReportUnpaidAndPaid() throws Exception {
        login();
        open("6");
        row(1).performClick();
        // A cancel reports error 6001 with the amount.
        pay();
        assertEquals("error 6001/0 用户中途取消 6", result());

        open("8");
        // The channel picked last time is already checked when the screen reopens.
        assertEquals(View.VISIBLE, find(row(1), "payItemCB").getVisibility());
        PayTask.answerPaid(true);
        pay();
        assertEquals("paid 8 充值成功", result());

        open("9");
        row(2).performClick();
        pay();
        assertEquals("error 2/0 支付取消 9", result());

        open("12");
        row(3).performClick();
        // Signed with the server's key, the result is paid, reported with money 0, and the request
        // to the server carries the amount as "b":12. The wrong key yields a signature failure.
        IAppPay.answerPaid(server.iapppayPlatpKey());
        pay();
        assertEquals("paid 0 支付成功", result());
        assertTrue(server.lastRequest("/sdk/iapppay/iapppay.php").contains("\"b\":12"));

        open("13");
        IAppPay.answerPaid("not the platform key");
        pay();
        assertEquals("error 0/0 支付结果验签失败 0", result());

        open("14");
        row(2).performClick();
        IpaynowPlugin.answerFailed();
        pay();
        assertEquals("error 1/0 交易状态:失败\n错误码:PE002原因:余额不足 14", result());
    }

    @Test
    @Config(qualifiers = "land")
    public void cancelAndChecksOnlyToast() throws Exception {
        // Before login, `showPay` only toasts. A non-integer amount such as "6.5" also only
        // toasts, and starts neither an activity nor the config request.
        openLogin();
        show("6");
        assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
        login();
        show("6.5");
        assertEquals("请输入金额,金额为数字", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
        assertNull(server.lastRequest("/sdk/payment/config.php"));

        View root = open("6"), payBtn = find(root, "payBtn");
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) payBtn.getParent()).getOrientation());
        payBtn.performClick();
        // Paying with no channel picked, or with row 5 when WeChat is not installed, only toasts
        // and sends no order.
        assertEquals("请选择要支付的方式！", ShadowToast.getTextOfLatestToast());
        row(5).performClick();
        payBtn.performClick();
        assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.lastRequest("/sdk/payment/order.php"));
        assertNull(server.lastRequest("/sdk/iapppay/iapppay.php"));
        assertTrue(results.isEmpty());
        assertFalse(charge.isFinishing());

        // The back button reports a cancel with code 2 and the amount, and then finishes.
        find(root, "payBackBtn").performClick();
        assertEquals("error 2/0 支付取消 6", result());
        assertTrue(charge.isFinishing());
    }

    @Test
    public void droppedOrderAnswersOnlyToast() throws Exception {
        login();
        open("6");
        server.dropAnswers(true);
        // With answers dropped, each of the first two channels answers a pay click with a toast,
        // reports nothing, and keeps the screen open.
        for (int channel = 0; channel < 2; channel++) {
            ShadowToast.reset();
            row(channel).performClick();
            find(charge.getWindow().getDecorView(), "payBtn").performClick();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowToast.shownToastCount() > 0;
                }
            });
        }
        assertTrue(results.isEmpty());
        assertFalse(charge.isFinishing());
    }

    private View openLogin() throws Exception {
        game.login();
        View root = launch(shadowOf(game.getApplication()).getNextStartedActivity()).getWindow().getDecorView();
        settle();
        return root;
    }

    /**
     * Clears leftover started activities so that later calls read the pay screen's intents first.
     */
    private void login() throws Exception {
        View root = openLogin();
        ((EditText) find(root, "usernamEt")).setText("player01");
        ((EditText) find(root, "passwordEt")).setText("pass1234");
        find(root, "loginBtn").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return game.player != null;
            }
        });
        shadowOf(game.getApplication()).clearNextStartedActivities();
    }

    /**
     * Only the amount varies between calls; the other arguments are fixed.
     */
    private void show(String money) {
        TTWSDKManager.getInstance(game).showPay(game, "r1", "勇者", money, "s1", "一服", "60元宝", "元宝", "x", listener);
    }

    /**
     * `peekNextStartedActivity` waits without consuming, so `getNextStartedActivity` can then take
     * the same intent.
     */
    private View open(String money) throws Exception {
        show(money);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(game.getApplication()).peekNextStartedActivity() != null;
            }
        });
        charge = launch(shadowOf(game.getApplication()).getNextStartedActivity());
        settle();
        return charge.getWindow().getDecorView();
    }

    /**
     * `findViewHolderForAdapterPosition` only finds bound rows, hence the scroll and settle first.
     */
    private View row(int position) throws Exception {
        RecyclerView list = find(charge.getWindow().getDecorView(), "recyclerView");
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns whatever activity the channel started, or null when it started none.
     */
    private Intent pay() throws Exception {
        find(charge.getWindow().getDecorView(), "payBtn").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return charge.isFinishing();
            }
        });
        return shadowOf(game.getApplication()).getNextStartedActivity();
    }

    private String result() {
        assertEquals(1, results.size());
        return results.remove(0);
    }
}
