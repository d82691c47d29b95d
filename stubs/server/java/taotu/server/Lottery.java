/*
 * Serves the lottery endpoints registered with Server.one, keeping all of its state in the shared
 * Server tables. A purchase takes two steps. First, createOrder checks each line and the daily
 * cap. It splits the price between one red packet, lottery coins, e-coins and a cash remainder
 * billed through Pay, then stores a WAITING order with its unnumbered oneRecords. Second, pay,
 * which op_surePay calls only when no cash remains, checks everything again, debits the wallets,
 * numbers the shares and lowers surplusNeed. Only after every line is numbered does pay draw the
 * periods that reached zero, so each draw sees all shares of the order.
 */
package taotu.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * One-yuan lottery: goods, periods, shares, the list, buying, draws, leaderboards, records.
 * Tables: oneGoods, oneClassifies; oneEvents (periods: status 1 running, 3 drawn; once drawn raidersNo, winnerId,
 * winOrderId, unveiledTime, totalNum = 数值A, drawRecords = the purchases A was summed from); oneCarts {id, userId,
 * eventsId, goodsId, buyCount}; oneOrders {orderId, userId, total, packetId, red, coin, elec, cash, status WAITING|PAID,
 * area, ip, userPicture, createTime, payTime (ms)}; oneRecords (the shares of one period in one order) {id, orderId,
 * userId, eventId, eventType, buyCount, cartId, and once paid firstNo, buyTime (ms)}; rechargeRecords (the lottery-coin
 * history of op_queryUserAmount) {userId, type, rechargeAmount, rechargeTime}; oneRecharges (op_submitOrder).
 * A paid share gets the next number from 10000001. When the last share of a period is paid it is drawn:
 * 数值A = the sum of the last 50 purchase times of the site as numbers (HHmmssSSS), lucky number =
 * A % totalNeed + 10000001 (no outside lottery); its holder wins (a treasurys row) and the next period opens.
 */
public class Lottery {
	static final int LAST = 50;
	static final long DAY_CAP = 10000;

