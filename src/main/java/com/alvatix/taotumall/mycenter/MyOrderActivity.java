/*
 * Shows the signed-in member's orders in a pull-to-refresh list, filtered by one of five tabs:
 * all, WAITING, PAID, DELIVERED or RECEIVED. The chosen tab sets the state field, which OrderList
 * sends with pageIndex to the order list endpoint; the parsed rows are appended to orderBins, the
 * list the adapter displays. Pull-down resets to page 1 and pull-up advances a page until the
 * server total is reached. Separate count requests fill the red badge over each non-all tab. Tab
 * switches, onResume and handler message 1 all rerun the list request and the badge counts.
 */
package com.alvatix.taotumall.mycenter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.MyOrderAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.MyOrderBin;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的定单
 * 
 */

public class MyOrderActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{
	/**
	 * Tab labels in order: all, awaiting payment, awaiting shipment, awaiting receipt, awaiting
	 * review; setClick highlights one and noClick resets the rest.
	 */
	@ViewInject(R.id.tv_myorder_all) TextView tv_myorder_all;
	@ViewInject(R.id.tv_myorder_dfk) TextView tv_myorder_dfk;
	@ViewInject(R.id.tv_myorder_dfh) TextView tv_myorder_dfh;
	@ViewInject(R.id.tv_myorder_dsh) TextView tv_myorder_dsh;
	@ViewInject(R.id.tv_myorder_dpj) TextView tv_myorder_dpj;
	@ViewInject(R.id.refreahview) PullToRefreshLayout refreahview;
	/**
	 * Count badges over the tabs; each count method shows or hides its own badge.
	 */
	@ViewInject(R.id.tv_allpoint) TextView tv_allpoint;
	@ViewInject(R.id.tv_dfkpoint) TextView tv_dfkpoint;
	@ViewInject(R.id.tv_dfhpoint) TextView tv_dfhpoint;
	@ViewInject(R.id.tv_dshpoint) TextView tv_dshpoint;
	@ViewInject(R.id.tv_dpjpoint) TextView tv_dpjpoint;
	/**
	 * The pullable child of refreahview, cast to ListView in HY_init; every adapter is bound to
	 * it.
	 */
	ListView list;
	MyOrderAdapter adapter;
	/**
	 * The single list every adapter instance wraps; it is cleared on tab change and on page-1
	 * responses, and appended to for later pages.
	 */
	List<MyOrderBin> orderBins = new ArrayList<MyOrderBin>();
	int type;	
	/**
	 * Order state sent to the server; the empty string is used for the all-orders tab.
	 */
	String state="";
	/**
	 * 1-based page number sent with each list request; it is reset to 1 whenever the list
	 * restarts.
	 */
	int pageIndex = 1;
	/**
	 * Server-reported order count from the last successful list response; onLoadMore derives the
	 * page count from it at 10 rows per page.
	 */
	int total = 1;
	{
		// Fills fields inherited from the base activity: the activity reference and the layout
		// resource id.
		activity = this;
		HY_R_layout_id = R.layout.activity_myorder;
	}	
	/**
	 * Exposes the handler so other code can post messages 1 or 2 to this screen.
	 */
	public Handler getHandle() {
		return handler;
	}

		/**
		 * Marks a tab as selected using the title colour and the selected-tab background.
		 */
		private void setClick(TextView tv) {
		tv.setTextColor(activity.getResources().getColor(R.color.title_color));
		tv.setBackgroundResource(R.drawable.layer_listorder);
		}
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Reload: empties the list and refetches the current state's page and all four badge
			// counts; pageIndex is left as it is.
			case 1:
				orderBins.clear();
				OrderList();
				WZFCount();
				DFHCount();
				DSHCount();
				DPJCount();
				break;
			// Switches to the awaiting-review tab (state RECEIVED) and reloads its rows, without
			// refreshing badges.
			case 2:
				noClick(tv_myorder_all);
				noClick(tv_myorder_dfk);
				noClick(tv_myorder_dfh);
				noClick(tv_myorder_dsh);
				setClick(tv_myorder_dpj);

