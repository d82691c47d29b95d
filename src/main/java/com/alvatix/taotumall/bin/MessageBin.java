/*
 * Holds a notification whose type is buy, activity or system, read flag is Y/N, and createTime is
 * milliseconds as text.
 */
package com.alvatix.taotumall.bin;

public class MessageBin {
	String id;//消息ID
	String type;//消息类型 buy/activity/system
	String content;//消息内容
	String createTime;//消息时间(毫秒)
	String read;//是否已读 Y/N
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getRead() {
		return read;
	}
}