	public static void register(Server s) {
		s.one("op_queryHomePageGoods", req -> {
			List<Row> out = new ArrayList<>();
			for (Row e : Server.where("oneEvents", "status", "1")) {
				if (req.p("type", "2").equals("2") || e.is("type", req.p("type"))) {
					out.add(goodsRow(e));
				}
			}
			return req.onePage(out);
		});
		s.one("op_queryGoodsClassify", req -> {
			List<Row> out = new ArrayList<>();
			for (Row c : Server.table("oneClassifies")) {
				out.add(c.pick("id", "categoryName"));
			}
			return out;
		});
		s.one("op_queryClassifyGoods", Lottery::classifyGoods);
		s.one("op_queryEventDetail", req -> {
			Row e = event(req.p("eventId"));
			Row r = goodsRow(e);
			r.set("tenYuanStr", ten(e) ? "十元专区" : "");
			r.set("isNewStart", "0");
			for (Row n : Server.where("oneEvents", "goodsId", e.s("goodsId"))) {
				if (n.i("eventNo") > e.i("eventNo")) {
					r.set("isNewStart", "1");
				}
			}
			r.put("winner", e.is("status", "3") ? announced(e) : null);
			return r;
		});
		s.one("op_queryLastestEvent", req -> {
			for (Row e : Server.where("oneEvents", "goodsId", req.p("goodsId"))) {
				if (e.is("status", "1")) {
					return Row.of("eventId", e.s("id"));
				}
			}
			throw new Fail("该商品已下架，暂无最新活动");
		});
		s.one("op_queryLastestEvents", req -> {
			List<Row> out = new ArrayList<>();
			for (Row e : drawn(null)) {
				Row w = member(e.s("winnerId"));
				out.add(e.pick("id", "eventNo", "eventsTitle", "unveiledTime", "status", "raidersNo", "type", "oneYuan", "tenYuan",
						"oneYuanGeneral", "tenYuanGeneral").set("picture", goods(e).s("picture")).set("nickName", w.s("nickname"))
						.set("telephone", Server.mask(w.s("phone"))).set("userId", w.s("memberId")).set("enterCount", entered(e, w.s("memberId"))));
			}
			return req.onePage(out);
		});
		s.one("op_queryAnnouncedEvent", req -> {
			List<Row> out = new ArrayList<>();
			for (Row e : drawn(req.p("goodsId"))) {
				out.add(announced(e));
			}
			return req.onePage(out);
		});
		s.one("op_queryLastestEventRecords", Lottery::calculation);

		s.one("op_addGoodsInCart", req -> {
			Row m = req.user();
			Row e = event(req.p("eventsId"));
			for (Row c : Server.where("oneCarts", "userId", m.s("memberId"))) {
				if (c.is("eventsId", e.s("id"))) {
					check(e, c.i("buyCount") + req.i("buyCount", 0));
					return Row.of("id", c.set("buyCount", c.i("buyCount") + req.i("buyCount", 0)).s("id"));
				}
			}
			check(e, req.i("buyCount", 0));
			return Row.of("id", Server.add("oneCarts", Row.of("id", Server.nextId("oneCarts", "id"), "userId", m.s("memberId"),
					"eventsId", e.s("id"), "goodsId", e.s("goodsId"), "buyCount", req.i("buyCount", 0))).s("id"));
		});
		s.one("op_queryMyCarts", req -> {
			List<Row> out = new ArrayList<>();
			for (Row c : Server.where("oneCarts", "userId", req.p("userId"))) {
				Row e = event(c.s("eventsId"));
				Row r = e.pick("eventsId", "goodsId", "eventsTitle", "totalNeed", "surplusNeed", "eventNo", "tenYuan", "oneYuanGeneral",
						"tenYuanGeneral").set("id", c.s("id")).set("eventsId", e.s("id")).set("goodsPicture", goods(e).s("picture"))
						.set("enventType", eventType(e));
				r.put("buyCount", c.i("buyCount"));
				out.add(r);
			}
			return Reply.env("result", out, "records", out.size());
		});
		s.one("op_modifyCart", req -> {
			Row c = cart(req);
			int count = c.i("buyCount") + req.i("number", 0);
			if (count < 1) {
				throw new Fail("购买人次至少为1");
			}
			if (count > event(c.s("eventsId")).i("surplusNeed")) {
				throw new Fail("剩余人次不足");
			}
			c.set("buyCount", count);
			return null;
		});
		s.one("op_queryRemoveCarts", req -> {
			for (String id : req.p("cartIds").split(",")) {
				Server.table("oneCarts").removeIf(c -> c.is("id", id) && c.is("userId", req.p("userId")));
			}
			return null;
		});

		s.one("op_checkSurplusNeed", req -> {
			String[] ids = req.p("eventIds").split(",");
			String[] counts = req.p("buyCounts").split(",");
			for (int i = 0; i < ids.length; i++) {
				check(event(ids[i]), i < counts.length ? Integer.parseInt(counts[i].trim()) : 0);
			}
			return null;
		});
		s.one("op_preventAddicted", req -> spentToday(req.user().s("memberId")) < DAY_CAP ? null
				: Reply.env("success", false, "msg", "你已达到本日夺宝限额1万元"));
		s.one("op_queryCanUseRedPacket", req -> {
			Row m = req.user();
			List<Row> out = new ArrayList<>();
			for (Row p : Server.where("redPackets", "userId", m.s("memberId"))) {
				if (!p.is("whetherUsed", "1") && p.s("expireDate").compareTo(Server.time()) > 0) {
					out.add(p.pick("id", "amount", "type", "title", "shouldCount", "expireDate", "whetherUsed")
							.set("status", usable(p, m, req.p("eventTypes")) ? "0" : "1").set("enterCount", entered(null, m.s("memberId")))
							.set("whetherExpired", "0"));
				}
			}
			return out;
		});
		s.one("op_queryUserAmount", req -> {
			Row m = req.user();
			List<Row> history = new ArrayList<>();
			for (Row r : Server.where("rechargeRecords", "userId", m.s("memberId"))) {
				history.add(0, r.pick("type", "rechargeAmount", "rechargeTime"));
			}
			return Row.of("amount", m.s("coin"), "rechargeRecord", history);
		});
		s.one("op_createOrderss", req -> createOrder(req.content(), false));
		s.one("op_createCartOrderss", req -> createOrder(req.content(), true));
		s.one("op_checkPayPassword", req -> {
			Orders.checkPassword(req.user(), req.p("payPassword"));
			return null;
		});
		s.one("op_surePay", req -> {
			Row o = Server.need("oneOrders", "orderId", req.p("orderId"), "订单不存在");
			Row m = req.user();
			if (!o.is("userId", m.s("memberId"))) {
				throw new Fail("订单不存在");
			}
			Orders.checkPassword(m, req.p("payPassWord"));
			if (o.is("status", "PAID")) {
				throw new Fail("该订单已支付");
			}
			if (o.d("cash") > 0.001) {
				throw new Fail("夺宝币和电子币不足，请选择微信或支付宝支付");
			}
			pay(o, m);
			return Reply.env("msg", "支付成功");
		});
		s.one("op_orderStatus", req -> {
			if (!Server.need("oneOrders", "orderId", req.p("orderId"), "订单不存在").is("status", "PAID")) {
				throw new Fail("订单未支付");
			}
			return null;
		});
		s.one("op_submitOrder", req -> {
			// DuoBBXCActivity: a lottery-coin recharge (useType RECHARGE); JieSuanActivity.submitOrder (useType BUY, never called)
			Row c = req.content();
			Row m = Server.need("members", "memberId", c.s("userId"), "请先登录");
			String id = Server.no("CZ");
			Row r = Row.of("id", id, "userId", m.s("memberId"), "useType", c.s("useType"), "type", c.s("type"), "status", "WAITING",
					"createTime", Server.time());
			if (c.is("useType", "RECHARGE")) {
				Row pack = Server.need("rechargeManage", "id", c.s("rechargeManageId"), "充值金额不存在");
				r.set("rechargeManageId", pack.s("id")).set("fee", pack.s("rechargeAmount")).set("redPacket", pack.s("redPacket"));
			} else {
				r.set("fee", c.s("realFee"));
			}
			Server.add("oneRecharges", r);
			Pay.bill(id, m.s("memberId"), r.d("fee"), c.is("useType", "RECHARGE") ? "夺宝币充值" : "一元夺宝");
			return Row.of("id", id);
		});

		s.one("op_queryOngoingOrders", req -> req.onePage(joined(req.p("userId"), "1")));
		s.one("op_queryUnveiledOrders", req -> req.onePage(joined(req.p("userId"), "3")));
		s.one("op_queryHistoryRecords", req -> req.onePage(joined(req.p("userId"), null)));
		s.one("op_queryAllocationNos", req -> {
			List<String> nos = new ArrayList<>();
			for (Row r : paid(req.p("eventId"), req.p("userId"))) {
				for (int i = 0; i < r.i("buyCount"); i++) {
					nos.add(String.valueOf(r.l("firstNo") + i));
				}
			}
			return nos;
		});
		s.one("op_queryWinRecords", req -> {
			List<Row> out = new ArrayList<>();
			for (Row e : drawn(null)) {
				if (e.is("winnerId", req.p("userId"))) {
					out.add(e.pick("eventNo", "raidersNo", "unveiledTime").set("eventsId", e.s("id")).set("eventTitle", e.s("eventsTitle"))
							.set("picture", goods(e).s("picture")).set("enterCount", entered(e, e.s("winnerId"))));
				}
			}
			return req.onePage(out);
		});
		s.one("op_queryTuhaoTop", req -> Reply.env("dataObject", top("income"), "totalPages", 1));
		s.one("op_queryShenyunTop", req -> Reply.env("dataObject", top("winCount"), "totalPages", 1));
	}

