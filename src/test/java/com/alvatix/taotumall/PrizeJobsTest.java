/*
 * Drives the lottery prize, share, wallet, red-packet, message and guide screens end to end under
 * Robolectric and checks both what each screen shows and the rows that `Server` holds afterwards.
 * Each test reaches its screen through `lotteryHome` or `open`, which store the lottery home
 * screen in `home`; any later tap on `home` needs one of them to have run first. List contents are
 * read by building each row with the list's own adapter and joining the texts in it, so assertions
 * match on visible words. Server rows are read with `prize` and `member` right after the screens
 * act, and a few tests set row fields before acting.
 */
package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.mycenter.AddressActivity;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.one.ShaiDanDetailsActivity;
import com.alvatix.taotumall.one.WangQiShaiDanActivity;
import com.alvatix.taotumall.one.five.BaoKuDetailsActivity;
import com.alvatix.taotumall.one.five.DuoBBXCActivity;
import com.alvatix.taotumall.one.five.DuoBaoBiActivity;
import com.alvatix.taotumall.one.five.ECardActivity;
import com.alvatix.taotumall.one.five.FaHuoSuccessActivity;
import com.alvatix.taotumall.one.five.MyBaoKuActivity;
import com.alvatix.taotumall.one.five.MyHongbaoActivity;
import com.alvatix.taotumall.one.five.OneMsgActivity;
import com.alvatix.taotumall.one.five.OneMsgDetailsActivity;
import com.alvatix.taotumall.one.five.OneWuLiuActivity;
import com.alvatix.taotumall.one.five.PhoneCZActivity;
import com.alvatix.taotumall.one.five.ShaiDanGuiZeActivity;
import com.alvatix.taotumall.one.five.ShaiDanNextActivity;
import com.alvatix.taotumall.one.one.DuoBaoZhiNanActivity;
import com.alvatix.taotumall.one.one.MiaoKaiDuoBaoActivity;
import com.alvatix.taotumall.utils.WinningDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import taotu.host.Start;
import taotu.picker.MultiPickActivity;
import taotu.server.Row;
import taotu.server.Server;

/** The prizes the draws give, from MainActivity against the replacement server. */
public class PrizeJobsTest extends AppHarness {

	/** a new win is told once, on the first screen; the vault lists every prize with what it offers */
	@Test
	public void aWinIsToldOnceAndTheVaultShowsThePrizes() {
		prize("4").set("winNotified", "N");
		loggedInAs("10001");
		launch();
		await("the win notice", () -> dialog() instanceof WinningDialog && dialog().isShowing());
		assertEquals("Y", prize("4").s("winNotified"));
		// The notice's `iv_bt` button leads straight into the vault screen.
		tap(dialog().findViewById(R.id.iv_bt));
		MyBaoKuActivity vault = next(MyBaoKuActivity.class);
		// `count` gives -1 until the list has an adapter, so waiting for 7 waits for the vault's
		// load and not just for the screen.
		await("the vault", () -> count(vault) == 7);
		// `shown` joins the row's texts with "|", so the `contains` checks match fragments of one
		// row and not neighbouring rows.
		String card = shown(row(list(vault), "购物E卡"));
		assertTrue(card, card.contains("[第1期] 购物E卡 200元") && card.contains("幸运号码:10000088") && card.contains("夺宝充值")
				&& card.contains("获取卡密"));
		assertTrue(shown(row(list(vault), "100元手机话费")).contains("充值手机"));
		assertTrue(shown(row(list(vault), "中石化加油卡")).contains("充值油卡"));
		assertTrue(shown(row(list(vault), "智能扫地机器人")).contains("发货"));
		assertTrue(shown(row(list(vault), "50元话币")).contains("绑定手机"));
		assertTrue(shown(row(list(vault), "国产旗舰")).contains("晒单"));
		assertTrue(shown(row(list(vault), "足金转运珠")).contains("已晒单"));
		// The filter tabs narrow the same seven prizes: `tv_daifahuo` to 2, `tv_daishaidan` to 1
		// and `tv_daishouhuo` to none.
		tap(vault, R.id.tv_daifahuo);
		await("to send", () -> count(vault) == 2);
		tap(vault, R.id.tv_daishaidan);
		await("to share", () -> count(vault) == 1);
		assertTrue(shown(row(list(vault), "国产旗舰")).contains("晒单"));
		tap(vault, R.id.tv_daishouhuo);
		// An empty result is checked only after pending work has run, so a load still in flight
		// cannot decide it.
		settle();
		assertEquals(0, count(vault));

		// Back on `tv_all`, the full seven must return before a row is picked.
		tap(vault, R.id.tv_all);
		await("the vault", () -> count(vault) == 7);
		// A tap on the row itself, not one of its buttons, opens the prize details.
		tap(row(list(vault), "购物E卡"));
		BaoKuDetailsActivity details = next(BaoKuDetailsActivity.class);
		await("the prize's offers", () -> text(details, R.id.tv_b).equals("获取卡密"));
		assertEquals("夺宝充值", text(details, R.id.tv_a));
		assertEquals("京东E卡", text(details, R.id.tv_title));

		// The flag is "Y" by now, so a second launch must leave the notice closed.
		launch();
		settle();
		assertFalse(dialog().isShowing());
	}

