/*
 * Walks the member's wallet and 我的 screens under Robolectric: balances and their logs, points
 * exchange, e-coin transfers and their settlement, withdrawals, invitations, partners and the help
 * pages. Each test logs in as a seeded member, opens 我的 and waits until its nickname matches the
 * server's row, then drives the screens and checks both the shown texts and the server's rows.
 * Server answers arrive asynchronously, so checks on them wait through await or settle before
 * reading toasts, popups or lists. Log rows are read through the list adapter with dates dropped,
 * so only labels and amounts are compared.
 */
package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvatix.taotumall.mycenter.CodeActivity;
import com.alvatix.taotumall.mycenter.ContributeActivity;
import com.alvatix.taotumall.mycenter.DZBDetailsActivity;
import com.alvatix.taotumall.mycenter.DuiHuanActivity;
import com.alvatix.taotumall.mycenter.MoneyDetailsActivity;
import com.alvatix.taotumall.mycenter.MyMoneyActivity;
import com.alvatix.taotumall.mycenter.MyPartnerActivity;
import com.alvatix.taotumall.mycenter.ServiceActivity;
import com.alvatix.taotumall.mycenter.SetActivity;
import com.alvatix.taotumall.mycenter.TouSuActivity;
import com.alvatix.taotumall.mycenter.TranDetailsActivity;
import com.alvatix.taotumall.mycenter.TransferActivity;
import com.alvatix.taotumall.mycenter.WebActivity;
import com.alvatix.taotumall.mycenter.tixian.TiXianActivity;
import com.alvatix.taotumall.mycenter.tixian.ZhiFuBaoActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import taotu.host.Start;
import taotu.server.Row;
import taotu.server.Server;

/** The wallet and what hangs off 我的, run from MainActivity. */
public class WalletJobsTest extends AppHarness {

	/** 我的 shows the member's level; balances on 我的钱包, then the e-coin log, transfers, withdrawals and the points log. */
	@Test
	public void viewWallet() {
		Activity agent = myCenter("10002");
		// Member 10002 shows the agent badge and not the ordinary one.
		await("agent badge", () -> agent.findViewById(R.id.img_my_qd).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, agent.findViewById(R.id.img_my_cwqd).getVisibility());
		Activity center = myCenter("10001");
		await("ordinary member", () -> center.findViewById(R.id.img_my_cwqd).getVisibility() == View.VISIBLE);
		// After 10001's page loads, the stored permission is ordinary.
		assertEquals("ordinary", pref("permission"));

		tap(center, R.id.lay_my_money);
		MyMoneyActivity money = next(MyMoneyActivity.class);
		await("balances", () -> !text(money, R.id.tv_mymoney_dzb).isEmpty());
		assertEquals("1000.00", text(money, R.id.tv_mymoney_dzb));
		assertEquals("200.00", text(money, R.id.tv_mymoney_zkq));
		assertEquals("5000", text(money, R.id.tv_mymoney_jf));

		tap(money, R.id.ray_mymoney_dzb);
		DZBDetailsActivity details = next(DZBDetailsActivity.class);
		ListView list = list(details);
		await("e-coin log", () -> list.getAdapter().getCount() == 2);
		// Newest first: the withdrawal of 200 comes before the 1200 reward.
		assertEquals("[提现到支付宝 -200.00, 合伙人奖励转入电子币 +1200.00]", rows(list, 2).toString());
		tap(details, R.id.lay_1);
		// With no transfers the list is not filled and a toast says so instead.
		await("no transfers", () -> "您还没电子币转让详情".equals(toast()));
		tap(details, R.id.lay_3);
		await("withdrawals", () -> list.getAdapter().getCount() == 1);
		assertEquals("[提现（已到账） -200.00]", rows(list, 2).toString());

		tap(money, R.id.ray_mymoney_jf);
		MoneyDetailsActivity points = next(MoneyDetailsActivity.class);
		assertEquals("积分明细", text(points, R.id.home_msg_tv_title));
		await("points log", () -> list(points).getAdapter().getCount() == 1);
		assertEquals("[购物赠送积分 +5000]", rows(list(points), 2).toString());
	}

