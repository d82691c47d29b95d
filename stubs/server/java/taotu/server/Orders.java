/*
 * Registers mall endpoints on a Server for cart lines, delivery addresses, checkout, points and
 * gift redemption, order listing, paying, cancelling and receiving, reviews and return requests,
 * keeping all state in the in-memory tables reached through Server. Checkout reads the member's
 * cart for one scope and prices it from current product data. It then takes coupon and elec
 * balances through Wallet, lowers stock in record and removes the cart rows. Finally place stores
 * the order, as PAID when nothing is left to pay, else as WAITING with a bill from Pay. Cancel
 * gives back the wallet deductions and stock, then closes the order and any bill for it; receive,
 * comment and the refund steps move orders and lines on through their states, checking the current
 * state first and rejecting bad input by throwing Fail with a message. Order lines held as plain
 * maps are turned into Row in place by records before they are read.
 */
package taotu.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cart and orders: cart, checkout and pay, gift and points orders, addresses, my orders, reviews, refunds.
 * Table carts: {id, memberId, productId, specificationId, amount, agent (N member cart, Y agent cart), createTime}.
 * Table addresses: {id, memberId, zoneId (a county of table regions), street, consignee, phone, zipCode, defaultSelect Y|N}.
 * Table orders, keyed as bin/MyOrderBin and the order detail: {orderId, memberId, type price|integral|gift, scope, state
 * WAITING|PAID|DELIVERED|RECEIVED|FINISH|CLOSED, createTime, totalCount, totalPrice (with postage; points for integral
 * orders), postage, couponDeduction, elecDeduction, integral, payAmount, remark, address {phone, consignee, deliveryAddress},
 * deliveryCode, deliveryName, deliveryOrder, records [keyed as bin/RecordsBin: id, orderRecordId, state INIT|REFUNDAPPLY|
 * REFUNDACCEPT|REFUNDREJECT|REFUNDCONFIRMING|REFUNDCONFIRM, amount, price, agent, product, specification, commented Y|N,
 * reason, pictureIds, delivery, deliveryOrder]}. A merchant ships an order by setting it DELIVERED with its waybill
 * (deliveryCode = Courier code, deliveryOrder) recorded through Courier.ship/track, and accepts a return by setting
 * the line REFUNDACCEPT.
 */
public class Orders {

