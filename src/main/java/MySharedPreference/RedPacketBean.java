package MySharedPreference;

/** 红包 (op_queryCanUseRedPacket / op_queryUserRedPacket 的 dataObject) */
public class RedPacketBean {

	String id;//红包标识
	String amount;//金额
	String type;//0-新手红包 2-充值红包 3-参与达到人次可用
	String status;//0-本单可用
	String title;//红包名称
	String shouldCount;//需参与人次
	String enterCount;//已参与人次
	String expireDate;//过期时间
	String whetherUsed;//1-已使用
	String whetherExpired;//1-已过期

	public String getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getShouldCount() {
		return shouldCount;
	}

	public String getEnterCount() {
		return enterCount;
	}

	public String getExpireDate() {
		return expireDate;
	}

	public String getWhetherUsed() {
		return whetherUsed;
	}

	public String getWhetherExpired() {
		return whetherExpired;
	}
}
