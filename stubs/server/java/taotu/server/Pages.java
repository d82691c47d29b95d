package taotu.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Texts, links and the pages the app shows in WebViews: mall explanations (explanation/content, explanation/detail),
 * the shared product page (m/product/detail) and invitation page (m/share), the lottery's goods details, articles,
 * explanations and home-button links; and the IP-location lookup (/iplookup).
 */
public class Pages {

	public static void register(Server s) {
		s.mall("explanation/content", req -> Server.need("explanations", "type", req.p("type"), "暂无该说明").s("content"));
		s.mall("explanation/detail", req -> {
			Row e = Server.find("explanations", "type", req.p("type"));
			return e == null ? Server.page("说明", "<p>暂无该说明</p>") : Server.page(e.s("title"), paragraphs(e.s("content")));
		});
		s.mall("m/product/detail", Pages::productPage);
		s.mall("m/share", Pages::sharePage);
		s.one("op_viewGoodsDetail", req -> {
			Row g = Server.need("oneGoods", "goodsId", req.p("goodsId"), "该商品不存在");
			List<String> pictures = new ArrayList<>();
			for (String url : g.s("contentPictures").split(",")) {
				if (!url.isEmpty()) {
					pictures.add(url);
				}
			}
			if (req.method.equals("POST")) {
				return Row.of("content", g.s("content"), "contentPictures", pictures);
			}
			StringBuilder html = new StringBuilder(paragraphs(g.s("content")));
			for (String url : pictures) {
				html.append("<p><img src=\"").append(Server.esc(url)).append("\"></p>");
			}
			return Server.page(g.s("title"), html.toString());
		});
		s.one("op_viewArticleIntroduction", req -> {
			Row a = Server.find("articles", "id", req.p("id"));
			return a == null ? Server.page("详情", "<p>文章不存在</p>") : Server.page(a.s("title"), paragraphs(a.s("content")));
		});
		s.one("op_querySystemExplanation", req -> {
			Row e = Server.find("oneExplanations", "type", req.p("type"));
			if (req.method.equals("POST")) {
				if (e == null) {
					throw new Fail("暂无该说明");
				}
				return Reply.env("msg", e.s("title"), "dataObject", e.pick("title", "content"));
			}
			return e == null ? Server.page("说明", "<p>暂无该说明</p>") : Server.page(e.s("title"), paragraphs(e.s("content")));
		});
		s.one("op_querySystemExplanationRule", req ->
				Server.need("oneExplanations", "type", req.p("type", "0"), "暂无该说明").pick("title", "content"));
		s.one("op_viewHomeButton", req -> Server.need("homeButtons", "type", req.p("type"), "暂无链接").pick("type", "title", "linkUrl"));
		s.raw("/iplookup", req -> {
			Row info = Reply.env("ret", 1, "start", -1, "end", -1, "country", Server.setting("ipCountry"),
					"province", Server.setting("ipProvince"), "city", Server.setting("ipCity"), "district", "", "isp", "",
					"type", "", "desc", "").env;
			return Reply.text("application/javascript; charset=UTF-8", "var remote_ip_info = " + Server.GSON.toJson(info) + ";");
		});
	}

	/** the text's lines as HTML paragraphs */
	static String paragraphs(String text) {
		StringBuilder sb = new StringBuilder();
		for (String line : text.split("\n")) {
			sb.append("<p>").append(Server.esc(line)).append("</p>");
		}
		return sb.toString();
	}

	/** W1: the product page shared to WeChat, with the sharer's invitation */
	static Object productPage(Req req) {
		Row p = Server.find("products", "productId", req.p("productId"));
		if (p == null) {
			return Server.page("淘图商城", "<p>商品不存在或已下架</p>");
		}
		StringBuilder html = new StringBuilder();
		List<Row> pictures = Server.where("productPictures", "productId", p.s("productId"));
		html.append("<p><img src=\"").append(Server.esc(pictures.isEmpty() ? p.s("pictureUrl") : pictures.get(0).s("pictureUrl")))
				.append("\"></p>");
		if (p.is("type", "integral")) {
			html.append("<p class=\"price\">").append(p.s("integral")).append(" 积分</p>");
		} else {
			html.append("<p class=\"price\">¥").append(p.s("priceMember")).append("</p><p>原价 ¥")
					.append(p.s("priceOriginal")).append(" · 已售 ").append(p.s("salesVolume")).append("</p>");
		}
		html.append(paragraphs(p.s("introduce")));
		List<Row> params = Server.where("parameters", "productId", p.s("productId"));
		if (!params.isEmpty()) {
			html.append("<table>");
			for (Row r : params) {
				html.append("<tr><td>").append(Server.esc(r.s("name"))).append("</td><td>").append(Server.esc(r.s("value")))
						.append("</td></tr>");
			}
			html.append("</table>");
		}
		html.append(invitation(req.p("invitaionCode")));
		return Server.page(p.s("name"), html.toString());
	}

	/** W2: the invitation page (QR code and WeChat share of CodeActivity) */
	static Object sharePage(Req req) {
		String invitation = invitation(req.p("invitaionCode"));
		return Server.page("淘图商城邀您加入", invitation.isEmpty() ? "<p>欢迎加入淘图商城，好物低价，一元夺宝。</p>" : invitation);
	}

	private static String invitation(String code) {
		Row inviter = code.trim().isEmpty() ? null : Server.find("members", "invitationCode", code.trim());
		if (inviter == null) {
			return "";
		}
		String name = inviter.s("nickname").isEmpty() ? Server.mask(inviter.s("phone")) : inviter.s("nickname");
		return "<p>您的好友 " + Server.esc(name) + " 邀请您加入淘图商城</p><p>邀请码：<b>" + Server.esc(code.trim())
				+ "</b></p><p>下载淘图商城App，注册时填写邀请码，即可成为TA的合伙人。</p>";
	}
}
