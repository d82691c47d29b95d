package com.alvatix.taotumall.bin;

public class TiXianBean {
	String amount;//提现金额
	String state;//状态 INIT 审核中 SUCCESS 已到账 REJECT 已驳回
	String createTime;//申请时间(毫秒)
	public String getAmount() {
		return amount;
	}
	public String getState() {
		return state;
	}
	public String getCreateTime() {
		return createTime;
	}
}
