/*
 * Builds the user-centre screen: every time it resumes, it sends six independent asynchronous GET
 * requests (profile, member level and four order counts), and their callbacks update the injected
 * views and the values saved in MySharedPreference_2. Clicks either start another activity, often
 * with a "type" extra, or send a status request whose reply code and "data" string pick a popup or
 * a follow-up screen. Each authenticated request reads "memberId" and "token" from
 * MySharedPreference_2, with "-1" when either is missing. The view field holds the last clicked
 * view and anchors popups shown from callbacks. Popups are built once, on first need, and reused
 * afterwards.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.RoundImageView;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class MyCenterActivity extends HY_BaseEasyActivity {
	/**
	 * Bound to the layout view with this id by the xUtils ViewInject annotation, not by
	 * findViewById; Info writes the nickname here.
	 */
	@ViewInject(R.id.tv_my_name)
	TextView tv_my_name;
	@ViewInject(R.id.img_my_myhead)
	RoundImageView img_my_myhead;

	/**
	 * memberLevel and AgentApply toggle the visibility of these two icons. img_my_cwqd is also a
	 * click target that starts AgentApply.
	 */
	@ViewInject(R.id.img_my_qd)
	ImageView img_my_qd;
	@ViewInject(R.id.img_my_cwqd)
	ImageView img_my_cwqd;
	/**
	 * These four order-state icons get their backgrounds swapped by WZFCount, DFHCount, DSHCount
	 * and DPJCount, depending on whether the count for their state is "0".
	 */
	@ViewInject(R.id.img_my_dfk)
	ImageView img_my_dfk;
	@ViewInject(R.id.img_my_dfh)
	ImageView img_my_dfh;
	@ViewInject(R.id.img_my_dsh)
	ImageView img_my_dsh;
	@ViewInject(R.id.img_my_dpj)
	ImageView img_my_dpj;

	/**
	 * The last view passed to onClick. It is assigned before any request starts, so the callbacks
	 * in RealName and AgentApply can use it as the popup anchor.
	 */
	View view;
	/**
	 * Info fills this from the profile reply when the code is 200; until then it keeps its initial
	 * value.
	 */
	String invitationCode = "";
	String realName = "";

	/**
	 * Sets fields read by the base class, namely the activity reference, the layout resource and
	 * hasBar, before any lifecycle method runs.
	 */
	public MyCenterActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_my_center;
		hasBar = false;

	}

	/**
	 * The base-class setup hooks are left empty. All data loading happens in onResume, and all
	 * interaction goes through the annotated onClick.
	 */
	@Override
	public void HY_initWidgetAction() {
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {

	}

	/**
	 * Reloads everything each time the screen returns to the foreground, so changes made in the
	 * screens opened from here appear on return. The six requests run at the same time and their
	 * callbacks can finish in any order; each one writes to its own views.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Info();
		memberLevel();
		WZFCount();
		DFHCount();
		DSHCount();
		DPJCount();

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	/**
	 * One handler serves every listed id. The all-orders entry and the four order shortcuts all
	 * open MyOrderActivity and differ only in the int "type" extra: 0 for lay_my_order, then 1 to
	 * 4 for lay_my_dfk, lay_my_dfh, lay_my_dsh and lay_my_dpj.
	 */
	@OnClick({ R.id.img_my_set, R.id.lay_my_info, R.id.img_my_cwqd,
			R.id.lay_my_dfk, R.id.lay_my_dfh, R.id.lay_my_dsh,
			R.id.lay_my_dpj, R.id.lay_my_order, R.id.lay_my_money,
			R.id.lay_my_partner, R.id.lay_my_smrz, R.id.lay_my_msg,
			R.id.lay_my_address, R.id.lay_my_code, R.id.lay_my_service,
			R.id.lay_my_guize })
	public void onClick(View v) {
		// Must be stored before any request starts, because the asynchronous callbacks below read
		// this field to place their popups.
		view = v;
		switch (v.getId()) {
		case R.id.img_my_set:
			Intent bIntent = new Intent(getApplicationContext(),
					SetActivity.class);
			startActivity(bIntent);
			break;
		case R.id.lay_my_info:
			Intent aIntent = new Intent(getApplicationContext(),
					MyInformationActivity.class);
			aIntent.putExtra("type", 1);
			startActivity(aIntent);
			break;
		// Does not open a screen directly; the reply from the agent status request decides what is
		// shown.
		case R.id.img_my_cwqd:
			//判断是否为地区代理
			AgentApply();
			break;
		case R.id.lay_my_dfk:
			Intent cIntent = new Intent(getApplicationContext(),
					MyOrderActivity.class);
			cIntent.putExtra("type", 1);
			startActivity(cIntent);
			break;
		case R.id.lay_my_dfh:
			Intent dIntent = new Intent(getApplicationContext(),
					MyOrderActivity.class);
			dIntent.putExtra("type", 2);
			startActivity(dIntent);
			break;
		case R.id.lay_my_dsh:
			Intent eIntent = new Intent(getApplicationContext(),
					MyOrderActivity.class);
			eIntent.putExtra("type", 3);
			startActivity(eIntent);
			break;
		case R.id.lay_my_dpj:
			Intent fIntent = new Intent(getApplicationContext(),
					MyOrderActivity.class);
			fIntent.putExtra("type", 4);
			startActivity(fIntent);
			break;
		case R.id.lay_my_order:
			Intent kIntent = new Intent(getApplicationContext(),
					MyOrderActivity.class);
			kIntent.putExtra("type", 0);
			startActivity(kIntent);
			break;
		case R.id.lay_my_money:
			Intent iIntent = new Intent(getApplicationContext(),
					MyMoneyActivity.class);
			startActivity(iIntent);
			break;
		// Both this entry and lay_my_code call InvitationCode with the clicked view, and the
		// callback picks the destination screen from that view's id.
		case R.id.lay_my_partner:// 合伙人
			InvitationCode(v);
			break;
		case R.id.lay_my_smrz:// 实名认证
			RealName();
			break;
		case R.id.lay_my_msg:
			Intent gIntent = new Intent(getApplicationContext(),
					MyMsgActivity.class);
			startActivity(gIntent);
			break;
		case R.id.lay_my_address:
			Intent jIntent = new Intent(getApplicationContext(),
					AddressActivity.class);
			// Here the extra is "addtype", not "type", so the receiving screen must read that key.
			jIntent.putExtra("addtype", 1);
			startActivity(jIntent);
			break;
		case R.id.lay_my_code:// 邀请码
			InvitationCode(v);

			break;
		case R.id.lay_my_service:
			Intent hIntent = new Intent(getApplicationContext(),
					ServiceActivity.class);
			startActivity(hIntent);
			break;
		case R.id.lay_my_guize:
			Intent fuIntent = new Intent(getApplicationContext(),
					WebActivity.class);
			// This "type" extra is a String, while every other "type" extra in this handler is an
			// int, so the receiver must read it with the matching getter.
			fuIntent.putExtra("type", "交易规则");
			startActivity(fuIntent);
			break;

		// The sixteen annotated ids each have a case, so this branch only runs when onClick is
		// called with some other view.
		default:
			break;
		}
	}

	/**
	 * 用户等级
	 */
	public void memberLevel() {
		// Unlike the other requests, this one sends the stored member id under the key "userId",
		// sends no token, and goes to AppConfig.DB_URL instead of AppConfig.URL.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		// Writes the full request URL with its encoded parameters to standard output.
		System.out.println("----" + AppConfig.DB_URL + "op_memberLevel?"
				+ params);
		client.get(AppConfig.DB_URL + "op_memberLevel?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							// getBoolean throws JSONException if "success" is missing or not a
							// boolean. The catch below then only hides the loading indicator.
							Boolean success = json.getBoolean("success");
							// If success is false, neither the icons nor the saved permission
							// change.
							if (success) {
								JSONObject data = json
										.getJSONObject("dataObject");
								// Sorts the user by signType. "ordinary" hides img_my_qd. "silver"
								// and "gold" show it with different drawables. All three save
								// permission "ordinary" and show img_my_cwqd.
								if (data.getString("signType").equals(
										"ordinary")) {
									img_my_qd.setVisibility(View.GONE);
									MySharedPreference_2.save("permission","ordinary", getApplicationContext());
									img_my_cwqd.setVisibility(View.VISIBLE);
								} else if (data.getString("signType").equals(
										"silver")) {
									img_my_qd.setVisibility(View.VISIBLE);
									img_my_qd.setImageResource(R.drawable.icon_gray);
									MySharedPreference_2.save("permission","ordinary", getApplicationContext());
									img_my_cwqd.setVisibility(View.VISIBLE);
								} else if (data.getString("signType").equals(
										"gold")) {
									img_my_qd.setVisibility(View.VISIBLE);
									img_my_qd
											.setImageResource(R.drawable.icpn_gold);
									MySharedPreference_2.save("permission","ordinary", getApplicationContext());
									img_my_cwqd.setVisibility(View.VISIBLE);
								} else {
									MySharedPreference_2.save("permission","agent", getApplicationContext());
									img_my_cwqd.setVisibility(View.GONE);
									img_my_qd.setVisibility(View.VISIBLE);
									img_my_qd
											.setImageResource(R.drawable.wode_icon_quyudaili);
								}
							}
							// Also runs when success is false, so the loading indicator is
							// dismissed on every path that parses the reply.
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					// Covers transport errors and non-2xx HTTP statuses. No stored value or icon
					// is changed.
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	/**
	 * 个人信息
	 */
	public void Info() {
		// Fetches the profile for the header. Codes other than 200 and 403 are ignored without a
		// toast, unlike the status requests further down.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/member/center/info?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = json.getJSONObject("data");
								// With org.json, a JSON null read through getString comes back as
								// the text "null", which is why that literal is tested next to the
								// empty string.
								String nickname = data.getString("nickname");
								if (nickname != null && !nickname.equals("")
										&& !nickname.equals("null")) {
									tv_my_name.setText(nickname);
								} else {
									// Placeholder used for an empty or "null" nickname.
									tv_my_name.setText("姓名");
								}
								// Saves the text actually shown, so the placeholder is stored when
								// the server gives no usable nickname.
								MySharedPreference_2.save("nickname",
										tv_my_name.getText().toString(),
										getApplicationContext());
								String memberId = data.getString("memberId");
								invitationCode = data
										.getString("invitationCode");
								realName = data.getString("realName");
								String pictureUrl = data
										.getString("pictureUrl");
								// Saved before the check below, so an empty or "null" URL is
								// stored as well.
								MySharedPreference_2.save("logo", pictureUrl,
										getApplicationContext());
								// The avatar is loaded only for a real URL. Otherwise
								// img_my_myhead keeps whatever it showed before.
								if (!pictureUrl.equals("")
										&& !pictureUrl.equals("null")
										&& pictureUrl != null) {
									Tools.ImageLoaderShow(activity, pictureUrl,
											img_my_myhead);
								}
								break;
							// A 403 shows the disabled-account toast and then calls ExitLog. The
							// other requests that handle 403 do the same.
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	// 实名认证
	public void RealName() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		// Asks for the real-name verification state and branches on the "data" string: "INIT"
		// shows pwT, "AGREE" shows a toast, "REJECT" shows pwRJ, and any other value opens
		// AuthenticationActivity with type "first".
		client.get(AppConfig.URL + "scure/realname/apply/state?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								String data = json.getString("data");
								if (data.equals("INIT")) {
									// Builds the popup the first time it is needed. AgentApply
									// uses the same pwT instance, so both flows show the same
									// popup.
									if (pwT == null) {
										PWT();
									}
									// Anchored to the view saved by onClick. This path is only
									// reached from a click on lay_my_smrz, so the field is set by
									// then.
									pwT.showAtLocation(view, Gravity.CENTER, 0,
											0);
								} else if (data.equals("AGREE")) {
									showToast("您已实名认证，无需重复认证");
								} else if (data.equals("REJECT")) {
									if (pwRJ == null) {
										PWReJ();
									}
									pwRJ.showAtLocation(view, Gravity.CENTER,
											0, 0);
								} else {
									Intent nIntent = new Intent(
											getApplicationContext(),
											AuthenticationActivity.class);
									nIntent.putExtra("type", "first");
									startActivity(nIntent);
								}
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								// For any other code, the server's "data" text is shown as the
								// message. If "data" is missing, getString throws and the catch
								// runs.
								showToast(json.getString("data"));
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	PopupWindow pwRJ;

	/**
	 * Builds the full-screen rejection popup for real-name verification from popw_complent,
	 * replacing the layout's background and texts. Its button opens AuthenticationActivity with
	 * type "again" and then dismisses the popup.
	 */
	public void PWReJ() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_complent,
				null);
		pwRJ = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwRJ.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout lay_root = (LinearLayout) v.findViewById(R.id.lay_root);
		lay_root.setBackgroundResource(R.drawable.cwqydls_bg_wtguo);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText("未通过");
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText("您的资料暂未通过审核");
		TextView tv_shuoming = (TextView) v.findViewById(R.id.tv_shuoming);
		tv_shuoming.setText("请您重新填写实名认证\n资料或与我们联系");
		TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
		tv_true.setText("重新审核");
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent nIntent = new Intent(getApplicationContext(),
						AuthenticationActivity.class);
				nIntent.putExtra("type", "again");
				startActivity(nIntent);
				// Dismissed after startActivity, so the popup stays on this screen when the user
				// comes back.
				pwRJ.dismiss();
			}
		});
	}

	// 区域代理申请状态
	public void AgentApply() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		// Asks for the regional-agent application state. Each 200 branch saves the "permission"
		// preference again: "agent" only for "AGREE" and "ordinary" for every other state.
		client.get(AppConfig.URL + "scure/agent/apply/state?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								String data = json.getString("data");
								// For "INIT", the plain popup built by PWT is shown, the same one
								// the real-name flow uses.
								if (data.equals("INIT")) {
									MySharedPreference_2.save("permission","ordinary", getApplicationContext());
									if (pwT == null) {
										PWT();
									}
									pwT.showAtLocation(view, Gravity.CENTER, 0,
											0);
								} else if (data.equals("AGREE")) {
									MySharedPreference_2.save("permission","agent", getApplicationContext());
									img_my_cwqd.setVisibility(View.GONE);
									img_my_qd.setVisibility(View.VISIBLE);
								} else if (data.equals("REJECT")) {
									MySharedPreference_2.save("permission","ordinary", getApplicationContext());
									if (pwJ == null) {
										PWJ();
									}
									pwJ.showAtLocation(view, Gravity.CENTER, 0,
											0);
								} else {
									MySharedPreference_2.save("permission","ordinary", getApplicationContext());
									if (pwQD == null) {
										PWqd();
									}
									pwQD.showAtLocation(view, Gravity.CENTER, 0,
											0);
								}
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								showToast(json.getString("data"));
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	PopupWindow pwQD;

	/**
	 * Builds the full-screen invitation popup from popw_del_shop: the title is hidden and the
	 * content gets 40dp top and 20dp bottom padding, converted with Tools.dip2px. Cancel only
	 * dismisses it.
	 */
	public void PWqd() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_del_shop,
				null);
		pwQD = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwQD.setBackgroundDrawable(new BitmapDrawable());
		TextView popw_tv_exit = (TextView) v.findViewById(R.id.popw_tv_exit);
		TextView popw_tv_true = (TextView) v.findViewById(R.id.popw_tv_true);
		TextView tv_pw_title = (TextView) v.findViewById(R.id.tv_pw_title);
		TextView tv_pw_content = (TextView) v
				.findViewById(R.id.tv_pw_content);
		tv_pw_title.setVisibility(View.GONE);
		tv_pw_content.setText("成为区域代理商，享有进货价购买商品");
		tv_pw_content.setPadding(0, Tools
				.dip2px(getApplicationContext(), 40), 0, Tools.dip2px(
				getApplicationContext(), 20));
		popw_tv_exit.setBackgroundResource(R.drawable.shape_deltrue);
		popw_tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwQD.dismiss();
			}
		});
		popw_tv_true.setBackgroundResource(R.drawable.shape_label_yes);
		popw_tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets these three stored ids to "-1" before RegionalAgentActivity starts, so
				// that screen does not see values left from an earlier visit.
				MySharedPreference_2.save("ZmId", "-1",getApplicationContext());
				MySharedPreference_2.save("FmId", "-1",getApplicationContext());
				MySharedPreference_2.save("ScId", "-1",getApplicationContext());
				Intent intent = new Intent(getApplicationContext(),
						RegionalAgentActivity.class);
				startActivity(intent);
				pwQD.dismiss();
			}
		});
	}

	PopupWindow pwT;

	/**
	 * Builds the plain popw_complent popup and keeps the layout's own texts. Both lay_del and
	 * tv_true only dismiss it.
	 */
	public void PWT() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_complent,
				null);
		pwT = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwT.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout lay_del = (LinearLayout) v.findViewById(R.id.lay_del);
		lay_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwT.dismiss();
			}
		});
		TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwT.dismiss();
			}
		});

	}

	PopupWindow pwJ;

	/**
	 * The agent-application counterpart of PWReJ: same layout, background and title. It also lets
	 * lay_del close the popup, and its button opens RegionalAgentAgainActivity instead of
	 * AuthenticationActivity.
	 */
	public void PWJ() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_complent,
				null);
		pwJ = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwJ.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout lay_root = (LinearLayout) v.findViewById(R.id.lay_root);
		lay_root.setBackgroundResource(R.drawable.cwqydls_bg_wtguo);
		LinearLayout lay_del = (LinearLayout) v.findViewById(R.id.lay_del);
		lay_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwJ.dismiss();
			}
		});
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setText("未通过");
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText("您的资料暂未通过审核");
		TextView tv_shuoming = (TextView) v.findViewById(R.id.tv_shuoming);
		tv_shuoming.setText("请您重新填写区域代理\n资料或与我们联系");

		TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
		tv_true.setText("重新审核");
		tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						RegionalAgentAgainActivity.class);
				startActivity(intent);
				pwJ.dismiss();
			}
		});

	}

	/**
	 * 邀请码
	 */
	public void InvitationCode(final View v) {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/member/center/invitation_code?",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								String data = json.getString("data");
								// Saves the returned code before either screen starts, so the next
								// screen can read it from storage.
								MySharedPreference_2.save("invitationCode", data,
										getApplicationContext());
								// lay_my_code opens CodeActivity. Any other caller, which here
								// means lay_my_partner, opens MyPartnerActivity.
								if (v.getId() == R.id.lay_my_code) {
									Intent hIntent = new Intent(
											getApplicationContext(),
											CodeActivity.class);
									startActivity(hIntent);
								} else {
									Intent hIntent = new Intent(
											getApplicationContext(),
											MyPartnerActivity.class);
									startActivity(hIntent);
								}
								break;
							// Code 231 shows a popup instead of starting either screen.
							case 231:// 是否为合作伙伴
								if (pwCode == null) {
									PWCode();
								}
								pwCode.showAtLocation(v, Gravity.CENTER, 0, 0);
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								showToast(json.getString("data"));
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	PopupWindow pwCode;

	/**
	 * Builds the popup for code 231 with the same layout and padding as PWqd. Both buttons only
	 * dismiss it.
	 */
	public void PWCode() {
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_del_shop,
				null);
		pwCode = new PopupWindow(v, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pwCode.setBackgroundDrawable(new BitmapDrawable());
		TextView popw_tv_exit = (TextView) v.findViewById(R.id.popw_tv_exit);
		TextView popw_tv_true = (TextView) v.findViewById(R.id.popw_tv_true);
		TextView tv_pw_title = (TextView) v.findViewById(R.id.tv_pw_title);
		TextView tv_pw_content = (TextView) v
				.findViewById(R.id.tv_pw_content);
		tv_pw_title.setVisibility(View.GONE);
		tv_pw_content.setText("您还未取得招募合伙人权利，请先去首页购买大礼包吧！");
		tv_pw_content.setPadding(0, Tools
				.dip2px(getApplicationContext(), 40), 0, Tools.dip2px(
				getApplicationContext(), 20));
		popw_tv_exit.setBackgroundResource(R.drawable.shape_deltrue);
		popw_tv_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwCode.dismiss();
			}
		});
		popw_tv_true.setBackgroundResource(R.drawable.shape_label_yes);
		popw_tv_true.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwCode.dismiss();
			}
		});
	}

	/**
	 * 未支付
	 */
	public void WZFCount() {
		// Counts orders in the "WAITING" state. This is the only one of the four count requests
		// that calls showLoading itself.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "WAITING");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								// The test is a string comparison with "0". For example, "3"
								// selects wode_icon_dfkuanbai and "0" selects wode_icon_dfkuan. A
								// value such as "00" would also count as non-zero.
								if (!json.getString("data").equals("0")) {
									img_my_dfk
											.setBackgroundResource(R.drawable.wode_icon_dfkuanbai);
								} else {
									img_my_dfk
											.setBackgroundResource(R.drawable.wode_icon_dfkuan);
								}
								break;

							// There is no 403 case, so a disabled account gets only the server's
							// "data" text as a toast.
							default:
								showToast(json.getString("data"));
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	/**
	 * 待发货
	 */
	public void DFHCount() {
		// Same request as WZFCount but for state "PAID". The non-zero count uses the same "0"
		// string test to pick wode_icon_dfhuobai.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "PAID");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								if (!json.getString("data").equals("0")) {
									img_my_dfh
											.setBackgroundResource(R.drawable.wode_icon_dfhuobai);
								} else {
									img_my_dfh
											.setBackgroundResource(R.drawable.wode_icon_dfhuo);
								}
								break;
							default:
								showToast(json.getString("data"));
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	/**
	 * 待收货
	 */
	public void DSHCount() {
		// Counts orders in the "DELIVERED" state.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "DELIVERED");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								// The condition is written the other way round from the sibling
								// methods, but the outcome matches them: "0" gives the plain icon
								// and any other value gives the "bai" variant.
								if (json.getString("data").equals("0")) {
									img_my_dsh
											.setBackgroundResource(R.drawable.wode_icon_dshuo);
								} else {
									img_my_dsh
											.setBackgroundResource(R.drawable.wode_icon_dshuobai);
								}
								break;
							default:
								showToast(json.getString("data"));
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

	/**
	 * 待评价
	 */
	public void DPJCount() {
		// Counts orders in the "RECEIVED" state and sets img_my_dpj by the same "0" test.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("state", "RECEIVED");
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));
		client.get(AppConfig.URL + "scure/order/count?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json = new JSONObject(result);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								if (!json.getString("data").equals("0")) {
									img_my_dpj
											.setBackgroundResource(R.drawable.wode_icon_dpjiabai);
								} else {
									img_my_dpj
											.setBackgroundResource(R.drawable.wode_icon_dpjia);
								}
								break;
							default:
								showToast(json.getString("data"));
								break;
							}
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");
					}
				});
	}

}
