package taotu.server;

/**
 * One endpoint of the replacement server. What it returns goes into the envelope of its backend
 * (mall: data; lottery: dataObject), unless it is a {@link Reply}; {@link Fail} answers an error.
 */
public interface Handler {
	Object handle(Req req) throws Exception;
}