	// ---- goods and periods

	static Row event(String id) {
		return Server.need("oneEvents", "id", id, "该期夺宝不存在");
	}

	static Row goods(Row e) {
		return Server.need("oneGoods", "goodsId", e.s("goodsId"), "该商品已下架");
	}

	static Row member(String id) {
		Row m = Server.find("members", "memberId", id);
		return m == null ? new Row() : m;
	}

	static boolean ten(Row e) {
		return e.is("tenYuan", "Y") || e.is("tenYuanGeneral", "Y");
	}

	/** the eventType the checkout carries: 0 新手村 (where novice red packets count), 1 one-yuan, 2 ten-yuan */
	static String eventType(Row e) {
		return e.is("type", "0") ? "0" : e.s("eventsType");
	}

	static long sold(Row e) {
		return e.l("totalNeed") - e.l("surplusNeed");
	}

	static String schedule(Row e) {
		return sold(e) * 100 / e.l("totalNeed") + "%";
	}

	/** a period as the goods lists show it (HomePageGoodsBean, OneClassifySonBean, OneGoodsDetailsBean) */
	static Row goodsRow(Row e) {
		Row r = e.pick("id", "eventsTitle", "goodsId", "eventNo", "status", "totalNeed", "surplusNeed", "type", "oneYuan",
				"oneYuanGeneral", "tenYuan", "tenYuanGeneral").set("schedule", schedule(e));
		r.putAll(goods(e).pick("picture", "defaultPicture", "detilPicture"));
		return r;
	}

