/*
 * Shows the signed-in user's won items in a paged pull-to-refresh list with four tabs: all,
 * awaiting shipment, awaiting receipt and awaiting a share post. The field type picks one of three
 * list endpoints, and pageIndex drives paging. Each reply is appended to dateList, which the inner
 * adapter shares by reference and draws with per-row action buttons chosen from goodsType and
 * status codes. Button clicks are routed by the button's current label. One popup chain checks for
 * a pay password, asks for it, verifies it and then posts an encrypted recharge. Another masks the
 * phone number, sends and verifies an SMS code, and then opens the card page.
 */
package com.alvatix.taotumall.one.five;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.SetMiMaActivity;
import com.alvatix.taotumall.utils.AESUtil;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull listener so the refresh layout calls onRefresh on a pull down and onLoadMore
 * on a pull up.
 */
public class MyBaoKuActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

	@ViewInject(R.id.img_right)
	private ImageView img_right;// 底部
	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 顶部
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;// 刷新
	@ViewInject(R.id.tv_all)
	private TextView tv_all;
	@ViewInject(R.id.tv_daifahuo)
	private TextView tv_daifahuo;
	@ViewInject(R.id.tv_daishouhuo)
	private TextView tv_daishouhuo;
	@ViewInject(R.id.tv_daishaidan)
	private TextView tv_daishaidan;
	/**
	 * The ListView held inside refreahview; it is set in HY_init and receives the adapter there.
	 */
	private ListView lv;
	/**
	 * Confirmation popup for a coin recharge; it is rebuilt on each call to pwChongZhi, and its
	 * click listeners dismiss it through this field.
	 */
	private PopupWindow pw_cz;
	/**
	 * Six-digit pay password popup built by PopwMM; it is dismissed before PayPassword is called.
	 */
	PopupWindow pwMM;
	MyBaoKuAdapter adapter;
	/**
	 * Gift card popup built by getKaMi; VerifyCode dismisses it once the SMS code is accepted, so
	 * this field must still hold the popup that is showing.
	 */
	private PopupWindow pw_km1;
	/**
	 * Both are reassigned each time their popup is inflated; VerifyCode reads et_code, so it
	 * always sees the most recently opened gift card popup.
	 */
	EditText et_code, et_password;
	/**
	 * Mirrors the password field's text through afterTextChanged. It is cleared only by the
	 * popup's cancel button, and PayPassword sends it as typed.
	 */
	String password = "";
	/**
	 * The "send code" button in the gift card popup; MyCountDownTimer writes its countdown label
	 * here and disables it while counting.
	 */
	TextView tv_code;

	/**
	 * Selected tab: 0 all, 1 awaiting shipment, 2 awaiting receipt, 3 awaiting share. It chooses
	 * the endpoint in every reload switch, and the adapter keeps a copy that setType refreshes.
	 */
	private int type = 0;
	/**
	 * The single backing list. The adapter holds this same object, so clear and addAll here take
	 * effect in the view after notifyDataSetChanged.
	 */
	private List<BaoKuBean> dateList = new ArrayList<BaoKuBean>();
	/**
	 * 1-based page number sent as pageNo; refresh, tab changes and reloads after an action reset
	 * it to 1, and onLoadMore adds one.
	 */
	int pageIndex = 1;
	/**
	 * Holds totalPages from the last successful reply; it is compared with pageIndex to decide
	 * whether pull-up stays enabled.
	 */
	int total = 1;
	/**
	 * Sent as the status parameter of the wait-send query: 5 for the awaiting-shipment tab and 6
	 * for the awaiting-receipt tab. It keeps its last value across onResume reloads.
	 */
	int status = 5;

	/**
	 * Sets the inherited activity reference and layout id in the constructor, so they hold values
	 * before any lifecycle callback runs.
	 */
	public MyBaoKuActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_mybaoku;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("我的宝库");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// Both pull directions start enabled; each query reply then turns pull-up off once the
		// last page has been reached.
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);

		lv = ((ListView) refreahview.getPullableView());
		// The adapter gets dateList itself, not a copy, and the initial type 0 matches the field
		// default.
		adapter = new MyBaoKuAdapter(activity, dateList, type);
		lv.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		pageIndex = 1;// 初始化查询页数
		// Clearing and notifying before the request keeps stale rows off screen while the new page
		// loads.
		dateList.clear();// 先清空，再请求
		adapter.notifyDataSetChanged();
		switch (type) {
		case 0:
			queryMyTreasurys();
			break;// 全部
		case 1:
			queryMyWaitSendTreasurys();
			break;// 待发货
		case 2:
			queryMyWaitSendTreasurys();
			break;// 待收货
		case 3:
			queryMyWaitShareOrder();
			break;// 待晒单
		}
	}

	/**
	 * 所有宝库
	 */
	private void queryMyTreasurys() {
		// Fetches one page of ten items for the all tab and appends it. The reply must carry
		// success, totalPages and a result array of BaoKuBean; "msg" is shown when success is not
		// "true".
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pageNo", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		// The member id falls back to an empty string here, while the other queries fall back to
		// "-1".
		params.add("userId", MySharedPreference_2.get("memberId", "",
				getApplicationContext()));
		client.post(AppConfig.DB_URL + "op_queryMyTreasurys?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("success").equals("true")) {
								// totalPages arrives as a string and is parsed; a non-numeric
								// value would throw NumberFormatException, which the JSONException
								// catch below does not handle.
								total = Integer.parseInt(json
										.getString("totalPages"));
								// Pull-up is disabled exactly on the last page. For example, with
								// totalPages 3, after pages 1 and 2 it stays enabled, and after
								// page 3 further load-more is blocked.
								if (total == pageIndex) {
									refreahview.setPullUpEnable(false);
								} else {
									refreahview.setPullUpEnable(true);
								}
								Gson gson = new Gson();
								// The anonymous TypeToken subclass keeps the generic
								// List<BaoKuBean> type so Gson can build typed beans from the
								// "result" array.
								Type listType = new TypeToken<List<BaoKuBean>>() {
								}.getType();
								List<BaoKuBean> data = gson.fromJson(
										json.getString("result"), listType);
								// Appends instead of replacing, so pages accumulate; callers that
								// want a fresh list must clear dateList first.
								dateList.addAll(data);
							} else {
								showToast(json.getString("msg"));
							}
							// Runs for a refused reply as well, so a list cleared before the
							// request is redrawn as empty.
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// These run whether or not parsing succeeded, so the spinner and both pull
						// headers always close after a reply.
						dismissLoading();
						refreahview.refreshFinish(0);// 刷新
						refreahview.loadmoreFinish(0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// On a network or HTTP failure dateList keeps what it had, and the pull
						// headers are closed so the user can try again.
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
						refreahview.refreshFinish(0);// 刷新
						refreahview.loadmoreFinish(0);
					}
				});
	}

	/**
	 * 已中奖且未发货或已中奖未确认收货
	 */
	private void queryMyWaitSendTreasurys() {
		// Serves both tabs 1 and 2; only the status field tells the server whether to return items
		// awaiting shipment or awaiting receipt.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pageNo", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("userId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("status", status + "");// 5表示待发货，6表示待收货
		client.post(AppConfig.DB_URL + "op_queryMyWaitSendTreasurys?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("success").equals("true")) {
								total = Integer.parseInt(json
										.getString("totalPages"));
								if (total == pageIndex) {
									refreahview.setPullUpEnable(false);
								} else {
									refreahview.setPullUpEnable(true);
								}
								Gson gson = new Gson();
								Type listType = new TypeToken<List<BaoKuBean>>() {
								}.getType();
								List<BaoKuBean> data = gson.fromJson(
										json.getString("result"), listType);
								dateList.addAll(data);
							} else {
								showToast(json.getString("msg"));
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissLoading();
						refreahview.refreshFinish(0);// 刷新
						refreahview.loadmoreFinish(0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
						refreahview.refreshFinish(0);// 刷新
						refreahview.loadmoreFinish(0);
					}
				});
	}

	/**
	 * 已中奖，账户充值实物待晒单
	 */
	private void queryMyWaitShareOrder() {
		// Lists items awaiting a share post for tab 3. Unlike the wait-send query it sends no
		// status. Paging and reply handling are the same as in the other two queries.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pageNo", String.valueOf(pageIndex));
		params.add("pageSize", "10");
		params.add("userId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		client.post(AppConfig.DB_URL + "op_queryMyWaitShareOrder?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("success").equals("true")) {
								total = Integer.parseInt(json
										.getString("totalPages"));
								if (total == pageIndex) {
									refreahview.setPullUpEnable(false);
								} else {
									refreahview.setPullUpEnable(true);
								}
								Gson gson = new Gson();
								Type listType = new TypeToken<List<BaoKuBean>>() {
								}.getType();
								List<BaoKuBean> data = gson.fromJson(
										json.getString("result"), listType);
								dateList.addAll(data);
							} else {
								showToast(json.getString("msg"));
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissLoading();
						refreahview.refreshFinish(0);// 刷新
						refreahview.loadmoreFinish(0);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
						refreahview.refreshFinish(0);// 刷新
						refreahview.loadmoreFinish(0);
					}
				});
	}

	/**
	 * Inner, non-static adapter, so its row click handlers can call the activity's popups, network
	 * methods and dateList directly.
	 */
	public class MyBaoKuAdapter extends BaseAdapter {

		/**
		 * Replaced in the constructor by the list passed in, which is the activity's dateList; the
		 * initial empty list is never used by rows.
		 */
		private List<BaoKuBean> list = new ArrayList<BaoKuBean>();
		/**
		 * Copy of the activity's tab index; rows read this copy, so it must be updated through
		 * setType whenever the activity changes type.
		 */
		private int type = 0;
		private Activity activity;

		public MyBaoKuAdapter(Activity activity, List<BaoKuBean> list, int type) {
			this.activity = activity;
			this.list = list;
			this.type = type;
		}

		@Override
		public int getCount() {
			// A null list is counted as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean; row code reads beans straight from list
			// by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Stores the new tab and context and redraws. The tab click handler calls it last, which
		 * also redraws the list it has just cleared.
		 */
		public void setType(int type, Activity activity) {
			this.type = type;
			this.activity = activity;
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Standard view-holder reuse: a new row is inflated and its child views cached in the
			// tag, and a recycled row reuses them. Because rows are recycled, every branch below
			// must set each button's visibility and text again.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_mybaoku, null);

				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.tv_joinnum = (TextView) convertView.findViewById(R.id.tv_joinnum);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
				holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
				holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
				holder.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
				holder.tv_join = (TextView) convertView.findViewById(R.id.tv_join);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.tv_5 = (TextView) convertView.findViewById(R.id.tv_5);
				holder.lay1 = (LinearLayout) convertView.findViewById(R.id.lay1);
				convertView.setTag(holder);	
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Title has the form "[第<eventNo>期] <eventTitle>"; the bracketed part is colored later
			// by splitting on "]".
			String title = "[第" + list.get(position).getEventNo() + "期] "
					+ list.get(position).getEventTitle();
			String num = "幸运号码:" + list.get(position).getRaidersNo();
			// The enter count goes to tv_join; tv_joinnum in the holder is looked up but never
			// given text here.
			holder.tv_join.setText(list.get(position).getEnterCount());
			holder.tv_time.setText("揭晓时间："
					+ list.get(position).getUnveiledTime());
			Tools.ImageLoaderShow(activity, list.get(position).getPicture(),
					holder.iv_logo);

			// Hidden on every bind, so recycled rows never show this section.
			holder.lay1.setVisibility(View.GONE);
			
			// All tab: the buttons depend on goodsType. Goods types 4 and 5 branch on stx; 3
			// branches on giftcardStatus; 2 and 1 branch on rechargeStatus. Each null check guards
			// the string compare.
			if (type == 0) {// 所有宝库
				holder.tv_5.setText(list.get(position).getAmount() + "元");
				// For goodsType 4, every action view is hidden first, and then the stx branch that
				// matches shows its buttons; an unmatched stx leaves the row with no buttons.
				if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("4")) {
					holder.tv_1.setVisibility(View.INVISIBLE);
					holder.tv_2.setVisibility(View.GONE);
					holder.tv_3.setVisibility(View.GONE);
					holder.tv_4.setVisibility(View.GONE);
					// stx "5" shows a single ship button ("发货") that opens OneWuLiuActivity.
					if (list.get(position).getStx() != null && list.get(position).getStx().equals("5")) {
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("发货");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.title_color));
						holder.tv_4.setBackgroundResource(R.drawable.shape_address);
					} else if (list.get(position).getStx() != null
							 && (list.get(position).getStx().equals("2") || list.get(position).getStx().equals("6"))) {
						// stx "2" or "6" shows both track-shipment and confirm-receipt buttons;
						// the confirm handler refuses "6" with a not-yet-shipped toast.
						holder.tv_3.setVisibility(View.VISIBLE);
						holder.tv_3.setText("查看物流");
						holder.tv_3.setTextColor(activity.getResources().getColor(
								R.color.title_color));
						holder.tv_3.setBackgroundResource(R.drawable.shape_address);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("确认收货");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.title_color));
						holder.tv_4.setBackgroundResource(R.drawable.shape_address);
					} else if (list.get(position).getStx() != null && list.get(position).getStx().equals("3")) {
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
					} else if (list.get(position).getStx() != null
							&& list.get(position).getStx().equals("7")) {
						// stx "7" shows a gray, already-shared label; its click handler falls to
						// the final else and does nothing.
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("已晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_gray);
					}
				} else if (list.get(position).getGoodsType() != null 
						&& list.get(position).getGoodsType().equals("5")) {
					// goodsType 5 follows the same stx codes as goodsType 4, except that stx "5"
					// shows a bind-phone button on tv_3 in place of the ship button.
					holder.tv_1.setVisibility(View.INVISIBLE);
					holder.tv_2.setVisibility(View.GONE);
					holder.tv_3.setVisibility(View.GONE);
					holder.tv_4.setVisibility(View.GONE);
					if (list.get(position).getStx() != null && list.get(position).getStx().equals("5")) {
						holder.tv_4.setVisibility(View.GONE);
						holder.tv_3.setVisibility(View.VISIBLE);
						holder.tv_3.setText("绑定手机");
						holder.tv_3.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_3.setBackgroundResource(R.drawable.shape_login);
					} else if (list.get(position).getStx() != null
							 && (list.get(position).getStx().equals("2") || list.get(position).getStx().equals("6"))) {
						holder.tv_3.setVisibility(View.VISIBLE);
						holder.tv_3.setText("查看物流");
						holder.tv_3.setTextColor(activity.getResources().getColor(
								R.color.title_color));
						holder.tv_3.setBackgroundResource(R.drawable.shape_address);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("确认收货");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.title_color));
						holder.tv_4.setBackgroundResource(R.drawable.shape_address);
					} else if (list.get(position).getStx() != null && list.get(position).getStx().equals("3")) {
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
					} else if (list.get(position).getStx() != null
							&& list.get(position).getStx().equals("7")) {
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("已晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_gray);
					}
				} else if (list.get(position).getGoodsType() != null
						&& list.get(position).getGoodsType().equals("3")) {// Giftcard 卡密商品
					// Gift card goods branch on giftcardStatus. "0" offers coin recharge (tv_3)
					// and card retrieval (tv_4). "1" and "2" show a done message and a share
					// button. "3" shows the done message and a gray shared label.
					if (list.get(position).getGiftcardStatus() != null && list.get(position).getGiftcardStatus().equals("1")) {

						holder.tv_1.setText("您已成功获取卡密！");
						holder.tv_1.setVisibility(View.VISIBLE);
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
					} else if (list.get(position).getGiftcardStatus() != null && list.get(position).getGiftcardStatus().equals("0")) {//充值卡密待自己领取

						// The two buttons in this state start the two popup flows: tv_3 leads to
						// pwChongZhi and tv_4 leads to getKaMi.
						holder.tv_1.setVisibility(View.INVISIBLE);
						holder.tv_3.setText("夺宝充值");
						holder.tv_3.setVisibility(View.VISIBLE);
						holder.tv_3.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_3.setBackgroundResource(R.drawable.shape_login);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("获取卡密");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_orgreen);
					} else if (list.get(position).getGiftcardStatus() != null && list.get(position).getGiftcardStatus().equals("2")) {//充值卡密已经领取
						
						holder.tv_1.setVisibility(View.VISIBLE);//0-夺宝充值1-卡密直接领取
						if (list.get(position).getGiftcardType()!=null&&list.get(position).getGiftcardType().equals("0")) {
							// The message depends on giftcardType: "0" reports coins credited with
							// rechargeAmount, and any other value reports a card obtained.
							holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
						}else {
							holder.tv_1.setText("您已成功获取卡密");
						}
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
					} else if (list.get(position).getGiftcardStatus() != null && list.get(position).getGiftcardStatus().equals("3")) {
						
						// Here the message text is set before tv_1 is made visible; the result is
						// the same as in the status "2" branch.
						if (list.get(position).getGiftcardType()!=null && list.get(position).getGiftcardType().equals("0")) {
							holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
						}else {
							holder.tv_1.setText("您已成功获取卡密");
						}
						holder.tv_1.setVisibility(View.VISIBLE);
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("已晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_gray);
					}
				} else if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("2")) {// 夺宝油卡
					// Oil card goods branch on rechargeStatus. "0" offers coin recharge and an oil
					// card recharge that opens PhoneCZActivity with type 2. "1" shows the credited
					// amount and a share button. "2" shows the amount and a gray shared label.
					if (list.get(position).getRechargeStatus() != null && list.get(position).getRechargeStatus().equals("0")) {

						holder.tv_1.setVisibility(View.INVISIBLE);
						holder.tv_3.setVisibility(View.VISIBLE);
						holder.tv_3.setText("夺宝充值");
						holder.tv_3.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_3.setBackgroundResource(R.drawable.shape_login);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("充值油卡");
						holder.tv_4.setTextColor(Color.WHITE);
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_green);
					} else if (list.get(position).getRechargeStatus() != null && list.get(position).getRechargeStatus().equals("1")) {
						
						// rechargeType "0" means the prize was taken as coins. Any other value
						// reports an oil card top-up using rechargeAmount here and amount in the
						// status "2" branch.
						if (list.get(position).getRechargeType()!=null&&list.get(position).getRechargeType().equals("0")) {
							holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
						}else {
							holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元油卡");
						}
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_1.setVisibility(View.VISIBLE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
					} else if (list.get(position).getRechargeStatus() != null && list.get(position).getRechargeStatus().equals("2")) {
						
						if (list.get(position).getRechargeType()!=null&&list.get(position).getRechargeType().equals("0")) {
							holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
						}else {
							holder.tv_1.setText("您已成功充值"+list.get(position).getAmount()+"元油卡");
						}
						
						holder.tv_1.setVisibility(View.VISIBLE);
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("已晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_gray);
					}
				} else if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("1")) {

					// Phone credit goods mirror the oil card branch. Status "0" shows a phone
					// recharge button that opens PhoneCZActivity with type 1, and the credited
					// message uses amount unless rechargeType is "0".
					if (list.get(position).getRechargeStatus() != null && list.get(position).getRechargeStatus().equals("0")) {
						
						holder.tv_1.setVisibility(View.INVISIBLE);
						holder.tv_3.setVisibility(View.VISIBLE);
						holder.tv_3.setText("夺宝充值");
						holder.tv_3.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_3.setBackgroundResource(R.drawable.shape_login);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("充值手机");
						holder.tv_4.setTextColor(Color.WHITE);
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_blue);
					} else if (list.get(position).getRechargeStatus() != null && list.get(position).getRechargeStatus().equals("1")) {
						
						if (list.get(position).getRechargeType()!=null&&list.get(position).getRechargeType().equals("0")) {
							holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
						}else {
							holder.tv_1.setText("您已成功充值"+list.get(position).getAmount()+"元话费");
						}
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_1.setVisibility(View.VISIBLE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
					} else if (list.get(position).getRechargeStatus() != null && list.get(position).getRechargeStatus().equals("2")) {
						
						if (list.get(position).getRechargeType()!=null&&list.get(position).getRechargeType().equals("0")) {
							holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
						}else {
							holder.tv_1.setText("您已成功充值"+list.get(position).getAmount()+"元话费");
						}
						holder.tv_1.setVisibility(View.VISIBLE);
						holder.tv_3.setVisibility(View.GONE);
						holder.tv_4.setVisibility(View.VISIBLE);
						holder.tv_4.setText("已晒单");
						holder.tv_4.setTextColor(activity.getResources().getColor(
								R.color.white));
						holder.tv_4.setBackgroundResource(R.drawable.shape_null_gray);
					}
				}
			} else if (type == 1) {// 已中奖且未发货
				// Awaiting-shipment tab: goodsType "5" gets only a bind-phone button, and every
				// other type gets only the ship button.
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);
				if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("5")) {
					holder.tv_4.setVisibility(View.GONE);
					holder.tv_3.setVisibility(View.VISIBLE);
					holder.tv_3.setText("绑定手机");
					holder.tv_3.setTextColor(activity.getResources().getColor(
							R.color.white));
					holder.tv_3.setBackgroundResource(R.drawable.shape_login);
				} else {
					holder.tv_3.setVisibility(View.GONE);
					holder.tv_4.setVisibility(View.VISIBLE);
					holder.tv_4.setText("发货");
					holder.tv_4.setTextColor(activity.getResources().getColor(
							R.color.title_color));
					holder.tv_4.setBackgroundResource(R.drawable.shape_address);
				}
			} else if (type == 2) {// 已中奖且已发货
				// Awaiting-receipt tab: every row gets the same track-shipment and confirm-receipt
				// pair, whatever its goods type.
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("查看物流");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.title_color));
				holder.tv_3.setBackgroundResource(R.drawable.shape_address);
				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("确认收货");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.title_color));
				holder.tv_4.setBackgroundResource(R.drawable.shape_address);

			} else if (type == 3) {// 待晒单
				// Awaiting-share tab: only the tv_1 message differs by goods type; types 4 and 5
				// show none. The share button below is the same for every row.
				if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("4")) {
					holder.tv_1.setVisibility(View.INVISIBLE);
				} else if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("5")) {
					holder.tv_1.setVisibility(View.INVISIBLE);
				} else if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("3")) {
					holder.tv_1.setVisibility(View.VISIBLE);
					if (list.get(position).getGiftcardType()!=null&&list.get(position).getGiftcardType().equals("0")) {
						holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
					}else {
						holder.tv_1.setText("您已成功获取卡密");
					}
				} else if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("2")) {
					holder.tv_1.setVisibility(View.VISIBLE);
					if (list.get(position).getRechargeType()!=null&&list.get(position).getRechargeType().equals("0")) {
						holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
					}else {
						holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元油卡");
					}
				} else if (list.get(position).getGoodsType() != null && list.get(position).getGoodsType().equals("1")) {
					holder.tv_1.setVisibility(View.VISIBLE);
					if (list.get(position).getRechargeType()!=null&&list.get(position).getRechargeType().equals("0")) {
						holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元夺宝币");
					}else {
						holder.tv_1.setText("您已成功充值"+list.get(position).getRechargeAmount()+"元话费");
					}
				}
				
				holder.tv_3.setVisibility(View.GONE);
				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("晒单");
				holder.tv_4.setTextColor(activity.getResources().getColor(R.color.white));
				holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
			}

			// Colors the bracketed issue prefix blue. For eventNo "12", temp[0] is "[第12期", of
			// length 5, so the span covers characters 0 to 6 and includes the closing "]".
			String[] temp = title.split("]");
			SpannableStringBuilder style = new SpannableStringBuilder(title);
			style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)),
					0, temp[0].length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tv_name.setText(style);

			// Grays the label and its colon. temp1[0] is the 4-character label, so the span covers
			// 0 to 5 and leaves the number in the default color.
			String[] temp1 = num.split(":");
			SpannableStringBuilder style1 = new SpannableStringBuilder(num);
			style1.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.textgray_color)),
					0, temp1[0].length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.tv_num.setText(style1);

			// Listeners are set again on every bind, so a recycled row's buttons always act on the
			// current position and holder.
			final Holder boundHolder = holder;
			holder.tv_3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Routing goes by the label that getView just wrote, so these strings must
					// match the labels set above character for character.
					if (boundHolder.tv_3.getText().toString().equals("夺宝充值")) {
						pwChongZhi(v, position);
					} else if (boundHolder.tv_3.getText().toString().equals("查看物流")) {
						Intent it = new Intent(MyBaoKuAdapter.this.activity, OneWuLiuActivity.class);
						it.putExtra("position", position);
						// The whole current list is serialized with the position. The target
						// screen is given every row as JSON, not just the clicked one.
						it.putExtra("json", new Gson().toJson(list));
						MyBaoKuAdapter.this.activity.startActivity(it);
					} else if (boundHolder.tv_3.getText().toString().equals("绑定手机")) {
						Intent it = new Intent(MyBaoKuAdapter.this.activity, OneWuLiuActivity.class);
						it.putExtra("position", position);
						it.putExtra("json", new Gson().toJson(list));
						MyBaoKuAdapter.this.activity.startActivity(it);
					}
				}
			});
			// Handles the main action button. Branches that open a screen of their own or call a
			// method return early. The rest share the position and list-JSON extras added at the
			// end.
			holder.tv_4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					if (boundHolder.tv_4.getText().toString().equals("发货")) {
						it.setClass(MyBaoKuAdapter.this.activity, OneWuLiuActivity.class);
					} else if (boundHolder.tv_4.getText().toString().equals("充值手机")) {
						it.setClass(MyBaoKuAdapter.this.activity, PhoneCZActivity.class);
						it.putExtra("type", 1);
					} else if (boundHolder.tv_4.getText().toString().equals("充值油卡")) {
						it.setClass(MyBaoKuAdapter.this.activity, PhoneCZActivity.class);
						it.putExtra("type", 2);
					} else if (boundHolder.tv_4.getText().toString().equals("确认收货")) {
						// stx "6" means the item is still waiting for shipment, so receipt cannot
						// be confirmed and only a toast is shown.
						if (list.get(position).getStx().equals("6")) {
							showToast("商家暂未发货！");
							return;
						} else {
							receiveGoods(position);
						}
						// receiveGoods reloads the list itself on success, so no screen is started
						// here.
						return;
					} else if (boundHolder.tv_4.getText().toString().equals("晒单")) {
						it.setClass(MyBaoKuAdapter.this.activity, ShaiDanGuiZeActivity.class);
						it.putExtra("eventId", list.get(position).getEventsId());
						it.putExtra("goodsId", list.get(position).getGoodsId());
						it.putExtra("eventsType", list.get(position).getEventsType());
						MyBaoKuAdapter.this.activity.startActivity(it);
						return;
					} else if (boundHolder.tv_4.getText().toString().equals("获取卡密")) {
						getKaMi(v, position);
						return;
					} else if (boundHolder.tv_4.getText().toString().equals("绑定手机")) {
						it.setClass(MyBaoKuAdapter.this.activity, PhoneCZActivity.class);
						it.putExtra("type", 3);
					} else {
						// Any other label, such as the gray already-shared one, does nothing.
						return;
					}
					it.putExtra("position", position);
					it.putExtra("json", new Gson().toJson(list));
					MyBaoKuAdapter.this.activity.startActivity(it);
				}
			});
			// Row tap opens a detail screen. Tabs 1 and 2 always go to the logistics screen, and
			// tab 2 adds type 1. In other tabs, goods types 4 and 5 also go to logistics, and
			// everything else goes to BaoKuDetailsActivity.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					if (type == 1) {
						it.setClass(MyBaoKuAdapter.this.activity, OneWuLiuActivity.class);
					} else if (type == 2) {
						it.setClass(MyBaoKuAdapter.this.activity, OneWuLiuActivity.class);
						it.putExtra("type", 1);
					} else if (dateList.get(position).getGoodsType()!=null
							&& dateList.get(position).getGoodsType().equals("4")) {
						// dateList and list are the same object here, so either can be read by
						// position.
						it = new Intent(MyBaoKuAdapter.this.activity, OneWuLiuActivity.class);
					}else if (dateList.get(position).getGoodsType()!=null
							&& dateList.get(position).getGoodsType().equals("5")) {
						it = new Intent(MyBaoKuAdapter.this.activity, OneWuLiuActivity.class);
					} else {
						it = new Intent(MyBaoKuAdapter.this.activity, BaoKuDetailsActivity.class);
					}
					it.putExtra("position", position);
					it.putExtra("json", new Gson().toJson(list));
					startActivity(it);

				}
			});
			return convertView;
		}

		/**
		 * Caches one row's child views so recycled rows skip findViewById.
		 */
		private class Holder {
			ImageView iv_logo;// 商品图片
			TextView tv_name;// 商品名称
			TextView tv_num;// 运气号码
			TextView tv_joinnum;// 参与次数
			TextView tv_time;// 揭晓时间
			TextView tv_1;// 操作状态
			TextView tv_2;
			TextView tv_3;// 查看物流
			TextView tv_4;// 发货
			TextView tv_join,tv_5;
			LinearLayout lay1;
		}
	}

	@OnClick({ R.id.tv_all, R.id.tv_daifahuo, R.id.tv_daishouhuo,
			R.id.tv_daishaidan })
	public void onClick(View v) {
		// Resets paging and empties the list before switching tabs. The redraw of the empty list
		// comes from setType at the end, because each query only answers later.
		pageIndex = 1;
		dateList.clear();
		switch (v.getId()) {
		case R.id.tv_all:
			type = 0;
			onSelect(tv_all, tv_daifahuo, tv_daishouhuo, tv_daishaidan);
			queryMyTreasurys();
			break;
		case R.id.tv_daifahuo:
			// status must be set before the query, because queryMyWaitSendTreasurys reads it when
			// building its parameters.
			status = 5;
			type = 1;
			onSelect(tv_daifahuo, tv_all, tv_daishouhuo, tv_daishaidan);
			queryMyWaitSendTreasurys();
			break;
		case R.id.tv_daishouhuo:
			status = 6;
			type = 2;
			onSelect(tv_daishouhuo, tv_daifahuo, tv_all, tv_daishaidan);
			queryMyWaitSendTreasurys();
			break;
		case R.id.tv_daishaidan:
			type = 3;
			onSelect(tv_daishaidan, tv_daifahuo, tv_daishouhuo, tv_all);
			queryMyWaitShareOrder();
			break;
		}
		// Called after the request has started, but the reply is asynchronous, so the adapter
		// already has the new type when rows are appended.
		adapter.setType(type, activity);
	}

	/**
	 * Highlights the first view as the selected tab and resets the other three to the normal text
	 * color on white.
	 */
	private void onSelect(TextView tv1, TextView tv2, TextView tv3, TextView tv4) {
		tv1.setTextColor(getResources().getColor(R.color.title_color));
		tv1.setBackgroundResource(R.drawable.layer_listorder);
		tv2.setTextColor(getResources().getColor(R.color.text_color));
		tv2.setBackgroundResource(R.color.white);
		tv3.setTextColor(getResources().getColor(R.color.text_color));
		tv3.setBackgroundResource(R.color.white);
		tv4.setTextColor(getResources().getColor(R.color.text_color));
		tv4.setBackgroundResource(R.color.white);

	}

	@Override
	protected void HY_activity_return(Map<String, String> map) {
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> map) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down starts over from page 1 of the current tab and replaces the list.
		pageIndex = 1;
		dateList.clear();
		adapter.notifyDataSetChanged();
		switch (type) {
		case 0:
			queryMyTreasurys();
			break;// 全部
		case 1:
			queryMyWaitSendTreasurys();
			break;// 待发货
		case 2:
			queryMyWaitSendTreasurys();
			break;// 待收货
		case 3:
			queryMyWaitShareOrder();
			break;// 待晒单
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Asks for the next page and appends it without clearing; the reply disables pull-up again
		// when that page is the last one.
		pageIndex = pageIndex + 1;
		switch (type) {
		case 0:
			queryMyTreasurys();
			break;// 全部
		case 1:
			queryMyWaitSendTreasurys();
			break;// 待发货
		case 2:
			queryMyWaitSendTreasurys();
			break;// 待收货
		case 3:
			queryMyWaitShareOrder();
			break;// 待晒单
		}
	}

	/**
	 * 夺宝充值
	 * 
	 * @param view
	 * @param position
	 */
	private void pwChongZhi(View view, final int position) {
		// Full-screen, focusable confirmation dialog for crediting the prize as coins.
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_notice, null);
		pw_cz = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw_cz.setBackgroundDrawable(new BitmapDrawable());

		TextView tv_notice = (TextView) v.findViewById(R.id.tv_notice);
		tv_notice.setText("充值");
		TextView tv_notice_content = (TextView) v
				.findViewById(R.id.tv_notice_content);
		tv_notice_content.setText("是否确认充值夺宝币？\n充值后可在我的夺宝币余额中查看");
		TextView tv_exit = (TextView) v.findViewById(R.id.tv_notice_exit);
		tv_exit.setTextColor(activity.getResources().getColor(R.color.blue));
		TextView tv_true = (TextView) v.findViewById(R.id.tv_notice_true);
		tv_true.setText("充值");
		tv_true.setTextColor(activity.getResources().getColor(R.color.blue));

		tv_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw_cz.dismiss();
			}
		});
		tv_true.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming starts the password-check chain and then closes this dialog; the next
				// popup comes only after haspwd's reply.
				haspwd(view, position);
				pw_cz.dismiss();
			}
		});

		pw_cz.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 获取卡密（此为验证码验证）
	 * 
	 * @param view
	 * @param position
	 */
	private void getKaMi(View view, final int position) {
		// Two-stage dialog for retrieving a gift card: the first tap on tv_ok switches it to SMS
		// verification, and the second submits the code.
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_kami, null);
		pw_km1 = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw_km1.setBackgroundDrawable(new BitmapDrawable());

		final TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		final TextView tv_notice = (TextView) v.findViewById(R.id.tv_notice);
		final TextView tv_ok = (TextView) v.findViewById(R.id.tv_ok);
		final LinearLayout lay_code = (LinearLayout) v.findViewById(R.id.lay_code);
		// These go into fields because GetCode, VerifyCode and the countdown timer read them
		// outside this method.
		et_code = (EditText) v.findViewById(R.id.et_code);
		tv_code = (TextView) v.findViewById(R.id.tv_code);
		tv_code.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GetCode();// 获取验证码
			}
		});

		v.findViewById(R.id.img_del).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw_km1.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The stage is told apart by the button label, so "马上兑换" is expected from the
				// inflated layout and "确定" marks the code-entry stage.
				if (tv_ok.getText().toString().equals("马上兑换")) {
					String phone = MySharedPreference_2.get("phone", "", activity);
					String myPhone = "";
					if (!phone.equals("")) {
						// Masks the middle of the stored phone number: characters 0–2 stay, four
						// stars follow, and the rest from index 7 on stays, so an 11-digit number
						// shows as 3 digits, 4 stars and 4 digits. This needs at least seven
						// characters, while an empty number shows no digits at all.
						myPhone = phone.substring(0, 3) + "****"
								+ phone.substring(7);
					}
					tv_ok.setText("确定");
					tv_notice.setText("安全验证，您的账户" + myPhone);
					tv_content.setVisibility(View.GONE);
					lay_code.setVisibility(View.VISIBLE);
				} else {
					// Only an empty code is rejected here; the server checks the content in
					// VerifyCode.
					if (et_code.getText().toString().equals("")) {
						showToast("请输入验证码！");
					} else {
						VerifyCode(position);
					}
				}
			}
		});

		pw_km1.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * 支付密码弹窗
	 * 
	 * @param view
	 * @param position
	 */
	private void PopwMM(View view, final int position) {
		// Six-box pay password dialog; the boxes only show stars, and the digits themselves live
		// in et_password and are mirrored into password.
		View v = LayoutInflater.from(activity).inflate(
				R.layout.popw_password, null);
		pwMM = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pwMM.setBackgroundDrawable(new BitmapDrawable());
		et_password = (EditText) v.findViewById(R.id.et_password);
		final TextView tv_1 = (TextView) v.findViewById(R.id.tv_1);
		final TextView tv_2 = (TextView) v.findViewById(R.id.tv_2);
		final TextView tv_3 = (TextView) v.findViewById(R.id.tv_3);
		final TextView tv_4 = (TextView) v.findViewById(R.id.tv_4);
		final TextView tv_5 = (TextView) v.findViewById(R.id.tv_5);
		final TextView tv_6 = (TextView) v.findViewById(R.id.tv_6);

		TextView tv_exit = (TextView) v.findViewById(R.id.tv_exit);
		TextView tv_true = (TextView) v.findViewById(R.id.tv_true);

		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_password.setText("");
				password = "";
				pwMM.dismiss();
			}
		});

		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fewer than six characters keeps the dialog open; at six it closes and the
				// password is checked on the server.
				if (password.length() < 6) {
					Toast.makeText(activity, "请输入完整的密码",
							Toast.LENGTH_SHORT).show();
				} else {
					pwMM.dismiss();
					PayPassword(position);
				}
			}
		});

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each box k shows a star when the length reaches exactly k and is cleared when
				// the length falls below k. Typing one by one to three fills boxes 1–3, and
				// deleting back to two clears only box 3.
				if (s.length() == 1) {
					tv_1.setText("*");
				} else if (s.length() < 1) {
					tv_1.setText("");
				}
				if (s.length() == 2) {
					tv_2.setText("*");
				} else if (s.length() < 2) {
					tv_2.setText("");
				}
				if (s.length() == 3) {
					tv_3.setText("*");
				} else if (s.length() < 3) {
					tv_3.setText("");
				}
				if (s.length() == 4) {
					tv_4.setText("*");
				} else if (s.length() < 4) {
					tv_4.setText("");
				}
				if (s.length() == 5) {
					tv_5.setText("*");
				} else if (s.length() < 5) {
					tv_5.setText("");
				}
				// Reaching six characters hides the soft keyboard so the confirm button can be
				// reached.
				if (s.length() == 6) {
					tv_6.setText("*");
					Tools.hideInput(activity, v);
				} else if (s.length() < 6) {
					tv_6.setText("");
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so password always holds the full current text, including
				// after deletions.
				password = s.toString();
				System.out.println("-----2---" + s.length());
			}
		});

		pwMM.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * 查看是否设置支付密码
	 */
	public void haspwd(final View v, final int position) {
		// Asks whether a pay password is set. {"code":200,"data":false} sends the user to
		// SetMiMaActivity with type "2"; code 200 with any other data opens the password dialog.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId",
				MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		client.get(AppConfig.URL + "scure/member/center/haspwd?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						// {"code":200,"data":true}
						try {
							JSONObject json;
							json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								// data is compared as a string, so a JSON boolean false matches
								// here because getString turns it into "false".
								if (json.getString("data").equals("false")) {
									Intent it = new Intent(activity,
											SetMiMaActivity.class);
									it.putExtra("type", "2");
									activity.startActivity(it);
								} else {
									PopwMM(v, position);
								}
								break;
							default:
								// Any code other than 200 shows data as the message; the literal 0
								// is Toast.LENGTH_SHORT.
								Toast.makeText(activity,
										json.getString("data"), 0).show();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * 卡密发货
	 * 
	 * @param position
	 */
	private void giftCardDelivery(int position) {
		// Posts the encrypted item fields to the card-delivery endpoint and, when success is
		// "true", opens ECardActivity with the item's event id, order id and amount.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Ase reads dateList by position, so the row must still be in the list when this runs.
		params.add("content", Ase(position));// 加密内容
		System.out.println("-----giftCardDelivery-----" + AppConfig.DB_URL
				+ "op_giftCardDelivery?" + params);
		client.post(AppConfig.DB_URL + "op_giftCardDelivery?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("success").equals("true")) {
								// 跳转页面
								Intent it = new Intent(activity,
										ECardActivity.class);
								// position is read again inside the reply, so this relies on
								// dateList not having been reloaded while the request was in
								// flight.
								it.putExtra("eventId", dateList.get(position)
										.getEventsId());
								it.putExtra("orderId", dateList.get(position)
										.getOrderId());
								it.putExtra("amount",
										dateList.get(position).getAmount());
								activity.startActivity(it);

							} else {
								showToast(json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}
				});
	}

	/**
	 * 内容加密
	 * 
	 * @return
	 */
	public String Ase(int position) {
		// Packs event id, order id, amount and member id into a map, turns it into JSON with Gson
		// and encrypts it with AESUtil.
		String resultString = "";
		// 传值
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("eventId", dateList.get(position).getEventsId());
		map.put("orderId", dateList.get(position).getOrderId());
		map.put("amount", dateList.get(position).getAmount());
		map.put("userId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		Gson gson = new Gson();
		// Any encryption exception is swallowed, so on failure the method returns its initial
		// empty string and the caller sends that as content.
		try {
			resultString = AESUtil.encrypt(gson.toJson(map).toString());// json字符串加密
		} catch (Exception e) {
		}
		return resultString;
	}

	/**
	 * 宝库充值
	 * 
	 * @param position
	 */
	private void treasurysRecharge(int position) {
		// Credits the prize as coins by posting the encrypted item fields. On success it reloads
		// page 1 of the current tab so the row shows its new state.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("content", Ase(position));// 加密内容
		client.post(AppConfig.DB_URL + "op_treasurysRecharge?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("success").equals("true")) {
								showToast("充值成功");
								// Same reset and reload as onRefresh, so the credited item is
								// redrawn from fresh server data.
								pageIndex = 1;// 初始化查询页数
								dateList.clear();// 先清空，再重新请求
								adapter.notifyDataSetChanged();
								switch (type) {
								case 0:
									queryMyTreasurys();
									break;// 全部
								case 1:
									queryMyWaitSendTreasurys();
									break;// 待发货
								case 2:
									queryMyWaitSendTreasurys();
									break;// 待收货
								case 3:
									queryMyWaitShareOrder();
									break;// 待晒单
								}
							} else {
								showToast(json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}
				});

	}

	/**
	 * Sends an SMS code to the phone stored in preferences; only a code 200 reply starts the
	 * 60-second resend lock on tv_code.
	 */
	public void GetCode() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("phone",
				MySharedPreference_2.get("phone", "", activity));
		client.get(AppConfig.URL + "sms/code/send?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String Result = new String(responseBody);
						System.out.println("-----Result------" + Result);
						try {
							JSONObject jsonObject = new JSONObject(Result);
							int code = jsonObject.getInt("code");
							switch (code) {
							case 200:
								// tv_code must already be set by getKaMi, because the timer writes
								// to it in its constructor.
								startTimer();
								break;

							default:
								showToast(jsonObject.getString("data"));
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							// A malformed reply is reported as a busy network, and the spinner is
							// still closed.
							showToast("网络繁忙，请稍后再试。");
							dismissLoading();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}
				});
	}

	/*
	 * 验证验证码
	 */
	public void VerifyCode(final int position) {
		// Checks the entered SMS code against the stored phone. On code 200 it closes the gift
		// card dialog and opens ECardActivity for the chosen row, and otherwise it shows the
		// server's data message.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("phone",
				MySharedPreference_2.get("phone", "", activity));
		params.add("code", et_code.getText().toString());
		client.get(AppConfig.URL + "sms/code/verify?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String Result = new String(responseBody);
						System.out.println("-----Result------" + Result);
						try {
							JSONObject jsonObject = new JSONObject(Result);
							int code = jsonObject.getInt("code");
							switch (code) {
							case 200:
								pw_km1.dismiss();
								// 跳转页面
								Intent it = new Intent(activity, ECardActivity.class);
								// The extras are the same three fields that giftCardDelivery
								// passes, read from dateList at the captured position.
								it.putExtra("eventId", dateList.get(position).getEventsId());
								it.putExtra("orderId", dateList.get(position).getOrderId());
								it.putExtra("amount", dateList.get(position).getAmount());
								activity.startActivity(it);
								break;

							default:
								showToast(jsonObject.getString("data"));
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
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}
				});
	}

	/**
	 * 开始定时器
	 */
	private void startTimer() {
		// 把定时器开始
		MyCountDownTimer timer = new MyCountDownTimer(60 * 1000, 1 * 1000);
		// Counts 60000 ms in 1000 ms steps, so the label counts down roughly once a second for a
		// minute.
		timer.start(); // 开始
	}

	/**
	 * Resend lock for the SMS button: it disables tv_code for the whole countdown and turns it
	 * back into a retry button at the end.
	 */
	private class MyCountDownTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            倒计时总时长
		 * @param countDownInterval
		 *            步长
		 */

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// Shows the full length at once ("60s" for 60000 ms), because the first onTick comes
			// only after the timer starts.
			tv_code.setText(millisInFuture / 1000 + "s");
			tv_code.setEnabled(false);

		}

		/**
		 * 每进行一次步长的回调
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 59400 ms left shows as "59s".
			tv_code.setText(millisUntilFinished / 1000 + "s");
		}

		/**
		 * 结束时候的回调
		 */
		@Override
		public void onFinish() {
			// Relabels the button as retry and enables it again, so GetCode can be called once
			// more.
			tv_code.setText("重获验证码");
			tv_code.setEnabled(true);
		}
	}

	/**
	 * 验证支付密码
	 */
	public void PayPassword(final int position) {
		// Checks the six-digit pay password on the server; only when success is true does the coin
		// recharge for this row go ahead.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId",
				MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		// Sends the password field as typed in PopwMM; it is not encrypted here.
		params.add("payPassword", password);
		client.post(AppConfig.DB_URL + "op_checkPayPassword?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							// getBoolean here, where other replies compare strings; org.json also
							// accepts the strings "true" and "false" for getBoolean.
							if (json.getBoolean("success")) {
								treasurysRecharge(position);
							} else {
								showToast(json.getString("msg"));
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
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}
				});
	}

	/**
	 * 确认收货
	 * 
	 * @param position
	 */
	private void receiveGoods(int position) {
		// Confirms receipt for a row by event id, order id and member id. On success it shows the
		// server message and reloads page 1 of the current tab.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Reads the row before the request, because the reload on success clears dateList.
		params.add("eventId", dateList.get(position).getEventsId());
		params.add("orderId", dateList.get(position).getOrderId());
		params.add("userId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		client.post(AppConfig.DB_URL + "op_receiveGoods?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getString("success").equals("true")) {
								showToast(json.getString("msg"));
								pageIndex = 1;// 初始化查询页数
								dateList.clear();
								adapter.notifyDataSetChanged();
								switch (type) {
								case 0:
									queryMyTreasurys();
									break;// 全部
								case 1:
									queryMyWaitSendTreasurys();
									break;// 待发货
								case 2:
									queryMyWaitSendTreasurys();
									break;// 待收货
								case 3:
									queryMyWaitShareOrder();
									break;// 待晒单
								}
							} else {
								showToast(json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}
				});
	}
}
