/*
 * Feeds a ListView in which each row shows two products side by side from one flat list, so row r
 * shows items 2r and 2r+1. getView inflates or reuses the item_homepage layout through a
 * HolderView tag, sizes both product images from the screen width, fills picture, name and points
 * price, and wires each cell to open product details or an integral order confirmation. The count
 * and qudai views of that layout are hidden and the exchange buttons shown. Row count and index
 * math depend on each other: an odd trailing item gets a row whose second cell is hidden.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.ProductsBin;
import com.alvatix.taotumall.classify.GoodsDetailsActivity;
import com.alvatix.taotumall.shopcart.ConfirmOrderActivity;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class IntegralMallAdapter extends BaseAdapter {

	/**
	 * Host used to inflate rows, measure the screen, load images and start the detail and order
	 * screens.
	 */
	Activity activity;
	
	/**
	 * The constructor replaces this initial empty list with the caller's list, so the adapter
	 * reads whatever that list holds at bind time.
	 */
	List<ProductsBin> dataList = new ArrayList<ProductsBin>();

	public IntegralMallAdapter(Activity activity, List<ProductsBin> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// Rows are half the item count rounded up: 5 items give 5/2+1 = 3 rows, 4 items give 2,
		// and 0 items give 0.
		return dataList.size()%2==1?(dataList.size()/2+1):(dataList.size()/2);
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
		// Row position maps to two list indices, e.g. row 2 covers items 4 and 5; index2 may run
		// past the list end and is checked before it is read.
		final int index1 = position*2;
		final int index2 = index1+1;
		HolderView holderView;
		// A new row view has all its cells looked up once and cached in its tag; recycled views
		// reuse that holder.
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
			holderView.home_item_tv_exchange1 = (TextView) convertView
					.findViewById(R.id.home_item_tv_exchange1);
			holderView.home_item_tv_exchange2 = (TextView) convertView
					.findViewById(R.id.home_item_tv_exchange2);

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
		// 控制图片高度
		ViewGroup.LayoutParams lp = holderView.home_item_img_goods1.getLayoutParams();
		// Each image gets half of what remains after subtracting Tools.dip2px(activity, 42) from
		// the screen width, and a height of 0.8 of that: with a width of 1080 and a subtraction of
		// 126, width is 477 and height (int)381.6 = 381.
		lp.width = (int) ((Tools.getScreenWidth(activity) - Tools.dip2px(
				activity, 42)) / 2);
		lp.height = (int) (lp.width * 0.8);
		// The same LayoutParams object is set on both images, so the two cells share one size.
		holderView.home_item_img_goods1.setLayoutParams(lp);
		holderView.home_item_img_goods2.setLayoutParams(lp);
		ViewGroup.LayoutParams lp2 = holderView.home_item_qudai_1
				.getLayoutParams();
		// qudai badges are a square one third of the image width, e.g. 477/3 = 159.
		lp2.width = lp.width / 3;
		lp2.height = lp2.width;
		holderView.home_item_qudai_1.setLayoutParams(lp2);
		holderView.home_item_qudai_2.setLayoutParams(lp2);
		//显示兑换按钮，隐藏不用的view
		holderView.home_item_tv_exchange1.setVisibility(View.VISIBLE);
		holderView.home_item_tv_exchange2.setVisibility(View.VISIBLE);
		holderView.home_item_tv_num1.setVisibility(View.GONE);
		holderView.home_item_tv_num2.setVisibility(View.GONE);
		holderView.home_item_qudai_1.setVisibility(View.GONE);
		holderView.home_item_qudai_2.setVisibility(View.GONE);

		// 加载图片

		Tools.ImageLoaderShow(activity, dataList.get(index1).getPictureUrl(),
				holderView.home_item_img_goods1);
		
		holderView.home_item_tv_name1.setText(dataList.get(index1).getName());
		// The price shows the integral value followed by 分; the first cell always has an item
		// because the row count never exceeds what the items fill.
		holderView.home_item_tv_price1.setText(dataList.get(index1).getIntegral() + "分");
		// With an odd count the last row's second cell is made INVISIBLE rather than GONE, so it
		// keeps its space; the else branch must set VISIBLE again because a recycled view may
		// still carry INVISIBLE.
		if (index2 >= dataList.size()) {
			holderView.home_item_lay_2.setVisibility(View.INVISIBLE);
		} else {
			holderView.home_item_lay_2.setVisibility(View.VISIBLE);
			Tools.ImageLoaderShow(activity, dataList.get(index2).getPictureUrl(),
					holderView.home_item_img_goods2);
			
			holderView.home_item_tv_name2.setText(dataList.get(index2).getName());
			holderView.home_item_tv_price2.setText(dataList.get(index2).getIntegral() + "分");
		}
		// 详情
		holderView.home_item_lay_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Listeners are rebuilt on every bind and capture this call's indices, so a
				// recycled view opens the product it now shows, not the one it showed before.
				Intent intent = new Intent(activity, GoodsDetailsActivity.class);
				intent.putExtra("type", "3");
				intent.putExtra("productId", dataList.get(index1).getProductId());
				activity.startActivity(intent);
			}
		});
		
		holderView.home_item_lay_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GoodsDetailsActivity.class);
				intent.putExtra("type", "3");
				intent.putExtra("productId", dataList.get(index2).getProductId());
				activity.startActivity(intent);
			}
		});
		
		holderView.home_item_tv_exchange1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Exchange goes straight to order confirmation with type "integral" and the
				// product id, without passing through the detail screen.
				Intent bintent = new Intent(activity, ConfirmOrderActivity.class);
				bintent.putExtra("type", "integral");
				bintent.putExtra("productId", dataList.get(index1).getProductId());
				activity.startActivity(bintent);
			}
		});
		
		holderView.home_item_tv_exchange2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent bintent = new Intent(activity, ConfirmOrderActivity.class);
				bintent.putExtra("type", "integral");
				bintent.putExtra("productId", dataList.get(index2).getProductId());
				activity.startActivity(bintent);
			}
		});

		return convertView;
	}

	/**
	 * Cached cell views for one row; suffix 1 is the left product, 2 the right.
	 */
	class HolderView {
		ImageView home_item_img_goods1, home_item_img_goods2,
				home_item_qudai_1, home_item_qudai_2;

		TextView home_item_tv_name1, home_item_tv_name2,
				home_item_tv_price1, home_item_tv_price2, home_item_tv_num1,
				home_item_tv_num2, home_item_tv_exchange1,
				home_item_tv_exchange2;

		LinearLayout home_item_lay_1, home_item_lay_2;
	}

}
