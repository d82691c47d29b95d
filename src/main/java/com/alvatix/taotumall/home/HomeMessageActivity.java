/*
 * Lists the member's messages in a paged, pull-to-refresh list of ten per page, sending the stored
 * memberId and token with each request. Message fetches the current page, clears the shared
 * message list when that page is 1 and appends rows otherwise, and records the server's total.
 * onLoadMore turns that total into a page count to decide whether to fetch more. onResume clears
 * the list and reloads page 1, and a 403 reply shows a notice and calls ExitLog.
 */
package com.alvatix.taotumall.home;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.HomeMessageAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.MessageBin;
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

/**
 * 
 * @Description:首页消息
 *
 */
public class HomeMessageActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{

	{
		activity = this;
		HY_R_layout_id = R.layout.activity_homemessage;
	}
	ListView list;
	HomeMessageAdapter adapter;
	List<MessageBin> message = new ArrayList<MessageBin>();
	/**
	 * page is the 1-based page last requested, total is the item count from the last successful
	 * reply, and totalnum is the page count worked out in onLoadMore.
	 */
	int page = 1;
	int total = 1;
	int totalnum = 1;
	@ViewInject(R.id.refreahview) PullToRefreshLayout referahview;
	
	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		// Prints the stored registration id, or "-1" if none is stored.
		System.out.println("----registrationId----" + MySharedPreference_2.get("registrationId", "-1", getApplicationContext()));
		referahview.setPullDownEnable(true);
		referahview.setPullUpEnable(true);
		referahview.setOnPullListener(this);
		list = (ListView) referahview.getPullableView();
		adapter = new HomeMessageAdapter(activity, message);
		list.setAdapter(adapter);
		Message();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared and the adapter notified at once, so it shows empty until the page-1
		// reload arrives.
		if(message.size() > 0){
			message.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		Message();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		Message();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {//上拉加载
		// Rounds total up to whole pages of 10. For example, total 25 gives 3 pages, and total 30
		// also gives 3.
		if(total%10 != 0){
			totalnum = total/10+1;
		}else {
			totalnum = total/10;
		}
		// When no pages remain, only the load-more animation is finished.
		if(page < totalnum ){
			page++;
			Message();
		}else {
			showToast("加载成功！");
			referahview.loadmoreFinish(0);	
		}
		System.out.println("---page---" + page);
	}

	/**
	 * 消息
	 */
	public void Message(){
		showLoading();
	    AsyncHttpClient client = new AsyncHttpClient();
	    RequestParams params = new RequestParams();
	    params.add("pageIndex", String.valueOf(page));//当前页
	    params.add("pageSize", "10");//每页条数
	    params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
	    params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
	    client.get(AppConfig.URL + "scure/message/list?", params, new AsyncHttpResponseHandler() {
					
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String result = new String(responseBody);
							try {
								JSONObject json = new JSONObject(result);
								int code = json.getInt("code");
								
								switch (code) {
								case 200:
									JSONObject data = json.getJSONObject("data");
									total = data.getInt("total");
									// On pull-to-refresh, the clearing happens only when the reply
									// arrives, so the old rows stay visible until the new ones
									// replace them.
									if(page==1){
										if(message.size()>0){
											message.clear();
									     }
									}
									Gson gson=new Gson();
									java.lang.reflect.Type type=new TypeToken<List<MessageBin>>() {}.getType();
									List<MessageBin> daBins=gson.fromJson(data.getString("rows"), type);
									message.addAll(daBins);
									adapter.notifyDataSetChanged();
									referahview.loadmoreFinish(0);
									referahview.refreshFinish(0);
									break;
								// The account is disabled: a notice is shown and ExitLog is
								// called.
								case 403:
									showToast("用户已禁用，请主动联系客服！");
									ExitLog();
									break;
								// Other codes show the server's data string, and the pull
								// animations are not finished on this path.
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
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						// A failed request ends both pull animations so the layout leaves its
						// loading state.
						dismissLoading();
						referahview.loadmoreFinish(0);
						referahview.refreshFinish(0);
					}
		});
	}
}
