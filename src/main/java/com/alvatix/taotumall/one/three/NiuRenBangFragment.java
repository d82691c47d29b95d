/*
 * Fetches two ranking lists from the server with HTTP GET, one from op_queryTuhaoTop and one from
 * op_queryShenyunTop, and shows one of them in a ListView, chosen by two tab labels. Each
 * response's "dataObject" JSON array is parsed with Gson into TuhaoTopBean items. The items are
 * copied into thlist or nrlist, and the adapter, which is rebuilt on each tab switch, reads from
 * that list. Both requests share one loading dialog, guarded by a call counter. An EventBus
 * message "15" reloads both lists.
 */
package com.alvatix.taotumall.one.three;

import android.os.Bundle;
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
import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.NiuRenAdapter;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.TuhaoTopBean;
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
import org.json.JSONObject;

public class NiuRenBangFragment extends Fragment implements View.OnClickListener {
	private TextView tv_title, tv_tuhao, tv_shenyun;
	private ImageView img_right;
	private LinearLayout back;
	private ListView lv;
	/**
	 * Replaced whenever the tab changes, so response handlers always notify whichever adapter is
	 * bound at that moment.
	 */
	NiuRenAdapter adapter;
	private PullToRefreshLayout refreahview;

	private int totalPages;
	public CircularProgressDialog loadingDialog;

	/** 加载刷新动画时 记录调用次数 */
	int totalDialog = 0;

