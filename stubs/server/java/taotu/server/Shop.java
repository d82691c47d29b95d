package taotu.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Mall browsing: home, categories, search, product pages, messages, message wall, points mall check-in;
 * and my messages to the shop.
 * Tables: guestbook {id, memberId, type (msg|suggest), content, createTime}; messages {id, memberId, type, content,
 * createTime, read (Y|N)}; checkins {memberId, date (yyyy-MM-dd), integral, createTime}.
 */
public class Shop {
	/** points a daily check-in earns */
	static final int CHECKIN_INTEGRAL = 10;

	public static void register(Server s) {
		s.mall("index", req -> {
			List<Row> wall = guests(Server.where("guestbook", "type", "msg"));
			return Row.of("banners", sorted(Server.table("banners"), "sort", "pictureUrl", "productId", "productType"),
					"messages", wall.subList(0, Math.min(10, wall.size())));
		});
		s.mall("category/list", req -> {
			List<Row> out = new ArrayList<>();
			for (Row c : sorted(Server.where("categories", "parentId", "0"), "sort", "categoryId", "name")) {
				out.add(c.set("children", sorted(Server.where("categories", "parentId", c.s("categoryId")), "sort", "categoryId", "name", "pictureUrl")));
			}
			return out;
		});
		s.mall("product/gift", req -> req.page(products(Server.where("products", "type", "gift"))));
		s.mall("product/hot", req -> req.page(products(Server.where("products", "hot", "Y"))));
		s.mall("product/search", req -> {
			String name = req.p("name").trim();
			if (name.isEmpty()) {
				throw new Fail("请输入您要查询的商品关键字");
			}
			List<Row> found = new ArrayList<>();
			for (Row p : Server.where("products", "type", "price")) {
				if (p.s("name").toLowerCase().contains(name.toLowerCase())) {
					found.add(p);
				}
			}
			return req.page(products(order(found, req.p("orderby"))));
		});
		s.mall("product/category", req -> {
			List<Row> found = new ArrayList<>();
			for (Row p : Server.where("products", "type", "price")) {
				Row c = Server.find("categories", "categoryId", p.s("categoryId"));
				if (p.is("categoryId", req.p("categoryId")) || c != null && c.is("parentId", req.p("categoryId"))) {
					found.add(p);
				}
			}
			return req.page(products(order(found, req.p("orderby"))));
		});
		s.mall("product/detail", Shop::detail);
		s.mall("product/comment", req -> {
			List<Row> rows = new ArrayList<>();
			for (Row c : comments(req.p("productId"))) {
				if (c.is("level", req.p("level"))) {
					rows.add(c);
				}
			}
			return req.page(rows);
		});

		s.mall("scure/message/list", req -> req.page(newest(Server.where("messages", "memberId", req.member().s("memberId")))));
		s.mall("scure/message/no_read_count", req -> {
			int unread = 0;
			for (Row m : Server.where("messages", "memberId", req.member().s("memberId"))) {
				unread += m.is("read", "N") ? 1 : 0;
			}
			return unread;
		});
		s.mall("scure/message/read", req -> {
			Server.mine("messages", "id", req.p("messageId"), req.member().s("memberId"), "消息不存在").set("read", "Y");
			return "已读";
		});

		s.mall("guestbook/list", req -> req.page(guests(Server.where("guestbook", "type", "msg"))));
		s.mall("scure/guestbook/list", req -> req.page(guests(Server.where("guestbook", "memberId", req.member().s("memberId")))));
		s.mall("scure/guestbook/submit/msg", req -> submit(req, "msg", "留言成功"));
		s.mall("scure/guestbook/submit/suggest", req -> submit(req, "suggest", "投诉已提交，我们会尽快处理"));
		s.mall("scure/guestbook/delete", req -> {
			Server.table("guestbook").remove(Server.mine("guestbook", "id", req.p("id"), req.member().s("memberId"), "留言不存在"));
			return "删除成功";
		});

		s.mall("scure/checkin/check", req -> checkedIn(req.member()));
		s.mall("scure/checkin", req -> {
			Row m = req.member();
			if (checkedIn(m)) {
				throw new Fail("今天已经签到过了，明天再来吧");
			}
			Wallet.change(m, "integral", CHECKIN_INTEGRAL, "每日签到");
			Server.add("checkins", Row.of("memberId", m.s("memberId"), "date", today(), "integral", CHECKIN_INTEGRAL, "createTime", Server.ms()));
			return String.valueOf(CHECKIN_INTEGRAL);
		});
		s.mall("scure/mall/index", req -> Row.of("member", req.member().pick("memberId", "nickname", "integral")));
		s.mall("scure/mall/product", req -> req.page(products(Server.where("products", "type", "integral"))));

		// the home page's lottery flipper: the rounds on sale, the fullest first
		s.one("op_queryTaotuRaidersList", req -> {
			List<Row> out = new ArrayList<>();
			List<Row> open = Server.where("oneEvents", "status", "1");
			open.sort(Comparator.comparingDouble(e -> e.d("surplusNeed") / Math.max(1, e.d("totalNeed"))));
			for (Row e : open) {
				Row g = Server.find("oneGoods", "goodsId", e.s("goodsId"));
				out.add(Row.of("eventId", e.s("id"), "title", e.s("eventsTitle"), "picture", g == null ? "" : g.s("picture"),
						"createTime", e.s("createTime")));
			}
			return out;
		});
		// the home page's floors, one per page: a category's banner and its products
		s.one("op_queryBannerTaotuPage", req -> {
			List<Row> out = new ArrayList<>();
			for (Row b : sorted(Server.table("homeBlocks"), "sort", "categoryId", "picture", "productIds")) {
				List<Row> list = new ArrayList<>();
				for (String id : b.s("productIds").split(",")) {
					Row p = Server.find("products", "productId", id.trim());
					if (p != null) {
						list.add(Row.of("id", p.s("productId"), "name", p.s("name"), "pictureUrl", p.s("pictureUrl"), "stock", p.s("stock"),
								"agent", p.is("agent", "true") ? "Y" : "N", "priceAgent", p.s("priceAgent"), "priceMember", p.s("priceMember")));
					}
				}
				out.add(Row.of("categoryId", b.s("categoryId"), "picture", b.s("picture"), "productList", list));
			}
			return req.onePage(out);
		});
	}

