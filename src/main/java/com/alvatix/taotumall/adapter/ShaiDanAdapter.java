/*
 * Shows BaoKuBean entries as item_shaidan rows with a picture, event title, lucky number, entry
 * count and reveal time. getView recycles rows through the Holder tag and rebinds every field from
 * the bean at that position. The tv_ok button opens ShaiDanGuiZeActivity and passes it the event
 * id, goods id and event type of its row.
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
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.one.five.ShaiDanGuiZeActivity;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ShaiDanAdapter extends BaseAdapter {
    private List<BaoKuBean> list = new ArrayList<>();
    private Activity activity;

    public ShaiDanAdapter(Activity activity, List<BaoKuBean> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId both return the position index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Views are looked up only when a row is inflated; recycled rows reuse the tagged Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_shaidan, null);
            holder.tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
            holder.img_goods = (ImageView) convertView.findViewById(R.id.img_goods);
            holder.tv_goods = (TextView) convertView.findViewById(R.id.tv_goods);
            holder.tv_lucky = (TextView) convertView.findViewById(R.id.tv_lucky);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The picture value and the goods image view are handed to Tools.ImageLoaderShow.
        Tools.ImageLoaderShow(activity, list.get(position).getPicture(), holder.img_goods);
        holder.tv_goods.setText(list.get(position).getEventTitle());
        holder.tv_lucky.setText(list.get(position).getRaidersNo());
        holder.tv_num.setText(list.get(position).getEnterCount());
        // The reveal time is appended to a fixed label as it stands, without formatting.
        holder.tv_time.setText("揭晓时间：" + list.get(position).getUnveiledTime());
        // The listener is reassigned on each bind, so the button stays tied to the current
        // position after the row is recycled.
        holder.tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, ShaiDanGuiZeActivity.class);
                // The three values travel as extras under the keys eventId, goodsId and
                // eventsType, so the receiving screen must read those same keys.
                it.putExtra("eventId", list.get(position).getEventsId());
                it.putExtra("goodsId", list.get(position).getGoodsId());
                it.putExtra("eventsType", list.get(position).getEventsType());
                activity.startActivity(it);
            }
        });
        return convertView;
    }

    private class Holder {
        TextView tv_ok;
        ImageView img_goods;
        TextView tv_goods;
        TextView tv_lucky;
        TextView tv_num;
        TextView tv_time;
    }
}
