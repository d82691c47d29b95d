/*
 * Holds one shopping-cart line for a draw: the id returned when the item was added, the draw
 * period, goods, title, needed and remaining entries, picture, period number, price tier and
 * purchase counts. No constructor is declared, so the bean is built empty and filled through
 * setters.
 */
package com.alvatix.taotumall.bin.one;

public class OneCarsBean {

    String id;//购物车加入成功后返回值
    String eventsId;//活动期数
    String goodsId;//活动商品
    String eventsTitle;//标题
    String totalNeed;//需要次数
    String surplusNeed;//剩余次数
    String goodsPicture;//商品图片
    String eventNo;//活动期号
    String oneYuanGeneral;//总购买次数，页面显示他
    String tenYuanGeneral;//总购买次数，页面显示他
    /**
     * The only numeric field, so it starts at 0 rather than null; the needed and remaining counts
     * stay strings.
     */
    int buyCount;//商品的件数

    /**
     * Compared as text, so a caller checks it against "1" or "2" rather than against numbers.
     */
    String enventType;//1 一元 2 十元

    /**
     * tenYuan's accessors come before its declaration; Java resolves fields across the whole class
     * body, so the order has no effect.
     */
    public String getTenYuan() {
        return tenYuan;
    }

    public void setTenYuan(String tenYuan) {
        this.tenYuan = tenYuan;
    }

    String tenYuan;//十元的总购买次数


    public String getOneYuanGeneral() {
        return oneYuanGeneral;
    }

    public void setOneYuanGeneral(String oneYuanGeneral) {
        this.oneYuanGeneral = oneYuanGeneral;
    }

    public String getTenYuanGeneral() {
        return tenYuanGeneral;
    }

    public void setTenYuanGeneral(String tenYuanGeneral) {
        this.tenYuanGeneral = tenYuanGeneral;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventsId() {
        return eventsId;
    }

    public void setEventsId(String eventsId) {
        this.eventsId = eventsId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getEventsTitle() {
        return eventsTitle;
    }

    public void setEventsTitle(String eventsTitle) {
        this.eventsTitle = eventsTitle;
    }

    public String getTotalNeed() {
        return totalNeed;
    }

    public void setTotalNeed(String totalNeed) {
        this.totalNeed = totalNeed;
    }

    public String getSurplusNeed() {
        return surplusNeed;
    }

    public void setSurplusNeed(String surplusNeed) {
        this.surplusNeed = surplusNeed;
    }

    public String getGoodsPicture() {
        return goodsPicture;
    }

    public void setGoodsPicture(String goodsPicture) {
        this.goodsPicture = goodsPicture;
    }

    public String getEventNo() {
        return eventNo;
    }

    public void setEventNo(String eventNo) {
        this.eventNo = eventNo;
    }

    /**
     * Returns 0 for a bean whose count was never set.
     */
    public int getBuyCount() {
        return buyCount;
    }

    public void setBuyCount(int buyCount) {
        this.buyCount = buyCount;
    }

    public String getEnventType() {
        return enventType;
    }

    public void setEnventType(String enventType) {
        this.enventType = enventType;
    }
}
