package taotu.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Lottery prizes and more: prize vault, shipping, top-ups, coins, e-cards, share posts, recharge, red packets, messages.
 * Table treasurys: the prizes won, keyed as bin/one/BaoKuBean, with userId (the winner) and winNotified (Y once op_whetherUserWin told him).
 * A prize's state by goodsType: 1 phone credit / 2 oil card: rechargeStatus 0 open, 1 taken (rechargeType 0 as coins, 1 as top-up), 2 shared;
 * 3 e-card: giftcardStatus 0 open, 1 card handed out (giftcardType 1), 2 taken as coins (giftcardType 0), 3 shared;
 * 4 physical goods / 5 package: stx 5 waiting for the address, 6 asked but not shipped, 2 shipped or bound, 3 received, 7 shared.
 * Table giftCards: the e-cards in stock {cardNo, cardPws, amount, expireDate, orderId (the prize it went to)}.
 * Table shareOrders: the share posts, keyed as bin/one/QueryShareOrderBean, with userId and eventId.
 * Prizes taken as coins are also written to the lottery's rechargeRecords (type 2), which op_queryUserAmount lists.
 */
public class Prizes {
	/** what the app reads of a prize (BaoKuBean) */
	private static final String[] PRIZE = {"id", "eventsId", "goodsId", "goodsType", "orderId", "stx", "raidersNo", "amount", "eventTitle",
			"enterCount", "eventNo", "giftcardStatus", "rechargeStatus", "express", "expressNo", "rechargeType", "eventsType", "giftcardType",
			"rechargeAmount", "picture", "unveiledTime"};
	/** what the app reads of a share post (QueryShareOrderBean) */
	private static final String[] SHARE = {"id", "userPicture", "nickName", "telephone", "eventNo", "eventTitle", "shareTime", "description",
			"pictruesx", "goodsId", "eventsType"};
	private static final String MOBILE = "1[3-9]\\d{9}";

