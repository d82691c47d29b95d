/*
 * Runs the cart, checkout, address and order jobs against the server's seeded data, along with a
 * points redemption and a gift pack. Each test logs in a seeded member, drives the screens, then
 * compares screen text with the Server rows it changed. product and confirmFor build screens from
 * the same intent extras the app uses. pay submits an order and types the payment password.
 * await(Class) waits until a given activity has been started. row forces a layout so that list
 * rows exist as children. Several tests call settle after screens that load twice, so that a late
 * answer cannot overwrite a newer one.
 */
package com.alvatix.taotumall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;


import com.alvatix.taotumall.classify.CommentActivity;
import com.alvatix.taotumall.classify.GoodsDetailsActivity;
import com.alvatix.taotumall.mycenter.AddressActivity;
import com.alvatix.taotumall.mycenter.EvaluateActivity;
import com.alvatix.taotumall.mycenter.LogisticsActivity;
import com.alvatix.taotumall.mycenter.ModifyAddActivity;
import com.alvatix.taotumall.mycenter.MyOrderActivity;
import com.alvatix.taotumall.mycenter.NewAddressActivity;
import com.alvatix.taotumall.mycenter.OrderDetailsActivity;
import com.alvatix.taotumall.mycenter.RefundActivity;
import com.alvatix.taotumall.mycenter.SelectAddressActivity;
import com.alvatix.taotumall.mycenter.WriteCourierActivity;
import com.alvatix.taotumall.shopcart.ConfirmOrderActivity;
import com.alvatix.taotumall.shopcart.ShopCartActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import taotu.host.Start;
import taotu.server.Courier;
import taotu.server.Row;
import taotu.server.Server;

/** The cart and order jobs, and the orders of a points product and a gift pack, run from MainActivity against the replacement server. */
public class OrderJobsTest extends AppHarness {
	/**
	 * The seeded order of member 10001 that has already shipped. The receive, track, review and
	 * return tests all start from it.
	 */
	static final String SEED_ORDER = "TT202612011020300001";

	@Test
	public void addToCartFromTheProductPage() {
		loggedInAs("10001");
		MainActivity main = launch();
		// Member 10001 has two seeded cart lines, so the badge starts at 2.
		await("cart badge", () -> text(main, R.id.tv_redpoint).equals("2"));
		// Specification 9's stock is set to 2. Its line starts at amount 1, the first plus raises
		// it to 2, and the second plus is refused.
		Server.find("specifications", "id", "9").set("stock", 2);
		GoodsDetailsActivity goods = product("6");
		View pop = cartPopup(goods);
		// Child 1 of the specification row selects specification 9, the one whose cart line is
		// checked below.
		tap(((ViewGroup) pop.findViewById(R.id.popw_addcart_fl_guige)).getChildAt(1));
		assertEquals("库存2件", text(pop, R.id.popw_addcart_num));
		tap(pop.findViewById(R.id.item_addcart_img_add));
		tap(pop.findViewById(R.id.item_addcart_img_add));
		assertEquals("该规格商品库存不足！", toast());
		tap(pop.findViewById(R.id.item_addcart_tv_add));
		await("added", () -> "加入购物车成功".equals(toast()) && text(goods, R.id.goodsdet_tv_rednum).equals("3"));
		assertEquals("2", cartLine("10001", "9").s("amount"));

		// two more of the same specification: more than its stock
		tap(cartPopup(goods).findViewById(R.id.item_addcart_tv_add));
		await("refused", () -> "该规格商品库存不足！".equals(toast()));
		assertEquals("2", cartLine("10001", "9").s("amount"));
		// The badge only reloads when MainActivity resumes.
		resume(main);
		await("badge counts it", () -> text(main, R.id.tv_redpoint).equals("3"));

		// an agent-only product: refused to a member, taken into the agent cart of an approved agent
		GoodsDetailsActivity rice = product("7");
		tap(rice, R.id.goodsdet_tv_addcart);
		await("not an agent", () -> "您还不是区代用户，无法购买本产品！".equals(toast()));
		assertNull(cartLine("10001", "10"));
		// Switching to agent 10002 lets the same product go into the cart, stored with agent "Y".
		loggedInAs("10002");
		rice = product("7");
		pop = cartPopup(rice);
		tap(((ViewGroup) pop.findViewById(R.id.popw_addcart_fl_guige)).getChildAt(0));
		tap(pop.findViewById(R.id.item_addcart_tv_add));
		await("agent added", () -> "加入购物车成功".equals(toast()));
		assertEquals("6", cartLine("10002", "10").s("amount"));
		assertEquals("Y", cartLine("10002", "10").s("agent"));
	}

