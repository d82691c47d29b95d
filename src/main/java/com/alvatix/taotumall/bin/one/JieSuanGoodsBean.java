/*
 * Holds a checkout line for a draw event: id, a type code of 1 or 2, title and purchase count, all
 * strings. Unlike the getter-only beans beside it, it has setters, so an instance can be filled
 * field by field.
 */
package com.alvatix.taotumall.bin.one;

public class JieSuanGoodsBean {
	String eventId;//活动ID
	String eventType;//1 一元 2 十元
	String title;//标题
	String counts;//购买次数
	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getEventType() {
		return eventType;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCounts() {
		return counts;
	}
	public void setCounts(String counts) {
		this.counts = counts;
	}
}
