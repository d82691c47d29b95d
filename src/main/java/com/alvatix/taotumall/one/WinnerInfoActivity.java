/*
 * Shows another user's profile header and three paged lists in a single pull-to-refresh list view:
 * history records, win records and share orders, chosen by typeid. HY_init fills the header from
 * intent extras, builds one adapter per list and sends all three first-page requests at once. Each
 * response appends to its own list and stores that list's totalPages. The pull listener reloads or
 * extends only the shown tab, and pullUpOfShownTab turns load-more on or off from that tab's
 * counters. The first two adapters get the handler: message 0 carrying a row position fetches that
 * row's allocated numbers, stores them on the row's bean and posts message 1 so the shown adapter
 * opens its popup.
 */
package com.alvatix.taotumall.one;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullableListView;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.WangQiSDAdapter;
import com.alvatix.taotumall.adapter.WorderJiLuAdapter;
import com.alvatix.taotumall.adapter.ZhongJiangJiLuAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.OngoingOrdersBean;
import com.alvatix.taotumall.bin.one.QueryShareOrderBean;
import com.alvatix.taotumall.bin.one.WinRecordBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.RoundImageView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * showLoading, dismissLoading, showToast and the activity field are inherited from the base class
 * and used by every request method below.
 */
public class WinnerInfoActivity extends HY_BaseEasyActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.img_right)
    private ImageView img_right;
    @ViewInject(R.id.tv_1)
    private TextView tv_1;
    @ViewInject(R.id.tv_2)
    private TextView tv_2;
    @ViewInject(R.id.tv_3)
    private TextView tv_3;
    @ViewInject(R.id.refreahview)
    private PullToRefreshLayout refreahview;
    @ViewInject(R.id.lv)
    private PullableListView lv;

    /**
     * One adapter per tab, each bound to its own list field; onClick swaps which one lv shows, and
     * each loader notifies only its own adapter.
     */
    WorderJiLuAdapter adapter1;
    ZhongJiangJiLuAdapter adapter2;
    WangQiSDAdapter adapter3;

    /**
     * Shown tab: 1 history, 2 win records, 3 share orders. The pull listener, handler, allocation
     * query and loaders all read it to route work to the matching list.
     */
    int typeid = 1;
    /**
     * Page count from the last successful response for each tab; it stays 0 until then, and 0
     * keeps load-more off for that tab.
     */
    int totalPages = 0;
    int totalPages2 = 0;
    int totalPages3 = 0;

    /**
     * Page to request next for each tab, starting at 1; pull-down resets it to 1 and pull-up
     * increments it before the request is sent.
     */
    int page = 1;
    int page2 = 1;
    int page3 = 1;

    @ViewInject(R.id.img_head)
    private RoundImageView imgHead;
    @ViewInject(R.id.tv_id)
    private TextView tv_id;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    /**
     * Raw extras kept for the header; either may be null or a placeholder text.
     */
    String name="",phone="";
    /**
     * Sets the inherited activity reference and the layout resource id before the base class's
     * lifecycle runs.
     */
    public WinnerInfoActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_winnerinfo;
    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    public void HY_initWidgetAction() {
        tv_title.setText("TA的个人中心");
        img_right.setVisibility(View.GONE);
    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        // getExtras() is dereferenced directly, so this screen must be started with extras that
        // include name, phone, userId and logo.
        name = getIntent().getExtras().getString("name");
        phone =getIntent().getExtras().getString("phone");
        // Null, empty, "null" and "<null>" all count as no name, and the phone is tried next.
        if (name != null && !name.equals("<null>") && !name.equals("") && !name.equals("null")) {
            tv_name.setText(name);
        }else {
            if (phone!= null && !phone.equals("<null>") && !phone.equals("null") && !phone.equals("")) {
                // For 7 or more characters, index 3 to 6 is masked: "12345678901" becomes
                // "123****8901", and a 7-character value keeps only its first three characters
                // plus "****". Shorter values are shown unmasked.
                String phoneReal = phone.length() >= 7 ? phone.substring(0,3) + "****" + phone.substring(7) : phone;
                tv_name.setText(phoneReal);
            }else {
                tv_name.setText("");
            }
        }

        // The same userId extra is sent with every request in this class.
        tv_id.setText("ID:"+ getIntent().getExtras().getString("userId"));
        Tools.ImageLoaderShow(activity,getIntent().getExtras().getString("logo"),imgHead);
        // Pull-up starts enabled and is corrected once the history response sets totalPages while
        // tab 1 is shown.
        refreahview.setPullDownEnable(true);
        refreahview.setPullUpEnable(true);
        refreahview.setOnPullListener(pullListener);
        // The lists are field initializers, so they already exist here; the adapters hold these
        // same list objects, so later addAll and clear calls show up after notifyDataSetChanged.
        adapter1 = new WorderJiLuAdapter(activity, orderList,0, handler);
        adapter2 = new ZhongJiangJiLuAdapter(activity, winRecordList, handler);
        adapter3 = new WangQiSDAdapter(activity, QueryShareOrderList,3);
        lv.setAdapter(adapter1);
        // All three first pages load in parallel, so hidden tabs already have data when selected;
        // each request shows and dismisses the loading indicator on its own.
        HistoryRecords();
        WinRecords();
        queryAllShareOrders();
    }

    PullToRefreshLayout.OnPullListener pullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Clearing and notifying before the request makes the list empty at once, and the
            // reload then appends page 1 into the empty list instead of duplicating rows.
            if (typeid == 1) {//历史记录
                page = 1;
                orderList.clear();
                adapter1.notifyDataSetChanged();
                HistoryRecords();
            } else if (typeid == 2) {//中奖记录
                page2 = 1;
                winRecordList.clear();
                adapter2.notifyDataSetChanged();
                WinRecords();
            } else if (typeid == 3) {//晒单
                page3 = 1;
                QueryShareOrderList.clear();
                adapter3.notifyDataSetChanged();
                queryAllShareOrders();
            }
        }
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            if (typeid == 1) {//历史记录
                page++;
                HistoryRecords();
            } else if (typeid == 2) {//中奖记录
                page2++;
                WinRecords();
            } else if (typeid == 3) {//晒单
                page3++;
                queryAllShareOrders();
            }

        }
    };
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The message object's string form is parsed as a row index into the shown
                    // tab's list.
                    int position = Integer.valueOf(msg.obj.toString());
                    queryAllocationNos(position);
                }
                break;
                case 1: {
                    // Message 1 follows a stored code list; the share-order tab has no popup
                    // branch, so nothing happens when typeid is 3.
                    if (typeid == 1) {
                        adapter1.showPopw();
                    } else if (typeid == 2) {
                        adapter2.showPopw();
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fetches the numbers allocated to the given user for one row's event and attaches them to
     * that row's bean as its code list.
     */
    private void queryAllocationNos(final int position) {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams para = new RequestParams();

        // The event id comes from different getters for the two bean types; with typeid 3 only
        // userId is sent.
        if (typeid == 1) {
            para.add("eventId", orderList.get(position).getEventId());
        } else if (typeid == 2) {
            para.add("eventId", winRecordList.get(position).getEventsId());
        }

        para.add("userId", getIntent().getExtras().getString("userId"));
        String getUrl = "op_queryAllocationNos";
        client.get(AppConfig.DB_URL + getUrl, para, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                System.out.println("-----Result------" + result);
                try {
                    JSONObject object;
                    object = new JSONObject(result);
                    // Here success is compared as the string "true", while the list loaders read
                    // it with getBoolean.
                    if (object.getString("success").equals("true")) {
                        ArrayList<String> di = new ArrayList<String>();
                        JSONArray array = object.getJSONArray("dataObject");
                        for (int i = 0; i < array.length(); i++) {
                            di.add(array.getString(i));
                        }
                        // typeid is read when the response arrives, and position indexes the list
                        // of the tab shown at that moment.
                        if (typeid == 1) {
                            OngoingOrdersBean bean = orderList.get(position);
                            bean.setCodeList(di);
                            orderList.set(position, bean);
                            // The popup is triggered only after the code list is set on the bean,
                            // so the adapter can read the codes when it opens.
                            handler.sendEmptyMessage(1);
                        } else if (typeid == 2) {
                            WinRecordBean bean = winRecordList.get(position);
                            bean.setCodeList(di);
                            winRecordList.set(position, bean);
                            handler.sendEmptyMessage(1);
                        }


                    } else {
                        showToast(object.getString("msg"));
                    }
                    // Loading is dismissed on both the success and the error-message path; a JSON
                    // error dismisses it in the catch block instead.
                    dismissLoading();
                } catch (JSONException e) {

                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();
                showToast("服务器繁忙");
            }
        });

    }


    /**
     * Switching tabs changes typeid, the highlight, the divider and the adapter, but it sends no
     * request, because each list keeps the rows it already loaded.
     */
    @OnClick({R.id.tv_1, R.id.tv_2, R.id.tv_3})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_1:
                typeid = 1;
                onSelect(tv_1, tv_2, tv_3);
                // History rows use a 6-pixel divider, the other two tabs a 1-pixel one.
                lv.setDividerHeight(6);
                lv.setAdapter(adapter1);
                break;
            case R.id.tv_2:
                typeid = 2;
                onSelect(tv_2, tv_1, tv_3);
                lv.setDividerHeight(1);
                lv.setAdapter(adapter2);
                break;
            case R.id.tv_3:
                typeid = 3;
                onSelect(tv_3, tv_2, tv_1);
                lv.setDividerHeight(1);
                lv.setAdapter(adapter3);
                break;
        }
        // Each tab has its own page counters, so load-more must be recomputed for the tab that is
        // now shown.
        pullUpOfShownTab();
    }

    /** 上拉加载只看当前标签页是否还有下一页 */
    private void pullUpOfShownTab() {
        if (typeid == 1) {
            // With totalPages 3: page 2 enables pull-up and page 3 disables it. totalPages 0,
            // before any response or with no pages, also disables it.
            refreahview.setPullUpEnable(totalPages != page && totalPages != 0);
        } else if (typeid == 2) {
            refreahview.setPullUpEnable(totalPages2 != page2 && totalPages2 != 0);
        } else if (typeid == 3) {
            refreahview.setPullUpEnable(totalPages3 != page3 && totalPages3 != 0);
        }
    }

    /**
     * The first argument is styled as the selected tab and the other two are reset to the plain
     * text color on white.
     */
    private void onSelect(TextView tv1, TextView tv2, TextView tv3) {
        tv1.setTextColor(getResources().getColor(R.color.title_color));
        tv1.setBackgroundResource(R.drawable.layer_listorder);
        tv2.setTextColor(getResources().getColor(R.color.text_color));
        tv2.setBackgroundResource(R.color.white);
        tv3.setTextColor(getResources().getColor(R.color.text_color));
        tv3.setBackgroundResource(R.color.white);
    }

    List<OngoingOrdersBean> orderList = new ArrayList<OngoingOrdersBean>();


    /**
     * Loads one page of 10 history records for page and appends it to orderList.
     */
    private void HistoryRecords() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams para = new RequestParams();
        para.add("pageNo", String.valueOf(page));
        para.add("pageSize", "10");
        para.add("userId", getIntent().getExtras().getString("userId"));
        String getUrl = "op_queryHistoryRecords?";
        client.get(AppConfig.DB_URL + getUrl, para, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                System.out.println("-----Result------" + result);
                try {
                    JSONObject object;
                    object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // totalPages is stored even while another tab is shown, but pull-up is
                        // changed only when history is the shown tab, so a background response
                        // does not override another tab's state.
                        totalPages = object.getInt("totalPages");
                        if (typeid == 1) {
                            pullUpOfShownTab();
                        }
                        Gson g = new Gson();
                        Type listType = new TypeToken<ArrayList<OngoingOrdersBean>>() {
                        }.getType();
                        List<OngoingOrdersBean> products = g.fromJson(object.getString("result"), listType);
                        // Rows are appended; pull-down has already cleared the list, so a refresh
                        // yields just page 1.
                        orderList.addAll(products);


                    } else {
                        showToast(object.getString("msg"));
                    }
                    // The adapter is notified even when success is false, and both finish calls
                    // run so whichever gesture started the request stops its indicator.
                    adapter1.notifyDataSetChanged();
                    refreahview.refreshFinish(0);
                    refreahview.loadmoreFinish(0);
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();
                showToast("服务器繁忙");
                // On network failure the page counter is not rolled back, so the next load-more
                // requests the page after the failed one.
                refreahview.refreshFinish(0);
                refreahview.loadmoreFinish(0);
            }
        });
    }


    List<WinRecordBean> winRecordList = new ArrayList<WinRecordBean>();

    /**
     * Same flow as HistoryRecords, applied to page2, totalPages2, winRecordList and adapter2.
     */
    private void WinRecords() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams para = new RequestParams();
        para.add("pageNo", String.valueOf(page2));
        para.add("pageSize", "10");
        para.add("userId", getIntent().getExtras().getString("userId"));
        String getUrl = "op_queryWinRecords?";
        client.get(AppConfig.DB_URL + getUrl, para, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                System.out.println("-----Result------" + result);
                try {
                    JSONObject object;
                    object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        totalPages2 = object.getInt("totalPages");
                        if (typeid == 2) {
                            pullUpOfShownTab();
                        }
                        Gson g = new Gson();
                        Type listType = new TypeToken<ArrayList<WinRecordBean>>() {
                        }.getType();
                        List<WinRecordBean> products = g.fromJson(object.getString("result"), listType);
                        winRecordList.addAll(products);


                    } else {
                        showToast(object.getString("msg"));
                    }
                    adapter2.notifyDataSetChanged();

                    refreahview.refreshFinish(0);
                    refreahview.loadmoreFinish(0);

                    dismissLoading();
                } catch (JSONException e) {

                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();
                showToast("服务器繁忙");
                refreahview.refreshFinish(0);
                refreahview.loadmoreFinish(0);
            }
        });
    }

    List<QueryShareOrderBean> QueryShareOrderList = new ArrayList<QueryShareOrderBean>();

    /**
     * Same paging as the other loaders but sent as a POST; it is public while the other two
     * loaders are private.
     */
    public void queryAllShareOrders() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams para = new RequestParams();
        para.add("userId", getIntent().getExtras().getString("userId"));
        para.add("pageNo", "" + page3);
        para.add("pageSize", "10");
        client.post(AppConfig.DB_URL + "op_queryAllShareOrders?", para, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                System.out.println(".........." + result);
                JSONObject json = null;
                try {
                    json = new JSONObject(result);

                    if (json.getBoolean("success")) {
                        Gson g = new Gson();
                        Type listType = new TypeToken<List<QueryShareOrderBean>>() {
                        }.getType();
                        List<QueryShareOrderBean> products = g.fromJson(json.getString("result"), listType);
                        QueryShareOrderList.addAll(products);
                        // Here totalPages3 is read after the rows are appended, and the pull-up
                        // update still waits for tab 3 to be shown.
                        totalPages3 = json.getInt("totalPages");
                        if (typeid == 3) {
                            pullUpOfShownTab();
                        }

                        // Unlike the other two loaders, the adapter is notified only on success;
                        // on a false success flag the list was already refreshed by onRefresh if
                        // it was cleared.
                        adapter3.notifyDataSetChanged();

                    } else {
                        showToast(json.getString("msg"));
                    }
                    // Both gestures are finished, in the reverse order of the other loaders, which
                    // makes no difference since only one gesture is active.
                    refreahview.loadmoreFinish(0);
                    refreahview.refreshFinish(0);
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // The failure path toasts first and then dismisses loading and both refresh
                // indicators.
                showToast("服务器繁忙，请稍后再试！");
                dismissLoading();
                refreahview.refreshFinish(0);
                refreahview.loadmoreFinish(0);
            }
        });

    }
}
