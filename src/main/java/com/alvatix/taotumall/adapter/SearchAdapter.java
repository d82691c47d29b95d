/*
 * Shows search history strings from an array, one row per entry, reusing inflated rows through a
 * HolderView kept in the view tag.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.taotumall.R;

/**
 * 搜索历史
 */
public class SearchAdapter extends BaseAdapter {
	Activity activity;
	String[] arr;

	public SearchAdapter(Activity activity, String[] arr) {
		this.activity = activity;
		this.arr = arr;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows.
		return arr == null ? 0 : arr.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position; the text itself is arr[position].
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
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_search, null);
			holderView.item_search_text = (TextView) convertView.findViewById(R.id.item_search_text);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// A null entry leaves the row empty.
		holderView.item_search_text.setText(arr[position]);
		return convertView;
	}

	class HolderView {
		TextView item_search_text;
	}
}
