/*
 * Lets the user pick Alipay or bank card as the withdrawal method and enter an amount. It then
 * opens the matching form and passes the amount in a bundle under "money". The balance received as
 * "elecCurrency" and the amount entered must both be at least 600 before either form opens.
 */
package com.alvatix.taotumall.mycenter.tixian;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvatix.taotumall.R;
import com.alvatix.taotumall.base.HY_BaseEasyActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

public class TiXianActivity extends HY_BaseEasyActivity
{
	@ViewInject(R.id.img_bank) private ImageView img_bank;
	@ViewInject(R.id.img_zfb) private ImageView img_zfb;
	
	@ViewInject(R.id.et_money) private EditText et_money;
	
	@ViewInject(R.id.tv_qiti) private TextView tv_qiti;
	@ViewInject(R.id.tv_allow) private TextView tv_allow;
	
	String elecCurrency = "";
	
	/**
	 * 1 means Alipay, which is the default, and 2 means bank card; the icons are swapped to match
	 * whenever it changes.
	 */
	private int type = 1;
	
	Bundle bundle = new Bundle();
	
	public TiXianActivity()
	{
		activity = this;
		HY_R_layout_id = R.layout.activity_tixian;
	}

	@Override
	protected void HY_init() 
	{
		elecCurrency = getIntent().getStringExtra("elecCurrency");
		tv_allow.setText(elecCurrency);
	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {
		
	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {
		
	}

	@Override
	public void HY_initWidgetAction() {
		
	}
	
	@Override
	public void HY_initLayoutParams() {
		
	}
	
	@OnClick({R.id.tv_ok,R.id.lay_zhifubao,R.id.lay_bank})
	public void onClick(View view)
	{
		// Runs on every click, so the bundle holds the current text by the time tv_ok starts the
		// next screen.
		bundle.putString("money", et_money.getText().toString() + "");
		
		switch (view.getId()) 
		{
		case R.id.lay_zhifubao:
			
			type = 1;
			img_bank.setImageResource(R.drawable.icon_weigouxua);
			img_zfb.setImageResource(R.drawable.iconfont_gouxuan);
			
			break;

		case R.id.lay_bank:
			
			type = 2;
			img_bank.setImageResource(R.drawable.iconfont_gouxuan);
			img_zfb.setImageResource(R.drawable.icon_weigouxua);
			
			break;
			
		case R.id.tv_ok:
			
			// The balance string comes straight from the intent. For example, a balance of 599.9
			// stops here even when the amount entered is valid.
			if (Float.parseFloat(elecCurrency) < 600) 
			{
				showToast("提现的电子币没有达到上限！");
				return ;
			}
			
			// 金额为空或无法解析时按未达起提额处理
			float money;
			try 
			{
				money = Float.parseFloat(et_money.getText().toString());
			} catch (NumberFormatException e) 
			{
				money = 0;
			}
			
			// Example: "599.5" is rejected and "600" passes.
			if (money < 600) 
			{
				showToast("600起提！");
				return ;
			}
			
			if (type == 1) 
			{
				mStartActivity(ZhiFuBaoActivity.class, bundle);
			}else 
			{
				mStartActivity(BankActivity.class, bundle);
			}
			break;

		default:
			break;
		}
	}

	
}
