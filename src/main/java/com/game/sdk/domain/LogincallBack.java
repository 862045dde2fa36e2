/*
 * Four strings copied from a successful login reply and handed to the game.
 */
package com.game.sdk.domain;

/**
 * 登录成功返回给游戏的信息
 */
public class LogincallBack {
	public String username;
	public String sign;
	public String logintime;
	public String uid;
}
