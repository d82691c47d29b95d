/*
 * Carries one goods entry: title, goods id, needed and remaining entries, progress, three separate
 * picture fields, a type and four price-tier strings. No constructor is declared, so every field
 * starts null and is filled through setters. No code here ties one field to another.
 */
package com.alvatix.taotumall.bin.one;

public class OneClassifySonBean {
    String id;
    String eventsTitle;
    String goodsId;
    String totalNeed;
    String surplusNeed;
    /**
     * schedule is stored as given; nothing here computes it from totalNeed and surplusNeed or
     * checks that it lies between 0 and 100.
     */
    String schedule;
    /**
     * picture, defaultPicture and detilPicture are independent strings; setting one does not fill
     * the others.
     */
    String picture;
    String defaultPicture;
    String detilPicture;
    /**
     * tenYuan, oneYuan, oneYuanGeneral and tenYuanGeneral are four separate strings; none is
     * derived from another.
     */
    String tenYuan;
    String type;
    String oneYuan;
    String oneYuanGeneral;
    String tenYuanGeneral;

    public String getOneYuan() {
        return oneYuan;
    }

    public void setOneYuan(String oneYuan) {
        this.oneYuan = oneYuan;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultPicture() {
        return defaultPicture;
    }

    public void setDefaultPicture(String defaultPicture) {
        this.defaultPicture = defaultPicture;
    }

    public String getDetilPicture() {
        return detilPicture;
    }

    public void setDetilPicture(String detilPicture) {
        this.detilPicture = detilPicture;
    }

    public String getTenYuan() {
        return tenYuan;
    }

    public void setTenYuan(String tenYuan) {
        this.tenYuan = tenYuan;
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

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
