/*
 * Checks the refusals that the account jobs depend on: bad phones and codes at login, known phones
 * and unknown invitations at registration, mismatched payment passwords, and new applications
 * after a rejected real-name or agent request. Most screens are built directly with Robolectric
 * instead of being reached through MainActivity. code() removes any stored code for a phone before
 * asking again, so it waits for, and returns, the newly sent one. refused() taps the login or
 * register button, waits for the expected toast and asserts that the screen stayed open.
 */
package com.alvatix.taotumall;

import static com.alvatix.taotumall.AccountJobsTest.last;
import static com.alvatix.taotumall.AccountJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.login.RegisterActivity;
import com.alvatix.taotumall.mycenter.AuthenticationActivity;
import com.alvatix.taotumall.mycenter.MyCenterActivity;
import com.alvatix.taotumall.mycenter.RegionalAgentAgainActivity;
import com.alvatix.taotumall.mycenter.SetMiMaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import taotu.server.Row;
import taotu.server.Server;

/** The rules and refusals the account jobs rest on. */
public class AccountRulesTest extends AppHarness {

	@Test
	public void loginRefusesBadPhonesAndCodes() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.btn_login);
		// An empty phone number is refused at once, without a server call, so the toast can be
		// read without waiting.
		assertEquals("请输入手机号码！", toast());
		type(login, R.id.et_phone, "1360000000");
		tap(login, R.id.tv_send);
		// A ten-digit number fails the format check, and the server stores no code for it.
		assertEquals("请输入手机号码格式不正确！", toast());
		assertNull(Server.smsCode("1360000000"));

		String code = code(login, "13600000000", R.id.tv_send);
		// The wrong code is chosen to differ from the real one: if the server sent 000000, 111111
		// is typed, and otherwise 000000.
		type(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		refused(login, "验证码错误");
		// Moving sendTime back 11 minutes makes the real code count as expired when it is typed
		// next.
		Server.find("smsCodes", "phone", "13600000000").set("sendTime", System.currentTimeMillis() - 11 * 60 * 1000);
		type(login, R.id.et_code, code);
		refused(login, "验证码已过期，请重新获取");

		// 13511112222 has no member, and 13700000000 belongs to a disabled member. Both are
		// refused after a valid code.
		type(login, R.id.et_code, code(login, "13511112222", R.id.tv_send));
		refused(login, "该手机号尚未注册，请先注册");
		type(login, R.id.et_code, code(login, "13700000000", R.id.tv_send));
		refused(login, "用户已禁用，请主动联系客服");
		// After all of these refusals nothing has been saved, and member 10004's token is
		// unchanged.
		assertEquals("", pref("memberId"));
		assertEquals("token10004", Server.find("members", "memberId", "10004").s("token"));
	}

	@Test
	public void registerRefusesKnownPhonesAndUnknownInvitations() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.et_code, code(register, "13800000000", R.id.tv_send));
		// 13800000000 is member 10001's phone, so registering with it is refused.
		refused(register, "该手机号已注册，请直接登录");
		type(register, R.id.et_code, code(register, "13522223333", R.id.tv_send));
		type(register, R.id.et_invitationcode, "TT99999");
		refused(register, "邀请码不存在，请核对后再填");
		assertNull(Server.find("members", "phone", "13522223333"));
		// The members table still holds only its 4 seeded rows.
		assertEquals(4, Server.table("members").size());
	}

	@Test
	public void paymentPasswordMustBeTypedTwiceAlike() {
		loggedInAs("10004");
		// The screen is built with the type "2" extra, the one the SMS check passes when setting a
		// payment password.
		SetMiMaActivity password = Robolectric.buildActivity(SetMiMaActivity.class,
				new Intent().putExtra("type", "2")).setup().get();
		tap(password, R.id.et_password1);
		type(password, R.id.et_password1, "123456");
		tap(password, R.id.et_password2);
		// The second entry has the last two digits swapped, so the two do not match.
		type(password, R.id.et_password2, "123465");
		tap(password, R.id.tv_set_true);
		settle();
		assertEquals("两次密码输入不一致", toast());
		// The mismatch sends nothing, and member 10004's payPassword stays empty.
		assertEquals("", Server.find("members", "memberId", "10004").s("payPassword"));
	}

	@Test
	public void rejectedRealNameIsAppliedAgainWithAValidIdNumber() {
		loggedInAs("10004");
		// A rejected real-name application with id 3 is seeded. Its pictures 45, 46 and 47 are the
		// hand-held, front and back photos, in that order.
		Server.add("realnames", Row.of("id", "3", "memberId", "10004", "name", "赵敏", "phone", "13600000000",
				"identityCard", "330106199508081234", "identityPictures", "45,46,47", "state", "REJECT"));
		MyCenterActivity center = center();
		tap(center, R.id.lay_my_smrz);
		await("rejected", () -> popup() != null && texts(popup().getContentView()).contains("重新审核"));
		tap(popup().getContentView().findViewById(R.id.tv_true));
		AuthenticationActivity again = next(AuthenticationActivity.class);
		await("filled in", () -> text(again, R.id.et_sfznum).equals("330106199508081234"));
		// Prefilling also restores the photo ids to the preferences. The front photo, 46, lands
		// under ZmId.
		assertEquals("46", pref("ZmId"));

		// An empty name is refused on the screen, so the toast is read at once. The short ID
		// number is refused after a wait.
		type(again, R.id.et_name, "");
		tap(again, R.id.tv_true);
		assertEquals("请填写姓名", toast());
		type(again, R.id.et_name, "赵敏");
		type(again, R.id.et_sfznum, "33010619950808");
		tap(again, R.id.tv_true);
		await("refused", () -> "请填写正确的身份证号".equals(toast()));
		// An 18-character number is accepted and the application is sent.
		type(again, R.id.et_sfznum, "330106199508081235");
		tap(again, R.id.tv_true);
		await("applied", () -> popup().isShowing() && texts(popup().getContentView()).contains("提交成功"));
		Row apply = last("realnames", "10004");
		// The new application updates row 3 rather than adding a row: the id is the same and this
		// member has only one row.
		assertEquals("3", apply.s("id"));
		assertEquals("INIT", apply.s("state"));
		assertEquals("330106199508081235", apply.s("identityCard"));
		assertEquals(1, Server.where("realnames", "memberId", "10004").size());
	}

	@Test
	public void rejectedAgentIsAppliedAgainWithItsPictures() {
		loggedInAs("10004");
		// A rejected agent application with id 2 is seeded in zone 110108. It lists three identity
		// pictures and three shop pictures.
		Server.add("agentApplies", Row.of("id", "2", "memberId", "10004", "zoneId", "110108", "name", "赵敏",
				"phone", "13600000000", "identityCard", "330106199508081234", "identityPictures", "45,46,47",
				"shopPictures", "48,49,50", "state", "REJECT"));
		MyCenterActivity center = center();
		tap(center, R.id.img_my_cwqd);
		await("rejected", () -> popup() != null && texts(popup().getContentView()).contains("重新审核"));
		tap(popup().getContentView().findViewById(R.id.tv_true));
		RegionalAgentAgainActivity again = next(RegionalAgentAgainActivity.class);
		// The form is filled from the rejected application. The zone is shown as its names, and
		// the three shop pictures as thumbnails.
		await("filled in", () -> text(again, R.id.tv_my_address).equals("北京市/海淀区"));
		assertEquals(3, ((LinearLayout) again.findViewById(R.id.lay_img)).getChildCount());

		// refused for a short ID number, then sent again with it put right
		type(again, R.id.et_sfznum, "33010619950808");
		// This screen submits with btn_true. The short ID number is refused, and the seeded row
		// stays REJECT.
		tap(again, R.id.btn_true);
		settle();
		assertEquals("REJECT", last("agentApplies", "10004").s("state"));
		type(again, R.id.et_sfznum, "330106199508081234");
		tap(again, R.id.btn_true);
		await("applied", () -> popup().isShowing() && texts(popup().getContentView()).contains("提交成功"));
		Row apply = last("agentApplies", "10004");
		assertEquals("2", apply.s("id"));
		assertEquals("INIT", apply.s("state"));
		// Both picture lists are sent back unchanged, and row 2 is updated in place.
		assertEquals("45,46,47", apply.s("identityPictures"));
		assertEquals("48,49,50", apply.s("shopPictures"));
		assertEquals(1, Server.where("agentApplies", "memberId", "10004").size());
	}

	// ----

	/** the 我的 tab of the app started from its launcher */
	MyCenterActivity center() {
		// Starts the app from its launcher and opens the 我的 tab.
		MainActivity main = launch();
		return (MyCenterActivity) tab(main, R.id.layout_4);
	}

	/** the code the server sends to that phone, asked for on the screen */
	String code(Activity screen, String phone, int sendId) {
		// Removing stored codes for the phone means the wait below passes only once the new code
		// is stored, and the value returned is that new code.
		Server.table("smsCodes").removeIf(r -> r.is("phone", phone));
		type(screen, R.id.et_phone, phone);
		tap(screen, sendId);
		await("code sent", () -> Server.smsCode(phone) != null);
		settle();
		return Server.smsCode(phone);
	}

	/** taps the screen's 登录/注册 and waits for the server's refusal */
	void refused(Activity screen, String text) {
		// btn_login is the submit button on both the login and the register screen.
		tap(screen, R.id.btn_login);
		await(text, () -> text.equals(toast()));
		// A refused screen stays open for another attempt.
		assertFalse(screen.isFinishing());
	}
}
