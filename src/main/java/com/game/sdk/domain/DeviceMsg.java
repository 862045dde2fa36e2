package com.game.sdk.domain;

public class DeviceMsg {
	public String imeil;// 设备ID
	public String deviceinfo;// 系统版本
	public String userua;// 浏览器UA
}
