package com.alvatix.taotumall.bin;

public class RemittanceBin {
	String id;//转让ID
	String type;//in 转入 out 转出
	String action;//对方ID
	String amount;//转让数额
	String createTime;//转让时间(毫秒)
	public String getId() {
		return id;
	}
	public String getType() {
		return type;
	}
	public String getAction() {
		return action;
	}
	public String getAmount() {
		return amount;
	}
	public String getCreateTime() {
		return createTime;
	}
}