	@Test
	public void manageTheMemberAndAgentCarts() {
		loggedInAs("10001");
		MainActivity main = launch();
		ShopCartActivity cart = (ShopCartActivity) tab(main, R.id.layout_3);
		// The member cart totals ￥267.00.
		await("member cart", () -> text(cart, R.id.shopcart_tv_price).equals("￥267.00"));
		settle(); // the cart is asked for twice (HY_init, onResume); a late answer would bring the old rows back
		// The plus on row 0 raises the total by 99, from 267 to 366, so that line costs 99 each.
		// Deleting row 1 leaves 3 × 99 = ￥297.00.
		tap(row(cart, listOf(cart), 0).findViewById(R.id.item_shopcart_img_add));
		await("amount 3", () -> text(cart, R.id.shopcart_tv_price).equals("￥366.00"));
		tap(row(cart, listOf(cart), 1).findViewById(R.id.item_shopcart_lay_del));
		tap(popup().getContentView().findViewById(R.id.popw_tv_true));
		await("deleted", () -> text(cart, R.id.shopcart_tv_price).equals("￥297.00"));
		assertEquals(1, Server.where("carts", "memberId", "10001").size());
		assertEquals("3", cartLine("10001", "7").s("amount"));

		// more than the stock is refused by the server
		Server.find("specifications", "id", "7").set("stock", 3);
		tap(row(cart, listOf(cart), 0).findViewById(R.id.item_shopcart_img_add));
		settle();
		assertEquals("3", cartLine("10001", "7").s("amount"));
		tap(cart, R.id.tv_huiyuan);
		await("reloaded", () -> text(row(cart, listOf(cart), 0), R.id.item_shopcart_tv_num).equals("3"));

		loggedInAs("10002");
		MainActivity agentMain = launch();
		ShopCartActivity agentCart = (ShopCartActivity) tab(agentMain, R.id.layout_3);
		// Agent 10002 has no member cart lines. tv_qudai switches to the agent cart, which has one
		// line at purchase price, totalling ￥645.00.
		await("no member goods", () -> text(agentCart, R.id.tv_null).equals("您还没有会员商品，赶紧去添加吧！"));
		settle(); // the tab's loads of the member cart come back first; a late one would show the member cart over the agent one
		tap(agentCart, R.id.tv_qudai);
		await("agent cart", () -> text(agentCart, R.id.shopcart_tv_price).equals("￥645.00"));
		assertEquals("1", text(agentCart, R.id.tv_erdnum));
		assertEquals("进货价", text(row(agentCart, listOf(agentCart), 0), R.id.item_shopcart_tv_type));
	}

	@Test
	public void checkOutPaidByCouponsAndECoins() {
		loggedInAs("10001");
		ConfirmOrderActivity confirm = checkout();
		assertEquals("张伟", text(confirm, R.id.tv_name));
		// Freight of ￥8.00 on top of the ￥267.00 goods makes ￥275.00.
		assertEquals("￥8.00", text(confirm, R.id.tv_sendfreee));
		assertEquals("￥275.00", text(confirm, R.id.tv_price));

		tap(confirm, R.id.lay_adderss);
		AddressActivity pick = next(AddressActivity.class);
		await("addresses", () -> listOf(pick).getCount() == 2);
		// The second address is picked, and answer returns AddressActivity's result to the
		// checkout.
		tap(row(pick, listOf(pick), 1));
		answer(confirm, pick);
		await("other address", () -> text(confirm, R.id.tv_name).equals("张建国"));
		assertEquals("浙江省杭州市西湖区文三路90号", text(confirm, R.id.tv_details));

		tap(confirm, R.id.img_choose_discount);
		// The discount option lowers the price from 275 to 260. The ticket then takes the rest,
		// leaving ￥0.00 to pay online.
		assertEquals("￥260.00", text(confirm, R.id.tv_price));
		tap(confirm, R.id.img_choose_ticket);
		assertEquals("￥0.00", text(confirm, R.id.tv_price));
		pay(confirm, "123456");
		await("placed", () -> popup().getContentView().findViewById(R.id.tv_details) != null);
		tap(popup().getContentView().findViewById(R.id.tv_details));
		OrderDetailsActivity details = next(OrderDetailsActivity.class);
		await("paid order", () -> text(details, R.id.tv_order_type).equals("待发货"));
		assertEquals("张建国", text(details, R.id.tv_name));
		assertEquals("￥275.00", text(details, R.id.tv_allfreee));

		Row order = Server.find("orders", "orderId", text(details, R.id.tv_orderId));
		assertEquals("PAID", order.s("state"));
		assertEquals("0.00", order.s("payAmount"));
		Row member = Server.find("members", "memberId", "10001");
		// After the order, e-coins stand at 740.00, which is 1000.00 less the 260.00 they paid.
		// The cart is emptied and specification 7's stock is reduced.
		assertEquals("185.00", member.s("coupon"));
		assertEquals("740.00", member.s("elec"));
		assertTrue(Server.where("carts", "memberId", "10001").isEmpty());
		assertEquals("498", Server.find("specifications", "id", "7").s("stock"));
	}

