package taotu.server;

/** Thrown by a handler to refuse a request: mall {code, data: text}, lottery {success: false, msg: text}. */
public class Fail extends RuntimeException {
	public final int code;

	public Fail(int code, String text) {
		super(text);
		this.code = code;
	}

	/** a refusal with the mall's general error code 400 */
	public Fail(String text) {
		this(400, text);
	}
}