	/**
	 * Stays 1 in this code; it is compared with the server's totalPages to decide whether pull-up
	 * loading is enabled.
	 */
	private int page = 1;
	/**
	 * Holds the last parsed op_queryTuhaoTop result before it is copied into thlist.
	 */
	private List<TuhaoTopBean> list = new ArrayList<TuhaoTopBean>();
	/**
	 * Backs tab type 0 and is refilled in place, so an adapter built on this same list object sees
	 * new rows after notifyDataSetChanged.
	 */
	private List<TuhaoTopBean> thlist = new ArrayList<TuhaoTopBean>();
	/**
	 * Backs tab type 1 and is refilled in place in the same way as thlist.
	 */
	private List<TuhaoTopBean> nrlist = new ArrayList<TuhaoTopBean>();
	private int type = 0; // 0:土豪 1：神运

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_niurenbang, container, false);
		// Registration here is undone in onDestroyView, so events arrive only while the view
		// exists.
		EventBus.getDefault().register(this);
		loadingDialog = new CircularProgressDialog(getActivity());

		findView(v);
		initData();
		return v;
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private void findView(View v) {
		tv_title = (TextView) v.findViewById(R.id.tv_title);
		img_right = (ImageView) v.findViewById(R.id.img_right);
		back = (LinearLayout) v.findViewById(R.id.back);
		refreahview = (PullToRefreshLayout) v.findViewById(R.id.refreahview);
		lv = (ListView) refreahview.getPullableView();
		tv_tuhao = (TextView) v.findViewById(R.id.tv_tuhao);
		tv_shenyun = (TextView) v.findViewById(R.id.tv_shenyun);
		
		img_right.setVisibility(View.GONE);
		tv_tuhao.setOnClickListener(this);
		tv_shenyun.setOnClickListener(this);
		back.setOnClickListener(this);
		// The first binding shows thlist with type 0, which matches the field's initial value.
		adapter = new NiuRenAdapter(getActivity(), thlist,type);
		lv.setAdapter(adapter);
	}

	private void initData() {
		tv_title.setText("牛人榜");
		// Both gestures start disabled; a successful response may enable pull-up again.
		refreahview.setPullDownEnable(false);
		refreahview.setPullUpEnable(false);
		// Both requests run at once and each calls showLoading, so totalDialog reaches 2 and the
		// dialog stays up until both have finished.
		ShenyunTop();
		TuhaoTop();
	}

	private void Anim() {
		Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		if (animation != null) {
			img_right.startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			// The cast requires the host activity to be OneHomeActivity, otherwise a
			// ClassCastException is thrown.
			OneHomeActivity activity = (OneHomeActivity) getActivity();
			Message msg = new Message();
			msg.obj = 3;
			activity.handler.sendEmptyMessage(1);
		} else if (v == tv_tuhao) {
			onSelect(tv_tuhao, tv_shenyun);
			type = 0;
			// A new adapter is built because the type flag is passed at construction.
			adapter = new NiuRenAdapter(getActivity(), thlist,type);
			lv.setAdapter(adapter);
		} else if (v == tv_shenyun) {
			onSelect(tv_shenyun, tv_tuhao);
			type = 1;
			adapter = new NiuRenAdapter(getActivity(), nrlist,type);
			lv.setAdapter(adapter);
		}
	}

	private void onSelect(TextView tv1, TextView tv2) {
		tv1.setTextColor(getResources().getColor(R.color.title_color));
		tv1.setBackgroundResource(R.drawable.layer_listorder);
		tv2.setTextColor(getResources().getColor(R.color.text_color));
		tv2.setBackgroundResource(R.color.white);
	}

	/**
	* @see 土豪排行
    */
	public void TuhaoTop() {
		// Every exit path of the response calls dismissLoading exactly once (success, parse
		// exception, failure), which keeps the counter balanced.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("----------11" + AppConfig.DB_URL + "op_queryTuhaoTop?" + params);
		client.get(AppConfig.DB_URL + "op_queryTuhaoTop?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					// When "success" is false, the list keeps its old rows, but the refresh and
					// loading states are still finished below.
					if (json.getBoolean("success")) {
						Gson gson = new Gson();
						Type ttype = new TypeToken<List<TuhaoTopBean>>() {
						}.getType();
						// Clearing and refilling, rather than replacing thlist, keeps the object
						// the adapter holds.
						thlist.clear();
						list = gson.fromJson(json.getString("dataObject"), ttype);
						thlist.addAll(list);
						// The bound adapter is notified even when the shenyun tab, which reads
						// nrlist, is showing.
						adapter.notifyDataSetChanged();
						
						// totalPages is shared by both requests, so whichever response arrives
						// last decides it. For example, 3 against page 1 enables pull-up, while 1
						// disables it.
						totalPages = json.getInt("totalPages");
						if (totalPages == page) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
					}
					// Both calls pass 0 to end any pull gesture that is in progress.
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
					dismissLoading();
				} catch (Exception e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
				dismissLoading();
				Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	* @see 神运排行
     */
	public void ShenyunTop() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		System.out.println("----------12" + AppConfig.DB_URL + "op_queryShenyunTop?" + params);
		client.get(AppConfig.DB_URL + "op_queryShenyunTop?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);			
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						Gson gson = new Gson();
						Type ttype = new TypeToken<List<TuhaoTopBean>>() {
						}.getType();
						List<TuhaoTopBean> srlist = gson.fromJson(json.getString("dataObject"), ttype);
						nrlist.clear();
						nrlist.addAll(srlist);
						// Notification is only needed when the bound adapter reads nrlist, which
						// happens when type is 1.
						if(type == 1){
							adapter.notifyDataSetChanged();
						}
						totalPages = json.getInt("totalPages");
						if (totalPages == page) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
					}
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
					dismissLoading();
				} catch (Exception e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
				dismissLoading();
				Toast.makeText(getActivity(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showLoading() {
		// Example: two requests raise the count to 2. The first dismissLoading sees 2, keeps the
		// dialog open, and drops the count to 1. The second sees 1, closes the dialog, and leaves
		// the count at 0.
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			// The color is applied only when the dialog is newly shown.
			loadingDialog.setColor("#C30D23");
		}
	}

	public void dismissLoading() {
		if (totalDialog <= 1) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		totalDialog--;
	}
	
	/**
	 *@Title onEvent
	 *@Description 订阅方法
	 *@param msg
	 */
	public void onEvent(MsgEvent msg) {
		// Reloading refills both lists in place when the responses arrive. If the shenyun tab is
		// open, the adapter is rebuilt on nrlist right away.
		if (msg.getMsg().equals("15")) {
			ShenyunTop();
			TuhaoTop();
			if(type == 1){
				adapter = new NiuRenAdapter(getActivity(), nrlist,type);
				lv.setAdapter(adapter);
			}
		}
	}
}
