/*
 * Holds one goods card for a listing: the draw's title and goods, how many entries it needs and
 * has left, a progress value, price-tier flags, a picture and display names for the type and the
 * one-yuan flag. It can be built empty or through a twelve-argument constructor. The two General
 * counts are set only through their setters.
 */
package com.alvatix.taotumall.bin.one;

public class HomePageGoodsBean {

    String id;//ID标识	封面图片
    String eventsTitle;//商品标题	标题
    String goodsId;//商品ID	商品
    String totalNeed;//总需人次
    /**
     * Stored, not computed: with totalNeed "200" and surplusNeed "50", nothing here sets schedule
     * to 75; the caller supplies schedule, and surplusNeed is not checked against totalNeed.
     */
    String surplusNeed;//剩余人次
    String schedule;//进度		schedule + " %"
    String oneYuan;//一元时代前端判断传值，如果等于1显示一元商品，否则显示10元商品
    String tenYuan;//10元时代
    String type;//是否新活动	页内显示距离X人可免费领取
    String picture;//商品图片
    /**
     * typeStr and oneYuanStr are display companions of type and oneYuan, set separately and never
     * derived from them here.
     */
    String typeStr;
    String oneYuanStr;
    String oneYuanGeneral;
    String tenYuanGeneral;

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

    /**
     * Fills twelve of the fourteen fields in parameter order; oneYuanGeneral and tenYuanGeneral
     * stay null until their setters run.
     */
    public HomePageGoodsBean(String id, String eventsTitle, String goodsId, String totalNeed, String surplusNeed, String schedule,
                             String oneYuan, String tenYuan, String type, String picture, String typeStr, String oneYuanStr) {
        this.id = id;
        this.eventsTitle = eventsTitle;
        this.goodsId = goodsId;
        this.totalNeed = totalNeed;
        this.surplusNeed = surplusNeed;
        this.schedule = schedule;
        this.oneYuan = oneYuan;
        this.tenYuan = tenYuan;
        this.type = type;
        this.picture = picture;
        this.typeStr = typeStr;
        this.oneYuanStr = oneYuanStr;
    }

    /**
     * Leaves every field null, so the bean can be created empty and filled through setters.
     */
    public HomePageGoodsBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventsTitle() {
        return eventsTitle;
    }

    public void setEventsTitle(String eventsTitle) {
        this.eventsTitle = eventsTitle;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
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

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getOneYuan() {
        return oneYuan;
    }

    public void setOneYuan(String oneYuan) {
        this.oneYuan = oneYuan;
    }

    public String getTenYuan() {
        return tenYuan;
    }

    public void setTenYuan(String tenYuan) {
        this.tenYuan = tenYuan;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getOneYuanStr() {
        return oneYuanStr;
    }

    public void setOneYuanStr(String oneYuanStr) {
        this.oneYuanStr = oneYuanStr;
    }
}
