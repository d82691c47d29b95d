package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.mycenter.AddressActivity;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.one.five.BaoKuDetailsActivity;
import com.alvatix.taotumall.one.five.FaHuoSuccessActivity;
import com.alvatix.taotumall.one.five.MyBaoKuActivity;
import com.alvatix.taotumall.one.five.OneWuLiuActivity;
import com.alvatix.taotumall.utils.WinningDialog;

import java.util.ArrayList;

import org.junit.Test;

import taotu.host.Start;
import taotu.server.Row;
import taotu.server.Server;

/** Issue 14: the prizes the draws give (jobs J43–J54), from MainActivity against the replacement server. */
public class PrizeJobsTest extends AppHarness {

	/** J43: a new win is told once, on the first screen; the vault lists every prize with what it offers */
	@Test
	public void aWinIsToldOnceAndTheVaultShowsThePrizes() {
		prize("4").set("winNotified", "N");
		loggedInAs("10001");
		launch();
		await("the win notice", () -> dialog() instanceof WinningDialog && dialog().isShowing());
		assertEquals("Y", prize("4").s("winNotified"));
		tap(dialog().findViewById(R.id.iv_bt));
		MyBaoKuActivity vault = next(MyBaoKuActivity.class);
		await("the vault", () -> count(vault) == 7);
		String card = shown(row(list(vault), "购物E卡"));
		assertTrue(card, card.contains("[第1期] 购物E卡 200元") && card.contains("幸运号码:10000088") && card.contains("夺宝充值")
				&& card.contains("获取卡密"));
		assertTrue(shown(row(list(vault), "100元手机话费")).contains("充值手机"));
		assertTrue(shown(row(list(vault), "中石化加油卡")).contains("充值油卡"));
		assertTrue(shown(row(list(vault), "智能扫地机器人")).contains("发货"));
		assertTrue(shown(row(list(vault), "50元话币")).contains("绑定手机"));
		assertTrue(shown(row(list(vault), "国产旗舰")).contains("晒单"));
		assertTrue(shown(row(list(vault), "足金转运珠")).contains("已晒单"));
		tap(vault, R.id.tv_daifahuo);
		await("to send", () -> count(vault) == 2);
		tap(vault, R.id.tv_daishaidan);
		await("to share", () -> count(vault) == 1);
		assertTrue(shown(row(list(vault), "国产旗舰")).contains("晒单"));
		tap(vault, R.id.tv_daishouhuo);
		settle();
		assertEquals(0, count(vault));

		tap(vault, R.id.tv_all);
		await("the vault", () -> count(vault) == 7);
		tap(row(list(vault), "购物E卡"));
		BaoKuDetailsActivity details = next(BaoKuDetailsActivity.class);
		await("the prize's offers", () -> text(details, R.id.tv_b).equals("获取卡密"));
		assertEquals("夺宝充值", text(details, R.id.tv_a));
		assertEquals("京东E卡", text(details, R.id.tv_title));

		launch();
		settle();
		assertFalse(dialog().isShowing());
	}

	/** J44: a physical prize goes to a chosen address, is tracked and confirmed */
	@Test
	public void aPhysicalPrizeIsShippedTrackedAndReceived() {
		MyBaoKuActivity vault = open(R.id.tv_baoku, MyBaoKuActivity.class);
		await("the vault", () -> count(vault) == 7);
		tap(row(list(vault), "智能扫地机器人").findViewById(R.id.tv_4));
		OneWuLiuActivity order = next(OneWuLiuActivity.class);
		assertEquals("确认发货", text(order, R.id.tv_ok));
		tap(order, R.id.tv_ok);
		assertEquals("请选择收货地址", toast());
		tap(order, R.id.tv_left_1);
		AddressActivity book = next(AddressActivity.class);
		ListView addresses = (ListView) ((PullToRefreshLayout) book.findViewById(R.id.refresh)).getPullableView();
		await("the addresses", () -> addresses.getAdapter() != null && addresses.getAdapter().getCount() == 2);
		tap(row(addresses, "文三路90号"));
		answer(order, book);
		await("the address", () -> text(order, R.id.tv_name).equals("张建国"));
		tap(order, R.id.tv_ok);
		await("shipped", order::isFinishing);
		FaHuoSuccessActivity done = next(FaHuoSuccessActivity.class);
		assertEquals("发货成功", text(done, R.id.tv_notic));
		assertEquals("张建国", text(done, R.id.tv_name));
		Row p = prize("5");
		assertEquals("2", p.s("stx"));
		assertEquals("2", p.s("addressId"));

		tap(vault, R.id.tv_daishouhuo);
		await("to receive", () -> count(vault) == 1);
		tap(row(list(vault), "智能扫地机器人").findViewById(R.id.tv_3));
		OneWuLiuActivity parcel = next(OneWuLiuActivity.class);
		ListView steps = parcel.findViewById(R.id.lv);
		await("the parcel", () -> steps.getAdapter() != null && steps.getAdapter().getCount() == 1);
		assertTrue(shown(row(steps, "已揽收")).contains("顺丰速运"));
		assertEquals("物流进程：", text(parcel, R.id.tv_wuliu));
		tap(parcel, R.id.tv_ok);
		await("received", parcel::isFinishing);
		assertEquals("确认收货成功", toast());
		assertEquals("3", prize("5").s("stx"));
		assertEquals("3", Server.find("shipments", "num", p.s("expressNo")).s("state"));
	}

	// ---- the user's moves

	/** MainActivity → centre button → 一元夺宝 → tab 5 我的 → one of its entries */
	private <T extends Activity> T open(int entry, Class<T> type) {
		loggedInAs("10001");
		MainActivity main = launch();
		tap(main, R.id.img_one);
		tap(popup().getContentView().findViewById(R.id.tv_1));
		OneHomeActivity home = next(OneHomeActivity.class);
		tap(home, R.id.tv_tab5);
		tap(home, entry);
		return next(type);
	}

	private static ListView list(Activity screen) {
		return (ListView) ((PullToRefreshLayout) screen.findViewById(R.id.refreahview)).getPullableView();
	}

	private static int count(Activity screen) {
		ListView lv = list(screen);
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount();
	}

	/** the list's row showing this text, made as the list makes it */
	private static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (shown(v).contains(text))
				return v;
		}
		throw new AssertionError("no row shows " + text);
	}

	private static String shown(View v) {
		return String.join("|", Start.texts(v, new ArrayList<String>()));
	}

	private static Row prize(String id) {
		return Server.find("treasurys", "id", id);
	}
}
