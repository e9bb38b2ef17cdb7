/*
 * Full-screen text view, built in code, that shows a push notification's title and alert text
 * taken from the JPush extras of the launching intent; without extras the placeholder text stays.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

public class TestActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Th_Application.getInstance().addActivity(this);
		
		TextView tv = new TextView(this);
		tv.setText("用户自定义打开的Activity");
		Intent intent = getIntent();
		if (null != intent) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				String content = bundle.getString(JPushInterface.EXTRA_ALERT);		
				
				// A key missing from the bundle reads as null, so the text shows the word null in
				// its place.
				tv.setText( "主题: " +title + "  " + "消息内容: " + content);
			}
			
		}
		addContentView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
	}
	
}
