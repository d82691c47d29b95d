/*
 * Lists the member's guestbook messages in pages of ten and lets the member post a new one.
 * GuestBook fetches the page named by pageIndex: page 1 replaces the rows, and later pages are
 * appended. Pull-down resets to page 1, while pull-up advances pageIndex until the page count
 * derived from totalNum is reached. GuestbookSubmit sends the text from the input box and, on
 * success, reloads from page 1. The guestbook list is the adapter's backing list, so it is changed
 * in place and the adapter is notified.
 */
package com.alvatix.taotumall.mycenter;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.MyMsgAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.GuestbookBin;
import com.alvatix.taotumall.config.AppConfig;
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
 * 我的留言界面
 */
public class MyMsgActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{

    @ViewInject(R.id.refreahview)
    PullToRefreshLayout referahview;
    ListView list;
    MyMsgAdapter adapter;
    /**
     * This is the same list instance given to MyMsgAdapter in HY_init. Assigning a new list would
     * detach it from the adapter, so the list is only cleared and appended to.
     */
    List<GuestbookBin> guestbook = new ArrayList<>();
    PopupWindow pwSend;
    View view;
    TextView item_home_note_content;
    /**
     * pageIndex is the 1-based page for the next request. totalNum is the total row count reported
     * by the server, which onLoadMore uses to find the last page.
     */
    int pageIndex = 1;
    int totalNum = 1;
    @ViewInject(R.id.home_note_et_content)
    EditText home_note_et_content;
    @ViewInject(R.id.home_note_send)
    TextView home_note_send;

    public MyMsgActivity() {
        activity = this;
        HY_R_layout_id = R.layout.activity_homenote;
    }

    /**
     * A message with what equal to 1 clears the list and reloads the current page. Other values
     * are ignored. getHandler exposes the handler so other objects can trigger that reload.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    guestbook.clear();
                    GuestBook();
                    break;
                default:
                    break;
            }
        }

        ;
    };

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
        referahview.setPullDownEnable(true);
        referahview.setPullUpEnable(true);
        referahview.setOnPullListener(this);
        list = (ListView) referahview.getPullableView();
        // With TRANSCRIPT_MODE_NORMAL, the list scrolls to the newest row on data changes only
        // when the last row is already visible.
        list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        adapter = new MyMsgAdapter(activity, guestbook);
        list.setAdapter(adapter);
        GuestBook();
        home_note_et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button's colour follows whether the input box holds any text.
                if (s.length() > 0)
                    home_note_send.setTextColor(getResources().getColor(R.color.text_color));
                else
                    home_note_send.setTextColor(getResources().getColor(R.color.sousuo_color));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    protected void HY_activity_refresh(Map<String, String> value) {

    }

    @Override
    protected void HY_activity_return(Map<String, String> value) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Pull-down always restarts from page 1. GuestBook then clears the rows when the reply
        // arrives, because pageIndex is 1.
        if (pageIndex > 1) {
            pageIndex = 1;
            GuestBook();
        } else {
            pageIndex = 1;
            GuestBook();

        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        int total;
        // This computes the page count as totalNum / 10 rounded up, using the page size sent in
        // GuestBook. For example, totalNum 25 gives 25 % 10 = 5 > 0, so total = 2 + 1 = 3, while
        // totalNum 20 gives exactly 2.
        if (totalNum % 10 > 0) {
            total = totalNum / 10 + 1;
        } else {
            total = totalNum / 10;
        }
        // A new page is requested only while pageIndex has not reached total. At the last page,
        // the pull-up is closed and a toast reports that everything is loaded.
        if (pageIndex != total) {
            pageIndex++;
            GuestBook();
        } else {
            referahview.loadmoreFinish(0);
            showToast("已加载完毕！");
        }
    }

    @OnClick({R.id.home_note_send})
    public void onSend(View v) {
        // Only the exact empty string is refused. Any other text goes to GuestbookSubmit.
        if (home_note_et_content.getText().toString().equals("")) {
            showToast("请输入留言内容");
        } else
            GuestbookSubmit();
    }

    /**
     * 留言列表
     */
    public void GuestBook() {
        showLoading();
        String URL = AppConfig.URL + "scure/guestbook/list?";
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("pageIndex", String.valueOf(pageIndex));
        // The page size "10" must stay in step with the divisor used in onLoadMore.
        params.add("pageSize", "10");
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        // Both memberId and token fall back to the stored-preference default "-1" when nothing is
        // stored.
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    switch (code) {
                        case 200:
                            JSONObject data = json.getJSONObject("data");
                            totalNum = data.getInt("total");
                            Gson gson = new Gson();
                            Type type = new TypeToken<List<GuestbookBin>>() {
                            }.getType();
                            List<GuestbookBin> dataList = gson.fromJson(data.getString("rows"), type);
                            // Clearing only on page 1 makes a refresh replace the rows while later
                            // pages append after them. Because the clear happens when the reply
                            // arrives, the old rows stay visible during the request.
                            if (pageIndex == 1)
                                guestbook.clear();
                            guestbook.addAll(dataList);
                            adapter.notifyDataSetChanged();
                            // Both finish calls are made because this one request serves both
                            // pull-down and pull-up, and the callback does not know which gesture
                            // started it.
                            referahview.loadmoreFinish(0);
                            referahview.refreshFinish(0);
                            break;
                        // Code 403 shows a disabled-account toast and calls ExitLog. Codes other
                        // than 200 and 403 change nothing here.
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                        default:
                            break;
                    }
                    dismissLoading();
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showToast("服务器繁忙。请稍后再试！");
                referahview.loadmoreFinish(0);
                referahview.refreshFinish(0);
                dismissLoading();
            }
        });
    }

    /**
     * 提交留言
     */
    public void GuestbookSubmit() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("content", home_note_et_content.getText().toString());
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        asyncHttpClient.get(AppConfig.URL + "scure/guestbook/submit/msg?", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.getInt("code");
                    switch (code) {
                        case 200:
                            // On success, the box is cleared, the keyboard is hidden and the list
                            // is reloaded from page 1 so the new message appears.
                            home_note_et_content.setText("");
                            Tools.hideInput(getApplicationContext(), findViewById(R.id.activity_home));
                            pageIndex = 1;
                            GuestBook();
                            break;
                        case 403:
                            showToast("用户已禁用，请主动联系客服！");
                            ExitLog();
                            break;
                        default:
                            // For any code other than 200 and 403, the server's data field is
                            // shown as the toast text.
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed submit only shows a toast, and the typed text stays in the box for
                // another try.
                showToast("服务器繁忙，请稍后再试！");
            }
        });
    }
}
