/*
 * Runs the account jobs end to end under Robolectric: logging in by SMS code, registering with an
 * invitation, logging out, editing the profile, setting a payment password and applying for
 * verification or agency. Each test starts from a seeded member or from an empty login, drives the
 * screens through the AppHarness helpers, waits for the server's answers, and then checks the
 * Server tables, the saved preferences and the text on screen. The helpers at the end repeat the
 * user's moves. pickPicture and idPhotos answer the gallery and crop intents that a screen starts.
 * scure calls the server's scure endpoints directly with a chosen memberId and token. pickPicture
 * reads the next started activity, so it must come right after the tap that starts the gallery.
 */
package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.login.RegisterActivity;
import com.alvatix.taotumall.mycenter.AuthenticationActivity;
import com.alvatix.taotumall.mycenter.ModifyMiMaActivity;
import com.alvatix.taotumall.mycenter.ModifyNameActivity;
import com.alvatix.taotumall.mycenter.MyCenterActivity;
import com.alvatix.taotumall.mycenter.MyInformationActivity;
import com.alvatix.taotumall.mycenter.RegionalAgentActivity;
import com.alvatix.taotumall.mycenter.SelectAddressActivity;
import com.alvatix.taotumall.mycenter.SetActivity;
import com.alvatix.taotumall.mycenter.SetMiMaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import taotu.host.Start;
import taotu.server.Row;
import taotu.server.Server;

/** The account jobs, each run from MainActivity as a user does it. */
public class AccountJobsTest extends AppHarness {

	@Test
	public void logInWithPhoneAndSmsCode() {
		// Nobody is logged in here, so tapping layout_4 is expected to open LoginActivity, and
		// next() asserts that it does.
		MainActivity main = launch();
		tap(main, R.id.layout_4);
		LoginActivity login = next(LoginActivity.class);
		logIn(login, "13600000000");
		// After the login, the saved memberId and token match the member row for that phone. The
		// server records registrationId as "-1".
		assertEquals("10004", pref("memberId"));
		assertEquals(Server.find("members", "memberId", "10004").s("token"), pref("token"));
		assertEquals("-1", Server.find("members", "memberId", "10004").s("registrationId"));

		// When LoginActivity finishes, the app goes on to a new MainActivity, and the 我的 tab is
		// read from that.
		main = next(MainActivity.class);
		MyCenterActivity center = (MyCenterActivity) tab(main, R.id.layout_4);
		// The name comes from the server, so the test polls until it replaces whatever the view
		// first shows.
		await("my name", () -> text(center, R.id.tv_my_name).equals("赵敏"));
	}

	@Test
	public void registerWithInvitationAndPaymentPassword() {
		MainActivity main = launch();
		tap(main, R.id.layout_3);
		tap(next(LoginActivity.class), R.id.tv_register);
		RegisterActivity register = next(RegisterActivity.class);
		type(register, R.id.et_phone, "13512345678");
		tap(register, R.id.tv_send);
		// This toast confirms the code request. The code itself is then read straight from the
		// server with Server.smsCode.
		await("code sent", () -> ShadowToast.showedToast("验证码发送成功！"));
		type(register, R.id.et_code, Server.smsCode("13512345678"));
		// Invitation code TT10001 belongs to member 10001. The inviterId check below proves the
		// link.
		type(register, R.id.et_invitationcode, "TT10001");
		tap(register, R.id.btn_login);
		await("registered", register::isFinishing);

		Row member = Server.find("members", "phone", "13512345678");
		assertEquals(member.s("memberId"), pref("memberId"));
		assertEquals("10001", member.s("inviterId"));
		// Registering also adds exactly one partners row, keyed by the new member's id.
		assertEquals(1, Server.where("partners", "partnerId", member.s("memberId")).size());

		// A finished registration leads straight to SetMiMaActivity, where the new member sets a
		// payment password.
		SetMiMaActivity password = next(SetMiMaActivity.class);
		setPassword(password, "246810");
		await("password set", password::isFinishing);
		// member was fetched before the password was set. This assertion therefore expects the
		// server to change that same Row in place.
		assertEquals("246810", member.s("payPassword"));
		next(MainActivity.class);
	}

