/*
 * Shows the member's guestbook messages with their date and a delete icon, and deletes a message
 * on the server when the icon is tapped. getView stores the tapped message's id in the adapter's
 * Id field and then calls DelGuestbook, which sends it with the saved member id and token. A 200
 * reply is passed to the host MyMsgActivity through its handler.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.GuestbookBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.MyMsgActivity;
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

public class MyMsgAdapter extends BaseAdapter {

	Activity activity;
	public CircularProgressDialog loadingDialog;
	List<GuestbookBin> dataList = new ArrayList<GuestbookBin>();
	
	public MyMsgAdapter(Activity activity, List<GuestbookBin> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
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
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_mymsg, null);
			holderView.item_mymsg_content = (TextView) convertView.findViewById(R.id.item_mymsg_content);
			holderView.item_mymsg_date = (TextView) convertView.findViewById(R.id.item_mymsg_date);
			holderView.item_mymsg_del = (ImageView) convertView.findViewById(R.id.item_mymsg_del);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		// createTime is parsed as epoch milliseconds and formatted in the device's default time
		// zone, e.g. "86400000" gives 1970-01-02 in UTC; a non-numeric value throws
		// NumberFormatException out of getView.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
		String time = sdf.format(new Date(Long.parseLong(dataList.get(position).getCreateTime())));
		
		holderView.item_mymsg_content.setText(dataList.get(position).getContent());
		holderView.item_mymsg_date.setText(time);
		holderView.item_mymsg_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Id must be set before DelGuestbook runs, because the request reads the field
				// rather than taking a parameter.
				Id = dataList.get(position).getId();
				DelGuestbook();
			}
		});
		return convertView;
	}
	/**
	 * Id of the message to delete; holds the most recently tapped row.
	 */
	String Id = "";
	int totalDialog = 0;
	/*
	 * 删除留言：id 留言id，memberId 会员id，token
	 */
	public void DelGuestbook() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", Id);
		// Without saved login values, memberId and token are both sent as "-1".
		params.add("memberId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));
		System.out.println("--DelGuestbook--" + AppConfig.URL + "scure/guestbook/delete?" + params);
		// Sent as a GET, so the params travel in the query string.
		client.get(AppConfig.URL + "scure/guestbook/delete?",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							// Only code 200 has an effect: message 1 goes to the host's handler,
							// which requires the activity to be a MyMsgActivity, and a success
							// toast is shown; other codes do nothing and unparseable replies are
							// only logged.
							switch (code) {
							case 200:
								((MyMsgActivity)activity).getHandler().sendEmptyMessage(1);
								Toast.makeText(activity, "删除成功！", Toast.LENGTH_SHORT).show();
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any HTTP error or network failure shows a busy-server toast.
						Toast.makeText(activity, "服务器繁忙！", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Cached row views, stored as the row view's tag.
	 */
	class HolderView {
		TextView item_mymsg_content, item_mymsg_date;
		
		ImageView item_mymsg_del;
	}

}
