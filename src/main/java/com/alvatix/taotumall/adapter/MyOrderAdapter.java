/*
 * Feeds a ListView with one row per MyOrderBin, showing the order's status, date, item count,
 * prices and a nested list of its records, and turns the row's two buttons into order actions. The
 * row's state string picks the button labels, and the click handlers branch on those same labels,
 * so both sets of strings must match exactly. Each button click first stores the row's order id in
 * the shared orderId field, and the confirmation popups and the four request methods read that
 * field later, so the click must come before the request. Requests share one loading dialog
 * through a counter that showLoading raises and dismissLoading lowers. Successful cancel, delete
 * and receive calls close their popup and send messages to the hosting MyOrderActivity's handler.
 */
package com.alvatix.taotumall.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.taotumall.PayActivity;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.MyOrderBin;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.EvaluateActivity;
import com.alvatix.taotumall.mycenter.MyOrderActivity;
import com.alvatix.taotumall.mycenter.OrderDetailsActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter{
	List<MyOrderBin> dataList = new ArrayList<MyOrderBin>();
	Activity activity;
	/**
	 * Confirmation popups for cancel or refund, delete and receipt. Each is built on first use and
	 * then reused for every later row, and its content text is set only when it is built.
	 */
	PopupWindow pwExit,pwDel,pwSH;
	/**
	 * Number of requests started through showLoading that have not yet reached dismissLoading. The
	 * dialog stays up while more than one is pending.
	 */
	int totalDialog =0 ;
	public CircularProgressDialog loadingDialog;
	/**
	 * Order id of the last clicked row. The button handlers set it before opening a popup or
	 * sending a request, and OrderPay, CancelOrder, DeleteOrder and ReceiveOrder read it when they
	 * build their parameters.
	 */
	String orderId = "";
	public MyOrderAdapter(Activity activity, List<MyOrderBin> dataList) {
		super();
		this.activity = activity;
		// Keeps the caller's list object itself, so getCount and getView read whatever that list
		// holds when the rows are drawn.
		this.dataList = dataList;
		loadingDialog = new CircularProgressDialog(activity);
		loadingDialog = new CircularProgressDialog(activity);
	}

	@Override
	public int getCount() {
		// A null list yields an empty list instead of a NullPointerException.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position, not the order object, so code that needs the order must index
		// dataList.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View v, ViewGroup arg2) {
		final Holder holder;
		// Inflates the layout and looks up children only for a new row. A recycled view brings its
		// Holder back through the tag.
		if (v == null) {
			holder = new Holder();
			v = LayoutInflater.from(activity).inflate(R.layout.item_myorder, null);
			holder.item_myorder_date = (TextView) v.findViewById(R.id.item_myorder_date);//时间
			holder.item_myorder_type = (TextView) v.findViewById(R.id.item_myorder_type);//状态
			holder.item_myorder_num = (TextView) v.findViewById(R.id.item_myorder_num);//多少件
			holder.item_myorder_price = (TextView) v.findViewById(R.id.item_myorder_price);//总价
			holder.item_myorder_sendprice = (TextView) v.findViewById(R.id.item_myorder_sendprice);//快递费
			holder.item_myorder_exit = (TextView) v.findViewById(R.id.item_myorder_exit);//左边按钮
			holder.item_myorder_true = (TextView) v.findViewById(R.id.item_myorder_true);//右边按钮
			holder.item_myorder_list = (ListView) v.findViewById(R.id.item_myorder_list);//商品列表
			holder.ll_root = (TextView) v.findViewById(R.id.ll_root);//点击
			v.setTag(holder);
		} else 
			holder = (Holder) v.getTag();
		
		// The state string sets the status label and decides which buttons show and what they say.
		// A state not listed here leaves the label and buttons as the recycled view last had them.
		if(dataList.get(position).getState().equals("WAITING")){//待付款
			holder.item_myorder_type.setText("待付款");
			holder.item_myorder_exit.setVisibility(View.VISIBLE);
			holder.item_myorder_true.setVisibility(View.VISIBLE);
			
			holder.item_myorder_exit.setText("取消订单");
			holder.item_myorder_true.setText("去付款");
		}else if(dataList.get(position).getState().equals("PAID")){//等待发货
			holder.item_myorder_type.setText("等待发货");
			holder.item_myorder_exit.setVisibility(View.VISIBLE);
			holder.item_myorder_true.setVisibility(View.GONE);
			
			holder.item_myorder_exit.setText("退款");
		}else if(dataList.get(position).getState().equals("DELIVERED")){//待收货
			holder.item_myorder_type.setText("待收货");
			holder.item_myorder_exit.setVisibility(View.GONE);
			holder.item_myorder_true.setVisibility(View.VISIBLE);
			
			holder.item_myorder_true.setText("确认收货");
		}else if(dataList.get(position).getState().equals("RECEIVED")){//待评价
			holder.item_myorder_type.setText("待评价");
			holder.item_myorder_exit.setVisibility(View.GONE);
			holder.item_myorder_true.setVisibility(View.VISIBLE);
			// Only this branch changes the right button's background and text color. The other
			// branches set only its text and visibility.
			holder.item_myorder_true.setBackgroundResource(R.drawable.shape_sousuo);
			holder.item_myorder_true.setText("评价");
			holder.item_myorder_true.setTextColor(activity.getResources().getColor(R.color.text_color));

		}else if(dataList.get(position).getState().equals("FINISH")){//已完成
			holder.item_myorder_type.setText("已完成");
			holder.item_myorder_exit.setVisibility(View.VISIBLE);
			holder.item_myorder_true.setVisibility(View.GONE);
			
			holder.item_myorder_exit.setText("删除订单");
		}else if(dataList.get(position).getState().equals("CLOSED")){//交易关闭
			holder.item_myorder_type.setText("交易关闭");
			holder.item_myorder_exit.setVisibility(View.VISIBLE);
			holder.item_myorder_true.setVisibility(View.GONE);
			
			holder.item_myorder_exit.setText("删除订单");
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// createTime must be a decimal millisecond timestamp, or parseLong throws
		// NumberFormatException. The pattern keeps only the day, formatted in the device's default
		// time zone.
		String time = sdf.format(new Date(Long.parseLong(dataList.get(position).getCreateTime())));//创建日期
		holder.item_myorder_date.setText(time);
		holder.item_myorder_num.setText("共"+dataList.get(position).getTotalCount()+"件商品");//多少件商品
		holder.item_myorder_price.setText("￥"+dataList.get(position).getTotalPrice());//总价
		holder.item_myorder_sendprice.setText("含快递费￥"+dataList.get(position).getPostage());//快递费
		
		//订单列表
		String type = dataList.get(position).getType();
		// Each row gets a new inner adapter over this order's records, and the order type passed
		// with them decides how each record's price line is shown.
		List<RecordsBin> dataList1 = dataList.get(position).getRecords();
		ConfirmOrderAdapter adapter = new ConfirmOrderAdapter(activity,dataList1,type);
		holder.item_myorder_list.setAdapter(adapter);
		// Runs after setAdapter, so it works on this order's records rather than the ones a
		// recycled row held before.
		Tools.setListViewHeightBasedOnChildren(holder.item_myorder_list);
		
		//左边按钮点击
		holder.item_myorder_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The id is stored before any popup opens, because the popup's confirm button
				// calls a request method that reads this field.
				orderId = dataList.get(position).getOrderId();

				// Dispatches on the label set above. Cancel and refund both use pwExit and both
				// end in CancelOrder, and the type argument changes only the message. Delete uses
				// pwDel.
				if(holder.item_myorder_exit.getText().equals("取消订单")){
					if(pwExit==null)
						PwExit(0);
					pwExit.showAtLocation(v, Gravity.CENTER, 0, 0);
				}else if(holder.item_myorder_exit.getText().equals("删除订单")){
					if(pwDel==null)
						PwDel();
					pwDel.showAtLocation(v, Gravity.CENTER, 0, 0);
				}else if(holder.item_myorder_exit.getText().equals("退款")){
					if(pwExit==null)
						PwExit(1);
					pwExit.showAtLocation(v, Gravity.CENTER, 0, 0);
				}
			}
		});
		//右边按钮点击
		holder.item_myorder_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				orderId = dataList.get(position).getOrderId();

				// Payment skips any popup and sends the request at once. Receipt asks for
				// confirmation in pwSH first. Evaluation opens EvaluateActivity with the stored
				// id.
				if(holder.item_myorder_true.getText().equals("去付款")){
					OrderPay();
				}else if(holder.item_myorder_true.getText().equals("确认收货")){
					if(pwSH==null)
						PwSH();
					pwSH.showAtLocation(v, Gravity.CENTER, 0, 0);
				}else if(holder.item_myorder_true.getText().equals("评价")){
					Intent intent = new Intent(activity,EvaluateActivity.class);
					intent.putExtra("orderId", orderId);
					activity.startActivity(intent);
				}
			}
		});
		
		//详情点击
		holder.ll_root.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,OrderDetailsActivity.class);
				// Reads the id from the row rather than from the shared field, so opening details
				// leaves orderId unchanged.
				intent.putExtra("orderId", dataList.get(position).getOrderId());
				activity.startActivity(intent);
			}
		});
		return v;
	}
	//取消和退款
	private void PwExit(int type) {
		// Builds the cancel/refund popup. Type 1 gives the refund message and any other value
		// gives the cancel message.
		View view= LayoutInflater.from(activity).inflate(R.layout.popw_notice, null);
		// MATCH_PARENT in both directions makes the window cover the whole screen.
		pwExit = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);	
		pwExit.setFocusable(true);
		// Setting a background together with focusable lets the back key or an outside touch close
		// the window on platform versions that require a background for that.
		pwExit.setBackgroundDrawable(new BitmapDrawable());
		TextView content = (TextView) view.findViewById(R.id.tv_notice_content);
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_notice_exit);
		TextView tv_true = (TextView) view.findViewById(R.id.tv_notice_true);
		if(type==1){
			content.setText("点击退款将把此订单取消，是否确认退款。");
		}else{
			content.setText("点击取消订单将把此订单取消，是否确认取消订单。");
		}
		tv_exit.setTextColor(activity.getResources().getColor(R.color.blue));
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button only closes the popup and sends no request.
				pwExit.dismiss();
			}
		});
		
		tv_true.setTextColor(activity.getResources().getColor(R.color.blue));
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup stays open until CancelOrder's 200 branch dismisses it, so on an error
				// code it remains visible for another try.
				CancelOrder();
			}
		});
	}
	
	//删除
	private void PwDel() {
		// Uses the same full-screen notice layout as PwExit, with a fixed delete question.
		View view= LayoutInflater.from(activity).inflate(R.layout.popw_notice, null);
		pwDel = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);	
		pwDel.setFocusable(true);
		pwDel.setBackgroundDrawable(new BitmapDrawable());
		TextView content = (TextView) view.findViewById(R.id.tv_notice_content);
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_notice_exit);
		TextView tv_true = (TextView) view.findViewById(R.id.tv_notice_true);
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
				// DeleteOrder closes this popup only when the response code is 200.
				DeleteOrder();
			}
		});
	}
	
	//确认收货

	private void PwSH() {
		// Receipt confirmation, built in the same way as PwDel.
		View view= LayoutInflater.from(activity).inflate(R.layout.popw_notice, null);
		pwSH= new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);	
		pwSH.setFocusable(true);
		pwSH.setBackgroundDrawable(new BitmapDrawable());
		TextView content = (TextView) view.findViewById(R.id.tv_notice_content);
		TextView tv_exit = (TextView) view.findViewById(R.id.tv_notice_exit);
		TextView tv_true = (TextView) view.findViewById(R.id.tv_notice_true);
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
				// On a 200 response, ReceiveOrder closes this popup and sends two handler
				// messages.
				ReceiveOrder();
			}
		});
	}
	
	
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById. ll_root is the clickable area
	 * that opens order details.
	 */
	class Holder{
		TextView item_myorder_type,item_myorder_num,item_myorder_price,item_myorder_sendprice,item_myorder_exit,item_myorder_true,item_myorder_date,ll_root;
		ListView item_myorder_list;
	}
	
	/**
	 * Lists one order's records read-only by reusing the cart item layout. The order type fixed at
	 * construction decides the price line for every record.
	 */
	class ConfirmOrderAdapter extends BaseAdapter {
		List<RecordsBin> dataList = new ArrayList<RecordsBin>();
		Activity activity;
		String type;
		
		public ConfirmOrderAdapter(Activity activity,List<RecordsBin> dataList,String type) {
			super();
			this.activity = activity;
			this.dataList = dataList;
			this.type = type;
		}

		@Override
		public int getCount() {
			// A null record list gives zero rows.
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			HolderView holderView;
			if (v == null) {
				holderView = new HolderView();
				v = LayoutInflater.from(activity).inflate(R.layout.item_shopcart, null);
				holderView.item_shopcart_img_add = (ImageView) v.findViewById(R.id.item_shopcart_img_add);
				holderView.item_shopcart_img_icon = (ImageView) v.findViewById(R.id.item_shopcart_img_icon);
				holderView.item_shopcart_img_del = (ImageView) v.findViewById(R.id.item_shopcart_img_del);
				holderView.item_shopcart_img_subtract = (ImageView) v.findViewById(R.id.item_shopcart_img_subtract);
				
				holderView.item_shopcart_icon = (ImageView) v.findViewById(R.id.item_shopcart_icon);
				holderView.item_shopcart_tv_title = (TextView) v.findViewById(R.id.item_shopcart_tv_title);
				holderView.item_shopcart_tv_guige = (TextView) v.findViewById(R.id.item_shopcart_tv_guige);
				holderView.item_shopcart_tv_allnum = (TextView) v.findViewById(R.id.item_shopcart_tv_allnum);
				
				holderView.item_shopcart_tv_type = (TextView) v.findViewById(R.id.item_shopcart_tv_type);
				holderView.item_shopcart_tv_price = (TextView) v.findViewById(R.id.item_shopcart_tv_price);
				holderView.item_shopcart_tv_num1 = (TextView) v.findViewById(R.id.item_shopcart_tv_num1);
				
				holderView.item_shopcart_lay_num = (LinearLayout) v.findViewById(R.id.item_shopcart_lay_num);
				holderView.item_shopcart_lay_guige = (LinearLayout) v.findViewById(R.id.item_shopcart_lay_guige);
				v.setTag(holderView);
			}
			else 
				holderView = (HolderView) v.getTag();
			
			// The cart layout's add, subtract, delete and quantity controls are hidden on every
			// row, because these records cannot be edited here.
			holderView.item_shopcart_img_add.setVisibility(View.GONE);
			holderView.item_shopcart_img_del.setVisibility(View.GONE);
			holderView.item_shopcart_img_subtract.setVisibility(View.GONE);
			holderView.item_shopcart_lay_num.setVisibility(View.GONE);
			holderView.item_shopcart_tv_allnum.setVisibility(View.VISIBLE);
			holderView.item_shopcart_tv_title.setText(dataList.get(position).getProduct().getName());
			// The image comes from the chosen specification, not from the product.
			Tools.ImageLoaderShow(activity,dataList.get(position).getSpecification().getPictureUrl(), holderView.item_shopcart_img_icon); 
			
			// type must be non-null, since equals is called on it. "integral" shows the point cost
			// and hides the count and spec text. "price" shows amount, spec and an agent or member
			// price. "gift" shows amount and member price. Any other value leaves these views as
			// the recycled row had them.
			if(type.equals("integral")){
				holderView.item_shopcart_tv_allnum.setVisibility(View.INVISIBLE);
				holderView.item_shopcart_tv_guige.setVisibility(View.INVISIBLE);
				holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
				holderView.item_shopcart_tv_type.setText("所需积分：");
				holderView.item_shopcart_tv_price.setText(dataList.get(position).getProduct().getIntegral()+"分");
			}else if(type.equals("price")){//普通
				holderView.item_shopcart_tv_allnum.setText("x"+dataList.get(position).getAmount());
				holderView.item_shopcart_tv_guige.setText("规格："+dataList.get(position).getSpecification().getName());
				// Agent is compared with the exact string "true", so any other text, including
				// "TRUE", takes the member-price branch.
				if(dataList.get(position).getProduct().getAgent().equals("true")){//是否代理
					holderView.item_shopcart_icon.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_type.setText("进货价");
					holderView.item_shopcart_tv_price.setText("￥"+dataList.get(position).getProduct().getPriceAgent());
				}else{
					holderView.item_shopcart_icon.setVisibility(View.INVISIBLE);
					holderView.item_shopcart_tv_type.setText("会员价");
					holderView.item_shopcart_tv_price.setText("￥"+dataList.get(position).getProduct().getPriceMember());
				}
			}else if(type.equals("gift")){//礼品
				holderView.item_shopcart_tv_allnum.setText("x"+dataList.get(position).getAmount());
				holderView.item_shopcart_tv_guige.setVisibility(View.INVISIBLE);
				holderView.item_shopcart_icon.setVisibility(View.INVISIBLE);
				holderView.item_shopcart_tv_type.setText("会员价");
				holderView.item_shopcart_tv_price.setText("￥"+dataList.get(position).getProduct().getPriceMember());
			}
			return v;
		}
		
		class HolderView{
			ImageView item_shopcart_img_icon,item_shopcart_icon;
			ImageView item_shopcart_img_add,item_shopcart_img_subtract,item_shopcart_img_del;
			TextView item_shopcart_tv_title,item_shopcart_tv_guige,item_shopcart_tv_allnum,item_shopcart_tv_num1;
			TextView item_shopcart_tv_price,item_shopcart_tv_type;
			LinearLayout item_shopcart_lay_guige,item_shopcart_lay_num;
		}
	}
	
	//去付款
	public void OrderPay() {
		// The request is counted before it starts, so that the single dismissLoading in each
		// callback path keeps the counter balanced.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams(); 
		params.add("orderId", orderId);
		// memberId and token come from shared preferences, falling back to "-1" when they are not
		// stored.
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		// Sends a GET to the pay endpoint. The handler runs when the response arrives, after
		// OrderPay has already returned.
		client.get(AppConfig.URL + "scure/order/pay?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String results = new String(responseBody);
				try {
					JSONObject json = new JSONObject(results);
					int code = json.getInt("code");
					// Code 200 carries orderId and money in data and opens PayActivity with them.
					// Any other code shows the data string as a toast.
					switch (code) {
					case 200:
						JSONObject data = json.getJSONObject("data");
						// This local orderId comes from the server response and shadows the field
						// of the same name.
						String orderId = data.getString("orderId");
						String money = data.getString("money");
						Intent intent = new Intent(activity,PayActivity.class);
						intent.putExtra("orderId", orderId);
						intent.putExtra("money", money);
						activity.startActivity(intent);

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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙，请稍后再试！");
				dismissLoading();
			}
		});
	}
	
	//取消订单
	public void CancelOrder() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams(); 
		params.add("orderId", orderId);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		// Sends a GET to the cancel endpoint. Refunds come here as well.
		client.get(AppConfig.URL + "scure/order/cancel?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String results = new String(responseBody);
				try {
					JSONObject json = new JSONObject(results);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						// On success the toast shows the server's data text, the popup closes, and
						// message 1 goes to the activity's handler. activity must be a
						// MyOrderActivity, or the cast throws ClassCastException.
						showToast(json.getString("data"));
						pwExit.dismiss();
						((MyOrderActivity)activity).getHandle().sendEmptyMessage(1);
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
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
		params.add("orderId", orderId);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		// Sends a GET to the delete endpoint with the same parameters as the other order requests.
		client.get(AppConfig.URL + "scure/order/delete?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String results = new String(responseBody);
				try {
					JSONObject json = new JSONObject(results);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						showToast(json.getString("data"));
						// pwDel is dismissed here, so it must already have been built by PwDel,
						// which the delete click guarantees before this request can be sent.
						pwDel.dismiss();
						((MyOrderActivity)activity).getHandle().sendEmptyMessage(1);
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙，请稍后再试！");
				dismissLoading();
			}
		});
	}
	
	//收货
	public void ReceiveOrder() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams(); 
		params.add("orderId", orderId);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		// Sends a GET to the receive endpoint once the user confirms in pwSH.
		client.get(AppConfig.URL + "scure/order/receive?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				String results = new String(responseBody);
				try {
					JSONObject json = new JSONObject(results);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						showToast(json.getString("data"));
						// Receipt sends message 1 and then message 2, while cancel and delete send
						// only message 1.
						pwSH.dismiss();
						((MyOrderActivity)activity).getHandle().sendEmptyMessage(1);
						((MyOrderActivity)activity).getHandle().sendEmptyMessage(2);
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙，请稍后再试！");
				dismissLoading();
			}
		});
	}
	

	public void showToast(String str) {
		// Uses a short toast on the adapter's activity. The request callbacks use it for both
		// server messages and the busy text.
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}
	
	//按请求计数显示加载框
	public void showLoading() {
		// Every call raises the counter, but the dialog is shown only if it is not already
		// visible, and setColor runs after show.
		totalDialog++;
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
	}
	
	//最后一个请求结束时关闭加载框
	public void dismissLoading() {
		// Example: two requests raise the count to 2. When the first finishes, the check sees 2,
		// keeps the dialog and drops the count to 1. When the second finishes, the check sees 1,
		// dismisses the dialog and drops the count to 0. The check comes before the decrement, so
		// the last pending request is the one that closes the dialog.
		if (totalDialog <= 1 && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		totalDialog--;
	}
}
