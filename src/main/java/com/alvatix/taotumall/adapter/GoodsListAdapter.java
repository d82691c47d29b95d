/*
 * Shows products as list rows with a picture, name, stock count and price. A product whose agent
 * flag is "true" shows its agent price, the purchase-price label and an agent icon; all others
 * show the member price and hide the icon. Tapping a row opens GoodsDetailsActivity with the
 * product id and a "type" extra of "1" for agent products or "0" for the rest.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.ProductsBin;
import com.alvatix.taotumall.classify.GoodsDetailsActivity;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {

	List<ProductsBin> dataList = new ArrayList<ProductsBin>();
	Activity activity;
	/**
	 * Overwritten on every bind, so it only holds the value for the row bound most recently.
	 */
	String type = "";

	public GoodsListAdapter(Activity activity, List<ProductsBin> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the ProductsBin.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holde holde;
		// Rows are recycled: children are looked up once into a Holde and reused through the tag.
		if (convertView == null) {
			holde = new Holde();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_goodslist, null);
			holde.item_goodslist_goods = (ImageView) convertView
					.findViewById(R.id.item_goodslist_goods);
			holde.item_goodslist_icon = (ImageView) convertView
					.findViewById(R.id.item_goodslist_icon);
			holde.item_goodslist_title = (TextView) convertView
					.findViewById(R.id.item_goodslist_title);
			holde.item_goodslist_type = (TextView) convertView
					.findViewById(R.id.item_goodslist_type);
			holde.item_goodslist_price = (TextView) convertView
					.findViewById(R.id.item_goodslist_price);
			holde.item_goodslist_num = (TextView) convertView
					.findViewById(R.id.item_goodslist_num);

			convertView.setTag(holde);
		} else {
			holde = (Holde) convertView.getTag();
		}
		// Only an exact "true" selects the agent display; "false" or any other value falls to the
		// member display, and a null agent value would throw.
		if (dataList.get(position).getAgent().equals("true")) {
			type = "1";
			holde.item_goodslist_price.setText("￥ "
					+ dataList.get(position).getPriceAgent());
			holde.item_goodslist_type.setText("进货价");
			holde.item_goodslist_icon.setVisibility(View.VISIBLE);
		} else {
			type = "0";
			holde.item_goodslist_price.setText("￥ "
					+ dataList.get(position).getPriceMember());
			holde.item_goodslist_type.setText("会员价");
			holde.item_goodslist_icon.setVisibility(View.GONE);
		}
		holde.item_goodslist_title.setText(dataList.get(position).getName());
		// With a stock of 12, for example, the label reads "可售12件".
		holde.item_goodslist_num.setText("可售"
				+ dataList.get(position).getStock() + "件");
		// Passes this product's picture URL and the row's image view to Tools.ImageLoaderShow.
		Tools.ImageLoaderShow(activity, dataList.get(position).getPictureUrl(),
				holde.item_goodslist_goods);

		// Rebound on every bind so that a recycled view opens the product now shown in it, not an
		// earlier one.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						GoodsDetailsActivity.class);
				intent.putExtra("productId", dataList.get(position)
						.getProductId());
				// the type of the clicked item, not of the last row bound
				intent.putExtra("type", dataList.get(position).getAgent()
						.equals("true") ? "1" : "0");
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holde {
		ImageView item_goodslist_goods, item_goodslist_icon;
		TextView item_goodslist_title, item_goodslist_type,
				item_goodslist_price, item_goodslist_num;
	}

}
