/*
 * Holds one gift pack's details parsed from a JSON object; counts such as total and residue stay
 * strings, so callers must convert them before doing arithmetic.
 */
package com.game.sdk.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class LibaoDetail {
	
	public String id;
	public String title;
	public String icon;
	public String total;
	public String residue;
	public String intro;
	public String content;
	public String type;// 礼包类型
	public String ll_id;// 代表该平台礼包的ID号
	public String sequence;// 平台礼包的序列码
	public String gameid;// 游戏的游戏ID
	public String direction;//礼包的兑换方式
	public String duration;//礼包的有效期限
	public String guide;

	/**
	 * Fills all fourteen fields from same-named keys, using an empty string for an absent or
	 * JSON-null key. Null or empty input returns at once, and a JSONException is printed and stops
	 * the filling, so fields not yet reached keep their previous values.
	 */
	public void parseJsonToStr(String jsonStr) {
		if(jsonStr!=null&&jsonStr.length()!=0){
			try {
				JSONObject jo = new JSONObject(jsonStr);
				id=jo.isNull("id")?"":jo.getString("id");
				title=jo.isNull("title")?"":jo.getString("title");
				icon=jo.isNull("icon")?"":jo.getString("icon");
				total=jo.isNull("total")?"":jo.getString("total");
				residue=jo.isNull("residue")?"":jo.getString("residue");
				intro=jo.isNull("intro")?"":jo.getString("intro");
				content=jo.isNull("content")?"":jo.getString("content");
				type=jo.isNull("type")?"":jo.getString("type");
				ll_id=jo.isNull("ll_id")?"":jo.getString("ll_id");
				sequence=jo.isNull("sequence")?"":jo.getString("sequence");
				gameid=jo.isNull("gameid")?"":jo.getString("gameid");
				direction=jo.isNull("direction")?"":jo.getString("direction");
				duration=jo.isNull("duration")?"":jo.getString("duration");
				guide=jo.isNull("guide")?"":jo.getString("guide");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
}