	/** a physical prize goes to a chosen address, is tracked and confirmed */
	@Test
	public void aPhysicalPrizeIsShippedTrackedAndReceived() {
		MyBaoKuActivity vault = open(R.id.tv_baoku, MyBaoKuActivity.class);
		await("the vault", () -> count(vault) == 7);
		// On the robot row, `tv_4` opens the shipping screen.
		tap(row(list(vault), "智能扫地机器人").findViewById(R.id.tv_4));
		OneWuLiuActivity order = next(OneWuLiuActivity.class);
		assertEquals("确认发货", text(order, R.id.tv_ok));
		// Confirming before an address is chosen must be refused with a toast and must not close
		// the screen.
		tap(order, R.id.tv_ok);
		assertEquals("请选择收货地址", toast());
		// The address whose row shows this street is chosen; its name then appears in `tv_name`.
		chooseAddress(order, "文三路90号");
		await("the address", () -> text(order, R.id.tv_name).equals("张建国"));
		tap(order, R.id.tv_ok);
		await("shipped", order::isFinishing);
		FaHuoSuccessActivity done = next(FaHuoSuccessActivity.class);
		assertEquals("发货成功", text(done, R.id.tv_notic));
		assertEquals("张建国", text(done, R.id.tv_name));
		// The prize is read once after shipping; its `expressNo` links it to the `shipments` row
		// checked at the end.
		Row p = prize("5");
		assertEquals("2", p.s("stx"));
		assertEquals("2", p.s("addressId"));

		// The shipped prize now sits under `tv_daishouhuo` as the only row.
		tap(vault, R.id.tv_daishouhuo);
		await("to receive", () -> count(vault) == 1);
		// On the same row, `tv_3` now opens tracking instead of shipping.
		tap(row(list(vault), "智能扫地机器人").findViewById(R.id.tv_3));
		OneWuLiuActivity parcel = next(OneWuLiuActivity.class);
		ListView steps = parcel.findViewById(R.id.lv);
		await("the parcel", () -> steps.getAdapter() != null && steps.getAdapter().getCount() == 1);
		assertTrue(shown(row(steps, "已揽收")).contains("顺丰速运"));
		assertEquals("物流进程：", text(parcel, R.id.tv_wuliu));
		// `tv_ok` here confirms receipt; the test expects `stx` to move from "2" to "3" and the
		// shipment's `state` to become "3".
		tap(parcel, R.id.tv_ok);
		await("received", parcel::isFinishing);
		assertEquals("确认收货成功", toast());
		assertEquals("3", prize("5").s("stx"));
		assertEquals("3", Server.find("shipments", "num", p.s("expressNo")).s("state"));
	}