	/** more points than held are refused; 1000 points become 500 yuan of coupons, logged on both balances. */
	@Test
	public void exchangePoints() {
		MyMoneyActivity money = myMoney("10001");
		tap(money, R.id.tv__mymoney_dh);
		DuiHuanActivity exchange = next(DuiHuanActivity.class);
		assertEquals("5000分", text(exchange, R.id.tv_jf));
		// 6000 points is more than the 5000 held, so the server refuses it.
		type(exchange, R.id.et_jf, "6000");
		type(exchange, R.id.et_mima, "123456");
		tap(exchange, R.id.show_btn);
		await("more than held", () -> "积分不足，当前积分5000".equals(toast()));
		type(exchange, R.id.et_jf, "1000");
		// The screen works out the coupons before sending: 1000 points at 2 points to 1 yuan is
		// 500.0.
		assertEquals("500.0元", text(exchange, R.id.tv_zkq));
		tap(exchange, R.id.show_btn);
		await("success", () -> popup() != null && shown(popup().getContentView()).contains("积分兑换折扣券成功"));

		Row m = member("10001");
		assertEquals("4000", m.s("integral"));
		// Coupons were 200.00, plus 500 from the exchange, so 700.00.
		assertEquals("700.00", m.s("coupon"));
		// The screen reloads its balances on resume, so calling it directly refreshes them without
		// leaving.
		money.onResume();
		await("balances", () -> text(money, R.id.tv_mymoney_jf).equals("4000"));
		assertEquals("700.00", text(money, R.id.tv_mymoney_zkq));
		tap(money, R.id.ray_mymoney_zkq);
		MoneyDetailsActivity coupons = next(MoneyDetailsActivity.class);
		await("coupon log", () -> list(coupons).getAdapter().getCount() == 2);
		// The exchange is the newest of the two coupon log rows.
		assertEquals("积分兑换折扣券 +500.00", rows(list(coupons), 2).get(0));
	}

	/** the sender's e-coins are held, then reach the receiver when the sender confirms the payment came. */
	@Test
	public void transferElec() {
		MyMoneyActivity money = myMoney("10001");
		tap(money, R.id.tv__mymoney_tran);
		TransferActivity transfer = next(TransferActivity.class);
		type(transfer, R.id.et_phone, "13900000000");
		type(transfer, R.id.et_money, "100");
		type(transfer, R.id.et_mima, "123456");
		tap(transfer, R.id.tv_tran_true);
		await("submitted", () -> popup() != null && shown(popup().getContentView()).contains("您的电子币转让已提交"));
		// The sender's 1000 drops to 900 at once while the receiver still has 800: the money is
		// held, not yet passed on.
		assertEquals("900.00", member("10001").s("elec"));
		assertEquals("800.00", member("10002").s("elec"));

		tap(money, R.id.ray_mymoney_dzb);
		DZBDetailsActivity details = next(DZBDetailsActivity.class);
		tap(details, R.id.lay_1);
		await("transfer listed", () -> list(details).getAdapter().getCount() == 1);
		assertEquals("[转让ID:1 -100.00]", rows(list(details), 2).toString());
		tap(list(details).getAdapter().getView(0, null, list(details)));
		TranDetailsActivity tran = next(TranDetailsActivity.class);
		await("details", () -> text(tran, R.id.tv_stutas).equals("转让处理中"));
		// From the sender's side the other party is 10002, labelled as receiver.
		assertEquals("ID:10002 接收方", text(tran, R.id.tv_ID) + " " + text(tran, R.id.tv_type));
		tap(tran, R.id.tv_ok);
		// Confirming asks again in a popup; the transfer settles only after its confirm button.
		tap(popup().getContentView().findViewById(R.id.popw_tv_true));
		await("confirmed", () -> text(tran, R.id.tv_stutas).equals("成功"));
		assertEquals("确认成功，电子币已转入对方账户", toast());
		assertEquals(View.GONE, tran.findViewById(R.id.tv_ok).getVisibility());
		// Only after confirmation does the receiver go from 800 to 900.
		assertEquals("900.00", member("10002").s("elec"));
		assertEquals("900.00", member("10001").s("elec"));
	}

