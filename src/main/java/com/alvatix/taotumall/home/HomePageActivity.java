package com.alvatix.taotumall.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.SearchActivity;
import com.alvatix.taotumall.adapter.HomeAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.BannersBin;
import com.alvatix.taotumall.bin.GuestbookBin;
import com.alvatix.taotumall.bin.HomeBin;
import com.alvatix.taotumall.bin.HomeRaidersBin;
import com.alvatix.taotumall.bin.HomeproductBin;
import com.alvatix.taotumall.classify.GoodsDetailsActivity;
import com.alvatix.taotumall.classify.GoodsListActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.one.OneWebActivity;
import com.alvatix.taotumall.utils.MyCountTextView;
import com.alvatix.taotumall.utils.MyListView;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.ScrollBottomScrollView;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zbar.lib.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class HomePageActivity extends HY_BaseEasyActivity {

	// 商品分页计数
	int pageIndex = 1;
	int total = 1;
	boolean isExit = false;
	@ViewInject(R.id.scr)
	ScrollBottomScrollView scr;
	int page = 1;
	List<HomeRaidersBin> oneDe = new ArrayList<HomeRaidersBin>();// 夺宝数据集合
	List<HomeBin> homebin = new ArrayList<HomeBin>();// 商品集合
	List<BannersBin> banners = new ArrayList<BannersBin>();//banner集合
	List<GuestbookBin> guestbook = new ArrayList<GuestbookBin>();
	// bannar上面的拓图快讯
	TextView tv_msg;
	// 添加的线性布局
	LinearLayout lay_add1, lay_add2, lay_add3, lay_add4, lay_add5, lay_add6,
			lay_add7, lay_add8, lay_add9, lay_add10;
	// 拓图快讯下面的按钮
	TextView tv_zf, tv_lx, tv_jf, tv_bm, tv_dh;
	// 滚动框布局
	AdapterViewFlipper avf;
	HomeProductsAdapter adapterPro;
	// 尾部状态栏
	TextView tv_foot;

	View headView;
	ConvenientBanner<?> banner;

	@ViewInject(R.id.faLay)
	LinearLayout faLay;
	@ViewInject(R.id.home_img_msg)
	ImageView home_img_msg;
	LinearLayout home_lay_message;

	public HomePageActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_homepage;
		hasBar = false;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {
	}

	ListView list;
	HomeAdapter adapter;

	@SuppressLint("InflateParams")
	@Override
	protected void HY_init() {
		// 设置头部栏
		onHeadView();

		scr.registerOnScrollViewScrollToBottom(new ScrollBottomScrollView.OnScrollBottomListener() {

			@Override
			public void srollToBottom() {
				if (pageIndex < total) {

					pageIndex++;
					product();

				}
			}
		});
		NoCount();
		product();
		onListener();
	}

	private void onListener() {
		// 积分商城
		tv_jf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						IntegralMallActivity.class);
				startActivity(intent);

			}
		});
		// 兑换中心
		tv_dh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						OneWebActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);

			}
		});
		// 来玩游戏
		tv_lx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						OneWebActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);

			}
		});
		// 报名一元夺宝
		tv_bm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						OneWebActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);

			}
		});
		// 如何赚佣金
		tv_zf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						OneWebActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});
		// 头部栏的文字轮播（最新消息展示）
		tv_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						HomeNoteActivity.class);
				startActivity(intent);
			}
		});
		
		// bannar图的条目点击事件
		banner.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				
				//gift
				if (banners.get(position).getProductType().equals("gift")) {
					System.out.println("------------"+banners.get(position).getProductId());
					Intent intent = null;
					intent = new Intent(getApplicationContext(),
							GiftActivity.class);
					intent.putExtra("productId",
							banners.get(position).getProductId());
					startActivity(intent);

				} else {
					String type = "0";
					// 积分商品
					if (banners.get(position).getProductType().equals("integral")) {
						type = "3";
					}
					// 跳转详情
					Intent intent = new Intent(getApplicationContext(),
							GoodsDetailsActivity.class);
					intent.putExtra("productId",
							banners.get(position).getProductId());
					intent.putExtra("type", type);
					startActivity(intent);
				}
			}
		});
	}

	/*
	 * 刷新未读消息状态
	 */
	@Override
	public void onResume() {
		NoCount();
		super.onResume();
	}

	/*
	 * 加载头部视图展示内容 拓图快讯 按钮 滚动的夺宝
	 */
	private void onHeadView() {

		banner = (ConvenientBanner<?>) findViewById(R.id.banner);

		tv_msg = (TextView) findViewById(R.id.tv_msg);// 最新信息
		// 设置走马灯效果；
		tv_msg.setSelected(true);
		// 商品类别布局
		lay_add1 = (LinearLayout) findViewById(R.id.lay_add1);
		lay_add2 = (LinearLayout) findViewById(R.id.lay_add2);
		lay_add3 = (LinearLayout) findViewById(R.id.lay_add3);
		lay_add4 = (LinearLayout) findViewById(R.id.lay_add4);
		lay_add5 = (LinearLayout) findViewById(R.id.lay_add5);
		lay_add6 = (LinearLayout) findViewById(R.id.lay_add6);
		lay_add7 = (LinearLayout) findViewById(R.id.lay_add7);
		lay_add8 = (LinearLayout) findViewById(R.id.lay_add8);
		lay_add9 = (LinearLayout) findViewById(R.id.lay_add9);
		lay_add10 = (LinearLayout) findViewById(R.id.lay_add10);
		tv_jf = (TextView) findViewById(R.id.tv_jf);// 积分
		tv_dh = (TextView) findViewById(R.id.tv_dh);// 兑换中心
		tv_lx = (TextView) findViewById(R.id.tv_lx);// 来玩游戏
		tv_bm = (TextView) findViewById(R.id.tv_bm);// 报名
		tv_zf = (TextView) findViewById(R.id.tv_zf);// 转发
		// 抢夺宝的
		avf = (AdapterViewFlipper) findViewById(R.id.avf);
		avf.setInAnimation(this, R.animator.anim_in);
		avf.setOutAnimation(this, R.animator.anim_out);
		avf.startFlipping();
		// 获取在线列表数据
		Index();
		RaidersList();
	}

	@OnClick({ R.id.home_ll_search, R.id.ll_scan, R.id.ll_msg })
	public void titleOnClick(View v) {
		switch (v.getId()) {
		case R.id.home_ll_search:
			Intent cIntent = new Intent(activity, SearchActivity.class);
			startActivity(cIntent);
			break;
		case R.id.ll_scan:
			Intent aIntent = new Intent(activity, CaptureActivity.class);
			startActivity(aIntent);
			break;
		case R.id.ll_msg:
			Intent bIntent = new Intent(activity, HomeMessageActivity.class);
			startActivity(bIntent);
			break;
		}
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/*
	 * 首页数据（banner和留言）
	 */
	public void Index() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		asyncHttpClient.get(AppConfig.URL + "index", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String Result = new String(responseBody);

						try {
							JSONObject jsonObject = new JSONObject(Result);
							int code = jsonObject.getInt("code");
							switch (code) {
							case 200:
								JSONObject data = jsonObject
										.getJSONObject("data");
								Gson gson = new Gson();
								java.lang.reflect.Type type1 = new TypeToken<List<BannersBin>>() {
								}.getType();
								banners = gson.fromJson(
										data.getString("banners"), type1);
								
								//主页banner
								List<String> netWorkImages = new ArrayList<String>();
								for (BannersBin bannersBin : banners) {
									netWorkImages.add(bannersBin.getPictureUrl());
								}
								List<Integer> localImages = new ArrayList<>();
								localImages.add(R.drawable.shouye_banner);
								banner.setData(banner, netWorkImages, localImages, null);
								
								
								java.lang.reflect.Type type3 = new TypeToken<List<GuestbookBin>>() {
								}.getType();
								guestbook = gson.fromJson(
										data.getString("messages"), type3);

								// 获取信息
								if (guestbook == null) {
									tv_msg
											.setText("商城还没有留言信息，赶紧去上墙吧！");
								} else {
									String msg = Meg(guestbook);
									System.out.println("------"+msg);
									tv_msg.setText(msg);
								}
								break;

							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});

	}

	/*
	 * 获取商品列表
	 */
	public void product() {
		
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("pageSize", "1");
		params.add("pageNo", pageIndex + "");

		asyncHttpClient.get(AppConfig.DB_URL + "op_queryBannerTaotuPage",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String Result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(Result);
							boolean code = jsonObject.getBoolean("success");
							if (code) {
								total = jsonObject.getInt("totalPages");
								String data = jsonObject
										.getString("result");
								Gson gson = new Gson();
								java.lang.reflect.Type type = new TypeToken<List<HomeBin>>() {
								}.getType();
								List<HomeBin> homebin1 = new ArrayList<HomeBin>();
								homebin1 = gson.fromJson(data, type);

								homebin.addAll(homebin1);

								if (pageIndex == 1) {
									layAddView(lay_add1, 0);
								} else if (pageIndex == 2) {
									layAddView(lay_add2, 1);
								} else if (pageIndex == 3) {
									layAddView(lay_add3, 2);
								} else if (pageIndex == 4) {
									layAddView(lay_add4, 3);
								} else if (pageIndex == 5) {
									layAddView(lay_add5, 4);
								} else if (pageIndex == 6) {
									layAddView(lay_add6, 5);
								} else if (pageIndex == 7) {
									layAddView(lay_add7, 6);
								} else if (pageIndex == 8) {
									layAddView(lay_add8, 7);
								} else if (pageIndex == 9) {
									layAddView(lay_add9, 8);
								} else if (pageIndex == 10) {
									layAddView(lay_add10, 9);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/*
	 * 实体填充
	 */
	private void layAddView(LinearLayout lin, int Index) {
		lin.removeAllViews();
		for (int i = Index; i < homebin.size(); i++) {
			View vi = LayoutInflater.from(activity).inflate(
					R.layout.item_home, null);
			vi.setTag(Index);

			// list_item头部
			ImageView ivTop = (ImageView) vi.findViewById(R.id.iv_top);
			ivTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					intent = new Intent(activity, GoodsListActivity.class);
					intent.putExtra("categoryId", homebin.get(Integer.parseInt(vi.getTag().toString())).getCategoryId());
					intent.putExtra("type", "2");
					activity.startActivity(intent);
				}
			});
			MyListView lv = (MyListView) vi.findViewById(R.id.lv);
			// 设置商品图标
			Tools.ImageLoaderShow(activity, homebin.get(i).getPicture(), ivTop);
			adapterPro = new HomeProductsAdapter(homebin.get(i)
					.getProductList());
			lv.setAdapter(adapterPro);
			lin.addView(vi);
		}
	}

	/*
	 * 商品的集合适配器（2条数据放在一行）
	 */
	public class HomeProductsAdapter extends BaseAdapter {
		List<HomeproductBin> dataList = new ArrayList<HomeproductBin>();
		String type = "";

		public HomeProductsAdapter(List<HomeproductBin> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			return dataList != null ? (dataList.size() % 2 == 1 ? dataList
					.size() / 2 + 1 : dataList.size() / 2) : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final int index1 = position * 2;
			final int index2 = index1 + 1;
			final HolderView holderView;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_homepage, null);
				holderView.home_item_img_goods1 = (ImageView) convertView
						.findViewById(R.id.home_item_img_goods1);
				holderView.home_item_tv_name1 = (TextView) convertView
						.findViewById(R.id.home_item_tv_name1);
				holderView.home_item_img_goods2 = (ImageView) convertView
						.findViewById(R.id.home_item_img_goods2);
				holderView.home_item_tv_name2 = (TextView) convertView
						.findViewById(R.id.home_item_tv_name2);
				holderView.home_item_tv_price1 = (TextView) convertView
						.findViewById(R.id.home_item_tv_price1);
				holderView.home_item_tv_price2 = (TextView) convertView
						.findViewById(R.id.home_item_tv_price2);
				holderView.home_item_tv_num1 = (TextView) convertView
						.findViewById(R.id.home_item_tv_num1);
				holderView.home_item_tv_num2 = (TextView) convertView
						.findViewById(R.id.home_item_tv_num2);
				holderView.home_item_lay_1 = (LinearLayout) convertView
						.findViewById(R.id.home_item_lay_1);
				holderView.home_item_lay_2 = (LinearLayout) convertView
						.findViewById(R.id.home_item_lay_2);

				holderView.home_item_qudai_1 = (ImageView) convertView
						.findViewById(R.id.home_item_qudai_1);
				holderView.home_item_qudai_2 = (ImageView) convertView
						.findViewById(R.id.home_item_qudai_2);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			ViewGroup.LayoutParams lp = holderView.home_item_img_goods1
					.getLayoutParams();
			lp.width = (int) ((Tools.getScreenWidth(activity) - Tools.dip2px(
					activity, 42)) / 2.0f);
			lp.height = (int) (lp.width * 0.8);
			holderView.home_item_img_goods1.setLayoutParams(lp);
			holderView.home_item_img_goods2.setLayoutParams(lp);
			ViewGroup.LayoutParams lp2 = holderView.home_item_qudai_1
					.getLayoutParams();
			lp2.width = lp.width / 3;
			lp2.height = lp2.width;
			holderView.home_item_qudai_1.setLayoutParams(lp2);
			holderView.home_item_qudai_2.setLayoutParams(lp2);

			Tools.ImageLoaderShow(activity, dataList.get(index1)
					.getPictureUrl(), holderView.home_item_img_goods1);
			holderView.home_item_tv_name1.setText(dataList.get(index1)
					.getName());
			holderView.home_item_tv_num1.setText("可售"
					+ dataList.get(index1).getStock() + "件");

			if (dataList.get(index1).getAgent().equals("Y")) {
				type = "1";
				holderView.home_item_tv_price1.setText("￥ "
						+ dataList.get(index1).getPriceAgent());
				holderView.home_item_qudai_1.setVisibility(View.VISIBLE);
			} else {
				type = "0";
				holderView.home_item_tv_price1.setText("￥ "
						+ dataList.get(index1).getPriceMember());
				holderView.home_item_qudai_1.setVisibility(View.GONE);
			}

			if (index2 >= dataList.size()) {
				holderView.home_item_lay_2.setVisibility(View.INVISIBLE);
				holderView.home_item_qudai_2.setVisibility(View.GONE);
			} else {
				Tools.ImageLoaderShow(activity, dataList.get(index2)
						.getPictureUrl(), holderView.home_item_img_goods2);
				holderView.home_item_tv_name2.setText(dataList.get(index2)
						.getName());
				holderView.home_item_tv_num2.setText("可售"
						+ dataList.get(index2).getStock() + "件");
				if (dataList.get(index2).getAgent().equals("Y")) {
					type = "1";
					holderView.home_item_tv_price2.setText("￥ "
							+ dataList.get(index2).getPriceAgent());
					holderView.home_item_qudai_2.setVisibility(View.VISIBLE);
				} else {
					type = "0";
					holderView.home_item_tv_price2.setText("￥ "
							+ dataList.get(index2).getPriceMember());
					holderView.home_item_qudai_2.setVisibility(View.GONE);
				}
				holderView.home_item_lay_2.setVisibility(View.VISIBLE);
			}

			holderView.home_item_lay_1
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									GoodsDetailsActivity.class);
							// 按当前商品是否代理决定类型
							intent.putExtra("type", dataList.get(index1).getAgent().equals("Y") ? "1" : "0");
							intent.putExtra("productId", dataList.get(index1).getId());
							activity.startActivity(intent);
						}
					});

			holderView.home_item_lay_2
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,
									GoodsDetailsActivity.class);
							intent.putExtra("type", dataList.get(index2).getAgent().equals("Y") ? "1" : "0");
							intent.putExtra("productId", dataList.get(index2).getId());
							activity.startActivity(intent);
						}
					});
			return convertView;
		}

		class HolderView {
			ImageView home_item_img_goods1, home_item_img_goods2,
					home_item_qudai_1, home_item_qudai_2;
			TextView home_item_tv_name1, home_item_tv_name2,
					home_item_tv_price1, home_item_tv_price2,
					home_item_tv_num1, home_item_tv_num2;
			LinearLayout home_item_lay_1, home_item_lay_2;
		}
	}

	/*
	 * 获取夺宝在线数据集合
	 */
	public void RaidersList() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		asyncHttpClient.get(AppConfig.DB_URL + "op_queryTaotuRaidersList",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String Result = new String(responseBody);
						try {
							JSONObject jsonObject = new JSONObject(Result);
							boolean code = jsonObject.getBoolean("success");
							if (code) {
								String data = jsonObject
										.getString("dataObject");
								Gson gson = new Gson();
								java.lang.reflect.Type type = new TypeToken<List<HomeRaidersBin>>() {
								}.getType();
								oneDe = gson.fromJson(data, type);
								avf.setAdapter(new OneAdapter());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	/*
	 * 夺宝滚动适配器
	 */
	private class OneAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (oneDe.size() % 2 == 1 ? oneDe.size() / 2 + 1
					: oneDe.size() / 2);
		}

		@Override
		public Object getItem(int position) {
			return oneDe.get(position % oneDe.size());
		}

		@Override
		public long getItemId(int position) {
			return position % oneDe.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int index1 = position * 2;
			final int index2 = index1 + 1;
			Holde holde;
			if (convertView == null) {
				holde = new Holde();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_home_one, null);

				holde.time1 = (MyCountTextView) convertView
						.findViewById(R.id.time1);
				holde.time2 = (MyCountTextView) convertView
						.findViewById(R.id.time2);
				holde.tv1 = (TextView) convertView.findViewById(R.id.tv_1);
				holde.tv2 = (TextView) convertView.findViewById(R.id.tv_2);
				holde.ivGoods1 = (ImageView) convertView
						.findViewById(R.id.iv_goods1);
				holde.ivGoods2 = (ImageView) convertView
						.findViewById(R.id.iv_goods2);
				holde.lay1 = (LinearLayout) convertView.findViewById(R.id.lay_1);
				holde.lay2 = (LinearLayout) convertView.findViewById(R.id.lay_2);
				convertView.setTag(holde);
			} else {
				holde = (Holde) convertView.getTag();
			}
			holde.tv1.setText(oneDe.get(index1).getTitle());
			if (oneDe.get(index1).getCreateTime() != null
					&& Tools.timeCount(oneDe.get(index1).getCreateTime()) > 0) {
				holde.time1.setTime(Tools.timeCount(oneDe.get(index1)
						.getCreateTime()));
			} else if (oneDe.get(index1).getCreateTime() == null) {
				holde.time1.setTime(Tools.timeCount(getCurrentTime()));
			} else {
				holde.time1.setTime(Tools.timeCount(getTime(oneDe.get(index1)
						.getCreateTime())));
			}
			Tools.ImageLoaderShow(activity, oneDe.get(index1).getPicture(),
					holde.ivGoods1);

			final Holde holde1 = holde;
			holde.time1.setTextTimeCallBack(new MyCountTextView.TextTimeCallBack() {
				@Override
				public void numChanged(int num) {

				}

				@Override
				public void End() {
					holde1.time1.exitTimer();
					holde1.time1.setTime(Tools.timeCount(getCurrentTime()));
				}
			});
			if (index2 >= oneDe.size()) {
				holde.lay2.setVisibility(View.INVISIBLE);
			} else {

				holde.lay2.setVisibility(View.VISIBLE);
				holde.tv2.setText(oneDe.get(index2).getTitle());
				Tools.ImageLoaderShow(activity, oneDe.get(index2).getPicture(),
						holde.ivGoods2);
				if (oneDe.get(index2).getCreateTime() != null
						&& Tools.timeCount(oneDe.get(index2).getCreateTime()) > 0) {
					holde.time2.setTime(Tools.timeCount(oneDe.get(index2)
							.getCreateTime()));
				} else if (oneDe.get(index2).getCreateTime() == null) {
					holde.time2.setTime(Tools.timeCount(getCurrentTime()));
				} else {
					holde.time2.setTime(Tools.timeCount(getTime(oneDe.get(index2)
							.getCreateTime())));
				}

				holde.time2.setTextTimeCallBack(new MyCountTextView.TextTimeCallBack() {
					@Override
					public void numChanged(int num) {

					}

					@Override
					public void End() {
						holde1.time2.exitTimer();
						holde1.time2.setTime(Tools.timeCount(getCurrentTime()));
					}
				});
			}

			holde.lay1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent it = new Intent(activity,
							OneGoodsDetailsActivity.class);
					it.putExtra("categoryId", oneDe.get(index1)
							.getEventId());
					it.putExtra("status", "1");
					activity.startActivity(it);
				}
			});
			holde.lay2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent it = new Intent(activity,
							OneGoodsDetailsActivity.class);
					it.putExtra("categoryId", oneDe.get(index2)
							.getEventId());
					it.putExtra("status", "1");
					activity.startActivity(it);
				}
			});
			return convertView;
		}

		class Holde {

			MyCountTextView time1, time2;
			LinearLayout lay1, lay2;
			TextView tv1, tv2;
			ImageView ivGoods1, ivGoods2;
		}
	}

	/*
	 * 消息拼接
	 */
	private String Meg(List<GuestbookBin> guest) {
		String msg = "";
		List<GuestbookBin> Guest = new ArrayList<GuestbookBin>();
		if (guest.size() > 10) {
			for (int i = 0; i < 10; i++) {
				Guest.add(guest.get(i));
			}
		} else {
			Guest.addAll(guest);
		}
		for (GuestbookBin guestbookBin : Guest) {
			String con = "";
			if (guestbookBin.getContent().length() > 10) {
				con = guestbookBin.getContent().substring(0, 9) + "···";
			} else {
				con = guestbookBin.getContent();
			}
			msg = msg + guestbookBin.getMember().getNickname() + ":" + con
					+ "    ";
		}
		return msg;

	}

	public void NoCount() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",
				getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",
				getApplicationContext()));

		client.get(AppConfig.URL + "scure/message/no_read_count?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String ruselt = new String(responseBody);
						try {
							JSONObject json = new JSONObject(ruselt);
							int code = json.getInt("code");
							switch (code) {
							case 200:
								int data = Integer.parseInt(json
										.getString("data"));
								if (data > 0) {
									home_img_msg
											.setBackgroundResource(R.drawable.shouye_icon_xiaoxinew);
								} else {
									home_img_msg
											.setBackgroundResource(R.drawable.shouye_icon_xiaoxi);
								}
								break;
							case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/*
	 * 设置结束时间 当前时间再加十分钟
	 */
	private String getCurrentTime() {
		Date curData = new Date();// 新建一个日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTime = sdf.format(curData);
		long longStart = Tools.fromDateStringToLong(startTime) + 10 * 60 * 1000;
		return sdf.format(longStart);
	}

	/*
	 * 由给定时间的分秒算出倒计时结束时间
	 */
	private String getTime(String time) {
		String[] str = time.split(":");
		int fen = Integer.parseInt(str[1]);
		int min = Integer.parseInt(str[2]);
		if (fen > 10) {
			fen = fen % 10;
		}
		Date curData = new Date();// 新建一个日期
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String startTime = sdf.format(curData);
		long longStart = Tools.fromDateStringToLong(startTime) + (fen * 60 + min)
				* 1000;
		return sdf.format(longStart);
	}
}
