/*
 * Holds a region's id string and display name.
 */
package com.alvatix.taotumall.bin;

public class CityBin {
	String id;//地区编号
	String name;//地区名称
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
