/*
 * Fills each row of a prize list and routes the row's buttons to follow-up screens or popups.
 * getView picks a title, a lucky-number line and up to two action labels from the constructor's
 * type and the row position. Click handlers then branch on the label text on screen, so those
 * strings also act as action keys. The top-up label opens pwChongZhi, whose confirm button calls
 * haspwd; the server reply either opens SetMiMaActivity or shows the six-digit password popup from
 * PopwMM. getKaMi shows a two-step popup that ends at ECardActivity.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.SetMiMaActivity;
import com.alvatix.taotumall.one.five.ECardActivity;
import com.alvatix.taotumall.one.five.FaHuoSuccessActivity;
import com.alvatix.taotumall.one.five.OneFaHuoActivity;
import com.alvatix.taotumall.one.five.OneWuLiuActivity;
import com.alvatix.taotumall.one.five.PhoneCZActivity;
import com.alvatix.taotumall.one.five.ShaiDanGuiZeActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row count comes from the list, but the text and buttons of each row come from type and position,
 * not from the BaoKuBean items.
 */
public class MyBaoKuAdapter extends BaseAdapter {

	/**
	 * Only used for getCount here; a null list yields zero rows instead of a NullPointerException.
	 */
	private List<BaoKuBean> list = new ArrayList<BaoKuBean>();
	private Activity activity;
	/**
	 * Selects the row scheme: 0 and 2 vary the row by position, while 1 and 3 give every row the
	 * same content.
	 */
	private int type = 0;

	public MyBaoKuAdapter(Activity activity, List<BaoKuBean> list, int type) {
		this.activity = activity;
		this.list = list;
		this.type = type;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Returns the position boxed as an Integer, not a BaoKuBean, so callers casting getItem to the
	 * bean would fail.
	 */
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

		// Holder pattern: views are inflated and looked up once per recycled row, then read back
		// from the tag on reuse.
		Holder holder = null;

		if (convertView == null) {
			holder = new Holder();
			// Inflating with a null parent means the layout_* attributes on the root of
			// item_mybaoku are not applied by a parent.
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_mybaoku, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);

			holder.tv_joinnum = (TextView) convertView
					.findViewById(R.id.tv_joinnum);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
			holder.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);

