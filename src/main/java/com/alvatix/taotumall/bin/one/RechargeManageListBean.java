/*
 * Holds a recharge option: id, amount and the red packet given with it, all strings.
 */
package com.alvatix.taotumall.bin.one;

public class RechargeManageListBean {
	String id;//充值项ID
	String rechargeAmount;//充值金额
	String redPacket;//赠送红包
	public String getId() {
		return id;
	}
	public String getRechargeAmount() {
		return rechargeAmount;
	}
	public String getRedPacket() {
		return redPacket;
	}
}