	public static void register(Server s) {
		s.mall("scure/cart/add", Orders::cartAdd);
		s.mall("scure/cart/list", req -> {
			String scope = req.p("scope");
			List<Row> lines = cart(req.member(), scope.isEmpty() ? null : scope);
			return Row.of("totalPrice", Server.money(goods(lines)), "records", lines);
		});
		s.mall("scure/cart/update/amount", req -> {
			Row line = cartLine(req);
			int amount = req.i("amount", 0);
			if (amount < 1) {
				throw new Fail("购买数量至少为1件");
			}
			if (amount > Server.need("specifications", "id", line.s("specificationId"), "该规格已下架").i("stock")) {
				throw new Fail("该规格商品库存不足！");
			}
			line.set("amount", amount);
			return "修改成功";
		});
		s.mall("scure/cart/delete", req -> {
			Server.table("carts").remove(cartLine(req));
			return "删除成功";
		});

		s.mall("scure/address/list", req -> {
			List<Row> out = new ArrayList<>();
			for (Row a : Server.where("addresses", "memberId", req.member().s("memberId"))) {
				Row r = Row.of("id", a.s("id"), "consignee", a.s("consignee"), "phone", a.s("phone"),
						"deliveryAddress", zoneDescribe(a.s("zoneId")) + a.s("street"), "defaultSelect", a.s("defaultSelect"));
				out.add(a.is("defaultSelect", "Y") ? 0 : out.size(), r);
			}
			return out;
		});
		s.mall("scure/address", req -> {
			Row a = address(req.member(), req.p("id"));
			return Row.of("id", a.s("id"), "zoneDescribe", zoneDescribe(a.s("zoneId")), "street", a.s("street"),
					"consignee", a.s("consignee"), "phone", a.s("phone"), "belongZone", a.s("zoneId"),
					"defaultSelect", a.s("defaultSelect"));
		});
		s.mall("scure/address/add", req -> {
			Row m = req.member();
			Row a = Row.of("id", Server.nextId("addresses", "id"), "memberId", m.s("memberId"));
			fillAddress(a, req);
			Server.add("addresses", a);
			return "添加成功";
		});
		s.mall("scure/address/update", req -> {
			fillAddress(address(req.member(), req.p("id")), req);
			return "修改成功";
		});
		s.mall("scure/address/delete", req -> {
			Server.table("addresses").remove(address(req.member(), req.p("id")));
			return "删除成功";
		});

		s.mall("scure/order/confirm", Orders::confirm);
		s.mall("scure/order/submit", Orders::submit);
		s.mall("scure/order/integral/confirm", req -> {
			Row p = product(req.p("productId"), "integral");
			return Row.of("integral", p.s("integral"), "postage", p.s("postage"), "address", chosenAddress(req),
					"product", p.pick("name", "pictureUrl", "integral", "productId"));
		});
		s.mall("scure/order/integral/submit", req -> {
			Row m = req.member();
			checkPassword(m, req.p("password"));
			Row address = address(m, req.p("addressId"));
			Row p = product(req.p("productId"), "integral");
			Row spec = firstSpec(p);
			if (m.i("integral") < p.i("integral")) {
				throw new Fail("积分不足，无法兑换");
			}
			String orderId = Server.no("TT");
			Wallet.change(m, "integral", -p.i("integral"), "积分兑换 " + p.s("name"));
			Row order = order(orderId, m, "integral", address, single(spec, 0), req.p("remark"));
			order.set("totalPrice", p.s("integral")).set("integral", p.s("integral"));
			return place(order, p.d("postage"), p.d("postage"), p.s("name"));
		});
		s.mall("scure/order/gift/confirm", req -> {
			Row p = product(req.p("productId"), "gift");
			return Row.of("postage", p.s("postage"), "address", chosenAddress(req),
					"product", p.pick("name", "pictureUrl", "priceMember", "productId"));
		});
		s.mall("scure/order/gift/submit", req -> {
			Row m = req.member();
			checkPassword(m, req.p("password"));
			Row address = address(m, req.p("addressId"));
			Row p = product(req.p("productId"), "gift");
			Row spec = firstSpec(p);
			Row order = order(Server.no("TT"), m, "gift", address, single(spec, p.d("priceMember")), req.p("remark"));
			double total = p.d("priceMember") + p.d("postage");
			return place(order, p.d("postage"), total, p.s("name"));
		});

		s.mall("scure/order/list", req -> {
			List<Row> out = new ArrayList<>();
			for (Row o : mine(req.member(), req.p("state"))) {
				out.add(0, o.pick("orderId", "state", "createTime", "totalCount", "totalPrice", "postage", "type", "records"));
			}
			return req.page(out);
		});
		s.mall("scure/order/count", req -> mine(req.member(), req.p("state")).size());
		s.mall("scure/order/detail", req -> order(req).pick("orderId", "deliveryCode", "deliveryName", "deliveryOrder",
				"createTime", "remark", "totalPrice", "postage", "payAmount", "couponDeduction", "elecDeduction", "state",
				"type", "records", "address"));
		s.mall("scure/order/pay", req -> {
			Row o = order(req);
			if (!o.is("state", "WAITING")) {
				throw new Fail("该订单已支付或已关闭");
			}
			Pay.bill(o.s("orderId"), o.s("memberId"), o.d("payAmount"), subject(o));
			return Row.of("orderId", o.s("orderId"), "money", o.s("payAmount"));
		});
		s.mall("scure/order/cancel", Orders::cancel);
		s.mall("scure/order/delete", req -> {
			Row o = order(req);
			if (!o.is("state", "FINISH") && !o.is("state", "CLOSED")) {
				throw new Fail("该订单不能删除");
			}
			Server.table("orders").remove(o);
			return "删除成功";
		});
		s.mall("scure/order/receive", req -> {
			Row prize = prize(req);
			if (prize != null) {
				prize.set("stx", "3").set("stxStr", "已签收");
				return "确认收货成功";
			}
			Row o = order(req);
			if (!o.is("state", "DELIVERED")) {
				throw new Fail("该订单不能确认收货");
			}
			o.set("state", "RECEIVED");
			return "确认收货成功";
		});

		s.mall("scure/product/comment/list", req -> {
			Row o = order(req);
			if (!o.is("state", "RECEIVED")) {
				throw new Fail("该订单暂不能评价");
			}
			List<Row> out = new ArrayList<>();
			for (Row r : records(o)) {
				if (!r.is("commented", "Y")) {
					out.add(Row.of("orderRecordId", r.s("orderRecordId"), "picture", of(r, "specification", "pictureUrl")));
				}
			}
			return out;
		});
		s.mall("scure/product/comment", Orders::comment);
		s.mall("scure/refund/apply", req -> {
			Row[] line = line(req);
			if (!line[0].is("state", "DELIVERED") && !line[0].is("state", "RECEIVED")) {
				throw new Fail("该订单暂不能退货");
			}
			if (!line[1].is("state", "INIT")) {
				throw new Fail("该商品已申请退货");
			}
			String reason = req.p("reason");
			if (reason.substring(reason.indexOf(',') + 1).trim().isEmpty()) {
				throw new Fail("请填写退货理由！");
			}
			List<String> pictures = new ArrayList<>();
			for (String id : req.p("pictureIds").split(",")) {
				if (!id.isEmpty()) {
					pictures.add(Server.need("pictures", "id", id, "图片不存在，请重新上传").s("id"));
				}
			}
			if (pictures.isEmpty()) {
				throw new Fail("请至少上传一张照片！");
			}
			line[1].set("state", "REFUNDAPPLY").set("reason", reason).set("pictureIds", String.join(",", pictures));
			return "提交申请成功，我们将在3—5个工作日内进行审核！";
		});
		s.mall("scure/refund/delivery", req -> {
			Row[] line = line(req);
			if (!line[1].is("state", "REFUNDACCEPT")) {
				throw new Fail("商家尚未同意退货，请耐心等待审核");
			}
			if (req.p("delivery").trim().isEmpty() || req.p("deliveryOrder").trim().isEmpty()) {
				throw new Fail("请填写快递公司和快递单号");
			}
			line[1].set("state", "REFUNDCONFIRMING").set("delivery", req.p("delivery").trim())
					.set("deliveryOrder", req.p("deliveryOrder").trim());
			return "提交成功，请等待商家确认收货";
		});
	}

