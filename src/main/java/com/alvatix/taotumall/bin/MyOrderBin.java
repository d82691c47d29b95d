/*
 * Holds an order summary with its product records; counts, prices and postage are strings,
 * createTime is milliseconds as text, and type is price, integral or gift. getRecords returns the
 * stored list itself, so changes through it alter this bean.
 */
package com.alvatix.taotumall.bin;

import java.util.List;

public class MyOrderBin {
	String orderId;//订单号
	String state;//订单状态
	String createTime;//下单时间(毫秒)
	String totalCount;//商品总数
	String totalPrice;//订单总价
	String postage;//邮费
	String type;//订单类型 price/integral/gift
	List<RecordsBin> records;//订单商品
	public String getOrderId() {
		return orderId;
	}
	public String getState() {
		return state;
	}
	public String getCreateTime() {
		return createTime;
	}
	public String getTotalCount() {
		return totalCount;
	}
	public String getTotalPrice() {
		return totalPrice;
	}
	public String getPostage() {
		return postage;
	}
	public String getType() {
		return type;
	}
	public List<RecordsBin> getRecords() {
		return records;
	}
}
