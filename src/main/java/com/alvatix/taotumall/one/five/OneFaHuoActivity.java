/*
 * Confirms shipping for one won item: it shows the item taken from the "json" list at "position",
 * lets the user pick a delivery address, then asks the server to ship. Tapping the address area
 * opens AddressActivity for a result; onActivityResult stores the returned "Id", and GetAddress
 * loads that address into the visible card. Confirming is refused while Id is empty. Otherwise
 * deliverGoods posts the event, order, address and user ids, and on success opens
 * FaHuoSuccessActivity with type 0, the same json and position, and the address text shown here.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.AddressActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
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

/**
 * @Title: OneFaHuoActivity.java
 * @Description :1元寻宝发货页面
 */
public class OneFaHuoActivity extends HY_BaseEasyActivity {
    @ViewInject(R.id.img_right)
    private ImageView img_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_ok)
    private TextView tv_ok;
    @ViewInject(R.id.lv)
    private ListView lv;
    @ViewInject(R.id.tv_wuliu)
    private TextView tv_wuliu;

    @ViewInject(R.id.lay_no_adderss)
    LinearLayout lay_no_adderss;         //没有收货地址布局
    @ViewInject(R.id.lay_yes_adderss)
    LinearLayout lay_yes_adderss;        //有收货地址布局
    @ViewInject(R.id.lay_adderss)
    LinearLayout lay_adderss;            //选择收货地址布局
    @ViewInject(R.id.img_icon)
    ImageView img_icon;            //商品图片
    @ViewInject(R.id.tv_goods)
    TextView tv_goods;  //商品标题
    @ViewInject(R.id.tv_time)
    TextView tv_time;  //商品揭晓时间
    @ViewInject(R.id.tv_details)
    TextView tv_details;  //详细地址
    @ViewInject(R.id.tv_name)
    TextView tv_name;        //收货人
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;  //联系电话

    /**
     * Holds the address id returned to onActivityResult; while it is empty, the confirm button
     * only shows a toast.
     */
    String Id = "";
    /**
     * Overwritten in HY_init, where a missing extra falls back to 0.
     */
    int position = -1;
    private List<BaoKuBean> dateList = new ArrayList<>();    //数据集合


    public OneFaHuoActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_onewuliu;
    }

    @Override
    public void HY_initWidgetAction() {
        tv_title.setText("订单确认");
        img_right.setVisibility(View.GONE);
        // Hides the list and logistics text of the shared layout; INVISIBLE keeps the list's
        // space, while GONE removes the text's.
        lv.setVisibility(View.INVISIBLE);
        tv_wuliu.setVisibility(View.GONE);
        tv_ok.setText("确认发货");
    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        position = getIntent().getIntExtra("position", 0);
        Gson gson = new Gson();
        Type typetoken = new TypeToken<List<BaoKuBean>>() {
        }.getType();
        dateList = gson.fromJson(getIntent().getExtras().getString("json"), typetoken);
        String goodsTitle = "[第" + dateList.get(position).getEventNo() + "期] " + dateList.get(position).getEventTitle();
        tv_goods.setText(goodsTitle);
        // Splits the title at the first "]": for "[第7期] Watch", temp[0] is "[第7期" of length 4, so
        // the span ends at 5 and colours "[第7期]" blue.
        String temp[] = tv_goods.getText().toString().split("]");
        SpannableStringBuilder style = new SpannableStringBuilder(tv_goods.getText().toString());
        style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), 0, temp[0].length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_goods.setText(style);
        // Only the raw unveiled time is shown here; the success page adds its own label in front
        // of it.
        tv_time.setText(dateList.get(position).getUnveiledTime());
        Tools.ImageLoaderShow(activity, dateList.get(position).getPicture(), img_icon);
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @OnClick({2131624093, 2131624045, 2131624112, 2131624116})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Id is filled only by onActivityResult, so shipping needs an address returned
                // from the picker first.
                if (Id.equals("")) {
                    showToast("请先选择发货地址");
                } else {
                    deliverGoods();
                }
                break;
            case R.id.lay_adderss:
                final Intent aIntent = new Intent(getApplicationContext(), AddressActivity.class);
                // addtype 2 is passed to AddressActivity as is; its answer comes back through
                // onActivityResult, which checks the result code rather than request code 1.
                aIntent.putExtra("addtype", 2);
                startActivityForResult(aIntent, 1);
                break;
        }
    }

    /**
     * 功能：发货
     */
    private void deliverGoods() {
        showLoading();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The event and order ids come from the item at position and the address id from Id; the
        // user id falls back to "-1" when none is stored.
        params.add("eventId", dateList.get(position).getEventsId());
        params.add("orderId", dateList.get(position).getOrderId());
        params.add("addressId", Id);
        params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        asyncHttpClient.post(AppConfig.DB_URL + "op_deliverGoods?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                System.out.println(".........." + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // success is read with getString, so both a JSON boolean true and the string
                    // "true" pass this check.
                    if (json.getString("success").equals("true")) {
                        Intent it = new Intent(getApplicationContext(), FaHuoSuccessActivity.class);
                        it.putExtra("type", 0);
                        it.putExtra("position", position);
                        // The original json string and position are forwarded so the success page
                        // can rebuild the same item, and the address is sent as the text currently
                        // on screen rather than fetched again.
                        it.putExtra("json", getIntent().getExtras().getString("json"));
                        it.putExtra("phone", tv_phone.getText().toString());
                        it.putExtra("name", tv_name.getText().toString());
                        it.putExtra("detail", tv_details.getText().toString());
                        startActivity(it);
                    } else {
                        showToast(json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, after a server refusal and after a JSON parse error, so
                // the spinner closes in each of these cases.
                dismissLoading();
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * 功能：根据Id获取地址
     */
    public void GetAddress() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Id must already hold the returned address id; memberId and token fall back to "-1" when
        // they are not stored.
        params.add("id", Id);
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(AppConfig.URL + "scure/address?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                String result = new String(arg2);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    switch (code) {
                        // Code 200 swaps the empty-address layout for the filled one and joins
                        // zone and street with no separator, e.g. "North District" and "5 Main St"
                        // give "North District5 Main St".
                        case 200:
                            lay_no_adderss.setVisibility(View.GONE);
                            lay_yes_adderss.setVisibility(View.VISIBLE);
                            JSONObject data = json.getJSONObject("data");
                            String zoneDescribe = data.getString("zoneDescribe");
                            String street = data.getString("street");
                            tv_details.setText(zoneDescribe + street);
                            String consignee = data.getString("consignee");
                            tv_name.setText(consignee);
                            String phone = data.getString("phone");
                            tv_phone.setText(phone);
                            break;
                        case 403:
                            // For code 403 the user is told the account is disabled, and then
                            // ExitLog is called.
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                        default:
                            // Any other code shows the no-address layout and displays the "data"
                            // field as the toast message.
                            lay_no_adderss.setVisibility(View.VISIBLE);
                            lay_yes_adderss.setVisibility(View.GONE);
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
                // A network failure only shows a toast, and the address card keeps its previous
                // state.
                showToast("服务器繁忙，请稍后再试");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so any screen returning code 1 with an "Id" extra sets the
        // address; other codes, such as a cancelled pick, leave Id unchanged.
        switch (resultCode) {
            case 1:
                Id = data.getExtras().getString("Id");
                GetAddress();
                break;
        }
    }
}
