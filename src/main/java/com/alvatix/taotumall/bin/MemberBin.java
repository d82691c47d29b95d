/*
 * Holds the user summary nested in comments and guestbook entries: id, nickname, phone and avatar
 * URL.
 */
package com.alvatix.taotumall.bin;

public class MemberBin {
	String memberId;//用户ID
	String nickname;//昵称
	String phone;//手机号
	String pictureUrl;//头像
	public String getMemberId() {
		return memberId;
	}
	public String getNickname() {
		return nickname;
	}
	public String getPhone() {
		return phone;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
}
