/*
 * Help screen: a ProgressWebView with JavaScript and zoom enabled loads the help list from
 * CommonApi.Link_IP, passing the current user's UID as a query parameter. Clicked links open
 * inside the same view, and the back key steps back through that view's history before leaving the
 * screen.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ab.util.AbViewUtil;
import com.th.th_kgc_utils.ProgressWebView;

public class Th_Common_problems extends Activity {
	private ProgressWebView help_webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because requesting a window feature after content is
		// set throws.
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.th_common_problems);
		
		
		RelativeLayout help_re=(RelativeLayout)findViewById(R.id.help_re);
		AbViewUtil.scaleContentView(help_re);
		
		
		final Th_Application session=(Th_Application) getApplication();
		help_webview=(ProgressWebView) findViewById(R.id.individul_help_Webview);
        help_webview.getSettings().setJavaScriptEnabled(true);
        help_webview.getSettings().setSupportZoom(true);
        help_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        help_webview.getSettings().setSupportMultipleWindows(true);
        help_webview.getSettings().setBuiltInZoomControls(true);
        help_webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        help_webview.setWebViewClient(new WebViewClient()
        {
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
                // Loading the URL here and returning true keeps every link inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        
        // session.user is dereferenced unchecked, so a null user throws here; the UID is appended
        // without URL encoding.
        help_webview.loadUrl(CommonApi.Link_IP + "KGC.WebApp.Manage/Web_UI/Help/HelpList.html?UID="+session.user.getUID());
        
        
        RelativeLayout finishRe=(RelativeLayout) findViewById(R.id.finishRe);
        finishRe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
	}
	
	 public boolean onKeyDown(int keyCode, KeyEvent event)  
	    {  
	        // The key is consumed only when there is history to go back to; otherwise the default
	        // back behavior closes the screen.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && help_webview.canGoBack())  
	        {  
	        	help_webview.goBack(); 
	            return true;  
	        }  
	        return super.onKeyDown(keyCode, event);  
	    }  
	
}
