package taotu.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Wallet: balances, wealth log, e-coin transfers, withdrawals, partners, complaints.
 * Table wealth: {id, memberId, type (elec|coupon|integral|coin|partner), amount (signed, e.g. "-5.00"), remark, createTime};
 * a partner row also names the partner who brought it: contributory.
 * Table remittances: {id, senderId, receiverId, amount, state INIT|SUCCESS|CANCEL, createTime}; the sender's e-coins are
 * held from the transfer on, the receiver gets them when the sender confirms the payment came, the sender when he cancels.
 * Table withdrawals: {id, memberId, channel alipay|bank, amount, account, name, bankName, state INIT|SUCCESS|REJECT, createTime}.
 */
public class Wallet {
	/** TiXianActivity's minimum */
	static final double WITHDRAW_MIN = 600;

	public static void register(Server s) {
		s.one("op_myMoney", req -> {
			Row m = req.user();
			return Row.of("elecCurrency", Server.money(m.d("elec")), "coupon", Server.money(m.d("coupon")), "integral",
					m.s("integral"));
		});
		s.one("op_memberLevel", req -> Row.of("signType", req.user().s("permission")));
		s.mall("scure/wealth/list", Wallet::wealth);
		s.mall("scure/member/center/integral/convert", Wallet::convert);
		s.mall("scure/remittance/elec/transfer", Wallet::transfer);
		s.mall("scure/remittance/list", req -> {
			String me = req.member().s("memberId");
			List<Row> rows = new ArrayList<>();
			for (Row r : newestFirst(Server.table("remittances"))) {
				if (r.is("senderId", me) || r.is("receiverId", me)) {
					boolean in = r.is("receiverId", me);
					rows.add(Row.of("id", r.s("id"), "type", in ? "in" : "out", "action", in ? r.s("senderId") : r.s("receiverId"),
							"amount", r.s("amount"), "createTime", r.s("createTime")));
				}
			}
			return req.page(rows);
		});
		s.mall("scure/remittance/findone", req -> {
			Row r = remittance(req);
			boolean in = r.is("receiverId", req.member().s("memberId"));
			return Row.of("id", r.s("id"), "person", in ? r.s("senderId") : r.s("receiverId"), "amount", r.s("amount"),
					"createTime", r.s("createTime"), "type", in ? "in" : "out", "state", r.s("state"));
		});
		s.mall("scure/remittance/confirm", req -> {
			Row r = pendingOfSender(req);
			change(Server.need("members", "memberId", r.s("receiverId"), "对方账户不存在"), "elec", r.d("amount"),
					"电子币转入（来自ID:" + r.s("senderId") + "）");
			r.set("state", "SUCCESS");
			return "确认成功，电子币已转入对方账户";
		});
		s.mall("scure/remittance/cancel", req -> {
			Row r = pendingOfSender(req);
			change(req.member(), "elec", r.d("amount"), "取消转让退回（转让ID:" + r.s("id") + "）");
			r.set("state", "CANCEL");
			return "转让已取消，电子币已退回";
		});
		s.mall("scure/withdraw/list", req -> {
			List<Row> rows = new ArrayList<>();
			for (Row r : newestFirst(Server.where("withdrawals", "memberId", req.member().s("memberId")))) {
				rows.add(r.pick("id", "amount", "state", "createTime"));
			}
			return req.page(rows);
		});
		s.mall("scure/withdraw/apply/alipay", req -> withdraw(req, "alipay"));
		s.mall("scure/withdraw/apply/bank", req -> withdraw(req, "bank"));
		s.mall("scure/partner/list", req -> {
			List<Row> rows = new ArrayList<>();
			for (Row p : Server.where("partners", "memberId", req.member().s("memberId"))) {
				Row partner = Server.find("members", "memberId", p.s("partnerId"));
				if (partner != null) {
					rows.add(Row.of("id", p.s("id"), "contribution", p.s("contribution"), "member",
							partner.pick("memberId", "nickname", "phone", "pictureUrl")));
				}
			}
			return rows;
		});
		s.mall("scure/partner/eliminate", req -> {
			Row p = Server.mine("partners", "id", req.p("id"), req.member().s("memberId"), "该合伙人不存在");
			Server.table("partners").remove(p);
			Row partner = Server.find("members", "memberId", p.s("partnerId"));
			if (partner != null) {
				partner.set("inviterId", "");
			}
			return "已解除合伙人关系";
		});
	}

	/** Moves a member's balance (elec, coupon, integral or coin) by amount and records it in the wealth log. */
	public static void change(Row member, String balance, double amount, String remark) {
		double now = member.d(balance) + amount;
		if (now < -0.0001) {
			throw new Fail("余额不足");
		}
		member.set(balance, balance.equals("integral") || balance.equals("coin") ? (Object) Math.round(now) : (Object) now);
		Server.add("wealth", Row.of("id", Server.nextId("wealth", "id"), "memberId", member.s("memberId"), "type", balance,
				"amount", (amount < 0 ? "" : "+") + (balance.equals("integral") || balance.equals("coin") ? String.valueOf(Math.round(amount))
						: Server.money(amount)), "remark", remark, "createTime", Server.ms()));
	}

