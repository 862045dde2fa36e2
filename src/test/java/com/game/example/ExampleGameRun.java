package com.game.example;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.game.sdk.GameHost;
import com.game.sdk.ui.SDKLoginActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platform.PlatformServer;

/**
 * Starts the SDK in its host: `mvn test -Dtest=ExampleGameRun`. The example game logs in with an account that the
 * platform server stand-in holds, the way a player would, and prints the SDK's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {
    @Test
    public void run() throws Exception {
        PlatformServer server = GameHost.setUp();
        server.addAccount("player01", "pass1234");
        final ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
        GameHost.settle();
        game.login();
        SDKLoginActivity login = GameHost.launch(shadowOf(game.getApplication()).getNextStartedActivity());
        GameHost.settle();
        ((EditText) GameHost.find(login.getWindow().getDecorView(), "usernamEt")).setText("player01");
        ((EditText) GameHost.find(login.getWindow().getDecorView(), "passwordEt")).setText("pass1234");
        ((Button) GameHost.find(login.getWindow().getDecorView(), "loginBtn")).performClick();
        GameHost.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return game.player != null;
            }
        });
    }
}
