/*
 * Shows a paged list of balance changes for one asset kind, chosen by the "moneyType" extra, which
 * also picks the title. Wealth asks the wealth list endpoint for page pageIndex with 10 rows per
 * page. Page 1 replaces the contents of the wealth list and later pages append to it, then the
 * ContributeAdapter bound to that list is notified. Pull-down resets pageIndex to 1, and pull-up
 * advances it until the page count derived from the server's total is reached. pageIndex and total
 * are shared by both pull callbacks and the response handler.
 */
package com.alvatix.taotumall.mycenter;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.ContributeAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.WealthBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class MoneyDetailsActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

	public MoneyDetailsActivity(){
		activity = this;
		HY_R_layout_id = R.layout.activity_contribute;
	}
	
	@Override
	public void HY_initWidgetAction() {}
	@Override
	public void HY_initLayoutParams() {}
	@Override
	protected void HY_init() {
		// getIntent().getExtras() must be non-null and hold "moneyType". Otherwise a
		// NullPointerException is thrown, either here or on the equals call below.
		moneyType = getIntent().getExtras().getString("moneyType");
		// An unknown type keeps the layout's default title but is still sent to the server as
		// "type".
		if(moneyType.equals("elec")){
			home_msg_tv_title.setText("电子币明细");
		}else if(moneyType.equals("coupon")){
			home_msg_tv_title.setText("折扣券明细");
		}else if(moneyType.equals("integral")){
			home_msg_tv_title.setText("积分明细");
		}
		
		refreah.setPullDownEnable(true);
		refreah.setPullUpEnable(true);
		refreah.setOnPullListener(this);
		// The pullable child of the refresh layout must be a ListView, or this cast throws
		// ClassCastException.
		list = (ListView)refreah.getPullableView();
		// The adapter is given the same list object that Wealth later clears and fills, so
		// notifyDataSetChanged is enough to redraw it.
		adapter = new ContributeAdapter(activity, wealth);
		list.setAdapter(adapter);
		
		Wealth();
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}
	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	@ViewInject(R.id.home_msg_tv_title)
	TextView home_msg_tv_title;
	
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreah;
	ListView list;
	ContributeAdapter adapter;
	
	String moneyType="";
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// With pageIndex back at 1, the response handler clears the old rows before adding the
		// fresh ones.
		pageIndex = 1;
		Wealth();
	}
	
	/**
	 * total starts at 1, so until the first reply arrives the count is one page and pull-up
	 * reports that everything is loaded.
	 */
	int pageIndex = 1;
	int total = 1;
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// This is the ceiling of total / 10, matching the pageSize of 10 sent by Wealth. For
		// example, total 25 gives 25 % 10 = 5, so 25 / 10 + 1 = 3 pages, while total 30 gives
		// exactly 3.
		int totalNum = 0;
		if(total%10>0){
			totalNum = total/10+1;
		}else{
			totalNum = total/10;
		}
		if(pageIndex!=totalNum){
			pageIndex = pageIndex+1;
			Wealth();
		}else{
			showToast("已加载完毕！");
			// No request is made in this branch, so the pull-up footer is closed here directly.
			refreah.loadmoreFinish(0);
		}
	}
	
	List<WealthBin> wealth = new ArrayList<WealthBin>();
	/**明细*/
	public void Wealth(){
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("type", moneyType);
		params.add("pageIndex", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL+"scure/wealth/list?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					
					int code = json.getInt("code");
					switch(code){
					case 200:
						JSONObject data = json.getJSONObject("data");
						// optInt keeps the previous total when the reply has no "total" field.
						total = data.optInt("total", total);
						// Clearing only for page 1 is what makes a refresh replace the rows while
						// load-more appends to them.
						if(pageIndex==1){
							wealth.clear();
						}
						Gson gson = new Gson();
						Type type = new TypeToken<List<WealthBin>>(){}.getType();
						// "rows" is read as JSON text and Gson turns it into WealthBin objects.
						// getString throws JSONException when the key is missing.
						List<WealthBin> dataList = gson.fromJson(data.getString("rows"), type);
						wealth.addAll(dataList);
						adapter.notifyDataSetChanged();
						// Both indicators are finished because either a pull-down or a pull-up may
						// have started this request.
						refreah.loadmoreFinish(0);
						refreah.refreshFinish(0);
						break;
					case 403:
						showToast("用户已禁用，请主动联系客服！");
						ExitLog();
						break;
					// For other codes no toast is shown and the pull indicators are left as they
					// are.
					default:
						break;
						
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙。请稍后再试！");
				dismissLoading();
			}
		});
	}
}