	/** a phone-credit prize tops up a phone, an oil-card prize an oil card; a wrong phone number is refused */
	@Test
	public void prizesTopUpAPhoneAndAnOilCard() {
		MyBaoKuActivity vault = open(R.id.tv_baoku, MyBaoKuActivity.class);
		await("the vault", () -> count(vault) == 7);
		tap(row(list(vault), "100元手机话费").findViewById(R.id.tv_4));
		PhoneCZActivity phone = next(PhoneCZActivity.class);
		type(phone, R.id.et_phone, "1390000");
		tap(phone, R.id.tv_ok);
		assertEquals("请输入手机号码格式不正确！", toast());
		type(phone, R.id.et_phone, "13912345678");
		tap(phone, R.id.tv_ok);
		await("topped up", phone::isFinishing);
		assertEquals("充值成功", toast());
		// Both `rechargeStatus` and `rechargeType` are expected to be "1" after a phone top-up.
		Row p = prize("2");
		assertEquals("1", p.s("rechargeStatus"));
		assertEquals("1", p.s("rechargeType"));
		tap(vault, R.id.tv_all);
		await("the vault", () -> count(vault) == 7);
		assertTrue(shown(row(list(vault), "100元手机话费")).contains("您已成功充值100.00元话费"));
		tap(row(list(vault), "100元手机话费"));
		BaoKuDetailsActivity details = next(BaoKuDetailsActivity.class);
		// The details show the topped-up phone in `tv_11`, and the only offer left is to share.
		await("the phone topped up", () -> text(details, R.id.tv_11).equals("13912345678"));
		assertEquals("晒单", text(details, R.id.tv_ok));

		// The vault stays open behind the details, so its list can still be tapped to open a
		// second details screen.
		tap(row(list(vault), "中石化加油卡"));
		BaoKuDetailsActivity oil = next(BaoKuDetailsActivity.class);
		await("the prize's offers", () -> text(oil, R.id.tv_b).equals("充值油卡"));
		tap(oil, R.id.tv_b);
		PhoneCZActivity card = next(PhoneCZActivity.class);
		type(card, R.id.et_youka, "1000113300012345678");
		type(card, R.id.et_phone, "13800000000");
		type(card, R.id.et_name, "张伟");
		tap(card, R.id.tv_ok);
		await("topped up", card::isFinishing);
		p = prize("3");
		assertEquals("1", p.s("rechargeStatus"));
		assertEquals("1000113300012345678", p.s("sinopecCardNo"));
		assertEquals("张伟", p.s("gasCardName"));

		settle(); // the vault's loads come back before it is asked again
		prize("2").set("rechargeStatus", "2"); // the top-up shared, as a share post leaves it
		tap(vault, R.id.tv_all);
		// Both the count and the row text are awaited, because the old list already has seven rows
		// and only the reloaded one shows "已晒单".
		await("the shared top-up", () -> count(vault) == 7 && shown(row(list(vault), "100元手机话费")).contains("已晒单"));
		assertTrue(shown(row(list(vault), "100元手机话费")).contains("您已成功充值100.00元话费"));
	}

	/** a prize becomes lottery coins once the pay password is right; the coins and the record show */
	@Test
	public void aPrizeBecomesLotteryCoins() {
		MyBaoKuActivity vault = open(R.id.tv_baoku, MyBaoKuActivity.class);
		await("the vault", () -> count(vault) == 7);
		// A wrong pay password must leave the balance at 100.
		coins(vault, "654321");
		await("refused", () -> "支付密码错误".equals(toast()));
		assertEquals("100", member().s("coin"));
		// The right password turns the 200元 E-card into coins, so the balance goes from 100 to 300
		// and `giftcardStatus` becomes "2".
		coins(vault, "123456");
		await("taken", () -> "充值成功".equals(toast()));
		assertEquals("300", member().s("coin"));
		assertEquals("2", prize("4").s("giftcardStatus"));
		await("the vault", () -> count(vault) == 7);
		assertTrue(shown(row(list(vault), "购物E卡")).contains("您已成功充值200元夺宝币"));

		// `home` was set by `open`, so the lottery home is still there to reach the wallet from.
		tap(home, R.id.tv_duobaobi);
		DuoBaoBiActivity wallet = next(DuoBaoBiActivity.class);
		ListView lv = wallet.findViewById(R.id.lv);
		// `rows` gives one string for the whole list, so the wait ends once any row shows the
		// recharge record.
		await("the records", () -> rows(lv).contains("充值卡充值"));
		assertTrue(shown(row(lv, "夺宝币")).contains("300"));
		assertTrue(shown(row(lv, "充值卡充值")).contains("+200元"));
	}

