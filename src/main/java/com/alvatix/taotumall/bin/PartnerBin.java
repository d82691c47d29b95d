/*
 * Holds one partner: an id, the member it belongs to and a contribution amount kept as text.
 */
package com.alvatix.taotumall.bin;

public class PartnerBin {
	String id;//合伙人标识
	MemberBin member;//用户
	String contribution;//赠送红包（奖励贡献值）
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public MemberBin getMember() {
		return member;
	}
	public void setMember(MemberBin member) {
		this.member = member;
	}
	public String getContribution() {
		return contribution;
	}
	public void setContribution(String contribution) {
		this.contribution = contribution;
	}
	/**
	 * As the only constructor it leaves no no-argument form, so every instance is built with all
	 * three values, any of which may be null.
	 */
	public PartnerBin(String id, MemberBin member, String contribution) {
		super();
		this.id = id;
		this.member = member;
		this.contribution = contribution;
	}
	
}
