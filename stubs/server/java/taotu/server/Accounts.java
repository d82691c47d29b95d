package taotu.server;

import java.util.List;
import java.util.UUID;

/** Accounts (mall): SMS codes, register and login by phone + code, the member centre scure/member/center/*. */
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
