/*
 * Lists the wealth records tied to one contributor, whose id arrives as the "ID" intent extra,
 * inside a pull-to-refresh layout with both pull directions turned off. HY_init hands the shared
 * wealth list to the adapter and makes a single request. The response handler rewrites that list
 * in place and notifies the adapter, so the adapter must be in place before Wealth is called.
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

public class ContributeActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.home_msg_tv_title)
	TextView home_msg_tv_title;
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout refreah;
	/**
	 * Taken from the refresh layout in HY_init rather than injected.
	 */
	ListView list;
	/**
	 * Shared with the adapter and changed only in place, so the adapter keeps seeing the current
	 * rows.
	 */
	List<WealthBin> wealth=new ArrayList<WealthBin>();
	ContributeAdapter adapter;

	public ContributeActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_contribute;
	}
	
	@Override
	protected void HY_init() {
		// With both pulls off, the one request made in HY_init is the only load this screen
		// performs.
		refreah.setPullDownEnable(false);
		refreah.setPullUpEnable(false);
		 list = (ListView)refreah.getPullableView();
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

		
	public void Wealth() {
		showLoading();
		
		AsyncHttpClient client = new AsyncHttpClient();
		
		RequestParams params = new RequestParams();
		params.add("type", "partner");
		// The request carries type "partner" and the contributor id but no paging parameters, so a
		// single response fills the list.
		params.add("contributory",getIntent().getStringExtra("ID"));
		// Missing preference values are sent as "-1".
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		
		client.get(AppConfig.URL + "scure/wealth/list?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							// Code 200 fills the list, 403 logs the member out, and any other code
							// shows the server's "data" text as a toast.
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								Gson gson = new Gson();
								Type type = new TypeToken<List<WealthBin>>() {
								}.getType();
								List<WealthBin> dataList = gson.fromJson(data.getString("rows"), type);
								// Clearing before addAll replaces the whole list with this
								// response.
								wealth.clear();
								wealth.addAll(dataList);
								adapter.notifyDataSetChanged();
								// Ends any running pull indicator, passing 0 as the status.
								refreah.loadmoreFinish(0);
								refreah.refreshFinish(0);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								showToast(json.getString("data"));
								break;

							}
							dismissLoading();
						} catch (JSONException e) {
							// Malformed JSON or a missing key lands here, and the list is left as
							// it was.
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙。请稍后再试！");
						dismissLoading();
					}
				});

	}

}
