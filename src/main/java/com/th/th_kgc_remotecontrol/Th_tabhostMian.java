/*
 * Runs the app's three-tab main screen and links it to a bound Bluetooth messaging service.
 * onCreate binds BluetoothClientService, builds three Intent-backed tabs through a
 * LocalActivityManager, and registers three receivers that show the red dot, return to the first
 * tab, or close the gesture panel; onDestroy undoes each step. Tab changes run updateTab, which
 * repaints icons and posts usage events for the second and third tabs. The adjust button fans
 * seven image views out around a centre view and binds each to a gesture command, and two back
 * presses open an exit dialog that messages the service before the app exits.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.ErrorLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_utils.MysetLongPressOnTouchListener;
import com.th.th_kgc_utils.NetWorkUtil;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Child activities shown in the tabs get lifecycle calls only through mlam, so onResume, onPause
 * and onDestroy here each forward to it.
 */
public class Th_tabhostMian extends Activity implements View.OnClickListener{
	/**
	 * Static, so it is shared across instances; assigned in onCreate and used again by
	 * ClareAReceiver.
	 */
	public static TabHost tabHost;
	public static ImageView imagesview = null;
	private ClareAReceiver clareAReceiver;
	/**
	 * Messenger to the bound service; null until onServiceConnected and again after
	 * onServiceDisconnected, so a send before binding completes throws inside its try block and is
	 * only printed.
	 */
	Messenger mService = null;
	private SharedPreferences.Editor editor;
	/**
	 * Mirrors whether the service connection is live; it is passed by value into sendBoot and each
	 * MysetLongPressOnTouchListener, so they see the state at the moment of the call.
	 */
	boolean mBound;
	private Th_Application session;
	/**
	 * Back-press gate: true for three seconds after a first back press, and while it is true a
	 * second press opens the exit dialog.
	 */
	private Boolean isExit = false;
	private Boolean hasTask = false;
	IncomingHandler toActivityLinkhandler = new IncomingHandler();
	private LocalActivityManager mlam;
	private Bluetoth_DisconnectReceiver blueDisReceiver;
	/**
	 * Wraps toActivityLinkhandler and is set as replyTo and passed to listeners, so the service's
	 * replies arrive in IncomingHandler on the main thread.
	 */
	final Messenger toManualActivityLinkMessenger = new Messenger(
			toActivityLinkhandler);
	/**
	 * Schedules the delayed exit steps and also serves as the callback handler for every
	 * UtilTools.post call here.
	 */
	private Handler mHandler = new Handler();
	public static boolean isSendBlueState = false;
	private Context context;
	private SharedPreferences sharedPreferences;
	/**
	 * Kept in a field so the dialog's own button listeners can cancel it.
	 */
	private AlertDialog create4;
	/**
	 * Read from the launching intent and forwarded to the first tab; when false, the adjust
	 * button's container starts hidden.
	 */
	private boolean isTimeout;
	private boolean notify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_main);
		Th_Application.getInstance().addActivity(this);// Activity退出
		RelativeLayout tabmian = (RelativeLayout) findViewById(R.id.tabmian);
		AbViewUtil.scaleContentView(tabmian);
		context = this;
		//绑定服务
		Intent intent3 = new Intent(this, BluetoothClientService.class);
		// Binding is asynchronous; mService stays null until onServiceConnected runs, so nothing
		// in onCreate can send to the service yet.
		bindService(intent3, mConnection, Context.BIND_AUTO_CREATE);
		// 角标
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		mlam = new LocalActivityManager(this,true);
		// The manager receives the saved state before any tab is added, so it can restore the
		// child activities.
		mlam.dispatchCreate(savedInstanceState);
		tabHost.setup();//初调用
		// The plain setup() finds the tab widget and content views; setup(mlam) is also required
		// because all three tabs use Intent content, which TabHost can start only through a
		// LocalActivityManager.
		tabHost.setup(mlam);
		session = (Th_Application)this.getApplication();
		clareAReceiver = new ClareAReceiver();
		//preferences 取数据的类
		sharedPreferences = getSharedPreferences("config",MODE_PRIVATE);
		notify = sharedPreferences.getBoolean("notify", true);
		editor = sharedPreferences.edit();
		// 注册广播
		IntentFilter filter = new IntentFilter("th.com.CLearHostAReceiver");
		registerReceiver(clareAReceiver, filter);
		// 注册广播
		 IntentFilter filter2 = new IntentFilter();
		 filter2.addAction("com.push.message_hisotry_hong");
		 filter2.addAction("com.push.hong");
		 // Both push actions share one receiver, which turns notify off and shows the red dot.
		 registerReceiver(myBroadcastReceiver, filter2);
		 //蓝牙断开广播
		 blueDisReceiver = new Bluetoth_DisconnectReceiver();
		 IntentFilter bluetoth_disConnectFilter = new IntentFilter("com.th.Bluetoth_DisconnectReceiver");
		 registerReceiver(blueDisReceiver, bluetoth_disConnectFilter);
		 // preferences 取数据的类
		 message_history_status = sharedPreferences.getBoolean("message_history_status", false);
		utilTools = new UtilTools();
		Intent intent_timeout = getIntent();
		 if(intent_timeout != null){
			 // Falls back to false when the extra is absent.
			 isTimeout = intent_timeout.getBooleanExtra("isTimeout", false);
		 }
		//初始化选项卡-------体检中心
		TabHost.TabSpec tab1 = tabHost.newTabSpec("1");
		tab1.setIndicator(this.createView(1));
		Intent intent1 = new Intent(this, Th_MainActivity.class);
		intent1.putExtra("isTimeout", isTimeout);
		tab1.setContent(intent1);
		tabHost.addTab(tab1);

		TabHost.TabSpec tab2 = tabHost.newTabSpec("2");
		tab2.setIndicator(this.createView(2));
		Intent intent2 = new Intent(this, Th_tabhost_found.class);
		tab2.setContent(intent2);
		tabHost.addTab(tab2);

		TabHost.TabSpec tab3 = tabHost.newTabSpec("3");
		// createView(3) is what assigns redpot, so the red-dot code at the end of onCreate relies
		// on this call having run.
		tab3.setIndicator(this.createView(3));
		Intent intent3_1 = new Intent(this, Th_tabhost_Individual.class);
		tab3.setContent(intent3_1);
		tabHost.addTab(tab3);
		// Must be found before init(), which attaches the click listener to it.
		imagesview = (ImageView) findViewById(R.id.imageview_show);
		if(!isTimeout){
			((View) imagesview.getParent()).setVisibility(View.GONE);
		}
		// 默认显示第一个选项卡
		tabHost.setCurrentTab(0);	
		// The change listener is attached only further down, so updateTab does not run for this
		// first selection and the first tab's pressed icon is set by hand.
		TabWidget mTabWidget = tabHost.getTabWidget();
		View view1 = mTabWidget.getChildAt(0);
		ImageView tv_mian = (ImageView)view1.findViewById(R.id.tab_item_imageview);
		// 第一个选项卡的图标设为选中状态
		tv_mian.setBackgroundResource(R.drawable.massage_chair_pressed);
		init();
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				//角标导航条目点击改变导航字体颜色
				updateTab(tabHost);
			}
		});
		// With notify on, the dot follows message_history_status; with notify off (written by a
		// push broadcast) it is shown. onResume runs next and sets the dot again from
		// message_history_status alone.
		if(notify == true)
		{
			if(message_history_status == false)
			{
				redpot.setVisibility(View.GONE);
			}
			else
			{
				redpot.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			redpot.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The seven gesture buttons: a0 stays at the centre and a1 to a6 are moved around it when the
	 * panel opens.
	 */
	private ImageView a0;
	private ImageView a1;
	private ImageView a2;
	private ImageView a3;
	private ImageView a4;
	private ImageView a5;
	private ImageView a6;
	public ImageView image_1;
	/**
	 * Finds the seven buttons and hides them with INVISIBLE, which keeps them in the layout;
	 * closing the panel later uses GONE instead.
	 */
	public void init() {
		
		a0 = (ImageView) findViewById(R.id.zero);
		a1 = (ImageView) findViewById(R.id.a1);
		a2 = (ImageView) findViewById(R.id.a2);
		a3 = (ImageView) findViewById(R.id.a3);
		a4 = (ImageView) findViewById(R.id.a4);
		a5 = (ImageView) findViewById(R.id.a5);
		a6 = (ImageView) findViewById(R.id.a6);

		a0.setVisibility(View.INVISIBLE);
		a1.setVisibility(View.INVISIBLE);
		a2.setVisibility(View.INVISIBLE);
		a3.setVisibility(View.INVISIBLE);
		a4.setVisibility(View.INVISIBLE);
		a5.setVisibility(View.INVISIBLE);
		a6.setVisibility(View.INVISIBLE);

		// Shown behind the open panel and hidden again when it closes.
		image_1 = (ImageView) findViewById(R.id.muban);
		imagesview.setOnClickListener(this);
	}

	/**
	 * Vertical pixel distance between the zero and a_by views, used as the unit for the fan-out
	 * offsets; it is 0 until the window first gains focus, and at 0 every offset is 0.
	 */
	int my_cell_width = 0;

	public void onWindowFocusChanged(boolean hasFocus) {
		
		if (hasFocus) {
			System.out.println("---"+hasFocus);
			ImageView celiang_1 = (ImageView) findViewById(R.id.zero);
			ImageView celiang_2 = (ImageView) findViewById(R.id.a_by);
			// View positions are valid only after layout, which has happened once the window has
			// focus; the value is measured again on every focus gain.
			my_cell_width = celiang_2.getTop() - celiang_1.getTop();
		}
	}
	
	/**
	 * 销毁 BrocastReceiver
	 */
	@Override
	protected void onDestroy() {
		// Each of these matches a registerReceiver call in onCreate.
		unregisterReceiver(clareAReceiver);// 注销
		unregisterReceiver(myBroadcastReceiver); 
		unregisterReceiver(blueDisReceiver);//蓝牙连接断开
		mlam.dispatchDestroy(isFinishing());
		unbindService(mConnection);
		System.out.println("onDestroy   th_tabhostMian");
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	private boolean message_history_status;
	private UtilTools utilTools;
	@Override
	protected void onResume() {
	super.onResume();
	// Read again on every resume so that changes made while the screen was away are shown; here
	// only message_history_status decides the dot.
	message_history_status = sharedPreferences.getBoolean("message_history_status", false);
	notify = sharedPreferences.getBoolean("notify", true);
		if(message_history_status == true)
		{
			redpot.setVisibility(View.VISIBLE);
		}
		else
		{
			redpot.setVisibility(View.GONE);
		}
	mlam.dispatchResume();
	}	

	@Override
	protected void onPause() {
	super.onPause();
	mlam.dispatchPause(isFinishing());
	 }
					
	/**
	 * 初始化导航
	 * state 状态
	 * @return
	 */
	private View createView(int state) {
		// Inflates and scales the indicator layout for state 1, 2 or 3; any other value returns
		// null. Only state 3 captures redpot, and only if it is still null.
		View view = null;
		RelativeLayout rel;
		switch (state) {
		case 1: //体检中心
			view = View.inflate(this, R.layout.tabhost_first, null);
			rel = (RelativeLayout)view.findViewById(R.id.tabhostRe);
			AbViewUtil.scaleContentView(rel);
			break;
		case 2://发现

			view = View.inflate(this, R.layout.tabhost_found, null);
			rel = (RelativeLayout)view.findViewById(R.id.tabhostRe);
			AbViewUtil.scaleContentView(rel);
			break;
		case 3://个人中心
			view = View.inflate(this, R.layout.tabhost_individual, null);
			rel = (RelativeLayout)view.findViewById(R.id.tabhostRe);
			AbViewUtil.scaleContentView(rel);
			if(redpot == null)
			redpot = (ImageView)view.findViewById(R.id.redpot);
			break;

		default:

			break;
		}
		return view;
	}

	/**
	 * 绑定服务重写方法
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		// From here on, sends to mService can reach the service.
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
		}
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mBound = false;
		}
	};
	
    /**
     * Handles only back-key down events; every other event goes straight to super.
     */
    @SuppressLint("NewApi") public boolean dispatchKeyEvent(KeyEvent event) {  
    	if (event.getAction() == KeyEvent.ACTION_DOWN  
    		&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		// While the second tab is current, back is sent out as a broadcast for that tab's web
    		// view, and returning false without calling super keeps the activity from handling
    		// back itself.
    		if(is_in_found)
    		{
    			sendBroadcast(new Intent("com.th.acceptWebViewBackReceiver"));
    			return false;
    		}
    		else
    		{
    			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {  
    				// First press arms isExit and a Timer, which runs on a background thread and
    				// clears the flag after 3000 ms. Example: presses at 0 s and 2 s open the
    				// dialog, while presses at 0 s and 4 s each only show the toast.
    				if(isExit == false)
    				{
    					isExit = true;   
    					UtilTools.showToast2(context, "再按一次返回键，退出程序");     
    					if (hasTask == false) {
    						new Timer().schedule(new TimerTask() {
    							@Override
    							public void run() {
    								isExit = false;
    								hasTask = false;
    							}
    						}, 3000);
    					}
    					return false;
    				}
    				else
    				{
    					// Copied when the dialog is built, so the negative button acts on this
    					// value rather than on the value at the moment it is tapped.
    					boolean isOFF = session.isOFF;
    					String message = "";
    					// The same isTimeout test also decides below whether the negative button
    					// is added.
    					if (session.isTimeout == true) {
    						message = "确定退出程序并且结束按摩吗";
    					} else {
    						message = "确定退出程序吗";
    					}
    					AlertDialog.Builder bg = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
    					bg.setTitle("退出提示");
    					bg.setMessage(message);
    					bg.setPositiveButton("退出程序",
    							new android.content.DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog,
    										int which) {
    									// After 200 ms a message with what 2 and arg1 0 is sent,
    									// and 300 ms after that the service is unbound and the app
    									// exits; the nested delays make the send happen before the
    									// unbind.
    									session.isSao = false;
    									mHandler.postDelayed(new Runnable() {
    										@Override
    										public void run() {
    											Message msg = Message.obtain(null,
    													2, 0, 0);
    											// Any reply to this message is delivered to
    											// IncomingHandler.
    											msg.replyTo = toManualActivityLinkMessenger;// 给自己发消息
    											msg.arg1 = 0;
    											try {
    												mService.send(msg);
    											} catch (Exception e) {
    												e.printStackTrace();
    											}
    											mHandler.postDelayed(new Runnable() {
    												@Override
    												public void run() {
    													unbindService(mConnection);
    													Th_Application.getInstance().exit();// 客户端结束
    												}
    											}, 300);
    										}
    									}, 200);
    									// The dialog closes at once, while the posted runnables
    									// still run afterwards.
    									create4.cancel();
    								}
    							});
    					if (session.isTimeout == true) {
    						bg.setNegativeButton("确定",
    								new android.content.DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog,
    											int which) {
    										session.isSao = false;
    										// sendBoot runs when the captured isOFF is true or
    										// session.autoisOFF is false; then after 200 ms a
    										// message with what 2 and arg1 2 goes out without
    										// replyTo, and 500 ms later the app exits.
    										if(isOFF == true ||session.autoisOFF == false){
    											utilTools.sendBoot(mBound,mService,
    											toManualActivityLinkMessenger);
    										}
    										mHandler.postDelayed(new Runnable() {
    											@Override
    											public void run() {
    												Message msg = Message.obtain(null,
    														2, 2, 0);
    												try {
    													mService.send(msg);
    												} catch (Exception e) {
    													e.printStackTrace();
    												}
    												mHandler.postDelayed(new Runnable() {
    													@Override
    													public void run() {
    														unbindService(mConnection);
    														Th_Application.getInstance().exit();// 客户端结束
    													}
    												}, 500);
    											}
    										}, 200);
    										create4.cancel();
    									}
    								});
    					}
    					bg.setNeutralButton("取消",
    							new android.content.DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog,
    										int which) {
    									create4.cancel();
    								}
    							});
    					// Only the three buttons can close the dialog; back and outside taps are
    					// ignored.
    					bg.setCancelable(false);
    					create4 = bg.create();
    					create4.show();
    				}
    			}
    			
    		}
    		
    		
    		
    		return super.dispatchKeyEvent(event);
    	}
    	return super.dispatchKeyEvent(event);
    	}  
    public void getState(byte[] m_byte) {

	}
	//自定义导航切换效果	
	private void updateTab(TabHost tabHost) {
		
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			//遍历导航头
			View view = tabHost.getTabWidget().getChildAt(i);
			//得到导航icon
			ImageView tv = (ImageView)view.findViewById(R.id.tab_item_imageview);
			//得到导航标题文字
			TextView tvview = (TextView) view.findViewById(R.id.tab_item_tvview);
			if (tabHost.getCurrentTab() ==i) {//被按下
				switch (i) {
				case 0:
				// The adjust button is shown on the first tab only while session.isTimeout is
				// true.
				is_in_found = false;
				if(session.isTimeout == true){
					((View) imagesview.getParent()).setVisibility(View.VISIBLE);
				}else{
					((View) imagesview.getParent()).setVisibility(View.GONE);
				}
				//改变图片时，把图片跟文字都改了
				tv.setBackgroundResource(R.drawable.massage_chair_pressed);
				//改变颜色，同上
				tvview.setTextColor(getResources().getColor(R.color.tab_tv_propress));
					break;
				case 1:
					// dispatchKeyEvent reads this to send back presses to the web view instead of
					// the exit logic.
					is_in_found = true;
					((View) imagesview.getParent()).setVisibility(View.GONE);
					try{
					//发现
					System.out.println("control_Rlaout进入按下");
					// Marks the scan prompt as seen and hides it on the first tab if that tab has
					// already created it.
					editor.putBoolean("sao_is_prompt", true);
					editor.commit();
					//头像是否有扫一扫出现，根据是否已经扫过一扫sao_is_prompt来设置可见性
					if(Th_MainActivity.sao_prompt_frame!=null){
						Th_MainActivity.sao_prompt_frame.setVisibility(View.GONE);
					}
					// Builds a JSON map of user id, action code, local time as yyyy-MM-dd
					// HH:mm:ss, remark and session id, and posts it to the SaveTaskPoint path
					// under CommonApi.Test_IP. Any exception is printed and skipped, so the icon
					// update below still runs.
					SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
					String date    =    sDateFormat.format(new    java.util.Date());  
					String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String,String>();		
					jsonObject.put("userid", session.user.getUID());
					jsonObject.put("actioncode", "LogFound");
					jsonObject.put("actionstart", date);
					jsonObject.put("remark", "发现惊喜");
					jsonObject.put("sessionID", session.user.getSessionID());
					String json = gs.toJson(jsonObject);
					UtilTools.post(context, url,json, mHandler, 20);
					}catch(Exception e){e.printStackTrace();}
					tv.setBackgroundResource(R.drawable.found_pressed);
					tvview.setTextColor(getResources().getColor(R.color.tab_tv_propress));
					break;
				case 2:
					try{
						is_in_found = false;
						((View) imagesview.getParent()).setVisibility(View.GONE);
						System.out.println("control_Rlaout进入按下");
						editor.putBoolean("sao_is_prompt", true);
						editor.commit();
						//头像是否有扫一扫出现，根据是否已经扫过一扫sao_is_prompt来设置可见性
						if(Th_MainActivity.sao_prompt_frame!=null){
							Th_MainActivity.sao_prompt_frame.setVisibility(View.GONE);
						}
						SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
						String date    =    sDateFormat.format(new    java.util.Date());  
						String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
						Gson gs = new Gson();
						Map<String, String> jsonObject = new HashMap<String,String>();		
						jsonObject.put("userid", session.user.getUID());
						// Same event as the second tab, but with this tab's own action code and
						// remark.
						jsonObject.put("actioncode", "LogIndivid");
						jsonObject.put("actionstart", date);
						jsonObject.put("remark", "个人中心");
						jsonObject.put("sessionID", session.user.getSessionID());
						String json = gs.toJson(jsonObject);
						UtilTools.post(context, url,json, mHandler, 20);
						}catch(Exception e){e.printStackTrace();}
					tv.setBackgroundResource(R.drawable.individual_pressed);
					tvview.setTextColor(getResources().getColor(R.color.tab_tv_propress));
					break;
							}
					} else {//未被按下（灰色）
				if (i ==0) {
						tv.setBackgroundResource(R.drawable.massage_chair_normal);
						tvview.setTextColor(getResources().getColor(R.color.tab_tv_nomnar));
					}else if (i ==1) {
						tv.setBackgroundResource(R.drawable.found_normal);
						tvview.setTextColor(getResources().getColor(R.color.tab_tv_nomnar));
					}else if (i ==2) {
						tv.setBackgroundResource(R.drawable.individual_normal);
						tvview.setTextColor(getResources().getColor(R.color.tab_tv_nomnar));
					}
			}
			
			
		}

	}
	
	/**
	 * True only while the second tab is current.
	 */
	public boolean is_in_found = false;
	/**
	 * 处理服务返回的消息
	 */

	public class IncomingHandler extends Handler {
		private AlertDialog create3;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				byte[] data;
				try {
					data = (byte[]) msg.obj;
					if (data != null && data.length > 0) {
						// Bytes 13 and 14 are joined as guide:section. "0:0" clears CxName and
						// sets isOFF and isSupply to false; any other value sets both to true.
						// Example: bytes 3 and 5 give "3:5", so isOFF becomes true. A payload
						// shorter than 15 bytes throws inside the try and is only printed.
						int guide = data[13];
						int section = data[14];
						time = guide + ":" + section;
						if (time.equals("0:0")) {
							session.CxName = "";
							session.isOFF = false;
							session.isSupply = false;
						} else {
							session.isOFF = true;
							session.isSupply = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				}
			}
		}	
		
		/**
		 * 1 while the gesture panel is closed and 2 while it is open; onClick toggles it, and the
		 * Bluetooth disconnect receiver forces it back to 1.
		 */
		private int flag = 1;
		/**
		 * Cache of gesture entries from Th_Dao; queried again only while it is null or empty.
		 */
		private ArrayList<MainBoardInstructioEntiy> adjustGestures = null;
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.imageview_show:
			try{
				SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
				String date    =    sDateFormat.format(new    java.util.Date());  
				String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
				Gson gs = new Gson();
				Map<String, String> jsonObject = new HashMap<String,String>();		
				jsonObject.put("userid", session.user.getUID());
				jsonObject.put("actioncode", "LogIndexGestrue");
				jsonObject.put("actionstart", date);
				jsonObject.put("remark", "首页姿态调节");
				jsonObject.put("sessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);
				UtilTools.post(context, url,json, mHandler, 20);
				}catch(Exception e){e.printStackTrace();}
			if(flag == 1){
				flag++;
			imagesview.setImageResource(R.drawable.zhishi_colse);
			image_1.setVisibility(View.VISIBLE);
			ImageView[] imageViews;// 设置7个imageViews控件
			imageViews = new ImageView[7];
			imageViews[0] = a0;
			imageViews[1] = a1;
			imageViews[2] = a2;
			imageViews[3] = a3;
			imageViews[4] = a4;
			imageViews[5] = a5;
			imageViews[6] = a6;
			// 让ImageViews显示
			a0.setVisibility(View.VISIBLE);
			a1.setVisibility(View.VISIBLE);
			a2.setVisibility(View.VISIBLE);
			a3.setVisibility(View.VISIBLE);
			a4.setVisibility(View.VISIBLE);
			a5.setVisibility(View.VISIBLE);
			a6.setVisibility(View.VISIBLE);

			if (adjustGestures == null
					|| (adjustGestures != null && adjustGestures.size() <= 0)) {
				// Lookup keyed by session.sku and the AdjustGesture type.
				adjustGestures = Th_Dao.queryAddMyProgram(this, new String[] {
						session.sku, "AdjustGesture" });
			}

			if (adjustGestures != null && adjustGestures.size() > 0) {
				Bitmap[] my_speed_AdjustGesture;
				
				my_speed_AdjustGesture = new Bitmap[adjustGestures.size()];

				// 设置本地图片的bitmap
				if (adjustGestures != null && adjustGestures.size() > 0) {
					// Each entry's icon path is its Icon plus ".png"; the bitmap is loaded twice,
					// once into bg_normal and once into the array.
					for (int i = 0; i < adjustGestures.size(); i++) {
						MainBoardInstructioEntiy program = adjustGestures.get(i);
						String iconurl = program.Icon + ".png";
						program.bg_normal=UtilTools.getLoacalBitmap(iconurl);
						my_speed_AdjustGesture[i] = UtilTools.getLoacalBitmap(iconurl);
					}
				}

				ImageView[] my_speed_Adjust;
				my_speed_Adjust = new ImageView[adjustGestures.size()];
				for (int i = 0; i < adjustGestures.size(); i++) {
					my_speed_Adjust[i] = new ImageView(this);
					my_speed_Adjust[i].setImageBitmap(adjustGestures.get(i).bg_normal);
				}

				// Binds gesture i to button i, so a0 gets the first entry; with more than seven
				// entries the extra indexes throw inside the try and are printed, so at most seven
				// are bound. Each listener receives the gesture's MBInsValue plus the current
				// mService and mBound.
				for (int i = 0; i < my_speed_AdjustGesture.length; i++) {
					try {
						imageViews[i]
								.setImageBitmap(my_speed_AdjustGesture[i]);
						// 设置长按触摸事件
						imageViews[i]
								.setOnTouchListener(new MysetLongPressOnTouchListener(
										adjustGestures.get(i).MBInsValue,
										context, mBound, mService,
										toManualActivityLinkMessenger, 1,
										utilTools, session,adjustGestures.get(i).CActionName,"LogIndexGestrue"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// x1 is half the cell width, x2 the full width and y1 the width times 0.866, close
				// to the square root of 3 over 2, so all six points sit about one cell width from
				// the centre before every offset is scaled by 1.3. Example: a width of 100 gives
				// x1 65, x2 130 and y1 111.
				int translate_x1 = my_cell_width / 2;
				int translate_x2 = my_cell_width;
				int translate_y1 = (int) (my_cell_width * 0.866);
				float xishu = 1.3f;
				translate_x1 = (int) (translate_x1 * xishu);
				translate_x2 = (int) (translate_x2 * xishu);
				translate_y1 = (int) (translate_y1 * xishu);
				final int x1 = translate_x1;
				final int x2 = translate_x2;
				final int y1 = translate_y1;
				final int howlongtime = 800;
				// Directions: a1 up-left, a2 up-right, a3 right, a4 down-right, a5 down-left, a6
				// left, each over 800 ms; an OvershootInterpolator with tension 2.0 lets each one
				// pass its target slightly before it settles.
				TranslateAnimation a1_animation = new TranslateAnimation(0.0f,
						-x1, 0.0f, -y1);
				a1_animation.setDuration(howlongtime);// 动画的执行时间
				a1_animation.setInterpolator(new OvershootInterpolator(2.0f));
				a1_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					// A TranslateAnimation moves only the drawing, not the layout bounds, so on
					// end the animation is cleared and the view is laid out at the shifted spot;
					// without this the view would jump back and its touch area would stay at the
					// start.
					@Override
					public void onAnimationEnd(Animation animation) {
						int l = a1.getLeft() - x1;
						int t = a1.getTop() - y1;
						int w = a1.getWidth();
						int h = a1.getHeight();
						a1.clearAnimation();
						// 设置新的布局
						a1.layout(l, t, l + w, t + h);

					}
				});
				a1.startAnimation(a1_animation);

				TranslateAnimation a2_animation = new TranslateAnimation(0.0f,
						x1, 0.0f, -y1);
				a2_animation.setDuration(howlongtime);// 动画的执行时间
				a2_animation.setInterpolator(new OvershootInterpolator(2.0f));
				a2_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						int l = a2.getLeft() + x1;
						int t = a2.getTop() - y1;
						int w = a2.getWidth();
						int h = a2.getHeight();
						a2.clearAnimation();
						// 设置新的布局
						a2.layout(l, t, l + w, t + h);

					}
				});
				a2.startAnimation(a2_animation);

				TranslateAnimation a3_animation = new TranslateAnimation(0.0f,
						x2, 0.0f, 0.0f);
				a3_animation.setDuration(howlongtime);// 动画的执行时间
				a3_animation.setInterpolator(new OvershootInterpolator(2.0f));
				a3_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Same relayout step as a1, shifting right by x2 with the top unchanged.
						a3.clearAnimation();
						int l = a3.getLeft() + x2;
						int t = a3.getTop();
						int w = a3.getWidth();
						int h = a3.getHeight();
						a3.clearAnimation();
						// 设置新的布局
						a3.layout(l, t, l + w, t + h);

					}
				});
				a3.startAnimation(a3_animation);

				TranslateAnimation a4_animation = new TranslateAnimation(0.0f,
						x1, 0.0f, y1);
				a4_animation.setDuration(howlongtime);// 动画的执行时间
				a4_animation.setInterpolator(new OvershootInterpolator(2.0f));
				a4_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Same relayout step, shifting right by x1 and down by y1.
						a4.clearAnimation();
						int l = a4.getLeft() + x1;
						int t = a4.getTop() + y1;
						int w = a4.getWidth();
						int h = a4.getHeight();
						a4.clearAnimation();
						// 设置新的布局
						a4.layout(l, t, l + w, t + h);

					}
				});
				a4.startAnimation(a4_animation);

				TranslateAnimation a5_animation = new TranslateAnimation(0.0f,
						-x1, 0.0f, y1);
				a5_animation.setDuration(howlongtime);// 动画的执行时间
				a5_animation.setInterpolator(new OvershootInterpolator(2.0f));
				a5_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Same relayout step, shifting left by x1 and down by y1.
						a5.clearAnimation();
						int l = a5.getLeft() - x1;

						int t = a5.getTop() + y1;
						int w = a5.getWidth();
						int h = a5.getHeight();
						a5.clearAnimation();
						// 设置新的布局
						a5.layout(l, t, l + w, t + h);

					}
				});
				a5.startAnimation(a5_animation);

				TranslateAnimation a6_animation = new TranslateAnimation(0.0f,
						-x2, 0.0f, 0.0f);
				a6_animation.setDuration(howlongtime);// 动画的执行时间
				a6_animation.setInterpolator(new OvershootInterpolator(2.0f));
				a6_animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Same relayout step, shifting left by x2 with the top unchanged.
						a6.clearAnimation();
						int l = a6.getLeft() - x2;
						int t = a6.getTop();
						int w = a6.getWidth();
						int h = a6.getHeight();
						a6.clearAnimation();
						// 设置新的布局
						a6.layout(l, t, l + w, t + h);

					}
				});
				a6.startAnimation(a6_animation);

			}
			}else{
				// Closing resets flag, restores the adjust icon and hides the backdrop and all
				// seven buttons with GONE, without reversing the animation.
				flag=1;
				imagesview.setImageResource(R.drawable.massage_adjust);
				
				image_1.setVisibility(View.GONE);
				// 隐藏ImageViews
				a0.setVisibility(View.GONE);
				a1.setVisibility(View.GONE);
				a2.setVisibility(View.GONE);
				a3.setVisibility(View.GONE);
				a4.setVisibility(View.GONE);
				a5.setVisibility(View.GONE);
				a6.setVisibility(View.GONE);
			}
			break;
		}
	}

	
	/**
	 * 广播消息 销毁
	 */
	class ClareAReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			System.out.println("销毁FlickingAReceiver");
			String blue_dis_state = intent.getStringExtra("blue_dis");
			System.out.println(blue_dis_state+"--blue_dis_state");
		     if(!UtilTools.isBlankString(blue_dis_state)){//断开
		    	 tabHost.setCurrentTab(0);
		 		TabWidget mTabWidget = tabHost.getTabWidget();
				View view1 = mTabWidget.getChildAt(0);
				ImageView tv_mian = (ImageView)view1.findViewById(R.id.tab_item_imageview);
				// 第一个选项卡的图标设为选中状态
				tv_mian.setBackgroundResource(R.drawable.massage_chair_pressed);
		     }
		}
	}
	/**
	 * 更改角标导航消息推送状态的广播
	 */
	private ImageView redpot = null;
	/**
	 * On either push action, turns notify off in the preferences and shows the red dot; commit
	 * writes the change synchronously.
	 */
	private BroadcastReceiver myBroadcastReceiver = 
			new BroadcastReceiver(){
	@Override
	public void onReceive(Context context, Intent intent) {
	// putBoolean是说将值保存到SharedPreferences的过程，putBoolean（保存的变量名，数值）
	editor.putBoolean("notify", false);
	// 将值进行提交
	editor.commit();
	redpot.setVisibility(View.VISIBLE);	
	}
	};
	/**
	 * Last guide:section string built from a what-10 message; empty until the first one arrives.
	 */
	private String time = "";
	/**
	 * Puts the panel back into the same closed state as a second click, so the next click opens it
	 * and runs the animation again.
	 */
	class Bluetoth_DisconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			//蓝牙意外断开广播
			flag = 1;
			imagesview.setImageResource(R.drawable.massage_adjust);
			image_1.setVisibility(View.GONE);
			// 隐藏ImageViews
			a0.setVisibility(View.GONE);
			a1.setVisibility(View.GONE);
			a2.setVisibility(View.GONE);
			a3.setVisibility(View.GONE);
			a4.setVisibility(View.GONE);
			a5.setVisibility(View.GONE);
			a6.setVisibility(View.GONE);
		}
		
	}
    /**
     * Guarded by session.isSendBlueState, so this runs on the first restart of the application
     * session: it broadcasts whether Bluetooth is enabled and, when it is off, saves an error log
     * with device, network, root and app-version details through Th_Dao.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	System.out.println(UtilTools.isBluetoothEnabled()+"蓝牙状态"+session.isSendBlueState);
	if(session.isSendBlueState == false)
	{
	Intent intent_s = new Intent("com.blue.open.state");
	intent_s.putExtra("blue_state", UtilTools.isBluetoothEnabled());
	sendBroadcast(intent_s);
	if(UtilTools.isBluetoothEnabled() == false)
	{
		// 蓝牙未开启时记录错误日志
		ErrorLog err = new ErrorLog();
		err.LogCode = "40001";
		err.OS = "Android";			
		err.UserID = session.user.getUID();
		err.ULogin=session.user.getULogin();
		String device = UtilTools.printDeviceInf();
		err.Device = device;
		String networkType = NetWorkUtil.getCurrentNetworkType(context);
		err.Network =networkType;
		if(UtilTools.isRoot()){
			err.IsRoot="Y";
		}else{
			err.IsRoot="N";
		}
		String version = UtilTools.getVersionName(context);
		err.AppVersion= version;
		Th_Dao.AddErrorLogOrUploadLog(context, err);
	}
	// Later restarts skip both the broadcast and the log.
	session.isSendBlueState = true;//标志位
	}
    }
}
