/*
 * Shows the screen that DuoBBXCActivity opens when a recharge payment succeeds or is still being
 * confirmed. It titles itself 充值 (recharge), hides the right header icon and closes when the left
 * header icon is tapped. The base activity's init, layout, refresh and return hooks are left
 * empty.
 */
package com.alvatix.taotumall.one.five;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * 充值
 *
 */
public class ChongZhiSuccessActivity extends HY_BaseEasyActivity{
	@ViewInject(R.id.img_right)    private ImageView img_right;
	@ViewInject(R.id.tv_title)    private TextView tv_title;
	@ViewInject(R.id.img_pic)   private ImageView img_pic;
	@ViewInject(R.id.tv_content)   private TextView tv_content;
	@ViewInject(R.id.tv_type)   private TextView tv_type;
	
	/**
	 * Hands the base activity a reference to this instance and the layout it should inflate.
	 */
	public ChongZhiSuccessActivity(){
		activity=this;
		HY_R_layout_id=R.layout.activity_chongzhisuccess;
	}
	@Override
	public void HY_initWidgetAction() {
		tv_title.setText("充值");
		img_right.setVisibility(View.GONE);	
	}

	@Override
	public void HY_initLayoutParams() {
		
	}

	@Override
	protected void HY_init() {
		
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {}

	@Override
	protected void HY_activity_return(Map<String, String> value) {}
	
	@OnClick(R.id.img_left)
	public void onClick(View v) {
		finish();
	}
	
	
}
