package taotu.server;

import java.nio.charset.StandardCharsets;

/**
 * An answer that is not just the data of an envelope: the envelope with other keys set
 * ({@link #env}), or a body sent as it is (HTML page, picture, plain JSON, script).
 */
public class Reply {
	final Row env;
	final String type;
	final byte[] body;

	private Reply(Row env, String type, byte[] body) {
		this.env = env;
		this.type = type;
		this.body = body;
	}

	/** the backend's envelope with these keys set, e.g. env("msg", "删除成功") or a lottery page's result/totalPages */
	public static Reply env(Object... keysAndValues) {
		Row r = new Row();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			r.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new Reply(r, null, null);
	}

	public static Reply html(String html) {
		return text("text/html; charset=UTF-8", html);
	}

	public static Reply text(String type, String text) {
		return new Reply(null, type, text.getBytes(StandardCharsets.UTF_8));
	}

	/** an object written as JSON without any envelope */
	public static Reply json(Object o) {
		return text("application/json; charset=UTF-8", Server.GSON.toJson(o));
	}

	public static Reply bytes(String type, byte[] body) {
		return new Reply(null, type, body);
	}
}
