/*
 * Drives the screen for a running sofa-chair massage session: it binds to BluetoothClientService,
 * sends command frames to the chair through a Messenger, and redraws its sit, lie, heat,
 * air-pressure and remaining-time views from 15-byte status packets that arrive as broadcasts.
 * MyTitimeRecevice gets each packet, updates the timer and hands the packet to getState. getState
 * raises one-shot flags and posts what-codes to mHandler, which opens or closes the body-detection
 * dialog, reports program switches and calls qidong to start the selected program. Program names,
 * detection flags and the audio setting are shared with Th_Application through session, and log
 * events are posted to the server as JSON.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.CustomProgramEntity;
import com.th.th_entity.HDDoLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_utils.BitmapImageWorker;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.HoriGridView;
import com.th.view.MkCircleProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 按摩程序页面
 * 注意程序需要发送智能识别指令
 */
@SuppressLint("NewApi")
public class Mk_SofaChair_Message_RunActivity extends AbActivity implements
		View.OnClickListener {
	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected; a frame is only useful once
	 * mBound is true.
	 */
	Messenger mService = null;
	private TextView massage_name;
	public ArrayList<CustomProgramEntity> CustomProgramlist=null;
	/**
	 * Cached code for the simulate command, looked up once from the database; it falls back to
	 * "47" when the lookup finds nothing or gives a blank value.
	 */
	private String th_simulate="";//smart识别时的指令
	/**
	 * Set 600 ms after the smart-detection branch in onCreate; until then getState ignores the
	 * detection-finished transition that posts what 6.
	 */
	private boolean Nate_Mo=false;//进入模拟页面时的自动去
	/**
	 * Loaded on first use from the database for the current sku and sorted before it is indexed,
	 * so chair program number n maps to sorted entry n-1.
	 */
	private ArrayList<MainBoardInstructioEntiy> autoprogrames=null;
	IncomingHandler toActivityLinkhandler = new IncomingHandler();
	/**
	 * Used as replyTo on outgoing frames so that service replies reach IncomingHandler.
	 */
	final Messenger toManualActivityLinkMessenger = new Messenger(toActivityLinkhandler);
	private LinearLayout run_showpose_linear, run_show_time_linear;
	private Context context;
	private TextView program_name;
	private boolean iscance = true;
	private TextView program_time;
	private TextView timre;
	private String cxID = "";
	private String cxName;
	private RelativeLayout show_time_re;
	/**
	 * Follows my_autoProgram 300 ms after each status packet: true while the chair reports a
	 * non-zero program number.
	 */
	boolean isauto = false;
	MkCircleProgressBar circleProgressBar;
	private String cxValue;
	/**
	 * Makes sure the end-of-massage dialog opens only once, on the first "0:0" reading.
	 */
	private boolean isend = false;
	private boolean issend = false;
	/**
	 * Set when this screen has just sent a newly chosen program; the next what-8 switch report is
	 * then dropped and the flag is cleared.
	 */
	private boolean isCxName = false;
	private SharedPreferences sharedPreferences;
	public String th_pauseValuse = "";
	private Th_Application session;
	private boolean moning_status;
	private String activity_status;
	private ClareAReceiver clareAReceiver;
	private MyTitimeRecevice titimeRecevice;
	private String text;
	/**个人护理点屏幕高度**/
	int myHeartLocation;
	int progress = 0;
	private boolean iszhubanNewprogram = false;
	/**
	 * Once set by qidong, confirming a switch dialog no longer sends the extra 47 frame.
	 */
	boolean Next_AutoNewProgram = false;// 主板发送来的新程序标志位
	private ImageView dialog_bitmap;
	private AlertDialog create5;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	private HDDoLog log;
	private boolean isNext = false;
	/**
	 * The time receiver is registered 400 ms after onCreate, so onDestroy uses this flag to avoid
	 * unregistering a receiver that was never registered.
	 */
	private boolean isTimeRegistered = false;
	private String isAudioSupport;
	private UtilTools utilTools;
	public int LocationAsViewY=0;
	private ImageView sofa_up_iv;
	private ImageView sofa_down_iv;
	private LinearLayout sofa_colse_postionlinear;
	private LinearLayout sofa_show_positionlinear;
	private ImageView air_pressure;
	private TextView sofa_position_message_tv;
	private ToggleButton sofa_toggle_bt;
	private AlphaAnimation mHideAnimation;// 开始消失
	private AlphaAnimation mShowAnimation;// 开始显示
	private ImageView sofa_hot_compress_iv;
	private String add_speed_CActionName;
	private String add_speed_MBInsValue;
	private String subtract_speed_CActionName;
	private String subtract_speed_MBInsValue;
	private HoriGridView horiGird;

	/**
	 * Main-thread dispatcher for detection and switch events posted by getState, and for server
	 * responses posted by UtilTools.post with their what codes. Codes with no case, such as 50 and
	 * 201, are ignored.
	 */
	private Handler mHandler = new Handler() {
		// Lives in the handler, so what 5 calls qidong at most once for this activity instance.
		private boolean isAterMoning = true;//默认按摩后第一次要检测
		private String autoProgramName;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Body detection has started: speech output is muted for the duration, but only if it
			// was enabled (the value saved in onCreate is "1"), and then the countdown dialog is
			// opened.
			case 4:
				if(isAudioSupport.equals("1")){
					session.isAudioSupport="0";//在模拟页面静音
				}
				dialogstart();
				break;
			// The chair has reported detection complete: the saved audio setting is restored and
			// the dialog is closed if the activity is still alive.
			case 30://设备检测完成
				session.isAudioSupport=isAudioSupport;//恢复声音
				UtilTools.showToast2(context, "体型检测完毕，正在为您开始按摩..");
				if (!isFinishing()) {
					stopdialog();
				}
				break;
			// Detection ended while Nate_Mo was set. After one second qidong runs, provided that
			// the program is still marked as running and no end dialog has been confirmed.
			case 6:
				session.isAudioSupport=isAudioSupport;//恢复声音
				if (!isFinishing()) {
					stopdialog();
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {	
						if (!issend&&program_run_status) {
							qidong();
						}
					}
				}, 1000);
				break;
			// Reply to the AddControlActionUse post from onCreate; nothing is done with it.
			case 200://自动程序
				break;
			// msg.obj holds the chair's new 1-based program number. Any exception here, including
			// a null session.CxName, is caught and printed.
			case 8:
				try {
					if (!isCxName) {
						Integer autoProgram=(Integer) msg.obj;
						if (Mk_SofaChair_Message_RunActivity.this.autoprogrames==null) {
							Mk_SofaChair_Message_RunActivity.this.autoprogrames=Th_Dao.queryisMainProgram(context, new String[]{session.sku},"'AutoProgram'");
						}
						// Example: the chair reports 3 and the sorted list has 5 entries, so the
						// name comes from index 2. If it reports 6, the index is out of range and
						// the name becomes the unknown-program text followed by 5.
						if (Mk_SofaChair_Message_RunActivity.this.autoprogrames!=null&&(autoProgram-1)<autoprogrames.size()) {
							Collections.sort(Mk_SofaChair_Message_RunActivity.this.autoprogrames);
							autoProgramName=autoprogrames.get(autoProgram-1).CActionName;
						}else {
							autoProgramName="未知程序"+(autoProgram-1);
						}
						System.out.println("auto--"+autoProgram+"--"+autoProgramName+"--");
						String programName = "";
						programName = session.CxName;
						// Tabs and surrounding spaces are removed from both names so that stored
						// and database names compare equal.
						if (!UtilTools.isBlankString(programName)) {
							programName = programName.trim().replace("\t", "");
						}
						if (!UtilTools.isBlankString(autoProgramName)) {
							autoProgramName = autoProgramName.trim().replace("\t", "");
						}
						// Only a real name change shows the dialog, which cannot be cancelled; the
						// com.th.autoprgram broadcast goes out before the user answers.
						if (!programName.equals(autoProgramName)) {
							Intent intentauto = new Intent("com.th.autoprgram");
							sendBroadcast(intentauto);
							AlertDialog.Builder bg = new AlertDialog.Builder(
									Mk_SofaChair_Message_RunActivity.this,AlertDialog.THEME_HOLO_LIGHT);
							bg.setTitle("程序切换");
							bg.setMessage("您已经切换到" + autoProgramName);
							bg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// The new name is only taken on after the user confirms, and
									// it is copied to the global session so other screens see it.
									cxName = autoProgramName;//当自动程序发生变化时改变当前程序名称
									session.CxName = autoProgramName;// 改变全局程序名	
									program_name.setText(cxName);
									if (!Next_AutoNewProgram&&moning_status) {
										// Frame layout used across this class: 6, 2, code, 0, then
										// a checksum equal to the low byte of the sum of the first
										// four bytes. Here that is 6+2+47+0 = 55.
										byte code = Byte.parseByte("47");
										byte[] bt2 = new byte[5];
										bt2[0] = 6;
										bt2[1] = 2;
										bt2[2] = code;
										bt2[3] = 0;
										bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
										utilTools.seedMessage(mBound, mService,
												toManualActivityLinkMessenger, bt2, 3, 1);
									}
									create5.cancel();
								}
							});
							bg.setCancelable(false);
							create5 = bg.create();
							create5.show();
							
						}
					} else {
						// Consumes the single suppression set by onCreate when the user picked
						// this program.
						isCxName = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Restores speech only when it had been enabled before, then closes the dialog and
			// starts the program once.
			case 5:
				if(isAudioSupport.equals("1")){
					session.isAudioSupport="1";//恢复声音，如果没有开静音
				}
				
				UtilTools.showToast2(context, "体型检测完毕，正在为您开始按摩..");
				if (!isFinishing()) {
					stopdialog();
				}
				if (isAterMoning) {
					isAterMoning=false;
					qidong();//开始程序指令
				}
				break;
			// msg.obj is the server's JSON reply, a quoted string holding a file path. Gson
			// unquotes it, the file-service base path is put in front, and the image is loaded off
			// the main thread into the dialog's image view.
			case 15:// 解析服务器广告图片
				String programtips = (String) msg.obj;
				if (!UtilTools.isBlankString(programtips)) {
					try {
						Gson gson = new Gson();
						programtips = gson.fromJson(programtips, String.class);
						programtips = CommonApi.Test_IP + "EIP.Interface.FileManage/"+ programtips;
						ActivitiesAsyncTask t = new ActivitiesAsyncTask();
						t.execute(programtips, dialog_bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	 ArrayList<MainBoardInstructioEntiy> InstructioKeyList;

	/**
	 * On each return to the foreground, a what-16 message is sent to the service to request the
	 * chair's current state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (utilTools!=null) {
			utilTools.seedMessage(mBound, mService,
					toManualActivityLinkMessenger, null, 16, 0);
		}
	}

	/**
	 * Binds the service and registers the clear receiver at once. Everything that needs views,
	 * intent extras or a bound service runs in a Runnable 400 ms later on the main thread, since
	 * bindService returns before onServiceConnected sets mBound.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = (Th_Application) getApplication();
		setContentView(R.layout.mk_sofachair_run_layout);
		// The audio setting is saved here so the detection cases in mHandler can put it back after
		// muting it.
		this.isAudioSupport=session.isAudioSupport;
		Th_Application.getInstance().addActivity(this);//把当前Activity压入栈中
		// 屏幕适配
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.mk_longinRe);
		AbViewUtil.scaleContentView(rl);
		Intent intent = new Intent(Mk_SofaChair_Message_RunActivity.this,
				BluetoothClientService.class);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		session.autoisOFF = false;
		sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		context = this;
		clareAReceiver = new ClareAReceiver();
		titimeRecevice = new MyTitimeRecevice();
		// Registered immediately, so a com.th… clear broadcast can finish this screen even before
		// the delayed setup has run.
		registerAppReceiver(clareAReceiver, new IntentFilter("th.com.CLearHostAReceiver"));
		utilTools = new UtilTools();
		mHandler.postDelayed(new Runnable() {
			private String activity_name;
			public void run() {
				init();
				registerAppReceiver(titimeRecevice, new IntentFilter(
						"th.com.titimeRecevice"));
				// Recorded right after registering so that onDestroy can unregister safely.
				isTimeRegistered = true;
				Intent intent2 = getIntent();
				cxName = "";
				String CActionID="";
				if (intent2 != null) {
					cxName = intent2.getStringExtra("CxName");
					cxID = intent2.getStringExtra("CxID");
					CActionID = intent2.getStringExtra("CActionID");
					activity_name=intent2.getStringExtra("activity_name");
					activity_status = intent2.getStringExtra("activity_status");
					program_name.setText(cxName);
					cxValue=intent2.getStringExtra("CxValue");
				}
				text = session.CxName;
				if (!UtilTools.isBlankString(text)) {
					text = text.trim().replace("\t", "");
				}
				System.out.println("text--"+text+"---"+ program_name.getText().toString());
				utilTools.seedMessage(mBound, mService,
						toManualActivityLinkMessenger, null, 16, 0);
				// First branch: a non-blank activity_status other than "true", with a program
				// label that differs from session.CxName, means a new program was chosen. Its
				// command and log are sent, its use is reported, and a task point is saved.
				if (!UtilTools.isBlankString(activity_status) && !activity_status.equals("true") && !text.equals(program_name.getText().toString())) {// 选择新程序进入
					// Set before sendInstructions so that the switch report the chair sends in
					// answer is not shown as a dialog.
					isCxName = true;
					Intent intentauto = new Intent("com.th.autoprgram");
					sendBroadcast(intentauto);
					sendInstructions(cxID);
					writeLog(cxID, cxName);
					String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddControlActionUse";
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("UserID", session.user.getUID());
					jsonObject.put("ActionID", CActionID);
					jsonObject.put("SessionID", session.user.getSessionID());
					String json = gs.toJson(jsonObject);
					UtilTools.post(context, url, json, mHandler, 200);
					SaveTaskPoint();
				}else if ((!UtilTools.isBlankString(activity_status)&&activity_status.equals("true"))&&!text.equals(program_name.getText().toString())){//启动智能识别
					System.out.println("moning_status"+moning_status);
					if (!moning_status){//启动模拟
						//读取模拟指令
						if (th_simulate.equals("")) {
							ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram( context, new String[]{session.sku,"th_simulate"});
							th_simulate="47";
							if (queryCodeProgram!=null&&queryCodeProgram.size()>0) {
								 th_simulate=queryCodeProgram.get(0).MBInsValue;
							}
						}
						if (UtilTools.isBlankString(th_simulate)) {
							th_simulate="47";
						}
							// th_simulate must parse as a byte (-128 to 127); Byte.parseByte
							// throws NumberFormatException otherwise. For the default 47 the
							// checksum is 55.
							byte code = Byte.parseByte(new StringBuilder(th_simulate).toString());
							 byte[] bt2 = new byte[5];
							 bt2[0] = 6;
							 bt2[1] = 0x2;
							 bt2[2] = code;
							 System.out.println("发送模拟"+bt2[2]);
							 bt2[3] = 0x00;
							 bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
							 utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger,bt2, 3, 1);
					}
					
					mHandler.postDelayed(new Runnable() {
						public void run() {//检测不需要模拟
					    	Nate_Mo=true;
						}
					}, 600);//去开启自动程序
				}else {// 手动进入&&公版广告进入
					utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger, null, 16, 0);//请求最新状态
					
					//进入商用版公版广告页面
					if (session.isCommercialPublic&&!UtilTools.isBlankString(session.CxName)&&activity_name!=null) {
				       ArrayList<MainBoardInstructioEntiy> Time15SKU=Th_Dao.queryCodeProgram(context, new String[]{session.sku,"th_time15"});
				       if (Time15SKU!=null&&Time15SKU.size()>0) {
						sendInstructions(Time15SKU.get(0).MBInsValue);
				       }else{
						sendInstructions("50");
					}
					}
				}

			}
		}, 400);
	}

	/**
	 * From API 33 (TIRAMISU) the receiver is registered as not exported, so broadcasts from other
	 * apps cannot reach it; older releases register without the flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Tells other screens through session.isAuto whether a program is still running. Remaining
	 * time that is non-blank and not "0:0" (with iscance set) also stores cxName as the global
	 * program name.
	 */
	protected void onPause() {
		String time = "";
		if (program_time != null) {
			time = program_time.getText().toString();
		}
		if (!UtilTools.isBlankString(time) && !time.equals("0:0") && iscance) {
			session.isAuto = true;
			session.CxName = cxName;
		} else if (!iscance) {
			session.isAuto = true;
		} else {
			if (lastAutoProgram==-1) {
			}			
			session.isAuto = false;
		}
		super.onPause();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("NewApi")
	public void init() {
		// Binds views and listeners. It runs from the delayed Runnable in onCreate, so view fields
		// stay null for the first 400 ms, and the handlers check program_time and
		// circleProgressBar for null.
		sofa_position_message_tv = (TextView) findViewById(R.id.sofa_position_message_tv);
		sofa_show_positionlinear = (LinearLayout) findViewById(R.id.sofa_show_positionlinear);//定位控制
		sofa_toggle_bt = (ToggleButton) findViewById(R.id.sofa_toggle_bt);//定位开关
		// Only the checked state acts: it sends "38", fades out the toggle and its label, and
		// shows the position panel after 700 ms. Unchecking, including the setChecked(false) in
		// the close-position click, does nothing here.
		sofa_toggle_bt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flag) {
				System.out.println("开关状态"+flag);
				if (flag) {
					sendInstructions("38");//定点
					//底部消失
					setHideAnimation(sofa_toggle_bt, 200, null);//底部消失
					setHideAnimation(sofa_position_message_tv, 500, null);//底部消失
					//头部出现
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							sofa_show_positionlinear.setVisibility(View.VISIBLE);
						}
					}, 700);
					
				}
				
			}});
		sofa_colse_postionlinear = (LinearLayout) findViewById(R.id.sofa_colse_postion_linear);//关闭定点
		sofa_colse_postionlinear.setOnClickListener(this);
		massage_name = (TextView) findViewById(R.id.massage_name);//关闭按钮
		program_name = (TextView) findViewById(R.id.program_name);//程序名称
		program_time = (TextView) findViewById(R.id.program_time);//按摩时间
		RelativeLayout select_massageRe = (RelativeLayout) findViewById(R.id.sofachair_message);//选择程序
		select_massageRe.setOnClickListener(this);
		RelativeLayout colse_message = (RelativeLayout) findViewById(R.id.colse_message);//关闭按钮
		colse_message.setOnClickListener(this);
		circleProgressBar = (MkCircleProgressBar) findViewById(R.id.circleProgressBar);
		// The progress bar counts seconds, so the default maximum 30*60 = 1800 is a 30-minute
		// session; the time receiver sets progress to minutes*60+seconds.
		if (circleProgressBar.getMax() == 0) {
			circleProgressBar.setMax(30 * 60);
		}
		massage_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		RelativeLayout sofa_hot_compress_re = (RelativeLayout)findViewById(R.id.sofa_hot_compress_re);//加热
		sofa_hot_compress_re.setOnClickListener(this);
		RelativeLayout sofa_air_pressure_re = (RelativeLayout)findViewById(R.id.sofa_air_pressure_re);//气压
		sofa_air_pressure_re.setOnClickListener(this);
		LinearLayout sofa_up_linear = (LinearLayout)findViewById(R.id.sofa_up_linear);//坐姿
		sofa_up_linear.setOnClickListener(this);
		LinearLayout sofa_down_linear = (LinearLayout)findViewById(R.id.sofa_down_linear);//躺姿
		sofa_down_linear.setOnClickListener(this);
		sofa_up_iv = (ImageView)findViewById(R.id.sofa_up_iv);//坐
		sofa_down_iv = (ImageView)findViewById(R.id.sofa_down_ivs);//躺
		air_pressure = (ImageView)findViewById(R.id.air_pressure);//气压
		sofa_hot_compress_iv = (ImageView)findViewById(R.id.sofa_hot_compress_iv);//加热
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Other linked activities are finished before the confirmation is shown. Confirming
		// broadcasts com.th.colsemessage and closes this screen; cancelling only closes the
		// dialog.
		case R.id.colse_message://关闭按钮
			session.finishAllButLink();
			AlertDialog.Builder bg = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
			bg.setTitle("关闭提示");
			bg.setMessage("确定关闭按摩椅吗？");
			bg.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0,int arg1) {
					Intent intentauto = new Intent("com.th.colsemessage");
					sendBroadcast(intentauto);
					finish();
				}
			});
			bg.setNegativeButton("取消", null);
			bg.setCancelable(false);
			AlertDialog create5 = bg.create();
			create5.show();
			break;
		case R.id.stopOrStart_iv:// 暂停开始
			// Arms getStateBt, so the next status reply from the service is logged with the
			// remaining time.
			session.isstate = true;
			//暂停指令从数据库查询
			ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram(context, new String[]{session.sku,"th_pause"});
			if (queryCodeProgram.size()>0) {
				String InsCode = queryCodeProgram.get(0).MBInsValue;
				String keyName = queryCodeProgram.get(0).CActionName;
				writeLog(InsCode,keyName);
				sendInstructions(queryCodeProgram.get(0).MBInsValue);
			}else{
				UtilTools.showToast2(context, "您好,服务器暂停指令丢失了,请联系客服...");
			}
			break;
		case R.id.sofachair_message://选择程序
			startActivity(new Intent(context,Th_addProgramActivity.class));
			finish();
			break;
		case R.id.sofa_up_linear://坐
			sendInstructions("43");
			break;
		case R.id.sofa_down_linear://躺
			sendInstructions("44");
			break;
		// Sends the same "38" code as checking the toggle. The panel then fades out, the toggle
		// and label fade back in after 500 ms, and at 700 ms the toggle is unchecked, which leaves
		// the toggle listener with nothing to do.
		case R.id.sofa_colse_postion_linear://关闭定点
			sendInstructions("38");
			//显示底部
			setHideAnimation(sofa_show_positionlinear, 500, null);//隐藏
			new Handler().postDelayed(new Runnable() {//底部显示
				@Override
				public void run() {
					setShowAnimation(sofa_toggle_bt, 200);//底部显示
					setShowAnimation(sofa_position_message_tv, 200);//底部显示
				}
			}, 500);
			new Handler().postDelayed(new Runnable() {//去掉开关状态
				@Override
				public void run() {
					sofa_toggle_bt.clearAnimation();
					sofa_toggle_bt.setChecked(false);
					sofa_toggle_bt.setVisibility(View.VISIBLE);
					sofa_position_message_tv.setVisibility(View.VISIBLE);
				}
			}, 700);
			break;
		case R.id.sofa_hot_compress_re://加热
			sendInstructions("25");
			break;
		case R.id.sofa_air_pressure_re://气压
			sendInstructions("39");
			break;
		}
	}

	/**
	 * 布局的隐藏和显示
	 */
	public void ColseOrShow_Relayout(View view,boolean show_status,View adimView) {
		// When adimView is given, the animation runs on it while visibility is still changed on
		// view. Hiding sets GONE before the exit animation is attached.
		if (show_status) {
			view.setVisibility(View.VISIBLE);
			if (adimView==null) {
				view.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_enter));
			}else {
				adimView.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_enter));//默认的是显示
			}
		} else {
			if (adimView==null) {
				view.setVisibility(View.GONE);
				view.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_exit));
			}else {
				adimView.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_exit));
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The sku comes from the "config" preferences, not from session. Each entry's normal and
	 * pressed bitmaps are loaded from local paths made by adding ".png" to Icon and IconPressed.
	 */
	public ArrayList<MainBoardInstructioEntiy> getData(String args) {
		ArrayList<MainBoardInstructioEntiy> InstructioKeyList = Th_Dao.queryAddMyProgram(context, new String[]{sharedPreferences.getString("sku", ""),args});
		Collections.sort(InstructioKeyList);
		if (InstructioKeyList != null && InstructioKeyList.size() > 0) {
			for (int i = 0; i < InstructioKeyList.size(); i++) {
				MainBoardInstructioEntiy instructioEntiy = InstructioKeyList.get(i);
				String iconurl = instructioEntiy.Icon + ".png";
				String iconur2 = instructioEntiy.IconPressed + ".png";
				String photo = iconurl;
				instructioEntiy.bg_normal = UtilTools.getLoacalBitmap(photo);
				photo = iconur2;
				instructioEntiy.bg_pressed = UtilTools.getLoacalBitmap(photo);
			}
			return InstructioKeyList;
		}
		return InstructioKeyList;
	}
	/**
	 * messager 标记
	 */

	public void seedMessage(Boolean mBound, Messenger mService, byte[] message,
			int what, final int argValue) {
		// Nothing is sent while unbound; the message is dropped rather than queued.
		if (mBound) {
			Message msg = Message.obtain(null, what, 0, 0);
			msg.obj = message;
			msg.arg1 = argValue;
			// Replies go to IncomingHandler, which only handles what 14.
			msg.replyTo = toManualActivityLinkMessenger;
			try {
				mService.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Levels 0, 1 and 2 pick the air-pressure image; any other level leaves the current image in
	 * place.
	 */
	public void pressure_reflash(byte[] m_byte) {
		int the_pressure = utilTools.my_airpower(m_byte);
		switch (the_pressure) {
		case 0:
			air_pressure.setImageResource(R.drawable.sofa_air_pressure);
			break;
		case 1:
			air_pressure.setImageResource(R.drawable.sofa_air_pressure_one);
			break;
		case 2:
			air_pressure.setImageResource(R.drawable.sofa_air_pressure_two);
			break;

		default:
			break;
		}
	}
	public int SpeedOrAir=0;
	ArrayList<MainBoardInstructioEntiy> timelistdata=null;
	/**
	 * 主板返回的指令
	 * 
	 * @param m_byte
	 */
	public void getState(byte[] m_byte) {
		// Called for each status packet from the time receiver. Exceptions from short packets or
		// missing data are caught and printed, so one bad packet does not break the receiver.
		try {
			if (m_byte != null) {
				session = (Th_Application) getApplication();
				// 解析数据
				System.out.println(UtilTools.getHexString(m_byte, 0, 15));
				// Byte 2 holds the sit and lie flags at indexes 0 and 1, and byte 11 holds heat at
				// index 1; each one chooses the pressed or plain image.
				boolean up_status = UtilTools.myJudg(m_byte[2], 0);// 坐
				boolean down_status = UtilTools.myJudg(m_byte[2], 1);// 躺
				boolean hot_status = UtilTools.myJudg(m_byte[11], 1);// 加热								
				if (up_status) {//坐
					sofa_up_iv.setImageResource(R.drawable.sofa_up_press);
				}else {
					sofa_up_iv.setImageResource(R.drawable.sofa_up);
				}
				if (down_status) {//躺
					sofa_down_iv.setImageResource(R.drawable.sofa_down_press);
				}else {
					sofa_down_iv.setImageResource(R.drawable.sofa_down);
				}
				if (hot_status) {//热
					sofa_hot_compress_iv.setImageResource(R.drawable.sofa_hot_compress_press);
				}else {
					sofa_hot_compress_iv.setImageResource(R.drawable.sofa_hot_compress);
				}
				System.out.println(up_status+"--"+down_status+"--"+hot_status);
				System.out.println("-定点position--"+m_byte[7]);
				// Byte 1 carries the detection-running flag at index 2 and the detection-done flag
				// at index 4.
				boolean in_the_test = UtilTools.myJudg(m_byte[1], 2);// 体型检测
				boolean jiancewang = UtilTools.myJudg(m_byte[1], 4);//检测完毕
				// 正式智能识别
				if (Nate_Mo) {
					if (in_the_test && detection_status) {
						detection_status = false;
						mHandler.sendMessage(Message.obtain(mHandler, 4));
					} else if (!in_the_test && NOdetection_status&&Nate_Mo) {
						NOdetection_status = false;
						mHandler.sendMessage(Message.obtain(mHandler, 6));
					}
				}
				// 商用版啓動
				if (in_the_test && detection_status) {
					detection_status = false;
					mHandler.sendMessage(Message.obtain(mHandler, 4));
				}
				// what 30 is posted only after detection has started (detection_status already
				// false), and only once.
				if (jiancewang&&detectionyes_status) {
					if (!detection_status) {
						detectionyes_status=false;
						mHandler.sendMessage(Message.obtain(mHandler, 30));
					}
				}
				// 蓝牙获取自动程序
				my_autoProgram = utilTools.my_autoProgram(m_byte);
				  
				// The isauto update is delayed 300 ms and reads my_autoProgram when it runs, so it
				// reflects the latest packet at that moment.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (my_autoProgram!=0) {//记录自动程序
							isauto = true;
						}else {
							isauto = false;	
						}
					}
				}, 300);

				//语音第一次发送自动程序
				if (isSendAuto&&!activity_status.equals("true")&&!isSendAutoOFF) {
					// isSendAuto is armed 1 s after cxID is sent. While the chair's program name
					// differs from cxName, cxID is sent again, which re-arms the check; a match
					// stops it.
					if (autoprogrames==null) {
						autoprogrames=Th_Dao.queryisMainProgram(context, new String[]{session.sku},"'AutoProgram'");
					}
					if (autoprogrames!=null&&(my_autoProgram-1)<autoprogrames.size()) {
						Collections.sort(autoprogrames);
						String autoProgramName = "";	
						// A reported 0 leaves the name empty, so it never matches and cxID is sent
						// again.
						if (my_autoProgram!=0) {
							autoProgramName=autoprogrames.get(my_autoProgram-1).CActionName;
						}
						if (autoProgramName.equals(cxName)&&my_autoProgram!=0) {
							//等于当前程序就不用发送了
							isSendAuto = false;
						}else {
							System.out.println("进入重新发送"+my_autoProgram+"--"+cxName+"--"+autoProgramName);
							sendInstructions(cxID);
						}
					}			
				}
					// 自动程序不为0
					if (my_autoProgram != 0 ) {
						// Program changes are counted against lastAutoProgram, which starts at -1,
						// so the first report counts as change 1 and shows nothing. Example:
						// reports 3 then 5 give counts 1 and 2, and only the 5 posts what 8.
						if (!issend&&my_autoProgram != 0) {
							// 自动程序发生变化
							if (my_autoProgram != lastAutoProgram	&& !iszhubanNewprogram) {
								autoProgramChanges++;
								System.out.println("auto--"+autoProgramChanges);
								if (autoProgramChanges>1) {	
									mHandler.sendMessage(Message.obtain(mHandler, 8,my_autoProgram));
								}
							}
							// Updated even while iszhubanNewprogram hides the dialog, so switches
							// made by qidong are not reported later.
							if (lastAutoProgram!=my_autoProgram) {
								lastAutoProgram = my_autoProgram;
							}
						}
					}
			}
			//记录按摩程序
			moning_status = UtilTools.myJudg(m_byte[11], 7);// 模拟
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * -1 means no non-zero program has been reported yet.
	 */
	private int lastAutoProgram=-1;
	private int my_autoProgram;//记录自动程序
	private boolean detection_status=true;
	private boolean NOdetection_status=true;

	/**
	 * Logs one event each time session.isstate is set (by writeLog or the pause click) and clears
	 * it at once, so each arming produces one log. Example: bytes 13 and 14 of 12 and 30 give
	 * DCTimeCount 12*60+30 = 750.
	 */
	public void getStateBt(byte[] m_byte) {
		if (m_byte != null) {
			session = (Th_Application) getApplication();
			boolean isstate = session.isstate;
			if (isstate) {
				session.isstate = false;
				// 剩余时间
				int fenz = m_byte[13];
				int miao = m_byte[14];
				// Java bytes are signed, so a value above 127 in either byte reads as negative.
				int time = fenz * 60 + miao;
				String hexString = UtilTools.getHexString(m_byte, 0, 15);
				String InsCode = hexString;
				ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
				log = new HDDoLog();
				log.UID = Integer.parseInt(session.user.getUID());
				log.SessionID = session.user.getSessionID();
				log.SKU = session.sku;
				log.ProductSN = session.getDeviece().getAddress();
				// The whole 15-byte packet, as hex, is sent as the instruction code; EventTypeCode
				// "1" marks status logs, while writeLog uses "0".
				log.InsCode = InsCode;
				log.EventName = "";
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new java.util.Date());
				log.EventTime = date;
				log.DCTimeCount = time;
				log.EventTypeCode = "1";
				logs.add(log);
				//写入日志
				Gson gs = new Gson();
				Map jsonObject = new HashMap();
				jsonObject.put("logs", logs);
				jsonObject.put("sessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);
				UtilTools.postRun( this, CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs", json,mHandler, 50);
			}
		}
	}

	/**
	 * Removing every pending callback stops the delayed setup, qidong and isSendAuto Runnables
	 * from touching the activity after it is destroyed.
	 */
	protected void onDestroy() {
		System.out.println("自动程序销毁");
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(clareAReceiver);
		if (isTimeRegistered) {
			unregisterReceiver(titimeRecevice);
		}
		if (mConnection != null) {
			unbindService(mConnection);
		}
		super.onDestroy();
	}

	/**
	 * 绑定service
	 */

	boolean mBound;
	/**
	 * mBound and mService change only here, on the main thread.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mBound = false;
		}
	};
	private boolean detectionyes_status=true;
	/**
	 * Counts program-number changes; the what-8 switch dialog starts from the second change.
	 */
	int autoProgramChanges=0;
	/**
	 * Set 1 s after cxID is sent. While set, getState checks that the chair runs the chosen
	 * program and sends cxID again if it does not.
	 */
	public  boolean isSendAuto=false;//自动程序第一次进入开启的标记位，如果OFF就停止
	public boolean isSendAutoOFF=false;//自动程序关闭标记
	private int auto_jian_zhi=0;
	/**
	 * 临时发送指令方法
	 */
	private void sendInstructions( String key){
		// Looks up the code for key and sends it through the bound service. Only when key matches
		// cxID (ignoring case) is the check that resends the program armed.
		utilTools.getInstructions(key, context, mBound, mService,
				toManualActivityLinkMessenger, 1);
		if (key.equalsIgnoreCase(cxID)) {
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
                   isSendAuto=true;
					
				}
			}, 1000);
		}
	}
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			System.out.println(""+hasFocus+"进入onWindowFocusChanged");
		}
	}
	/**
	 * Finishes this screen when th.com.CLearHostAReceiver is broadcast.
	 */
	class ClareAReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			System.out.println("销毁th_auto_main");
			System.gc();
			finish();

		}

	}

	/**
	 * 蓝牙返回service的 handler对象
	 * 
	 */
	@SuppressLint("NewApi")
	public class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what 14 carries a reply packet from the service; empty or null data is skipped. All
			// other codes go to the default Handler.
			case 14:
				byte[] data = (byte[]) msg.obj;
				if (data != null && data.length > 0) {
					getStateBt(data);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Cleared when the end-of-massage dialog is confirmed, so the delayed qidong from what 6 does
	 * nothing after that.
	 */
	public boolean program_run_status=true;//程序运行状态

	/**
	 * 启动智能识别灯程序
	 */
	public void qidong() {
		System.out.println("moning_status"+"----qidong");
		if (!isNext) {
			// The raw value is kept so that the com.th.newprgram broadcast always carries the full
			// string, even after cxValue is trimmed and cut below.
			String programCxValue=cxValue;					
		try {
			if (!UtilTools.isBlankString(cxValue)) {
				cxValue = cxValue.trim();				
				// Format: timed segments before '#', area segments after it, items split by '_',
				// fields by '|'. A timed item is start|end|jian_zhi|type, and an area item is
				// start|end|start_position|end_position.
				String[] split = cxValue.split("#");				
				CustomProgramlist = new ArrayList<CustomProgramEntity>();
				// cxValue is overwritten with the part before '#', so a later call sees only timed
				// segments.
				cxValue=split[0];		
				cxValue = cxValue.trim();
				String[] cxValueplit = cxValue.split("_");
				if (cxValueplit.length>0) {
					for (int i = 0; i < cxValueplit.length; i++) {
						CustomProgramEntity custom = new CustomProgramEntity();
						String[] split3 = cxValueplit[i].split("\\|");
						if (split3!=null) {
							for (int j = 0; j < split3.length; j++) {
								if (!split3[j].equals("")) {
									// Fields are read by position, so an item with fewer than four
									// fields throws, and the catch below shows the error toast.
									custom.start_timer = Integer.parseInt(split3[0]);
									custom.end_timer = Integer.parseInt(split3[1]);
									custom.jian_zhi=Integer.parseInt(split3[2]);
									custom.type=split3[3];
								}
							}
						}
						CustomProgramlist.add(custom);
					}
				}
				if (split.length > 1) {
					String[] areaValueplit = split[1].split("_");
					for (int i = 0; i < areaValueplit.length; i++) {
						CustomProgramEntity custom = new CustomProgramEntity();
						String[] split3 = areaValueplit[i].split("\\|");
						if (split3!=null) {
							for (int j = 0; j < split3.length; j++) {
								if (!split3[j].equals("")) {
									custom.start_timer = Integer.parseInt(split3[0]);
									custom.end_timer = Integer.parseInt(split3[1]);
									custom.start_position=Integer.parseInt(split3[2]);
									custom.end_position=Integer.parseInt(split3[3]);
									if (custom.start_position==custom.end_position) {//定点
										custom.type="area";
									}else {
										custom.type="area";
									}									
								}
							}
						}
						CustomProgramlist.add(custom);
					}	
				}
				 //区域存在，取最大结束时间
				if (split.length>1) {
					// With areas present, max_end_time becomes the largest end_timer across timed
					// and area items. Example: ends 600, 1200 and 900 give 1200.
					max_end_time=CustomProgramlist.get(0).end_timer;
				for (int i = 0; i < CustomProgramlist.size(); i++) {
					if (max_end_time<CustomProgramlist.get(i).end_timer) {
						max_end_time=CustomProgramlist.get(i).end_timer;
					}
				}
				}
				if (split.length>1) {
				// Index 1 is the second parsed item, which is the area item when there is exactly
				// one timed segment.
				CustomProgramEntity customProgramEntity = CustomProgramlist.get(1);
				// Example: "0|900|12|t#0|900|0|100" ends at position 100, so the else branch sends
				// the jian_zhi 12 frame (checksum 6+2+12+0 = 20) and then the 94 frame (checksum
				// 102).
				if (customProgramEntity.end_position!=100) {//起动指令
					System.out.println("h--起动");
					// A start that is not at position 100 only writes a log, with code "47" when
					// the chair is in simulate mode and an empty code otherwise.
					if (moning_status) {
						writeLog("47",cxName);
					}else {
						writeLog("",cxName);
					}
				}else {
					//发送下一个程序开始标识
		            iszhubanNewprogram = true;
		            // Setting iszhubanNewprogram keeps the chair's coming program change from
		            // being shown as a user-visible switch.
		            auto_jian_zhi = CustomProgramlist.get(0).jian_zhi;
		            Next_AutoNewProgram=true;
		            // The cast keeps only the low 8 bits, so values above 127 wrap around to
		            // negative bytes.
		            byte code = (byte)auto_jian_zhi;//减脂程序
					byte[] bt2 = new byte[5];
					bt2[0] = 6;
					bt2[1] = 2;
					bt2[2] = code;
					bt2[3] = 0;
					bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
					utilTools.seedMessage(mBound, mService,toManualActivityLinkMessenger, bt2, 3, 1);
					byte code2 = Byte.parseByte("94");
					bt2 = new byte[5];
					bt2[0] = 6;
					bt2[1] = 2;
					bt2[2] = code2;
					bt2[3] = 0;
					bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
					utilTools.seedMessage(mBound, mService,toManualActivityLinkMessenger, bt2, 3, 1);
				}
				}else {
					// Without areas, jian_zhi comes from the third field of the first timed item
					// and is only logged.
					String[] split3 = cxValueplit[0].split("\\|");
					if (split3!=null) {
						for (int j = 0; j < split3.length; j++) {
							if (!split3[j].equals("")) {
								auto_jian_zhi=Integer.parseInt(split3[2]);
							}
						}
					}
					Next_AutoNewProgram=true;
					writeLog(auto_jian_zhi+"",cxName);
				}
			}
			
		} catch (Exception e) {
			UtilTools.showToast2(context, "新程序指令出错勒");
			e.printStackTrace();
		} 	
		  // Sent on every call that passes the isNext check, including calls where parsing failed
		  // or cxValue was blank.
		  Intent intent = new Intent("com.th.newprgram");
		  intent.putExtra("NewProgramValue", programCxValue);
          sendBroadcast(intent);
		}
		
	}
	private int max_end_time;

	/**
	 * 广播接收播放时间
	 */
	
	class MyTitimeRecevice extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Bytes 13 and 14 are read as minutes and seconds of remaining time, so the label
				// has no padding: 5 minutes 7 seconds shows as "5:7".
				byte[] data1 = intent.getByteArrayExtra("data");
				if (data1 != null && data1.length > 0) {
					// 大机剩余时间
					int fenz = data1[13];
					int miao = data1[14];
					String time="";
					// A negative minute byte is treated as finished: session.time becomes 0 and
					// the label becomes "0:0".
					if (fenz < 0) {
						session.time = 0;
						time="0:0";
					} else {
						session.time = fenz * 60 + miao;
						time = fenz + ":" + miao;
					}				
					if (circleProgressBar!=null) {
						progress = fenz * 60 + miao;
						circleProgressBar.setProgress(progress);
					}
					if (program_time!=null) {
						program_time.setText(time);;
					}
					// Zero time stops auto-program tracking, clears session.isOFF and shows a
					// dialog that cannot be cancelled, once per activity. Confirming clears the
					// session's program state and closes the screen.
					if (time.equals("0:0")&&!isend) {
						//剩余时间为零 关掉自动程序，不记录自动程序
						Intent intentauto = new Intent("com.th.autoprgram");
						sendBroadcast(intentauto);

						// 按摩结束
						session.isOFF = false;
						isend = true;																											
						AlertDialog.Builder bg = new AlertDialog.Builder(Mk_SofaChair_Message_RunActivity.this,AlertDialog.THEME_HOLO_LIGHT);
						bg.setTitle("结束提示");
						bg.setMessage("按摩结束");
						bg.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,int arg1) {
								try {
									program_run_status=false;
									session.isOFF = false;// 关闭发送剩余指令
									session.autoisOFF=false;
									session.is=false;
									session.CxName="";//名称清空置位0
								} catch (Exception e) {
									e.printStackTrace();
								}
								session.isSupply = false;
								finish();
							}
						});
						bg.setCancelable(false);
						// Skipped while finishing, since a window cannot be shown for an activity
						// that is going away.
						if (!isFinishing()) {
							AlertDialog create3 = bg.create();
							create3.show();
						}
					}else if (!time.equals("0:0")) {
						session.isOFF=true;
					}
					boolean isPause=session.isPause;	
					// Status parsing and the pressure image run for every packet, including the
					// one that ends the massage.
					getState(data1);
					pressure_reflash(data1);
				}
			}
		}
	}

	/**
	 * Shows the body-detection dialog, which cannot be cancelled. It runs a countdown and requests
	 * an advertisement image; the what-15 reply loads that image into dialog_bitmap.
	 */
	public void dialogstart() {
		builder = new AlertDialog.Builder(Mk_SofaChair_Message_RunActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		View settingview = getLayoutInflater().inflate(R.layout.noticedialog,null);
		// 屏幕适配
		RelativeLayout rl = (RelativeLayout) settingview.findViewById(R.id.noticedialog);
		AbViewUtil.scaleContentView(rl);
		dialog_bitmap = (ImageView) settingview.findViewById(R.id.dialog_bitmap);
		timre=(TextView) settingview.findViewById(R.id.timre);
		//计时
		final Timer timer = new Timer();
		// The first tick runs at once and ticks follow each second; i is lowered before each
		// update, so the label counts 4, 3, 2, 1, 0 and then shows the open-ended text and stops
		// the timer.
		timer.schedule(new TimerTask() {
			int i=5;
			@Override
			public void run() {
				i--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						timre.setText("正在为您进行体形检测("+i+")");
					}
				});
				if (i<=0) {
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							timre.setText("正在为您进行体形检测...");
						}
					});
					timer.cancel();
				}
			}
		}, 0, 1000);
		Gson gs = new Gson();
		Map jsonObject = new HashMap();
		jsonObject.put("Userid",session.user.getUID());
		jsonObject.put("Mainboardid", session.sku);
		jsonObject.put("Ad_position", "MyAdversion");
		jsonObject.put("SessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		String url=CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetGoodsTipsAdvertisingAddress";
		// The reply comes back on mHandler as what 15.
		UtilTools.post(this, url, json,mHandler, 15);
		builder.setView(settingview);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.show();
	}
	public void stopdialog() {
		// builder and dialog are both set in dialogstart, so a non-null builder means a dialog
		// exists to dismiss.
		if (builder != null) {
			dialog.dismiss();
		}
	}
	/**
	 * Opens a blocking HTTP connection, so it has to run off the main thread, where Android throws
	 * NetworkOnMainThreadException. It returns null when decoding or the connection fails.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * 写日志记录
	 * @param InsCode  指令
	 * @param CActionName 程序名称
	 */
	public void writeLog(String InsCode,String CActionName) {
		// Arms getStateBt, so the chair's next reply is also logged with its remaining time.
		session.isstate = true;
		log = new HDDoLog();
		log.UID = Integer.parseInt(session.user.getUID());
		log.SessionID = session.user.getSessionID();
		log.SKU = session.sku;
		log.ProductSN = session.getDeviece().getAddress();
		log.InsCode = InsCode;
		log.EventName = CActionName;
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		log.EventTime = date;
		// Uses the remaining seconds last stored by the time receiver, or 0 once the massage has
		// ended.
		log.DCTimeCount = session.time;
		log.EventTypeCode = "0";
		ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
		logs.add(log);
		Gson gs = new Gson();
		Map jsonObject = new HashMap();
		jsonObject.put("logs", logs);
		jsonObject.put("sessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		// The reply handler is built on the main looper, with what code 50.
		UtilTools.post(context, CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs", json,new Handler(
						context.getMainLooper()), 50);
	}

