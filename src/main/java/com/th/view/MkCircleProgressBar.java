/*
 * Draws from the current max and progress on each redraw; both setters use postInvalidate, so
 * other threads may call them.
 */
package com.th.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按 progress/max 画出已走过的弧
 */
public class MkCircleProgressBar extends View {
	private int max;
	private int progress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public MkCircleProgressBar(Context context) {
		super(context);
	}

	public MkCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Stroke scales with the smaller side, with a 4 px floor, and the oval is inset by half of
		// it so the ring stays inside: a 150x150 view gives stroke 10 and an oval from 5 to 145.
		float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 15f);
		oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.parseColor("#DCDCDC"));
		canvas.drawArc(oval, 0, 360, false, paint);
		if (max > 0) {
			paint.setColor(Color.parseColor("#00AAEE"));
			// Starts at the top and sweeps clockwise, and progress above max is capped at a full
			// circle: 30 of 120 sweeps 90 degrees.
			canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, paint);
		}
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}
}
