/*
 * Binds a list of RedPacketBean entries to item_orderhongbao rows for a list view. getView reuses
 * rows through the Holde tag and restyles each row from its bean. The status picks the icon and
 * colours, the type picks the requirement text, and the expiry date fills the time field. A row
 * whose position equals select gets a different background. The constructor takes the Handler from
 * the hosting activity, so the adapter can only be created with an OrderHongBaoActivity.
 */
package com.alvatix.taotumall.adapter;

import MySharedPreference.RedPacketBean;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.one.OrderHongBaoActivity;

import java.util.ArrayList;
import java.util.List;

public class OrderHongBaoAdapter extends BaseAdapter {
    private List<RedPacketBean> list = new ArrayList<>();
    private Activity activity;
    /**
     * Position of the highlighted row. Its start value of -1 matches no position, so while it
     * stays -1 every row gets the plain shape_edittext background.
     */
    private int select = -1;
    private Handler handler;

    public OrderHongBaoAdapter(Activity activity, List<RedPacketBean> list) {
        this.activity = activity;
        this.list = list;
        // The cast requires activity to be an OrderHongBaoActivity; any other Activity throws
        // ClassCastException here.
        this.handler = ((OrderHongBaoActivity) activity).gethandler();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Both getItem and getItemId return the position index, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holde holde;
        // Only a new row is inflated and has its child views looked up. A recycled row brings its
        // Holde through the view tag, which saves repeated findViewById calls.
        if (convertView == null) {
            holde = new Holde();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_orderhongbao, null);
            holde.lay_root = (LinearLayout) convertView.findViewById(R.id.lay_root);
            holde.lay_has = (LinearLayout) convertView.findViewById(R.id.lay_has);
            holde.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holde.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holde.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holde.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
            holde.tv_uesedAmount = (TextView) convertView.findViewById(R.id.tv_uesedAmount);
            convertView.setTag(holde);
        } else {
            holde = (Holde) convertView.getTag();
        }

        // Both views are hidden on every bind, so a recycled row never keeps them visible.
        holde.tv_line.setVisibility(View.GONE);
        holde.lay_has.setVisibility(View.GONE);

        // Status "0" gets the normal icon with title and gray text colours. Any other status
        // string gets icon_red_packet_no and the hint colour on all three texts. A null status
        // throws NullPointerException.
        if (list.get(position).getStatus().equals("0")) {
            Drawable tvleft = activity.getResources().getDrawable(R.drawable.icon_red_packet);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without bounds it would have zero size.
            tvleft.setBounds(0, 0, tvleft.getMinimumWidth(), tvleft.getMinimumHeight());
            holde.tv_name.setCompoundDrawables(tvleft, null, null, null);
            holde.tv_name.setTextColor(activity.getResources().getColor(R.color.title_color));
            holde.tv_num.setTextColor(activity.getResources().getColor(R.color.textgray_color));
            holde.tv_time.setTextColor(activity.getResources().getColor(R.color.textgray_color));
        } else {
            Drawable tvleft = activity.getResources().getDrawable(R.drawable.icon_red_packet_no);
            tvleft.setBounds(0, 0, tvleft.getMinimumWidth(), tvleft.getMinimumHeight());
            holde.tv_name.setCompoundDrawables(tvleft, null, null, null);
            holde.tv_name.setTextColor(activity.getResources().getColor(R.color.texthint_color));
            holde.tv_num.setTextColor(activity.getResources().getColor(R.color.texthint_color));
            holde.tv_time.setTextColor(activity.getResources().getColor(R.color.texthint_color));

        }
        // Each toString call throws NullPointerException if the bean lacks that value.
        String ShouldCount = list.get(position).getShouldCount().toString();
        String enterCount = list.get(position).getEnterCount().toString();
        String expireDate = list.get(position).getExpireDate().toString();
        holde.tv_name.setText(list.get(position).getTitle());
        // Type "2" shows a ready-to-use top-up message. Every other type shows progress; for
        // example, ShouldCount "10" and enterCount "3" give 参与达到10人次可用(3/10).
        if (list.get(position).getType().equals("2")) {
            holde.tv_num.setText("充值红包直接可用");
        } else if (list.get(position).getType().equals("3")) {
            holde.tv_num.setText("参与达到" + ShouldCount + "人次可用(" + enterCount + "/" + ShouldCount + ")");
        } else {
            holde.tv_num.setText("参与达到" + ShouldCount + "人次可用(" + enterCount + "/" + ShouldCount + ")");
        }
        holde.tv_time.setText( expireDate);

        // The background is set in both branches, so a recycled row does not keep the highlight
        // from the position it showed before.
        if (select == position) {
            holde.lay_root.setBackgroundResource(R.drawable.shape_exchange);
        } else {
            holde.lay_root.setBackgroundResource(R.drawable.shape_edittext);
        }
        return convertView;
    }

    private class Holde {
        LinearLayout lay_root;
        LinearLayout lay_has;
        TextView tv_name;
        TextView tv_num;
        TextView tv_time;
        TextView tv_line;
        TextView tv_uesedAmount;
    }
}
