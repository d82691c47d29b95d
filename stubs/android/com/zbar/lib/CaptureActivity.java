/* Stand-in for the ZBar camera QR scanner screen (com.zbar.lib.CaptureActivity): there is no camera here, the
 * screen only says so and is closed with back. */
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setTextSize(18);
		text.setText("扫一扫（无摄像头）");
		setContentView(text);
	}
}
