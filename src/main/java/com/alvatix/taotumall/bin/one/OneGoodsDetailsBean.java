/*
 * Holds the detail view of one goods draw: title, goods id, needed and remaining entries,
 * progress, three picture fields, period number, status, a new-period flag, and ten-yuan and
 * General counts. No constructor is declared, so the implicit no-argument one leaves every field
 * null until its setter runs.
 */
package com.alvatix.taotumall.bin.one;

public class OneGoodsDetailsBean {

    String id;
    String eventsTitle;
    String goodsId;
    String totalNeed;
    String surplusNeed;
    /**
     * schedule is kept as given, not worked out from totalNeed and surplusNeed.
     */
    String schedule;
    String defaultPicture;
    String detilPicture;
    String picture;

    String eventNo;
    /**
     * status is free text; no set of allowed values is enforced here.
     */
    String status;

    String isNewStart;//是否有新期
    String tenYuan;//十元商品ID;
    String type;
    /**
     * Display companion of tenYuan; the two are set separately and nothing keeps them in step.
     */
    String tenYuanStr;
    /**
     * Unlike HomePageGoodsBean and OneClassifySonBean, this class has no oneYuan field, only these
     * two General counts beside tenYuan.
     */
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEventNo() {
        return eventNo;
    }

    public void setEventNo(String eventNo) {
        this.eventNo = eventNo;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getIsNewStart() {
        return isNewStart;
    }

    /**
     * Takes the flag as a String, so any text is accepted, not only a yes/no value.
     */
    public void setIsNewStart(String isNewStart) {
        this.isNewStart = isNewStart;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTenYuanStr() {
        return tenYuanStr;
    }

    public void setTenYuanStr(String tenYuanStr) {
        this.tenYuanStr = tenYuanStr;
    }
}