	static Object classifyGoods(Req req) {
		List<Row> list = new ArrayList<>();
		for (Row e : Server.where("oneEvents", "status", "1")) {
			if (req.p("classifyId", "0").equals("0") || goods(e).is("classifyId", req.p("classifyId"))) {
				list.add(e);
			}
		}
		Comparator<Row> by;
		switch (req.p("sortType", "1")) {
		case "2":
			by = Comparator.comparing((Row e) -> e.s("createTime")).thenComparingLong(e -> e.l("id")).reversed();
			break;
		case "3":
			by = Comparator.comparingLong((Row e) -> sold(e) * 10000 / e.l("totalNeed")).reversed();
			break;
		case "5":
			by = Comparator.comparingLong((Row e) -> e.l("totalNeed"));
			by = req.p("heightType").equals("1") ? by.reversed() : by;
			break;
		default:
			by = Comparator.comparingLong((Row e) -> sold(e)).reversed();
		}
		list.sort(by);
		List<Row> out = new ArrayList<>();
		for (Row e : list) {
			out.add(goodsRow(e));
		}
		return req.onePage(out);
	}

	/** the drawn periods (of one goods, or all), the latest first */
	static List<Row> drawn(String goodsId) {
		List<Row> out = new ArrayList<>();
		for (Row e : Server.where("oneEvents", "status", "3")) {
			if (goodsId == null || e.is("goodsId", goodsId)) {
				out.add(e);
			}
		}
		out.sort(Comparator.comparing((Row e) -> e.s("unveiledTime")).thenComparingLong(e -> e.l("id")).reversed());
		return out;
	}

	/** a drawn period's winner (AnnouncedBean) */
	static Row announced(Row e) {
		Row w = member(e.s("winnerId"));
		Row o = Server.find("oneOrders", "orderId", e.s("winOrderId"));
		return e.pick("id", "eventNo", "unveiledTime", "raidersNo").set("userPicture", w.s("pictureUrl")).set("nickName", w.s("nickname"))
				.set("telephone", Server.mask(w.s("phone"))).set("area", o == null ? "" : o.s("area")).set("ip", o == null ? "" : o.s("ip"))
				.set("enterCount", entered(e, w.s("memberId")));
	}

	// ---- shares, draws

	/** the paid shares (oneRecords) of a period (null: all) of a user (null: everyone), in the order they were bought */
	static List<Row> paid(String eventId, String userId) {
		List<Row> out = new ArrayList<>();
		for (Row r : Server.table("oneRecords")) {
			if (!r.s("buyTime").isEmpty() && (eventId == null || r.is("eventId", eventId)) && (userId == null || r.is("userId", userId))) {
				out.add(r);
			}
		}
		out.sort(Comparator.comparingLong((Row r) -> r.l("buyTime")).thenComparingLong(r -> r.l("id")));
		return out;
	}

	/** the shares a user bought in a period (null: in all periods) */
	static long entered(Row e, String userId) {
		long n = 0;
		for (Row r : paid(e == null ? null : e.s("id"), userId)) {
			n += r.l("buyCount");
		}
		return n;
	}

	/** a purchase time as the draw adds it up: HHmmssSSS as a number */
	static long timeNumber(long ms) {
		return Long.parseLong(new SimpleDateFormat("HHmmssSSS").format(new Date(ms)));
	}

	/** the last 50 purchases of the site up to ms */
	static List<Row> lastPaid(long ms) {
		List<Row> all = new ArrayList<>();
		for (Row r : paid(null, null)) {
			if (r.l("buyTime") <= ms) {
				all.add(r);
			}
		}
		return all.subList(Math.max(0, all.size() - LAST), all.size());
	}

