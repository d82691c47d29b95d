/*
 * Shows one of several explanation pages in a WebView, chosen by the "type" string extra of the
 * launching intent. The same value picks the title text in HY_init and becomes the type query
 * parameter of the loaded page URL. SystemExplanation separately posts type 1 to the same endpoint
 * and reacts only when the JSON reply has success false, by showing its msg.
 */
package com.alvatix.taotumall.one.one;

import android.view.View;
import android.webkit.WebView;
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

/** 
 * 功能：夺宝指南
 */
public class DuoBaoZhiNanActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.img_right)
	private ImageView img_right;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.web)
	private WebView web;
	
	/**
	 * Default of "1", replaced in HY_init by the intent's "type" extra.
	 */
	String type="1";
	public DuoBaoZhiNanActivity()
	{
		activity = this;
		HY_R_layout_id = R.layout.activity_duobaozhinan;
	}

	@Override
	public void HY_initWidgetAction() {	
		img_right.setVisibility(View.GONE);
	}

	@Override
	public void HY_initLayoutParams() {
	}

	@Override
	protected void HY_init() {
		type = getIntent().getExtras().getString("type");
		// A type other than 1, 2 or 3 leaves the title unchanged but still loads the page with
		// that type.
		if(type.equals("1")){
			tv_title.setText("夺宝指南");
		}else if(type.equals("2")){
			tv_title.setText("夺宝说明");			
		}else if(type.equals("3")){
			tv_title.setText("用户保障说明");			
		}
		// For example, type "2" loads DB_URL + "op_querySystemExplanation?type=2".
		web.loadUrl(AppConfig.DB_URL + "op_querySystemExplanation?type="+type);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {	
	}
	
	public void SystemExplanation() {

		AsyncHttpClient httpClient = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		// The type is fixed at "1" here, whatever type the intent carried.
		params.add("type", "1");
		
		String url = AppConfig.DB_URL + "op_querySystemExplanation?";
		
		httpClient.post(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				// The body is decoded with the platform default charset before JSON parsing.
				String strJson = new String(arg2);
				System.out.println(".........." + strJson);
				try {
					JSONObject jo = new JSONObject(strJson);
					boolean success = jo.getBoolean("success");
					if(!success){
						showToast(jo.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
				// Any transport failure or error status shows the same generic busy message.
				Toast.makeText(getApplicationContext(),
						"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
}
