/*
 * Shows a paged list of announced results fetched from the server for the goodsId and type passed
 * in the launching Intent's extras. HY_init wires pull-down (reload from page 1) and pull-up (next
 * page) to AnnouncedEvent. AnnouncedEvent posts pageNo and pageSize, parses the JSON "result"
 * array with Gson and appends it to announcelist, the list the adapter displays. The shared page
 * counter decides which page is requested and whether the list is cleared first, and totalPages
 * from each response turns pull-up loading on or off.
 */
package com.alvatix.taotumall.one;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.WangQiJXAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.AnnouncedBean;
import com.alvatix.taotumall.config.AppConfig;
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

public class WangQiJieXiangActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Not injected; it is taken from the refresh layout's pullable child in HY_init.
	 */
	private ListView lv;
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	/**
	 * 1-based page sent as pageNo; reset to 1 on pull-down, incremented on pull-up, and stepped
	 * back when a load-more fails.
	 */
	private int page = 1;
	/**
	 * Backing list handed to the adapter; it is only changed in place with clear and addAll, so
	 * the adapter keeps seeing the same instance.
	 */
	private List<AnnouncedBean> announcelist = new ArrayList<AnnouncedBean>();
	/**
	 * Holds the most recently parsed page before it is appended to announcelist.
	 */
	private List<AnnouncedBean> list = new ArrayList<AnnouncedBean>();
	int totalPages;
	WangQiJXAdapter adapter;

	/**
	 * Sets the activity reference and layout id on the base-class fields before any lifecycle
	 * callback runs.
	 */
	public WangQiJieXiangActivity() {
		this.activity = this;
		HY_R_layout_id = R.layout.activity_wangqijiexiao;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("往期揭晓");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page = 1;
				AnnouncedEvent();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					page ++;
					AnnouncedEvent();
			}
		});
		// The cast relies on the layout's pullable view being a ListView.
		lv = (ListView) refreahview.getPullableView();
		// The response is handled later, so the adapter created next is already in place when the
		// handler calls notifyDataSetChanged.
		AnnouncedEvent();

		adapter = new WangQiJXAdapter(activity, announcelist);
		lv.setAdapter(adapter);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	public void AnnouncedEvent() {// 往期揭晓
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Assumes the launching Intent carries extras holding goodsId and type.
		params.add("goodsId", getIntent().getExtras().getString("goodsId"));
		params.add("type", getIntent().getExtras().getString("type"));
		params.add("pageNo", page+"");
		params.add("pageSize", "10");
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryAnnouncedEvent?",
				params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<AnnouncedBean>>() {
						}.getType();
						// A page-1 response replaces the list and later pages are appended;
						// clearing here rather than in onRefresh keeps the old rows visible until
						// new data arrives.
						if (page==1) {
							announcelist.clear();
						}
						list = gson.fromJson(json.getString("result"), type);
						announcelist.addAll(list);
						totalPages = json.getInt("totalPages");
						// Example: with totalPages 3, page 3 disables pull-up and page 2 keeps it
						// enabled; 0 means there are no results at all.
						if (totalPages==page||totalPages==0) {
							refreahview.setPullUpEnable(false);//没有更多数据的时候就不显示上拉加载
						}else {
							refreahview.setPullUpEnable(true);//还有更多数据的时候显示上拉加载
						}
						adapter.notifyDataSetChanged();
					} else {
						showToast(json.getString("msg"));
					}
					// Both finish calls run on success and on a server-reported error, so
					// whichever gesture started the load is ended.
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
				showToast("服务器繁忙，请稍后再试！");
				// Undoes the increment from onLoadMore so the next pull-up retries the same page,
				// e.g. a failed page 3 goes back to 2 and is requested again; page 1 is left
				// unchanged.
				if (page > 1) {
					page--;
				}
				refreahview.loadmoreFinish(0);
				refreahview.refreshFinish(0);
				dismissLoading();// 关闭加载条
			}
		});
	}
}
