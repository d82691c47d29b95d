/*
 * Abstract base for support-library activities with the same event messaging, loading counter and
 * login-gated start helpers as the plain activity base, plus status bar coloring and analytics.
 * onCreate hides the title and registers with EventBus. It then sets AppTheme and the layout, and
 * colors the status bar when hasBar is true. Next it runs HY_initLayout, injects annotated views,
 * and runs HY_initWidgetAction followed by HY_init or the no-network handler. Last, it joins
 * MyActivityManager. onResume and onPause report the session to MobclickAgent.
 */
package com.alvatix.taotumall.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.alvatix.myviewlib.loading.CircularProgressDialog;
import com.alvatix.taotumall.R;
import com.alvatix.taotumall.bean.base.PostActivityMessage;
import com.alvatix.taotumall.utils.MyActivityManager;
import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 将系统Activity进行了封装，使之简便
 *
 */

public abstract class HY_BaseEasyFragmentActivity extends FragmentActivity {
	/**
	 * onEventMainThread matches the literals -999, -888 and -777 rather than these fields, so the
	 * two must be kept equal by hand.
	 */
	public static int ACTIVITY_REFRESH = -999;
	public static int ACTIVITY_FINISH = -888;
	public static int ACTIVITY_RETURN = -777;
	public static int BAR_FILL = -99;
	public static int BAR_NO = -88;
	/**
	 * Read by setContentView in onCreate and again in HY_initLayout, so a subclass must set it
	 * before super.onCreate.
	 */
	public int HY_R_layout_id;
	/**
	 * Never assigned here, yet onCreate passes it to the dialog, StatusBarCompat and view
	 * injection, so a subclass sets it before super.onCreate.
	 */
	public Activity activity;
	public CircularProgressDialog loadingDialog;
	/**
	 * Outstanding showLoading calls; the shared dialog closes only when the last one is dismissed.
	 */
	int totalDialog = 0;
	public boolean HY_request_login = false;
	public boolean hasBar = true;
	public int barStyle = BAR_FILL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("HY_Base_onCreate", "this activity is in the base onCreate");
		// Must precede any setContentView call, because window features cannot be requested once
		// content exists.
		this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// 默认为竖向显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 初始化加载框
		loadingDialog = new CircularProgressDialog(activity);
		// 沉寂式bar
		this.setTheme(R.style.AppTheme);
		this.setContentView(HY_R_layout_id);
		// barStyle matters only when hasBar is true: BAR_FILL picks the two-argument init, and any
		// other value picks the call with StatusBarCompat.Style.FILL.
		if (hasBar) {
			if (barStyle == BAR_FILL)
				StatusBarCompat.init(activity, Color.parseColor("#000000"));
			else
				StatusBarCompat.init(activity, Color.parseColor("#000000"), StatusBarCompat.Style.FILL);
		}
		// 初始化加载框
		loadingDialog = new CircularProgressDialog(activity);
		// Runs after the status bar setup and before view injection, so HY_initLayoutParams cannot
		// use annotated fields yet.
		HY_initLayout();
		// 注入注解的控件
		ViewUtils.inject(activity);
		HY_initWidgetAction();
		if (HY_isNetWork()) {
			HY_activity_to_do();
		} else {
			HY_no_network_todo();
		}
		MyActivityManager.getInstance().addActivity(this);
		Log.w("onCreate", "Setting the HY_activity_is_begin is false,sign this activity is not begin");
	}

	/**
	 * ui初创建时，布局加载
	 */
	public void HY_initLayout() {
		// 初始化该布局的参数 width height 、标题、提示框、背景图层等
		Log.v("HY_initLayout", "this is begin layout");
		// Inflates the same layout again and replaces the content view set in onCreate; the
		// injection that follows binds to this new view tree.
		setContentView(HY_R_layout_id);
		HY_initLayoutParams();
	}

	public abstract void HY_initLayoutParams();

	public abstract void HY_initWidgetAction();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	protected boolean HY_isNetWork() {
		return Tools.isNetworkAvailable(getApplicationContext());
	}

	public void HY_activity_to_do() {
		Log.v("HY_activity_to_do", "this activity is in the main todo");
		HY_init();
	}

	protected abstract void HY_init();

	public boolean HY_is_login() {
		return false;
	};

	public void HY_not_login_todo() {

	}

	public void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLoading() {
		// Only the first outstanding call shows the dialog and sets its color.
		totalDialog++;
		if (!loadingDialog.isShowing()){
			loadingDialog.show();
			loadingDialog.setColor("#C30D23");
		}
			

	}

	public void dismissLoading() {

		// Example: with a count of 2 the dialog stays and the count drops to 1; the next call sees
		// 1, dismisses it and leaves 0.
		if (totalDialog <= 1)
			if (loadingDialog.isShowing())
				loadingDialog.dismiss();
		totalDialog--;
	}

	/**
	 * EventBus回传数据
	 * 
	 * @param recpMessage
	 */
	public void onEventMainThread(PostActivityMessage recpMessage) {
		// Reacts only when its exact runtime class is listed; unhandled type codes are ignored.
		for (int i = 0; i < recpMessage.getClassTypeArray().length; i++)
			if (recpMessage.getClassTypeArray()[i] == activity.getClass()) {
				switch (recpMessage.getType()) {
				case -999:
					HY_activity_refresh(recpMessage.getValue());
					break;
				case -888:
					finish();
					break;
				case -777:
					HY_activity_return(recpMessage.getValue());
					break;
				}
				// Stops at the first match, so a duplicated class is handled once.
				break;
			}
	}

	/**
	 * Goes to every registered subscriber; each receiver filters by its own class.
	 */
	public void postActivity(Class<?> classType[], int action, Map<String, String> value) {
		EventBus event = EventBus.getDefault();
		PostActivityMessage postMsg = new PostActivityMessage(classType, action, value);
		event.post(postMsg);
	}

	protected abstract void HY_activity_refresh(Map<String, String> value);

	protected abstract void HY_activity_return(Map<String, String> value);

	public void HY_no_network_todo() {
		Toast.makeText(getApplicationContext(), "网络无连接，请检查！", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		MyActivityManager.getInstance().removeActivity(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics session resumes here and pauses in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		// Removal happens on finish as well as in onDestroy, so either path takes the activity out
		// of the manager.
		MyActivityManager.getInstance().removeActivity(this);
		super.finish();
	}

	/**
	 * Opens the target only if it needs no login or HY_is_login is true; otherwise
	 * HY_not_login_todo runs. The other start helpers use the same gate.
	 */
	public void mStartActivity(Class<?> intentActivity, Bundle bundle) {
		// 判断有没有需要登录的标志位
		if (getIsRequireLogin(intentActivity) && !HY_is_login()) {
			HY_not_login_todo();
		} else {
			Intent intent = new Intent(activity, intentActivity);
			intent.putExtras(bundle);
			super.startActivity(intent);
		}
	}

	public void mStartActivity(Class<?> intentActivity) {
		if (getIsRequireLogin(intentActivity) && !HY_is_login()) {
			HY_not_login_todo();
		} else {
			Intent intent = new Intent(activity, intentActivity);
			super.startActivity(intent);
		}

	}

	public void mStartActivityForResult(Class<?> intentActivity, int result) {
		if (getIsRequireLogin(intentActivity) && !HY_is_login()) {
			HY_not_login_todo();
		} else {
			Intent intent = new Intent(activity, intentActivity);
			super.startActivityForResult(intent, result);
		}
	}

	public void mStartActivityForResult(Class<?> intentActivity, int result, Bundle bundle) {
		if (getIsRequireLogin(intentActivity) && !HY_is_login()) {
			HY_not_login_todo();
		} else {
			Intent intent = new Intent(activity, intentActivity);
			intent.putExtras(bundle);
			super.startActivityForResult(intent, result);
		}
	}

	/**
	 * 查找 Activity 中是否含有需要登录的标志位
	 */
	boolean getIsRequireLogin(Class<?> intentActivity) {
		Field fields[] = intentActivity.getDeclaredFields();
		boolean f_value = false;
		for (Field f : fields)
			if ("HY_request_login".equals(f.getName())) {
				try {
					// The String argument is ignored only for a static field; an instance field
					// throws IllegalArgumentException, which is logged, leaving the result false.
					f_value = f.getBoolean(f.getName());
					return f_value;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		return f_value;
	}
}
