/*
 * Shows past announced rounds, one row per AnnouncedBean, with the winner's avatar, name, round
 * number, reveal time, area, IP and two counts. Tapping a row hands that round's id back to the
 * launching activity as a result and closes this one.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.one.AnnouncedBean;
import com.alvatix.taotumall.utils.RoundImageView;
import com.alvatix.taotumall.utils.Tools;

import java.util.List;

//往期揭晓
public class WangQiJXAdapter extends BaseAdapter {

	private Activity activity;
	private List<AnnouncedBean> list;

	public WangQiJXAdapter(Activity activity, List<AnnouncedBean> list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the AnnouncedBean itself, unlike the position-only getItem in the cart adapter.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Views are inflated and looked up only once per row view, then reused through the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_wangqijiexiao, null);
			holder.tv_eventtime = (TextView) convertView.findViewById(R.id.tv_eventtime);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_ip = (TextView) convertView.findViewById(R.id.tv_ip);
			holder.tv_raiders = (TextView) convertView.findViewById(R.id.tv_raiders);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holder.iv_logo = (RoundImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Tools.ImageLoaderShow(activity, list.get(position).getUserPicture(), holder.iv_logo);
		holder.tv_eventtime.setText("第" + list.get(position).getEventNo() + "期 揭晓时间：" + list.get(position).getUnveiledTime());
		holder.tv_ip.setText(list.get(position).getArea() + " IP：" + list.get(position).getIp());
		holder.tv_raiders.setText(list.get(position).getRaidersNo());
		holder.tv_num.setText(list.get(position).getEnterCount());

		// The nickname is used unless it is null, empty, "null" or "<null>"; otherwise the
		// telephone is tried under the same rule, and if that also fails the name is cleared so a
		// recycled row shows no stale text.
		if (list.get(position).getNickName() != null && !list.get(position).getNickName().equals("<null>") && !list.get(position).getNickName().equals("null") && !list.get(position).getNickName().equals("")) {
			holder.tv_name.setText(list.get(position).getNickName());
		} else {
			if (list.get(position).getTelephone() != null && !list.get(position).getTelephone().equals("<null>") && !list.get(position).getTelephone().equals("null") && !list.get(position).getTelephone().equals("")) {
				String phone = list.get(position).getTelephone().toString();
				// Masks characters 3 to 6: "12345678901" becomes "123****8901"; a number shorter
				// than 7 characters is shown whole.
				String str = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
				holder.tv_name.setText(str);
			} else {
				holder.tv_name.setText("");
			}
		}
		
		// Result code 1001 with the "id" extra is what the calling activity receives; finish
		// closes the list right after.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", list.get(position).getId());
				activity.setResult(1001, intent);
				activity.finish();
			}
		});

		return convertView;
	}

	private class Holder {
		TextView tv_eventtime, tv_name, tv_ip, tv_raiders, tv_num;
		RoundImageView iv_logo;
	}
}