	/** Transfer rules: cancel gives the money back, only the sender settles, no second settling, who may transfer. */
	@Test
	public void transferRules() {
		MyMoneyActivity money = myMoney("10001");
		// The 300 transfer is the one kept; every later attempt here is refused and leaves no new
		// row.
		transferScreen(money, "13900000000", "300", "123456");
		await("submitted", () -> "INIT".equals(remittance("1")));
		transferScreen(money, "13900000000", "5000", "123456");
		await("more than held", () -> "余额不足".equals(toast()));
		transferScreen(money, "13600000000", "10", "123456");
		// Only the start of the message is fixed, the rest of the toast is not compared.
		await("receiver not verified", () -> toast().startsWith("对方用户还未进行实名认证"));
		transferScreen(money, "13900000000", "10", "654321");
		await("wrong password", () -> "支付密码错误".equals(toast()));
		assertEquals(1, Server.table("remittances").size());
		// 1000 less the held 300 leaves 700.
		assertEquals("700.00", member("10001").s("elec"));

		// the receiver sees it coming in and cannot settle it
		loggedInAs("10002");
		// The money screen is reused; its next request goes out as whoever is logged in now.
		TranDetailsActivity in = tranDetails(money);
		await("receiver's view", () -> text(in, R.id.tv_type).equals("转让方"));
		assertEquals("ID:10001", text(in, R.id.tv_ID));
		assertEquals(View.GONE, in.findViewById(R.id.tv_no).getVisibility());
		// The receiver has no cancel button, so the confirm is called directly to check that the
		// server itself refuses it.
		in.Confirm();
		await("not the receiver's to settle", () -> "只有转让方可以操作".equals(toast()));
		assertEquals("INIT", remittance("1"));

		loggedInAs("10001");
		TranDetailsActivity out = tranDetails(money);
		await("sender's view", () -> text(out, R.id.tv_stutas).equals("转让处理中"));
		tap(out, R.id.tv_no);
		tap(popup().getContentView().findViewById(R.id.popw_tv_true));
		await("cancelled", () -> text(out, R.id.tv_stutas).equals("取消"));
		// Cancelling returns the held 300 to the sender and gives the receiver nothing.
		assertEquals("1000.00", member("10001").s("elec"));
		assertEquals("800.00", member("10002").s("elec"));
		out.Confirm();
		// A settled transfer can't be confirmed afterwards, even by its sender.
		await("settled once", () -> "该转让已处理".equals(toast()));
		assertEquals("800.00", member("10002").s("elec"));

		// a member without real-name verification is sent to verify first
		loggedInAs("10004");
		transferScreen(money, "13900000000", "10", "123456");
		// An unverified sender is stopped before the transfer and offered verification.
		await("verify first", () -> popup() != null && shown(popup().getContentView()).contains("请先进行实名认证"));
		tap(popup().getContentView().findViewById(R.id.tv_notice_true));
		// The verification screen opens with type first.
		assertEquals("first", next(com.alvatix.taotumall.mycenter.AuthenticationActivity.class).getIntent().getStringExtra("type"));
	}

