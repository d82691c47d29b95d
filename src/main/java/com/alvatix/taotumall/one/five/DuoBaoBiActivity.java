/*
 * Shows the user's coin balance and recharge history on one screen. A header view holding the
 * balance and a button sits above a list of records. UserAmount posts the stored member id to
 * op_queryUserAmount. From that one response it writes the amount into the header, replaces the
 * record list and attaches a fresh MyAdapter that reads the list. Pull gestures are turned off, so
 * the data reloads only when addView or onResume calls UserAmount.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullableListView;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.RechargeRecordBean;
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

public class DuoBaoBiActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.lv)
	private PullableListView lv;
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;

	private TextView tv_ok;
	private TextView tv_money;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.img_right)
	private ImageView img_right;

	/**
	 * Last balance string received from the server; it stays empty until a response reports
	 * success.
	 */
	private String DBcmount = "";
	/**
	 * Replaced as a whole by each successful response, and MyAdapter reads this field directly
	 * rather than a copy of it.
	 */
	private List<RechargeRecordBean> list = new ArrayList<RechargeRecordBean>();

	public DuoBaoBiActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_duobaobi;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("夺宝币");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {

		// With both pulls disabled, the list changes only through UserAmount.
		refreahview.setPullDownEnable(false);
		refreahview.setPullUpEnable(false);
		addView();
	}

	@Override
	public void onResume() {
		super.onResume();
		UserAmount();
	}

	private void addView() {
		// The header is inflated here and added to the list, so tv_money and tv_ok are looked up
		// in it rather than injected, and they are null until this method runs.
		View v = LayoutInflater.from(activity).inflate(R.layout.lay_one_duobaobi, null);
		tv_money = (TextView) v.findViewById(R.id.tv_money);

		tv_ok = (TextView) v.findViewById(R.id.tv_ok);

		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After DuoBBXCActivity closes, onResume reloads the balance when this screen
				// returns.
				Intent it = new Intent(getApplicationContext(), DuoBBXCActivity.class);
				startActivity(it);
			}
		});

		lv.addHeaderView(v);
		UserAmount();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	/**
	 * 获取用户的夺宝币数量
	 */
	public void UserAmount() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Falls back to "-1" when no member id is stored, so the request is still sent.
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		System.out.println("-----UserAmount-----" + AppConfig.DB_URL + "op_queryUserAmount" + "?" + params);
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryUserAmount?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					// Balance and records change only when success is true; otherwise the earlier
					// values stay on screen and no message is shown.
					if (json.getBoolean("success")) {
						JSONObject data = json.getJSONObject("dataObject");
						DBcmount = data.getString("amount");
						tv_money.setText(DBcmount);

						Gson gson = new Gson();
						Type type = new TypeToken<List<RechargeRecordBean>>() {
						}.getType();
						// Gson parses the rechargeRecord string as a JSON array, and the TypeToken
						// keeps the List element type RechargeRecordBean.
						list = gson.fromJson(data.getString("rechargeRecord"), type);
						// Each successful response attaches a new adapter instead of notifying an
						// existing one.
						lv.setAdapter(new MyAdapter());

					}
					// These run whether or not success was true, closing any refresh or load-more
					// state and then the loading indicator.
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
					dismissLoading();
				} catch (JSONException e) {
					// A body that fails to parse only hides the loading indicator; the refresh
					// layout is not finished on this path.
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Network or HTTP errors hide the loading indicator and show a busy toast, leaving
				// the earlier balance and list as they were.
				dismissLoading();
				showToast("服务器繁忙，请稍后再试！");
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list yields zero rows instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, boxed, not the record at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_duobaobi, null);

				holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The record's type code picks the row title and the amount's sign. Codes 0, 1, 2, 3
			// and -2 are credits shown with "+", while -1 and -3 are payments shown with "-". For
			// example, type "-1" with amount 50 shows "-50元". Any other code sets neither the
			// title nor the amount.
			if (list.get(position).getType().equals("0")) {
				holder.tv_title.setText("微信充值");
				holder.tv_money.setText("+" + list.get(position).getRechargeAmount() + "元");
			} else if (list.get(position).getType().equals("-1")) {
				holder.tv_title.setText("夺宝币支付");
				holder.tv_money.setText("-" + list.get(position).getRechargeAmount() + "元");
			} else if (list.get(position).getType().equals("-3")) {
				holder.tv_title.setText("电子币支付");
				holder.tv_money.setText("-" + list.get(position).getRechargeAmount() + "元");
			} else if (list.get(position).getType().equals("1")) {
				holder.tv_title.setText("支付宝充值");
				holder.tv_money.setText("+" + list.get(position).getRechargeAmount() + "元");
			} else if (list.get(position).getType().equals("2")) {
				holder.tv_title.setText("充值卡充值");
				holder.tv_money.setText("+" + list.get(position).getRechargeAmount() + "元");
			} else if (list.get(position).getType().equals("3")) {
				holder.tv_title.setText("电子币充值");
				holder.tv_money.setText("+" + list.get(position).getRechargeAmount() + "元");
			} else if (list.get(position).getType().equals("-2")) {
				holder.tv_title.setText("购买未成功，返还余额");
				holder.tv_money.setText("+" + list.get(position).getRechargeAmount() + "元");
			}
			// The time is set on every row, whatever its type code.
			holder.tv_time.setText(list.get(position).getRechargeTime());
			return convertView;
		}

		/**
		 * Keeps the row's three text views in the view tag, so a recycled row skips findViewById.
		 */
		private class Holder {
			TextView tv_title;
			TextView tv_money;
			TextView tv_time;
		}
	}
}
