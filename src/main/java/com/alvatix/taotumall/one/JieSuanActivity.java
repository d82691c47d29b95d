/*
 * Runs a checkout screen. It reads a JSON list of goods from the launching Intent and adds up
 * their counts into totalMoney. The user can take off a red packet chosen in another activity, and
 * split what is still owed between two account balances (DBcmount and DZcmount) and WeChat or
 * Alipay. The selected state of img_1 to img_4 is the shared record of which payment sources are
 * on: selectDBB, selectDZB and selectHB fit baoCurrency and eleCurrency to needMoney from those
 * flags, and the order builders read the same flags. Confirming creates an encrypted order, then
 * routes to WeChat, Alipay, or a pay-password check followed by surePay. Results come back through
 * HTTP callbacks, a Handler fed by the Alipay thread, and a "wxpay" preference read in onResume.
 */
package com.alvatix.taotumall.one;

import MySharedPreference.RedPacketBean;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.alipay.pay.PayResult;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.MsgEvent;
import com.alvatix.taotumall.bin.one.JieSuanGoodsBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.SetMiMaActivity;
import com.alvatix.taotumall.utils.AESUtil;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all per-checkout state in fields that the click handler, the HTTP callbacks and onResume
 * share. Money figures such as totalMoney and needMoney are whole numbers held as ints. Deductions
 * are doubles because they come from balance strings parsed with Double.parseDouble.
 */
