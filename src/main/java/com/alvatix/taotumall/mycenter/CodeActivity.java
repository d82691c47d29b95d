/*
 * Shows the signed-in member's avatar, nickname and invitation code from shared preferences, draws
 * a QR code of a share link built from that code, and prepares a web-page share request for the
 * WeChat SDK. HY_init builds the link once and uses it for both the QR bitmap and the shared
 * page's URL. The request object is kept in a field, and a share tap changes only its scene before
 * sending it. The QR size fields start at zero, so HY_init must set them before createQRImage
 * runs.
 */
package com.alvatix.taotumall.mycenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.func.Util;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.RoundImageView;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Hashtable;
import java.util.Map;

public class CodeActivity extends HY_BaseEasyActivity {


	@ViewInject(R.id.img_erweima)
	private ImageView img_erweima;
	
	@ViewInject(R.id.img_my_myhead)
	private RoundImageView img_my_myhead;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	String invitationCode="";
	@ViewInject(R.id.tv_invitationCode)
	TextView tv_invitationCode;
	
	/**
	 * Both hold pixel sizes, set in HY_init from 100 dp. They size the ZXing matrix, the pixel
	 * array and the bitmap alike, so the three always agree.
	 */
	private int QR_WIDTH = 0;
	private int QR_HEIGHT = 0;
	
    /**
     * Created in HY_init. onClick relies on HY_init having run first.
     */
    private IWXAPI api;

	public CodeActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_code;
	}
    
	@Override
	protected void HY_init() {
		QR_WIDTH = Tools.dip2px(getApplicationContext(),100);
		QR_HEIGHT = Tools.dip2px(getApplicationContext(),100);
		
		// Each preference read falls back to "-1" when the key is absent. A missing invitation
		// code therefore puts "-1" into the label, the link and the share text.
		Tools.ImageLoaderShow(activity, MySharedPreference_2.get("logo", "-1", getApplicationContext()), img_my_myhead);
		tv_name.setText(MySharedPreference_2.get("nickname", "-1", getApplicationContext()));
		invitationCode=MySharedPreference_2.get("invitationCode", "-1", getApplicationContext());
		tv_invitationCode.setText(invitationCode);
		// The same link feeds the QR code and the shared page below, so scanning the code and
		// opening the shared card lead to one address.
		String url=AppConfig.URL+"m/share?invitaionCode="+invitationCode;
		createQRImage(url);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		
		// webpage and req are field initializers, so they already exist when HY_init runs even
		// though they are declared lower in the class.
		webpage.webpageUrl =url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "騊駼商城来啦！";  
		msg.description = "我的騊駼商城邀请码："+invitationCode+"，邀你一起逛騊駼！";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_shape);  
		msg.thumbData = Util.bmpToByteArray(thumb, true);  
		// The transaction id is built once here, so every later send from this screen reuses it.
		req.transaction = buildTransaction("webpage");  
		req.message = msg; 
		
	}
	WXWebpageObject webpage = new WXWebpageObject();  

	
	@Override
	public void HY_initWidgetAction() {

		
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
	}

	@OnClick({R.id.home_msg_tv_right,R.id.img_weixin,R.id.img_pyq})
	public void onClick(View v) {
		// Both share cases send the same prepared req. Only scene changes, picking a chat or the
		// timeline.
		switch (v.getId()) {
		case R.id.img_weixin:
			req.scene = SendMessageToWX.Req.WXSceneSession;  
			api.sendReq(req);
			break;
		case R.id.img_pyq:

			req.scene = SendMessageToWX.Req.WXSceneTimeline;  
			api.sendReq(req);
			break;
		case R.id.home_msg_tv_right://交易规则
			Intent nIntent = new Intent(getApplicationContext(),WebActivity.class);
			nIntent.putExtra("type", "交易规则");
			startActivity(nIntent);
			break;
		default:
			break;
		}

	}
	SendMessageToWX.Req req = new SendMessageToWX.Req();  
	/**
	 * Returns the type followed by the current millisecond count, or the count alone when type is
	 * null; "webpage" gives "webpage" plus the clock reading.
	 */
	private String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}  
	public void createQRImage(String url) {  
		try {  
			// 判断URL合法性  
			if (url == null || "".equals(url) || url.length() < 1) {  
				// Leaves img_erweima without an image.
				return;  
			}  
			// 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,以防生成的图片模糊  
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();  
			// The UTF-8 hint makes the encoder write the link's characters as UTF-8 bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");  
			BitMatrix matrix = new QRCodeWriter().encode(url,  
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);  
			// 二维矩阵转为一维像素数组,也就是一直横着排了  
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];  
			for (int y = 0; y < QR_HEIGHT; y++) {  
				for (int x = 0; x < QR_WIDTH; x++) {  
					// Row-major mapping puts cell (x, y) at index y * QR_WIDTH + x. With a width
					// of 200 px, cell (3, 2) lands at 403. Set modules become opaque black and all
					// others opaque white.
					if (matrix.get(x, y)) {  
						pixels[y * QR_WIDTH + x] = 0xff000000;  
					} else {  
						pixels[y * QR_WIDTH + x] = 0xffffffff;  
					}  
				}  
			}  
  
			// ARGB_8888 keeps the full 32-bit colours written into the array above.
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,  
					Bitmap.Config.ARGB_8888);  
			// 通过像素数组生成bitmap  
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);  
			img_erweima.setImageBitmap(bitmap);  
		} catch (WriterException e) {  
			// Only encoding failures are caught here, and the image then stays unset.
			e.printStackTrace();  
		}  
	}  
}
