/*
 * Holds one winning record: event id, issue number, title, goods picture, participant count,
 * winning number, reveal time and the list of numbers held. Every field except the number list has
 * only a getter.
 */
package com.alvatix.taotumall.bin.one;

import java.util.ArrayList;

public class WinRecordBean {
	String eventsId;//活动ID
	String eventNo;//期号
	String eventTitle;//活动标题
	String picture;//商品图片
	String enterCount;//参与人次
	String raidersNo;//中奖夺宝号
	String unveiledTime;//揭晓时间
	ArrayList<String> codeList;//夺宝号码
	public String getEventsId() {
		return eventsId;
	}
	public String getEventNo() {
		return eventNo;
	}
	public String getEventTitle() {
		return eventTitle;
	}
	public String getPicture() {
		return picture;
	}
	public String getEnterCount() {
		return enterCount;
	}
	public String getRaidersNo() {
		return raidersNo;
	}
	public String getUnveiledTime() {
		return unveiledTime;
	}
	public ArrayList<String> getCodeList() {
		return codeList;
	}
	public void setCodeList(ArrayList<String> codeList) {
		this.codeList = codeList;
	}
}