			holder.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
			holder.tv_4 = (TextView) convertView.findViewById(R.id.tv_4);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A final copy lets the anonymous click listeners below read the holder bound in this
		// call.
		final Holder holder1 = holder;
		String name = "";
		String lucklyNumb = "";
		// Every branch sets the visibility of tv_1 through tv_4 because a recycled row keeps
		// whatever state the previous position left on it. A new branch that skipped one of them
		// would show a stale button.
		if (type == 0) {
			if (position == 0) {
				name = "[第201610090003期] iphone7 512G(中奖后闪电送货送上门)";
				lucklyNumb = "幸运号码:14524455";
				// INVISIBLE keeps tv_1's space in the layout, while GONE on tv_2 and tv_3 removes
				// their space entirely.
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);
				holder.tv_3.setVisibility(View.GONE);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("发货");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.title_color));
				holder.tv_4.setBackgroundResource(R.drawable.shape_address);
			} else if (position == 1) {
				name = "[第201610090004期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);

				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("夺宝充值");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_3.setBackgroundResource(R.drawable.shape_login);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("充值手机");
				holder.tv_4.setTextColor(Color.WHITE);
				holder.tv_4.setBackgroundResource(R.drawable.shape_null_blue);
			} else if (position == 2) {
				name = "[第201610090005期] 全国通用充值油卡100元";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);

				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("夺宝充值");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_3.setBackgroundResource(R.drawable.shape_login);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("充值油卡");
				holder.tv_4.setTextColor(Color.WHITE);
				holder.tv_4.setBackgroundResource(R.drawable.shape_null_green);
			} else if (position == 3) {
				name = "[第201610090006期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);

				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("查看物流");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.title_color));
				holder.tv_3.setBackgroundResource(R.drawable.shape_address);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("确认收货");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.title_color));
				holder.tv_4.setBackgroundResource(R.drawable.shape_address);
			} else if (position == 4) {
				name = "[第201610090013期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);
				holder.tv_3.setVisibility(View.GONE);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("晒单");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
			} else if (position == 5) {
				name = "[第2016100900023期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);

				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("夺宝充值");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_3.setBackgroundResource(R.drawable.shape_login);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("获取卡密");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_4.setBackgroundResource(R.drawable.shape_null_orgreen);
			} else if (position == 6) {
				name = "[第2016100900021期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);
				holder.tv_3.setVisibility(View.GONE);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("绑定手机");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_4.setBackgroundResource(R.drawable.shape_login);
			}

		} else if (type == 1) {
			// With type 1 every position shows this same row, with a single ship button.
			name = "[第2016100900022期] iphone7 512G(中奖后闪电送货送上门)";
			lucklyNumb = "幸运号码:14524455";
			holder.tv_1.setVisibility(View.INVISIBLE);
			holder.tv_2.setVisibility(View.GONE);
			holder.tv_3.setVisibility(View.GONE);

			holder.tv_4.setVisibility(View.VISIBLE);
			holder.tv_4.setText("发货");
			holder.tv_4.setTextColor(activity.getResources().getColor(
					R.color.title_color));
			holder.tv_4.setBackgroundResource(R.drawable.shape_address);
		} else if (type == 2) {
			// Positions 0 to 3 get distinct rows; position 4 and every later one fall to the final
			// else and show the bind-phone button.
			if (position == 0) {
				name = "[第2016100900013期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);

				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("夺宝充值");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_3.setBackgroundResource(R.drawable.shape_login);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("充值手机");
				holder.tv_4.setTextColor(Color.WHITE);
				holder.tv_4.setBackgroundResource(R.drawable.shape_null_blue);
			} else if (position == 1) {
				name = "[第2016100900033期] 全国通用充值油卡100元";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);

				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("夺宝充值");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_3.setBackgroundResource(R.drawable.shape_login);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("充值油卡");
				holder.tv_4.setTextColor(Color.WHITE);
				holder.tv_4.setBackgroundResource(R.drawable.shape_null_green);
			} else if (position == 2) {
				name = "[第2016100900026期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);

				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("查看物流");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.title_color));
				holder.tv_3.setBackgroundResource(R.drawable.shape_address);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("确认收货");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.title_color));
				holder.tv_4.setBackgroundResource(R.drawable.shape_address);
			} else if (position == 3) {
				name = "[第2016100900028期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);

				holder.tv_3.setVisibility(View.VISIBLE);
				holder.tv_3.setText("夺宝充值");
				holder.tv_3.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_3.setBackgroundResource(R.drawable.shape_login);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("获取卡密");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_4.setBackgroundResource(R.drawable.shape_null_orgreen);
			} else {
				name = "[第2016100900029期] 全国通用移动手机100元充值卡(联通除外)";
				lucklyNumb = "幸运号码:14524455";
				holder.tv_1.setVisibility(View.INVISIBLE);
				holder.tv_2.setVisibility(View.GONE);
				holder.tv_3.setVisibility(View.GONE);

				holder.tv_4.setVisibility(View.VISIBLE);
				holder.tv_4.setText("绑定手机");
				holder.tv_4.setTextColor(activity.getResources().getColor(
						R.color.white));
				holder.tv_4.setBackgroundResource(R.drawable.shape_login);
			}

		} else if (type == 3) {
			// Only this scheme makes tv_1 visible; all other branches leave it INVISIBLE.
			name = "[第2016100900043期] 全国通用移动手机100元充值卡(联通除外)";
			lucklyNumb = "幸运号码:14524455";
			holder.tv_1.setVisibility(View.VISIBLE);
			holder.tv_2.setVisibility(View.GONE);
			holder.tv_3.setVisibility(View.GONE);

			holder.tv_4.setVisibility(View.VISIBLE);
			holder.tv_4.setText("晒单");
			holder.tv_4.setTextColor(activity.getResources().getColor(
					R.color.white));
			holder.tv_4.setBackgroundResource(R.drawable.shape_null_yellow);
		}

		// Colors the bracketed issue prefix. For "[第201610090003期] iphone7…", temp1[0] is
		// "[第201610090003期" (15 chars), so the span covers 0 to 16 and includes the closing
		// bracket.
		String[] temp1 = name.split("]");
		SpannableStringBuilder style = new SpannableStringBuilder(name);
		style.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.blue)), 0, temp1[0].length() + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.tv_name.setText(style);

		// Grays the label and colon. For "幸运号码:14524455", temp2[0] has 4 chars, the span runs 0 to
		// 5, and the digits keep the view's default color.
		String[] temp2 = lucklyNumb.split(":");
		SpannableStringBuilder style2 = new SpannableStringBuilder(lucklyNumb);
		style2.setSpan(
				new ForegroundColorSpan(activity.getResources().getColor(
						R.color.textgray_color)), 0, temp2[0].length() + 1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		holder.tv_num.setText(style2);

		// Listeners are set again on every bind so they see this row's holder. The branch matches
		// the displayed text, so a label changed above without the same change here stops that
		// button from acting. Other tv_3 labels do nothing.
		holder.tv_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder1.tv_3.getText().toString().equals("夺宝充值")) {
					pwChongZhi(v);
				} else if (holder1.tv_3.getText().toString().equals("查看物流")) {
					Intent it = new Intent(activity, OneWuLiuActivity.class);
					activity.startActivity(it);
				}

			}
		});
		// Maps each tv_4 label to a target screen. The card-code label opens a popup and returns
		// early so no activity is started.
		holder.tv_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				if (holder1.tv_4.getText().toString().equals("发货")) {
					it.setClass(activity, OneFaHuoActivity.class);
				} else if (holder1.tv_4.getText().toString().equals("充值手机")) {
					it.setClass(activity, PhoneCZActivity.class);
					// The integer "type" extra (1, 2 or 3 across these branches) is what separates
					// the three PhoneCZActivity launches from tv_4.
					it.putExtra("type", 1);
				} else if (holder1.tv_4.getText().toString().equals("充值油卡")) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 2);
				} else if (holder1.tv_4.getText().toString().equals("确认收货")) {
					it.setClass(activity, FaHuoSuccessActivity.class);
					it.putExtra("type", 1);
				} else if (holder1.tv_4.getText().toString().equals("晒单")) {
					it.setClass(activity, ShaiDanGuiZeActivity.class);
				} else if (holder1.tv_4.getText().toString().equals("获取卡密")) {
					getKaMi(v);
					return;
				} else if (holder1.tv_4.getText().toString().equals("绑定手机")) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 3);
				}
				activity.startActivity(it);
			}
		});

		// A tap on the row body opens PhoneCZActivity with type 10 + position for positions 0 to
		// 6, whatever the adapter type; for example, position 3 sends 13.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				if (position == 0) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 10);
				} else if (position == 1) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 11);
				} else if (position == 2) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 12);
				} else if (position == 3) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 13);
				} else if (position == 4) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 14);
				} else if (position == 5) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 15);
				} else if (position == 6) {
					it.setClass(activity, PhoneCZActivity.class);
					it.putExtra("type", 16);
				}
				activity.startActivity(it);
			}
		});

		return convertView;
	}

	/**
	 * Built on the first top-up tap and reused afterwards.
	 */
	private PopupWindow pw_cz;

	/**
	 * 充值
	 */
	private void pwChongZhi(final View view) {
		// The confirm listener is created only here, so it keeps the anchor view from the first
		// call, and every later haspwd call receives that first view.
		if (pw_cz == null) {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.popw_notice, null);
			// Full-screen and focusable. The empty BitmapDrawable background lets the popup react
			// to outside touches and the back key on older platform versions.
			pw_cz = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			pw_cz.setBackgroundDrawable(new BitmapDrawable());
			TextView tv_notice = (TextView) v.findViewById(R.id.tv_notice);
			tv_notice.setText("充值");
			TextView tv_notice_content = (TextView) v
					.findViewById(R.id.tv_notice_content);
			tv_notice_content
					.setText("是否确认充值夺宝币？\n充值后可在我的夺宝币余额中查看");
			TextView tv_exit = (TextView) v.findViewById(R.id.tv_notice_exit);
			tv_exit.setTextColor(activity.getResources().getColor(R.color.blue));
			tv_exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pw_cz.dismiss();
				}
			});
			TextView tv_true = (TextView) v.findViewById(R.id.tv_notice_true);
			tv_true.setText("充值");
			tv_true.setTextColor(activity.getResources().getColor(R.color.blue));
			tv_true.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// haspwd only starts an asynchronous request, so the popup closes at once and
					// the reply arrives later.
					haspwd(view);
					pw_cz.dismiss();
				}
			});
		}
		pw_cz.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	private PopupWindow pw_km1, pw_km2;

	/**
	 * Unlike the top-up popup, this one is inflated again on every call, so the button always
	 * starts at its first label and the code row starts hidden.
	 */
	private void getKaMi(final View vi) {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_kami,
				null);
		pw_km1 = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		pw_km1.setBackgroundDrawable(new BitmapDrawable());

		final TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		final TextView tv_notice = (TextView) v.findViewById(R.id.tv_notice);
		final TextView tv_ok = (TextView) v.findViewById(R.id.tv_ok);

		final LinearLayout lay_code = (LinearLayout) v
				.findViewById(R.id.lay_code);

		View img_del = v.findViewById(R.id.img_del);
		img_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_km1.dismiss();
			}
		});
		tv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup's step lives in the button text. The first tap swaps the content for
				// the verification row and relabels the button. Any later tap opens ECardActivity
				// and closes the popup.
				if (tv_ok.getText().toString().equals("马上兑换")) {
					tv_ok.setText("确定");
					tv_notice.setText("安全验证，您的账户130****0000");
					tv_content.setVisibility(View.GONE);
					lay_code.setVisibility(View.VISIBLE);
				} else {
					Intent it = new Intent(activity, ECardActivity.class);
					activity.startActivity(it);
					pw_km1.dismiss();
				}
			}
		});

		pw_km1.showAtLocation(vi, Gravity.CENTER, 0, 0);
	}

	/**
	 * Shared across calls because the password popup is built once; password mirrors the field's
	 * text after each edit.
	 */
	PopupWindow pwMM;
	EditText et_password;
	String password = "";

	/**
	 * 密码弹窗
	 */
	private void PopwMM(View vi) {
		// Building the popup only when pwMM is null keeps the field and mask cells between
		// openings; the cancel handler clears them.
		if (pwMM == null) {
			View v = LayoutInflater.from(activity).inflate(
					R.layout.popw_password, null);
			pwMM = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			pwMM.setBackgroundDrawable(new BitmapDrawable());
			et_password = (EditText) v.findViewById(R.id.et_password);
			final TextView tv_1 = (TextView) v.findViewById(R.id.tv_1);
			final TextView tv_2 = (TextView) v.findViewById(R.id.tv_2);
			final TextView tv_3 = (TextView) v.findViewById(R.id.tv_3);
			final TextView tv_4 = (TextView) v.findViewById(R.id.tv_4);
			final TextView tv_5 = (TextView) v.findViewById(R.id.tv_5);
			final TextView tv_6 = (TextView) v.findViewById(R.id.tv_6);
			TextView tv_exit = (TextView) v.findViewById(R.id.tv_exit);
			TextView tv_true = (TextView) v.findViewById(R.id.tv_true);

			tv_exit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the field also fires the watcher, which sets password to "" too.
					// The explicit reset keeps the two in step even before the watcher runs.
					et_password.setText("");
					password = "";
					pwMM.dismiss();
				}
			});
			tv_true.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the length is checked here: fewer than six characters shows a prompt,
					// and six or more shows the success toast and closes the popup.
					if (password.length() < 6) {
						Toast.makeText(activity, "请输入完整的密码", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(activity, "充值成功", Toast.LENGTH_SHORT)
								.show();
						pwMM.dismiss();
					}
				}
			});

			// Mirrors the typed length onto six mask cells. Cell i gets "*" when the length equals
			// i and is cleared when the length drops below i. For example, typing to 3 stars tv_3,
			// and deleting back to 2 clears tv_3 while tv_1 and tv_2 keep their stars. A jump of
			// several characters at once stars only the cell for the final length.
			et_password.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (s.length() == 1) {
						tv_1.setText("*");
					} else if (s.length() < 1) {
						tv_1.setText("");
					}
					if (s.length() == 2) {
						tv_2.setText("*");
					} else if (s.length() < 2) {
						tv_2.setText("");
					}
					if (s.length() == 3) {
						tv_3.setText("*");
					} else if (s.length() < 3) {
						tv_3.setText("");
					}
					if (s.length() == 4) {
						tv_4.setText("*");
					} else if (s.length() < 4) {
						tv_4.setText("");
					}
					if (s.length() == 5) {
						tv_5.setText("*");
					} else if (s.length() < 5) {
						tv_5.setText("");
					}
					if (s.length() == 6) {
						tv_6.setText("*");
						// At six characters the keyboard is hidden, passing the popup's root view
						// to Tools.hideInput.
						Tools.hideInput(activity, v);
					} else if (s.length() < 6) {
						tv_6.setText("");
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs after onTextChanged for the same edit, so password holds the new text
					// once the cells are updated.
					password = s.toString();
				}
			});
		}
		pwMM.showAtLocation(vi, Gravity.CENTER, 0, 0);
	}

	/**
	 * 是否存在密码
	 */
	public void haspwd(final View vi) {
		// Asks the server whether the member already has a payment password, sending memberId and
		// token from MySharedPreference_2 and falling back to "-1" when either is absent.
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				activity));
		params.add("token", MySharedPreference_2.get("token", "-1", activity));

		client.get(AppConfig.URL + "scure/member/center/haspwd?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Decodes the body with the platform default charset.
						String result = new String(responseBody);

						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								// 查询成功
								boolean isdata = json.getString("data").equals(
										"false");
								if (isdata) {
									Intent it = new Intent(activity,
											SetMiMaActivity.class);
									// The "type" extra is sent here as the String "2", not as an
									// int.
									it.putExtra("type", "2");
									activity.startActivity(it);
								} else {
									PopwMM(vi);
								}
								break;
							// Any code other than 200 shows the data field as a toast; duration 0
							// equals Toast.LENGTH_SHORT.
							default:
								Toast.makeText(activity,
										json.getString("data"), 0).show();
								break;
							}
						} catch (JSONException e) {
							// A body that is not valid JSON, or lacks code or data, is only
							// logged, and the user sees no message.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Network or HTTP errors show a generic busy message with no retry.
						Toast.makeText(activity, "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Caches the row's views; tv_joinnum and tv_time are looked up in getView but never given text
	 * there.
	 */
	private class Holder {
		TextView tv_name, tv_num;
		TextView tv_joinnum, tv_time;
		TextView tv_1, tv_2, tv_3, tv_4;

	}
}
