/*
 * Shows a product's reviews, filtered by rating level, in a pull-to-refresh list loaded ten at a
 * time. HY_init takes the list from the refresh layout, attaches an adapter over commentBins and
 * loads the first page. The three tab clicks restyle the tabs, set level, reset pageIndex, empty
 * commentBins and reload. onRefresh and onLoadMore reset or advance pageIndex before calling
 * Comment(). Comment() sends the product id from the intent extras with level and pageIndex; on a
 * 200 response it appends the parsed rows to commentBins and records total, which onLoadMore later
 * uses to decide whether another page exists.
 */
package com.alvatix.taotumall.classify;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.GoogsCommentsAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.CommentBin;
import com.alvatix.taotumall.config.AppConfig;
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
 *         评论
 */
public class CommentActivity extends HY_BaseEasyActivity implements
        PullToRefreshLayout.OnPullListener {

    /**
     * line_1 and line_2 are divider views whose visibility follows the selected tab: favorable
     * shows only line_2, average hides both, and bad shows only line_1.
     */
    @ViewInject(R.id.lin_1)
    View line_1;
    @ViewInject(R.id.lin_2)
    View line_2;

    @ViewInject(R.id.refreahview)
    PullToRefreshLayout refreahview;
    /**
     * Not injected: HY_init assigns it from the refresh layout's pullable view, so it is null
     * until then.
     */
    ListView list;
    GoogsCommentsAdapter adapter;
    /**
     * A single backing list shared by every adapter instance created here; it is cleared and
     * refilled in place rather than replaced, so whichever adapter is attached sees the current
     * rows.
     */
    List<CommentBin> commentBins = new ArrayList<CommentBin>();
    @ViewInject(R.id.goodsdet_lay_goodcomments)
    LinearLayout goodsdet_lay_goodcomments;
    @ViewInject(R.id.goodsdet_img_goodcomments)
    ImageView goodsdet_img_goodcomments;
    @ViewInject(R.id.goodsdet_tv_goodcomments)
    TextView goodsdet_tv_goodcomments;
    @ViewInject(R.id.goodsdet_lay_generalcomments)
    LinearLayout goodsdet_lay_generalcomments;
    @ViewInject(R.id.goodsdet_img_generalcomments)
    ImageView goodsdet_img_generalcomments;
    @ViewInject(R.id.goodsdet_tv_generalcomments)
    TextView goodsdet_tv_generalcomments;
    @ViewInject(R.id.goodsdet_lay_badcomments)
    LinearLayout goodsdet_lay_badcomments;
    @ViewInject(R.id.goodsdet_img_badcomments)
    ImageView goodsdet_img_badcomments;
    @ViewInject(R.id.goodsdet_tv_badcomments)
    TextView goodsdet_tv_badcomments;
    /**
     * Rating filter sent as the level parameter: FAVORABLE, AVERAGE or BAD, set by onComments; it
     * starts at FAVORABLE, matching the first page loaded in HY_init.
     */
    String level = "FAVORABLE";
    /**
     * 1-based page number sent to the server; reset to 1 on each tab change or refresh and
     * incremented by onLoadMore.
     */
    int pageIndex = 1;
    /**
     * Total comment count from the last successful response; it starts at 1, so before any
     * response the page count in onLoadMore is one page.
     */
    int total = 1;

    /**
     * Each branch highlights the tapped tab (white background, red icon, money_color text), greys
     * the other two, sets the divider lines and attaches a fresh adapter over commentBins; it then
     * resets level and pageIndex and empties commentBins before Comment() runs, so the new level's
     * first page does not mix with the old rows.
     */
    @OnClick({R.id.goodsdet_lay_goodcomments, R.id.goodsdet_lay_generalcomments, R.id.goodsdet_lay_badcomments})
    public void onComments(View v) {
        switch (v.getId()) {
            case R.id.goodsdet_lay_goodcomments: // 好评
                goodsdet_lay_goodcomments.setBackgroundResource(R.color.white);
                goodsdet_img_goodcomments
                        .setBackgroundResource(R.drawable.pingjia_haoping_hong);
                goodsdet_tv_goodcomments.setTextColor(getResources().getColor(
                        R.color.money_color));
                goodsdet_lay_generalcomments
                        .setBackgroundResource(R.color.gray);
                goodsdet_img_generalcomments
                        .setBackgroundResource(R.drawable.pingjia_zping_nor);
                goodsdet_tv_generalcomments.setTextColor(getResources()
                        .getColor(R.color.textgray_color));
                goodsdet_lay_badcomments.setBackgroundResource(R.color.gray);
                goodsdet_img_badcomments
                        .setBackgroundResource(R.drawable.pingjia_chaping_nor);
                goodsdet_tv_badcomments.setTextColor(getResources().getColor(
                        R.color.textgray_color));
                line_1.setVisibility(View.GONE);
                line_2.setVisibility(View.VISIBLE);
                adapter = new GoogsCommentsAdapter(activity, commentBins);
                list.setAdapter(adapter);

                level = "FAVORABLE";
                pageIndex = 1;
                commentBins.clear();
                Comment();
                break;
            case R.id.goodsdet_lay_generalcomments: // 中评
                goodsdet_lay_goodcomments.setBackgroundResource(R.color.gray);
                goodsdet_img_goodcomments
                        .setBackgroundResource(R.drawable.pingjia_haoping_nor);
                goodsdet_tv_goodcomments.setTextColor(getResources().getColor(
                        R.color.textgray_color));
                goodsdet_lay_generalcomments
                        .setBackgroundResource(R.color.white);
                goodsdet_img_generalcomments
                        .setBackgroundResource(R.drawable.pingjia_zping_hong);
                goodsdet_tv_generalcomments.setTextColor(getResources()
                        .getColor(R.color.money_color));
                goodsdet_lay_badcomments.setBackgroundResource(R.color.gray);
                goodsdet_img_badcomments
                        .setBackgroundResource(R.drawable.pingjia_zping_nor);
                goodsdet_tv_badcomments.setTextColor(getResources().getColor(
                        R.color.textgray_color));
                line_1.setVisibility(View.GONE);
                line_2.setVisibility(View.GONE);
                adapter = new GoogsCommentsAdapter(activity, commentBins);
                list.setAdapter(adapter);

                level = "AVERAGE";
                pageIndex = 1;
                commentBins.clear();
                Comment();
                break;
            case R.id.goodsdet_lay_badcomments: // 差评
                goodsdet_lay_goodcomments.setBackgroundResource(R.color.gray);
                goodsdet_img_goodcomments
                        .setBackgroundResource(R.drawable.pingjia_haoping_nor);
                goodsdet_tv_goodcomments.setTextColor(getResources().getColor(
                        R.color.textgray_color));
                goodsdet_lay_generalcomments
                        .setBackgroundResource(R.color.gray);
                goodsdet_img_generalcomments
                        .setBackgroundResource(R.drawable.pingjia_zping_nor);
                goodsdet_tv_generalcomments.setTextColor(getResources()
                        .getColor(R.color.textgray_color));
                goodsdet_lay_badcomments.setBackgroundResource(R.color.white);
                goodsdet_img_badcomments
                        .setBackgroundResource(R.drawable.pingjia_zping_hong);
                goodsdet_tv_badcomments.setTextColor(getResources().getColor(
                        R.color.money_color));
                line_1.setVisibility(View.VISIBLE);
                line_2.setVisibility(View.GONE);
                adapter = new GoogsCommentsAdapter(activity, commentBins);
                list.setAdapter(adapter);

                level = "BAD";
                pageIndex = 1;
                commentBins.clear();
                Comment();
                break;
        }
    }

    /**
     * Sets inherited fields: the activity reference used as the adapter context and the layout
     * resource for this screen.
     */
    public CommentActivity() {
        this.activity = this;
        HY_R_layout_id = R.layout.activity_comment;
    }

    @Override
    public void HY_initWidgetAction() {

    }

    @Override
    public void HY_initLayoutParams() {

    }

    @Override
    protected void HY_init() {
        // Both pull directions are enabled: pull-down corresponds to onRefresh and pull-up to
        // onLoadMore.
        refreahview.setPullDownEnable(true);
        refreahview.setPullUpEnable(true);
        // The list view belongs to the refresh layout and must be fetched before an adapter is set
        // or Comment() runs, because the response handler calls adapter.notifyDataSetChanged().
        list = (ListView) refreahview.getPullableView();
        adapter = new GoogsCommentsAdapter(activity, commentBins);
        list.setAdapter(adapter);
        // The first load uses the field defaults: level FAVORABLE and pageIndex 1.
        Comment();

    }

    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    // 评论
    public void Comment() {
        // Requests one page asynchronously with a new client on each call; the handler runs later,
        // so it reads pageIndex, adapter and commentBins as they are when the response arrives.
        showLoading();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // productId must be in the launching intent's extras; if the intent has no extras,
        // getExtras() returns null and this line throws.
        params.add("productId", getIntent().getExtras().getString("productId"));
        params.add("level", level);
        params.add("pageIndex", String.valueOf(pageIndex));
        // The page size of 10 matches the divisor in onLoadMore, so changing one requires changing
        // the other.
        params.add("pageSize", "10");
        client.get(AppConfig.URL + "product/comment?", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                          Throwable arg3) {
                        // On failure both the refresh and load-more indicators are closed so the
                        // layout leaves its pulling state; commentBins is left as it was.
                        dismissLoading();
                        refreahview.refreshFinish(0);
                        refreahview.loadmoreFinish(0);
                        showToast("网络错误，请稍后重试");
                    }

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        // The bytes are decoded with the platform default charset.
                        String result = new String(arg2);
                        try {
                            JSONObject json = new JSONObject(result);
                            int code = json.getInt("code");
                            switch (code) {
                                case 200:// 成功
                                    JSONObject data = json.getJSONObject("data");

                                    // total is read with getString and then parsed, so both a JSON
                                    // number and a numeric string give the count.
                                    total = Integer.parseInt(data.getString("total"));
                                    Gson gson = new Gson();
                                    // The anonymous TypeToken subclass keeps the generic element
                                    // type, so Gson builds CommentBin objects rather than generic
                                    // maps.
                                    Type listType = new TypeToken<List<CommentBin>>() {
                                    }.getType();
                                    List<CommentBin> datalist = gson.fromJson(data.getString("rows"), listType);
                                    // Rows are appended, not replaced; any caller that starts over
                                    // must clear commentBins first, as onComments and onRefresh
                                    // do.
                                    commentBins.addAll(datalist);
                                    adapter.notifyDataSetChanged();
                                    refreahview.refreshFinish(0);
                                    refreahview.loadmoreFinish(0);
                                    break;

                                // Any code other than 200 adds nothing and leaves the list
                                // unchanged; only the loading indicator is dismissed below.
                                default:
                                    break;
                            }

                            dismissLoading();
                        } catch (JSONException e) {
                            // Reached on malformed JSON or a missing code, data, total or rows
                            // key; the list is untouched.
                            dismissLoading();
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Pull-down callback: restarts at page 1 and clears commentBins, notifying the adapter so the
     * old rows disappear while the request is pending.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        pageIndex = 1;
        commentBins.clear();
        adapter.notifyDataSetChanged();
        Comment();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        int totalNum = 0;
        // Ceiling division of total by the page size of 10: total 25 gives 25/10+1 = 3 pages,
        // total 30 gives exactly 3, and total 7 gives 1.
        if (total % 10 > 0) {
            totalNum = total / 10 + 1;
        } else {
            totalNum = total / 10;
        }
        // Once pageIndex equals the last page, no request is sent; with 25 comments, a pull-up on
        // page 3 shows the finished toast instead.
        if (pageIndex != totalNum) {
            pageIndex++;
            Comment();
        } else {

            showToast("已加载完毕！");
            // Both indicators are closed here because no request is running that would close them.
            refreahview.loadmoreFinish(0);
            refreahview.refreshFinish(0);

        }
    }
}
