/*
 * Shows a rules text fetched from op_querySystemExplanationRule with type "0". When tv_ok is
 * tapped, it passes the eventId, goodsId and eventsType extras it was started with on to
 * ShaiDanNextActivity and closes itself.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShaiDanGuiZeActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;

	{
		activity = this;
		HY_R_layout_id = R.layout.activity_shaidanguize;
	}

	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("晒单有奖");
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
		// The rules are requested once per creation; no loading indicator is shown for this call.
		SystemExplanation();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> reqeustDataMap) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> resultDataMap) {

	}

	@OnClick(R.id.tv_ok)
	public void onClick(View v) {
		// The launching Intent must carry extras, or getExtras() returns null and the calls below
		// throw; a missing key is forwarded as null.
		Intent it = new  Intent(getApplicationContext(),ShaiDanNextActivity.class);
		it.putExtra("eventId",getIntent().getExtras().getString("eventId"));
		it.putExtra("goodsId",getIntent().getExtras().getString("goodsId"));
		it.putExtra("eventsType",getIntent().getExtras().getString("eventsType"));
		startActivity(it);
		// Closing here means Back from ShaiDanNextActivity skips this rules page.
		finish();
	}

	public void SystemExplanation() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("type", "0");
		client.post(AppConfig.DB_URL + "op_querySystemExplanationRule?", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String str = new String(arg2);
						System.out.println(".........." + str);
						try {
							JSONObject jb = new JSONObject(str);
							// success is read as a JSON boolean here, unlike the string comparison
							// used by the other screens.
							if (jb.getBoolean("success")) {
								// The content is prefixed with seven spaces to indent its first
								// line.
								tv_content
										.setText("       "
												+ jb.getJSONObject("dataObject")
														.getString("content"));
							} else {
								showToast(jb.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {

						// Failure only shows a toast and leaves tv_content unchanged.
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
