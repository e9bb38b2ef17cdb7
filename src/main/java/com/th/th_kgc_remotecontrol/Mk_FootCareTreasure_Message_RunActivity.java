/*
 * Runs a remote-control screen for a foot-care device reached through a bound
 * BluetoothClientService. Taps on tiles go through sendInstructions, which hands a key to
 * UtilTools.getInstructions and posts an HD log record to a web endpoint. Device state arrives two
 * ways. The service replies to toManualActivityLinkMessenger with what 14, which IncomingHandler
 * passes to getStateBt. A "th.com.titimeRecevice" broadcast carries a byte frame that
 * MyTitimeRecevice turns into the countdown before calling getState and pressure_reflash. Both
 * paths redraw the on/off tiles and program markers, and run SaveTaskPoint after a program tap.
 * Shared flags such as isOFF, isAuto, isstate, time and CxName live on the Th_Application session.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.HDDoLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.MkCircleProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class Mk_FootCareTreasure_Message_RunActivity extends AbActivity  implements  View.OnClickListener{
	private RelativeLayout top_relaout;
	private LinearLayout sofa_show_positionlinear;
	private ClareAReceiver clareAReceiver;
	private MyTitimeRecevice titimeRecevice;
	private  String cxName;
	private UtilTools utilTools;
	/**
	 * Written only by getState from UtilTools.myJudg on frame byte 1, flag 0, and mirrored to
	 * session.isOFF. While it is false, the program tiles send key "1" before their program key.
	 */
	private  boolean off_stutus;
	/**
	 * Last program number decoded by utilTools.my_autoProgram. Values 0 to 3 choose which marker
	 * image shows, and the "press_no" tile resends the key for values 1 to 3.
	 */
	private  int my_autoProgram;
	private LinearLayout run_showpose_linear;
	/**
	 * Null until onServiceConnected runs and reset to null on disconnect. It is always read
	 * together with mBound.
	 */
	Messenger mService = null;
	private  boolean Nate_Mo=false;
	private int on_color;
	private int off_color;
	IncomingHandler toActivityLinkhandler = new IncomingHandler();
	/**
	 * Passed as replyTo on every outgoing message, so service answers land in IncomingHandler on
	 * this activity's thread.
	 */
	final Messenger toManualActivityLinkMessenger = new Messenger(toActivityLinkhandler);
	private  boolean iscance=true;
	private Th_Application session;
	private ImageView dialog_bitmap;
	private  String cxID="";
	private ToggleButton sofa_toggle_bt;
	boolean isauto=false;
	/**
	 * Stops the end-of-session dialog and broadcast from repeating while frames keep reporting
	 * "00:00". It is cleared only when a frame carries a non-zero time.
	 */
	private  boolean isend=false;
	/**
	 * Set by the delayed runnable in onCreate, so onDestroy unregisters the time receiver only if
	 * it was actually registered.
	 */
	private boolean isTimeRegistered=false;
	private  boolean issend=false;
	private  boolean isCxName=false;
	public String th_pauseValuse="";
	private AlphaAnimation mShowAnimation, mHideAnimation;
	
	private  TextView timre;
	private ImageView foot_program_press_no_iv,foot_program_press_one_iv,foot_program_press_two_iv,foot_program_press_three_iv;
	private TextView foot_hot_tv,foot_heel_tv,foot_ozone_tv,foot_air_tv;
	private TextView program_time;
	private RelativeLayout foot_hot_relat,foot_heel_relate,foot_ozone_relate;

	private RelativeLayout  progressBarRelate;
	private AlertDialog dialog;
	private  AlertDialog.Builder builder;
	int progress=0;
	MkCircleProgressBar circleProgressBar;
	private boolean iszhubanNewprogram=false;
	boolean Next_AutoNewProgram=false;
	private boolean isNext=false;
	public int LocationAsViewY=0;
	private Context context;
	private String isAudioSupport;
	 int myHeartLocation;
	private SharedPreferences sharedPreferences;
	private HDDoLog log;
	boolean mBound;
	/**
	 * Target of the delayed init runnable and the reply handler for posts made with codes 50 and
	 * 201. Its switch has no cases, so those replies take no action here.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};
	public int SpeedOrAir=0;
	
	/**
	 * Set by a program tile tap. The next status frame that reports program 1, 2 or 3 calls
	 * SaveTaskPoint once and clears it.
	 */
	public  boolean isClickAutoBt=false;
	
	protected void onResume() {
		super.onResume();
		if(utilTools!=null){
			// Asks the service with what 16, passing mBound and mService as they are. On the first
			// resume the binding started in onCreate may not have connected yet.
			utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger, null, 16, 0);
		}
	}
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session=(Th_Application)getApplication();
		setContentView(R.layout.mk_footcaretreasure_run_layout);
        AbViewUtil.scaleContentView((RelativeLayout)findViewById(R.id.mk_foot_Re));
		isAudioSupport=session.isAudioSupport;
		Th_Application.getInstance().addActivity(this);
		
		// Binding is asynchronous, so mService and mBound only become usable once
		// mConnection.onServiceConnected fires.
		bindService(new Intent(this,BluetoothClientService.class), mConnection,
				BIND_AUTO_CREATE);
		session.autoisOFF=false;
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		context=this;
		clareAReceiver=new ClareAReceiver();
		titimeRecevice=new MyTitimeRecevice();
		registerReceiver(clareAReceiver, new IntentFilter("th.com.CLearHostAReceiver"));//全局通知
		utilTools=new UtilTools();
		// View lookup and the time receiver registration wait 400 ms. Until then the view fields
		// are null, so no frame can reach them before init has run.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				init();
				registerReceiver(titimeRecevice, new IntentFilter("th.com.titimeRecevice"));
				isTimeRegistered=true;
			}
		}, 400);
		on_color=Color.parseColor("#23C3AB");
		off_color=Color.parseColor("#DB6968");
	}
	
	protected void onPause() {
		String time="";
		if(program_time!=null){
			time=program_time.getText().toString();
		}
		// For a shown countdown of "12:30", session.isAuto becomes true and the program name is
		// stored. Before init has run, program_time is null, time stays "", and the last branch
		// sets isAuto to false.
		if(!UtilTools.isBlankString(time) && !time.equals("0:0") && iscance){
			session.isAuto=true;
			session.CxName=cxName;
		}else if(iscance==false){
			session.isAuto=true;
		}else{
			session.isAuto=false;
		}
		super.onPause();
	}
	@SuppressLint("NewApi")
	public void init(){
		
		program_time=(TextView)findViewById(R.id.program_time);
		foot_program_press_no_iv=(ImageView)findViewById(R.id.foot_program_press_no);
		foot_program_press_one_iv=(ImageView)findViewById(R.id.foot_program_press_one);
		foot_program_press_two_iv=(ImageView)findViewById(R.id.foot_program_press_two);
		foot_program_press_three_iv=(ImageView)findViewById(R.id.foot_program_press_three);
		
		//自动程序事件
		LinearLayout foot_program_one_linear = (LinearLayout)findViewById(R.id.foot_program_one);
        foot_program_one_linear.setOnClickListener(this);
        LinearLayout foot_program_two = (LinearLayout)findViewById(R.id.foot_program_two);
        foot_program_two.setOnClickListener(this);
        LinearLayout foot_program_three = (LinearLayout)findViewById(R.id.foot_program_three);
        foot_program_three.setOnClickListener(this);
        LinearLayout foot_program_press_no_linear = (LinearLayout)findViewById(R.id.foot_program_press_no_linear);
        foot_program_press_no_linear.setOnClickListener(this);
        
		//热敷事件
		foot_hot_relat=(RelativeLayout)findViewById(R.id.foot_hot_relat);
		foot_hot_relat.setOnClickListener(this);
		//脚后跟事件
		foot_heel_relate=(RelativeLayout)findViewById(R.id.foot_heel_relate);
		foot_heel_relate.setOnClickListener(this);
		//臭氧事件
		foot_ozone_relate=(RelativeLayout)findViewById(R.id.foot_ozone_relate);
		foot_ozone_relate.setOnClickListener(this);
		//气压事件
		RelativeLayout foot_air_relat=(RelativeLayout)findViewById(R.id.foot_air_relat);
		foot_air_relat.setOnClickListener(this);
		//定时事件
		RelativeLayout foot_time_relat=(RelativeLayout)findViewById(R.id.foot_time_relat);
		foot_time_relat.setOnClickListener(this);
		
		foot_hot_tv=(TextView)findViewById(R.id.foot_hot_tv);
		foot_heel_tv=(TextView)findViewById(R.id.foot_heel_tv);
		foot_ozone_tv=(TextView)findViewById(R.id.foot_ozone_tv);
		foot_air_tv=(TextView)findViewById(R.id.foot_air_tv);
		
		RelativeLayout colse_message=(RelativeLayout)findViewById(R.id.colse_message);
		colse_message.setOnClickListener(this);
		
		circleProgressBar=(MkCircleProgressBar) findViewById(R.id.circleProgressBar);
		// The ring's max is forced only when the layout left it at 0. Progress is
		// minutes*60+seconds, so a countdown of 1800 fills the ring.
		if(circleProgressBar.getMax()==0){
			circleProgressBar.setMax(1800);
		}
	}
	protected void onStart() {
		
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.colse_message:
		{
				// Runs before the dialog appears, so the other activities are closed even if the
				// user then cancels. Confirming broadcasts "com.th.colsemessage" and finishes this
				// screen.
				session.finishAllButLink();
				AlertDialog.Builder bg = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
				bg.setTitle("关闭提示");
				bg.setMessage("确定关闭按摩椅吗？");
				bg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intentauto=new Intent("com.th.colsemessage");
						sendBroadcast(intentauto);
						finish();
					}
				});
				bg.setNegativeButton("取消", null);
				bg.setCancelable(false);
				AlertDialog create=bg.create();
				create.show();
				break;
		}
		case R.id.foot_program_press_no_linear:
		{
			System.out.println(this.my_autoProgram+"--");
			// Resends the key of the program last reported by the device: 1 sends "3", 2 sends
			// "4", 3 sends "5". When no program is reported (0), nothing is sent.
			switch (my_autoProgram) {
			case 1:
				sendInstructions("3", "自动1");
				
				break;
				case 2:
					sendInstructions("4", "自动2");
				break;
			case 3:
				sendInstructions("5", "自动3");
				break;

			default:
				break;
			}
			break;
		}
		case R.id.foot_hot_relat:
		{
			sendInstructions("25", "热敷");
		}
			break;
		case R.id.foot_heel_relate://脚后跟
		{
			sendInstructions("24", "脚后跟");
		}
			break;
		case R.id.foot_ozone_relate:
		{
			sendInstructions("26", "臭氧");
		}
			break;
		case R.id.foot_air_relat:
		{
			sendInstructions("58", "气压");
		}
			break;
		case R.id.foot_time_relat:
		{
			sendInstructions("19", "时间");
		}
			break;
			case R.id.foot_program_one:
			{
				// When the last frame did not show the device as on, key "1" goes out first, then
				// the program key. isClickAutoBt asks the next matching status frame to submit
				// SaveTaskPoint.
				if (off_stutus==false) {
					sendInstructions("1", "开关机");
				}
				sendInstructions("3", "自动1");
				isClickAutoBt=true;
		}
		break;
			case R.id.foot_program_two:
			{
				if (off_stutus==false) {
					sendInstructions("1", "开关机");
				}
				sendInstructions("4", "自动2");
				isClickAutoBt=true;
			}
			break;
			case R.id.foot_program_three:
			{
				if (off_stutus==false) {
					sendInstructions("1", "开关机");
				}
				sendInstructions("5", "自动3");
				isClickAutoBt=true;
			}
			break;
		}
	
	}
	/**
	 * When showing, the view is made visible before the enter animation is set on adimView, or on
	 * the view itself when adimView is null. When hiding, it becomes GONE and gets the exit
	 * animation, in an order that depends on which view animates.
	 */
	public void ColseOrShow_Relayout(View view,boolean show_status,View adimView ){
		if(show_status){
			view.setVisibility(View.VISIBLE);
		 if(adimView==null){
			 view.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_enter));
		 }else{
			 adimView.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_enter));
		 }
		}else{
		 if(adimView==null){
			 view.setVisibility(View.GONE);
			 view.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_exit));
		 }else{
			 adimView.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_exit));
			 view.setVisibility(View.GONE);
		 }
					
		}
	}
	/**
	 * Builds a Message carrying the byte payload in obj, argValue in arg1 and this activity's
	 * messenger as replyTo. It does nothing when unbound, and a failing send is caught and
	 * printed.
	 */
	public void seedMessage(Boolean mBound, Messenger mService,byte [] message,int what,int argValue){

		if (mBound) {
			Message msg = Message.obtain(null, what, 0, 0);
			msg.obj =message;
			msg.arg1=argValue;
			msg.replyTo = toManualActivityLinkMessenger;
			try {
				mService.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public void pressure_reflash(byte [] m_byte) {
		   // Levels 0, 1 and 3 get their own labels. Any other value, 2 included, falls to the
		   // default label.
		   int the_pressure = utilTools.my_airpower(m_byte);
			switch (the_pressure) {
			case 0: //无
				foot_air_tv.setText("无");
				break;
			case 1: // 弱
				foot_air_tv.setText("弱");
				break;
			case 3: // 中
				foot_air_tv.setText("中");
				break;
			default: //强
				foot_air_tv.setText("强");
				break;
				
			}
	}
	
	/**
	 * m_byte 返回的是状态  1-15 
	 * */
	 public void  getState(byte[] m_byte) {
		 
		 try {
			 // Callers pass frames longer than 14 bytes. Any exception while decoding is caught
			 // and printed, so a bad frame leaves the screen as it was.
			 if(m_byte!=null){
					System.out.println(UtilTools.getHexString(m_byte, 0, 15));

				 off_stutus=UtilTools.myJudg(m_byte[1], 0);//当前的状态
					session.isOFF=off_stutus;
					
					/**
					 * 第12个位置 是程序模式等信息--万能盒
					 * */
					boolean hot_status=UtilTools.myJudg(m_byte[11], 1);//热敷
					if (hot_status) {
						foot_hot_tv.setText("ON");
						foot_hot_relat.setBackgroundColor(on_color);
					}else {
						foot_hot_tv.setText("OFF");
						foot_hot_relat.setBackgroundColor(off_color);
					}
					boolean foot_heel_status=UtilTools.myJudg(m_byte[11],2);//脚后跟
					if (foot_heel_status) {
						foot_heel_tv.setText("ON");
						foot_heel_relate.setBackgroundColor(on_color);
					}else {
						foot_heel_tv.setText("OFF");
						foot_heel_relate.setBackgroundColor(off_color);
					}
					boolean foot_ozone_status=UtilTools.myJudg(m_byte[11],3);//臭氧
					if (foot_ozone_status) {
						foot_ozone_tv.setText("ON");
						foot_ozone_relate.setBackgroundColor(on_color);
					}else {
						foot_ozone_tv.setText("OFF");
						foot_ozone_relate.setBackgroundColor(off_color);
					}
					my_autoProgram=utilTools.my_autoProgram(m_byte);
					switch (my_autoProgram) {
					case 0:
						foot_program_press_no_iv.setVisibility(View.VISIBLE);
						foot_program_press_one_iv.setVisibility(View.INVISIBLE);
						foot_program_press_two_iv.setVisibility(View.INVISIBLE);
						foot_program_press_three_iv.setVisibility(View.INVISIBLE);
						break;
					case 1:
						// Marks that a program has been seen running, which lets the next "00:00"
						// countdown show the end dialog.
						isAutoStatus=true;
						foot_program_press_no_iv.setVisibility(View.INVISIBLE);
						foot_program_press_one_iv.setVisibility(View.VISIBLE);
						foot_program_press_two_iv.setVisibility(View.INVISIBLE);
						foot_program_press_three_iv.setVisibility(View.INVISIBLE);
						// Submits the used-program record only for the first frame after a tile
						// tap, not on every frame of a running program.
						if (isClickAutoBt) {
							SaveTaskPoint();
							isClickAutoBt=false;
						}
						break;
					case 2:
						isAutoStatus=true;
						foot_program_press_no_iv.setVisibility(View.INVISIBLE);
						foot_program_press_one_iv.setVisibility(View.INVISIBLE);
						foot_program_press_two_iv.setVisibility(View.VISIBLE);
						foot_program_press_three_iv.setVisibility(View.INVISIBLE);
						if (isClickAutoBt) {
							SaveTaskPoint();
							isClickAutoBt=false;
						}
						break;
					case 3:
						isAutoStatus=true;
						foot_program_press_no_iv.setVisibility(View.INVISIBLE);
						foot_program_press_one_iv.setVisibility(View.INVISIBLE);
						foot_program_press_two_iv.setVisibility(View.INVISIBLE);
						foot_program_press_three_iv.setVisibility(View.VISIBLE);
						if (isClickAutoBt) {
							SaveTaskPoint();
							isClickAutoBt=false;
						}
						break;
					default:
						break;
					}
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		 
		
	 }
	 /**
	  * Decodes the same tiles and program markers as getState, but does not touch off_stutus and
	  * has no try block. IncomingHandler only passes frames longer than 11 bytes.
	  */
	 public void getStateBt(byte[] m_byte) {
			if(m_byte!=null){
				session=(Th_Application)getApplication();
				boolean isstate = session.isstate;
				boolean hot_status=UtilTools.myJudg(m_byte[11], 1);//热敷
				if (hot_status) {
					foot_hot_tv.setText("ON");
					foot_hot_relat.setBackgroundColor(on_color);
				}else {
					foot_hot_tv.setText("OFF");
					foot_hot_relat.setBackgroundColor(off_color);
				}
				boolean foot_heel_status=UtilTools.myJudg(m_byte[11],2);//脚后跟
				if (foot_heel_status) {
					foot_heel_tv.setText("ON");
					foot_heel_relate.setBackgroundColor(on_color);
				}else {
					foot_heel_tv.setText("OFF");
					foot_heel_relate.setBackgroundColor(off_color);
				}
				boolean foot_ozone_status=UtilTools.myJudg(m_byte[11],3);//臭氧
				if (foot_ozone_status) {
					foot_ozone_tv.setText("ON");
					foot_ozone_relate.setBackgroundColor(on_color);
				}else {
					foot_ozone_tv.setText("OFF");
					foot_ozone_relate.setBackgroundColor(off_color);
				}
				my_autoProgram=utilTools.my_autoProgram(m_byte);
				switch (my_autoProgram) {
				case 0:
					foot_program_press_no_iv.setVisibility(View.VISIBLE);
					foot_program_press_one_iv.setVisibility(View.INVISIBLE);
					foot_program_press_two_iv.setVisibility(View.INVISIBLE);
					foot_program_press_three_iv.setVisibility(View.INVISIBLE);
					break;
				case 1:
					isAutoStatus=true;
					foot_program_press_no_iv.setVisibility(View.INVISIBLE);
					foot_program_press_one_iv.setVisibility(View.VISIBLE);
					foot_program_press_two_iv.setVisibility(View.INVISIBLE);
					foot_program_press_three_iv.setVisibility(View.INVISIBLE);
					if (isClickAutoBt) {
						SaveTaskPoint();
						isClickAutoBt=false;
					}
					break;
				case 2:
					isAutoStatus=true;
					foot_program_press_no_iv.setVisibility(View.INVISIBLE);
					foot_program_press_one_iv.setVisibility(View.INVISIBLE);
					foot_program_press_two_iv.setVisibility(View.VISIBLE);
					foot_program_press_three_iv.setVisibility(View.INVISIBLE);
					if (isClickAutoBt) {
						SaveTaskPoint();
						isClickAutoBt=false;
					}
					break;
				case 3:
					isAutoStatus=true;
					foot_program_press_no_iv.setVisibility(View.INVISIBLE);
					foot_program_press_one_iv.setVisibility(View.INVISIBLE);
					foot_program_press_two_iv.setVisibility(View.INVISIBLE);
					foot_program_press_three_iv.setVisibility(View.VISIBLE);
					if (isClickAutoBt) {
						SaveTaskPoint();
						isClickAutoBt=false;
					}
					break;
				default:
					break;
				}
				
				// session.isstate is set by writeLog after each command. The first reply frame
				// longer than 14 bytes is logged once with EventTypeCode "1", and the flag is
				// cleared so later frames are not logged.
				if(isstate && m_byte.length>14){
					session.isstate=false;
					 int fenz=m_byte[13];
					 int miao=m_byte[14];
					 // Bytes 13 and 14 give minutes and seconds, e.g. 2 and 15 give 2*60+15 = 135
					 // for DCTimeCount.
					 int time=fenz*60+miao;
					String hexString=UtilTools.getHexString(m_byte, 0, 15);
					ArrayList<HDDoLog> logs= new ArrayList<HDDoLog>();
					log=new HDDoLog();
					log.UID=Integer.parseInt(session.user.getUID());
					log.SessionID=session.user.getSessionID();
					String InsCode=hexString;
					log.SKU = session.sku;
					log.ProductSN=session.getDeviece().getAddress();///ProductSN
					log.InsCode=InsCode;///InsCode
					log.EventName = "";
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
					
					String date = sDateFormat.format(new Date());
					
					log.EventTime=date;///当前交互时间
					log.DCTimeCount=time;///指令执行时间
					log.EventTypeCode="1";///指令来自主板时值为1
					logs.add(log);
				    Gson gs = new Gson();
					Map<String, Object> jsonObject = new HashMap<String, Object>();
					jsonObject.put("logs", logs);
					jsonObject.put("sessionID", session.user.getSessionID());
					String json = gs.toJson(jsonObject);
					// Posted through postRun with mHandler and code 50, whose reply mHandler
					// ignores.
					UtilTools.postRun(this, CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs", json, mHandler, 50);
			
				}
			} 
			
		 }

	 @Override
	protected void onDestroy() {
	 	System.out.println("自动程序销毁");
		// Drops the pending delayed init as well, so it cannot run against a destroyed activity.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(clareAReceiver);
		if (isTimeRegistered) {
			unregisterReceiver(titimeRecevice);
		}
		if (mConnection!=null) {
			unbindService(mConnection);
		}
		super.onDestroy();
	}

	
	 private void sendInstructions(String key,String CActionName){
	 // Mode 1 is passed to getInstructions. The log record is written for every command, whether
	 // or not the service is bound.
	 utilTools.getInstructions(key, context,mBound,mService, toManualActivityLinkMessenger,1);
	 writeLog(key,CActionName);
	 }
	
	 @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs at most once, because ishasFocus latches, and only when session.hasBackKey is set.
		if (hasFocus&&!ishasFocus) {
			if(session.hasBackKey){
				ishasFocus=true;
				System.out.println(hasFocus+"进入onWindowFocusChanged");
				top_relaout=(RelativeLayout)findViewById(R.id.top_relaout);
				progressBarRelate=(RelativeLayout)findViewById(R.id.ProgressBarRelate);
				
				int height = top_relaout.getHeight();
				System.out.println(height+"--height");
				// The measured height loses 130 before scaling, e.g. 530 becomes 400, then
				// AbViewUtil.scale adapts it to the screen.
				height=height-130;
				ViewGroup.LayoutParams layoutParams = top_relaout.getLayoutParams();
				layoutParams.height=AbViewUtil.scale(context, height);
				top_relaout.setLayoutParams(layoutParams);
				top_relaout.invalidate();
			}
		}
	}
	/**
	 * Closes this screen when the "th.com.CLearHostAReceiver" broadcast registered in onCreate
	 * arrives.
	 */
	class ClareAReceiver extends BroadcastReceiver{
		 
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			System.out.println("销毁th_auto_main");
			System.gc();
			finish();
		}
		}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * 日志
	 * */
	public void writeLog(String InsCode,String CActionName){
		session.isstate=true;
		log=new HDDoLog();
		log.UID=Integer.parseInt(session.user.getUID());
		log.SessionID=session.user.getSessionID();
		log.SKU = session.sku;
		log.ProductSN=session.getDeviece().getAddress();///ProductSN
		log.InsCode=InsCode;///InsCode
		log.EventName = CActionName;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		
		String date = sDateFormat.format(new Date());
		
		log.EventTime=date;///当前交互时间
		log.DCTimeCount=session.time;///指令执行时间
		log.EventTypeCode="0";///指令来自主板时值为1
		ArrayList<HDDoLog> logs= new ArrayList<HDDoLog>();
		logs.add(log);
	    Gson gs = new Gson();
		Map<String, Object> jsonObject = new HashMap<String, Object>();
		jsonObject.put("logs", logs);
		jsonObject.put("sessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		UtilTools.post(context, CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs", json,  new Handler(context.getMainLooper()), 50);
	}

	/**
	 * 使用过的程序提交
	 * */
	public void SaveTaskPoint(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		String date = sDateFormat.format(new Date());
		Gson gs = new Gson();
		Map<String, String> jsonObject = new HashMap<String, String>();
		jsonObject.put("TaskCode", "LogProgram");
		jsonObject.put("MacAddr", session.MAC);
		String json_remark = gs.toJson(jsonObject);
		jsonObject.clear();
		String url=CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
		jsonObject.put("userid",session.user.getUID());
		jsonObject.put("actioncode","LogIndividSet");
		jsonObject.put("actionstart",date);
		jsonObject.put("remark",json_remark);
		jsonObject.put("sessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		UtilTools.post(context, url, json, mHandler, 201);
	}
	 ArrayList<MainBoardInstructioEntiy> InstructioKeyList;
@SuppressLint("NewApi")
public class IncomingHandler extends Handler {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 14:
				byte[] data2 = (byte[])msg.obj;
		 		if(data2!=null && data2.length>11){
		 			
		 			getStateBt(data2);
		 			
		 		}
				break;
			default:
				super.handleMessage(msg);
				break;
		
			}
			
		}

	}
		/**
		 * Reads the frame from the "data" extra and needs more than 15 bytes. Bytes 13 and 14 are
		 * minutes and seconds; a negative minute byte is shown as "00:00" with session.time set to
		 * 0.
		 */
		class MyTitimeRecevice extends BroadcastReceiver{
		    private String time="";
			  @Override
			public void onReceive(Context context, Intent intent) {
				if(intent!=null){
						byte[] data1=intent.getByteArrayExtra("data");
						if(data1!=null){
					 		if(data1.length>14){
					 			 int fenz=data1[13];
								 int miao=data1[14];
								 String fen="";
								 String miaoz="";
								  if(fenz<0){
									 session.time=0;
									 time="00:00";
								 }
								 else{
									 // For minutes 5 and seconds 7, session.time is 307 and the
									 // padded text is "05:07".
									 session.time=fenz*60+miao;
									 if(session.time!=0){//时间不为零时才重置结束标记
										 isend=false;
									 }
									  if(fenz<10){
										 fen="0"+fenz;
									}else {
										fen=fenz+"";
									}
									  if(miao<10){
										 miaoz="0"+miao;
									}else {
										miaoz=miao+"";
									}
									 time=fen+":"+miaoz;
								 }
								  System.out.println(time);
								  if(circleProgressBar!=null){
									   progress=fenz*60+miao;
								   	   circleProgressBar.setProgress(progress);
									}
								  if(program_time!=null){
										   program_time.setText(time);
								   }
								  // At "00:00" it broadcasts "com.th.autoprgram" and marks the
								  // device off once, guarded by isend. The end dialog appears only
								  // while the activity is not finishing and a program has been
								  // seen running, and isAutoStatus is then cleared.
								  if(time.equals("00:00")&&isend==false){//时间到结束按摩
									  Intent intentauto=new Intent("com.th.autoprgram");
									  	sendBroadcast(intentauto);		  
										  session.isOFF=false;
										  isend=true;
										AlertDialog.Builder bg = new AlertDialog.Builder(Mk_FootCareTreasure_Message_RunActivity.this,
												AlertDialog.THEME_HOLO_LIGHT);
										bg.setTitle("结束提示");
										bg.setMessage("按摩结束");
										bg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
													
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												try {
													program_run_status=false;
													session.isOFF=false;
													session.autoisOFF=false;
													session.is=false;
													session.CxName="";
												} catch (Exception e) {
													e.printStackTrace();
												}
												session.isSupply=false;
											}
										});
										bg.setCancelable(false);
										if(!isFinishing()){
											AlertDialog create=bg.create();
												if (isAutoStatus){
													create.show();
												isAutoStatus=false;
												}
										}
						  }else if(!time.equals("00:00")){//如果时间不为零
							  session.isOFF=true;
						  }
							// Runs after the countdown check, so a program first seen in this
							// frame only affects the end dialog of a later frame.
							getState(data1);
							pressure_reflash(data1);
						}
				 	}
				}
			
			}
			  
		  }
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back key presses are not passed on to super.onKeyDown.
			if (keyCode==KeyEvent.KEYCODE_BACK) {
				return false;
			}
			return super.onKeyDown(keyCode, event);
		}
		 /**
		  * Keeps mService and mBound in step with the binding made in onCreate. onDestroy unbinds
		  * it.
		  */
		 private ServiceConnection mConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName className,
						IBinder service) {
					mService = new Messenger(service);
					mBound=true;
				}
				public void onServiceDisconnected(ComponentName className) {
					mService = null;
					mBound=false;
				}
				
			};

			private boolean detection_status=true;
			private boolean NOdetection_status=true;
			private boolean detectionyes_status=true;

			   int i=0;
			   /**
			    * Set when a frame shows program 1 to 3, and cleared when the end dialog is shown.
			    */
			   boolean isAutoStatus = false;
			public boolean isSendAuto=false;
			public boolean isSendAutoOFF=false;
			   /**
			    * Latches after the one-time header resize in onWindowFocusChanged.
			    */
			   boolean ishasFocus=false;    
			   
			   
			/**
			 * Cleared when the user confirms the end-of-session dialog.
			 */
			public boolean program_run_status=true;   
		 	   
			private boolean isStart=false;
}