	/** CalculationActivity: 数值A, the purchases it is made of, and the formula (A only: oneYuan/tenYuan are set) */
	static Object calculation(Req req) {
		Row e = event(req.p("eventsId"));
		List<Row> used = new ArrayList<>();
		if (e.is("status", "3")) {
			for (String id : e.s("drawRecords").split(",")) {
				used.add(Server.find("oneRecords", "id", id));
			}
		} else {
			used = lastPaid(Long.MAX_VALUE);
		}
		long a = 0;
		List<String> records = new ArrayList<>();
		for (Row r : used) {
			long t = r.l("buyTime");
			a += timeNumber(t);
			Row m = member(r.s("userId"));
			records.add(0, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(t)) + "|" + timeNumber(t) + "|"
					+ m.s("nickname") + "|" + Server.mask(m.s("phone")));
		}
		Row bean = e.pick("type", "oneYuan", "tenYuan").set("totalNum", a);
		bean.put("cqsscNo", null);
		bean.put("expect", null);
		bean.put("records", records);
		return bean;
	}

	/** a sold-out period: the lucky number by the rule, its holder wins, the next period of the goods opens */
	static void draw(Row e, long now) {
		long a = 0;
		StringBuilder ids = new StringBuilder();
		for (Row r : lastPaid(now)) {
			a += timeNumber(r.l("buyTime"));
			ids.append(ids.length() == 0 ? "" : ",").append(r.s("id"));
		}
		long no = a % e.l("totalNeed") + 10000001;
		Row win = null;
		for (Row r : paid(e.s("id"), null)) {
			if (no >= r.l("firstNo") && no < r.l("firstNo") + r.l("buyCount")) {
				win = r;
			}
		}
		e.set("status", "3").set("raidersNo", no).set("winnerId", win.s("userId")).set("winOrderId", win.s("orderId"))
				.set("unveiledTime", Server.time(now)).set("totalNum", a).set("drawRecords", ids.toString());
		Row g = goods(e);
		boolean ship = g.is("goodsType", "4") || g.is("goodsType", "5");
		String[] kinds = { "", "话费充值", "油卡充值", "购物卡", "实物商品", "套餐" };
		Server.add("treasurys", Row.of("id", Server.nextId("treasurys", "id"), "userId", win.s("userId"), "winNotified", "N",
				"eventsId", e.s("id"), "goodsId", g.s("goodsId"), "goodsType", g.s("goodsType"), "goodsTypeStr", kinds[g.i("goodsType")],
				"orderId", win.s("orderId"), "stx", ship ? "5" : "", "stxStr", ship ? "待发货" : "", "raidersNo", no, "amount", g.s("amount"),
				"eventTitle", e.s("eventsTitle"), "enterCount", entered(e, win.s("userId")), "eventNo", e.s("eventNo"), "giftcardStatus", "0",
				"giftcardStatusStr", "未领取", "rechargeStatus", "0", "rechargeStatusStr", "未充值", "express", "", "expressNo", "",
				"rechargeType", "", "eventsType", e.s("eventsType"), "giftcardType", "", "rechargeAmount", "", "picture", g.s("picture"),
				"unveiledTime", e.s("unveiledTime")));
		Server.add("oneEvents", e.pick("goodsId", "eventsTitle", "type", "eventsType", "oneYuan", "oneYuanGeneral", "tenYuan",
				"tenYuanGeneral", "totalNeed").set("id", Server.nextId("oneEvents", "id")).set("eventNo", e.i("eventNo") + 1)
				.set("surplusNeed", e.s("totalNeed")).set("status", "1").set("createTime", Server.time(now)).set("unveiledTime", "")
				.set("raidersNo", "").set("winnerId", ""));
	}

	/** the periods a user joined (status 1 running, 3 drawn, null both) as OngoingOrdersBean, the latest bought first */
	static List<Row> joined(String userId, String status) {
		LinkedHashSet<String> ids = new LinkedHashSet<>();
		List<Row> mine = paid(null, userId);
		for (int i = mine.size() - 1; i >= 0; i--) {
			ids.add(mine.get(i).s("eventId"));
		}
		List<Row> out = new ArrayList<>();
		for (String id : ids) {
			Row e = event(id);
			if (status != null && !e.is("status", status)) {
				continue;
			}
			List<Row> rs = paid(id, userId);
			Row last = rs.get(rs.size() - 1);
			Row w = e.is("status", "3") ? member(e.s("winnerId")) : null;
			out.add(e.pick("eventNo", "totalNeed", "surplusNeed", "raidersNo", "unveiledTime").set("id", id).set("eventId", id)
					.set("orderCode", last.s("orderId")).set("userId", userId).set("eventType", last.s("eventType"))
					.set("buyCount", entered(e, userId)).set("totalFee", entered(e, userId)).set("stx", e.s("status"))
					.set("gmtCreate", Server.time(last.l("buyTime"))).set("isDelete", "N").set("eventTitle", e.s("eventsTitle"))
					.set("picture", goods(e).s("picture")).set("enterCount", entered(e, userId)).set("schedule", schedule(e))
					.set("winner", w == null ? "" : w.s("nickname").isEmpty() ? Server.mask(w.s("phone")) : w.s("nickname"))
					.set("wenterCount", w == null ? "" : String.valueOf(entered(e, w.s("memberId"))))
					.set("telephone", w == null ? "" : Server.mask(w.s("phone"))));
		}
		return out;
	}

	static List<Row> top(String key) {
		Map<String, Row> users = new LinkedHashMap<>();
		for (Row e : drawn(null)) {
			Row w = member(e.s("winnerId"));
			Row t = users.computeIfAbsent(w.s("memberId"), k -> Row.of("userId", k, "nickName", w.s("nickname"), "telephone",
					Server.mask(w.s("phone")), "userPicture", w.s("pictureUrl"), "income", 0.0, "winCount", 0));
			t.set("winCount", t.i("winCount") + 1);
			if (e.s("unveiledTime").startsWith(Server.time().substring(0, 7))) {
				t.set("income", t.d("income") + goods(e).d("amount"));
			}
		}
		List<Row> out = new ArrayList<>(users.values());
		out.sort(Comparator.comparingDouble((Row t) -> t.d(key)).reversed());
		return out;
	}

	// ---- the list, orders, payment

	static Row cart(Req req) {
		Row c = Server.find("oneCarts", "id", req.p("cartId"));
		if (c == null || !c.is("userId", req.p("userId"))) {
			throw new Fail("清单中没有该商品");
		}
		return c;
	}

	/** refuses count shares of a period unless it runs, the count suits it and so many are left */
	static void check(Row e, int count) {
		if (!e.is("status", "1")) {
			throw new Fail("第" + e.s("eventNo") + "期已结束，请参与最新一期");
		}
		if (count < 1) {
			throw new Fail("请输入购买人次");
		}
		if (ten(e) && count % 10 != 0) {
			throw new Fail("本商品需购买10的整数倍");
		}
		if (count > e.i("surplusNeed")) {
			throw new Fail(e.s("eventsTitle") + " 仅剩" + e.s("surplusNeed") + "人次");
		}
	}

	/** the shares a user paid for today */
	static long spentToday(String userId) {
		long n = 0;
		for (Row o : Server.where("oneOrders", "userId", userId)) {
			if (o.is("status", "PAID") && Server.time(o.l("payTime")).startsWith(Server.time().substring(0, 10))) {
				n += o.l("total");
			}
		}
		return n;
	}

	/** a red packet is usable: type 0 (novice) for a 新手村 period in the order, type 3 after shouldCount shares, type 2 always */
	static boolean usable(Row p, Row m, String eventTypes) {
		if (p.is("type", "0")) {
			return (("," + eventTypes + ",").contains(",0,"));
		}
		return !p.is("type", "3") || entered(null, m.s("memberId")) >= p.l("shouldCount");
	}

	/** JieSuanActivity's order (AES content): the shares now (eventId/eventType/buyCount) or of the list; the part to pay online is billed */
	static Object createOrder(Row c, boolean fromCart) {
		Row m = Server.need("members", "memberId", c.s("userId"), "请先登录");
		List<Row> lines = new ArrayList<>();
		if (fromCart) {
			for (Row cart : Server.where("oneCarts", "userId", m.s("memberId"))) {
				lines.add(Row.of("eventId", cart.s("eventsId"), "eventType", eventType(event(cart.s("eventsId"))), "buyCount",
						cart.s("buyCount"), "cartId", cart.s("id")));
			}
		} else {
			String[] ids = c.s("eventId").split(",");
			String[] types = c.s("eventType").split(",");
			String[] counts = c.s("buyCount").split(",");
			for (int i = 0; i < ids.length; i++) {
				lines.add(Row.of("eventId", ids[i], "eventType", i < types.length ? types[i] : "", "buyCount",
						i < counts.length ? counts[i] : "0", "cartId", ""));
			}
		}
		if (lines.isEmpty()) {
			throw new Fail("清单中没有商品");
		}
		long total = 0;
		long novice = 0;
		String types = "";
		for (Row l : lines) {
			check(event(l.s("eventId")), l.i("buyCount"));
			total += l.l("buyCount");
			novice += l.is("eventType", "0") ? l.l("buyCount") : 0;
			types += l.s("eventType") + ",";
		}
		if (spentToday(m.s("memberId")) + total > DAY_CAP) {
			throw new Fail("你已达到本日夺宝限额1万元");
		}
		double red = 0;
		String packetId = "";
		if (c.is("redPacket", "1") && !c.s("packetIds").isEmpty()) {
			Row p = Server.find("redPackets", "id", c.s("packetIds"));
			if (p == null || !p.is("userId", m.s("memberId")) || p.is("whetherUsed", "1") || p.s("expireDate").compareTo(Server.time()) <= 0
					|| !usable(p, m, types)) {
				throw new Fail("该红包不可用");
			}
			red = Math.min(p.d("amount"), p.is("type", "0") ? novice : total);
			packetId = p.s("id");
		}
		double need = total - red;
		double coin = c.is("baoCurrency", "1") ? Math.min(m.d("coin"), need) : 0;
		double elec = c.is("eleCurrency", "1") ? Math.min(m.d("elec"), need - coin) : 0;
		double cash = need - coin - elec;
		String orderId = Server.no("DB");
		Server.add("oneOrders", Row.of("orderId", orderId, "userId", m.s("memberId"), "total", total, "packetId", packetId, "red", red,
				"coin", coin, "elec", elec, "cash", cash, "status", "WAITING", "area", c.s("area"), "ip", c.s("ip"), "userPicture",
				c.s("userPicture"), "createTime", Server.time(), "payTime", ""));
		for (Row l : lines) {
			Server.add("oneRecords", l.set("id", Server.nextId("oneRecords", "id")).set("orderId", orderId).set("userId", m.s("memberId")));
		}
		if (cash > 0.001) {
			Pay.bill(orderId, m.s("memberId"), cash, "一元夺宝");
		}
		return Row.of("orderId", orderId);
	}

	/** pays an order with lottery coins / e-coins / its red packet: numbers allocated, sold-out periods drawn */
	static void pay(Row o, Row m) {
		long now = System.currentTimeMillis();
		List<Row> lines = Server.where("oneRecords", "orderId", o.s("orderId"));
		for (Row r : lines) {
			check(event(r.s("eventId")), r.i("buyCount"));
		}
		if (spentToday(m.s("memberId")) + o.l("total") > DAY_CAP) {
			throw new Fail("你已达到本日夺宝限额1万元");
		}
		if (m.d("coin") < o.d("coin") || m.d("elec") + 0.001 < o.d("elec")) {
			throw new Fail("余额不足");
		}
		Row p = Server.find("redPackets", "id", o.s("packetId"));
		if (p != null && p.is("whetherUsed", "1")) {
			throw new Fail("该红包已使用");
		}
		if (p != null) {
			p.set("whetherUsed", "1");
		}
		if (o.d("coin") > 0) {
			Wallet.change(m, "coin", -o.d("coin"), "一元夺宝 " + o.s("orderId"));
			Server.add("rechargeRecords", Row.of("userId", m.s("memberId"), "type", "-1", "rechargeAmount", o.l("coin"), "rechargeTime", Server.time(now)));
		}
		if (o.d("elec") > 0) {
			Wallet.change(m, "elec", -o.d("elec"), "一元夺宝 " + o.s("orderId"));
			Server.add("rechargeRecords", Row.of("userId", m.s("memberId"), "type", "-3", "rechargeAmount", o.s("elec"), "rechargeTime", Server.time(now)));
		}
		for (Row r : lines) {
			Row e = event(r.s("eventId"));
			r.set("firstNo", 10000001 + sold(e)).set("buyTime", now);
			e.set("surplusNeed", e.i("surplusNeed") - r.i("buyCount"));
			Server.table("oneCarts").removeIf(c -> c.is("id", r.s("cartId")));
		}
		for (Row r : lines) {
			Row e = event(r.s("eventId"));
			if (e.is("status", "1") && e.i("surplusNeed") == 0) {
				draw(e, now);
			}
		}
		o.set("status", "PAID").set("payTime", now);
	}
}
