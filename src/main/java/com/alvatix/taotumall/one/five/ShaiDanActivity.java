/*
 * Shows a paged, pull-to-refresh list of the current user's orders from op_queryMyWaitShareOrder,
 * ten per page. onResume and a pull-down reset pageIndex to 1, clear list and fetch again. A
 * pull-up increments pageIndex and fetches the next page, whose items are appended to the same
 * list the ShaiDanAdapter reads. Each successful reply stores totalPages and turns pull-up off
 * once the page just loaded is the last one.
 */
package com.alvatix.taotumall.one.five;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.ShaiDanAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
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

public class ShaiDanActivity extends HY_BaseEasyActivity implements
        PullToRefreshLayout.OnPullListener {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.img_right)
    private ImageView img_right;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.img_cart)
    private ImageView img_cart;
    @ViewInject(R.id.refreahview)
    private PullToRefreshLayout refreahview;
    private ListView lv;

    ShaiDanAdapter adapter;
    /**
     * Shared with the adapter, so it is only cleared and appended in place and never reassigned;
     * notifyDataSetChanged is what makes the changes visible.
     */
    private List<BaoKuBean> list = new ArrayList<BaoKuBean>();
    /**
     * 1-based page number sent as pageNo.
     */
    private int pageIndex = 1;
    /**
     * Last totalPages value reported by the server.
     */
    private int total = 1;

    {
        activity = this;
        HY_R_layout_id = R.layout.activity_shaidan;
    }

    @Override
    public void HY_initWidgetAction() {
        tv_title.setText("晒单");
        img_right.setVisibility(View.GONE);
    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        refreahview.setPullUpEnable(true);
        refreahview.setPullDownEnable(true);
        refreahview.setOnPullListener(this);

        // The pullable view inside the layout must be a ListView for this cast to succeed.
        lv = (ListView) refreahview.getPullableView();

        adapter = new ShaiDanAdapter(activity, list);
        lv.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses adapter, so HY_init must have run first; clearing before the fetch keeps a return
        // to the screen from duplicating rows.
        pageIndex = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        queryMyWaitShareOrder();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> reqeustDataMap) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> resultDataMap) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout layout) {
        pageIndex = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        queryMyWaitShareOrder();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout layout) {
        // Incremented before the request, so the reply's totalPages is compared against the page
        // just requested.
        pageIndex += 1;
        queryMyWaitShareOrder();
    }

    private void queryMyWaitShareOrder() {
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("pageNo", String.valueOf(pageIndex));
        // Page size is fixed at 10 items.
        params.add("pageSize", "10");
        params.add("userId", MySharedPreference_2.get("memberId", "-1",
                getApplicationContext()));
        client.post(AppConfig.DB_URL + "op_queryMyWaitShareOrder?", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String str = new String(arg2);
                        System.out.println(".........." + str);
                        try {
                            JSONObject jb = new JSONObject(str);
                            if (jb.getString("success").equals("true")) {
                                total = Integer.parseInt(jb
                                        .getString("totalPages"));
                                // With totalPages 3, loading page 3 disables pull-up while page 2
                                // keeps it on; the test is equality, so totalPages 0 with
                                // pageIndex 1 leaves pull-up enabled.
                                if (total == pageIndex) {
                                    refreahview.setPullUpEnable(false);
                                } else {
                                    refreahview.setPullUpEnable(true);
                                }

                                Gson gg = new Gson();
                                Type typetoken = new TypeToken<List<BaoKuBean>>() {
                                }.getType();
                                List<BaoKuBean> List1 = gg.fromJson(jb
                                        .getString("result"), typetoken);
                                // Appends rather than replaces; the reset to an empty list happens
                                // in onResume and onRefresh before the request.
                                list.addAll(List1);
                            } else {
                                showToast(jb.getString("msg"));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        dismissLoading();
                        // Both finish calls are made whichever gesture started the request, so the
                        // layout's pending header or footer is always released, on failure too.
                        refreahview.refreshFinish(0);
                        refreahview.loadmoreFinish(0);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {

                        Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！",
                                Toast.LENGTH_SHORT).show();
                        dismissLoading();
                        refreahview.refreshFinish(0);
                        refreahview.loadmoreFinish(0);
                    }
                });
    }

}
