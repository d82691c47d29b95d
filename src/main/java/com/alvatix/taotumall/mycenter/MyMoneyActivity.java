/*
 * Shows the signed-in member's wallet figures and opens the detail, withdraw, exchange and
 * transfer screens. Info fetches three values from the op_myMoney endpoint and writes them into
 * the three text views. It runs from HY_init and again on every onResume, so the figures are
 * requested anew whenever the screen comes back to the front. The elecCurrency and integral
 * strings it stores are the ones onClick later passes to the withdraw and exchange screens as
 * intent extras.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.tixian.TiXianActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包界面
 */
public class MyMoneyActivity extends HY_BaseEasyActivity {

    @ViewInject(R.id.tv_mymoney_dzb)
    TextView tv_mymoney_dzb;
    @ViewInject(R.id.tv_mymoney_zkq)
    TextView tv_mymoney_zkq;
    @ViewInject(R.id.tv_mymoney_jf)
    TextView tv_mymoney_jf;

    /**
     * These hold the last values received from the server. They are kept in fields, and not only
     * in the text views, because onClick forwards them as extras. Until a successful response
     * arrives they keep their initial value.
     */
    String elecCurrency = "";
    String integral = "";

    /**
     * Sets the self-reference and the layout resource in the base class fields before any
     * lifecycle method runs.
     */
    public MyMoneyActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_mymoney;
    }


    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        Info();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on each resume, so balances changed in a screen launched from here, such as a
        // withdrawal, show up on return.
        Info();
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    /**
     * One handler serves six views. The two detail rows share MoneyDetailsActivity and differ only
     * in the moneyType extra, "coupon" or "integral".
     */
    @OnClick({R.id.tv_tixian,R.id.ray_mymoney_dzb,R.id.ray_mymoney_zkq,R.id.ray_mymoney_jf,R.id.tv__mymoney_dh,R.id.tv__mymoney_tran})
    public void onClick(View v){
        Intent aIntent;
        switch (v.getId()){
            case R.id.ray_mymoney_dzb:
                aIntent=new Intent(getApplicationContext(), DZBDetailsActivity.class);
                startActivity(aIntent);
                break;
            case R.id.ray_mymoney_zkq:
                aIntent=new Intent(getApplicationContext(), MoneyDetailsActivity.class);
                aIntent.putExtra("moneyType","coupon");
                startActivity(aIntent);
                break;
            case R.id.ray_mymoney_jf:
                aIntent=new Intent(getApplicationContext(), MoneyDetailsActivity.class);
                aIntent.putExtra("moneyType","integral");
                startActivity(aIntent);
                break;
            case R.id.tv_tixian:
                aIntent=new Intent(getApplicationContext(), TiXianActivity.class);
                aIntent.putExtra("elecCurrency",elecCurrency);
                startActivity(aIntent);
                break;
            case R.id.tv__mymoney_dh:
                aIntent=new Intent(getApplicationContext(), DuiHuanActivity.class);
                aIntent.putExtra("integral",integral);
                startActivity(aIntent);
                break;
            case R.id.tv__mymoney_tran:
                aIntent=new Intent(getApplicationContext(), TransferActivity.class);
                startActivity(aIntent);
                break;
        }
    }

    /** 资金-信息*/
    public void Info() {
        showLoading();
        String URL = AppConfig.DB_URL +"op_myMoney?";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params =new RequestParams();
        // When no memberId is stored, the stored-preference default "-1" is sent instead.
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        client.get(URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result=new String(responseBody);
                try {
                    JSONObject json=new JSONObject(result);
                    boolean code=json.getBoolean("success");
                    // Only a response with success true updates the views and fields. A false one
                    // leaves the previous figures on screen.
                    if(code==true){
                        JSONObject data=json.getJSONObject("dataObject");
                        elecCurrency=data.getString("elecCurrency");
                        tv_mymoney_dzb.setText(elecCurrency);
                        String coupon=data.getString("coupon");
                        tv_mymoney_zkq.setText(coupon);
                        integral=data.getString("integral");
                        tv_mymoney_jf.setText(integral);
                    }
                    // The loading indicator is dismissed here and in the catch, so it closes
                    // whether or not the reply parses as JSON.
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            // On a network or HTTP error only a toast is shown, and the figures already displayed
            // stay as they were.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("服务器繁忙，请稍后再试");
                dismissLoading();
            }
        });
    }
}
