/*
 * Drives the prize endpoints over HTTP the way the app does and checks the server's answers and
 * rows. Each test takes a prize's order id from the server's treasurys table and builds the
 * request from userId, orderId and any further fields. These go as AES-encrypted JSON in a single
 * content form field, and the test asserts either success or the exact refusal message. Afterwards
 * it reads the server's tables directly to confirm what changed and what stayed as it was.
 */
package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;

import com.alvatix.taotumall.utils.AESUtil;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import taotu.server.Row;
import taotu.server.Server;

/** The prize rules the screens rest on, asked as the app asks (a second try, a wrong state, someone else's prize). */
public class PrizeRulesTest extends AppHarness {

	/** a prize is taken once: as coins, as a card or as a top-up, and shared once */
	@Test
	public void aPrizeIsTakenAndSharedOnce() throws Exception {
		String card = order("4");
		// Delivering the same gift card twice returns the same card number both times rather than
		// taking a second card from stock.
		assertEquals("8800201612010001", one("op_giftCardDelivery", content("10001", card)).getJSONObject("dataObject").getString("cardNo"));
		assertEquals("8800201612010001", one("op_giftCardDelivery", content("10001", card)).getJSONObject("dataObject").getString("cardNo"));
		// The next card in stock still has no order attached, so the repeat request consumed
		// nothing.
		assertEquals("", Server.find("giftCards", "cardNo", "8800201612010002").s("orderId"));
		// Once delivered as a card, the same prize can no longer be taken as coins.
		refused("该奖品已兑换", "op_treasurysRecharge", content("10001", card));

		String credit = order("2");
		one("op_treasurysRecharge", content("10001", credit));
		refused("该奖品已兑换", "op_treasurysRecharge", content("10001", credit));
		refused("该奖品已兑换", "op_mobileRecharge", content("10001", credit, "telephone", "13912345678"));
		// The credit prize went to coins exactly once, so the member's coin balance is 200 after
		// the repeat and the mobile top-up were both refused.
		assertEquals("200", member("10001").s("coin"));
		// Prize 5 is the physical prize shipped in the shipping test, so a coin top-up does not
		// apply to it.
		refused("该奖品不支持此操作", "op_treasurysRecharge", content("10001", order("5")));
		// Member 10002 asks for prize 3's order; a prize held by someone else is answered as if it
		// did not exist.
		refused("奖品不存在", "op_mobileRecharge", content("10002", order("3"), "telephone", "13912345678"));
		refused("请输入正确的油卡卡号！", "op_sinopecRecharge",
				content("10001", order("3"), "telephone", "13800000000", "cardNo", "12345", "gasCardName", "张伟"));

		String words = "话费已经充进手机，到账很快，满意！";
		// The description here has 3 characters, under the 15-character minimum; the accepted text
		// below has 17.
		refused("内容不得少于15个字符", "op_createShareOrder", "eventId", "102", "userId", "10001", "description", "到账了", "pictrues", "x,");
		// An empty picture list is refused; the picture field is a comma-terminated list of URLs.
		refused("请至少上传一张图片", "op_createShareOrder", "eventId", "102", "userId", "10001", "description", words, "pictrues", "");
		one("op_createShareOrder", "eventId", "102", "userId", "10001", "description", words, "pictrues", Server.pictureUrl("63") + ",");
		refused("您已晒过单了", "op_createShareOrder", "eventId", "102", "userId", "10001", "description", words, "pictrues", "x,");
		refused("该奖品暂不能晒单", "op_createShareOrder", "eventId", "105", "userId", "10001", "description", words, "pictrues", "x,");
		// Three rows in all once the one accepted share is in, so none of the refused attempts
		// added a row.
		assertEquals(3, Server.table("shareOrders").size());
	}

	/** an e-card comes from stock of its value; none left is refused */
	@Test
	public void eCardsComeFromStock() throws Exception {
		// Marking every card as taken empties the stock for every card value.
		for (Row c : Server.table("giftCards"))
			c.set("orderId", "DB0");
		refused("卡密库存不足，请稍后再试", "op_giftCardDelivery", content("10001", order("4")));
		// The refused delivery leaves the prize's gift card status untouched.
		assertEquals("0", prize("4").s("giftcardStatus"));
	}

	/** a physical prize ships once, to the winner's own address, and is received only after shipping */
	@Test
	public void shippingFollowsItsSteps() throws Exception {
		String robot = order("5");
		// Receiving before shipping is refused, so the steps must run ship then receive.
		refused("商家暂未发货！", "op_receiveGoods", "orderId", robot, "userId", "10001");
		// Address 3 is refused, and address 1 is accepted just below, for the same winner.
		refused("请选择收货地址", "op_deliverGoods", "orderId", robot, "userId", "10001", "addressId", "3");
		one("op_deliverGoods", "orderId", robot, "userId", "10001", "addressId", "1");
		refused("该奖品已申请发货", "op_deliverGoods", "orderId", robot, "userId", "10001", "addressId", "1");
		refused("奖品不存在", "op_receiveGoods", "orderId", robot, "userId", "10002");
		one("op_receiveGoods", "orderId", robot, "userId", "10001");
		refused("该奖品已确认收货", "op_receiveGoods", "orderId", robot, "userId", "10001");
		refused("该奖品不支持此操作", "op_bangding", content("10001", robot, "bangPhone", "13800000000", "addressId", "1"));
		// After shipping and receipt the prize ends in state 3.
		assertEquals("3", prize("5").s("stx"));
	}

	// ---- asking as the app asks

	private static String order(String prizeId) {
		return prize(prizeId).s("orderId");
	}

	private static Row prize(String id) {
		return Server.find("treasurys", "id", id);
	}

	private static Row member(String id) {
		return Server.find("members", "memberId", id);
	}

	/** the AES "content" of a prize request: userId, orderId, and more pairs */
	private static String[] content(String userId, String orderId, String... more) throws Exception {
		// Insertion order is kept, so the JSON always starts with userId then orderId; a trailing
		// key without a value is dropped by the loop bound.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("userId", userId);
		map.put("orderId", orderId);
		for (int i = 0; i + 1 < more.length; i += 2)
			map.put(more[i], more[i + 1]);
		// Returned as a ready form pair, so it can be passed straight as the varargs form of post,
		// refused or one.
		return new String[] {"content", AESUtil.encrypt(new Gson().toJson(map))};
	}

	private static void refused(String why, String op, String... form) throws Exception {
		JSONObject answer = post(op, form);
		// The op name is the failure message, so a wrongly accepted request names the endpoint.
		assertEquals(op, false, answer.getBoolean("success"));
		assertEquals(why, answer.getString("msg"));
	}

	private static JSONObject one(String op, String... form) throws Exception {
		JSONObject answer = post(op, form);
		// On failure the whole server answer is the message, showing the refusal text.
		assertEquals(answer.toString(), true, answer.getBoolean("success"));
		return answer;
	}

	private static JSONObject post(String op, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i + 1 < form.length; i += 2)
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
		// The form goes in the POST body, not the query, so the trailing "?" carries no
		// parameters.
		HttpURLConnection c = (HttpURLConnection) new URL(Server.ONE + op + "?").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