	/** 600 e-coins to Alipay: held at once, listed as 审核中. */
	@Test
	public void withdrawElec() {
		MyMoneyActivity money = myMoney("10001");
		tap(money, R.id.tv_tixian);
		TiXianActivity tixian = next(TiXianActivity.class);
		// The allowed amount is the whole 1000.00 balance.
		assertEquals("1000.00", text(tixian, R.id.tv_allow));
		type(tixian, R.id.et_money, "600");
		tap(tixian, R.id.tv_ok);
		ZhiFuBaoActivity alipay = next(ZhiFuBaoActivity.class);
		type(alipay, R.id.et_name, "张伟");
		type(alipay, R.id.et_code, "zhangwei@example.com");
		tap(alipay, R.id.tv_ok);
		View password = popup().getContentView();
		type(password, R.id.et_password, "123456");
		tap(password.findViewById(R.id.tv_true));
		await("applied", () -> alipay.isFinishing());
		assertEquals("提现申请已提交，请等待审核", toast());
		// 600 is held at once: 1000 less 600 leaves 400 while the request is still under review.
		assertEquals("400.00", member("10001").s("elec"));
		// Index 1 is the new request; index 0 is the earlier withdrawal already in the log.
		Row w = Server.table("withdrawals").get(1);
		assertEquals("alipay zhangwei@example.com 张伟 600.00 INIT",
				w.s("channel") + " " + w.s("account") + " " + w.s("name") + " " + w.s("amount") + " " + w.s("state"));

		tap(money, R.id.ray_mymoney_dzb);
		DZBDetailsActivity details = next(DZBDetailsActivity.class);
		await("logged", () -> list(details).getAdapter().getCount() == 3);
		tap(details, R.id.lay_3);
		// The withdrawal tab lists the new request above the earlier one.
		await("listed", () -> list(details).getAdapter().getCount() == 2);
		assertEquals("提现（审核中） -600.00", rows(list(details), 2).get(0));
	}

	/** Withdrawal rules: the screen's minimum and the balance hold, on both ways out. */
	@Test
	public void withdrawRules() {
		MyMoneyActivity money = myMoney("10001");
		tap(money, R.id.tv_tixian);
		TiXianActivity tixian = next(TiXianActivity.class);
		type(tixian, R.id.et_money, "599");
		tap(tixian, R.id.tv_ok);
		// 599 is below the 600 minimum, so the screen refuses it.
		assertEquals("600起提！", toast());
		type(tixian, R.id.et_money, "1200");
		tap(tixian, R.id.lay_bank);
		tap(tixian, R.id.tv_ok);
		Activity bank = next(com.alvatix.taotumall.mycenter.tixian.BankActivity.class);
		type(bank, R.id.et_bankname, "招商银行");
		type(bank, R.id.et_code, "6225880000000000");
		type(bank, R.id.et_name, "张伟");
		tap(bank, R.id.tv_ok);
		type(popup().getContentView(), R.id.et_password, "123456");
		tap(popup().getContentView().findViewById(R.id.tv_true));
		// 1200 passes the screen's minimum and goes through the bank form, but the server refuses
		// it as more than the 1000 held.
		await("more than held", () -> "余额不足".equals(toast()));
		assertEquals("1000.00", member("10001").s("elec"));
		// The refused bank withdrawal adds no row and holds nothing.
		assertEquals(1, Server.table("withdrawals").size());

		MyMoneyActivity poor = myMoney("10004");
		tap(poor, R.id.tv_tixian);
		TiXianActivity little = next(TiXianActivity.class);
		type(little, R.id.et_money, "600");
		tap(little, R.id.tv_ok);
		// The same 600 is refused for member 10004, with another message.
		assertEquals("提现的电子币没有达到上限！", toast());
	}

	/** the invitation code and the QR code of the share page; no code yet: buy a gift pack first. */
	@Test
	public void inviteFriends() throws Exception {
		Activity center = myCenter("10001");
		tap(center, R.id.lay_my_code);
		CodeActivity code = awaitNext(CodeActivity.class);
		assertEquals("TT10001", text(code, R.id.tv_invitationCode));
		// The QR code is read back from the bitmap's pixels with ZXing, so the check compares the
		// URL it actually encodes.
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.img_erweima)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals(Server.MALL + "m/share?invitaionCode=TT10001", url);
		// The share page itself is fetched to check it carries the same code.
		assertTrue(get(url).contains("邀请码：<b>TT10001</b>"));
		tap(code, R.id.img_weixin);
		tap(code, R.id.img_pyq);
		assertTrue(!code.isFinishing());

