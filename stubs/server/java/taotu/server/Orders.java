package taotu.server;

/** Cart and orders (issue 11): cart, checkout and pay, gift and points orders, addresses and zones, my orders, reviews, refunds. */
public class Orders {

	public static void register(Server s) {
	}
}
