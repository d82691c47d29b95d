/*
 * Lists product parameters as name and value rows from ParametersBin items. Rows are inflated once
 * and reused through a HolderView in the view tag; the constructor keeps the caller's list itself,
 * not a copy.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.ParametersBin;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品参数
 */
public class ParamAdapter extends BaseAdapter {
	Activity activity;
	List<ParametersBin> dataList = new ArrayList<ParametersBin>();

	public ParamAdapter(Activity activity, List<ParametersBin> dataList) {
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
		// Returns the position rather than the ParametersBin.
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_param, null);
			holderView.item_param_name = (TextView) convertView.findViewById(R.id.item_param_name);
			holderView.item_param_value = (TextView) convertView.findViewById(R.id.item_param_value);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Name and value are shown as received; null leaves a field empty.
		holderView.item_param_name.setText(dataList.get(position).getName());
		holderView.item_param_value.setText(dataList.get(position).getValue());
		return convertView;
	}

	/**
	 * Holds both lookups so recycled rows skip findViewById.
	 */
	class HolderView {
		TextView item_param_name, item_param_value;
	}
}
