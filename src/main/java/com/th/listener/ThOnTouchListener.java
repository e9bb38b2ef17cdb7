/*
 * Callback that passes a raw Android MotionEvent on to touch handling.
 */
package com.th.listener;

import android.view.MotionEvent;

public interface ThOnTouchListener {
	
	public void onTouch(MotionEvent event); 
}
