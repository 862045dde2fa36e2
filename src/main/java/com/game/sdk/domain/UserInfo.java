/*
 * Mutable account and device record shared by login, registration and logout. It is serialized
 * into request JSON under single-letter keys.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public String username;
	public String password;
	public String userType;
	public String sign;
	public String loginTime;
	public String imeil;// 设备ID
	public String deviceinfo;
	public String agent;
	public String appid;
	public String gameid;
	public int device;// 2: android

	/** 登录参数 */
	public JSONObject buildJson() {
		JSONObject jo = new JSONObject();
		try {
			// With org.json, putting a null value removes the key, so null fields are left out of
			// the JSON.
			jo.put("a", username);
			jo.put("b", password);
			jo.put("c", imeil);
			jo.put("d", deviceinfo);
			jo.put("e", agent);
			jo.put("f", gameid);
			jo.put("h", device);
			jo.put("i", userType);
			jo.put("j", appid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/** 注销参数 */
	public JSONObject outInfoToJson() {
		JSONObject jo = new JSONObject();
		try {
			// The logout JSON reuses the letters for username, gameid and appid, but here b
			// carries sign instead of password.
			jo.put("a", username);
			jo.put("b", sign);
			jo.put("f", gameid);
			jo.put("j", appid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}
}