	@Test
	public void logOut() throws Exception {
		loggedInAs("10001");
		MainActivity main = launch();
		MyCenterActivity center = (MyCenterActivity) tab(main, R.id.layout_4);
		tap(center, R.id.img_my_set);
		SetActivity set = next(SetActivity.class);
		tap(set, R.id.lay_set_exit);
		assertTrue(set.isFinishing());
		LoginActivity login = next(LoginActivity.class);
		// Logging out writes "-1" into both preferences. Sending those values gets code 401 in the
		// JSON body.
		assertEquals("-1", pref("memberId"));
		assertEquals("-1", pref("token"));
		assertEquals(401, scure("scure/member/center/info", pref("memberId"), pref("token")).getInt("code"));

		// a new login ends the old session: its token is refused
		logIn(login, "13800000000");
		// 13800000000 is member 10001's phone, so this login replaces its seeded token,
		// "token10001". Only the newly saved token is accepted after that.
		assertEquals(401, scure("scure/member/center/info", "10001", "token10001").getInt("code"));
		assertEquals(200, scure("scure/member/center/info", "10001", pref("token")).getInt("code"));
	}

	@Test
	public void editNicknameAndAvatar() throws Exception {
		loggedInAs("10001");
		MainActivity main = launch();
		MyCenterActivity center = (MyCenterActivity) tab(main, R.id.layout_4);
		tap(center, R.id.lay_my_info);
		MyInformationActivity info = next(MyInformationActivity.class);
		// The profile screen is filled from the server, so the test waits for the seeded phone
		// number to appear before going on.
		await("my phone", () -> text(info, R.id.tv_info_phone).equals("13800000000"));

		tap(info, R.id.lay_info_name);
		ModifyNameActivity name = next(ModifyNameActivity.class);
		type(name, R.id.et_mn_name, "小张");
		tap(name, R.id.btn_mn_submit);
		await("name saved", name::isFinishing);
		assertEquals("小张", Server.find("members", "memberId", "10001").s("nickname"));

		tap(info, R.id.img_myhead);
		// tv_photo_xc is the popup's gallery choice. It starts the gallery intent that pickPicture
		// answers.
		tap(popup().getContentView().findViewById(R.id.tv_photo_xc));
		// The picture is one solid colour, 0xff3366cc, so red is 0x33, green 0x66 and blue 0xcc.
		pickPicture(info, picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg"), 0xff3366cc));
		await("avatar saved", () -> ShadowToast.showedToast("头像修改成功"));
		String url = Server.find("members", "memberId", "10001").s("pictureUrl");
		// The uploaded picture's URL is stored both on the member row and in the "logo"
		// preference.
		assertEquals(pref("logo"), url);
		Bitmap stored = stored(url);
		int middle = stored.getPixel(100, 100);
		// The width of 200 comes from the crop intent's outputX, because pickPicture scales the
		// picture to that size.
		assertEquals(200, stored.getWidth());
		// JPEG compression changes colours slightly, so each channel only has to come within 8 of
		// the colour that was given.
		assertTrue("the picture given", Math.abs(Color.red(middle) - 0x33) < 8 && Math.abs(Color.blue(middle) - 0xcc) < 8);

		// The tab screen reads the name and avatar again only when it resumes, so MainActivity is
		// paused and resumed first.
		backTo(main);
		await("my centre", () -> text(center, R.id.tv_my_name).equals("小张")
				&& url.equals(center.findViewById(R.id.img_my_myhead).getTag()));
	}

	@Test
	public void setPaymentPasswordThroughSmsCheck() throws Exception {
		loggedInAs("10004");
		// Before the flow, the haspwd endpoint reports "false" for member 10004, and it reports
		// "true" after it.
		assertEquals("false", scure("scure/member/center/haspwd", "10004", "token10004").getString("data"));
		MainActivity main = launch();
		MyCenterActivity center = (MyCenterActivity) tab(main, R.id.layout_4);
		tap(center, R.id.lay_my_info);
		MyInformationActivity info = next(MyInformationActivity.class);
		tap(info, R.id.lay_info_password);
		ModifyMiMaActivity check = next(ModifyMiMaActivity.class);
		type(check, R.id.et_phone, "13600000000");
		tap(check, R.id.tv_mmm_code);
		// After the code is sent, the send button shows a countdown ending in "s", which is how
		// the test knows the request went through.
		await("code sent", () -> text(check, R.id.tv_mmm_code).endsWith("s"));
		type(check, R.id.et_code, Server.smsCode("13600000000"));
		tap(check, R.id.tv_mmm_true);
		await("code checked", check::isFinishing);

		SetMiMaActivity password = next(SetMiMaActivity.class);
		// The SMS check opens SetMiMaActivity with type "2". The refusal test in AccountRulesTest
		// uses the same extra.
		assertEquals("2", password.getIntent().getStringExtra("type"));
		setPassword(password, "135790");
		await("password set", password::isFinishing);
		assertEquals("支付密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("135790", Server.find("members", "memberId", "10004").s("payPassword"));
		assertEquals("true", scure("scure/member/center/haspwd", "10004", "token10004").getString("data"));
	}

	@Test
	public void applyForRealNameVerification() {
		loggedInAs("10004");
		MainActivity main = launch();
		MyCenterActivity center = (MyCenterActivity) tab(main, R.id.layout_4);
		tap(center, R.id.lay_my_smrz);
		// settle lets the tap's pending work finish before next() looks for the started activity.
		settle();
		AuthenticationActivity auth = next(AuthenticationActivity.class);
		type(auth, R.id.et_name, "赵敏");
		type(auth, R.id.et_phone, "13600000000");
		type(auth, R.id.et_sfznum, "33010619950808123X");
		tap(auth, R.id.tv_true);
		// Name, phone and ID number are filled in but no photos are chosen yet, so the first
		// refusal is about the hand-held ID photo.
		assertEquals("请上传手持身份证照", ShadowToast.getTextOfLatestToast());
		idPhotos(auth);
		tap(auth, R.id.tv_true);
		await("applied", () -> popup().isShowing() && texts(popup().getContentView()).contains("提交成功"));

		Row apply = last("realnames", "10004");
		assertEquals("INIT", apply.s("state"));
		assertEquals("33010619950808123X", apply.s("identityCard"));
		// identityPictures is the comma-separated list of the three uploaded ID photo ids.
		assertEquals(3, apply.s("identityPictures").split(",").length);

		// Tapping the same entry again now shows that the application is waiting for review,
		// instead of opening the form.
		tap(center, R.id.lay_my_smrz);
		await("under review", () -> popup().isShowing() && texts(popup().getContentView()).contains("请耐心等待审核"));
	}

	@Test
	public void applyToBeRegionalAgent() throws Exception {
		loggedInAs("10004");
		// Two coloured pictures and one empty file go into the shared Pictures folder. The empty
		// shop3.jpg is there to test the refusal further down.
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		folder.mkdirs();
		picture(new File(folder, "shop1.jpg"), 0xff4caf50);
		picture(new File(folder, "shop2.jpg"), 0xffff9800);
		new File(folder, "shop3.jpg").createNewFile();
		MainActivity main = launch();
		MyCenterActivity center = (MyCenterActivity) tab(main, R.id.layout_4);
		tap(center, R.id.img_my_cwqd);
		// Tapping the icon shows an offer popup first. Its popw_tv_true button opens the
		// application form.
		await("offer", () -> popup() != null && popup().isShowing());
		tap(popup().getContentView().findViewById(R.id.popw_tv_true));
		RegionalAgentActivity agent = next(RegionalAgentActivity.class);

		tap(agent, R.id.lay_my_address);
		SelectAddressActivity zones = next(SelectAddressActivity.class);
		choose(zones, R.id.lv_province, "浙江省");
		choose(zones, R.id.lv_city, "杭州市");
		choose(zones, R.id.lv_county, "西湖区");
		// answer hands SelectAddressActivity's result back to the agent screen, which then shows
		// the three names joined by "/".
		answer(agent, zones);
		assertEquals("浙江省/杭州市/西湖区", text(agent, R.id.tv_my_address));

		type(agent, R.id.et_name, "赵敏");
		type(agent, R.id.et_phone, "13600000000");
		type(agent, R.id.et_sfznum, "33010619950808123X");
		idPhotos(agent);
		tap(agent, R.id.lay_add);
		tap(popup().getContentView().findViewById(R.id.tv_photo_xc));
		// The shop pictures come from an in-app multi-picker. Its intent carries a "limit" of 5,
		// and the package manager resolves it to the picker's class, which is then started
		// directly.
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("5", pick.getStringExtra("limit"));
		String pickerName = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(pick, 0)
				.activityInfo.name;
		Activity picker = Robolectric.buildActivity(Class.forName(pickerName).asSubclass(Activity.class),
				new Intent(pick)).setup().get();
		ListView list = find(picker.getWindow().getDecorView(), ListView.class);
		// Clicking rows 0, 1 and 2 selects all three files, including the empty one. The first
		// Button on the picker then confirms the choice.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		tap(find(picker.getWindow().getDecorView(), android.widget.Button.class));
		// The picker's result code and intent are forwarded as the result of the agent screen's
		// own request.
		shadowOf(agent).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		LinearLayout shopPictures = agent.findViewById(R.id.lay_img);
		assertEquals(3, shopPictures.getChildCount());

		// the empty picture is refused: the screen says so and can be used again
		tap(agent, R.id.tv_true);
		// The empty file cannot be uploaded, so the application is refused. The screen stays
		// usable for the next attempt.
		await("refused", () -> "请选择要上传的图片".equals(toast()));
		settle();
		// Child 2 is the empty shop3.jpg, so deleting it leaves the two real pictures.
		tap(shopPictures.getChildAt(2).findViewById(R.id.del));
		tap(agent, R.id.tv_true);
		await("applied", () -> popup().isShowing() && texts(popup().getContentView()).contains("提交成功"));
		Row apply = last("agentApplies", "10004");
		assertEquals("INIT", apply.s("state"));
		// The zone id stored for the application is the one for the district picked in
		// SelectAddressActivity.
		assertEquals("330106", apply.s("zoneId"));
		assertEquals(2, apply.s("shopPictures").split(",").length);
		assertEquals(3, apply.s("identityPictures").split(",").length);

		tap(center, R.id.img_my_cwqd);
		await("under review", () -> popup().isShowing() && texts(popup().getContentView()).contains("请耐心等待审核"));
	}

	// ---- the user's moves shared by the jobs

	/** phone + SMS code on the login screen, until it has logged in and closed */
	void logIn(LoginActivity login, String phone) {
		// Types the phone, asks for a code, waits for the countdown, then types the code the
		// server stored.
		type(login, R.id.et_phone, phone);
		tap(login, R.id.tv_send);
		await("code sent", () -> text(login, R.id.tv_send).endsWith("s"));
		type(login, R.id.et_code, Server.smsCode(phone));
		tap(login, R.id.btn_login);
		await("logged in", login::isFinishing);
		// settle runs whatever the finished login posted, so the caller's next() sees the activity
		// that was started afterwards.
		settle();
	}

	/** the 6 digits twice, then 确定 */
	void setPassword(SetMiMaActivity screen, String digits) {
		// Each field is tapped before typing, the way a user would focus it, and only then does 确定
		// submit.
		tap(screen, R.id.et_password1);
		type(screen, R.id.et_password1, digits);
		tap(screen, R.id.et_password2);
		type(screen, R.id.et_password2, digits);
		tap(screen, R.id.tv_set_true);
	}

	/** the three ID photos (hand-held, front, back) from the gallery, each uploaded */
	void idPhotos(Activity screen) {
		// boxes and prefs pair up by index. The box tapped at step i uploads a picture whose id
		// the screen saves under prefs[i].
		int[] boxes = {R.id.lay_scsfz, R.id.lay_sfzzm, R.id.lay_sfzfm};
		String[] prefs = {"ScId", "ZmId", "FmId"};
		for (int i = 0; i < 3; i++) {
			String key = prefs[i];
			// The preference is cleared first, so the wait below can only pass on a new upload id
			// and never on one left from before.
			save(key, "");
			tap(screen, boxes[i]);
			tap(popup().getContentView().findViewById(R.id.tv_photo_xc));
			// Each photo gets its own colour: 0x402000 times i+1 gives 0x402000, 0x804000 and
			// 0xc06000, each made opaque by the 0xff000000 mask.
			pickPicture(screen, picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "id" + i + ".jpg"),
					0xff000000 | (0x402000 * (i + 1))));
			// The saved preference must name a row in the server's pictures table, which shows the
			// upload completed.
			await(key + " uploaded", () -> Server.find("pictures", "id", pref(key)) != null);
		}
		// an ID photo is left neither where every app reads nor in the app's own folder
		assertFalse(new File(Environment.getExternalStorageDirectory(), "te.jpg").exists());
		assertFalse(new File(screen.getExternalFilesDir(null), "te.jpg").exists());
	}

