/*
 * Shows a list of HomePageGoodsBean items as a two-column grid, where each list row holds two
 * consecutive items and the row count is half the list size rounded up. getView binds item 2n to
 * the left cell and item 2n+1 to the right cell, and hides the right cell when the list length is
 * odd. Tapping a cell opens OneGoodsDetailsActivity for that item. Tapping its buy button calls
 * nowBuy, which opens a full-screen popup for editing a quantity; that quantity is kept in the
 * shared field num. On confirm, addGoods posts the quantity to the cart endpoint, and the type
 * given at construction decides how the host screen is told of a successful add.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.HomePageGoodsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.one.one.MiaoKaiDuoBaoActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OneHomeAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's own list reference, so later
	 * changes the caller makes to that list appear on the next bind.
	 */
	private List<HomePageGoodsBean> date = new ArrayList<HomePageGoodsBean>();
	private Activity activity;
	/**
	 * These popup widgets are rebound each time nowBuy runs, and the popup's listeners read them
	 * when clicked, so they always refer to the most recently opened popup.
	 */
	private PopupWindow pw_buy;
	private EditText et_num;
	private TextView tv_5, tv_10, tv_50, tv_all, tv_fee;
	/***************
	 * type:判断从哪个界面调用了该adapter
	 */
	private int type = 0;
	/**
	 * Quantity chosen in the popup, shared by the minus, plus, preset and confirm listeners and by
	 * the text watcher. Each nowBuy call sets it again before the popup appears.
	 */
	private int num = 1;
	private int surplusNeed;

	/**
	 * type is compared only in addGoods: the value 2 sends an EventBus MsgEvent, and any other
	 * value makes addGoods cast activity to MiaoKaiDuoBaoActivity.
	 */
	public OneHomeAdapter(Activity activity, List<HomePageGoodsBean> date, int type) {
		this.activity = activity;
		this.date = date;
		this.type = type;
	}

	@Override
	public int getCount() {
		// Row count is the item count halved and rounded up: 5 items gives 5/2 + 1 = 3 rows, 4
		// items gives 2 rows, and a null list gives 0 rows, so getView is never called on a null
		// list.
		return date == null ? 0 : date.size() % 2 == 0 ? date.size() / 2 : date.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed row position rather than a bean, because one row stands for two beans.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row position maps to a pair of list indices: row 2 shows items 4 and 5. index2 can equal
		// date.size() on the last row of an odd-length list, and the check further down handles
		// that case.
		final int index1 = position * 2;
		final int index2 = (position * 2) + 1;
		System.out.println(">>>>>>" + index1);
		System.out.println(">>>>>>" + index2);
		Holder holder;
		// View-holder reuse: a recycled row keeps the visibility and badges of whatever it showed
		// before, so every branch below must set them again for the current items.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_one_home, null);
			holder.img_pic1 = (ImageView) convertView.findViewById(R.id.img_pic1);
			holder.img_pic2 = (ImageView) convertView.findViewById(R.id.img_pic2);

			holder.tv_ok1 = (TextView) convertView.findViewById(R.id.tv_ok1);
			holder.tv_ok2 = (TextView) convertView.findViewById(R.id.tv_ok2);
			holder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
			holder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
			holder.tv_totalneed1 = (TextView) convertView.findViewById(R.id.tv_totalneed1);
			holder.tv_totalneed2 = (TextView) convertView.findViewById(R.id.tv_totalneed2);
			holder.tv_progress1 = (TextView) convertView.findViewById(R.id.tv_progress1);
			holder.tv_progress2 = (TextView) convertView.findViewById(R.id.tv_progress2);
			holder.tv_num1 = (TextView) convertView.findViewById(R.id.tv_num1);
			holder.tv_num2 = (TextView) convertView.findViewById(R.id.tv_num2);
			holder.img11 = (ImageView) convertView.findViewById(R.id.img11);
			holder.img12 = (ImageView) convertView.findViewById(R.id.img12);
			holder.img21 = (ImageView) convertView.findViewById(R.id.img21);
			holder.img22 = (ImageView) convertView.findViewById(R.id.img22);
			holder.lay_root1 = (LinearLayout) convertView.findViewById(R.id.lay_1);
			holder.lay_root2 = (LinearLayout) convertView.findViewById(R.id.lay_2);
			holder.progress1 = (ProgressBar) convertView.findViewById(R.id.progress1);
			holder.progress2 = (ProgressBar) convertView.findViewById(R.id.progress2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 按屏幕宽度设置图片的高度
		int width = Math.round((Tools.getScreenWidth(activity) - Tools.dip2px(activity, 30)) / 3);
		// The image height is one third of the screen width minus 30dp, as computed by Tools; if
		// the helpers return 1080 and 90, the height is 330. Both pictures get the same
		// LayoutParams object.
		ViewGroup.LayoutParams lp = holder.img_pic1.getLayoutParams();
		lp.height = width;
		holder.img_pic1.setLayoutParams(lp);
		holder.img_pic2.setLayoutParams(lp);
		// Badges for the left item. For type "2", img12 is hidden and img11 can show only the
		// ten-yuan badge. For other types, img11 shows the novice ("0") or open ("1") badge and
		// img12 shows the ten-yuan badge. A one-yuan flag hides the badge it would use. getType()
		// must not be null here.
		if (date.get(index1).getType().equals("2")) {
			holder.img12.setVisibility(View.GONE);
			if ((date.get(index1).getOneYuan() != null && date.get(index1).getOneYuan().equals("Y")) || (date.get(index1).getOneYuanGeneral() != null && date.get(index1).getOneYuanGeneral().equals("Y"))) {
				holder.img11.setImageResource(R.drawable.sign_one_product);
				holder.img11.setVisibility(View.GONE);
			} else if ((date.get(index1).getTenYuan() != null && date.get(index1).getTenYuan().equals("Y")) || (date.get(index1).getTenYuanGeneral() != null && date.get(index1).getTenYuanGeneral().equals("Y"))) {
				holder.img11.setImageResource(R.drawable.sign_tenyuan_product);
			} else
				holder.img11.setVisibility(View.GONE);
		} else {
			holder.img11.setVisibility(View.VISIBLE);
			holder.img12.setVisibility(View.VISIBLE);

			if (date.get(index1).getType().equals("0"))
				holder.img11.setImageResource(R.drawable.sign_novice_product);
			else if (date.get(index1).getType().equals("1"))
				holder.img11.setImageResource(R.drawable.sign_open_product);
			if ((date.get(index1).getOneYuan() != null && date.get(index1).getOneYuan().equals("Y")) || (date.get(index1).getOneYuanGeneral() != null && date.get(index1).getOneYuanGeneral().equals("Y"))){
				holder.img12.setImageResource(R.drawable.sign_one_product);
				holder.img12.setVisibility(View.GONE);
			}
			else if ((date.get(index1).getTenYuan() != null && date.get(index1).getTenYuan().equals("Y")) || (date.get(index1).getTenYuanGeneral() != null && date.get(index1).getTenYuanGeneral().equals("Y")))
				holder.img12.setImageResource(R.drawable.sign_tenyuan_product);
			else
				holder.img12.setVisibility(View.GONE);
		}
		holder.lay_root1.setVisibility(View.VISIBLE);
		holder.tv_title1.setText(date.get(index1).getEventsTitle());
		holder.tv_totalneed1.setText(date.get(index1).getTotalNeed());
		// Any "-" in the schedule shows 0%. Otherwise a value like "45%" is shown as is, and its
		// "%" is stripped to give progress 45; any other non-numeric text would throw
		// NumberFormatException.
		if (date.get(index1).getSchedule().contains("-")) {
			holder.tv_progress1.setText("开奖进度 0%");
			holder.progress1.setProgress(0);
		} else {
			holder.tv_progress1.setText("开奖进度" + date.get(index1).getSchedule());
			holder.progress1.setProgress(Integer.valueOf(date.get(index1).getSchedule().replace("%", "")));
		}
		// Remaining shares are shown as the raw string from the bean; nowBuy later parses the same
		// string as an integer.
		holder.tv_num1.setText(date.get(index1).getSurplusNeed());
		// 显示图片
		Tools.ImageLoaderShow(activity, date.get(index1).getPicture(), holder.img_pic1);

		// On the last row of an odd-length list the right cell is made INVISIBLE rather than GONE,
		// so it still takes up its space and the left cell keeps half the width.
		if (index2 >= date.size()) {
			holder.lay_root2.setVisibility(View.INVISIBLE);
		} else {
			if (date.get(index2).getType().equals("2")) {
				holder.img22.setVisibility(View.GONE);
				if ((date.get(index2).getOneYuan() != null && date.get(index2).getOneYuan().equals("Y")) || (date.get(index2).getOneYuanGeneral() != null && date.get(index2).getOneYuanGeneral().equals("Y"))) {
					holder.img21.setImageResource(R.drawable.sign_one_product);
					holder.img21.setVisibility(View.GONE);
				} else if ((date.get(index2).getTenYuan() != null && date.get(index2).getTenYuan().equals("Y")) || (date.get(index2).getTenYuanGeneral() != null && date.get(index2).getTenYuanGeneral().equals("Y"))) {
					holder.img21.setVisibility(View.VISIBLE);
					holder.img21.setImageResource(R.drawable.sign_tenyuan_product);
				} else
					holder.img21.setVisibility(View.GONE);
			} else {
				holder.img21.setVisibility(View.VISIBLE);
				holder.img22.setVisibility(View.VISIBLE);

				if (date.get(index2).getType().equals("0"))
					holder.img21.setImageResource(R.drawable.sign_novice_product);
				else if (date.get(index2).getType().equals("1"))
					holder.img21.setImageResource(R.drawable.sign_open_product);
				if ((date.get(index2).getOneYuan() != null && date.get(index2).getOneYuan().equals("Y")) || (date.get(index2).getOneYuanGeneral() != null && date.get(index2).getOneYuanGeneral().equals("Y"))){
					holder.img22.setImageResource(R.drawable.sign_one_product);
					holder.img22.setVisibility(View.GONE);
				}else if ((date.get(index2).getTenYuan() != null && date.get(index2).getTenYuan().equals("Y")) || (date.get(index2).getTenYuanGeneral() != null && date.get(index2).getTenYuanGeneral().equals("Y"))){
					holder.img22.setVisibility(View.VISIBLE);
					holder.img22.setImageResource(R.drawable.sign_tenyuan_product);
				}
				else
					holder.img22.setVisibility(View.GONE);
			}

			// The cell is made visible again because a recycled row may have been hidden by the
			// odd-length case above.
			holder.lay_root2.setVisibility(View.VISIBLE);
			holder.tv_title2.setText(date.get(index2).getEventsTitle());
			holder.tv_totalneed2.setText(date.get(index2).getTotalNeed());
			if (date.get(index2).getSchedule().contains("-")) {
				holder.tv_progress2.setText("开奖进度 0%");
				holder.progress2.setProgress(0);
			} else {
				holder.tv_progress2.setText("开奖进度" + date.get(index2).getSchedule());
				holder.progress2.setProgress(Integer.valueOf(date.get(index2).getSchedule().replace("%", "")));
			}
			holder.tv_num2.setText(date.get(index2).getSurplusNeed());
			// 显示图片
			Tools.ImageLoaderShow(activity, date.get(index2).getPicture(), holder.img_pic2);
		}
		// Listeners are set on every bind so they capture this row's index1 and index2; otherwise
		// a recycled row would keep acting on the indices of the items it showed before.
		holder.tv_ok1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出选数量窗口
				nowBuy(v, index1);
				System.out.println(">>>index1>>" + index1);
			}
		});
		holder.tv_ok2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 弹出选数量窗口
				nowBuy(v, index2);
				System.out.println(">>>index2>>" + index2);
			}
		});
		holder.lay_root1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The details screen gets the bean's getId() as "categoryId"; addGoods sends that
				// same id as "eventsId".
				Intent it = new Intent(activity, OneGoodsDetailsActivity.class);
				it.putExtra("status", "1");
				it.putExtra("categoryId", date.get(index1).getId());
				activity.startActivity(it);
			}
		});
		holder.lay_root2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(activity, OneGoodsDetailsActivity.class);
				it.putExtra("status", "1");
				it.putExtra("categoryId", date.get(index2).getId());
				activity.startActivity(it);
			}
		});
		return convertView;
	}


	/**
	 * Caches the views of both cells of one row: fields ending in 1 belong to the left item and
	 * fields ending in 2 to the right item. img11 and img12 are the left cell's two badges, and
	 * img21 and img22 are the right cell's.
	 */
	private class Holder {
		ImageView img_pic1, img_pic2;// 图片
		TextView tv_ok1, tv_ok2;// 立即参与
		TextView tv_title1, tv_title2;// 商品标题
		TextView tv_totalneed1, tv_totalneed2;// 总需
		TextView tv_progress1, tv_progress2;// 进度
		TextView tv_num1, tv_num2;// 剩余份数
		ImageView img11, img12, img21, img22;
		LinearLayout lay_root1,lay_root2;
		ProgressBar progress1,progress2;
	}

	/**
	 * 立即购买
	 */
	private void nowBuy(View view, final int pos) {
		// Builds a new popup on every call. The focusable flag lets the EditText take keyboard
		// input, and the background drawable is what lets an outside tap or the back key dismiss
		// the popup on older platform versions.
		View v = LayoutInflater.from(activity).inflate(R.layout.pw_one_nowbuy, null);
		pw_buy = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw_buy.setBackgroundDrawable(new BitmapDrawable());
		et_num = (EditText) v.findViewById(R.id.et_num);
		tv_5 = (TextView) v.findViewById(R.id.tv_5);
		tv_10 = (TextView) v.findViewById(R.id.tv_10);
		tv_50 = (TextView) v.findViewById(R.id.tv_50);
		tv_all = (TextView) v.findViewById(R.id.tv_all);
		tv_fee = (TextView) v.findViewById(R.id.tv_fee);
		// 剩余应需
		final String surplusNeed = date.get(pos).getSurplusNeed();
		System.out.println(">>>pos>>>>" + pos);
		// The starting quantity is the smaller of the remaining shares and 10: 7 remaining starts
		// at 7, and 30 remaining starts at 10. surplusNeed must parse as an integer, or this
		// throws.
		if (Integer.valueOf(surplusNeed) < 10) {
			num = Integer.valueOf(surplusNeed);
			et_num.setText(surplusNeed);
			tv_fee.setText(surplusNeed + "元");
		} else {
			num = 10;
			et_num.setText("10");
			tv_fee.setText("10元");
		}
		// 快捷数量按钮文字
		if ((date.get(pos).getTenYuan() != null && date.get(pos).getTenYuan().equals("Y")) || (date.get(pos).getTenYuanGeneral() != null && date.get(pos).getTenYuanGeneral().equals("Y"))) {
			// The preset labels are 10/20/30 for ten-yuan items and 1/5/20 otherwise, whatever the
			// view ids suggest; the preset click handlers below set these same values.
			tv_5.setText("10");
			tv_10.setText("20");
			tv_50.setText("30");
		} else {
			tv_5.setText("1");
			tv_10.setText("5");
			tv_50.setText("20");
		}
		// 减
		v.findViewById(R.id.img_subtract).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The current text is read first so that a typed value counts. Ten-yuan items step
				// down by 10 with a floor of 10 (25 becomes 15, 15 becomes 10); other items step
				// down by 1 with a floor of 1. Setting the text also runs the watcher, which
				// updates the preset highlight.
				if (!"".equals(et_num.getText().toString()))
					num = Integer.parseInt(et_num.getText().toString());
				if((date.get(pos).getTenYuan() != null && date.get(pos).getTenYuan().equals("Y")) || (date.get(pos).getTenYuanGeneral() != null && date.get(pos).getTenYuanGeneral().equals("Y")))
				{
					if ( num > 19) 
						num -= 10;
					else
						num = 10;
				}
				else
				{
					if (num > 1) 
						num -= 1;
					else 
						num = 1;
				}
				et_num.setText("" + num);
				tv_fee.setText(num + "元");
			}
		});
		// 加
		v.findViewById(R.id.img_add).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No upper bound is applied here. The watcher caps the value when setText fires:
				// with 25 remaining, a ten-yuan step from 20 to 30 ends up as 25.
				if((date.get(pos).getTenYuan() != null && date.get(pos).getTenYuan().equals("Y")) || (date.get(pos).getTenYuanGeneral() != null && date.get(pos).getTenYuanGeneral().equals("Y")))
					num = ("".equals(et_num.getText().toString()) ? num : Integer.parseInt(et_num.getText().toString())) + 10;
				else
				{
					num = "".equals(et_num.getText().toString()) ? num : Integer.parseInt(et_num.getText().toString());
					   num += 1;
				}
				et_num.setText("" + num);
				tv_fee.setText(num + "元");
			}
		});
		// 选定固定值，下面方法相同
		tv_5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Presets set a fixed quantity, which the watcher caps at the remaining shares if
				// it is too large.
				if((date.get(pos).getTenYuan() != null && date.get(pos).getTenYuan().equals("Y")) || (date.get(pos).getTenYuanGeneral() != null && date.get(pos).getTenYuanGeneral().equals("Y")))
					num = 10;
				else
					num = 1;
				et_num.setText("" + num);
				tv_fee.setText(num + "元");
			}
		});
		tv_10.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if((date.get(pos).getTenYuan() != null && date.get(pos).getTenYuan().equals("Y")) || (date.get(pos).getTenYuanGeneral() != null && date.get(pos).getTenYuanGeneral().equals("Y")))
					num = 20;
				else
					num = 5;
				et_num.setText("" + num);
				tv_fee.setText(num + "元");
			}
		});
		tv_50.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if((date.get(pos).getTenYuan() != null && date.get(pos).getTenYuan().equals("Y")) || (date.get(pos).getTenYuanGeneral() != null && date.get(pos).getTenYuanGeneral().equals("Y")))
					num = 30;
				else
					num = 20;
				et_num.setText("" + num);
				tv_fee.setText(num + "元");
			}
		});
		tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "All" buys every remaining share; this is the only quick choice taken from the
				// item's data.
				num = Integer.valueOf(surplusNeed);
				et_num.setText(surplusNeed);
				tv_fee.setText(surplusNeed + "元");
			}
		});
		// 编辑框文字改变监听
		et_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 处理数
				if (!"".equals(s.toString())) {
					// Empty text leaves num unchanged. A value above the remaining shares is
					// replaced, and the setText call inside this watcher runs afterTextChanged
					// once more with the capped text, which passes the check the second time.
					num = Integer.valueOf(s.toString());
					if (Integer.valueOf(s.toString()) > Integer.valueOf(surplusNeed)) {
						num = Integer.valueOf(surplusNeed);
						et_num.setText(surplusNeed);
					}
				}
				// 按钮状态
				if((date.get(pos).getTenYuan() != null && date.get(pos).getTenYuan().equals("Y")) || (date.get(pos).getTenYuanGeneral() != null && date.get(pos).getTenYuanGeneral().equals("Y")))
				{
					// Presets are checked before the remaining count, so if 20 remain and 20 is
					// entered, the 20 button is highlighted, not "all". A value that matches
					// nothing falls to the else branch, which shows all four buttons as
					// unselected.
					if (num == 10)
						select(tv_5, tv_10, tv_50, tv_all);
					else if (num == 20)
						select(tv_10, tv_5, tv_50, tv_all);
					else if (num == 30)
						select(tv_50, tv_10, tv_5, tv_all);
					else if (num == Integer.valueOf(surplusNeed))
						select(tv_all, tv_10, tv_50, tv_5);
					else {
						// Same styling that select gives its last three arguments, applied here to
						// all four buttons.
						tv_5.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_5.setBackgroundResource(R.drawable.shape_sousuo);
						tv_10.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_10.setBackgroundResource(R.drawable.shape_sousuo);
						tv_50.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_50.setBackgroundResource(R.drawable.shape_sousuo);
						tv_all.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_all.setBackgroundResource(R.drawable.shape_sousuo);
					}
				}
				else
				{
					if (num == 1)
						select(tv_5, tv_10, tv_50, tv_all);
					else if (num == 5)
						select(tv_10, tv_5, tv_50, tv_all);
					else if (num == 20)
						select(tv_50, tv_10, tv_5, tv_all);
					else if (num == Integer.valueOf(surplusNeed))
						select(tv_all, tv_10, tv_50, tv_5);
					else {
						tv_5.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_5.setBackgroundResource(R.drawable.shape_sousuo);
						tv_10.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_10.setBackgroundResource(R.drawable.shape_sousuo);
						tv_50.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_50.setBackgroundResource(R.drawable.shape_sousuo);
						tv_all.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_all.setBackgroundResource(R.drawable.shape_sousuo);
					}
				}
				// The fee is one yuan per share, taken from the text: 30 shares shows "30元".
				tv_fee.setText(et_num.getText().toString() + "元");
			}

		});
		// 取消
		v.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only dismisses the popup; num keeps its value until the next nowBuy call
				// resets it.
				pw_buy.dismiss();
			}
		});
		// 确定
		v.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored memberId of "-1" (the default) counts as not logged in: the login
				// screen opens and the popup is still dismissed below.
				if (MySharedPreference_2.get("memberId", "-1", activity).equals("-1")) {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				} else {
					// An empty field becomes 1, so addGoods, which reads the text, always sends a
					// number.
					if ("".equals(et_num.getText().toString())) {
						num = 1;
						et_num.setText("1");
					}
					// Too many shares shows a toast and dismisses the popup. Ten-yuan items must
					// be bought in multiples of 10: 25 is rejected and the early return keeps the
					// popup open for correction, while 30 is added.
					if (num > Integer.valueOf(surplusNeed))
						Toast.makeText(activity, "剩余库存不足", Toast.LENGTH_SHORT).show();
					else if((date.get(pos).getTenYuan() != null && date.get(pos).getTenYuan().equals("Y")) || (date.get(pos).getTenYuanGeneral() != null && date.get(pos).getTenYuanGeneral().equals("Y"))){
						if (num % 10 != 0) {
							Toast.makeText(activity, "本商品需购买10的整数倍", Toast.LENGTH_SHORT).show();
							// 数量不合规时保留弹窗
							return;
						} else
							// 加入购物车
							addGoods(pos);
					} else {
							// 加入购物车
							addGoods(pos);
					}
				}
				// Reached on every path except the multiple-of-10 rejection.
				pw_buy.dismiss();
			}
		});
		// Resize mode lets the popup shrink when the keyboard opens, so the quantity field stays
		// visible.
		pw_buy.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
		pw_buy.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Highlights the first button with white text and the selected shape, and resets the other
	 * three to the normal color and shape; the order of the last three arguments does not matter.
	 */
	public void select(TextView tv_1, TextView tv_2, TextView tv_3, TextView tv_4) {
		tv_1.setTextColor(activity.getResources().getColor(R.color.white));
		tv_1.setBackgroundResource(R.drawable.shape_login);
		tv_2.setTextColor(activity.getResources().getColor(R.color.text_color));
		tv_2.setBackgroundResource(R.drawable.shape_sousuo);
		tv_3.setTextColor(activity.getResources().getColor(R.color.text_color));
		tv_3.setBackgroundResource(R.drawable.shape_sousuo);
		tv_4.setTextColor(activity.getResources().getColor(R.color.text_color));
		tv_4.setBackgroundResource(R.drawable.shape_sousuo);
	}

	// 加入购物车
	public void addGoods(final int selectpos) {
		System.out.println(">>>selectpos>" + selectpos);
		// Posts the stored memberId, the event id, the goods id and the quantity text from et_num.
		// The quantity comes from the field, not from num, so it must hold the confirmed value
		// when this is called.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", activity));
		params.add("eventsId", date.get(selectpos).getId());
		params.add("goodsId", date.get(selectpos).getGoodsId());
		params.add("buyCount", et_num.getText().toString());
		System.out.println("-----Category-----" + AppConfig.DB_URL + "op_addGoodsInCart?" + params);
		asyncHttpClient.post(AppConfig.DB_URL + "op_addGoodsInCart?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				JSONObject json;
				try {
					json = new JSONObject(result);
					// A missing "success" or "msg" key throws JSONException, which is only
					// printed, so the user sees no toast in that case.
					if (json.getBoolean("success")) {
						Toast.makeText(activity, "加入成功", Toast.LENGTH_SHORT).show();
						// With any type other than 2, the host activity must be a
						// MiaoKaiDuoBaoActivity, because it is cast and message 1 is sent to its
						// handler. Type 2 screens are told through an EventBus MsgEvent("1")
						// instead.
						if (type != 2)
							((MiaoKaiDuoBaoActivity) activity).getHandler().sendEmptyMessage(1);
						else
							EventBus.getDefault().post(new MsgEvent("1"));
					} else {
						Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Any HTTP failure shows the same busy-server toast; the popup has already been
				// dismissed by then.
				Toast.makeText(activity, "服务器繁忙，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
