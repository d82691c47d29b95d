/*
 * Binds purchase records (OngoingOrdersBean) to rows of item_worderjilv, showing either a progress
 * panel or a winner panel depending on the type mode and the record's fields. Tapping a row or its
 * action label opens OneGoodsDetailsActivity for that event with a status extra, unless the record
 * is sold out but not yet drawn. Tapping the codes label saves the row position, count and clicked
 * view in fields and posts message 0 to the supplied Handler. Whoever handles that message is
 * expected to call showPopw, which reads those fields to open a full-screen popup listing the
 * record's codes through NumAdapter.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.one.OngoingOrdersBean;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class WorderJiLuAdapter extends BaseAdapter {
	private List<OngoingOrdersBean> list = new ArrayList<OngoingOrdersBean>();
	private Activity activity;
	/**
	 * Display mode: 0, 1 and 2 choose the branches in getView and in the click handlers. Any other
	 * value leaves visibility as it was in the recycled row and sends no status extra.
	 */
	private int type = 0;
	LinearLayout lay_item;
	Handler handler;
	
	private ListView lv;
	PopupWindow pw_num;
	View view;
	/**
	 * Position of the last row whose tv_see was tapped. It stays -1 until then, and pwNum calls
	 * list.get(index), so showPopw must follow such a tap.
	 */
	int index = -1;
	int  num ;
	
	/**
	 * Participation count of that tapped row, shown in the popup heading.
	 */
	private String enterCount = "";
	private int show = 0;
	
	public WorderJiLuAdapter(Activity activity, List<OngoingOrdersBean> list,int type,Handler handler) {
		this.activity = activity;
		// The caller's list is kept by reference, so changes to it appear after
		// notifyDataSetChanged.
		this.list = list;
		this.type = type;
		this.handler = handler;
	}
	
	@Override
	public int getCount() {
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
	public void setType(int type) {
		this.type = type;
		// Redraws so every visible row re-runs the mode branches in getView.
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		Holde holde;
		// Child views are inflated and looked up only for a new row; recycled rows reuse the Holde
		// stored as the tag.
		if (convertView == null) {
			holde = new Holde();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_worderjilv, null);
			holde.lay_info = (LinearLayout) convertView.findViewById(R.id.lay_info);
			holde.lay_progress = (LinearLayout) convertView.findViewById(R.id.lay_progress);
			holde.lay_chakan = (LinearLayout) convertView.findViewById(R.id.lay_chakan);
			holde.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
			holde.tv_goods = (TextView) convertView.findViewById(R.id.tv_goods);
			holde.tv_see = (TextView) convertView.findViewById(R.id.tv_see);
			holde.line = (View) convertView.findViewById(R.id.line);
			holde.tv_total = (TextView) convertView.findViewById(R.id.tv_total);
			holde.img_goods = (ImageView)convertView.findViewById(R.id.img_goods);
			holde.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			holde.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			holde.tv_total1 = (TextView) convertView.findViewById(R.id.tv_total1);
			holde.tv_num1 = (TextView) convertView.findViewById(R.id.tv_num1);
			holde.tv_winner = (TextView) convertView.findViewById(R.id.tv_winner);
			holde.tv_wincode = (TextView) convertView.findViewById(R.id.tv_wincode);
			holde.tv_winnum = (TextView) convertView.findViewById(R.id.tv_winnum);
			holde.tv_time = (TextView)  convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holde);
		} else {
			holde = (Holde) convertView.getTag();
		}
		Tools.ImageLoaderShow(activity, list.get(position).getPicture(), holde.img_goods);
		holde.tv_total.setText("总需:"+list.get(position).getTotalNeed()+"人次");
		holde.tv_total1.setText("总需:"+list.get(position).getTotalNeed());
		if (list.get(position).getEnterCount() != null) {
			holde.tv_num.setText(list.get(position).getEnterCount());
		}
		holde.tv_num1.setText(list.get(position).getSurplusNeed());
		
		// A schedule such as "35%" is parsed to 35 once the sign is stripped. Otherwise the max
		// becomes totalNeed and progress becomes totalNeed minus surplusNeed, so 100 and 40 give
		// 60 of 100. Integer.valueOf throws on non-numeric text.
		if (list.get(position).getSchedule()!= null) {
			holde.progress.setProgress(Integer.valueOf(list.get(position).getSchedule().replace("%", "")));
		} else {
			if (list.get(position).getSurplusNeed() != null) {
				
				holde.progress.setMax(Integer.valueOf(list.get(position).getTotalNeed()));
				holde.progress.setProgress(Integer.valueOf(list.get(position).getTotalNeed()) - Integer.valueOf(list.get(position).getSurplusNeed()));
			}
		}
		// A winner counts only if it is non-null and not "<null>", "null" or empty. Failing that,
		// a telephone of at least 11 characters is shown masked, and anything else clears the
		// field so a recycled row shows no stale name.
		if (list.get(position).getWinner() != null &&  !list.get(position).getWinner().equals("<null>")&& !list.get(position).getWinner().equals("null") && !list.get(position).getWinner().equals("") ) {
			holde.tv_winner.setText(list.get(position).getWinner());
		} else {
			if (list.get(position).getTelephone() != null && !list.get(position).getTelephone().equals("<null>") && !list.get(position).getTelephone().equals("null") && list.get(position).getTelephone().length() >= 11 ) {
				
				// For an 11-digit number this keeps the first three and last four digits, with
				// five stars between.
				String tel = list.get(position).getTelephone().toString();
				// mask the middle digits of the phone number
				String str = tel.substring(0, 3) + "*****" + tel.substring(7);
				holde.tv_winner.setText(str);
			} else {
				holde.tv_winner.setText("");
			}
		}
		
		holde.tv_wincode.setText(list.get(position).getRaidersNo());
		holde.tv_winnum.setText(list.get(position).getWenterCount());
		holde.tv_time.setText("揭晓时间 :"+list.get(position).getUnveiledTime());

		Tools.addTextViewDownline(holde.tv_see);
		// The prefix "[第" + eventNo + "期]" is 4 + eventNo.length() characters; eventNo "12" gives
		// "[第12期]" of 6, exactly the range coloured below.
		holde.tv_goods.setText("["+"第"+list.get(position).getEventNo()+"期]"+list.get(position).getEventTitle());
		SpannableStringBuilder builder = new SpannableStringBuilder(holde.tv_goods.getText().toString());//设置颜色
		builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.title_color)), 0, 4+list.get(position).getEventNo().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holde.tv_goods.setText(builder);
		
		// Type 0 decides per record: a non-null, non-empty winner gets the winner panel, otherwise
		// the progress panel with an action label.
		if (type == 0) {
			//全部
			if (list.get(position).getWinner() != null && !list.get(position).getWinner().equals("")) {
				holde.line.setVisibility(View.GONE);
				holde.lay_info.setVisibility(View.VISIBLE);
				holde.lay_progress.setVisibility(View.GONE);
				
			} else {
				// surplusNeed "0" means sold out and awaiting the draw; the same test in the click
				// handlers makes such rows do nothing when tapped.
				if ("0".equals(list.get(position).getSurplusNeed())) {
					holde.tv_ok.setText("等待揭奖");
				} else {
					holde.tv_ok.setText("跟买");
				}
				holde.lay_info.setVisibility(View.GONE);
				holde.lay_progress.setVisibility(View.VISIBLE);
				holde.line.setVisibility(View.VISIBLE);
				holde.tv_total.setVisibility(View.INVISIBLE);
			}
		} else if (type == 1){
			//进行中
			if ("0".equals(list.get(position).getSurplusNeed())) {
				holde.tv_ok.setText("等待揭奖");
			} else {
				holde.tv_ok.setText("追加");
			}
			holde.lay_info.setVisibility(View.GONE);
			holde.lay_progress.setVisibility(View.VISIBLE);
			holde.line.setVisibility(View.VISIBLE);
			holde.tv_total.setVisibility(View.INVISIBLE);
		} else if (type == 2) {
			//已揭晓
			holde.tv_total.setVisibility(View.VISIBLE);
			holde.line.setVisibility(View.GONE);
			holde.lay_info.setVisibility(View.VISIBLE);
			holde.lay_progress.setVisibility(View.GONE);
			
		}
		
		// The popup is not opened here. Position, count and view are saved instead, because
		// showPopw later needs view as the popup anchor.
		holde.tv_see.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					enterCount = (list.get(position)).getEnterCount();
					index = position;
					view = v;
					Message message = new Message();
					message.what = 0;
					message.obj = index;
					handler.sendMessage(message);
				}
			});
		
		holde.tv_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(activity, OneGoodsDetailsActivity.class);
				// Status "3" goes with records that have a winner or with type 2, and "1" with
				// open records. Sold-out, undrawn rows return before startActivity.
				if (type == 0) {
					//全部
					if (list.get(position).getWinner() != null && !list.get(position).getWinner().equals("")) {
						it.putExtra("status", "3");
					} else {
						if ("0".equals(list.get(position).getSurplusNeed())) {
							return;
						} else {
							it.putExtra("status", "1");
						}
					}
				} else if (type == 1){
					//进行中
					if ("0".equals(list.get(position).getSurplusNeed())) {
						return;
					} else {
						it.putExtra("status", "1");
					}
				} else if (type == 2) {
					//已揭晓
					it.putExtra("status", "3");
				}
				it.putExtra("categoryId", list.get(position).getEventId());
				activity.startActivity(it);
			}
		});
		
		// Same routing as tv_ok, so a tap anywhere on the row acts like the action label.
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(activity, OneGoodsDetailsActivity.class);
				if (type == 0) {
					//全部
					if (list.get(position).getWinner() != null && !list.get(position).getWinner().equals("")) {
						it.putExtra("status", "3");
					} else {
						if ("0".equals(list.get(position).getSurplusNeed())) {
							return;
						} else {
							
							it.putExtra("status", "1");
						}
					}
				} else if (type == 1){
					//进行中
					if ("0".equals(list.get(position).getSurplusNeed())) {
						return;
					} else {
						it.putExtra("status", "1");
					}
				} else if (type == 2) {
					//已揭晓
					it.putExtra("status", "3");
				}
				it.putExtra("categoryId", list.get(position).getEventId());
				activity.startActivity(it);
			}
		});
		
		return convertView;

	}
	class Holde {
		ImageView img_goods;
		TextView tv_see,tv_ok,tv_goods;
		LinearLayout lay_chakan;
		TextView tv_total;
		View line;
		LinearLayout lay_info;//中奖信息
		LinearLayout lay_progress;//进度条
		TextView tv_num;//参与人次
		ProgressBar progress;//进度
		TextView tv_total1;//总次数
		TextView tv_num1;//剩余数量
		TextView  tv_winner,tv_wincode,tv_winnum,tv_time;//中奖信息
	}
	/**
	 * Refreshes the rows, then opens the codes popup anchored on the view saved by the last tv_see
	 * tap.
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
		// Full-screen and focusable. The background drawable lets back or an outside touch dismiss
		// it, as well as tv_ok.
		pw_num = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw_num.setBackgroundDrawable(new BitmapDrawable());
		
		// Copies the tapped record's codes into a new list for NumAdapter; the loop throws if
		// getCodeList returns null.
		ArrayList<String> dateList = new ArrayList<String>();
		for (String item : list.get(index).getCodeList()) {
			dateList.add(item);
		}
		TextView tv_num = (TextView) v.findViewById(R.id.tv_num);
		tv_num.setText("本期参与了"+enterCount+"人次");
		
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
		// Gravity.CENTER with zero offsets centres the popup in the window holding the anchor
		// view.
		pw_num.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	
}
