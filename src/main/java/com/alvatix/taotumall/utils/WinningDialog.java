/*
 * Shows a modal reward popup from the pop_winning layout with two image buttons. iv_bt reports the
 * click to the WinningDialogOnclick passed in and then closes the dialog, while img_del only
 * closes it. Touches outside the popup do not dismiss it.
 */
package com.alvatix.taotumall.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alvatix.taotumall.R;

public class WinningDialog extends Dialog{
	
	ImageView ivDel;
	ImageView iv_bt;
	WinningDialogOnclick onclick;
	WinningDialog dialog;
	
	
	public WinningDialog(Context context) {
		super(context);
	}
	
	public WinningDialog(Context context, int theme) {
		// The theme argument is not used; this constructor applies R.style.myPopupWindow.
		super(context, R.style.myPopupWindow);
	}
	
	public WinningDialog(Activity context, WinningDialogOnclick onclick) {
		super(context, R.style.myPopupWindow);
		this.onclick = onclick;
		dialog = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pop_winning);
		
		setCanceledOnTouchOutside(false);
		
		intview();
	}
	
	private void intview() {
		iv_bt = (ImageView)findViewById(R.id.iv_bt);
		iv_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The callback runs before dismiss, while the dialog is still showing.
				onclick.sureOnClick(arg0);
				dialog.dismiss();
			}
		});
		
		ivDel = (ImageView)findViewById(R.id.img_del);
		ivDel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
}
