/*
 * Lists goods page by page, ten per request, in a pull-to-refresh list, and shows the cart item
 * count as a badge on the cart icon. HY_init maps the intent's int "type" extra to the request
 * typeid and title, wires the pull listener, then loads page 1. Each HomePageGoods reply appends
 * to homePageGoodsList, which the adapter shares, and updates totalPages, which gates further
 * load-more. MyCarts runs on every resume for a logged-in user and when the handler gets what 1;
 * it stores the count in preferences and posts it on EventBus.
 */
package com.alvatix.taotumall.one.one;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullableListView;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.OneHomeAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.HomePageGoodsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 功能：秒开,新手夺宝
 */
public class MiaoKaiDuoBaoActivity extends HY_BaseEasyActivity {

	/**
	 * Stays 2 unless HY_init sees an intent type of 1 or 0.
	 */
	int typeid = 2;// 请求的商品类型：秒开夺宝为1，新手村为0

	// 标题
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	// 导航按钮
	@ViewInject(R.id.img_right)
	private ImageView img_right;

	// 购物车
	@ViewInject(R.id.fl_cart)
	private FrameLayout fl_cart;
	// 购物车数量
	@ViewInject(R.id.tv_point)
	private TextView tv_point;

	// 上下拉刷新控件
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	// listView 列表
	@ViewInject(R.id.lv)
	private PullableListView lv;
	@ViewInject(R.id.img_cart)
	private ImageView img_cart;

	// listView Adapter
	OneHomeAdapter adapter;
	// 页码
	private int page = 1;

	// 总共几页数据
	private int totalPages;

	// 上下拉数据
	private List<String> date = new ArrayList<String>();

	/**
	 * The list the adapter displays; refresh clears it and each successful page reply appends to
	 * it.
	 */
	List<HomePageGoodsBean> homePageGoodsList = new ArrayList<HomePageGoodsBean>();
	/**
	 * Holds only the most recently parsed page, reassigned on each successful reply.
	 */
	List<HomePageGoodsBean> goodslist = new ArrayList<HomePageGoodsBean>();

	// 购物车商品数量
	private int redPoint = 0;
	/**
	 * Passed unchanged to the adapter, while typeid is what the request sends.
	 */
	private int type = 1;

	public MiaoKaiDuoBaoActivity() {
		activity = this;
		HY_R_layout_id = R.layout.fragment_duobao;
	}

	/**
	 * A message with what 1 re-queries the cart count; other what values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MyCarts();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Lets code holding this activity post messages that trigger a cart recount.
	 */
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void HY_initWidgetAction() {
		img_right.setVisibility(View.GONE);
		fl_cart.setVisibility(View.VISIBLE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// A missing extra defaults to 1, the first branch.
		type = getIntent().getIntExtra("type", 1);
		if (type == 1) {
			tv_title.setText("秒开夺宝");
			typeid = 1;
		} else if (type == 0) {
			tv_title.setText("新手村");
			typeid = 0;
		}
		// 设置上下拉刷新
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 下拉刷新操作
				page = 1;
				homePageGoodsList.clear();
				// Notifies at once, so the list shows empty until the new page 1 arrives.
				adapter.notifyDataSetChanged();
				HomePageGoods();
			}

			@Override
			public void onLoadMore(
					PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				if (page < totalPages) {
					// The page is advanced before the request, and onFailure steps it back.
					page = page + 1;
					HomePageGoods();

				} else {
					showToast("数据已全部加载完毕");
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
				}
			}
		});
		// 设置适配器
		adapter = new OneHomeAdapter(activity, homePageGoodsList, type);
		lv.setAdapter(adapter);
		// Starts the first load with page 1.
		HomePageGoods();
	}

	@Override
	public void onResume() {
		super.onResume();
		// "-1" is the stored default when no memberId is saved, so the cart is only queried for a
		// logged-in user.
		if (!MySharedPreference_2.get("memberId", "-1", getApplicationContext())
				.equals("-1")) {
			MyCarts();
		}
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick({ R.id.fl_cart })
	public void onClick(View v) {
		Intent it = new Intent(getApplicationContext(),
				OneHomeActivity.class);
		// The receiving activity reads this int "type" extra.
		it.putExtra("type", 4);
		startActivity(it);
	}

	public void HomePageGoods() {

		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("type", String.valueOf(typeid));
		params.add("pageNo", page + "");
		// Each request asks for ten items of the selected typeid at the current page.
		params.add("pageSize", "10");

		String url = AppConfig.DB_URL + "op_queryHomePageGoods?";

		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] header, byte[] arg2) {
				String strJson = new String(arg2);
				System.out.println(".........." + strJson);
				try {
					JSONObject jo = new JSONObject(strJson);
					boolean success = jo.getBoolean("success");
					if (success) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<HomePageGoodsBean>>() {
						}.getType();
						goodslist = gson.fromJson(jo.getString("result"), type);
						// Appends rather than replaces, because load-more adds later pages below
						// earlier ones.
						homePageGoodsList.addAll(goodslist);
						// 通知listview 刷新数据
						adapter.notifyDataSetChanged();
						totalPages = jo.getInt("totalPages");

						// For example, with totalPages 3, reaching page 3 turns pull-up off, and a
						// refresh back to page 1 turns it on again.
						if (totalPages == page) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
					} else {
						Toast.makeText(activity, jo.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
					// Both indicators are finished after either outcome, since the reply may
					// answer a refresh or a load-more.
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(activity, "服务器繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
				// Undoes the increment from onLoadMore so the next pull asks for the same page
				// again; page 1 is never lowered.
				if (page > 1) {
					page = page - 1;
				}
				refreahview.loadmoreFinish(0);
				refreahview.refreshFinish(0);
			}
		});

	}

	// 查询购物车
	public void MyCarts() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sends the saved memberId, "-1" if none is stored, as userId.
		params.add("userId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));

		String url = AppConfig.DB_URL + "op_queryMyCarts?";

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String strJson = new String(arg2);
				try {
					JSONObject jo = new JSONObject(strJson);
					boolean isresult = jo.getBoolean("success");
					if (isresult) {
						// records is taken as the cart item count and saved as "redPoint" for
						// other screens to read.
						redPoint = jo.getInt("records");
						MySharedPreference_2.save("redPoint",
								String.valueOf(redPoint),
								getApplicationContext());

						if (redPoint == 0) {
							// INVISIBLE keeps the badge's space in the layout while hiding a zero
							// count.
							tv_point.setVisibility(View.INVISIBLE);
						} else {
							tv_point.setVisibility(View.VISIBLE);
							tv_point.setText(String.valueOf(redPoint));
						}

						// Broadcasts the count as a string so EventBus subscribers can update
						// their own badges.
						EventBus.getDefault().post(
								new MsgEvent(String.valueOf(redPoint)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
