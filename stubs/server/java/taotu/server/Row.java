package taotu.server;

import java.util.LinkedHashMap;

/** One row of a table of the replacement server's store; Gson writes it as a JSON object, key for key. */
public class Row extends LinkedHashMap<String, Object> {

	public static Row of(Object... keysAndValues) {
		Row r = new Row();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			r.set((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return r;
	}

	/** the value as text, "" when absent */
	public String s(String key) {
		Object v = get(key);
		return v == null ? "" : v.toString();
	}

	public int i(String key) {
		return (int) d(key);
	}

	public long l(String key) {
		String v = s(key).trim();
		return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
	}

	public double d(String key) {
		String v = s(key).trim();
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	public boolean is(String key, String value) {
		return s(key).equals(value);
	}

	/** stores the value; numbers become text (whole numbers as they are, others with 2 decimals) as the app's beans read them */
	public Row set(String key, Object value) {
		if (value instanceof Integer || value instanceof Long) {
			value = value.toString();
		} else if (value instanceof Double || value instanceof Float) {
			value = Server.money(((Number) value).doubleValue());
		}
		put(key, value);
		return this;
	}

	/** a new row with just these keys ("" for an absent one), in this order */
	public Row pick(String... keys) {
		Row r = new Row();
		for (String k : keys) {
			r.put(k, containsKey(k) ? get(k) : "");
		}
		return r;
	}
}
