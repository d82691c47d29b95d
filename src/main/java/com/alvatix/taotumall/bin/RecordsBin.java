/*
 * Describes one sale line of an order: its id, the order serial it belongs to, a completion state,
 * quantity, unit price and commission, plus the product and specification it refers to.
 */
package com.alvatix.taotumall.bin;

public class RecordsBin {
	String id;//记录ID
	String orderRecordId;//订单流水号
	String state;//订单状态 0 未完成 1 已完成
	/**
	 * amount, price and agent are stored as text; nothing here parses them, checks that they are
	 * numeric or derives one from another.
	 */
	String amount;//销售数量
	String price;//销售单价
	String agent;//销售提成
	ProductsBin product;//商品
	SpecificationsBin specification;//产品规格
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getOrderRecordId() {
		return orderRecordId;
	}
	public void setOrderRecordId(String orderRecordId) {
		this.orderRecordId = orderRecordId;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getAgent() {
		return agent;
	}
	public void setAgent(String agent) {
		this.agent = agent;
	}
	public ProductsBin getProduct() {
		return product;
	}
	public void setProduct(ProductsBin product) {
		this.product = product;
	}
	public SpecificationsBin getSpecification() {
		return specification;
	}
	public void setSpecification(SpecificationsBin specification) {
		this.specification = specification;
	}
	/**
	 * The only constructor, taking all eight values in field order; there is no no-argument form,
	 * and no argument is checked for null.
	 */
	public RecordsBin(String id, String orderRecordId, String state, String amount, String price, String agent,
			ProductsBin product, SpecificationsBin specification) {
		super();
		this.id = id;
		this.orderRecordId = orderRecordId;
		this.state = state;
		this.amount = amount;
		this.price = price;
		this.agent = agent;
		this.product = product;
		this.specification = specification;
	}
	
}
