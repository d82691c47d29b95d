package taotu.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * The courier query (KD_URL /kd/query, Kuaidi100's poll/query protocol: customer, sign = MD5(param + key + customer)
 * upper-case, param {com, num}): it answers the steps recorded by {@link #ship} and {@link #track}.
 * Table shipments: {com, num, state, data: [{time, ftime, context, location}] newest first}.
 */
public class Courier {

	public static void register(Server s) {
		s.raw("/kd/query", Courier::query);
	}

	/**
	 * Records that parcel num left with courier com (a Kuaidi100 code from table couriers) from the city:
	 * state 1 (已揽收) with its first step.
	 */
	public static Row ship(String com, String num, String fromCity) {
		Server.table("shipments").removeIf(r -> r.is("com", com) && r.is("num", num));
		Row parcel = Server.add("shipments", Row.of("com", com, "num", num, "state", "0", "data", new ArrayList<Row>()));
		track(com, num, "1", "【" + fromCity + "】" + name(com) + " 已揽收", fromCity);
		return parcel;
	}

	/** Adds a step to a shipped parcel, with its new Kuaidi100 state (0 在途, 3 签收, 5 派件 ...). */
	@SuppressWarnings("unchecked")
	public static void track(String com, String num, String state, String context, String location) {
		for (Row r : Server.where("shipments", "num", num)) {
			if (r.is("com", com)) {
				String now = Server.time();
				((List<Object>) r.get("data")).add(0, Row.of("time", now, "ftime", now, "context", context, "location", location));
				r.set("state", state);
				return;
			}
		}
		throw new IllegalStateException("parcel not shipped: " + com + " " + num);
	}

	/** the courier's name, e.g. shunfeng → 顺丰速运 */
	public static String name(String com) {
		Row c = Server.find("couriers", "code", com);
		return c == null ? com : c.s("name");
	}

	static Object query(Req req) throws Exception {
		Row account = Server.find("kdAccounts", "customer", req.p("customer"));
		String param = req.p("param");
		if (account == null || !md5(param + account.s("key") + req.p("customer")).equalsIgnoreCase(req.p("sign"))) {
			return notFound("400", "签名错误或授权已过期");
		}
		JsonObject p;
		try {
			p = JsonParser.parseString(param).getAsJsonObject();
		} catch (RuntimeException e) {
			return notFound("400", "参数错误");
		}
		String com = p.has("com") && !p.get("com").isJsonNull() ? p.get("com").getAsString() : "";
		String num = p.has("num") && !p.get("num").isJsonNull() ? p.get("num").getAsString() : "";
		for (Row r : Server.where("shipments", "num", num)) {
			if (r.is("com", com)) {
				return Reply.json(Row.of("message", "ok", "nu", num, "ischeck", r.is("state", "3") ? "1" : "0",
						"condition", "F00", "com", com, "status", "200", "state", r.s("state"), "data", r.get("data")));
			}
		}
		return notFound("500", "查询无结果，请隔段时间再查");
	}

	/** Kuaidi100's refusal, with a state outside 0..7 (the app shows 暂无物流信息) and no steps */
	private static Reply notFound(String returnCode, String message) {
		return Reply.json(Row.of("result", false, "returnCode", returnCode, "message", message, "state", "-1",
				"data", new ArrayList<Row>()));
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
