/*
 * A small dot that adds itself, hidden, to a target layout's right edge; show and hide only change
 * its visibility.
 */
package com.th.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 红点提示：放在目标布局的右侧，show()显示，hide()隐藏
 */
public class BadgeView extends View {

	public BadgeView(Context context, View target) {
		super(context);
		// The target must be a ViewGroup, and these rules place the dot only inside a
		// RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = 60;
		setVisibility(View.GONE);
		((ViewGroup) target).addView(this, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 大小取背景图的大小
		int w = getBackground() == null ? 0 : getBackground().getIntrinsicWidth();
		int h = getBackground() == null ? 0 : getBackground().getIntrinsicHeight();
		// A 16 px floor applies: no background gives 16x16, and a 10x24 image gives 16x24.
		setMeasuredDimension(Math.max(w, 16), Math.max(h, 16));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
