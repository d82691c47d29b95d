/*
 * Holds a draw category's id and name.
 */
package com.alvatix.taotumall.bin.one;

public class OneClassifyFaBean {
	String id;//分类ID
	String categoryName;//分类名称
	public String getId() {
		return id;
	}
	public String getCategoryName() {
		return categoryName;
	}
}
