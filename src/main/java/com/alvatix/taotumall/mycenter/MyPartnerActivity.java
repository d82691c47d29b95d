/*
 * Shows the signed-in member's partner list together with an invite prompt. HY_init colours part
 * of the prompt text, switches off both pull gestures, takes the inner ListView and calls Partner
 * once. Partner can run again when the handler gets message 1. Partner sends the stored memberId
 * and token to the partner list endpoint and parses the JSON reply. On code 200 it replaces the
 * partner list and adapter, then decides whether the prompt stays visible. list is assigned in
 * HY_init before the first request, so the response callback can attach the adapter to it.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.MyPartnerAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.PartnerBin;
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

public class MyPartnerActivity extends HY_BaseEasyActivity{

    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreah;
    @ViewInject(R.id.tv_mypar_code)
    TextView tv_mypar_code;

    List<PartnerBin> partner=new ArrayList<PartnerBin>();
    MyPartnerAdapter adapter;
    ListView list;
    /**
     * Reloads the partner list when a message with what == 1 arrives; any other value is ignored.
     * Other code reaches it through getHandle.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Partner();
                    break;
            }
        }
    };

    /**
     * Sets the fields inherited from HY_BaseEasyActivity: activity refers to this screen and
     * HY_R_layout_id to activity_mypartner.
     */
    public MyPartnerActivity(){
        activity = this;

        HY_R_layout_id = R.layout.activity_mypartner;
    }

    public Handler getHandle(){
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
        String str="您还可以继续发展合伙人\n快去分享邀请码吧";
        SpannableStringBuilder style=new SpannableStringBuilder(str);
        // The string has 20 chars: 11 before the newline, the newline at index 12, then 8. The
        // span [14, 19) covers the indices from 14 up to 18 and stops before the final char at 19.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_color)),14,str.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_mypar_code.setText(style);
        // With both pulls disabled, the layout only hosts the list, and data is reloaded only
        // through Partner.
        refreah.setPullDownEnable(false);
        refreah.setPullUpEnable(false);
        list=(ListView)refreah.getPullableView();
        Partner();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @OnClick({R.id.tv_mypar_code})
    public void onClick(View v){
        Intent intent=new Intent(getApplicationContext(),CodeActivity.class);
        startActivity(intent);
    }


    public void Partner(){
        showLoading();
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        // "-1" is the fallback when nothing is stored, and the request is still sent with it.
        params.add("memberId", MySharedPreference_2.get("memberId","-1",getApplicationContext()));
        params.add("token",MySharedPreference_2.get("token","-1",getApplicationContext()));
        client.get(AppConfig.URL+"scure/partner/list?",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result=new String(responseBody);
                try {
                    JSONObject json=new JSONObject(result);
                    int code=json.getInt("code");
                    switch (code){
                        case 200:
                            // A null data field leaves the previous list and adapter in place and
                            // shows the prompt.
                            if(json.isNull("data")){
                                tv_mypar_code.setVisibility(View.VISIBLE);
                            }else{
                            Gson gson=new Gson();
                            // TypeToken keeps the generic element type so Gson builds PartnerBin
                            // objects rather than maps.
                            Type type = new TypeToken<List<PartnerBin>>() {}.getType();
                            // Each reply replaces partner and builds a fresh adapter over it
                            // instead of updating the old one.
                            partner=gson.fromJson(json.getString("data"),type);
                            adapter=new MyPartnerAdapter(activity,partner);
                            list.setAdapter(adapter);
                            // The prompt hides at 10 or more partners: 9 partners keep it visible,
                            // 10 hide it.
                            if(partner.size()>9){
                                tv_mypar_code.setVisibility(View.GONE);
                            }else{tv_mypar_code.setVisibility(View.VISIBLE);}
                            }
                            break;
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            // Code 403 means the account is disabled; ExitLog runs after the
                            // toast.
                            ExitLog();
                            break;
                        default:
                            // For any other code, the server's data text is shown as the message.
                            showToast(json.getString("data"));
                            break;
                    }
                    dismissLoading();
                } catch (JSONException e) {
                    // The loading view is dismissed on the parse-error path as well as on the
                    // normal path.
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network or HTTP failure only shows a generic busy message; the list is left
                // unchanged.
                showToast("服务器繁忙，请稍后再试！");
                dismissLoading();
            }
        });
    }
}
