/*
 * Holds a name and value pair, one row in ParamAdapter.
 */
package com.alvatix.taotumall.bin;

public class ParametersBin {
	String name;//参数名
	String value;//参数值
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
}
