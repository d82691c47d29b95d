/*
 * Pairs an order record id with a product picture for an item awaiting comment.
 */
package com.alvatix.taotumall.bin;

public class CanCommentBin {
	String orderRecordId;//订单流水号
	String picture;//商品图片
	public String getOrderRecordId() {
		return orderRecordId;
	}
	public String getPicture() {
		return picture;
	}
}
