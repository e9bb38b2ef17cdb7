/*
 * Runs a settings screen that toggles a notification preference, links to password change, and
 * handles quitting or logging out. onCreate binds to BluetoothClientService, and mConnection
 * stores the returned Messenger in mService for later sends. Sliding the switch or tapping the
 * text button both persist the "switch" flag in the "config" preferences, replace the push tags
 * with a single yes or no tag, and post Y or N to the DoNotice endpoint. The exit dialog's two
 * action buttons each send a message to the service, unbind, and then leave the app by different
 * routes.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_kgc_utils.MySlipSwitch;
import com.th.th_kgc_utils.UtilTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Th_Individual_switch extends Activity {

	private MySlipSwitch slipswitch_MSL;
	private Th_Application application;
	private TextView switch_Btn;
	private TextView switch_name;
	/**
	 * Static flag set true in onResume and false in onPause, so other code can check whether this
	 * screen is in front.
	 */
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "From KGC";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private MyReceiver mMyReceiver;
	boolean mBound;
	private UtilTools utilTools;
	/**
	 * replyMessenger wraps replyHandler and is passed as replyTo, so service replies are delivered
	 * to this activity's handler.
	 */
	IncomingHandler replyHandler =new IncomingHandler ();
	final Messenger replyMessenger= new Messenger(replyHandler);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_individual_swicth);
		// Binding completes asynchronously through mConnection, so the send below is delayed 500
		// ms; if the connection is still pending, seedMessage receives mBound false and mService
		// null.
		this.bindService(new Intent(this, BluetoothClientService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		utilTools=new UtilTools();
		// The handler field is assigned by its initializer before onCreate runs, even though it is
		// declared further down.
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                utilTools.seedMessage(mBound, mService, replyMessenger, null,16, 0);
            }
        }, 500);
		application = (Th_Application) getApplication();
		preferences = getSharedPreferences("config", Activity.MODE_PRIVATE);
		editor = preferences.edit();
		registerMyReceiver();//注册广播接收
		Th_Application.getInstance().addActivity(this);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.th_individual_swicth));
		
		RelativeLayout image_back = (RelativeLayout) findViewById(R.id.finishRe);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		RelativeLayout exit = (RelativeLayout) findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitdialog();
			}
		});
		
		slipswitch_MSL = (MySlipSwitch) findViewById(R.id.main_myslipswitch);
		switch_name = (TextView) findViewById(R.id.switch_name);
		slipswitch_MSL.setImageResource(R.drawable.on_off, R.drawable.on_off,
				R.drawable.btn_slip);
		// The default is true, so with no stored value the switch starts in the on state.
		boolean switchOn = preferences.getBoolean("switch", true);// 读取SharedPreferences中需要的数据
		if (switchOn == true) {
			slipswitch_MSL.setSwitchState(true);
			switch_name.setText("开启");
		} else {
			slipswitch_MSL.setSwitchState(false);
			switch_name.setText("关闭");
		}
		// The slide listener and the button listener below repeat the same steps; a change to one
		// should be made in the other.
		slipswitch_MSL.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if (true == isSwitchOn) {
					yes();
					donotice("Y");// 在开的状态通知服务器可以提醒
					switch_name.setText("开启");
					Toast.makeText(Th_Individual_switch.this, "开关已经开启",
							300).show();
				} else {
					no();
					donotice("N");// 在关的状态通知服务器不可以提醒
					switch_name.setText("关闭");
					Toast.makeText(Th_Individual_switch.this, "开关已经关闭",
							300).show();
				}
			}
		});
		switch_Btn = (TextView) findViewById(R.id.main_button_switch);
		switch_Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is flipped first and then read back, so the branch taken always
				// follows the new state.
				slipswitch_MSL.updateSwitchState(!slipswitch_MSL.getSwitchState());
				if (true == slipswitch_MSL.getSwitchState()) {
					yes();
					donotice("Y");// 在开的状态通知服务器可以提醒
					switch_name.setText("开启");
					Toast.makeText(Th_Individual_switch.this, "开关已经开启",
							300).show();
				} else {
					no();
					donotice("N");// 在关的状态通知服务器不可以提醒
					switch_name.setText("关闭");
					Toast.makeText(Th_Individual_switch.this, "开关已经关闭",
							300).show();
				}
			}
		});
		RelativeLayout change_password = (RelativeLayout) findViewById(R.id.change_password);
		change_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Th_Individual_switch.this,Th_Individual_ChangePass.class);
				startActivity(intent);
			}
		});
		
		
	}

	/**
	 * commit writes the flag synchronously before the tag call; the set holds only "yes", passed
	 * with a null alias, and the outcome goes to mTagsCallback.
	 */
	public void yes(){
        editor.putBoolean("switch", true);
        editor.commit();//提交
        Set<String> set = new HashSet<String>();  
        String yes = "yes";
        set.add(yes);
        JPushInterface.setAliasAndTags(getApplicationContext(), null, set, mTagsCallback);    
	}
	
	/**
	 * Mirror of yes(): stores false and sets the tag set to just "no".
	 */
	public void no(){
            editor.putBoolean("switch", false);
            editor.commit();//提交
            Set<String> set = new HashSet<String>();  
            String no = "no";
            set.add(no);
            JPushInterface.setAliasAndTags(getApplicationContext(), null, set, mTagsCallback);
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		JPushInterface.onResume(getApplication());
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(getApplication());
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerMyReceiver in onCreate; each registration must be undone here or the
		// receiver outlives the activity.
		unregisterReceiver(mMyReceiver);
		super.onDestroy();
	}

	public void registerMyReceiver() {
		mMyReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority places this receiver early when the action is sent as an ordered
		// broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMyReceiver, filter);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * Builds a JSON map such as {"uid":…, "ntype":"Y", "sessionID":…} from the logged-in user;
	 * HashMap gives no fixed key order. Replies go to handler with code 1, whose handleMessage has
	 * only a default branch, so no reply is acted on.
	 */
	public void donotice(String ntype){
		String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/DoNotice";
		Gson gs = new Gson();
		Map<String, String> jsonObject = new HashMap<String, String>();
		jsonObject.put("uid", application.user.getUID());
		jsonObject.put("ntype", ntype);
		jsonObject.put("sessionID", application.user.getSessionID());
		String json = gs.toJson(jsonObject);
		UtilTools.post(Th_Individual_switch.this, url, json, handler, 1);
	}
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}

		}
	};

	/**
	 * When application.isTimeout is true the prompt also asks about ending the massage; otherwise
	 * it only asks about leaving the account.
	 */
	@SuppressLint("NewApi") protected void exitdialog(){
		String message;
		if(application.isTimeout){
			message="确定退出帐号并且结束按摩吗？";
		}else{
			message="确定退出帐号吗" ;
		}
		
		// This two-argument Builder constructor requires API 11, which is why the lint check is
		// suppressed.
		AlertDialog.Builder bg = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT); 
		bg.setTitle("退出提示"); 
		bg.setMessage(message); 
		// Quits after 200 ms: sends a what=2 message with no replyTo, unbinds, then closes every
		// activity tracked by Th_Application. If mService is null, the resulting exception is
		// caught and printed, and unbinding still runs.
		bg.setPositiveButton("退出程序", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) {
			handler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			        Message msg = Message.obtain(null,
			                2, 0, 0);
			        try {
			            mService.send(msg);
			        } catch (Exception e) {
			            e.printStackTrace();
			        }
			        unbindService(mConnection);
			        Th_Application.getInstance().exit();
			    }
			}, 200);

		}
		}); 
		// Despite its label, this button logs the user out: it clears the saved name and password
		// and the remember and login flags, and sets isExitUser.
		bg.setNegativeButton("确定", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) {
			// sendBoot is sent only when application.isSupply is set.
			if(application.isSupply){
				utilTools.sendBoot(mBound, mService, replyMessenger);
			}
			SharedPreferences.Editor edit = preferences.edit();
			application.isExitUser=true;
			edit.putString("user_name", "");
			edit.putString("user_pass", "");
			edit.putBoolean("ischeck", false);				
			edit.putBoolean("Whether_the_login", false);
			edit.commit();
			// Timing: at 1 s it sends what=2 with replyTo and arg1 0, then unbinds. At 1.5 s it
			// opens the login screen with exit=y and closes the tracked activities. At 2 s it
			// broadcasts th.com.CLearHostAReceiver and finishes.
			handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message msg = Message.obtain(null,
                            2, 0, 0);
                    msg.replyTo=replyMessenger;
                    msg.arg1=0;
                    try {
                        mService.send(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    unbindService(mConnection);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {//跳转到登陆页面
                            Intent intent = new Intent(Th_Individual_switch.this, Th_LoginActivity.class);
                            intent.putExtra("exit", "y");
                            startActivity(intent);
                            Th_Application.getInstance().exit();
                        }
                    }, 500);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {//退出界面
                            System.out.println("进入退出");
                            Intent intentClare = new Intent("th.com.CLearHostAReceiver");
                            sendBroadcast(intentClare);
                            finish();
                        }
                    }, 1000);
                }
            }, 1000);
			
		}
		}); 
		bg.setNeutralButton("取消", new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) {
		 
		} 
		}); 
		
		// The dialog cannot be dismissed with Back, so it only closes through one of its three
		// buttons.
		bg.setCancelable(false);
		AlertDialog dialog = bg.create(); 
		dialog.show(); 
	}
	
	/**
	 * These callbacks run on the main thread and set the mService and mBound pair that
	 * seedMessage, sendBoot and the exit sends rely on; after a disconnect both go back to null
	 * and false.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mBound = false;
		}
	};
	Messenger mService = null;
	public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            
            default:
                break;
            }
        }
    }
	/**
	 * Codes 0 and 6002 share an empty branch; every other code only builds a local log string, so
	 * no result changes state.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                case 6002:
                    break;
     
                default:
                    String logs = "Failed with errorCode = " + code;
                    break;
            }
        }
    };
	
}
