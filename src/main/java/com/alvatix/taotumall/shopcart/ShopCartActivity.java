/*
 * Shows a shopping cart with two tabs, member goods and regional-agent goods, both loaded from the
 * same cart-list endpoint with a different scope parameter. HY_init and onResume first request the
 * agent cart only to set the badge count, then load the member list; tapping a tab or sending a
 * handler message changes the shared scope field and reloads the matching list. Before the agent
 * tab is shown, AgentApply asks the server for the user's agent application state and either
 * stores agent permission or shows one of three popups that are built once and reused. The scope
 * field is passed to the order confirmation screen, so it has to match the list currently on
 * display.
 */
package com.alvatix.taotumall.shopcart;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.ShopCartAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.RegionalAgentActivity;
import com.alvatix.taotumall.mycenter.RegionalAgentAgainActivity;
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

public class ShopCartActivity extends HY_BaseEasyActivity {
    @ViewInject(R.id.shopcart_tv_pay)
    TextView shopcart_tv_pay;
    @ViewInject(R.id.shopcart_tv_price)
    TextView shopcart_tv_price;
    @ViewInject(R.id.tv_huiyuan)
    TextView tv_huiyuan;
    @ViewInject(R.id.tv_qudai)
    TextView tv_qudai;
    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    /**
     * Inner ListView of refreahview, assigned in HY_init; both list loaders set their adapter on
     * it, so it must be set before either loader's reply arrives.
     */
    ListView list;
    /**
     * Replaced by a new ShopCartAdapter on every non-empty load rather than updated in place.
     */
    ShopCartAdapter adapter;
    @ViewInject(R.id.view_redlin)
    View view_redlin;//红线
    @ViewInject(R.id.tv_null)
    TextView tv_null;//空状态
    /**
     * Reassigned, not filled, by each member load; the null check in HYCartList covers a null
     * parse result.
     */
    List<RecordsBin> HYrecords = new ArrayList<RecordsBin>();
    /**
     * Written by both QDCartList and RedCartList, so whichever reply arrives last decides its
     * contents.
     */
    List<RecordsBin> QDrecords = new ArrayList<RecordsBin>();
    /**
     * Set by the tab clicks, the handler and onResume, and sent as the "scope" extra to
     * ConfirmOrderActivity when paying.
     */
    String scope = "member";//区代：agent，会员：member
    @ViewInject(R.id.tv_erdnum)
    TextView tv_erdnum;//区代数量
    /**
     * Holds the last parsed totalPrice from either list, so it follows whichever load finished
     * last.
     */
    String totalPrice = "";//总价
    int HYtotal;
    int QDtotal;
    @ViewInject(R.id.lay_back)
    LinearLayout lay_back;

