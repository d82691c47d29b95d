/*
 * Shows a two-pane category browser: a list of top-level categories headed by a fixed gift-pack
 * entry, beside two grids that share one spot. One grid holds gift products and the other holds
 * the chosen category's subcategories; after setup, one is shown and the other hidden. At start,
 * and again whenever the header is tapped, it fetches gift products and the category list over
 * HTTP GET, parses the JSON with Gson and installs fresh adapters. Tapping a category row sends no
 * request: it swaps to the subcategory grid and fills it from that category's children. The fields
 * selectid, categoryId and the header view tv are shared between the activity and its adapters.
 */
package com.alvatix.taotumall.classify;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.SearchActivity;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.CategoryBin;
import com.alvatix.taotumall.bin.ChildrenBin;
import com.alvatix.taotumall.bin.ProductsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.home.GiftActivity;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyActivity extends HY_BaseEasyActivity {
    @ViewInject(R.id.list)
    ListView list;
    MyAdapter1 myAdapter;

    @ViewInject(R.id.gridview)
    GridView gridview;
    MyAdapter2 myAdapter2;

    @ViewInject(R.id.gridview1)
    GridView gridview1;
    MyAdapter3 myAdapter3;

    /**
     * Set to the first category's id after each load, and to the tapped category's id on each row
     * click.
     */
    String categoryId = "";
    List<ProductsBin> productsBins = new ArrayList<ProductsBin>();
    List<CategoryBin> fatherList = new ArrayList<CategoryBin>();
    List<ChildrenBin> children = new ArrayList<ChildrenBin>();
    /**
     * Position of the highlighted row in MyAdapter1, or -1 when the gift header holds the
     * selection; getView compares against it on every bind.
     */
    int selectid = -1;

    /**
     * Hands the base class this instance, the layout resource and hasBar = false in the
     * constructor, so they are in place before any lifecycle method runs.
     */
    public ClassifyActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_classify;
        hasBar = false;
    }

    @Override
    public void HY_initWidgetAction() {
    }

    @Override
    public void HY_initLayoutParams() {
    }

    @Override
    protected void HY_init() {
        // The header goes in before Category installs the list's adapter, because on older Android
        // versions addHeaderView throws once an adapter is set.
        addView();
        ProductGift();
        // Starts in the gift state, matching the header that addView draws as selected.
        gridview1.setVisibility(View.VISIBLE);
        gridview.setVisibility(View.GONE);
        Category();
    }

    /**
     * Header label, kept as a field so that a row click in MyAdapter1 can gray it out when a
     * category takes the selection.
     */
    private TextView tv;

    private void addView() {
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_classify_father, null);
        tv = (TextView) v.findViewById(R.id.item_classify_father_type);
        tv.setText("大礼包");
        tv.setBackgroundResource(R.color.white);
        tv.setTextColor(getResources().getColor(R.color.title_color));
        // The header sits above the adapter's rows but is not part of the adapter, and row clicks
        // are handled on each row's own view, so MyAdapter1 positions count from 0 with no header
        // offset.
        list.addHeaderView(v);
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With -1, no row matches, so every row is drawn gray once the adapter is rebuilt.
                selectid = -1;
                tv.setBackgroundResource(R.color.white);
                tv.setTextColor(getResources().getColor(R.color.title_color));
                gridview1.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.GONE);
                // Both lists are fetched again; the new category adapter redraws all rows
                // unselected and resets the subcategory grid to the first category.
                ProductGift();
                Category();
            }
        });
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {
    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {
    }

    /**
     * xUtils binds this handler to the search field by view id.
     */
    @OnClick(R.id.edt_search)
    public void onClick(View v) {
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        startActivity(intent);
    }

    /**
     * Requests the category list with no parameters. Only a response whose JSON code is 200
     * changes anything; other codes, parse errors and network failures just dismiss the loading
     * indicator and leave the current list in place.
     */
    public void Category() {
        showLoading();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        asyncHttpClient.get(AppConfig.URL + "category/list", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform's default charset.
                String result = new String(responseBody);
                System.out.println(".........." + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    switch (code) {
                        case 200:
                            String date = json.getString("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<CategoryBin>>() {
                            }.getType();
                            // Replaces the whole list; the adapter built on the next line is the
                            // only one that sees the new data.
                            fatherList = gson.fromJson(date, type);
                            myAdapter = new MyAdapter1(activity, fatherList);
                            list.setAdapter(myAdapter);
                            // Guards get(0) against an empty result. When it is not empty, the
                            // first category's children are preloaded into the subcategory grid,
                            // which stays hidden until a row is clicked.
                            if (!fatherList.isEmpty()) {
                                categoryId = fatherList.get(0).getCategoryId();
                                myAdapter2 = new MyAdapter2(activity, fatherList.get(0).getChildren());
                                gridview.setAdapter(myAdapter2);
                            }
                            break;

                        default:
                            break;
                    }
                    // The indicator is dismissed on the success, error and failure paths alike, so
                    // every showLoading call here is paired with a dismissal.
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();
            }
        });
    }

    /**
     * Fetches gift products. Here "data" must be a JSON object whose "rows" field holds the
     * product array; if "data" is not an object, getJSONObject throws JSONException, which is
     * caught below.
     */
    public void ProductGift() {
        showLoading();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        asyncHttpClient.get(AppConfig.URL + "product/gift", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                System.out.println(".........." + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    switch (code) {
                        case 200:
                            JSONObject date = json.getJSONObject("data");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<ProductsBin>>() {
                            }.getType();
                            // getString on "rows" yields the array's JSON text, which Gson then
                            // parses into ProductsBin items.
                            productsBins = gson.fromJson(date.getString("rows"), type);
                            myAdapter3 = new MyAdapter3(activity, productsBins);
                            gridview1.setAdapter(myAdapter3);
                            break;

                        default:
                            break;
                    }
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();
            }
        });
    }

    /**
     * Adapter for the category rows. It keeps the list it was built with, which is why Category
     * builds a new adapter each time it replaces fatherList.
     */
    class MyAdapter1 extends BaseAdapter {
        Activity activity;
        List<CategoryBin> fatherList = new ArrayList<CategoryBin>();

        public MyAdapter1(Activity activity, List<CategoryBin> fatherList) {
            this.activity = activity;
            this.fatherList = fatherList;
        }

        @Override
        public int getCount() {
            return fatherList == null ? 0 : fatherList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the category; nothing here reads items through
            // getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_classify_father, null);
                holderView.item_classify_father_type = (TextView) convertView.findViewById(R.id.item_classify_father_type);
                holderView.item_classify_father_root = (LinearLayout) convertView.findViewById(R.id.item_classify_father_root);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            // The highlight is set again on every bind because row views are recycled, and a
            // reused view would otherwise keep the colors of the row it last showed.
            if (selectid == position) {
                holderView.item_classify_father_root.setBackgroundResource(R.color.white);
                holderView.item_classify_father_type.setTextColor(getResources().getColor(R.color.title_color));
            } else {
                holderView.item_classify_father_root.setBackgroundResource(R.color.gray);
                holderView.item_classify_father_type.setTextColor(getResources().getColor(R.color.black));
            }

            holderView.item_classify_father_type.setText(fatherList.get(position).getName());
            // The listener goes on the row's root view instead of using the list's item click,
            // which keeps position equal to the adapter index (see the header note).
            holderView.item_classify_father_root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hands the selection from the header to this row: the header goes gray, the
                    // subcategory grid replaces the gift grid, and the selection state is
                    // recorded.
                    tv.setBackgroundResource(R.color.gray);
                    tv.setTextColor(getResources().getColor(R.color.black));
                    gridview1.setVisibility(View.GONE);
                    gridview.setVisibility(View.VISIBLE);
                    selectid = position;
                    categoryId = fatherList.get(position).getCategoryId();
                    // Redraws the visible rows so that only the one at selectid is white.
                    notifyDataSetChanged();
                    myAdapter2 = new MyAdapter2(activity, fatherList.get(position).getChildren());
                    gridview.setAdapter(myAdapter2);
                }
            });
            return convertView;
        }

        class HolderView {
            private TextView item_classify_father_type;
            private LinearLayout item_classify_father_root;
        }

    }

    /**
     * Grid adapter for one category's children; each cell shows a picture and a name and opens a
     * goods list when tapped.
     */
    class MyAdapter2 extends BaseAdapter {
        Activity activity;
        List<ChildrenBin> dataList = new ArrayList<ChildrenBin>();

        public MyAdapter2(Activity activity, List<ChildrenBin> dataList) {
            this.activity = activity;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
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
            HoldView holdView;
            if (convertView == null) {
                holdView = new HoldView();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_classify_son, null);
                holdView.item_classify_son_icon = (ImageView) convertView.findViewById(R.id.item_classify_son_icon);
                holdView.item_classify_son_type = (TextView) convertView.findViewById(R.id.item_classify_son_type);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            // The icon side is (screen width − dip2px(30)) × 5 / 21, with 21f forcing
            // floating-point division. For example, a width of 1080 and a dip2px result of 90 give
            // 990 × 5 / 21 ≈ 235.7, which rounds to 236.
            Float img_width = (Tools.getScreenWidth(activity) - Tools.dip2px(activity, 30)) * 5 / 21f;
            ViewGroup.LayoutParams lp = holdView.item_classify_son_icon.getLayoutParams();
            lp.width = Math.round(img_width);
            // Height copies width, so the icon is always square.
            lp.height = lp.width;
            holdView.item_classify_son_icon.setLayoutParams(lp);
            Tools.ImageLoaderShow(activity, dataList.get(position).getPictureUrl(), holdView.item_classify_son_icon);
            holdView.item_classify_son_type.setText(dataList.get(position).getName());
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), GoodsListActivity.class);
                    intent.putExtra("categoryId", dataList.get(position).getCategoryId());
                    // Passes the fixed string "2" along with the child's categoryId to
                    // GoodsListActivity.
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class HoldView {
            private ImageView item_classify_son_icon;
            private TextView item_classify_son_type;
        }

    }

    /**
     * Grid adapter for gift products. Cells use the same square sizing as MyAdapter2 but show a
     * price instead of a name, and open GiftActivity with the product's id when tapped.
     */
    class MyAdapter3 extends BaseAdapter {
        Activity activity;
        List<ProductsBin> dataList = new ArrayList<ProductsBin>();

        public MyAdapter3(Activity activity, List<ProductsBin> dataList) {
            this.activity = activity;
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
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
            HoldView holdView;
            if (convertView == null) {
                holdView = new HoldView();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_classify_son, null);
                holdView.item_classify_son_icon = (ImageView) convertView.findViewById(R.id.item_classify_son_icon);
                holdView.item_classify_son_type = (TextView) convertView.findViewById(R.id.item_classify_son_type);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            Float img_width = (Tools.getScreenWidth(activity) - Tools.dip2px(activity, 30)) * 5 / 21f;
            ViewGroup.LayoutParams lp = holdView.item_classify_son_icon.getLayoutParams();
            lp.width = Math.round(img_width);
            lp.height = lp.width;
            holdView.item_classify_son_icon.setLayoutParams(lp);
            Tools.ImageLoaderShow(activity, dataList.get(position).getPictureUrl(), holdView.item_classify_son_icon);
            // The member price string is shown as given, prefixed with the ￥ sign; for example,
            // "99" becomes "￥99".
            holdView.item_classify_son_type.setText("￥" + dataList.get(position).getPriceMember());
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), GiftActivity.class);
                    intent.putExtra("productId", dataList.get(position).getProductId());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class HoldView {
            private ImageView item_classify_son_icon;
            private TextView item_classify_son_type;
        }

    }

}
