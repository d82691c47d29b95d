/*
 * Shows one message's title, time and content, fetched from the server using the messageId extra
 * that the list screen puts on its Intent. HY_init reads the id and calls Message(). Its response
 * handler fills the three text views, or shows the server's msg as a toast when success is not
 * "true".
 */
package com.alvatix.taotumall.one.five;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OneMsgDetailsActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.img_right)
	private ImageView img_right;// 右上角图标

	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 标题

	@ViewInject(R.id.tv_titl)
	private TextView tvTitle;
	@ViewInject(R.id.tv_time)
	private TextView tvTime;
	@ViewInject(R.id.tv_content)
	private TextView tvContent;

	/**
	 * Starts empty and is replaced from the Intent extras in HY_init before the request is sent.
	 */
	String messageId = "";

	public OneMsgDetailsActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_onemsgdat;// layout文件名

	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("消息");// 标题
		img_right.setVisibility(View.GONE);// 右上角图标
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		// getExtras() returns null when the Intent carries no extras, so this screen must be
		// started with the messageId extra, as the list screen does.
		messageId = getIntent().getExtras().getString("messageId");
		Message();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * 详情
	 */
	private void Message() {
		// Posts only the message id; the reply's dataObject supplies the title, time and content.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("messageId", messageId);

		client.post(AppConfig.DB_URL + "op_viewMessageDetail?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject jsons = new JSONObject(result);
					// getString also turns a JSON boolean true into "true", so either form counts
					// as success; any other value shows the msg field.
					if ((jsons.getString("success")).equals("true")) {
						JSONObject json = jsons.getJSONObject("dataObject");
						tvTitle.setText(json.getString("title"));
						tvTime.setText(json.getString("enterTime"));
						tvContent.setText(json.getString("content"));
					} else {
						showToast(jsons.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Loading ends after the filled, refused and failed-parse paths alike.
				dismissLoading();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
				dismissLoading();
			}
		});
	}

}
