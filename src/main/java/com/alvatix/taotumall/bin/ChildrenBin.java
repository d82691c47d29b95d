/*
 * Holds a sub-category's id, name and picture URL, listed under a CategoryBin.
 */
package com.alvatix.taotumall.bin;

public class ChildrenBin {
	String categoryId;//分类ID
	String name;//分类名称
	String pictureUrl;//分类图片
	public String getCategoryId() {
		return categoryId;
	}
	public String getName() {
		return name;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
}