	@Test
	public void checkOutOnlineStaysUnpaidAndAWrongPasswordIsRefused() {
		loggedInAs("10001");
		ConfirmOrderActivity confirm = checkout();
		pay(confirm, "654321");
		await("refused", () -> "支付密码错误".equals(toast()));
		// A wrong password places nothing. The orders table holds only the seeded order, and both
		// cart lines remain.
		assertTrue(Server.table("orders").size() == 1);
		assertEquals(2, Server.where("carts", "memberId", "10001").size());

		type(popup().getContentView(), R.id.et_password, "123456");
		tap(popup().getContentView().findViewById(R.id.tv_true));
		PayActivity pay = await(PayActivity.class);
		assertEquals("275.00", text(pay, R.id.tv_pay_money));
		// The new order follows the seeded one in table order, so it sits at index 1.
		Row order = Server.table("orders").get(1);
		assertEquals("WAITING", order.s("state"));
		assertTrue(Server.where("carts", "memberId", "10001").isEmpty());

		tap(pay, R.id.tv_pay_true);
		await("WeChat asked", () -> "支付跳转中".equals(toast()));
		// weChatAnswers stands in for the payment app's answer. The order then shows as unpaid,
		// and its bill records the weixin channel.
		weChatAnswers(pay);
		OrderDetailsActivity unpaid = next(OrderDetailsActivity.class);
		await("unpaid order", () -> text(unpaid, R.id.tv_order_type).equals("待付款"));
		assertEquals("weixin|WAITING", Server.find("bills", "orderId", order.s("orderId")).s("channel") + "|" + order.s("state"));
		tap(unpaid, R.id.tv_order_true);
		PayActivity again = await(PayActivity.class);
		assertEquals("275.00", text(again, R.id.tv_pay_money));
		// Paying again through Alipay also fails. The bill switches to the alipay channel for the
		// same 275.00, the order stays WAITING, and e-coins are not touched.
		tap(again, R.id.lay_pay_zfb);
		tap(again, R.id.tv_pay_true);
		await("Alipay answered", () -> "支付失败".equals(toast()));
		OrderDetailsActivity details = next(OrderDetailsActivity.class);
		await("unpaid order", () -> text(details, R.id.tv_order_type).equals("待付款"));
		Row bill = Server.find("bills", "orderId", order.s("orderId"));
		assertEquals("alipay", bill.s("channel"));
		assertEquals("WAITING", bill.s("state"));
		assertEquals("275.00", bill.s("amount"));
		assertEquals("WAITING", order.s("state"));
		assertEquals("1000.00", Server.find("members", "memberId", "10001").s("elec"));
	}

	@Test
	public void agentCheckOutPaysAFifthInECoins() {
		loggedInAs("10002");
		ShopCartActivity cart = (ShopCartActivity) tab(launch(), R.id.layout_3);
		settle(); // the tab's loads of the member cart come back first; a late one would show the member cart over the agent one
		tap(cart, R.id.tv_qudai);
		await("agent cart", () -> text(cart, R.id.shopcart_tv_price).equals("￥645.00"));
		tap(cart, R.id.shopcart_tv_pay);
		ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
		// The agent pays four fifths of 645.00 online, which is 516.00. The remaining fifth,
		// 129.00, comes from e-coins.
		await("checkout", () -> text(confirm, R.id.tv_price).equals("￥516.00"));
		assertTrue(text(confirm, R.id.tv_need).endsWith("本次仍需支付电子币129.00"));
		pay(confirm, "123456");
		assertEquals("516.00", text(await(PayActivity.class), R.id.tv_pay_money));
		Row order = Server.table("orders").get(1);
		assertEquals("129.00", order.s("elecDeduction"));
		assertEquals("agent", order.s("scope"));
		// The order records the 129.00 deduction and the agent scope, and the member's e-coins
		// stand at 671.00 afterwards.
		assertEquals("671.00", Server.find("members", "memberId", "10002").s("elec"));
	}

