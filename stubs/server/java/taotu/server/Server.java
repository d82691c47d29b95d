package taotu.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's three backends (mall AppConfig.URL at /mall/, lottery AppConfig.DB_URL at /one/op_*,
 * courier AppConfig.KD_URL at /kd/query) and the IP-location lookup (/iplookup): one in-memory server on
 * 127.0.0.1:8866 whose state is filled from seed.json and put back by {@link #reset()}.
 * Each job's endpoints are a module class with a static register(Server) method, listed in {@link #modules()}.
 */
public class Server {
	public static final int PORT = 8866;
	public static final String HOST = "http://127.0.0.1:" + PORT;
	/** = AppConfig.URL */
	public static final String MALL = HOST + "/mall/";
	/** = AppConfig.DB_URL */
	public static final String ONE = HOST + "/one/";

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final Gson SEED_GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();
	private static final String AES_KEY = "TaoTuMall0123456";

	private static Server server;
	private static final Map<String, List<Row>> tables = new LinkedHashMap<>();
	private static Row settings = new Row();
	private static int serial;
	public static final Random RANDOM = new Random();

	private final Map<String, Handler> mallRoutes = new HashMap<>();
	private final Map<String, Handler> oneRoutes = new HashMap<>();
	private final Map<String, Handler> rawRoutes = new HashMap<>();

	/** Every module of the server; a new module adds its line here. */
	private void modules() {
		Accounts.register(this);
		Pictures.register(this);
		Pages.register(this);
		Courier.register(this);
		Pay.register(this);
		Shop.register(this);
		Orders.register(this);
		Wallet.register(this);
		Lottery.register(this);
		Prizes.register(this);
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[server] listening on " + HOST + " (mall " + MALL + ", lottery " + ONE + ")");
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM (again: nothing happens), with the state of the seed. */
	public static synchronized void start() {
		if (server != null) {
			return;
		}
		Server s = new Server();
		s.modules();
		reset();
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			http.createContext("/", s::serve);
			http.setExecutor(null);
			http.start();
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
		}
		server = s;
	}

	/** Puts the whole state back to the seed. */
	public static synchronized void reset() {
		tables.clear();
		serial = 0;
		try (InputStream in = Server.class.getResourceAsStream("seed.json")) {
			JsonObject root = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : root.entrySet()) {
				if (e.getKey().equals("settings")) {
					settings = SEED_GSON.fromJson(e.getValue(), Row.class);
				} else {
					List<Row> rows = SEED_GSON.fromJson(e.getValue(), new TypeToken<List<Row>>() {
					}.getType());
					tables.put(e.getKey(), rows);
				}
			}
		} catch (IOException | NullPointerException e) {
			throw new IllegalStateException("seed.json not readable", e);
		}
	}

	/** The last SMS code sent to this phone (for tests; the app reads it from the SMS). */
	public static synchronized String smsCode(String phone) {
		Row r = find("smsCodes", "phone", phone);
		return r == null ? null : r.s("code");
	}

	// ---- registration

	/** a mall endpoint, path as the app writes it after AppConfig.URL (without "?"); scure/* are checked for login */
	public void mall(String path, Handler h) {
		put(mallRoutes, route(path), h);
	}

	/** a lottery endpoint, e.g. "op_myMoney" */
	public void one(String name, Handler h) {
		put(oneRoutes, name, h);
	}

	/** an endpoint outside both backends, by its full path (e.g. "/kd/query"); its answer is sent as it is */
	public void raw(String path, Handler h) {
		put(rawRoutes, path, h);
	}

	private static void put(Map<String, Handler> routes, String key, Handler h) {
		if (routes.put(key, h) != null) {
			throw new IllegalStateException("two modules answer " + key);
		}
	}

	/** "/category/list" and "category/list" are one route */
	private static String route(String path) {
		return path.replaceAll("^/+", "");
	}

	// ---- state

	/** the rows of a table (an absent table is made empty) */
	public static List<Row> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** the first row whose key has this value, or null */
	public static Row find(String table, String key, String value) {
		for (Row r : table(table)) {
			if (r.is(key, value)) {
				return r;
			}
		}
		return null;
	}

	/** the first row whose key has this value, or a refusal with this text */
	public static Row need(String table, String key, String value, String failText) {
		Row r = find(table, key, value);
		if (r == null) {
			throw new Fail(failText);
		}
		return r;
	}

	/** the row whose key has this value and whose memberId is this member's, or a refusal with this text */
	public static Row mine(String table, String key, String value, String memberId, String failText) {
		Row r = find(table, key, value);
		if (r == null || !r.is("memberId", memberId)) {
			throw new Fail(failText);
		}
		return r;
	}

	/** every row whose key has this value */
	public static List<Row> where(String table, String key, String value) {
		List<Row> out = new ArrayList<>();
		for (Row r : table(table)) {
			if (r.is(key, value)) {
				out.add(r);
			}
		}
		return out;
	}

	/** adds the row to the table and returns it */
	public static Row add(String table, Row row) {
		table(table).add(row);
		return row;
	}

	/** the next numeric id of the table's key: the greatest one + 1 */
	public static String nextId(String table, String key) {
		long max = 0;
		for (Row r : table(table)) {
			try {
				max = Math.max(max, Long.parseLong(r.s(key)));
			} catch (NumberFormatException e) {
				// ids that are not numbers do not count
			}
		}
		return Long.toString(max + 1);
	}

	/** a new order/trade number: prefix + yyyyMMddHHmmss + 4 digits */
	public static String no(String prefix) {
		serial = (serial + 1) % 10000;
		return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", serial);
	}

	/** a value of the seed's settings */
	public static String setting(String key) {
		return settings.s(key);
	}

	// ---- formats

	/** now as the mall sends times: epoch milliseconds */
	public static String ms() {
		return Long.toString(System.currentTimeMillis());
	}

	/** now as the lottery sends times: yyyy-MM-dd HH:mm:ss */
	public static String time() {
		return time(System.currentTimeMillis());
	}

	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** an amount of money as text with 2 decimals */
	public static String money(double amount) {
		return String.format("%.2f", amount);
	}

	/** a phone number as the app shows other people's: 138****0000 */
	public static String mask(String phone) {
		return phone.length() < 11 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** the URL of a stored picture (the form RegionalAgentAgainActivity strips to get the id back) */
	public static String pictureUrl(String pictureId) {
		return MALL + "picture/download?id=" + pictureId;
	}

	/** AESUtil.encrypt's text back: AES/ECB/PKCS5Padding, key "TaoTuMall0123456", standard Base64 */
	public static String decrypt(String base64) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
			byte[] data = Base64.getDecoder().decode(base64.trim().replace(' ', '+'));
			return new String(c.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new Fail("参数错误");
		}
	}

	/** a plain mobile HTML page */
	public static Reply page(String title, String bodyHtml) {
		return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
				+ "</title><style>body{font-family:sans-serif;margin:12px;color:#333;line-height:1.6}"
				+ "h1{font-size:18px;color:#e4393c}img{max-width:100%}.price{color:#e4393c;font-size:18px}</style>"
				+ "</head><body><h1>" + esc(title) + "</h1>" + bodyHtml + "</body></html>");
	}

	/** text made safe for HTML; line breaks become paragraphs */
	public static String esc(String text) {
		String s = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		return s.replace("\n", "<br>");
	}

	// ---- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String full = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
			String kind;
			String path;
			Handler h;
			if (full.startsWith("/mall/")) {
				kind = "mall";
				path = route(full.substring(6));
				h = mallRoutes.get(path);
			} else if (full.startsWith("/one/")) {
				kind = "one";
				path = route(full.substring(5));
				h = oneRoutes.get(path);
			} else {
				kind = "raw";
				path = full;
				h = rawRoutes.get(path);
			}
			Req req = new Req(method, path);
			String query = ex.getRequestURI().getRawQuery();
			if (query != null && query.matches("(?i)(.*&)?[a-z]*password=.*")) {
				// a password travels in the form body only, never in the address that logs and proxies keep
				send(ex, 400, "text/plain; charset=UTF-8", "password in the address".getBytes(StandardCharsets.UTF_8));
				return;
			}
			req.addParams(query);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				req.addMultipart(type, body);
			} else if (body.length > 0) {
				req.addParams(new String(body, StandardCharsets.UTF_8));
			}
			String line = method + " " + full + " " + req.params;
			if (h == null) {
				System.out.println("[server] no route: " + line);
				send(ex, 404, "text/plain; charset=UTF-8", ("no route " + full).getBytes(StandardCharsets.UTF_8));
				return;
			}
			System.out.println("[server] " + (line.length() > 300 ? line.substring(0, 300) + "…" : line));
			Object out;
			synchronized (Server.class) {
				out = answer(kind, h, req);
			}
			Reply r = out instanceof Reply ? (Reply) out : Reply.json(out);
			send(ex, 200, r.type, r.body);
		} catch (Throwable t) {
			StringWriter w = new StringWriter();
			t.printStackTrace(new PrintWriter(w));
			System.out.println("[server] error: " + w);
			send(ex, 500, "text/plain; charset=UTF-8", w.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** runs the handler and wraps its answer in the envelope of its backend */
	private static Object answer(String kind, Handler h, Req req) throws Exception {
		Object data;
		try {
			if (kind.equals("mall") && req.path.startsWith("scure/")) {
				req.member();
			}
			data = h.handle(req);
		} catch (Fail f) {
			if (kind.equals("one")) {
				return envelope(kind, null, Reply.env("success", false, "msg", f.getMessage()).env);
			}
			return envelope("mall", f.getMessage(), Reply.env("code", f.code, "success", false, "msg", f.getMessage()).env);
		}
		if (kind.equals("raw") || (data instanceof Reply && ((Reply) data).env == null)) {
			return data;
		}
		if (data instanceof Reply) {
			return envelope(kind, null, ((Reply) data).env);
		}
		return envelope(kind, data, null);
	}

	private static Row envelope(String kind, Object data, Row changes) {
		Row env = new Row();
		if (kind.equals("mall")) {
			env.put("code", 200);
			env.put("data", data == null ? "" : data);
			env.put("success", true);
			env.put("msg", data instanceof String ? data : "操作成功");
		} else {
			env.put("success", true);
			env.put("msg", "操作成功");
			env.put("dataObject", data);
			env.put("result", new ArrayList<>());
			env.put("totalPages", 0);
			env.put("records", 0);
		}
		if (changes != null) {
			env.putAll(changes);
		}
		return env;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
