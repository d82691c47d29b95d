/*
 * Shows the items of an order as read-only rows, reusing the item_shopcart cart layout. Each
 * RecordsBin supplies its product (name and agent flag), its specification (name and picture URL),
 * the amount and the price. getView recycles rows through the HolderView tag and hides the
 * layout's editing controls. It then fills the texts and image from the record at that position.
 * The agent flag picks which price label is shown and whether the extra icon appears.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class PayAdapter extends BaseAdapter {
    Activity activity;
    /**
     * The constructor replaces this list with the one it receives; getCount treats a null list as
     * empty.
     */
    List<RecordsBin> dataList = new ArrayList<>();

    public PayAdapter(Activity activity, List<RecordsBin> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position index, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        // Only a new row is inflated and has its views looked up; a recycled row reuses the
        // HolderView stored in its tag.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_shopcart, null);

            holderView.item_shopcart_img_add = (ImageView) convertView.findViewById(R.id.item_shopcart_img_add);
            holderView.item_shopcart_img_icon = (ImageView) convertView.findViewById(R.id.item_shopcart_img_icon);
            holderView.item_shopcart_img_del = (ImageView) convertView.findViewById(R.id.item_shopcart_img_del);
            holderView.item_shopcart_img_subtract = (ImageView) convertView.findViewById(R.id.item_shopcart_img_subtract);
            holderView.item_shopcart_icon = (ImageView) convertView.findViewById(R.id.item_shopcart_icon);

            holderView.item_shopcart_tv_title = (TextView) convertView.findViewById(R.id.item_shopcart_tv_title);
            holderView.item_shopcart_tv_guige = (TextView) convertView.findViewById(R.id.item_shopcart_tv_guige);
            holderView.item_shopcart_tv_allnum = (TextView) convertView.findViewById(R.id.item_shopcart_tv_allnum);
            holderView.item_shopcart_tv_type = (TextView) convertView.findViewById(R.id.item_shopcart_tv_type);
            holderView.item_shopcart_tv_price = (TextView) convertView.findViewById(R.id.item_shopcart_tv_price);
            holderView.item_exit = (TextView) convertView.findViewById(R.id.item_exit);
            holderView.item_shopcart_tv_num1 = (TextView) convertView.findViewById(R.id.item_shopcart_tv_num1);

            holderView.item_shopcart_lay_num = (LinearLayout) convertView.findViewById(R.id.item_shopcart_lay_num);
            holderView.item_shopcart_lay_guige = (LinearLayout) convertView.findViewById(R.id.item_shopcart_lay_guige);
            convertView.setTag(holderView);

        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // The delete, plus and minus buttons and the quantity box of the cart layout are hidden on
        // every bind, so quantities cannot be edited in these rows.
        holderView.item_shopcart_img_add.setVisibility(View.GONE);
        holderView.item_shopcart_img_del.setVisibility(View.GONE);
        holderView.item_shopcart_img_subtract.setVisibility(View.GONE);
        holderView.item_shopcart_lay_num.setVisibility(View.GONE);


        // Agent "false" labels the price 会员价 and hides item_shopcart_icon; any other string labels
        // it 进货价 and shows the icon. Both branches set the visibility, so a recycled row does not
        // carry over the previous row's state. A null product or agent throws
        // NullPointerException.
        if (dataList.get(position).getProduct().getAgent().equals("false")){
            holderView.item_shopcart_tv_type.setText("会员价");
            holderView.item_shopcart_icon.setVisibility(View.GONE);

        }else{
            holderView.item_shopcart_tv_type.setText("进货价");
            holderView.item_shopcart_icon.setVisibility(View.VISIBLE);

        }
        // The specification's picture URL and the row's product image view are handed to
        // Tools.ImageLoaderShow.
        Tools.ImageLoaderShow(activity, dataList.get(position).getSpecification().getPictureUrl(), holderView.item_shopcart_img_icon);
        holderView.item_shopcart_tv_title.setText(dataList.get(position).getProduct().getName());
        holderView.item_shopcart_tv_guige.setText("规格:" + dataList.get(position).getSpecification().getName());
        // The count view is made visible on each bind. Count and price are built by plain
        // concatenation with no formatting: an amount of 2 shows x2, and a price of 9.9 shows
        // ￥9.9.
        holderView.item_shopcart_tv_allnum.setVisibility(View.VISIBLE);
        holderView.item_shopcart_tv_allnum.setText("x"+ dataList.get(position).getAmount());
        holderView.item_shopcart_tv_price.setText("￥" + dataList.get(position).getPrice());


        return convertView;
    }

    /**
     * Caches one row's child views so that each inflated row looks them up only once.
     */
    class HolderView {
        ImageView item_shopcart_img_icon;
        TextView item_shopcart_tv_title;
        TextView item_shopcart_tv_guige;
        ImageView item_shopcart_img_del;
        LinearLayout item_shopcart_lay_num;
        ImageView item_shopcart_img_subtract;

        ImageView item_shopcart_img_add;

        ImageView item_shopcart_icon;

        TextView item_shopcart_tv_price;
        TextView item_shopcart_tv_type;
        TextView item_shopcart_tv_allnum;

        LinearLayout item_shopcart_lay_guige;

        TextView item_exit;

        TextView item_shopcart_tv_num1;

    }
}