	@Test
	public void manageAddresses() {
		loggedInAs("10001");
		MainActivity main = launch();
		Activity center = tab(main, R.id.layout_4);
		tap(center, R.id.lay_my_address);
		AddressActivity addresses = next(AddressActivity.class);
		await("list", () -> listOf(addresses).getCount() == 2);

		tap(addresses, R.id.address_add);
		NewAddressActivity add = next(NewAddressActivity.class);
		tap(add, R.id.address_tv_add);
		// With the form empty, the first refusal is the missing street address.
		assertEquals("请输入详细地址", toast());
		type(add, R.id.newadd_et_name, "王芳");
		type(add, R.id.newadd_et_phone, "13500000000");
		type(add, R.id.newadd_et_xxdz, "文一西路1000号");
		tap(add, R.id.address_tv_add);
		settle();
		// Name, phone and street alone are refused because no region is chosen. The screen stays
		// open and no address is added.
		assertFalse("no region: refused", add.isFinishing());
		assertEquals(2, Server.where("addresses", "memberId", "10001").size());

		tap(add, R.id.newadd_lay_ssq);
		SelectAddressActivity zones = next(SelectAddressActivity.class);
		await("provinces", () -> zones.findViewById(R.id.lv_province) != null && ((ListView) zones.findViewById(R.id.lv_province)).getCount() > 0);
		// Row 1 of the provinces, row 0 of the cities and row 2 of the counties give 浙江省/杭州市/余杭区,
		// stored as zone 330110.
		tap(row(zones, (ListView) zones.findViewById(R.id.lv_province), 1));
		await("cities", () -> ((ListView) zones.findViewById(R.id.lv_city)).getCount() == 2);
		tap(row(zones, (ListView) zones.findViewById(R.id.lv_city), 0));
		await("counties", () -> ((ListView) zones.findViewById(R.id.lv_county)).getCount() == 3);
		tap(row(zones, (ListView) zones.findViewById(R.id.lv_county), 2));
		answer(add, zones);
		assertEquals("浙江省/杭州市/余杭区", text(add, R.id.newadd_tv_ssq));
		// Marking the new address as default makes address 1 stop being the default.
		tap(add, R.id.newadd_lay_mrdz);
		tap(add, R.id.address_tv_add);
		await("added", () -> "添加成功".equals(toast()) && add.isFinishing());
		Row added = Server.find("addresses", "consignee", "王芳");
		assertEquals("330110", added.s("zoneId"));
		assertEquals("Y", added.s("defaultSelect"));
		assertEquals("N", Server.find("addresses", "id", "1").s("defaultSelect"));

		// The list reloads on resume. The new default address comes first and shows the default
		// mark.
		resume(addresses);
		await("three", () -> listOf(addresses).getCount() == 3);
		View first = row(addresses, listOf(addresses), 0);
		assertEquals("浙江省杭州市余杭区文一西路1000号", text(first, R.id.item_add_tv_dz));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_add_mr).getVisibility());

		// Row 2 is address 2. Editing it keeps the zone it already had and changes only the
		// street.
		tap(row(addresses, listOf(addresses), 2));
		ModifyAddActivity edit = next(ModifyAddActivity.class);
		await("loaded", () -> text(edit, R.id.newadd_et_name).equals("张建国"));
		assertEquals("浙江省杭州市西湖区", text(edit, R.id.newadd_tv_ssq));
		type(edit, R.id.newadd_et_xxdz, "文三路100号");
		tap(edit, R.id.address_tv_add);
		await("edited", () -> "修改成功".equals(toast()));
		assertEquals("文三路100号", Server.find("addresses", "id", "2").s("street"));
		assertEquals("330106", Server.find("addresses", "id", "2").s("zoneId"));

		// A long press on a row offers deletion, which the popup confirms.
		row(addresses, listOf(addresses), 2).performLongClick();
		tap(popup().getContentView().findViewById(R.id.popw_tv_true));
		await("deleted", () -> "删除成功！".equals(toast()));
		assertNull(Server.find("addresses", "id", "2"));
	}

	@Test
	public void myOrdersCountPayCancelDeleteAndReceive() {
		loggedInAs("10001");
		String waiting = placeUnpaidOrder();
		MainActivity main = launch();
		Activity center = tab(main, R.id.layout_4);
		tap(center, R.id.lay_my_dfk);
		MyOrderActivity orders = next(MyOrderActivity.class);
		// The badges show one order to pay and one to receive, the seeded shipped order. The badge
		// for orders to ship is hidden.
		await("unpaid list", () -> listOf(orders).getCount() == 1 && text(orders, R.id.tv_dshpoint).equals("1")
				&& text(orders, R.id.tv_dfkpoint).equals("1"));
		assertEquals(View.GONE, orders.findViewById(R.id.tv_dfhpoint).getVisibility());
		View row = row(orders, listOf(orders), 0);
		assertEquals("待付款", text(row, R.id.item_myorder_type));
		assertEquals("￥428.00", text(row, R.id.item_myorder_price));

		tap(row.findViewById(R.id.item_myorder_true));
		PayActivity pay = await(PayActivity.class);
		assertEquals("428.00", text(pay, R.id.tv_pay_money));

		// Cancelling the unpaid order closes it and puts its specification back at a stock of 50.
		tap(row(orders, listOf(orders), 0).findViewById(R.id.item_myorder_exit));
		tap(popup().getContentView().findViewById(R.id.tv_notice_true));
		await("cancelled", () -> "订单已取消".equals(toast()));
		assertEquals("CLOSED", Server.find("orders", "orderId", waiting).s("state"));
		assertEquals("50", Server.find("specifications", "id", "8").s("stock"));
		settle(); // the unpaid list reloads after the cancel; a late answer would replace the list of all orders

		tap(orders, R.id.tv_myorder_all);
		// In the list of all orders, the closed order comes first. Its exit button now deletes it.
		await("all", () -> listOf(orders).getCount() == 2 && text(row(orders, listOf(orders), 0), R.id.item_myorder_type).equals("交易关闭"));
		assertEquals(View.GONE, orders.findViewById(R.id.tv_dfkpoint).getVisibility());
		tap(row(orders, listOf(orders), 0).findViewById(R.id.item_myorder_exit));
		tap(popup().getContentView().findViewById(R.id.tv_notice_true));
		await("deleted", () -> "删除成功".equals(toast()) && listOf(orders).getCount() == 1);
		assertNull(Server.find("orders", "orderId", waiting));

		// The remaining row is the seeded shipped order. Confirming receipt turns the button into
		// 评价 and the order into RECEIVED.
		tap(row(orders, listOf(orders), 0).findViewById(R.id.ll_root));
		OrderDetailsActivity details = next(OrderDetailsActivity.class);
		await("shipped order", () -> text(details, R.id.tv_order_type).equals("待收货"));
		assertEquals("商家已发货，发货方式为顺丰速运快递。", text(details, R.id.tv_order_note));
		settle(); // the details are asked for twice (HY_init, onResume); a late answer would show 确认收货 again
		tap(details, R.id.tv_order_true);
		tap(popup().getContentView().findViewById(R.id.tv_notice_true));
		await("received", () -> "确认收货成功".equals(toast()) && text(details, R.id.tv_order_true).equals("评价"));
		assertEquals("RECEIVED", Server.find("orders", "orderId", SEED_ORDER).s("state"));
	}

	@Test
	public void trackAShipment() {
		loggedInAs("10001");
		OrderDetailsActivity details = seedOrderDetails();
		// Courier.track adds a newer step for the seeded waybill. It is listed first, above the
		// two seeded steps, with the oldest at row 2.
		Courier.track("shunfeng", "SF1400000001", "5", "【深圳市】快件派送中，派件员：陈师傅", "深圳市");
		tap(details, R.id.tv_order_exit);
		LogisticsActivity track = next(LogisticsActivity.class);
		await("steps", () -> text(track, R.id.tv_status).equals("同城派送中"));
		assertEquals("SF1400000001", text(track, R.id.tv_num));
		ListView steps = (ListView) track.findViewById(R.id.list);
		assertEquals(3, steps.getCount());
		assertEquals("【深圳市】快件派送中，派件员：陈师傅", text(row(track, steps, 0), R.id.item_logistics_context));
		assertEquals("【杭州市】顺丰速运 已揽收", text(row(track, steps, 2), R.id.item_logistics_context));
	}

	@Test
	public void reviewBoughtProducts() {
		loggedInAs("10001");
		OrderDetailsActivity details = seedOrderDetails();
		// Receipt is confirmed first, because only a received order offers 评价.
		tap(details, R.id.tv_order_true);
		tap(popup().getContentView().findViewById(R.id.tv_notice_true));
		await("received", () -> text(details, R.id.tv_order_true).equals("评价"));
		tap(details, R.id.tv_order_true);
		EvaluateActivity evaluate = next(EvaluateActivity.class);
		ListView lines = (ListView) evaluate.findViewById(R.id.evluate_list);
		await("lines to review", () -> lines.getCount() == 2);
		type(row(evaluate, lines, 0), R.id.item_et_content, "音质很好，降噪给力");
		tap(evaluate, R.id.tv_true);
		// Only the first line has text, so the empty second review blocks the whole submission and
		// the order stays RECEIVED.
		await("empty review refused", () -> "请填写评价内容".equals(toast()));
		Row order = Server.find("orders", "orderId", SEED_ORDER);
		assertEquals("RECEIVED", order.s("state"));

		type(row(evaluate, lines, 1), R.id.item_et_content, "味道一般");
		// The row's view is clicked directly, without row() laying the list out again, so the
		// medium rating chosen is the one submitted.
		lines.getChildAt(1).findViewById(R.id.item_lay_med).performClick(); // 中评, then submit before the list is laid out again
		tap(evaluate, R.id.tv_true);
		await("reviewed", evaluate::isFinishing);
		settle();
		assertEquals("FINISH", order.s("state"));
		Row comment = Server.find("comments", "content", "味道一般");
		assertEquals("5", comment.s("productId"));
		assertEquals("AVERAGE", comment.s("level"));
		// The line whose rating was left alone is saved as FAVORABLE. Product 2's comment count
		// becomes 2.
		assertEquals("FAVORABLE", Server.find("comments", "content", "音质很好，降噪给力").s("level"));
		assertEquals("2", Server.find("products", "productId", "2").s("commentsVolume"));

		Intent intent = new Intent(evaluate, CommentActivity.class).putExtra("productId", "2");
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		await("shown on the product", () -> shown(comments).contains("音质很好，降噪给力"));
	}

	@Test
	public void returnAnItemAndEnterTheReturnWaybill() {
		loggedInAs("10001");
		OrderDetailsActivity details = seedOrderDetails();
		ListView lines = (ListView) details.findViewById(R.id.lv_order);
		tap(row(details, lines, 0).findViewById(R.id.item_exit));
		RefundActivity refund = next(RefundActivity.class);
		// The return amount shown is that of the first line on the order.
		assertEquals("￥ 329.00", text(refund, R.id.tv_money));
		tap(refund, R.id.tv_comit);
		// Submission checks the reason first and a photo second, so each toast shows only what is
		// still missing.
		assertEquals("请填写退货理由！", toast());
		type(refund, R.id.et_liyou, "左耳没有声音");
		tap(refund, R.id.tv_comit);
		assertEquals("请至少上传一张照片！", toast());

		// the reason from the wheel: dragged up one row, the next reason
		tap(refund, R.id.lay_select2);
		View wheel = popup().getContentView().findViewById(R.id.wheel1);
		wheel.measure(0, 0);
		// The wheel shows seven rows, so one row's height is the measured height divided by 7.
		// With a height of 700 the drag goes from y 200 up to y 100, moving to the next reason.
		int row = wheel.getMeasuredHeight() / 7; // seven rows shown
		for (int[] move : new int[][] { { MotionEvent.ACTION_DOWN, 200 }, { MotionEvent.ACTION_MOVE, 200 - row }, { MotionEvent.ACTION_UP, 200 - row } })
			wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 50, move[1], 0));
		tap(popup().getContentView().findViewById(R.id.yes));
		assertEquals("不喜欢\\不合适", text(refund, R.id.tv_type));

		// a photo from the gallery, cropped, then uploaded
		tap(refund, R.id.lay_1);
		tap(popup().getContentView().findViewById(R.id.tv_photo_xc));
		ShadowActivity shadow = shadowOf(refund);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		// The gallery answers with a content Uri. The crop's answer is a 200 by 200 bitmap, which
		// the screen uploads as one new row in pictures.
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		int pictures = Server.table("pictures").size();
		await("uploaded", () -> Server.table("pictures").size() == pictures + 1);
		settle();
		tap(refund, R.id.tv_comit);
		await("applied", () -> refund.isFinishing());
		Row line = line("100001");
		assertEquals("REFUNDAPPLY", line.s("state"));
		// The reason stored is the wheel's choice and the typed text joined by a comma. pictureIds
		// holds the id of the uploaded picture.
		assertEquals("不喜欢\\不合适,左耳没有声音", line.s("reason"));
		assertEquals(Server.table("pictures").get(pictures).s("id"), line.s("pictureIds"));

		// The state is changed directly on the record's row. Resuming the details screen shows the
		// button for entering the return waybill.
		line.set("state", "REFUNDACCEPT"); // the merchant accepts the return
		resume(details);
		await("accepted", () -> text(row(details, lines, 0), R.id.item_exit).equals("填写退单号"));
		tap(row(details, lines, 0).findViewById(R.id.item_exit));
		WriteCourierActivity courier = next(WriteCourierActivity.class);
		type(courier, R.id.et_company, "中通快递");
		type(courier, R.id.et_num, "ZT7300000001");
		tap(courier, R.id.tv_ok);
		await("waybill sent", courier::isFinishing);
		// Sending the waybill moves the line to REFUNDCONFIRMING and stores the waybill number.
		// The row then shows the refund as in progress.
		assertEquals("REFUNDCONFIRMING", line.s("state"));
		assertEquals("ZT7300000001", line.s("deliveryOrder"));
		resume(details);
		await("refunding", () -> text(row(details, lines, 0), R.id.item_shopcart_tv_num1).equals("退款中"));
	}

	@Test
	public void redeemAPointsProduct() {
		loggedInAs("10002");
		launch();
		// ConfirmOrderActivity is opened for points product 12, as the points mall would open it.
		ConfirmOrderActivity confirm = confirmFor("integral", "12");
		await("points product", () -> text(confirm, R.id.tv_title).equals("304不锈钢保温杯 500ml"));
		assertEquals("800分", text(confirm, R.id.tv_allfreee));
		assertEquals("李娜", text(confirm, R.id.tv_name));
		pay(confirm, "123456");
		await("placed", () -> popup().getContentView().findViewById(R.id.tv_details) != null);
		tap(popup().getContentView().findViewById(R.id.tv_details));
		OrderDetailsActivity details = next(OrderDetailsActivity.class);
		await("order", () -> text(details, R.id.tv_order_type).equals("待发货"));
		assertEquals("800分", text(details, R.id.tv_allfreee));
		// Redeeming the 800-point product leaves the agent with 400 points. The second try is
		// refused, and the points stay at 400.
		assertEquals("400", Server.find("members", "memberId", "10002").s("integral"));

		Intent mine = new Intent(details, MyOrderActivity.class).putExtra("type", 0);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, mine).setup().get();
		await("in my orders", () -> listOf(orders).getCount() == 1);
		assertEquals("所需积分：", text(row(orders, listOf(orders), 0), R.id.item_shopcart_tv_type));

		ConfirmOrderActivity again = confirmFor("integral", "12");
		await("loaded", () -> text(again, R.id.tv_name).equals("李娜"));
		pay(again, "123456");
		await("not enough points", () -> "积分不足，无法兑换".equals(toast()));
		assertEquals("400", Server.find("members", "memberId", "10002").s("integral"));
	}

	@Test
	public void buyAGiftPackStaysUnpaid() {
		loggedInAs("10001");
		launch();
		ConfirmOrderActivity confirm = confirmFor("gift", "10");
		await("gift pack", () -> text(confirm, R.id.tv_title).equals("创业大礼包 A（价值1200元商品）"));
		// The checkout shows the gift price with one decimal place, while the payment screen shows
		// 399.00. Both forms are checked.
		assertEquals("￥399.0", text(confirm, R.id.tv_price));
		pay(confirm, "123456");
		PayActivity pay = await(PayActivity.class);
		assertEquals("399.00", text(pay, R.id.tv_pay_money));
		tap(pay, R.id.tv_pay_true);
		await("WeChat asked", () -> "支付跳转中".equals(toast()));
		weChatAnswers(pay);
		OrderDetailsActivity details = next(OrderDetailsActivity.class);
		await("gift order", () -> text(details, R.id.tv_order_type).equals("待付款"));
		Row order = Server.find("orders", "orderId", text(details, R.id.tv_orderId));
		assertEquals("gift", order.s("type"));
		assertEquals("WAITING", order.s("state"));
		assertEquals("WAITING", Server.find("bills", "orderId", order.s("orderId")).s("state"));
	}

	// ---- the user's ways through the screens

	/** a product page, started as the home page's product list starts it */
	private GoodsDetailsActivity product(String productId) {
		// Extra type "0" together with the product id is how the home page's product list opens a
		// product page.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class)
				.putExtra("type", "0").putExtra("productId", productId);
		GoodsDetailsActivity goods = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
		// The page is ready once the stock line, beginning with 可售, has come from the server.
		await("product", () -> text(goods, R.id.goodsdet_tv_num).startsWith("可售"));
		return goods;
	}

	private View cartPopup(GoodsDetailsActivity goods) {
		tap(goods, R.id.goodsdet_tv_addcart);
		// The add-to-cart popup is filled from the server, so the wait lasts until its add button
		// exists.
		await("specifications", () -> popup() != null && popup().isShowing()
				&& popup().getContentView().findViewById(R.id.item_addcart_tv_add) != null);
		return popup().getContentView();
	}

	/** cart tab → 结算 */
	private ConfirmOrderActivity checkout() {
		MainActivity main = launch();
		ShopCartActivity cart = (ShopCartActivity) tab(main, R.id.layout_3);
		// Both the cart and the checkout must show the seeded ￥267.00 before the checkout screen
		// is returned.
		await("cart", () -> text(cart, R.id.shopcart_tv_price).equals("￥267.00"));
		tap(cart, R.id.shopcart_tv_pay);
		ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
		await("checkout", () -> text(confirm, R.id.tv_allfreee).equals("￥267.00"));
		return confirm;
	}

	/** ConfirmOrderActivity with the extras GiftActivity / IntegralMallAdapter give it */
	private ConfirmOrderActivity confirmFor(String type, String productId) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
				.putExtra("type", type).putExtra("productId", productId);
		return Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
	}

	/** 提交订单, then the payment password */
	private void pay(ConfirmOrderActivity confirm, String password) {
		tap(confirm, R.id.tv_pay);
		// Submitting shows a popup that asks for the payment password. tv_true sends it.
		await("password", () -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(R.id.et_password) != null);
		type(popup().getContentView(), R.id.et_password, password);
		tap(popup().getContentView().findViewById(R.id.tv_true));
	}

	private <T extends Activity> T await(Class<T> type) {
		// peekNextStartedActivity leaves the intent queued, so next() can still take it once its
		// class matches.
		await(type.getSimpleName(), () -> {
			Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(type.getName());
		});
		return next(type);
	}

	/** an unpaid order of 明前西湖龙井 罐装 placed through the server as ConfirmOrderActivity places it */
	private String placeUnpaidOrder() {
		// The cart is replaced by a single line of specification 8, which totals ￥428.00 at
		// checkout.
		Server.table("carts").clear();
		Server.add("carts", Row.of("id", "9", "memberId", "10001", "productId", "6", "specificationId", "8", "amount", "1",
				"agent", "N", "createTime", Server.ms()));
		MainActivity main = launch();
		ShopCartActivity cart = (ShopCartActivity) tab(main, R.id.layout_3);
		await("cart", () -> text(cart, R.id.shopcart_tv_price).equals("￥428.00"));
		tap(cart, R.id.shopcart_tv_pay);
		ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);
		await("checkout", () -> text(confirm, R.id.tv_name).equals("张伟"));
		pay(confirm, "123456");
		await(PayActivity.class);
		// The new unpaid order follows the seeded order, at index 1.
		return Server.table("orders").get(1).s("orderId");
	}

	/** 我的 → 待收货 → the seed's shipped order */
	private OrderDetailsActivity seedOrderDetails() {
		MainActivity main = launch();
		tap(tab(main, R.id.layout_4), R.id.lay_my_dsh);
		MyOrderActivity orders = next(MyOrderActivity.class);
		await("to receive", () -> listOf(orders).getCount() == 1);
		tap(row(orders, listOf(orders), 0).findViewById(R.id.ll_root));
		OrderDetailsActivity details = next(OrderDetailsActivity.class);
		await("details", () -> text(details, R.id.tv_order_type).equals("待收货"));
		// The details are requested twice. Waiting here stops a late answer from undoing what the
		// caller taps next.
		settle(); // the details are asked for twice (HY_init, onResume)
		return details;
	}

	// ---- views and state

	private static ListView listOf(Activity screen) {
		// Returns the first ListView under the screen's decor view.
		return find(screen.getWindow().getDecorView(), ListView.class);
	}

	/** the list's row at that position, as the screen lays it out */
	private static View row(Activity screen, ListView list, int position) {
		View decor = screen.getWindow().getDecorView();
		// The decor view is measured and laid out at 480 by 4000 pixels, so the list creates views
		// for its rows. getChildAt is offset by the first visible position, and it returns null
		// for a row that has no view.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static List<String> shown(Activity screen) {
		// row is called with a throwaway ListView only to force the screen's layout before its
		// texts are collected.
		row(screen, new ListView(screen), 0);
		return Start.texts(screen.getWindow().getDecorView(), new ArrayList<>());
	}

	private static Row cartLine(String memberId, String specificationId) {
		// Returns the member's first cart line for that specification, or null if there is none.
		for (Row c : Server.where("carts", "memberId", memberId))
			if (c.is("specificationId", specificationId))
				return c;
		return null;
	}

	private static Row line(String orderRecordId) {
		// Searches the record rows nested in each order's "records" list. It returns the first one
		// with that orderRecordId, or null.
		for (Row o : Server.table("orders"))
			for (Object r : (List<?>) o.get("records"))
				if (((Row) r).is("orderRecordId", orderRecordId))
					return (Row) r;
		return null;
	}
}
