/*
 * Shows a paged product list in a pull-to-refresh list, loaded by category when the intent extra
 * "type" is "2" and by a search name otherwise. CategoryProduct and SearchProduct both send
 * pageIndex, a page size of 10 and the orderby key. On a code-200 reply they replace or extend the
 * shared products1 list and notify the adapter. Pulling down reloads page 1, and pulling up
 * advances pageIndex until the page count derived from total is reached. The four sort tabs set
 * orderby, reset to page 1, clear the list and reload.
 */
package com.alvatix.taotumall.classify;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.GoodsListAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.ProductsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends HY_BaseEasyActivity implements
		PullToRefreshLayout.OnPullListener {
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout referahview;
	/**
	 * Assigned in HY_init from the pull layout's inner view, so it is null until HY_init runs.
	 */
	ListView list;
	GoodsListAdapter adapter;
	/**
	 * Single backing list shared by every adapter created here, so clearing it or adding to it and
	 * then calling notifyDataSetChanged updates whatever adapter is current.
	 */
	List<ProductsBin> products1 = new ArrayList<ProductsBin>();

	@ViewInject(R.id.tv_goods_zh)
	TextView tv_goods_zh;
	@ViewInject(R.id.tv_goods_pj)
	TextView tv_goods_pj;
	@ViewInject(R.id.tv_goods_jg)
	TextView tv_goods_jg;
	@ViewInject(R.id.tv_goods_xl)
	TextView tv_goods_xl;
	@ViewInject(R.id.img_goods_jg)
	ImageView img_goods_jg;

	/**
	 * Price sort direction flag, flipped on each tap of the price tab; starting false means the
	 * first tap selects ORDERBYHIGHPRICE.
	 */
	boolean isJg = false;
	/**
	 * Sent unchanged as the orderby parameter; the empty string is what the first tab sets.
	 */
	String orderby = "";
	/**
	 * One-based page number; a reply for page 1 replaces the list, and a reply for any other page
	 * appends to it.
	 */
	int pageIndex = 1;
	/**
	 * Starts at 1 so that, before any reply, onLoadMore computes a page count of 1 and treats page
	 * 1 as the last page.
	 */
	int total = 1;

	/**
	 * Sets the layout id read by the base class and points the activity field at this instance.
	 */
	public GoodsListActivity() {
		this.activity = this;
		HY_R_layout_id = R.layout.activity_goodslist;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		referahview.setPullDownEnable(true);
		referahview.setPullUpEnable(true);
		referahview.setOnPullListener(this);
		// The cast requires the pullable view inside R.id.refreahview to be a ListView.
		list = (ListView) referahview.getPullableView();
		// Any value other than "2" takes the search path; a missing extras bundle or "type" extra
		// throws a NullPointerException here and in every later check of it.
		if (getIntent().getExtras().getString("type").equals("2")) {
			adapter = new GoodsListAdapter(activity, products1);
			list.setAdapter(adapter);
			CategoryProduct();
		} else {
			adapter = new GoodsListAdapter(activity, products1);
			list.setAdapter(adapter);
			SearchProduct();
		}

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		pageIndex = 1;
		// The old rows stay visible until the reply arrives, because products1 is cleared only in
		// onSuccess when pageIndex is 1.
		if (getIntent().getExtras().getString("type").equals("2")) {
			CategoryProduct();
		} else {
			SearchProduct();
		}

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 加载操作
		int totalNum = 0;
		// Ceiling division by the page size of 10. For example, total 25 gives 25 % 10 = 5, so 2 +
		// 1 = 3 pages, while total 30 gives 3 pages with no remainder.
		if (total % 10 > 0) {
			totalNum = total / 10 + 1;
		} else {
			totalNum = total / 10;
		}
		// On the last page, no request is made; both pull indicators are closed directly so the
		// footer does not stay spinning.
		if (pageIndex != totalNum) {
			pageIndex++;
			if (getIntent().getExtras().getString("type").equals("2")) {
				CategoryProduct();
			} else {
				SearchProduct();
			}
		} else {
			showToast("已加载完毕！");
			referahview.loadmoreFinish(0);
			referahview.refreshFinish(0);
		}
	}

	@OnClick({ R.id.lay_goods_zh, R.id.lay_goods_xl, R.id.lay_goods_pj,
			R.id.lay_goods_jg })
	public void onClick(View v) {
		// Each tab colours itself with title_color and the other three with text_color, then
		// restarts at page 1 with its own orderby.
		switch (v.getId()) {
		case R.id.lay_goods_zh: // 综合
			tv_goods_zh.setTextColor(getResources().getColor(R.color.title_color));
			tv_goods_pj.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_jg.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_xl.setTextColor(getResources().getColor(R.color.text_color));
			img_goods_jg.setVisibility(View.GONE);
			// Resets the price arrow image so it shows splb_icon_xjiantou the next time the price
			// tab makes it visible.
			img_goods_jg.setBackgroundResource(R.drawable.splb_icon_xjiantou);
			orderby = "";
			pageIndex = 1;
			if (getIntent().getExtras().getString("type").equals("2")) {
				// The list is cleared before the request, so rows in the previous order are not
				// shown while the new order loads.
				adapter = new GoodsListAdapter(activity, products1);
				list.setAdapter(adapter);
				products1.clear();
				CategoryProduct();
			} else {
				adapter = new GoodsListAdapter(activity, products1);
				list.setAdapter(adapter);
				products1.clear();
				SearchProduct();
			}
			break;
		case R.id.lay_goods_xl: // 销量
			tv_goods_zh.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_pj.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_jg.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_xl.setTextColor(getResources().getColor(R.color.title_color));
			img_goods_jg.setVisibility(View.GONE);
			orderby = "ORDERBYSALES";
			pageIndex = 1;
			if (getIntent().getExtras().getString("type").equals("2")) {

				adapter = new GoodsListAdapter(activity, products1);
				list.setAdapter(adapter);
				products1.clear();
				CategoryProduct();
			} else {
				adapter = new GoodsListAdapter(activity, products1);
				list.setAdapter(adapter);
				products1.clear();
				SearchProduct();
			}
			break;
		case R.id.lay_goods_pj: // 评价
			tv_goods_zh.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_pj.setTextColor(getResources().getColor(R.color.title_color));
			tv_goods_jg.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_xl.setTextColor(getResources().getColor(R.color.text_color));
			img_goods_jg.setVisibility(View.GONE);
			orderby = "ORDERBYCOMMENTS";
			pageIndex = 1;
			if (getIntent().getExtras().getString("type").equals("2")) {
				adapter = new GoodsListAdapter(activity, products1);
				list.setAdapter(adapter);
				products1.clear();
				CategoryProduct();
			} else {
				adapter = new GoodsListAdapter(activity, products1);
				list.setAdapter(adapter);
				products1.clear();
				SearchProduct();
			}
			break;
		case R.id.lay_goods_jg: // 价格
			tv_goods_zh.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_pj.setTextColor(getResources().getColor(R.color.text_color));
			tv_goods_jg.setTextColor(getResources().getColor(R.color.title_color));
			tv_goods_xl.setTextColor(getResources().getColor(R.color.text_color));
			img_goods_jg.setVisibility(View.VISIBLE);
			// Alternates on each tap. From false, it sets true with ORDERBYHIGHPRICE and
			// splb_icon_xjiantou. The next tap sets false with ORDERBYLOWPRICE and
			// splb_icon_sjiantou.
			if (!isJg == true) {
				isJg = true;
				img_goods_jg.setBackgroundResource(R.drawable.splb_icon_xjiantou);
				orderby = "ORDERBYHIGHPRICE";
			} else {
				isJg = false;
				img_goods_jg.setBackgroundResource(R.drawable.splb_icon_sjiantou);
				orderby = "ORDERBYLOWPRICE";
			}
			pageIndex = 1;
			if (getIntent().getExtras().getString("type").equals("2")) {
				adapter = new GoodsListAdapter(activity, products1);
				list.setAdapter(adapter);
				products1.clear();
				CategoryProduct();
			} else {
				adapter = new GoodsListAdapter(activity, products1);
				list.setAdapter(adapter);
				products1.clear();
				SearchProduct();
			}
			break;
		}
	}

	// 搜索商品
	public void SearchProduct() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The page size of 10 must stay equal to the divisor in onLoadMore, or the last-page check
		// will be wrong.
		params.add("pageIndex", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("orderby", orderby);
		// The search text comes from the intent extra "import".
		params.add("name", getIntent().getExtras().getString("import"));
		asyncHttpClient.get(AppConfig.URL + "product/search?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						referahview.refreshFinish(0);
						referahview.loadmoreFinish(0);
						showToast("服务器繁忙，请稍后再试！");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// The body is decoded with the platform default charset.
						String Result = new String(arg2);
						System.out.println("-----Result------" + Result);
						try {
							JSONObject jsonObject = new JSONObject(Result);
							int code = jsonObject.getInt("code");
							switch (code) {
							case 200:

								JSONObject data = jsonObject
										.getJSONObject("data");
								// Stored for onLoadMore, which derives the page count from the
								// latest reply.
								total = data.getInt("total");
								// Page 1 replaces the list, which covers both pull-down refresh
								// and the first load; higher pages are appended after the existing
								// rows.
								if (pageIndex == 1) {
									products1.clear();
								}
								Gson gson = new Gson();
								Type type = new TypeToken<List<ProductsBin>>() {
								}.getType();
								List<ProductsBin> products = gson.fromJson(
										data.getString("rows"), type);
								products1.addAll(products);
								adapter.notifyDataSetChanged();
								referahview
										.refreshFinish(0);
								referahview
										.loadmoreFinish(0);
								break;

							// For any code other than 200, nothing is added and the pull
							// indicators are not finished; only the loading dialog is dismissed
							// below.
							default:
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}

					}
				});

	}

	// 分类列表
	public void CategoryProduct() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The category comes from the intent extra "categoryId"; otherwise the parameters match
		// SearchProduct.
		params.add("categoryId", getIntent().getExtras().getString("categoryId"));
		params.add("pageIndex", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("orderby", orderby);
		// The reply is handled the same way as in SearchProduct: code 200 sets total, replaces or
		// appends rows by pageIndex, and finishes both indicators.
		asyncHttpClient.get(AppConfig.URL + "product/category?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						referahview.refreshFinish(0);
						referahview.loadmoreFinish(0);
						showToast("服务器繁忙，请稍后再试！");
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String Result = new String(arg2);
						System.out.println("-----Result------" + Result);
						try {
							JSONObject jsonObject = new JSONObject(Result);
							int code = jsonObject.getInt("code");
							switch (code) {
							case 200:

								JSONObject data = jsonObject
										.getJSONObject("data");
								total = data.getInt("total");
								if (pageIndex == 1) {
									products1.clear();
								}
								Gson gson = new Gson();
								Type type = new TypeToken<List<ProductsBin>>() {
								}.getType();
								List<ProductsBin> product = gson.fromJson(
										data.getString("rows"), type);
								products1.addAll(product);
								adapter.notifyDataSetChanged();
								referahview
										.refreshFinish(0);
								referahview
										.loadmoreFinish(0);
								break;

							default:
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}

					}
				});
	}
}
