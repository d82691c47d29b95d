/*
 * Lists the user's orders in two tabs, loaded ten per page, with pull to refresh and pull to load
 * more. Tapping tv_done selects type 1, which queries op_queryOngoingOrders with status 1. Tapping
 * tv_has selects type 2, which queries op_queryUnveiledOrders with status 3. Each response appends
 * to dateList, a list the adapter shares, and pageIndex and totalNum decide whether pull-up stays
 * enabled. The handler given to the adapter takes message 0 with a row position, loads that
 * order's full number list into its bean, then handles message 1 by telling the adapter to show
 * its popup.
 */
package com.alvatix.taotumall.one.five;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.WorderJiLuAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.OngoingOrdersBean;
import com.alvatix.taotumall.config.AppConfig;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 夺宝记录
 */
public class DuoBaoJiLuActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

	private ListView lv;
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_done)
	private TextView tv_done;
	@ViewInject(R.id.tv_has)
	private TextView tv_has;

	@ViewInject(R.id.img_right)
	private ImageView img_right;

	private List<String> list = new ArrayList<String>();
	/**
	 * Tab selector: onRefresh, onLoadMore and onClick send status 1 when it is 1 and status 3
	 * otherwise.
	 */
	private int type = 1;

	public DuoBaoJiLuActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_duobaojilu;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("夺宝记录");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	WorderJiLuAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is changed in place with clear, addAll and
	 * set rather than reassigned.
	 */
	List<OngoingOrdersBean> dateList = new ArrayList<OngoingOrdersBean>();
	/**
	 * 1-based page number sent as pageNo; reset to 1 on refresh and on a tab change, and raised by
	 * one before each load-more.
	 */
	int pageIndex = 1;
	/**
	 * Total page count from the last successful response.
	 */
	int totalNum = 1;

	@Override
	protected void HY_init() {
		refreahview.setOnPullListener(this);
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		// The list view comes from the refresh layout rather than from injection, so lv is only
		// set from this line on.
		lv = (ListView) refreahview.getPullableView();
		// The adapter receives the handler, which lets it post messages 0 and 1 back to this
		// activity.
		adapter = new WorderJiLuAdapter(activity, dateList, type, handler);
		lv.setAdapter(adapter);

		queryOngoingOrders(1);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 查看全部
				// msg.obj must convert to a position in dateList; its string form is parsed, so an
				// obj of 4 loads the numbers for dateList.get(4).
				queryAllocationNos(Integer.valueOf(msg.obj.toString()));
				break;

			case 1:// 显示
				// Message 1 is sent only after queryAllocationNos has stored the code list, so the
				// popup reads the updated bean.
				adapter.showPopw();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 全部夺宝号
	 */
	private void queryAllocationNos(final int position) {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The position is used to index dateList both here and again when the response arrives, so
		// it must be valid at both times.
		params.add("eventId", dateList.get(position).getEventId());
		params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));

		String query = "op_queryAllocationNos";
		asyncHttpClient.get(AppConfig.DB_URL + query, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String Result = new String(responseBody);
				System.out.println("-----Result------" + Result);
				try {
					JSONObject jsonObject = new JSONObject(Result);
					// success is compared as a string; getString turns a JSON boolean true into
					// "true", so that form matches too.
					if (jsonObject.getString("success").equals("true")) {
						ArrayList<String> list = new ArrayList<String>();
						JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
						for (int i = 0; i < jsonArray.length(); i++) {
							list.add(jsonArray.getString(i));
						}
						OngoingOrdersBean bean = dateList.get(position);
						bean.setCodeList(list);
						// The bean is changed and then put back at the same index, so the
						// adapter's shared list stays in step.
						dateList.set(position, bean);
						handler.sendEmptyMessage(1);

					} else {
						showToast(jsonObject.getString("msg"));
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissLoading();
				showToast("服务器繁忙");
			}
		});
	}

	/**
	 * 查询用户进行中的订单
	 */
	private void queryOngoingOrders(int status) {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pageNo", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("status", status + "");
		params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));

		String query = "op_queryOngoingOrders?";
		// Status 3 switches to a different endpoint; every other status uses
		// op_queryOngoingOrders.
		if (status == 3)
			query = "op_queryUnveiledOrders?";
		System.out.println("-----44-------" + AppConfig.DB_URL + query + params);
		asyncHttpClient.get(AppConfig.DB_URL + query, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String Result = new String(responseBody);
				System.out.println("-----Result------" + Result);
				try {
					JSONObject jsonObject = new JSONObject(Result);
					if (jsonObject.getString("success").equals("true")) {
						totalNum = jsonObject.getInt("totalPages");
						// Pull-up is turned off on the last page or when there are no pages. With
						// totalPages 3, pages 1 and 2 leave it on and page 3 turns it off;
						// totalPages 0 turns it off at once.
						if (totalNum == pageIndex || totalNum == 0) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<OngoingOrdersBean>>() {
						}.getType();
						List<OngoingOrdersBean> products = gson.fromJson(jsonObject.getString("result"), type);
						// Results are appended, so a refresh or a tab switch has to clear dateList
						// first, as onRefresh and onClick do.
						dateList.addAll(products);
						adapter.notifyDataSetChanged();
					} else {
						showToast(jsonObject.getString("msg"));
					}
					// Both finish calls run on every response that parses, ending whichever pull
					// started the request.
					refreahview.refreshFinish(0);
					refreahview.loadmoreFinish(0);
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissLoading();
				showToast("服务器繁忙");
				refreahview.refreshFinish(0);
				refreahview.loadmoreFinish(0);
			}
		});
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Resets paging and empties the list before fetching page 1 again for the current tab.
		pageIndex = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		if (type == 1) {
			queryOngoingOrders(1);
		} else {
			queryOngoingOrders(3);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page number goes up before the request, and the response appends the next page's
		// items to dateList.
		pageIndex++;
		if (type == 1) {
			queryOngoingOrders(1);
		} else {
			queryOngoingOrders(3);
		}
	}

	@OnClick({ R.id.tv_done, R.id.tv_has })
	public void onClick(View v) {
		// A tab change always restarts from page 1 with an empty list; the list is redrawn only
		// once the response calls notifyDataSetChanged.
		pageIndex = 1;
		dateList.clear();
		if (v == tv_done) {
			type = 1;
			onSelect(tv_done, tv_has);
			queryOngoingOrders(1);
		} else if (v == tv_has) {
			type = 2;
			onSelect(tv_has, tv_done);
			queryOngoingOrders(3);
		}
		// Passes the active tab to the adapter after the request has been started.
		adapter.setType(type);
	}

	/**
	 * Gives tv1 the selected tab's color and background, and returns tv2 to the plain style.
	 */
	private void onSelect(TextView tv1, TextView tv2) {
		tv1.setTextColor(getResources().getColor(R.color.title_color));
		tv1.setBackgroundResource(R.drawable.layer_listorder);
		tv2.setTextColor(getResources().getColor(R.color.text_color));
		tv2.setBackgroundResource(R.color.white);
	}
}
