/*
 * Lists share orders in one of three modes chosen by the Intent's int extra "type". Mode 0 queries
 * a goods item's past share orders through op_queryShareOrder. Modes 1 and 2 query
 * op_queryAllShareOrders, mode 1 for the stored memberId and mode 2 with an empty userId. HY_init
 * sets the title and header buttons for the mode and sends the first request, then wires pull-down
 * to clear and reload page 1 and pull-up to fetch the next page while page is below totalPages.
 * Both request methods append parsed QueryShareOrderBean rows to QueryShareOrderList, which the
 * adapter shows, and update totalPages and the pull-up switch.
 */
package com.alvatix.taotumall.one;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.WangQiSDAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.QueryShareOrderBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.five.ShaiDanActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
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

public class WangQiShaiDanActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.img_cart)
	private ImageView img_cart;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;
	@ViewInject(R.id.tv_ok)
	private TextView tv_ok;
	private ListView lv;
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	/**
	 * 1-based page sent as pageNo; reset to 1 on pull-down and increased only when a further page
	 * exists.
	 */
	private int page = 1;
	/**
	 * List shared with the adapter; the request handlers only append to it, so onRefresh clears it
	 * before a reload.
	 */
	private List<QueryShareOrderBean> QueryShareOrderList = new ArrayList<QueryShareOrderBean>();
	private List<QueryShareOrderBean> list = new ArrayList<QueryShareOrderBean>();
	/**
	 * Total page count from the last successful response; it is 0 until then, so a pull-up before
	 * any response only finishes the gesture.
	 */
	int totalPages;
	WangQiSDAdapter adapter;
	/**
	 * Display mode read in HY_init; 0, 1 and 2 each get their own title and first request.
	 */
	private int type = 0;

	public WangQiShaiDanActivity() {
		this.activity = this;
		HY_R_layout_id = R.layout.activity_wangqishaidan;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// Read before any request so the first load, the pull handlers and the adapter all use the
		// same mode.
		type = getIntent().getIntExtra("type", 0);
		if (type == 0) {// 0往期晒单
			tv_title.setText("往期晒单");
			img_right.setVisibility(View.GONE);
			tv_ok.setVisibility(View.GONE);
			// The first request is sent before the listener and adapter exist; its response is
			// handled after HY_init has set them up.
			queryShareOrder();
		} else if (type == 1) {// 1晒单记录
			tv_title.setText("晒单记录");
			img_right.setVisibility(View.GONE);
			tv_ok.setVisibility(View.VISIBLE);
			queryAllShareOrders(type);
		} else if (type == 2) {// 夺宝笔记
			tv_title.setText("夺宝笔记");
			tv_right.setText("晒单");
			tv_right.setVisibility(View.VISIBLE);
			img_right.setVisibility(View.GONE);
			tv_ok.setVisibility(View.GONE);
			queryAllShareOrders(type);
		}

		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				// Clearing here, not in the response handlers, stops page 1 being appended after
				// the old rows; the list shows empty until the new page arrives.
				QueryShareOrderList.clear();
				adapter.notifyDataSetChanged();
				if (type == 0) {
					queryShareOrder();//往期晒单
				} else {
					queryAllShareOrders(type);//晒单记录 夺宝笔记
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Example: with totalPages 3, page 2 moves to 3 and requests it; at page 3 no
				// request is sent and the gesture is just finished.
				if (page<totalPages) {
					page ++;
					if (type == 0) {
						queryShareOrder();
					} else {
						queryAllShareOrders(type);
					}
				}else {
					// Ends the pull-up animation when there is nothing more to load.
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
				}
			}
		});
		lv = (ListView) refreahview.getPullableView();

		// The adapter gets the mode as well as the shared list.
		adapter = new WangQiSDAdapter(activity, QueryShareOrderList, type);
		lv.setAdapter(adapter);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * Both buttons open the same ShaiDanActivity; tv_ok is shown in mode 1, and tv_right is
	 * labelled and shown in mode 2.
	 */
	@OnClick({ R.id.tv_ok, R.id.tv_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			Intent it = new Intent(getApplicationContext(),
					ShaiDanActivity.class);
			startActivity(it);
			break;
		case R.id.tv_right:
			Intent it1 = new Intent(getApplicationContext(),
					ShaiDanActivity.class);
			startActivity(it1);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one page of share orders for the goodsId extra in mode 0.
	 */
	public void queryShareOrder() {// 往期晒单
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("goodsId", getIntent().getExtras().getString("goodsId"));
		// The server's type parameter comes from the string extra eventType, separate from the int
		// mode stored under "type".
		params.add("type", getIntent().getExtras().getString("eventType"));
		params.add("pageNo", page+"");
		params.add("pageSize", "10");
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryShareOrder?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<QueryShareOrderBean>>() {
								}.getType();
								list = gson.fromJson(json.getString("result"),
										type);
								QueryShareOrderList.addAll(list);
								totalPages = json.getInt("totalPages");
								// Same end-of-data rule as the pull-up check: totalPages equal to
								// page, or 0 for no results, hides pull-up loading.
								if (totalPages==page||totalPages==0) {
									refreahview.setPullUpEnable(false);//没有更多数据的时候就不显示,上拉加载
								}else {
									refreahview.setPullUpEnable(true);//还有更多数据的时候显示,上拉加载
								}
								adapter.notifyDataSetChanged();
							} else {
								showToast(json.getString("msg"));
							}
							// Runs after a success or a server-reported failure, ending whichever
							// gesture started the request.
							refreahview.loadmoreFinish(0);
							refreahview.refreshFinish(0);
							dismissLoading();// 关闭加载条
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// A network failure shows a toast and ends the gesture; rows already
						// loaded stay in the list.
						showToast("服务器繁忙，请稍后再试！");
						refreahview.loadmoreFinish(0);
						refreahview.refreshFinish(0);
						dismissLoading();// 关闭加载条
					}
				});
	}

	/**
	 * Mode 1 sends the member id read from MySharedPreference_2, passing "-1" as the default, and
	 * any other mode sends an empty userId.
	 */
	public void queryAllShareOrders(int mtype) {// 晒单记录 夺宝笔记
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (mtype==1) {
			params.add("userId",MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		}else {
			params.add("userId","");
		}
		params.add("pageNo", page+"");
		params.add("pageSize", "10");
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryAllShareOrders?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<QueryShareOrderBean>>() {
								}.getType();
								list = gson.fromJson(json.getString("result"),
										type);
								// Appends only; a page-1 reload depends on onRefresh having
								// cleared the list first.
								QueryShareOrderList.addAll(list);
								totalPages = json.getInt("totalPages");
								if (totalPages==page||totalPages==0) {
									refreahview.setPullUpEnable(false);//没有更多数据的时候就不显示上拉加载
								}else {
									refreahview.setPullUpEnable(true);//还有更多数据的时候显示上拉加载
								}
								adapter.notifyDataSetChanged();
							} else {
								showToast(json.getString("msg"));
							}
							refreahview.loadmoreFinish(0);
							refreahview.refreshFinish(0);
							dismissLoading();// 关闭加载条
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// Same handling as the mode-0 request: a toast, the gesture finished, and
						// the loading indicator closed.
						showToast("服务器繁忙，请稍后再试！");
						refreahview.loadmoreFinish(0);
						refreahview.refreshFinish(0);
						dismissLoading();// 关闭加载条
					}
				});
	}
}
