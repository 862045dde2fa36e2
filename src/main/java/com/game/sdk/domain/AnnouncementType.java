/*
 * Holds four announcement list payloads, each kept as raw JSON text.
 */
package com.game.sdk.domain;

/**
 * 各类公告列表的JSON文本
 */
public class AnnouncementType {
	public String official;
	public String person;
	public String multigame;
	public String game;
}
