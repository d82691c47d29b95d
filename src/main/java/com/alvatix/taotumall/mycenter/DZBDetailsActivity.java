/*
 * Shows one of three paged histories for the member in a single ListView inside a pull-to-refresh
 * layout: wealth usage (type "elec"), remittances or withdrawals. The int field type records the
 * active tab as 0, 1 or 2, and onClick, onRefresh and onLoadMore all branch on it to call
 * Remittance, Wealth or Withdraw. All three loaders share pageIndex and total. A tab switch or
 * pull-down sets pageIndex to 1, which makes the next response clear the list. A pull-up raises
 * pageIndex, and that response is appended. Each loader fills its own list and notifies its own
 * adapter.
 */
package com.alvatix.taotumall.mycenter;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.ContributeAdapter;
import com.alvatix.taotumall.adapter.RemittanceAdapter;
import com.alvatix.taotumall.adapter.TiXianAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.RemittanceBin;
import com.alvatix.taotumall.bin.TiXianBean;
import com.alvatix.taotumall.bin.WealthBin;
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

public class DZBDetailsActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

	@ViewInject(R.id.tv_1)
	private TextView tv_1;
	@ViewInject(R.id.tv_2)
	private TextView tv_2;
	@ViewInject(R.id.tv_3)
	private TextView tv_3;
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	
	/**
	 * Starts at 1 to match the wealth adapter that HY_init installs. Values 0 and 2 are set only
	 * in onClick, right after adapter1 or adapter2 is created, so their callbacks never find that
	 * adapter null.
	 */
	int type = 1;
	/**
	 * One-based page number sent to the server. Every request fixes the page size at 10.
	 */
	int pageIndex = 1;
	/**
	 * Record count reported by the server, which onLoadMore uses to find the last page.
	 */
	int total = 1;

	ListView list;
	List<WealthBin> wealth=new ArrayList<WealthBin>();
	/**
	 * Each list lives as long as the screen and is handed to a new adapter on every tab switch.
	 * Switching back therefore shows the old rows until the page-1 response clears them.
	 */
	List<RemittanceBin> remittance=new ArrayList<RemittanceBin>();
	private List<TiXianBean> withdraw = new ArrayList<TiXianBean>();
	ContributeAdapter adapter;
	RemittanceAdapter adapter1;
	TiXianAdapter adapter2;

	public DZBDetailsActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_dzbdetails;
	}

	@Override
	protected void HY_init() {
		
		
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		// Pull-down and pull-up come back through onRefresh and onLoadMore.
		refreahview.setOnPullListener(this);
		list = (ListView)refreahview.getPullableView();
		adapter=new ContributeAdapter(activity, wealth);
		list.setAdapter(adapter);
		Wealth();

		
	}

	
	
	@Override
	public void HY_initWidgetAction() {

		
	}

	

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void HY_initLayoutParams() {

	}

	/**
	 * Each tab sets type, restyles the three labels, resets paging, installs its adapter, and then
	 * loads page 1.
	 */
	@OnClick({R.id.lay_1,R.id.lay_2,R.id.lay_3})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_1://转让记录
			type = 0;
			isSelected(tv_1);
			noSelected(tv_2);
			noSelected(tv_3);
			// Resetting both before loading makes the response clear the old rows and stops
			// onLoadMore from using the previous tab's total.
			pageIndex = 1;
			total=1;
			adapter1 = new RemittanceAdapter(activity, remittance);
			list.setAdapter(adapter1);
			Remittance();
			break;
		case R.id.lay_2://使用详情
			type = 1;
			isSelected(tv_2);
			noSelected(tv_1);
			noSelected(tv_3);
			pageIndex = 1;
			total=1;
			adapter = new ContributeAdapter(activity, wealth);
			list.setAdapter(adapter);
			Wealth();
			break;
		case R.id.lay_3://提现记录
			type = 2;
			isSelected(tv_3);
			noSelected(tv_1);
			noSelected(tv_2);
			pageIndex = 1;
			total=1;
			adapter2=new TiXianAdapter(activity, withdraw);
			list.setAdapter(adapter2);
			Withdraw();
			break;

		default:
			break;
		}

	}

	/**
	 * The selected tab gets the layered background and the title colour; noSelected restores a
	 * white background and the text colour.
	 */
	private void isSelected(TextView v) {
		v.setBackgroundResource(R.drawable.layer_listorder);
		v.setTextColor(getResources().getColor(R.color.title_color));
		
	}

	private void noSelected(TextView v) {
		v.setBackgroundResource(R.color.white);
		v.setTextColor(getResources().getColor(R.color.text_color));
	}
	
	
		
	public void Wealth() {
		showLoading();
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.add("type", "elec");
		params.add("pageIndex", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		
		client.get(AppConfig.URL + "scure/wealth/list?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								// optInt keeps the previous total if the response has no "total"
								// key.
								total = data.optInt("total", total);
								// Page 1 replaces the list, and any later page is appended below
								// the existing rows.
								if (pageIndex == 1)
									wealth.clear();
								Gson gson = new Gson();
								Type type = new TypeToken<List<WealthBin>>() {}.getType();
								List<WealthBin> dataList = gson.fromJson(data.getString("rows"), type);
								// An empty or missing page leaves the list untouched and only
								// shows a toast.
								if(dataList!=null&&dataList.size()>0){
									wealth.addAll(dataList);
									adapter.notifyDataSetChanged();
								}else{
									showToast("您还没电子币使用详情");
								}
								
								// Both finish calls run whichever pull started the load, so
								// neither indicator keeps spinning.
								refreahview.loadmoreFinish(0);
								refreahview.refreshFinish(0);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							// Other codes end the pull indicators without showing a message.
							default:
								refreahview.loadmoreFinish(0);
								refreahview.refreshFinish(0);
								break;

							}
							dismissLoading();
						} catch (JSONException e) {
							// A missing "rows" key or malformed JSON ends here: the spinner is
							// dismissed and the list is unchanged.
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙。请稍后再试！");
						refreahview.loadmoreFinish(0);
						refreahview.refreshFinish(0);
						dismissLoading();
					}
				});

	}
	/**
	 * Follows the same flow as Wealth against the remittance endpoint, with no type parameter,
	 * filling remittance through adapter1.
	 */
	public void Remittance() {
		showLoading();
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.add("pageIndex", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		
		client.get(AppConfig.URL + "scure/remittance/list?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								total = data.optInt("total", total);
								if (pageIndex == 1)
									remittance.clear();
								Gson gson = new Gson();
								Type type = new TypeToken<List<RemittanceBin>>() {}.getType();
								List<RemittanceBin> dataList = gson.fromJson(data.getString("rows"), type);
								if(dataList!=null&&dataList.size()>0){
									remittance.addAll(dataList);
									adapter1.notifyDataSetChanged();
								}else{
									showToast("您还没电子币转让详情");
								}
								
								refreahview.loadmoreFinish(0);
								refreahview.refreshFinish(0);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								refreahview.loadmoreFinish(0);
								refreahview.refreshFinish(0);
								break;

							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙。请稍后再试！");
						refreahview.loadmoreFinish(0);
						refreahview.refreshFinish(0);
						dismissLoading();
					}
				});

	}

	
	/**
	 * Follows the same flow against the withdraw endpoint, filling withdraw through adapter2.
	 */
	public void Withdraw() {
		showLoading();

		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();

		params.add("pageIndex", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));

		client.get(AppConfig.URL + "scure/withdraw/list?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							
							int code = json.getInt("code");
							switch (code) {
							case 200:
								
								JSONObject data = json.getJSONObject("data");
								total = data.optInt("total", total);
								if (pageIndex == 1)
									withdraw.clear();
								Gson gson = new Gson();
								Type type = new TypeToken<List<TiXianBean>>() {
								}.getType();

								List<TiXianBean> dataList = gson.fromJson(data.getString("rows"), type);
								if(dataList!=null&&dataList.size()>0){
									withdraw.addAll(dataList);
									adapter2.notifyDataSetChanged();
								}else{
									showToast("您还没有提现记录");
								}
								
							
								
								refreahview.loadmoreFinish(0);
								refreahview.refreshFinish(0);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								refreahview.loadmoreFinish(0);
								refreahview.refreshFinish(0);
								break;

							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙。请稍后再试！");
						refreahview.loadmoreFinish(0);
						refreahview.refreshFinish(0);
						dismissLoading();
					}
				});

	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down always restarts at page 1 of the current tab. total keeps its old value until
		// the response updates it.
		pageIndex = 1;
		if(type==0){
			Remittance();
		}else if(type==1){
			Wealth();
		}else if(type==2){
			Withdraw();
		}

	}



	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// The page count is total divided by 10, rounded up. A total of 25 gives 2 with remainder
		// 5, so 3 pages; a total of 20 gives exactly 2.
		int totalNum = 0;
		if (total % 10 > 0) {
			totalNum = total / 10 + 1;
		} else {
			totalNum = total / 10;
		}

		// The page is raised only while the current page is not the last. On page 3 of 3, the
		// finished toast is shown instead.
		if (pageIndex != totalNum) {
			pageIndex++;
			if(type==0){
				Remittance();
			}else if(type==1){
				Wealth();
			}else if(type==2){
				Withdraw();
			}
		} else {
			showToast("已加载完毕！");
			// Only the load-more indicator needs ending here, because no request was made.
			refreahview.loadmoreFinish(0);
		}

	}
}
