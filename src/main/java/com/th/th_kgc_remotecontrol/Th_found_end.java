/*
 * Opens one web page in a ProgressWebView with JavaScript on; the URL comes from the content
 * extra, or from Sale_link when content is blank, and the title from found_end_title. Links load
 * inside the view, the back key steps through the page history before closing, and the close
 * button finishes at once.
 */
package com.th.th_kgc_remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.th_kgc_utils.ProgressWebView;
import com.th.th_kgc_utils.UtilTools;

/**
 * 发现详情页面：加载小贴士或促销的网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class Th_found_end extends Activity {

	private ProgressWebView found_end_Webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_found_end_layout);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.th_found_end_layout));
		Th_Application.getInstance().addActivity(this);

		Intent intent = getIntent();
		// 小贴士传 content,促销传 Sale_link
		String url = intent.getStringExtra("content");
		if (UtilTools.isBlankString(url)) {
			url = intent.getStringExtra("Sale_link");
		}
		((TextView) findViewById(R.id.found_end_title)).setText(intent.getStringExtra("found_end_title"));

		found_end_Webview = (ProgressWebView) findViewById(R.id.found_end_Webview);
		found_end_Webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		found_end_Webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true tells the WebView that this load has been handled here.
				view.loadUrl(url);
				return true;
			}
		});
		// With neither extra set the page stays blank instead of loading an empty URL.
		if (!UtilTools.isBlankString(url)) {
			found_end_Webview.loadUrl(url);
		}

		findViewById(R.id.finishRe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回退网页
		if (keyCode == KeyEvent.KEYCODE_BACK && found_end_Webview.canGoBack()) {
			found_end_Webview.goBack();
			return true;
		}
		// Back with no web history falls through to the activity's default handling.
		return super.onKeyDown(keyCode, event);
	}
}
