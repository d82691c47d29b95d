/*
 * A screen whose only behaviour is to close itself when the back icon is tapped. Each hook it must
 * supply to the base activity is left empty.
 */
package com.alvatix.taotumall.login;

import android.view.View;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class ForgetPsdActivity extends HY_BaseEasyActivity {

	public ForgetPsdActivity(){
		activity = this;
	}

	@Override
	public void HY_initWidgetAction() {

	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {
	
	}
	@OnClick(R.id.iv_back)
	public void backOnClick(View view){
		// Ends this activity, so the screen under it in the back stack shows again.
		finish();
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}
}
