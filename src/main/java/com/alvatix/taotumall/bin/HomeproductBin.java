/*
 * Holds a product card for a home floor; member and agent prices and stock are strings, so any
 * arithmetic needs parsing first, and agent is Y/N text.
 */
package com.alvatix.taotumall.bin;

public class HomeproductBin {
	String id;//商品ID
	String name;//商品名称
	String pictureUrl;//商品图片
	String priceMember;//会员价
	String priceAgent;//区代进货价
	String stock;//库存
	String agent;//是否区代专供 Y/N
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public String getPriceMember() {
		return priceMember;
	}
	public String getPriceAgent() {
		return priceAgent;
	}
	public String getStock() {
		return stock;
	}
	public String getAgent() {
		return agent;
	}
}
