/*
 * Builds a title-less dialog whose only content is an indeterminate spinning ProgressBar on a
 * transparent window, so just the spinner shows; touching outside does not dismiss it, and its
 * tint can be changed after construction.
 */
package com.alvatix.myviewlib.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/** 加载框：透明背景上的一个转圈进度条 */
public class CircularProgressDialog extends Dialog {

	private final ProgressBar progress;

	public CircularProgressDialog(Context context) {
		super(context);
		// Must come before setContentView, otherwise Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		setContentView(progress);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}

	/** 进度条颜色，如 "#C30D23" */
	public void setColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse;
		// setIndeterminateTintList needs API 21 or later.
		progress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(color)));
	}
}
