package taotu.server;

/** One-yuan lottery (issue 13): goods, periods, shares, the list, buying, draws, leaderboards, records. */
public class Lottery {

	public static void register(Server s) {
	}
}
