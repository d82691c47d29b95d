package taotu.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Billing stand-in for scure/pay/alipay and scure/pay/weixinpay: hands out the Alipay order string and the
 * WeChat pay request for a bill; the stand-in gateways never pay, so a bill stays WAITING.
 * Every module that makes something to pay (mall orders, lottery orders, coin recharges) records it with {@link #bill}.
 * Table bills: {orderId, memberId, amount, subject, state WAITING, channel, tradeNo, createTime}.
 */
public class Pay {

	public static void register(Server s) {
		s.mall("scure/pay/alipay", req -> {
			Row bill = payable(req);
			bill.set("channel", "alipay").set("tradeNo", Server.no("AP"));
			return Row.of("requestParam", alipayOrder(bill));
		});
		s.mall("scure/pay/weixinpay", req -> {
			Row bill = payable(req);
			bill.set("channel", "weixin").set("tradeNo", "wx" + UUID.randomUUID().toString().replace("-", ""));
			return Row.of("requestParam", weixinRequest(bill));
		});
	}

	/** Records (or updates) what the member has to pay for orderId; the pay endpoints answer for it. */
	public static Row bill(String orderId, String memberId, double amount, String subject) {
		Row b = Server.find("bills", "orderId", orderId);
		if (b == null) {
			b = Server.add("bills", Row.of("orderId", orderId, "createTime", Server.ms(), "channel", "", "tradeNo", ""));
		}
		return b.set("memberId", memberId).set("amount", amount).set("subject", subject).set("state", "WAITING");
	}

	private static Row payable(Req req) {
		Row bill = Server.mine("bills", "orderId", req.p("orderId"), req.member().s("memberId"), "订单不存在");
		if (!bill.is("state", "WAITING")) {
			throw new Fail("该订单已支付或已关闭");
		}
		if (bill.d("amount") <= 0) {
			throw new Fail("该订单无需支付");
		}
		return bill;
	}

	/** Alipay's app-pay order string (alipay.trade.app.pay), signed with the stand-in's key */
	static String alipayOrder(Row bill) throws Exception {
		String biz = Server.GSON.toJson(Row.of("out_trade_no", bill.s("orderId"), "total_amount", Server.money(bill.d("amount")),
				"subject", bill.s("subject"), "product_code", "QUICK_MSECURITY_PAY", "timeout_express", "30m"));
		// Alipay's app pay takes only RSA or RSA2 signatures; this stub signs with HMAC-SHA256
		// instead, which Alipay would refuse.
		Row pairs = Row.of("app_id", Server.setting("alipayAppId"), "biz_content", biz, "charset", "utf-8", "format", "json",
				"method", "alipay.trade.app.pay", "sign_type", "HMAC-SHA256", "timestamp", Server.time(), "version", "1.0");
		StringBuilder content = new StringBuilder();
		StringBuilder order = new StringBuilder();
		for (String k : pairs.keySet()) {
			content.append(content.length() == 0 ? "" : "&").append(k).append('=').append(pairs.s(k));
			order.append(k).append('=').append(URLEncoder.encode(pairs.s(k), StandardCharsets.UTF_8)).append('&');
		}
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(Server.setting("alipayKey").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String sign = Base64.getEncoder().encodeToString(mac.doFinal(content.toString().getBytes(StandardCharsets.UTF_8)));
		return order + "sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8);
	}

	/** WeChat's APP pay request (PayReq fields), signed as WeChat does: MD5 of the sorted pairs + "&key=" */
	static Row weixinRequest(Row bill) throws Exception {
		// prepayid is the stub's own trade number, not one from WeChat's unified order, which
		// WeChat requires.
		Row r = Row.of("appid", Server.setting("wxAppId"), "noncestr", UUID.randomUUID().toString().replace("-", ""),
				"package", "Sign=WXPay", "partnerid", Server.setting("wxPartnerId"), "prepayid", bill.s("tradeNo"),
				"timestamp", Long.toString(System.currentTimeMillis() / 1000));
		StringBuilder text = new StringBuilder();
		for (String k : r.keySet()) {
			text.append(k).append('=').append(r.s(k)).append('&');
		}
		r.set("sign", Courier.md5(text + "key=" + Server.setting("wxApiKey")));
		return r;
	}
}
