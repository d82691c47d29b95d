/*
 * Binds home-page sections to a list, each row holding a banner picture and a nested MyListView of
 * that section's products. The inner HomeProductsAdapter lays those products out two per row. It
 * is a non-static inner class, so it uses the outer activity for inflating, measuring the screen
 * and starting screens. Tapping a banner opens GoodsListActivity with the section's categoryId and
 * type "2". Tapping a product cell opens GoodsDetailsActivity with its product id and a type of
 * "1" or "0" taken from its "Y" agent flag.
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
import com.alvatix.taotumall.bin.HomeBin;
import com.alvatix.taotumall.bin.HomeproductBin;
import com.alvatix.taotumall.classify.GoodsDetailsActivity;
import com.alvatix.taotumall.classify.GoodsListActivity;
import com.alvatix.taotumall.utils.MyListView;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Replaced by the caller's list in the constructor. getCount treats a null list as empty, but
	 * getView reads it directly, so a bound row needs a non-null list.
	 */
	List<HomeBin> list=new ArrayList<HomeBin>();
	public HomeAdapter(Activity activity, List<HomeBin> list) {
		this.activity = activity;
		this.list=list;
	}

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the HomeBin, so any caller of getItem gets an index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
			// Holder pattern: findViewById runs only when a row is first inflated; recycled rows
			// reuse the Holder stored in the view's tag.
			if (convertView==null) {
				holder=new Holder();
				convertView=LayoutInflater.from(activity).inflate(R.layout.item_home,null);
				holder.ivTop=(ImageView) convertView.findViewById(R.id.iv_top);
				holder.lv=(MyListView) convertView.findViewById(R.id.lv);
				convertView.setTag(holder);
			}else{
				holder=(Holder) convertView.getTag();
			}
			
			Tools.ImageLoaderShow(activity, list.get(position).getPicture(), holder.ivTop);
			// A new products adapter is built on every bind, because a recycled row may now show a
			// different section. The field keeps only the one created last.
			adapter=new HomeProductsAdapter(list.get(position).getProductList());
			holder.lv.setAdapter(adapter);
			
			// The listener is replaced on every bind so the captured position matches the section
			// this row now shows.
			holder.ivTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(activity,GoodsListActivity.class);
					intent.putExtra("categoryId", list.get(position).getCategoryId());
					intent.putExtra("type", "2");
					activity.startActivity(intent);
				}
			});
		return convertView;
	}
/**
 * Overwritten by each getView call; each nested list keeps its own adapter through setAdapter.
 */
HomeProductsAdapter adapter;
	class Holder{
		ImageView ivTop;
		MyListView lv;
	}


/**
 * Shows a section's products two per row. Row r binds product 2r on the left and 2r+1 on the
 * right.
 */
public class HomeProductsAdapter extends BaseAdapter{
		List<HomeproductBin> dataList=new ArrayList<HomeproductBin>();
		/**
		 * Written while cells are bound, so it ends up holding the value for whichever cell was
		 * bound last.
		 */
		String type="";//0为普通，1为代理
		public HomeProductsAdapter(List<HomeproductBin> list) {
			this.dataList=list;
		}
		
