/*
 * Expanding-circle animation. start() sets the centre and a visibility threshold, then a handler
 * message fires every 50 ms: each tick grows the radius by 15, lowers the alpha by 15 and redraws
 * a filled #00AAEE circle once the radius reaches minRadius. When the alpha reaches 0, the radius
 * and alpha reset and the ripple repeats until stop() clears isCirc.
 */
package com.th.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class MyImageView extends View {
	Paint paint;
	float radius;
	int yDown ;
	int xDown ;
	float width;
	private boolean isCirc = true;
	private static final int MAX_ALPHA = 255;
	int alpha = MAX_ALPHA;
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	public MyImageView(Context context) {
		super(context);
		initPaint();
	}
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		System.out.println(xDown+"进入画圆"+radius+yDown);
		// Nothing is drawn until the growing radius reaches minRadius, so small circles stay
		// hidden at the start.
		if(radius>= minRadius){
			canvas.drawCircle(xDown, yDown, radius, paint);
		}
		// Called on every draw so the ripple stays above sibling views.
		bringToFront();
		super.onDraw(canvas);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				flushState();
				invalidate();
				if (isCirc) {
					// 50毫秒后开始执行下一次重绘，形成动画效果
					handler.sendEmptyMessageDelayed(0, 50);
				}
				break;
			}
		}
	};
	private void flushState(){
		if(isCirc){
			if(alpha != 0){
				
				// From 225, alpha falls by 15 per tick and hits 0 after 15 ticks, when the radius
				// is 225. The next tick resets, so one cycle takes about 800 ms.
				radius += 15f;
				alpha = alpha-15;
				if(alpha<0){
					alpha = 0;
				}
				width = radius/4;
				paint.setAlpha(alpha);
				paint.setStrokeWidth(width);
			}else{
				// The restart alpha is 225, the same value start() uses, not MAX_ALPHA.
				alpha = 225;
				radius = 0.0f;
				isCirc = true;
			}
		}
		
	}
	public int minRadius = 0;
	private void initPaint(){
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(alpha);
		paint.setColor(Color.parseColor("#00AAEE"));
	}
	/**
	 * The arguments come y first, then x; radius becomes the minimum drawn radius, not a starting
	 * size.
	 */
	public void start(int yDown,int xDown,int radius){
		this.radius = 0.0f;
		this.minRadius = radius;
		alpha = 225;
		this.yDown = yDown;
		this.xDown = xDown;
		isCirc = true;
		invalidate();
		// Clearing pending ticks stops repeated start calls from running two timer chains that
		// would grow the circle twice as fast.
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}
	public void stop(){
		radius = 0.0f;
		minRadius = 0;
		alpha = 0;
		this.yDown = 0;
		this.xDown = 0;
		// With isCirc false, flushState does nothing and the handler stops rescheduling. Since
		// minRadius is 0 and radius is 0, the last invalidate draws a zero-radius circle.
		isCirc = false;
		invalidate();
	}
}
