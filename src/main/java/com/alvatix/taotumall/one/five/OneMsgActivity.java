/*
 * Shows the signed-in member's messages in a pull-to-refresh list, loaded page by page from the
 * server, and lets the user switch into an edit mode to pick messages and delete them. Outside
 * edit mode, tapping a row opens the detail screen for that message. The activity and its adapter
 * share the list field, and cplist holds the picked entries. On resume, on pull-down and after a
 * successful delete, pageNo is reset to 1 and Message() reloads the list. The edit state lives in
 * two places: the type flag read by getView and the text of tv_right read by the row click
 * handler, and onClick changes them together.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullableListView;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.OneMassageBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OneMsgActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {
	@ViewInject(R.id.img_right)
	private ImageView img_right;// 右上角图标
						
	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 标题

	@ViewInject(R.id.tv_right)
	private TextView tv_right;// 编辑
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	@ViewInject(R.id.lv)
	private PullableListView lv;
	@ViewInject(R.id.lay_del)
	private LinearLayout lay_del;// 删除尾布局
	@ViewInject(R.id.lay_nomsg)
	private LinearLayout lay_nomsg;// 没有消息
	@ViewInject(R.id.img_all)
	private ImageView img_all;// 全选

	MyAdapter adapter;
	private int type = 0;// 0隐藏，1显示多选框
	private List<OneMassageBin> list = new ArrayList<OneMassageBin>();
	/**
	 * Every entry here is an object taken from list, never a copy. This lets getView use contains
	 * and the row click use remove on it.
	 */
	private List<OneMassageBin> cplist = new ArrayList<OneMassageBin>();// 选中列表
	/**
	 * Page number sent to the server, starting at 1. It is reset to 1 on resume, on refresh and
	 * after a delete, and incremented by load-more.
	 */
	int pageNo = 1;
	/**
	 * Tracks whether every loaded message is picked. The select-all button flips it, and it is
	 * recomputed after each row toggle and each page load.
	 */
	boolean select = false;
	/**
	 * Built by the delete button as comma-joined ids with a trailing comma, so ids 7 and 9 give
	 * "7,9,".
	 */
	private String messageIds = "";// 需要删除的消息id

	public OneMsgActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_onemsg;// layout文件名

	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("消息");// 标题
		img_right.setVisibility(View.GONE);// 右上角图标
		tv_right.setVisibility(View.VISIBLE);// 右上角文字
		tv_right.setText("编辑");
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * Runs on first show and again on each return from the detail screen, so the list restarts
	 * from page 1 with a new adapter bound to the same list object.
	 */
	@Override
	public void onResume() {
		super.onResume();
		pageNo = 1;
		list.clear();
		adapter = new MyAdapter(list);
		lv.setAdapter(adapter);
		Message();
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Clearing and notifying before the request empties the screen at once, so old rows do not
		// stay visible while page 1 loads.
		pageNo = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		Message();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Message() appends the next page's items to list rather than replacing them.
		pageNo++;
		Message();
	}

	@OnClick({ R.id.tv_ok, R.id.img_all, R.id.tv_right })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:// 删除
			if (cplist == null || cplist.size() <= 0) {// 判断是否选择消息
				showToast("请选择要删除的消息");
				return;
			}
			// Reset so that ids from an earlier delete are not sent again.
			messageIds = "";
			for (int i = 0; i < cplist.size(); i++) {
				messageIds = messageIds + cplist.get(i).getId() + ",";
			}
			delMessage();
			break;
		case R.id.img_all:// 全选
			// Select-all copies only the messages already loaded into cplist; pressing it again
			// empties cplist.
			if (select == false) {
				select = true;
				img_all.setImageResource(R.drawable.icon_choosepay_current);
				cplist.clear();
				cplist.addAll(list);
				adapter.notifyDataSetChanged();
			} else {
				select = false;
				img_all.setImageResource(R.drawable.icon_choosepay_normal);
				cplist.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.tv_right:
			// The row click handler checks this text for edit mode, so the text and type must
			// always change together.
			if (tv_right.getText().equals("编辑")) {
				type = 1;
				tv_right.setText("取消");
				lay_del.setVisibility(View.VISIBLE);
			} else {
				type = 0;
				tv_right.setText("编辑");
				lay_del.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * date is assigned the activity's list reference, not a copy, so adds and clears made by the
	 * activity appear after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<OneMassageBin> date = new ArrayList<OneMassageBin>();

		public MyAdapter(List<OneMassageBin> date) {
			this.date = date;
		}

		@Override
		public int getCount() {
			return date == null ? 0 : date.size();
		}

		@Override
		public Object getItem(int position) {
			return date.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holdview holde;
			// A view is inflated, and its children cached in a Holdview tag, only when no reused
			// row is passed in. Every field below is set on every call so a reused row drops its
			// old state.
			if (convertView == null) {
				holde = new Holdview();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_onemsg, null);
				holde.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);

				holde.imgRed = (ImageView) convertView.findViewById(R.id.img_red);
				holde.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holde.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holde.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holde);
			} else {
				holde = (Holdview) convertView.getTag();
			}

			if (type == 0) {
				holde.imgSelect.setVisibility(View.GONE);
			} else {
				holde.imgSelect.setVisibility(View.VISIBLE);
			}
			// The icon is set on every branch so a recycled row cannot keep a checked mark it no
			// longer has.
			if (cplist.size() > 0) {// 选择图标
				if (cplist.contains(date.get(position))) {
					holde.imgSelect.setImageResource(R.drawable.icon_choosepay_current);
				} else {
					holde.imgSelect.setImageResource(R.drawable.icon_choosepay_normal);
				}
			} else {
				holde.imgSelect.setImageResource(R.drawable.icon_choosepay_normal);
			}

			holde.tvTitle.setText(date.get(position).getTitle());
			holde.tvContent.setText(date.get(position).getContent());
			holde.tvTime.setText(date.get(position).getEnterTime());
			// An isNodify value of "0" shows the red dot; any other value hides it.
			if (date.get(position).getIsNodify().equals("0")) {
				holde.imgRed.setVisibility(View.VISIBLE);
			} else {
				holde.imgRed.setVisibility(View.GONE);
			}
			// Copied into a final local so the click listener can update this row's checkbox.
			final Holdview holdview = holde;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// In edit mode a tap toggles this row's pick; otherwise the tap opens the
					// detail screen with the message id.
					if (tv_right.getText().equals("取消")) {
						if (cplist.size() > 0) {
							boolean isHas = false;
							// Membership is matched by id. cplist only ever receives objects taken
							// from list, so the object removed below is the one found here.
							for (int i = 0; i < cplist.size(); i++) {
								if (date.get(position).getId().equals(cplist.get(i).getId())) {
									isHas = true;
									break;
								}
							}

							if (isHas) {
								holdview.imgSelect.setImageResource(R.drawable.icon_choosepay_normal);
								cplist.remove(date.get(position));
							} else {
								holdview.imgSelect.setImageResource(R.drawable.icon_choosepay_current);
								cplist.add(date.get(position));
							}
						} else {
							holdview.imgSelect.setImageResource(R.drawable.icon_choosepay_current);
							cplist.add(date.get(position));
						}

						// After each toggle, the select-all icon shows whether every loaded row is
						// picked; for example, 10 loaded and 10 picked checks it.
						if (cplist.size() == date.size()) {// 如果全选显示全选图标
							select = true;
							img_all.setImageResource(R.drawable.icon_choosepay_current);
						} else {
							select = false;
							img_all.setImageResource(R.drawable.icon_choosepay_normal);
						}
						MyAdapter.this.notifyDataSetChanged();
					} else {
						Intent it = new Intent(activity, OneMsgDetailsActivity.class);
						it.putExtra("messageId", date.get(position).getId());
						activity.startActivity(it);
					}
				}
			});

			return convertView;
		}

		private class Holdview {
			ImageView imgRed;// 红点
			ImageView imgSelect;
			TextView tvTitle;
			TextView tvTime;
			TextView tvContent;

		}
	}

	private Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * 消息列表
	 */
	private void Message() {
		// Posts pageNo, a page size of 10 and the saved memberId (an empty string if none is
		// stored). The returned page is appended to list.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pageNo", String.valueOf(pageNo));
		params.add("pageSize", "10");
		params.add("userId", MySharedPreference_2.get("memberId", "", getApplicationContext()));

		client.post(AppConfig.DB_URL + "op_queryMessagePage?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// new String(byte[]) decodes the body with the platform default charset.
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					int records = json.getInt("records");
					// records is the total message count; zero hides the refresh view and shows
					// the empty-message layout instead.
					if (records > 0) {
						int total = Integer.parseInt(json.getString("totalPages"));
						// Pull-up is turned off once the page just loaded is the last one; for
						// example, totalPages 3 and pageNo 3 disable it, while pageNo 2 keeps it
						// on.
						if (total == pageNo) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
						Gson gson = new Gson();
						Type typetoken = new TypeToken<List<OneMassageBin>>() {
						}.getType();
						List<OneMassageBin> newMessages = gson.fromJson(json.getString("result"), typetoken);
						list.addAll(newMessages);
						// Items parsed from the response are new objects, so picks are rebuilt by
						// id against the whole list. This keeps cplist pointing at the objects the
						// adapter shows and drops any pick whose id is no longer present.
						List<OneMassageBin> selectList = new ArrayList<OneMassageBin>();// 缓存选中列表
						selectList.addAll(cplist);
						cplist.clear();
						for (int i = 0; i < selectList.size(); i++) {
							for (int j = 0; j < list.size(); j++) {
								if (selectList.get(i).getId().equals(list.get(j).getId())) {
									cplist.add(list.get(j));
								}
							}
						}
					} else {
						refreahview.setVisibility(View.GONE);
						lay_nomsg.setVisibility(View.VISIBLE);
					}

					// The size check keeps select-all unchecked when nothing is loaded, since an
					// empty cplist and an empty list would otherwise match as 0 == 0.
					if (cplist.size() == list.size() && list.size() != 0) {
						select = true;
						img_all.setImageResource(R.drawable.icon_choosepay_current);
					} else {
						select = false;
						img_all.setImageResource(R.drawable.icon_choosepay_normal);
					}
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// A JSONException is caught above, so the loading view and both pull indicators
				// are finished even when parsing fails.
				dismissLoading();
				refreahview.refreshFinish(0);// 刷新完成
				refreahview.loadmoreFinish(0);// 加载完成
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				dismissLoading();
				refreahview.refreshFinish(0);// 刷新完成
				refreahview.loadmoreFinish(0);// 加载完成
			}
		});
	}

	/**
	 * 删除消息
	 */
	private void delMessage() {
		// Sends the messageIds string built by onClick. When success is "true", paging and
		// selection are reset and page 1 is reloaded.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("messageIds", messageIds);

		client.post(AppConfig.DB_URL + "op_deleteMessageById?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					if ((json.getString("success")).equals("true")) {
						// cplist is cleared as well, because the reloaded list holds new objects
						// and the deleted messages will not be among them.
						pageNo = 1;
						list.clear();
						cplist.clear();
						Message();
						showToast("删除成功");
					} else {
						showToast("删除失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dismissLoading();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				dismissLoading();
			}
		});
	}
}
