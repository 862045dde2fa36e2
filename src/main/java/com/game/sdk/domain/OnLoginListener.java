/*
 * Login callbacks the game supplies: success receives login data, failure receives a code and a
 * message.
 */
package com.game.sdk.domain;

/**
 * 游戏实现的登录回调
 */
public interface OnLoginListener {
	void loginSuccess(LogincallBack logincallBack);

	void loginError(LoginErrorMsg errorMsg);
}