	/** answers the gallery and then the crop screen the screen starts, as Android hands the picture back */
	void pickPicture(Activity screen, File picture) {
		// The gallery intent is taken from the application's queue of started activities, so it
		// must be the next one there.
		Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The gallery's answer is a file Uri pointing to the given picture.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is simulated by decoding the file at the crop intent's data path and scaling it
		// to outputX by outputY. If either extra is missing, the default of 0 makes
		// createScaledBitmap throw.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(crop.getData().getPath()),
				crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		// The cropped bitmap is returned in the "data" extra, the form the screen reads the crop
		// result from.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
	}

	/** a JPEG picture of one colour */
	static File picture(File file, int color) {
		// 320 by 240 pixels, filled with one colour and written as JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (Exception e) {
			// Write failures become AssertionError, so the calling test fails at this point.
			throw new AssertionError(e);
		}
		return file;
	}

	/** taps the list's row showing that name, once the server has filled the list */
	void choose(Activity screen, int listId, String name) {
		ListView list = screen.findViewById(listId);
		// The list is filled from the server, so the test waits until a row shows the name. The
		// position is then looked up again, because the list may have changed during the wait.
		await(name, () -> position(list, name) >= 0);
		int at = position(list, name);
		// The adapter builds a fresh view for the row. The tap only reaches listeners that the
		// adapter itself sets on that view.
		tap(list.getAdapter().getView(at, null, list));
		settle();
	}

	static int position(ListView list, String name) {
		// Returns the first row whose texts contain the name. It returns -1 if the list has no
		// adapter yet or no row matches.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(name))
				return i;
		}
		return -1;
	}

	/** MainActivity left and come back to (the tab screen resumes) */
	void backTo(MainActivity main) {
		// Instrumentation runs onPause and then onResume on the same MainActivity. idle then runs
		// the work that resuming posted.
		Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		android.callActivityOnPause(main);
		android.callActivityOnResume(main);
		idle();
	}

	static List<String> texts(View view) {
		// Start.texts collects the texts under the view into the list it is given.
		return Start.texts(view, new ArrayList<>());
	}

	static Row last(String table, String memberId) {
		// Rows come in table order, so the last one is the newest for that member. With no rows,
		// rows.get(-1) throws IndexOutOfBoundsException.
		List<Row> rows = Server.where(table, "memberId", memberId);
		return rows.get(rows.size() - 1);
	}

	/** the stored picture behind a picture URL */
	static Bitmap stored(String url) {
		// The picture id is whatever follows "id=" in the URL. Its "data" column holds the image
		// as Base64.
		Row p = Server.find("pictures", "id", url.substring(url.indexOf("id=") + 3));
		byte[] bytes = Base64.decode(p.s("data"), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** a scure/* call as the app makes it, with that memberId and token */
	static JSONObject scure(String path, String memberId, String token) throws Exception {
		// memberId and token are concatenated into the query without URL encoding, so they must
		// already be URL-safe.
		HttpURLConnection c = (HttpURLConnection) new URL(Server.MALL + path + "?memberId=" + memberId + "&token="
				+ token).openConnection();
		// The body is read as UTF-8 JSON. The 401 checked by the tests is the JSON "code" field,
		// because an HTTP error status would make getInputStream throw instead.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
