/*
 * Abstract base for support-library fragments that fixes the view creation order. onCreateView
 * inflates HY_R_layout_id and calls HY_initLayout (which runs HY_initLayoutParams). It then
 * injects annotated views into this fragment, runs HY_initWidgetAction, and calls HY_init or the
 * no-network handler depending on connectivity. The mStart* helpers gate targets on a
 * HY_request_login field declared by the target class, and onResume and onPause report the page to
 * the analytics agent.
 */
package com.alvatix.taotumall.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alvatix.taotumall.utils.Tools;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

/**
 * 基类 Fragment
 */
public abstract class HY_BaseEasyFragment extends Fragment {
	/**
	 * Inflated in onCreateView, so it must be set before that runs.
	 */
	public int HY_R_layout_id;
	/**
	 * Never assigned here and used only as the context of outgoing intents, so a subclass must set
	 * it before calling the mStart* helpers.
	 */
	public Activity activity;
	public boolean HY_request_login = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root element's layout_ attributes are not turned into
		// layout parameters at this point.
		View view = inflater.inflate(HY_R_layout_id, null);
		// Runs before injection, so annotated view fields are still unset inside
		// HY_initLayoutParams; HY_initWidgetAction and later calls can use them.
		HY_initLayout();
		// 注入注解的控件
		ViewUtils.inject(this, view);
		HY_initWidgetAction();
		if (HY_isNetWork()) {
			HY_activity_to_do();
		} else {
			HY_no_network_todo();
		}
		Log.w("onCreate",
				"Setting the HY_activity_is_begin is false,sign this activity is not begin");
		return view;
	}

	/**
	 * ui初创建时，布局加载
	 */
	public void HY_initLayout() {
		// 初始化该布局的参数 width height 、标题、提示框、背景图层等
		Log.v("HY_initLayout", "this is begin layout");
		HY_initLayoutParams();
	}

	public abstract void HY_initLayoutParams();

	protected boolean HY_isNetWork() {
		// Relies on getActivity, so the fragment must be attached, as it is during onCreateView.
		return Tools.isNetworkAvailable(getActivity().getApplicationContext());
	}

	public void HY_activity_to_do() {
		Log.v("HY_activity_to_do", "this activity is in the main todo");
		HY_init();
	}

	protected abstract void HY_init();

	public abstract void HY_initWidgetAction();

	public boolean HY_is_login() {
		return false;
	};

	public void HY_not_login_todo() {

	}

	public void HY_no_network_todo() {
		Toast.makeText(getActivity().getApplicationContext(), "网络无连接，请检查！",
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every fragment on this base reports under the same page name, and onPause ends it with
		// that same name, so the two calls stay paired.
		MobclickAgent.onPageStart("MainScreen"); //统计页面("MainScreen"为页面名称，可自定义)
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * HY_is_login is false by default, so a target whose own static HY_request_login is true goes
	 * to HY_not_login_todo instead.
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

	public void mStartActivityForResult(Class<?> intentActivity, int result,
			Bundle bundle) {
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
		// Only an accessible static HY_request_login declared on the target class itself can yield
		// true; an instance field makes getBoolean throw, which is logged, and false is returned.
		Field fields[] = intentActivity.getDeclaredFields();
		boolean f_value = false;
		for (Field f : fields)
			if ("HY_request_login".equals(f.getName())) {
				try {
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