				state="RECEIVED";
				orderBins.clear();
				OrderList();
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void HY_initLayoutParams() {
		
	}
	@Override
	public void HY_initWidgetAction() {
		
	}
	@Override
	protected void HY_init() {
		// Both pull directions are enabled, so this activity receives both onRefresh and
		// onLoadMore.
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		//设置下拉刷新监听器
		refreahview.setOnPullListener(this);
		list = (ListView) refreahview.getPullableView();
		// Requires the launching intent to carry extras; a missing "type" key reads as 0, the
		// all-orders tab. A value outside 0–4 selects no tab, leaves state empty, and creates no
		// adapter here.
		type = getIntent().getExtras().getInt("type");
		if(type == 0)//全部
		{
			state="";
			setClick(tv_myorder_all);
			noClick(tv_myorder_dfk);
			noClick(tv_myorder_dfh);
			noClick(tv_myorder_dsh);
			noClick(tv_myorder_dpj);
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			OrderList();
		}else if( type == 1)//待付款
		{
			state="WAITING";
			noClick(tv_myorder_all);
			setClick(tv_myorder_dfk);
			noClick(tv_myorder_dfh);
			noClick(tv_myorder_dsh);
			noClick(tv_myorder_dpj);
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			OrderList();
		}
		else if( type == 2)//待发货
		{
			state="PAID";
			noClick(tv_myorder_all);
			noClick(tv_myorder_dfk);
			setClick(tv_myorder_dfh);
			noClick(tv_myorder_dsh);
			noClick(tv_myorder_dpj);
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			OrderList();
		}
		else if(type == 3)//待收货
		{
			state="DELIVERED";
			noClick(tv_myorder_all);
			noClick(tv_myorder_dfk);
			noClick(tv_myorder_dfh);
			setClick(tv_myorder_dsh);
			noClick(tv_myorder_dpj);
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			OrderList();
		}
		else if(type == 4)//待评价
		{
			state="RECEIVED";
			noClick(tv_myorder_all);
			noClick(tv_myorder_dfk);
			noClick(tv_myorder_dfh);
			noClick(tv_myorder_dsh);
			setClick(tv_myorder_dpj);
			
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			OrderList();
		}
		// Badge counts are fetched for every type, independent of the selected tab.
		WZFCount();
		DFHCount();
		DSHCount();
		DPJCount();

	}
	
