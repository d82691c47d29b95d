package taotu.server;

/** Mall browsing (issue 10): home, categories, search, product pages, messages, message wall, points mall check-in. */
public class Shop {

	public static void register(Server s) {
	}
}