	// ---- cart

	static Object cartAdd(Req req) {
		Row m = req.member();
		Row p = product(req.p("productId"), "price");
		Row spec = Server.find("specifications", "id", req.p("specificationId"));
		if (spec == null || !spec.is("productId", p.s("productId"))) {
			throw new Fail("请选择您要购买商品的规格");
		}
		int amount = req.i("amount", 0);
		if (amount < 1) {
			throw new Fail("购买数量至少为1件");
		}
		boolean agent = p.is("agent", "true");
		if (agent && !Accounts.state("agentApplies", req).equals("AGREE")) {
			throw new Fail("您还不是区代用户，无法购买本产品！");
		}
		Row line = null;
		for (Row c : Server.where("carts", "memberId", m.s("memberId"))) {
			if (c.is("specificationId", spec.s("id"))) {
				line = c;
			}
		}
		int total = amount + (line == null ? 0 : line.i("amount"));
		if (total > spec.i("stock")) {
			throw new Fail("该规格商品库存不足！");
		}
		if (line == null) {
			Server.add("carts", Row.of("id", Server.nextId("carts", "id"), "memberId", m.s("memberId"), "productId", p.s("productId"),
					"specificationId", spec.s("id"), "amount", total, "agent", agent ? "Y" : "N", "createTime", Server.ms()));
		} else {
			line.set("amount", total);
		}
		return "加入购物车成功";
	}