	static Object detail(Req req) {
		Row p = Server.need("products", "productId", req.p("productId"), "商品不存在或已下架");
		Row profile = p.pick("name", "priceOriginal", "priceMember", "priceAgent", "agent", "integral", "integralGain", "salesVolume",
				"commentsVolume", "stock", "postage", "couponDeduction");
		profile.set("commentsVolume", comments(p.s("productId")).size());
		List<Row> pictures = new ArrayList<>();
		for (Row r : Server.where("productPictures", "productId", p.s("productId"))) {
			pictures.add(r.pick("pictureUrl", "defaultSelect"));
		}
		List<Row> specifications = new ArrayList<>();
		for (Row r : Server.where("specifications", "productId", p.s("productId"))) {
			specifications.add(r.pick("id", "name", "pictureUrl", "stock"));
		}
		List<Row> parameters = new ArrayList<>();
		for (Row r : Server.where("parameters", "productId", p.s("productId"))) {
			parameters.add(r.pick("name", "value"));
		}
		return Row.of("profile", profile, "introduce", p.s("introduce"),
				"introduceUrl", Server.MALL + "m/product/detail?productId=" + p.s("productId"), "pictures", pictures,
				"specifications", specifications, "parameters", parameters, "comments", comments(p.s("productId")));
	}

	/** the product's reviews as CommentBin, newest first */
	static List<Row> comments(String productId) {
		List<Row> out = new ArrayList<>();
		for (Row c : newest(Server.where("comments", "productId", productId))) {
			out.add(Row.of("id", c.s("id"), "content", c.s("content"), "level", c.s("level"), "createTime", c.s("createTime"),
					"member", author(c.s("memberId"))));
		}
		return out;
	}

	/** guestbook rows as GuestbookBin, newest first */
	static List<Row> guests(List<Row> rows) {
		List<Row> out = new ArrayList<>();
		for (Row g : newest(rows)) {
			out.add(Row.of("id", g.s("id"), "content", g.s("content"), "createTime", g.s("createTime"), "member", author(g.s("memberId"))));
		}
		return out;
	}

	static Object submit(Req req, String type, String done) {
		String content = req.p("content").trim();
		if (content.isEmpty()) {
			throw new Fail("请输入留言内容");
		}
		Server.add("guestbook", Row.of("id", Server.nextId("guestbook", "id"), "memberId", req.member().s("memberId"), "type", type,
				"content", content, "createTime", Server.ms()));
		return done;
	}

	/** a member as shown beside what he wrote: nickname (or masked phone) and picture */
	static Row author(String memberId) {
		Row m = Server.find("members", "memberId", memberId);
		if (m == null) {
			return Row.of("memberId", memberId, "nickname", "", "pictureUrl", "");
		}
		return Row.of("memberId", memberId, "nickname", m.s("nickname").isEmpty() ? Server.mask(m.s("phone")) : m.s("nickname"),
				"pictureUrl", m.s("pictureUrl"));
	}

	/** products as ProductsBin */
	static List<Row> products(List<Row> rows) {
		List<Row> out = new ArrayList<>();
		for (Row p : rows) {
			out.add(p.pick("productId", "name", "pictureUrl", "priceMember", "priceAgent", "stock", "agent", "integral", "categoryId"));
		}
		return out;
	}

	/** GoodsListActivity's orders: "" as listed, by sales, by reviews, by the price shown high or low */
	static List<Row> order(List<Row> rows, String orderby) {
		Comparator<Row> price = Comparator.comparingDouble(p -> p.d(p.is("agent", "true") ? "priceAgent" : "priceMember"));
		switch (orderby) {
		case "ORDERBYSALES":
			rows.sort(Comparator.comparingDouble((Row p) -> p.d("salesVolume")).reversed());
			break;
		case "ORDERBYCOMMENTS":
			rows.sort(Comparator.comparingInt((Row p) -> comments(p.s("productId")).size()).reversed());
			break;
		case "ORDERBYHIGHPRICE":
			rows.sort(price.reversed());
			break;
		case "ORDERBYLOWPRICE":
			rows.sort(price);
			break;
		default:
			break;
		}
		return rows;
	}

	/** the rows by their key "sort", each with just these keys */
	static List<Row> sorted(List<Row> rows, String sortKey, String... keys) {
		List<Row> out = new ArrayList<>(rows);
		out.sort(Comparator.comparingDouble(r -> r.d(sortKey)));
		List<Row> picked = new ArrayList<>();
		for (Row r : out) {
			picked.add(r.pick(keys));
		}
		return picked;
	}

	static List<Row> newest(List<Row> rows) {
		List<Row> out = new ArrayList<>(rows);
		out.sort(Comparator.comparingLong((Row r) -> r.l("createTime")).reversed());
		return out;
	}

	static boolean checkedIn(Row member) {
		for (Row c : Server.where("checkins", "memberId", member.s("memberId"))) {
			if (c.is("date", today())) {
				return true;
			}
		}
		return false;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
