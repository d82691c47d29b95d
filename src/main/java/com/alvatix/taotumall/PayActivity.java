/*
 * Lets the user pay for the order named by the launching intent's "orderId" extra, showing the
 * "money" extra as the amount, with either WeChat Pay or Alipay. Tapping a method flips the `pay`
 * flag and swaps the check icons; the confirm button then calls WeixinPay or Alipay. Both first
 * fetch signed request parameters from the server, sending the stored memberId and token. The
 * Alipay result comes back through mHandler, which shows a success popup or opens
 * OrderDetailsActivity. The WeChat outcome is read in onResume from the "wxpay" shared preference.
 */
package com.alvatix.taotumall;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alvatix.taotumall.alipay.pay.PayResult;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.OrderDetailsActivity;
import com.alvatix.taotumall.utils.MyActivityManager;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends HY_BaseEasyActivity {
	/**
	 * Sets the self-reference and layout id inherited from HY_BaseEasyActivity in the constructor,
	 * so they hold before any lifecycle callback runs.
	 */
	public PayActivity(){
    	activity 		= this;	
    	HY_R_layout_id 	= R.layout.activity_pay;
    }

	//支付宝支付结果消息标识
	private static final int SDK_PAY_FLAG = 1;
	
	//微信支付api
    private IWXAPI api;
	
	@ViewInject(R.id.tv_pay_money)
	TextView tv_pay_money;
	@ViewInject(R.id.img_pay_wx)								//微信
	ImageView img_pay_wx;
	@ViewInject(R.id.img_pay_zfb)	
	
	ImageView img_pay_zfb;										//支付宝
	PopupWindow pwPay;
	/**
	 * True selects WeChat Pay and false selects Alipay; it starts as true, so confirming without
	 * choosing pays through WeChat.
	 */
	boolean pay = true;
	
	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread even
	 * though the Alipay result is posted from a worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {					
		        	// The popup is built lazily on the first success and reused after that.
		        	if (pwPay == null) {
		        		PWpay();
		        		
		    		}		        		 		    	
		    		pwPay.showAtLocation((View) findViewById(R.id.lay_root), Gravity.CENTER, 0, 0);
				} else if(TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getApplicationContext(),OrderDetailsActivity.class);
					// Needs the launching intent to carry extras; getExtras() returns null
					// otherwise and this line would throw.
					intent.putExtra("orderId", getIntent().getExtras().getString("orderId"));
					startActivity(intent);
					finish();
				}	else{
					Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getApplicationContext(),OrderDetailsActivity.class);
					intent.putExtra("orderId", getIntent().getExtras().getString("orderId"));
					startActivity(intent);
					finish();
				}
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	public void HY_initWidgetAction() {
		
	}

	@Override
	public void HY_initLayoutParams() {		
	}
	
	/**
	 * When the user returns from WeChat, a stored "wxpay" value of "success" or "fail" opens the
	 * order details. The value is reset to "" so the redirect fires only once, and the screen then
	 * closes. Any other value, such as the orderId that WeixinPay writes, leaves this screen
	 * showing.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (MySharedPreference_2.get("wxpay","",getApplicationContext()).equals("success")) {
			Intent intent = new Intent(getApplicationContext(),OrderDetailsActivity.class);
			intent.putExtra("orderId", getIntent().getExtras().getString("orderId"));
			startActivity(intent);
			MySharedPreference_2.save("wxpay","",getApplicationContext());
			finish();
		}else if(MySharedPreference_2.get("wxpay","",getApplicationContext()).equals("fail")){
			Intent intent = new Intent(getApplicationContext(),OrderDetailsActivity.class);
			intent.putExtra("orderId", getIntent().getExtras().getString("orderId"));
			startActivity(intent);
			MySharedPreference_2.save("wxpay","",getApplicationContext());
			finish();
		}
	}

	@Override
	protected void HY_init() {
		MyActivityManager.getInstance().addActivity(this.activity);
		
		// The API object is created and registered with the same app id here, before WeixinPay can
		// call sendReq on it.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");			//注册app
		
		String money = getIntent().getExtras().getString("money");
		tv_pay_money.setText(money);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}
	
	@OnClick({R.id.lay_pay_wx,R.id.lay_pay_zfb,R.id.tv_pay_true})
	public void OnClick(View v) {
		switch (v.getId()) {
		case R.id.lay_pay_wx:
			// The two icons are set together, so exactly one method shows as checked.
			pay = true;
			img_pay_wx.setBackgroundResource(R.drawable.zhifu_icon_gouxuan);
			img_pay_zfb.setBackgroundResource(R.drawable.zhifu_icon_weigouxuan);
			break;
			
		case R.id.lay_pay_zfb:
			pay = false;
			img_pay_wx.setBackgroundResource(R.drawable.zhifu_icon_weigouxuan);
			img_pay_zfb.setBackgroundResource(R.drawable.zhifu_icon_gouxuan);
			break;
			
		case R.id.tv_pay_true:
			if (pay) {
				WeixinPay();
			} else {
				Alipay();
			}
			
			break;

		default:
			break;
		}
	}
	
	public void PWpay(){
		// 获取自定义布局文件popw_pay.xml的视图
		View popupWindow_pay= LayoutInflater.from(activity).inflate(R.layout.popw_pay, null,false);		
		// 创建PopupWindow实例,宽度和高度均为MATCH_PARENT
		pwPay = new PopupWindow(popupWindow_pay, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// An empty background drawable is the usual PopupWindow idiom that lets outside touches
		// and the back key dismiss it.
		pwPay.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_details = (TextView)popupWindow_pay.findViewById(R.id.tv_details);
		tv_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	// The details link opens the order, finishes this activity and closes the popup.
	        	Intent intent = new Intent(getApplicationContext(),OrderDetailsActivity.class);
				intent.putExtra("orderId", getIntent().getExtras().getString("orderId"));
				startActivity(intent);
				finish();
	        	pwPay.dismiss();
			}
		});
	}	
	
	//支付宝接口
    public void Alipay(){
    	AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	params.add("orderId", getIntent().getExtras().getString("orderId"));
    	// A "-1" default is sent when memberId or token has never been stored.
    	params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
    	params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
    	client.get(AppConfig.URL+"scure/pay/alipay?", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					// Only code 200 starts a payment; other codes and unparsable responses leave
					// the screen unchanged.
					case 200:
						// requestParam is the complete order string the server built for the
						// Alipay SDK and is passed on unchanged.
						String requestParam = json.getJSONObject("data").getString("requestParam");
						// 完整的符合支付宝参数规范的订单信息
						final String payInfo = requestParam;

						Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(PayActivity.this);
								// 调用支付接口，获取支付结果
								String result = alipay.pay(payInfo,true);
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								// PayTask.pay blocks until the Alipay flow ends, so its raw result
								// string is sent to mHandler tagged SDK_PAY_FLAG.
								mHandler.sendMessage(msg);
							}
						};

						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
						break;

					default:
						break;
					}
				} catch (JSONException e) {
				}				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
				
			}
		});
    }
    
    //微信支付接口
  	 public void WeixinPay(){
  		 
  		AsyncHttpClient client = new AsyncHttpClient();
    	RequestParams params = new RequestParams();
    	params.add("orderId", getIntent().getExtras().getString("orderId"));
    	params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
    	params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));  		
    	client.get(AppConfig.URL+"scure/pay/weixinpay?", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					switch (code) {
					case 200:
						// Stores the orderId under "wxpay" before the WeChat app opens; onResume
						// treats this value as no result yet.
						MySharedPreference_2.save("wxpay",getIntent().getExtras().getString("orderId"),getApplicationContext());
						PayReq req = new PayReq(); 
						// Each field is copied from the server's requestParam object; a missing
						// key throws JSONException, so sendReq is never reached.
						JSONObject requestParam = json.getJSONObject("data").getJSONObject("requestParam");
											
						req.appId = requestParam.getString("appid");//应用ID
						req.partnerId = requestParam.getString("partnerid");	//商户号
						req.prepayId = requestParam.getString("prepayid");	//预支付交易会话ID
						req.packageValue = requestParam.getString("package");//扩展字段
						req.nonceStr = requestParam.getString("noncestr");	//随机字符
						req.timeStamp = requestParam.getString("timestamp");	//时间戳
						req.sign = requestParam.getString("sign");	//签名
						Toast.makeText(PayActivity.this, "支付跳转中", Toast.LENGTH_SHORT).show();
						// Only hands the request to the WeChat app; the outcome does not come back
						// through this method.
						api.sendReq(req);
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport or HTTP errors only show a busy-server toast.
				PayActivity.this.showToast("服务器繁忙，请稍后再试");
			}
		});
  	 }
     	 
}
