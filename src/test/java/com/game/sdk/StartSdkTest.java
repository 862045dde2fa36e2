/*
 * Checks what TTWSDKManager.getInstance starts against the in-memory platform server. It must
 * start and bind TTWAppService and fill that service's static game, device and contact fields.
 * Each test sets the server's answer (contacts, maintenance or a newer version) before calling
 * getInstance, because the checks run right away. The work is asynchronous, so tests poll a
 * condition with GameHost.waitFor and call GameHost.settle before asserting that something did not
 * happen.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.game.sdk.ui.AppUpdateDialog;
import com.game.sdk.ui.WeiHuDialog;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

/** TTWSDKManager.getInstance starts the SDK and runs the server check. */
@RunWith(RobolectricTestRunner.class)
public class StartSdkTest {
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = GameHost.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void startStoresTheGameDeviceAndServiceContacts() throws Exception {
        // Set before getInstance so that the first contact answer already carries these values.
        server.setKefu("400-123-4567", "123456", "", 1);
        TTWSDKManager.getInstance(game);
        // service_tel begins empty and is filled only once the contact answer has been handled, so
        // this is the sign that startup finished.
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(TTWAppService.service_tel);
            }
        });
        Intent started = shadowOf(game.getApplication()).getNextStartedService();
        assertEquals(TTWAppService.class.getName(), started.getComponent().getClassName());
        // The service must be bound exactly once as well as started.
        assertEquals(1, shadowOf(game.getApplication()).getBoundServiceConnections().size());
        assertEquals(GameHost.GAME_ID, TTWAppService.gameid);
        assertEquals(GameHost.APP_ID, TTWAppService.appid);
        assertEquals(GameHost.AGENT_ID, TTWAppService.agentid);
        assertNotNull(TTWAppService.dm.imeil);
        assertTrue(TTWAppService.dm.deviceinfo.startsWith("android"));
        assertEquals("400-123-4567", TTWAppService.service_tel);
        assertEquals("123456", TTWAppService.service_qq);
        GameHost.settle();
        // With no maintenance text and no newer version, startup must show no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void maintenanceShowsTheServerTextAndStopsTheChain() throws Exception {
        // With a maintenance text set, ping.php answers code 1 carrying that text.
        server.setMaintenance("服务器维护中，请稍后再试");
        TTWSDKManager.getInstance(game);
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WeiHuDialog);
        assertTrue(GameHost.texts(dialog.getWindow().getDecorView()).contains("服务器维护中，请稍后再试"));
        GameHost.settle();
        // lastRequest records only answered paths, so null here means the chain stopped after the
        // ping and never asked for contacts or a version.
        assertNull(server.lastRequest("/sdk/getKefu.php"));
        assertNull(server.lastRequest("/sdk/version.php"));
    }

    @Test
    public void forcedUpdateShowsTheDialogAndBlocksLogin() throws Exception {
        // Version id 5 is newer than the one the SDK sends, so version.php offers this update.
        server.setLatestVersion(5, "1", "2.0.0", "35M", "http://sdk.example/download/game.apk");
        TTWSDKManager sdk = TTWSDKManager.getInstance(game);
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpdateDialog);
        String shown = GameHost.texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("2.0.0") && shown.contains("35M"));
        // Clears earlier intents so the next one read is the download started by the button.
        shadowOf(game.getApplication()).clearNextStartedActivities();
        GameHost.find(dialog.getWindow().getDecorView(), "update_download").performClick();
        Intent download = shadowOf(game.getApplication()).getNextStartedActivity();
        // The download intent carries the server's url as its data.
        assertEquals("http://sdk.example/download/game.apk", download.getDataString());
        sdk.showLogin(game, true, null);
        // While the update dialog stands, showLogin starts no activity, even with a null listener.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }
}