@SuppressLint("ShowToast")
public class JieSuanActivity extends HY_BaseEasyActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;

	@ViewInject(R.id.img_right)
	private ImageView img_right;
	
	@ViewInject(R.id.lv)
	private ListView lv;
	
	/**
	 * Shows DBcmount once UserAmount returns it.
	 */
	@ViewInject(R.id.tv_dbcount)
	private TextView dbcount;
	
	/**
	 * Shows DZcmount once Info returns it.
	 */
	@ViewInject(R.id.tv_elec)
	private TextView elec;
	
	@ViewInject(R.id.tv_baoCurrency)
	private TextView tv_baoCurrency;
	
	@ViewInject(R.id.tv_eleCurrency)
	private TextView tv_eleCurrency;
	
	/**
	 * Shows the amount still due after the red packet and both balance deductions, with a trailing
	 * unit character.
	 */
	@ViewInject(R.id.tv_totalfree)
	private TextView tv_totalfree;
	
	/**
	 * Its selected state is the on/off switch for deducting from DBcmount, toggled through lay_1
	 * and selectDBB.
	 */
	@ViewInject(R.id.img_1)
	private ImageView img_1;
	

	/**
	 * Its selected state is the on/off switch for deducting from DZcmount, toggled through lay_2
	 * and selectDZB.
	 */
	@ViewInject(R.id.img_2)
	private ImageView img_2;
		
	/**
	 * Selected means WeChat pays the remainder; the lay_3 and lay_4 handlers keep at most one of
	 * img_3 and img_4 on at a time.
	 */
	@ViewInject(R.id.img_3)
	private ImageView img_3;
		
	/**
	 * Selected means Alipay pays the remainder; it is cleared whenever a balance deduction covers
	 * the whole amount due.
	 */
	@ViewInject(R.id.img_4)
	private ImageView img_4;
	
	/**
	 * Shows whether a usable red packet exists and, after a choice, how much it takes off; tapping
	 * it opens the packet chooser.
	 */
	@ViewInject(R.id.tv_hongbao)
	private TextView tv_hongbao;
	
	/**
	 * Tapping it expands or collapses the goods list and flips its arrow icon.
	 */
	@ViewInject(R.id.tv_show)
	private TextView tv_show;
	
	/**
	 * Filled only by selectDBB, selectDZB and selectHB; never larger than needMoney. payOrder
	 * sends it truncated to an int.
	 */
	private double baoCurrency = 0;//抵用币
	private double eleCurrency = 0;//抵用电子币
	/**
	 * Set to needMoney minus both deductions when WeChat is chosen, and reset to 0 when it is
	 * deselected through lay_3.
	 */
	private double weixinPay = 0;//微信支付
	private double aliyPay = 0;//支付宝支付
	/**
	 * Starts true because the list is visible when the screen opens; the tv_show branch flips it
	 * and the visibility together.
	 */
	private boolean isShow = true;
	
	@ViewInject(R.id.tv_num)
	private TextView tv_num;
	
	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	
	/**
	 * Read in HY_init with a default of false, so a missing extra selects the cart flow. It
	 * decides between createOrders and createCartOrders, and whether CartAse includes the event
	 * lists.
	 */
	private boolean intentType = true;	//true,立即购买  false，购物车
		
	/**
	 * Holds the code of the last payment row tapped (0, 3, 1 or 2). It is forwarded as a string
	 * extra to the failure screen and the success screen.
	 */
	private int payType = 0;
	
	/**
	 * DBcmount:账户夺宝币数量
	 * DZcmount：账户电子小乐豆数量
	 */
	String DBcmount = "0",DZcmount = "0";    
	
	/**
	 * redPacket, packetIds and redPacketTypes are replaced together by onActivityResult. CartAse
	 * parses redPacket as a float, so it must stay numeric.
	 */
	private String redPacket = "0";//红包
	private String packetIds = "";  //用户红包
	private String redPacketTypes = "";  //用户红包类型
	/**
	 * Parsed with Integer.parseInt throughout, so it must hold an integer string. onActivityResult
	 * caps it at newMoney or totalMoney. The tv_ok loop spends it down to "0" while sharing it
	 * across the items.
	 */
	private String HBtotalMoney = "0";//红包抵用钱包数
	
	/**
	 * Equals totalMoney minus HBtotalMoney, clamped at 0. For example, a total of 10 with a 3
	 * packet gives 7, and with a 12 packet gives 0. Recomputed only in HY_init and
	 * onActivityResult.
	 */
	private int needMoney = 0;	//应付款 需要的钱 (钱 减币)
	
	/**
	 * One Intent reused for the packet chooser and the success screen. Extras put on it earlier,
	 * such as eventsId or orderCode, therefore also travel to DuoBaoSuccessActivity.
	 */
	Intent it = new Intent();
	
	/**
	 * Kept in sync with the password field by the TextWatcher and cleared when the popup is
	 * cancelled.
	 */
	String  password  = ""; //支付密码
	
	/**
	 * orderCode is copied from orderId by both order builders, or taken from "id" in submitOrder.
	 * It is the id sent to the payment endpoints.
	 */
	String orderCode = ""; 
	
	/**
	 * Stays empty until an order is created; once set, onResume treats it as a sign that a payment
	 * may be pending and polls op_orderStatus.
	 */
	String orderId = ""; 
	
	/**
	 * Created and registered in HY_init; WeixinPay needs it to hand the payment request to WeChat.
	 */
	private IWXAPI api;
	
	private boolean  select1 = true,select2 = false,select3 = false,select4 = false;
	
	/**
	 * list and hblist are parsed separately from the same "bean" extra, so they are distinct
	 * objects. hblist counts can be reduced for the red packet without touching the counts shown
	 * in the list.
	 */
	private List<JieSuanGoodsBean> list = new ArrayList<>();
	
    private List<JieSuanGoodsBean> hblist = new ArrayList<>();
	
	/**
	 * Holds list.size() as a string, i.e. the number of entries, not the sum of their counts.
	 */
	private String num = ""; //商品数量
	
	/**
	 * Sum of every entry's count, computed once in HY_init.
	 */
	private int totalMoney = 0;//总钱
	
	/**
	 * JSON of hblist after the red packet has been spread over it. It is set when tv_ok is tapped
	 * and passed to the success and failure screens as "hbbean".
	 */
	private String strHbBean = "";
	/**
	 * Used by onActivityResult as the cap when the chosen packet type is "0", and passed to the
	 * packet chooser.
	 */
	private int newMoney = 0;//eventType为"0"的商品总钱
	
	/**
	 * eventId, eventType and buyCount are comma-joined with a trailing comma, e.g. "12,15,".
	 * CartAse drops the final character before sending them.
	 */
	private String eventId = ""; 
	private String eventType = "";
	private String buyCount = "";
	
	/**
	 * One handler for the confirm button, the four payment rows, the list toggle and the red
	 * packet row, dispatched on view id.
	 */
	@OnClick({R.id.tv_ok,R.id.lay_1,R.id.lay_2,R.id.lay_3,R.id.lay_4,R.id.tv_show,R.id.tv_hongbao})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			
			//计算红包抵用几个
			
			for (int i = 0; i < list.size(); i++) {
				// Once HBtotalMoney reaches "0", the remaining items keep their original counts in
				// hblist.
				if (Integer.parseInt(HBtotalMoney) > 0) {
					// A count equal to the remaining packet goes to the else branch, which still
					// gives a count of 0 and leaves nothing over.
					if (Integer.parseInt(list.get(i).getCounts()) < Integer.parseInt(HBtotalMoney)) {
						HBtotalMoney = (Integer.parseInt(HBtotalMoney) - Integer.parseInt(list.get(i).getCounts()))+ "";
						hblist.get(i).setCounts("0");
						
					} else {
						hblist.get(i).setCounts((Integer.parseInt(list.get(i).getCounts()) - Integer.parseInt(HBtotalMoney))+"");
						HBtotalMoney = "0";
					}
					
				}
			}
			
			Gson gson = new Gson();
			strHbBean = gson.toJson(hblist);
			
			// The order is created now; the payment route is chosen later in the order builder's
			// success callback.
			if (intentType) {
				createOrders();
			}else {
				createCartOrders();//购物车结算订单
			  }
			break;

		// DBcmount stays "0" until UserAmount succeeds, so a tap before then only shows the
		// insufficient-balance toast. A non-numeric balance string would throw in parseDouble.
		case R.id.lay_1:   //抵用币
			payType = 0;
			if (Double.parseDouble(DBcmount) <= 0) {
				showToast("可用夺宝币不足");
			} else {
				selectDBB();
			}	
			
			break;
			
		// Same gate as lay_1, applied to DZcmount before selectDZB toggles the second balance.
		case R.id.lay_2:    //电子币
			payType = 3;
			if (Double.parseDouble(DZcmount) <= 0) {
				showToast("可用电子币不足");
			} else {
				selectDZB();
			}
				
					
			break;
		// Deselecting Alipay first keeps the two external methods exclusive. For example,
		// needMoney 10 with baoCurrency 4 and eleCurrency 0 gives weixinPay 6. With nothing left
		// to pay, WeChat is forced off and a toast explains why.
		case R.id.lay_3:    //微信
			payType = 1;
			
			if (img_4.isSelected()) {
				noSelect(img_4);
			}
			
			if (Double.valueOf(needMoney) - baoCurrency - eleCurrency > 0) {
				if (img_3.isSelected()) {
					noSelect(img_3);
					weixinPay = 0;
				}else {
					isSelect(img_3);
					weixinPay = Double.valueOf(needMoney) - baoCurrency - eleCurrency;
				  }
			} else {
				noSelect(img_3);
				showToast("没有可支付的余额！");
			  }
			break;
		// Mirror of the WeChat row: it clears img_3, then toggles img_4 and sets aliyPay to the
		// same remainder.
		case R.id.lay_4:    //支付宝
			payType = 2;
			if (img_3.isSelected()) {
				noSelect(img_3);
			}
			
			if (Double.valueOf(needMoney) - baoCurrency - eleCurrency > 0) {
				if (img_4.isSelected()) {
					noSelect(img_4);
					aliyPay = 0;
				}else {
					isSelect(img_4);
					aliyPay = Double.valueOf(needMoney) - baoCurrency - eleCurrency;
				  }
			} else {
				noSelect(img_4);
				showToast("没有可支付的余额！");
			  }
		    break;
			
			
		// setCompoundDrawables draws using the drawable's own bounds, so setBounds must come first
		// or the arrow icon is not shown.
		case R.id.tv_show:
			if (!isShow) {
				Drawable drawable= getResources().getDrawable(R.drawable.btn_up_detail);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_show.setCompoundDrawables(null, null, drawable, null);
				isShow = true;
				lv.setVisibility(View.VISIBLE);
			} else {
				Drawable drawable= getResources().getDrawable(R.drawable.btn_down_detail);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_show.setCompoundDrawables(null, null, drawable, null);	
				isShow = false;
				lv.setVisibility(View.GONE);
			 }
		    break;
			
		// Sends the event ids, types and both totals so the chooser can offer matching packets.
		// The answer comes back through onActivityResult, which treats any RESULT_OK as a packet
		// choice.
		case R.id.tv_hongbao:
			it.setClass(getApplicationContext(),OrderHongBaoActivity.class);
			it.putExtra("eventsId", eventId);
			it.putExtra("eventType", eventType);
			it.putExtra("totalMoney", totalMoney);
			it.putExtra("newMoney", newMoney);
			
			this.startActivityForResult(it, 123);
			
			break;
		}
	}
	
	
	/**
	 * Assigns fields inherited from HY_BaseEasyActivity, handing it this activity and the layout
	 * id it should use.
	 */
	public JieSuanActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_jiesuan;
	}
	
	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("订单");
		img_right.setVisibility(View.GONE);
	}
	
	@Override
	public void HY_initLayoutParams() {

	}
	
	@Override
	protected void HY_init() {
		// The same app id is used to create the API object and to register it; WeixinPay's sendReq
		// depends on this registration.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");// 把应用注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

		// Parsing "bean" assumes a JSON array of JieSuanGoodsBean. A missing extra would leave
		// list null, and the loop below would then throw.
		intentType = getIntent().getBooleanExtra("intentType", false);
		Gson gson = new Gson();
		Type type = new TypeToken<List<JieSuanGoodsBean>>() {
		}.getType();
		list = gson.fromJson(getIntent().getStringExtra("bean"), type);		
		hblist = gson.fromJson(getIntent().getStringExtra("bean"), type);	
		
		
		
		// The adapter reads list on demand, so setting it before the totals loop is harmless.
		lv.setAdapter(new MyAdapter());
		// Example: counts "2","3" with event types "0","1" give newMoney 2, totalMoney 5,
		// eventType "0,1," and buyCount "2,3,". Counts must be integer strings for parseInt.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getEventType().equals("0")) {
				newMoney += Integer.parseInt(list.get(i).getCounts());
			}
			totalMoney += Integer.parseInt(list.get(i).getCounts());
			eventId += list.get(i).getEventId() + ",";
			eventType += list.get(i).getEventType() + ",";
			buyCount += list.get(i).getCounts() + ",";
		}
		
		num = list.size() + "";
		
		tv_num.setText("商品数量：" + num + "件");
		tv_money.setText(totalMoney + "");
		
		// HBtotalMoney is still "0" on first entry, so needMoney starts equal to totalMoney.
		needMoney = totalMoney  - Integer.parseInt(HBtotalMoney) ;		
		if (needMoney < 0) {
			needMoney = 0;
		}
		tv_totalfree.setText(needMoney + "元"); //待支付
		
		// UserRedPacket sends eventType and eventId, so it must run after the loop has built them.
		UserRedPacket();//获取可用红包
		info();
	}
	//获取资料
	public void info(){
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("memberId",MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token",MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(AppConfig.URL + "scure/member/center/info?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
	       		    try{
		       		    	JSONObject json = new JSONObject(result);
		       		    	int code = json.getInt("code");   
							switch(code){
								case 200 :
									JSONObject data = json.getJSONObject("data");
									MySharedPreference_2.save("pictureUrl",data.getString("pictureUrl"), getApplicationContext());
									MySharedPreference_2.save("phone",data.getString("phone"), getApplicationContext());
									MySharedPreference_2.save("nickname",data.getString("nickname"), getApplicationContext());
		                            break;
								case 403 :
									showToast("用户已禁用，请主动联系客服！");
									
									ExitLog();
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
				dismissLoading();
				showToast("服务器繁忙，请稍后再试");
				
			}
        	
        	
		}); 
	}
	
	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	
	/**
	 * et_password and pwMM are created again each time PopwMM runs; the listeners inside it read
	 * them through these fields.
	 */
	EditText et_password;
	@SuppressLint("InflateParams")
	PopupWindow pwMM;


	/**
	 * Runs on every return to this screen, so both balances are refreshed after any payment app
	 * comes back. Matching "wxpay" values are reset to "-1" before the activity finishes, so each
	 * result is acted on once. Without a WeChat result, an existing orderId triggers a status
	 * poll, unless the Alipay flag is set.
	 */
	@Override
	public void onResume() {
		super.onResume();

		UserAmount();//获取账户余额
		Info();
		if(MySharedPreference_2.get("wxpay", "-1", getApplicationContext()).equals("success")){
			MySharedPreference_2.save("wxpay", "-1", getApplicationContext());
			// Posts MsgEvent("11") on the default EventBus for any subscribers before the success
			// screen opens.
			EventBus.getDefault().post(new MsgEvent("11"));
            it.setClass(getApplicationContext(),DuoBaoSuccessActivity.class);
			startActivity(it);
			finish();
		}else if(MySharedPreference_2.get("wxpay", "-1", getApplicationContext()).equals("fail")){
			// This local Intent hides the shared field, so the failure screen gets only the extras
			// put here.
			Intent it = new Intent(getApplicationContext(),DuoBaoFailActivity.class);
			it.putExtra("orderCode",orderCode);
			it.putExtra("payType",payType + "");
			it.putExtra("bean", getIntent().getStringExtra("bean"));
			it.putExtra("hbbean", strHbBean);
			startActivity(it);
			MySharedPreference_2.save("wxpay", "-1", getApplicationContext());
			finish();
		}else if(!orderId.isEmpty()){
			// Alipay() stores "isAiPay" before paying. Returning from the Alipay screen therefore
			// skips the poll and leaves the result to mHandler.
			if(!(MySharedPreference_2.get("isAiPay", "-1", getApplicationContext()).equals("isAiPay"))){
				op_orderStatus();
			}
		}
		
	}

	
	/**
	 * Expects the "redPacketTypes" and "totalMoney" extras to be present, because equals and
	 * parseInt would fail on null. Example: totalMoney 10, newMoney 4, type "0" and a packet of 6
	 * give HBtotalMoney "4" and needMoney 6. selectHB then refits the deductions to the new amount
	 * due.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK==resultCode) {
				Bundle bundle=data.getExtras();
				redPacket = bundle.getString("redPacket");
				packetIds = bundle.getString("packetIds");
				redPacketTypes = bundle.getString("redPacketTypes");
				HBtotalMoney = bundle.getString("totalMoney");
				
				if (redPacketTypes.equals("0")) {
					if (newMoney < Integer.parseInt(HBtotalMoney)) {
						HBtotalMoney = newMoney +"";
					}
				} else {
					if (totalMoney < Integer.parseInt(HBtotalMoney)) {
						HBtotalMoney = totalMoney +"";
					}
				}
				
				tv_hongbao.setText("已选红包,共抵扣" + HBtotalMoney + "元");;
								
				needMoney = totalMoney  - Integer.parseInt(HBtotalMoney) ;		
				if (needMoney < 0) {
					needMoney = 0;
				}
				
				selectHB();
			}
	}
	
	
	
	//输入密码框
	@SuppressWarnings("deprecation")
	private void PopwMM(){
		final View v = LayoutInflater.from(activity).inflate(R.layout.popw_password, null);
		pwMM = new PopupWindow(v,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT,true);
		// A non-null background is what lets a PopupWindow close on an outside touch or Back on
		// older platforms.
		pwMM.setBackgroundDrawable(new BitmapDrawable());
		
		et_password = (EditText)v.findViewById(R.id.et_password);
		
		final TextView tv_1  = (TextView)v.findViewById(R.id.tv_1);
		final TextView tv_2  = (TextView)v.findViewById(R.id.tv_2);
		final TextView tv_3  = (TextView)v.findViewById(R.id.tv_3);
		final TextView tv_4  = (TextView)v.findViewById(R.id.tv_4);
		final TextView tv_5  = (TextView)v.findViewById(R.id.tv_5);
		final TextView tv_6  = (TextView)v.findViewById(R.id.tv_6);
		TextView tv_exit = (TextView)v.findViewById(R.id.tv_exit);
		TextView tv_true = (TextView)v.findViewById(R.id.tv_true);
		
		// Cancelling clears both the field and the cached password, so a later confirm cannot
		// reuse a partial entry.
		tv_exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_password.setText("");
				password = "";
				pwMM.dismiss();
			}
		});
		
		// Confirm needs at least six characters. The check itself happens on the server in
		// PayPassword, and the popup closes right after the request is sent.
		tv_true.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(password.length()<6)
					showToast("请输入完整的密码");
				else {
					PayPassword();
					pwMM.dismiss();
				}		
			}
		});
		
		// Each of the six slots shows an asterisk only when the length equals its position, and is
		// cleared when the length drops below it. Pasting three characters at once therefore fills
		// only slot 3. Reaching six characters hides the keyboard.
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				  if ( s.length() == 1 ) {
					  tv_1.setText("*");
				  } else if (s.length() < 1) {
					  tv_1.setText("");
				  }
				  
				  if ( s.length() == 2 ) {
					  tv_2.setText("*");
				  } else if (s.length() < 2) {
					  tv_2.setText("");
				  }
				  
				  if ( s.length() == 3 ) {
					  tv_3.setText("*");
				  } else if (s.length() < 3) {
					  tv_3.setText("");
				  }
				  
				  if ( s.length() == 4 ) {
					  tv_4.setText("*");
				  } else if (s.length() < 4) {
					  tv_4.setText("");
				  }
				  
				  if ( s.length() == 5 ) {
					  tv_5.setText("*");
				  } else if (s.length() < 5) {
					  tv_5.setText("");
				  }
				  
				  if ( s.length() == 6 ) {
					  tv_6.setText("*");
					  Tools.hideInput(getApplication(), v);
				  } else if (s.length() < 6) {
					  tv_6.setText("");
				  }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// password is updated after every edit, so it always matches the field text,
				// including deletions.
				password = s.toString();
			}

		});
		
		
		
		pwMM.showAtLocation((View) findViewById(R.id.tv_ok), Gravity.CENTER, 0, 0);
	}
	
	
	/**
	 * Asks the server whether a pay password exists. If "data" is the string "false", it opens
	 * SetMiMaActivity with type "2". Otherwise it opens the password popup. Non-200 codes toast
	 * the server's "data" text.
	 */
	public void haspwd(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token",MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(AppConfig.URL + "scure/member/center/haspwd?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            	String result = new String(arg2);
        		try {
        			JSONObject json = new JSONObject(result);
        			int code = json.getInt("code");
					switch(code){
						case 200:  
							if(json.getString("data").equals("false")){
								//尚未设置支付密码，跳转到设置页面
								Intent it = new Intent(getApplicationContext(),SetMiMaActivity.class);
								it.putExtra("type", "2");
								startActivity(it);
							}else{	
								PopwMM();
							}
							break;
						default:
							Toast.makeText(getApplicationContext(), json.getString("data"), Toast.LENGTH_SHORT).show();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            	Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();	
			}
        	
        	
		});
	}
	
	
	//查询用户的夺宝币和电子币余额
	public void UserAmount(){
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		// 2.网络请求
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryUserAmount?", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙，请稍后再试！");
				dismissLoading();
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean falg = json.getBoolean("success");
					if (falg) {
						JSONObject data = json.getJSONObject("dataObject");
						DBcmount = data.getString("amount");
						
						dbcount.setText(DBcmount);

					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}	
			}
		});
	}

	
	//查询用户的电子币余额
	public void Info(){
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        client.get(AppConfig.DB_URL + "op_myMoney?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
	       		try {
	       			JSONObject json = new JSONObject(result);
	       			boolean succ = json.getBoolean("success");
					if (succ) {
						JSONObject data = json.getJSONObject("dataObject");
						 
						DZcmount = data.getString("elecCurrency");
						elec.setText(DZcmount);
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}	
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast("服务器繁忙，请稍后再试");
				dismissLoading();
			}
        	
        	
		}); 
		
	}
	
	
	//结算生成订单
	
	public void payOrder(int type){
			showLoading();		
			final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			final RequestParams params = new RequestParams();
			params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
			params.add("buyCount", num + "");
			params.add("payType", type + "");
			params.add("payFee", needMoney + "");
			
			params.add("redPacket", redPacket);	
			params.add("packetIds", packetIds);	
			params.add("redPacketTypes", redPacketTypes);	
			
			params.add("orderCode", orderCode);
			params.add("baoCurrency", (int) baoCurrency + "");		
			params.add("eleCurrency", (int) eleCurrency + "");
			params.add("weixinPay", (int) weixinPay + "");
			params.add("aliyPay", (int) aliyPay + "");
			// 2.网络请求
			
			asyncHttpClient.post(AppConfig.DB_URL + "op_payOrder?", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							dismissLoading();
							showToast("服务器繁忙，请稍后再试！");
						}
	
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String result = new String(arg2);
					System.out.println(".........." + result);
					try {
						JSONObject json = new JSONObject(result);
						boolean flag = json.getBoolean("success");
						if (flag) {
							it.setClass(getApplicationContext(), DuoBaoSuccessActivity.class);
							it.putExtra("orderCode",orderCode);
							it.putExtra("payType",payType + "");
							it.putExtra("bean", getIntent().getStringExtra("bean"));
							it.putExtra("hbbean", strHbBean);
							startActivity(it);
							finish();
							
						}
						dismissLoading();
					} catch (JSONException e) {
						dismissLoading();
						e.printStackTrace();
					}
					
				}
			});
		
	}
	
	
	//1.组装加密后提交订单的内容
	public String Ase(){
		String str = "";
		Map<String,String> map = new HashMap<String,String>();
		
		map.put("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		map.put("fee", needMoney + "");
		map.put("realFee",(int)(Double.valueOf(needMoney) - baoCurrency - eleCurrency) + "");
		map.put("useType","BUY");
		
		
		Gson gson = new Gson();
		try {
			str = AESUtil.encrypt(gson.toJson(map).toString());
			System.out.println("---str----" + str);
		} catch (Exception e) {
		}
		return str;
	}
	
	//2.提交订单
	public void submitOrder(){
			showLoading();		
			final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			final RequestParams params = new RequestParams();
	
			params.add("content", Ase());
			
			// 2.网络请求
			
			asyncHttpClient.post(AppConfig.DB_URL + "op_submitOrder?", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							dismissLoading();
							showToast("服务器繁忙，请稍后再试！");
						}
	
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String result = new String(arg2);
					System.out.println(".........." + result);
					try {
						JSONObject json = new JSONObject(result);
						boolean flag = json.getBoolean("success");
						if (flag) {
							JSONObject data = json.getJSONObject("dataObject");
							
							orderCode = data.getString("id");
							
							if (intentType) {
								createOrders();
							}else {
								createCartOrders();
							  }
						}
						dismissLoading();
					} catch (JSONException e) {
						dismissLoading();
						e.printStackTrace();
					}
					
				}
			});
		
	}

	
	/**
	 * 校验用户输入的支付密码是否正确
	 * userId:用户ID
	 * payPassword:支付密码
	 */
	public void PayPassword(){
		
			showLoading();		
			final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			final RequestParams params = new RequestParams();
			params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
			params.add("payPassword", password);
			
			// 2.网络请求
			
			asyncHttpClient.post(AppConfig.DB_URL + "op_checkPayPassword?", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							dismissLoading();
							showToast("服务器繁忙，请稍后再试！");
						}
	
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String result = new String(arg2);
					
					try {
						JSONObject json = new JSONObject(result);
						boolean flag = json.getBoolean("success");
						if (flag) {
							
							surePay();//各种支付
							
						} else {
							showToast(json.getString("msg"));
						}
						dismissLoading();
					} catch (JSONException e) {
						dismissLoading();
						e.printStackTrace();
					}
					
				}
			});
		
	}
	
	
	//支付宝支付
	public void Alipay(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("orderId", orderCode);
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(AppConfig.URL + "scure/pay/alipay?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
	    		try {
	    			JSONObject json = new JSONObject(result);
	    			int code = json.getInt("code");
					switch(code){
						case 200:
							
							//获取订单信息
							JSONObject data = json.getJSONObject("data");
							String requestParam = data.getString("requestParam");
	
							final String payInfo = requestParam;
							
							Runnable payRunnable = new Runnable() {
			
								@Override
								public void run() {
									// Set before paying so that onResume, which fires when the
									// Alipay screen closes, does not start its own status poll.
									MySharedPreference_2.save("isAiPay", "isAiPay", getApplicationContext());
									// 构造PayTask 对象
	    							PayTask alipay = new PayTask(JieSuanActivity.this);
	    							// 调用支付接口，获取支付结果
	    							String result = alipay.pay(payInfo, true);
	    							Message msg = new Message();
	    			                msg.what = SDK_PAY_FLAG;
	    			                msg.obj = result;
	    			                mHandler.sendMessage(msg);
								}
							};
			
							Thread payThread = new Thread(payRunnable);
							payThread.start();

							break;
						default:
							break;
					}
				} catch (JSONException e) {}	
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
        	
        	
		});
	}
	
	/**
	 * Asks the server for WeChat payment parameters, copies them into a PayReq and sends it
	 * through api. The outcome is picked up in onResume through the "wxpay" preference.
	 */
	public void WeixinPay(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.add("orderId",orderCode);
        params.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
        params.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
        client.get(AppConfig.URL + "scure/pay/weixinpay?", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
	    		try {
	    			JSONObject json = new JSONObject(result);
	    			int code = json.getInt("code");
					switch(code){
						case 200:	
							//获取订单信息
							
							MySharedPreference_2.save("wxpay", getIntent().getExtras().getString("orderId"), getApplicationContext());
							
							PayReq req = new PayReq();  
						    JSONObject data = json.getJSONObject("data");
						    JSONObject requestParam = data.getJSONObject("requestParam");
						    
						    req.appId		= requestParam.getString("appid");
							req.partnerId	= requestParam.getString("partnerid");
							req.prepayId	= requestParam.getString("prepayid");
							req.packageValue	= requestParam.getString("package");
							req.nonceStr	= requestParam.getString("noncestr");
							req.timeStamp	= requestParam.getString("timestamp");
							req.sign		= requestParam.getString("sign");
						    
						    Toast.makeText(JieSuanActivity.this, "支付跳转中", Toast.LENGTH_SHORT).show();  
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                showToast("服务器繁忙，请稍后再试");
			}
        	
        	
		});
	}
	
	/**
	 * Tags the message carrying the Alipay result string so handleMessage can tell it apart.
	 */
	private static final int SDK_PAY_FLAG = 1;
    @SuppressWarnings("unused")
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
					// PayResult splits the raw SDK result string into its status and result parts.
					PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    
                    
                    // Both the confirmed status and the pending status go to the success screen
                    // through the shared Intent. Any other status opens the failure screen with a
                    // fresh Intent carrying the order details.
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	//支付成功
                    	EventBus.getDefault().post(new MsgEvent("11"));
            			it.setClass(getApplicationContext(), DuoBaoSuccessActivity.class);
            			startActivity(it);
            			finish();
                    } else if(TextUtils.equals(resultStatus, "8000")){
                    	// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    	Toast.makeText(JieSuanActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    	EventBus.getDefault().post(new MsgEvent("11"));
                    	it.setClass(getApplicationContext(), DuoBaoSuccessActivity.class);
            			startActivity(it);
                        finish();
                    } else{
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                    	Toast.makeText(JieSuanActivity.this, "支付失败", Toast.LENGTH_SHORT).show();                    	
                    	Intent it = new Intent(getApplicationContext(),DuoBaoFailActivity.class);
                    	it.putExtra("orderCode",orderCode);
                    	it.putExtra("payType",payType + "");
                    	it.putExtra("bean", getIntent().getStringExtra("bean"));
                    	it.putExtra("hbbean", strHbBean);
                    	startActivity(it);
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
	
   	/**
   	 * isSelect and noSelect only flip the view's selected state; that state is what every pricing
   	 * method and CartAse read back.
   	 */
   	private void isSelect(ImageView img) {
   		
		img.setSelected(true);
	}
   	
	private void noSelect(ImageView img) {
		img.setSelected(false);
	}
	
	
	/**
	 * Lists each goods entry with its title and count. getView inflates a new row on every call.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list == null ? 0 :list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			  View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_tv, null);
		      TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		      TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		      
		      tv_title.setText(list.get(position).getTitle());
		      tv_num.setText(list.get(position).getCounts() + "人次");
		      return view;
		}
		
	}
	
	//获取用户红包
	public void UserRedPacket(){
		showLoading();		
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
	
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("eventTypes", eventType);
		params.add("eventsId", eventId);
		
		// 2.网络请求
		
		asyncHttpClient.post(AppConfig.DB_URL + "op_queryCanUseRedPacket?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙，请稍后再试！");
						dismissLoading();
					}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean flag = json.getBoolean("success");
					if (flag) {
						
						Gson gson = new Gson();
						Type type = new TypeToken<List<RedPacketBean>>() {}.getType();
						List<RedPacketBean> dateNum = gson.fromJson(json.getString("dataObject"), type);
						
						
						if (dateNum!=null && dateNum.size()>0) {
							for (RedPacketBean a : dateNum) {
								if (a.getStatus().equals("0")) {
									tv_hongbao.setText("有可用红包");
								} else {
									tv_hongbao.setHint("暂无可用红包");
								}
							}
						} else {
							tv_hongbao.setHint("暂无可用红包");
						  }						
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}	
			}
		});
	
	}
   
	//选择/取消夺宝币抵扣
	public void selectDBB() {
		if (needMoney > 0) {
			// Both on: turning DB off leaves DZcmount alone to cover needMoney, capped at
			// needMoney.
			if (img_2.isSelected() && img_1.isSelected()) {
				noSelect(img_1);
				baoCurrency = 0;
				if (Double.parseDouble(DZcmount) < needMoney) {
					eleCurrency = Double.parseDouble(DZcmount);
					tv_totalfree.setText((needMoney - eleCurrency) + "元");
				} else {
					eleCurrency = needMoney;
					tv_totalfree.setText("0.0元");
					noSelect(img_3);
					noSelect(img_4);
				}
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
			} else if (img_2.isSelected() && !img_1.isSelected()) {
				isSelect(img_1);
				if (Double.parseDouble(DZcmount) < needMoney) {
					if (Double.parseDouble(DBcmount) < needMoney) {
						if (Double.parseDouble(DBcmount) < needMoney - Double.parseDouble(DZcmount)) {
							baoCurrency = Double.parseDouble(DBcmount);
							eleCurrency = Double.parseDouble(DZcmount);
							tv_totalfree.setText((needMoney - eleCurrency - baoCurrency) + "元");
						} else {
							baoCurrency = needMoney - Double.parseDouble(DZcmount);
							eleCurrency = Double.parseDouble(DZcmount);
							tv_totalfree.setText("0.0元");
							noSelect(img_3);
							noSelect(img_4);
						}
					} else {
						eleCurrency = Double.parseDouble(DZcmount);
						baoCurrency = needMoney - eleCurrency;
						tv_totalfree.setText("0.0元");
						noSelect(img_3);
						noSelect(img_4);
					}
				} else {
					// When DZcmount alone covers the bill, DB is used first and DZ fills the rest.
					// For example, need 10, DZcmount 12 and DBcmount 7 give baoCurrency 7 and
					// eleCurrency 3. If DB covers everything, img_2 is turned off and eleCurrency
					// is 0.
					if (Double.parseDouble(DBcmount) < needMoney) {
						baoCurrency = Double.parseDouble(DBcmount);
						eleCurrency = needMoney - Double.parseDouble(DBcmount);
					} else {
						baoCurrency = needMoney;
						noSelect(img_2);
						eleCurrency = 0;
					}
					noSelect(img_3);
					noSelect(img_4);
					tv_totalfree.setText("0.0元");
				}
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
			} else if (!img_2.isSelected() && !img_1.isSelected()) {
				noSelect(img_2);
				eleCurrency = 0;
				isSelect(img_1);
				if (Double.parseDouble(DBcmount) < needMoney) {
					baoCurrency = Double.parseDouble(DBcmount);
					tv_totalfree.setText((needMoney - baoCurrency) + "元");
				} else {
					baoCurrency = needMoney;
					tv_totalfree.setText("0.0元");
					noSelect(img_3);
					noSelect(img_4);
				}
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
			} else if (!img_2.isSelected() && img_1.isSelected()) {
				noSelect(img_2);
				eleCurrency = 0;
				noSelect(img_1);
				baoCurrency = 0;
				tv_totalfree.setText(needMoney + "元");
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
			}
		} else {
			showToast("红包已抵扣所需费用，无需再支付");
			noSelect(img_2);
			eleCurrency = 0;
			noSelect(img_1);
			baoCurrency = 0;
			noSelect(img_3);
			noSelect(img_4);
			tv_totalfree.setText(needMoney + "元");
			tv_baoCurrency.setText("-" + baoCurrency);
			tv_eleCurrency.setText("-" + eleCurrency);
		}
	}
	
	//选择/取消电子币抵扣
	public void selectDZB() {
		if (needMoney > 0) {
			if (img_2.isSelected() && img_1.isSelected()) {
				noSelect(img_2);
				eleCurrency = 0;
				if (Double.parseDouble(DBcmount) < needMoney) {
					baoCurrency = Double.parseDouble(DBcmount);
					tv_totalfree.setText((needMoney - baoCurrency) + "元");
				} else {
					baoCurrency = needMoney;
					tv_totalfree.setText("0.0元");
					noSelect(img_3);
					noSelect(img_4);
				}
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
			} else if (img_2.isSelected() && !img_1.isSelected()) {
				noSelect(img_2);
				eleCurrency = 0;
				noSelect(img_1);
				baoCurrency = 0;
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
				tv_totalfree.setText(needMoney + "元");
			} else if (!img_2.isSelected() && !img_1.isSelected()) {
				isSelect(img_2);
				noSelect(img_1);
				baoCurrency = 0;
				if (Double.parseDouble(DZcmount) < needMoney) {
					eleCurrency = Double.parseDouble(DZcmount);
					tv_totalfree.setText((needMoney - eleCurrency) + "元");
				} else {
					eleCurrency = needMoney;
					tv_totalfree.setText("0.0元");
					noSelect(img_3);
					noSelect(img_4);
				}
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
			} else if (!img_2.isSelected() && img_1.isSelected()) {
				isSelect(img_2);
				isSelect(img_1);
				if (Double.parseDouble(DBcmount) < needMoney) {
					if (Double.parseDouble(DZcmount) < needMoney) {
						if (Double.parseDouble(DZcmount) < needMoney - Double.parseDouble(DBcmount)) {
							baoCurrency = Double.parseDouble(DBcmount);
							eleCurrency = Double.parseDouble(DZcmount);
							tv_totalfree.setText((needMoney - eleCurrency - baoCurrency) + "元");
						} else {
							eleCurrency = needMoney - Double.parseDouble(DBcmount);
							baoCurrency = Double.parseDouble(DBcmount);
							tv_totalfree.setText("0.0元");
							noSelect(img_3);
							noSelect(img_4);
						}
					} else {
						baoCurrency = Double.parseDouble(DBcmount);
						eleCurrency = needMoney - baoCurrency;
						tv_totalfree.setText("0.0元");
						noSelect(img_3);
						noSelect(img_4);
					}
				} else {
					// DB covers the bill alone: DZ is used first and DB fills the rest, unless DZ
					// covers everything, in which case img_1 is turned off.
					if (Double.parseDouble(DZcmount) < needMoney) {
						eleCurrency = Double.parseDouble(DZcmount);
						baoCurrency = needMoney - Double.parseDouble(DZcmount);
					} else {
						baoCurrency = 0;
						noSelect(img_1);
						eleCurrency = needMoney;
					}
					noSelect(img_3);
					noSelect(img_4);
					tv_totalfree.setText("0.0元");
				}
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
			}
		} else {
			showToast("红包已抵扣所需费用，无需再支付");
			noSelect(img_2);
			eleCurrency = 0;
			noSelect(img_1);
			baoCurrency = 0;
			noSelect(img_3);
			noSelect(img_4);
			tv_baoCurrency.setText("-" + baoCurrency);
			tv_eleCurrency.setText("-" + eleCurrency);
			tv_totalfree.setText(needMoney + "元");
		}
	}
	
	//选择红包后按已选的抵扣方式重新计算
	public void selectHB() {
		if (needMoney > 0) {
			if (img_1.isSelected() && !img_2.isSelected()) {
				if (Double.parseDouble(DBcmount) < needMoney) {
					baoCurrency = Double.parseDouble(DBcmount);
					tv_baoCurrency.setText("-" + baoCurrency);
					tv_totalfree.setText((needMoney - baoCurrency) + "元");
				} else {
					baoCurrency = needMoney;
					tv_baoCurrency.setText("-" + baoCurrency);
					tv_totalfree.setText("0.0元");
					noSelect(img_3);
					noSelect(img_4);
				}
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-0.0");
			} else if (img_2.isSelected() && !img_1.isSelected()) {
				if (Double.parseDouble(DZcmount) < needMoney) {
					eleCurrency = Double.parseDouble(DZcmount);
					tv_totalfree.setText((needMoney - eleCurrency) + "元");
				} else {
					eleCurrency = needMoney;
					tv_totalfree.setText("0.0元");
					noSelect(img_3);
					noSelect(img_4);
				}
				tv_baoCurrency.setText("-0.0");
				tv_eleCurrency.setText("-" + eleCurrency);
			} else if (!img_2.isSelected() && !img_1.isSelected()) {
				tv_baoCurrency.setText("");
				tv_totalfree.setText(needMoney + "元");
				tv_baoCurrency.setText("-0.0");
				tv_eleCurrency.setText("-0.0");
			} else if (img_2.isSelected() && img_1.isSelected()) {
				if (Double.parseDouble(DBcmount) < needMoney) {
					baoCurrency = Double.parseDouble(DBcmount);
					if (Double.parseDouble(DZcmount) < needMoney - baoCurrency) {
						eleCurrency = Double.parseDouble(DZcmount);
					} else {
						eleCurrency = needMoney - baoCurrency;
						noSelect(img_3);
						noSelect(img_4);
					}
					tv_totalfree.setText((needMoney - baoCurrency - eleCurrency) + "元");
				} else {
					// DBcmount alone now covers the bill, so the DZ flag is turned off and
					// eleCurrency is set to 0.
					noSelect(img_2);
					eleCurrency = 0;
					baoCurrency = needMoney;
					tv_totalfree.setText("0.0元");
					noSelect(img_3);
					noSelect(img_4);
				}
				tv_baoCurrency.setText("-" + baoCurrency);
				tv_eleCurrency.setText("-" + eleCurrency);
			}
		} else {
			noSelect(img_1);
			noSelect(img_2);
			noSelect(img_3);
			noSelect(img_4);
			tv_baoCurrency.setText("-0.0");
			tv_eleCurrency.setText("-0.0");
			tv_totalfree.setText("0.0元");
		}
	}
	
	//立即购买订单生成
	public void createOrders(){
			showLoading();		
			final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			final RequestParams params = new RequestParams();
	
			params.add("content", CartAse(true));
			
			System.out.println("-----op_createOrderss-----" + AppConfig.DB_URL + "op_createOrderss?" + params);
			
			// 2.网络请求
			
			asyncHttpClient.post(AppConfig.DB_URL + "op_createOrderss?", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								Throwable arg3) {
							dismissLoading();
							showToast("服务器繁忙，请稍后再试！");
						}
	
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String result = new String(arg2);
					System.out.println(".........." + result);
					try {
						JSONObject json = new JSONObject(result);
						boolean flag = json.getBoolean("success");
						if (flag) {
							JSONObject data = json.getJSONObject("dataObject");
							
							orderId = data.getString("orderId");
							
							orderCode = orderId;
							
							if (Double.valueOf(needMoney) - baoCurrency - eleCurrency > 0) {
								if (img_3.isSelected()) {
									WeixinPay();
								} else if (img_4.isSelected()) {
									Alipay();
								} else {
									// The order already exists at this point; only the toast
									// reports that no external method was chosen.
									showToast("请选择应付金额的支付方式！");
								  }
							} else {
								haspwd();  //选择了夺宝币和小乐豆，检查支付密码
							  }						
						}
						dismissLoading();
					} catch (JSONException e) {
						dismissLoading();
						e.printStackTrace();
					}	
				}
			});
		
	}
	
	//购物车结算订单生产
	public void createCartOrders(){
		showLoading();		
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		final RequestParams params = new RequestParams();

		params.add("content", CartAse(false));
		
		System.out.println("-----op_createCartOrderss-----" + AppConfig.DB_URL + "op_createCartOrderss?" + params);
		
		// 2.网络请求
		
		asyncHttpClient.post(AppConfig.DB_URL + "op_createCartOrderss?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean flag = json.getBoolean("success");
					if (flag) {
						JSONObject data = json.getJSONObject("dataObject");
						
						orderId = data.getString("orderId");		
						orderCode = orderId;
						
						if (Double.valueOf(needMoney) - baoCurrency - eleCurrency > 0) {
							if (img_3.isSelected()) {
								WeixinPay();
							} else if (img_4.isSelected()) {
								Alipay();
							} else {
								showToast("请选择应付金额的支付方式！");
							  }
						} else {
							haspwd();  //选择了夺宝币和小乐豆，检查支付密码
						  }
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}	
			}
		});
	
     }


	//1.组装加密后提交购物车订单的内容
	public String CartAse(boolean falg){
		String str = "";
		Map<String,String> map = new HashMap<String,String>();
		
		map.put("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		map.put("area", MySharedPreference_2.get("locationCity", "杭州", getApplicationContext()));
		map.put("ip", Tools.getIPAddress(getApplicationContext()));		
		map.put("userPicture", MySharedPreference_2.get("pictureUrl", "", getApplicationContext()));
		map.put("packetIds", packetIds);
		
		if (falg) {
			//去掉末尾的逗号
			map.put("eventId", eventId.substring(0, eventId.length()-1));
			map.put("eventType", eventType.substring(0, eventType.length()-1));
			map.put("buyCount", buyCount.substring(0, buyCount.length()-1));
		} 
		// redPacket is "0" until a packet is chosen, so the flag is "0" by default.
		if (Float.parseFloat(redPacket) > 0) {
			map.put("redPacket", "1");
		} else {
			map.put("redPacket", "0");
		}
		
		if(baoCurrency > 0){
			map.put("baoCurrency", "1");
		}else{
			map.put("baoCurrency", "0");
		  }
		
		if(eleCurrency > 0){
			map.put("eleCurrency", "1");
		}else{
			map.put("eleCurrency", "0");
		  }
		
		
		if (img_3.isSelected()) {
			map.put("weixinPay", "1");
		} else {
			map.put("weixinPay", "0");
		  }
		
		if (img_4.isSelected()) {
			map.put("aliyPay", "1");
		} else {
			map.put("aliyPay", "0");
		  }
		
		Gson gson = new Gson();
		try {
			str = AESUtil.encrypt(gson.toJson(map).toString());
			System.out.println("---str1----" + gson.toJson(map).toString());
			System.out.println("---str----" + str);
			
		} catch (Exception e) {
		}
		return str;
	}

	
	
	/**
	 * Encrypts userId, orderCode and the entered password as JSON, returning an empty string if
	 * encryption throws.
	 */
	public String PayAse(){
		String str = "";
		Map<String,String> map = new HashMap<String,String>();
		
		map.put("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		map.put("orderId", orderCode);
		map.put("payPassWord", password);
		
		Gson gson = new Gson();
		try {
			str = AESUtil.encrypt(gson.toJson(map).toString());
			System.out.println("---str----" + str);
		} catch (Exception e) {
		}
		return str;
	}
		
	/**
	 * 使用支付密码确认支付 (op_surePay)
	 */
	public void surePay(){
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		params.add("userId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		params.add("orderId", orderCode);
		params.add("payPassWord", password);
		// 2.网络请求
		asyncHttpClient.post(AppConfig.DB_URL + "op_surePay?", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dismissLoading();
				showToast("服务器繁忙，请稍后再试！");
			}
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean falg = json.getBoolean("success");
					if (falg) {
						EventBus.getDefault().post(new MsgEvent("11"));
						it.setClass(getApplicationContext(), DuoBaoSuccessActivity.class);
						startActivity(it);
	            		finish();
					}
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}	
			}
		});
	}
	
	
	/**
	 * 查询订单支付状态
	 */
	public void op_orderStatus(){
		showLoading();		
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
	
		params.add("orderId", orderId);
		
		System.out.println("555555555555" + AppConfig.DB_URL + "op_orderStatus?" + params);
		
		// 2.网络请求
		
		asyncHttpClient.post(AppConfig.DB_URL + "op_orderStatus?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				System.out.println(".........." + result);
				try {
					JSONObject json = new JSONObject(result);
					boolean flag = json.getBoolean("success");
					
					if (flag) {
						EventBus.getDefault().post(new MsgEvent("11"));
						it.setClass(getApplicationContext(), DuoBaoSuccessActivity.class);
						startActivity(it);
						finish();
					} else {
						Intent it = new Intent(getApplicationContext(),DuoBaoFailActivity.class);
						it.putExtra("orderCode",orderCode);
						it.putExtra("payType",payType + "");
						it.putExtra("bean", getIntent().getStringExtra("bean"));
						it.putExtra("hbbean", strHbBean);
						startActivity(it);
						finish();
					  }
					
					dismissLoading();
				} catch (JSONException e) {
					dismissLoading();
					e.printStackTrace();
				}	
			}
		});
	}

	
}
