/*
 * Single no-argument callback the game implements to react to a logout.
 */
package com.game.sdk.domain;

/**
 * 游戏实现的注销回调
 */
public interface OnLogoutListener {
	void logoutEvent();
}
