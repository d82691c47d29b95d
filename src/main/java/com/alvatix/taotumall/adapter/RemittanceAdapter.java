/*
 * Lists RemittanceBin transfer records as item_contribute rows and opens TranDetailsActivity for a
 * tapped record. getView recycles rows through the HolderView tag and chooses the sign and label
 * from the record's type. It formats the creation time as a date and attaches a click listener
 * bound to that position. The record id goes to the detail screen under the extra key "type".
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.RemittanceBin;
import com.alvatix.taotumall.mycenter.TranDetailsActivity;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RemittanceAdapter extends BaseAdapter {
    Activity activity;
    List<RemittanceBin> dataList = new ArrayList<>();

    public RemittanceAdapter(Activity activity, List<RemittanceBin> dataList) {
        this.activity = activity;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        HolderView holderView;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_contribute, null);

            holderView.tv_cont_content = (TextView) convertView.findViewById(R.id.tv_cont_content);
            holderView.tv_cont_money = (TextView) convertView.findViewById(R.id.tv_cont_money);
            holderView.tv_cont_date = (TextView) convertView.findViewById(R.id.tv_cont_date);

            holderView.img_next = (ImageView) convertView.findViewById(R.id.img_next);
            convertView.setTag(holderView);

        } else {
            holderView = (HolderView) convertView.getTag();
        }
        // The arrow image is shown on every row, since tapping any row opens the details screen.
        holderView.img_next.setVisibility(View.VISIBLE);


        // Type "in" shows ID: plus the action and a + amount. Any other type shows 转让ID: plus the
        // record id and a - amount, so an amount of 50 becomes -50.
        if (dataList.get(position).getType().equals("in")){
            holderView.tv_cont_content.setText("ID:"+  dataList.get(position).getAction());
            holderView.tv_cont_money.setText("+"+dataList.get(position).getAmount());
        }else {
            holderView.tv_cont_content.setText("转让ID:"+  dataList.get(position).getId());
            holderView.tv_cont_money.setText("-"+dataList.get(position).getAmount());
        }
        // 设置目的输出的数据格式
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd");
        // createTime must be a decimal string of epoch milliseconds; a non-numeric or null value
        // makes Long.parseLong throw. The formatter uses the device's default time zone, so the
        // day shown depends on the zone.
        String time = sdf.format(new Date(Long.parseLong(dataList.get(position).getCreateTime())));
        holderView.tv_cont_date.setText(time);

        // A new listener replaces the recycled row's old one on each bind, so the click uses this
        // row's position, not the one the view showed last.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aIntent = new Intent(activity, TranDetailsActivity.class);
                aIntent.putExtra("type", dataList.get(position).getId());
                activity.startActivity(aIntent);
            }
        });
        return convertView;
    }

    class HolderView {
        TextView tv_cont_content;
        TextView tv_cont_money;
        TextView tv_cont_date;
        ImageView img_next;
    }
}
