/*
 * Holds a message whose isNodify uses "0" for unread, unlike the Y/N read flag in MessageBin.
 */
package com.alvatix.taotumall.bin;

public class OneMassageBin {
	String id;//消息ID
	String title;//标题
	String content;//内容
	String enterTime;//时间
	String isNodify;//是否已读 0 未读
	public String getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getEnterTime() {
		return enterTime;
	}
	public String getIsNodify() {
		return isNodify;
	}
}
