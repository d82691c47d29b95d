/*
 * Shows one product's detail screen and drives adding it to the cart or redeeming it for points.
 * HY_init reads the productId and type extras and starts ProductDetail, whose response fills the
 * visible rows and also stores prices, stock and the specification list in fields that the cart
 * popup reads later. Actions that need a member compare the stored memberId with its default "-1"
 * and open the login screen instead. The cart button asks the server for the member's agent status
 * first; only then does the popup open, and the spec the user picks there sets strId and sockt
 * before AddCart posts the item and CartList refreshes the badge count. onResume re-runs the badge
 * and invitation-code requests and resumes the description WebView, and onPause pauses it.
 */
package com.alvatix.taotumall.classify;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.adapter.GoogsCommentsAdapter;
import com.alvatix.taotumall.adapter.ParamAdapter;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.bin.CommentBin;
import com.alvatix.taotumall.bin.ParametersBin;
import com.alvatix.taotumall.bin.PictureBin;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.bin.SpecificationsBin;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.func.Util;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.shopcart.ConfirmOrderActivity;
import com.alvatix.taotumall.shopcart.ShopCartActivity;
import com.alvatix.taotumall.utils.FlowLayout;
import com.alvatix.taotumall.utils.MyActivityManager;
import com.alvatix.taotumall.utils.MyListView;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//商品详情
public class GoodsDetailsActivity extends HY_BaseEasyActivity {

	@ViewInject(R.id.banner)//轮播图
	ConvenientBanner<?> banner;
	@ViewInject(R.id.bsv_scroll)//滚动视图
	ScrollView bsv_scroll;
	@ViewInject(R.id.web)//详情网页
	WebView web;
	
	@ViewInject(R.id.goodsdet_lay_type)//价格行
	LinearLayout goodsdet_lay_type;
	@ViewInject(R.id.goodsdet_lay_addcart)//底部加入购物车布局
	LinearLayout goodsdet_lay_addcart;
	
	@ViewInject(R.id.goodsdet_lay_details)//商品详情内容
	LinearLayout goodsdet_lay_details;
	@ViewInject(R.id.goodsdet_lay_param)//规格参数内容
	LinearLayout goodsdet_lay_param;
	@ViewInject(R.id.goodsdet_lay_comments)//商品评论内容
	LinearLayout goodsdet_lay_comments;
	
	@ViewInject(R.id.lay_add)
	LinearLayout lay_add;
	
	@ViewInject(R.id.goodsdet_tv_alldetails)//商品详情按钮赋样式
	TextView goodsdet_tv_alldetails;
	@ViewInject(R.id.goodsdet_lin_alldetails)//商品详情展示下划线
	View goodsdet_lin_alldetails;
	@ViewInject(R.id.goodsdet_tv_allparams)//规格参数按钮赋样式
	TextView goodsdet_tv_allparams;
	@ViewInject(R.id.goodsdet_lin_allparams)//规格参数展示下划线
	View goodsdet_lin_allparams;
	@ViewInject(R.id.goodsdet_tv_allcomments)//商品评论按钮赋样式
	TextView goodsdet_tv_allcomments;
	@ViewInject(R.id.goodsdet_lin_allcomments)//商品评论展示下划线
	View goodsdet_lin_allcomments;
	
	@ViewInject(R.id.lv_param)//参数列表
	MyListView lv_param;
	
	ParamAdapter adapter1;//参数列表适配器
	
	@ViewInject(R.id.list)//评论列表
	MyListView list;
	
	GoogsCommentsAdapter adapter;//评论列表适配器
	
	@ViewInject(R.id.video_web)//视频网页
	WebView video_web;
	
