/*
 * Shows the detail page of one lottery event. On start it reads the event id, status and reveal
 * time from the launching intent and posts the id to the event-detail endpoint; the reply fills
 * bean and winner, showDetail draws the page, and a logged-in user's own numbers are fetched next.
 * The buttons open sub-pages or a quantity popup. Confirming the popup either adds to the cart, or
 * runs the anti-addiction check, then the surplus check, then opens checkout. Results from
 * sub-pages either switch to the newest event of the same goods or load a chosen past event, and
 * all these callbacks share eventId, status, time and num.
 */
package com.alvatix.taotumall.one;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.AnnouncedBean;
import com.alvatix.taotumall.bin.one.JieSuanGoodsBean;
import com.alvatix.taotumall.bin.one.OneGoodsDetailsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一元夺宝商品详情（一期活动）
 */
public class OneGoodsDetailsActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.img_pic)
	private ImageView img_pic;
	@ViewInject(R.id.tv_goodstitle)
	private TextView tv_goodstitle;
	@ViewInject(R.id.tv_eventno)
	private TextView tv_eventno;
	@ViewInject(R.id.progress)
	private ProgressBar progress;
	@ViewInject(R.id.tv_totalneed)
	private TextView tv_totalneed;
	@ViewInject(R.id.tv_surplus)
	private TextView tv_surplus;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	// 获得者
	@ViewInject(R.id.tv_winner)
	private TextView tv_winner;
	// 我的夺宝号
	@ViewInject(R.id.tv_mynos)
	private TextView tv_mynos;
	// 立即参与、立即购买
	@ViewInject(R.id.lay_buy)
	private LinearLayout lay_buy;

	/**
	 * Current event id, used by every request; HY_init sets it, and onActivityResult and
	 * queryLastestEvent replace it.
	 */
	private String eventId = "";
	/**
	 * Status code as a numeric string ("1", "2" or "3"); the intent sets it, a non-empty server
	 * value replaces it, and onClick parses it with Integer.valueOf.
	 */
	private String status = "1";// 1进行中 2等待揭晓 3已揭晓
	/**
	 * Reveal time, shown only while status is "2"; cleared whenever another event is loaded so an
	 * old time is not shown on it.
	 */
	private String time;// 揭晓时间
	/**
	 * Null until the first successful detail reply; onClick ignores every button while it is null.
	 */
	private OneGoodsDetailsBean bean;
	/**
	 * Parsed from the reply's "winner" field; when null the winner text is hidden and an empty
	 * winning number is passed to the calculation page.
	 */
	private AnnouncedBean winner;

	private PopupWindow pw_buy;
	private EditText et_num;
	/**
	 * Quantity in the popup, kept in step with the text box by its watcher (empty text gives 0);
	 * the confirm check, addGoods and SurplusNeed all read it.
	 */
	private int num = 1;

	/**
	 * Sets the inherited activity reference and the layout resource id this screen uses.
	 */
	public OneGoodsDetailsActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_one_goodsdetails;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("商品详情");
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// The event id arrives under the "categoryId" key; ShaiDanDetailsActivity uses that key
		// when it opens this page.
		eventId = getIntent().getExtras().getString("categoryId");
		status = getIntent().getExtras().getString("status");
		// getStringExtra gives null when the extra is missing, and showDetail then leaves the time
		// out.
		time = getIntent().getStringExtra("time");
		EventDetail();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1002 means this event is no longer listed, so the newest event of the same
		// goods is looked up instead.
		if (resultCode == 1002) {// 已下架，进入最新一期
			queryLastestEvent();
		} else if (resultCode == 1001) {// 往期揭晓中选中的一期
			// Result code 1001 carries the id of a past event picked by the user; its reveal time
			// is not known here, so time is cleared.
			eventId = data.getStringExtra("id");
			time = null;
			EventDetail();
		}
	}

	@OnClick({ R.id.tv_pic, R.id.tv_wangqi, R.id.tv_wqshaidan, R.id.tv_calc, R.id.tv_add, R.id.tv_buy })
	public void onClick(View v) {
		// Every branch below reads bean, so clicks are dropped until the detail has loaded.
		if (bean == null)
			return;
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.tv_pic:// 图文详情
			it.setClass(activity, OnePicDetailsActivity.class);
			it.putExtra("goodsId", bean.getGoodsId());
			it.putExtra("eventIds", eventId);
			it.putExtra("eventType", eventType());
			it.putExtra("title", bean.getEventsTitle());
			// status must be a numeric string here, or Integer.valueOf throws.
			it.putExtra("status", Integer.valueOf(status));
			// A missing new-start flag is sent as "0".
			it.putExtra("isNewStart", bean.getIsNewStart() == null ? "0" : bean.getIsNewStart());
			// Request code 1 sends this page's result codes 1001/1002 back to onActivityResult.
			startActivityForResult(it, 1);
			break;
		case R.id.tv_wangqi:// 往期揭晓
			it.setClass(activity, WangQiJieXiangActivity.class);
			it.putExtra("goodsId", bean.getGoodsId());
			it.putExtra("type", eventType());
			startActivityForResult(it, 1);
			break;
		case R.id.tv_wqshaidan:// 往期晒单
			it.setClass(activity, WangQiShaiDanActivity.class);
			it.putExtra("type", 0);
			it.putExtra("goodsId", bean.getGoodsId());
			it.putExtra("eventType", eventType());
			startActivity(it);
			break;
		case R.id.tv_calc:// 计算详情
			it.setClass(activity, CalculationActivity.class);
			it.putExtra("eventId", eventId);
			it.putExtra("raidersNo", winner == null ? "" : winner.getRaidersNo());
			it.putExtra("status", Integer.valueOf(status));
			it.putExtra("eventType", eventType());
			it.putExtra("totalNum", bean.getTotalNeed());
			startActivity(it);
			break;
		case R.id.tv_add:// 立即参与：加入清单
		case R.id.tv_buy:// 立即购买
			// Adding and buying both need a login; when logged out only the login screen opens,
			// and the chosen action is not resumed afterwards.
			if (!Tools.isLogin(activity)) {
				it.setClass(activity, LoginActivity.class);
				startActivity(it);
			} else {
				// true opens the popup in add-to-cart mode, false in buy-now mode.
				nowBuy(v.getId() == R.id.tv_add);
			}
			break;
		}
	}

	/** 十元商品 */
	private boolean isTen() {
		// A ten-yuan event has either flag equal to "Y"; putting the literal first keeps a null
		// flag from throwing.
		return "Y".equals(bean.getTenYuan()) || "Y".equals(bean.getTenYuanGeneral());
	}

	/** 1 一元 2 十元 */
	private String eventType() {
		// Example: tenYuan "N" and tenYuanGeneral "Y" give "2"; both flags null give "1".
		return isTen() ? "2" : "1";
	}

	/**
	 * 活动详情
	 */
	public void EventDetail() {
		// The loader shown here is dismissed on every outcome of the callback below.
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("eventId", eventId);
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryEventDetail?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					// On success, the whole dataObject becomes bean and its "winner" member
					// becomes winner, by two separate Gson parses.
					if (json.getBoolean("success")) {
						JSONObject data = json.getJSONObject("dataObject");
						Gson gson = new Gson();
						bean = gson.fromJson(data.toString(), new TypeToken<OneGoodsDetailsBean>() {
						}.getType());
						winner = gson.fromJson(data.getString("winner"), new TypeToken<AnnouncedBean>() {
						}.getType());
						// The server status wins only when non-empty; otherwise the value from the
						// intent or from the previous step is kept.
						if (bean.getStatus() != null && !bean.getStatus().equals(""))
							status = bean.getStatus();
						// The page is drawn before the own-number request starts, so it does not
						// wait for that second call.
						showDetail();
						if (Tools.isLogin(activity))
							AllocationNos();
						else
							tv_mynos.setText("登录后查看我的夺宝号");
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试！");
			}
		});
	}

	private void showDetail() {
		Tools.ImageLoaderShow(activity, bean.getPicture(), img_pic);
		tv_goodstitle.setText(bean.getEventsTitle());
		tv_eventno.setText("期号：" + bean.getEventNo());
		// Both counts come as numeric strings; the bar shows units sold out of the total, e.g.
		// total 100 and surplus 30 give progress 70 of 100.
		int total = Integer.valueOf(bean.getTotalNeed());
		int surplus = Integer.valueOf(bean.getSurplusNeed());
		progress.setMax(total);
		progress.setProgress(total - surplus);
		tv_totalneed.setText("总需" + total + "人次");
		tv_surplus.setText("剩余" + surplus + "人次");
		// The buy bar shows only for an ongoing event, status "1".
		lay_buy.setVisibility(status.equals("1") ? View.VISIBLE : View.GONE);
		if (status.equals("1"))
			tv_status.setText("进行中");
		else if (status.equals("2"))
			tv_status.setText("即将揭晓" + (time == null ? "" : " " + time));
		else
			tv_status.setText("已揭晓");
		if (winner == null) {
			tv_winner.setVisibility(View.GONE);
		} else {
			String name = winner.getNickName();
			// When the nickname is null, empty or the text "null", a phone number of at least 11
			// characters is masked: characters 0 to 2, then four stars, then everything from index
			// 7 (13800001111 becomes 138****1111); a shorter phone gives an empty name.
			if (name == null || name.equals("") || name.equals("null")) {
				String telephone = winner.getTelephone();
				name = telephone != null && telephone.length() >= 11 ? telephone.substring(0, 3) + "****" + telephone.substring(7) : "";
			}
			tv_winner.setVisibility(View.VISIBLE);
			tv_winner.setText("获得者：" + name + "\n幸运号码：" + winner.getRaidersNo() + "\n本期参与：" + winner.getEnterCount() + "人次\n揭晓时间："
					+ winner.getUnveiledTime());
		}
	}

	/**
	 * 我的夺宝号
	 */
	private void AllocationNos() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("eventId", eventId);
		// The member id comes from shared preferences, with "-1" when none is stored.
		params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));
		asyncHttpClient.get(AppConfig.DB_URL + "op_queryAllocationNos", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					// getString turns a boolean true into "true" as well, so this check passes
					// whether the server sends a boolean or a string.
					if (jsonObject.getString("success").equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("dataObject");
						String nos = "";
						// Each number is followed by a space, e.g. ["101","105"] gives "101 105 ";
						// an empty array leaves the text empty and the not-joined message is
						// shown.
						for (int i = 0; i < jsonArray.length(); i++)
							nos = nos + jsonArray.getString(i) + " ";
						tv_mynos.setText(nos.equals("") ? "您还没有参与本期夺宝" : "我的夺宝号：" + nos);
					} else {
						showToast(jsonObject.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showToast("服务器繁忙");
			}
		});
	}

	/**
	 * 最新一期
	 */
	public void queryLastestEvent() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// bean is set at this point, because this is reached only through a result from a page
		// that onClick opened, and onClick needs bean.
		params.add("goodsId", bean.getGoodsId());
		params.add("type", eventType());
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryLastestEvent?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.getBoolean("success")) {
						// Switches to the new event and resets status to "1" and time to null
						// before reloading; a non-empty status in the new detail reply will
						// replace this "1".
						eventId = json.getJSONObject("dataObject").getString("eventId");
						status = "1";
						time = null;
						EventDetail();
					} else {
						showToast("该商品已下架，暂无最新活动！");
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试！");
			}
		});
	}

	/**
	 * 选择数量：isCart 加入清单，否则立即购买
	 */
	private void nowBuy(final boolean isCart) {
		// A new popup and text box are built on every open, and pw_buy and et_num are reassigned
		// to them.
		View v = LayoutInflater.from(activity).inflate(R.layout.pw_one_nowbuy, null);
		pw_buy = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw_buy.setBackgroundDrawable(new BitmapDrawable());
		et_num = (EditText) v.findViewById(R.id.et_num);
		final TextView tv_fee = (TextView) v.findViewById(R.id.tv_fee);
		// The surplus is read once when the popup opens; the plus button and the confirm check
		// both use this value.
		final int surplus = Integer.valueOf(bean.getSurplusNeed());
		final int step = isTen() ? 10 : 1;
		// The first three quick buttons are relabelled with these values whatever their ids say;
		// the fourth keeps its layout text and selects the whole remaining surplus.
		int[] quick = isTen() ? new int[] { 10, 20, 30, surplus } : new int[] { 1, 5, 20, surplus };
		int[] ids = { R.id.tv_5, R.id.tv_10, R.id.tv_50, R.id.tv_all };
		for (int i = 0; i < ids.length; i++) {
			final int n = quick[i];
			TextView tv = (TextView) v.findViewById(ids[i]);
			if (i < 3)
				tv.setText(n + "");
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					et_num.setText(n + "");
				}
			});
		}
		// 减
		v.findViewById(R.id.img_subtract).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Never goes below one step, e.g. num 15 with step 10 gives max(5, 10) = 10.
				et_num.setText(Math.max(num - step, step) + "");
			}
		});
		// 加
		v.findViewById(R.id.img_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Capped at the surplus, e.g. num 25 with step 10 and surplus 30 gives 30.
				et_num.setText(Math.min(num + step, surplus) + "");
			}
		});
		et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text counts as 0; the fee shown is one yuan per unit.
				num = "".equals(s.toString()) ? 0 : Integer.valueOf(s.toString());
				tv_fee.setText(num + "元");
			}
		});
		// Starts at 10 or at the surplus if it is smaller, e.g. surplus 4 gives 4; setting the
		// text fires the watcher, so num and the fee are filled in right away.
		et_num.setText(Math.min(10, surplus) + "");
		// 取消
		v.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_buy.dismiss();
			}
		});
		// 确定
		v.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity must be from 1 to the surplus; a ten-yuan event also needs a
				// multiple of 10, so 25 is rejected.
				if (num < 1 || num > surplus) {
					showToast("剩余库存不足");
					return;
				}
				if (isTen() && num % 10 != 0) {
					showToast("本商品需购买10的整数倍");
					return;
				}
				pw_buy.dismiss();
				if (isCart)
					addGoods();
				else
					preventAddicted();
			}
		});
		pw_buy.showAtLocation(tv_title, Gravity.CENTER, 0, 0);
	}

	/**
	 * 加入清单
	 */
	public void addGoods() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Uses the quantity left in num by the popup that has just closed.
		params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("eventsId", eventId);
		params.add("goodsId", bean.getGoodsId());
		params.add("buyCount", num + "");
		asyncHttpClient.post(AppConfig.DB_URL + "op_addGoodsInCart?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject json = new JSONObject(new String(arg2));
					if (json.getBoolean("success")) {
						showToast("加入成功");
						// OneHomeActivity reacts to any MsgEvent except "15" and "17" by reloading
						// the cart badge, so this "1" updates the count.
						EventBus.getDefault().post(new MsgEvent("1"));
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}
		});
	}

	/**
	 * 防沉迷检查，通过后校验剩余数量
	 */
	public void preventAddicted() {
		// First step of buy-now: on success it moves on to SurplusNeed; on failure it always shows
		// a fixed daily-limit message and ignores the server text.
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));
		asyncHttpClient.post(AppConfig.DB_URL + "op_preventAddicted?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.getBoolean("success")) {
						SurplusNeed();
					} else {
						showToast("夺宝有惊喜千万别沉迷，你已达到本日夺宝限额1万元，明天再来吧！");
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}
		});
	}

	/**
	 * 校验剩余数量，通过后去结算
	 */
	public void SurplusNeed() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The keys are plural but carry the single event and quantity.
		params.add("eventIds", eventId);
		params.add("buyCounts", num + "");
		asyncHttpClient.post(AppConfig.DB_URL + "op_checkSurplusNeed?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					if (json.getBoolean("success")) {
						// Checkout gets a one-item list serialized by Gson into the "bean" extra.
						List<JieSuanGoodsBean> list = new ArrayList<JieSuanGoodsBean>();
						JieSuanGoodsBean bin = new JieSuanGoodsBean();
						bin.setEventId(eventId);
						// Event type "0" is kept as "0"; any other value is sent as "1" or "2"
						// from eventType.
						bin.setEventType("0".equals(bean.getType()) ? "0" : eventType());// 0 新手村
						bin.setTitle(bean.getEventsTitle());
						bin.setCounts(num + "");
						list.add(bin);
						Intent it = new Intent(activity, JieSuanActivity.class);
						it.putExtra("bean", new Gson().toJson(list));
						it.putExtra("intentType", true);
						startActivity(it);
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}
		});
	}
}
