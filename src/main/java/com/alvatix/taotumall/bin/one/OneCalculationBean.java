/*
 * Holds data for a draw calculation: type code, two product fields, values A and B, and the
 * lottery issue. Each records entry packs time, number, nickname and phone joined by |, so split
 * with "\\|" because | is a regex metacharacter.
 */
package com.alvatix.taotumall.bin.one;

import java.util.List;

public class OneCalculationBean {
	String type;//1 一元 2 十元
	String oneYuan;//一元商品
	String tenYuan;//十元商品
	String totalNum;//数值A
	String cqsscNo;//数值B 时时彩开奖号码
	String expect;//时时彩期号
	List<String> records;//参与记录 时间|号码|昵称|手机号
	public String getType() {
		return type;
	}
	public String getOneYuan() {
		return oneYuan;
	}
	public String getTenYuan() {
		return tenYuan;
	}
	public String getTotalNum() {
		return totalNum;
	}
	public String getCqsscNo() {
		return cqsscNo;
	}
	public String getExpect() {
		return expect;
	}
	public List<String> getRecords() {
		return records;
	}
}
