package com.alvatix.taotumall.one.two;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.ZuiXinJieXiaoAdapter;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.LastestEventsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of results with pull-down refresh and pull-up load-more, at 10 items per page.
 */
public class ZuiXinJieJiangFragment extends Fragment implements
		View.OnClickListener ,PullToRefreshLayout.OnPullListener{
	private TextView tv_title;
	private ImageView img_right;
	private LinearLayout back;

	ZuiXinJieXiaoAdapter adapter;
	private PullToRefreshLayout refreahview;
    private ListView list;

	private int page = 1;
	private String eventId = "";
	/**
	 * date holds only the most recently parsed page. copy accumulates every loaded page and is the
	 * list given to the adapter.
	 */
	private List<LastestEventsBin> date =new ArrayList<LastestEventsBin>();
	private List<LastestEventsBin> copy =new ArrayList<LastestEventsBin>();
	int totalPages;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_zuixinjiej, container,
				false);
		EventBus.getDefault().register(this);
		findView(v);
		initData();
		return v;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume restarts at page 1 with an empty list, so returning to this screen reloads
		// instead of appending.
		page =1;
		copy.clear();
		adapter.notifyDataSetChanged();
		LastestEvents();
	}

	private void findView(View v) {
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		img_right = (ImageView) v.findViewById(R.id.img_right);
		back = (LinearLayout) v.findViewById(R.id.back);
		refreahview = (PullToRefreshLayout)v.findViewById(R.id.refreahview);
		list = (ListView) refreahview.getPullableView();
		tv_title.setOnClickListener(this);
		img_right.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	private void initData() {
		tv_title.setText("最新揭晓");
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);
		// handle is passed in so the adapter can send what 1 to trigger a delayed reload.
		adapter = new ZuiXinJieXiaoAdapter(getActivity(), copy,handle);
		list.setAdapter(adapter);
	}

	private void Anim() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		if (animation != null) {
			img_right.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		if (v == img_right) {
			Anim();
			copy.clear();
			LastestEvents();
		} else if (v == tv_title) {
			
		} else if (v == back) {
			OneHomeActivity activity = (OneHomeActivity) getActivity();
			Message msg = new Message();
			msg.obj = 3;
			activity.handler.sendEmptyMessage(1);
		} else {
			getActivity().startActivity(it);
		}
	}
	
	// 收到适配器的消息后延时重新加载列表
	private Handler handle =  new Handler(){
		@Override
		public  void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Waits 1000 ms before clearing both lists and reloading.
				new Handler().postDelayed(new Runnable(){    
				    public void run() {
				    	date.clear();
				    	copy.clear();
				    	LastestEvents();
				    }}, 1000);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		LastestEvents();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// page is advanced before the request. onFailure steps it back, so a failed load-more
		// requests the same page next time.
		page ++;
		LastestEvents();
	}

	
	public void LastestEvents() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pageNo", page + "");
		params.add("pageSize", "10");
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryLastestEvents?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<LastestEventsBin>>() {
								}.getType();
								// Only a page 1 response clears copy, so a refresh replaces the
								// list and later pages append to it.
								if(page ==1){
									copy.clear();
								}
								date = gson.fromJson(json.getString("result"), type);	
								copy.addAll(date);
								adapter.notifyDataSetChanged();
								
								totalPages = json.getInt("totalPages");
								// totalPages 0, meaning no results, also disables pull-up. For
								// example, page 3 of 3 disables it and page 2 of 3 enables it.
								if (totalPages == page || totalPages == 0) {
									refreahview.setPullUpEnable(false);
								} else {
									refreahview.setPullUpEnable(true);
								}
							} else {
								Toast.makeText(getActivity(),
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
							// Runs for both a success and a server-reported failure, but not after
							// a JSONException.
							refreahview.loadmoreFinish(0);
							refreahview.refreshFinish(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Keeps page at 1 or above.
						if (page > 1) {
							page--;
						}
						refreahview.loadmoreFinish(0);
						refreahview.refreshFinish(0);
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Runs as soon as the request is queued, not after the response arrives.
		img_right.clearAnimation();
	}

	public void RaidersNo(String eventId) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Stored so that CqsscNoForEvent sends the same id as eventsId.
		this.eventId = eventId;
		params.add("eventId", eventId);
		asyncHttpClient.post(AppConfig.DB_URL + "op_unveiledRaidersNo?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								String raidersNo = json
										.getJSONObject("dataObject")
										.getString("raidersNo");
								String cqsscNo = json
										.getJSONObject("dataObject").getString("cqsscNo");

								// Second request chained onto the first, using the raidersNo and
								// cqsscNo it returned. A success then reloads the list.
								CqsscNoForEvent(raidersNo, cqsscNo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	public void CqsscNoForEvent(String raidersNo, String cqsscNo) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("eventsId", eventId);
		params.add("raidersNo", raidersNo);
		params.add("cqsscNo", cqsscNo);
		asyncHttpClient.post(AppConfig.DB_URL + "op_modifyCqsscNoForEvent?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								// Reloads at the current page without resetting it.
								LastestEvents();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	
	/**
	 *@Title onEvent
	 *@Description 订阅方法
	 *@param msg
	 */
	public void onEvent(MsgEvent msg) {
		// Message "17" resets to page 1 and empties both lists before reloading.
		if (msg.getMsg().equals("17")) {
			page =1;
			date.clear();
			copy.clear();
			LastestEvents();
		}
	}

}
