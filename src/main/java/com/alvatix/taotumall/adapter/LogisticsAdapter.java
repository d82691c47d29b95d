/*
 * Lists logistics tracking steps, one row per LogisticsBin showing its message and time text as
 * received. Rows are inflated once and reused through a HolderView kept in the view tag; the
 * constructor stores the caller's list itself rather than a copy.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.LogisticsBin;

import java.util.ArrayList;
import java.util.List;

/**
 * 物流跟踪信息
 */
public class LogisticsAdapter extends BaseAdapter {
	Activity activity;
	List<LogisticsBin> dataList = new ArrayList<LogisticsBin>();

	public LogisticsAdapter(Activity activity, List<LogisticsBin> dataList) {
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
		// Returns the position, not the LogisticsBin; read dataList for the bean.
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_logistics, null);
			holderView.item_logistics_context = (TextView) convertView.findViewById(R.id.item_logistics_context);
			holderView.item_logistics_time = (TextView) convertView.findViewById(R.id.item_logistics_time);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Both values are shown unformatted; a null text leaves the TextView empty.
		holderView.item_logistics_context.setText(dataList.get(position).getContext());
		holderView.item_logistics_time.setText(dataList.get(position).getTime());
		return convertView;
	}

	/**
	 * Holds both lookups so recycled rows skip findViewById.
	 */
	class HolderView {
		TextView item_logistics_context, item_logistics_time;
	}
}
