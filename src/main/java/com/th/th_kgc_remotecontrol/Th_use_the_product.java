/*
 * About page: shows a layout scaled to the screen, and its back row finishes the activity.
 */
package com.th.th_kgc_remotecontrol;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;

/**
 * 关于米刻
 * 
 */
public class Th_use_the_product extends AbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.th_use_the_product_layout);
		
		//自定义屏幕管理类,根据屏幕大小缩放界面
		AbViewUtil.scaleContentView((RelativeLayout)findViewById(R.id.use_the_product));
		//返回按键点击事件
		RelativeLayout finishRe = (RelativeLayout)findViewById(R.id.finishRe);
		finishRe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Th_use_the_product.this.finish();
			}
		});
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The break key finishes the screen, but the event still goes on to default handling.
		if (keyCode == KeyEvent.KEYCODE_BREAK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
