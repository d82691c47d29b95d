/*
 * Receives the confirm-button click from WinningDialog before it closes.
 */
package com.alvatix.taotumall.utils;

import android.view.View;

public interface WinningDialogOnclick {
	
	void sureOnClick(View view);

}
