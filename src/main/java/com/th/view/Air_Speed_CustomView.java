/*
 * Horizontal slider that draws a grey line with a dot bitmap labelled by the status text. A drag
 * moves the dot, and once it passes 70% of widthPixels (right) or 30% left of centre,
 * OnSendZLListener.OnChange is called with 1 or -1 plus a position and radius. isCircl then
 * latches, so no further callback fires until the caller resets it with setisCircl(false).
 * Releasing or cancelling the touch returns the dot to the middle.
 */
package com.th.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ab.util.AbViewUtil;
import com.th.th_kgc_remotecontrol.R;

public class Air_Speed_CustomView extends View implements View.OnTouchListener{
	protected static final int FLUSH_ALL = -1;
	private Paint linePaint;
	public Context context;
	private Paint textPaint;
	private boolean isSlide = false;
	private int scale;
	private Bitmap dian_press;
	private float move_X;
	private int widthPixels;
	private boolean isCirc = false;
	private boolean isCircl = false;
	private OnSendZLListener sendZLListener;
	/**
	 * Text drawn over the dot; setStatus replaces it and redraws.
	 */
	private String status = "0";
	public Air_Speed_CustomView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	public Air_Speed_CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	public Air_Speed_CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		this.context = context;
		init();
	}
	
	 @SuppressLint("ResourceAsColor")
	public void init(){
		 linePaint = new Paint();
		 linePaint.setColor(Color.parseColor("#dcdcdc"));
		 linePaint.setAntiAlias(true);
		 linePaint.setStrokeWidth(2f);
		 
		 DisplayMetrics dm = getResources().getDisplayMetrics();
		 widthPixels = dm.widthPixels;
		 // widthPixels is the screen width minus 100 and serves as the line's right end: a
		 // 1080-pixel screen gives a line from x=100 to x=980.
		 widthPixels = widthPixels-100;
		 scale = AbViewUtil.scale(context, 50);
		 System.out.println(scale+"--scale");
		 textPaint = new Paint();
		 textPaint.setColor(Color.parseColor("#dcdcdc"));
		 AbViewUtil.setTextSize(context, textPaint, 30);
		 //实心小圆
		 dian_press = BitmapFactory.decodeResource(getResources(),R.drawable.dian_press);
		 System.out.println(widthPixels+"----"+dian_press.getWidth());
		 setOnTouchListener(this);
	 }
	 @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//气压线
		canvas.drawLine(100, scale, widthPixels, scale, linePaint);
		Paint paint = new Paint();
		float xDian = 0.0f;
		if(isSlide){
			// With widthPixels 980 and a 40-pixel dot, this threshold is 920. ACTION_MOVE accepts
			// x up to 970, so positions from 920 to 970 snap the dot back to 470.
			if(move_X>widthPixels-100+dian_press.getWidth()){
				move_X = widthPixels/2-dian_press.getWidth()/2;
				xDian = move_X;
			}else if(move_X<dian_press.getWidth()/2+100){
				xDian = move_X;
			}else{
				xDian = move_X;
			}
		}else{
			// When not dragging, the dot is placed at (widthPixels-100)/2 plus half the dot width,
			// which is 460 in the example above.
			xDian = (widthPixels-100)/2+dian_press.getWidth()/2;
		}
		// An x of exactly 0 is treated as unset and replaced by the centre position.
		if(xDian==0||xDian==0.0){
			xDian = widthPixels/2-dian_press.getWidth()/2;
		}
		canvas.drawBitmap(dian_press, xDian, AbViewUtil.scale(context, 13), paint);
		// The text is roughly centred on the dot: horizontally from the dot's middle minus a third
		// of the text size, vertically on its half-height shifted by the same top offset used for
		// the bitmap.
		canvas.drawText(status, xDian+dian_press.getWidth()/2-textPaint.getTextSize()/3+3, dian_press.getHeight()/2+textPaint.getTextSize()/3+AbViewUtil.scale(context, 13), textPaint);
	}
	 float mLastMotionX, mLastMotionY;
	 public long lastDownTime;
	 public boolean mIsLongPressed;
	 public int top;
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 当屏幕检测到第一个触点按下之后就会触发到这个事件。
			mLastMotionX = e.getX();
			mLastMotionY = e.getY();
			lastDownTime = e.getDownTime();
			isSlide = false;
			mIsLongPressed = true;
			// Returning true on down is what makes the view receive the later move and up events.
			return true;
		case MotionEvent.ACTION_MOVE:
			isSlide = true;
			// Touches right of widthPixels-50 plus the dot width are ignored and keep the last
			// position.
			if (e.getX() < widthPixels - 50+ dian_press.getWidth()) {
				move_X = e.getX();
				//绿色位置
				if(move_X > widthPixels*0.7){
					//开始走绿色圆点圆点圆点
					if(!isCircl){
						isCircl = true;
						System.out.println("进入发送指令");
						//发送指令
						if(move_X > widthPixels*0.7){
							//正
							float radius = dian_press.getHeight()/2;
							// The listener must be set through setZLListenter before a drag
							// reaches either trigger, since it is called without a null check. The
							// y passed is the touch y minus the dot height plus 10.
							sendZLListener.OnChange(isCircl,radius,(int)move_X+dian_press.getWidth()/2,(int)e.getY()-dian_press.getHeight()+10,1);
						}
					}
				}
				
				// 黄色
				if(move_X < (widthPixels-100)/2+dian_press.getWidth()/2 && move_X < widthPixels*0.3 && !isCircl){
					isCircl = true;
					float radius = dian_press.getHeight()/2;
					//负
					sendZLListener.OnChange(isCircl,radius,(int)move_X+dian_press.getWidth()/2,top,-1);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL 表示事件异常。
			isSlide = false;
			// move_X is reset, but with isSlide false onDraw uses its own centre formula.
			move_X = widthPixels / 2 - dian_press.getWidth() / 2;
			break;
		case MotionEvent.ACTION_UP:
			// 表示最后一个触点动作
			isSlide = false;
			move_X = widthPixels / 2 - dian_press.getWidth() / 2;
			break;
		}
		// Every event, including ignored moves, redraws the view.
		invalidate();
		return true;
	}
	public void setStatus(String status){
		this.status = status;
		invalidate();
	}

	/**
	 * Passing false re-arms both triggers for the next drag.
	 */
	public void setisCircl(boolean isCircl){
		this.isCircl = isCircl;
	}
	public void setZLListenter(OnSendZLListener listener){
		this.sendZLListener = listener;
	}
	public interface OnSendZLListener{
		public void OnChange(boolean isCircl,float radius,int x,int y,int ZL);
	}
	@Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Records the view's y offset in the window; the left-trigger callback uses it. It stays 0
        // until the window first gains focus.
        super.onWindowFocusChanged(hasWindowFocus);
        int[] location = new int[2];
        getLocationInWindow(location);//获取在当前窗口内的绝对坐标
        int left = location[0];
        top = location[1];//控件距离窗口顶部的距离
    }
}
