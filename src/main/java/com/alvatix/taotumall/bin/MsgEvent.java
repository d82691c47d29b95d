/*
 * Wraps one message string set in the constructor, with no setter.
 */
package com.alvatix.taotumall.bin;

public class MsgEvent {
	String msg;//事件内容
	public MsgEvent(String msg) {
		this.msg = msg;
	}
	public String getMsg() {
		return msg;
	}
}
