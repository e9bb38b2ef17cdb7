/*
 * Shows a web page whose address comes in the "message_like" intent extra, inside a
 * ProgressWebView set up for JavaScript, zooming and single-column layout. onCreate configures the
 * view and loads the address only if isWebUrl accepts it. The WebViewClient keeps followed links
 * inside this view. onKeyDown uses the same view's history so the back key steps back through
 * pages before the activity closes.
 */
package com.th.th_kgc_remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ab.util.AbViewUtil;
import com.th.th_kgc_utils.ProgressWebView;

/***
 * 园丁信息加载页面
 * 
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class Th_MessageWebViewActivty extends Activity {

	/**
	 * Set in onCreate and read by onKeyDown, which relies on onCreate having run first.
	 */
	private ProgressWebView help_webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView; Android throws if the
		// content is already set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_message_webview_layout);
		// 按分辨率缩放布局
		 AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.message_webRe));
		 Th_Application session = (Th_Application) getApplication();

		help_webview = (ProgressWebView) findViewById(R.id.individul_help_Webview);
		// 设置web视图对象的属性
		help_webview.getSettings().setJavaScriptEnabled(true); // 可以使用JavaScript脚本
		help_webview.getSettings().setAllowFileAccess(false);
		// 设置页面支持手动调整大小缩放级别
		help_webview.getSettings().setSupportZoom(true);
		help_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 多窗
		help_webview.getSettings().setSupportMultipleWindows(true);
		// 双指操作页面进行缩放
		help_webview.getSettings().setBuiltInZoomControls(true);
		help_webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		
		// Loading the url here and returning true keeps each followed link in this view instead of
		// passing it to another app.
		help_webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
		});
		

		// A missing extra or one that is not http/https loads nothing, so the page stays blank but
		// the activity still opens.
		String message_like = getIntent().getStringExtra("message_like");
		if (isWebUrl(message_like)) {
			help_webview.loadUrl(message_like);
		}

		RelativeLayout finishRe = (RelativeLayout) findViewById(R.id.finishRe);
		finishRe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}
	
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With page history, back goes one page back and consumes the key. With no history, the
		// default handling runs and the activity finishes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && help_webview.canGoBack()) {
			help_webview.goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
