/*
 * Draws the on or off background at full size with a thumb at the right or left end, or under the
 * finger while dragging. On release a drag settles by the half the finger is in and a tap flips
 * the state; the listener hears only changes made by touch, since setSwitchState and
 * updateSwitchState change the state silently. The switch isn't drawn until setImageResource
 * supplies the drawables.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：滑块在右边为开，在左边为关；拖动或点击切换，状态变化时回调OnSwitchListener
 */
public class MySlipSwitch extends View {
	private Drawable switchOnBkg;
	private Drawable switchOffBkg;
	private Drawable slipBtn;
	private boolean isSwitchOn = false;
	private boolean isSlipping = false;
	private float downX;
	private float currentX;
	private OnSwitchListener onSwitchListener;

	public MySlipSwitch(Context context) {
		super(context);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param switchOnBkg 开的背景
	 * @param switchOffBkg 关的背景
	 * @param slipBtn 滑块
	 */
	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		this.switchOnBkg = getResources().getDrawable(switchOnBkg);
		this.switchOffBkg = getResources().getDrawable(switchOffBkg);
		this.slipBtn = getResources().getDrawable(slipBtn);
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState) {
		isSwitchOn = switchState;
		invalidate();
	}

	public boolean getSwitchState() {
		return isSwitchOn;
	}

	/**
	 * 改变状态，不回调监听
	 */
	public void updateSwitchState(boolean switchState) {
		setSwitchState(switchState);
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	private static int size(int intrinsic, int fallback) {
		return intrinsic > 0 ? intrinsic : fallback;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for the on background's intrinsic size, or 120 by 60 without one, then lets
		// resolveSize apply the parent's limits.
		int w = switchOnBkg == null ? 120 : size(switchOnBkg.getIntrinsicWidth(), 120);
		int h = switchOnBkg == null ? 60 : size(switchOnBkg.getIntrinsicHeight(), 60);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (switchOnBkg == null) {
			return;
		}
		Drawable bkg = isSwitchOn ? switchOnBkg : switchOffBkg;
		bkg.setBounds(0, 0, getWidth(), getHeight());
		bkg.draw(canvas);
		// The thumb takes its intrinsic width, or the view height, capped at half the width; a
		// 120x60 view with no intrinsic width gets 60.
		int btnW = Math.min(size(slipBtn.getIntrinsicWidth(), getHeight()), getWidth() / 2);
		int left;
		if (isSlipping) {
			// Centered on the finger and clamped inside the view: width 120, thumb 60 and finger
			// at 100 give 60, not 70.
			left = (int) Math.max(0, Math.min(currentX - btnW / 2, getWidth() - btnW));
		} else {
			left = isSwitchOn ? getWidth() - btnW : 0;
		}
		slipBtn.setBounds(left, 0, left + btnW, getHeight());
		slipBtn.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			currentX = downX;
			break;
		case MotionEvent.ACTION_MOVE:
			currentX = event.getX();
			// Only movement beyond 10 pixels from the down point makes a drag; smaller wobble
			// still ends as a tap.
			isSlipping = Math.abs(currentX - downX) > 10;
			break;
		case MotionEvent.ACTION_UP:
			boolean lastState = isSwitchOn;
			if (isSlipping) {
				// Decided by the lift point alone: on at or past the middle.
				isSwitchOn = event.getX() >= getWidth() / 2;
			} else {
				// 点击切换
				isSwitchOn = !isSwitchOn;
			}
			isSlipping = false;
			if (onSwitchListener != null && lastState != isSwitchOn) {
				onSwitchListener.onSwitched(isSwitchOn);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isSlipping = false;
			break;
		}
		invalidate();
		// Returning true claims the whole gesture, so MOVE and UP keep arriving.
		return true;
	}

	public interface OnSwitchListener {
		public void onSwitched(boolean isSwitchOn);
	}
}
