/*
 * Holds one tracking step, time and message text, as shown by LogisticsAdapter.
 */
package com.alvatix.taotumall.bin;

public class LogisticsBin {
	String time;//时间
	String context;//物流信息
	public String getTime() {
		return time;
	}
	public String getContext() {
		return context;
	}
}
