/*
 * Supplies the rows of a ranked user list. Each row shows a display name, an avatar, a rank badge
 * and either a monthly income or a win count, depending on the type passed to the constructor.
 * Tapping a row opens WinnerInfoActivity with that user's details. Inflated rows are reused
 * through a Holder stored as the view tag, so every visible field is set again on each bind.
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
import com.alvatix.taotumall.bin.one.TuhaoTopBean;
import com.alvatix.taotumall.one.WinnerInfoActivity;
import com.alvatix.taotumall.utils.RoundImageView;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class NiuRenAdapter extends BaseAdapter {
    private Activity activty;
    private List<TuhaoTopBean> date = new ArrayList<TuhaoTopBean>();
    /**
     * 0 shows income; any other value shows win count.
     */
    private int type = 0;

    /**
     * Written only while binding a row whose name falls back to the phone number, and shared by
     * all rows.
     */
    String maskedPhone = "";


    public NiuRenAdapter(Activity activty, List<TuhaoTopBean> date, int type) {
        this.activty = activty;
        this.date = date;
        this.type = type;
    }

    @Override
    public int getCount() {
        return date == null ? 0 : date.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout and caches its view lookups in a Holder tag; a recycled
        // row takes them back from the tag.
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activty).inflate(R.layout.item_niurenbang, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.img_pic = (RoundImageView) convertView.findViewById(R.id.img_pic);
            holder.img_top = (ImageView) convertView.findViewById(R.id.img_top);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Nickname first, unless it is null, empty or the text "null" or "<null>". Then a phone
        // number of at least 11 characters. Otherwise blank text, so a recycled row does not keep
        // the previous user's name.
        if (date.get(position).getNickName() != null && !date.get(position).getNickName().equals("<null>") && !date.get(position).getNickName().equals("null") && !date.get(position).getNickName().equals("")){
            holder.tv_name.setText(date.get(position).getNickName());
        }else if (date.get(position).getTelephone() != null && !date.get(position).getTelephone().equals("<null>") && !date.get(position).getTelephone().equals("null") && !date.get(position).getTelephone().equals("") && date.get(position).getTelephone().length()>=11){
            // Example: "13812345678" becomes "138" + "****" + "5678". For longer input,
            // substring(7) keeps everything after the seventh character.
            String tempStr = date.get(position).getTelephone();
            // 隐藏手机号中间四位
            maskedPhone = tempStr.substring(0, 3) + "****" + tempStr.substring(7);
            holder.tv_name.setText(maskedPhone);
        }else {
            holder.tv_name.setText("");
        }
        Tools.ImageLoaderShow(activty, date.get(position).getUserPicture(), holder.img_pic);


        // Positions 0 to 2 get their own badges and all others the normal one. Every branch sets
        // an image, so reused rows never keep an old badge.
        if (position == 0) {
            holder.img_top.setImageResource(R.drawable.icon_frist_rank);
        } else if (date != null && date.size() > 1 && position == 1) {
            holder.img_top.setImageResource(R.drawable.icon_second_rank);
        } else if (date != null && date.size() > 2 && position == 2) {
            holder.img_top.setImageResource(R.drawable.icon_third_rank);
        } else {
            holder.img_top.setImageResource(R.drawable.icon_normal_rank);
        }
        if (type == 0) {
            holder.tv_type.setText("月收益:");
            holder.tv_num.setText(date.get(position).getIncome() + "元");
        } else {
            holder.tv_type.setText("中奖:");
            holder.tv_num.setText(date.get(position).getWinCount() + "次");
        }

        // The listener is replaced on each bind and captures this position, so a recycled view
        // opens the current row's user. The raw nickname is passed even when it is a placeholder.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(activty, WinnerInfoActivity.class);
                it.putExtra("userId", date.get(position).getUserId());
                it.putExtra("name", date.get(position).getNickName());
                it.putExtra("logo", date.get(position).getUserPicture());
                it.putExtra("phone", date.get(position).getTelephone());
                activty.startActivity(it);
            }
        });
        return convertView;
    }


    private class Holder {
        RoundImageView img_pic;
        TextView tv_name, tv_num, tv_type;
        ImageView img_top;
    }

}
