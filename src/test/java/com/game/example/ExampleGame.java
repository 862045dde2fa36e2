/*
 * A sample game activity: onCreate gets the SDK manager, login() opens the SDK login with a
 * listener that stores the returned LogincallBack in the public player field and prints it, and
 * each lifecycle hook calls its own super method and then the matching static TTWSDKManager hook.
 */
package com.game.example;

import android.app.Activity;
import android.os.Bundle;

import com.game.sdk.TTWSDKManager;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;

/** A game's part only: it starts the SDK, asks for a login and prints what the SDK hands back. */
public class ExampleGame extends Activity {
    private TTWSDKManager sdk;
    /**
     * Stays null until a login succeeds, so a caller can wait on it; ExampleGameRun polls this
     * field.
     */
    public LogincallBack player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = TTWSDKManager.getInstance(this);
    }

    public void login() {
        sdk.showLogin(this, true, new OnLoginListener() {
            @Override
            public void loginSuccess(LogincallBack back) {
                player = back;
                System.out.println("loginSuccess: uid=" + back.uid + " username=" + back.username
                        + " sign=" + back.sign + " logintime=" + back.logintime);
            }

            @Override
            public void loginError(LoginErrorMsg error) {
                // A failed login prints the code and message and leaves player unchanged.
                System.out.println("loginError: code=" + error.code + " msg=" + error.msg);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        TTWSDKManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TTWSDKManager.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TTWSDKManager.onDestroy(this);
    }
}
