/*
 * Runs the one-yuan lottery section from MainActivity's centre button: browsing goods and
 * leaderboards, adding shares to a list, and checking out with lottery coins, red packets, WeChat
 * or Alipay. It also covers the draw that follows a sold-out period. The private helpers find
 * views by text or by id, counting only visible ones because tab fragments share ids. They climb
 * to the clickable item or the ListView row and chain screens: lottery() opens the home, miaokai()
 * and novice() reach a period's details, buyNow() the checkout and payWith() the password popup.
 * numberA() and rule() recompute the lucky number from the server's purchase rows, so the server's
 * draw can be checked independently. Each test asserts what the screens show and the server rows
 * that the action leaves.
 */
package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.taotumall.one.DuoBaoFailActivity;
import com.alvatix.taotumall.one.DuoBaoSuccessActivity;
import com.alvatix.taotumall.one.OrderHongBaoActivity;
import com.alvatix.taotumall.one.JieSuanActivity;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.one.OnePicDetailsActivity;
import com.alvatix.taotumall.one.WangQiJieXiangActivity;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.one.CalculationActivity;
import com.alvatix.taotumall.one.one.GoodsClassifyActivity;
import com.alvatix.taotumall.one.WinnerInfoActivity;
import com.alvatix.taotumall.one.five.DuoBaoJiLuActivity;
import com.alvatix.taotumall.one.five.MyHongbaoActivity;
import com.alvatix.taotumall.one.one.MiaoKaiDuoBaoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import taotu.host.Start;
import taotu.server.Row;
import taotu.server.Server;

/** The one-yuan lottery jobs, each run from MainActivity against the replacement server. */
public class LotteryJobsTest extends AppHarness {

	/** the visible texts of a screen, joined by | */
	private String shown(Activity screen) {
		// Start.texts gathers the texts under the decor view into the list; joining them with |
		// lets an assertion match a run of neighbouring texts in order.
		return String.join("|", Start.texts(screen.getWindow().getDecorView(), new ArrayList<>()));
	}

