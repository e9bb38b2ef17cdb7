/*
 * Shows a two-page swipeable voice-control guide. Both pages are inflated from the same layout and
 * scaled with AbViewUtil, and the second page then gets its own picture and caption. The pages go
 * into a ViewPagerAdapter, and a page-change listener keeps the two dot indicators in step with
 * the selected page.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.th_kgc_adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 
 * 语音控制指南界面
 *
 */
public class Mk_IatGuideActivity extends Activity {
	private ViewPager iat_Guide_ViewPage;
	private ImageView guid_point_one;
	private ImageView guid_point_two;
	/**
	 * Only index 1 is read, for the second page's picture; the first page keeps whatever image its
	 * layout defines.
	 */
	private final int[] images = {R.drawable.mk_iatguide_phone, R.drawable.mk_iatguide_speak};
	private ArrayList<View> mViews;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mk_iat_guide_layout);
		AbViewUtil.scaleContentView((LinearLayout) findViewById(R.id.mk_iat_guideLinear));
		initView();
		super.onCreate(savedInstanceState);
	}
	private void initView() {
		guid_point_one = (ImageView) findViewById(R.id.guid_point_one);
		guid_point_two = (ImageView) findViewById(R.id.guid_point_two);
		mViews = new ArrayList<View>();
		iat_Guide_ViewPage = (ViewPager) findViewById(R.id.Iat_Guide_ViewPage);
		// Inflated with no parent, so the ViewPagerAdapter can attach the page to the pager later.
		View mviewOne = getLayoutInflater().inflate(R.layout.mk_iat_guide_one, null);
		AbViewUtil.scaleContentView((LinearLayout)mviewOne.findViewById(R.id.mk_iat_guide_oneRe));
		mViews.add(mviewOne);
		// The same layout is inflated a second time to get a separate view tree, whose image and
		// caption are then overwritten below.
		View mviewTwo = getLayoutInflater().inflate(R.layout.mk_iat_guide_one, null);
		AbViewUtil.scaleContentView((LinearLayout)mviewTwo.findViewById(R.id.mk_iat_guide_oneRe));
		ImageView guide_iv = (ImageView)mviewTwo.findViewById(R.id.guide_iv);
		TextView guide_tv = (TextView) mviewTwo.findViewById(R.id.guide_tv);
		guide_tv.setText("想按哪里就是说,智能帮你挑选按摩程序");
		guide_iv.setImageResource(images[1]);
		mViews.add(mviewTwo);
		ViewPagerAdapter adapter = new ViewPagerAdapter(mViews);
		iat_Guide_ViewPage.setAdapter(adapter);
		iat_Guide_ViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Only the dots react to page changes; scroll progress and scroll state are
				// ignored.
				setCurrentDot(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	/**
	 * Positions other than 0 and 1 leave both dots unchanged, which matches the two pages added in
	 * initView.
	 */
	private void setCurrentDot(int position) {
		if(position==0){
			guid_point_one.setImageResource(R.drawable.point_press);
			guid_point_two.setImageResource(R.drawable.point_nomar);
		}else if(position==1){
			guid_point_two.setImageResource(R.drawable.point_press);
			guid_point_one.setImageResource(R.drawable.point_nomar);
		}
	}

}
