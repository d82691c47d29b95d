/*
 * Lists red packets, one row per RedPacketBean, in two modes chosen by the constructor's type.
 * Type 1 shows each packet with a link into a play screen; any other value shows packets with an
 * expired or used stamp and greyed text. getView reuses item_myhongbao views through the Holde
 * tag, builds the usage text from the packet's counts, and binds the link to open
 * MiaoKaiDuoBaoActivity or OneHomeActivity and then close the host screen.
 */
package com.alvatix.taotumall.adapter;

import MySharedPreference.RedPacketBean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.one.one.MiaoKaiDuoBaoActivity;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class MyHongBaoAdapter extends BaseAdapter {
	private Activity activity;
	private List<RedPacketBean> list = new ArrayList<RedPacketBean>();
	/**
	 * 1 selects the active-packet layout in getView; any other value selects the expired or used
	 * layout.
	 */
	private int type = 1;

	public MyHongBaoAdapter(Activity activity, List<RedPacketBean> list, int type) {
		this.activity = activity;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of failing.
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
					R.layout.item_myhongbao, null);
			holde.lay_root = (LinearLayout) convertView.findViewById(R.id.lay_root);
			holde.lay_has = (LinearLayout) convertView.findViewById(R.id.lay_has);
			holde.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holde.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holde.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holde.tv_go = (TextView) convertView.findViewById(R.id.tv_go);
			holde.img_has = (ImageView) convertView.findViewById(R.id.img_has);
			holde.tv_uesedAmount = (TextView) convertView.findViewById(R.id.tv_uesedAmount);
			convertView.setTag(holde);
		} else {
			holde = (Holde) convertView.getTag();
		}
		Tools.addTextViewDownline(holde.tv_go);
		holde.lay_has.setVisibility(View.GONE);
		// Counts and expiry are read with toString(), so every packet needs non-null values for
		// them.
		String ShouldCount = list.get(position).getShouldCount().toString();
		String enterCount = list.get(position).getEnterCount().toString();
		String expireDate = list.get(position).getExpireDate().toString();
		holde.tv_name.setText(list.get(position).getTitle());
		
		// Packet type "2" gets a fixed recharge message; "3" and every other type show
		// participation progress, e.g. ShouldCount 10 and enterCount 3 give 参与达到10人次可用(3/10).
		if(list.get(position).getType().equals("2")){
			holde.tv_num.setText("充值红包直接可用");
		}else if(list.get(position).getType().equals("3")){
			holde.tv_num.setText("参与达到"+ShouldCount+"人次可用("+enterCount+"/"+ShouldCount+")");
		}else{
			holde.tv_num.setText("参与达到"+ShouldCount+"人次可用("+enterCount+"/"+ShouldCount+")");
		}
		holde.tv_time.setText(expireDate);
		// Active mode hides the stamp and shows the link; packets of type "0" get the newcomer
		// text, all others the try-your-luck text.
		if (type == 1) {
			holde.img_has.setVisibility(View.GONE);
			holde.tv_go.setVisibility(View.VISIBLE);
			if(list.get(position).getType().toString().equals("0")){
				holde.tv_go.setText("去新手村<<");
			}else {
				holde.tv_go.setText("试试手气<<");
			}
			
		} else {
			// Expired takes precedence over used; the null check lets packets without an expiry
			// flag fall through to the used check.
			if (list.get(position).getWhetherExpired() != null
					&&list.get(position).getWhetherExpired().equals("1")) {
				holde.img_has.setImageResource(R.drawable.sign_red_overdue);
			} else if (list.get(position).getWhetherUsed().toString().equals("1")) {
				holde.img_has.setImageResource(R.drawable.sign_red_used);
			}
			holde.img_has.setVisibility(View.VISIBLE);
			holde.tv_go.setVisibility(View.GONE);
			// A drawable passed to setCompoundDrawables needs explicit bounds, so they are set to
			// its minimum size before it is placed left of the name.
			Drawable tvleft = activity.getResources().getDrawable(R.drawable.icon_red_packet_no);
			tvleft.setBounds(0, 0, tvleft.getMinimumWidth(), tvleft.getMinimumHeight());
			holde.tv_name.setCompoundDrawables(tvleft, null, null, null);
			holde.tv_name.setTextColor(activity.getResources().getColor(R.color.texthint_color));
			holde.tv_num.setTextColor(activity.getResources().getColor(R.color.texthint_color));
			holde.tv_time.setTextColor(activity.getResources().getColor(R.color.texthint_color));
		}

		// The listener reads the packet at click time by the captured position; both branches
		// finish the host activity after launching, so the packet list leaves the back stack.
		holde.tv_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.get(position).getType().toString().equals("0")) {
					Intent it = new Intent(activity,MiaoKaiDuoBaoActivity.class);
					// The "type" extra is an int here, 0 for the newcomer screen and 1 below.
					it.putExtra("type", 0);
					activity.startActivity(it);
					activity.finish();
				} else {
					Intent it = new Intent(activity,OneHomeActivity.class);
					it.putExtra("type", 1);
					activity.startActivity(it);
					activity.finish();
				}
			}
		});
		return convertView;
	}

	/**
	 * Cached row views, stored as the row view's tag.
	 */
	private class Holde {
		LinearLayout lay_root;//父布局
		LinearLayout lay_has;
		
		TextView tv_line;
		TextView tv_name;
		TextView tv_num;
		TextView tv_time;
		TextView tv_go;

		ImageView img_has;
		TextView tv_uesedAmount;

	}

}
