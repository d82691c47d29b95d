/*
 * Holds a product comment; createTime is milliseconds as text, which GoogsCommentsAdapter parses
 * with Long.parseLong.
 */
package com.alvatix.taotumall.bin;

public class CommentBin {
	String content;//评论内容
	String createTime;//评论时间(毫秒)
	MemberBin member;//评论用户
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
