/*
 * Lists member messages, each row showing its content, a yyyy-MM-dd date, a title and icon chosen
 * by message type, and a red dot when unread. Tapping a row stores that message's id, content and
 * date in shared fields, then calls MessageRead. MessageRead sends a GET to the read endpoint with
 * the member id and token from MySharedPreference_2 (default "-1"). Only when the JSON reply
 * carries code 200 does it open HomeMessageDetailsActivity with the stored content and date. The
 * fields must therefore be set before MessageRead runs, and they are read again when the reply
 * arrives.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.MessageBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.home.HomeMessageDetailsActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMessageAdapter extends BaseAdapter {
	Activity activity;
	List<MessageBin> dataList = new ArrayList<MessageBin>();
/**
 * Hold the message most recently tapped. MessageRead sends messageId, and its success callback
 * reads content and time later, so a newer tap replaces what the callback sees.
 */
String messageId="";
String time="";
	public HomeMessageAdapter(Activity activity, List<MessageBin> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return dataList==null?0:dataList.size();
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
		HolderView holderView;
		// Row views are looked up once per inflation and reused through the tag on recycled rows.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_message, null);
			holderView.item_homemsg_img_icon = (ImageView) convertView.findViewById(R.id.item_homemsg_img_icon);
			holderView.img_red = (ImageView) convertView.findViewById(R.id.img_red);
			holderView.item_homemsg_tv_title = (TextView) convertView.findViewById(R.id.item_homemsg_tv_title);
			holderView.item_homemsg_tv_date = (TextView) convertView.findViewById(R.id.item_homemsg_tv_date);
			holderView.item_homemsg_tv_content = (TextView) convertView.findViewById(R.id.item_homemsg_tv_content);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		holderView.item_homemsg_tv_content.setText(dataList.get(position).getContent());
		SimpleDateFormat adf = new SimpleDateFormat("yyyy-MM-dd");
		// createTime must be epoch milliseconds as a decimal string; anything else makes parseLong
		// throw. It is formatted in the device's default time zone, so "0" shows 1970-01-01 under
		// UTC.
		time = adf.format(new Date(Long.parseLong(dataList.get(position).getCreateTime())));

		holderView.item_homemsg_tv_date.setText(time);

		// Only "buy", "activity" and "system" set a title and icon. Any other type keeps whatever
		// a recycled row showed before.
		if (dataList.get(position).getType().equals("buy")) {
			holderView.item_homemsg_tv_title.setText("购买消息");
			holderView.item_homemsg_img_icon.setBackgroundResource(R.drawable.xiaoxi_icon_gouwuche);
		} else if (dataList.get(position).getType().equals("activity")) {
			holderView.item_homemsg_tv_title.setText("活动消息");
			holderView.item_homemsg_img_icon.setBackgroundResource(R.drawable.xiaoxi_icon_huodong);
		} else if (dataList.get(position).getType().equals("system")) {
			holderView.item_homemsg_tv_title.setText("系统消息");
			holderView.item_homemsg_img_icon.setBackgroundResource(R.drawable.xiaoxi_icon_xitong);
		}
		
		// Exactly "N" shows the unread dot; any other value hides it.
		if (dataList.get(position).getRead().equals("N")) {
			holderView.img_red.setVisibility(View.VISIBLE);
		} else {
			holderView.img_red.setVisibility(View.GONE);
		}

		// The whole row is the click target. Its listener is replaced each bind so the captured
		// position follows the row's current message.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				messageId = dataList.get(position).getId();
				content=dataList.get(position).getContent();
				// date of the clicked message, not of the last rendered row
				time = new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(dataList.get(position).getCreateTime())));
				MessageRead();
			}
		});

		return convertView;
	}
	
	String content="";
	public void MessageRead() {
		// A new client is created per call. The request is asynchronous, so this method returns
		// before any reply arrives.
		AsyncHttpClient ahc = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("messageId", messageId);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		System.out.println("---Message--" + AppConfig.URL + "scure/message/read?");
		// The endpoint is AppConfig.URL joined with the read path. loopj adds the params as the
		// query string.
		ahc.get(AppConfig.URL + "scure/message/read?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// The body is decoded with the platform's default charset.
				String result = new String(responseBody);
				try {
					JSONObject jo = new JSONObject(result);
					int code=jo.getInt("code");
					// Codes other than 200 are ignored. A reply with no integer "code" throws
					// JSONException, which is only printed.
					switch (code) {
					case 200:
						Intent intent=new Intent(activity,HomeMessageDetailsActivity.class);
						intent.putExtra("content", content);
						intent.putExtra("time", time);
						activity.startActivity(intent);
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Caches the views of one message row for reuse.
	 */
	class HolderView {
		TextView item_homemsg_tv_title, item_homemsg_tv_date, item_homemsg_tv_content;
		ImageView item_homemsg_img_icon, img_red;
	}
	
}