	/**
	 * Handles taps on all five tabs; each branch differs only in the state value and which tab is
	 * highlighted.
	 */
	@OnClick({ R.id.tv_myorder_all, R.id.tv_myorder_dfk, R.id.tv_myorder_dfh, R.id.tv_myorder_dsh, R.id.tv_myorder_dpj })
	public void onClick(View v){
		WZFCount();
		DFHCount();
		DSHCount();
		DPJCount();
		// A new tab always starts from the first page, so the page-1 branch in OrderList clears
		// stale rows.
		pageIndex = 1;
		switch (v.getId()) {
		case R.id.tv_myorder_all:
			state = "";
			setClick(tv_myorder_all);
			noClick(tv_myorder_dfk);
			noClick(tv_myorder_dfh);
			noClick(tv_myorder_dsh);
			noClick(tv_myorder_dpj);
			// A fresh adapter is bound over the same orderBins list, so the old and new adapters
			// share data.
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			// Cleared before the request so rows from the previous tab are not kept if the
			// response is appended.
			orderBins.clear();
			OrderList();
			break;
		case R.id.tv_myorder_dfk:
			state = "WAITING";
			noClick(tv_myorder_all);
			setClick(tv_myorder_dfk);
			noClick(tv_myorder_dfh);
			noClick(tv_myorder_dsh);
			noClick(tv_myorder_dpj);
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			orderBins.clear();
			OrderList();
			break;
		case R.id.tv_myorder_dfh:
			state = "PAID";
			noClick(tv_myorder_all);
			noClick(tv_myorder_dfk);
			setClick(tv_myorder_dfh);
			noClick(tv_myorder_dsh);
			noClick(tv_myorder_dpj);
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			orderBins.clear();
			OrderList();
			break;
		case R.id.tv_myorder_dsh:
			state = "DELIVERED";
			noClick(tv_myorder_all);
			noClick(tv_myorder_dfk);
			noClick(tv_myorder_dfh);
			setClick(tv_myorder_dsh);
			noClick(tv_myorder_dpj);
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			orderBins.clear();
			OrderList();
			break;
		case R.id.tv_myorder_dpj:
			state = "RECEIVED";
			noClick(tv_myorder_all);
			noClick(tv_myorder_dfk);
			noClick(tv_myorder_dfh);
			noClick(tv_myorder_dsh);
			setClick(tv_myorder_dpj);
			adapter = new MyOrderAdapter(activity,orderBins);
			list.setAdapter(adapter);
			orderBins.clear();
			OrderList();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}
	/**
	 * Resets a tab to the unselected look: normal text colour on a white background.
	 */
	private void noClick(TextView tv) {
		tv.setTextColor(activity.getResources().getColor(R.color.text_color));
		tv.setBackgroundResource(R.color.white);
		}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // With pageIndex at 1, a successful response clears orderBins before adding rows, so a
        // refresh replaces the list rather than extending it.
        pageIndex = 1;
        OrderList();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Pages are 10 rows, matching the pageSize sent by OrderList. With total 23, 23 % 10 = 3
		// is above 0, so totalNum = 2 + 1 = 3; with total 20, totalNum = 2. A further page is
		// requested only while pageIndex is below totalNum.
		int totalNum = 1;
        if(total%10 > 0){
            totalNum = (total/10)+1;
        }else{
            totalNum = total/10;
        }
        if(pageIndex<totalNum){
            pageIndex++;
            OrderList();
        }else{
        	// At the last page the load-more indicator is closed and a "finished loading" toast is
        	// shown instead of a request.
        	refreahview.loadmoreFinish(0);
        	showToast("已加载完毕！");
        }
	}
	/**
	 * Runs on each return to the screen: it rebinds a new adapter, restarts at page 1 for the
	 * current state, and refreshes all badges.
	 */
	public void onResume() 
	{
		super.onResume();
		adapter = new MyOrderAdapter(activity,orderBins);
		list.setAdapter(adapter);
		pageIndex = 1;
		OrderList();
	    WZFCount();
		DFHCount();
		DSHCount();
		DPJCount();
	}
	/**
	 * Fetches one page of orders for the current state and pageIndex. Results arrive
	 * asynchronously in onSuccess, which parses them into orderBins and closes the refresh and
	 * load-more indicators. A non-200 code only shows the server's message.
	 */
	public void OrderList()
	{
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", state);
		// Member id and token come from shared preferences, with "-1" sent when either is absent.
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		params.add("pageIndex", String.valueOf(pageIndex));
		// Must stay equal to the divisor 10 used in onLoadMore, or the page count will not match
		// the pages the server returns.
		params.add("pageSize", "10");
		client.get(AppConfig.URL + "scure/order/list?",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						JSONObject data = json.getJSONObject("data");
						// The server sends total as a string inside data; it is parsed for
						// onLoadMore.
						total = Integer.parseInt(data.getString("total"));
			            // Page 1 replaces the list; any later page appends to it.
			            if(pageIndex==1){
			                if(orderBins!=null){
			                	orderBins.clear();
			                }
			            }
			            Gson gson = new Gson();
			            Type typetoken = new TypeToken<List<MyOrderBin>>() {
			            }.getType();
			            // data.rows is a JSON array string, deserialised by Gson into MyOrderBin
			            // objects using the generic list type.
			            List<MyOrderBin> dataList = gson.fromJson(data.getString("rows"), typetoken);					
						
			            for (MyOrderBin order : dataList) {
							//跳过编号以 RD 开头的订单
			            	if(!order.getOrderId().startsWith("RD"))
			            		orderBins.add(order);
						}
						// Only the currently bound adapter is notified; it reads the shared
						// orderBins list.
						adapter.notifyDataSetChanged();
						refreahview.refreshFinish(0);
						refreahview.loadmoreFinish(0);
						break;
					default:
						// For non-200 codes the server's data field is treated as a message and
						// shown as a toast.
						showToast(json.getString("data"));
						break;
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试！");
				dismissLoading();
			}
		});
	}
	/**
	 * Same request and badge logic as the other count methods, but with an empty state, and it
	 * updates the all-orders badge.
	 */
	public void AllCount()
	{
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						String data = json.getString("data");
						// Counts are compared as strings. "0" hides the badge, "5" shows 5, and
						// "120" is above 99, so it shows "···".
						if(!data.equals("0"))
						{
							tv_allpoint.setVisibility(View.VISIBLE);
							if(Integer.parseInt(data)>99)
							{
								tv_allpoint.setText("···");
							}
							else
							{
								tv_allpoint.setText(data);
							}
						}else{
							tv_allpoint.setVisibility(View.GONE);
						}
						break;
					// Code 403 means the account is disabled: a toast is shown and ExitLog is
					// called, leaving the badge unchanged.
					case 403://用户被禁用
						 showToast("用户已禁用，请主动联系客服！");
						 ExitLog();
						 break;
					default:
						showToast(json.getString("data"));
						break;
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	/**
	 * Counts WAITING orders for the awaiting-payment badge; unlike the next three count methods,
	 * it also shows the loading indicator.
	 */
	public void WZFCount()
	{
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "WAITING");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						String data = json.getString("data");
						if(!data.equals("0"))
						{
							tv_dfkpoint.setVisibility(View.VISIBLE);
							if(Integer.parseInt(data)>99)
							{
								tv_dfkpoint.setText("···");
							}
							else
							{
								tv_dfkpoint.setText(data);
							}
						}else{
							tv_dfkpoint.setVisibility(View.GONE);
						}
						break;
					case 403://用户被禁用
						 showToast("用户已禁用，请主动联系客服！");
						 ExitLog();
						 break;
					default:
						showToast(json.getString("data"));
						break;
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	/**
	 * Counts PAID orders for the awaiting-shipment badge; the response handling matches WZFCount.
	 */
	public void DFHCount()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "PAID");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						String data = json.getString("data");
						if(!data.equals("0"))
						{
							tv_dfhpoint.setVisibility(View.VISIBLE);
							if(Integer.parseInt(data)>99)
							{
								tv_dfhpoint.setText("···");
							}
							else
							{
								tv_dfhpoint.setText(data);
							}
						}else{
							tv_dfhpoint.setVisibility(View.GONE);
						}
						break;
					case 403://用户被禁用
						 showToast("用户已禁用，请主动联系客服！");
						 ExitLog();
						 break;
					default:
						showToast(json.getString("data"));
						break;
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	/**
	 * Counts DELIVERED orders for the awaiting-receipt badge.
	 */
	public void DSHCount()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "DELIVERED");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						String data = json.getString("data");
						if(!data.equals("0"))
						{
							tv_dshpoint.setVisibility(View.VISIBLE);
							if(Integer.parseInt(data)>99)
							{
								tv_dshpoint.setText("···");
							}
							else
							{
								tv_dshpoint.setText(data);
							}
						}else{
							tv_dshpoint.setVisibility(View.GONE);
						}
						break;
					case 403://用户被禁用
						 showToast("用户已禁用，请主动联系客服！");
						 ExitLog();
						 break;
					default:
						showToast(json.getString("data"));
						break;
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
	/**
	 * Counts RECEIVED orders for the awaiting-review badge, the same state that handler message 2
	 * switches to.
	 */
	public void DPJCount()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "RECEIVED");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?",params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						String data = json.getString("data");
						if(!data.equals("0"))
						{
							tv_dpjpoint.setVisibility(View.VISIBLE);
							if(Integer.parseInt(data)>99)
							{
								tv_dpjpoint.setText("···");
							}
							else
							{
								tv_dpjpoint.setText(data);
							}
						}
						else{
							tv_dpjpoint.setVisibility(View.GONE);
						}
						break;
					case 403://用户被禁用
						 showToast("用户已禁用，请主动联系客服！");
						 ExitLog();
						 break;
					default:
						showToast(json.getString("data"));
						break;
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
		});
	}
}
