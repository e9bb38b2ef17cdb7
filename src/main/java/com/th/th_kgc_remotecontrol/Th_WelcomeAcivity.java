/*
 * Builds three guide pages from parallel image and text arrays, each inflated from the same
 * layout, and shows them in a ViewPager. Only the last page shows the start button, which stores
 * iswelcome="y" in the "config" preferences, opens the login screen and closes this one.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.th_kgc_adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 欢迎界面：初次安装后显示的引导页，最后一页点击进入登录界面
 */
public class Th_WelcomeAcivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_welcome_view);
		Th_Application.getInstance().addActivity(this);
		// Both arrays have to stay the same length, because the loop runs over images and indexes
		// texts with the same i.
		int[] images = {R.drawable.welcome_page1, R.drawable.welcome_page2, R.drawable.welcome_page3};
		String[] texts = {"手机连接按摩椅,随时随地遥控", "多种按摩程序,想按哪里选哪里", "发现更多按摩小知识"};
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < images.length; i++) {
			View page = getLayoutInflater().inflate(R.layout.th_welcome_content_view, null);
			AbViewUtil.scaleContentView((RelativeLayout) page.findViewById(R.id.welcomeRe));
			((ImageView) page.findViewById(R.id.imageView1)).setImageResource(images[i]);
			((TextView) page.findViewById(R.id.textView1)).setText(texts[i]);
			views.add(page);
		}
		// 最后一页显示开始按钮
		Button start_btn = (Button) views.get(views.size() - 1).findViewById(R.id.start_btn);
		start_btn.setVisibility(View.VISIBLE);
		start_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录已看过欢迎页,下次启动不再显示
				SharedPreferences.Editor edit = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
				edit.putString("iswelcome", "y");
				// commit writes synchronously, so the flag is stored before the login screen
				// starts.
				edit.commit();
				startActivity(new Intent(Th_WelcomeAcivity.this, Th_LoginActivity.class));
				finish();
			}
		});
		ViewPager guide_view_pager = (ViewPager) findViewById(R.id.guide_view_pager);
		guide_view_pager.setAdapter(new ViewPagerAdapter(views));
	}
}
