/*
 * Read-only payment channel entry. Its private fields are exposed only through getters, and there
 * are no setters or constructor arguments.
 */
package com.game.sdk.domain;

/**
 * 支付渠道（由Gson填充）
 */
public class GamePayResult {
	private String parent_key;
	private String key;
	private String clent_flag;// "1"为H5支付
	private String name;
	private String icon;
	private String callbackurl;

	public String getParent_key() {
		return parent_key;
	}

	public String getKey() {
		return key;
	}

	public String getClent_flag() {
		return clent_flag;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getCallbackurl() {
		return callbackurl;
	}
}
