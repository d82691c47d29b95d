/*
 * Shows one prize order, taken from a JSON list passed in the launching Intent, and moves it
 * through its fulfilment steps against remote endpoints. HY_init parses the list, picks the entry
 * at "position", and uses its goodsType ("4" or "5") and status stx to choose the title, the
 * button label and which panels are visible. It also starts the tracking and order-detail requests
 * for statuses past "5". The tv_ok click handler reads the same status to submit an address
 * (deliverGoods or bangDing), confirm receipt, or open the share-order screen. Shared state is
 * dateList with position, which select the record, and Id, the chosen address id, which
 * GetAddress, deliverGoods and Ase all read.
 */
package com.alvatix.taotumall.one.five;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.LogisticsAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.LogisticsBin;
import com.alvatix.taotumall.bin.one.BaoKuBean;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.mycenter.AddressActivity;
import com.alvatix.taotumall.utils.AESUtil;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流
 * 
 */
public class OneWuLiuActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.tv_title)
	private TextView tv_title;// 标题
	@ViewInject(R.id.img_right)
	private ImageView img_right;// 删除

	@ViewInject(R.id.img_icon)
	ImageView img_icon;// 购物图标
	@ViewInject(R.id.tv_goods)
	private TextView tv_goods;// 商品名称
	@ViewInject(R.id.tv_time)
	private TextView tv_time;// 如期揭晓时间
	@ViewInject(R.id.tv_num)
	private TextView tv_num;// 幸运编号
	@ViewInject(R.id.tv_joinnum)
	private TextView tv_joinnum;// 参与人次
	@ViewInject(R.id.tv_ok)
	private TextView tv_ok;// 确认发货
	@ViewInject(R.id.lv)
	ListView lv;// 物流信息

	@ViewInject(R.id.tv_name)
	TextView tv_name;// 收货人姓名
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;// 手机号
	@ViewInject(R.id.tv_details)
	TextView tv_details;// 详细地址

	@ViewInject(R.id.lay_no_adderss)
	LinearLayout lay_no_adderss;
	@ViewInject(R.id.lay_yes_adderss)
	LinearLayout lay_yes_adderss;
	@ViewInject(R.id.tv_wuliu)
	private TextView tv_wuliu;

	// 话币
	@ViewInject(R.id.et_phone)
	EditText et_phone;
	@ViewInject(R.id.lay_details)
	LinearLayout lay_details;
	@ViewInject(R.id.tv_msg)
	TextView tv_msg;
	@ViewInject(R.id.tv_11)
	TextView tv_11;

	/**
	 * Express company code and tracking number of the selected record; strToJson serialises these
	 * two, so they must be set before sign is built in HY_init.
	 */
	private String com_2 = "";
	private String num = "";

	/**
	 * Address id; empty means none is chosen yet, which onClick reports as a missing address for
	 * status "5". It is set by an address-picker result (resultCode 1) or by the OrderDetail
	 * response.
	 */
	private String Id = "";

	/**
	 * Sets the inherited fields activity and HY_R_layout_id at construction, before any lifecycle
	 * callback runs.
	 */
	public OneWuLiuActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_onewuliu;
	}

	@Override
	public void HY_initWidgetAction() {
		img_right.setVisibility(View.GONE);
	}
	
	@Override
	public void HY_initLayoutParams() {
		
	}

	/**
	 * Replaced as a whole in HY_init by the list parsed from the Intent; every later lookup reads
	 * dateList.get(position).
	 */
	private List<BaoKuBean> dateList = new ArrayList<BaoKuBean>();
	/**
	 * Stays -1 until HY_init runs; getIntExtra then falls back to 0 when the "position" extra is
	 * absent.
	 */
	int position = -1;

	@Override
	protected void HY_init() {
		/** 接收数据 */
		position = getIntent().getIntExtra("position", 0);

		// Gson needs a TypeToken to recover List<BaoKuBean> because of generic erasure. The Intent
		// must carry a "json" extra holding a JSON array, and position must be inside it, or the
		// get calls below throw.
		Gson gson = new Gson();
		// 要转换成的类型
		Type typetoken = new TypeToken<List<BaoKuBean>>() {
		}.getType();

		// 通过Gson将json转换成List<BaoKuBean>
		dateList = gson.fromJson(getIntent().getExtras().getString("json"),
				typetoken);

		com_2 = dateList.get(position).getExpress();
		num = dateList.get(position).getExpressNo();

		// The signature input is built once here from com_2 and num and is hashed later in Trace,
		// while Trace rebuilds param on each call. If com_2 or num change after this line, sign
		// and param no longer match.
		sign = strToJson() + KEY + CUSTOMER;

		// Branches on goodsType, then on stx. "5" awaits an address, with no tracking shown. "6"
		// and "2" await receipt and load tracking and details. "3" is signed for and offers the
		// share button. Any other status shows a read-only detail view with the button hidden. A
		// goodsType other than "4" or "5" skips all of this and only gets the common header fields
		// below.
		if(dateList.get(position).getGoodsType()!=null && dateList.get(position).getGoodsType().equals("4")){
			
	        if(dateList.get(position).getStx()!=null&&dateList.get(position).getStx().equals("5")){//等待发货
	        	
				tv_title.setText("订单确认");
				tv_ok.setText("确认发货");
				tv_wuliu.setVisibility(View.GONE);
				lv.setVisibility(View.INVISIBLE);
				
			}else if(dateList.get(position).getStx()!=null&&(dateList.get(position).getStx().equals("6") || dateList.get(position).getStx().equals("2"))){//待收货
				
				tv_title.setText("发货");
				tv_ok.setText("确认收货");
				lv.setVisibility(View.VISIBLE);
				
				lay_no_adderss.setVisibility(View.GONE);
				lay_yes_adderss.setVisibility(View.VISIBLE);
				tv_wuliu.setVisibility(View.VISIBLE);
				
				Trace();
				OrderDetail();
				
				// Status "6" gets a no-tracking message, matching onClick, which refuses to
				// confirm receipt for "6"; status "2" labels the list as tracking progress
				// instead.
				if(dateList.get(position).getStx().equals("6")){
					tv_wuliu.setText("暂无物流信息！");
				}else{//待收货
					tv_wuliu.setText("物流进程：");	
				}
				
			}else if(dateList.get(position).getStx()!=null&&dateList.get(position).getStx().equals("3")){//已签收
				
				tv_title.setText("晒单");
				tv_ok.setText("晒单");
				tv_ok.setTextColor(getResources().getColor(R.color.white));
				tv_ok.setBackgroundResource(R.drawable.shape_null_yellow);
				tv_wuliu.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);
				
				lay_no_adderss.setVisibility(View.GONE);
				lay_yes_adderss.setVisibility(View.VISIBLE);
				
				Trace();
				OrderDetail();
				
			}else{//其他
				
				tv_title.setText("详情");
				tv_ok.setVisibility(View.GONE);
				tv_wuliu.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);
				
				lay_no_adderss.setVisibility(View.GONE);
				lay_yes_adderss.setVisibility(View.VISIBLE);
				
				Trace();
				OrderDetail();
			}
		/**话币*/
		}else if(dateList.get(position).getGoodsType()!=null && dateList.get(position).getGoodsType().equals("5")){
			
	        // For goodsType "5" with status "5", the phone input replaces the address details;
	        // onClick then sends this order to bangDing rather than deliverGoods.
	        if(dateList.get(position).getStx()!=null&&dateList.get(position).getStx().equals("5")){//等待绑定
	        	
				tv_title.setText("绑定");
				tv_ok.setText("确认");
				
				et_phone.setVisibility(View.VISIBLE);
				tv_msg.setVisibility(View.VISIBLE);
				lay_details.setVisibility(View.INVISIBLE);
				
				tv_wuliu.setVisibility(View.GONE);
				lv.setVisibility(View.INVISIBLE);
				
			}else if(dateList.get(position).getStx()!=null&&(dateList.get(position).getStx().equals("6") || dateList.get(position).getStx().equals("2"))){//待收货
				
				tv_title.setText("收货");
				tv_ok.setText("确认收货");
				et_phone.setVisibility(View.GONE);
				tv_msg.setVisibility(View.GONE);
				lay_details.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);
				
				lay_no_adderss.setVisibility(View.GONE);
				lay_yes_adderss.setVisibility(View.VISIBLE);
				tv_wuliu.setVisibility(View.VISIBLE);
				
				Trace();
				OrderDetail();
				
				if(dateList.get(position).getStx().equals("6")){
					tv_wuliu.setText("暂无物流信息！");
				}else{//待收货
					tv_wuliu.setText("物流进程：");
				}
				
			}else if(dateList.get(position).getStx()!=null&&dateList.get(position).getStx().equals("3")){//已签收
				
				tv_title.setText("晒单");
				tv_ok.setText("晒单");
				tv_ok.setTextColor(getResources().getColor(R.color.white));
				tv_ok.setBackgroundResource(R.drawable.shape_null_yellow);
				
				et_phone.setVisibility(View.GONE);
				tv_msg.setVisibility(View.GONE);
				lay_details.setVisibility(View.VISIBLE);
				
				tv_wuliu.setVisibility(View.VISIBLE);
				lv.setVisibility(View.VISIBLE);
				
				lay_no_adderss.setVisibility(View.GONE);
				lay_yes_adderss.setVisibility(View.VISIBLE);
				
				Trace();
				OrderDetail();
				
			}else{
				tv_title.setText("详情");
				tv_ok.setVisibility(View.GONE);
				tv_wuliu.setVisibility(View.VISIBLE);
				
				et_phone.setVisibility(View.GONE);
				tv_msg.setVisibility(View.GONE);
				lay_details.setVisibility(View.VISIBLE);
				
				lv.setVisibility(View.VISIBLE);
				
				lay_no_adderss.setVisibility(View.GONE);
				lay_yes_adderss.setVisibility(View.VISIBLE);
				
				Trace();
				OrderDetail();
			}	
		}

		// Header fields are filled for every goodsType, after the status-specific layout.
		Tools.ImageLoaderShow(activity, dateList.get(position).getPicture(), img_icon);

		tv_goods.setText("[第"+dateList.get(position).getEventNo()+"期]" + dateList.get(position).getEventTitle());
		tv_time.setText("揭晓时间：" + dateList.get(position).getUnveiledTime());
		tv_num.setText(dateList.get(position).getRaidersNo());// 幸运编号
		tv_joinnum.setText(dateList.get(position).getEnterCount());// 参与人次
		// Splitting on "]" gives the length of the issue prefix. Example: "[第12期]Phone" gives
		// temp[0] = "[第12期" (5 chars), so the span covers 0..6, the prefix including its closing
		// bracket. SPAN_EXCLUSIVE_INCLUSIVE also colours text later inserted at the span's end.
		String[] temp = tv_goods.getText().toString().split("]");
		SpannableStringBuilder style = new SpannableStringBuilder(tv_goods.getText().toString());
		style.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)),0, temp[0].length() + 1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_goods.setText(style);

	}

	/**
	 * Both are replaced on every Trace response; the ListView gets a new adapter each time.
	 */
	List<LogisticsBin> datalist = new ArrayList<LogisticsBin>();
	LogisticsAdapter adapter;

	/**
	 * Both constants are concatenated into the signature input; CUSTOMER is also sent as a plain
	 * request field.
	 */
	private static final String CUSTOMER = "YOUR_KD_CUSTOMER";
	private static final String KEY = "YOUR_KD_KEY";// 授权key

	/**
	 * Holds the unhashed signature input (param + KEY + CUSTOMER); getMD5Str is applied only when
	 * Trace sends it.
	 */
	String sign = "";

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	/**
	 * Uses the same stx values as HY_init. Status "5" needs a non-empty Id, then goodsType "5"
	 * binds a phone and any other type requests shipment. "6" only shows a toast, "2" confirms
	 * receipt, "3" opens the share screen with the event and goods ids, and any other status hides
	 * the button and confirms receipt.
	 */
	@OnClick(R.id.tv_ok)
	public void onClick(View v) {
		if(dateList.get(position).getStx()!=null&&dateList.get(position).getStx().equals("5")){//等待发货
            
			/**等待发货*/
			if(Id.equals("")){
				showToast("请选择收货地址");
			}else{
				if(dateList.get(position).getGoodsType()!=null && dateList.get(position).getGoodsType().equals("5")){
					bangDing();
				}else{
					deliverGoods();
				}
			}
			
		}else if(dateList.get(position).getStx()!=null&&(dateList.get(position).getStx().equals("6") || dateList.get(position).getStx().equals("2"))){//待收货
			
			if(dateList.get(position).getStx()!=null&&dateList.get(position).getStx().equals("6")){
				showToast("商家暂未发货！");
			}else{
				receiveGoods();
			}
			
		}else if(dateList.get(position).getStx()!=null&&dateList.get(position).getStx().equals("3")){//已签收
			
			Intent it = new Intent();
			it.setClass(activity, ShaiDanGuiZeActivity.class);
			it.putExtra("eventId", dateList.get(position).getEventsId());
			it.putExtra("goodsId", dateList.get(position).getGoodsId());
			it.putExtra("eventsType", dateList.get(position).getEventsType());
			activity.startActivity(it);
			
		}else{
			tv_title.setText("发货");
			tv_ok.setVisibility(View.GONE);
			receiveGoods();
		}
	}
	//添加地址
	@OnClick(R.id.tv_left_1)
	public void addClick(View v) {
		// Reacts only while the order awaits shipment (stx "5"). It opens AddressActivity with
		// addtype 2 and request code 1, and the chosen address comes back through
		// onActivityResult.
		if(dateList.get(position).getStx().equals("5")){
			Intent aIntent = new Intent(getApplicationContext(), AddressActivity.class);
			aIntent.putExtra("addtype", 2);
			startActivityForResult(aIntent, 1);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode. Result 1 carries the chosen address "Id" and
		// loads its details; result 2 switches to the tracking layout and reloads tracking and
		// order detail.
		switch (resultCode) {
		case 1:// 选择地址返回
			if (data != null) {
				Id = data.getExtras().getString("Id");
				GetAddress();
			}
			break;
		case 2:
			tv_ok.setVisibility(View.GONE);
			tv_wuliu.setVisibility(View.VISIBLE);
			lv.setVisibility(View.VISIBLE);
			
			lay_no_adderss.setVisibility(View.GONE);
			lay_yes_adderss.setVisibility(View.VISIBLE);
			
			Trace();
			OrderDetail();
			break;
		}
	}

	/*
	 * 获取物流信息
	 */

	private String strToJson() {
		// Produces a JSON object with keys "com" and "num" from a HashMap; used both for the
		// signature input and for the "param" field.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("com", com_2);
		map.put("num", num);
		Gson gson = new Gson();
		String param = gson.toJson(map);
		return param;
	}

	/***
	 * MD5加码 生成32位md5码
	 */
	private String getMD5Str(String str) {
		// Hex-encodes the MD5 digest with zero padding. For example, byte 0x0A gives "a", which is
		// padded to "0a", and byte -1 masked with 0xFF gives "ff". The 16-byte digest becomes 32
		// characters, uppercased at the end.
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString().toUpperCase();

	}

	/***
	 * 调用该方法 请求数据
	 */
	public void Trace() {
		// Posts customer, the uppercase MD5 of sign, and a freshly built param to KD_URL. The
		// loading indicator shown here is dismissed in both callbacks.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("customer",
				CUSTOMER);
		params.add("sign", getMD5Str(sign));// sign签名用于校验,签名生成方法(param+key+customer)，注意：加密时没有空格，
											// 建议使用md5，生成后转大写
		params.add("param", strToJson());

		client.post(AppConfig.KD_URL, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						System.out.println("----12-----" + result);
						try {

							JSONObject json;
							json = new JSONObject(result);
							int state = json.getInt("state");
							// Only a state outside 0–7 shows the no-tracking toast. Every state
							// then goes on to parse "data", and a missing "data" key throws
							// JSONException, so the list is left unchanged.
							switch (state) {
							case 0:
							
								break;
							case 1:

								break;
							case 2:

								break;
							case 3:
								break;
							case 4:
								break;
							case 5:
							
								break;
							case 6:
								
								break;
							case 7:
							
								break;
							default:
								showToast("暂无物流信息！");
								break;
							}
							Gson gson = new Gson();
							// 要转换成的类型
							java.lang.reflect.Type type = new TypeToken<List<LogisticsBin>>() {
							}.getType();
							// "data" is parsed as a JSON array of LogisticsBin and bound through a
							// new LogisticsAdapter.
							datalist = gson.fromJson(json.getString("data"),
									type);
							adapter = new LogisticsAdapter(activity, datalist);
							lv.setAdapter(adapter);
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙，请稍后再试！");
						dismissLoading();

					}
				});
	}

	/*
	 * 获取地址
	 */
	public void GetAddress() {
		// Sends the address id with memberId and token from MySharedPreference_2, each defaulting
		// to "-1". Code 200 fills the address panel, 403 shows a toast and calls ExitLog, and any
		// other code shows the no-address layout with the server's "data" text as a toast.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("id", Id);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token",MySharedPreference_2.get("token", "-1",getApplicationContext()));
		
		client.get(AppConfig.URL + "scure/address?",params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {

							JSONObject json;
							json = new JSONObject(result);
							
							int code = json.getInt("code");
							switch (code) {
							case 200:// 正常
								lay_no_adderss.setVisibility(View.GONE);
								lay_yes_adderss.setVisibility(View.VISIBLE);
								
								JSONObject data=json.getJSONObject("data");
								
								String zoneDescribe=data.getString("zoneDescribe");
								String street=data.getString("street");
								// The full address is zoneDescribe followed directly by street,
								// with no separator.
								tv_details.setText(zoneDescribe+street);
								
								String consignee=data.getString("consignee");
								tv_name.setText(consignee);
								
								String phone=data.getString("phone");
								tv_phone.setText(phone);
								
								break;
				          case 403:
								showToast("用户已禁用，请主动联系客服！");
								ExitLog();
								break;
							default:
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
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						showToast("服务器繁忙，请稍后再试");

					}
				});
	}
	
	/**
	 * Requests shipment with event, order, address Id and user id. On success it opens
	 * FaHuoSuccessActivity with the original json and position plus the recipient texts currently
	 * on screen, which come from GetAddress, and then closes this screen. On failure the server's
	 * "msg" is shown.
	 */
	private void deliverGoods() {
		
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("eventId", dateList.get(position).getEventsId());
		params.add("orderId",dateList.get(position).getOrderId());
		params.add("addressId",Id);
		params.add("userId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		asyncHttpClient.post(AppConfig.DB_URL + "op_deliverGoods?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						System.out.println(".........." + result);
						try {
							JSONObject json;
							json = new JSONObject(result);
							if(json.getString("success").equals("true")){
								
				
								Intent it=new Intent(getApplicationContext(),FaHuoSuccessActivity.class);
								it.putExtra("type", 0);
								it.putExtra("position", position);
								it.putExtra("json", getIntent().getExtras().getString("json"));
								it.putExtra("phone", tv_phone.getText().toString());
								it.putExtra("name", tv_name.getText().toString());
								it.putExtra("detail",tv_details.getText().toString());
								startActivity(it);
							
				
							 finish();
								
							}else{
								showToast(json.getString("msg"));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}

				});
	}
	
	/**
	 * Confirms receipt of the selected order. On success it shows the server message, hides the
	 * button and closes; otherwise it only shows the message.
	 */
	private void receiveGoods(){
		
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("eventId", dateList.get(position).getEventsId());
		params.add("orderId",dateList.get(position).getOrderId());
		params.add("userId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		asyncHttpClient.post(AppConfig.DB_URL + "op_receiveGoods?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						System.out.println(".........." + result);
						try {

							JSONObject json;
							json = new JSONObject(result);
							if(json.getString("success").equals("true")){
								
								showToast(json.getString("msg"));
								tv_ok.setVisibility(View.GONE);
								finish();
								
							}else{
								showToast(json.getString("msg"));
							}
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}

				});
		
	}
	
	/**
	 * Fetches the order by orderId. On success it copies the order's addressId into Id and calls
	 * GetAddress, so the address panel comes from the server's record. For goodsType "5" it also
	 * shows the bound phone in tv_11.
	 */
	private void OrderDetail() {
		
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId", dateList.get(position).getOrderId());
		System.out.println("-----OrderDetail-----"+AppConfig.DB_URL + "op_viewOrderDetail?"+params);
		asyncHttpClient.post(AppConfig.DB_URL + "op_viewOrderDetail?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
							System.out.println(".........." + result);
						try {

							JSONObject json;
							json = new JSONObject(result);
							if(json.getString("success").equals("true")){
								
							JSONObject data=json.getJSONObject("dataObject");
								
							Id=data.getString("addressId");
								
							GetAddress();
								
							if(dateList.get(position).getGoodsType()!=null && dateList.get(position).getGoodsType().equals("5")){
								tv_11.setText(data.getString("bangPhone"));
							}
								
							
							}else{
								showToast(json.getString("msg"));
							}
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}

				});
		
	}
	
	/**
	 * The phone comes from et_phone, or from the stored "phone" preference when the field is
	 * empty. The JSON of event, order, user, address, phone and amount is encrypted with AESUtil.
	 * If encryption throws, the empty string is returned.
	 */
	public String Ase() {
		String s=et_phone.getText().toString();
		if(s.isEmpty()){
			s=MySharedPreference_2.get("phone", "", getApplicationContext());
		}
		
		String str="";
		HashMap<String,String> map=new HashMap<String,String>();
		map.put("eventId", dateList.get(position).getEventsId());
		map.put("orderId", dateList.get(position).getOrderId());
		map.put("userId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		map.put("addressId", Id);
		map.put("bangPhone", s);
		map.put("amount", dateList.get(position).getAmount());
		

		Gson gson = new Gson();
		try {
			str = AESUtil.encrypt(gson.toJson(map).toString());
			System.out.println("---str1----"+gson.toJson(map).toString());
			System.out.println("---str2----"+str);
		} catch (Exception e) {
		}
	    return str;
	}
	
	/**
	 * Sends the encrypted content from Ase to op_bangding. On success it swaps the phone input for
	 * the details panel, shows the typed phone, relabels the button, and passes dataObject.id to
	 * receive to confirm the order.
	 */
	private void bangDing() {
		
		showLoading();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("content",Ase());
		System.out.println("-----bangDing-----"+AppConfig.DB_URL + "op_bangding?"+params);
		asyncHttpClient.post(AppConfig.DB_URL + "op_bangding?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						System.out.println(".........." + result);
						try {

							JSONObject json;
							json = new JSONObject(result);
							if(json.getString("success").equals("true")){
								
								showToast(json.getString("msg"));
								
								et_phone.setVisibility(View.GONE);
								tv_msg.setVisibility(View.GONE);
								lay_details.setVisibility(View.VISIBLE);
								
								tv_11.setText(et_phone.getText().toString());
								tv_ok.setText("确认收货");
								String code=json.getJSONObject("dataObject").getString("id");
								receive(code);

								
							}else{
								showToast(json.getString("msg"));
							}
							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						dismissLoading();
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						Toast.makeText(getApplicationContext(),
								"服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();
						dismissLoading();
					}

				});
	}
	
	
	/**
	 * Confirms the order code returned by bangDing, using the stored memberId and token. Unlike
	 * the other handlers, it reads "success" as a JSON boolean; true closes the screen, and false
	 * shows the server's "msg".
	 */
	public void receive(final String orderCode) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("orderId", orderCode);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token",MySharedPreference_2.get("token", "-1",getApplicationContext()));
		asyncHttpClient.post(AppConfig.URL + "scure/order/receive?", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						try {
							JSONObject json;
							json = new JSONObject(result);
							if (json.getBoolean("success")) {
								finish();
							} else {
								showToast(json.getString("msg"));
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试");

					}
				});
	}
	

}
