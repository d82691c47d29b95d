/*
 * Lays out a flat list of strings three to a row. getCount returns the number of rows, rounded up.
 * getView maps row n to items 3n, 3n+1 and 3n+2, and hides the cells past the end of the list.
 */
package com.alvatix.taotumall.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvatix.taotumall.R;

import java.util.ArrayList;
import java.util.List;

public class NumAdapter extends BaseAdapter {


    private Activity activity;
    private List<String> list = new ArrayList<String>();

    public NumAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // Rounded-up division: 7 items give 7/3 + 1 = 3 rows, and 6 items give exactly 2.
        return list.size() % 3 != 0 ? list.size() / 3 + 1 : list.size() / 3;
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
        Holde holde = null;
        // Index of the first item in this row. For example, row 2 starts at item 6.
        int pos = position * 3;
        if (convertView == null) {
            holde = new Holde();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_num, null);
            holde.tv_1 = (TextView) convertView.findViewById(R.id.tv_1);
            holde.tv_2 = (TextView) convertView.findViewById(R.id.tv_2);
            holde.tv_3 = (TextView) convertView.findViewById(R.id.tv_3);
            convertView.setTag(holde);
        } else {
            holde = (Holde) convertView.getTag();
        }

        // The first cell is always filled, because getCount only creates a row when its first
        // index exists.
        holde.tv_1.setText(list.get(pos));
        // In the last row of 7 items, pos is 6, so 7 is not less than 7 and the cell is hidden.
        // INVISIBLE keeps the cell's space in the layout. The visibility is set back to VISIBLE
        // for rows that are full, since a recycled row may have been hidden.
        if (pos + 1 < list.size()) {
            holde.tv_2.setText(list.get(pos + 1));
            holde.tv_2.setVisibility(View.VISIBLE);
        }else{
            holde.tv_2.setVisibility(View.INVISIBLE);
        }

        if (pos + 2 <list.size()) {
            holde.tv_3.setText(list.get(pos + 2));
            holde.tv_3.setVisibility(View.VISIBLE);
        }else{
            holde.tv_3.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class Holde {
        TextView tv_1, tv_2, tv_3;
    }
}
