/*
 * Holds one delivery address as strings with getters only; the default flag is Y/N text, so
 * compare it with equals rather than as a boolean.
 */
package com.alvatix.taotumall.bin;

public class AddressBin {
	String id;//地址ID
	String consignee;//收货人
	String phone;//联系电话
	String deliveryAddress;//收货地址
	String defaultSelect;//默认地址 Y/N
	public String getId() {
		return id;
	}
	public String getConsignee() {
		return consignee;
	}
	public String getPhone() {
		return phone;
	}
	public String getDeliveryAddress() {
		return deliveryAddress;
	}
	public String getDefaultSelect() {
		return defaultSelect;
	}
}
