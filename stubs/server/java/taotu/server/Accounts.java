package taotu.server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Accounts (mall): SMS codes, register and login by phone + code, the member centre scure/member/center/*,
 * real-name and regional-agent applications, and the zones (province, city, county) of the address pickers.
 */
public class Accounts {
	/** how long an SMS code stays good */
	static final long CODE_MS = 10 * 60 * 1000;

	public static void register(Server s) {
		s.mall("sms/code/send", Accounts::sendCode);
		s.mall("sms/code/verify", req -> {
			checkCode(req.p("phone"), req.p("code"));
			return "验证成功";
		});
		s.mall("member/register", Accounts::registerMember);
		s.mall("member/login", Accounts::login);
		s.mall("scure/member/center/info", req -> req.member().pick("nickname", "memberId", "invitationCode", "realName",
				"pictureUrl", "phone"));
		s.mall("scure/member/center/haspwd", req -> !req.member().s("payPassword").isEmpty());
		s.mall("scure/member/center/update/paymentpassword", req -> {
			if (!req.p("password").matches("\\d{6}")) {
				throw new Fail("请输入6位数字支付密码");
			}
			req.member().set("payPassword", req.p("password"));
			return "支付密码设置成功";
		});
		s.mall("scure/realname/apply/state", req -> state("realnames", req));
		s.mall("scure/agent/apply/state", req -> state("agentApplies", req));
		s.mall("scure/member/center/update/nickname", req -> {
			String nickname = req.p("nickname").trim();
			if (nickname.isEmpty()) {
				throw new Fail("昵称不能为空");
			}
			req.member().set("nickname", nickname);
			return "修改成功";
		});
		s.mall("scure/member/center/update/picture", req -> {
			Row picture = Server.need("pictures", "id", req.p("pictureId"), "图片不存在，请重新上传");
			req.member().set("pictureUrl", Server.pictureUrl(picture.s("id")));
			return "头像修改成功";
		});
		s.mall("scure/member/center/invitation_code", req -> {
			String code = req.member().s("invitationCode");
			if (code.isEmpty()) {
				throw new Fail(231, "您还未取得招募合伙人权利，请先去首页购买大礼包吧！");
			}
			return code;
		});
		s.mall("scure/member/center/register_jiguang", req -> {
			req.member().set("registrationId", req.p("registrationId"));
			return "推送绑定成功";
		});
		s.mall("scure/realname/apply", req -> {
			apply("realnames", req, "您已实名认证，无需重复认证", "您的实名认证正在审核中，请耐心等待");
			return "提交成功，请等待审核";
		});
		s.mall("scure/realname/apply/findone", req -> findone("realnames", req).pick("id", "name", "phone",
				"identityCard", "identityPictures"));
		s.mall("scure/agent/apply", req -> {
			String zoneId = req.p("zoneId");
			if (zoneText(zoneId).isEmpty()) {
				throw new Fail("请选择代理区域");
			}
			Row a = apply("agentApplies", req, "您已是区域代理商", "您的区域代理申请正在审核中，请耐心等待");
			a.set("zoneId", zoneId).set("shopPictures", String.join(",", pictures(req.p("shopPictures"), 5)));
			return "提交成功，请等待审核";
		});
		s.mall("scure/agent/apply/findone", req -> {
			Row a = findone("agentApplies", req);
			Row r = a.pick("id", "zoneId", "name", "phone", "identityCard", "identityPictures", "shopPictures");
			r.put("address", zoneText(a.s("zoneId")));
			return r;
		});
		s.mall("zone/province", req -> zones("0"));
		s.mall("zone/city", req -> zones(req.p("provinceId")));
		s.mall("zone/county", req -> zones(req.p("cityId")));
	}

	/** the zones under that parent ("0": the provinces) as [{id, name}] */
	static List<Row> zones(String parentId) {
		List<Row> out = new ArrayList<>();
		for (Row z : Server.where("regions", "parentId", parentId)) {
			out.add(z.pick("id", "name"));
		}
		return out;
	}

	/** a county's text as SelectAddressActivity writes it: 省/市/区, or 省/区 under 市辖区 and 县; "" when it is no county */
	public static String zoneText(String countyId) {
		Row county = Server.find("regions", "id", countyId);
		Row city = county == null ? null : Server.find("regions", "id", county.s("parentId"));
		Row province = city == null ? null : Server.find("regions", "id", city.s("parentId"));
		if (province == null || !province.is("parentId", "0")) {
			return "";
		}
		String c = city.s("name");
		return province.s("name") + "/" + (c.equals("市辖区") || c.equals("县") ? "" : c + "/") + county.s("name");
	}

	/**
	 * A new application of the member in that table, or the rejected one named by id made again: the person's
	 * name, phone, ID number and three ID photos (hand-held, front, back), state INIT.
	 */
	static Row apply(String table, Req req, String agreedText, String pendingText) {
		String state = state(table, req);
		if (state.equals("AGREE")) {
			throw new Fail(agreedText);
		}
		if (state.equals("INIT")) {
			throw new Fail(pendingText);
		}
		Row a = null;
		if (req.has("id")) {
			a = Server.mine(table, "id", req.p("id"), req.member().s("memberId"), "申请不存在");
		}
		if (req.p("name").trim().isEmpty()) {
			throw new Fail("请填写姓名");
		}
		if (!req.p("phone").matches("1[3-9]\\d{9}")) {
			throw new Fail("请填写正确的联系电话");
		}
		if (!req.p("identityCard").matches("\\d{17}[\\dXx]")) {
			throw new Fail("请填写正确的身份证号");
		}
		List<String> photos = pictures(req.p("identityPictures"), 3);
		if (photos.size() < 3) {
			throw new Fail("请上传手持身份证照及身份证正反面照");
		}
		if (a == null) {
			a = Server.add(table, Row.of("id", Server.nextId(table, "id"), "memberId", req.member().s("memberId")));
		}
		return a.set("name", req.p("name").trim()).set("phone", req.p("phone")).set("identityCard", req.p("identityCard"))
				.set("identityPictures", String.join(",", photos)).set("state", "INIT").set("createTime", Server.ms());
	}

