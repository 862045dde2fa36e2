/*
 * One gift pack list row; even the counts are kept as strings.
 */
package com.game.sdk.domain;

/**
 * 礼包列表项（由Gson填充）
 */
public class Libao {
	public String id;
	public String icon;
	public String title;
	public String total;
	public String residue;
	public String sequence;// 已领取的兑换码，未领取为空
}
