/*
 * Shows a static "about" page scaled to the screen, with a top bar area that closes the activity
 * when tapped.
 */
package com.th.th_kgc_remotecontrol;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;

/****
 * 关于园丁
 *
 */
public class Th_about_KGC extends AbActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 setContentView(R.layout.th_about_kgc_layout);
		 
		 AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.use_about_kgc));
		 
		 RelativeLayout finishRe = (RelativeLayout) findViewById(R.id.finishRe);
		 
		 finishRe.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Th_about_KGC.this.finish();
				}
			});
		 
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the break key finishes the activity here. Back and every other key go to
		// AbActivity's default handling.
		if (keyCode == KeyEvent.KEYCODE_BREAK) {
			Th_about_KGC.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
