package com.alvatix.taotumall.bin.one;

public class RechargeRecordBean {
	String type;//类型 0 微信 1 支付宝 2 充值卡 3 电子币充值 -1 夺宝币支付 -2 返还 -3 电子币支付
	String rechargeAmount;//金额
	String rechargeTime;//时间
	public String getType() {
		return type;
	}
	public String getRechargeAmount() {
		return rechargeAmount;
	}
	public String getRechargeTime() {
		return rechargeTime;
	}
}
