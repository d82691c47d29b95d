/*
 * Hosts four child screens in a TabHost driven by a custom bottom bar, where each tab is shown as
 * selected by setting the selected state of its layout, icon and label together, plus an extra
 * icon that opens a full-screen popup menu. Tabs 3 and 4 need a login: when logged out,
 * LoginActivity is started and pressKeys remembers the wanted tab, so a later refresh message on
 * the event bus can switch to it. Each resume while logged in fetches the cart and shows its
 * record count in a red badge; a 403 reply wipes the stored login fields and restarts at login.
 * Creation also runs an IP location lookup whose province and city are saved to preferences, and
 * the back key needs two presses within two seconds to exit.
 */
package com.alvatix.taotumall;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvatix.taotumall.base.StatusBarCompat;
import com.alvatix.taotumall.bean.base.PostActivityMessage;
import com.alvatix.taotumall.bin.RecordsBin;
import com.alvatix.taotumall.classify.ClassifyActivity;
import com.alvatix.taotumall.config.AppConfig;
import com.alvatix.taotumall.home.HomePageActivity;
import com.alvatix.taotumall.login.LoginActivity;
import com.alvatix.taotumall.mycenter.MyCenterActivity;
import com.alvatix.taotumall.one.OneHomeActivity;
import com.alvatix.taotumall.shopcart.ShopCartActivity;
import com.alvatix.taotumall.utils.MySharedPreference_2;
import com.alvatix.taotumall.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity implements View.OnClickListener{
	
	  ImageView img_one;
	 private PopupWindow pw_one;
	
    /**
     * These match the case labels in onEventMainThread, but the switch there uses the literals, so
     * changing these fields alone does not change dispatch.
     */
    public static int ACTIVITY_REFRESH = -999;
    public static int ACTIVITY_FINISH = -888;
    public static int ACTIVITY_RETURN = -777;
    
    boolean isFirst = true;
    
    TextView text_one;
    TabHost tabHost;
    FrameLayout layout_1;
    FrameLayout layout_2;
    FrameLayout layout_3;
    FrameLayout layout_4;
    ImageView image_1;
    ImageView image_2;
    ImageView image_3;
    ImageView image_4;
    TextView text_1;
    TextView text_2;
    TextView text_3;
    TextView text_4;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long mExitTime;
    //红点
    TextView redpoint;
    /**
     * -1 means nothing is pending; set to 3 or 4 when a login-gated tab was tapped while logged
     * out, read by HY_activity_refresh and never reset.
     */
    int pressKeys=-1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order matters.
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		// Registered here and unregistered in onDestroy, so refresh and finish messages reach this
		// activity for its whole life.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_main);
		jsLocation();
		// The 403 branch in CartList sets this key back to "yes" when it forces a new login.
		MySharedPreference_2.save("isfirst", "false",getApplicationContext());
		StatusBarCompat.init(this, Color.parseColor("#ca1515"));
		initView();
		initAction();
		
	}
	
	/**
	 * Runs after onCreate, so redpoint is already bound; a logged-out user always gets the badge
	 * hidden without a request.
	 */
	protected void onResume(){
		super.onResume();
		if (Tools.isLogin(MainActivity.this)) {
			CartList();
		}else {
			redpoint.setVisibility(View.GONE);
		}
		
	};

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initView() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		layout_1 = (FrameLayout) findViewById(R.id.layout_1);
		layout_2 = (FrameLayout) findViewById(R.id.layout_2);
		layout_3 = (FrameLayout) findViewById(R.id.layout_3);
		layout_4 = (FrameLayout) findViewById(R.id.layout_4);
		
		image_1 = (ImageView) findViewById(R.id.image_1);
		image_2 = (ImageView) findViewById(R.id.image_2);
		image_3 = (ImageView) findViewById(R.id.image_3);
		image_4 = (ImageView) findViewById(R.id.image_4);
		
		text_1 = (TextView) findViewById(R.id.text_1);
		text_2 = (TextView) findViewById(R.id.text_2);
		text_3 = (TextView) findViewById(R.id.text_3);
		text_4 = (TextView) findViewById(R.id.text_4);
		
		text_one = (TextView) findViewById(R.id.text_one);
		redpoint = (TextView) findViewById(R.id.tv_redpoint);
		img_one = (ImageView) findViewById(R.id.img_one);
		
		// The tags "1" to "4" are the keys later passed to setCurrentTabByTag; the first tab added
		// is the one shown at start, matching layout_1 being marked selected below.
		tabHost.addTab(tabHost.newTabSpec("1")
                .setIndicator("1").setContent(
                        new Intent(this, HomePageActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("2")
                .setIndicator("2").setContent(
                        new Intent(this, ClassifyActivity.class)));

        tabHost.addTab(tabHost.newTabSpec("3")
                .setIndicator("3").setContent(
                        new Intent(this, ShopCartActivity.class)));
        
        tabHost.addTab(tabHost.newTabSpec("4")
                .setIndicator("4").setContent(
                        new Intent(this, MyCenterActivity.class)));
     
        setSelected(layout_1);
		setSelected(image_1);
		setSelected(text_1);

		setNoSelected(layout_2);
		setNoSelected(image_2);
		setNoSelected(text_2);

		setNoSelected(layout_3);
		setNoSelected(image_3);
		setNoSelected(text_3);

		setNoSelected(layout_4);
		setNoSelected(image_4);
		setNoSelected(text_4);
		setNoSelected(text_one);

	}
	
	private void initAction() {
		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_3.setOnClickListener(this);
		layout_4.setOnClickListener(this);
		
		img_one.setOnClickListener(this);
		
	}
	
	

	/**
	 * Each branch marks one group selected and clears all others; the img_one branch only changes
	 * highlight and opens the popup, leaving the current tab as it was.
	 */
	@Override
	public void onClick(View v) {
		if (v == layout_1) {
			
			setSelected(layout_1);
			setSelected(image_1);
			setSelected(text_1);

			setNoSelected(layout_2);
			setNoSelected(image_2);
			setNoSelected(text_2);

			setNoSelected(layout_3);
			setNoSelected(image_3);
			setNoSelected(text_3);

			setNoSelected(layout_4);
			setNoSelected(image_4);
			setNoSelected(text_4);
			setNoSelected(text_one);
			tabHost.setCurrentTabByTag("1");
            
		} else if (v == layout_2) {
			
			setSelected(layout_2);
			setSelected(image_2);
			setSelected(text_2);
			
			setNoSelected(layout_1);
			setNoSelected(image_1);
			setNoSelected(text_1);

			setNoSelected(layout_3);
			setNoSelected(image_3);
			setNoSelected(text_3);

			setNoSelected(layout_4);
			setNoSelected(image_4);
			setNoSelected(text_4);
			setNoSelected(text_one);
            tabHost.setCurrentTabByTag("2");

		} else if (v == layout_3) {
			// While logged out the bar highlight and current tab stay unchanged; only the pending
			// tab is recorded for after login.
			if (!Tools.isLogin(MainActivity.this)) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				pressKeys = 3;
			} else {
				MySharedPreference_2.save("isActivity", "false",
						getApplicationContext());
				setSelected(layout_3);
				setSelected(image_3);
				setSelected(text_3);

				setNoSelected(layout_1);
				setNoSelected(image_1);
				setNoSelected(text_1);

				setNoSelected(layout_2);
				setNoSelected(image_2);
				setNoSelected(text_2);

				setNoSelected(layout_4);
				setNoSelected(image_4);
				setNoSelected(text_4);
				setNoSelected(text_one);
				tabHost.setCurrentTabByTag("3");
			}

		} else if (v == layout_4) {
			if (!Tools.isLogin(MainActivity.this)) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, LoginActivity.class);
				startActivity(intent);
				pressKeys = 4;
			} else {
				setSelected(layout_4);
				setSelected(image_4);
				setSelected(text_4);

				setNoSelected(layout_1);
				setNoSelected(image_1);
				setNoSelected(text_1);

				setNoSelected(layout_2);
				setNoSelected(image_2);
				setNoSelected(text_2);

				setNoSelected(layout_3);
				setNoSelected(image_3);
				setNoSelected(text_3);
				setNoSelected(text_one);
				tabHost.setCurrentTabByTag("4");
			}
		}else if (v == img_one) {
			
			setSelected(text_one);
			setNoSelected(layout_1);
			setNoSelected(image_1);
			setNoSelected(text_1);

			setNoSelected(layout_2);
			setNoSelected(image_2);
			setNoSelected(text_2);

			setNoSelected(layout_3);
			setNoSelected(image_3);
			setNoSelected(text_3);

			setNoSelected(layout_4);
			setNoSelected(image_4);
			setNoSelected(text_4);
			pwOne();
		}
	}
	
	// Event
	public void onEventMainThread(PostActivityMessage PostMessage) {

		// Only acts when this class is in the message's target array, and the break after the
		// switch stops at the first match, so repeats in the array do nothing more. Example:
		// targets [HomePageActivity, MainActivity] with type -999 skip index 0 and call
		// HY_activity_refresh at index 1.
		for (int i = 0; i < PostMessage.getClassTypeArray().length; i++) {
			if (PostMessage.getClassTypeArray()[i] != this.getClass()) {
				continue;
			}
			switch (PostMessage.getType()) {
			case -999:
				HY_activity_refresh(PostMessage.getValue());
				break;
			case -888:
				finish();
				break;
			case -777:
				HY_activity_return(PostMessage.getValue());
				break;
			}
			break;
		}

	}

	/**
	 * The map is not read; the tab comes from pressKeys alone, so with pressKeys -1 nothing
	 * changes. text_one's state is not touched here.
	 */
	private void HY_activity_refresh(Map<String, String> value) {
		if (pressKeys ==3) {
			setSelected(layout_3);
			setSelected(image_3);
			setSelected(text_3);

			setNoSelected(layout_1);
			setNoSelected(image_1);
			setNoSelected(text_1);

			setNoSelected(layout_2);
			setNoSelected(image_2);
			setNoSelected(text_2);

			setNoSelected(layout_4);
			setNoSelected(image_4);
			setNoSelected(text_4);
			tabHost.setCurrentTabByTag("3");
		}else if (pressKeys ==4) {
			setSelected(layout_4);
			setSelected(image_4);
			setSelected(text_4);

			setNoSelected(layout_1);
			setNoSelected(image_1);
			setNoSelected(text_1);

			setNoSelected(layout_2);
			setNoSelected(image_2);
			setNoSelected(text_2);

			setNoSelected(layout_3);
			setNoSelected(image_3);
			setNoSelected(text_3);
			tabHost.setCurrentTabByTag("4");
		}
	}
	
	private void HY_activity_return(Map<String, String> value) {

	}
	
	public void setSelected(View view) {
		view.setSelected(true);
	}

	public void setNoSelected(View view) {
		view.setSelected(false);
	}
	/**
	 * Back is consumed on both down and up so the parent never handles it; only the first down
	 * with no repeats counts, so holding the key does not exit.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				openQiutDialog();
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}
	private void openQiutDialog() {
		// Example: press at 10000 ms with mExitTime 0 shows the toast and stores 10000; a press at
		// 11500 is 1500 ms later and finishes, while one at 12500 shows the toast again and
		// restarts the window.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			this.finish();
		}
	}
	public void CartList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams p = new RequestParams();
		// Missing credentials are sent as "-1".
		p.add("memberId", MySharedPreference_2.get("memberId", "-1", getApplicationContext()));
		p.add("token", MySharedPreference_2.get("token", "-1", getApplicationContext()));
		client.get(AppConfig.URL + "scure/cart/list?", p, new AsyncHttpResponseHandler() {
			public void onSuccess(int code, Header[] headers, byte[] body) {
				String ruselt = new String(body);
				try {
					JSONObject json = new JSONObject(ruselt);
					int code_ = json.getInt("code");
					// Codes other than 200 and 403 are ignored without any message.
					switch (code_) {
					case 200:
						JSONObject data = json.getJSONObject("data");
						Gson gson = new Gson();
						Type type = new TypeToken<List<RecordsBin>>() {}.getType();
						List<RecordsBin> records = gson.fromJson(data.getString("records"), type);
						// A null or empty list hides the badge; 1 to 99 records show the count,
						// e.g. 5 shows "5", while 120 shows the ellipsis text.
						if (records != null && records.size() > 0) {
							redpoint.setVisibility(View.VISIBLE);
							if (records.size() > 99) {
								redpoint.setText("···");
							}else {
								redpoint.setText(records.size()+"");
							}
						}else {
							redpoint.setVisibility(View.GONE);
							redpoint.setText("");
						}
						break;
					// Resets each stored login field to "-1", starts login in a cleared new task
					// and finishes this activity so the user cannot return to the tabs.
					case 403:
						Toast.makeText(getApplicationContext(), "用户已禁用，请主动联系客服！", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
						MySharedPreference_2.save("memberId", "-1", getApplicationContext());
						MySharedPreference_2.save("token", "-1", getApplicationContext());
						MySharedPreference_2.save("permission", "-1", getApplicationContext());
						MySharedPreference_2.save("invitationCode", "-1", getApplicationContext());
						MySharedPreference_2.save("nickname", "-1", getApplicationContext());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						MySharedPreference_2.save("isfirst", "yes",getApplicationContext());
						startActivity(intent);
						finish();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后再试！", Toast.LENGTH_SHORT).show();

			}

		});

	}
	public void pwOne() {
		// The popup and its listeners are built once and reused; later calls only show it again.
		if (pw_one == null) {
			View v = LayoutInflater.from(getApplicationContext())
					.inflate(R.layout.popw_one, null);
			// Full-screen and focusable.
			pw_one = new PopupWindow(v, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			pw_one.setBackgroundDrawable(new BitmapDrawable());
			TextView tv_text = (TextView) v.findViewById(R.id.tv_text);
			// The font file is loaded from assets once, when the popup is first built.
			Typeface typeFace = Typeface.createFromAsset(getAssets(),
					"ziti.TTF");
			tv_text.setTypeface(typeFace);
			v.findViewById(R.id.img_del).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							pw_one.dismiss();
						}
					});
			// The three options differ only in the "type" extra, 1, 2 or 3, passed to
			// OneHomeActivity; the popup stays open behind the started screen.
			v.findViewById(R.id.tv_1).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									OneHomeActivity.class);
							intent.putExtra("type", 1);
							startActivity(intent);
						}
					});
			v.findViewById(R.id.tv_2).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									OneHomeActivity.class);
							intent.putExtra("type", 2);
							startActivity(intent);
						}
					});
			v.findViewById(R.id.tv_3).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MainActivity.this,
									OneHomeActivity.class);
							intent.putExtra("type", 3);
							startActivity(intent);
						}
					});
		}
		// layout_1 only supplies the window to attach to; the popup is centred on screen.
		pw_one.showAtLocation(layout_1, Gravity.CENTER, 0, 0);
	}
	//定位
	public void jsLocation() {
		// Fire-and-forget: the result only updates the "locationCity" preference, and failures are
		// silently ignored.
		AsyncHttpClient client = new AsyncHttpClient();
		System.out.println("-----jsLocation----" + AppConfig.LOCATION_URL);
		client.get(AppConfig.LOCATION_URL, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int code, Header[] headers, byte[] body) {
				// The body is a script assignment such as var remote_ip_info =
				// {"province":"A","city":"B"}; dropping the last character and the prefix leaves
				// the JSON object.
				String result = new String(body).substring(0, new String(body).length()-1).replace("var remote_ip_info = ", "");
				System.out.println("----result-----"+result);
				try {
					JSONObject object = new JSONObject(result);
					String province = object.getString("province");
					String city_ = object.getString("city");
					// Joined with no separator, so province "A" and city "B" are stored as "AB".
					String city = province+city_;
					MySharedPreference_2.save("locationCity", city, getApplicationContext());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int  arg0, Header[]  arg1, byte[]  arg2,
					Throwable  arg3) {
				
			}
		});
	}

}
