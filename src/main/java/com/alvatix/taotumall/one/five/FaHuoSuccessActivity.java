/*
 * Shows a result page after shipping, receipt confirmation, or a phone or fuel-card top-up, with
 * titles and hidden sections chosen by the integer extra "type". HY_initWidgetAction reads type
 * and sets the texts and visibilities. HY_init then parses the "json" extra into BaoKuBean items
 * and fills the goods card from the one at "position", adding the address block only for type 0.
 * The two buttons either return result code 2 to the caller or open OneHomeActivity.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Title: FaHuoSuccessActivity.java
 * @Description :发货成功页面
 */
public class FaHuoSuccessActivity extends HY_BaseEasyActivity {
    @ViewInject(R.id.img_icon)
    ImageView img_icon;            //商品图片
    @ViewInject(R.id.img_right)
    private ImageView img_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_notic)
    private TextView tv_notic;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.lay_all)
    private LinearLayout lay_all;
    @ViewInject(R.id.tv_goods)
    private TextView tv_goods;  //商品标题
    @ViewInject(R.id.tv_time)
    TextView tv_time;  //商品揭晓时间
    @ViewInject(R.id.lay_address)
    private LinearLayout lay_address;
    @ViewInject(R.id.tv_1)
    private TextView tv_1;
    @ViewInject(R.id.tv_2)
    private TextView tv_2;
    @ViewInject(R.id.line)
    private View line;
    @ViewInject(R.id.tv_details)
    TextView tv_details;  //详细地址
    @ViewInject(R.id.tv_name)
    TextView tv_name;        //收货人
    @ViewInject(R.id.tv_phone)
    TextView tv_phone;  //联系电话

    private int type = 0;        //  发货 type=0 确认收货 type=1 充值手机 type=2，充值油卡 type=3
    private List<BaoKuBean> dateList = new ArrayList<>();    //数据集合
    int position = 0;    //集合下标


    /**
     * Stores this instance and the layout resource in base-class fields; a constructor runs before
     * any lifecycle callback can read them.
     */
    public FaHuoSuccessActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_fahuosuccess;
    }

    @Override
    public void HY_initWidgetAction() {
        // A missing "type" key reads as 0, so the shipping texts are the default; values outside 0
        // to 3 match no branch and keep the layout's own texts.
        type = getIntent().getExtras().getInt("type");
        img_right.setVisibility(View.GONE);
        if (type == 0) {
            tv_title.setText("发货");
            tv_notic.setText("发货成功");
            tv_content.setText("请耐心等待，我们会尽快送达!");
        } else if (type == 1) {
            tv_title.setText("确认收货");
            tv_notic.setText("确认成功");
            tv_content.setText("去晒晒单吧，提上首页夺宝笔记送红包!");
            // Receipt confirmation hides the whole lay_all block, while the two top-up cases below
            // hide only the address section, its divider and tv_1.
            lay_all.setVisibility(View.GONE);

        } else if (type == 2) {
            tv_title.setText("充值手机");
            tv_notic.setText("绑定成功");
            tv_content.setText("绑定成功，充值后会以短信提示");
            lay_address.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tv_1.setVisibility(View.GONE);

        } else if (type == 3) {
            tv_title.setText("充值油卡");
            tv_notic.setText("充值成功");
            tv_content.setText("充值成功，充值后会以短信提示");
            lay_address.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            tv_1.setVisibility(View.GONE);
        }
    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        Gson gson = new Gson();
        Type typetoken = new TypeToken<List<BaoKuBean>>() {
        }.getType();
        // The whole list sent by the caller is parsed, but only the element at position is shown,
        // so that index must be valid for this list.
        dateList = gson.fromJson(getIntent().getExtras().getString("json"), typetoken);
        position = getIntent().getIntExtra("position", 0);
        String goodsTitle = "[第" + dateList.get(position).getEventNo() + "期] " + dateList.get(position).getEventTitle();
        tv_goods.setText(goodsTitle);
        // Splitting at "]" isolates the issue prefix: for "[第12期] Ring", temp[0] is "[第12期" of
        // length 5, so the span ends at 6 and colours "[第12期]" blue.
        String temp[] = goodsTitle.split("]");
        SpannableStringBuilder style = new SpannableStringBuilder(goodsTitle);
        style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), 0, temp[0].length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tv_goods.setText(style);
        tv_time.setText("揭晓时间：" + dateList.get(position).getUnveiledTime());
        Tools.ImageLoaderShow(activity, dateList.get(position).getPicture(), img_icon);
        // Relies on type having been read in HY_initWidgetAction, otherwise it is still 0; only
        // the shipping case carries the address extras, which OneFaHuoActivity fills from its
        // displayed address.
        if (type == 0) {
            tv_details.setText(getIntent().getStringExtra("detail"));
            tv_name.setText(getIntent().getStringExtra("name"));
            tv_phone.setText(getIntent().getStringExtra("phone"));
        }
    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @OnClick({R.id.tv_1, R.id.tv_2})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_1:
                Intent it = new Intent();
                // Returns result code 2 with an empty intent to the launching screen, then closes
                // this page.
                setResult(2, it);
                finish();
                break;
            case R.id.tv_2:
                it = new Intent(getApplicationContext(), OneHomeActivity.class);
                // The extra key is "typw" as written; finishing here keeps this page out of the
                // back stack.
                it.putExtra("typw", 1);
                startActivity(it);
                finish();
                break;
        }
    }

}
