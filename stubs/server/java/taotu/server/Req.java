package taotu.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** One request to the replacement server: its params (query and form alike; a password only in the form body), uploaded files and the caller. */
public class Req {
	/** "GET" or "POST" */
	public final String method;
	/** the route, e.g. "scure/member/center/info" or "op_myMoney" */
	public final String path;
	final Map<String, List<String>> params = new LinkedHashMap<>();
	final Map<String, Part> files = new LinkedHashMap<>();
	private Row member;

	/** A file part of a multipart/form-data body. */
	public static class Part {
		public final String filename;
		public final String type;
		public final byte[] bytes;

		Part(String filename, String type, byte[] bytes) {
			this.filename = filename;
			this.type = type;
			this.bytes = bytes;
		}
	}

	Req(String method, String path) {
		this.method = method;
		this.path = path;
	}

	/** the first value of the param, "" when absent */
	public String p(String name) {
		List<String> v = params.get(name);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	/** the first value of the param, or def when it is absent or empty */
	public String p(String name, String def) {
		String v = p(name);
		return v.isEmpty() ? def : v;
	}

	public int i(String name, int def) {
		String v = p(name).trim();
		try {
			return v.isEmpty() ? def : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			throw new Fail("参数错误：" + name);
		}
	}

	/** every value of the param */
	public List<String> ps(String name) {
		List<String> v = params.get(name);
		return v == null ? new ArrayList<>() : v;
	}

	public boolean has(String name) {
		return !p(name).isEmpty();
	}

	/** the file part of that name, or null */
	public Part file(String name) {
		return files.get(name);
	}

	/**
	 * The logged-in member of a mall call (params memberId + token). A wrong or absent pair answers
	 * 401 "请先登录", a disabled member 403. Every scure/* call is checked before its handler runs.
	 */
	public Row member() {
		if (member == null) {
			Row m = Server.find("members", "memberId", p("memberId"));
			if (m == null || m.s("token").isEmpty() || !m.is("token", p("token"))) {
				throw new Fail(401, "请先登录");
			}
			if (m.is("disabled", "Y")) {
				throw new Fail(403, "用户已禁用，请主动联系客服");
			}
			member = m;
		}
		return member;
	}

	/** The lottery caller: the member named by userId (memberId for the calls that send that). */
	public Row user() {
		Row m = Server.find("members", "memberId", p("userId", p("memberId")));
		if (m == null) {
			throw new Fail("请先登录");
		}
		return m;
	}

	/** The AES-encrypted JSON of the form field "content" (lottery writes), as a row. */
	public Row content() {
		String text = Server.decrypt(p("content"));
		Row r = new Row();
		JsonObject o = JsonParser.parseString(text).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			JsonElement v = e.getValue();
			r.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
		}
		return r;
	}

	/** A mall page of these rows: pageIndex (1-based) and pageSize (10) → {total, rows}. */
	public Row page(List<?> all) {
		int size = Math.max(1, i("pageSize", 10));
		int from = Math.max(0, (i("pageIndex", 1) - 1) * size);
		Row r = new Row();
		r.put("total", all.size());
		r.put("rows", slice(all, from, size));
		return r;
	}

	/** A lottery page of these rows: pageNo (1-based) and pageSize (10) → result, totalPages, records (= total count). */
	public Reply onePage(List<?> all) {
		int size = Math.max(1, i("pageSize", 10));
		int from = Math.max(0, (i("pageNo", 1) - 1) * size);
		int pages = (all.size() + size - 1) / size;
		return Reply.env("result", slice(all, from, size), "totalPages", pages, "records", all.size());
	}

	private static List<Object> slice(List<?> all, int from, int size) {
		return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
	}

	/** params of a query string or a form body (empty pieces like "?&a=1" are skipped) */
	void addParams(String encoded) {
		if (encoded == null) {
			return;
		}
		for (String pair : encoded.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
			params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	/** the parts of a multipart/form-data body: files go to files, plain fields to params */
	void addMultipart(String contentType, byte[] body) {
		String boundary = null;
		for (String piece : contentType.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				boundary = piece.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next);
			String name = headerParam(head, "name");
			String filename = headerParam(head, "filename");
			String type = "application/octet-stream";
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					type = line.substring(13).trim();
				}
			}
			if (name != null) {
				if (filename != null) {
					files.put(name, new Part(filename, type, content));
				} else {
					params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
	}

	private static String headerParam(String head, String key) {
		for (String piece : head.split("[;\r\n]")) {
			piece = piece.trim();
			if (piece.startsWith(key + "=")) {
				return piece.substring(key.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