	/** the member's cart lines of the scope (member, agent; null: all) as bin/RecordsBin, with today's prices */
	static List<Row> cart(Row m, String scope) {
		List<Row> out = new ArrayList<>();
		for (Row c : Server.where("carts", "memberId", m.s("memberId"))) {
			if (scope != null && c.is("agent", "N") != scope.equals("member")) {
				continue;
			}
			Row p = Server.find("products", "productId", c.s("productId"));
			Row spec = Server.find("specifications", "id", c.s("specificationId"));
			out.add(Row.of("id", c.s("id"), "orderRecordId", "", "state", "", "amount", c.s("amount"),
					"price", p.s(c.is("agent", "N") ? "priceMember" : "priceAgent"), "agent", c.s("agent"),
					"product", product(p), "specification", spec.pick("id", "name", "pictureUrl", "stock")));
		}
		return out;
	}

	private static Row cartLine(Req req) {
		return Server.mine("carts", "id", req.p("cartId"), req.member().s("memberId"), "购物车中没有该商品");
	}

	private static Row product(Row p) {
		return p.pick("productId", "name", "pictureUrl", "priceMember", "priceAgent", "stock", "agent", "integral");
	}

	/** a product of that type (price, integral, gift) on sale */
	private static Row product(String productId, String type) {
		Row p = Server.find("products", "productId", productId);
		if (p == null || !p.is("type", type)) {
			throw new Fail("商品不存在或已下架");
		}
		return p;
	}

	private static Row firstSpec(Row p) {
		Row spec = Server.find("specifications", "productId", p.s("productId"));
		if (spec == null || spec.i("stock") < 1) {
			throw new Fail("该商品库存不足");
		}
		return spec;
	}

	private static double goods(List<Row> lines) {
		double sum = 0;
		for (Row r : lines) {
			sum += r.d("price") * r.i("amount");
		}
		return round(sum);
	}

	/** postage of an order of these lines: each product's postage once */
	private static double postage(List<Row> lines) {
		List<String> seen = new ArrayList<>();
		double sum = 0;
		for (Row r : lines) {
			String id = of(r, "product", "productId");
			if (!seen.contains(id)) {
				seen.add(id);
				sum += Server.find("products", "productId", id).d("postage");
			}
		}
		return round(sum);
	}

	/** the coupons these member-cart lines let the member use: each product's deduction per piece, at most the balance */
	private static double couponUsable(Row m, List<Row> lines) {
		double sum = 0;
		for (Row r : lines) {
			sum += Server.find("products", "productId", of(r, "product", "productId")).d("couponDeduction")
					* r.i("amount");
		}
		return round(Math.min(sum, m.d("coupon")));
	}

	private static String scope(Req req) {
		String scope = req.p("scope", "member");
		if (!scope.equals("member") && !scope.equals("agent")) {
			throw new Fail("参数错误：scope");
		}
		return scope;
	}

	// ---- checkout

	static Object confirm(Req req) {
		Row m = req.member();
		boolean agent = scope(req).equals("agent");
		List<Row> lines = cart(m, scope(req));
		if (lines.isEmpty()) {
			throw new Fail("购物车中没有商品");
		}
		double goods = goods(lines);
		double postage = postage(lines);
		double coupon = agent ? 0 : couponUsable(m, lines);
		return Row.of("payPrice", Server.money(agent ? goods * 0.8 + postage : goods + postage), "postage", Server.money(postage),
				"coupon", Server.money(m.d("coupon")), "couponDeduction", Server.money(coupon), "canUseCoupon", coupon > 0 ? "true" : "false",
				"elecCurrency", Server.money(m.d("elec")), "elecDeduction", Server.money(Math.min(m.d("elec"), goods + postage - coupon)),
				"canUseElec", m.d("elec") > 0 ? "true" : "false", "address", chosenAddress(req),
				"cart", Row.of("totalPrice", Server.money(goods), "records", lines));
	}