		Activity other = myCenter("10004");
		tap(other, R.id.lay_my_code);
		await("no code", () -> popup() != null && shown(popup().getContentView()).contains("请先去首页购买大礼包"));
		// With no code only a popup shows; no screen is started.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** my partners, what one brought in, and removing one. */
	@Test
	public void partners() {
		Activity center = myCenter("10001");
		tap(center, R.id.lay_my_partner);
		MyPartnerActivity partners = awaitNext(MyPartnerActivity.class);
		ListView list = list(partners);
		// The adapter is set only when the answer comes, so the check waits for it to exist before
		// counting.
		await("partners", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View item = list.getAdapter().getView(0, null, list);
		// Name, phone and earned amount are the first three texts of the row.
		assertEquals("[李娜, 13900000000, 30.00元]", shownList(item).subList(0, 3).toString());

		tap(item.findViewById(R.id.item_mypar_in));
		ContributeActivity contribution = next(ContributeActivity.class);
		await("contribution", () -> list(contribution).getAdapter().getCount() == 1);
		assertEquals("[合伙人李娜购买大礼包 +30.00]", rows(list(contribution), 2).toString());

		tap(item.findViewById(R.id.item_mypar_out));
		tap(popup().getContentView().findViewById(R.id.tv_notice_true));
		// Removing the partner empties the list and the partners table and clears the partner's
		// inviter.
		await("removed", () -> list.getAdapter().getCount() == 0);
		assertTrue(Server.table("partners").isEmpty());
		assertEquals("", member("10002").s("inviterId"));
	}

	/** service phone, the explanation pages, the complaint; Set's version and pages. */
	@Test
	public void helpAndService() throws Exception {
		Activity center = myCenter("10001");
		tap(center, R.id.lay_my_service);
		ServiceActivity service = next(ServiceActivity.class);
		await("phone", () -> text(service, R.id.tv_service_call).equals("客服电话400-800-8866"));
		assertEquals("For Android V" + versionName(), text(service, R.id.tv_code));
		tap(service, R.id.tv_service_call);
		// Tapping the number starts a dial intent with the number from the screen.
		assertEquals("tel:400-800-8866", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertPage(service, R.id.lay_bzsm, "保障说明", "7天无理由退货");
		assertPage(service, R.id.lay_tksm, "退款说明", "原路退回");
		assertPage(service, R.id.lay_jygz, "交易规则", "招募合伙人权利");

		tap(service, R.id.lay_tousu);
		TouSuActivity complaint = next(TouSuActivity.class);
		tap(complaint, R.id.tv_submit);
		assertEquals("请输入您要投诉的内容！", toast());
		// An empty complaint is refused on the screen: nothing stored and the screen stays open.
		assertTrue(Server.where("guestbook", "type", "suggest").isEmpty() && !complaint.isFinishing());
		type(complaint, R.id.et_content, "快递太慢了");
		tap(complaint, R.id.tv_submit);
		await("submitted", () -> complaint.isFinishing());
		assertEquals("投诉已提交，我们会尽快处理", toast());
		// A complaint is stored in the guestbook as type suggest, with the member's id.
		Row suggestion = Server.where("guestbook", "type", "suggest").get(0);
		assertEquals("10001 快递太慢了", suggestion.s("memberId") + " " + suggestion.s("content"));

		tap(center, R.id.img_my_set);
		SetActivity set = next(SetActivity.class);
		assertEquals("V" + versionName(), text(set, R.id.tv_version));
		assertPage(set, R.id.lay_set_about, "关于平台", "一元夺宝于一体");
		assertPage(set, R.id.lay_set_help, "使用帮助", "2积分兑换1元");
	}

	// ---- the user's ways there

	/** 我的 of a member, after its data came */
	private Activity myCenter(String memberId) {
		loggedInAs(memberId);
		MainActivity main = launch();
		Activity center = tab(main, R.id.layout_4);
		// A matching nickname shows that this member's data has arrived, not an earlier member's.
		await("我的", () -> text(center, R.id.tv_my_name).equals(member(memberId).s("nickname")));
		return center;
	}

	private MyMoneyActivity myMoney(String memberId) {
		tap(myCenter(memberId), R.id.lay_my_money);
		MyMoneyActivity money = next(MyMoneyActivity.class);
		// Balances come from a request; an empty e-coin field means they have not arrived yet.
		await("balances", () -> !text(money, R.id.tv_mymoney_dzb).isEmpty());
		return money;
	}

	private TransferActivity transferScreen(MyMoneyActivity money, String phone, String amount, String password) {
		tap(money, R.id.tv__mymoney_tran);
		TransferActivity transfer = next(TransferActivity.class);
		type(transfer, R.id.et_phone, phone);
		type(transfer, R.id.et_money, amount);
		type(transfer, R.id.et_mima, password);
		tap(transfer, R.id.tv_tran_true);
		// Lets the server answer so the caller's toast or popup check finds it.
		settle();
		return transfer;
	}

	/** the first transfer of the list, opened */
	private TranDetailsActivity tranDetails(MyMoneyActivity money) {
		tap(money, R.id.ray_mymoney_dzb);
		DZBDetailsActivity details = next(DZBDetailsActivity.class);
		tap(details, R.id.lay_1);
		// Transfers load asynchronously, so the first row is tapped only once some exist.
		await("transfers", () -> list(details).getAdapter().getCount() > 0);
		tap(list(details).getAdapter().getView(0, null, list(details)));
		return next(TranDetailsActivity.class);
	}

	private <T extends Activity> T awaitNext(Class<T> type) {
		// For screens started only after a server answer, waits until the intent is queued before
		// taking it.
		await(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(type);
	}

	private void assertPage(Activity from, int id, String title, String content) throws Exception {
		tap(from, id);
		WebActivity web = next(WebActivity.class);
		assertEquals(title, text(web, R.id.tv_title));
		String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		// The page is fetched over HTTP rather than read from the web view, so its HTML can be
		// checked.
		String page = get(url);
		assertTrue(url + " shows " + title, page.contains("<h1>" + title + "</h1>") && page.contains(content));
	}

	// ---- reading

	private static ListView list(Activity screen) {
		// The list sits inside the pull-to-refresh layout, which hands out its inner view.
		return (ListView) ((com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout) screen
				.findViewById(R.id.refreahview)).getPullableView();
	}

	/** the first n texts of each row as the list's adapter makes it */
	private static List<String> rows(ListView list, int n) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			List<String> texts = shownList(row);
			// Dates are dropped so rows compare the same on any day; a row with fewer than n texts
			// is kept whole.
			texts.removeIf(t -> t.matches("\\d{4}-\\d{2}-\\d{2}"));
			out.add(String.join(" ", texts.subList(0, Math.min(n, texts.size()))));
		}
		return out;
	}

	private static List<String> shownList(View view) {
		return Start.texts(view, new ArrayList<>());
	}

	private static String shown(View view) {
		return String.join("\n", shownList(view));
	}

	private static Row member(String memberId) {
		return Server.find("members", "memberId", memberId);
	}

	private static String remittance(String id) {
		Row r = Server.find("remittances", "id", id);
		// null when no remittance with this id exists, otherwise its state.
		return r == null ? null : r.s("state");
	}

	private static String versionName() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The version the app's package reports, which the screens print after V.
		return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The body is read as UTF-8 because the pages hold Chinese text.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
