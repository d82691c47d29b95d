/*
 * Holds a leaderboard row: user id, nickname, phone, avatar, income and win count; income and
 * winCount are strings and must be parsed before sorting by value.
 */
package com.alvatix.taotumall.bin.one;

public class TuhaoTopBean {
	String userId;//用户ID
	String nickName;//昵称
	String telephone;//手机号
	String userPicture;//头像
	String income;//收益
	String winCount;//中奖次数
	public String getUserId() {
		return userId;
	}
	public String getNickName() {
		return nickName;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getUserPicture() {
		return userPicture;
	}
	public String getIncome() {
		return income;
	}
	public String getWinCount() {
		return winCount;
	}
}
