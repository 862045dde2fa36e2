/*
 * Update-check reply with code, msg and a JSON data string. parseJsonToStr splits that string into
 * the version fields, which stay null until it is called.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新信息
 */
public class AppDownLoad {
	public int code;
	public String msg;
	public String data;

	public String versionId;
	public String isLast;// "1"为强制更新
	public String urlStr;
	public String size;
	public String versionName;

	public void parseJsonToStr() {
		if (data != null && data.length() != 0) {
			try {
				JSONObject jo = new JSONObject(data);
				// Missing or null keys get defaults: "0" for versionId and "" for the others. If
				// data is not a JSON object, the exception is printed and every field stays unset.
				versionId = jo.isNull("versionId") ? "0" : jo.getString("versionId");
				isLast = jo.isNull("isLast") ? "" : jo.getString("isLast");
				urlStr = jo.isNull("urlStr") ? "" : jo.getString("urlStr");
				size = jo.isNull("size") ? "" : jo.getString("size");
				versionName = jo.isNull("versionName") ? "" : jo.getString("versionName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
