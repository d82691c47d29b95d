/*
 * Collects a new delivery address and submits it. Tapping the region row opens
 * SelectAddressActivity for a result, whose CountyId and address fill Id and the region label. The
 * default row toggles select and swaps its check icon. The add button checks detailed address,
 * name and phone in that order and stops at the first empty one. It then checks the phone format
 * before AddAddress sends every field plus the stored memberId and token to the address add
 * endpoint. On code 200 the server's message is shown and the screen closes.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.hytools.StringUtils.Format.impl.HYFormatImpl;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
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

public class NewAddressActivity extends HY_BaseEasyActivity{
    @ViewInject(R.id.newadd_img_mrdz)
    ImageView newadd_img_mrdz;
    @ViewInject(R.id.newadd_tv_ssq)
    TextView newadd_tv_ssq;
    @ViewInject(R.id.newadd_et_xxdz)
    EditText newadd_et_xxdz;
    @ViewInject(R.id.newadd_et_name)
    EditText newadd_et_name;
    @ViewInject(R.id.newadd_et_phone)
    EditText newadd_et_phone;
    /**
     * Used only to check the phone format before submitting.
     */
    HYFormatImpl formatImpl=new HYFormatImpl();
    /**
     * Id holds the CountyId from the region picker and address its display text. Both stay empty
     * strings until a picker result arrives.
     */
    String Id="",address="";
    /**
     * Whether the address is marked as default; it starts unchecked.
     */
    boolean select=false;
    public NewAddressActivity(){
        activity = this;

        HY_R_layout_id = R.layout.activity_newaddress;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @OnClick({R.id.address_tv_add,R.id.newadd_lay_ssq,R.id.newadd_lay_mrdz})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.newadd_lay_ssq:
                Intent intent=new Intent(getApplicationContext(),SelectAddressActivity.class);
                // Request code 0. onActivityResult does not look at the request code, so any
                // RESULT_OK result is read as a region choice.
                startActivityForResult(intent,0);
                break;
            case R.id.newadd_lay_mrdz:
                // Each tap flips select and shows the matching icon, so two taps return to
                // unchecked.
                if(select==false){
                    select=true;
                    newadd_img_mrdz.setBackgroundResource(R.drawable.zhifu_icon_gouxuan);
                }else{
                    select=false;
                    newadd_img_mrdz.setBackgroundResource(R.drawable.zhifu_icon_weigouxuan);
                }
                break;
            case R.id.address_tv_add:
                // The checks are nested, so only the first empty field is reported. For example, a
                // filled address with an empty name shows only the name toast, and the phone is
                // not looked at.
                if(newadd_et_xxdz.getText().toString().equals("")){
                    showToast("请输入详细地址");
                }else{
                    if(newadd_et_name.getText().toString().equals("")){
                        showToast("请输入收获姓名");
                    }else{
                        if(newadd_et_phone.getText().toString().equals("")){
                            showToast("请输入收获电话");
                        }else{
                            // The format check is reached only when all three fields are
                            // non-empty.
                            if(formatImpl.isMobilePhone(newadd_et_phone.getText().toString())){
                                AddAddress();
                            }else{
                                showToast("请输入正确的收获电话");
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Any other result leaves Id, address and the label unchanged,
        // and data is not read.
        switch (resultCode){
            case RESULT_OK:
                Bundle b=data.getExtras();
                Id=b.getString("CountyId");
                address=b.getString("address");
                newadd_tv_ssq.setText(address);
                break;
        }
    }

    public void AddAddress(){
        showLoading();
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        // Id is sent as is, so it is an empty string if no region was picked.
        params.add("zoneId",Id);
        params.add("street",newadd_et_xxdz.getText().toString());
        params.add("consignee",newadd_et_name.getText().toString());
        params.add("phone",newadd_et_phone.getText().toString());
        // zipCode is always sent empty.
        params.add("zipCode", "");
        // String.valueOf turns the flag into "true" or "false".
        params.add("select", String.valueOf(select));
        params.add("memberId", MySharedPreference_2.get("memberId","-1",getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token","-1",getApplicationContext()));
        // Sent as a GET, so every field travels as a query parameter.
        client.get(AppConfig.URL+"scure/address/add?",params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result=new String(responseBody);
                try {
                    JSONObject json=new JSONObject(result);
                    int code=json.getInt("code");
                    switch (code){
                        case 200:
                            showToast(json.getString("data"));
                            // The screen closes only on code 200.
                            finish();
                            break;
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                    }
                    // Codes other than 200 and 403 show nothing; only the loading view is
                    // dismissed.
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On network failure the screen stays open with its fields intact so the user can
                // try again.
                showToast("服务器繁忙，请稍后再试！");
                dismissLoading();
            }
        });
    }
}
