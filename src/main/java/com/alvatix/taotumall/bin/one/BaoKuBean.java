/*
 * Carries one prize-draw entry: the draw period and number, the goods and order it concerns, and
 * the state of withdrawal, gift card and recharge handling. Several states come as a code plus a
 * display-name field, and the two halves are stored separately with nothing here tying one to the
 * other. No constructor is declared, so the implicit no-argument one leaves every field null until
 * its setter runs. Fields have package access, so other classes in this package can also write
 * them directly without the setters.
 */
package com.alvatix.taotumall.bin.one;

public class BaoKuBean {

    String id;//记录标识
    String eventsId;//当前期数
    String goodsId;//商品标识
    String goodsType;//商品类型
    /**
     * Set independently of goodsType; changing one leaves the other as it was.
     */
    String goodsTypeStr;//商品类型名称
    String orderId;//订单id
    String stx;//提现状态：1.申请中 2.提现成功 3.提现失败
    /**
     * Display name for stx; setStx does not update it, so callers that change the code must also
     * call setStxStr.
     */
    String stxStr;//提现状态名称
    String raidersNo;//夺宝号
    /**
     * No unit or format is enforced; the value is kept exactly as given.
     */
    String amount;
    String eventTitle;//商品标题
    String enterCount;//夺宝人次
    String eventNo;//最新夺宝期号
    String giftcardStatus;//礼品卡状态 1-未使用 2-已使用
    /**
     * Paired with giftcardStatus in the same way: both are plain strings, each set on its own.
     */
    String giftcardStatusStr;//礼品卡状态名称
    String rechargeStatus;//充值状态
    /**
     * Display companion of rechargeStatus, likewise stored independently.
     */
    String rechargeStatusStr;//充值状态名称
    String express;//仅供线上商品
    /**
     * Stays null unless setExpressNo is called, as nothing else in the class writes it.
     */
    String expressNo;
    String rechargeType;//1-线上充值 2-线下充值
    String eventsType;//1--1元 2--10元
    /**
     * Distinct from giftcardStatus; the class puts no rule on which values either may hold.
     */
    String giftcardType;
    String rechargeAmount;//充值返还金额

    /**
     * picture and unveiledTime are raw strings; no URL or time format is parsed or checked here.
     */
    String picture;
    String unveiledTime;

    public String getRechargeAmount() {
        return rechargeAmount;
    }

    public void setRechargeAmount(String rechargeAmount) {
        this.rechargeAmount = rechargeAmount;
    }

    public String getGiftcardType() {
        return giftcardType;
    }

    public void setGiftcardType(String giftcardType) {
        this.giftcardType = giftcardType;
    }

    public String getEventsType() {
        return eventsType;
    }

    public void setEventsType(String eventsType) {
        this.eventsType = eventsType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getRechargeType() {
        return rechargeType;
    }

    public void setRechargeType(String rechargeType) {
        this.rechargeType = rechargeType;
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

    public String getEnterCount() {
        return enterCount;
    }

    public void setEnterCount(String enterCount) {
        this.enterCount = enterCount;
    }

    public String getRaidersNo() {
        return raidersNo;
    }

    public void setRaidersNo(String raidersNo) {
        this.raidersNo = raidersNo;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getEventNo() {
        return eventNo;
    }

    public void setEventNo(String eventNo) {
        this.eventNo = eventNo;
    }

    public String getUnveiledTime() {
        return unveiledTime;
    }

    public void setUnveiledTime(String unveiledTime) {
        this.unveiledTime = unveiledTime;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getGoodsTypeStr() {
        return goodsTypeStr;
    }

    public void setGoodsTypeStr(String goodsTypeStr) {
        this.goodsTypeStr = goodsTypeStr;
    }

    public String getStx() {
        return stx;
    }

    public void setStx(String stx) {
        this.stx = stx;
    }

    public String getStxStr() {
        return stxStr;
    }

    public void setStxStr(String stxStr) {
        this.stxStr = stxStr;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getGiftcardStatus() {
        return giftcardStatus;
    }

    public void setGiftcardStatus(String giftcardStatus) {
        this.giftcardStatus = giftcardStatus;
    }

    public String getGiftcardStatusStr() {
        return giftcardStatusStr;
    }

    public void setGiftcardStatusStr(String giftcardStatusStr) {
        this.giftcardStatusStr = giftcardStatusStr;
    }

    public String getRechargeStatus() {
        return rechargeStatus;
    }

    public void setRechargeStatus(String rechargeStatus) {
        this.rechargeStatus = rechargeStatus;
    }

    public String getRechargeStatusStr() {
        return rechargeStatusStr;
    }

    public void setRechargeStatusStr(String rechargeStatusStr) {
        this.rechargeStatusStr = rechargeStatusStr;
    }

    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
    }

    public String getExpressNo() {
        return expressNo;
    }

    public void setExpressNo(String expressNo) {
        this.expressNo = expressNo;
    }
}
