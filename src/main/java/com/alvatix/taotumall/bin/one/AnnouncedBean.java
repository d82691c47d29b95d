/*
 * Holds the result of a finished draw: event id and number, reveal time, and the winner's picture,
 * nickname, phone, area, IP, winning number and entry count. Every field is a string, so the entry
 * count needs parsing before arithmetic; there are getters only.
 */
package com.alvatix.taotumall.bin.one;

public class AnnouncedBean {
	String id;//活动ID
	String eventNo;//期号
	String unveiledTime;//揭晓时间
	String userPicture;//中奖者头像
	String nickName;//中奖者昵称
	String telephone;//中奖者手机号
	String area;//中奖者地区
	String ip;//中奖者IP
	String raidersNo;//中奖夺宝号
	String enterCount;//中奖者参与人次
	public String getId() {
		return id;
	}
	public String getEventNo() {
		return eventNo;
	}
	public String getUnveiledTime() {
		return unveiledTime;
	}
	public String getUserPicture() {
		return userPicture;
	}
	public String getNickName() {
		return nickName;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getArea() {
		return area;
	}
	public String getIp() {
		return ip;
	}
	public String getRaidersNo() {
		return raidersNo;
	}
	public String getEnterCount() {
		return enterCount;
	}
}
