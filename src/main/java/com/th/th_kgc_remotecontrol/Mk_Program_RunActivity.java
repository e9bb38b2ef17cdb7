/*
 * Drives the screen shown while a massage program runs on a chair reached through
 * BluetoothClientService, which the activity binds to with a Messenger. A "th.com.titimeRecevice"
 * broadcast carries each status frame: MyTitimeRecevice turns bytes 13 and 14 into the remaining
 * time and progress ring, then picks getState/getStateILST plus the rate and pressure refreshers
 * by device name. Commands leave through sendInstructions (UtilTools.getInstructions) or as 5-byte
 * frames through utilTools.seedMessage, and most user actions also post an HDDoLog record as JSON
 * to the AddHDLogs endpoint. mHandler runs the UI reactions by message code: 4 shows the detection
 * dialog, 5/6/30 close it, 8 announces a program switch and 15 loads the advert image. Flags such
 * as detection_status, isSendAuto, lastAutoProgram and autoProgramChanges carry across frames, so
 * each prompt is raised once and not on every frame.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.CustomProgramEntity;
import com.th.th_entity.HDDoLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_adapter.DateAdapter;
import com.th.th_kgc_utils.BitmapImageWorker;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.AbsAdapter;
import com.th.view.Air_Speed_CustomView;
import com.th.view.CirclView;
import com.th.view.HoriGridView;
import com.th.view.MkCircleProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onClick handles every clickable panel in the layout. Most setup runs in a Runnable posted 400 ms
 * after onCreate, so view fields filled by init() stay null until then. Callbacks that can run
 * earlier either test for null (onPause) or are registered only after init (the time receiver).
 */
@SuppressLint("NewApi")
public class Mk_Program_RunActivity extends AbActivity implements View.OnClickListener {
	private TextView massage_name;
	private RelativeLayout show_pose_re;
	private RelativeLayout show_time_re;
	private RelativeLayout show_speed_re;
	private RelativeLayout run_speed_re;
	/**
	 * Auto program index decoded from the latest status frame: 0 means no auto program, and any n
	 * > 0 is looked up as autoprogrames.get(n - 1).
	 */
	private int my_autoProgram;
	
	private HDDoLog log;
	
	// 按摩程序滚动条
	private HoriGridView horiGird;

	/**
	 * Detection wait dialog built in dialogstart and dismissed by stopdialog from handler cases 5,
	 * 6 and 30.
	 */
	private AlertDialog dialog;
	/**
	 * Program-switch prompt created by handler case 8. Its OK button cancels it through this
	 * field, which is assigned before show(), so the reference is set by the time the button can
	 * be pressed.
	 */
	private AlertDialog create5;
	// 倒计时
	private TextView timre;
	/** 核心广播接收 **/
	private MyTitimeRecevice titimeRecevice;
	/** 封装包装的Util **/
	private UtilTools utilTools;
	// 存储配置文件
	private SharedPreferences sharedPreferences;
	/**全局**/
	private Th_Application session;
	// 蓝牙信使
	Messenger mService = null;
	// 程序名称
	private TextView program_name;
	// 程序剩余时间
	private TextView program_time;
	// 进度条
	MkCircleProgressBar circleProgressBar;
	private ImageView pauseOrStart_iv;
	private Context context;
	/** 核心广播接收 **/
	private ClareAReceiver clareAReceiver;
	// 自定义程序解析结果
	public ArrayList<CustomProgramEntity> CustomProgramlist = null;
	// 模拟按摩
	private String th_simulate="";
	/**
	 * Becomes true 600 ms after the activity-launch branch in onCreate. From then on, status
	 * frames can also raise message 6 (detection finished) through the first detection block in
	 * getState/getStateILST.
	 */
	private boolean Nate_Mo=false;
	/**
	 * AutoProgram rows for session.sku, loaded on first need and sorted again before every lookup,
	 * so index n - 1 follows the sort order.
	 */
	private ArrayList<MainBoardInstructioEntiy> autoprogrames = null;
	private AlertDialog.Builder builder;
	/**
	 * Set and cleared by mConnection; the seedMessage helpers send only while it is true.
	 */
	boolean mBound;
	// Messenge绑定Service的Handler
	IncomingHandler toActivityLinkhandler =new IncomingHandler();
	// 返回的
	final Messenger toManualActivityLinkMessenger = new Messenger(toActivityLinkhandler);
	
	/** 弹出的dialog **/
	private ImageView dialog_bitmap;
	/** 倒计时时间控制 **/
	private boolean iscance = true;
	/**
	 * Name of the selected program, taken from the "CxName" extra. If the user confirms the switch
	 * prompt from case 8, it is replaced by the auto program's name.
	 */
	private String cxName;
	/**
	 * Instruction key of the selected program. Sending exactly this key through sendInstructions
	 * arms isSendAuto one second later.
	 */
	private String cxID = "";
	/**
	 * Refreshed 300 ms after each status frame from whatever my_autoProgram holds at that moment.
	 */
	boolean isauto = false;
	private boolean isend = false;// 判断是否恢复原有状态（时间）

	// 微调
	private RelativeLayout run_time_re;
	private Button bt_time5;
	private Button bt_time10;
	private Button bt_time15;
	private Button bt_time20;
	private Button bt_time25;
	private Button bt_time30;
	/**
	 * Position in this array is also the row index into timelistdata used by sendTime, so the six
	 * buttons must keep the 5-to-30 order assigned in init.
	 */
	private Button[] bt_times = new Button[6];
	private boolean issend = false;
	/**
	 * Set when onCreate itself starts the chosen program. Handler case 8 consumes it once,
	 * clearing it without showing the switch prompt, so the change caused by that launch is not
	 * reported as a switch.
	 */
	private boolean isCxName = false;
	private String isAudioSupport;
	/**
	 * The time receiver is registered inside the delayed setup Runnable, so onDestroy unregisters
	 * it only when this flag shows the registration happened.
	 */
	private boolean isTimeRegistered = false;
	// 当前运行程序
	public String th_pauseValuse = "";
	int progress=0;
	// 自动程序的判断
	private boolean iszhubanNewprogram=false;
	/**
	 * Set by both branches of qidong. While it is true, confirming the switch prompt does not send
	 * the extra frame.
	 */
	boolean Next_AutoNewProgram=false;
	/**
	 * qidong does nothing while this is true.
	 */
	private boolean isNext=false;
	/**
	 * AdjustSomatos rows shown in horiGird. Bt_RunStatus writes run_status into these entries from
	 * status byte 11.
	 */
	ArrayList<MainBoardInstructioEntiy> InstructioKeyList;
	
	private TextView run_add_show_name;
	public MAdapter mAdapter;
	private DateAdapter poseAdapter;// 姿势适配器
	private LinearLayout run_show_linear;//速度调节总布局
	//速度按钮
	private Button abgle_speed_bt;
	private RelativeLayout run_air_pressure_re;
	private Button abgle_air_pressure_bt;
	private RelativeLayout run_pose_re;
	private LinearLayout run_showpose_linear;
	private LinearLayout run_show_time_linear;
	/**
	 * Overwritten by every getData call, so it holds the result of the last query, whatever
	 * category that query asked for.
	 */
	private ArrayList<MainBoardInstructioEntiy> adjustSomatoslist;
	/**
	 * Copied once in onCreate. MyTitimeRecevice compares it, ignoring case, with one model name to
	 * choose the ILST parsers.
	 */
	private String blueName;
	
	private Air_Speed_CustomView speed_CustomView;
	private CirclView speed_CirclView;
	/**
	 * Flag from myJudg on byte 11 at index 7 of the latest frame. It decides whether onCreate
	 * sends the th_simulate frame, whether the switch prompt sends its frame, and which code
	 * qidong logs.
	 */
	private boolean moning_status;
	
	// 速度调节指令
	private String add_speed_CActionName;
	private String add_speed_MBInsValue;
	private String subtract_speed_CActionName;
	private String subtract_speed_MBInsValue;
	/**
	 * Largest end_timer among all parsed entries; qidong computes it only when cxValue has a
	 * second, "#"-separated section.
	 */
	private int max_end_time;
	/**
	 * Read with equals("true"), so the launching intent is expected to carry it whenever
	 * pay_status is blank and status frames arrive.
	 */
	private String activity_status;
	/**
	 * Only a blank value lets onCreate start the program, post usage and save the task point; any
	 * other value skips that whole block.
	 */
	private String pay_status="";
	// 开始程序的程序名
	private String text;
	/**
	 * 0 means no adjust panel is open, 3 the speed panel and 4 the pressure panel. It picks which
	 * command pair a gesture sends and which reading is pushed into speed_CustomView.
	 */
	public int SpeedOrAir=0;
	/**
	 * AdjustTime rows, loaded on the first sendTime call and reused afterwards.
	 */
	ArrayList<MainBoardInstructioEntiy> timelistdata=null;
	/**
	 * Binding callbacks that keep mService and mBound in step with the service connection.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the messenger we use to talk to it.
			mService = new Messenger(service);
			mBound = true;
		}
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
			mBound = false;
		}
	};
	
	/**
	 * -1 until the first nonzero auto index is seen; after that it holds the last nonzero index,
	 * against which changes are counted.
	 */
	private int lastAutoProgram=-1;
	/**
	 * Third field of the first parsed entry. In the "#"-section path qidong sends it as the frame
	 * code, otherwise it logs it.
	 */
	private int auto_jian_zhi=0;
	