	/** the visible TextView whose text contains the words */
	private TextView view(View v, String words) {
		// A view that is not VISIBLE is skipped along with its whole subtree, so a text on an
		// inactive tab never matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Matches by containment, and the search is depth-first, so the first TextView whose text
		// includes the words wins.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(words))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = view(((ViewGroup) v).getChildAt(i), words);
				if (found != null)
					return found;
			}
		return null;
	}

	/** the visible view of this id (the tabs' fragments share ids) */
	private View view(View v, int id) {
		// Stops at the first view that is not visible or has the id: it returns the view if it is
		// visible, which means the id matched; otherwise it returns null, cutting off the hidden
		// subtree.
		if (v.getVisibility() != View.VISIBLE || v.getId() == id)
			return v.getVisibility() == View.VISIBLE ? v : null;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = view(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** taps the list item (the nearest clickable view) that shows the words */
	private void tapItem(Activity screen, String words) {
		// Waits before looking, because lists are filled by a server answer that may not have
		// arrived yet.
		await("shows " + words, () -> view(screen.getWindow().getDecorView(), words) != null);
		View v = view(screen.getWindow().getDecorView(), words);
		// Climbs from the matched TextView to the first ancestor with a click listener; the loop
		// relies on one existing, as it does for list items.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		tap(v);
	}

	/** the screen the app starts next, once the server has answered what leads to it */
	private <T extends Activity> T arrive(Class<T> type) {
		// peek leaves the intent queued so next() can still take and check it; the wait is needed
		// because the start follows a server reply.
		await(type.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return next(type);
	}

	/** the list row (a ListView's child) that shows the words */
	private View row(Activity screen, String words) {
		await("shows " + words, () -> view(screen.getWindow().getDecorView(), words) != null);
		View v = view(screen.getWindow().getDecorView(), words);
		// Climbs until the parent is the ListView, giving the row that getPositionForView and the
		// row-level findViewById calls need.
		while (!(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		return v;
	}

	/** a 秒开 period's details, from tab 1 */
	private OneGoodsDetailsActivity miaokai(String title) {
		OneHomeActivity home = lottery(1);
		tap(view(home.getWindow().getDecorView(), "秒开夺宝"));
		return period(next(MiaoKaiDuoBaoActivity.class), title);
	}

	/** a 新手村 period's details: my red packets → the novice packet's 去新手村 */
	private OneGoodsDetailsActivity novice(String title) {
		OneHomeActivity home = lottery(1);
		tap(home, R.id.tv_tab5);
		// tv_hongbao is searched by visible id, because the same id exists in other, hidden tab
		// fragments.
		tap(view(home.getWindow().getDecorView(), R.id.tv_hongbao));
		tapItem(next(MyHongbaoActivity.class), "去新手村");
		return period(next(MiaoKaiDuoBaoActivity.class), title);
	}

	private OneGoodsDetailsActivity period(MiaoKaiDuoBaoActivity goods, String title) {
		tapItem(goods, title);
		OneGoodsDetailsActivity details = next(OneGoodsDetailsActivity.class);
		// The details load asynchronously, so waiting for the title makes sure the chosen period
		// is the one shown.
		await("the period", () -> text(details, R.id.tv_goodstitle).equals(title));
		return details;
	}

	/** 红包 → my red packets for this checkout → the one showing the words, handed back */
	private void redPacket(JieSuanActivity pay, String words) {
		tap(pay, R.id.tv_hongbao);
		OrderHongBaoActivity packets = next(OrderHongBaoActivity.class);
		View usable = row(packets, words);
		((ListView) usable.getParent()).performItemClick(usable, ((ListView) usable.getParent()).getPositionForView(usable), 0);
		answer(pay, packets);
	}

	/** 立即购买 so many shares: the checkout, once it knows my lottery coins */
	private JieSuanActivity buyNow(OneGoodsDetailsActivity details, String count) {
		tap(details, R.id.tv_buy);
		// Sets the share count in the quantity popup opened by tv_buy; tv_ok confirms it.
		type(popup().getContentView(), R.id.et_num, count);
		tap(popup().getContentView().findViewById(R.id.tv_ok));
		JieSuanActivity pay = arrive(JieSuanActivity.class);
		await("my lottery coins", () -> !text(pay, R.id.tv_dbcount).isEmpty());
		settle(); // the red packets come in their own answer; a late one would write over the packet chosen
		return pay;
	}

	/** 确定 and the payment password */
	private void payWith(JieSuanActivity pay, String password) {
		tap(pay, R.id.tv_ok);
		// Waits until the latest popup is the password one and is showing, since an earlier popup
		// may still be the latest.
		await("the password", () -> popup().getContentView().findViewById(R.id.et_password) != null && popup().isShowing());
		type(popup().getContentView(), R.id.et_password, password);
		tap(popup().getContentView().findViewById(R.id.tv_true));
	}

	/** the lottery section's home from MainActivity's centre button, popup entry 1..3 */
	private OneHomeActivity lottery(int entry) {
		MainActivity main = launch();
		tap(main, R.id.img_one);
		// Entry 1 taps tv_1, entry 2 taps tv_2, and any other value taps tv_3.
		tap(popup().getContentView().findViewById(entry == 1 ? R.id.tv_1 : entry == 2 ? R.id.tv_2 : R.id.tv_3));
		return next(OneHomeActivity.class);
	}

	/** the newest row of a table with this value */
	private Row last(String table, String key, String value) {
		List<Row> rows = Server.where(table, key, value);
		// Takes the newest row by insertion order; it needs at least one match, or get(-1) throws.
		return rows.get(rows.size() - 1);
	}

	/** 数值A at ms, by the rule, from the server's recorded purchase times */
	private long numberA(long ms) {
		List<Row> paid = new ArrayList<>();
		// Rows with an empty buyTime are unpaid and are left out; only purchases at or before ms
		// count.
		for (Row r : Server.table("oneRecords"))
			if (!r.s("buyTime").isEmpty() && r.l("buyTime") <= ms)
				paid.add(r);
		// Sorts by buyTime with ties broken by id, so purchases made in the same millisecond keep
		// a fixed order.
		paid.sort((a, b) -> a.l("buyTime") != b.l("buyTime") ? Long.compare(a.l("buyTime"), b.l("buyTime")) : Long.compare(a.l("id"), b.l("id")));
		long a = 0;
		// Sums the last 50 paid purchases (or all, if there are fewer), each read as the number
		// formed by its local hours, minutes, seconds and milliseconds: a purchase at 11:20:45.698
		// adds 112045698.
		for (Row r : paid.subList(Math.max(0, paid.size() - 50), paid.size()))
			a += Long.parseLong(new SimpleDateFormat("HHmmssSSS").format(new Date(r.l("buyTime"))));
		return a;
	}

	/** the lucky number of a period drawn at ms, by the rule */
	private long rule(long ms, long totalNeed) {
		// The result lies in 10000001..10000000+totalNeed; for example, numberA 112045698 with
		// totalNeed 50 gives remainder 48, so the lucky number is 10000049.
		return numberA(ms) % totalNeed + 10000001;
	}

	@Test
	public void buyOutAPeriodWithCoinsAndSeeItDrawn() {
		loggedInAs("10001");
		// 李娜 already holds 20 of the 50 shares of 50元话币, period 3
		Server.add("oneRecords", Row.of("id", "3", "orderId", "", "userId", "10002", "eventId", "8", "eventType", "1", "buyCount", "20",
				"cartId", "", "firstNo", "10000001", "buyTime", System.currentTimeMillis() - 60000));
		// With 20 of 50 shares sold, the 30 bought below close the period and trigger the draw.
		Server.find("oneEvents", "id", "8").set("surplusNeed", "30");
		OneGoodsDetailsActivity details = miaokai("50元话币");
		assertEquals("期号：3|剩余30人次", text(details, R.id.tv_eventno) + "|" + text(details, R.id.tv_surplus));
		JieSuanActivity pay = buyNow(details, "30");
		assertEquals("100|30元", text(pay, R.id.tv_dbcount) + "|" + text(pay, R.id.tv_totalfree));
		// lay_1 pays the whole 30元 from the 100 lottery coins, leaving 0.0元 to pay and 70 coins
		// afterwards.
		tap(pay, R.id.lay_1);
		assertEquals("0.0元", text(pay, R.id.tv_totalfree));
		payWith(pay, "123456");
		await("paid", () -> last("oneOrders", "userId", "10001").is("status", "PAID"));
		Row member = Server.find("members", "memberId", "10001");
		assertEquals("70", member.s("coin"));
		Row order = last("oneOrders", "userId", "10001");
		assertEquals("广东深圳", order.s("area"));
		Row period = Server.find("oneEvents", "id", "8");
		// The draw happens at the order's payTime, counting this order's own purchase, with 50
		// shares in the period.
		long lucky = rule(order.l("payTime"), 50);
		assertEquals("3", period.s("status"));
		assertEquals(String.valueOf(lucky), period.s("raidersNo"));
		// The seeded holder's 20 shares are 10000001..10000020 (firstNo plus buyCount), so a lucky
		// number up to 10000020 is theirs; a higher one belongs to 10001, who holds
		// 10000021..10000050.
		String winner = lucky <= 10000020 ? "10002" : "10001";
		assertEquals(winner, period.s("winnerId"));
		Row prize = Server.find("treasurys", "eventsId", "8");
		assertEquals(winner, prize.s("userId"));
		assertEquals("N", prize.s("winNotified"));
		// Selling out also opens period 4 of the same goods with all 50 shares free.
		Row next = Server.find("oneEvents", "eventNo", "4");
		assertEquals("6", next.s("goodsId"));
		assertEquals("50", next.s("surplusNeed"));

		DuoBaoSuccessActivity success = arrive(DuoBaoSuccessActivity.class);
		tap(success, R.id.tv_1);
		DuoBaoJiLuActivity records = next(DuoBaoJiLuActivity.class);
		tap(records, R.id.tv_has);
		await("drawn periods", () -> shown(records).contains("[第3期]50元话币"));
		assertTrue(shown(records), shown(records).contains(String.valueOf(lucky)));
		tapItem(records, "[第3期]50元话币");
		OneGoodsDetailsActivity drawn = next(OneGoodsDetailsActivity.class);
		await("the winner", () -> text(drawn, R.id.tv_winner).contains("幸运号码：" + lucky));
		assertTrue(text(drawn, R.id.tv_winner), text(drawn, R.id.tv_winner).contains(winner.equals("10002") ? "李娜" : "张伟"));
		// 10001's numbers start right after the 20 already taken, at 10000021.
		await("my numbers", () -> text(drawn, R.id.tv_mynos).startsWith("我的夺宝号：10000021 10000022"));
	}

	@Test
	public void enterTheLotterySectionAndGoBackToTab1() {
		OneHomeActivity latest = lottery(2);
		// Entry 2 opens on 最新揭晓; its 返回 goes back to tab 1 within the same activity.
		await("最新揭晓", () -> shown(latest).startsWith("返回|最新揭晓"));
		tapItem(latest, "返回");
		await("tab 1", () -> shown(latest).contains("国产旗舰5G智能手机 8G+256G|3300|开奖进度0%"));
		for (int tab : new int[] { R.id.tv_tab3, R.id.tv_tab4, R.id.tv_tab5 }) {
			tap(latest, tab);
			// Each of tabs 3 to 5 replaces tab 1's header, and its 返回 brings tab 1 back.
			assertTrue(shown(latest), !shown(latest).startsWith("返回|一元夺宝"));
			tapItem(latest, "返回");
			assertTrue(shown(latest), shown(latest).startsWith("返回|一元夺宝"));
		}
		// 返回 on tab 1 finishes the activity; the centre popup is still there, and its entry 3
		// opens 牛人榜.
		tapItem(latest, "返回");
		assertTrue(latest.isFinishing());
		tap(popup().getContentView().findViewById(R.id.tv_3));
		OneHomeActivity ranks = next(OneHomeActivity.class);
		await("牛人榜", () -> shown(ranks).startsWith("返回|牛人榜|土豪榜|神运榜"));
	}

	@Test
	public void latestDrawsShowTheWinner() {
		loggedInAs("10001");
		OneHomeActivity home = lottery(2);
		await("the drawn period", () -> shown(home).contains("50元话币|期号：2|获得者：|李娜|参与次数：30人次|幸运号码：10000022|揭晓时间：2026-12-05 11:20:45"));
		tapItem(home, "幸运号码：10000022");
		OneGoodsDetailsActivity drawn = next(OneGoodsDetailsActivity.class);
		await("the winner", () -> text(drawn, R.id.tv_winner).equals("获得者：李娜\n幸运号码：10000022\n本期参与：30人次\n揭晓时间：2026-12-05 11:20:45"));
		assertEquals("已揭晓", text(drawn, R.id.tv_status));
		assertEquals(View.GONE, drawn.findViewById(R.id.lay_buy).getVisibility());
		// The trailing space shows that more numbers follow the first two.
		await("my numbers", () -> text(drawn, R.id.tv_mynos).startsWith("我的夺宝号：10000001 10000002 "));
	}

	@Test
	public void leaderboardsAndAWinnersProfile() {
		OneHomeActivity home = lottery(3);
		await("土豪榜", () -> shown(home).contains("李娜|月收益:|50.00元"));
		settle(); // 神运榜 is asked for with 土豪榜; a late answer would fill a list the tab's adapter no longer holds
		tapItem(home, "神运榜");
		await("神运榜", () -> shown(home).contains("李娜|中奖:|2次"));
		tapItem(home, "李娜");
		WinnerInfoActivity winner = next(WinnerInfoActivity.class);
		assertEquals("ID:10002", text(winner, R.id.tv_id));
		await("history", () -> shown(winner).contains("[第2期]50元话币"));
		assertTrue(shown(winner), shown(winner).contains("10000022"));
		tap(winner, R.id.tv_2);
		await("wins", () -> shown(winner).contains("10000022"));
		tapItem(winner, "查看");
		// 查看 opens a popup listing that member's numbers for the period.
		await("李娜's numbers", () -> popup().getContentView().findViewById(R.id.tv_num) != null);
		View numbers = popup().getContentView();
		assertEquals("本期参与了30人次", text(numbers, R.id.tv_num));
		assertTrue(Start.texts(numbers, new ArrayList<>()).contains("10000021"));
	}

	@Test
	public void browseLotteryGoods() {
		OneHomeActivity home = lottery(1);
		tap(view(home.getWindow().getDecorView(), "秒开夺宝"));
		MiaoKaiDuoBaoActivity miaokai = next(MiaoKaiDuoBaoActivity.class);
		// Only 秒开 goods are listed, so the 3300-share phone must be absent.
		await("秒开 goods", () -> shown(miaokai).contains("100元手机话费|100|开奖进度0%|剩余：|100|立即参与|50元话币|50"));
		assertTrue(!shown(miaokai).contains("国产旗舰5G智能手机"));
		tap(view(home.getWindow().getDecorView(), "分类"));
		GoodsClassifyActivity classify = next(GoodsClassifyActivity.class);
		await("all goods", () -> shown(classify).contains("全部商品|手机数码|家用电器|虚拟充值|黄金珠宝")
				&& shown(classify).contains("国产旗舰5G智能手机 8G+256G|总需：3300"));
		tapItem(classify, "虚拟充值");
		await("虚拟充值", () -> shown(classify).contains("上拉加载更多|100元手机话费|总需：100|0%|剩余：|100|立即参与|中石化加油卡 500元"));
		// The first tap on tv_renshu sorts by most shares first; the second tap reverses it.
		tap(classify, R.id.tv_renshu);
		await("most shares first", () -> shown(classify).contains("上拉加载更多|中石化加油卡 500元|总需：500|0%|剩余：|500|立即参与|购物E卡 200元"));
		tap(classify, R.id.tv_renshu);
		await("fewest shares first", () -> shown(classify).contains("上拉加载更多|50元话币|总需：50|0%|剩余：|50|立即参与|100元手机话费"));
	}

	@Test
	public void viewAPeriodItsPicturesPastDrawsAndCalculation() {
		loggedInAs("10001");
		OneHomeActivity home = lottery(2);
		tapItem(home, "幸运号码：10000022");
		OneGoodsDetailsActivity details = next(OneGoodsDetailsActivity.class);
		await("period 2", () -> text(details, R.id.tv_eventno).equals("期号：2"));
		tap(details, R.id.tv_pic);
		OnePicDetailsActivity pictures = next(OnePicDetailsActivity.class);
		// The picture page loads the goods detail URL under the server's ONE base for goods 6.
		assertEquals(Server.ONE + "op_viewGoodsDetail?goodsId=6", shadowOf((WebView) pictures.findViewById(R.id.web)).getLastLoadedUrl());
		tap(pictures, R.id.img_back);
		// Handing the picture screen's result back makes the details switch to goods 6's running
		// period 3.
		answer(details, pictures);
		await("the running period", () -> text(details, R.id.tv_eventno).equals("期号：3"));
		assertEquals("进行中|总需50人次|剩余50人次", text(details, R.id.tv_status) + "|" + text(details, R.id.tv_totalneed) + "|" + text(details, R.id.tv_surplus));
		await("my numbers", () -> text(details, R.id.tv_mynos).equals("您还没有参与本期夺宝"));
		tap(details, R.id.tv_wangqi);
		WangQiJieXiangActivity past = next(WangQiJieXiangActivity.class);
		await("past draws", () -> shown(past).contains("第2期 揭晓时间：2026-12-05 11:20:45|李娜|北京北京 IP：192.168.1.36|本期参与：|30|幸运号码：|10000022"));
		tap(details, R.id.tv_calc);
		CalculationActivity calculation = next(CalculationActivity.class);
		// Formats the purchase time with the same HHmmssSSS pattern that numberA sums.
		String lina = new SimpleDateFormat("HHmmssSSS").format(new Date(1796469645698L));
		// Long.MAX_VALUE admits every paid purchase, so this is the sum over the latest 50.
		long a = numberA(Long.MAX_VALUE);
		await("数值A", () -> text(calculation, R.id.tv_acount).equals(String.valueOf(a)));
		assertEquals("(数值A÷商品所需人次)取余数+10000001", text(calculation, R.id.tv_type));
		tap(calculation, R.id.lay_show);
		await("the purchases", () -> shown(calculation).contains("|李娜|" + Long.parseLong(lina)));
		// a past draw picked from 往期揭晓 is shown in its place
		tapItem(past, "第1期");
		// Hands the picked past draw back to the details screen, which then shows that period.
		answer(details, past);
		await("period 1", () -> text(details, R.id.tv_eventno).equals("期号：1") && text(details, R.id.tv_winner).contains("幸运号码：10000001"));
		assertEquals("已揭晓", text(details, R.id.tv_status));
	}

	@Test
	public void addSharesToMyList() {
		OneHomeActivity home = lottery(1);
		await("tab 1", () -> view(home.getWindow().getDecorView(), "立即参与") != null);
		tap(view(home.getWindow().getDecorView(), "立即参与"));
		// Not logged in yet, so confirming the shares leads to LoginActivity; after saving a
		// login, the same home accepts the next tap.
		tap(popup().getContentView().findViewById(R.id.tv_ok));
		next(LoginActivity.class);
		loggedInAs("10001");
		tap(view(home.getWindow().getDecorView(), "立即参与"));
		View shares = popup().getContentView();
		// The count starts at 10, and 15 is refused because this goods sells in multiples of 10;
		// the popup stays open.
		assertEquals("10", text(shares, R.id.et_num));
		type(shares, R.id.et_num, "15");
		tap(shares.findViewById(R.id.tv_ok));
		assertEquals("本商品需购买10的整数倍", toast());
		assertTrue(popup().isShowing());
		type(shares, R.id.et_num, "20");
		tap(shares.findViewById(R.id.tv_ok));
		await("added", () -> "加入成功".equals(toast()));
		await("the badge", () -> home.findViewById(R.id.tv_cartpoint).getVisibility() == View.VISIBLE);
		assertEquals("1", text(home, R.id.tv_cartpoint));
		Row line = Server.find("oneCarts", "userId", "10001");
		// The server's list line is event 1 with 20 shares.
		assertEquals("1|20", line.s("eventsId") + "|" + line.s("buyCount"));
	}

	@Test
	public void manageMyListAndBuyItThenSeeMyRecords() {
		loggedInAs("10001");
		// Seeds two list lines, 20 shares of event 1 and 5 of event 2, for a total of 25元.
		Server.add("oneCarts", Row.of("id", "1", "userId", "10001", "eventsId", "1", "goodsId", "1", "buyCount", "20"));
		Server.add("oneCarts", Row.of("id", "2", "userId", "10001", "eventsId", "2", "goodsId", "2", "buyCount", "5"));
		OneHomeActivity home = lottery(1);
		tap(home, R.id.tv_tab4);
		await("my list", () -> shown(home).contains("共2件商品，总计：|25元"));
		tap(row(home, "100元手机话费").findViewById(R.id.img_add));
		// The add on the 100元 goods adds one share, and the server line goes from 5 to 6.
		await("one share more", () -> shown(home).contains("共2件商品，总计：|26元"));
		assertEquals("6", Server.find("oneCarts", "id", "2").s("buyCount"));
		View more = row(home, "国产旗舰5G智能手机").findViewById(R.id.img_add);
		tap(more);
		tap(more); // before the first answer
		settle();
		// Both taps reach the server even though the second was sent before the first answer, and
		// each adds 10 on this ten-yuan goods: 20 → 30 → 40.
		assertEquals("40", Server.find("oneCarts", "id", "1").s("buyCount"));
		tap(row(home, "国产旗舰5G智能手机").findViewById(R.id.img_del));
		// Deleting the phone line leaves only the 6元 line.
		await("deleted", () -> shown(home).contains("共1件商品，总计：|6元"));
		tapItem(home, "结算");
		JieSuanActivity pay = arrive(JieSuanActivity.class);
		await("my lottery coins", () -> text(pay, R.id.tv_dbcount).equals("100"));
		tap(pay, R.id.lay_1);
		tap(pay, R.id.tv_ok);
		await("the password", () -> popup().getContentView().findViewById(R.id.et_password) != null);
		type(popup().getContentView(), R.id.et_password, "123456");
		tap(popup().getContentView().findViewById(R.id.tv_true));
		DuoBaoSuccessActivity success = arrive(DuoBaoSuccessActivity.class);
		// 100 coins less the 6 paid.
		assertEquals("94", Server.find("members", "memberId", "10001").s("coin"));
		assertTrue(Server.where("oneCarts", "userId", "10001").isEmpty());
		// The home's list refreshes to empty after payment without being reopened.
		await("the list emptied", () -> shown(home).contains("共0件商品，总计：|0元"));
		tap(success, R.id.tv_1);
		DuoBaoJiLuActivity records = next(DuoBaoJiLuActivity.class);
		await("running periods", () -> shown(records).contains("[第2期]100元手机话费"));
		tapItem(records, "查看");
		await("my numbers", () -> popup().getContentView().findViewById(R.id.tv_num) != null);
		assertEquals("本期参与了6人次", text(popup().getContentView(), R.id.tv_num));
		// The six shares got numbers 10000001 through 10000006.
		assertTrue(Start.texts(popup().getContentView(), new ArrayList<>()).containsAll(List.of("10000001", "10000006")));
	}

	@Test
	public void theListRefusesUnevenTenYuanSharesTooManySharesAndTheDailyCap() {
		loggedInAs("10001");
		// Keeps the row so the test can change the line's buyCount directly on the server.
		Row line = Server.add("oneCarts", Row.of("id", "1", "userId", "10001", "eventsId", "1", "goodsId", "1", "buyCount", "15"));
		OneHomeActivity home = lottery(1);
		tap(home, R.id.tv_tab4);
		await("my list", () -> shown(home).contains("共1件商品，总计：|15元"));
		tapItem(home, "结算");
		// 15 of a ten-yuan goods is refused on the screen itself, so the toast is checked without
		// waiting.
		assertEquals("十元商品，必须购买十的整数倍", toast());
		line.set("buyCount", "20");
		// Leaves only 10 shares open against the 20 in the list.
		Server.find("oneEvents", "id", "1").set("surplusNeed", "10");
		// img_right reloads the list from the server, picking up the changed line.
		tap(view(home.getWindow().getDecorView(), R.id.img_right));
		await("reloaded", () -> shown(home).contains("共1件商品，总计：|20元"));
		tapItem(home, "结算");
		await("too many", () -> "国产旗舰5G智能手机 8G+256G 仅剩10人次".equals(toast()));
		// A paid order totalling 10000 today reaches the daily limit that the notice names.
		Server.add("oneOrders", Row.of("orderId", "DB1", "userId", "10001", "total", "10000", "status", "PAID", "payTime", System.currentTimeMillis()));
		tapItem(home, "结算");
		await("the daily cap", () -> popup().getContentView().findViewById(R.id.tv_notice_content) != null);
		assertEquals("夺宝有惊喜千万别沉迷，你已达到本日夺宝限额1万元，明天再来吧！", text(popup().getContentView(), R.id.tv_notice_content));
	}

	@Test
	public void payWithARedPacketAfterAWrongPassword() {
		loggedInAs("10001");
		JieSuanActivity village = buyNow(novice("购物E卡 200元"), "5");
		redPacket(village, "新手红包");
		// The novice packet covers all 5 shares, leaving 0.0元.
		assertEquals("已选红包,共抵扣5元|0.0元", text(village, R.id.tv_hongbao) + "|" + text(village, R.id.tv_totalfree));

		JieSuanActivity pay = buyNow(miaokai("50元话币"), "30");
		await("a usable red packet", () -> text(pay, R.id.tv_hongbao).equals("有可用红包"));
		// This packet needs 20 shares; of the 30 bought it deducts 10, leaving 20元.
		redPacket(pay, "参与达到20人次可用(266/20)");
		assertEquals("已选红包,共抵扣10元|20元", text(pay, R.id.tv_hongbao) + "|" + text(pay, R.id.tv_totalfree));
		tap(pay, R.id.lay_1);
		payWith(pay, "654321");
		await("refused", () -> "支付密码错误".equals(toast()));
		Row order = last("oneOrders", "userId", "10001");
		// The wrong password leaves the order WAITING with red 10.00 and coin 20.00 recorded, and
		// the member's coins untouched at 100.
		assertEquals("WAITING|10.00|20.00", order.s("status") + "|" + order.s("red") + "|" + order.s("coin"));
		assertEquals("100", Server.find("members", "memberId", "10001").s("coin"));
		payWith(pay, "123456");
		arrive(DuoBaoSuccessActivity.class);
		// 100 coins less 20; packet 2 is marked used, and the period's surplus drops from 50 to
		// 20.
		assertEquals("80", Server.find("members", "memberId", "10001").s("coin"));
		assertEquals("1", Server.find("redPackets", "id", "2").s("whetherUsed"));
		assertEquals("20", Server.find("oneEvents", "id", "8").s("surplusNeed"));
	}

	@Test
	public void weChatAndAlipayLeaveTheOrderUnpaid() {
		loggedInAs("10001");
		OneGoodsDetailsActivity details = miaokai("100元手机话费");
		JieSuanActivity pay = buyNow(details, "5");
		// lay_3 pays through WeChat, which is recorded below as the weixin channel.
		tap(pay, R.id.lay_3);
		tap(pay, R.id.tv_ok);
		await("WeChat", () -> "支付跳转中".equals(toast()));
		weChatAnswers(pay);
		next(DuoBaoFailActivity.class);
		Row order = last("oneOrders", "userId", "10001");
		Row bill = Server.find("bills", "orderId", order.s("orderId"));
		assertEquals("WAITING|WAITING|weixin", order.s("status") + "|" + bill.s("state") + "|" + bill.s("channel"));
		// back from WeChat without its answer: the screen asks the lottery whether the order is paid
		pay = buyNow(details, "5");
		tap(pay, R.id.lay_3);
		tap(pay, R.id.tv_ok);
		await("WeChat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // left without paying
		// Showing the screen again with no WeChat answer makes it ask the server, which still
		// reports the order unpaid.
		resume(pay);
		arrive(DuoBaoFailActivity.class);
		pay = buyNow(details, "5");
		// lay_4 pays through Alipay, recorded as the alipay channel with the 5.00 amount.
		tap(pay, R.id.lay_4);
		tap(pay, R.id.tv_ok);
		DuoBaoFailActivity failed = arrive(DuoBaoFailActivity.class);
		assertEquals("支付失败", toast());
		order = last("oneOrders", "userId", "10001");
		bill = Server.find("bills", "orderId", order.s("orderId"));
		assertEquals("WAITING|WAITING|alipay|5.00", order.s("status") + "|" + bill.s("state") + "|" + bill.s("channel") + "|" + bill.s("amount"));
		// Neither channel moves coins or shares: 100 coins, and period 2's surplus is still 100.
		assertEquals("100|100", Server.find("members", "memberId", "10001").s("coin") + "|" + Server.find("oneEvents", "id", "2").s("surplusNeed"));
		// The unpaid order's purchase record keeps an empty buyTime, which numberA leaves out.
		assertTrue(Server.where("oneRecords", "orderId", order.s("orderId")).get(0).s("buyTime").isEmpty());
		tap(failed, R.id.tv_2);
		// tv_2 on the failure screen opens the lottery home with type 1.
		assertEquals(1, next(OneHomeActivity.class).getIntent().getIntExtra("type", 0));
	}
}