	@ViewInject(R.id.goodsdet_tv_rednum)//购物车红色数量
	TextView goodsdet_tv_rednum;
	@ViewInject(R.id.goodsdet_tv_name)//商品名称
	TextView goodsdet_tv_name;
	@ViewInject(R.id.goodsdet_tv_type)//价格类型，如：会员价，进货价等
	TextView goodsdet_tv_type;
	@ViewInject(R.id.goodsdet_tv_price)//价格
	TextView goodsdet_tv_price;
	@ViewInject(R.id.goodsdet_tv_oldprice)//原价
	TextView goodsdet_tv_oldprice;
	@ViewInject(R.id.goodsdet_tv_num)//可售数量
	TextView goodsdet_tv_num;
	@ViewInject(R.id.goodsdet_tv_integral)//积分
	TextView goodsdet_tv_integral;
	@ViewInject(R.id.goodsdet_tv_allow)//可使用的折扣券金额
	TextView goodsdet_tv_allow;
	@ViewInject(R.id.goodsdet_tv_exchange)//积分换购按钮
	TextView goodsdet_tv_exchange;
	@ViewInject(R.id.goodsdet_tv_addcart)//底部加入购物车按钮
	TextView tv_addcart;
	//商品评价页入口
	TextView tv_foot;
	/**
	 * Filled by InvitationCode and appended to the shared product link; it stays empty until that
	 * request succeeds, and a 231 reply clears it.
	 */
	String invitaionCode = "";//邀请码
	String name = "";//商品名
	String priceOriginal = "";//原价,市场价
	String priceMember = "";//会员价
	/**
	 * Holds the server's "agent" value as text and is compared with "true" to choose agent price
	 * over member price, both on the page and in the cart popup.
	 */
	String agent = "";//是否区代
	String integral = "";//积分兑换时候所需积分
	String priceAgent = "";//代理价
	String salesVolume = "";//销售量
	String commentsVolume = "";//评论量
	String stock = "";//库存
	int rednum = 1;//购物车中的数量
	/**
	 * The subtract handler keeps this at 1 or more; the add handler raises it only while it is
	 * below sockt.
	 */
	int num = 1;//选择加入购物车的商品数，最小为1
	
	//-------邀请好友分享商品----
	PopupWindow pwShare;//分享方式选择框
	
	/**
	 * Read from the launch extra in HY_init; "3" switches ProductDetail to the points-exchange
	 * layout. The local Type variable named type inside ProductDetail's callback is a different
	 * variable.
	 */
	String type = "";//标识是什么类型商品，3代表积分兑换
	List<CommentBin> commentBins = new ArrayList<CommentBin>();//评论列表
	
	//购物车选择
	PopupWindow pwCart;//购物车规格选择框
	LinearLayout lay_num;//数量和加入购物车框
	List<PictureBin> pictures = new ArrayList<PictureBin>();//商品轮播图片集合
	List<SpecificationsBin> specifications = new ArrayList<SpecificationsBin>();//商品规格集合
	List<ParametersBin> parameters = new ArrayList<ParametersBin>();//商品参数集合 
	ImageView popw_addcart_img;//弹框商品图标
	TextView popw_addcart_num;//弹框库存
	/**
	 * An empty string means no spec is selected. The add-quantity and add-to-cart handlers refuse
	 * to go on while it is empty.
	 */
	String strId = "";//商品规格ID
	/**
	 * Stock of the selected spec, parsed from its text value; it is 0 both when nothing is
	 * selected and when the selected spec is sold out.
	 */
	int sockt = 0;//库存量
	/**
	 * Filled with every spec label when pWCart first builds the popup, so TvClickListener can
	 * clear the other labels when one is picked.
	 */
	List<TextView> textList = new ArrayList<TextView>();//规格选择框
	
	//微信分享
	private IWXAPI api;
	/**
	 * One object is shared by both share buttons; each click overwrites its webpageUrl before
	 * sending.
	 */
	WXWebpageObject webpage = new WXWebpageObject();//分享的网页

	{
		// Runs during construction, before any lifecycle callback, so activity and the layout id
		// are already set when the base class's lifecycle code runs.
		activity = this;
		HY_R_layout_id = R.layout.activity_goodsdetails;
	}
	
