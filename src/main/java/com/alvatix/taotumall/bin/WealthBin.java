/*
 * Holds a balance change; amount carries its own sign and createTime is milliseconds as text.
 */
package com.alvatix.taotumall.bin;

public class WealthBin {
	String remark;//变动说明
	String amount;//变动数额，带正负号
	String createTime;//变动时间(毫秒)
	public String getRemark() {
		return remark;
	}
	public String getAmount() {
		return amount;
	}
	public String getCreateTime() {
		return createTime;
	}
}