	/**
	 * Asks the service for the current status (what 16, no payload). utilTools is created in
	 * onCreate, before any resume, so the null check only matters if that order changes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 查询当前状态
 	   if(utilTools!=null)
		utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger, null,16, 0);	
	
	}
	/**
	 * Picks the layout by session.hasBackKey, binds the service and registers ClareAReceiver at
	 * once. It then defers view setup, receiver registration, intent reading and the program start
	 * to a Runnable run 400 ms later.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = (Th_Application) getApplication();
		if (!session.hasBackKey) {
			setContentView(R.layout.mk_program_run_layout);
		} else {
			setContentView(R.layout.hava_brak_mk_program_run_layout);
		}
		isAudioSupport=session.isAudioSupport;
		// 把Activity加入全局存储器中
		Th_Application.getInstance().addActivity(this);
		RelativeLayout longinre = (RelativeLayout) findViewById(R.id.mk_longinRe);
		AbViewUtil.scaleContentView(longinre);
		speed_CustomView = (Air_Speed_CustomView) findViewById(R.id.Speed_CustomView);
		speed_CirclView = (CirclView) findViewById(R.id.Speed_CirclView);
		// Resets the shared end flag for the new run.
		session.isEnd=false;
		blueName=session.blueName;
		// 新增一个绑定Service
				this.bindService(new Intent(Mk_Program_RunActivity.this, BluetoothClientService.class),
						mConnection, Context.BIND_AUTO_CREATE);
		// 是否进入过一次以后退出再进入
		session.autoisOFF = false;
		// 存储配置文件
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		// 获取上下文
		context = this;
		// 核心广播注册
		clareAReceiver = new ClareAReceiver();
		// 时间广播注册
		titimeRecevice = new MyTitimeRecevice();
		// Registered immediately, so the "th.com.CLearHostAReceiver" broadcast can close this
		// screen even before the delayed setup runs; onDestroy unregisters it without a check.
		registerReceiver(clareAReceiver, new IntentFilter("th.com.CLearHostAReceiver"));

		utilTools = new UtilTools();
		// init and setListener must run before the time receiver is registered, because frame
		// handling writes to views and adapters those two methods create.
		mHandler.postDelayed(new Runnable() {
			private String activity_name;

			@SuppressLint("ShowToast")
			@Override
			public void run() {
			init();// 初始化
			setListener();
			registerReceiver(titimeRecevice, new IntentFilter("th.com.titimeRecevice"));
			isTimeRegistered = true;
			Intent intent2 = getIntent();
			cxName = "";
			String CActionID="";
			if (intent2 != null) {
				// These extras decide the branch below: pay_status gates it, activity_status and
				// the name comparison choose the path, and CActionID goes into the usage post.
				cxName = intent2.getStringExtra("CxName");
				cxID = intent2.getStringExtra("CxID");
				activity_name = intent2.getStringExtra("activity_name");
				CActionID = intent2.getStringExtra("CActionID");
				activity_status = intent2.getStringExtra("activity_status");
				pay_status = intent2.getStringExtra("pay_status");
				program_name.setText(cxName);
				// Encoded program definition, parsed later by qidong.
				cxValue=intent2.getStringExtra("CxValue");
			}
			text = session.CxName;//开始程序的程序名
			if (!UtilTools.isBlankString(text)) {
				// 处理程序名称（去除多余空格）
				text = text.trim().replace("\t", "");
			}
			System.out.println("text--"+text+"---"+program_name.getText().toString());
			// Requests status right away so the icons and time fill in without waiting for the
			// next broadcast.
			utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger,
					null,16, 0);
		  //提交积分
			if(UtilTools.isBlankString(pay_status)){
			// 查询程序名称是否相同
			if (!activity_status.equals("true") && !text.equals(program_name.getText().toString())) {
				isCxName = true;
				Intent intentauto = new Intent("com.th.autoprgram");
				sendBroadcast(intentauto);
				sendInstructions(cxID);
				writeLog(cxID, cxName);// 发送指令，记日志
				//添加积分
				String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddControlActionUse";
				Gson gs = new Gson();
				Map<String, String> jsonObject = new HashMap<String, String>();
				jsonObject.put("UserID", session.user.getUID());
				jsonObject.put("ActionID", CActionID);
				jsonObject.put("SessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);
				// The reply reaches mHandler with what 200; its switch has no case for that code.
				UtilTools.post(context, url, json,mHandler,200);
				SaveTaskPoint();
			}else if(activity_status.equals("true") && !text.equals(program_name.getText().toString())){
				//添加积分
				String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddControlActionUse";
				Gson gs = new Gson();
				Map<String, String> jsonObject = new HashMap<String, String>();
				jsonObject.put("UserID", session.user.getUID());
				jsonObject.put("ActionID", CActionID);
				jsonObject.put("SessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);
				UtilTools.post(context, url, json,mHandler,200);
				SaveTaskPoint();
				System.out.println("moning_status"+moning_status);
				if(!moning_status){
				//先模拟
				if(th_simulate.equals("")){
					ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao.queryCodeProgram(context,
							new String[] { session.sku, "th_simulate" });
					th_simulate="47";
					if(!(th_simulateProgram==null)&&th_simulateProgram.size()>0){
						th_simulate=th_simulateProgram.get(0).MBInsValue;
					}
				}
				if(UtilTools.isBlankString(th_simulate)){
					th_simulate="47";
				}
				  // The stored value must be a decimal in the byte range -128..127, or parseByte
				  // throws.
				  byte code=Byte.parseByte(th_simulate+"");
				  // Frame layout used throughout the file: two fixed leading bytes, the code, a
				  // zero, then a checksum that is the low 8 bits of the sum of the first four. For
				  // code 47: 6 + 2 + 47 + 0 = 55.
				  byte[] bt2 = new byte[5]; 
				  bt2[0] = 0x06; 
				  bt2[1] = 0x02;
				  bt2[2] = code; 
				  System.out.println("发送模拟"+code);
				  bt2[3] = 0x0;  
				  bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]); 
				  // Sent with what 3 and arg 1 through UtilTools.seedMessage, which takes the
				  // binding state explicitly.
				  utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger, bt2,3,1);
				}
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Nate_Mo=true;
						
					}
				}, 600);
			}else{
				// 发送暂停继续指令
				utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger,
						null,16, 0);
				if (session.isCommercialPublic) {
					if (UtilTools.isBlankString(session.CxName)) {
					} else {
						if(activity_name!=null){//不是点进来的
						ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram(context,
								new String[] { session.sku, "th_time15" });
						if (!(queryCodeProgram == null) && queryCodeProgram.size() > 0) {
							sendInstructions(queryCodeProgram.get(0).MBInsValue);
						}else{
							sendInstructions("50");
						}
						}

					}
				}
			}
			}
		}
		}, 400);
		
	}
	@Override
	protected void onPause() {
	String time="";
	   if(program_time!=null){
		 time = program_time.getText().toString();
		}
		// Example: a blank time or "0:0" with iscance true gives isAuto false. A time such as
		// "12:30" gives isAuto true, and with iscance true it also saves cxName as the session
		// program name.
		if (UtilTools.isBlankString(time) || time.equals("0:0")) {
			// 不显示定时器
			if (!iscance) {
				session.isAuto = true;
			} else if (lastAutoProgram == -1) {
				session.isAuto = false;
			} else {
				session.isAuto = false;
			}
		} else {
			if (!iscance) {
				session.isAuto = true;
			} else if (iscance) {
				session.isAuto = true;
				session.CxName = cxName;
			}
		}
		super.onPause();
	
	}



	/**
	 * UI
	 */
	@SuppressLint("NewApi")
	public void init() {
		// 头部返回按钮ID
		massage_name = (TextView) findViewById(R.id.massage_name);
		// 名称ID
		program_name = (TextView) findViewById(R.id.program_name);
		// 时间ID
		program_time = (TextView) findViewById(R.id.program_time);
		// 进入程序选择ID
		RelativeLayout select_massageRe = (RelativeLayout) findViewById(R.id.select_massageRe);
		// Opens the program picker through the onClick case for select_massageRe.
		select_massageRe.setOnClickListener(this);
		// 暂停和继续
		pauseOrStart_iv = (ImageView) findViewById(R.id.stopOrStart_iv);
	    // The start icon is shown while the session says the chair is paused; getStateILST later
	    // updates both the flag and the icon from each frame.
	    boolean ispause = session.isPause;
		if (ispause) {
			pauseOrStart_iv.setImageResource(R.drawable.start_program);
		} else {
			pauseOrStart_iv.setImageResource(R.drawable.pause_program);
		}
		pauseOrStart_iv.setOnClickListener(this);
		
		// 关闭监听器
		RelativeLayout colse_message = (RelativeLayout) findViewById(R.id.colse_message);
		colse_message.setOnClickListener(this);
		// 圆形进度条
		circleProgressBar = (MkCircleProgressBar) findViewById(R.id.circleProgressBar);
		// Progress is set in seconds (minutes * 60 + seconds), so a max of 1800 fills the ring for
		// a 30-minute run.
		if(circleProgressBar.getMax()==0){
			circleProgressBar.setMax(1800);
		}

		//按摩程序
		horiGird = (HoriGridView) findViewById(R.id.horiGird);
		// Its entries' run_status and icons are replaced as frames arrive.
		InstructioKeyList = getData("AdjustSomatos");
		mAdapter = new MAdapter(Mk_Program_RunActivity.this, InstructioKeyList);
		horiGird.setAdapter(mAdapter);
		horiGird.notifyDataSetChanged();
		// 当前按摩程序名称
		run_add_show_name = (TextView) findViewById(R.id.run_add_show_name);//当前头部名称
		
		//速度调节
			show_speed_re = (RelativeLayout) findViewById(R.id.show_speed_re);
			run_show_linear = (LinearLayout) findViewById(R.id.run_show_linear);
			// 数值球
			abgle_speed_bt = (Button) findViewById(R.id.abgle_speed_bt);
			run_speed_re=(RelativeLayout) findViewById(R.id.run_speed_re);
			run_speed_re.setOnClickListener(this);
			RelativeLayout colse_speed = (RelativeLayout) findViewById(R.id.colse_speed);
			colse_speed.setOnClickListener(this);
			run_air_pressure_re=(RelativeLayout) findViewById(R.id.run_air_pressure_re);
			run_air_pressure_re.setOnClickListener(this);
			colse_speed.setOnClickListener(this);
			//气压球
			abgle_air_pressure_bt = (Button) findViewById(R.id.abgle_air_pressure_bt);
		//按摩手法
			run_pose_re=(RelativeLayout) findViewById(R.id.run_pose_re);
			run_pose_re.setOnClickListener(this);
			show_pose_re = (RelativeLayout) findViewById(R.id.show_pose_re);
			run_showpose_linear = (LinearLayout) findViewById(R.id.run_showpose_linear);
		// 关闭判断
		RelativeLayout colse_pose = (RelativeLayout) findViewById(R.id.colse_pose);
		colse_pose.setOnClickListener(this);
		// 按摩手法的Gridview
		GridView poseGridView = (GridView) findViewById(R.id.pose_gv);
		ArrayList<MainBoardInstructioEntiy> GestureList = getData("AdjustGesture");
		// Java passes the current boolean and reference, so later reassignment of mBound or
		// mService by mConnection does not change what the adapter received here.
		poseAdapter = new DateAdapter(Mk_Program_RunActivity.this, GestureList, mBound,
				mService, toManualActivityLinkMessenger, utilTools, session);
		poseGridView.setAdapter(poseAdapter);
		// The header name acts as a back button and simply closes this screen.
		massage_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		//时间调节
		run_time_re = (RelativeLayout) findViewById(R.id.run_time_re);
		run_time_re.setOnClickListener(this);
		show_time_re = (RelativeLayout) findViewById(R.id.show_time_re);
		run_show_time_linear = (LinearLayout) findViewById(R.id.run_show_time_linear);
		bt_time5 = (Button) findViewById(R.id.bt_time5);
		bt_time10 = (Button) findViewById(R.id.bt_time10);
		bt_time15 = (Button) findViewById(R.id.bt_time15);
		bt_time20 = (Button) findViewById(R.id.bt_time20);
		bt_time25 = (Button) findViewById(R.id.bt_time25);
		bt_time30 = (Button) findViewById(R.id.bt_time30);
		bt_time5.setOnClickListener(this);
		bt_time10.setOnClickListener(this);
		bt_time15.setOnClickListener(this);
		bt_time20.setOnClickListener(this);
		bt_time25.setOnClickListener(this);
		bt_time30.setOnClickListener(this);
		// Index order matches the position passed to sendTime and the row used in timelistdata.
		bt_times[0] = bt_time5;
		bt_times[1] = bt_time10;
		bt_times[2] = bt_time15;
		bt_times[3] = bt_time20;
		bt_times[4] = bt_time25;
		bt_times[5] = bt_time30;
		// 关闭时间调节
		RelativeLayout colse_time = (RelativeLayout) findViewById(R.id.colse_time);
		colse_time.setOnClickListener(this);
		// 震动肩部弱
		Drawable mk_foot_roll_weak_bg_pressed = getResources().getDrawable(R.drawable.mk_foot_roll_weak);
    	BitmapDrawable bitmapDrawable = (BitmapDrawable) mk_foot_roll_weak_bg_pressed;
    	mk_foot_roll_weak_bg_pressed_bitmap = bitmapDrawable.getBitmap();
	    //震动肩部中
    	Drawable mk_foot_roll_centrebg_pressed = getResources().getDrawable(R.drawable.mk_foot_roll_centre);
    	BitmapDrawable mk_foot_roll_centre_bitmapDrawable = (BitmapDrawable) mk_foot_roll_centrebg_pressed;
    	mk_foot_roll_centre_bg_pressed_bitmap = mk_foot_roll_centre_bitmapDrawable.getBitmap();
	    //震动肩部强
    	Drawable mk_foot_roll_strong_bg_pressed = getResources().getDrawable(R.drawable.mk_foot_roll_strong);
    	BitmapDrawable mk_foot_roll_strong_bitmapDrawable = (BitmapDrawable) mk_foot_roll_strong_bg_pressed;
    	mk_foot_roll_strong_bg_pressed_bitmap= mk_foot_roll_strong_bitmapDrawable.getBitmap();
	}
	/**
	 * Loads the AdjustSpeed and AdjustPressure command rows and wires the speed gesture view. Flag
	 * -1 sends the row at index 1 and flag 1 the row at index 0 of the list for the panel
	 * SpeedOrAir selects, so the sort order decides which row raises and which lowers.
	 */
	private void setListener() {
		final ArrayList<MainBoardInstructioEntiy> adjustSpeedProgram = getData("AdjustSpeed");
		Collections.sort(adjustSpeedProgram);
		for (int i = 0; i < adjustSpeedProgram.size(); i++) {
			System.out.println(adjustSpeedProgram);
		}
		// With fewer than two speed rows these fields stay null, and a speed gesture shows the
		// missing-command toast.
		if (adjustSpeedProgram.size() > 1) {
		subtract_speed_CActionName = adjustSpeedProgram.get(1).CActionName;
		subtract_speed_MBInsValue = adjustSpeedProgram.get(1).MBInsValue;
		add_speed_CActionName = adjustSpeedProgram.get(0).CActionName;
		add_speed_MBInsValue = adjustSpeedProgram.get(0).MBInsValue;
		}
		
		final ArrayList<MainBoardInstructioEntiy> PressureProgram = getData("AdjustPressure");
		Collections.sort(PressureProgram);
		for (int i = 0; i < adjustSpeedProgram.size(); i++) {
			System.out.println(adjustSpeedProgram);
		}
		// The pressure commands are null with fewer than two rows; the gesture handler checks the
		// size before using them, and a pressure gesture then does nothing.
		final String subtract_Pressure_CActionName = PressureProgram.size() > 1 ? PressureProgram.get(1).CActionName : null;
		final String subtract_Pressure_MBInsValue = PressureProgram.size() > 1 ? PressureProgram.get(1).MBInsValue : null;
		final String add_Pressure_CActionName = PressureProgram.size() > 1 ? PressureProgram.get(0).CActionName : null;
		final String add_Pressure_MBInsValue = PressureProgram.size() > 1 ? PressureProgram.get(0).MBInsValue : null;
		System.out.println(subtract_speed_CActionName+"--"+subtract_speed_MBInsValue+"--"+add_speed_CActionName+"--"+add_speed_MBInsValue);
		speed_CustomView.setZLListenter(new Air_Speed_CustomView.OnSendZLListener() {

			@Override
			public void OnChange(boolean isSend, float radius, int xDown, int yDown, int flag) {
				System.out.println(flag+"---000-");
				if (flag == -1) {
					// 向下走
					if(SpeedOrAir==3){
						if(adjustSpeedProgram.size()>1){
							writeLog(subtract_speed_MBInsValue, subtract_speed_CActionName);
							System.out.println(subtract_speed_MBInsValue+"-"+subtract_speed_CActionName);
                            sendInstructions(subtract_speed_MBInsValue);
                        }else{
                        	UtilTools.showToast2(context, "您好,服务器暂停指令丢失了,请联系客服...");
                        }
					}else if(SpeedOrAir==4&&PressureProgram.size()>1){
						writeLog(subtract_Pressure_MBInsValue, subtract_Pressure_CActionName);
						System.out.println(subtract_Pressure_MBInsValue+"-"+subtract_Pressure_CActionName);
                        sendInstructions(subtract_Pressure_MBInsValue);
					}
				
				} else if (flag == 1) {
					if(SpeedOrAir==3){
						if (adjustSpeedProgram.size() > 1) {
							 writeLog(add_speed_MBInsValue, add_speed_CActionName);
                             sendInstructions(add_speed_MBInsValue);
                             System.out.println(add_speed_CActionName+"-"+add_speed_MBInsValue);
						}else{
                        	UtilTools.showToast2(context, "您好,服务器暂停指令丢失了,请联系客服...");
                        }
					}else if(SpeedOrAir==4&&PressureProgram.size()>1){
						writeLog(add_Pressure_MBInsValue, add_Pressure_CActionName);
                        sendInstructions(add_Pressure_MBInsValue);
                        System.out.println(add_Pressure_CActionName+"-"+add_Pressure_MBInsValue);
					}
				
				}
				// The window Y of the gesture view is measured once, on the first gesture, and
				// reused afterwards; 0 means not yet measured.
				if (LocationAsViewY == 0) {
					int[] location = new int[2];
					speed_CustomView.getLocationInWindow(location);
					LocationAsViewY = location[1];
				}
				
				speed_CirclView.setArgs(isSend, radius, xDown, LocationAsViewY);
			}
		});
		// The circle view reports its state back so the gesture view can track it.
		speed_CirclView.setCirclStautsListener(new CirclView.CirclStautsListener() {
			
			@Override
			public void ChanceListener(boolean circstatus) {
				speed_CustomView.setisCircl(circstatus);
				
			}
		});


	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// finishAllButLink runs before the dialog appears, so other screens are closed whether or
		// not the user confirms.
		case R.id.colse_message://关闭app
			//记录最后次数
			session.finishAllButLink();
			AlertDialog.Builder bg = new AlertDialog.Builder(Mk_Program_RunActivity.this,
					AlertDialog.THEME_HOLO_LIGHT);
			bg.setTitle("关闭提示");
			bg.setMessage("确定关闭按摩椅吗？");
			bg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// On confirm the session is marked closed and com.th.colsemessage is broadcast
					// before this screen finishes.
					session.isColose = true;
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
		// Sends the th_pause instruction for the current sku. writeLog sets session.isstate, so
		// the next reply frame through IncomingHandler is also logged by getStateBt.
		case R.id.stopOrStart_iv:
			//记录次数
			session.isstate=true;
			 ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram(context,
				 new String[]{session.sku, "th_pause"});
				 if(queryCodeProgram.size()>0){
					 String InsCode=queryCodeProgram.get(0).MBInsValue;
					 String keyName=queryCodeProgram.get(0).CActionName;
					 writeLog(InsCode, keyName);
					  sendInstructions(queryCodeProgram.get(0).MBInsValue);
				 }else{
					UtilTools.showToast2(context, "您好,服务器暂停指令丢失了,请联系客服...");
				 }
			
			break;
		case R.id.select_massageRe:// 选择程序Id
			Intent intent = new Intent(context, Th_addProgramActivity.class);
			startActivity(intent);
			finish();
			break;
		// Speed and pressure share the show_speed_re panel; SpeedOrAir and the header text decide
		// which one it adjusts.
		case R.id.run_speed_re://速度按钮
			SpeedOrAir=3;
			run_add_show_name.setText("速度调节");
			ColseOrShow_Relayout(show_speed_re, true,run_show_linear);
			break;
		case R.id.run_air_pressure_re://气压按钮
			SpeedOrAir=4;
			run_add_show_name.setText("气压调节");
			ColseOrShow_Relayout(show_speed_re, true,run_show_linear);
			break;
		// Time adjustment is refused when the stored isCommercialPublic preference is true.
		case R.id.run_time_re://时间
			if(sharedPreferences.getBoolean("isCommercialPublic", false)){
				UtilTools.showToast2(context, "您好,支付模式不能调节时间哦");
			}else{
				ColseOrShow_Relayout(show_time_re, true,run_show_time_linear);
			}
			
			break;
		case R.id.run_pose_re://姿势
			ColseOrShow_Relayout(show_pose_re, true,run_showpose_linear);
			break;
		// Resetting SpeedOrAir to 0 stops the rate and pressure refreshers from pushing values
		// into the gesture view.
		case R.id.colse_speed:
			SpeedOrAir=0;
			ColseOrShow_Relayout(show_speed_re, false,run_show_linear);
			break;
		case R.id.colse_pose:
			ColseOrShow_Relayout(show_pose_re, false,run_showpose_linear);
			break;
			
		// Positions 0 to 5 select rows 0 to 5 of the AdjustTime list.
		case R.id.bt_time5:
			sendTime(bt_time5, 0);
			break;
		case R.id.bt_time10:
			sendTime(bt_time10, 1);
			break;
		case R.id.bt_time15:
			sendTime(bt_time5, 2);
			break;
		case R.id.bt_time20:
			sendTime(bt_time5, 3);
			break;
		case R.id.bt_time25:
			sendTime(bt_time5, 4);
			break;
		case R.id.bt_time30:
			sendTime(bt_time5, 5);
			break;
		case R.id.colse_time:
			ColseOrShow_Relayout(show_time_re, false,run_show_time_linear);
			break;
		}
	}
	
	/**
	 * Highlights the dot under bt_times[position] and restores the plain dot after 300 ms,
	 * clearing the other five. It then loads the AdjustTime rows once, logs the chosen row and
	 * sends its instruction.
	 */
	public void sendTime(Button bt,int position){
		session.isstate=true;
		for (int i = 0; i < bt_times.length; i++) {
			if (i == position) {
				Drawable drawableButton = getResources().getDrawable(
						R.drawable.h_dian_press);
				drawableButton.setBounds(0, 0,
						drawableButton.getMinimumWidth(),
						drawableButton.getMinimumHeight());
				final Button button = bt_times[i];
				button.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						drawableButton);
				// A new Handler here binds to the main looper because onClick runs on the UI
				// thread.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						AbViewUtil.setTextSize(button, 20.0F);
						Drawable drawableButton = getResources().getDrawable(
								R.drawable.dian_no);
						drawableButton.setBounds(0, 0,
								drawableButton.getMinimumWidth(),
								drawableButton.getMinimumHeight());
						button.setCompoundDrawables(null, null, null,
								drawableButton);
					}
				}, 300);
			} else {
				Drawable drawableButton = getResources().getDrawable(
						R.drawable.dian_no);
				drawableButton.setBounds(0, 0,
						drawableButton.getMinimumWidth(),
						drawableButton.getMinimumHeight());
				bt_times[i].setCompoundDrawables(null, null, null,
						drawableButton);
			}
		}
		// Loaded on first use only, so AdjustTime rows added later are not seen until the activity
		// is recreated.
		if(timelistdata==null){
			timelistdata = Th_Dao.queryAddMyProgram(context, new String[] { session.sku, "AdjustTime" });
		}
		//记录按摩时间
		if(!(timelistdata==null)&&timelistdata.size()>0&&position<timelistdata.size()){
			HDDoLog log = new HDDoLog();
			// The user id string must be numeric, or parseInt throws.
			log.UID = Integer.parseInt(session.user.getUID());
			log.SessionID = session.user.getSessionID();
			log.SKU = session.sku;
			log.ProductSN = session.getDeviece().getAddress();
			log.InsCode = timelistdata.get(position).MBInsValue;
			log.EventName = timelistdata.get(position).CActionName;
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new Date());
			log.EventTime = date;
			log.DCTimeCount = session.time;//获取设备计数时间
			log.EventTypeCode = "0";
			ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
			logs.add(log);
			Gson gs = new Gson();
			Map jsonObject = new HashMap<String, String>();
			jsonObject.put("logs", logs);
			jsonObject.put("sessionID", session.user.getSessionID());
			String json = gs.toJson(jsonObject);
			// Posted with what 50 to a fresh main-looper Handler.
			UtilTools.postRun(context,
					CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs",
					json, new Handler(
							context.getMainLooper()), 50);
			sendInstructions(timelistdata.get(position).MBInsValue);
		}else{
            	UtilTools.showToast2(context, "您好,服务器暂停指令丢失了,请联系客服...");
        }	
	}
	/**
	 * 關閉或者顯示自定義佈局
	 * @param view
	 * @param show_status
	 */
	public void ColseOrShow_Relayout(View view,boolean show_status,View adimView){
		// When showing, the view becomes visible and the enter animation goes on adimView if
		// given, otherwise on the view. When hiding, the exit animation is attached and the view
		// set to GONE, in the opposite order for the two cases.
		if (show_status) {
			view.setVisibility(View.VISIBLE);
			if(adimView==null){
				view.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_enter));
			}else{
				adimView.setAnimation(AnimationUtils.loadAnimation(context,R.anim.dialog_enter));
			}
		
		} else {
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
	 * Queries rows for the sku stored in the "config" preferences (not session.sku) and the given
	 * category, sorts them, and loads each row's normal and pressed icons from local files.
	 */
	public ArrayList<MainBoardInstructioEntiy> getData(String args) {
		// 从数据库拿取按摩手法
			adjustSomatoslist = Th_Dao.queryAddMyProgram(context,
					new String[] { sharedPreferences.getString("sku", ""), args });
			Collections.sort(adjustSomatoslist);
			if (adjustSomatoslist != null && adjustSomatoslist.size() > 0) {
				for (int i = 0; i < adjustSomatoslist.size(); i++) {
					MainBoardInstructioEntiy program = adjustSomatoslist.get(i);
					// The icon name plus ".png" is the local path passed to
					// UtilTools.getLoacalBitmap, for example "roll" becomes "roll.png".
					String iconurl = program.Icon + ".png";
					String iconur2 = program.IconPressed+ ".png";
					program.bg_normal = UtilTools.getLoacalBitmap(iconurl);
					program.bg_pressed = UtilTools.getLoacalBitmap(iconur2);
				}

		}

		return adjustSomatoslist;
	}
	/**
	 * 发送信息
	 * 
	 * @param mBound
	 * @param mService
	 * @param message
	 * @param what
	 * @param argValue
	 */
	public void seedMessage(Boolean mBound, Messenger mService,
			byte[] message, int what, int argValue) {
		// Sends only while bound. what, arg1 and obj carry the request, and replyTo points at
		// IncomingHandler so the service's answer comes back as message 14; send failures are only
		// printed.
		if (mBound) {

			Message msg = Message.obtain(null, what, 0, 0);
			msg.obj = message;
			msg.arg1 = argValue;
			msg.replyTo = toManualActivityLinkMessenger;
			try {
				mService.send(msg);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}
	/**
	 * 转速
	 * 
	 * @param m_byte
	 * 
	 */
	public void rate_reflash(byte[] m_byte) {
		// A rate of 0 hides the speed bubble. Otherwise the bubble shows the value, and the
		// gesture view gets it only while the speed panel is open: SpeedOrAir is only ever 0, 3 or
		// 4, so the test means 3.
		int the_rate = utilTools.my_rate(m_byte);
		if (the_rate == 0) {
			abgle_speed_bt.setVisibility(View.GONE);
		} else {
			abgle_speed_bt.setVisibility(View.VISIBLE);
			if(SpeedOrAir!=0&&SpeedOrAir!=4){
			speed_CustomView.setStatus(the_rate+"");
			}
			
			abgle_speed_bt.setText(the_rate + "");
			
		}
	}
	/**
	 * 压力
	 * 
	 * @param m_byte
	 * 
	 */
	public void pressure_reflash(byte[] m_byte) {
		// Mirror of rate_reflash for air pressure; the gesture view gets the value only while the
		// pressure panel (SpeedOrAir 4) is open.
		int the_pressure = utilTools.my_airpower(m_byte);
		if (the_pressure == 0) {
			abgle_air_pressure_bt.setVisibility(View.GONE);
		} else {
			abgle_air_pressure_bt.setVisibility(View.VISIBLE);
			if(SpeedOrAir!=0&&SpeedOrAir!=3){	
				speed_CustomView.setStatus(the_pressure+"");
				}
			abgle_air_pressure_bt.setText(the_pressure + "");
		}
	}
	/**
	 * ILST 转速
	 * 
	 * @param m_byte
	 * 
	 */
	public void rate_reflashILST(byte[] m_byte) {
		// Same as rate_reflash but decodes the value with the ILST parser of UtilTools.
		int the_rate = utilTools.my_rateILST(m_byte);
		if (the_rate == 0) {
			abgle_speed_bt.setVisibility(View.GONE);
		} else {
			abgle_speed_bt.setVisibility(View.VISIBLE);
			if(SpeedOrAir!=0&&SpeedOrAir!=4){
				speed_CustomView.setStatus(the_rate+"");
				}
			abgle_speed_bt.setText(the_rate + "");
			
		}
	}
	/**
	 * ILST 压力
	 * 
	 * @param m_byte
	 * 
	 */
	public void pressure_reflashILST(byte[] m_byte) {
		// Same as pressure_reflash but decodes the value with the ILST parser of UtilTools.
		int the_pressure = utilTools.my_airpowerILST(m_byte);
		if (the_pressure == 0) {
			abgle_air_pressure_bt.setVisibility(View.GONE);
		} else {
			abgle_air_pressure_bt.setVisibility(View.VISIBLE);
			if(SpeedOrAir!=0&&SpeedOrAir!=3){	
				speed_CustomView.setStatus(the_pressure+"");
				}
			abgle_air_pressure_bt.setText(the_pressure + "");
		}
	}
	/**
	 * The list argument is only tested for being non-empty. The flags are written into
	 * InstructioKeyList, one myJudg(byte 11, i) result per entry, so the frame must have at least
	 * 12 bytes.
	 */
	public void Bt_RunStatus(ArrayList<MainBoardInstructioEntiy> list,byte[] m_byte){
		//从数据库拿取按摩程序
		if(InstructioKeyList==null){
			InstructioKeyList = getData("AdjustSomatos");
		}
		if(!(list==null)&&list.size()>0){
			for (int i = 0; i < InstructioKeyList.size(); i++) {
				boolean myJudg0 = UtilTools.myJudg(m_byte[11],i);
				InstructioKeyList.get(i).run_status=myJudg0;
			}
		}
		// Redraws the grid even when no flags changed.
		horiGird.notifyDataSetChanged();
	}
	
	/**
	 * Reloads the AdjustSomatos rows into a local list that hides the field of the same name.
	 * Element 3 of the bit array from byte 11 drives entry 0 and ishot. Elements 6 and 7 pick
	 * entry 1's pressed image: 7 alone weak, 6 alone centre, both strong, neither turns it off.
	 */
	public void Bt_RunStatusILST(byte[] m_byte) {
		 byte[] booleanArray = UtilTools.getBooleanArray(m_byte[11]);
		 System.out.println("er:"+Arrays.toString(booleanArray));
		 ArrayList<MainBoardInstructioEntiy> InstructioKeyList = getData("AdjustSomatos");
		   if (!(InstructioKeyList==null)&&InstructioKeyList.size()>0) {
			   if(booleanArray[3]==0x01){
					InstructioKeyList.get(0).run_status=true;
					ishot=true;
				}else{
					InstructioKeyList.get(0).run_status=false;
					ishot=false;
				}
			   System.out.println("er:"+InstructioKeyList.get(0).run_status+InstructioKeyList.get(0).CActionName);
				if (booleanArray[7]==0x01&&booleanArray[6]!=0x01) {
					if(!(InstructioKeyList==null)&&InstructioKeyList.size()>1){
						InstructioKeyList.get(1).run_status=true;
						InstructioKeyList.get(1).bg_pressed = mk_foot_roll_weak_bg_pressed_bitmap;
					}
				}else if(booleanArray[6]==0x01&&booleanArray[7]!=0x01){
					if(!(InstructioKeyList==null)&&InstructioKeyList.size()>1){
						InstructioKeyList.get(1).run_status=true;
						InstructioKeyList.get(1).bg_pressed = mk_foot_roll_centre_bg_pressed_bitmap;
					}
				}else if(booleanArray[6]==0x01&&booleanArray[7]==0x01){
					if(!(InstructioKeyList==null)&&InstructioKeyList.size()>1){
						InstructioKeyList.get(1).run_status=true;
						InstructioKeyList.get(1).bg_pressed = mk_foot_roll_strong_bg_pressed_bitmap;
					}
				}else{
					if(!(InstructioKeyList==null)&&InstructioKeyList.size()>1){
						InstructioKeyList.get(1).run_status=false;
					}
				}
				if(InstructioKeyList.size()>1){
					System.out.println("er:"+InstructioKeyList.get(1).run_status+InstructioKeyList.get(1).CActionName);
				}
		}
		// A new adapter is built on every frame from the fresh local list. The field
		// InstructioKeyList keeps its older contents.
		mAdapter=null;
		mAdapter = new MAdapter(Mk_Program_RunActivity.this, InstructioKeyList);
		horiGird.setAdapter(mAdapter);
		
	}
	/**
	 * ILST 状态
	 * @param m_byte
	 */
	public void getStateILST(byte[] m_byte) {
		try {
			if (m_byte!= null) {
				session = (Th_Application) getApplication();
				Bt_RunStatusILST(m_byte);
				if(UtilTools.getBooleanArray(m_byte[1])[1]==0x0){
					session.isPause = true;
					pauseOrStart_iv.setImageResource(R.drawable.start_program);
				}else{
					session.isPause = false;
					pauseOrStart_iv.setImageResource(R.drawable.pause_program);
				}
				boolean in_the_test = UtilTools.isJianCe(m_byte);
				UtilTools.myJudg(m_byte[1], 4);
				// Each detection flag starts true and is only ever cleared, so messages 4, 6 and
				// 30 are each sent at most once per activity. Message 6 also needs Nate_Mo to be
				// set.
				if (Nate_Mo) {
					if (in_the_test && detection_status) {
						detection_status = false;
						// 点击的时候就行了
						mHandler.sendMessage(Message.obtain(mHandler, 4));
					} else if (!in_the_test && NOdetection_status
							&& Nate_Mo) {// 如果不在检测中（提示检测完毕）
						NOdetection_status = false;
						mHandler.sendMessage(Message.obtain(mHandler, 6));
					}
				}
				if (in_the_test && detection_status) {
					detection_status = false;
					// 点击的时候就行了
					mHandler.sendMessage(Message.obtain(mHandler, 4));
				}
				// Message 30 needs message 4 to have been sent already (detection_status false)
				// and a later frame outside the test.
				if (!in_the_test && detectionyes_status&&!detection_status) {
					detectionyes_status = false;
					mHandler.sendMessage(Message.obtain(mHandler, 30));// 兼容第一次启动
				}
			
				my_autoProgram = utilTools.my_autoProgramILST(m_byte);
				// The check runs 300 ms later and reads the field then, so it may see a value from
				// a newer frame.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (my_autoProgram != 0) {
							isauto=true;
						}else{
							isauto=false;
						}
					}
				},300);
				
				// 点击完程序后，重新发送一次
				if (isSendAuto&& !activity_status.equals("true")&&!isSendAutoOFF) {
					if(autoprogrames==null){
						autoprogrames = Th_Dao.queryisMainProgram(context, new String[]{session.sku}, "'AutoProgram'");		
					}
						if (!(autoprogrames==null)&&my_autoProgram-1 < autoprogrames.size()) {
							Collections.sort(autoprogrames);
							String autoProgramName="";
							if (my_autoProgram != 0) {
								autoProgramName = autoprogrames.get(my_autoProgram-1).CActionName;
							}
							if (autoProgramName.equals(cxName)&& my_autoProgram != 0) {
								// 关闭点击的程序
								isSendAuto = false;
							} else {
								System.out.println("进入重新发送"+my_autoProgram+"--"+cxName+"--"+autoProgramName);
								sendInstructions(cxID);
							}
						}
				}
				// Counts changes of the nonzero index. The first change, from -1, counts 1 and
				// posts nothing. Example: frames 2, 2, 5 give count 1, then 2, and message 8
				// carries 5. Counting stops once iszhubanNewprogram is set.
				if (my_autoProgram != 0 && !issend&&my_autoProgram!=0) {
					if (my_autoProgram != lastAutoProgram&&!iszhubanNewprogram) {
						autoProgramChanges++;
						System.out.println("auto--"+autoProgramChanges);
					if(autoProgramChanges>1)
						mHandler.sendMessage(Message.obtain(mHandler, 8 ,my_autoProgram));
					}
					if(lastAutoProgram !=my_autoProgram){
						lastAutoProgram = my_autoProgram;
					}
				}
			}
			// Read outside the null check, so it is refreshed on every frame that reaches here.
			moning_status=UtilTools.myJudg(m_byte[11], 7);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same flow as getStateILST, with three differences: the pause icon follows session.isPause
	 * instead of the frame, the test flag comes from myJudg(byte 1, 2), and completion (message
	 * 30) from myJudg(byte 1, 4).
	 */
	public void getState(byte[] m_byte) {
		try {
			if (m_byte!= null) {
				session = (Th_Application) getApplication();
				Bt_RunStatus(InstructioKeyList,m_byte);
				if (session.isPause) {
					pauseOrStart_iv.setImageResource(R.drawable.start_program);
				} else {
					pauseOrStart_iv.setImageResource(R.drawable.pause_program);
				}
				boolean in_the_test = UtilTools.myJudg(m_byte[1], 2);
				boolean jiancewang = UtilTools.myJudg(m_byte[1], 4);
			
				if (Nate_Mo) {
					if (in_the_test && detection_status) {
						detection_status = false;
						// 点击的时候就行了
						mHandler.sendMessage(Message.obtain(mHandler, 4));
					} else if (!in_the_test && NOdetection_status
							&& Nate_Mo) {// 如果不在检测中（提示检测完毕）
						NOdetection_status = false;
						mHandler.sendMessage(Message.obtain(mHandler, 6));
					}
				}
				if (in_the_test && detection_status) {
					detection_status = false;
					// 点击的时候就行了
					mHandler.sendMessage(Message.obtain(mHandler, 4));
				}
				if (jiancewang && detectionyes_status&&!detection_status) {
					detectionyes_status = false;
					mHandler.sendMessage(Message.obtain(mHandler, 30));// 兼容第一次启动
				}
				my_autoProgram = utilTools.my_autoProgram(m_byte);
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (my_autoProgram != 0) {
							isauto=true;
						}else{
							isauto=false;
						}
					}
				},300);
				
				// 点击完程序后，重新发送一次
				if (isSendAuto&& !activity_status.equals("true")&&!isSendAutoOFF) {
					if(autoprogrames==null){
						autoprogrames = Th_Dao.queryisMainProgram(context, new String[]{session.sku}, "'AutoProgram'");		
					}
						if (!(autoprogrames==null)&&my_autoProgram-1 < autoprogrames.size()) {
							Collections.sort(autoprogrames);
							String autoProgramName="";
							if (my_autoProgram != 0) {
								autoProgramName = autoprogrames.get(my_autoProgram-1).CActionName;
							}
							if (autoProgramName.equals(cxName)&& my_autoProgram != 0) {
								// 关闭点击的程序
								isSendAuto = false;
							} else {
								System.out.println("进入重新发送"+my_autoProgram+"--"+cxName+"--"+autoProgramName);
								sendInstructions(cxID);
							}
						}
				}
				if (my_autoProgram != 0 && !issend&&my_autoProgram!=0) {
					if (my_autoProgram != lastAutoProgram&&!iszhubanNewprogram) {
						autoProgramChanges++;
						System.out.println("auto--"+autoProgramChanges);
					if(autoProgramChanges>1)
						mHandler.sendMessage(Message.obtain(mHandler, 8 ,my_autoProgram));
					}
					if(lastAutoProgram !=my_autoProgram){
						lastAutoProgram = my_autoProgram;
					}
				}
			}
			moning_status=UtilTools.myJudg(m_byte[11], 7);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * Logs a reply frame from the service once after a command has set session.isstate, then
	 * clears the flag. The log holds the hex of the first 15 bytes and DCTimeCount from bytes 13
	 * and 14, for example 12 and 30 giving 750. The frame therefore needs at least 15 bytes.
	 */
	public void getStateBt(byte[] m_byte) {
		if (m_byte!= null) {
			session = (Th_Application) getApplication();
			boolean isstate=session.isstate;
			Bt_RunStatus(InstructioKeyList,m_byte);
			if(isstate){
				session.isstate=false;
				int fenz = m_byte[13];
				int miao = m_byte[14];
				int time=fenz*60+miao;
				String hexString = UtilTools.getHexString(m_byte, 0, 15);
				ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
				log = new HDDoLog();
				log.UID = Integer.parseInt(session.user.getUID());
				log.SessionID = session.user.getSessionID();
				String InsCode=hexString;
				log.SKU = session.sku;
				log.ProductSN = session.getDeviece().getAddress();
				log.InsCode = InsCode;
				log.EventName = "";
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				log.EventTime = date;
				log.DCTimeCount = time;//获取设备计数时间
				// Type "1" marks a device reply record; command records written elsewhere use "0".
				log.EventTypeCode = "1";
				logs.add(log);
				Gson gs = new Gson();
				Map jsonObject = new HashMap<String, String>();
				jsonObject.put("logs", logs);
				jsonObject.put("sessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);
				UtilTools.postRun(this,
						CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs",
						json, mHandler, 50);
			}
		}

	}
	/**
	 * Mirrors entry 0's run_status in Bt_RunStatusILST.
	 */
	public boolean ishot = false;
	@Override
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
	 * UI reactions by message code. The dialog cases can be reached from status frames; code 15
	 * carries an advert path returned by the server.
	 */
	private Handler mHandler = new Handler() {
		private String autoProgramName;
		// Limits the qidong start from case 5 to once per activity.
		private boolean isAterMoning = true;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Detection started: audio support is switched off in the session while the wait
			// dialog is up. isAudioSupport was copied in onCreate and is compared with "1".
			case 4:
				if(isAudioSupport.equals("1")){
					session.isAudioSupport="0";
				}
				dialogstart();
				break;
			case 5:
				if(isAudioSupport.equals("1")){
					session.isAudioSupport="1";
				}
				//从启动
				UtilTools.showToast2(context, "体型检测完毕，正在为您开始按摩..");
				if(!isFinishing())
					stopdialog();
				if(isAterMoning){
					isAterMoning=false;
					qidong();
				}
				break;
			case 30:
				session.isAudioSupport=isAudioSupport;//恢复声音
				UtilTools.showToast2(context, "体型检测完毕，正在为您开始按摩..");
				if(!isFinishing())
					stopdialog();
				break;
			// Detection finished: restores audio and closes the dialog, then starts the program
			// through qidong one second later, unless issend is set or program_run_status is
			// cleared.
			case 6://自动程序
				//成功模拟之后-->重新设置按摩
				session.isAudioSupport=isAudioSupport;//恢复声音
				if (!isFinishing())
					stopdialog();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!issend&&program_run_status) {
							qidong();
						}                                           
					}
				}, 1000);
				break;
			// Resolves the reported index to a name, falling back to a fixed prefix plus index - 1
			// when there are too few rows (index 4 with 3 rows gives a suffix of 3). Both names
			// are trimmed and stripped of tabs, and only a different name shows the prompt.
			case 8://自动程序
				try {
					if (!isCxName) {
						int autoProgram = (Integer) msg.obj;
						if (autoprogrames==null) {
							autoprogrames = Th_Dao.queryisMainProgram(context, new String[]{session.sku}, "'AutoProgram'");		
						}
						if (!(autoprogrames==null)&&autoProgram-1 < autoprogrames.size()) {
							Collections.sort(autoprogrames);
							autoProgramName = autoprogrames.get(autoProgram-1).CActionName;
						} else {
							autoProgramName = "未知程序" +(autoProgram-1);
						}
						System.out.println("auto--"+autoProgram+"--"+autoProgramName+"--");	
					String programName=session.CxName;// 当前程序名
					if (!UtilTools.isBlankString(programName)) {
						// 处理程序名称（去除多余空格）
						programName = programName.trim().replace("\t", "");
					}
					if (!UtilTools.isBlankString(autoProgramName)) {
						// 处理程序名称（去除多余空格）
						autoProgramName = autoProgramName.trim().replace("\t", "");
					}
					if (!programName.equals(autoProgramName)) {
						Intent intentauto = new Intent("com.th.autoprgram");
						sendBroadcast(intentauto);
						// 提示程序已切换
						AlertDialog.Builder bg = new AlertDialog.Builder(
								Mk_Program_RunActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						bg.setTitle("程序切换");
						bg.setMessage("您已经切换到"+autoProgramName);
						bg.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							// On confirm, the new name becomes the current program everywhere.
							// When moning_status is set and Next_AutoNewProgram is not, a single
							// frame with code 47 (checksum 55) is sent.
							cxName = autoProgramName;
							session.CxName=autoProgramName;
								program_name.setText(cxName);
								if(!Next_AutoNewProgram){
								if (moning_status) {
									byte code=Byte.parseByte("47");
									  byte[] bt2 = new byte[5]; 
									  bt2[0] = 0x06; 
									  bt2[1] = 0x02;
									  bt2[2] = code; 
									  bt2[3] = 0x0;  
									  bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]); 
									  utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger, bt2,3,1);
								}
								}
								
								create5.cancel();
							}
						});
						
						bg.setCancelable(false);
						create5 = bg.create();
						create5.show();
					}
					} else {
						isCxName=false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// The reply is a JSON string holding a file path. It is appended to the file-service
			// base URL and loaded into the dialog image that dialogstart created.
			case 15:// 广告图片地址返回
				String programtips = (String) msg.obj;
				if (!UtilTools.isBlankString(programtips)) {
					try {
						Gson gson = new Gson();
						String fromJson = gson.fromJson(programtips, String.class);
						String bitmaptips = CommonApi.Test_IP + "EIP.Interface.FileManage/" + fromJson;
						ActivitiesAsyncTask task = new ActivitiesAsyncTask();
						task.execute(bitmaptips, dialog_bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} 
				break;
			}
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			System.out.println(hasFocus+"进入onWindowFocusChanged");
			int[] location = new int[2];
			speed_CustomView.getLocationInWindow(location);
			
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			event.getKeyCode();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Window Y of the gesture view, cached on the first gesture.
	 */
	public int LocationAsViewY=0;
	// 工作的状态
	public boolean program_run_status = true;
	/**
	 * Cleared when message 4 is sent and never set again.
	 */
	private boolean detection_status = true;
	/**
	 * Cleared when message 6 is sent and never set again.
	 */
	private boolean NOdetection_status = true;
	/**
	 * Cleared when message 30 is sent and never set again.
	 */
	private boolean detectionyes_status = true;
	// 当前的值
	private String cxValue;
	Bitmap mk_foot_roll_weak_bg_pressed_bitmap=null;
	Bitmap mk_foot_roll_centre_bg_pressed_bitmap=null;
	Bitmap mk_foot_roll_strong_bg_pressed_bitmap=null;
	
	/**
	 * Number of auto index changes seen. Message 8 is posted only from the second change on.
	 */
	int autoProgramChanges=0;
	/**
	 * Parses cxValue. "#" separates a massage section from an optional air section, and "_"
	 * separates entries. Massage entries are "start|end|jian_zhi|type" and air entries
	 * "start|end|startpos|endpos". Example "0|13|1|0#0|15|2|20" gives entries (0, 13, 1, "0") and
	 * (0, 15, positions 2 to 20, "area"), so max_end_time is 15.
	 */
	public void qidong() {
		System.out.println("moning_status"+"----qidong");
		if(!isNext){
		 String programCxValue=cxValue;
		try {
			if (UtilTools.isBlankString(cxValue)) {

			} else {
				cxValue = cxValue.trim();
				
				// |0|13|1_0|13|0|0|area_|0|15|2|20|area|
				String[] split = cxValue.split("#");
				CustomProgramlist = new ArrayList<CustomProgramEntity>();
				// The field is overwritten with its first section, so a later call sees only that
				// part. The copy taken on entry keeps the full text for the broadcast.
				cxValue = split[0];
				cxValue = cxValue.trim();
				String[] split2 = cxValue.split("_");
				if (split2.length > 0) {

					// 解析按摩程序
					for (int i = 0; i < split2.length; i++) {
						CustomProgramEntity program = new CustomProgramEntity();
						String str = split2[i];
						String[] split3 = str.split("\\|");
						if (split3 != null) {
							for (int j = 0; j < split3.length; j++) {
								if (split3[j].equals("")) {

								} else {
									// |0|13|1|0|
									program.start_timer = Integer.parseInt(split3[0]);
									program.end_timer = Integer.parseInt(split3[1]);
									program.jian_zhi = Integer.parseInt(split3[2]);
									program.type = split3[3];
								}
							}
						}
						CustomProgramlist.add(program);
					}
				}
				if (split.length > 1) {

					// 解析气压程序
					split2 = split[1].split("_");
					for (int i = 0; i < split2.length; i++) {
						CustomProgramEntity program = new CustomProgramEntity();
						String str = split2[i];
						String[] split3 = str.split("\\|");
						if (split3 != null) {
							for (int j = 0; j < split3.length; j++) {
								if (split3[j].equals("")) {

								} else {
									program.start_timer = Integer.parseInt(split3[0]);
									program.end_timer = Integer.parseInt(split3[1]);
									program.start_position = Integer.parseInt(split3[2]);
									program.end_position = Integer.parseInt(split3[3]);
									if (program.start_position == program.end_position) {
										program.type = "area";
									} else {
										program.type = "area";
									}
								}
							}
						}
						CustomProgramlist.add(program);
					}
				}
				if(split.length>1){
					max_end_time=CustomProgramlist.get(0).end_timer;
					for (int h = 0; h < CustomProgramlist.size(); h++) {
						if (max_end_time < CustomProgramlist.get(h).end_timer) {
							max_end_time = CustomProgramlist.get(h).end_timer;
						}
					}
				}
				
				// With an air section, entry 1 (the first air entry when the massage part has one
				// entry) decides the path. If its end_position is not 100, only a log is written.
				// At 100, two frames are sent: first jian_zhi as the code (1 gives checksum 9),
				// then code 94 (checksum 102).
				if (split.length > 1) {
					
					CustomProgramEntity customProgramEntity = CustomProgramlist.get(1);
					if(customProgramEntity.end_position!=100){
						System.out.println("h--起动");
					 if (moning_status) {
						 writeLog("47",cxName);	
					}else{
						writeLog("",cxName);
					}
					}else{
						iszhubanNewprogram=true;
						auto_jian_zhi=CustomProgramlist.get(0).jian_zhi;
						Next_AutoNewProgram=true;
						//强度程序切换
						byte code=(byte) auto_jian_zhi;
						  byte[] bt2 = new byte[5]; 
						  bt2[0] = 0x06; 
						  bt2[1] = 0x02;
						  bt2[2] = code; 
						  bt2[3] = 0x0;  
						  bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]); 
						  utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger, bt2,3,1);
						//开始按摩
						byte code1=Byte.parseByte("94");
						  bt2 = new byte[5]; 
						  bt2[0] = 0x06; 
						  bt2[1] = 0x02;
						  bt2[2] = code1; 
						  bt2[3] = 0x0;  
						  bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]); 
						  utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger, bt2,3,1);
					}
				}else{	
					String[] split3 = split2[0].split("\\|");
					if (split3 != null) {
						for (int j = 0; j < split3.length; j++) {
							if (split3[j].equals("")) {
							} else {
								auto_jian_zhi=Integer.parseInt(split3[2]);
							}
						}
					}
					Next_AutoNewProgram=true;
					writeLog(auto_jian_zhi+"", cxName);
				}
			}
		
		} catch (Exception ex) {
			UtilTools.showToast2(context, "新程序指令出错勒");
			ex.printStackTrace();
		}
		// Other screens receive the definition as it was on entry to this method.
		Intent intent2 = new Intent("com.th.newprgram");
		intent2.putExtra("NewProgramValue", programCxValue);
		sendBroadcast(intent2);
		}
	}
	
	
	/**
	 * 弹出等待框
	 */
	public void dialogstart() {
		// Shows the non-cancellable detection dialog. A Timer counts down on a background thread
		// and updates the label through mHandler, and the advert path is requested with reply code
		// 15.
		builder = new AlertDialog.Builder(Mk_Program_RunActivity.this, AlertDialog.THEME_HOLO_LIGHT);
		View settingview = this.getLayoutInflater().inflate(
				R.layout.noticedialog, null);
		RelativeLayout noticedialog = (RelativeLayout) settingview.findViewById(R.id.noticedialog);
		AbViewUtil.scaleContentView(noticedialog);
		dialog_bitmap = (ImageView) settingview
				.findViewById(R.id.dialog_bitmap);
		timre = (TextView) settingview.findViewById(R.id.timre);
		Timer timer = new Timer();
		// i starts at 5 and drops before each post, so the label shows 4 at once, 0 after four
		// seconds, and then the "..." text before the timer cancels itself.
		timer.schedule(new TimerTask() {
			int i = 5;

			@Override
			public void run() {
				i--;
				mHandler.post(new Runnable() {
					public void run() {
						timre.setText("正在为您进行体形检测(" + i + ")");

					}
				});
				if (i <= 0) {
					mHandler.post(new Runnable() {
						public void run() {
							timre.setText("正在为您进行体形检测...");
						}
					});

					timer.cancel();
				}
			}
		}, 0, 1000);

		Gson gs = new Gson();
		Map<String, String> jsonObject = new HashMap<String, String>();
		jsonObject.put("Userid", session.user.getUID());
		jsonObject.put("Mainboardid", session.sku);
		jsonObject.put("Ad_position", "MyAdversion");
		jsonObject.put("SessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetGoodsTipsAdvertisingAddress";
		UtilTools.post(this, url, json, mHandler, 15);
		
		builder.setView(settingview);
		builder.setCancelable(false);
		dialog = builder.create();
		dialog.show();
	}
	public void stopdialog() {
		// Dismisses the dialog created by dialogstart.
		if (!(builder == null))
			dialog.dismiss();
	}

	/**
	 * 网络图片获取二进制
	 * @param url
	 * @return
	 */
	public Bitmap returnBitMap(String url) {
		// Blocking HTTP fetch, so it must run off the main thread. An IOException is printed and
		// null is returned.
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
	 * 记录日志
	 */
	
	public void writeLog(String InsCode,String CActionName){
		// Flags the session so the next reply frame is also logged by getStateBt. DCTimeCount
		// takes session.time, the seconds left from the last time broadcast.
		session.isstate=true;
		// 记录日志
		log = new HDDoLog();
		log.UID = Integer.parseInt(session.user.getUID());
		log.SessionID = session.user.getSessionID();
		log.SKU = session.sku;
		log.ProductSN = session.getDeviece().getAddress();
		log.InsCode = InsCode;
		log.EventName = CActionName;
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		log.EventTime = date;
		log.DCTimeCount = session.time;//获取设备计数时间
		log.EventTypeCode = "0";
		ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
		logs.add(log);
		Gson gs = new Gson();
		Map jsonObject = new HashMap<String, String>();
		jsonObject.put("logs", logs);
		jsonObject.put("sessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		UtilTools
				.post(context,
						CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs",
						json, new Handler(context.getMainLooper()), 50);
	}
//	领取任务
	public void SaveTaskPoint(){
		// The remark field is itself a JSON string: the first map is serialised and cleared, then
		// the same map is reused for the outer body, so remark looks like
		// {"TaskCode":"LogProgram","MacAddr":...}.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		Gson gs=new Gson();
		Map<String,String> jsonObject =new HashMap<String,String>();
		jsonObject.put("TaskCode", "LogProgram");
		jsonObject.put("MacAddr", session.MAC);
		String json_remark = gs.toJson(jsonObject);
		jsonObject.clear();
		String url=CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
		jsonObject.put("userid", session.user.getUID());
		jsonObject.put("actioncode", "LogIndividSet");
		jsonObject.put("actionstart", date);
		jsonObject.put("remark", json_remark);
		jsonObject.put("sessionID",session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		// Reply code 201 has no case in mHandler.
		UtilTools.post(context, url, json,mHandler,201);
	}
	/*
	 * 广播接收器
	 * */
	class ClareAReceiver extends BroadcastReceiver {
		/**
		 * Requests a garbage collection and closes this screen whenever the clear broadcast
		 * arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("销毁th_auto_main");
			//手动销毁垃圾数据
			System.gc();
			finish();
		}
	}
	
	/**
	 * 广播接收器
	 * 
	 * 
	 */
	class MyTitimeRecevice extends BroadcastReceiver {

		/**
		 * Bytes 13 and 14 are minutes and seconds. Example: 12 and 5 give "12:5" (no zero padding)
		 * and session.time 725. Negative minutes give "0:0" and session.time 0. Any other time
		 * sets session.isOFF, which this receiver never clears.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String time = "";
			if(intent!=null){
			byte[] data = intent.getByteArrayExtra("data");
			if(data!=null&&data.length>0){
				// 进度条进度
				int fenz = data[13];
				int miao = data[14];
				if (fenz < 0) {
					session.time = 0;
					time = "0:0";
				} else {
					session.time = fenz*60+miao;
					time = fenz + ":" + miao;
				}
				if (circleProgressBar!=null) {
					 progress=fenz*60+miao;
					 circleProgressBar.setProgress(progress);
				}
				if (program_time!=null) {
					program_time.setText(time);
				}
				if ((time.equals("0:0")) && !isend) {

				} else if(!time.equals("0:0")){
					session.isOFF = true;
				}
				// One model name, compared ignoring case, selects the ILST decoders; every other
				// device uses the default ones.
				if(!blueName.equalsIgnoreCase("MassageChair-T2")){
					getState(data);
					rate_reflash(data);
					pressure_reflash(data);
				}else{
					getStateILST(data);
					rate_reflashILST(data);
					pressure_reflashILST(data);
				}
			}
		   }
		}
		
	}
	
	/**
	 * 下载图片
	 */
	class ActivitiesAsyncTask extends AsyncTask<Object, Void, Bitmap> {

		/**
		 * The target view arrives as the second execute argument. It is stored in the background
		 * step and used in onPostExecute on the main thread; a null bitmap leaves the view empty.
		 */
		private ImageView v;
		String tag = "";

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = BitmapImageWorker.getNetWorkBitmap((String) params[0]);
			v = (ImageView) params[1];
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			v.setImageBitmap(bitmap);
		}
	}
	

    /**
     * Socket接口
     */
    @SuppressLint("NewApi")
	public class IncomingHandler extends Handler {
			/**
			 * Service replies with what 14 carry a frame in obj, which goes to getStateBt for
			 * logging; other codes go to the default Handler.
			 */
			@Override
            public void handleMessage(Message msg) {
				switch (msg.what) {
				// 参数返回
				case 14:
					byte[] data2 = (byte[]) msg.obj;
					if(data2!=null&&data2.length>0){
						getStateBt(data2);
					}
					break;
				default:
					super.handleMessage(msg);
				}

			}
	}

	/**
	 * 按摩程序适配器
	 */
	class MAdapter extends AbsAdapter {
		Context mContext;
		LayoutInflater mInflater;
		public ArrayList<MainBoardInstructioEntiy> InstructioKeyList;

		public MAdapter(Context c, ArrayList<MainBoardInstructioEntiy> InstructioKeyList) {
			mContext = c;
			mInflater = LayoutInflater.from(mContext);
			this.InstructioKeyList = InstructioKeyList;
		}

		@Override
		public int getCount() {
			// The count is simply the list size, so the list given to the constructor must not be
			// null.
			return InstructioKeyList.size() > -1 ? InstructioKeyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Any position just triggers a full refresh.
		 */
		@Override
		public void doPosition(int index) {
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			// Inflated rows are scaled once and reused through the ViewHolder tag.
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = mInflater.inflate(R.layout.mk_gridview_item, null);
				AbViewUtil.scaleContentView((RelativeLayout) contentView.findViewById(R.id.widget29));
				holder.mTxt = (TextView) contentView.findViewById(R.id.mText);
				holder.mImg = (ImageView) contentView.findViewById(R.id.mImage);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			String cActionName = InstructioKeyList.get(position).CActionName;
			holder.mTxt.setText(cActionName);
			holder.mImg.setTag(InstructioKeyList.get(position).CActionID);
			System.out.println(InstructioKeyList.get(position).CActionName+"er:"
					+InstructioKeyList.get(position).run_status+InstructioKeyList.size());
			// 运行中显示按下图标，否则显示普通图标
			if (InstructioKeyList.get(position).run_status) {
				String cString = (String) holder.mImg.getTag();
				// The tag was set to this row's CActionID just above, so the image follows
				// run_status: bg_pressed while running, bg_normal otherwise.
				if (cString.equals(InstructioKeyList.get(position).CActionID)) {
					holder.mImg.setImageBitmap(InstructioKeyList.get(position).bg_pressed);
				}
			} else {
				String cString = (String) holder.mImg.getTag();
				if (cString.equals(InstructioKeyList.get(position).CActionID)) {
					holder.mImg.setImageBitmap(InstructioKeyList.get(position).bg_normal);
				}
			}
			holder.mImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Sends the row's instruction with mode 1 and logs it. session.isstate makes
					// the following reply frame get logged too.
					session.isstate = true;
					utilTools.getInstructions(InstructioKeyList.get(position).MBInsValue, context, mBound,
							mService, toManualActivityLinkMessenger, 1);
					// 记录日志
					HDDoLog log = new HDDoLog();
					log.UID = Integer.parseInt(session.user.getUID());
					log.SessionID = session.user.getSessionID();
					log.SKU = session.sku;
					log.ProductSN = session.getDeviece().getAddress();
					log.InsCode = InstructioKeyList.get(position).MBInsValue;
					log.EventName = InstructioKeyList.get(position).CActionName;
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					log.EventTime = date;
					log.DCTimeCount = session.time;//获取设备计数时间
					log.EventTypeCode = "0";
					ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
					logs.add(log);
					Gson gs = new Gson();
					Map jsonObject = new HashMap<String, String>();
					jsonObject.put("logs", logs);
					jsonObject.put("sessionID", session.user.getSessionID());
					String json = gs.toJson(jsonObject);
					UtilTools.postRun(context,
							CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs",
							json, new Handler(context.getMainLooper()), 50);
				}
			});
			return contentView;
		}

		class ViewHolder {
			RelativeLayout bg;
			ImageView mImg;
			TextView mTxt;
		}
	}

	/**
	 * Armed one second after cxID is sent. While armed, each status frame checks whether the
	 * chosen program is running and resends cxID if not. isSendAutoOFF, when true, blocks that
	 * check.
	 */
	public boolean isSendAuto=false;
	public boolean isSendAutoOFF=false;
	
	/**
	 * 发送按摩程序
	 */
	private void sendInstructions(String key) {
		// Every command goes through UtilTools.getInstructions with mode 1. Only the selected
		// program's own key arms isSendAuto, after a one-second delay, which lets the first frames
		// after the send arrive before the resend check starts.
		utilTools.getInstructions(key, context, mBound, mService,
				toManualActivityLinkMessenger,1);
         if(key.equalsIgnoreCase(cxID)){
        	 mHandler.postDelayed(new Runnable() {
     			
   			@Override
   			public void run() {
			isSendAuto=true;
   			}
   				}, 1000);
     		}
	 }
	
}
