/*
 * Lists the member's partners with nickname, phone and contribution, and lets the user open a
 * partner's contribution screen or end the partnership. Ending goes through a confirmation popup
 * built once by PwNotice and then reused. A tap stores the row's record id in Id and shows the
 * popup, whose confirm button calls PartnerEliminate to send that Id with the saved member id and
 * token. On success the host MyPartnerActivity is told through its handler and the popup closes;
 * other codes show the server's data text.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.PartnerBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.ContributeActivity;
import com.alvatix.taotumall.mycenter.MyPartnerActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPartnerAdapter extends BaseAdapter {
	Activity activity;
	List<PartnerBin> dataList = new ArrayList<PartnerBin>();

	public MyPartnerAdapter(Activity activity, List<PartnerBin> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
		return dataList == null ? 0 : dataList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holde holde;
		if (convertView == null) {
			holde = new Holde();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_mypartner, null);
			holde.item_mypar_head = (ImageView) convertView.findViewById(R.id.item_mypar_head);
			holde.item_mypar_name = (TextView) convertView.findViewById(R.id.item_mypar_name);
			holde.item_mypar_id = (TextView) convertView.findViewById(R.id.item_mypar_id);
			holde.item_mypar_money = (TextView) convertView.findViewById(R.id.item_mypar_money);
			holde.item_mypar_in = (TextView) convertView.findViewById(R.id.item_mypar_in);
			holde.item_mypar_out = (TextView) convertView.findViewById(R.id.item_mypar_out);
			convertView.setTag(holde);
		} else {
			holde = (Holde) convertView.getTag();
		}

		holde.item_mypar_name.setText(dataList.get(position).getMember().getNickname());
		holde.item_mypar_id.setText(dataList.get(position).getMember().getPhone());
		// Contribution is shown with the 元 suffix appended.
		holde.item_mypar_money.setText(dataList.get(position).getContribution() + "元");

		holde.item_mypar_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,ContributeActivity.class);
				// ContributeActivity receives the partner's member id under "ID", whereas removal
				// uses the partnership record's own id from getId().
				intent.putExtra("ID", dataList.get(position).getMember().getMemberId());
				activity.startActivity(intent);
			}
		});

		holde.item_mypar_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Id and select are shared fields, so the last tapped row wins; the popup is built
				// on the first tap only, and its confirm button reads Id when pressed, so it acts
				// on the row that opened it most recently.
				Id = dataList.get(position).getId();
				select = position;
				if(pwNotice == null){
					PwNotice();
				}
				pwNotice.showAtLocation(v, Gravity.CENTER, 0, 0);
			}
		});
		return convertView;
	}
	PopupWindow pwNotice;
	String Id = "";
	int select;
	public void PwNotice() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_notice,null);
		// Full-screen focusable popup; a background drawable is set with focusable so that outside
		// touches and the back key can dismiss it.
		pwNotice = new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		pwNotice.setFocusable(true);
		pwNotice.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_exit = (TextView) v.findViewById(R.id.tv_notice_exit);
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwNotice.dismiss();
			}
		});
		TextView tv_true = (TextView) v.findViewById(R.id.tv_notice_true);
		tv_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm does not dismiss the popup; it stays up until the server replies 200 or
				// the user cancels.
				PartnerEliminate();
			}
		});
	}
	/*
	 * 解除合伙人关系
	 */
	public void PartnerEliminate() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", Id);
		// Without saved login values, memberId and token are both sent as "-1".
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		System.out.println("-----Partner-----" + AppConfig.URL + "scure/partner/eliminate?" + params);
		client.get(AppConfig.URL + "scure/partner/eliminate?",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// On 200, message 1 goes to the host's handler, which requires the
							// activity to be a MyPartnerActivity, and the popup closes; any other
							// code shows the server's data string as a toast and leaves the popup
							// open.
							switch (code) {
							case 200:
								((MyPartnerActivity)activity).getHandle().sendEmptyMessage(1);
								pwNotice.dismiss();
								break;
							default:
								Toast.makeText(activity,
										json.getString("data"),
										Toast.LENGTH_SHORT).show();
								break;
							}
						} catch (JSONException e) {
							// A reply without a code, or a non-200 reply without data, is only
							// logged.
							e.printStackTrace();
						}
	
					}
	
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// An HTTP error or network failure shows a toast and leaves the popup open
						// for a retry.
						Toast.makeText(activity, "服务器繁忙，请稍后再试！",Toast.LENGTH_SHORT).show();
					}
		});
	}

	/**
	 * Cached row views, stored as the row view's tag.
	 */
	class Holde {
		ImageView item_mypar_head;
		TextView item_mypar_name, item_mypar_id, item_mypar_money,
				item_mypar_in, item_mypar_out;
	}

}