	//点击
	@OnClick({R.id.goodsdet_lay_alldetails,R.id.goodsdet_lay_allparams,R.id.goodsdet_lay_allcomments})
	public void onDetails(View v) {
		// Switches between the details, parameters and comments tabs. Each case gives the chosen
		// tab's text money_color, shows its underline and its content, and hides the other two;
		// tapping parameters, for example, leaves only goodsdet_lay_param visible.
		switch (v.getId()) {
		case R.id.goodsdet_lay_alldetails://商品详情
			goodsdet_tv_alldetails.setTextColor(getResources().getColor(R.color.money_color));
			goodsdet_lin_alldetails.setVisibility(View.VISIBLE);
			goodsdet_tv_allparams.setTextColor(getResources().getColor(R.color.text_color));
			goodsdet_lin_allparams.setVisibility(View.GONE);
			goodsdet_tv_allcomments.setTextColor(getResources().getColor(R.color.text_color));
			goodsdet_lin_allcomments.setVisibility(View.GONE);
			
			goodsdet_lay_details.setVisibility(View.VISIBLE);
			goodsdet_lay_param.setVisibility(View.GONE);
			goodsdet_lay_comments.setVisibility(View.GONE);
			
			break;
		case R.id.goodsdet_lay_allparams://规格参数
			goodsdet_tv_alldetails.setTextColor(getResources().getColor(R.color.text_color));
			goodsdet_lin_alldetails.setVisibility(View.GONE);
			goodsdet_tv_allparams.setTextColor(getResources().getColor(R.color.money_color));
			goodsdet_lin_allparams.setVisibility(View.VISIBLE);
			goodsdet_tv_allcomments.setTextColor(getResources().getColor(R.color.text_color));
			goodsdet_lin_allcomments.setVisibility(View.GONE);
			
			goodsdet_lay_details.setVisibility(View.GONE);
			goodsdet_lay_param.setVisibility(View.VISIBLE);
			goodsdet_lay_comments.setVisibility(View.GONE);
			
			break;
		case R.id.goodsdet_lay_allcomments://商品评论
			goodsdet_tv_alldetails.setTextColor(getResources().getColor(R.color.text_color));
			goodsdet_lin_alldetails.setVisibility(View.GONE);
			goodsdet_tv_allparams.setTextColor(getResources().getColor(R.color.text_color));
			goodsdet_lin_allparams.setVisibility(View.GONE);
			goodsdet_tv_allcomments.setTextColor(getResources().getColor(R.color.money_color));
			goodsdet_lin_allcomments.setVisibility(View.VISIBLE);

			goodsdet_lay_details.setVisibility(View.GONE);
			goodsdet_lay_param.setVisibility(View.GONE);
			goodsdet_lay_comments.setVisibility(View.VISIBLE);
			
			break;
		default:
			break;
		}
	}
	
	@OnClick({ R.id.goodsdet_lay_share,R.id.goodsdet_lay_type,R.id.goodsdet_lay_cart,R.id.goodsdet_tv_addcart,R.id.goodsdet_tv_exchange })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goodsdet_lay_share://分享
			// The share popup is built on the first tap and reused after that.
			if(pwShare == null){
				pWShare();
			}
			
			pwShare.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.goodsdet_lay_type://选择规格
			// "-1" is the default returned when no memberId is stored, which is taken to mean
			// nobody is logged in.
			if(MySharedPreference_2.get("memberId", "-1", activity).equals("-1")){
				Intent intent = new Intent();
				intent.setClass(GoodsDetailsActivity.this, LoginActivity.class);
				startActivity(intent);
				
			}else{
				// The spec row opens the popup directly, without the agent-status check that the
				// bottom cart button goes through.
				pWCart();
			}
			break;
		case R.id.goodsdet_lay_cart://跳转到购物车
			if(MySharedPreference_2.get("memberId", "-1", activity).equals("-1")){
				Intent intent = new Intent();
				intent.setClass(GoodsDetailsActivity.this, LoginActivity.class);
				startActivity(intent);
				
			}else{
				Intent aintent = new Intent(getApplicationContext(), ShopCartActivity.class);
				startActivity(aintent);
			}
			break;
		case R.id.goodsdet_tv_addcart:
			if(MySharedPreference_2.get("memberId", "-1", activity).equals("-1")){
				Intent intent = new Intent();
				intent.setClass(GoodsDetailsActivity.this, LoginActivity.class);
				startActivity(intent);
				
			}else{
				// The popup is not opened here; AgentApply opens it from its response once the
				// server has reported the member's agent status.
				AgentApply(v);
			}
			break;
			
