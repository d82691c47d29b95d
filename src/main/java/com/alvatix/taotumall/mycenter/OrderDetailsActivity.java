/*
 * Shows one order's details and lets the user act on it according to its state. OrderDetails
 * fetches the order named by the "orderId" intent extra and fills the screen, setting the labels
 * of the two action buttons from the order state. onClick then picks the action by comparing those
 * same label texts, opening a confirmation popup or calling the pay, cancel, delete or receive
 * request. Each request sends the order id with the stored memberId and token and handles response
 * codes 200, 403 and others the same way. The delivery fields and records are shared state written
 * by the detail load and read by the click handlers.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.PayActivity;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.ConfirmOrderAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.AddressBin;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class is handed the layout id and activity reference in the constructor, and its
 * HY_init hook starts the first detail load.
 */
public class OrderDetailsActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.lv_order)
	ListView list;
	@ViewInject(R.id.img_sign)
	ImageView img_sign;
	@ViewInject(R.id.img_icon)
	ImageView img_icon;
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_order_type)
	TextView tv_order_type;
	@ViewInject(R.id.tv_order_note)
	TextView tv_order_note;
	@ViewInject(R.id.tv_order_exit)
	TextView tv_order_exit;
	@ViewInject(R.id.tv_order_true)
	TextView tv_order_true;
	@ViewInject(R.id.tv_integral)
	TextView tv_integral;
	@ViewInject(R.id.tv_jf)
	TextView tv_jf;
	@ViewInject(R.id.tv_num)
	TextView tv_num;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_details)
	TextView tv_details;
	@ViewInject(R.id.tv_order_date)
	TextView tv_order_date;
	@ViewInject(R.id.tv_content)
	TextView tv_content;
	@ViewInject(R.id.tv_sendfreee)
	TextView tv_sendfreee;
	@ViewInject(R.id.tv_free)
	TextView tv_free;
	@ViewInject(R.id.tv_allowdiscount)
	TextView tv_allowdiscount;
	@ViewInject(R.id.tv_allowticket)
	TextView tv_allowticket;
	@ViewInject(R.id.tv_allfreee)
	TextView tv_allfreee;
	@ViewInject(R.id.tv_orderId)
	TextView tv_orderId;
	@ViewInject(R.id.tv_freeetype)
	TextView tv_freeetype;
	
	@ViewInject(R.id.lay_dzb)
	LinearLayout lay_dzb;
	@ViewInject(R.id.lay_dkq)
	LinearLayout lay_dkq;
	@ViewInject(R.id.lay_jf)
	LinearLayout lay_jf;
	@ViewInject(R.id.lay_free)
	LinearLayout lay_free;
	@ViewInject(R.id.lay_jfzf)
	LinearLayout lay_jfzf;
	@ViewInject(R.id.lay_paytype)
	LinearLayout lay_paytype;

	@ViewInject(R.id.item_shopcart_tv_type)
	TextView item_shopcart_tv_type;
	
	/**
	 * Each confirmation popup is built on first use by its Pw method and then reused, so its text
	 * and listeners are fixed when it is first created.
	 */
	PopupWindow pwExit;
	PopupWindow pwSH;
	PopupWindow pwMM;
	PopupWindow pwDel;
	
	ConfirmOrderAdapter adapter;
	
	/**
	 * Order kind from the detail response ("price", "integral" or "gift"), which picks the layout
	 * branch and is passed to the adapter.
	 */
	String type = "";
	
	String orderId = "";
	
	/**
	 * Formats createTime to minute precision in the device's default time zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Replaced with the Gson-parsed "records" array on each successful detail load; the integral
	 * and gift branches read only element 0.
	 */
	List<RecordsBin> records = new ArrayList<RecordsBin>();
	List<AddressBin> address = new ArrayList<AddressBin>();
	
	/**
	 * Filled from the detail response and passed to LogisticsActivity; they stay empty strings
	 * until a load succeeds.
	 */
	String deliveryCode = "";
	String deliveryName = "";
	String deliveryOrder = "";
	
	 /**
	  * Sets the base-class fields the HY_BaseEasyActivity base class reads: the activity reference
	  * and the layout to inflate.
	  */
	 public OrderDetailsActivity(){
		 activity = this;
		 HY_R_layout_id = R.layout.activity_orderdetails;
	 }
	 
	 @Override
	 public void HY_initWidgetAction()
	 {

     }
	 
	 @Override
	 public void HY_initLayoutParams()
	 {

     }
	 
	 @Override
	 protected void HY_init() {
		 // First detail load; onResume loads again, so the screen is refreshed on each return to
		 // it.
		 OrderDetails();
	 }
	 
	
	/**
	 * Dispatch depends on the button's current text, not on an internal state field, so every
	 * label set in OrderDetails, CancelOrder and ReceiveOrder must match one of the strings
	 * compared here exactly or the tap does nothing.
	 */
	@OnClick({R.id.tv_order_exit,R.id.tv_order_true})
	public void onClick(View v){
		switch (v.getId()) {
		  case R.id.tv_order_exit://离开
			  // "Cancel order" text: confirm with the cancel message before calling CancelOrder.
			  if(tv_order_exit.getText().equals("取消订单")){
				  //取消订单
				  if( pwExit == null){ 
					  // Argument 0 selects the cancel wording; the same pwExit instance is reused
					  // by the refund branch below.
					  PwExit(0);
				  }
				  pwExit.showAtLocation(v, Gravity.CENTER, 0, 0);
			  }else if(tv_order_exit.getText().equals("删除订单")){
				  //删除/scure/order/delete
				  if(pwDel == null){
					  PwDel();
				  }
				  pwDel.showAtLocation(v, Gravity.CENTER, 0, 0);
			  }else if(tv_order_exit.getText().equals("查看物流")){
				  //物流
				  Intent intent = new Intent(getApplicationContext(),LogisticsActivity.class);
				  intent.putExtra("deliveryCode", deliveryCode);
				  intent.putExtra("deliveryOrder", deliveryOrder);
				  startActivity(intent);
			  }else if(tv_order_exit.getText().equals("退款")){
				  //取消/scure/order/cancel
				  if(pwExit == null){
					  PwExit(1);
				  }
				  pwExit.showAtLocation(v, Gravity.CENTER, 0, 0);
			  }
			  break;
		  case R.id.tv_order_true://确定
			  // "Go pay" asks the server for payment data first; PayActivity is started only from
			  // that response.
			  if(tv_order_true.getText().equals("去付款")){
				  //支付/scure/order/pay
				  OrderPay();
			  }else if(tv_order_true.getText().equals("确认收货")){
				  if(pwSH == null){
					  PwSH();
				  }
				  pwSH.showAtLocation(v, Gravity.CENTER, 0, 0);
			  }else if(tv_order_true.getText().equals("评价")){
				  Intent intent = new Intent(activity,EvaluateActivity.class);
					intent.putExtra("orderId", getIntent().getExtras().getString("orderId"));
					activity.startActivity(intent);//评论
					finish();
			  }
			  break;
		
		  default:
		  }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
	@Override
	public void onResume(){
	// Reloads the order whenever the activity resumes, e.g. after returning from PayActivity, so
	// the state and buttons reflect any server-side change.
	super.onResume();
	OrderDetails();
	}
	
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}
	
	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	
	/**
	 * Builds the full-screen cancel/refund confirmation; exitType 1 picks the refund message, any
	 * other value the cancel message.
	 */
	private void PwExit(final int exitType){
		//取消/请求退货
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_notice, null);
		pwExit = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		pwExit.setFocusable(true);
		// A non-null background together with focusable lets outside touches and the back key
		// dismiss the popup.
		pwExit.setBackgroundDrawable(new BitmapDrawable());
		TextView content = (TextView) v.findViewById(R.id.tv_notice_content);
		TextView tv_exit = (TextView) v.findViewById(R.id.tv_notice_exit);
		TextView tv_true = (TextView) v.findViewById(R.id.tv_notice_true);
		if(exitType == 1){			
			content.setText("点击退款将把此订单取消，是否确认退款。");
		}else{
			content.setText("点击取消订单将把此订单取消，是否确认取消订单。");
		}
		tv_exit.setTextColor(activity.getResources().getColor(R.color.blue));
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwExit.dismiss();
			}
		});
		tv_true.setTextColor(activity.getResources().getColor(R.color.blue));
		// Confirm does not dismiss here; CancelOrder dismisses pwExit only on a 200 response, so
		// on error the dialog stays open.
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelOrder();
			}
		});
	}
	
	/**
	 * Same popup layout as PwExit with the delete question; confirming calls DeleteOrder, which
	 * dismisses on success.
	 */
	private void PwDel(){
		//删除
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_notice, null);
		pwDel = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		pwDel.setFocusable(true);
		pwDel.setBackgroundDrawable(new BitmapDrawable());
		TextView content = (TextView) v.findViewById(R.id.tv_notice_content);
		TextView tv_exit = (TextView) v.findViewById(R.id.tv_notice_exit);
		TextView tv_true = (TextView) v.findViewById(R.id.tv_notice_true);
		content.setText("是否确认删除该订单");
		tv_exit.setTextColor(activity.getResources().getColor(R.color.blue));
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwDel.dismiss();
			}
		});
		tv_true.setTextColor(activity.getResources().getColor(R.color.blue));
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteOrder();
			}
		});
	}

	
	/**
	 * Same popup layout with the receipt question; confirming calls ReceiveOrder, which dismisses
	 * pwSH on success.
	 */
	private void PwSH(){
		//收货
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_notice, null);
		pwSH = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		pwSH.setFocusable(true);
		pwSH.setBackgroundDrawable(new BitmapDrawable());
		TextView content = (TextView) v.findViewById(R.id.tv_notice_content);
		TextView tv_exit = (TextView) v.findViewById(R.id.tv_notice_exit);
		TextView tv_true = (TextView) v.findViewById(R.id.tv_notice_true);
		content.setText("是否确认收货");
		tv_exit.setTextColor(activity.getResources().getColor(R.color.blue));
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwSH.dismiss();
			}
		});
		tv_true.setTextColor(activity.getResources().getColor(R.color.blue));
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReceiveOrder();
			}
		});
	}
	
	/**
	 * Loads the order from scure/order/detail and rebuilds the screen; getIntent().getExtras()
	 * must hold "orderId" or this throws before any request.
	 */
	public void OrderDetails() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId",getIntent().getExtras().getString("orderId"));
		// memberId and token fall back to "-1" when not stored, and the request is still sent with
		// those values.
		params.add("memberId",MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token",MySharedPreference_2.get("token","-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/detail?", params,new AsyncHttpResponseHandler() {
			@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						// Body decoded with the platform default charset; all the parsing below is
						// inside the try so a JSONException only hides the loading view.
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								
								// This local shadows the orderId field, which is not updated here.
								String orderId = data.getString("orderId");
								tv_orderId.setText(orderId);
								
								deliveryCode = data.getString("deliveryCode");
								deliveryName = data.getString("deliveryName");
								deliveryOrder = data.getString("deliveryOrder");
								
								String createTime = data.getString("createTime");
								// createTime is epoch milliseconds as a string; Long.parseLong
								// throws NumberFormatException for non-digits, which the
								// JSONException catch below does not handle.
								String time = sdf.format(new Date(Long.parseLong(createTime)));
								tv_order_date.setText(time);
								
								
								String remark = data.getString("remark");
								tv_content.setText(remark);
								
								 
								// totalPrice is shown later in the type branch, as money for price
								// and gift orders and as points for integral orders.
								String totalPrice = data.getString("totalPrice");//订单总价
								String postage = data.getString("postage");
								tv_sendfreee.setText("￥"+ postage);
								
								String payAmount = data.getString("payAmount");
								tv_free.setText("￥"+payAmount);//实际付款金额
								
								///订单优惠券抵扣信息
								String couponDeduction = data.getString("couponDeduction");
								tv_allowdiscount.setText(couponDeduction);
								
								///订单电子币抵扣信息
								String elecDeduction = data.getString("elecDeduction");
								tv_allowticket.setText(elecDeduction);

								
								
								Gson gson = new Gson();
								Type typetoken = new TypeToken<List<RecordsBin>>(){}.getType();
								// Gson maps the records JSON string to RecordsBin objects; the
								// list feeds the adapter for price orders and element 0 for the
								// single-item layouts.
								records = gson.fromJson(data.getString("records"), typetoken);
								
								
								// The state sets the status texts and the button labels that
								// onClick compares; WAITING changes only the status texts, so the
								// buttons keep their existing labels. An unknown state changes
								// nothing.
								String state = data.getString("state");
								//待付款/待发货/待收货/待评价
								if(state.equals("WAITING")){
									tv_order_type.setText("待付款");
									tv_order_note.setText("买家已下单，待买家支付费用。");
								}else if(state.equals("PAID")){
									tv_order_type.setText("待发货");
									tv_order_note.setText("买家已付款，待商家发货。");
									tv_order_true.setVisibility(View.GONE);
									tv_order_exit.setText("退款");
								}else if(state.equals("DELIVERED")){
									tv_order_type.setText("待收货");
									tv_order_note.setText("商家已发货，发货方式为"+deliveryName +"快递。");
									tv_order_exit.setText("查看物流");
									tv_order_true.setText("确认收货");
								}else if(state.equals("RECEIVED")){
									tv_order_type.setText("待评价");
									tv_order_note.setText("买家已收获，待买家评论。");
									tv_order_exit.setVisibility(View.GONE);
									tv_order_true.setBackgroundResource(R.drawable.shape_sousuo);
									tv_order_true.setText("评价");
									tv_order_true.setTextColor(activity.getResources().getColor(R.color.text_color));
								}else if(state.equals("FINISH")){
									tv_order_type.setText("交易完成");
									tv_order_note.setText("卖家已评价，交易完成。");
									tv_order_exit.setText("删除订单");
									tv_order_true.setVisibility(View.GONE);
								}else if(state.equals("CLOSED")){
									tv_order_type.setText("交易关闭");
									tv_order_note.setText("买家已取消订单，交易关闭。");
									tv_order_exit.setText("删除订单");
									tv_order_true.setVisibility(View.GONE);
								}
								
								
								//普通类型(price),积分兑换(integral),换购(gift)
								type = data.getString("type");
								// Price orders show the full record list and the money and
								// deduction rows; the list height is then expanded to fit all
								// rows.
								if(type.equals("price")){
									tv_freeetype.setText("订单总金额：");
									tv_allfreee.setText("￥"+totalPrice);
									lay_jf.setVisibility(View.GONE);
									list.setVisibility(View.VISIBLE);
									lay_free.setVisibility(View.VISIBLE);
									lay_jfzf.setVisibility(View.GONE);
									lay_dzb.setVisibility(View.VISIBLE);
									lay_dkq.setVisibility(View.VISIBLE);
									adapter = new ConfirmOrderAdapter(activity, records,type,state);
									list.setAdapter(adapter);
									// Sizes the ListView to its children after the adapter is set,
									// so the whole list is shown at full height.
									Tools.setListViewHeightBasedOnChildren(list);
								}else if(type.equals("integral")){//积分兑换 
									lay_jf.setVisibility(View.VISIBLE);
									list.setVisibility(View.GONE);
									lay_free.setVisibility(View.GONE);
									lay_jfzf.setVisibility(View.VISIBLE);
									lay_dzb.setVisibility(View.GONE);
									lay_dkq.setVisibility(View.GONE);
									tv_freeetype.setText("订单所需积分：");
									tv_allfreee.setText(totalPrice+"分");
									tv_jf.setText(totalPrice+"分");
									//商品名、积分、数量、图片
									tv_title.setText(records.get(0).getProduct().getName());
									tv_integral.setText(records.get(0).getProduct().getIntegral()+"分");
									tv_num.setText("x" + records.get(0).getAmount());
									Tools.ImageLoaderShow(activity, records.get(0).getSpecification().getPictureUrl(), img_icon);
									img_sign.setVisibility(View.INVISIBLE);
								}else if(type.equals("gift")){//换购  
									lay_jf.setVisibility(View.VISIBLE);
									list.setVisibility(View.GONE);
									lay_free.setVisibility(View.GONE);
									lay_jfzf.setVisibility(View.GONE);
									lay_dzb.setVisibility(View.GONE);
									lay_dkq.setVisibility(View.GONE);
									lay_paytype.setVisibility(View.GONE);
									
									item_shopcart_tv_type.setText("会员价");
									
									tv_freeetype.setText("订单总金额");
									tv_allfreee.setText("￥"+totalPrice);
									tv_jf.setVisibility(View.GONE);
									//商品名、会员价、数量、图片
									tv_title.setText(records.get(0).getProduct().getName());
									tv_integral.setText("￥"+records.get(0).getProduct().getPriceMember());
									tv_num.setText("x" + records.get(0).getAmount());
									Tools.ImageLoaderShow(activity, records.get(0).getSpecification().getPictureUrl(), img_icon);
									img_sign.setVisibility(View.INVISIBLE);
								}
								//address/deliveryAddress(详细地址)/phone/consignee
								JSONObject addjson = data.getJSONObject("address");
								String phone = addjson.getString("phone");
								tv_phone.setText(phone);
								String consignee = addjson.getString("consignee");
								tv_name.setText(consignee);
								String deliveryAddress = addjson.getString("deliveryAddress");
								tv_details.setText(deliveryAddress);
								
								break;
							// 403 means the account is disabled; ExitLog is called after the
							// toast.
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								showToast(json.getString("data"));
								break;
							}
							// Runs after any handled code; the catch and onFailure paths hide the
							// loading view too, so each request path hides it once.
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						showToast("服务器繁忙，请稍后再试！");
						dismissLoading();
					}
				});
	}
	
	//支付
	public void OrderPay() {
			showLoading();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("orderId",  getIntent().getExtras().getString("orderId"));
			params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
			params.add("token",MySharedPreference_2.get("token", "-1",getApplicationContext()));
			client.get(AppConfig.URL + "scure/order/pay?", params,new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
									String result = new String(responseBody);
									try {
										JSONObject json = new JSONObject(result);
										int code = json.getInt("code");
										switch (code) {
										case 200:
											JSONObject data = json.getJSONObject("data");
											//orderId,money 
											String orderId = data.getString("orderId");
											String money = data.getString("money");
											Intent intent = new Intent(activity,PayActivity.class);
											intent.putExtra("orderId", orderId);
											intent.putExtra("money", money);
											startActivity(intent);
											break;
										case 403:
											showToast("用户已禁用，请主动联系客服！");
											ExitLog();
											break;
										default:
											showToast(json.getString("data"));
											break;
										}
										// The loading view is hidden after startActivity; the new
										// state is picked up by onResume when the user returns.
										dismissLoading();
									} catch (JSONException e) {
										dismissLoading();
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
									showToast("服务器繁忙，请稍后再试！");
									dismissLoading();
								}
							});
	}
	
	//取消订单  取消/请求退回
	public void CancelOrder() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId",  getIntent().getExtras().getString("orderId"));
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token",MySharedPreference_2.get("token", "-1",getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/cancel?", params,new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
								String result = new String(responseBody);
								try {
									JSONObject json = new JSONObject(result);
									int code = json.getInt("code");
									switch (code) {
									case 200:
										showToast(json.getString("data"));
										//初始化布局  已取消
										tv_order_type.setText("订单已取消");
										// Relabels the left button so the next tap goes to the
										// delete branch of onClick.
										tv_order_exit.setText("删除订单");
										tv_order_true.setVisibility(View.GONE);
										// pwExit is non-null here because this method is only
										// reached from its confirm button.
										pwExit.dismiss();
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
							public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
								showToast("服务器繁忙，请稍后再试！");
								dismissLoading();
							}
						});
	}
	
	//删除订单
	public void DeleteOrder() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId",  getIntent().getExtras().getString("orderId"));
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token",MySharedPreference_2.get("token", "-1",getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/delete?", params,new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
								String result = new String(responseBody);
								try {
									JSONObject json = new JSONObject(result);
									int code = json.getInt("code");
									switch (code) {
									case 200:
										showToast(json.getString("data"));
										pwDel.dismiss();
										 finish();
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
							public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
								showToast("服务器繁忙，请稍后再试！");
								dismissLoading();
							}
						});
	}
	
	//收货  /scure/order/receive
	public void ReceiveOrder() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId",  getIntent().getExtras().getString("orderId"));
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token",MySharedPreference_2.get("token", "-1",getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/receive?", params,new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,Header[] headers,byte[] responseBody) {
								String result = new String(responseBody);
								try {
									JSONObject json = new JSONObject(result);
									int code = json.getInt("code");
									switch (code) {
									case 200:
										showToast(json.getString("data"));
										//动态修改状态
										tv_order_type.setText("待评价");
										tv_order_exit.setVisibility(View.GONE);
										tv_order_true.setBackgroundResource(R.drawable.shape_sousuo);
										tv_order_true.setText("评价");
										tv_order_true.setTextColor(activity.getResources().getColor(R.color.text_color));
										// pwSH exists because only its confirm listener calls this
										// method.
										pwSH.dismiss();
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
							public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
								showToast("服务器繁忙，请稍后再试！");
								dismissLoading();
							}
						});
	}
	

}
