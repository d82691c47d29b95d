/*
 * A screen shown after a purchase that offers two exits and holds the network calls that settle
 * the order. A button either opens DuoBaoJiLuActivity or returns to OneHomeActivity, and finishes
 * this activity. createOrder sends one item per call. When the call for the last index succeeds,
 * it starts modifyOrder, which on success calls receive. EventStatusCount is a second way into
 * modifyOrder. The picture, phone and nickname that Info caches in MySharedPreference_2 are the
 * values createOrder reads when it builds its request.
 */
package com.alvatix.taotumall.one;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.JieSuanGoodsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.five.DuoBaoJiLuActivity;
import com.alvatix.taotumall.utils.MyListView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class DuoBaoSuccessActivity extends HY_BaseEasyActivity {	
	@ViewInject(R.id.img_right) private ImageView img_right;		
	@ViewInject(R.id.lv) private MyListView lv;	
	@ViewInject(R.id.tv_title) private TextView tv_title;	
	/**
	 * Read by the same index in createOrder: list gives event id, event type and count, and HBlist
	 * gives the count sent as payFee. Both must hold at least index + 1 entries, or get throws
	 * IndexOutOfBoundsException.
	 */
	private List<JieSuanGoodsBean> list  = new ArrayList<JieSuanGoodsBean>();
	private List<JieSuanGoodsBean> HBlist  = new ArrayList<JieSuanGoodsBean>();
	
	/**
	 * Sent as request parameters: eventIds and buyCounts only by EventStatusCount, orderCode by
	 * createOrder, modifyOrder and receive.
	 */
	private String eventIds = "";
	private String payType = "";
	private String buyCounts = "";
	private String orderCode = "";
	
	@Override
	protected void HY_init() {
		
	}
	
	/**
	 * Stores itself in the inherited activity field and names activity_dbsuccess in
	 * HY_R_layout_id.
	 */
	public DuoBaoSuccessActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_dbsuccess;
	}
	@Override
	public void HY_initWidgetAction() {
		// Sets the title text and removes the right-hand icon from the layout.
		tv_title.setText("订单");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> map) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> map) {
	}

	/**
	 * Each branch starts the next screen and then finishes this one, so pressing back from there
	 * does not return here.
	 */
	@OnClick({ R.id.tv_1, R.id.tv_2})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_1:
			Intent it = new Intent(getApplicationContext(), DuoBaoJiLuActivity.class);
			startActivity(it);
			finish();
			break;

		case R.id.tv_2:
			Intent it1 = new Intent(getApplicationContext(), OneHomeActivity.class);
			// Puts the integer extra "type" with value 1 on the intent.
			it1.putExtra("type", 1);
			startActivity(it1);
			finish();
			break;
			
		default:
			break;
		}
	}

	/**
	 * Posts one order line for list[index]. Calls for several indexes run independently, and only
	 * the response for index list.size() - 1 moves the flow on. For example, with three items,
	 * index 2 triggers modifyOrder on success, whether or not the calls for 0 and 1 have answered.
	 */
	public void createOrder(final int index){
		showLoading();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Falls back to "-1" when no member id is stored.
		params.add("userId", MySharedPreference_2.get("memberId",  "-1", getApplicationContext()));
		params.add("orderCode", orderCode);
		params.add("eventId", list.get(index).getEventId());
		params.add("eventType", list.get(index).getEventType());
		params.add("buyCount", list.get(index).getCounts());
		// totalFee is sent with the same count value as buyCount.
		params.add("totalFee", list.get(index).getCounts());
		params.add("payType", payType);
		params.add("payFee", HBlist.get(index).getCounts());
		params.add("userPicture", MySharedPreference_2.get("pictureUrl", "-1", getApplicationContext()));
		params.add("telephone", MySharedPreference_2.get("phone",  "", getApplicationContext()));
		// nickName and realName are both sent with the stored nickname, and only when it is
		// non-empty; otherwise both are left out.
		if (!MySharedPreference_2.get("nickname", "",  getApplicationContext()).isEmpty()) {
			params.add("nickName", MySharedPreference_2.get("nickname", "",  getApplicationContext()));
			params.add("realName", MySharedPreference_2.get("nickname", "",  getApplicationContext()));
		}
		// A fixed city name is used when no locationCity is stored.
		params.add("area", MySharedPreference_2.get("locationCity", "杭州",  getApplicationContext()));
		params.add("ip", Tools.getIPAddress(getApplicationContext()));
		System.out.println("-----createOrder-----"+AppConfig.DB_URL + "op_createOrder?"+params);
		client.post(AppConfig.DB_URL + "op_createOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] buffer) {
				String result = new String(buffer);
				System.out.println(".........."+result);
				try {
					JSONObject json = new JSONObject(result);
					// On success, saves the "delCarts" flag and posts a MsgEvent carrying "11" on
					// the default EventBus, before the last-index check.
					if (json.getBoolean("success")) {
						MySharedPreference_2.save("delCarts", "success", getApplicationContext());
						EventBus.getDefault().post(new MsgEvent("11"));
						if (index == (list.size()-1)) {
							modifyOrder();
						}
						// The server's msg is shown in both branches.
						showToast(json.getString("msg"));
					}else {
						showToast(json.getString("msg"));
					}
					// The loading indicator is dismissed on a parsed reply, on a JSONException,
					// and in onFailure, which shows a fixed busy message instead.
					dismissLoading();
				} catch (JSONException e1) {
					dismissLoading();
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] buffer, Throwable exception) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}
		});
	}
	
	/**
	 * Sends the stored eventIds and buyCounts strings in one request. A true success flag goes on
	 * to modifyOrder and then receive; otherwise the server msg is shown.
	 */
	public void EventStatusCount(){
		showLoading();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId",  "-1", getApplicationContext()));
		params.add("eventIds", eventIds);
		params.add("buyCounts", buyCounts);
		System.out.println("-----EventStatusCount-----"+AppConfig.DB_URL + "op_modifyEventStatusCount?"+params);
		client.post(AppConfig.DB_URL + "op_modifyEventStatusCount?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] buffer) {
				String result = new String(buffer);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						modifyOrder();
					}else {
						showToast(json.getString("msg"));
					}
					dismissLoading();
				} catch (JSONException e1) {
					dismissLoading();
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] buffer, Throwable exception) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}
		});
	}
	
	/**
	 * Posts orderCode as orderId. Success calls receive, and a false flag shows the server msg.
	 */
	public void modifyOrder(){
		showLoading();
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId", orderCode);
		System.out.println("-----modifyOrder-----"+AppConfig.DB_URL + "op_modifyOrder?"+params);
		client.post(AppConfig.DB_URL + "op_modifyOrder?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] buffer) {
				String result = new String(buffer);
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("success")) {
						receive();
					}else {
						showToast(json.getString("msg"));
					}
					dismissLoading();
				} catch (JSONException e1) {
					dismissLoading();
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] buffer, Throwable exception) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}
		});
	}
	
	/**
	 * Posts the order id with memberId and token to the scure/order/receive endpoint. A successful
	 * reply is silent, and only a false success flag shows the server msg. Unlike the other
	 * requests here, it calls no showLoading.
	 */
	public void receive(){
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId", orderCode);
		params.add("memberId", MySharedPreference_2.get("memberId",  "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token",  "-1", getApplicationContext()));
		// params carry the session token, so they are not logged
		System.out.println("-----receive-----"+AppConfig.URL + "scure/order/receive?");
		client.post(AppConfig.URL + "scure/order/receive?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] buffer) {
				String result = new String(buffer);
				try {
					JSONObject json = new JSONObject(result);
					// getBoolean throws a JSONException if "success" is missing, and the catch
					// below only prints it.
					if (!json.getBoolean("success")) {
						showToast(json.getString("msg"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] buffer, Throwable exception) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}
		});
	}
	
	/**
	 * Fetches member info by GET with memberId and token, and reads the integer "code" rather than
	 * a success flag.
	 */
	public void Info() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId",  "-1", getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token",  "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/member/center/info?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] buffer) {
				String result = new String(buffer);
				try {
					JSONObject json = new JSONObject(result);
					switch (json.getInt("code")) {
					case 200:
						JSONObject data = json.getJSONObject("data");
						// Caches the profile fields that createOrder reads for userPicture,
						// telephone, nickName and realName.
						MySharedPreference_2.save("pictureUrl", data.getString("pictureUrl"), getApplicationContext());
						MySharedPreference_2.save("phone", data.getString("phone"), getApplicationContext());
						MySharedPreference_2.save("nickname", data.getString("nickname"), getApplicationContext());
						break;
					// A 403 shows a disabled-user message and calls ExitLog. Any code other than
					// 200 or 403 changes nothing, and only the loading indicator is dismissed.
					case 403:
						showToast("用户已禁用，请主动联系客服！");
						ExitLog();
						break;
					}
					dismissLoading();
				} catch (JSONException e1) {
					dismissLoading();
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] buffer, Throwable exception) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
			}
		});
	}

}