	/** M65: the member's log of one balance, or (type partner) what one partner brought in */
	static Object wealth(Req req) {
		String type = req.p("type");
		List<Row> rows = new ArrayList<>();
		for (Row r : newestFirst(Server.where("wealth", "memberId", req.member().s("memberId")))) {
			if (r.is("type", type) && (!type.equals("partner") || r.is("contributory", req.p("contributory")))) {
				rows.add(r.pick("id", "type", "amount", "remark", "createTime"));
			}
		}
		return req.page(rows);
	}

	/** M12: 2 points make 1 yuan of coupons */
	static Object convert(Req req) {
		Row m = req.member();
		String integral = req.p("integral").trim();
		if (!integral.matches("\\d{1,9}") || Long.parseLong(integral) == 0) {
			throw new Fail("请输入正确的积分数");
		}
		long points = Long.parseLong(integral);
		checkPayPassword(m, req.p("password"));
		if (points > m.l("integral")) {
			throw new Fail("积分不足，当前积分" + m.s("integral"));
		}
		change(m, "integral", -points, "积分兑换折扣券");
		change(m, "coupon", points / 2.0, "积分兑换折扣券");
		return "积分兑换折扣券成功";
	}

	/** M70: holds the sender's e-coins until he confirms or cancels */
	static Object transfer(Req req) {
		Row m = req.member();
		Row receiver = Server.find("members", "phone", req.p("receivePhone").trim());
		if (receiver == null) {
			throw new Fail("对方账户不存在，请核对手机号");
		}
		if (receiver == m) {
			throw new Fail("不能转让给自己");
		}
		double amount = amount(req.p("amount"));
		checkPayPassword(m, req.p("password"));
		if (!realName(m)) {
			throw new Fail("请先进行实名认证");
		}
		if (!realName(receiver)) {
			throw new Fail(233, "对方用户还未进行实名认证");
		}
		String id = Server.nextId("remittances", "id");
		change(m, "elec", -amount, "电子币转让（转让ID:" + id + "）");
		Server.add("remittances", Row.of("id", id, "senderId", m.s("memberId"), "receiverId", receiver.s("memberId"),
				"amount", amount, "state", "INIT", "createTime", Server.ms()));
		return "转让已提交";
	}

	/** M72/M73: holds the e-coins until the platform pays out */
	static Object withdraw(Req req, String channel) {
		Row m = req.member();
		double money = amount(req.p("money"));
		if (money < WITHDRAW_MIN) {
			throw new Fail("600起提！");
		}
		if (req.p("code").trim().isEmpty() || req.p("name").trim().isEmpty()
				|| (channel.equals("bank") && req.p("bankName").trim().isEmpty())) {
			throw new Fail("请填写完整的收款信息");
		}
		checkPayPassword(m, req.p("password"));
		change(m, "elec", -money, channel.equals("bank") ? "提现到银行卡" : "提现到支付宝");
		Server.add("withdrawals", Row.of("id", Server.nextId("withdrawals", "id"), "memberId", m.s("memberId"), "channel", channel,
				"amount", money, "account", req.p("code").trim(), "name", req.p("name").trim(), "bankName", req.p("bankName").trim(),
				"state", "INIT", "createTime", Server.ms()));
		return "提现申请已提交，请等待审核";
	}

	/** the transfer of that id the caller sent or received */
	static Row remittance(Req req) {
		Row r = Server.find("remittances", "id", req.p("id"));
		String me = req.member().s("memberId");
		if (r == null || !(r.is("senderId", me) || r.is("receiverId", me))) {
			throw new Fail("转让记录不存在");
		}
		return r;
	}

	/** a transfer only its sender settles, and only once */
	static Row pendingOfSender(Req req) {
		Row r = remittance(req);
		if (!r.is("senderId", req.member().s("memberId"))) {
			throw new Fail("只有转让方可以操作");
		}
		if (!r.is("state", "INIT")) {
			throw new Fail("该转让已处理");
		}
		return r;
	}

	static boolean realName(Row member) {
		List<Row> mine = Server.where("realnames", "memberId", member.s("memberId"));
		return !mine.isEmpty() && mine.get(mine.size() - 1).is("state", "AGREE");
	}

	static void checkPayPassword(Row member, String password) {
		if (member.s("payPassword").isEmpty()) {
			throw new Fail("您还未设置支付密码，请先设置");
		}
		if (!member.is("payPassword", password)) {
			throw new Fail("支付密码错误");
		}
	}

	/** a positive amount of money with at most 2 decimals */
	static double amount(String text) {
		if (!text.trim().matches("\\d{1,9}(\\.\\d{1,2})?") || Double.parseDouble(text.trim()) <= 0) {
			throw new Fail("请输入正确的金额");
		}
		return Double.parseDouble(text.trim());
	}

	static List<Row> newestFirst(List<Row> rows) {
		List<Row> out = new ArrayList<>(rows);
		Collections.reverse(out);
		return out;
	}
}
