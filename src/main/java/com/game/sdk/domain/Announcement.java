package com.game.sdk.domain;

/**
 * 公告（由Gson填充）
 */
public class Announcement {
	public String title;
	public String content;
	public String url;// 公告图片
	public String time;// 发布时间 yyyy-MM-dd HH:mm:ss
}
