/*
 * Binds a list of RecordsBin cart entries to shopping-cart rows and sends a row's quantity changes
 * and deletions to the server. getView fills each row and attaches listeners that store the row's
 * cart id in the shared CartId field before calling UpdateCart or opening the delete popup, whose
 * confirm button calls DeleteCart. Both requests read CartId when they build their parameters, so
 * it must be set first. When the server answers with code 200, the owning activity, which is cast
 * to ShopCartActivity, gets handler message 1 if type is "N" and message 2 otherwise.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.shopcart.ShopCartActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopCartAdapter extends BaseAdapter {

	Activity activity;
	
	/**
	 * Scratch reference to the holder of the row being bound; getView reassigns it on every call,
	 * so listeners use the final local copy instead.
	 */
	HolderView holderView;
	
	List<RecordsBin> dataList=new ArrayList<RecordsBin>();
	/**
	 * Created lazily by pWDel on the first delete tap and reused for every later row.
	 */
	PopupWindow pwDel;
	/**
	 * Cart id of the row whose button was tapped last; UpdateCart and DeleteCart read it when
	 * building their parameters.
	 */
	String CartId="";
	/**
	 * Agent flag of the row most recently bound in getView, overwritten on each call; the response
	 * callbacks compare it with "N" to choose the handler message.
	 */
	String type="";
	
	public ShopCartAdapter(Activity activity,List<RecordsBin> dataList) {
		this.activity=activity;
		this.dataList=dataList;
	}
	
	
	
	@Override
	public int getCount() {
		return dataList==null?0:dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than the row's RecordsBin.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		// View-holder pattern: views are inflated and looked up only for a new row, then cached in
		// the tag so recycled rows skip findViewById.
		if(convertView==null){
			holderView=new HolderView();
			convertView=LayoutInflater.from(activity).inflate(R.layout.item_shopcart, null);
			holderView.item_homemsg_img_icon=(ImageView) convertView.findViewById(R.id.item_shopcart_img_icon);
			holderView.item_shopcart_img_subtract=(ImageView) convertView.findViewById(R.id.item_shopcart_img_subtract);
			holderView.item_shopcart_img_add=(ImageView) convertView.findViewById(R.id.item_shopcart_img_add);
			holderView.item_shopcart_icon=(ImageView) convertView.findViewById(R.id.item_shopcart_icon);
			holderView.item_shopcart_lay_del=(LinearLayout) convertView.findViewById(R.id.item_shopcart_lay_del);
			holderView.item_shopcart_tv_title=(TextView) convertView.findViewById(R.id.item_shopcart_tv_title);
			holderView.item_homemsg_tv_guige=(TextView) convertView.findViewById(R.id.item_shopcart_tv_guige);
			holderView.item_shopcart_tv_type=(TextView) convertView.findViewById(R.id.item_shopcart_tv_type);
			holderView.item_shopcart_tv_price=(TextView) convertView.findViewById(R.id.item_shopcart_tv_price);
			holderView.item_shopcart_tv_num=(TextView) convertView.findViewById(R.id.item_shopcart_tv_num);
			convertView.setTag(holderView);
		}else{
			holderView=(HolderView) convertView.getTag();
		}
		// holder of this row, used by the click listeners below
		final HolderView rowHolder=holderView;
		type=dataList.get(position).getAgent();
		Tools.ImageLoaderShow(activity, dataList.get(position).getSpecification().getPictureUrl(), holderView.item_homemsg_img_icon);
		holderView.item_shopcart_tv_title.setText(dataList.get(position).getProduct().getName());
		holderView.item_homemsg_tv_guige.setText("规格："+dataList.get(position).getSpecification().getName());
		holderView.item_shopcart_tv_num.setText(dataList.get(position).getAmount());
		// Agent "N" shows the member price and hides the icon with INVISIBLE, so it still takes
		// its space; any other value shows the agent price with the icon.
		if(dataList.get(position).getAgent().equals("N")){
			holderView.item_shopcart_icon.setVisibility(View.INVISIBLE);
			holderView.item_shopcart_tv_type.setText("会员价");
			holderView.item_shopcart_tv_price.setText("  ￥"+dataList.get(position).getProduct().getPriceMember());
		}else{
			holderView.item_shopcart_icon.setVisibility(View.VISIBLE);
			holderView.item_shopcart_tv_type.setText("进货价");
			holderView.item_shopcart_tv_price.setText("  ￥"+dataList.get(position).getProduct().getPriceAgent());
		}
		// Listeners are set again on every bind so a recycled view acts on its current position,
		// not the one it was created for.
		holderView.item_shopcart_lay_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Must be set before the popup shows, because its confirm button calls DeleteCart,
				// which reads CartId.
				CartId=dataList.get(position).getId();
				
				if(pwDel==null){
					pWDel();
				}
				pwDel.showAtLocation(v, Gravity.CENTER, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
				
			}
		});
		
		
		holderView.item_shopcart_img_subtract.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CartId=dataList.get(position).getId();
				// The amount comes from the data list, not from the text view; parseInt throws
				// NumberFormatException if it is not a plain integer. Example: "3" shows "2" and
				// sends UpdateCart("2"), while "1" stays "1" and sends no request.
				int num=Integer.parseInt(dataList.get(position).getAmount());
				if(num<2){
					num=1;
					rowHolder.item_shopcart_tv_num.setText("1");
				}else{//更改当前条目数量并提交
					num=num-1;
					rowHolder.item_shopcart_tv_num.setText(""+num);
					UpdateCart(String.valueOf(num));
				}
				
				System.out.println("---num1-----"+num);
				
			}
		});
		
		holderView.item_shopcart_img_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CartId=dataList.get(position).getId();
				// Example: amount "3" shows "4" at once and sends UpdateCart("4"); the displayed
				// number is set before the server answers.
				int num=Integer.parseInt(dataList.get(position).getAmount());
				num=num+1;
				rowHolder.item_shopcart_tv_num.setText(""+num);
				System.out.println("---num2-----"+num);
				
				
				UpdateCart(String.valueOf(num));
				
			}
		});
		return convertView;
	}
	
	
	/**
	 * Builds a full-screen, focusable popup from popw_del_shop; cancel only dismisses it, while
	 * confirm calls DeleteCart, which dismisses it only after a 200 response.
	 */
	private void pWDel() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_del_shop, null);
		pwDel=new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		pwDel.setFocusable(true);
		pwDel.setBackgroundDrawable(new BitmapDrawable());// 点击外部消失
		TextView tv_exit=(TextView) v.findViewById(R.id.popw_tv_exit);
		TextView tv_true=(TextView) v.findViewById(R.id.popw_tv_true);
		
		tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwDel.dismiss();
			}
		});
		
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteCart();
			}
		});
		
	}
	
	
	/**
	 * Sends a GET to the cart delete endpoint with the cart id, member id and token.
	 */
	public void DeleteCart() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("cartId", CartId);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		System.out.println("-------DeleteCart-------"+AppConfig.URL + "scure/cart/delete?"+params);
		client.get(AppConfig.URL + "scure/cart/delete?", params, new AsyncHttpResponseHandler() {
			

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					int code=json.getInt("code");
					
					// Only code 200 is acted on; other codes, parse errors caught below and
					// onFailure all leave the popup open and send no message.
					switch (code) {
					case 200:
						pwDel.dismiss();
						if(type.equals("N")){
							// The cast is inside the try, so a ClassCastException would be caught
							// and silently drop the refresh message.
							ShopCartActivity shopCartActivity=(ShopCartActivity) activity;
							shopCartActivity.getHandler().sendEmptyMessage(1);
						}
						else{
							ShopCartActivity shopCartActivity=(ShopCartActivity) activity;
							shopCartActivity.getHandler().sendEmptyMessage(2);
						}
						json.getString("data");
						break;
						
					default:
						break;
					}
					
				} catch (Exception e) {
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	/**
	 * Same request and response shape as DeleteCart, plus the new amount; the row's text already
	 * shows that amount before the request is sent.
	 */
	public void UpdateCart(String num) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("cartId", CartId);
		params.add("amount", num);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		System.out.println("-----UpdateCart------"+AppConfig.URL + "scure/cart/update/amount?"+params);
		client.get(AppConfig.URL + "scure/cart/update/amount?", params, new AsyncHttpResponseHandler() {
			

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					int code=json.getInt("code");
					
					switch (code) {
					case 200:
						if(type.equals("N")){
							ShopCartActivity shopCartActivity=(ShopCartActivity) activity;
							shopCartActivity.getHandler().sendEmptyMessage(1);
						}
						else{
							ShopCartActivity shopCartActivity=(ShopCartActivity) activity;
							shopCartActivity.getHandler().sendEmptyMessage(2);
						}
						json.getString("data");
						break;
						
					default:
						break;
					}
					
				} catch (Exception e) {
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
	}
	
	
	/**
	 * Cached child views of one cart row, stored as the row's tag.
	 */
	class HolderView{
		
		ImageView  item_homemsg_img_icon,item_shopcart_img_subtract,item_shopcart_img_add,item_shopcart_icon;
		LinearLayout  item_shopcart_lay_del;
		TextView item_shopcart_tv_title,item_homemsg_tv_guige,item_shopcart_tv_type,item_shopcart_tv_price,
				 item_shopcart_tv_num;
	}
	
	

}
