/*
 * Holds a product listing; prices, stock and required integral are strings. Its agent flag is
 * true/false text, unlike the Y/N flag on HomeproductBin, so the two cannot be compared the same
 * way.
 */
package com.alvatix.taotumall.bin;

public class ProductsBin {
	String productId;//商品ID
	String name;//商品名称
	String pictureUrl;//商品图片
	String priceMember;//会员价
	String priceAgent;//区代进货价
	String stock;//库存
	String agent;//是否区代专供 true/false
	String integral;//兑换所需积分
	public String getProductId() {
		return productId;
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
	public String getIntegral() {
		return integral;
	}
}
