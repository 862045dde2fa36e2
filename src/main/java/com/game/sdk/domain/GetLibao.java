/*
 * Holds one claimed gift-pack record read from a JSON object, with every field kept as a string.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLibao {
	
	public String id;// 读取的数据中的id。
	public String gameid;// 礼包对应的游戏的ID
	public String libao_id;// 礼包的ID号
	public String ll_value;// 领取的礼包的序列号
	public String ll_user;// 用户名
	public String ll_time;// 领取时间
	public String status;// 状态
	
	/**
	 * Null, empty or unparseable input leaves every field as it was; otherwise each field takes
	 * its same-named key, or an empty string when the key is absent or JSON null.
	 */
	public void parseJsonToStr(String jsonStr) {
		if(jsonStr!=null&&jsonStr.length()!=0){
			try {
				JSONObject jo = new JSONObject(jsonStr);
				id=jo.isNull("id")?"":jo.getString("id");
				gameid=jo.isNull("gameid")?"":jo.getString("gameid");
				libao_id=jo.isNull("libao_id")?"":jo.getString("libao_id");
				ll_value=jo.isNull("ll_value")?"":jo.getString("ll_value");
				ll_user=jo.isNull("ll_user")?"":jo.getString("ll_user");
				ll_time=jo.isNull("ll_time")?"":jo.getString("ll_time");
				status=jo.isNull("status")?"":jo.getString("status");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
