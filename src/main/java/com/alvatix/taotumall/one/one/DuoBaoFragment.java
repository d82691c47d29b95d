/*
 * Shows a paged list of goods from the DB_URL server. onCreateView binds the views, sets up the
 * pull-to-refresh layout and the adapter, and fetches the first page. HomePageGoods posts type 2
 * with the current page and a page size of 10. It appends the returned goods to homePageGoodsList,
 * which the adapter displays, and records totalPages. Pull-down resets page to 1 and clears the
 * list before fetching again. Pull-up fetches the next page only while page is below totalPages.
 * The header entries open other screens, and back finishes the host activity.
 */
package com.alvatix.taotumall.one.one;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.OneHomeAdapter;
import com.alvatix.taotumall.bin.one.HomePageGoodsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.WangQiShaiDanActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 夺宝首页
 */
public class DuoBaoFragment extends Fragment implements View.OnClickListener, PullToRefreshLayout.OnPullListener {
	private TextView tv_title, tv_miaokai, tv_classify, tv_zhinan, tv_biji;
	private LinearLayout back, lay_entry;
	private PullToRefreshLayout refreahview;
	private ListView lv;
	OneHomeAdapter adapter;
	/**
	 * 1-based number of the page last requested; onLoadMore advances it and onRefresh resets it.
	 */
	private int page = 1;
	/**
	 * Set from each successful response. It stays 0 until the first one arrives, so a load-more
	 * before that only ends the spinners.
	 */
	private int totalPages;
	/**
	 * Shared with the adapter: responses append to it and refresh clears it, each followed by
	 * notifyDataSetChanged.
	 */
	private List<HomePageGoodsBean> homePageGoodsList = new ArrayList<HomePageGoodsBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_duobao, container, false);
		findView(v);
		initData();
		return v;
	}

	private void findView(View v) {
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		back = (LinearLayout) v.findViewById(R.id.back);
		lay_entry = (LinearLayout) v.findViewById(R.id.lay_entry);
		tv_miaokai = (TextView) v.findViewById(R.id.tv_miaokai);
		tv_classify = (TextView) v.findViewById(R.id.tv_classify);
		tv_zhinan = (TextView) v.findViewById(R.id.tv_zhinan);
		tv_biji = (TextView) v.findViewById(R.id.tv_biji);
		refreahview = (PullToRefreshLayout) v.findViewById(R.id.refreahview);
		// The ListView is the pullable child that the refresh layout wraps, not a view looked up
		// by id.
		lv = (ListView) refreahview.getPullableView();
		back.setOnClickListener(this);
		tv_miaokai.setOnClickListener(this);
		tv_classify.setOnClickListener(this);
		tv_zhinan.setOnClickListener(this);
		tv_biji.setOnClickListener(this);
	}

	private void initData() {
		tv_title.setText("一元夺宝");
		lay_entry.setVisibility(View.VISIBLE);
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);
		// type 2：加入清单后通知清单页刷新
		adapter = new OneHomeAdapter(getActivity(), homePageGoodsList, 2);
		lv.setAdapter(adapter);
		HomePageGoods();
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		if (v == back) {
			getActivity().finish();
			// Returns early so that no empty Intent is started.
			return;
		} else if (v == tv_miaokai) {
			it.setClass(getActivity(), MiaoKaiDuoBaoActivity.class);
			// The extras differ in type: type is the int 1 here, the String "1" for the guide
			// screen and the int 2 for the notes screen, so each receiver must read it with the
			// matching getter.
			it.putExtra("type", 1);
		} else if (v == tv_classify) {
			it.setClass(getActivity(), GoodsClassifyActivity.class);
		} else if (v == tv_zhinan) {
			it.setClass(getActivity(), DuoBaoZhiNanActivity.class);
			it.putExtra("type", "1");
		} else if (v == tv_biji) {
			it.setClass(getActivity(), WangQiShaiDanActivity.class);
			it.putExtra("type", 2);
		}
		startActivity(it);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		// Clearing and notifying before the request empties the list at once. Without the clear,
		// the new page 1 would be appended after the old rows.
		homePageGoodsList.clear();
		adapter.notifyDataSetChanged();
		HomePageGoods();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Example: with totalPages 3, pages 2 and 3 are fetched. At page 3 no request is made and
		// both spinners are ended.
		if (page < totalPages) {
			page++;
			HomePageGoods();
		} else {
			refreahview.loadmoreFinish(0);
			refreahview.refreshFinish(0);
		}
	}

	/**
	 * 夺宝商品
	 */
	public void HomePageGoods() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Sent as form fields: pageNo is the 1-based page and pageSize is fixed at 10.
		params.add("type", "2");
		params.add("pageNo", page + "");
		params.add("pageSize", "10");
		httpClient.post(AppConfig.DB_URL + "op_queryHomePageGoods?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] header, byte[] arg2) {
				try {
					JSONObject jo = new JSONObject(new String(arg2));
					if (jo.getBoolean("success")) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<HomePageGoodsBean>>() {
						}.getType();
						// result holds JSON array text, which Gson turns into goods through the
						// TypeToken because a generic List type cannot be passed as a class.
						List<HomePageGoodsBean> goodslist = gson.fromJson(jo.getString("result"), type);
						homePageGoodsList.addAll(goodslist);
						adapter.notifyDataSetChanged();
						totalPages = jo.getInt("totalPages");
						// Pull-up stays on only while pages remain; it turns off once page reaches
						// totalPages.
						refreahview.setPullUpEnable(totalPages > page);
					} else {
						// When success is false, the server's msg is shown and the list keeps its
						// rows.
						Toast.makeText(getActivity(), jo.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					// Both spinners are ended after either branch, whichever pull started the
					// request.
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A network or HTTP failure shows a fixed busy message and ends both spinners; the
				// list keeps its rows.
				Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				refreahview.loadmoreFinish(0);
				refreahview.refreshFinish(0);
			}
		});
	}
}
