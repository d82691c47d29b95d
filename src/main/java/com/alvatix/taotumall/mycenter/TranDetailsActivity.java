/*
 * Shows one electronic-currency transfer record loaded from the server and lets the user confirm
 * receipt of the money or cancel the transfer. HY_init calls Findone, which fills the text views
 * from the record and stores the record's server id in the id field. Tapping tv_ok or tv_no opens
 * a confirmation popup. The popup's confirm button calls Confirm or Cancel, which send that stored
 * id and, on code 200, call Findone again so the status and buttons are redrawn. Every request
 * shows the loading indicator first, and a response code of 403 shows a toast and then calls
 * ExitLog.
 */
package com.alvatix.taotumall.mycenter;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TranDetailsActivity extends HY_BaseEasyActivity{
	
	
	/**
	 * Sets the inherited activity reference and layout id in the constructor, so both are assigned
	 * before any lifecycle callback runs.
	 */
	public TranDetailsActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_trandetails;
	}

	/**
	 * Holds the record id returned by Findone. It stays empty until the first successful load, so
	 * Confirm or Cancel called before then send an empty id.
	 */
	String id = "";
	// ID
	@ViewInject(R.id.tv_ID)
	TextView tv_ID;
	// 数量
	@ViewInject(R.id.tv_money)
	TextView tv_money;
	//时间
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_type)
	TextView tv_type;
	//状态
	@ViewInject(R.id.tv_stutas)
	TextView tv_stutas;
	//提示
	@ViewInject(R.id.tv_notice)
	TextView tv_notice;
	//确认收钱
	@ViewInject(R.id.tv_ok)
	TextView tv_ok;
	//取消转让
	@ViewInject(R.id.tv_no)
	TextView tv_no;
	@ViewInject(R.id.lay_select)
	LinearLayout lay_select;
	/**
	 * Each popup is built on its first use and then reused for every later tap.
	 */
	PopupWindow pwOk;
	PopupWindow pwNo;

	@Override
	public void HY_initWidgetAction() {
		
	}
	@Override
	protected void HY_init() {
		Findone();
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}
	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	/**
	 * The null checks make each popup build only once. Later taps just show the existing window
	 * again, centred over the tapped view.
	 */
	@OnClick({ R.id.tv_ok, R.id.tv_no })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			if(pwOk == null){
				pWOk();
			}
			pwOk.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.tv_no:
			if(pwNo == null){
				pWNo();
			}
			pwNo.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}
	@Override
	public void HY_initLayoutParams() {
		
	}
	
	/**
	 * Builds a full-screen, focusable popup from popw_noties. Setting a background drawable lets a
	 * tap outside the popup or the back key close it.
	 */
	private void pWOk(){
		View pwView = LayoutInflater.from(activity).inflate(R.layout.popw_noties, null);
		pwOk = new PopupWindow(pwView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		pwOk.setFocusable(true);
		pwOk.setBackgroundDrawable(new BitmapDrawable());
		
		TextView tv_content = (TextView) pwView.findViewById(R.id.tv_content);
		tv_content.setText("确认收钱后，平台会将电子币转入对方账户!");
		TextView tv_exit = (TextView) pwView.findViewById(R.id.popw_tv_exit);
		TextView tv_true = (TextView) pwView.findViewById(R.id.popw_tv_true);
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwOk.dismiss();
			}
		});
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm only starts an asynchronous request, so the popup closes at once while
				// the loading indicator covers the wait.
				Confirm();
				pwOk.dismiss();
			}
		});
	}
	
	/**
	 * Works like pWOk but shows the cancel prompt, and its confirm button calls Cancel.
	 */
	private void pWNo(){
		View pwView = LayoutInflater.from(activity).inflate(R.layout.popw_noties, null);
		pwNo = new PopupWindow(pwView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		pwNo.setFocusable(true);
		pwNo.setBackgroundDrawable(new BitmapDrawable());
		
		TextView tv_content = (TextView) pwView.findViewById(R.id.tv_content);
		tv_content.setText("确定取消转让电子币？");
		TextView tv_exit = (TextView) pwView.findViewById(R.id.popw_tv_exit);
		TextView tv_true = (TextView) pwView.findViewById(R.id.popw_tv_true);
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwNo.dismiss();
			}
		});
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Cancel();
				pwNo.dismiss();
			}
		});
	}
	
	public void Findone() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The record id arrives in the intent extra named "type". If memberId or token was never
		// stored, "-1" is sent instead.
		params.add("id", getIntent().getStringExtra("type"));
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/remittance/findone?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								// Keeps the server's record id for the later confirm and cancel
								// requests.
								id = data.getString("id");
								tv_ID.setText("ID:"+data.getString("person"));
								tv_money.setText(data.getString("amount"));
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								// createTime is read as epoch milliseconds and formatted in the
								// device time zone. The time of day is dropped.
								String time = sdf.format(new Date(Long.parseLong(data.getString("createTime"))));
								tv_time.setText(time);
								// For "in" records the type label is set and both action buttons
								// are hidden. The state branches below only hide views and never
								// show them, so an "in" record never shows buttons. Any other type
								// leaves tv_type as the layout set it.
								if(data.getString("type").equals("in")){
									tv_type.setText("转让方");
									tv_ok.setVisibility(View.GONE);
									tv_no.setVisibility(View.GONE);
								}
								// INIT keeps the notice and the buttons as they are. SUCCESS,
								// CANCEL and CANCELAPPLY hide the notice and both buttons. An
								// unknown state leaves the status text unchanged. Nothing is ever
								// made visible again, so once Findone runs again after Confirm or
								// Cancel, a record that has moved out of INIT loses its buttons.
								if(data.getString("state").equals("INIT")){
									tv_stutas.setText("转让处理中");
								}else if(data.getString("state").equals("SUCCESS")){
									tv_stutas.setText("成功");
									tv_notice.setVisibility(View.GONE);
									tv_ok.setVisibility(View.GONE);
									tv_no.setVisibility(View.GONE);
								}else if(data.getString("state").equals("CANCEL")){
									tv_stutas.setText("取消");
									tv_notice.setVisibility(View.GONE);
									tv_ok.setVisibility(View.GONE);
									tv_no.setVisibility(View.GONE);
								}else if(data.getString("state").equals("CANCELAPPLY")){
									tv_stutas.setText("取消审核中");
									tv_notice.setVisibility(View.GONE);
									tv_ok.setVisibility(View.GONE);
									tv_no.setVisibility(View.GONE);
								}
								break;
							// Code 403 means the user is disabled: the toast asks them to contact
							// support before ExitLog runs.
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							// Any other code is ignored without a message, and the loading
							// indicator is still dismissed below.
							default:
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}

					}

					// Network or HTTP errors show a generic "server busy" toast and close the
					// loading indicator.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙。请稍后再试！");
						dismissLoading();
					}
				});
	}
	
	
	/**
	 * Sends the stored id to the confirm endpoint. On code 200 it starts a Findone reload and then
	 * shows the server's data text as a toast. Codes other than 200 and 403 also toast the
	 * server's data text.
	 */
	public void Confirm() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", id);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/remittance/confirm?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								// Starts the reload before the toast. This reload is asynchronous
								// and finishes after this handler returns.
								Findone();
								String data = json.getString("data");
								showToast(data);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙。请稍后再试！");
						dismissLoading();
					}
				});
	}
	/**
	 * Works like Confirm but calls the cancel endpoint. On code 200 it also reloads the record
	 * through Findone, so the buttons are hidden once the state is no longer INIT.
	 */
	public void Cancel() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", id);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/remittance/cancel?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						JSONObject json;
						try {
							json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								Findone();
								String data = json.getString("data");
								showToast(data);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								// The server's data field carries the reason for a refusal, and it
								// is shown to the user as is.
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙。请稍后再试！");
						dismissLoading();
					}
				});
	}
}
