/*
 * Describes one draw in a latest-results list: its period number, title, reveal time and status,
 * the picture, and the winner's nickname, winning number and entry count, plus a user id and
 * price-tier flags. A thirteen-argument constructor fills these core fields. oneYuanGeneral,
 * tenYuanGeneral and telephone are reached only through their setters, and the no-argument
 * constructor leaves everything null.
 */
package com.alvatix.taotumall.bin.one;

public class LastestEventsBin {

    String id;//标识ID
    String eventNo;//期号
    String eventsTitle;//活动标题
    String unveiledTime;//揭晓时间
    /**
     * status is text, so checks against it compare strings such as "1", not numbers.
     */
    String status;//状态 1--活动中 2--活动结束
    String picture;//商品图片
    String nickName;//中标者昵称
    String raidersNo;//中标夺宝号
    String enterCount;//中标人次
    String userId;//用来判断是否是本用户,来判断显示类型
    String oneYuan;//一元商品
    String tenYuan;//十元商品
    String type;//商品类型

    /**
     * The two General counts are not constructor parameters; after the thirteen-argument
     * constructor they are null until set.
     */
    String oneYuanGeneral;
    String tenYuanGeneral;
    /**
     * Absent from both constructors, so it is null unless setTelephone is called.
     */
    String telephone;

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

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * Assigns thirteen arguments in the order of the field declarations; no argument is checked or
     * converted.
     */
    public LastestEventsBin(String id, String eventNo, String eventsTitle, String unveiledTime, String status, String picture,
                            String nickName, String raidersNo, String enterCount, String userId, String oneYuan,
                            String tenYuan, String type) {
        this.id = id;
        this.eventNo = eventNo;
        this.eventsTitle = eventsTitle;
        this.unveiledTime = unveiledTime;
        this.status = status;
        this.picture = picture;
        this.nickName = nickName;
        this.raidersNo = raidersNo;
        this.enterCount = enterCount;
        this.userId = userId;
        this.oneYuan = oneYuan;
        this.tenYuan = tenYuan;
        this.type = type;
    }

    /**
     * Creates an empty bean whose sixteen fields are all null, ready to be filled through setters.
     */
    public LastestEventsBin() {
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

    public String getUnveiledTime() {
        return unveiledTime;
    }

    public void setUnveiledTime(String unveiledTime) {
        this.unveiledTime = unveiledTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRaidersNo() {
        return raidersNo;
    }

    public void setRaidersNo(String raidersNo) {
        this.raidersNo = raidersNo;
    }

    public String getEnterCount() {
        return enterCount;
    }

    public void setEnterCount(String enterCount) {
        this.enterCount = enterCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
}
