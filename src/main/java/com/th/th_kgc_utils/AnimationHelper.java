/*
 * Builds 300 ms slide-in animations that move a view horizontally from one parent width away to
 * its place: -1 starts beyond the left edge and 1 beyond the right, while Y never moves.
 */
package com.th.th_kgc_utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 页面切换时的滑入动画
 */
public class AnimationHelper {
	private static final int DURATION = 300;

	/**
	 * 从左边滑入
	 */
	public static Animation inFromLeft() {
		return slideIn(-1.0f);
	}

	/**
	 * 从右边滑入
	 */
	public static Animation inFromRight() {
		return slideIn(1.0f);
	}

	private static Animation slideIn(float fromX) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(DURATION);
		return animation;
	}
}