	static Object submit(Req req) {
		Row m = req.member();
		checkPassword(m, req.p("password"));
		Row address = address(m, req.p("addressId"));
		boolean agent = scope(req).equals("agent");
		List<Row> lines = cart(m, scope(req));
		if (lines.isEmpty()) {
			throw new Fail("购物车中没有商品");
		}
		for (Row r : lines) {
			if (r.i("amount") > Server.find("specifications", "id", of(r, "specification", "id")).i("stock")) {
				throw new Fail(of(r, "product", "name") + " 库存不足");
			}
		}
		double goods = goods(lines);
		double postage = postage(lines);
		double coupon = !agent && req.p("useCoupon").equals("true") ? couponUsable(m, lines) : 0;
		double due = round(goods + postage - coupon);
		double elec = req.p("useElec").equals("true") ? Math.min(m.d("elec"), due) : agent ? round(goods * 0.2) : 0;
		if (elec > m.d("elec")) {
			throw new Fail("电子币不够支付，快去兑换吧！");
		}
		String orderId = Server.no("TT");
		if (coupon > 0) {
			Wallet.change(m, "coupon", -coupon, "订单抵扣 " + orderId);
		}
		if (elec > 0) {
			Wallet.change(m, "elec", -elec, "订单抵扣 " + orderId);
		}
		List<Row> records = new ArrayList<>();
		for (Row r : lines) {
			Row c = Server.find("carts", "id", r.s("id"));
			records.add(record(r, c.s("specificationId")));
			Server.table("carts").remove(c);
		}
		Row order = order(orderId, m, "price", address, records, req.p("remark"));
		order.set("scope", agent ? "agent" : "member").set("couponDeduction", coupon).set("elecDeduction", elec);
		return place(order, postage, goods + postage, subject(order));
	}

	/** a new order line from a line with product and specification, its stock taken */
	private static Row record(Row line, String specificationId) {
		Row spec = Server.find("specifications", "id", specificationId);
		Row p = Server.find("products", "productId", spec.s("productId"));
		spec.set("stock", spec.i("stock") - line.i("amount"));
		p.set("stock", p.i("stock") - line.i("amount"));
		String id = Long.toString(nextRecordId());
		return Row.of("id", id, "orderRecordId", id, "state", "INIT", "amount", line.s("amount"), "price", line.s("price"),
				"agent", line.s("agent"), "product", product(p), "specification", spec.pick("id", "name", "pictureUrl", "stock"),
				"commented", "N");
	}

	/** the one line of a points or gift order */
	private static List<Row> single(Row spec, double price) {
		List<Row> records = new ArrayList<>();
		records.add(record(Row.of("amount", "1", "price", Server.money(price), "agent", "N"), spec.s("id")));
		return records;
	}

	private static long nextRecordId() {
		long max = 100000;
		for (Row o : Server.table("orders")) {
			for (Row r : records(o)) {
				max = Math.max(max, r.l("orderRecordId"));
			}
		}
		return max + 1;
	}

	private static Row order(String orderId, Row m, String type, Row address, List<Row> records, String remark) {
		int count = 0;
		for (Row r : records) {
			count += r.i("amount");
		}
		return Row.of("orderId", orderId, "memberId", m.s("memberId"), "type", type, "scope", "member", "state", "WAITING",
				"createTime", Server.ms(), "totalCount", count, "totalPrice", "0.00", "postage", "0.00", "couponDeduction", "0.00",
				"elecDeduction", "0.00", "integral", "0", "payAmount", "0.00", "remark", remark,
				"address", Row.of("phone", address.s("phone"), "consignee", address.s("consignee"),
						"deliveryAddress", zoneDescribe(address.s("zoneId")) + address.s("street")),
				"deliveryCode", "", "deliveryName", "", "deliveryOrder", "", "records", records);
	}

