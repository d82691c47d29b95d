/*
 * Shows a two-pane goods catalogue: a left list of categories fetched once from
 * op_queryGoodsClassify, and a right pull-to-refresh list of goods pages fetched from
 * op_queryClassifyGoods for the current classifyId, sortType and page. Category clicks, the header
 * row, the four sort tabs and pull gestures all change that shared filter state, reset or advance
 * page, and call ClassifyGoods, whose response is appended to dataList. A goods row's buy button
 * opens a popup that edits a quantity held in num and, after login and stock checks, posts it to
 * op_addGoodsInCart. MyCarts refreshes the cart badge on resume and after each successful add,
 * saving the count and posting it on EventBus.
 */
package com.alvatix.taotumall.one.one;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.OneClassifyFaBean;
import com.alvatix.taotumall.bin.one.OneClassifySonBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull listener for refreahview, so a pull-down restarts at page 1 and a pull-up
 * requests the next page.
 */
public class GoodsClassifyActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener {

	@ViewInject(R.id.back)
	private LinearLayout back;
	@ViewInject(R.id.fl_cart)
	private FrameLayout fl_cart;	
	@ViewInject(R.id.tv_point)
	private TextView tv_point;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.tv_renqi)
	private TextView tv_renqi;
	@ViewInject(R.id.tv_zuixin)
	private TextView tv_zuixin;
	@ViewInject(R.id.tv_jindu)
	private TextView tv_jindu;
	@ViewInject(R.id.tv_renshu)
	private TextView tv_renshu;
	@ViewInject(R.id.img_renshu)
	private ImageView img_renshu;
	@ViewInject(R.id.lv_fa)
	private ListView lv_fa;
	
	@ViewInject(R.id.refreahview)
	private PullToRefreshLayout refreahview;
	/**
	 * Text of the header row added to lv_fa; kept as a field so a category click in MyAdapter1 can
	 * un-highlight it and the header's own click can highlight it again.
	 */
	private TextView tv;// 全部商品
	/**
	 * The pullable ListView inside refreahview, taken from it in HY_init rather than injected.
	 */
	private ListView lv_son;
	MyAdapter1 typeadapter;
	MyAdapter2 adapter;
	/**
	 * "0" is sent when the header row is selected; otherwise it holds the id of the clicked
	 * category.
	 */
	String classifyId = "0";// 商品分类分组id
	/**
	 * Replaced, not appended, by each category response; MyAdapter1 reads it directly by position.
	 */
	private List<OneClassifyFaBean> fatherList = new ArrayList<OneClassifyFaBean>();
	/**
	 * Accumulates goods across loaded pages; every filter or sort change clears it before
	 * requesting page 1, so pages from different queries are not mixed.
	 */
	private List<OneClassifySonBean> dataList = new ArrayList<OneClassifySonBean>();
	/**
	 * Holds only the most recent page, which is then appended to dataList.
	 */
	private List<OneClassifySonBean> sonList = new ArrayList<OneClassifySonBean>();

	/**
	 * Page count from the last successful goods response; used to turn pull-up off on the last
	 * page.
	 */
	int totalPages;
	/**
	 * 1-based page number sent as pageNo; onLoadMore increments it before the request and the
	 * failure handler steps it back, so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * Position in fatherList of the highlighted category, or -1 when the header row is selected;
	 * positions are adapter positions and do not count the header view.
	 */
	private int selectid = -1;
	private boolean isRenQi = false;// 是否是人气
	private boolean isZuiXin = false;// 是否是最新
	private boolean isJinDu = false;// 是否是进度
	private boolean isRenShu = false;// 是否是人次
	private int isRenshu = 0;

	private int redPoint = 0;// 购物车商品数量
	private String sortType = "1";// 1默认（人气）排序 2新品排序3进度排序5人次排序
	/**
	 * Flipped on every tap of the people-count tab and sent only when sortType is "5".
	 */
	private String heightType = "0";// 1,高锁定人次 0 低锁定人次
	/********************* 一元购 ***********************/
	private EditText et_num;
	private TextView tv_5;
	private TextView tv_10;
	private TextView tv_fee;
	private PopupWindow pw_buy;
	private TextView tv_50;
	private TextView tv_all;
	/**
	 * Quantity shared by the buy popup's handlers; every button and the text watcher write it, and
	 * the confirm handler checks it against stock.
	 */
	private int num = 1;
	/**
	 * Position of the goods row whose popup is open; the All and confirm handlers read this field,
	 * the others use their captured pos, and both hold the same value for a given popup.
	 */
	int ispos;

	/**
	 * Fills activity and HY_R_layout_id, which are fields of the base class.
	 */
	public GoodsClassifyActivity() {
		activity = this;
		HY_R_layout_id = R.layout.layout_one_goodsclassify;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("商品分类");
		fl_cart.setVisibility(View.VISIBLE);
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// The stored count defaults to "-1" when nothing has been saved, which keeps the badge
		// hidden until MyCarts stores a real count.
		redPoint = Integer.parseInt(MySharedPreference_2.get("redPoint", "-1", getApplicationContext()));
		// A memberId of "-1" means no logged-in user, and in that case the badge is hidden
		// whatever count is saved.
		if (!MySharedPreference_2.get("memberId", "-1", getApplicationContext()).equals("-1")) {
			if (redPoint > 0) {
				tv_point.setVisibility(View.VISIBLE);
				tv_point.setText(redPoint + "");
			} else {
				tv_point.setVisibility(View.INVISIBLE);
			}
		} else {
			tv_point.setVisibility(View.INVISIBLE);
		}
		// The header is added before lv_fa.setAdapter is called below, an order that older Android
		// versions require for addHeaderView.
		addView();
		refreahview.setPullDownEnable(true);
		refreahview.setPullUpEnable(true);
		refreahview.setOnPullListener(this);
		// The list inside the refresh layout is taken from it rather than injected.
		lv_son = (ListView) refreahview.getPullableView();
		// Both requests are asynchronous, so their responses arrive after the adapters below are
		// set; the adapters read fatherList and dataList each time they draw.
		Category();
		ClassifyGoods();
		adapter = new MyAdapter2();
		lv_son.setAdapter(adapter);
		typeadapter = new MyAdapter1();
		lv_fa.setAdapter(typeadapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cart count each time the screen returns, for example after the login screen
		// opened by the buy popup.
		MyCarts();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Clears the list and notifies before the request so the old rows disappear at once;
		// ClassifyGoods then appends the new first page.
		page = 1;
		dataList.clear();
		adapter.notifyDataSetChanged();
		ClassifyGoods();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances page before requesting; if the request fails, onFailure decrements it again.
		// Example: on page 2 a pull-up requests page 3, and a failure leaves page at 2.
		page++;
		ClassifyGoods();
	}

	/**************************** 添加全部商品布局 *************************************/
	private void addView() {
		// Reuses the category row layout for the header so it matches the rows, and starts it
		// highlighted because classifyId starts at "0".
		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_classify_father, null);
		tv = (TextView) v.findViewById(R.id.item_classify_father_type);
		tv.setText("全部商品");
		tv.setBackgroundResource(R.color.gray);
		tv.setTextColor(getResources().getColor(R.color.title_color));
		lv_fa.addHeaderView(v);
		tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Selecting the header sets selectid to -1 so no category row is highlighted when
				// typeadapter redraws, then requests page 1 with classifyId "0".
				selectid = -1;
				tv.setBackgroundResource(R.color.gray);
				tv.setTextColor(getResources().getColor(R.color.title_color));
				if (dataList.size() > 0) {
					dataList.clear();
				}
				page = 1;
				typeadapter.notifyDataSetChanged();
				classifyId = "0";
				ClassifyGoods();
			}
		});
	}

	/********************************* 搜索 **********************************************/
	@OnClick(R.id.et_search)
	public void onClick(View v) {
		// Search opens OneHomeActivity with the int extra type set to 4.
		Intent it = new Intent(getApplicationContext(), OneHomeActivity.class);
		it.putExtra("type", 4);
		startActivity(it);
	}
	
	/************************************* 筛选 ***************************************/
	@OnClick({ R.id.tv_renqi, R.id.tv_zuixin, R.id.tv_jindu, R.id.tv_renshu })
	public void onSelect(View v) {
		// Each tab highlights itself, greys the other three, sets sortType, and restarts at page 1
		// with a cleared list; the first three tabs also reset the people-count arrow to its
		// neutral icon.
		switch (v.getId()) {
			case R.id.tv_renqi: {
				tv_renqi.setTextColor(getResources().getColor(R.color.title_color));
				tv_zuixin.setTextColor(getResources().getColor(R.color.text_color));
				tv_jindu.setTextColor(getResources().getColor(R.color.text_color));
				tv_renshu.setTextColor(getResources().getColor(R.color.text_color));
				img_renshu.setImageResource(R.drawable.icon_number_normal);
				sortType = "1";
				page = 1;
				dataList.clear();
				adapter.notifyDataSetChanged();
				ClassifyGoods();
				break;
			}
			case R.id.tv_zuixin: {
				tv_renqi.setTextColor(getResources().getColor(R.color.text_color));
				tv_zuixin.setTextColor(getResources().getColor(R.color.title_color));
				tv_jindu.setTextColor(getResources().getColor(R.color.text_color));
				tv_renshu.setTextColor(getResources().getColor(R.color.text_color));
				img_renshu.setImageResource(R.drawable.icon_number_normal);
				sortType = "2";
				page = 1;
				dataList.clear();
				adapter.notifyDataSetChanged();
				ClassifyGoods();
				break;
			}
			case R.id.tv_jindu: {
				tv_renqi.setTextColor(getResources().getColor(R.color.text_color));
				tv_zuixin.setTextColor(getResources().getColor(R.color.text_color));
				tv_jindu.setTextColor(getResources().getColor(R.color.title_color));
				tv_renshu.setTextColor(getResources().getColor(R.color.text_color));
				img_renshu.setImageResource(R.drawable.icon_number_normal);
				sortType = "3";
				page = 1;
				dataList.clear();
				adapter.notifyDataSetChanged();
				ClassifyGoods();
				break;
			}
			case R.id.tv_renshu: {
				tv_renqi.setTextColor(getResources().getColor(R.color.text_color));
				tv_zuixin.setTextColor(getResources().getColor(R.color.text_color));
				tv_jindu.setTextColor(getResources().getColor(R.color.text_color));
				tv_renshu.setTextColor(getResources().getColor(R.color.title_color));
				// Each tap of the people-count tab toggles the direction, including the first:
				// heightType starts at "0", so the first tap sends "1" with the more icon and the
				// second sends "0" with the less icon.
				if (heightType.equals("0")) {
					heightType = "1";
					img_renshu.setImageResource(R.drawable.icon_number_more);
				} else {
					heightType = "0";
					img_renshu.setImageResource(R.drawable.icon_number_less);
				}
				sortType = "5";
				page = 1;
				dataList.clear();
				adapter.notifyDataSetChanged();
				ClassifyGoods();
				break;
			}
		}
	}

	/************************************ 商品分类列表 *********************************************/
	public void Category() {
		// Loads categories with a GET that carries no parameters; on success it replaces
		// fatherList from dataObject and redraws lv_fa, otherwise it shows the server's msg.
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		asyncHttpClient.get(AppConfig.DB_URL + "op_queryGoodsClassify?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if(success){
						String date = json.getString("dataObject");
						Gson gson = new Gson();
						Type type = new TypeToken<List<OneClassifyFaBean>>() {
						}.getType();
						// The whole list is replaced, so calling this again would not duplicate
						// categories.
						fatherList = gson.fromJson(date, type);
						typeadapter.notifyDataSetChanged();
					}else{
						String msg = json.getString("msg");
						showToast(msg);
					}
					// The loading indicator is dismissed after a success, a server error, a
					// JSONException and an HTTP failure.
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
			}
		});
	};

	/************************************ 商品列表 *********************************************/
	public void ClassifyGoods() {
		// Posts the current filter state as form fields. Callers must set classifyId, sortType,
		// heightType and page, and clear dataList when starting over, before they call, because
		// the response is appended.
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("classifyId", classifyId);
		params.add("sortType", sortType);
		// heightType matters only for the people-count sort, so it is sent only then.
		if (sortType.equals("5")) {
			params.add("heightType", heightType);
		}
		params.add("pageNo", page + "");
		// The page size is fixed at 10 items.
		params.add("pageSize", "10");
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryClassifyGoods?", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if(success){
						Gson gson = new Gson();
						Type type = new TypeToken<List<OneClassifySonBean>>() {
						}.getType();
						// The goods array is read from result, not from dataObject as in the
						// category response.
						sonList = gson.fromJson(json.getString("result"), type);
						dataList.addAll(sonList);
						adapter.notifyDataSetChanged();
						
						totalPages = json.getInt("totalPages"); 
						// Pull-up is turned off when this page is the last one or there are no
						// results. Example: totalPages 3 with page 3 turns it off, page 2 keeps it
						// on. The test is equality, so it depends on page never going past
						// totalPages.
						if (totalPages == page || totalPages == 0) {
							refreahview.setPullUpEnable(false);
						} else {
							refreahview.setPullUpEnable(true);
						}
					}else{
						String msg = json.getString("msg");
						showToast(msg);
					}
					// Both loadmoreFinish and refreshFinish are called whichever gesture started
					// the request, each with 0.
					refreahview.loadmoreFinish(0);
					refreahview.refreshFinish(0);
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Rolls back the page advanced by onLoadMore, but never below 1.
				if (page > 1) {
					page--;
				}
				refreahview.loadmoreFinish(0);
				refreahview.refreshFinish(0);
				dismissLoading();
			}
		});
	};

	/************************************* 商品分类数据源适配器 ***************************************/
	class MyAdapter1 extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts only categories; the header row is added to lv_fa separately, so position 0
			// here is the first category.
			return fatherList == null ? 0 : fatherList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; callers index fatherList themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// Holder pattern: a recycled row keeps its looked-up views, so every property below is
			// set on both branches of each if; otherwise state left from another row would show.
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_classify_father, null);
				holderView.item_classify_father_type = (TextView) convertView.findViewById(R.id.item_classify_father_type);
				holderView.item_classify_father_root = (LinearLayout) convertView.findViewById(R.id.item_classify_father_root);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// Only the row at selectid is highlighted; when selectid is -1, every row uses the
			// plain colours.
			if (selectid == position) {
				holderView.item_classify_father_root.setBackgroundResource(R.color.gray);
				holderView.item_classify_father_type.setTextColor(getResources().getColor(R.color.title_color));
			} else {
				holderView.item_classify_father_root.setBackgroundResource(R.color.white);
				holderView.item_classify_father_type.setTextColor(getResources().getColor(R.color.black));
			}
			holderView.item_classify_father_type.setText(fatherList.get(position).getCategoryName());
			// The listener is attached again on each bind so it captures this row's current
			// position.
			holderView.item_classify_father_root.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// A category tap un-highlights the header, records the selection, resets to
					// page 1 with a cleared list and this category's id, then redraws so the
					// highlight moves.
					tv.setBackgroundResource(R.color.white);
					tv.setTextColor(getResources().getColor(R.color.black));
					selectid = position;
					if (dataList.size() > 0) {
						dataList.clear();
					}
					page = 1;
					classifyId = fatherList.get(position).getId();
					ClassifyGoods();
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		private class HolderView {
			TextView item_classify_father_type;
			LinearLayout item_classify_father_root;
		}
	}

	/************************************* 商品数据源适配器 ***************************************/
	class MyAdapter2 extends BaseAdapter {
		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			HoldView holdView = null;
			if (convertView == null) {
				holdView = new HoldView();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_one_classify, null);
				holdView.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
				holdView.img11 = (ImageView) convertView.findViewById(R.id.img11);
				holdView.img12 = (ImageView) convertView.findViewById(R.id.img12);
				holdView.tv_goods = (TextView) convertView.findViewById(R.id.tv_goods);
				holdView.tv_addcart = (TextView) convertView.findViewById(R.id.tv_addcart);
				holdView.tv_need = (TextView) convertView.findViewById(R.id.tv_need);
				holdView.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holdView.tv_progress = (TextView) convertView.findViewById(R.id.tv_progress);
				holdView.progress1 = (ProgressBar) convertView.findViewById(R.id.progress1);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}

			// Type "2" rows use only img11 and hide img12; other types show a type badge in img11
			// and a price badge in img12. In both branches a one-yuan flag hides the price slot, a
			// ten-yuan flag shows the ten-yuan badge, and neither flag hides it.
			if (dataList.get(position).getType().equals("2")) {
				holdView.img12.setVisibility(View.GONE);
				holdView.img11.setVisibility(View.VISIBLE);
				// || binds looser than &&, so this reads as (oneYuan is "Y") or (oneYuanGeneral is
				// "Y"), each checked for null first.
				if (dataList.get(position).getOneYuan() != null && dataList.get(position).getOneYuan().equals("Y")
						|| dataList.get(position).getOneYuanGeneral() != null
						&& dataList.get(position).getOneYuanGeneral().equals("Y")) {
					holdView.img11.setImageResource(R.drawable.sign_one_product); // 一元购
					holdView.img11.setVisibility(View.GONE);
				} else if (dataList.get(position).getTenYuan() != null && dataList.get(position).getTenYuan().equals("Y")
						|| dataList.get(position).getTenYuanGeneral() != null
						&& dataList.get(position).getTenYuanGeneral().equals("Y")) {
					holdView.img11.setVisibility(View.VISIBLE);
					holdView.img11.setImageResource(R.drawable.sign_tenyuan_product); // 十元购
				} else {
					holdView.img11.setVisibility(View.GONE);
				}
			} else {
				holdView.img11.setVisibility(View.VISIBLE);
				holdView.img12.setVisibility(View.VISIBLE);
				if (dataList.get(position).getType().equals("0")) {
					holdView.img11.setImageResource(R.drawable.sign_novice_product); // 新手
				} else if (dataList.get(position).getType().equals("1")) {
					holdView.img11.setImageResource(R.drawable.sign_open_product); // 公开
				}
				if (dataList.get(position).getOneYuan() != null && dataList.get(position).getOneYuan().equals("Y")
						|| dataList.get(position).getOneYuanGeneral() != null
						&& dataList.get(position).getOneYuanGeneral().equals("Y")) {
					holdView.img12.setImageResource(R.drawable.sign_one_product); // 一元购
					holdView.img12.setVisibility(View.GONE);
				} else if (dataList.get(position).getTenYuan() != null && dataList.get(position).getTenYuan().equals("Y")
						|| dataList.get(position).getTenYuanGeneral() != null
						&& dataList.get(position).getTenYuanGeneral().equals("Y")) {
					holdView.img12.setVisibility(View.VISIBLE);
					holdView.img12.setImageResource(R.drawable.sign_tenyuan_product); // 十元购
				} else {
					holdView.img12.setVisibility(View.GONE);
				}
			}

			Tools.ImageLoaderShow(activity, dataList.get(position).getDefaultPicture(), holdView.img_goods);
			holdView.tv_goods.setText(dataList.get(position).getEventsTitle());
			holdView.tv_need.setText("总需：" + dataList.get(position).getTotalNeed());
			// surplusNeed arrives as a string and is shown as it is.
			holdView.tv_num.setText(dataList.get(position).getSurplusNeed()); // 剩余人次
			holdView.tv_progress.setText(dataList.get(position).getSchedule()); // 进度
			// schedule arrives as text such as "45%"; removing % gives 45 for the progress bar,
			// and Integer.valueOf accepts only a whole number here.
			holdView.progress1.setProgress(Integer.valueOf(dataList.get(position).getSchedule().replace("%", ""))); // 进度条
			// Buy opens the quantity popup for this row.
			holdView.tv_addcart.setOnClickListener(new OnClickListener() { // 立即购买
				@Override
				public void onClick(View arg0) {
					nowBuy(position);
				}
			});
			convertView.setOnClickListener(new OnClickListener() { // 进入商品详情
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getApplicationContext(), OneGoodsDetailsActivity.class);
					// The row's getId is sent under the extra key categoryId, together with status
					// "1".
					intent.putExtra("categoryId", dataList.get(position).getId());
					intent.putExtra("status", "1");
					startActivity(intent);
				}
			});
			return convertView;
		}

		private class HoldView {
			ImageView img_goods, img11, img12;
			TextView tv_goods;
			TextView tv_addcart;
			TextView tv_need;
			TextView tv_num;
			TextView tv_progress;
			ProgressBar progress1;
		}
	}

	/************************************* 立即购买，加入购物车 *************************************/
	private void nowBuy(int pos) {
		// Builds a new popup on each call; the quantity widgets are stored in fields so the
		// handlers and the text watcher of the current popup share them.
		View v = LayoutInflater.from(activity).inflate(R.layout.pw_one_nowbuy, null);
		// A focusable popup with a non-null background lets a tap outside it or the back key
		// dismiss it on older Android versions.
		pw_buy = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw_buy.setBackgroundDrawable(new BitmapDrawable());
		et_num = (EditText) v.findViewById(R.id.et_num);
		tv_5 = (TextView) v.findViewById(R.id.tv_5);
		tv_10 = (TextView) v.findViewById(R.id.tv_10);
		tv_50 = (TextView) v.findViewById(R.id.tv_50);
		tv_all = (TextView) v.findViewById(R.id.tv_all);
		tv_fee = (TextView) v.findViewById(R.id.tv_fee);
		ispos = pos;
		System.out.println(">>>>>>>");
		final String surplusNeed = dataList.get(pos).getSurplusNeed();
		System.out.println(">>>pos>>>>" + pos);
		// The quantity starts at 10, or at the whole remainder when fewer than 10 are left.
		// Example: surplusNeed "7" starts at 7, and "25" starts at 10.
		if (Integer.valueOf(surplusNeed) < 10) {
			num = Integer.valueOf(surplusNeed);
			et_num.setText(surplusNeed);
			tv_fee.setText(surplusNeed + "元");
		} else {
			num = 10;
			et_num.setText("10");
			tv_fee.setText("10元");
		}
		// Ten-yuan goods get the presets 10/20/30 and other goods 1/5/20; every handler below
		// repeats the same flag test.
		if ((dataList.get(pos).getTenYuan() != null && dataList.get(pos).getTenYuan().equals("Y"))
				|| (dataList.get(pos).getTenYuanGeneral() != null && dataList.get(pos).getTenYuanGeneral().equals("Y"))) {
			tv_5.setText("10");
			tv_10.setText("20");
			tv_50.setText("30");
		} else {
			tv_5.setText("1");
			tv_10.setText("5");
			tv_50.setText("20");
		}
		// 减
		v.findViewById(R.id.img_subtract).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Minus reads the current text, so a manual edit is its base. Ten-yuan goods step
				// down by 10 with a floor of 10 (25 goes to 15, 15 goes to 10); other goods step
				// down by 1 with a floor of 1.
				num = Integer.parseInt(et_num.getText().toString());
				if ((dataList.get(pos).getTenYuan() != null && dataList.get(pos).getTenYuan().equals("Y")) 
						|| (dataList.get(pos).getTenYuanGeneral() != null && dataList.get(pos).getTenYuanGeneral().equals("Y"))) {
					if (num > 19) {
						num = num - 10;
					} else {
						num = 10;
					}
				} else {
					if (num > 1) {
						num = num - 1;
					} else {
						num = 1;
					}
				}
				et_num.setText(num + "");
				tv_fee.setText(num + "元");
			}
		});
		// 加
		v.findViewById(R.id.img_add).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((dataList.get(pos).getTenYuan() != null && dataList.get(pos).getTenYuan().equals("Y")) 
						|| (dataList.get(pos).getTenYuanGeneral() != null && dataList.get(pos).getTenYuanGeneral().equals("Y"))) {
					// Plus steps by 10 or by 1 with no upper bound here; setting the text runs the
					// watcher, which caps num at surplusNeed before the fee line uses it.
					num = Integer.parseInt(et_num.getText().toString()) + 10;
				} else {
					num = Integer.parseInt(et_num.getText().toString());
					num = num + 1;
				}
				et_num.setText(num + "");
				tv_fee.setText(num + "元");
			}
		});
		// 10，1
		tv_5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((dataList.get(pos).getTenYuan() != null && dataList.get(pos).getTenYuan().equals("Y")) 
						|| (dataList.get(pos).getTenYuanGeneral() != null && dataList.get(pos).getTenYuanGeneral().equals("Y"))) {
					num = 10;
				} else {
					num = 1;
				}
				et_num.setText(num + "");
				tv_fee.setText(num + "元");
			}
		});
		// 20，5
		tv_10.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((dataList.get(pos).getTenYuan() != null && dataList.get(pos).getTenYuan().equals("Y")) 
						|| (dataList.get(pos).getTenYuanGeneral() != null && dataList.get(pos).getTenYuanGeneral().equals("Y"))) {
					num = 20;
				} else {
					num = 5;
				}
				et_num.setText(num + "");
				tv_fee.setText(num + "元");
			}
		});
		// 30,20
		tv_50.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if ((dataList.get(pos).getTenYuan() != null && dataList.get(pos).getTenYuan().equals("Y")) 
						|| (dataList.get(pos).getTenYuanGeneral() != null && dataList.get(pos).getTenYuanGeneral().equals("Y"))) {
					num = 30;
				} else {
					num = 20;
				}
				et_num.setText(num + "");
				tv_fee.setText(num + "元");
			}
		});
		// 全部
		tv_all.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// All sets the quantity to the whole remainder of the row at ispos.
				num = Integer.valueOf(dataList.get(ispos).getSurplusNeed());
				et_num.setText(dataList.get(ispos).getSurplusNeed());
				tv_fee.setText(dataList.get(ispos).getSurplusNeed() + "元");
			}
		});
		// EditText事件
		et_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text leaves num at its last value, and the preset highlighting below still
				// uses that value.
				if (!"".equals(s.toString())) {
					num = Integer.valueOf(s.toString());
					// Typing more than the remainder caps it: with surplusNeed 7, typing 12 sets
					// num to 7 and rewrites the text, which runs this watcher again with 7.
					if (Integer.valueOf(s.toString()) > Integer.valueOf(surplusNeed)) {
						num = Integer.valueOf(surplusNeed);
						et_num.setText(surplusNeed);
					}
				}
				// Highlights the preset button equal to num, falls back to All when num equals the
				// remainder, or clears all four when nothing matches. The fixed presets are tested
				// first, so with 20 left and num 20 a preset button is lit, not All.
				if ((dataList.get(pos).getTenYuan() != null && dataList.get(pos).getTenYuan().equals("Y")) 
						|| (dataList.get(pos).getTenYuanGeneral() != null && dataList.get(pos).getTenYuanGeneral().equals("Y"))) {
					if (num == 10) {
						select(tv_5, tv_10, tv_50, tv_all);
					} else if (num == 20) {
						select(tv_10, tv_5, tv_50, tv_all);
					} else if (num == 30) {
						select(tv_50, tv_10, tv_5, tv_all);
					} else if (num == Integer.valueOf(surplusNeed)) {
						select(tv_all, tv_10, tv_50, tv_5);
					} else {
						tv_5.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_5.setBackgroundResource(R.drawable.shape_sousuo);
						tv_10.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_10.setBackgroundResource(R.drawable.shape_sousuo);
						tv_50.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_50.setBackgroundResource(R.drawable.shape_sousuo);
						tv_all.setTextColor(activity.getResources().getColor(R.color.text_color));
						tv_all.setBackgroundResource(R.drawable.shape_sousuo);
					}
				} else {
					if (num == 1) {
						select(tv_5, tv_10, tv_50, tv_all);
					} else if (num == 5) {
						select(tv_10, tv_5, tv_50, tv_all);
					} else if (num == 20) {
						select(tv_50, tv_10, tv_5, tv_all);
					} else if (num == Integer.valueOf(surplusNeed)) {
						select(tv_all, tv_10, tv_50, tv_5);
					} else {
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
				// The fee repeats the typed text with the currency suffix, so the fee always
				// equals the quantity.
				tv_fee.setText(s.toString() + "元");
			}
		});
		// 取消
		v.findViewById(R.id.tv_del).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw_buy.dismiss();
			}
		});
		// 确定
		v.findViewById(R.id.tv_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm sends a logged-out user to the login screen instead of buying, and the
				// popup still closes.
				if (MySharedPreference_2.get("memberId", "-1", getApplicationContext()).equals("-1")) {
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
				} else {
					// An empty quantity is treated as 1.
					if ("".equals(et_num.getText().toString())) {
						num = 1;
						et_num.setText("1");
					}
					// Checks stock against the remainder at ispos; a quantity over the limit shows
					// a toast and the popup closes.
					if (num > Integer.valueOf(dataList.get(ispos).getSurplusNeed())) {
						showToast("剩余库存不足");
					} else {
						// Ten-yuan goods must be bought in multiples of 10: 25 is rejected and
						// returns before dismiss, leaving the popup open for correction, while 30
						// passes.
						if (((dataList.get(pos).getTenYuan() != null && dataList.get(pos).getTenYuan().equals("Y")) 
								|| (dataList.get(pos).getTenYuanGeneral() != null && dataList.get(pos).getTenYuanGeneral().equals("Y")))
								&& num % 10 != 0) {
							Toast.makeText(activity, "本商品需购买10的整数倍", Toast.LENGTH_SHORT).show();
							return;
						} else {
							// addGoods sends the text of et_num as buyCount, not num.
							addGoods(ispos);
						}
					}
				}
				pw_buy.dismiss();
			}
		});
		// Resize mode keeps the popup's fields above the soft keyboard.
		pw_buy.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// refreahview serves only as the anchor that supplies the window; the popup is centred in
		// it.
		pw_buy.showAtLocation(refreahview, Gravity.CENTER, 0, 0);
	}

	/**
	 * Highlights the first view as the chosen preset and resets the other three to the plain
	 * style; callers pass the chosen view first and the others in any order.
	 */
	public void select(TextView tv_1, TextView tv_2, TextView tv_3, TextView tv_4) {
		tv_1.setTextColor(getResources().getColor(R.color.white));
		tv_1.setBackgroundResource(R.drawable.shape_login);
		tv_2.setTextColor(getResources().getColor(R.color.text_color));
		tv_2.setBackgroundResource(R.drawable.shape_sousuo);
		tv_3.setTextColor(getResources().getColor(R.color.text_color));
		tv_3.setBackgroundResource(R.drawable.shape_sousuo);
		tv_4.setTextColor(getResources().getColor(R.color.text_color));
		tv_4.setBackgroundResource(R.drawable.shape_sousuo);
	}

	/**
	 * Adds the row's event id and goods id with the typed quantity to the cart of the saved
	 * memberId, and on success refreshes the badge through MyCarts.
	 */
	public void addGoods(final int post) {
		System.out.println(">>>>" + post);
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("eventsId", dataList.get(post).getId());
		params.add("goodsId", dataList.get(post).getGoodsId());
		params.add("buyCount", et_num.getText().toString());
		asyncHttpClient.post(AppConfig.DB_URL + "op_addGoodsInCart?", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if(success){
						showToast("加入成功");
						// The count is fetched again from the server rather than adjusted here, so
						// the badge shows the server's figure.
						MyCarts();
					}else{
						String msg = json.getString("msg");
						showToast(msg);
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
			}
		});
	}

	/********************************* 获取购物车数量 **********************************************/
	public void MyCarts() {
		// Fetches the cart count for the saved memberId, which is "-1" when no user is logged in;
		// this request shows no loading indicator.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		client.get(AppConfig.DB_URL + "op_queryMyCarts?", params, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					boolean success = json.getBoolean("success");
					if(success){
						// records is taken as the count. It is saved so a new instance's HY_init
						// can show it before its own request returns, and it is posted as a
						// MsgEvent on the default EventBus for any subscribers.
						redPoint = json.getInt("records");
						MySharedPreference_2.save("redPoint", redPoint + "", getApplicationContext());
						if (redPoint == 0) {
							tv_point.setVisibility(View.INVISIBLE);
						} else {
							tv_point.setVisibility(View.VISIBLE);
							tv_point.setText(redPoint + "");
						}
						EventBus.getDefault().post(new MsgEvent(redPoint+""));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// An HTTP failure leaves the previous badge unchanged.
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}

}
