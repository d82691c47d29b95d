/*
 * Carries a comment submission fixed through its constructor: order record id, text and a level of
 * FAVORABLE, AVERAGE or BAD; there are no setters.
 */
package com.alvatix.taotumall.bin;

public class CommentParmBin {
	String orderRecordId;//订单流水号
	String content;//评论内容
	String level;//评价等级 FAVORABLE/AVERAGE/BAD
	public CommentParmBin(String orderRecordId, String content, String level) {
		this.orderRecordId = orderRecordId;
		this.content = content;
		this.level = level;
	}
	public String getOrderRecordId() {
		return orderRecordId;
	}
	public String getContent() {
		return content;
	}
	public String getLevel() {
		return level;
	}
}
