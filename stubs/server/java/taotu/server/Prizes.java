package taotu.server;

/**
 * Lottery prizes and more (issue 14): prize vault, shipping, top-ups, coins, e-cards, share posts, recharge, red packets, messages.
 * Table treasurys: the prizes won, keyed as bin/one/BaoKuBean, with userId (the winner) and winNotified (Y once op_whetherUserWin told him).
 */
public class Prizes {

	public static void register(Server s) {
		// called by every screen while logged in: true once for each win the user has not been told of
		s.one("op_whetherUserWin", req -> {
			for (Row t : Server.where("treasurys", "userId", req.p("userId"))) {
				if (!t.is("winNotified", "Y")) {
					t.set("winNotified", "Y");
					return Reply.env("success", true, "msg", "恭喜您中奖了");
				}
			}
			return Reply.env("success", false, "msg", "");
		});
	}
}