/**
 * params[0] is the image URL and params[1] is the target ImageView; the view is stored in the
 * background step and used in onPostExecute on the main thread.
 */
class ActivitiesAsyncTask extends AsyncTask<Object, Void, Bitmap> {//实现异步加载图片
		private ImageView v;
		String tag = "";
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = BitmapImageWorker.getNetWorkBitmap(((String) params[0]));//在广告位显示图片
			v = (ImageView) params[1];
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A null bitmap from a failed download clears the image view.
			v.setImageBitmap(bitmap);
		}
	}
	
	public void SaveTaskPoint(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    String date = sDateFormat.format(new java.util.Date());

		Gson gs = new Gson();
		// The remark field is itself a JSON string: the TaskCode/MacAddr map is serialized first,
		// then the map is cleared and reused for the outer request.
		Map jsonObject = new HashMap();
		jsonObject.put("TaskCode", "LogProgram");
		jsonObject.put("MacAddr",session.MAC);
		String json_remark = gs.toJson(jsonObject);
		jsonObject.clear();
		String url=CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
		jsonObject.put("userid",session.user.getUID());
		jsonObject.put("actioncode", "LogIndividSet");
		jsonObject.put("actionstart", date);
		jsonObject.put("remark", json_remark);
		jsonObject.put("sessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		UtilTools.post(context, url, json, mHandler, 201);
	}
	
	  /**
	   * Fades view from opaque to clear and keeps the final alpha. Whatever the duration, a fixed
	   * 500 ms Runnable then clears the animation, sets the view GONE and fades in showView if one
	   * is given.
	   */
	  private  void setHideAnimation(final View view,
				int duration,final View showView) {
			if (null == view || duration < 0) {
				return;
			}

			// Only one hide animation is tracked, so a second call cancels the first fade. Each
			// call's own 500 ms Runnable still hides its own view.
			if (null != mHideAnimation) {
				mHideAnimation.cancel();
			}

			mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
			mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
				}
			});

			  new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.clearAnimation();
						view.setVisibility(View.GONE);
						if (showView!=null) {
							setShowAnimation(showView, 200);
						}
					}
				}, 500); 
			mHideAnimation.setDuration(duration);
			mHideAnimation.setFillAfter(true);
			view.startAnimation(mHideAnimation);// 开始动画
		}
		/**
		 * Fades view in over the given duration. It becomes VISIBLE when the animation starts, and
		 * the animation is cleared at the end so later fades start clean.
		 */
		private  void setShowAnimation(final View view,int duration) {
			if (null == view || duration < 0) {
				return;
			}
			if (null != mShowAnimation) {
				mShowAnimation.cancel();
			}
			mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
			mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.clearAnimation();
				}
			});

			mShowAnimation.setDuration(duration);
			mShowAnimation.setFillAfter(true);
			view.startAnimation(mShowAnimation);

		}
}
