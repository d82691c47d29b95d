package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import taotu.server.Server;

/** The server's rules behind the browsing jobs that no screen reaches: other members' rows, blank input, no login. */
public class ShopRulesTest {

	/**
	 * Every test starts from the seed rows: the counts below (three guestbook rows, one unread
	 * message for 10002) assume no earlier test's writes remain.
	 */
	@Before
	public void serverFromSeed() {
		Server.start();
		Server.reset();
	}

	@Test
	public void aMemberTouchesOnlyHisOwnMessages() throws IOException {
		// Guestbook row 1 is not 10001's, so the server answers as if it did not exist, and the
		// row must still be there afterwards.
		JsonObject r = get("scure/guestbook/delete?id=1&memberId=10001&token=token10001");
		assertEquals("留言不存在", r.get("data").getAsString());
		assertNotNull(Server.find("guestbook", "id", "1"));
		// Message 3 is likewise someone else's: reading it is refused and its read flag stays "N".
		r = get("scure/message/read?messageId=3&memberId=10001&token=token10001");
		assertEquals("消息不存在", r.get("data").getAsString());
		assertEquals("N", Server.find("messages", "id", "3").s("read"));
		// logged out (the home page asks all the same): no count, and not the 403 that logs the user out
		assertEquals(401, get("scure/message/no_read_count?memberId=-1&token=-1").get("code").getAsInt());
		assertEquals(1, get("scure/message/no_read_count?memberId=10002&token=token10002").get("data").getAsInt());
	}

	@Test
	public void blankSearchesAndPostsAreRefused() throws IOException {
		// %20%20 is two spaces, so a name that is blank once trimmed gets the prompt instead of
		// results.
		assertEquals("请输入您要查询的商品关键字", get("product/search?name=%20%20&pageIndex=1&pageSize=10").get("data").getAsString());
		assertEquals("请输入留言内容", get("scure/guestbook/submit/suggest?content=%20&memberId=10001&token=token10001").get("data").getAsString());
		// Still the three seed rows: the blank post stored nothing.
		assertEquals(3, Server.table("guestbook").size());
	}

	private static JsonObject get(String path) throws IOException {
		try (InputStream in = new URL(Server.MALL + path).openStream()) {
			// Replies are decoded as UTF-8 so the Chinese messages compare exactly.
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
