/*
 * Holds one home page floor: a category id, a picture and its HomeproductBin list.
 */
package com.alvatix.taotumall.bin;

import java.util.List;

public class HomeBin {
	String categoryId;//楼层分类ID
	String picture;//楼层图片
	List<HomeproductBin> productList;//楼层商品
	public String getCategoryId() {
		return categoryId;
	}
	public String getPicture() {
		return picture;
	}
	public List<HomeproductBin> getProductList() {
		return productList;
	}
}