	/** an e-card prize, after the SMS check, shows its card number, password and expiry */
	@Test
	public void anECardPrizeShowsItsCard() {
		MyBaoKuActivity vault = open(R.id.tv_baoku, MyBaoKuActivity.class);
		await("the vault", () -> count(vault) == 7);
		tap(row(list(vault), "购物E卡").findViewById(R.id.tv_4));
		// The SMS check opens as a popup; `tv_ok` is first tapped with no code entered, and only
		// then is a code asked for with `tv_code`.
		View check = popup().getContentView();
		tap(check.findViewById(R.id.tv_ok));
		tap(check.findViewById(R.id.tv_code));
		// `Server.smsCode` stays null until the app has asked for a code for that phone.
		await("the SMS", () -> Server.smsCode("13800000000") != null);
		type(check, R.id.et_code, Server.smsCode("13800000000"));
		tap(check.findViewById(R.id.tv_ok));
		await("checked", () -> !popup().isShowing());
		ECardActivity card = next(ECardActivity.class);
		await("the card", () -> text(card, R.id.tv_num).equals("8800201612010001"));
		assertEquals("K7Q2-9XM4-PL3W-8DZ5", text(card, R.id.tv_pass));
		assertEquals("2029-12-31", text(card, R.id.tv_time));
		// This is the older `android.text.ClipboardManager`, whose `getText` gives what the copy
		// buttons put there.
		ClipboardManager clipboard = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		tap(card, R.id.tv_khao);
		// The toast and the clipboard are joined with "|", so one assertion checks both after each
		// copy.
		assertEquals("卡号复制成功|8800201612010001", toast() + "|" + clipboard.getText());
		tap(card, R.id.tv_kmi);
		assertEquals("卡密复制成功|K7Q2-9XM4-PL3W-8DZ5", toast() + "|" + clipboard.getText());
		// Viewing the card sets `giftcardStatus` to "1", while taking it as coins sets "2"; the
		// card row must also carry the prize's `orderId`.
		assertEquals("1", prize("4").s("giftcardStatus"));
		assertEquals(prize("4").s("orderId"), Server.find("giftCards", "cardNo", "8800201612010001").s("orderId"));
	}

	/** a package prize is bound to a phone at an address and confirmed; a wrong phone is refused */
	@Test
	public void aPackagePrizeIsBoundToAPhone() {
		MyBaoKuActivity vault = open(R.id.tv_baoku, MyBaoKuActivity.class);
		await("the vault", () -> count(vault) == 7);
		// On the 50元话币 row, `tv_3` opens the binding form, a reuse of the shipping screen titled
		// "绑定".
		tap(row(list(vault), "50元话币").findViewById(R.id.tv_3));
		OneWuLiuActivity bind = next(OneWuLiuActivity.class);
		assertEquals("绑定", text(bind, R.id.tv_title));
		chooseAddress(bind, "科苑路15号");
		await("the address", () -> text(bind, R.id.tv_name).equals("张伟"));
		// A seven-digit phone is refused, and `stx` must stay "5", showing nothing was saved.
		type(bind, R.id.et_phone, "1370000");
		tap(bind, R.id.tv_ok);
		await("refused", () -> "手机号码格式不正确".equals(toast()));
		assertEquals("5", prize("6").s("stx"));
		type(bind, R.id.et_phone, "13700001111");
		tap(bind, R.id.tv_ok);
		await("bound and confirmed", bind::isFinishing);
		Row p = prize("6");
		assertEquals("13700001111", p.s("bangPhone"));
		// The 科苑路15号 address is stored as `addressId` "1", while 文三路90号 gives "2" in the shipping
		// test.
		assertEquals("1", p.s("addressId"));
		assertEquals("3", p.s("stx"));
	}

