/*
 * Runs the mall's browsing screens end to end under Robolectric, starting from MainActivity and
 * its tabs. It checks what each screen shows, which screen a tap starts and with which extras, and
 * what the server's tables hold afterwards. Screens are read by laying out their view tree at the
 * display's size and joining every shown text with "|". Many checks are therefore substring tests
 * on that joined text and depend on the order of views. Taps go to the first visible view with the
 * given text, climbing to a clickable ancestor or a list row, and started screens are taken one at
 * a time from Robolectric's queue of started intents.
 */
package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterViewFlipper;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.classify.ClassifyActivity;
import com.alvatix.taotumall.classify.CommentActivity;
import com.alvatix.taotumall.classify.GoodsDetailsActivity;
import com.alvatix.taotumall.classify.GoodsListActivity;
import com.alvatix.taotumall.home.GiftActivity;
import com.alvatix.taotumall.home.HomeMessageActivity;
import com.alvatix.taotumall.home.HomeMessageDetailsActivity;
import com.alvatix.taotumall.home.HomeNoteActivity;
import com.alvatix.taotumall.home.HomePageActivity;
import com.alvatix.taotumall.home.IntegralMallActivity;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.mycenter.MyMsgActivity;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.one.OneWebActivity;
import com.alvatix.taotumall.shopcart.ConfirmOrderActivity;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.zbar.lib.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import taotu.host.Start;
import taotu.server.Row;
import taotu.server.Server;

/** The mall browsing jobs and my messages, each run from MainActivity. */
public class ShopJobsTest extends AppHarness {

