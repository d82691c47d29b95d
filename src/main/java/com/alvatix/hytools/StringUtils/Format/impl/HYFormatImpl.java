/*
 * Checks that a string is an 11-digit mobile number starting 1 then 3–9; null gives false instead
 * of throwing.
 */
package com.alvatix.hytools.StringUtils.Format.impl;

/** 字符串格式校验 */
public class HYFormatImpl {

	/** 大陆手机号：11位，1[3-9]开头 */
	public boolean isMobilePhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
