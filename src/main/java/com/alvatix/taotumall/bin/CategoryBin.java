/*
 * Holds a top-level category with its sub-categories as a ChildrenBin list, which stays null
 * unless set.
 */
package com.alvatix.taotumall.bin;

import java.util.List;

public class CategoryBin {
	String categoryId;//分类ID
	String name;//分类名称
	List<ChildrenBin> children;//子分类
	public String getCategoryId() {
		return categoryId;
	}
	public String getName() {
		return name;
	}
	public List<ChildrenBin> getChildren() {
		return children;
	}
}