		@Override
		public int getCount() {
			// Row count is the product count halved and rounded up: 5 products give 2+1 = 3 rows,
			// 4 give 2, and an empty list gives 0. dataList must not be null.
			return dataList.size()%2==1?(dataList.size()/2)+1 : dataList.size()/2;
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
			// For position 2, index1 = 4 and index2 = 5. index2 can pass the end of the list on
			// the last row when the count is odd.
			final int index1 = position * 2;
			final int index2 = index1 + 1;
			HolderView holderView = null;
			if (convertView == null) {
				holderView = new HolderView();
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_homepage, null);
				holderView.home_item_img_goods1 = (ImageView) convertView.findViewById(R.id.home_item_img_goods1);
				holderView.home_item_tv_name1 = (TextView) convertView.findViewById(R.id.home_item_tv_name1);
				holderView.home_item_img_goods2 = (ImageView) convertView.findViewById(R.id.home_item_img_goods2);
				holderView.home_item_tv_name2 = (TextView) convertView.findViewById(R.id.home_item_tv_name2);
				holderView.home_item_tv_price1 = (TextView) convertView.findViewById(R.id.home_item_tv_price1);
				holderView.home_item_tv_price2 = (TextView) convertView.findViewById(R.id.home_item_tv_price2);
				holderView.home_item_tv_num1 = (TextView) convertView.findViewById(R.id.home_item_tv_num1);
				holderView.home_item_tv_num2 = (TextView) convertView.findViewById(R.id.home_item_tv_num2);
				holderView.home_item_lay_1 = (LinearLayout) convertView.findViewById(R.id.home_item_lay_1);
				holderView.home_item_lay_2 = (LinearLayout) convertView.findViewById(R.id.home_item_lay_2);
				holderView.home_item_qudai_1=(ImageView) convertView.findViewById(R.id.home_item_qudai_1);
				holderView.home_item_qudai_2=(ImageView) convertView.findViewById(R.id.home_item_qudai_2);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			ViewGroup.LayoutParams lp = holderView.home_item_img_goods1.getLayoutParams();
			// Two images share the screen width minus a 42dp gap. For a 1080px screen where 42dp
			// is 126px, width = 477 and height = (int)(477 × 0.8) = 381.
			lp.width = (int) ((Tools.getScreenWidth(activity) - Tools.dip2px(activity, 42)) / 2.0);
			lp.height = (int) (lp.width * 0.8);
			holderView.home_item_img_goods1.setLayoutParams(lp);
			// One params object serves both images, so the two cells always have the same size.
			holderView.home_item_img_goods2.setLayoutParams(lp);
			ViewGroup.LayoutParams lp2 = holderView.home_item_qudai_1.getLayoutParams();
			// The badge is a square a third of the image width: 477 / 3 = 159px in the example
			// above.
			lp2.width=lp.width/3;
			lp2.height=lp2.width;
			holderView.home_item_qudai_1.setLayoutParams(lp2);
			holderView.home_item_qudai_2.setLayoutParams(lp2);
			
			Tools.ImageLoaderShow(activity, dataList.get(index1).getPictureUrl(), holderView.home_item_img_goods1);
			holderView.home_item_tv_name1.setText(dataList.get(index1).getName());
			holderView.home_item_tv_num1.setText("可售" + dataList.get(index1).getStock() + "件");
			// A flag of exactly "Y" shows the agent price and the badge. Any other value shows the
			// member price and hides the badge.
			if (dataList.get(index1).getAgent().equals("Y")) {
				type="1";
				holderView.home_item_tv_price1.setText("￥ " + dataList.get(index1).getPriceAgent());
				holderView.home_item_qudai_1.setVisibility(View.VISIBLE);
			}else {
				type="0";
				holderView.home_item_tv_price1.setText("￥ " + dataList.get(index1).getPriceMember());
				holderView.home_item_qudai_1.setVisibility(View.GONE);
			}
			// Odd count, last row: there is no right-hand product. INVISIBLE keeps the cell's
			// space, so the left cell stays half width and is not stretched.
			if (index2 >= dataList.size()) {
				holderView.home_item_lay_2.setVisibility(View.INVISIBLE);
				holderView.home_item_qudai_2.setVisibility(View.GONE);
			} else {
				Tools.ImageLoaderShow(activity, dataList.get(index2).getPictureUrl(), holderView.home_item_img_goods2);
				holderView.home_item_tv_name2.setText(dataList.get(index2).getName());
				holderView.home_item_tv_num2.setText("可售" + dataList.get(index2).getStock() + "件");
				if (dataList.get(index2).getAgent().equals("Y")) {
					type="1";
					holderView.home_item_tv_price2.setText("￥ " + dataList.get(index2).getPriceAgent());
					holderView.home_item_qudai_2.setVisibility(View.VISIBLE);
				}else {
					type="0";
					holderView.home_item_tv_price2.setText("￥ " + dataList.get(index2).getPriceMember());
					holderView.home_item_qudai_2.setVisibility(View.GONE);
				}
				// The right cell must be made visible again, since this view may be a recycled
				// last row that was hidden.
				holderView.home_item_lay_2.setVisibility(View.VISIBLE);
			}
			// Listeners are reattached on each bind. index1 and index2 are final and captured, so
			// a tap refers to the products shown when the row was bound.
			holderView.home_item_lay_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GoodsDetailsActivity.class);
					// type of the clicked item, not of the last rendered one
					intent.putExtra("type", dataList.get(index1).getAgent().equals("Y") ? "1" : "0");
					intent.putExtra("productId", dataList.get(index1).getId());
					activity.startActivity(intent);
				}
			});
			// While the right cell is INVISIBLE its parent does not pass it touches, so index2 is
			// only read when it names a real product.
			holderView.home_item_lay_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, GoodsDetailsActivity.class);
					intent.putExtra("type", dataList.get(index2).getAgent().equals("Y") ? "1" : "0");
					intent.putExtra("productId", dataList.get(index2).getId());
					activity.startActivity(intent);
				}
			});
			return convertView;
		}
		
		/**
		 * Caches one row's views for both cells, so recycling avoids repeated lookups.
		 */
		class HolderView {
			TextView home_item_tv_name1, home_item_tv_price1,home_item_tv_num1, home_item_tv_name2, home_item_tv_price2,home_item_tv_num2;
			ImageView home_item_img_goods1, home_item_img_goods2,home_item_qudai_1,home_item_qudai_2;
			LinearLayout home_item_lay_1, home_item_lay_2;
		}
	}
}
