/*
 * Dialog that lets the user share content to WeChat or Weibo, reading the text and title from its
 * launching intent. Each share button first posts a LogShare record for the current user to the
 * SaveTaskPoint service, then hands the content to ShareUtil, which onCreate builds from the
 * activityflag extra. Weibo results come back through onNewIntent into onResponse. A success there
 * is rebroadcast on com.th.WXShreadResult, the same action the inner receiver listens for, and
 * that receiver shows the outcome and finishes the dialog. The receiver stays registered from
 * onCreate to onDestroy.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.th.th_kgc_utils.ShareUtil;
import com.th.th_kgc_utils.UtilTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ShareResultDialogActivity extends AbActivity implements IWeiboHandler.Response {
	@AbIocView(id = R.id.shereFrame)
	RelativeLayout shareframe;
	
	@AbIocView(id = R.id.share_colse)
	Button share_colse ;
	
	
	@AbIocView(id = R.id.wxshare)
	ImageView wxshare ;
	
	
	@AbIocView(id = R.id.weiboshare)
	ImageView weiboshare ;
	
	Context context;
	
	private Th_Application session;

	/**
	 * 分享工具uitl
	 */
	public ShareUtil shareUtil ;

	/**
	 * 微信分享内容
	 */
	private String content;
	private String title;
	
	/**
	 * Created along with the activity, so it is bound to the main thread's looper; it is passed to
	 * UtilTools.post and to the Weibo share call.
	 */
	private Handler handler = new Handler();
	private WXShreadResultReceiver wxShreadResultReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareresult_layout);
	
		
		RelativeLayout share_relaLayout=(RelativeLayout)findViewById(R.id.text);
		AbViewUtil.scaleContentView(share_relaLayout);
		
		
		context = this;
		Th_Application.getInstance().addActivity(this);
		
		//注册微信分享结果接受者
		IntentFilter filter = new IntentFilter("com.th.WXShreadResult");
		wxShreadResultReceiver = new WXShreadResultReceiver();
		// Must stay paired with the unregisterReceiver in onDestroy, which runs unconditionally
		// and throws if no registration happened.
		context.registerReceiver(wxShreadResultReceiver,filter);
		
		/**
		 * 微信分享内容
		 */
		this.content = getIntent().getStringExtra("content");
		
		this.title = getIntent().getStringExtra("title");
		
		//获取分享请求码
		int flag= getIntent().getIntExtra("activityflag", 1);
		shareUtil =  new ShareUtil(flag);
		
		session=(Th_Application) getApplication();
		wxshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				try{
					// The record is a flat JSON object of five strings: userid, actioncode,
					// actionstart, remark and sessionID. actionstart holds the local time in
					// yyyy-MM-dd HH:mm:ss form.
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  					String date = sDateFormat.format(new Date());
  					String getTaskPointsUrl=CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
  					Gson gs=new Gson();
  					Map<String, String> jsonObject = new HashMap<String, String>();
  					jsonObject.put("userid", session.user.getUID());
  					jsonObject.put("actioncode", "LogShare");
  					jsonObject.put("actionstart", date);
  					jsonObject.put("remark", "微信分享");
  					jsonObject.put("sessionID", session.user.getSessionID());
  					String json=gs.toJson(jsonObject);
  					UtilTools.post(context,getTaskPointsUrl,json,handler,20);
  				}catch (Exception e) {
  					e.printStackTrace();
  				}
				
				
				shareUtil.getInstanceIwxApi(context,content,title);
			}
		});
		
		weiboshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try{
  					String getTaskPointsUrl=CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
  					
  					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  					String date = sDateFormat.format(new Date());
  					
  					Gson gs=new Gson();
  					Map<String, String> jsonObject = new HashMap<String, String>();
  					jsonObject.put("userid", session.user.getUID());
  					jsonObject.put("actioncode", "LogShare");
  					jsonObject.put("actionstart", date);
  					// Same record as the WeChat button except for the remark.
  					jsonObject.put("remark", "微博分享");
  					jsonObject.put("sessionID", session.user.getSessionID());
  					String json=gs.toJson(jsonObject);
  					
  					UtilTools.post(context,getTaskPointsUrl,json,handler,20);
  				}catch (Exception e) {
  					e.printStackTrace();
  				}
				// Passes this activity, which implements IWeiboHandler.Response, together with the
				// shared handler.
				shareUtil.getInstanceWeiboShareAPI(context,content,ShareResultDialogActivity.this,handler);
			}
		});

		share_colse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(wxShreadResultReceiver);
		super.onDestroy();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//如果有授权回调，就处理它们
		if(shareUtil.mSsoHandler != null){
			shareUtil.setAuthorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * @see {@link Activity#onNewIntent}
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Each new intent delivered to this running activity goes to ShareUtil for Weibo result
		// handling.
		shareUtil.sethandleWeiboResponse(intent, this);
		
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only codes 0, 1 and 2 get a toast; any other code is ignored. Only code 0 broadcasts,
		// and the inner receiver finishes the dialog on "0". So a success shows two success toasts
		// and closes the dialog, while cancel or failure leaves it open.
		switch (baseResp.errCode) {
		case 0: // 成功
			//分享结果，由通知广播进行提示
			Intent intent = new Intent("com.th.WXShreadResult");
			intent.putExtra("result","0");
			context.sendBroadcast(intent);
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		
		case 1: // 取消
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		
		case 2: // 失败
			Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, 
					Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * 微信分享结果提示
	 *
	 */
	private class WXShreadResultReceiver extends  BroadcastReceiver{
		@Override
		public void onReceive(Context receivercontent, Intent intent) {
			// "0" toasts success, "1" closes silently, and anything else, including a missing
			// extra read as null, toasts failure; every branch finishes the activity.
			String result = intent.getStringExtra("result");
			if("0".equals(result)){
				UtilTools.showToast2(ShareResultDialogActivity.this.context, "分享成功");
	  			finish();
			}else if("1".equals(result)){
				finish();
			}else{
				UtilTools.showToast2(ShareResultDialogActivity.this.context, "分享失败");
	  			finish();
			}
			
		}
		
	}
	
}
