/*
 * Lists withdrawal records from TiXianBean items using the item_contribute row layout with its
 * arrow icon hidden. Each row shows a status label chosen from the state code, the amount as a
 * deduction and the request date. Rows are reused through a HolderView in the view tag, and the
 * constructor keeps the caller's list itself.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.TiXianBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 提现记录
 */
public class TiXianAdapter extends BaseAdapter {
	Activity activity;
	List<TiXianBean> dataList = new ArrayList<TiXianBean>();

	public TiXianAdapter(Activity activity, List<TiXianBean> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the TiXianBean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_contribute, null);
			holderView.tv_cont_content = (TextView) convertView.findViewById(R.id.tv_cont_content);
			holderView.tv_cont_money = (TextView) convertView.findViewById(R.id.tv_cont_money);
			holderView.tv_cont_date = (TextView) convertView.findViewById(R.id.tv_cont_date);
			holderView.img_next = (ImageView) convertView.findViewById(R.id.img_next);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Set on every bind, so recycled rows also show no arrow.
		holderView.img_next.setVisibility(View.GONE);

		String state = dataList.get(position).getState();
		// Only INIT and SUCCESS are matched; any other value, REJECT included, is labeled as
		// rejected, and a null state throws NullPointerException.
		if (state.equals("INIT")) {
			holderView.tv_cont_content.setText("提现（审核中）");
		} else if (state.equals("SUCCESS")) {
			holderView.tv_cont_content.setText("提现（已到账）");
		} else {
			holderView.tv_cont_content.setText("提现（已驳回）");
		}
		// The amount gets a leading minus, so "50.00" shows as "-50.00".
		holderView.tv_cont_money.setText("-" + dataList.get(position).getAmount());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// createTime is milliseconds as text, shown as yyyy-MM-dd in the device time zone; a null
		// or non-numeric value throws NumberFormatException.
		String time = sdf.format(new Date(Long.parseLong(dataList.get(position).getCreateTime())));
		holderView.tv_cont_date.setText(time);
		return convertView;
	}

	class HolderView {
		TextView tv_cont_content;
		TextView tv_cont_money;
		TextView tv_cont_date;
		ImageView img_next;
	}
}
