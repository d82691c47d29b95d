package taotu.server;

/**
 * Wallet (issue 12): balances, wealth log, e-coin transfers, withdrawals, partners, complaints, my messages.
 * Table wealth: {id, memberId, type (elec|coupon|integral|coin|partner), amount (signed, e.g. "-5.00"), remark, createTime}.
 */
public class Wallet {

	public static void register(Server s) {
	}

	/** Moves a member's balance (elec, coupon, integral or coin) by amount and records it in the wealth log. */
	public static void change(Row member, String balance, double amount, String remark) {
		double now = member.d(balance) + amount;
		if (now < -0.0001) {
			throw new Fail("余额不足");
		}
		member.set(balance, balance.equals("integral") || balance.equals("coin") ? (Object) Math.round(now) : (Object) now);
		Server.add("wealth", Row.of("id", Server.nextId("wealth", "id"), "memberId", member.s("memberId"), "type", balance,
				"amount", (amount < 0 ? "" : "+") + (balance.equals("integral") || balance.equals("coin") ? String.valueOf(Math.round(amount))
						: Server.money(amount)), "remark", remark, "createTime", Server.ms()));
	}
}