	/** Stores the order: paid when nothing is left to pay, else waiting for WeChat/Alipay with its bill. {orderId, money} */
	private static Row place(Row order, double postage, double total, String subject) {
		double pay = round(total - order.d("couponDeduction") - order.d("elecDeduction"));
		order.set("postage", postage).set("payAmount", pay).set("state", pay > 0 ? "WAITING" : "PAID");
		if (!order.is("type", "integral")) {
			order.set("totalPrice", total);
		}
		Server.add("orders", order);
		if (pay > 0) {
			Pay.bill(order.s("orderId"), order.s("memberId"), pay, subject);
		}
		return Row.of("orderId", order.s("orderId"), "money", Server.money(pay));
	}

	private static String subject(Row order) {
		List<Row> records = records(order);
		String name = of(records.get(0), "product", "name");
		return records.size() > 1 ? name + " 等" + records.size() + "件商品" : name;
	}

	static void checkPassword(Row m, String password) {
		if (m.s("payPassword").isEmpty()) {
			throw new Fail("请先设置支付密码");
		}
		if (!m.is("payPassword", password)) {
			throw new Fail("支付密码错误");
		}
	}

	// ---- my orders

	/** the member's orders in that state ("" all), oldest first */
	private static List<Row> mine(Row m, String state) {
		List<Row> out = new ArrayList<>();
		for (Row o : Server.where("orders", "memberId", m.s("memberId"))) {
			if (state.isEmpty() || o.is("state", state)) {
				out.add(o);
			}
		}
		return out;
	}

	/** the member's order named by orderId */
	private static Row order(Req req) {
		return Server.mine("orders", "orderId", req.p("orderId"), req.member().s("memberId"), "订单不存在");
	}

	/**
	 * The lottery prize (table treasurys, keyed as bin/one/BaoKuBean) the lottery's bind flow confirms with
	 * scure/order/receive (OneWuLiuActivity, after op_bangding), named by its id or order id; null for a mall order id.
	 */
	private static Row prize(Req req) {
		if (Server.find("orders", "orderId", req.p("orderId")) != null) {
			return null;
		}
		for (Row t : Server.where("treasurys", "userId", req.member().s("memberId"))) {
			if (t.is("id", req.p("orderId")) || t.is("orderId", req.p("orderId"))) {
				return t;
			}
		}
		return null;
	}

	/** an order's lines as rows (the seed's are plain maps) */
	@SuppressWarnings("unchecked")
	static List<Row> records(Row order) {
		List<Object> list = (List<Object>) order.get("records");
		for (int i = 0; i < list.size(); i++) {
			if (!(list.get(i) instanceof Row)) {
				Row r = new Row();
				r.putAll((Map<String, Object>) list.get(i));
				list.set(i, r);
			}
		}
		return (List<Row>) (List<?>) list;
	}

	static Object cancel(Req req) {
		Row o = order(req);
		boolean paid = o.is("state", "PAID");
		if (!paid && !o.is("state", "WAITING")) {
			throw new Fail("该订单不能取消");
		}
		Row m = req.member();
		if (o.d("couponDeduction") > 0) {
			Wallet.change(m, "coupon", o.d("couponDeduction"), "订单取消退回 " + o.s("orderId"));
		}
		if (o.d("elecDeduction") > 0) {
			Wallet.change(m, "elec", o.d("elecDeduction"), "订单取消退回 " + o.s("orderId"));
		}
		if (o.i("integral") > 0) {
			Wallet.change(m, "integral", o.i("integral"), "订单取消退回 " + o.s("orderId"));
		}
		for (Row r : records(o)) {
			Row spec = Server.find("specifications", "id", of(r, "specification", "id"));
			Row p = Server.find("products", "productId", spec.s("productId"));
			spec.set("stock", spec.i("stock") + r.i("amount"));
			p.set("stock", p.i("stock") + r.i("amount"));
		}
		Row bill = Server.find("bills", "orderId", o.s("orderId"));
		if (bill != null) {
			bill.set("state", "CLOSED");
		}
		o.set("state", "CLOSED");
		return paid ? "退款成功，订单已取消" : "订单已取消";
	}

	// ---- reviews and returns

