/*
 * Shows a paged guestbook in a pull-to-refresh list and lets the user post a new message to it.
 * Guestbook fetches the current page of 10 rows, replacing the shared list when page is 1 and
 * appending otherwise. onRefresh and onLoadMore only move page and call Guestbook. GuestbookSubmit
 * sends the typed text with the stored member id and token, and on code 200 clears the input and
 * reloads from page 1. A text watcher recolors the send button as the input empties or fills.
 */
package com.alvatix.taotumall.home;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.myviewlib.pulltorefresh.pullableview.PullToRefreshLayout;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.HomeNoteAdapter;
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

public class HomeNoteActivity extends HY_BaseEasyActivity implements PullToRefreshLayout.OnPullListener{
	
	/**
	 * Stores this instance and the layout resource id in fields inherited from
	 * HY_BaseEasyActivity.
	 */
	public HomeNoteActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_homenote;
	}
	ListView list;
	public void HY_initWidgetAction() {
		
	}
	
	public void HY_initLayoutParams() {
		
	}
	@ViewInject(R.id.home_note_et_content)
	EditText home_note_et_content;
	@ViewInject(R.id.home_note_send)
	TextView home_note_send;
	@ViewInject(R.id.refreahview)
	PullToRefreshLayout referahview;//刷新
	HomeNoteAdapter adapter;
	/**
	 * Handed to the adapter in HY_init and afterwards only changed in place with clear and addAll.
	 */
	List<GuestbookBin> guestbook = new ArrayList<GuestbookBin>();
	/**
	 * 1-based index of the last page requested; Guestbook sends it as pageIndex.
	 */
	int page = 1;
	/**
	 * Row count reported by the server, used by onLoadMore to find the last page; it starts at 1,
	 * which counts as one page until the first response arrives.
	 */
	int total = 1;
	protected void HY_init() {
		home_note_et_content.addTextChangedListener(new TextChang());
		view = LayoutInflater.from(activity).inflate(R.layout.item_home_note, null);
		item_home_note_content =(TextView) view.findViewById(R.id.item_home_note_content);
		
		referahview.setPullDownEnable(true);
		referahview.setPullUpEnable(true);
		referahview.setOnPullListener(this);
		list = (ListView) referahview.getPullableView();
		// With normal transcript mode the list scrolls to newly added rows only if it is already
		// showing the bottom.
		list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL); 
		adapter = new HomeNoteAdapter(activity, guestbook);
		list.setAdapter(adapter);
		// First load; page is still 1, so the list is filled rather than appended to.
		Guestbook();
	}

	private class TextChang implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Non-empty input gets text_color, empty input gets sousuo_color.
			if(s.length()>0){
				home_note_send.setTextColor(getResources().getColor(R.color.text_color));
			}else{
				home_note_send.setTextColor(getResources().getColor(R.color.sousuo_color));
			}
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Both branches reset to the first page, so the response replaces the list instead of
		// appending to it.
		if(page>1){
			page = 1;
			Guestbook();
		}else{
			page = 1;
			Guestbook();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		int totalNum = 0;
		// Pages of 10 must match pageSize in Guestbook; for example, total 25 gives 25 % 10 = 5 >
		// 0, so 25 / 10 + 1 = 3 pages, while total 30 gives exactly 3.
		if(total%10>0){
			totalNum = total / 10+1;
		}else{
			totalNum = total /10;
		}
		// On the last page nothing is fetched, so both pull indicators are finished here to stop
		// their animations.
		if(page!=totalNum){
			page=page+1;
			Guestbook();
		}else{
			showToast("已加载完毕！");
			referahview.loadmoreFinish(0);
			referahview.refreshFinish(0);
		}
	}

	@OnClick(R.id.home_note_send)
	public void onSend(View v){
		// Only an exactly empty string is rejected; whitespace-only text is still submitted.
		if(!"".equals(home_note_et_content.getText().toString())){
			GuestbookSubmit();
		}else{
			showToast("请输入留言内容");
		}
	}
	View view;
	TextView item_home_note_content;
	public void Guestbook(){
		showLoading();
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams parame = new RequestParams();
		parame.add("pageIndex", String.valueOf(page));
		parame.add("pageSize", "10");
		// Asks for page `page` with 10 rows per page.
		httpClient.get(AppConfig.URL+"guestbook/list?", parame, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The response bytes are decoded with the platform default charset.
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						JSONObject data = json.getJSONObject("data");
						total = data.getInt("total");
						// Page 1 means a refresh, so the old rows are dropped before the new ones
						// are added.
						if(page==1){
							guestbook.clear();
						}
		        		Gson gson = new Gson();
		        		// The TypeToken keeps the generic element type so Gson builds GuestbookBin
		        		// objects.
		        		Type type = new TypeToken<List<GuestbookBin>>(){}.getType();
		        		List<GuestbookBin> guestbook1 = gson.fromJson(data.getString("rows"), type);
		        		guestbook.addAll(guestbook1);
		        		adapter.notifyDataSetChanged();
		        		referahview.loadmoreFinish(0);
						referahview.refreshFinish(0);
						break;

					default:
						break;
					}
					// Reached for every response code once the JSON parses; parse errors hide the
					// loader in the catch block.
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				referahview.loadmoreFinish(0);
				referahview.refreshFinish(0);
				dismissLoading();
			}
		});
	}
	
	
	public void GuestbookSubmit(){
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams parame = new RequestParams();
		parame.add("content", home_note_et_content.getText().toString());
		// "-1" is sent when no member id or token is stored.
		parame.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		parame.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		httpClient.get(AppConfig.URL+"scure/guestbook/submit/msg?", parame, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						showToast(json.getString("data"));
						home_note_et_content.setText("");
						Tools.hideInput(getApplicationContext(), findViewById(R.id.activity_home));
						// Resetting page and clearing the list makes the reload show a fresh first
						// page containing the new message.
						page = 1;
						guestbook.clear();
						Guestbook();
						break;
					// Code 403 shows a toast and calls the base class ExitLog.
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
				showToast("服务器繁忙，请稍后再试！");
				dismissLoading();
			}
		});
	}
}
