/*
 * Holds a product specification option with its own picture and stock string.
 */
package com.alvatix.taotumall.bin;

public class SpecificationsBin {
	String id;//规格ID
	String name;//规格名称
	String pictureUrl;//规格图片
	String stock;//库存
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public String getStock() {
		return stock;
	}
}