	/** the stored pictures among these comma-joined ids (placeholders like "+1" or "null" left out), at most max */
	static List<String> pictures(String ids, int max) {
		List<String> out = new ArrayList<>();
		for (String id : ids.split(",")) {
			if (out.size() < max && !out.contains(id.trim()) && Server.find("pictures", "id", id.trim()) != null) {
				out.add(id.trim());
			}
		}
		return out;
	}

	/** the member's latest application in that table, its pictures as [{pictureId, url}] */
	static Row findone(String table, Req req) {
		List<Row> mine = Server.where(table, "memberId", req.member().s("memberId"));
		if (mine.isEmpty()) {
			throw new Fail("暂无申请资料");
		}
		Row r = new Row();
		r.putAll(mine.get(mine.size() - 1));
		for (String key : new String[] {"identityPictures", "shopPictures"}) {
			List<Row> list = new ArrayList<>();
			for (String id : pictures(r.s(key), 5)) {
				list.add(Row.of("pictureId", id, "url", Server.pictureUrl(id)));
			}
			r.put(key, list);
		}
		return r;
	}

	static Object sendCode(Req req) {
		String phone = req.p("phone").trim();
		if (!phone.matches("1\\d{10}")) {
			throw new Fail(206, "请输入正确的手机号码");
		}
		String code = String.format("%06d", Server.RANDOM.nextInt(1000000));
		Server.table("smsCodes").removeIf(r -> r.is("phone", phone));
		Server.add("smsCodes", Row.of("phone", phone, "code", code, "sendTime", Server.ms()));
		// the SMS gateway's stand-in: the code goes to the server's log
		System.out.println("[sms] " + phone + " -> " + code);
		return "验证码已发送";
	}

	/** refuses a code that was not sent to this phone or is too old; the code stays good for login/register */
	static void checkCode(String phone, String code) {
		if (code.trim().isEmpty()) {
			throw new Fail("请输入验证码");
		}
		Row sent = Server.find("smsCodes", "phone", phone.trim());
		if (sent == null || !sent.is("code", code.trim())) {
			throw new Fail("验证码错误");
		}
		if (System.currentTimeMillis() - sent.l("sendTime") > CODE_MS) {
			throw new Fail("验证码已过期，请重新获取");
		}
	}

	static Object login(Req req) {
		String phone = req.p("phone").trim();
		checkCode(phone, req.p("verifyCode"));
		Row m = Server.find("members", "phone", phone);
		if (m == null) {
			throw new Fail("该手机号尚未注册，请先注册");
		}
		if (m.is("disabled", "Y")) {
			throw new Fail(403, "用户已禁用，请主动联系客服");
		}
		Server.table("smsCodes").removeIf(r -> r.is("phone", phone));
		return session(m);
	}

	static Object registerMember(Req req) {
		String phone = req.p("phone").trim();
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号码");
		}
		checkCode(phone, req.p("verifyCode"));
		if (Server.find("members", "phone", phone) != null) {
			throw new Fail("该手机号已注册，请直接登录");
		}
		Row inviter = null;
		String invitation = req.p("invitationCode").trim();
		if (!invitation.isEmpty()) {
			inviter = Server.find("members", "invitationCode", invitation);
			if (inviter == null) {
				throw new Fail("邀请码不存在，请核对后再填");
			}
		}
		Row m = Server.add("members", Row.of("memberId", Server.nextId("members", "memberId"), "phone", phone,
				"nickname", "", "pictureUrl", "", "realName", "", "invitationCode", "",
				"inviterId", inviter == null ? "" : inviter.s("memberId"), "permission", "ordinary", "disabled", "N",
				"payPassword", "", "token", "", "registrationId", "", "elec", "0.00", "coupon", "0.00", "integral", "0",
				"coin", "0", "createTime", Server.ms()));
		if (inviter != null) {
			Server.add("partners", Row.of("id", Server.nextId("partners", "id"), "memberId", inviter.s("memberId"),
					"partnerId", m.s("memberId"), "contribution", "0.00", "createTime", Server.ms()));
		}
		Server.table("smsCodes").removeIf(r -> r.is("phone", phone));
		return session(m);
	}

	/** a new token for the member (the old one stops working): {token, memberId, permission} */
	private static Row session(Row m) {
		m.set("token", UUID.randomUUID().toString().replace("-", ""));
		return m.pick("token", "memberId", "permission");
	}

	/** the state of the member's latest application in that table (INIT, AGREE, REJECT), NONE when there is none */
	static String state(String table, Req req) {
		List<Row> mine = Server.where(table, "memberId", req.member().s("memberId"));
		return mine.isEmpty() ? "NONE" : mine.get(mine.size() - 1).s("state");
	}
}
