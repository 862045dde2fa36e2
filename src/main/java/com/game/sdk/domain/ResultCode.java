/*
 * General server reply whose data string is parsed on demand into login fields or order fields.
 * parseLoginJsonToStr reads the instance's own data, while parseOrderJsonToStr takes its JSON text
 * as an argument. The login and order fields stay null until the matching parse runs.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回：{"code":int,"msg":String,"data":String或JSON}
 */
public class ResultCode {
	public int code;
	public String msg;
	public String data;

	// 登录返回
	public String username;
	public String sign;
	public String logintime;
	public String uid;

	// 爱贝订单返回
	public String transid;
	public String appid;

	public void parseLoginJsonToStr() {
		if (data != null && data.length() != 0) {
			try {
				JSONObject jo = new JSONObject(data);
				// Absent or JSON-null keys become empty strings, so after a parse of valid data
				// these fields are never null.
				username = jo.isNull("username") ? "" : jo.getString("username");
				sign = jo.isNull("sign") ? "" : jo.getString("sign");
				logintime = jo.isNull("logintime") ? "" : jo.getString("logintime");
				uid = jo.isNull("uid") ? "" : jo.getString("uid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void parseOrderJsonToStr(String jsonStr) {
		if (jsonStr != null && jsonStr.length() != 0) {
			try {
				JSONObject jo = new JSONObject(jsonStr);
				transid = jo.isNull("transid") ? "" : jo.getString("transid");
				appid = jo.isNull("appid") ? "" : jo.getString("appid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