	/** a received prize is shared with text and two pictures from the picker; the share then shows in my share list */
	@Test
	public void aPrizeIsSharedWithPictures() throws Exception {
		// Two 40×40 JPEGs are written to the public Pictures directory so the picker has files at
		// list positions 0 and 1.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		for (String name : new String[] {"a.jpg", "b.jpg"}) {
			try (FileOutputStream out = new FileOutputStream(new File(pictures, name))) {
				Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		MyBaoKuActivity vault = open(R.id.tv_baoku, MyBaoKuActivity.class);
		await("the vault", () -> count(vault) == 7);
		tap(vault, R.id.tv_daishaidan);
		await("to share", () -> count(vault) == 1);
		tap(row(list(vault), "国产旗舰").findViewById(R.id.tv_4));
		ShaiDanGuiZeActivity rules = next(ShaiDanGuiZeActivity.class);
		await("the rules", () -> text(rules, R.id.tv_content).contains("不少于15个字"));
		tap(rules, R.id.tv_ok);
		ShaiDanNextActivity post = next(ShaiDanNextActivity.class);
		type(post, R.id.et_content, "手机收到了");
		tap(post, R.id.tv_ok);
		assertEquals("内容不得少于15个字符", toast());
		String words = "一元中了旗舰手机，运行流畅，拍照清晰，感谢淘图商城！";
		type(post, R.id.et_content, words);
		tap(post, R.id.tv_ok);
		// Text alone is not enough: at least one picture is required.
		assertEquals("请至少上传一张片", toast());
		tap(post, R.id.lay_add);
		// `tv_photo_xc` starts the picker by intent; Robolectric only records that start, so the
		// picker is built by hand from the same intent.
		tap(popup().getContentView().findViewById(R.id.tv_photo_xc));
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MultiPickActivity picker = Robolectric.buildActivity(MultiPickActivity.class, new Intent(pick)).setup().get();
		ListView files = find(picker.getWindow().getDecorView(), ListView.class);
		// Positions 0 and 1 select both pictures, and the picker's Button returns them.
		files.performItemClick(null, 0, 0);
		files.performItemClick(null, 1, 1);
		tap(find(picker.getWindow().getDecorView(), Button.class));
		// The picker's result is handed back to the share screen by hand, and `idle` lets the
		// screen add the two pictures.
		shadowOf(post).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		idle();
		assertEquals(2, ((ViewGroup) post.findViewById(R.id.lay_img)).getChildCount());
		tap(post, R.id.tv_ok);
		await("shared", post::isFinishing);
		assertEquals("晒单成功", toast());
		// The new share is expected to be `shareOrders` row "3" with the typed text and two
		// pictures, and prize 1's `stx` becomes "7".
		Row share = Server.find("shareOrders", "id", "3");
		assertEquals(words, share.s("description"));
		assertEquals(2, ((List<?>) share.get("pictruesx")).size());
		assertEquals("7", prize("1").s("stx"));

		tap(home, R.id.tv_sdjilu);
		WangQiShaiDanActivity mine = next(WangQiShaiDanActivity.class);
		// My share list grows from one share to two.
		await("my shares", () -> count(mine) == 2);
		assertTrue(shown(row(list(mine), words)).contains("[第1期] "));
	}

	/** everybody's shares (夺宝笔记), mine (晒单记录) and a goods' (往期晒单), each opened in full */
	@Test
	public void sharesAreListedAndOpened() {
		lotteryHome();
		tap(home, R.id.tv_biji);
		WangQiShaiDanActivity notes = next(WangQiShaiDanActivity.class);
		await("all shares", () -> count(notes) == 2);
		// Row 0 is built directly to check that the list starts with 李娜's share.
		assertTrue(shown(list(notes).getAdapter().getView(0, null, list(notes))).contains("李娜"));
		tap(row(list(notes), "李娜"));
		ShaiDanDetailsActivity share = next(ShaiDanDetailsActivity.class);
		await("the share", () -> text(share, R.id.tv_name).equals("李娜"));
		assertEquals("[第2期] ", text(share, R.id.tv_eventno));
		assertEquals("足金转运珠 1g", text(share, R.id.tv_eventtitle));
		assertEquals(2, ((ViewGroup) share.findViewById(R.id.lay_pics)).getChildCount());
		tap(share, R.id.tv_go);
		// `peekNextStartedActivity` waits without consuming, and `getNextStartedActivity` then
		// takes the intent, whose `categoryId` must be "7".
		await("the latest period", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("7", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("categoryId"));

		// Tab 5 comes first because `tv_sdjilu` is under 我的.
		tap(home, R.id.tv_tab5);
		tap(home, R.id.tv_sdjilu);
		WangQiShaiDanActivity mine = next(WangQiShaiDanActivity.class);
		await("my shares", () -> count(mine) == 1);
		tap(row(list(mine), "张伟"));
		ShaiDanDetailsActivity own = next(ShaiDanDetailsActivity.class);
		await("the share", () -> text(own, R.id.tv_content).startsWith("第一次中奖"));
		// On a share of my own, the `tv_go` link is hidden.
		assertEquals(View.GONE, own.findViewById(R.id.tv_go).getVisibility());

		// OneGoodsDetailsActivity's 往期晒单 of goods 7, 1-yuan and 10-yuan series
		WangQiShaiDanActivity past = Robolectric.buildActivity(WangQiShaiDanActivity.class, new Intent(home, WangQiShaiDanActivity.class)
				.putExtra("type", 0).putExtra("goodsId", "7").putExtra("eventType", "1")).setup().get();
		// Goods 7 with `eventType` "1" has two shares.
		await("the goods' shares", () -> count(past) == 2);
		// With `eventType` "2" the same goods has none; an empty list cannot be awaited by count
		// alone, so `settle` runs before the check.
		WangQiShaiDanActivity none = Robolectric.buildActivity(WangQiShaiDanActivity.class, new Intent(home, WangQiShaiDanActivity.class)
				.putExtra("type", 0).putExtra("goodsId", "7").putExtra("eventType", "2")).setup().get();
		settle();
		assertEquals(0, count(none));
	}

	/** a coin recharge needs an amount; the WeChat and Alipay stand-ins never pay, so the coins stay and the bills wait */
	@Test
	public void aCoinRechargeStaysUnpaid() {
		DuoBaoBiActivity wallet = open(R.id.tv_duobaobi, DuoBaoBiActivity.class);
		ListView lv = wallet.findViewById(R.id.lv);
		await("the balance", () -> rows(lv).contains("100"));
		// The first row holds the balance, and its `tv_ok` opens the recharge screen.
		tap(lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_ok));
		DuoBBXCActivity recharge = next(DuoBBXCActivity.class);
		GridView amounts = recharge.findViewById(R.id.gv);
		await("the amounts", () -> amounts.getAdapter() != null && amounts.getAdapter().getCount() == 4);
		tap(recharge, R.id.tv_ok);
		assertEquals("请选择充值金额", toast());
		// The first amount is the one that becomes 50.00 in both bills.
		tap(amounts.getAdapter().getView(0, null, amounts));
		tap(recharge, R.id.tv_ok);
		await("WeChat asked", () -> "支付跳转中".equals(toast()));
		// After the WeChat answer, the screen must stay open with "充值失败".
		weChatAnswers(recharge);
		assertEquals("充值失败", toast());
		assertFalse(recharge.isFinishing());
		// `lay_2` switches the channel, which the second bill records as "alipay"; this time the
		// screen closes with "支付失败".
		tap(recharge, R.id.lay_2);
		tap(recharge, R.id.tv_ok);
		await("the payment", recharge::isFinishing);
		assertEquals("支付失败", toast());
		assertEquals("100", member().s("coin"));
		List<Row> bills = Server.where("bills", "memberId", "10001");
		// Bills come back in creation order, both for 50.00 and still "WAITING", while the coin
		// balance stays at 100.
		assertEquals("weixin|50.00|WAITING", bills.get(0).s("channel") + "|" + bills.get(0).s("amount") + "|" + bills.get(0).s("state"));
		assertEquals("alipay|50.00|WAITING", bills.get(1).s("channel") + "|" + bills.get(1).s("amount") + "|" + bills.get(1).s("state"));
	}

	/** usable red packets apart from used or expired ones; 立即使用 leads to 新手村 or the lottery home */
	@Test
	public void redPacketsAreSortedAndUsed() {
		MyHongbaoActivity packets = open(R.id.tv_hongbao, MyHongbaoActivity.class);
		ListView lv = packets.findViewById(R.id.lv);
		// The usable tab lists two packets.
		await("usable packets", () -> rows(lv).contains("新手红包"));
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(shown(row(lv, "满20人次可用")).contains("参与达到20人次可用("));
		// `tv_has` switches to used or expired packets, which are also two.
		tap(packets, R.id.tv_has);
		await("used or expired packets", () -> rows(lv).contains("充值红包"));
		assertTrue(rows(lv).contains("满10人次可用"));
		assertEquals(2, lv.getAdapter().getCount());
		tap(packets, R.id.tv_now);
		await("usable packets", () -> rows(lv).contains("新手红包"));
		tap(row(lv, "新手红包").findViewById(R.id.tv_go));
		Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MiaoKaiDuoBaoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(0, it.getIntExtra("type", -1));
		tap(row(lv, "满20人次可用").findViewById(R.id.tv_go));
		it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OneHomeActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(1, it.getIntExtra("type", -1));
	}

	/** lottery messages, newest first; one read in full is read; chosen ones are deleted */
	@Test
	public void messagesAreReadAndDeleted() {
		OneMsgActivity box = open(R.id.tv_msg, OneMsgActivity.class);
		ListView lv = list(box);
		await("the messages", () -> count(box) == 2);
		// Row 0 is built directly to check the newest message comes first.
		assertTrue(shown(lv.getAdapter().getView(0, null, lv)).contains("新手红包已到账"));
		tap(row(lv, "新手红包已到账"));
		OneMsgDetailsActivity msg = next(OneMsgDetailsActivity.class);
		await("the message", () -> text(msg, R.id.tv_titl).equals("新手红包已到账"));
		assertEquals("5元新手红包已放入您的账户，新手村商品可用。", text(msg, R.id.tv_content));
		// Opening message "2" sets its `isNodify` to "1" on the server.
		assertEquals("1", Server.find("oneMessages", "id", "2").s("isNodify"));
		tap(box, R.id.tv_right);
		// With nothing chosen, delete is refused with a toast.
		tap(box, R.id.tv_ok);
		assertEquals("请选择要删除的消息", toast());
		// A tap on this row chooses it for deletion.
		tap(row(lv, "欢迎参加一元夺宝"));
		tap(box, R.id.tv_ok);
		await("deleted", () -> "删除成功".equals(toast()) && count(box) == 1);
		// The server keeps only one message for member 10001.
		assertEquals(1, Server.where("oneMessages", "userId", "10001").size());
		assertTrue(rows(lv).contains("新手红包已到账"));
	}

	/** the guide pages (types 1–3) answer what DuoBaoZhiNanActivity loads */
	@Test
	public void theGuidePagesAnswer() throws Exception {
		lotteryHome();
		tap(home, R.id.tv_zhinan);
		DuoBaoZhiNanActivity guide = next(DuoBaoZhiNanActivity.class);
		assertEquals("夺宝指南", text(guide, R.id.tv_title));
		// `page` fetches the URL the WebView loaded, so the text comes from the server, not from
		// the view.
		assertTrue(page(guide).contains("每购买1人次获得1个夺宝号码"));
		// nothing in the app opens types 2 and 3
		for (String[] t : new String[][] {{"2", "夺宝说明", "数值A"}, {"3", "用户保障说明", "全额退回"}}) {
			DuoBaoZhiNanActivity other = Robolectric.buildActivity(DuoBaoZhiNanActivity.class,
					new Intent(home, DuoBaoZhiNanActivity.class).putExtra("type", t[0])).setup().get();
			assertEquals(t[1], text(other, R.id.tv_title));
			// The page must carry its title in an `<h1>` as well as the fragment.
			String html = page(other);
			assertTrue(html, html.contains("<h1>" + t[1] + "</h1>") && html.contains(t[2]));
		}
	}

	// ---- the user's moves

	private OneHomeActivity home;

	/** MainActivity → centre button → 一元夺宝, logged in as 10001 */
	private void lotteryHome() {
		// The login is set before launch so the first screen opens as member 10001.
		loggedInAs("10001");
		MainActivity main = launch();
		// The centre image opens a popup, and its `tv_1` leads to the lottery home.
		tap(main, R.id.img_one);
		tap(popup().getContentView().findViewById(R.id.tv_1));
		// Tests that tap `home` later rely on this assignment.
		home = next(OneHomeActivity.class);
	}

	/** the lottery home → tab 5 我的 → one of its entries */
	private <T extends Activity> T open(int entry, Class<T> type) {
		lotteryHome();
		// Tab 5 is 我的, and the entries passed to `open` are on it.
		tap(home, R.id.tv_tab5);
		tap(home, entry);
		return next(type);
	}

	/** 选择地址 → AddressActivity → the address showing this text, handed back */
	private void chooseAddress(OneWuLiuActivity screen, String text) {
		// `tv_left_1` on the shipping or binding screen opens the address book.
		tap(screen, R.id.tv_left_1);
		AddressActivity book = next(AddressActivity.class);
		// The address list sits inside a PullToRefreshLayout with id `refresh`, unlike the
		// `refreahview` used by `list`.
		ListView addresses = (ListView) ((PullToRefreshLayout) book.findViewById(R.id.refresh)).getPullableView();
		// Member 10001 has two addresses.
		await("the addresses", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2);
		tap(row(addresses, text));
		answer(screen, book);
	}

	/** the vault's e-card taken as coins: 夺宝充值 → 充值 → the pay password */
	private void coins(MyBaoKuActivity vault, String password) {
		// On the E-card row, `tv_3` asks for confirmation before the pay password popup replaces
		// it.
		tap(row(list(vault), "购物E卡").findViewById(R.id.tv_3));
		tap(popup().getContentView().findViewById(R.id.tv_notice_true));
		// The popup is awaited until it holds `et_password`, since the confirmation popup showing
		// first has no such field.
		await("the password", () -> popup().getContentView().findViewById(R.id.et_password) != null);
		View pw = popup().getContentView();
		type(pw, R.id.et_password, password);
		tap(pw.findViewById(R.id.tv_true));
	}

	private static String rows(ListView lv) {
		// Every row is joined with a newline; with no adapter the loop runs zero times and the
		// result is empty.
		StringBuilder all = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			all.append(shown(lv.getAdapter().getView(i, null, lv))).append('\n');
		return all.toString();
	}

	/** the page the screen's WebView loads, as the server answers it */
	private static String page(Activity screen) throws Exception {
		// Robolectric's WebView shadow records the last URL loaded into `R.id.web`.
		String url = shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			// The whole response is read and decoded as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Row member() {
		// The member's row holds `coin`, the balance checked in the wallet tests.
		return Server.find("members", "memberId", "10001");
	}

	private static ListView list(Activity screen) {
		// Screens using `refreahview` wrap their list in a PullToRefreshLayout, and the ListView
		// is its pullable view.
		return (ListView) ((PullToRefreshLayout) screen.findViewById(R.id.refreahview)).getPullableView();
	}

	private static int count(Activity screen) {
		ListView lv = list(screen);
		// -1 keeps "not yet loaded" apart from an empty list.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/** the list's row showing this text, made as the list makes it */
	private static View row(ListView lv, String text) {
		// Each row is built fresh with a null convertView, so the returned view is the adapter's
		// own, not one on screen; the first row whose texts contain `text` wins.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (shown(v).contains(text))
				return v;
		}
		// A missing row fails the test by name instead of returning null.
		throw new AssertionError("no row shows " + text);
	}

	private static String shown(View v) {
		// `Start.texts` collects the texts under `v` into the list, which is then joined with "|".
		return String.join("|", Start.texts(v, new ArrayList<String>()));
	}

	private static Row prize(String id) {
		// Prizes are `treasurys` rows looked up by id, such as "4" for the E-card and "5" for the
		// robot.
		return Server.find("treasurys", "id", id);
	}
}