	/** {order, line} of the member's order line named by orderRecordId */
	private static Row[] line(Req req) {
		for (Row o : Server.where("orders", "memberId", req.member().s("memberId"))) {
			for (Row r : records(o)) {
				if (r.is("orderRecordId", req.p("orderRecordId"))) {
					return new Row[] {o, r};
				}
			}
		}
		throw new Fail("订单商品不存在");
	}

	static Object comment(Req req) {
		Row[] line = line(req);
		if (!line[0].is("state", "RECEIVED")) {
			throw new Fail("该订单暂不能评价");
		}
		if (line[1].is("commented", "Y")) {
			throw new Fail("该商品已评价");
		}
		String content = req.p("content").trim();
		if (content.isEmpty()) {
			throw new Fail("请填写评价内容");
		}
		String level = req.p("level");
		if (!level.equals("FAVORABLE") && !level.equals("AVERAGE") && !level.equals("BAD")) {
			throw new Fail("请选择评价等级");
		}
		Row p = Server.find("products", "productId", of(line[1], "product", "productId"));
		Server.add("comments", Row.of("id", Server.nextId("comments", "id"), "productId", p.s("productId"),
				"memberId", line[0].s("memberId"), "orderRecordId", line[1].s("orderRecordId"), "content", content, "level", level,
				"createTime", Server.ms()));
		p.set("commentsVolume", p.i("commentsVolume") + 1);
		line[1].set("commented", "Y");
		boolean all = true;
		for (Row r : records(line[0])) {
			all &= r.is("commented", "Y");
		}
		if (all) {
			line[0].set("state", "FINISH");
		}
		return "评价成功";
	}

	// ---- addresses

	private static Row address(Row m, String id) {
		return Server.mine("addresses", "id", id, m.s("memberId"), "请选择收货地址");
	}

	/** the address named by addressId, else the default one, as confirm answers it: {id, phone, consignee, deliveryAddress} or null */
	private static Row chosenAddress(Req req) {
		Row a = null;
		for (Row r : Server.where("addresses", "memberId", req.member().s("memberId"))) {
			if (req.has("addressId") ? r.is("id", req.p("addressId")) : r.is("defaultSelect", "Y")) {
				a = r;
			}
		}
		return a == null ? null : Row.of("id", a.s("id"), "phone", a.s("phone"), "consignee", a.s("consignee"),
				"deliveryAddress", zoneDescribe(a.s("zoneId")) + a.s("street"));
	}

	private static void fillAddress(Row a, Req req) {
		Row county = Server.find("regions", "id", req.p("zoneId"));
		if (county == null || req.p("zoneId").length() != 6) {
			throw new Fail("请选择所在地区");
		}
		if (req.p("street").trim().isEmpty()) {
			throw new Fail("请输入详细地址");
		}
		if (req.p("consignee").trim().isEmpty()) {
			throw new Fail("请输入收货人姓名");
		}
		if (!req.p("phone").trim().matches("1\\d{10}")) {
			throw new Fail("请输入正确的收货电话");
		}
		boolean select = req.p("select").equals("true");
		if (select) {
			for (Row r : Server.where("addresses", "memberId", a.s("memberId"))) {
				r.set("defaultSelect", "N");
			}
		}
		a.set("zoneId", county.s("id")).set("street", req.p("street").trim()).set("consignee", req.p("consignee").trim())
				.set("phone", req.p("phone").trim()).set("zipCode", req.p("zipCode")).set("defaultSelect", select ? "Y" : "N");
	}

	/** province + city + county of a county id, e.g. 广东省深圳市南山区 (市辖区 and 县 left out, as SelectAddressActivity does) */
	static String zoneDescribe(String zoneId) {
		StringBuilder sb = new StringBuilder();
		for (Row z = Server.find("regions", "id", zoneId); z != null; z = Server.find("regions", "id", z.s("parentId"))) {
			if (!z.is("name", "市辖区") && !z.is("name", "县")) {
				sb.insert(0, z.s("name"));
			}
		}
		return sb.toString();
	}

	/** a value of a line's product or specification */
	private static String of(Row line, String part, String key) {
		Object v = ((Map<?, ?>) line.get(part)).get(key);
		return v == null ? "" : v.toString();
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
