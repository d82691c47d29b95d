/*
 * Binds a list of LastestEventsBin records to a ListView, two records per row, so row n shows
 * items 2n and 2n+1. getView inflates or reuses a row, caches its child views in a Holder, sizes
 * the pictures, picks badge icons from each record's type and price flags, and fills the text
 * fields. For a record whose unveiled time is still ahead, the details are hidden and a
 * MyCountTextView countdown runs instead; when it ends, a message carrying the record id is sent
 * to the Handler passed in. Tapping either half opens OneGoodsDetailsActivity for that record.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bin.one.LastestEventsBin;
import com.alvatix.taotumall.one.OneGoodsDetailsActivity;
import com.alvatix.taotumall.utils.MyCountTextView;
import com.alvatix.taotumall.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ZuiXinJieXiaoAdapter extends BaseAdapter {

    /**
     * Backing list of records; the constructor replaces this initial ArrayList with the caller's
     * list reference, so later changes the caller makes to that list appear after
     * notifyDataSetChanged.
     */
    private List<LastestEventsBin> date = new ArrayList<LastestEventsBin>();
    /**
     * Used to inflate rows, measure the screen, load images and start the details activity.
     */
    private android.app.Activity activity;
    /**
     * Receives a message with what 1 and the record id as obj when a countdown finishes.
     */
    private Handler handle;

    @SuppressWarnings("static-access")
    public ZuiXinJieXiaoAdapter(android.app.Activity activity,
                                 List<LastestEventsBin> date, Handler handle) {
        super();
        this.activity = activity;
        this.date = date;
        this.handle = handle;
    }

    // each row shows two items
    @Override
    public int getCount() {
        // Rows are the item count divided by two, rounded up: 5 items gives 5 / 2 + 1 = 3 rows, 4
        // items gives 2 rows, and an empty list gives 0.
        return date.size() % 2 == 1 ? (date.size() / 2 + 1) : date.size() / 2;
    }

    public Object getItem(int position) {
        // Returns the row position itself, not a record.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        // The left slot shows index1 and the right slot index2; for row 2 these are items 4 and 5.
        final int index1 = position * 2;
        final int index2 = position * 2 + 1;
        // A new row is inflated only when there is no recycled view; otherwise the Holder stored
        // as the tag is reused, so every view set below must be reset on each bind or it keeps
        // values from an earlier row.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_zuixinjiexiao, null);
            holder.time1 = (MyCountTextView) convertView.findViewById(R.id.time1);
            holder.time2 = (MyCountTextView) convertView.findViewById(R.id.time2);
            holder.lay_root1 = (LinearLayout) convertView.findViewById(R.id.lay_root1);
            holder.lay_root2 = (LinearLayout) convertView.findViewById(R.id.lay_root2);
            holder.lay_name1 = (LinearLayout) convertView.findViewById(R.id.lay_name1);
            holder.lay_name2 = (LinearLayout) convertView.findViewById(R.id.lay_name2);
            holder.tv_name1 = (TextView) convertView.findViewById(R.id.tv_name1);
            holder.tv_name2 = (TextView) convertView.findViewById(R.id.tv_name2);
            holder.tv_num1 = (TextView) convertView.findViewById(R.id.tv_num1);
            holder.tv_num2 = (TextView) convertView.findViewById(R.id.tv_num2);
            holder.tv_lucky1 = (TextView) convertView.findViewById(R.id.tv_lucky1);
            holder.tv_lucky2 = (TextView) convertView.findViewById(R.id.tv_lucky2);
            holder.tv_time1 = (TextView) convertView.findViewById(R.id.tv_time1);
            holder.tv_time2 = (TextView) convertView.findViewById(R.id.tv_time2);
            holder.tv_type1 = (TextView) convertView.findViewById(R.id.tv_type1);
            holder.tv_type2 = (TextView) convertView.findViewById(R.id.tv_type2);
            holder.tv_title1 = (TextView) convertView.findViewById(R.id.tv_title1);
            holder.tv_title2 = (TextView) convertView.findViewById(R.id.tv_title2);
            holder.tv_eventNo1 = (TextView) convertView.findViewById(R.id.tv_eventNo1);
            holder.tv_eventNo2 = (TextView) convertView.findViewById(R.id.tv_eventNo2);
            holder.img_pic1 = (ImageView) convertView.findViewById(R.id.img_pic1);
            holder.img_pic2 = (ImageView) convertView.findViewById(R.id.img_pic2);
            holder.img11 = (ImageView) convertView.findViewById(R.id.img1);
            holder.img12 = (ImageView) convertView.findViewById(R.id.img12);
            holder.img21 = (ImageView) convertView.findViewById(R.id.img2);
            holder.img22 = (ImageView) convertView.findViewById(R.id.img22);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Picture height is a third of the screen width after a 30 dp margin; with a 1080-pixel
        // screen and dip2px returning 90, (1080 - 90) / 3 gives 330.
        int width = (int) Math.round((Tools.getScreenWidth(activity) - Tools.dip2px(activity, 30)) / 3);
        ViewGroup.LayoutParams lp = holder.img_pic1.getLayoutParams();
        lp.height = width;
        holder.img_pic1.setLayoutParams(lp);
        // Both pictures are given the same LayoutParams object, so they share the computed height.
        holder.img_pic2.setLayoutParams(lp);

        // Type "2" uses only the first badge slot, for the ten flags; other types show a type
        // badge in img11 and the price badge in img12.
        if (date.get(index1).getType().equals("2")) {
            holder.img12.setVisibility(View.GONE);
            // A flag counts as set only when it is non-null and equal to "Y"; the null check stops
            // equals from throwing.
            if ((date.get(index1).getOneYuan() != null && date.get(index1).getOneYuan().equals("Y")) || (date.get(index1).getOneYuanGeneral() != null && date.get(index1).getOneYuanGeneral().equals("Y"))) {
                holder.img11.setImageResource(R.drawable.sign_one_product);
                holder.img11.setVisibility(View.GONE);
            } else if ((date.get(index1).getTenYuan() != null && date.get(index1).getTenYuan().equals("Y")) || (date.get(index1).getTenYuanGeneral() != null && date.get(index1).getTenYuanGeneral().equals("Y"))) {
                holder.img11.setVisibility(View.VISIBLE);
                holder.img11.setImageResource(R.drawable.sign_tenyuan_product);
            } else {
                holder.img11.setVisibility(View.GONE);
            }
        } else {
            // Both badges are made visible first, and the branches below hide img12 when no ten
            // flag applies.
            holder.img11.setVisibility(View.VISIBLE);
            holder.img12.setVisibility(View.VISIBLE);
            if (date.get(index1).getType().equals("0")) {
                holder.img11.setImageResource(R.drawable.sign_novice_product);
            } else if (date.get(index1).getType().equals("1")) {
                holder.img11.setImageResource(R.drawable.sign_open_product);
            }
            if ((date.get(index1).getOneYuan() != null && date.get(index1).getOneYuan().equals("Y")) || (date.get(index1).getOneYuanGeneral() != null && date.get(index1).getOneYuanGeneral().equals("Y"))) {
                holder.img12.setImageResource(R.drawable.sign_one_product);
                holder.img12.setVisibility(View.GONE);
            } else if ((date.get(index1).getTenYuan() != null && date.get(index1).getTenYuan().equals("Y")) || (date.get(index1).getTenYuanGeneral() != null && date.get(index1).getTenYuanGeneral().equals("Y"))) {
                // No visibility call is needed here because img12 was already made visible above.
                holder.img12.setImageResource(R.drawable.sign_tenyuan_product);
            } else {
                holder.img12.setVisibility(View.GONE);
            }
        }

        Tools.ImageLoaderShow(activity, date.get(index1).getPicture(),
                holder.img_pic1);
        holder.tv_title1.setText(date.get(index1).getEventsTitle());
        holder.tv_eventNo1.setText("期号：" + date.get(index1).getEventNo());
        // The display name falls back from nickname to masked telephone to empty text; "<null>",
        // "null" and the empty string all count as missing.
        if (date.get(index1).getNickName() != null && !date.get(index1).getNickName().equals("<null>") && !date.get(index1).getNickName().equals("null") && !date.get(index1).getNickName().equals("")) {
            holder.tv_name1.setText(date.get(index1).getNickName());
        } else if (date.get(index1).getTelephone() != null && !date.get(index1).getTelephone().equals("<null>") && !date.get(index1).getTelephone().equals("null") && !date.get(index1).getTelephone().equals("")) {
            String phone = date.get(index1).getTelephone().toString();
            // Keeps the first three characters, puts four asterisks in place of characters 3 to 6
            // and keeps the rest: "0123456789" becomes "012****789", and a 7-character number
            // keeps only its first three characters followed by the asterisks. Shorter values are
            // shown unmasked.
            String s = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
            holder.tv_name1.setText(s);
        } else {
            holder.tv_name1.setText("");
        }
        holder.tv_num1.setText("参与次数：" + date.get(index1).getEnterCount() + "人次");
        holder.tv_lucky1.setText("幸运号码：" + date.get(index1).getRaidersNo());
        holder.tv_time1.setText("揭晓时间：" + date.get(index1).getUnveiledTime());

        // A positive timeCount from the unveiled time selects the countdown state, which hides the
        // name, count, lucky number and time lines and shows the type label and timer; a null
        // unveiled time skips timeCount and goes to the details state.
        if (date.get(index1).getUnveiledTime() != null && Tools.timeCount(date.get(index1).getUnveiledTime()) > 0) {
            holder.lay_name1.setVisibility(View.GONE);
            holder.tv_num1.setVisibility(View.GONE);
            holder.tv_lucky1.setVisibility(View.GONE);
            holder.tv_time1.setVisibility(View.GONE);
            holder.tv_type1.setVisibility(View.VISIBLE);
            holder.time1.setVisibility(View.VISIBLE);
            // A recycled row may still carry a timer from the record it showed earlier, so that
            // timer is stopped before the new time is set.
            if (holder.time1.isTimer()) {
                holder.time1.exitTimer();
            }
            holder.time1.setTime(Tools.timeCount(date.get(index1).getUnveiledTime().toString()));
            // The callback captures holder and index1 from this bind; numChanged does nothing and
            // only End acts.
            holder.time1.setTextTimeCallBack(new MyCountTextView.TextTimeCallBack() {
                public void numChanged(int num) {
                }

                public void End() {
                    holder.time1.setText("待揭晓");
                    // Sends the finished record's id to the Handler as what 1, then stops the
                    // timer.
                    handle.sendMessage(handle.obtainMessage(1, date.get(index1).getId()));
                    holder.time1.exitTimer();
                }
            });
        } else {
            // Details state: every view that the countdown branch hides is shown again and the
            // timer is hidden, because the row may have been in the countdown state when it was
            // recycled.
            holder.lay_name1.setVisibility(View.VISIBLE);
            holder.tv_num1.setVisibility(View.VISIBLE);
            holder.tv_lucky1.setVisibility(View.VISIBLE);
            holder.tv_time1.setVisibility(View.VISIBLE);
            holder.tv_type1.setVisibility(View.GONE);
            holder.time1.setVisibility(View.GONE);
        }
        // With an odd item count the last row has no second record; INVISIBLE keeps its space in
        // the row, unlike GONE, and skips all reads at index2 so get does not go out of range.
        if (index2 >= date.size()) {
            holder.lay_root2.setVisibility(View.INVISIBLE);
        } else {

            // Same badge rules as the first slot, applied to img21 and img22.
            if (date.get(index2).getType().equals("2")) {
                holder.img22.setVisibility(View.GONE);
                if ((date.get(index2).getOneYuan() != null && date.get(index2).getOneYuan().equals("Y")) || (date.get(index2).getOneYuanGeneral() != null && date.get(index2).getOneYuanGeneral().equals("Y"))) {
                    holder.img21.setImageResource(R.drawable.sign_one_product);
                    holder.img21.setVisibility(View.GONE);
                } else if ((date.get(index2).getTenYuan() != null && date.get(index2).getTenYuan().equals("Y")) || (date.get(index2).getTenYuanGeneral() != null && date.get(index2).getTenYuanGeneral().equals("Y"))) {
                    holder.img21.setVisibility(View.VISIBLE);
                    holder.img21.setImageResource(R.drawable.sign_tenyuan_product);
                } else {
                    holder.img21.setVisibility(View.GONE);
                }
            } else {
                holder.img21.setVisibility(View.VISIBLE);
                holder.img22.setVisibility(View.VISIBLE);
                if (date.get(index2).getType().equals("0")) {
                    holder.img21.setImageResource(R.drawable.sign_novice_product);
                } else if (date.get(index2).getType().equals("1")) {
                    holder.img21.setImageResource(R.drawable.sign_open_product);
                }
                if ((date.get(index2).getOneYuan() != null && date.get(index2).getOneYuan().equals("Y")) || (date.get(index2).getOneYuanGeneral() != null && date.get(index2).getOneYuanGeneral().equals("Y"))) {
                    holder.img22.setImageResource(R.drawable.sign_one_product);
                    holder.img22.setVisibility(View.GONE);
                } else if ((date.get(index2).getTenYuan() != null && date.get(index2).getTenYuan().equals("Y")) || (date.get(index2).getTenYuanGeneral() != null && date.get(index2).getTenYuanGeneral().equals("Y"))) {
                    holder.img22.setVisibility(View.VISIBLE);
                    holder.img22.setImageResource(R.drawable.sign_tenyuan_product);
                } else {
                    holder.img22.setVisibility(View.GONE);
                }
            }
            // The second slot is shown again here because a recycled row may have had it hidden as
            // the trailing odd row.
            holder.lay_root2.setVisibility(View.VISIBLE);
            holder.tv_title2.setText(date.get(index2).getEventsTitle());
            holder.tv_eventNo2.setText("期号：" + date.get(index2).getEventNo());
            Tools.ImageLoaderShow(activity, date.get(index2).getPicture(), holder.img_pic2);
            if (date.get(index2).getNickName() != null && !date.get(index2).getNickName().equals("<null>") && !date.get(index2).getNickName().equals("null") && !date.get(index2).getNickName().equals("")) {
                holder.tv_name2.setText(date.get(index2).getNickName());
            } else if (date.get(index2).getTelephone() != null && !date.get(index2).getTelephone().equals("<null>") && !date.get(index2).getTelephone().equals("null") && !date.get(index2).getTelephone().equals("")) {
                String phone = date.get(index2).getTelephone().toString();
                String s = phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
                holder.tv_name2.setText(s);
            } else {
                holder.tv_name2.setText("");
            }
            holder.tv_num2.setText("参与次数：" + date.get(index2).getEnterCount() + "人次");
            holder.tv_lucky2.setText("幸运号码：" + date.get(index2).getRaidersNo());
            holder.tv_time2.setText("揭晓时间：" + date.get(index2).getUnveiledTime());

            // Same countdown or details choice as the first slot, using index2's unveiled time.
            if (date.get(index2).getUnveiledTime() != null && Tools.timeCount(date.get(index2).getUnveiledTime().toString()) > 0) {
                holder.lay_name2.setVisibility(View.GONE);
                holder.tv_num2.setVisibility(View.GONE);
                holder.tv_lucky2.setVisibility(View.GONE);
                holder.tv_time2.setVisibility(View.GONE);
                holder.tv_type2.setVisibility(View.VISIBLE);
                holder.time2.setVisibility(View.VISIBLE);
                if (holder.time2.isTimer()) {
                    holder.time2.exitTimer();
                }
                holder.time2.setTime(Tools.timeCount(date.get(index2)
                        .getUnveiledTime().toString()));
                holder.time2.setTextTimeCallBack(new MyCountTextView.TextTimeCallBack() {

                    @Override
                    public void numChanged(int num) {
                    }

                    @Override
                    public void End() {
                        holder.time2.setText("待揭晓");
                        // Reports index2's id, so each half of the row reports its own record when
                        // its countdown ends.
                        handle.sendMessage(handle.obtainMessage(1, date.get(index2).getId()));
                        holder.time2.exitTimer();
                    }
                });
            } else {
                holder.lay_name2.setVisibility(View.VISIBLE);
                holder.tv_num2.setVisibility(View.VISIBLE);
                holder.tv_lucky2.setVisibility(View.VISIBLE);
                holder.tv_time2.setVisibility(View.VISIBLE);
                holder.tv_type2.setVisibility(View.GONE);
                holder.time2.setVisibility(View.GONE);
            }
        }

        // Listeners are set again on every bind so that they use this row's indices, not those of
        // the row the view was recycled from.
        holder.lay_root1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, OneGoodsDetailsActivity.class);
                // Passes the record id, status and unveiled time as extras under the keys
                // categoryId, status and time.
                it.putExtra("categoryId", date.get(index1).getId());
                it.putExtra("status", date.get(index1).getStatus());
                it.putExtra("time", date.get(index1).getUnveiledTime());
                activity.startActivity(it);
            }
        });
        // Also set on the trailing odd row, where lay_root2 is invisible and so does not receive
        // taps.
        holder.lay_root2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(activity, OneGoodsDetailsActivity.class);
                it.putExtra("categoryId", date.get(index2).getId());
                it.putExtra("status", date.get(index2).getStatus());
                it.putExtra("time", date.get(index2).getUnveiledTime());
                activity.startActivity(it);
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one row so that findViewById runs only when a row is inflated;
     * suffix 1 is the left record and suffix 2 the right one.
     */
    private class Holder {
        ImageView img_pic1;
        ImageView img_pic2;
        /**
         * img11 and img12 are the left record's type and price badges; img21 and img22 are the
         * right record's.
         */
        ImageView img11;
        ImageView img12;
        ImageView img21;
        ImageView img22;
        LinearLayout lay_root1;
        LinearLayout lay_root2;
        TextView tv_title1;
        TextView tv_title2;
        TextView tv_eventNo1;
        TextView tv_eventNo2;
        TextView tv_lucky1;
        TextView tv_lucky2;
        TextView tv_name1;
        TextView tv_name2;
        TextView tv_num1;
        TextView tv_num2;
        TextView tv_time1;
        TextView tv_time2;
        TextView tv_type1;
        TextView tv_type2;

        /**
         * Name containers hidden during a countdown.
         */
        LinearLayout lay_name1;
        LinearLayout lay_name2;
        /**
         * Countdown views, each running its own timer; they are stopped and restarted on rebind.
         */
        MyCountTextView time1;
        MyCountTextView time2;

    }
}