		case R.id.goodsdet_tv_exchange:
			if(MySharedPreference_2.get("memberId", "-1", activity).equals("-1")){
				Intent intent = new Intent();
				intent.setClass(GoodsDetailsActivity.this, LoginActivity.class);
				startActivity(intent);
				
			}else{
				// Points redemption skips the spec popup and hands the order screen type
				// "integral" and the product id.
				Intent bintent = new Intent(getApplicationContext(), ConfirmOrderActivity.class);
				bintent.putExtra("type", "integral");
				bintent.putExtra("productId", getIntent().getExtras().getString("productId"));
				startActivity(bintent);
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void HY_initWidgetAction() {//控件事件在这实现
		
		
	}

	@Override
	protected void HY_init() {//初始化
		
		// Creates the WeChat API handle that both share buttons send their requests through.
		api = WXAPIFactory.createWXAPI(GoodsDetailsActivity.this,"YOUR_WX_APP_ID");
		tv_foot = (TextView) findViewById(R.id.tv_foot);
		MyActivityManager.getInstance().addActivity(activity);//添加到MyActivityManager中
		
		WebSettings vv_webSettings = web.getSettings();//获取WebSettings
		setSettings(vv_webSettings);//为我们当前的WebView进行相应设置
		
		// A WebViewClient is set so that links on the page load inside this WebView instead of
		// being handed to another app.
		web.setWebChromeClient(new WebChromeClient());
		web.setWebViewClient(new WebViewClient());
		
		Tools.addTextViewLine(goodsdet_tv_oldprice);//添加中划线
		// Must be read before ProductDetail's response arrives, because the success callback
		// branches on it.
		type = getIntent().getExtras().getString("type");
		// The request is asynchronous, so specifications, prices and stock keep their initial
		// empty values until the response is parsed.
		ProductDetail();//获取商品详情
		
		// The footer entry opens the full comment list for the same productId; this screen only
		// shows up to six comments.
		tv_foot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), CommentActivity.class);
				intent.putExtra("productId", getIntent().getExtras().getString("productId"));
				startActivity(intent);
			}
		});
		// Loads the invitation code used in share links; onResume requests it again.
		InvitationCode();
		
	}

	@SuppressLint("NewApi")
	private void setSettings(WebSettings setting) {
		// JavaScript and DOM storage are enabled for the page loaded from introduceUrl.
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(false);
		setting.setDisplayZoomControls(false);

		setting.setSupportZoom(true);
		
		setting.setDomStorageEnabled(true);
		setting.setDatabaseEnabled(true);
		
		// Together with overview mode and a wide viewport, this fits the loaded page to the screen
		// width.
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		 // 设置加载进来的页面自适应手机屏幕   
        setting.setLoadWithOverviewMode(true);   
        setting.setUseWideViewPort(true);   
	}
	/** 
	 * 取得系统SDK版本 
	 */  
	public static int getPhoneAndroidSDK(){  
	     // Parses the string form of the SDK level; if it is not a number, the trace is printed
	     // and 0 is returned.
	     int version = 0;  
	    try {  
	         version = Integer.valueOf(Build.VERSION.SDK);  
	    } catch (NumberFormatException e) {  
	         e.printStackTrace();  
	     }  
	     return version;  
	} 
	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
		
	}

	
	/**
	 * 分享弹框菜单
	 */
	@SuppressWarnings("deprecation")
	private void pWShare() {
		// The share menu is inflated at full screen size over the current screen.
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_share, null);
		pwShare = new PopupWindow(v, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// A focusable popup with a background drawable can be closed by the back key and by
		// touches outside its content.
		pwShare.setFocusable(true);
		pwShare.setBackgroundDrawable(new BitmapDrawable());
		
		ImageView weixin = (ImageView) v.findViewById(R.id.img_weixin);
		ImageView pengyouquan = (ImageView) v.findViewById(R.id.img_pengyouquan);
		TextView exit = (TextView) v.findViewById(R.id.tv_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pwShare.dismiss();
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {//微信好友
			
			public void onClick(View v) {
				
				// The link is built at click time so it picks up an invitation code that arrived
				// after the popup was built; with productId 42 and code "AB" it is AppConfig.URL
				// followed by "m/product/detail?productId=42&invitaionCode=AB", and with no code
				// it ends in "&invitaionCode=".
				webpage.webpageUrl = AppConfig.URL + "m/product/detail?productId=" + 
				getIntent().getExtras().getString("productId") + "&invitaionCode=" + invitaionCode;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "我在騊駼商城发现了一个好东东~~与您分享~~";
				msg.description = name;
				// The thumbnail comes from an app drawable, not from the product images.
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_shape);
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();// 消息传递
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneSession sends the link to a single WeChat chat.
				req.scene = SendMessageToWX.Req.WXSceneSession;
				api.sendReq(req);
			}
		});
		pengyouquan.setOnClickListener(new View.OnClickListener() {//微信朋友圈
			
			public void onClick(View v) {
				
				webpage.webpageUrl = AppConfig.URL + "m/product/detail?productId=" + 
				getIntent().getExtras().getString("productId") + "&invitaionCode=" + invitaionCode;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "我在騊駼商城发现了一个好东东~~与您分享~~";
				msg.description = name;
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_shape);
				msg.thumbData = Util.bmpToByteArray(thumb, true);
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();// 消息传递
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// WXSceneTimeline posts the same link to WeChat Moments instead of a chat.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			}
		});
	}
	
	/**
	 * 生成消息的事务标识
	 */
	private String buildTransaction(final String type) {
		// Tags the request with the type and the current time in milliseconds, such as "webpage"
		// followed by that count, so that requests sent at different times get different ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	

	/**
	 * 购物车弹框菜单
	 */
	@SuppressWarnings("deprecation")
	private void pWCart() {
		// The popup, its labels and its price text are built only on the first call; later calls
		// just show it again, so the chosen spec and quantity carry over between openings.
		if(pwCart == null){
		View v = LayoutInflater.from(activity).inflate(R.layout.popw_addcart, null);
		pwCart = new PopupWindow(v, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		pwCart.setBackgroundDrawable(new BitmapDrawable());
		
		FlowLayout label = (FlowLayout) v.findViewById(R.id.popw_addcart_fl_guige);
		popw_addcart_img = (ImageView) v.findViewById(R.id.popw_addcart_img);//商品图标
		// Shows the first spec's picture until a spec is chosen.
		if(specifications != null && specifications.size() > 0){
			Tools.ImageLoaderShow(activity, specifications.get(0).getPictureUrl(), popw_addcart_img);
		}
		lay_num = (LinearLayout) v.findViewById(R.id.lay_num);//加减框
		ImageView item_addcart_img_subtract = (ImageView) v.findViewById(R.id.item_addcart_img_subtract);//减
		ImageView item_addcart_img_add = (ImageView) v.findViewById(R.id.item_addcart_img_add);//加
		TextView popw_addcart_price = (TextView) v.findViewById(R.id.popw_addcart_price);//商品价格
		TextView popw_cart_pricetype = (TextView) v.findViewById(R.id.popw_cart_pricetype);//价格类型，会员价/进货价
		popw_addcart_num = (TextView) v.findViewById(R.id.popw_addcart_num);//商品库存
		final TextView popw_addcart_addnum = (TextView) v.findViewById(R.id.item_addcart_addnum);//商品数量
		TextView item_addcart_add = (TextView) v.findViewById(R.id.item_addcart_tv_add);//加入购物车按钮
		for (int i = 0; i < specifications.size(); i++) {
			View clearView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pw_label, null);
			TextView tv_name = (TextView) clearView.findViewById(R.id.tv_label);
			tv_name.setText(specifications.get(i).getName());
			// Each label's view id is its index in specifications, which TvClickListener uses to
			// look up the matching spec; the tag false marks it unselected.
			tv_name.setId(i);
			tv_name.setTag(false);
			label.addView(clearView);
			textList.add(tv_name);//都要放进集合中，方便修改控件样式
			// The listener is on the label's whole inflated row, but it reads state from the inner
			// TextView it was given.
			clearView.setOnClickListener(new TvClickListener(tv_name));
		}
		// Agent products show the agent price as the purchase price; other products show the
		// member price.
		if(agent.equals("true")){
			popw_cart_pricetype.setText("进货价");
			popw_addcart_price.setText("￥ " + priceAgent);
		}else{
			popw_cart_pricetype.setText("会员价");
			popw_addcart_price.setText("￥ " + priceMember);
		}
		// Total product stock is shown until a spec is selected, and again after one is
		// deselected.
		popw_addcart_num.setText("库存" + stock + "件");
		item_addcart_img_subtract.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Keeps the floor at 1: with num 1 it stays 1, and with num 3 it becomes 2.
				if(num < 2){
					num = 1;
					popw_addcart_addnum.setText(num + "");
				}else{
					num--;
					popw_addcart_addnum.setText(num + "");
				}
				
				System.out.println("----num1----" + num);
			}
		});
		item_addcart_img_add.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// With no specs, tapping plus does nothing. Otherwise a spec must be selected and
				// in stock, and num rises only while it is below sockt; with sockt 3 the taps go
				// 1, 2, 3, and the next one shows the shortage toast.
				if(specifications == null || specifications.size() <= 0){
					
					
				}else{
					if("".equals(strId)){
						showToast("请选择您要购买商品的规格");
					}else {
						if(sockt == 0){
							showToast("该规格商品已卖完，请选择其他规格");
						}else{
							if(num < sockt){
								num++;
								popw_addcart_addnum.setText(num + "");
							}else{
								showToast("该规格商品库存不足！");
							}
						}
					}
				}
			}
		});
		LinearLayout exit = (LinearLayout) v.findViewById(R.id.popw_cart_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				pwCart.dismiss();
			}
		});
		item_addcart_add.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Runs the same checks as the plus button: the spec list is not empty, a spec is
				// selected and its stock is not zero. The popup is dismissed as soon as the
				// request is sent, before the server replies.
				if(specifications == null || specifications.size() <= 0){
					showToast("该商品规格已卖完，请重新选择！");
				}else{
					if("".equals(strId)){
						showToast("请选择您要购买商品的规格");
					}else {
						if(sockt == 0){
							showToast("该商品规格已卖完，请重新选择！");
						}else{
							AddCart();
							pwCart.dismiss();
						}
					}
				}
			}
		});
		}
		// Opens below the top of the window, anchored to the bottom cart button; since the popup
		// is full size, it covers the screen.
		pwCart.showAtLocation(tv_addcart,Gravity.TOP, 0, 0);
	}
	
	/**
	 * Toggles one spec label. Selecting a label clears all the others, so at most one spec is
	 * selected at a time.
	 */
	private final class TvClickListener implements View.OnClickListener{
		private TextView tvNav;
		public TvClickListener(TextView tvNav){
			this.tvNav = tvNav;
		}
		public void onClick(View v) {
			// The tag holds the label's selection state, set to false when the label is created.
			Boolean isclick = (Boolean) tvNav.getTag();
			if(!isclick){//没选中
				for (TextView textView : textList) {
					if(textView == tvNav){//选中
						tvNav.setBackgroundResource(R.drawable.shape_label_yes);
						tvNav.setTextColor(activity.getResources().getColor(R.color.white));
						tvNav.setTag(true);
						// The label's id is its index in specifications, so that index gives the
						// picture, stock text, strId and sockt of the chosen spec.
						Tools.ImageLoaderShow(activity, specifications.get(tvNav.getId()).getPictureUrl(), popw_addcart_img);
						popw_addcart_num.setText("库存" + specifications.get(tvNav.getId()).getStock() + "件");
						
						strId = specifications.get(tvNav.getId()).getId();
						sockt = Integer.parseInt(specifications.get(tvNav.getId()).getStock());
						// The quantity row is hidden for a sold-out spec, so its count can't be
						// changed.
						if(sockt == 0){
							lay_num.setVisibility(View.GONE);
						}else{
							lay_num.setVisibility(View.VISIBLE);
						}
						System.out.println("----strId1----" + strId);
					}else{//未选中
						textView.setBackgroundResource(R.drawable.shape_label_no);
						textView.setTextColor(activity.getResources().getColor(R.color.text_color));
						textView.setTag(false);
						
						System.out.println("----strId2----" + strId);
					}
				}
			}else{//选中，转换为未选中
				// Deselecting restores the first spec's picture and the total stock, and clears
				// strId and sockt, which blocks adding to the cart until another spec is picked.
				tvNav.setBackgroundResource(R.drawable.shape_label_no);
				tvNav.setTextColor(activity.getResources().getColor(R.color.text_color));
				tvNav.setTag(false);
				Tools.ImageLoaderShow(activity, specifications.get(0).getPictureUrl(), popw_addcart_img);
				popw_addcart_num.setText("库存" + stock + "件");
				lay_num.setVisibility(View.VISIBLE);
				
				strId = "";
				sockt = 0;
				System.out.println("----strId3----" + strId);
			}
		}
	}
	
	public void ProductDetail() {
		// The loading indicator is dismissed in the failure callback and in both outcomes of the
		// parse.
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("productId", getIntent().getExtras().getString("productId"));
		
		System.out.println(">>>>>>ProductDetail>>>>>>>" + AppConfig.URL + "product/detail?" + params);
		
		client.get(AppConfig.URL + "product/detail?", params,new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						String result = new String(responseBody);
						try {
							JSONObject json = new JSONObject(result);
							JSONObject data = json.getJSONObject("data");
							JSONObject profile = data.getJSONObject("profile");
							// These profile values are stored in fields because pWCart, the share
							// buttons and AgentApply read them later.
							name = profile.getString("name");//商品名
							priceOriginal = profile.getString("priceOriginal");//原价
							priceMember = profile.getString("priceMember");
							agent = profile.getString("agent");
							
							priceAgent = profile.getString("priceAgent");
							integral = profile.getString("integral");
							String integralGain = profile.getString("integralGain");
							salesVolume = profile.getString("salesVolume");
							commentsVolume = profile.getString("commentsVolume");
							stock = profile.getString("stock");
							
							// There are three layouts: an agent product shows a colored name and
							// the agent price; otherwise type "3" shows the points layout;
							// anything else shows the member price and the coupon limit.
							if(agent.equals("true")){//是区代
								String str = "[区代专供]" + name;
								SpannableStringBuilder style=new  SpannableStringBuilder(str);
								// The prefix "[区代专供]" is six characters long, so span 0–6 colors
								// exactly the prefix and 6 to the end colors the product name.
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_color)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置内容的颜色
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color)), 6, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置指定位置内容的颜色
								goodsdet_tv_name.setText(style);
								
								goodsdet_tv_type.setText("进货价");
								goodsdet_tv_price.setText("￥ " + priceAgent);
								goodsdet_tv_integral.setText("商品积分" + integralGain + "分");
							}else{//不是区代
								// Points mode hides the cart bar, price row and stock text and
								// shows the exchange button in their place.
								if(type.equals("3")){//积分兑换
									goodsdet_tv_name.setText(name);
									goodsdet_tv_type.setText("所需积分:");
									goodsdet_tv_price.setText(integral + "分");
									goodsdet_tv_integral.setText("邮费：" + profile.getString("postage"));
									
									goodsdet_tv_num.setVisibility(View.GONE);
									goodsdet_lay_addcart.setVisibility(View.GONE);//隐藏底部加入购物车布局
									goodsdet_tv_exchange.setVisibility(View.VISIBLE);//显示底部积分确认购买布局
									goodsdet_tv_allow.setVisibility(View.GONE);
									goodsdet_lay_type.setVisibility(View.GONE);//隐藏价格布局
									lay_add.setVisibility(View.GONE);
								}else{
									lay_add.setVisibility(View.GONE);
									goodsdet_lay_type.setVisibility(View.VISIBLE);
									goodsdet_tv_name.setText(name);
									goodsdet_tv_type.setText("会员价");
									goodsdet_tv_price.setText("￥ " + priceMember);
									goodsdet_tv_integral.setText("商品积分" + integralGain + "分");
									goodsdet_tv_allow.setVisibility(View.VISIBLE);
									goodsdet_tv_allow.setText("最多可使用折扣券" + profile.getString("couponDeduction") + "元");
								}
							}
							
							goodsdet_tv_oldprice.setText("原价" + priceOriginal);
							goodsdet_tv_num.setText("可售" + stock + "件");
							
							String introduce = data.getString("introduce");//文字介绍
							String introduceUrl = data.getString("introduceUrl");//详情网址
							
							// The detail text is shown by loading the page at introduceUrl in the
							// WebView.
							web.loadUrl(introduceUrl);
							
							
							Gson gson = new Gson();
							Type type = new TypeToken<List<PictureBin>>(){}.getType();
							// Each picture's URL becomes one banner page; the one-item drawable
							// list goes to setData next to those URLs.
							pictures = gson.fromJson(data.getString("pictures"), type);
							
							List<String> ban = new ArrayList<String>();
							for (PictureBin bin : pictures) {
								ban.add(bin.getPictureUrl());
							}
							List<Integer> img = new ArrayList<Integer>();
							img.add(R.drawable.spxq_spt);
							banner.setData(banner, ban, img,null);
							
							//解析商品规格参数
							Type type2 = new TypeToken<List<SpecificationsBin>>(){}.getType();
							// Replaces the empty initial list; pWCart builds its labels from this
							// field.
							specifications = gson.fromJson(data.getString("specifications"), type2);
							
							//解析参数标签
							Type type3 = new TypeToken<List<ParametersBin>>(){}.getType();
							parameters = gson.fromJson(data.getString("parameters"), type3);
							adapter1 = new ParamAdapter(activity, parameters);
							lv_param.setAdapter(adapter1);
							
							//评论，最多显示6条
							Type type4 = new TypeToken<List<CommentBin>>(){}.getType();
							commentBins = gson.fromJson(data.getString("comments"), type4);
							List<CommentBin> bins = new ArrayList<CommentBin>();
							// Only up to six comments are kept: ten received gives the first six,
							// four gives all four, and a null list gives none.
							if(commentBins != null && commentBins.size()>6){
								for(int i=0;i<6;i++){
									bins.add(commentBins.get(i));
								}
							}else if(commentBins != null){
								bins.addAll(commentBins);
							}
							adapter = new GoogsCommentsAdapter(activity, bins);
							list.setAdapter(adapter);
							
							dismissLoading();
						} catch (JSONException e) {
							dismissLoading();
							e.printStackTrace();
						}
					}
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						dismissLoading();
						showToast("服务器繁忙，请稍后再试！");
					}
				});
	}
	
	public void AddCart() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("productId", getIntent().getExtras().getString("productId"));
		// num and strId come from the cart popup, which has already checked that a spec is
		// selected and in stock.
		params.add("amount", String.valueOf(num));
		params.add("specificationId", strId);
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",getApplicationContext()));

		client.get(AppConfig.URL + "scure/cart/add?", params,new AsyncHttpResponseHandler() {

							public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {

								String ruselt = new String(responseBody);
								JSONObject json = new JSONObject();
								try {
									json = new JSONObject(ruselt);
									int code = json.getInt("code");
									// 200 refreshes the badge and shows the server's message; 403
									// warns that the account is disabled and calls ExitLog; any
									// other code just shows the server's data text.
									switch (code) {
									case 200:
										
										CartList();
										showToast(json.getString("data"));
										break;
									case 403:
										showToast("用户已禁用，请主动联系客服！");
										
										ExitLog();//清除过期信息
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

							public void onFailure(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
								dismissLoading();
								showToast("服务器繁忙，请稍后再试");
							}
						});
	}
	
	public void CartList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",getApplicationContext()));

		// Reads the member's cart to set the red badge; no loading indicator is shown for this
		// request.
		client.get(AppConfig.URL + "scure/cart/list?", params,new AsyncHttpResponseHandler() {

							public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {

								String ruselt = new String(responseBody);
								
								try {
									JSONObject json = new JSONObject(ruselt);
									JSONObject data = json.getJSONObject("data");
									
									Gson gson = new Gson();
									Type type = new TypeToken<List<RecordsBin>>(){}.getType();
									List<RecordsBin> records = gson.fromJson(data.getString("records"), type);
									// The badge counts cart records, not units: three records with
									// two units each show 3.
									if(records!=null && records.size()>0){
										goodsdet_tv_rednum.setVisibility(View.VISIBLE);
										goodsdet_tv_rednum.setText(records.size() + "");
									}else{
										goodsdet_tv_rednum.setVisibility(View.GONE);
										goodsdet_tv_rednum.setText("");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
								showToast("服务器繁忙，请稍后再试！");
							}
						});
	}
	
	/**
	 * 查询区代申请状态（判断是不是区代）
	 */
	public void AgentApply(final View v) {
		// Runs when the bottom cart button is tapped; the reply decides whether the cart popup
		// opens.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",getApplicationContext()));

		client.get(AppConfig.URL + "scure/agent/apply/state?", params,new AsyncHttpResponseHandler() {

							@SuppressLint("NewApi")
							public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {

								String result = new String(responseBody);
								
								try {
									JSONObject json = new JSONObject(result);
									int code = json.getInt("code");
									switch (code) {
									case 200:
										// "AGREE" saves the agent permission and opens the popup.
										// Any other state saves the ordinary permission, then
										// blocks agent-only products with a toast and opens the
										// popup for the rest.
										if(json.getString("data").equals("AGREE")){
											MySharedPreference_2.save("permission", "agent",getApplicationContext());
											pWCart();
										}else{
											MySharedPreference_2.save("permission", "ordinary",getApplicationContext());
											if(agent.equals("true")){
												showToast("您还不是区代用户，无法购买本产品！");
												return;
											}else{
												pWCart();
											}
										}
										break;

									// Any code other than 200 leaves the popup closed and shows no
									// message.
									default:
										break;
									}
									dismissLoading();
								} catch (JSONException e) {
									dismissLoading();
									e.printStackTrace();
								}
							}

							public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
								showToast("服务器繁忙，请稍后再试");
							}
						});
	}
	
	
	public void InvitationCode() {
		showLoading();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.add("memberId", MySharedPreference_2.get("memberId", "-1",getApplicationContext()));
		params.add("token", MySharedPreference_2.get("token", "-1",getApplicationContext()));

		client.get(AppConfig.URL + "scure/member/center/invitation_code?", params,new AsyncHttpResponseHandler() {

							public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {

								String result = new String(responseBody);
								try {
									JSONObject json = new JSONObject(result);
									int code = json.getInt("code");
									// 200 stores the returned code, 231 clears it, and 403 warns
									// and calls ExitLog; any other code keeps the previous value.
									switch (code) {
									case 200:
										invitaionCode = json.getString("data");
										break;
									case 231:
										invitaionCode = "";
										break;
									case 403:
										showToast("用户已禁用，请主动联系客服！");
										
										ExitLog();//清除过期信息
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

							public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
								dismissLoading();
								showToast("服务器繁忙，请稍后再试");
							}
						});
	}
	
	@Override
	public void onResume() {

		super.onResume();
		// Refreshes the badge and invitation code whenever the screen returns, for example after
		// the user visits the cart or logs in.
		CartList();
		InvitationCode();
		
		//Web视图
		try {
			// Calls the WebView's onResume through reflection; any of the four failures is only
			// printed and leaves the WebView as it was.
			web.getClass()
					.getMethod("onResume")
					.invoke(web, (Object[]) null);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPause() {

		super.onPause();

		//Web视图
		try {
			// Pauses the description WebView the same way while the screen is hidden; video_web is
			// not paused here.
			web.getClass()
					.getMethod("onPause")
					.invoke(web, (Object[]) null);

		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void HY_initLayoutParams() {
	}
}