	public static void register(Server s) {
		// called by every screen while logged in: true once for each win the user has not been told of
		s.one("op_whetherUserWin", req -> {
			for (Row t : Server.where("treasurys", "userId", req.p("userId"))) {
				if (!t.is("winNotified", "Y")) {
					t.set("winNotified", "Y");
					return Reply.env("success", true, "msg", "恭喜您中奖了");
				}
			}
			return Reply.env("success", false, "msg", "");
		});
		s.one("op_queryMyTreasurys", req -> req.onePage(prizes(req, "all")));
		// status 5: waiting for the address; 6: asked for or on its way
		s.one("op_queryMyWaitSendTreasurys", req -> req.onePage(prizes(req, req.p("status"))));
		s.one("op_queryMyWaitShareOrder", req -> req.onePage(prizes(req, "share")));
		s.one("op_viewOrderDetail", req -> Server.need("treasurys", "orderId", req.p("orderId"), "订单不存在").pick("addressId", "bangPhone",
				"goodsType", "rechargeStatus", "rechargeType", "rechargeAmount", "sinopecCardNo", "iphone", "gasCardName", "giftcardStatus",
				"giftcardType", "giftCardNo", "giftCardPws", "expireDate"));
		// the platform ships a physical prize as soon as the winner names the address
		s.one("op_deliverGoods", req -> {
			Row t = prize(req.p("userId"), req.p("orderId"), "4");
			if (!t.is("stx", "5")) {
				throw new Fail("该奖品已申请发货");
			}
			address(t, req.p("addressId"));
			t.set("express", "shunfeng").set("expressNo", Server.no("SF")).set("stx", "2");
			Courier.ship(t.s("express"), t.s("expressNo"), "深圳");
			return Reply.env("msg", "发货成功");
		});
		s.one("op_receiveGoods", req -> {
			receive(prize(req.p("userId"), req.p("orderId"), null));
			return Reply.env("msg", "确认收货成功");
		});
		s.one("op_mobileRecharge", req -> {
			Row c = req.content();
			Row t = open(prize(c.s("userId"), c.s("orderId"), "1"));
			mobile(c.s("telephone"));
			t.set("rechargeStatus", "1").set("rechargeType", "1").set("rechargeAmount", t.s("amount")).set("iphone", c.s("telephone"));
			return Reply.env("msg", "充值成功");
		});
		s.one("op_sinopecRecharge", req -> {
			Row c = req.content();
			Row t = open(prize(c.s("userId"), c.s("orderId"), "2"));
			if (!c.s("cardNo").matches("\\d{16}|\\d{19}")) {
				throw new Fail("请输入正确的油卡卡号！");
			}
			mobile(c.s("telephone"));
			if (c.s("gasCardName").trim().isEmpty()) {
				throw new Fail("请输入姓名");
			}
			t.set("rechargeStatus", "1").set("rechargeType", "1").set("rechargeAmount", t.s("amount")).set("sinopecCardNo", c.s("cardNo"))
					.set("iphone", c.s("telephone")).set("gasCardName", c.s("gasCardName").trim());
			return Reply.env("msg", "充值成功");
		});
		// a phone credit, oil card or e-card taken as lottery coins, one coin a yuan
		s.one("op_treasurysRecharge", req -> {
			Row c = req.content();
			Row t = open(prize(c.s("userId"), c.s("orderId"), null));
			long coins = Math.round(t.d("amount"));
			Wallet.change(Server.need("members", "memberId", t.s("userId"), "用户不存在"), "coin", coins, "宝库充值：" + t.s("eventTitle"));
			if (t.is("goodsType", "3")) {
				t.set("giftcardStatus", "2").set("giftcardType", "0");
			} else {
				t.set("rechargeStatus", "1").set("rechargeType", "0");
			}
			t.set("rechargeAmount", coins);
			Server.add("rechargeRecords", Row.of("userId", t.s("userId"), "type", "2", "rechargeAmount", coins, "rechargeTime", Server.time()));
			return Reply.env("msg", "充值成功");
		});
		// the e-card's number and password: a card from stock the first time, the same card after
		s.one("op_giftCardDelivery", req -> {
			Row c = req.content();
			Row t = prize(c.s("userId"), c.s("orderId"), "3");
			if (!t.is("giftcardType", "1")) {
				open(t);
				Row card = null;
				for (Row g : Server.where("giftCards", "orderId", "")) {
					if (card == null && g.d("amount") == t.d("amount")) {
						card = g;
					}
				}
				if (card == null) {
					throw new Fail("卡密库存不足，请稍后再试");
				}
				card.set("orderId", t.s("orderId"));
				t.set("giftcardStatus", "1").set("giftcardType", "1").set("giftCardNo", card.s("cardNo")).set("giftCardPws", card.s("cardPws"))
						.set("expireDate", card.s("expireDate"));
			}
			return Row.of("cardNo", t.s("giftCardNo"), "cardPws", t.s("giftCardPws"), "expireDate", t.s("expireDate"));
		});
		// a package bound to a phone is delivered at once; the app then confirms it with the mall's scure/order/receive and this order id
		s.one("op_bangding", req -> {
			Row c = req.content();
			Row t = prize(c.s("userId"), c.s("orderId"), "5");
			if (!t.is("stx", "5")) {
				throw new Fail("该奖品已绑定");
			}
			mobile(c.s("bangPhone"));
			address(t, c.s("addressId"));
			t.set("bangPhone", c.s("bangPhone")).set("stx", "2");
			return Reply.env("msg", "绑定成功", "dataObject", Row.of("id", t.s("orderId")));
		});
		s.one("op_createShareOrder", req -> {
			Row t = mine(req.p("userId"), "eventsId", req.p("eventId"));
			if (!is(t, "share")) {
				throw new Fail(is(t, "shared") ? "您已晒过单了" : "该奖品暂不能晒单");
			}
			if (req.p("description").trim().length() < 15) {
				throw new Fail("内容不得少于15个字符");
			}
			List<String> pictures = new ArrayList<>();
			for (String url : req.p("pictrues").split(",")) {
				if (!url.trim().isEmpty()) {
					pictures.add(url.trim());
				}
			}
			if (pictures.isEmpty()) {
				throw new Fail("请至少上传一张图片");
			}
			Row m = Server.need("members", "memberId", t.s("userId"), "用户不存在");
			Server.add("shareOrders", Row.of("id", Server.nextId("shareOrders", "id"), "userId", t.s("userId"), "eventId", t.s("eventsId"),
					"goodsId", t.s("goodsId"), "eventsType", t.s("eventsType"), "eventNo", t.s("eventNo"), "eventTitle", t.s("eventTitle"),
					"nickName", m.s("nickname"), "telephone", m.s("phone"), "userPicture", m.s("pictureUrl"), "shareTime", Server.time(),
					"description", req.p("description").trim(), "pictruesx", pictures));
			switch (t.s("goodsType")) {
			case "1":
			case "2":
				t.set("rechargeStatus", "2");
				break;
			case "3":
				t.set("giftcardStatus", "3");
				break;
			default:
				t.set("stx", "7");
			}
			return Reply.env("msg", "晒单成功");
		});
		// the shares of a goods (in its 1-yuan or 10-yuan series)
		s.one("op_queryShareOrder", req -> {
			List<Row> out = new ArrayList<>();
			for (Row r : Server.where("shareOrders", "goodsId", req.p("goodsId"))) {
				if (!req.has("type") || r.is("eventsType", req.p("type"))) {
					out.add(r.pick(SHARE));
				}
			}
			return req.onePage(Wallet.newestFirst(out));
		});
		// everybody's shares, or one user's
		s.one("op_queryAllShareOrders", req -> {
			List<Row> out = new ArrayList<>();
			for (Row r : Server.table("shareOrders")) {
				if (!req.has("userId") || r.is("userId", req.p("userId"))) {
					out.add(r.pick(SHARE));
				}
			}
			return req.onePage(Wallet.newestFirst(out));
		});
		s.one("op_viewShareOrder", req -> Server.need("shareOrders", "id", req.p("id"), "晒单不存在").pick(SHARE));
		s.one("op_queryRechargeManage", req -> {
			List<Row> out = new ArrayList<>();
			for (Row r : Server.table("rechargeManage")) {
				out.add(r.pick("id", "rechargeAmount", "redPacket"));
			}
			return out;
		});
		s.one("op_queryUserRedPacket", req -> {
			String now = Server.time();
			List<Row> out = new ArrayList<>();
			for (Row r : Server.where("redPackets", "userId", req.user().s("memberId"))) {
				Row p = r.pick("id", "amount", "type", "title", "shouldCount", "expireDate", "whetherUsed");
				p.put("enterCount", Long.toString(Lottery.entered(null, r.s("userId"))));
				p.put("whetherExpired", r.s("expireDate").compareTo(now) < 0 ? "1" : "0");
				out.add(p);
			}
			return out;
		});
		s.one("op_queryMessagePage", req -> {
			List<Row> out = new ArrayList<>();
			for (Row r : Server.where("oneMessages", "userId", req.p("userId"))) {
				out.add(r.pick("id", "title", "content", "enterTime", "isNodify"));
			}
			return req.onePage(Wallet.newestFirst(out));
		});
		s.one("op_viewMessageDetail", req -> Server.need("oneMessages", "id", req.p("messageId"), "消息不存在").set("isNodify", "1")
				.pick("title", "enterTime", "content"));
		s.one("op_deleteMessageById", req -> {
			List<String> ids = new ArrayList<>();
			for (String id : req.p("messageIds").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(Server.need("oneMessages", "id", id.trim(), "消息不存在").s("id"));
				}
			}
			if (ids.isEmpty()) {
				throw new Fail("请选择要删除的消息");
			}
			Server.table("oneMessages").removeIf(r -> ids.contains(r.s("id")));
			return Reply.env("msg", "删除成功");
		});
	}

	/** a shipped or bound prize has arrived (stx 3, ready to share); its parcel is signed for */
	private static void receive(Row t) {
		if (t.is("stx", "6") || t.is("stx", "5")) {
			throw new Fail("商家暂未发货！");
		}
		if (!t.is("stx", "2")) {
			throw new Fail("该奖品已确认收货");
		}
		if (!t.s("expressNo").isEmpty()) {
			Row a = Server.find("addresses", "id", t.s("addressId"));
			Courier.track(t.s("express"), t.s("expressNo"), "3", "已签收，签收人：" + (a == null ? "本人" : a.s("consignee")), "");
		}
		t.set("stx", "3");
	}

	/** the user's prize of that order, of that goodsType (null: any) */
	private static Row prize(String userId, String orderId, String goodsType) {
		Row t = mine(userId, "orderId", orderId);
		if (goodsType != null && !t.is("goodsType", goodsType)) {
			throw new Fail("该奖品不支持此操作");
		}
		return t;
	}

	/** the user's prize whose key has this value */
	private static Row mine(String userId, String key, String value) {
		for (Row t : Server.where("treasurys", key, value)) {
			if (t.is("userId", userId)) {
				return t;
			}
		}
		throw new Fail("奖品不存在");
	}

	/** the prize while it is still to be taken (as a top-up, coins or card) */
	private static Row open(Row t) {
		boolean recharge = t.is("goodsType", "1") || t.is("goodsType", "2");
		if (!recharge && !t.is("goodsType", "3")) {
			throw new Fail("该奖品不支持此操作");
		}
		if (!(recharge ? t.is("rechargeStatus", "0") : t.is("giftcardStatus", "0"))) {
			throw new Fail("该奖品已兑换");
		}
		return t;
	}

	/** the prize goes to one of the winner's addresses */
	private static void address(Row t, String addressId) {
		t.set("addressId", Server.mine("addresses", "id", addressId, t.s("userId"), "请选择收货地址").s("id"));
	}

	private static void mobile(String phone) {
		if (!phone.matches(MOBILE)) {
			throw new Fail("手机号码格式不正确");
		}
	}

	/** the user's prizes in a list of the vault: all, 5 (to send), 6 (to receive), share (to share) */
	private static List<Row> prizes(Req req, String list) {
		List<Row> out = new ArrayList<>();
		for (Row t : Server.where("treasurys", "userId", req.user().s("memberId"))) {
			if (is(t, list)) {
				out.add(t.pick(PRIZE));
			}
		}
		return Wallet.newestFirst(out);
	}

	private static boolean is(Row t, String list) {
		boolean recharge = t.is("goodsType", "1") || t.is("goodsType", "2");
		boolean card = t.is("goodsType", "3");
		switch (list) {
		case "5":
			return t.is("stx", "5");
		case "6":
			return t.is("stx", "6") || t.is("stx", "2");
		case "share":
			return recharge ? t.is("rechargeStatus", "1") : card ? t.is("giftcardStatus", "1") || t.is("giftcardStatus", "2") : t.is("stx", "3");
		case "shared":
			return recharge ? t.is("rechargeStatus", "2") : card ? t.is("giftcardStatus", "3") : t.is("stx", "7");
		default:
			return true;
		}
	}
}