	@Test
	public void browseTheMallHome() {
		HomePageActivity home = home();
		// All three parts arrive from separate requests, so the check waits until every piece is
		// in the joined text at once.
		await("banners, ticker, lottery flipper and the first floor", () -> text(home).contains("李娜:商城东西不错，坚果···")
				&& text(home).contains("主动降噪无线蓝牙耳机|￥ 329.00|可售300件") && text(home).contains("100元手机话费"));
		// The ticker lists the 赵敏 entry before the 李娜 one.
		assertTrue(text(home).indexOf("赵敏:客服回复很及时，点···") < text(home).indexOf("李娜:"));
		assertEquals(3, ((ConvenientBanner<?>) home.findViewById(R.id.banner)).getAdapter().getCount());
		// the floors come one by one as the user scrolls to the bottom, four in all
		for (int floor = 2; floor <= 4; floor++) {
			// Each scroll to the bottom loads exactly one more floor; waiting for that floor's
			// container to get its one child keeps the next scroll from running before it is
			// drawn.
			scrollToBottom(home);
			final int n = floor;
			await("floor " + n, () -> ((ViewGroup) home.findViewById(lay(n))).getChildCount() == 1);
		}
		assertTrue(text(home).contains("区代专供 五常稻花香大米 10kg|￥ 129.00|可售1000件"));
		// The home floors show mall products only, never the points mall's redeem button.
		assertFalse(text(home).contains("立即兑换"));
		scrollToBottom(home);
		settle();
		// A fifth scroll after floor 4 loads nothing; settle comes first so a late load would have
		// had time to show up.
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.lay_add5)).getChildCount());

		// a banner: the gift pack opens GiftActivity, a product GoodsDetailsActivity
		tap(((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0));
		// The first banner is the gift pack and opens GiftActivity directly; the second is a
		// product and is checked through the queued intent instead.
		GiftActivity gift = next(GiftActivity.class);
		await("the gift pack", () -> text(gift).contains("创业大礼包 A（价值1200元商品）|￥399.00"));
		tap(((ViewGroup) home.findViewById(R.id.banner)).getChildAt(1));
		assertDetails(started(), "1", "0");
		// a floor's picture opens its category, a product its details (区代 products as type 1)
		tap(((ViewGroup) home.findViewById(R.id.lay_add1)).getChildAt(0).findViewById(R.id.iv_top));
		Intent list = started();
		assertEquals(GoodsListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1", list.getStringExtra("categoryId"));
		tapText(home, "明前西湖龙井 250g");
		assertDetails(started(), "6", "0");
		tapText(home, "区代专供 五常稻花香大米 10kg");
		assertDetails(started(), "7", "1");
		// a lottery tile opens that round
		tapText(home, ((TextView) ((AdapterViewFlipper) home.findViewById(R.id.avf)).getCurrentView().findViewById(R.id.tv_1)).getText().toString());
		Intent round = started();
		assertEquals(OneGoodsDetailsActivity.class.getName(), round.getComponent().getClassName());
		assertEquals("1", round.getStringExtra("status"));
		assertNotNull(Server.find("oneEvents", "id", round.getStringExtra("categoryId")));
	}

	@Test
	public void openTheHomeShortcuts() {
		HomePageActivity home = home();
		// Titles are indexed by type - 1, so type 1 is the first title; the server's homeButtons
		// row of each type must carry the same title.
		String[] titles = { "导航", "旅行", "便民", "租房" };
		for (int type = 1; type <= 4; type++) {
			tapText(home, titles[type - 1]);
			OneWebActivity page = next(OneWebActivity.class);
			WebView web = page.findViewById(R.id.web);
			// The web view loads its URL after the screen starts, so the check waits for any URL
			// before comparing it with the row's linkUrl.
			await("the page of " + titles[type - 1], () -> shadowOf(web).getLastLoadedUrl() != null);
			assertEquals(titles[type - 1], text(page, R.id.tv_title));
			Row button = Server.find("homeButtons", "type", String.valueOf(type));
			assertEquals(titles[type - 1], button.s("title"));
			assertEquals(button.s("linkUrl"), shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void browseCategories() {
		MainActivity main = launch();
		// a home floor's picture lists its category's products (those of its sub-categories), sorted as asked
		HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
		await("the first floor", () -> ((ViewGroup) home.findViewById(R.id.lay_add1)).getChildCount() == 1);
		tap(((ViewGroup) home.findViewById(R.id.lay_add1)).getChildAt(0).findViewById(R.id.iv_top));
		GoodsListActivity floor = next(GoodsListActivity.class);
		// The floor has two products, so every sort shows one of just these two orders.
		String phoneFirst = "国产旗舰5G智能手机 8G+256G 主动降噪无线蓝牙耳机", phoneLast = "主动降噪无线蓝牙耳机 国产旗舰5G智能手机 8G+256G";
		await("the floor's products", () -> names(floor).equals(phoneFirst));
		tap(floor, R.id.lay_goods_xl);
		await("best sold first", () -> names(floor).equals(phoneLast));
		// Tapping the price sort twice flips it, dearest first then cheapest first.
		tap(floor, R.id.lay_goods_jg);
		await("dearest first", () -> names(floor).equals(phoneFirst));
		tap(floor, R.id.lay_goods_jg);
		await("cheapest first", () -> names(floor).equals(phoneLast));
		tap(floor, R.id.lay_goods_pj);
		await("most reviewed first", () -> names(floor).equals(phoneFirst));

		// the categories tab: gift packs, the category tree, a sub-category's products
		ClassifyActivity classify = (ClassifyActivity) tab(main, R.id.layout_2);
		// Gift packs are listed before the category tree in the joined text.
		await("gift packs and categories", () -> text(classify).contains("大礼包|手机数码|家用电器|食品生鲜|服饰鞋包|￥399.00|￥999.00"));
		tapText(classify, "￥999.00");
		assertEquals("11", started().getStringExtra("productId"));
		tapText(classify, "食品生鲜");
		// Tapping a top category shows its sub-categories at once, with no wait for a request.
		assertTrue(text(classify).contains("休闲零食|茶叶|粮油米面"));
		tapText(classify, "粮油米面");
		GoodsListActivity list = next(GoodsListActivity.class);
		await("the category's products", () -> text(list).contains("区代专供 五常稻花香大米 10kg|进货价|￥ 129.00|可售1000件"));
		tapText(list, "区代专供 五常稻花香大米 10kg");
		// The rice product is listed under its sub-category with type 1, as on the home floor.
		assertDetails(started(), "7", "1");
	}

	@Test
	public void searchProducts() {
		HomePageActivity home = home();
		tap(home, R.id.home_ll_search);
		SearchActivity search = next(SearchActivity.class);
		assertTrue(text(search).contains("暂无搜索记录"));
		tap(search, R.id.btn_search);
		assertEquals("请输入您要查询的商品关键字", toast());
		// The empty search starts no screen; the queue is checked empty right after the toast.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		type(search, R.id.auto, "智能");
		tap(search, R.id.btn_search);
		// A search closes the search screen and opens the results list in its place.
		assertTrue(search.isFinishing());
		GoodsListActivity found = next(GoodsListActivity.class);
		await("the products found", () -> names(found).equals("国产旗舰5G智能手机 8G+256G 55英寸4K超高清智能电视 智能电饭煲 4L"));
		tap(found, R.id.lay_goods_xl);
		await("best sold first", () -> names(found).equals("智能电饭煲 4L 国产旗舰5G智能手机 8G+256G 55英寸4K超高清智能电视"));
		tap(found, R.id.lay_goods_jg);
		await("dearest first", () -> names(found).equals("国产旗舰5G智能手机 8G+256G 55英寸4K超高清智能电视 智能电饭煲 4L"));
		tap(found, R.id.lay_goods_jg);
		// Three products give distinct best-sold, dearest and cheapest orders, each compared in
		// full.
		await("cheapest first", () -> names(found).equals("智能电饭煲 4L 55英寸4K超高清智能电视 国产旗舰5G智能手机 8G+256G"));

		// the search box of the categories opens the same search, with the keyword kept
		MainActivity main = launch();
		tap(tab(main, R.id.layout_2), R.id.edt_search);
		SearchActivity again = next(SearchActivity.class);
		// The keyword from the first search is kept as history for the next search screen.
		assertTrue(text(again).contains("历史搜索|清除|智能"));
		tapText(again, "智能");
		assertEquals("智能", text(again, R.id.auto));
		type(again, R.id.auto, "没有这种商品");
		tap(again, R.id.btn_search);
		GoodsListActivity none = next(GoodsListActivity.class);
		// With nothing found there is no row to wait for, so settle lets every answer arrive
		// before the empty list is read.
		settle();
		assertEquals("", names(none));
	}

	@Test
	public void viewAProductAndShareIt() {
		loggedInAs("10002");
		HomePageActivity home = home();
		await("the first floor", () -> text(home).contains("主动降噪无线蓝牙耳机"));
		// Searching only the first floor's container picks the product there even if the same name
		// shows elsewhere on the page.
		tapText(home.findViewById(R.id.lay_add1), "国产旗舰5G智能手机 8G+256G");
		GoodsDetailsActivity details = next(GoodsDetailsActivity.class);
		await("the product", () -> text(details).contains("国产旗舰5G智能手机 8G+256G|会员价|￥ 2799.00|原价3299.00"));
		assertTrue(text(details).contains("可售120件|商品积分28分|最多可使用折扣券50.00元"));
		assertEquals(Server.MALL + "m/product/detail?productId=1", shadowOf((WebView) details.findViewById(R.id.web)).getLastLoadedUrl());
		assertEquals(2, ((ConvenientBanner<?>) details.findViewById(R.id.banner)).getAdapter().getCount());
		tap(details, R.id.goodsdet_lay_allparams);
		assertTrue(text(details).contains("品牌|淘图优选|屏幕尺寸|6.7英寸|运行内存|8GB|机身存储|256GB"));
		tap(details, R.id.goodsdet_lay_allcomments);
		assertTrue(text(details).contains("李娜|2026-10-09|整体不错，就是有点重。|赵敏|2026-10-05|电池很耐用，一天一充。"));
		tap(details, R.id.goodsdet_lay_type);
		// The type choice opens as a popup, whose content view is read apart from the screen.
		assertTrue(String.join("|", Start.texts(popup().getContentView(), new ArrayList<>())).contains("曜石黑|冰川蓝"));
		popup().dismiss();

		// all reviews, by level
		tap(details, R.id.tv_foot);
		CommentActivity comments = next(CommentActivity.class);
		await("the good reviews", () -> text(comments).contains("电池很耐用，一天一充。|李娜|2026-10-02|手机很流畅"));
		tap(comments, R.id.goodsdet_lay_generalcomments);
		// Only the average reviews remain, so the joined text ends with that review.
		await("the average reviews", () -> text(comments).endsWith("|整体不错，就是有点重。"));
		assertFalse(text(comments).contains("电池很耐用"));
		tap(comments, R.id.goodsdet_lay_badcomments);
		// No bad review exists, so there is nothing to wait for; settle lets the reload finish
		// before checking the average one is gone.
		settle();
		assertFalse(text(comments).contains("整体不错"));

		// share to a WeChat friend and to the moments: the WeChat stand-in gets both requests
		tap(details, R.id.goodsdet_lay_share);
		View share = popup().getContentView();
		tap(share.findViewById(R.id.img_weixin));
		tap(share.findViewById(R.id.img_pengyouquan));
		// Each of the two share taps logs once under the WXAPI tag.
		assertEquals(2, ShadowLog.getLogsForTag("WXAPI").size());
		assertTrue(ShadowLog.getLogsForTag("WXAPI").get(0).msg.endsWith("request not sent: Req"));
		tap(share.findViewById(R.id.tv_exit));
		assertFalse(popup().isShowing());
	}

	@Test
	public void scanAndComeBack() {
		HomePageActivity home = home();
		tap(home, R.id.ll_scan);
		CaptureActivity scanner = next(CaptureActivity.class);
		assertTrue(text(scanner).contains("扫一扫"));
		scanner.onBackPressed();
		assertTrue(scanner.isFinishing());
		// Back on the scanner closes only the scanner; the home screen under it stays.
		assertFalse(home.isFinishing());
	}

	@Test
	public void readSystemMessages() {
		loggedInAs("10001");
		MainActivity main = launch();
		HomePageActivity home = (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
		// The unread mark is told apart by the drawable resource the icon's background was created
		// from.
		await("the unread mark", () -> background(home.findViewById(R.id.home_img_msg)) == R.drawable.shouye_icon_xiaoxinew);
		tap(home, R.id.ll_msg);
		HomeMessageActivity messages = next(HomeMessageActivity.class);
		await("the messages", () -> text(messages).contains("活动消息|2026-12-01|双十二大促：全场满199减30，积分兑换加倍。|系统消息|2026-03-01|欢迎加入淘图商城"));
		settle(); // the screen loads the list twice (HY_init, onResume); a late load would redraw the rows and with them the adapter's date
		tapText(messages, "双十二大促：全场满199减30，积分兑换加倍。");
		await("the message opens", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		HomeMessageDetailsActivity message = next(HomeMessageDetailsActivity.class);
		await("the message", () -> text(message).contains("2026-12-01|双十二大促：全场满199减30，积分兑换加倍。"));
		// Opening message 2 marks only that message read; message 3 stays unread.
		assertEquals("Y", Server.find("messages", "id", "2").s("read"));
		assertEquals("N", Server.find("messages", "id", "3").s("read"));
		// back from the message: the main screen, and with it the home tab, comes to the front again
		Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pausing then resuming the main screen mimics coming back to it, which makes the home tab
		// check unread messages again.
		system.callActivityOnPause(main);
		system.callActivityOnResume(main);
		await("no unread mark", () -> background(home.findViewById(R.id.home_img_msg)) == R.drawable.shouye_icon_xiaoxi);
	}

	@Test
	public void readAndPostOnTheMessageWall() {
		HomePageActivity home = home();
		await("the ticker", () -> text(home).contains("李娜:"));
		tap(home, R.id.tv_msg);
		HomeNoteActivity wall = next(HomeNoteActivity.class);
		await("the wall", () -> text(wall).contains("赵敏|2026-11-15|客服回复很及时，点赞。|张伟|2026-11-02|一元夺宝中了话费，真的到账了。|李娜"));
		settle(); // every load of the wall is back before the post reloads it
		tap(wall, R.id.home_note_send);
		// An empty post is refused on the screen, so the toast is there at once, without waiting.
		assertEquals("请输入留言内容", toast());
		type(wall, R.id.home_note_et_content, "周末有活动吗？");
		tap(wall, R.id.home_note_send);
		// A filled post while logged out reaches the server and comes back refused, so this check
		// waits.
		await("the refusal", () -> "请先登录".equals(toast()));
		assertEquals(3, Server.table("guestbook").size());

		loggedInAs("10004");
		// Spaces pass the screen's empty check but the server refuses them with the same message.
		type(wall, R.id.home_note_et_content, "   ");
		tap(wall, R.id.home_note_send);
		await("the server's refusal", () -> "请输入留言内容".equals(toast()));
		assertEquals(3, Server.table("guestbook").size());
		type(wall, R.id.home_note_et_content, "周末有活动吗？");
		tap(wall, R.id.home_note_send);
		await("the post", () -> "留言成功".equals(toast()));
		// The new post comes first, under the list's header, dated today and shown with the
		// poster's name.
		await("the post on the wall", () -> text(wall).contains("上拉加载更多|赵敏|" + today() + "|周末有活动吗？|赵敏|2026-11-15|"));
		assertEquals("", text(wall, R.id.home_note_et_content));
		// The stored row belongs to the logged-in member, not to anyone taken from the screen.
		assertEquals("10004", Server.find("guestbook", "content", "周末有活动吗？").s("memberId"));
	}

	@Test
	public void checkInAndBrowseThePointsMall() {
		loggedInAs("10001");
		HomePageActivity home = home();
		tap(home, R.id.tv_jf);
		IntegralMallActivity mall = next(IntegralMallActivity.class);
		await("points, check-in and points products", () -> text(mall).contains("我的积分：5000分|签到|304不锈钢保温杯 500ml|800分|立即兑换|原木抽纸 24包|500分|立即兑换"));
		settle(); // the points come twice (HY_init, onResume) and the check-in state apart; a late answer would undo the check-in's
		View sign = mall.findViewById(R.id.header_integalmall_tv_Sign);
		tap(sign);
		// The check-in result arrives asynchronously and is shown in a popup, so the test waits
		// for the popup to show.
		await("the check-in", () -> popup() != null && popup().isShowing());
		View done = popup().getContentView();
		assertEquals("10", text(done, R.id.tv_integral));
		tap(done.findViewById(R.id.tv_exit));
		// After the popup closes, the points rise by the 10 shown and the check-in button is gone.
		await("the new points", () -> text(mall).contains("我的积分：5010分") && !text(mall).contains("签到"));
		assertEquals("5010", Server.find("members", "memberId", "10001").s("integral"));
		// a second check-in the same day gives nothing
		tap(sign);
		settle();
		assertEquals("5010", Server.find("members", "memberId", "10001").s("integral"));
		// A second check-in the same day adds no row and no points.
		assertEquals(1, Server.where("checkins", "memberId", "10001").size());
		tap(home, R.id.tv_jf);
		IntegralMallActivity later = next(IntegralMallActivity.class);
		// A freshly opened mall asks the server again and still hides the check-in button.
		await("the points, checked in", () -> text(later).contains("我的积分：5010分")
				&& later.findViewById(R.id.header_integalmall_tv_Sign).getVisibility() == View.GONE);

		// redeem: straight from the list, or from the product's page
		tapText(mall, "立即兑换");
		Intent order = started();
		assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("integral", order.getStringExtra("type"));
		assertEquals("12", order.getStringExtra("productId"));
		tapText(mall, "原木抽纸 24包");
		GoodsDetailsActivity product = next(GoodsDetailsActivity.class);
		await("the points product", () -> text(product).contains("原木抽纸 24包|所需积分:|500分"));
		// Redeeming from the product page starts the same order screen with type integral.
		tap(product, R.id.goodsdet_tv_exchange);
		order = started();
		assertEquals("integral", order.getStringExtra("type"));
		assertEquals("13", order.getStringExtra("productId"));
	}

	@Test
	public void buyAGiftPack() {
		MainActivity main = launch();
		ClassifyActivity classify = (ClassifyActivity) tab(main, R.id.layout_2);
		await("the gift packs", () -> text(classify).contains("￥399.00"));
		tapText(classify, "￥399.00");
		GiftActivity gift = next(GiftActivity.class);
		await("the pack", () -> text(gift).contains("创业大礼包 A（价值1200元商品）|￥399.00|分享|立即购买"));
		assertEquals(Server.MALL + "m/product/detail?productId=10", shadowOf((WebView) gift.findViewById(R.id.web)).getLastLoadedUrl());
		tap(gift, R.id.tv_ok);
		// Buying while logged out sends the user to LoginActivity instead of the order screen.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		loggedInAs("10004");
		tap(gift, R.id.tv_ok);
		Intent order = started();
		assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("gift", order.getStringExtra("type"));
		// Once logged in, the same button starts the order screen with type gift and the pack's
		// product id.
		assertEquals("10", order.getStringExtra("productId"));
	}

	@Test
	public void writeAndDeleteMyMessages() {
		loggedInAs("10001");
		MainActivity main = launch();
		// My messages are reached from the fourth tab.
		tap(tab(main, R.id.layout_4), R.id.lay_my_msg);
		MyMsgActivity mine = next(MyMsgActivity.class);
		await("my messages", () -> text(mine).contains("一元夺宝中了话费，真的到账了。|2026-11-02"));
		// Only the member's own messages are listed, not the other members' posts on the wall.
		assertFalse(text(mine).contains("客服回复很及时"));
		type(mine, R.id.home_note_et_content, "请问大礼包什么时候发货？");
		tap(mine, R.id.home_note_send);
		await("my new message", () -> text(mine).contains("请问大礼包什么时候发货？|" + today() + "|一元夺宝中了话费"));
		ListView list = (ListView) ((PullToRefreshLayout) mine.findViewById(R.id.refreahview)).getPullableView();
		// The second shown row is the older message, after the new one at the top.
		tap(list.getChildAt(1).findViewById(R.id.item_mymsg_del));
		await("the deletion", () -> "删除成功！".equals(toast()) && !text(mine).contains("一元夺宝中了话费"));
		assertNull(Server.find("guestbook", "id", "2"));
		// One message was added and one deleted, so the guestbook is back to three rows.
		assertEquals(3, Server.table("guestbook").size());
	}

	// ---- helpers

	private HomePageActivity home() {
		MainActivity main = launch();
		// The home tab is the activity MainActivity shows first.
		return (HomePageActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	/** the product names a goods list shows, in order */
	private static String names(GoodsListActivity list) {
		ListView rows = (ListView) ((PullToRefreshLayout) list.findViewById(R.id.refreahview)).getPullableView();
		StringBuilder sb = new StringBuilder();
		// Rows come from the adapter rather than the list's children, so rows out of view are
		// counted too and no layout is needed; an empty list gives "".
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.item_goodslist_title)).getText());
		}
		return sb.toString();
	}

	private static int background(View v) {
		// Gives 0 for a view with no background, otherwise the drawable resource Robolectric
		// recorded for it.
		return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static String today() {
		// Today's date in the device's default time zone, in the form the screens print dates.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static int lay(int floor) {
		// Index 0 is unused, so floor 1 to 4 map straight to their containers.
		return new int[] { 0, R.id.lay_add1, R.id.lay_add2, R.id.lay_add3, R.id.lay_add4 }[floor];
	}

	private static void assertDetails(Intent intent, String productId, String type) {
		assertEquals(GoodsDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(productId, intent.getStringExtra("productId"));
		assertEquals(type, intent.getStringExtra("type"));
	}

	/** the texts the screen shows, laid out on the device's screen, joined by "|" */
	private static String text(Activity screen) {
		// Laying out first gives views their sizes, so the shown texts follow the same tree a real
		// screen would draw.
		layout(screen.getWindow().getDecorView());
		return String.join("|", Start.texts(screen.getWindow().getDecorView(), new ArrayList<>()));
	}

	private static void layout(View root) {
		DisplayMetrics screen = root.getResources().getDisplayMetrics();
		// EXACTLY specs at the display size force the root to fill the screen, since no window
		// measures it here.
		root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, screen.widthPixels, screen.heightPixels);
	}

	/** scrolls the home page down to its end, as a finger does */
	private void scrollToBottom(HomePageActivity home) {
		ScrollView scroll = home.findViewById(R.id.scr);
		layout(home.getWindow().getDecorView());
		// How far the content reaches past the visible height; scrolling there reaches the bottom.
		int end = scroll.getChildAt(0).getHeight() - scroll.getHeight();
		// A scrollTo to the current position reports no change, so stepping one pixel short first
		// makes the final call always move, even when the view already sits at the bottom.
		scroll.scrollTo(0, end - 1);
		scroll.scrollTo(0, end);
		idle();
	}

	/** taps the row or button showing this text */
	private void tapText(Activity screen, String shown) {
		tapText(screen.getWindow().getDecorView(), shown);
	}

	private void tapText(View root, String shown) {
		layout(root);
		View v = find(root, shown);
		assertNotNull("nothing shows " + shown, v);
		// Climbs from the text's view toward the root: the first view with a click listener gets
		// the tap, and a view sitting directly in an AdapterView is clicked as that list's item.
		for (; v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v.hasOnClickListeners()) {
				tap(v);
				return;
			}
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				// The item click goes through the list with the row's own position and id, as a
				// finger on the row would.
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
		}
		// Reached when no ancestor up to the root is clickable or a list row.
		throw new AssertionError("nothing to tap at " + shown);
	}

	private static View find(View v, String shown) {
		// Invisible or gone views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(shown))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth-first in child order, so the first matching view in layout order wins.
				View found = find(((ViewGroup) v).getChildAt(i), shown);
				if (found != null)
					return found;
			}
		return null;
	}

	private Intent started() {
		// Taking the intent removes it from Robolectric's queue, so each call returns the next
		// started screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return intent;
	}
}
