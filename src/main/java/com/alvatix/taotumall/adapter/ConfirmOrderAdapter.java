/*
 * Shows the line items of an order as read-only rows in the shopping-cart row layout. The type
 * string chooses between a points layout with fixed texts and a price layout that fills in the
 * product name, specification, picture, amount and price. In the price layout, the order status
 * passed in and each record's own refund state decide whether the row shows an action button, a
 * status label or neither. The click handler then reads the button's text back to choose between
 * the refund screen and the courier-number screen, so the labels set in the branches and the
 * strings compared in the handler must stay identical.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.mycenter.RefundActivity;
import com.alvatix.taotumall.mycenter.WriteCourierActivity;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderAdapter extends BaseAdapter {
	List<RecordsBin> dataList = new ArrayList<RecordsBin>();
	Activity activity;
	/**
	 * Either "integral" or "price"; any other value only hides the editing controls and fills in
	 * nothing from the record.
	 */
	String type = "";
	/**
	 * Order status: "DELIVERED", "RECEIVED" and "FINISH" enable the refund branches, and any other
	 * value hides both the button and the label.
	 */
	String status = "";

	public ConfirmOrderAdapter(Activity activity, List<RecordsBin> dataList,
			String type, String status) {
		this.activity = activity;
		this.dataList = dataList;
		this.type = type;
		this.status = status;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the RecordsBin.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holderView;
		// Rows are recycled; child views are looked up once and kept in a HolderView through the
		// tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_shopcart, null);
			holderView.item_shopcart_img_add = (ImageView) convertView
					.findViewById(R.id.item_shopcart_img_add);
			holderView.item_shopcart_img_icon = (ImageView) convertView
					.findViewById(R.id.item_shopcart_img_icon);

			holderView.item_shopcart_img_del = (ImageView) convertView
					.findViewById(R.id.item_shopcart_img_del);
			holderView.item_shopcart_img_subtract = (ImageView) convertView
					.findViewById(R.id.item_shopcart_img_subtract);
			holderView.item_shopcart_icon = (ImageView) convertView
					.findViewById(R.id.item_shopcart_icon);
			holderView.item_shopcart_tv_title = (TextView) convertView
					.findViewById(R.id.item_shopcart_tv_title);
			holderView.item_shopcart_tv_guige = (TextView) convertView
					.findViewById(R.id.item_shopcart_tv_guige);
			holderView.item_shopcart_tv_allnum = (TextView) convertView
					.findViewById(R.id.item_shopcart_tv_allnum);
			holderView.item_shopcart_tv_type = (TextView) convertView
					.findViewById(R.id.item_shopcart_tv_type);
			holderView.item_shopcart_tv_price = (TextView) convertView
					.findViewById(R.id.item_shopcart_tv_price);
			holderView.item_exit = (TextView) convertView
					.findViewById(R.id.item_exit);
			holderView.item_shopcart_tv_num1 = (TextView) convertView
					.findViewById(R.id.item_shopcart_tv_num1);
			holderView.item_shopcart_lay_num = (LinearLayout) convertView
					.findViewById(R.id.item_shopcart_lay_num);
			holderView.item_shopcart_lay_guige = (LinearLayout) convertView
					.findViewById(R.id.item_shopcart_lay_guige);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// The quantity controls are hidden on every bind because these rows show an order, not an
		// editable cart.
		holderView.item_shopcart_img_add.setVisibility(View.GONE);
		holderView.item_shopcart_img_del.setVisibility(View.GONE);
		holderView.item_shopcart_img_subtract.setVisibility(View.GONE);
		holderView.item_shopcart_lay_num.setVisibility(View.GONE);
		// Points mode writes the same fixed points text and "x1" on every row without reading the
		// record, and it attaches no click listener.
		if (type.equals("integral")) {
			holderView.item_shopcart_lay_guige.setVisibility(View.GONE);
			holderView.item_shopcart_tv_type.setText("所需积分：");
			holderView.item_shopcart_tv_price.setText("52000分");
			holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
			holderView.item_shopcart_tv_num1.setText("x1");
		} else if (type.equals("price")) {
			// An agent value of exactly "false" gives the member-price label and hides the agent
			// icon; any other value shows the purchase-price label and the icon.
			if (dataList.get(position).getProduct().getAgent().equals("false")) {
				holderView.item_shopcart_tv_type.setText("会员价");
				holderView.item_shopcart_icon.setVisibility(View.GONE);
			} else {
				holderView.item_shopcart_tv_type.setText("进货价");
				holderView.item_shopcart_icon.setVisibility(View.VISIBLE);
			}
			Tools.ImageLoaderShow(activity, dataList.get(position)
					.getSpecification().getPictureUrl(),
					holderView.item_shopcart_img_icon);

			holderView.item_shopcart_tv_title.setText(dataList.get(position)
					.getProduct().getName());
			holderView.item_shopcart_tv_guige.setText("规格:"
					+ dataList.get(position).getSpecification().getName());
			holderView.item_shopcart_tv_allnum.setVisibility(View.VISIBLE);
			holderView.item_shopcart_tv_allnum.setText("x"
					+ dataList.get(position).getAmount());
			holderView.item_shopcart_tv_price.setText("￥"
					+ dataList.get(position).getPrice());
			// For a delivered order, INIT offers the return button. The REFUND* states show either
			// a label or the courier button. For example, REFUNDACCEPT hides the label and sets
			// the button text that makes a tap open WriteCourierActivity.
			if (status.equals("DELIVERED")) {
				if (dataList.get(position).getState().equals("INIT")) {
					holderView.item_exit.setVisibility(View.VISIBLE);
					holderView.item_exit.setText("退货");
					holderView.item_shopcart_tv_num1.setVisibility(View.GONE);
				} else if (dataList.get(position).getState()
						.equals("REFUNDAPPLY")) {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setText("审核中");
				} else if (dataList.get(position).getState()
						.equals("REFUNDACCEPT")) {
					holderView.item_exit.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setVisibility(View.GONE);
					holderView.item_exit.setText("填写退单号");
				} else if (dataList.get(position).getState()
						.equals("REFUNDREJECT")) {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setText("退款拒绝");
				} else if (dataList.get(position).getState()
						.equals("REFUNDCONFIRMING")) {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setText("退款中");
				} else if (dataList.get(position).getState()
						.equals("REFUNDCONFIRM")) {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setText("退款成功");
				} else {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.GONE);
				}
			} else if (status.equals("RECEIVED") || status.equals("FINISH")) {
				// Received or finished orders map the REFUND* states the same way, but INIT falls
				// through to the last branch, so no return button is offered.
				if (dataList.get(position).getState().equals("REFUNDAPPLY")) {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setText("审核中");
				} else if (dataList.get(position).getState()
						.equals("REFUNDACCEPT")) {
					holderView.item_exit.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setVisibility(View.GONE);
					holderView.item_exit.setText("填写退单号");
				} else if (dataList.get(position).getState()
						.equals("REFUNDREJECT")) {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setText("退款拒绝");
				} else if (dataList.get(position).getState()
						.equals("REFUNDCONFIRMING")) {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setText("退款中");
				} else if (dataList.get(position).getState()
						.equals("REFUNDCONFIRM")) {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.VISIBLE);
					holderView.item_shopcart_tv_num1.setText("退款成功");
				} else {
					holderView.item_exit.setVisibility(View.GONE);
					holderView.item_shopcart_tv_num1.setVisibility(View.GONE);
				}
			} else {
				// Every branch sets the visibility of both item_exit and item_shopcart_tv_num1, so
				// a recycled row never keeps the button or label from a previous record.
				holderView.item_exit.setVisibility(View.GONE);
				holderView.item_shopcart_tv_num1.setVisibility(View.GONE);
			}
			// Rebound on every bind with this row's final position; the choice depends on the
			// button text as it is at click time, and a hidden button receives no taps.
			holderView.item_exit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holderView.item_exit.getText().toString()
							.equals("退货")) {
						Intent aIntent = new Intent(activity,
								RefundActivity.class);
						aIntent.putExtra(
								"orderRecordId",
								dataList.get(position).getOrderRecordId());
						// The "money" extra comes from the product's price fields: the member
						// price when agent is "false", and the agent price otherwise.
						if (dataList.get(position).getProduct().getAgent()
								.equals("false")) {
							aIntent.putExtra("money", dataList.get(position)
									.getProduct().getPriceMember());
						} else {
							aIntent.putExtra("money", dataList.get(position)
									.getProduct().getPriceAgent());
						}

						activity.startActivity(aIntent);
					} else if (holderView.item_exit.getText().toString()
							.equals("填写退单号")) {
						Intent aIntent = new Intent(activity,
								WriteCourierActivity.class);
						// Only the order record id is passed; the courier screen needs nothing
						// else from this row.
						aIntent.putExtra("orderRecordId", dataList.get(position).getOrderRecordId()
								);
						activity.startActivity(aIntent);
						
					}

				}
			});
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class HolderView {
		ImageView item_shopcart_img_icon, item_shopcart_img_add,
				item_shopcart_img_subtract, item_shopcart_img_del,
				item_shopcart_icon;
		TextView item_shopcart_tv_title, item_shopcart_tv_guige,
				item_shopcart_tv_allnum, item_shopcart_tv_price,
				item_exit,item_shopcart_tv_type,item_shopcart_tv_num1;
		LinearLayout item_shopcart_lay_num,item_shopcart_lay_guige;
	}

}
