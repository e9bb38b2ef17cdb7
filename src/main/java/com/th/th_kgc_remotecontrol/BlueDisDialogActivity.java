/*
 * Modal dialog shown when the Bluetooth link to the massage chair drops, offering to reconnect.
 * The application-wide isPayPage flag, read once in onCreate, picks between two layouts: outside
 * the payment flow the noPayPage_liner group is shown, and inside it only the ok_nocolse button is
 * shown. Both reconnect buttons send the same broadcast and then open Th_tabhostMian, while colse
 * simply finishes. Outside taps and the back key are both blocked, so the user leaves through a
 * button.
 */
package com.th.th_kgc_remotecontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.th.th_kgc_utils.ShareUtil;

public class BlueDisDialogActivity extends  AbActivity{
	
	@AbIocView(id = R.id.shereFrame)
	RelativeLayout shareframe;
	
	@AbIocView(id = R.id.colse)
	Button colse ;
	
	
	@AbIocView(id = R.id.ok_nocolse)
	Button ok_nocolse ;
	
	
	@AbIocView(id = R.id.ok)
	Button ok ;
	
	@AbIocView(id = R.id.blue_disconnecterror_msg)
	TextView blue_disconnecterror_msg ;
	
	@AbIocView(id = R.id.noPayPage_liner)
	LinearLayout noPayPage_liner ;
	
	Context context;
	
	private Th_Application session;
	
	/**
	 * 分享工具uitl
	 */
	public ShareUtil shareUtil ;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.bluedis_layout);
		// Together with the back key block below, this keeps the dialog open until a button is
		// pressed.
		setFinishOnTouchOutside(false);
		
		RelativeLayout share_relaLayout=(RelativeLayout)findViewById(R.id.text);
		AbViewUtil.scaleContentView(share_relaLayout);
		
		
		context = this;
		session = (Th_Application) getApplication();
		// Registered in the application's activity list so that finishAll and the other bulk
		// methods close it along with the rest.
		Th_Application.getInstance().addActivity(this);
		
		if(!session.isPayPage){
			noPayPage_liner.setVisibility(View.VISIBLE);
			ok_nocolse.setVisibility(View.GONE);
			blue_disconnecterror_msg.setText("按摩椅连接已断开，是否重新连接");
		}else{
			blue_disconnecterror_msg.setText("");
		
			ok_nocolse.setVisibility(View.VISIBLE);
			noPayPage_liner.setVisibility(View.GONE);
			blue_disconnecterror_msg.setText("由于按摩椅连接已断开，请重新连接再继续支付");
		}
		
		ok_nocolse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				
				// Broadcasts the action with blue_dis set to "y" before starting Th_tabhostMian in
				// a new task; this dialog is not finished here.
				Intent intentClare=new Intent("th.com.CLearHostAReceiver");
				intentClare.putExtra("blue_dis", "y");
				sendBroadcast(intentClare);
				
				Intent intent1 = new Intent();
	  			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  			intent1.setClass(context, Th_tabhostMian.class);
	  			startActivity(intent1);
				
				
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				
				Intent intentClare=new Intent("th.com.CLearHostAReceiver");
				intentClare.putExtra("blue_dis", "y");
				sendBroadcast(intentClare);
				
				Intent intent1 = new Intent();
	  			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  			intent1.setClass(context, Th_tabhostMian.class);
	  			startActivity(intent1);
				
				
			}
		});

		colse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/*
	 * 屏蔽返回键
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning false without calling super skips the default back handling, which would
			// otherwise finish the dialog.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		System.out.println("blueDis 销毁");
		super.onDestroy();
	}
}
