/*
 * Holds banner data: an image and the product it points to, whose type text is gift, integral or
 * another kind.
 */
package com.alvatix.taotumall.bin;

public class BannersBin {
	String pictureUrl;//广告图片
	String productId;//商品ID
	String productType;//商品类型 gift/integral/其他
	public String getPictureUrl() {
		return pictureUrl;
	}
	public String getProductId() {
		return productId;
	}
	public String getProductType() {
		return productType;
	}
}
