/*
 * Shows a goods item's picture-and-text detail page in a WebView, loaded by the goodsId from the
 * launching Intent, and keeps the other Intent extras for later requests. A quantity popup lets
 * the user step or preset a purchase count. Confirming it starts a chain of async POSTs: the
 * daily-limit check in preventAddicted, then the remaining-quantity check in SurplusNeed, and on
 * success a one-item JieSuanGoodsBean list is serialized with Gson and passed to JieSuanActivity.
 * The back button finishes, returns result code 1002, or only shows a toast, depending on status
 * and isNewStart. The field list holds picture URLs parsed by viewGoodsDetail and is what
 * MyAdapter reads.
 */
package com.alvatix.taotumall.one;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.JieSuanGoodsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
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

public class OnePicDetailsActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.web)
	private WebView web;
	
	@ViewInject(R.id.fl_cart)
	private FrameLayout fl_cart;
	@ViewInject(R.id.img_cart)
	private ImageView img_cart;
	
	/**
	 * Created on the first nowBuy call and reused after that, so its views and listeners are bound
	 * only once.
	 */
	private PopupWindow pw_buy;
	/**
	 * Holds the purchase count as text and is the source of truth: the +/- handlers re-read num
	 * from it, and SurplusNeed sends its text as buyCounts.
	 */
	private EditText et_num;

	/**
	 * Preset buttons; clicking them writes 1, 5, 20 and 100 respectively into et_num.
	 */
	private TextView tv_5;
	private TextView tv_10;
	private TextView tv_50;
	private TextView tv_all;
	
	/**
	 * Starts at 1; only the +/- handlers and the empty-input case of the confirm button update it.
	 */
	private int num = 1;

	/**
	 * Read from the "status" extra with default 0; values 2 and 3 send the back button down the
	 * result-or-toast path.
	 */
	private int status = 0;
	
	/**
	 * Read from extras in HY_init. When status is 2 or 3 the back handler calls equals on it, so
	 * the extra must be present then.
	 */
	private String isNewStart = "0";
	
	/**
	 * Cleared and refilled on each successful SurplusNeed, so it carries only the current item.
	 */
	private List<JieSuanGoodsBean> bean = new ArrayList<JieSuanGoodsBean>();
	
	/**
	 * Replaced as a whole by viewGoodsDetail's Gson parse; MyAdapter treats null as empty.
	 */
	private List<String> list = new ArrayList<String>();
	
	/**
	 * These four are filled from Intent extras in HY_init and stay empty strings until then.
	 */
	private String goodsId = "";
	private String eventIds = "";
	private String eventType = "";
	private String title = "";
	
	{
		// Sets the activity reference and the layout resource id that the base class uses.
		activity = this;
		HY_R_layout_id = R.layout.activity_one_picdetails;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("图文详情");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		
		// Precondition: the Intent must carry extras, because getExtras() is dereferenced
		// directly. A missing string key yields null, while status falls back to 0.
		goodsId = getIntent().getExtras().getString("goodsId");
		eventIds = getIntent().getExtras().getString("eventIds");
		eventType = getIntent().getExtras().getString("eventType");
		title = getIntent().getExtras().getString("title");
		status = getIntent().getIntExtra("status", 0);
		isNewStart = getIntent().getExtras().getString("isNewStart");
		
		// The detail page is loaded straight into the WebView, with goodsId appended as a query
		// parameter and not URL-encoded.
		web.loadUrl(AppConfig.DB_URL + "op_viewGoodsDetail?goodsId="+ goodsId);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {}

	@OnClick(R.id.img_back)
	public void onClick(View v) {
		
		// Status 2 or 3 (delisted, per the inline comment): with isNewStart "1", result 1002 is
		// returned with an empty Intent; otherwise the screen stays open with a toast. Any other
		// status finishes without setting a result.
		if (status == 2 || status == 3) { //已下架   ，进入最新活动
			if (isNewStart.equals("1")) {
				Intent it = new Intent();
				setResult(1002, it);
				finish();
			}else {
				showToast("此商品已下架，暂无最新活动！");
			}
			
		}else {
			finish();
		}
	}

	/**
	 * Builds the purchase popup on the first call, then shows it centred over tv_title on every
	 * call. ADJUST_RESIZE lets the keyboard resize the popup while et_num is edited.
	 */
	private void nowBuy() {
		
		if (pw_buy == null) {
			View v1 = LayoutInflater.from(activity).inflate(R.layout.pw_one_nowbuy, null);
			// Focusable true plus a non-null background drawable lets an outside touch or Back
			// dismiss the popup.
			pw_buy = new PopupWindow(v1,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			pw_buy.setBackgroundDrawable(new BitmapDrawable());
			
			et_num = (EditText) v1.findViewById(R.id.et_num);
			
			tv_5 = (TextView) v1.findViewById(R.id.tv_5);
			tv_10 = (TextView) v1.findViewById(R.id.tv_10);
			tv_50 = (TextView) v1.findViewById(R.id.tv_50);
			tv_all = (TextView) v1.findViewById(R.id.tv_all);
			
			v1.findViewById(R.id.img_subtract).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Re-reads the field so that typed edits count; an empty or non-numeric field
					// makes parseInt throw NumberFormatException.
					num = Integer.parseInt(et_num.getText().toString());
					// The floor is 1: for example 3 becomes 2, while 1 stays 1 and shows a toast.
					if (num > 1) {
						num --;
						et_num.setText(""+num);
					}else {
						num = 1;
						showToast("已经不能再减了");
					}
				}
			});
			
			v1.findViewById(R.id.img_add).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					num = Integer.parseInt(et_num.getText().toString());
					// No upper bound here: 99 becomes 100.
					num ++;
					et_num.setText(""+num);
					
				}
			});
			
			tv_5.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					et_num.setText("1");
					// The clicked button is passed first so that select highlights it and resets
					// the other three.
					select(tv_5,tv_10,tv_50,tv_all);
				}
			});
			tv_10.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					et_num.setText("5");
					select(tv_10,tv_5,tv_50,tv_all);
				}
			});
			tv_50.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					et_num.setText("20");
					select(tv_50,tv_10,tv_5,tv_all);
				}
			});
			tv_all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					et_num.setText("100");
					select(tv_all,tv_10,tv_50,tv_5);
				}
			});
			
			v1.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Cancel only hides the popup; since the popup is reused, et_num keeps its
					// value for the next open.
					pw_buy.dismiss();
				}
			});
			
			v1.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pw_buy.dismiss();
					
					// An empty quantity is reset to 1 before the checks run, so this path never
					// sends an empty buyCounts.
					if ("".equals(et_num.getText().toString())) {
						num = 1;
						et_num.setText("1");
					}
					
					// tv_title becomes the anchor for the limit notice if the daily check fails.
					preventAddicted(tv_title);
					
				}
			});
			
			
		}
		pw_buy.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		pw_buy.showAtLocation(tv_title, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Gives the first argument the selected style (white text on shape_login) and the other three
	 * the unselected style (text_color on shape_sousuo).
	 */
	public void select(TextView tv1,TextView tv2,TextView tv3,TextView tv4) {
		tv1.setTextColor(getResources().getColor(R.color.white));
		tv1.setBackgroundResource(R.drawable.shape_login);
		tv2.setTextColor(getResources().getColor(R.color.text_color));
		tv2.setBackgroundResource(R.drawable.shape_sousuo);
		tv3.setTextColor(getResources().getColor(R.color.text_color));
		tv3.setBackgroundResource(R.drawable.shape_sousuo);
		tv4.setTextColor(getResources().getColor(R.color.text_color));
		tv4.setBackgroundResource(R.drawable.shape_sousuo);
	}

	/**
	 * POSTs goodsId to op_viewGoodsDetail. On success, dataObject.contentPictures, a JSON array
	 * held as a string, is parsed into list through a TypeToken for List<String>.
	 */
	public void viewGoodsDetail() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("goodsId", goodsId);
		System.out.println("-----viewGoodsDetail-----"
				+ AppConfig.DB_URL
				+ "op_viewGoodsDetail?"
				+ params);
		asyncHttpClient.post(AppConfig.DB_URL
				+ "op_viewGoodsDetail?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the body with the platform default charset.
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								JSONObject data = json.getJSONObject("dataObject");
								// Its only effect is to require the key: if "content" is missing,
								// a JSONException jumps to the catch and list is left unchanged.
								data.getString("content");
								
								Gson gson = new Gson();
								Type tyeop = new TypeToken<List<String>>() {}.getType();
								list = gson.fromJson(data.getString("contentPictures"), tyeop);
								
							} else {
								showToast(json.getString("msg"));
							}
							// Both the success and the error-message branch dismiss the loading
							// indicator here; the catch and onFailure dismiss it too.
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
						showToast("服务器繁忙，请稍后再试");
					}

				});
	}
	
	/**
	 * POSTs goodsId and eventType as "type". On success it only requires dataObject to be a JSON
	 * object, and nothing from it is kept.
	 */
	public void queryLastestEvent() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("goodsId", goodsId);
		params.add("type", eventType);
		System.out.println("-----Category-----"
				+ AppConfig.DB_URL
				+ "op_queryLastestEvent?"
				+ params);
		asyncHttpClient.post(AppConfig.DB_URL
				+ "op_queryLastestEvent?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								json.getJSONObject("dataObject");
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
	 * Sends eventIds and the current count to op_checkSurplusNeed. On success it opens
	 * JieSuanActivity with the bean list as a JSON string extra "bean" and intentType true, and
	 * leaves this activity open.
	 */
	public void SurplusNeed() {
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("eventIds", eventIds);
		// The count comes straight from the field text, not from num, so a typed value is sent
		// even if +/- was never pressed.
		params.add("buyCounts", et_num.getText().toString());
		System.out.println("-----SurplusNeed-----"
				+ AppConfig.DB_URL
				+ "op_checkSurplusNeed?"
				+ params);
		asyncHttpClient.post(AppConfig.DB_URL
				+ "op_checkSurplusNeed?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println(".........." + result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								// Clearing first keeps repeated confirmations from adding items:
								// the list always holds exactly one bean.
								bean.clear();
								JieSuanGoodsBean bin = new JieSuanGoodsBean();
								bin.setEventId(eventIds);
								bin.setEventType(eventType);
								bin.setTitle(title);
								bin.setCounts(et_num.getText().toString());
								bean.add(bin);
								Gson gson = new Gson();
								String datestr = gson.toJson(bean);
								Intent it = new Intent(getApplicationContext(), JieSuanActivity.class);
								it.putExtra("bean", datestr);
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}

				});
	}
	
	/**防沉迷检查，通过后校验剩余数量，否则弹出提示
	 * @param v 提示弹窗的锚点
	 */
	public void preventAddicted(final View v) {
		// The first link in the purchase chain: on success it calls SurplusNeed, otherwise it
		// shows the limit notice anchored at v.
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The member id comes from preferences, or "-1" when none is stored.
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		System.out.println("-----preventAddicted-----"
				+ AppConfig.DB_URL
				+ "op_preventAddicted?"
				+ params);
		asyncHttpClient.post(AppConfig.DB_URL
				+ "op_preventAddicted?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("success")) {
								SurplusNeed();
							} else {
								pwNotic(v);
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
						showToast("服务器繁忙，请稍后再试");
					}

				});
	}
	
	
	
	/**
	 * Created lazily by pwNotic and reused on later failures.
	 */
	PopupWindow pw_notic;
	
	/**
	 * Builds the daily-limit notice once, with fixed text. Its exit button opens OneHomeActivity
	 * with type 1 and finishes this activity; its confirm button only dismisses the notice.
	 */
	public void pwNotic(View view) {
		if (pw_notic == null) {
			
			View v = LayoutInflater.from(activity).inflate(R.layout.popw_notice, null);
			pw_notic = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
			pw_notic.setBackgroundDrawable(new BitmapDrawable());
			
			TextView tvContent = (TextView) v.findViewById(R.id.tv_notice_content);
			
			tvContent.setText("夺宝有惊喜千万别沉迷，你已达到本日夺宝限额1万元，明天再来吧！");
			
			TextView tvExit = (TextView) v.findViewById(R.id.tv_notice_exit);
			tvExit.setText("返回首页");
			tvExit.setTextColor(getResources().getColor(R.color.blue));
			tvExit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(getApplicationContext(), OneHomeActivity.class);
					it.putExtra("type", 1);
					startActivity(it);
					finish();
				}
			});
			
			TextView tv_ok = (TextView) v.findViewById(R.id.tv_notice_true);
			tv_ok.setTextColor(getResources().getColor(R.color.blue));
			tv_ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pw_notic.dismiss();
				}
			});
			
		}
		pw_notic.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * One row per picture URL in list. getItem returns the position, not the URL, and getView
	 * inflates a new item_img view on each call and loads the image through Tools.ImageLoaderShow.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = LayoutInflater.from(activity).inflate(R.layout.item_img, null);
			ImageView img = (ImageView) v.findViewById(R.id.img);
			
			Tools.ImageLoaderShow(activity, list.get(position), img);
			
			return v;
		}
		
	}
}
