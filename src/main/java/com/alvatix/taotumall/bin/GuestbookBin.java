/*
 * Holds a guestbook entry with id, text, a milliseconds timestamp as text and the posting
 * MemberBin.
 */
package com.alvatix.taotumall.bin;

public class GuestbookBin {
	String id;//留言ID
	String content;//留言内容
	String createTime;//留言时间(毫秒)
	MemberBin member;//留言用户
	public String getId() {
		return id;
	}
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	public MemberBin getMember() {
		return member;
	}
}
