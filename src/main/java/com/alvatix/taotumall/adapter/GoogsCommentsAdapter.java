/*
 * Feeds a list with product comments, one row per CommentBin showing the commenter's avatar,
 * nickname, date and text. Rows are inflated once and reused through a HolderView kept in the
 * view's tag, so getView only rebinds data on recycled rows. The constructor stores the caller's
 * list itself, so later edits to it show after notifyDataSetChanged.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.CommentBin;
import com.alvatix.taotumall.utils.RoundImageView;
import com.alvatix.taotumall.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商品评论
 */
public class GoogsCommentsAdapter extends BaseAdapter {
	Activity activity;
	List<CommentBin> dataList = new ArrayList<CommentBin>();

	public GoogsCommentsAdapter(Activity activity, List<CommentBin> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can exist before data arrives.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CommentBin; the bean has to be read from dataList.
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
			// Inflated with a null parent, so layout_* attributes on the row's root are not
			// applied.
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_comment, null);
			holderView.item_comment_head = (RoundImageView) convertView.findViewById(R.id.item_comment_head);
			holderView.item_comment_name = (TextView) convertView.findViewById(R.id.item_comment_name);
			holderView.item_comment_date = (TextView) convertView.findViewById(R.id.item_comment_date);
			holderView.item_comment_content = (TextView) convertView.findViewById(R.id.item_comment_content);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// createTime is epoch milliseconds as text, formatted as yyyy-MM-dd in the device time
		// zone; a null or non-numeric value makes Long.parseLong throw NumberFormatException.
		String time = sdf.format(new Date(Long.parseLong(dataList.get(position).getCreateTime())));
		// A comment without a member throws NullPointerException here.
		Tools.ImageLoaderShow(activity, dataList.get(position).getMember().getPictureUrl(), holderView.item_comment_head);
		holderView.item_comment_name.setText(dataList.get(position).getMember().getNickname());
		holderView.item_comment_date.setText(time);
		holderView.item_comment_content.setText(dataList.get(position).getContent());
		return convertView;
	}

	/**
	 * Caches the four view lookups so findViewById runs once per inflated row.
	 */
	class HolderView {
		TextView item_comment_name, item_comment_date, item_comment_content;
		RoundImageView item_comment_head;
	}
}
