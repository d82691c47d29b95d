/*
 * Binds the user's saved delivery addresses to list rows and acts on them in one of two modes
 * chosen by the type passed to the constructor. In mode 1, tapping a row opens ModifyAddActivity
 * with that address id. A long press stores the id in delId and shows a confirmation popup, built
 * once and reused; its confirm button sends a delete request, and a 200 reply tells the host
 * activity's handler to reload. In mode 2, tapping a row marks it selected, hands its id back
 * through setResult and finishes the activity. The popup and delId are shared by all rows, so
 * confirming always deletes the address that was long-pressed most recently.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.AddressBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.AddressActivity;
import com.alvatix.taotumall.mycenter.ModifyAddActivity;
import com.alvatix.taotumall.shopcart.ConfirmOrderActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor's list, which is stored by reference; getCount treats a null
	 * list as empty.
	 */
	List<AddressBin> dataList = new ArrayList<AddressBin>();
	Activity activity;
	/**
	 * 1 is the edit/delete mode and 2 is the pick mode; any other value binds the text only and
	 * attaches no click listeners.
	 */
	int type;

	public AddressAdapter(Activity activity, List<AddressBin> dataList, int type) {
		this.activity = activity;
		this.dataList = dataList;
		this.type = type;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AddressBin, so callers must index dataList
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of the row picked in mode 2; the starting value of -1 matches no row, so no
	 * checkmark shows until a tap.
	 */
	int selset = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Rows are recycled: a view is inflated and its children cached in a Holder only on first
		// use, and later binds reuse it through the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_address, null);
			holder.item_add_img_true = (ImageView) convertView
					.findViewById(R.id.item_add_img_true);
			holder.item_add_img_next = (ImageView) convertView
					.findViewById(R.id.item_add_img_next);
			holder.item_add_mr = (TextView) convertView
					.findViewById(R.id.item_add_mr);
			holder.item_add_tv_name = (TextView) convertView
					.findViewById(R.id.item_add_tv_name);
			holder.item_add_tv_phone = (TextView) convertView
					.findViewById(R.id.item_add_tv_phone);
			holder.item_add_tv_dz = (TextView) convertView
					.findViewById(R.id.item_add_tv_dz);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.item_add_tv_name.setText(dataList.get(position).getConsignee());
		holder.item_add_tv_phone.setText(dataList.get(position).getPhone());
		holder.item_add_tv_dz.setText(dataList.get(position)
				.getDeliveryAddress());
		// Only an exact "N" hides the default badge; any other value shows it, and each address
		// must carry a non-null flag.
		if (dataList.get(position).getDefaultSelect().equals("N")) {
			holder.item_add_mr.setVisibility(View.GONE);
		} else {
			holder.item_add_mr.setVisibility(View.VISIBLE);
		}
		// Listeners are set again on every bind because a recycled view may have belonged to
		// another position; each closure captures this row's final position.
		if (type == 1) {
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							ModifyAddActivity.class);
					intent.putExtra("id", dataList.get(position).getId());
					activity.startActivity(intent);
				}
			});
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// The id is stored before the popup appears so that the confirm button deletes
					// this row's address.
					delId = dataList.get(position).getId();
					if (pwDel == null) {
						PWDel();
					}
					pwDel.showAtLocation(v, Gravity.CENTER, 0, 0);
					return true;
				}
			});
		} else if (type == 2) {
			holder.item_add_img_next.setVisibility(View.GONE);
			// Both branches set visibility because a recycled view may still show the checkmark
			// from an earlier position.
			if (position == selset) {
				holder.item_add_img_true.setVisibility(View.VISIBLE);
			} else {
				holder.item_add_img_true.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selset = position;
					notifyDataSetChanged();
					
					// The chosen id goes back under the key "Id" with result code 1, and the
					// activity then finishes.
					Intent intent = new Intent(activity,
							ConfirmOrderActivity.class);
					Bundle b = new Bundle();
					b.putString("Id", dataList.get(position).getId());
					intent.putExtras(b);
					activity.setResult(1, intent);
					activity.finish();
					
					
				}
			});
		}
		return convertView;
	}

	PopupWindow pwDel;
	String delId = "";

	/**
	 * Creates a full-screen, focusable popup; setting a background drawable lets a touch outside
	 * it or the back key dismiss it.
	 */
	public void PWDel() {
		View v = LayoutInflater.from(activity)
				.inflate(R.layout.popw_del_shop, null);
		pwDel = new PopupWindow(v, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		pwDel.setFocusable(true);
		pwDel.setBackgroundDrawable(new BitmapDrawable());

		((TextView) v.findViewById(R.id.tv_pw_title)).setText("删除地址");
		((TextView) v.findViewById(R.id.tv_pw_content)).setText("您确定要删除该地址吗？");
		TextView popw_tv_exit = (TextView) v.findViewById(R.id.popw_tv_exit);
		popw_tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwDel.dismiss();
			}
		});
		TextView popw_tv_true = (TextView) v.findViewById(R.id.popw_tv_true);
		popw_tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddressList();
			}
		});
	}

	/**
	 * Sends a GET request to scure/address/delete with delId and the stored memberId and token,
	 * each of which falls back to "-1" when it is not stored.
	 */
	public void AddressList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", delId);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",activity));
		params.add("token", MySharedPreference_2.get("token", "-1",activity));

		System.out.println("-----AddressList-------" + AppConfig.URL
				+ "scure/address/delete?");
		client.get(AppConfig.URL + "scure/address/delete?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject job = new JSONObject(result);
							// Only code 200 is handled; any other code leaves the popup open with
							// no message, and unparseable JSON is just printed.
							int code = job.getInt("code");
							switch (code) {
							case 200:
								// The cast needs the host activity to be an AddressActivity;
								// message 1 to its handler comes before the popup closes.
								Toast.makeText(activity, "删除成功！",
										Toast.LENGTH_SHORT).show();
								((AddressActivity) activity).getHandler().sendEmptyMessage(1);
								pwDel.dismiss();
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						// On a network or HTTP failure only a toast shows, and the popup stays
						// open so the user can confirm again.
						Toast.makeText(activity, "服务器繁忙。请稍后再试！", Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	class Holder {
		ImageView item_add_img_true, item_add_img_next;
		TextView item_add_mr, item_add_tv_name, item_add_tv_phone,
				item_add_tv_dz;
	}

}
