/*
 * Checks the lottery rules the server keeps by posting the app's lottery calls over HTTP and then
 * reading the server's tables. Every call goes through one, which form-encodes parameter pairs,
 * posts them to Server.ONE plus the operation name and parses the JSON reply. order wraps it for
 * the encrypted order call and surePay for payment, so a test usually creates an order, pays it,
 * then checks rows. Tests seed or change rows with Server.add, find and set before the calls whose
 * outcome depends on them.
 */
package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;

import com.alvatix.taotumall.utils.AESUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import taotu.server.Row;
import taotu.server.Server;

/** The lottery's rules as the server keeps them: the draw, the split of a payment, refusals, red packets. */
public class LotteryRulesTest extends AppHarness {

	/** a lottery call as the app posts it */
	private JsonObject one(String op, String... params) throws Exception {
		// Parameters come in name/value pairs joined with '&' and URL-encoded as UTF-8, so
		// ("a","1","b","x y") becomes "a=1&b=x+y"; the i + 1 bound drops an odd trailing name.
		StringBuilder form = new StringBuilder();
		for (int i = 0; i + 1 < params.length; i += 2)
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		// setDoOutput(true) makes HttpURLConnection send a POST once the body is written through
		// getOutputStream.
		HttpURLConnection c = (HttpURLConnection) new URL(Server.ONE + op).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole reply is read as UTF-8 and must be a JSON object; getInputStream throws on an
		// HTTP error status, so a failing call fails the test instead of returning a message.
		return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	/** JieSuanActivity's order of buyCount shares of a period, paid with lottery coins and/or e-coins */
	private String order(String userId, String eventId, String eventType, String buyCount, String coins, String eCoins, String packet)
			throws Exception {
		// A non-empty packet id switches redPacket to "1"; the WeChat and Alipay flags stay "0",
		// so only coins and e-coins can pay. eventId, eventType and buyCount may be comma lists
		// aligned by position.
		Row c = Row.of("userId", userId, "area", "广东深圳", "ip", "10.0.2.15", "userPicture", "", "packetIds", packet, "eventId", eventId,
				"eventType", eventType, "buyCount", buyCount, "redPacket", packet.isEmpty() ? "0" : "1", "baoCurrency", coins,
				"eleCurrency", eCoins, "weixinPay", "0", "aliyPay", "0");
		// The order travels as the Gson JSON of the row, encrypted with AESUtil, in the single
		// content field.
		JsonObject r = one("op_createOrderss", "content", AESUtil.encrypt(new com.google.gson.Gson().toJson(c)));
		// Success yields the new order id and a refusal yields its message, so callers either pass
		// the result to surePay or compare it with the refusal text.
		return r.get("success").getAsBoolean() ? r.getAsJsonObject("dataObject").get("orderId").getAsString() : r.get("msg").getAsString();
	}

	/**
	 * Returns the reply's msg whether the payment succeeded or not.
	 */
	private String surePay(String userId, String orderId, String password) throws Exception {
		return one("op_surePay", "userId", userId, "orderId", orderId, "payPassWord", password).get("msg").getAsString();
	}

	@Test
	public void theDrawAddsUpTheLast50PurchasesOfTheSite() throws Exception {
		// 55 earlier purchases are seeded 1237 ms apart, the latest at now minus 6 × 1237 ms, so
		// all of them precede the order paid below.
		long now = System.currentTimeMillis();
		for (int i = 0; i < 55; i++)
			Server.add("oneRecords", Row.of("id", String.valueOf(10 + i), "orderId", "", "userId", "10002", "eventId", "3", "eventType", "1",
					"buyCount", "1", "cartId", "", "firstNo", String.valueOf(10000001 + i), "buyTime", now - (60 - i) * 1237L));
		Server.find("oneEvents", "id", "3").set("surplusNeed", "445");
		// Pays for 50 shares of period 8 with lottery coins only.
		assertEquals("支付成功", surePay("10001", order("10001", "8", "1", "50", "1", "0", ""), "123456"));

		Row period = Server.find("oneEvents", "id", "8");
		List<Row> paid = new ArrayList<>();
		// Rows without a buyTime are skipped, so the draw is recomputed from the seeded purchases
		// and any row the payment wrote.
		for (Row r : Server.table("oneRecords"))
			if (!r.s("buyTime").isEmpty())
				paid.add(r);
		paid.sort((a, b) -> Long.compare(a.l("buyTime"), b.l("buyTime")));
		long a = 0;
		// Only the 50 latest purchases count; each time is formatted as HHmmssSSS in the JVM's
		// default time zone and read as a number, so 14:03:07.250 adds 140307250.
		for (Row r : paid.subList(paid.size() - 50, paid.size()))
			a += Long.parseLong(new SimpleDateFormat("HHmmssSSS").format(new Date(r.l("buyTime"))));
		// The winning number is the sum modulo 50 plus 10000001, within 10000001..10000050; a sum
		// of 123456789 gives 39, hence 10000040. Status 3 and winner 10001 are expected for the
		// buyer of those 50 shares.
		assertEquals("3|" + (a % 50 + 10000001) + "|10001", period.s("status") + "|" + period.s("raidersNo") + "|" + period.s("winnerId"));
		// The published calculation must show the same sum and list exactly the 50 purchases used.
		JsonObject calculation = one("op_queryLastestEventRecords", "eventsId", "8").getAsJsonObject("dataObject");
		assertEquals(String.valueOf(a), calculation.get("totalNum").getAsString());
		assertEquals(50, calculation.getAsJsonArray("records").size());
		assertEquals("10001", Server.find("treasurys", "eventsId", "8").s("userId"));
		// Drawing the period opens a new one with eventNo 4, status 1 and 50 shares still needed.
		assertEquals("1|50", Server.where("oneEvents", "eventNo", "4").get(0).s("status") + "|" + Server.where("oneEvents", "eventNo", "4").get(0).s("surplusNeed"));
	}

	@Test
	public void aPaymentTakesCoinsThenECoinsAndIsRefusedWhatItDoesNotCover() throws Exception {
		// A paid order of 9850 today counts toward the daily limit: with the 150 shares paid
		// below, the day reaches 9850 + 150 = 10000, the figure in the later refusal.
		Server.add("oneOrders", Row.of("orderId", "DB1", "userId", "10001", "total", "9850", "status", "PAID", "payTime", System.currentTimeMillis()));
		String both = order("10001", "3", "1", "150", "1", "1", "");
		// A wrong password is refused without paying, and the same order is then paid with the
		// right one.
		assertEquals("支付密码错误", surePay("10001", both, "111111"));
		assertEquals("支付成功", surePay("10001", both, "123456"));
		Row me = Server.find("members", "memberId", "10001");
		// Coins are spent before e-coins: the 150 was covered by 100 coins (record type -1) and 50
		// e-coins (type -3), leaving 0 coins and 1000.00 − 50 = 950.00 e-coins.
		assertEquals("0|950.00", me.s("coin") + "|" + me.s("elec"));
		JsonObject amount = one("op_queryUserAmount", "userId", "10001").getAsJsonObject("dataObject");
		assertEquals("0|-3|50.00|-1|100", amount.get("amount").getAsString() + "|"
				+ amount.getAsJsonArray("rechargeRecord").get(0).getAsJsonObject().get("type").getAsString() + "|"
				+ amount.getAsJsonArray("rechargeRecord").get(0).getAsJsonObject().get("rechargeAmount").getAsString() + "|"
				+ amount.getAsJsonArray("rechargeRecord").get(1).getAsJsonObject().get("type").getAsString() + "|"
				+ amount.getAsJsonArray("rechargeRecord").get(1).getAsJsonObject().get("rechargeAmount").getAsString());
		assertEquals("该订单已支付", surePay("10001", both, "123456"));
		// At the limit the anti-addiction check fails and even a one-share order is refused.
		assertEquals(false, one("op_preventAddicted", "userId", "10001").get("success").getAsBoolean());
		assertEquals("你已达到本日夺宝限额1万元", order("10001", "2", "1", "1", "0", "1", ""));

		// 10002's coins and e-coins together cannot cover 30 shares; the refused order stays
		// unpaid.
		String coinsOnly = order("10002", "3", "1", "30", "1", "0", "");
		assertEquals("夺宝币和电子币不足，请选择微信或支付宝支付", surePay("10002", coinsOnly, "123456"));
		assertEquals("订单未支付", one("op_orderStatus", "orderId", coinsOnly).get("msg").getAsString());
		String coins = order("10002", "3", "1", "20", "1", "0", "");
		// With only 5 coins left, a coins-only order of 20 shares is refused for low balance.
		Server.find("members", "memberId", "10002").set("coin", "5");
		assertEquals("余额不足", surePay("10002", coins, "123456"));
		assertEquals("350", Server.find("oneEvents", "id", "3").s("surplusNeed"));
		// An order above the 350 shares left is refused with the product name and the count left;
		// the check call gives the same message for the pair event 3 / 351.
		assertEquals("中石化加油卡 500元 仅剩350人次", order("10002", "3", "1", "351", "0", "1", ""));
		assertEquals("中石化加油卡 500元 仅剩350人次", one("op_checkSurplusNeed", "eventIds", "2,3,", "buyCounts", "1,351,").get("msg").getAsString());
		// Event 1 sells only in multiples of 10, so 15 is refused; 90 of event 2 goes into the
		// cart but cannot be changed to 11.
		assertEquals("本商品需购买10的整数倍", one("op_addGoodsInCart", "userId", "10002", "eventsId", "1", "goodsId", "1", "buyCount", "15").get("msg").getAsString());
		String cartId = one("op_addGoodsInCart", "userId", "10002", "eventsId", "2", "goodsId", "2", "buyCount", "90").getAsJsonObject("dataObject").get("id").getAsString();
		assertEquals("剩余人次不足", one("op_modifyCart", "userId", "10002", "cartId", cartId, "number", "11").get("msg").getAsString());
	}

	@Test
	public void aNoviceRedPacketCountsOnlyFor新手村Shares() throws Exception {
		// Statuses come in the order of the dataObject list: with event type 1 the novice packet
		// is usable and the 20-shares packet not; with types 0 and 1 neither is.
		assertEquals("1|0", packetStatus("1,"));
		assertEquals("0|0", packetStatus("0,1,"));
		// Packet 1 cannot pay for three shares of event 2 alone.
		assertEquals("该红包不可用", order("10001", "2", "1", "3", "1", "0", "1"));
		Server.add("oneCarts", Row.of("id", "1", "userId", "10001", "eventsId", "4", "goodsId", "4", "buyCount", "3"));
		JsonObject line = one("op_queryMyCarts", "userId", "10001").getAsJsonArray("result").get(0).getAsJsonObject();
		// A two-event order: 3 shares of event 4 (type 0) and 10 of event 2 (type 1). The packet
		// covers the 3 type-0 shares as red 3.00, and coins pay the other 10.00.
		String orderId = order("10001", "4,2", "0,1", "3,10", "1", "0", "1");
		assertEquals("0|3.00|10.00", line.get("enventType").getAsString() + "|" + Server.find("oneOrders", "orderId", orderId).s("red") + "|"
				+ Server.find("oneOrders", "orderId", orderId).s("coin"));
	}

	/** the usable-here status of 10001's novice packet and of the 20-shares packet */
	private String packetStatus(String eventTypes) throws Exception {
		// Event 2 stays fixed; only the event types change between calls.
		JsonObject r = one("op_queryCanUseRedPacket", "userId", "10001", "eventTypes", eventTypes, "eventsId", "2,");
		return r.getAsJsonArray("dataObject").get(0).getAsJsonObject().get("status").getAsString() + "|"
				+ r.getAsJsonArray("dataObject").get(1).getAsJsonObject().get("status").getAsString();
	}

	@Test
	public void aRechargeIsBilledAtItsPackagesAmount() throws Exception {
		// The bill must carry the package's 100, not the fee of 1, for member 10001 and wait for
		// payment.
		Row c = Row.of("userId", "10001", "fee", "1", "rechargeAmount", "100", "type", "1", "rechargeManageId", "2", "redpacket", "12",
				"useType", "RECHARGE");
		JsonObject r = one("op_submitOrder", "content", AESUtil.encrypt(new com.google.gson.Gson().toJson(c)));
		Row bill = Server.find("bills", "orderId", r.getAsJsonObject("dataObject").get("id").getAsString());
		assertEquals("10001|100.00|WAITING", bill.s("memberId") + "|" + bill.s("amount") + "|" + bill.s("state"));
	}
}
