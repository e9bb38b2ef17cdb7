/*
 * setArgs either stops the ring or starts it at the dot and arms one delayed endCircle; the
 * listener hears false only when that timer fires, never when isSend is false.
 */
package com.th.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 速度滑块发出指令时在圆点处画一圈扩散的圆（MyImageView的动画），
 * 一圈画完后通过CirclStautsListener报告false，滑块才能再次发送指令
 */
public class CirclView extends MyImageView {
	// MyImageView一圈：15次 × 50毫秒
	private static final int CIRCLE_TIME = 750;
	private CirclStautsListener stautsListener;
	private final Runnable endCircle = new Runnable() {
		@Override
		public void run() {
			stop();
			if (stautsListener != null) {
				stautsListener.ChanceListener(false);
			}
		}
	};

	public CirclView(Context context) {
		super(context);
	}

	public CirclView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isSend 是否发送了指令
	 * @param radius 圆点半径
	 * @param x 圆点中心的x
	 * @param y 滑块在窗口中的y
	 */
	public void setArgs(boolean isSend, float radius, int x, int y) {
		// Removing any pending end first makes a new send restart the full period, and a stop
		// leaves no late report.
		removeCallbacks(endCircle);
		if (!isSend) {
			stop();
			return;
		}
		int[] location = new int[2];
		getLocationInWindow(location);
		// Turns the slider's window y into this view's own y plus the radius: y 300, view top 100,
		// radius 20 gives 220.
		start(y - location[1] + (int) radius, x, (int) radius);
		postDelayed(endCircle, CIRCLE_TIME);
	}

	public void setCirclStautsListener(CirclStautsListener listener) {
		this.stautsListener = listener;
	}

	public interface CirclStautsListener {
		public void ChanceListener(boolean circstatus);
	}
}
