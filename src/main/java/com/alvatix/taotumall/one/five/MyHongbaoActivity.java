/*
 * Lists the signed-in user's red packets under two tabs, available and used-or-expired. Opening
 * the page and each tab tap call UserRedPacket, which posts the stored memberId, splits the
 * returned list into KYlist and GQlist and binds a new MyHongBaoAdapter to whichever list HBtype
 * selects. onClick sets HBtype before sending the request, and the callback reads it again when
 * the response arrives, so the list shown follows the tab active at that moment. Pull gestures are
 * disabled in HY_init.
 */
package com.alvatix.taotumall.one.five;

import MySharedPreference.RedPacketBean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullableListView;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.MyHongBaoAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.utils.MySharedPreference_2;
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

public class MyHongbaoActivity extends HY_BaseEasyActivity {

    @ViewInject(R.id.img_right)
    private ImageView img_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.lv)
    private PullableListView lv;
    private MyHongBaoAdapter adapter;
    @ViewInject(R.id.refreahview)
    private PullToRefreshLayout refreahview;
    @ViewInject(R.id.tv_now)
    private TextView tv_now;
    @ViewInject(R.id.tv_has)
    private TextView tv_has;

    private List<RedPacketBean> list = new ArrayList<>();//数据集合
    private List<RedPacketBean> KYlist = new ArrayList<>();//可用红包集合
    private List<RedPacketBean> GQlist = new ArrayList<>();//已使用或已过期红包集合

    private int HBtype = 1;//红包类型：1可用，其他：已使用或已过期

    public MyHongbaoActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_myhongbao;
    }

    @Override
    public void HY_initWidgetAction() {
        tv_title.setText("我的红包");
        img_right.setVisibility(View.GONE);
    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        // With both pull directions disabled, the list loads once here and again on each tab tap.
        refreahview.setPullUpEnable(false);
        refreahview.setPullDownEnable(false);
        UserRedPacket();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @OnClick({R.id.tv_now, R.id.tv_has})
    public void onClick(View v) {
        // Tabs are matched by view identity; HBtype 2 selects GQlist below, because that branch
        // covers every value other than 1.
        if (v == tv_now) {
            HBtype = 1;
            onSelect(tv_now, tv_has);
        } else if (v == tv_has) {
            HBtype = 2;
            onSelect(tv_has, tv_now);
        }
        // Each tap, including one on the tab already selected, sends a fresh request instead of
        // re-splitting the list already held.
        UserRedPacket();

    }

    /**
     * Argument order decides which tab looks active: tv1 gets the title colour and layered
     * background, and tv2 is reset to plain text colour on white.
     */
    private void onSelect(TextView tv1, TextView tv2) {
        tv1.setTextColor(getResources().getColor(R.color.title_color));
        tv1.setBackgroundResource(R.drawable.layer_listorder);
        tv2.setTextColor(getResources().getColor(R.color.text_color));
        tv2.setBackgroundResource(R.color.white);
    }

    /**
     * 功能：查询用户的所有红包信息
     */
    public void UserRedPacket() {
        showLoading();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // When no memberId is stored, the request is sent with userId "-1".
        params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        asyncHttpClient.post(AppConfig.DB_URL + "op_queryUserRedPacket?", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                System.out.println(".........." + result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<RedPacketBean>>() {
                        }.getType();
                        // Both split lists are cleared before refilling, so repeated requests do
                        // not pile up duplicates; list itself is replaced by the parsed result.
                        KYlist.clear();
                        GQlist.clear();
                        list = gson.fromJson(json.getString("dataObject"), type);
                        for (int i = 0; i < list.size(); i++) {
                            // A packet is available only when whetherUsed is not "1" and
                            // whetherExpired is null or not "1". For example, used "0" with
                            // expired null goes to KYlist, and used "0" with expired "1" goes to
                            // GQlist.
                            if (!list.get(i).getWhetherUsed().equals("1") && (list.get(i).getWhetherExpired() == null || !list.get(i).getWhetherExpired().equals("1"))) {
                                KYlist.add(list.get(i));
                            } else {
                                GQlist.add(list.get(i));
                            }
                        }
                        if (HBtype == 1) {
                            // A new adapter is built on every response, bound to the list chosen
                            // by HBtype as it stands when the response arrives.
                            adapter = new MyHongBaoAdapter(activity, KYlist, HBtype);
                        } else {
                            adapter = new MyHongBaoAdapter(activity, GQlist, HBtype);
                        }
                        lv.setAdapter(adapter);
                    }
                    // If success is false the screen is left as it was, and only the spinner is
                    // dismissed.
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // A network or HTTP failure keeps the previous list on screen and only reports a
                // busy server.
                showToast("服务器繁忙，请稍后再试！");
                dismissLoading();
            }
        });
    }

}
