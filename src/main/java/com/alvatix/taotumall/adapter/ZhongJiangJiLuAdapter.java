/*
 * Binds win records (WinRecordBean) to rows of item_zhongjiangjilv, showing issue, title, winning
 * code, count, reveal time and picture. Tapping a row opens OneGoodsDetailsActivity with status
 * "3" for that event and finishes the current activity. Tapping tv_go saves the position and view,
 * then posts message 0 to the Handler. Its owner is expected to call showPopw, which opens a
 * full-screen popup of the record's codes via NumAdapter.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.one.WinRecordBean;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ZhongJiangJiLuAdapter extends BaseAdapter {
	private List<WinRecordBean> list = new ArrayList<WinRecordBean>();
	private Activity activity;
	Handler handler;
	
	private ListView lv;
	PopupWindow pw_num;
	View view;
	/**
	 * Set by a tv_go tap. pwNum reads list.get(index), so showPopw must follow such a tap.
	 */
	int index = -1;
	
	private NumAdapter adapter;
	/**
	 * Overwritten with each bound row's count; the popup heading counts the codes instead.
	 */
	private String enterCount = "";
	
	public ZhongJiangJiLuAdapter(Activity activity, List<WinRecordBean> list,Handler handler) {
		this.activity = activity;
		this.list = list;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
		// A null list yields no rows instead of throwing.
		return list == null ? 0 : list.size();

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
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_zhongjiangjilv, null);
			holde.tv_go = (TextView) convertView.findViewById(R.id.tv_go);
			holde.tv_goods = (TextView) convertView.findViewById(R.id.tv_goods);
			holde.tv_unveiledtime = (TextView) convertView.findViewById(R.id.tv_unveiledtime);
			holde.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holde.tv_raidersno = (TextView) convertView.findViewById(R.id.tv_raidersno);
			holde.img_goods = (ImageView)convertView.findViewById(R.id.img_goods);
			convertView.setTag(holde);
		} else {
			holde = (Holde) convertView.getTag();
		}
		// Runs on every bind, for new and recycled rows alike.
		Tools.addTextViewDownline(holde.tv_go);
		enterCount = list.get(position).getEnterCount();
		holde.tv_num.setText(enterCount);
		holde.tv_raidersno.setText(list.get(position).getRaidersNo());
		holde.tv_unveiledtime.setText("揭晓时间："+list.get(position).getUnveiledTime());
		// Html.fromHtml colours only the "[第N期 ]" prefix red and leaves the title in the default
		// colour.
		holde.tv_goods.setText(Html.fromHtml("<font color=#ca1515>"+"[第"+list.get(position).getEventNo() + "期 ]"+"  </font>"+ list.get(position).getEventTitle()));
		
		Tools.ImageLoaderShow(activity, list.get(position).getPicture(), holde.img_goods);
		
		holde.tv_go.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index = position;
				view = v;
				Message message = new Message();
				message.what = 0;
				message.obj = index;
				handler.sendMessage(message);
			}
		});
		
		// Passes getEventsId as categoryId. finish() removes this screen from the back stack once
		// details is launched.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(activity, OneGoodsDetailsActivity.class);
				intent.putExtra("categoryId", list.get(position).getEventsId());
				intent.putExtra("status", "3");
				activity.startActivity(intent);
				activity.finish();
			}
			
		});

		
		return convertView;

	}

	/**
	 * View holder kept as each row's tag, so recycled rows skip findViewById.
	 */
	class Holde {
		ImageView img_goods;
		TextView tv_num,tv_go,tv_goods,tv_unveiledtime,tv_raidersno;

	}
	/**
	 * Refreshes the rows, then opens the popup on the view saved by the last tv_go tap.
	 */
	public void showPopw() {
			notifyDataSetChanged();
			pwNum(view);
	}
	/**
	 * 弹出popw
	 * @param view
	 */
	public void pwNum(View view) {
		
		final View v = LayoutInflater.from(activity).inflate(R.layout.popw_num, null);
		pw_num = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// Full-screen and focusable; the background drawable lets back or an outside touch dismiss
		// it.
		pw_num.setBackgroundDrawable(new BitmapDrawable());
		
		ArrayList<String> dateList = new ArrayList<String>();
		for (String item : list.get(index).getCodeList()) {
			dateList.add(item);
		}
		TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
		// The heading uses the number of codes, so a record with three codes reads as 3
		// participations.
		tv_num.setText("本期参与了"+dateList.size()+"人次");
		
		NumAdapter adapter = new NumAdapter(activity, dateList);
		lv = (ListView) v.findViewById(R.id.lv);
		lv.setAdapter(adapter);
		
		TextView tv_ok = (TextView) v.findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_num.dismiss();
			}
		});
		// Centred in the window holding the tapped tv_go, with no offset.
		pw_num.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
}
