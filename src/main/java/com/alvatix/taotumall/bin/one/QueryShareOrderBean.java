/*
 * Holds a shared-order post with author, event, text, picture list and an event type of 1 or 2 as
 * text. getPictruesx returns the stored ArrayList itself, so a caller that edits it changes this
 * bean.
 */
package com.alvatix.taotumall.bin.one;

import java.util.ArrayList;

public class QueryShareOrderBean {
	String id;//晒单ID
	String userPicture;//用户头像
	String nickName;//昵称
	String telephone;//手机号
	String eventNo;//期号
	String eventTitle;//活动标题
	String shareTime;//晒单时间
	String description;//晒单内容
	ArrayList<String> pictruesx;//晒单图片
	String goodsId;//商品ID
	String eventsType;//1 一元 2 十元
	public String getId() {
		return id;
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
	public String getEventNo() {
		return eventNo;
	}
	public String getEventTitle() {
		return eventTitle;
	}
	public String getShareTime() {
		return shareTime;
	}
	public String getDescription() {
		return description;
	}
	public ArrayList<String> getPictruesx() {
		return pictruesx;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public String getEventsType() {
		return eventsType;
	}
}
