/*
 * Loads the items of one order that can be reviewed, lets the user rate each one and write a
 * comment, then submits one review per item. CommentList fetches the items by orderId, Gson turns
 * the data string into CanCommentBin objects, and EvaluateAdapter shows them. The adapter keeps
 * each row's rating and text in maps keyed by list position, so the values survive view recycling,
 * and getView restores them whenever a row is bound. On submit, onClick builds one CommentParmBin
 * per item in adapter order and fires ProductComment for every index without waiting between
 * requests. The screen closes when the response for the last index comes back with 200.
 */
package com.alvatix.taotumall.mycenter;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.CanCommentBin;
import com.alvatix.taotumall.bin.CommentParmBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.evluate_list)
	ListView list;

	@ViewInject(R.id.tv_true)
	TextView tv_true;
	EvaluateAdapter adapter;

	/**
	 * Replaced as a whole by the parsed response; it can become null if data parses to null.
	 */
	List<CanCommentBin> canComment = new ArrayList<CanCommentBin>();
	/**
	 * Rebuilt on each submit tap; ProductComment reads it by index and checks its size when each
	 * response arrives.
	 */
	List<CommentParmBin> Commentparm = new ArrayList<CommentParmBin>();
	/**
	 * Overwritten for every item in onClick, so afterwards it holds the last item's level.
	 */
	String level = "FAVORABLE";
	/**
	 * Set by getView to the record of whichever row was bound most recently.
	 */
	String orderRecordId = "";
	String content = "";

	{
		activity = this;
		HY_R_layout_id = R.layout.activity_evaluate;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		CommentList();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick({ R.id.tv_true })
	public void onClick(View view) {
		List<CanCommentBin> dalist = adapter.getData();
		// i walks the list in step with the items, matching the position keys of the adapter's
		// maps.
		int i = 0;

		Commentparm.clear();
		for (CanCommentBin item : dalist) {
			// A row whose text was never touched sends an empty comment.
			String content = adapter.contents.containsKey(i) ? adapter.contents.get(i) : "";

			// A missing rating falls back to FAVORABLE, the same default getView highlights.
			level = adapter.levels.containsKey(i) ? adapter.levels.get(i) : "FAVORABLE";

			Commentparm.add(new CommentParmBin(item.getOrderRecordId(), content,
					level));

			i++;
		}

		// Starts one request per item in a row; the responses may come back in any order.
		for (int j = 0; j < Commentparm.size(); j++) {
			ProductComment(j);
		}

	}

	public void CommentList() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Throws if the screen was started without extras, since getExtras() then returns null.
		params.add("orderId", getIntent().getExtras().getString("orderId"));
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));

		params.add("token",
				MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/product/comment/list?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);

							int code = json.getInt("code");
							switch (code) {
							case 200:
								Gson gson = new Gson();
								Type type = new TypeToken<List<CanCommentBin>>() {
								}.getType();
								// If data is the JSON literal null, Gson returns null and the
								// submit button is hidden below.
								canComment = gson.fromJson(json
										.getString("data"), type);

								// The adapter is created even for a null list; its getCount then
								// reports zero rows.
								adapter = new EvaluateAdapter(activity,
										canComment);

								if (canComment == null) {
									tv_true.setVisibility(View.GONE);
								} else {
									tv_true.setVisibility(View.VISIBLE);
								}
								list.setAdapter(adapter);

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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙！");
						dismissLoading();
					}
				});
	}

	// 提交评价
	public void ProductComment(final int j) {
		// Loading is shown once per request; it is cleared only by the last item's success or by a
		// non-200 code, a parse failure or a network failure.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderRecordId", Commentparm.get(j).getOrderRecordId());
		params.add("content", Commentparm.get(j).getContent());
		params.add("level", Commentparm.get(j).getLevel());
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token",
				MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/product/comment?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String result = new String(responseBody);
						System.out.println("---result2----" + result);

						try {
							JSONObject json = new JSONObject(result);

							int code = json.getInt("code");
							switch (code) {
							case 200:

								// Example: with three items, responses for j = 0 and 1 do nothing,
								// and only j = 2 closes the screen and toasts the server's
								// message.
								if (Commentparm.size() - 1 == j) {

									dismissLoading();
									finish();
									showToast(json.getString("data"));
								}
								break;
							case 403:
								dismissLoading();
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();

								break;
							default:
								dismissLoading();
								showToast(json.getString("data"));
								break;
							}
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showToast("服务器繁忙！");
						dismissLoading();
					}
				});
	}

	/**
	 * Row state lives in the maps, not in the recycled views, so scrolling does not lose ratings
	 * or text.
	 */
	class EvaluateAdapter extends BaseAdapter {
		List<CanCommentBin> dataList = new ArrayList<CanCommentBin>();
		Activity activity;
		/**
		 * Every row that has been bound gets an entry, because getView replays the click listener
		 * for the row's saved or default level.
		 */
		Map<Integer, String> levels = new HashMap<Integer, String>();
		Map<Integer, String> contents = new HashMap<Integer, String>();

		public EvaluateAdapter(Activity activity, List<CanCommentBin> dataList) {
			this.activity = activity;
			this.dataList = dataList;
		}

		public List<CanCommentBin> getData() {
			return dataList;
		}

		@Override
		public int getCount() {
			// Guards against the null list Gson returns for a null data value.
			return dataList == null ? 0 : dataList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Holder holder;
			// Inflates the layout and looks up its children only for a new view; reused views get
			// their holder back from the tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_evaluate, null);
				holder.item_et_content = (EditText) convertView
						.findViewById(R.id.item_et_content);
				holder.item_img_goods = (ImageView) convertView
						.findViewById(R.id.item_img_goods);
				holder.item_img_icon = (ImageView) convertView
						.findViewById(R.id.item_img_icon);

				holder.item_img_nice = (ImageView) convertView
						.findViewById(R.id.item_img_nice);
				holder.item_img_med = (ImageView) convertView
						.findViewById(R.id.item_img_med);
				holder.item_img_bad = (ImageView) convertView
						.findViewById(R.id.item_img_bad);
				holder.item_lay_nice = (LinearLayout) convertView
						.findViewById(R.id.item_lay_nice);
				holder.item_lay_med = (LinearLayout) convertView
						.findViewById(R.id.item_lay_med);
				holder.item_lay_bad = (LinearLayout) convertView
						.findViewById(R.id.item_lay_bad);
				holder.item_tv_nice = (TextView) convertView
						.findViewById(R.id.item_tv_nice);
				holder.item_tv_med = (TextView) convertView
						.findViewById(R.id.item_tv_med);
				holder.item_tv_bad = (TextView) convertView
						.findViewById(R.id.item_tv_bad);
				holder.tv_tag = (TextView) convertView
						.findViewById(R.id.tv_tag);
				// Added once per inflated view, it writes to holder.position at the moment of the
				// edit, so text goes to whichever row the view shows now.
				holder.item_et_content.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						contents.put(holder.position, s.toString());
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();

			}
			// Must come before setText: setText fires the watcher, and with the old position still
			// set it would write this row's text over the previous row's entry. Example: a view
			// moving from row 0 to row 8 must store its text under 8, not under 0.
			holder.position = position;
			holder.item_et_content.setText(contents.containsKey(position) ? contents.get(position) : "");
			orderRecordId = dataList.get(position).getOrderRecordId();
			Tools.ImageLoaderShow(activity, dataList.get(position).getPicture(),
					holder.item_img_goods);

			 // Each listener records its level for this position, mirrors it in tv_tag, highlights
			 // its own button and resets the other two.
			 final View.OnClickListener niceClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holder.tv_tag.setText("FAVORABLE");
					levels.put(position, "FAVORABLE");
					holder.item_lay_nice.setBackgroundResource(R.drawable.shape_login);
					holder.item_img_nice.setBackgroundResource(R.drawable.pingjia_haoping_pre);
					holder.item_tv_nice.setTextColor(activity.getResources().getColor(R.color.white));

					holder.item_lay_med.setBackgroundResource(R.drawable.shape_cp);
					holder.item_img_med.setBackgroundResource(R.drawable.pingjia_zping_hong);
					holder.item_tv_med.setTextColor(activity.getResources().getColor(R.color.text_color));

					holder.item_lay_bad.setBackgroundResource(R.drawable.shape_cp);
					holder.item_img_bad.setBackgroundResource(R.drawable.pingjia_cping_hong);
					holder.item_tv_bad.setTextColor(activity.getResources().getColor(R.color.text_color));
				}
			};
			 holder.item_lay_nice.setOnClickListener(niceClick);
			 final View.OnClickListener medClick = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						holder.tv_tag.setText("AVERAGE");
						levels.put(position, "AVERAGE");
						holder.item_lay_nice.setBackgroundResource(R.drawable.shape_cp);
						holder.item_img_nice.setBackgroundResource(R.drawable.pingjia_haoping_hong);
						holder.item_tv_nice.setTextColor(activity.getResources().getColor(R.color.text_color));

						holder.item_lay_med.setBackgroundResource(R.drawable.shape_login);
						holder.item_img_med.setBackgroundResource(R.drawable.pingjia_zping_pre);
						holder.item_tv_med.setTextColor(activity.getResources().getColor(R.color.white));

						holder.item_lay_bad.setBackgroundResource(R.drawable.shape_cp);
						holder.item_img_bad.setBackgroundResource(R.drawable.pingjia_cping_hong);
						holder.item_tv_bad.setTextColor(activity.getResources().getColor(R.color.text_color));
					}
				};
			 holder.item_lay_med.setOnClickListener(medClick);
			 final View.OnClickListener badClick = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						holder.tv_tag.setText("BAD");
						levels.put(position, "BAD");
						holder.item_lay_nice.setBackgroundResource(R.drawable.shape_cp);
						holder.item_img_nice.setBackgroundResource(R.drawable.pingjia_haoping_hong);
						holder.item_tv_nice.setTextColor(activity.getResources().getColor(R.color.text_color));

						holder.item_lay_med.setBackgroundResource(R.drawable.shape_cp);
						holder.item_img_med.setBackgroundResource(R.drawable.pingjia_zping_hong);
						holder.item_tv_med.setTextColor(activity.getResources().getColor(R.color.text_color));

						holder.item_lay_bad.setBackgroundResource(R.drawable.shape_login);
						holder.item_img_bad.setBackgroundResource(R.drawable.pingjia_cping_pre);
						holder.item_tv_bad.setTextColor(activity.getResources().getColor(R.color.white));
					}
				};
			 holder.item_lay_bad.setOnClickListener(badClick);

			// Calls the matching listener directly to redraw the saved rating, which also writes
			// FAVORABLE into levels for rows that were never tapped.
			String tag = levels.containsKey(position) ? levels.get(position) : "FAVORABLE";
			if (tag.equals("AVERAGE")) {
				medClick.onClick(holder.item_lay_med);
			} else if (tag.equals("BAD")) {
				badClick.onClick(holder.item_lay_bad);
			} else {
				niceClick.onClick(holder.item_lay_nice);
			}

			return convertView;
		}

		class Holder {
			EditText item_et_content;
			ImageView item_img_goods;
			ImageView item_img_icon;
			ImageView item_img_nice;
			ImageView item_img_med;
			ImageView item_img_bad;
			LinearLayout item_lay_nice;
			LinearLayout item_lay_med;
			LinearLayout item_lay_bad;
			TextView tv_tag;
			TextView item_tv_nice;
			TextView item_tv_med;
			TextView item_tv_bad;
			/**
			 * The list position currently shown by this view, read by the text watcher.
			 */
			int position;
		}

	}

}
