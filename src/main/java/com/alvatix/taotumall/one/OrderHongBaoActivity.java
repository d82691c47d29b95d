/*
 * Lets the user pick a red packet to apply to an order and hands the choice back to the calling
 * screen as a RESULT_OK intent. HY_init reads the event id and type and two money amounts from the
 * launching intent. It then posts to the server for usable red packets and lists them with status
 * "0" entries first. A choice is made by tapping a row, or by the confirm button using the index
 * the handler receives. When the packet amount exceeds the amount it can offset, popw asks before
 * returning the result.
 */
package com.alvatix.taotumall.one;

import MySharedPreference.RedPacketBean;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.OrderHongBaoAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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

public class OrderHongBaoActivity extends HY_BaseEasyActivity {

	/**
	 * Both pull gestures are disabled in HY_init, so this layout only hosts the list view.
	 */
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;

	private ListView lv;

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.tv_right)
	private TextView tv_right;

	private OrderHongBaoAdapter adapter;

	/**
	 * Displayed order: all of kylist (status "0") followed by all of bkylist. Positions from
	 * clicks and select index into this list.
	 */
	private List<RedPacketBean> list = new ArrayList<RedPacketBean>();
	private List<RedPacketBean> kylist = new ArrayList<RedPacketBean>();
	private List<RedPacketBean> bkylist = new ArrayList<RedPacketBean>();
	/**
	 * Index into list, or -1 while nothing is chosen; onClick refuses to continue while it is
	 * negative.
	 */
	private int select = -1;

	private String redPacket = "0";
	private String packetIds = "";
	private String redPacketTypes = "";
	/**
	 * Integer value of redPacket, filled by onResult or by a row click before any comparison with
	 * the money fields.
	 */
	private int HBtotalMoney = 0;

	private String eventsId = "";
	private String eventType = "";
	private int totalMoney = 0;
	private int newMoney = 0;
	/**
	 * Amount of the packet left over after the deduction, shown in the popup text.
	 */
	private int syMoney = 0;

	{
		// Sets the inherited activity reference and layout id as part of construction, before any
		// lifecycle callback runs.
		activity = this;
		HY_R_layout_id = R.layout.activity_order_hongbao;
	}

	public Handler gethandler() {
		return handler;
	}

	/**
	 * A message with what 1 carries a list position in obj, read through toString and parsed to an
	 * int. Other codes are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				select = Integer.parseInt(msg.obj.toString());
				break;
			}
		}
	};

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("");
		img_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
	}

	@Override
	protected void HY_init() {
		// getExtras() must be non-null here, while the two money extras default to 0 when absent.
		eventsId = getIntent().getExtras().getString("eventsId");
		eventType = getIntent().getExtras().getString("eventType");
		totalMoney = getIntent().getIntExtra("totalMoney", 0);
		newMoney = getIntent().getIntExtra("newMoney", 0);

		refreahview.setPullDownEnable(false);
		refreahview.setPullUpEnable(false);
		lv = (ListView) refreahview.getPullableView();
		UserRedPacket();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only status "0" packets can be chosen; any other status just shows a toast.
				if (list.get(position).getStatus().equals("0")) {
					adapter.notifyDataSetChanged();

					redPacket = list.get(position).getAmount();
					packetIds = list.get(position).getId();
					redPacketTypes = list.get(position).getType();
					HBtotalMoney = Integer.parseInt(redPacket);

					// Example: newMoney 20, a type "0" packet of 50 gives syMoney 30 and a popup.
					// Otherwise, with totalMoney 40, a packet of 50 gives syMoney 10 and a popup,
					// while a packet of 30 is returned at once.
					if (newMoney > 0 && newMoney < HBtotalMoney && redPacketTypes.equals("0")) {
						syMoney = HBtotalMoney - newMoney;
						popw();
					} else if (HBtotalMoney > totalMoney) {
						syMoney = HBtotalMoney - totalMoney;
						popw();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("redPacket", redPacket);
						bundle.putString("packetIds", packetIds);
						bundle.putString("redPacketTypes", redPacketTypes);
						// The "totalMoney" result key carries the packet amount, not the order
						// total.
						bundle.putString("totalMoney", HBtotalMoney + "");
						Intent it = new Intent(getApplicationContext(), JieSuanActivity.class);
						it.putExtras(bundle);
						setResult(RESULT_OK, it);
						finish();
					}
				} else {
					showToast("该红包不可用");
				}

			}
		});
	}

	@Override
	public void HY_initLayoutParams() {


	}

	@OnClick(R.id.tv_confirm)
	public void onClick(View v) {
		if (select < 0) {
			showToast("请选择红包");
			return;
		}
		// Loads the fields from list[select] so the checks below use the confirmed choice rather
		// than an earlier row click.
		onResult();
		if (newMoney > 0 && newMoney < HBtotalMoney && redPacketTypes.equals("0")) {
			syMoney = HBtotalMoney - newMoney;
			popw();
		} else if (HBtotalMoney > totalMoney) {
			syMoney = HBtotalMoney - totalMoney;
			popw();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("redPacket", redPacket);
			bundle.putString("packetIds", packetIds);
			bundle.putString("redPacketTypes", redPacketTypes);
			bundle.putString("totalMoney", HBtotalMoney + "");
			Intent it = new Intent(getApplicationContext(), JieSuanActivity.class);
			it.putExtras(bundle);
			setResult(RESULT_OK, it);
			finish();
		}
	}

	private void onResult() {
		redPacket = list.get(select).getAmount();
		packetIds = list.get(select).getId();
		redPacketTypes = list.get(select).getType();
		// parseInt throws NumberFormatException if the server amount is not a plain integer.
		HBtotalMoney = Integer.parseInt(redPacket);
	}

	public void UserRedPacket() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Falls back to "-1" when no memberId is stored.
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("eventTypes", eventType);
		params.add("eventsId", eventsId);
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryCanUseRedPacket?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if (success) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<RedPacketBean>>() {
						}.getType();// 指定集合对象属性

						// dataObject is parsed as a JSON array string into RedPacketBean objects.
						List<RedPacketBean> date = gson.fromJson(json.getString("dataObject"), type);
						// Partitioning keeps the server's order within each status group.
						for (RedPacketBean bean : date) {
							if (bean.getStatus().equals("0")) {
								kylist.add(bean);
							} else {
								bkylist.add(bean);
							}
						}
						list.addAll(kylist);
						list.addAll(bkylist);
						// The adapter exists only after a successful response, so rows can be
						// clicked only once data has arrived.
						adapter = new OrderHongBaoAdapter(activity, list);
						lv.setAdapter(adapter);
					}
					// Loading is also dismissed when success is false, without any message to the
					// user.
					dismissLoading();
				} catch (JSONException e) {
					// A response that is not valid JSON or lacks "success" or "dataObject" is only
					// logged.
					dismissLoading();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				showToast("服务器繁忙，请稍后再试！");
				dismissLoading();
			}
		});
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	PopupWindow pw;

	public void popw() {
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.popw_notice, null);

		// The focusable full-screen popup takes input away from the activity until a button is
		// pressed. The background drawable lets the back key and outside touches dismiss it.
		pw = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		TextView tv_notice_content = (TextView) v.findViewById(R.id.tv_notice_content);
		// 新手红包使用单独的提示文案
		if (newMoney > 0 && redPacketTypes.equals("0")) {
			tv_notice_content.setText("红包均为一次性抵扣，本新手红包还可抵用" + syMoney + "元，是否继续使用？");
		} else {
			tv_notice_content.setText("红包均为一次性抵扣，本红包还可抵用" + syMoney + "元，是否继续使用？");
		}
		TextView tv_exit = (TextView) v.findViewById(R.id.tv_notice_exit);
		tv_exit.setText("再看看");
		TextView tv_true = (TextView) v.findViewById(R.id.tv_notice_true);
		tv_true.setText("是");
		tv_true.setTextColor(getResources().getColor(R.color.blue));

		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "再看看" finishes this screen without setting a result and opens OneHomeActivity
				// with type 1.
				Intent it = new Intent(getApplicationContext(), OneHomeActivity.class);
				it.putExtra("type", 1);
				startActivity(it);
				finish();
			}
		});
		tv_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "是" returns the same bundle as the direct path in onItemClick and onClick.
				Bundle bundle = new Bundle();
				bundle.putString("redPacket", redPacket);
				bundle.putString("packetIds", packetIds);
				bundle.putString("redPacketTypes", redPacketTypes);
				bundle.putString("totalMoney", HBtotalMoney + "");
				Intent it = new Intent(getApplicationContext(), JieSuanActivity.class);
				it.putExtras(bundle);
				setResult(RESULT_OK, it);
				finish();
			}
		});

		// tv_right is hidden but still serves as the anchor that supplies the window token.
		pw.showAtLocation(tv_right, Gravity.CENTER, 0, 0);
	}

}