    /**
     * Sets the fields the base activity reads: the activity reference, the layout resource and
     * hasBar turned off.
     */
    public ShopCartActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_shopcart;
        hasBar = false;
    }

    /**
     * Exposes handler so code holding this activity can switch lists by sending what 1 (member) or
     * 2 (agent).
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        // When the stored "isActivity" flag is "false" the back layout is hidden and the flag is
        // set back to "true", so the hiding happens once per time "false" is written; any other
        // value, including the empty default, shows it.
        if (MySharedPreference_2.get("isActivity", "", getApplicationContext()).equals("false")) {
            lay_back.setVisibility(View.GONE);
            MySharedPreference_2.save("isActivity", "true", getApplicationContext());
        } else {
            lay_back.setVisibility(View.VISIBLE);
        }
        //禁用下拉刷新和上拉加载
        refreahview.setPullDownEnable(false);
        refreahview.setPullUpEnable(false);
        // Pull down and pull up are both disabled, so the layout only serves as a container for
        // this ListView.
        list = ((ListView) refreahview.getPullableView());
        /**判断是否为区代*/
        RedCartList();//标记区代商品数
        // Neither request waits for the other; the badge request and the member list request run
        // side by side.
        HYCartList();
    }
    /**界面刷新*/
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge and resets to the member tab each time the screen returns, so an
        // agent-tab selection is not kept after leaving.
        RedCartList();
        //先获取触发状态，设置颜色
        scope="member";
        // Same styling as the member branch of onClick; the two must be kept in step for the tabs
        // to look alike.
        tv_huiyuan.setTextColor(getResources().getColor(R.color.title_color));
        tv_huiyuan.setBackgroundResource(R.drawable.layer_listorder);//请求框
        tv_qudai.setTextColor(getResources().getColor(R.color.text_color));
        view_redlin.setVisibility(View.INVISIBLE);
        HYCartList();
    }
    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * 获取handler对象
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Unlike the tab clicks, these cases change no tab colors or red line, and case 2 does
            // not check the agent application state; other what values are ignored.
            switch (msg.what) {
                case 1:
                    scope = "member";
                    /**获取会员商品数*/
                    HYCartList();
                    break;
                case 2:
                    scope = "agent";
                    /**获取区代商品*/
                    QDCartList();
                    break;
            }
        }
    };
    @OnClick({R.id.shopcart_tv_pay, R.id.tv_huiyuan, R.id.tv_qudai})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shopcart_tv_pay:
                // Pay carries type "price" and the current scope; the button is set unclickable
                // whenever the shown list is empty.
                Intent intent = new Intent(getApplicationContext(), ConfirmOrderActivity.class);
                intent.putExtra("type", "price");
                intent.putExtra("scope",scope);
                startActivity(intent);
                break;
            case R.id.tv_huiyuan:
                scope = "member";
                tv_huiyuan.setTextColor(getResources().getColor(R.color.title_color));
                tv_huiyuan.setBackgroundResource(R.drawable.layer_listorder);//请求框
                tv_qudai.setTextColor(getResources().getColor(R.color.text_color));
                view_redlin.setVisibility(View.INVISIBLE);
                /**获取会员商品数*/
                HYCartList();
                break;
            case R.id.tv_qudai:
                //申请区代
                view=v;
                AgentApply();
                // AgentApply answers asynchronously, so the permission read here is the value
                // saved earlier; an "AGREE" reply from this call takes effect on a later tap.
                // "ordinary" keeps member scope without restyling; any other value, including the
                // "-1" default, opens the agent tab.
                if (MySharedPreference_2.get("permission", "-1", getApplicationContext()).equals("ordinary")) {
                    scope = "member";
                } else {
                    scope = "agent";
                    tv_qudai.setTextColor(getResources().getColor(R.color.title_color));
                    view_redlin.setVisibility(View.VISIBLE);
                    tv_huiyuan.setTextColor(getResources().getColor(R.color.text_color));
                    tv_huiyuan.setBackgroundResource(R.color.white);//请求框
                    /**获取区代商品*/
                    QDCartList();
                }
                break;
        }
    }

    /**
     * Popup anchor, reset on each agent-tab tap before AgentApply runs.
     */
    View view;
    /**
     * Each popup is created on first need and reused afterwards.
     */
    PopupWindow pwT;//审核中
    PopupWindow pwJ;//审核未通过
    PopupWindow pwQD;//区代

    /**
     * 查询区代申请状态
     */
    public void AgentApply() {
        // Every callback path shown below ends with dismissLoading, paired with this call.
        showLoading();
        String urls = AppConfig.URL + "scure/agent/apply/state?";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // memberId and token come from preferences and fall back to "-1" when never stored.
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(urls, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    // 200 carries the state string in data; 403 means a disabled account and logs
                    // out through ExitLog; any other code shows data as the message.
                    switch (code) {
                        case 200:
                            String data = json.getString("data");
                            // "INIT" shows the pending popup, "AGREE" stores agent permission,
                            // "REJECT" shows the rejection popup, and any other value shows the
                            // invitation to apply.
                            if (data.equals("INIT")) {//审核中
                                // Built lazily, so later calls reuse the same window and its
                                // listeners.
                                if (pwT == null)
                                    PWT();
                                pwT.showAtLocation(view, Gravity.CENTER, 0, 0);
                            } else if (data.equals("AGREE")) {//成为代理
                                // Saves agent permission without any visible feedback; the agent
                                // list opens only on the next tap.
                                MySharedPreference_2.save("permission", "agent", getApplicationContext());//区代保存
                            } else if (data.equals("REJECT")) {//审核未通过
                                if (pwJ == null)
                                    PWJ();
                                pwJ.showAtLocation(view, Gravity.CENTER, 0, 0);
                            } else {
                                if (pwQD == null)
                                    pWQD();
                                pwQD.showAtLocation(view, Gravity.CENTER, 0, 0);
                            }
                            break;
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                        default:
                            showToast(json.getString("data"));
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
                showToast("服务器繁忙，请稍后再试");
            }
        });
    }

    /**
     * 审核中
     */
    public void PWT() {
        // Full-screen popup from popw_complent with its default texts; both the close area and the
        // confirm text only dismiss it.
        final View v = LayoutInflater.from(activity).inflate(R.layout.popw_complent, null);
        pwT = new PopupWindow(v, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // A non-null background is given so the popup can react to outside touches and the back
        // key on older platform versions.
        pwT.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout lay_del = (LinearLayout) v.findViewById(R.id.lay_del);
        lay_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwT.dismiss();
            }
        });
        TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
        tv_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwT.dismiss();
            }
        });
    }

    /**
     * 审核未通过
     */
    public void PWJ() {
        // Reuses the pending layout but changes its background and texts to the rejection wording.
        final View v = LayoutInflater.from(activity).inflate(R.layout.popw_complent, null);
        pwJ = new PopupWindow(v, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        pwJ.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout lay_root = (LinearLayout) v.findViewById(R.id.lay_root);
        lay_root.setBackgroundResource(R.drawable.cwqydls_bg_wtguo);
        LinearLayout lay_del = (LinearLayout) v.findViewById(R.id.lay_del);
        lay_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwJ.dismiss();
            }
        });
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_title.setText("未通过");
        TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
        tv_content.setText("您的资料暂未通过审核");
        TextView tv_shuoming = (TextView) v.findViewById(R.id.tv_shuoming);
        tv_shuoming.setText("请您重新填写区域代理\n资料或与我们联系");
        TextView tv_true = (TextView) v.findViewById(R.id.tv_true);
        // Confirm is relabelled to resubmit and, unlike the pending popup, opens
        // RegionalAgentAgainActivity before dismissing.
        tv_true.setText("重新审核");
        tv_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), RegionalAgentAgainActivity.class);
                startActivity(intent);
                pwJ.dismiss();
            }
        });
    }

    /**
     * 区域代理通道
     */
    private void pWQD() {
        // Uses popw_del_shop, a two-button layout, with its texts set here for the apply prompt.
        View v = LayoutInflater.from(activity).inflate(R.layout.popw_del_shop, null);
        pwQD = new PopupWindow(v, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Focusable, unlike the other two popups, so it receives key events such as back.
        pwQD.setFocusable(true);
        pwQD.setBackgroundDrawable(new BitmapDrawable());
        TextView tv_pw_title = (TextView) v.findViewById(R.id.tv_pw_title);
        tv_pw_title.setText("温馨提示！");
        TextView tv_pw_content = (TextView) v.findViewById(R.id.tv_pw_content);
        tv_pw_content.setText("您还不是区域代理，赶快去申请区域代理吧！");
        TextView tv_exit = (TextView) v.findViewById(R.id.popw_tv_exit);
        TextView tv_true = (TextView) v.findViewById(R.id.popw_tv_true);
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwQD.dismiss();
            }
        });
        tv_true.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens RegionalAgentActivity to start a new application, then closes the
                // prompt.
                Intent intent = new Intent(getApplicationContext(), RegionalAgentActivity.class);
                startActivity(intent);
                pwQD.dismiss();
            }
        });
    }

    /**
     * 会员商品
     */
    public void HYCartList() {
        showLoading();
        String urls = AppConfig.URL + "scure/cart/list?";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Scope is sent as "member" here whatever the scope field holds.
        params.add("scope", "member");//scope为member（会员） agent（代理）
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        System.out.println("-----HYCartList------" + AppConfig.URL + "scure/cart/list?");
        client.get(urls, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String ruselt = new String(arg2);
                System.out.println(">>>>>>>>>>>>>" + ruselt);
                try {
                    JSONObject json = new JSONObject(ruselt);
                    int code = json.getInt("code");
                    switch (code) {
                        case 200:
                            // data holds totalPrice and records; records is read as a string and
                            // parsed by Gson into RecordsBin objects.
                            JSONObject data = json.getJSONObject("data");
                            totalPrice = data.getString("totalPrice");
                            // Price is shown as received, prefixed with the yuan sign, e.g.
                            // "12.50" becomes "￥12.50".
                            shopcart_tv_price.setText("￥" + totalPrice);
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<RecordsBin>>() {
                            }.getType();
                            HYrecords = gson.fromJson(data.getString("records"), type);
                            // A non-empty list enables pay and both tabs and shows the list; an
                            // empty or null list hides it, shows the empty text and disables pay,
                            // leaving the tabs' clickability as it was.
                            if (HYrecords != null && HYrecords.size() > 0) {
                                tv_null.setVisibility(View.GONE);
                                refreahview.setVisibility(View.VISIBLE);
                                shopcart_tv_pay.setClickable(true);
                                tv_huiyuan.setClickable(true);
                                tv_qudai.setClickable(true);
                                adapter = new ShopCartAdapter(activity, HYrecords);
                                list.setAdapter(adapter);
                            } else {
                                tv_null.setVisibility(View.VISIBLE);
                                refreahview.setVisibility(View.GONE);
                                shopcart_tv_pay.setClickable(false);
                                tv_null.setText("您还没有会员商品，赶紧去添加吧！");
                            }
                            break;
                        // A disabled account is logged out; codes other than 200 and 403 change
                        // nothing and show no message.
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                    }
                    dismissLoading();
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();
                showToast("服务器繁忙，请稍后再试！");
            }
        });
    }

    /**
     * 代理商品
     */
    public void QDCartList() {
        // Unlike HYCartList there is no code check; a reply without a data object goes straight to
        // the catch block.
        showLoading();
        String urls = AppConfig.URL + "scure/cart/list?";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("scope", "agent");//scope为member（会员） agent（代理）
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        System.out.println("-----QDCartList------" + AppConfig.URL + "scure/cart/list?");
        client.get(urls, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String ruselt = new String(arg2);
                System.out.println(">>>>>>>>>>>>>" + ruselt);
                try {
                    JSONObject json = new JSONObject(ruselt);
                    JSONObject data = json.getJSONObject("data");
                    totalPrice = data.getString("totalPrice");
                    shopcart_tv_price.setText("￥" + totalPrice);
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<RecordsBin>>() {
                    }.getType();
                    // QDrecords is cleared and then replaced by the new parse result, so the badge
                    // request's list is discarded.
                    QDrecords.clear();
                    QDrecords = gson.fromJson(data.getString("records"), type);
                    System.out.println("----1------" + QDrecords);
                    // A non-empty list selects the agent tab styling and sets the badge to the
                    // list size, e.g. three records give "3"; an empty list hides the badge and
                    // disables pay.
                    if (QDrecords != null && QDrecords.size() > 0) {
                        tv_qudai.setTextColor(getResources().getColor(R.color.title_color));
                        view_redlin.setVisibility(View.VISIBLE);
                        refreahview.setVisibility(View.VISIBLE);
                        shopcart_tv_pay.setClickable(true);
                        tv_huiyuan.setClickable(true);
                        tv_qudai.setClickable(true);
                        int rednum = QDrecords.size();
                        tv_null.setVisibility(View.GONE);
                        tv_erdnum.setVisibility(View.VISIBLE);
                        tv_erdnum.setText(rednum + "");//区代商品
                        shopcart_tv_pay.setClickable(true);
                        adapter = new ShopCartAdapter(activity, QDrecords);
                        list.setAdapter(adapter);
                    } else {
                        tv_erdnum.setVisibility(View.GONE);
                        tv_null.setVisibility(View.VISIBLE);
                        refreahview.setVisibility(View.GONE);
                        tv_null.setText("您还没有区代商品，赶紧去添加吧！");
                        shopcart_tv_pay.setClickable(false);
                    }
                    dismissLoading();
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dismissLoading();
                showToast("服务器繁忙，请稍后再试！");
            }
        });
    }

    /**
     * 红点数量
     */
    public void RedCartList() {
        // Only updates the agent badge, so no loading indicator is shown and no list or price is
        // touched.
        String urls = AppConfig.URL + "scure/cart/list?";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Asks for agent goods, since only the agent count is shown on the badge.
        params.add("scope", "agent");//scope为member（会员） agent（代理）
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        System.out.println("-----CartList----" + AppConfig.URL + "scure/cart/list?");
        client.get(urls, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String ruselt = new String(arg2);
                System.out.println(">>>>>>>>>>>>>" + ruselt);
                try {
                    JSONObject json = new JSONObject(ruselt);
                    JSONObject data = json.getJSONObject("data");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<RecordsBin>>() {
                    }.getType();
                    QDrecords.clear();
                    QDrecords = gson.fromJson(data.getString("records"), type);
                    System.out.println("----1------" + QDrecords);
                    // The badge is shown only when the stored permission is "agent"; otherwise the
                    // parsed list is cleared and the badge hidden.
                    if (MySharedPreference_2.get("permission", "", getApplicationContext()).equals("agent")) {
                        if (QDrecords != null && QDrecords.size() > 0) {
                            int rednum = QDrecords.size();
                            tv_erdnum.setVisibility(View.VISIBLE);
                            tv_erdnum.setText(rednum + "");//区代商品
                        } else {
                            tv_erdnum.setVisibility(View.GONE);
                        }
                    } else {
                        QDrecords.clear();
                        tv_erdnum.setVisibility(View.GONE);
                    }
                    dismissLoading();
                } catch (Exception e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            // A failed badge request only shows a toast and leaves the badge as it was.
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙，请稍后再试！");
            }
        });
    }
}
