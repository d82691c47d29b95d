/*
 * Plain data holder for one order record. Every value, including counts, fees and times, is kept
 * as a String exactly as it was set, and nothing is parsed, checked or defaulted, so any field
 * that was never set reads back as null.
 */
package com.alvatix.taotumall.bin.one;

import java.util.ArrayList;

public class OngoingOrdersBean {
	/**
	 * These fields have package access, so code in this package can read or write them directly
	 * without going through the setters.
	 */
	String id;
	String orderCode;
	String userId;
	String eventId;
	String eventType;
	/**
	 * Counts and fees are held as String, so callers that do arithmetic or comparisons must parse
	 * them and deal with null or malformed text themselves.
	 */
	String buyCount;
	String totalFee;
	String stx;
	String gmtCreate;
	String isDelete;
	String eventTitle;
	String picture;
	String totalNeed;
	String enterCount;
	String eventNo;
	String schedule;
	String surplusNeed;
	String winner;
	String raidersNo;
	String wenterCount;
	String unveiledTime;
	String telephone;
	/**
	 * Starts as null and nothing here creates a list, so getCodeList returns null until
	 * setCodeList has been called.
	 */
	ArrayList<String> codeList;

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(String buyCount) {
		this.buyCount = buyCount;
	}

	public String getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public String getStx() {
		return stx;
	}

	public void setStx(String stx) {
		this.stx = stx;
	}

	public String getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(String gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public String getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(String isDelete) {
		this.isDelete = isDelete;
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

	public String getTotalNeed() {
		return totalNeed;
	}

	public void setTotalNeed(String totalNeed) {
		this.totalNeed = totalNeed;
	}

	public String getEnterCount() {
		return enterCount;
	}

	public void setEnterCount(String enterCount) {
		this.enterCount = enterCount;
	}

	public String getEventNo() {
		return eventNo;
	}

	public void setEventNo(String eventNo) {
		this.eventNo = eventNo;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getSurplusNeed() {
		return surplusNeed;
	}

	public void setSurplusNeed(String surplusNeed) {
		this.surplusNeed = surplusNeed;
	}

	public String getWinner() {
		return winner;
	}

	public void setWinner(String winner) {
		this.winner = winner;
	}

	public String getRaidersNo() {
		return raidersNo;
	}

	public void setRaidersNo(String raidersNo) {
		this.raidersNo = raidersNo;
	}

	public String getWenterCount() {
		return wenterCount;
	}

	public void setWenterCount(String wenterCount) {
		this.wenterCount = wenterCount;
	}

	public String getUnveiledTime() {
		return unveiledTime;
	}

	public void setUnveiledTime(String unveiledTime) {
		this.unveiledTime = unveiledTime;
	}

	/**
	 * Returns the stored list itself, so changes made through the returned reference change this
	 * bean's contents too.
	 */
	public ArrayList<String> getCodeList() {
		return codeList;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it, so later changes the caller
	 * makes show up here; passing null clears the field.
	 */
	public void setCodeList(ArrayList<String> codeList) {
		this.codeList = codeList;
	}

}
