/*
 * Holds an event entry whose createTime is already a formatted date-time string, not milliseconds
 * as in other beans.
 */
package com.alvatix.taotumall.bin;

public class HomeRaidersBin {
	String eventId;//活动ID
	String title;//标题
	String picture;//图片
	String createTime;//揭晓时间 yyyy-MM-dd HH:mm:ss
	public String getEventId() {
		return eventId;
	}
	public String getTitle() {
		return title;
	}
	public String getPicture() {
		return picture;
	}
	public String getCreateTime() {
		return createTime;
	}
}
