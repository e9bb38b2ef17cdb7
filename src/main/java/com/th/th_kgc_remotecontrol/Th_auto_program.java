/*
 * Runs the automatic-program screen for a massage chair. It binds BluetoothClientService, starts
 * or confirms the program named in the launching intent, and keeps the screen in step with status
 * frames that arrive by broadcast and by Messenger reply. Status bytes flow through
 * MyTitimeRecevice into getState and the gauge updaters, which post message codes to mHandler.
 * mHandler opens and closes the body-check dialog, announces program switches and calls qidong,
 * which parses a custom program string. Commands go out as five-byte frames or as instruction keys
 * through UtilTools, and actions are logged to the server as JSON posts. Public static runnables
 * and CustomProgramlist, along with Th_Application fields such as CxName, time and isPause, carry
 * state beyond this activity.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.CustomProgramEntity;
import com.th.th_entity.HDDoLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_utils.ActionItem;
import com.th.th_kgc_utils.BitmapImageWorker;
import com.th.th_kgc_utils.MysetLongPressOnTouchListener;
import com.th.th_kgc_utils.MysetOnTouchListener;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.TitlePopup;
import com.th.th_kgc_utils.UtilTools;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class Th_auto_program extends AbActivity implements View.OnClickListener {
	/**
	 * Segments that qidong parses from cxValue. The field is public and static, so it outlives
	 * this activity. Before starting a new program, onCreate sets a non-null list to null and a
	 * null list to a new empty one.
	 */
	public static ArrayList<CustomProgramEntity> CustomProgramlist = null;
	/**
	 * Copied from the "auto_point" preference in init. While it is true, the th_auto_point tip
	 * dialog opens on every start.
	 */
	private boolean auto_point;
	private ViewFlipper viewFlipper;
	private ImageView th_auto_shi, posture_show, massage_show_rate_value,
			massage_show_pressure_value;
	private ImageView gestureView0, gestureView1, gestureView2, gestureView3,
			gestureView4, gestureView5, gestureView6, bottom_auto, bottom_top,
			dialog_bitmap;
	ImageView my_heng = null;
	int mywidth = 0;
	int myheighth = 0;
	int myHeartLocation;
	/**
	 * Static handler and runnables, public so they outlive this instance. Within this class the
	 * three runnables are only removed from handlerTimer and then set to null, with longRundler
	 * and areaRundler handled before mainRunnable.
	 */
	public static Handler handlerTimer = new Handler();
	public static Runnable mainRunnable = null;
	public static Runnable longRundler = null;
	public static Runnable areaRundler = null;
	private TextView timre;
	// Activity需要用到的变量
	private RelativeLayout th_auto_left;
	/**
	 * Twenty pulse animations indexed by status byte 7. init gives a view only to the odd slots 1
	 * to 19, and location_reflash plays only those.
	 */
	ScaleAnimation[] location_scale = new ScaleAnimation[20];
	ImageView[] location_view = new ImageView[20];
	Messenger mService = null;
	private View mAvatarView;
	private TextView textview, th_auto_textView1;
	private ImageView th_auto_title_btn;
	private AlertDialog create, create2, create5, dialog;
	private int my_autoProgram;
	private String cxName, cxValue, activity_status;

	/**
	 * shanghang and xiaxing come from byte 2 of the latest status frame, and moning_status comes
	 * from byte 11. moning_status decides whether the simulate frame has to be sent again.
	 */
	private boolean xiaxing, shanghang, moning_status;
	private UtilTools utilTools;
	private ClareAReceiver clareAReceiver;
	private MyTitimeRecevice titimeRecevice;
	private HDDoLog log;
	/**
	 * position mirrors status byte 7. max_end_time is the largest end_timer that qidong finds when
	 * cxValue has an area section.
	 */
	private int position, max_end_time;
	private String text;
	/**
	 * Set to false only when the user declines the switch dialog in onCreate. onPause then keeps
	 * session.isAuto true.
	 */
	private boolean iscance = true;
	private String cxID = "";
	private Th_Application session;
	private TitlePopup titlePopup;
	private Context context;
	private SharedPreferences sharedPreferences;
	private AlertDialog.Builder builder;
	private SharedPreferences.Editor editor;

	/**
	 * Handles codes from getState, from UtilTools.post replies and from delayed runnables. Code 8
	 * means the board switched program, 4 opens the body-check dialog, 5, 6 and 30 close it, and
	 * 15 carries an ad image path. Codes 20 and 50, which other posts in this class pass as reply
	 * codes, have no case here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		private String autoProgramName;
		// Lets code 5 call qidong only once per handler; any later code 5 only closes the dialog.
		private boolean isAterMoning = true;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The board reports a 1-based program number, which is looked up in the sorted
			// AutoProgram list. With five entries, report 3 takes entry index 2, and report 7
			// falls back to the unknown-program text with 6 appended.
			case 8:
				// 重新获取程序
				try {
					// onCreate sets isCxName when it sends the program itself. The first switch
					// report after that is swallowed here and the flag is reset.
					if (!isCxName) {
						Integer autoProgram = (Integer) msg.obj;
						if (autoprogrames == null) {
							autoprogrames = Th_Dao.queryisMainProgram(context,
									new String[] { session.sku },
									"'AutoProgram'");
						}
						if (autoprogrames != null
								&& autoProgram - 1 < autoprogrames.size()) {
							// The list is sorted before each lookup, so the index follows the
							// natural order of MainBoardInstructioEntiy.
							Collections.sort(autoprogrames);
							autoProgramName = autoprogrames
									.get(autoProgram - 1).CActionName;
						} else {
							autoProgramName = "未知程序" + (autoProgram - 1);
						}
						System.out.println("auto--" + autoProgram + "--"
								+ autoProgramName + "--");
						// Both names are trimmed and have their tabs removed before comparing, so
						// a stored name with a trailing tab still matches.
						String programName = session.CxName;
						if (!UtilTools.isBlankString(programName)) {
							programName = programName.trim().replace("\t", "");
						}
						if (!UtilTools.isBlankString(autoProgramName)) {
							autoProgramName = autoProgramName.trim().replace(
									"\t", "");
						}

						// A differing name opens a dialog that cannot be dismissed any other way;
						// the app updates its program name only when the user confirms.
						if (!programName.equals(autoProgramName)) {
							AlertDialog.Builder bg = new AlertDialog.Builder(
									Th_auto_program.this,
									AlertDialog.THEME_HOLO_LIGHT);
							bg.setTitle("程序切换");
							bg.setMessage("您已经切换到" + autoProgramName);
							bg.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											cxName = autoProgramName;
											session.CxName = autoProgramName;
											th_auto_textView1.setText(cxName);
											// If qidong has not marked a new program, confirming
											// cancels the shared custom-program runnables. It also
											// re-sends the simulate frame, but only while the
											// board reports simulate mode.
											if(!Next_AutoNewProgram){
											if(moning_status){
											// 如果是手机模式和静脉模拟模式
											byte code = Byte.parseByte("47");
											byte[] bt2 = { (byte) 0x06,
													(byte) 0x02, code,
													(byte) 0x00,
													(byte) (0x06 + 0x02 + code) };
											// Every frame in this class is sent with what 3 and
											// arg 1. The status request, which the file's own
											// comment labels as fetching state, uses 16 with a
											// null payload.
											utilTools.seedMessage(mBound,
													mService,
													toManualActivityLinkMessenger,
													bt2, 3, 1);
										}
												// 取消设置
											if (mainRunnable != null) {
												if (longRundler != null) {
													handlerTimer
															.removeCallbacks(longRundler);
													longRundler = null;
												}
												if (areaRundler != null) {
													handlerTimer
															.removeCallbacks(areaRundler);
													areaRundler = null;
												}

												handlerTimer
														.removeCallbacks(mainRunnable);
												mainRunnable = null;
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
						isCxName = false;
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 30:
				UtilTools.showToast2(context, "体型检测完毕，正在为您开始按摩..");
				if (!Th_auto_program.this.isFinishing()) {
					stopdialog();
				}
				break;
			case 4:
				dialogstart();
				break;

			// Closes the body-check dialog. One second later it starts the custom program through
			// qidong, unless onCreate's switch dialog is still waiting (issend) or
			// program_run_status has been cleared.
			case 6:
				if (!Th_auto_program.this.isFinishing()) {
					stopdialog();
				}

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// 发送指令
						if (!issend && program_run_status) {
							qidong();
						}
					}

				}, 1000);

				break;
			// The server reply is a JSON string holding a file path. The path is appended to the
			// file-manage base URL, and a background task loads the image into the dialog.
			case 15:
				String programtips = (String) msg.obj;
				try {
					if (!UtilTools.isBlankString(programtips)) {
						Gson gson = new Gson();
						String fromJson = gson.fromJson(programtips,
								String.class);
						String bitmaptips = CommonApi.Test_IP + "EIP.Interface.FileManage/"
								+ fromJson;
						ActivitiesAsyncTask task = new ActivitiesAsyncTask();
						task.execute(bitmaptips, dialog_bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Works like code 30, but also starts the program, once per handler.
			case 5:
				UtilTools.showToast2(context, "体型检测完毕，正在为您开始按摩..");
				if (!Th_auto_program.this.isFinishing()) {
					stopdialog();
				}
				if (isAterMoning) {
					isAterMoning = false;
					qidong();
				}
				break;
			}
		}
	};
	private String currentTime = "";

	/**
	 * Receives status frames broadcast as "th.com.titimeRecevice" with a byte array extra named
	 * "data". Bytes 13 and 14 hold the timer's minutes and seconds, so the array needs at least 15
	 * bytes.
	 */
	class MyTitimeRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				byte[] data1 = intent.getByteArrayExtra("data");
				String time;
				if (data1 != null && data1.length > 0) {
					// Java bytes are signed, so a minute byte above 127 reads as negative. That
					// case is shown as 0:0, which ends the session below.
					int fenz = data1[13];
					int miao = data1[14];
					if (fenz < 0) {
						session.time = 0;
						time = "0:0";
					} else {
						// Example: bytes 12 and 30 give session.time of 750 seconds and the text
						// "12:30". There is no zero padding, so 5 and 3 show as "5:3".
						session.time = fenz * 60 + miao;
						time = (fenz) + ":" + (miao);
					}
					if (textview != null) {
						textview.setText(time);
					}
					currentTime = time;
					// isend makes the end handling run only once; later 0:0 frames just refresh
					// the gauges.
					if (time.equals("0:0") && !isend) {
						Intent intentauto = new Intent("com.th.autoprgram");
						sendBroadcast(intentauto);
						session.isOFF = false;
						isend = true;
						// The end dialog clears the session flags and finishes the activity on
						// confirm. It is skipped if the activity is already finishing, but the
						// flags above are set anyway.
						AlertDialog.Builder bg = new AlertDialog.Builder(
								Th_auto_program.this,
								AlertDialog.THEME_HOLO_LIGHT);
						bg.setTitle("结束提示");
						bg.setMessage("按摩结束");
						bg.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										try {
											program_run_status = false;
											session.isOFF = false;
											session.autoisOFF = false;
											session.is = false;
											session.CxName = "";
											
											
										} catch (Exception ex) {
											ex.printStackTrace();
										}
										session.isSupply = false;
										finish();
									}
								});
						bg.setCancelable(false);
						if (!Th_auto_program.this.isFinishing()) {
							AlertDialog create3 = bg.create();
							create3.show();
						}
					} else {
						// Any time other than 0:0 marks the session as running.
						if (!time.equals("0:0")) {
							session.isOFF = true;
						}

					}
					// Every frame that carries data, ended or not, goes through the state parser
					// and then the three gauge updaters, in this order.
					getState(data1);
					rate_reflash(data1);
					pressure_reflash(data1);
					location_reflash(data1);
				}
			}
		}

	}

	/**
	 * Receives "th.com.CLearHostAReceiver", cancels the shared custom-program runnables and closes
	 * this screen.
	 */
	class ClareAReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			System.out.println("销毁th_auto_main");
			// 取消程序
			if (mainRunnable != null) {
				if (longRundler != null) {
					Th_auto_program.handlerTimer.removeCallbacks(longRundler);
					longRundler = null;
				}
				if (areaRundler != null) {
					Th_auto_program.handlerTimer.removeCallbacks(areaRundler);
					areaRundler = null;
				}
				Th_auto_program.handlerTimer.removeCallbacks(mainRunnable);
				mainRunnable = null;
			}

			System.gc();
			finish();

		}
	}

	// 与BluetoothClientService通信
	IncomingHandler toActivityLinkhandler = new IncomingHandler();
	/**
	 * Passed as replyTo on outgoing messages, so BluetoothClientService replies into
	 * IncomingHandler. A reply with what 14 carries a status frame that getStateBt may log.
	 */
	final Messenger toManualActivityLinkMessenger = new Messenger(
			toActivityLinkhandler);
	private boolean isshowdilog = true;

	@SuppressLint("NewApi")
	public class IncomingHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 14 with a non-empty payload is handled; every other message goes to the
			// base Handler.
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

		private AlertDialog create3;

	}

	/**
	 * Set by mConnection. Until onServiceConnected runs it is false and mService is null, and both
	 * values are passed on every send.
	 */
	boolean mBound;
	/**
	 * Cached simulate code from the "th_simulate" instruction. An empty string means it has not
	 * been looked up yet; a missing or blank result falls back to "47".
	 */
	private String th_simulate = "";
	/**
	 * Set 600 ms after onCreate sends the simulate frame. From then on, getState may post 6 once
	 * detection is not running.
	 */
	private boolean Nate_Mo = false;
	private ArrayList<MainBoardInstructioEntiy> autoprogrames = null;// 控制指令
	/**
	 * One-shot latches in getState: detection_status gates code 4, NOdetection_status gates code 6
	 * and detectionyes_status gates code 30.
	 */
	private boolean detection_status = true, NOdetection_status = true,
			detectionyes_status = true;
	/**
	 * Counts changes in the board's program number. The first change is taken as the initial
	 * report and is not announced.
	 */
	int autoProgramChanges = 0;
	/**
	 * isSendAuto turns true one second after cxID is sent, and getState then re-sends until the
	 * board reports the matching program. Off sets isSendAutoOFF, which stops that.
	 */
	public boolean isSendAuto = false, isSendAutoOFF = false;
	/**
	 * Instruction code of the current custom program, taken by qidong from field 2 of the first
	 * segment. Off uses it for the log and the frame when it is non-zero.
	 */
	private int auto_jian_zhi = 0;
	/**
	 * True while onCreate's switch dialog waits for an answer. It blocks qidong from code 6 and
	 * the program-change check in getState.
	 */
	private boolean issend = false;
	/**
	 * Set when onCreate sends a plain program directly, so the board's first answer does not open
	 * the switch dialog.
	 */
	private boolean isCxName = false;
	public String th_pauseValuse = "";

	/**
	 * onServiceDisconnected runs only when the connection is lost unexpectedly; unbindService in
	 * onDestroy does not call it.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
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
	 * Last program number seen by getState; -1 until the first non-zero report.
	 */
	private int lastAutoProgram = -1;
	boolean isauto = false;
	private boolean isend = false;

	/**
	 * Puts all four tab icons back to their unselected images; changeview then marks the chosen
	 * one.
	 */
	public void resetview() {

		speedHead.setImageResource(R.drawable.auto_speed1);
		feelHead.setImageResource(R.drawable.auto_feel1);
		timeHead.setImageResource(R.drawable.auto_time1);
		airadjustHead.setImageResource(R.drawable.auto_airadjust1);

	}

	/**
	 * Requests a status frame on every resume. On the first resume the bind may not be finished,
	 * so mBound can still be false.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (utilTools != null) {
			// 启动前先初始化机
			utilTools.seedMessage(mBound, mService,
					toManualActivityLinkMessenger, null, 16, 0);
		}

	}

	/**
	 * Switches only the tapped tab to its selected image; any other id changes nothing.
	 */
	public void changeview(View view) {
		switch (view.getId()) {
		case R.id.auto_control1:
			speedHead.setImageResource(R.drawable.auto_speed2);
			break;
		case R.id.auto_control2:
			feelHead.setImageResource(R.drawable.auto_feel2);
			break;
		case R.id.auto_control3:
			timeHead.setImageResource(R.drawable.auto_time2);
			break;
		case R.id.auto_control4:
			airadjustHead.setImageResource(R.drawable.auto_airadjust2);
			break;
		}

	}

	public RelativeLayout my_detail = null;
	ImageView speedHead = null;
	ImageView feelHead = null;
	ImageView timeHead = null;
	ImageView airadjustHead = null;

	/**
	 * Maps a row key to its button views and to the matching instruction entries, stored at the
	 * same indexes. getState reads key "11".
	 */
	private Map<String, ImageView[]> imageviewmap = new HashMap<String, ImageView[]>();
	private Map<String, ArrayList<MainBoardInstructioEntiy>> imageviewclick = new HashMap<String, ArrayList<MainBoardInstructioEntiy>>();
	ArrayList<MainBoardInstructioEntiy> AdjustSpeeds = null;
	ArrayList<MainBoardInstructioEntiy> newAdjustSpeeds = null;
	ArrayList<MainBoardInstructioEntiy> AdjustSomatos = null;
	ArrayList<MainBoardInstructioEntiy> newAdjustSomatos = null;
	ArrayList<MainBoardInstructioEntiy> AdjustTimers = null;
	ArrayList<MainBoardInstructioEntiy> newAdjustTimer = null;
	ArrayList<MainBoardInstructioEntiy> AdjustPressures = null;
	ArrayList<MainBoardInstructioEntiy> newAdjustPressures = null;
	int width = 0;

	/**
	 * Tab handler. It highlights the tapped tab and rebuilds the my_detail row with that tab's
	 * instruction buttons. The screen width is measured once and cached in width, which initAutoBt
	 * uses for sizing.
	 */
	public void listofClick(View view) {
		resetview();
		changeview(view);
		my_detail.removeAllViews();
		DisplayMetrics dm = new DisplayMetrics();
		if (width == 0) {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
		}
		// Only the area tab passes key "11", so only its buttons get highlighted by getState.
		// Speed passes "5", and the other two tabs pass no key.
		switch (view.getId()) {
		case R.id.auto_control1: // 速度调整
			initAutoBt(new String[] { session.sku, "AdjustSpeed" }, AdjustSpeeds,
					newAdjustSpeeds, my_detail, "5");
			break;
		case R.id.auto_control2: // 按摩部位
			initAutoBt(new String[] { session.sku, "AdjustSomatos" }, AdjustSomatos,
					newAdjustSomatos, my_detail, "11");
			break;
		case R.id.auto_control3: // 按摩时间调整
			initAutoBt(new String[] { session.sku, "AdjustTime" }, AdjustTimers,
					newAdjustTimer, my_detail, "");
			break;
		case R.id.auto_control4: // 气压调整
			initAutoBt(new String[] { session.sku, "AdjustPressure" }, AdjustPressures,
					newAdjustPressures, my_detail, "");
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.th_auto_program);
		Th_Application.getInstance().addActivity(this);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.myview);
		AbViewUtil.scaleContentView(rl);

		// BIND_AUTO_CREATE starts the service if needed. mConnection fills mService and mBound
		// once the bind completes, and onDestroy unbinds.
		bindService(new Intent(Th_auto_program.this,	BluetoothClientService.class), mConnection, Context.BIND_AUTO_CREATE);
		session = (Th_Application) getApplication();
		session.autoisOFF = false;
		sharedPreferences = getSharedPreferences("config",					Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		context = this;
		clareAReceiver = new ClareAReceiver();
		// 获取时间
		titimeRecevice = new MyTitimeRecevice();
		registerReceiver(clareAReceiver, new IntentFilter(
				"th.com.CLearHostAReceiver"));
		
		utilTools = new UtilTools();
		
		// Everything in this runnable runs 400 ms after onCreate, including init. Until then the
		// view fields and the time receiver do not exist, and isTimeRegistered tells onDestroy
		// whether the receiver needs unregistering.
		mHandler.postDelayed(new Runnable() {
			private String activity_name;
			@Override
			public void run() {

				init();
				// 时间计数
				registerReceiver(titimeRecevice, new IntentFilter(
						"th.com.titimeRecevice"));
				isTimeRegistered = true;

				// Reads the extras CxName, CxID, CxValue (the custom program string for qidong),
				// activity_name and activity_status. activity_status is compared with the string
				// "true" throughout.
				Intent intent3 = getIntent();
				cxName = "";
				if (intent3 != null) {
					cxName = intent3.getStringExtra("CxName");// 传过来的程序
					cxID = intent3.getStringExtra("CxID");
					activity_name = intent3.getStringExtra("activity_name");
					activity_status = intent3
							.getStringExtra("activity_status");
				
					th_auto_textView1.setText(cxName);
					cxValue = intent3.getStringExtra("CxValue");
					
				}

				// text is the program the session says is already running; the branches below
				// compare it with the requested name.
				text = session.CxName;
				if (!UtilTools.isBlankString(text)) {
					text = text.trim().replace("\t", "");
				}
				// 获取状态
				utilTools.seedMessage(
						mBound,
						mService,
						toManualActivityLinkMessenger,
						null, 16, 0);

				// Branch 1: a different program is running. Non-commercial users confirm first;
				// commercial mode switches without asking.
				if (!UtilTools.isBlankString(text)  
						&& !text.equals(th_auto_textView1.getText()
								.toString())) {
					issend = true;
					if (!session.isCommercialPublic) {
						AlertDialog.Builder bg = new AlertDialog.Builder(Th_auto_program.this,AlertDialog.THEME_HOLO_LIGHT);
						bg.setTitle("提示");
						bg.setMessage("您已经在使用"
								+ session.CxName + ",是否开启新的按摩程序？");
						bg.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0,int arg1) {
												// Clearing issend allows qidong and the
												// program-change check to run again.
												issend = false;
												if (CustomProgramlist != null) {
													CustomProgramlist.clear();
													CustomProgramlist = null;
												} else {
													CustomProgramlist = new ArrayList<CustomProgramEntity>();
												}
												// Cancels the shared runnables of any earlier custom
												// program before the new one starts.
												handlerTimer.removeCallbacks(longRundler);
												longRundler = null;
												handlerTimer.removeCallbacks(areaRundler);
												areaRundler = null;
												handlerTimer.removeCallbacks(mainRunnable);
												mainRunnable = null;

												session.CxName = cxName;
												// activity_status "true", or a cxID containing
												// "100", selects the custom path: send the simulate
												// frame unless the board already reports it, then
												// parse and start with qidong. Any other program is
												// broadcast, sent as an instruction key and logged.
												if (activity_status.equals("true")|| cxID.contains("100")) {
													try {
														if (!moning_status) {
															if (th_simulate.equals("")) {
																ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao.queryCodeProgram(context,new String[] { session.sku,"th_simulate" });
																th_simulate = "47";
																if (th_simulateProgram != null
																		&& th_simulateProgram.size() > 0) {
																	th_simulate = th_simulateProgram.get(0).MBInsValue;
																}
															}
															if (UtilTools.isBlankString(th_simulate)) {
																th_simulate = "47";
															}
															// Byte.parseByte throws for a stored code outside
															// -128 to 127; the catch below only prints it.
															byte code = Byte
																	.parseByte(""+ th_simulate);
															byte[] bt2 = {(byte) 0x06,(byte) 0x02,(byte) code,(byte) 0x00,(byte) (0x06 + 0x02 + code) };
															utilTools.seedMessage(mBound, mService,toManualActivityLinkMessenger, bt2,3, 1);
														}
														qidong();
													} catch (Exception ex) {
														ex.printStackTrace();
													}

												} else {
													// The "com.th.autoprgram" broadcast goes out before
													// each plain program start and again when a session
													// ends.
													Intent intent = new Intent("com.th.autoprgram");
													sendBroadcast(intent);
													sendInstructions(cxID);
													writeLog(cxID, cxName);
												}

											}
										});
						bg.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {

										// Declining leaves the old program running and closes this
										// screen. Setting iscance to false makes onPause keep
										// session.isAuto true.
										iscance = false;
										create2.cancel();
										finish();

									}
								});
						bg.setCancelable(false);
						create2 = bg.create();
						create2.show();
					} else {
						// Commercial mode performs the same switch as the confirm button, without
						// a dialog.
						issend = false;
						if (CustomProgramlist != null) {
							CustomProgramlist.clear();
							CustomProgramlist = null;
						} else {
							CustomProgramlist = new ArrayList<CustomProgramEntity>();
						}
						handlerTimer.removeCallbacks(longRundler);
						longRundler = null;
						handlerTimer.removeCallbacks(areaRundler);
						areaRundler = null;
						handlerTimer.removeCallbacks(mainRunnable);
						mainRunnable = null;
						session.CxName = cxName;
						if (activity_status.equals("true")|| cxID.contains("100")) {
							try {
								// 判断什么时候发送指令
								if (!moning_status) {
									if (th_simulate.equals("")) {
										ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao.queryCodeProgram(context,new String[] { session.sku,"th_simulate" });
										th_simulate = "47";
										if (th_simulateProgram != null
												&& th_simulateProgram.size() > 0) {
											th_simulate = th_simulateProgram.get(0).MBInsValue;
										}
									}
									if (UtilTools.isBlankString(th_simulate)) {
										th_simulate = "47";
									}
									byte code = Byte.parseByte(""+ th_simulate);
									byte[] bt2 = { (byte) 0x06,(byte) 0x02, (byte) code,(byte) 0x00, (byte) (0x06 + 0x02 + code) };
									utilTools.seedMessage(mBound,mService, toManualActivityLinkMessenger,bt2, 3, 1);
								}
								qidong();

							} catch (Exception ex) {
								ex.printStackTrace();
							}

						} else {
							Intent intent_auto = new Intent("com.th.autoprgram");
							sendBroadcast(intent_auto);
							sendInstructions(cxID);
							writeLog(cxID, cxName);
						}

					}
				} else if (UtilTools.isBlankString(text)
						&& !text.equals(th_auto_textView1.getText()
								.toString()) && !activity_status.equals("true")) {
					// Branch 2: nothing is running and the program is not custom. isCxName
					// suppresses the switch dialog that the board's first answer would otherwise
					// cause.
					isCxName = true;
					Intent intentauto = new Intent("com.th.autoprgram");
					sendBroadcast(intentauto);
					sendInstructions(cxID);
					writeLog(cxID, cxName);
				} else if (UtilTools.isBlankString(text)
						&& !text.equals(th_auto_textView1.getText()
								.toString()) && activity_status.equals("true")) {
					// 首先发送模拟指令
					System.out.println("moning_status" + moning_status);
					// Branch 3: nothing is running and the program is custom. Only the simulate
					// frame is sent here; qidong runs later from mHandler code 6, once Nate_Mo is
					// set and detection is not running.
					if (!moning_status) {
						// 查询模拟的指令
						if (th_simulate.equals("")) {
							ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao
									.queryCodeProgram(context, new String[] {
											session.sku, "th_simulate" });
							th_simulate = "47";
							if (th_simulateProgram != null
									&& th_simulateProgram.size() > 0) {
								th_simulate = th_simulateProgram.get(0).MBInsValue;
							}
						}
						  if (UtilTools.isBlankString(th_simulate)){
							  th_simulate = "47";
						  }
						  byte code = Byte.parseByte(""+ th_simulate);
						  byte[] bt2 = {(byte) 0x06,(byte) 0x02,(byte) code,(byte)0x00,(byte) (0x06 + 0x02 + code) };
						  System.out.println("发送模拟"+code);
						  utilTools.seedMessage(mBound, mService,toManualActivityLinkMessenger, bt2, 3, 1);
					}

					// Waits 600 ms before getState may react to the detection state.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Nate_Mo = true;
						}
					}, 600);

				} else {
					// 启动前先初始化机
					utilTools.seedMessage(mBound, mService,
							toManualActivityLinkMessenger, null, 16, 0);

					// Branch 4: the requested program is already running. In commercial mode,
					// arriving from another screen, it sends the th_time15 instruction, or key
					// "50" if none is stored.
					if (session.isCommercialPublic
							&& !UtilTools.isBlankString(session.CxName)
							&& activity_name != null) {
						ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao
								.queryCodeProgram(context, new String[] {
										session.sku, "th_time15" });
						if (queryCodeProgram != null
								&& queryCodeProgram.size() > 0) {
							sendInstructions(queryCodeProgram.get(0).MBInsValue);
						} else {
							sendInstructions("50");
						}
					}
				
				}

			}

		}, 400);
	}

	/**
	 * Records in the session whether an automatic program counts as active. A non-zero timer keeps
	 * it active and saves cxName, a declined switch keeps it active too, and anything else clears
	 * it.
	 */
	@Override
	protected void onPause() {
		String time = "";
		if (textview != null) {
			time = textview.getText().toString();
		}
		if (!UtilTools.isBlankString(time) && !time.equals("0:0") && iscance) {
			session.isAuto = true;
			session.CxName = cxName;
		} else if (iscance == false) {
			session.isAuto = true;
		} else {
			if (lastAutoProgram == -1) {
				
			}
			session.isAuto = false;
		}

		super.onPause();
	}

	@SuppressLint("NewApi")
	public void init() {
		// Each pulse scales from 1x to 2x around the view centre over 300 ms; a repeat count of 1
		// makes it play twice.
		for (int location_i = 0; location_i < 20; location_i++) {
			location_scale[location_i] = new ScaleAnimation(1.0f, 2.0f, 1.0f,
					2.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			location_scale[location_i].setDuration(300);
			location_scale[location_i].setRepeatCount(1);
		}
		//如果没有的话就为null
		location_view[1] = (ImageView) findViewById(R.id.massagehead1_location);
		// Only odd positions get a marker view; if the layout lacks one, findViewById leaves that
		// slot null.
		location_view[3] = (ImageView) findViewById(R.id.massagehead3_location);
		location_view[5] = (ImageView) findViewById(R.id.massagehead5_location);
		location_view[7] = (ImageView) findViewById(R.id.massagehead7_location);
		location_view[9] = (ImageView) findViewById(R.id.massagehead9_location);
		location_view[11] = (ImageView) findViewById(R.id.massagehead11_location);
		location_view[13] = (ImageView) findViewById(R.id.massagehead13_location);
		location_view[15] = (ImageView) findViewById(R.id.massagehead15_location);
		location_view[17] = (ImageView) findViewById(R.id.massagehead17_location);
		location_view[19] = (ImageView) findViewById(R.id.massagehead19_location);
		// 选择模式
		mAvatarView = mInflater.inflate(R.layout.th_auto_point,null);
		bottom_auto = (ImageView) mAvatarView.findViewById(R.id.bottom_auto);
		bottom_top = (ImageView) mAvatarView.findViewById(R.id.bottom_top);
		bottom_auto.setOnClickListener(this);
		bottom_top.setOnClickListener(this);

		// Defaults to true, so the tip keeps showing until one of its two buttons stores false.
		auto_point = sharedPreferences.getBoolean("auto_point", true);
		if (auto_point) {
			AbDialogUtil.showFragment(mAvatarView);
		}
		
		th_auto_title_btn = (ImageView) findViewById(R.id.th_auto_title_btn);
		my_heng = (ImageView) findViewById(R.id.massage_heng);
		th_auto_left = (RelativeLayout) findViewById(R.id.th_auto_left);

		myheighth = getResources().getDisplayMetrics().heightPixels;
		

		gestureView0 = (ImageView) findViewById(R.id.zero);
		gestureView1 = (ImageView) findViewById(R.id.a1);
		gestureView2 = (ImageView) findViewById(R.id.a2);
		gestureView3 = (ImageView) findViewById(R.id.a3);
		gestureView4 = (ImageView) findViewById(R.id.a4);
		gestureView5 = (ImageView) findViewById(R.id.a5);
		gestureView6 = (ImageView) findViewById(R.id.a6);
		// The seven gesture views stay hidden until dd opens the panel.
		gestureView0.setVisibility(View.GONE);
		gestureView1.setVisibility(View.GONE);
		gestureView2.setVisibility(View.GONE);
		gestureView3.setVisibility(View.GONE);
		gestureView4.setVisibility(View.GONE);
		gestureView5.setVisibility(View.GONE);
		gestureView6.setVisibility(View.GONE);

		// 指示和姿态
		viewFlipper = (ViewFlipper) findViewById(R.id.myviewFlipper); // 获取ViewFlipper组件
		th_auto_shi = (ImageView) findViewById(R.id.th_auto_shi);
		posture_show = (ImageView) findViewById(R.id.imageview_show);
		textview = (TextView) findViewById(R.id.th_auto_time);
		th_auto_textView1 = (TextView) findViewById(R.id.th_auto_textView1);
		posture_show.setOnClickListener(this);

		// Swipes on the flipper go to MysetOnTouchListener together with the indicator image
		// th_auto_shi.
		viewFlipper.setOnTouchListener(new MysetOnTouchListener(viewFlipper,
				th_auto_shi, context));
		massage_show_rate_value = (ImageView) findViewById(R.id.massage_show_rate_value);
		massage_show_pressure_value = (ImageView) findViewById(R.id.massage_show_pressure_value);

		speedHead = (ImageView) findViewById(R.id.auto_control1);
		feelHead = (ImageView) findViewById(R.id.auto_control2);
		timeHead = (ImageView) findViewById(R.id.auto_control3);
		airadjustHead = (ImageView) findViewById(R.id.auto_control4);

		resetview();

		// my_detail is the container that initAutoBt fills; it is looked up inside layout01.
		my_detail = (RelativeLayout) findViewById(R.id.layout01).findViewById(
				R.id.thisid);
		th_auto_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The popup is built fresh on each tap, so its first item matches the current
		// session.isPause.
		th_auto_title_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (session.isPause) {
					gettitlePopup(R.drawable.th_auto_start,
							R.drawable.th_auto_sotp);
				} else {
					gettitlePopup(R.drawable.th_auto_pause,
							R.drawable.th_auto_sotp);
				}
				titlePopup.show(v);
			}
		});

		// performClick runs whatever click handler the layout gives this tab, so the screen opens
		// with that tab selected.
		feelHead.performClick();
	}

	@SuppressLint("NewApi")
	public void gettitlePopup(int drawableid, int drawable1) {

		// Position 0 is start or pause, chosen by session.isPause; drawableid is used only in the
		// pause case. Position 1 is ON/OFF.
		titlePopup = new TitlePopup(this, RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		boolean ispause = session.isPause;
		titlePopup.cleanAction();
		if (ispause) {
			titlePopup.addAction(new ActionItem(Th_auto_program.this, "开始",
					R.drawable.th_auto_start));
		} else {
			titlePopup.addAction(new ActionItem(Th_auto_program.this, "暂停",
					drawableid));
		}
		titlePopup.addAction(new ActionItem(Th_auto_program.this, "ON/OFF",
				drawable1));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Start and pause send the same th_pause instruction; only the item's label
				// depends on session.isPause. The action is logged and reported as a task point,
				// with the item title as the remark.
				if (position == 0) {
					// Makes getStateBt log the next status reply.
					session.isstate = true;
					ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao
							.queryCodeProgram(context, new String[] {
									session.sku, "th_pause" });
					String InsCode = "";
					String keyName = "";
					if (queryCodeProgram.size() > 0) {
						InsCode = queryCodeProgram.get(0).MBInsValue;
						keyName = queryCodeProgram.get(0).CActionName;
					}
					writeLog(InsCode, keyName);
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("userid", session.user.getUID());
					jsonObject.put("actioncode", "LogPause");
					jsonObject.put("actionstart", date);
					jsonObject.put("remark", item.mTitle.toString());
					jsonObject.put("sessionID", session.user.getSessionID());
					String json = gs.toJson(jsonObject);
					UtilTools.post(context, url, json, mHandler, 20);
					if (queryCodeProgram.size() > 0) {
						sendInstructions(queryCodeProgram.get(0).MBInsValue);
					} else {
						UtilTools.showToast2(context,
								"您好,服务器暂停指令丢失了,请联系客服...");
					}

				} else if (position == 1) {
					// Ending is refused while paused; the user must resume first.
					boolean ispause = session.isPause;
					if (!ispause) {
						String message = "";
						AlertDialog.Builder bg = new AlertDialog.Builder(
								Th_auto_program.this,
								AlertDialog.THEME_HOLO_LIGHT);
						// The message text is filled only for the ON/OFF item after a timeout;
						// otherwise the dialog shows an empty message.
						if (item.mTitle.equals("ON/OFF")) {
							if (session.isTimeout) {
								if (session.isCommercialPublic) {
									message = "确定结束本次按摩吗？<br/>结束本次按摩将重新收费<br/>";
								} else {
									message = "确定结束本次按摩吗";
								}
							}
						}
						bg.setTitle("结束提示");
						bg.setMessage(Html.fromHtml(message));
						bg.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Confirming broadcasts the end and sends Off. One second
										// later it sends Off again if the board still reports a
										// program or simulate mode, then shows 0:0 and closes the
										// screen.
										Intent intentauto = new Intent(
												"com.th.autoprgram");
										sendBroadcast(intentauto);
										Off();
										mHandler.postDelayed(new Runnable() {

											@Override
											public void run() {
												if (my_autoProgram != 0
														|| moning_status) {
													Off();
												}
												textview.setText("0:0");
												finish();
											}

										}, 1000);
									}
								});
						bg.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										create.cancel();
									}
								});
						bg.setCancelable(false);
						create = bg.create();
						create.show();

					} else {
						UtilTools.showToast(context, mHandler,
								"亲,按摩椅暂停中,请先取消暂停,然后在结束按摩");
					}
				}
			}
		});
	}

	/**
	 * Gesture instructions, queried on the first dd open and kept for later opens.
	 */
	ArrayList<MainBoardInstructioEntiy> AdjustGestures = null;
	private String th_up_mute = null;
	/**
	 * Set only after titimeRecevice is registered in the delayed block of onCreate.
	 */
	private boolean isTimeRegistered = false;
	private String th_down_mute = null;
	private String th_point_mute = null;
	private String th_all_mute = null;

	@Override
	protected void onStart() {
		super.onStart();

	}

	/**
	 * 
	 * 是否显示提示图片
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_show_dialog:
			if (isshowdilog) {
				isshowdilog = false;
			} else {
				isshowdilog = true;
			}
			break;

		// Both tip buttons store auto_point as false and close the dialog, so the tip does not
		// show on later starts.
		case R.id.bottom_auto:
			this.editor.putBoolean("auto_point", false);
			this.editor.commit();
			AbDialogUtil.removeDialog(v.getContext());
			break;
		case R.id.bottom_top:
			AbDialogUtil.removeDialog(v.getContext());
			this.editor.putBoolean("auto_point", false);
			this.editor.commit();
			break;
		}
	}

	/**
	 * 
	 * 发送数据
	 */
	public void seedMessage(Boolean mBound, Messenger mService, byte[] message,
			int what, int argValue) {
		// Sends only while bound. The message carries what, arg1 and the payload, and replies are
		// routed to toManualActivityLinkMessenger. Any failure in send is printed and dropped.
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
	 * Maps the level from utilTools.my_rate to one of six images; a value outside 0 to 5 leaves
	 * the current image unchanged.
	 */
	public void rate_reflash(byte[] m_byte) {
		int the_rate = utilTools.my_rate(m_byte);
		switch (the_rate) {
		case 0:
			massage_show_rate_value.setImageResource(R.drawable.th_show_0);
			break;
		case 1:
			massage_show_rate_value.setImageResource(R.drawable.th_show_1);
			break;
		case 2:
			massage_show_rate_value.setImageResource(R.drawable.th_show_2);
			break;
		case 3:
			massage_show_rate_value.setImageResource(R.drawable.th_show_3);
			break;
		case 4:
			massage_show_rate_value.setImageResource(R.drawable.th_show_4);
			break;
		case 5:
			massage_show_rate_value.setImageResource(R.drawable.th_show_5);
			break;

		}

	}

	/**
	 * Same mapping as rate_reflash, applied to the level from utilTools.my_airpower.
	 */
	public void pressure_reflash(byte[] m_byte) {
		int the_pressure = utilTools.my_airpower(m_byte);
		switch (the_pressure) {
		case 0:
			massage_show_pressure_value
					.setImageResource(R.drawable.th_show_0);
			break;
		case 1:
			massage_show_pressure_value
					.setImageResource(R.drawable.th_show_1);
			break;
		case 2:
			massage_show_pressure_value
					.setImageResource(R.drawable.th_show_2);
			break;
		case 3:
			massage_show_pressure_value
					.setImageResource(R.drawable.th_show_3);
			break;
		case 4:
			massage_show_pressure_value
					.setImageResource(R.drawable.th_show_4);
			break;
		case 5:
			massage_show_pressure_value
					.setImageResource(R.drawable.th_show_5);
			break;

		}

	}

	/**
	 * Pulses the marker named by status byte 7. Only the odd values 1 to 19 have a marker; any
	 * other value does nothing.
	 */
	public void location_reflash(byte[] m_byte) {
		int the_location = m_byte[7];
		if (location_view != null) {
			switch (the_location) {
			case 1:
				location_view[1].startAnimation(location_scale[1]);
				break;
			case 3:
				location_view[3].startAnimation(location_scale[3]);
				break;
			case 5:
				location_view[5].startAnimation(location_scale[5]);
				break;
			case 7:
				location_view[7].startAnimation(location_scale[7]);
				break;
			case 9:
				location_view[9].startAnimation(location_scale[9]);
				break;
			case 11:
				location_view[11].startAnimation(location_scale[11]);
				break;
			case 13:
				location_view[13].startAnimation(location_scale[13]);
				break;
			case 15:
				location_view[15].startAnimation(location_scale[15]);
				break;
			case 17:
				location_view[17].startAnimation(location_scale[17]);
				break;
			case 19:
				location_view[19].startAnimation(location_scale[19]);
				break;
			}
		}
	}

	// 获取状态然后进行数据转换
	public void getState(byte[] m_byte) {

		// Parses one status frame. Byte 1 drives the body-check dialog, the program number drives
		// the resend and switch checks, and byte 11 drives simulate mode and the area buttons. All
		// of it sits in one try, so a short or unexpected frame is printed and otherwise ignored.
		try {
			if (m_byte != null) {
			session = (Th_Application) getApplication();
			position = m_byte[7];
			// 检测状态
			boolean in_the_test = UtilTools.myJudg(m_byte[1], 2);
			// 检测完成
			boolean jiancewang = UtilTools.myJudg(m_byte[1], 4);

			// These are the results of UtilTools.myJudg for byte 2 with arguments 0 and 1.
			shanghang = UtilTools.myJudg(m_byte[2], 0);
			xiaxing = UtilTools.myJudg(m_byte[2], 1);

			// Once Nate_Mo is set, code 6 is posted once when detection is not running, and code 6
			// then starts the program.
			if (Nate_Mo) {
				if (in_the_test && detection_status) {
					detection_status = false;
					mHandler.sendMessage(Message.obtain(mHandler, 4));
				} else if (!in_the_test && NOdetection_status && Nate_Mo) {
					NOdetection_status = false;
					mHandler.sendMessage(Message.obtain(mHandler, 6));
				}
			}

			// The dialog also opens when detection begins; detection_status limits it to a single
			// opening.
			if (in_the_test && detection_status) {
				detection_status = false;
				mHandler.sendMessage(Message.obtain(mHandler, 4));
			}

			// Completion posts code 30 once, and only after the start of detection was seen.
			if (jiancewang &&detectionyes_status && !detection_status) {
				detectionyes_status = false;
				mHandler.sendMessage(Message.obtain(mHandler, 30));
			}
			my_autoProgram = utilTools.my_autoProgram(m_byte);
			// 取流程id
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// isauto follows the program number 300 ms after the frame arrived.
					if (my_autoProgram != 0) {
						isauto = true;
						int currentProgram = my_autoProgram;
						int nextProgram = my_autoProgram + 2;
					} else {
						isauto = false;
					}
				}
			}, 300);

			// Resend check for plain programs. While the name at the board's program number
			// differs from cxName, or the number is 0, cxID is sent again on each frame; a match
			// clears isSendAuto.
			if (isSendAuto &&!activity_status.equals("true")&& isSendAutoOFF == false) {
				// 发送程序
				if (autoprogrames == null) {
					autoprogrames = Th_Dao.queryisMainProgram(context,
							new String[] { session.sku }, "'AutoProgram'");
				}
				if (autoprogrames != null
						&& my_autoProgram - 1 < autoprogrames.size()) {
					Collections.sort(autoprogrames);
					String autoProgramName = "";
					if (my_autoProgram != 0) {
						autoProgramName = autoprogrames.get(my_autoProgram - 1).CActionName;
					}
					if (autoProgramName.equals(cxName) && my_autoProgram != 0) {
						isSendAuto = false;
					} else {
						System.out.println("进入重新发送" + my_autoProgram + "--"
								+ cxName + "--" + autoProgramName);
						sendInstructions(cxID);
					}

				}
			}
			// Program-change detection, skipped while the switch dialog is open. A new number
			// bumps autoProgramChanges, and from the second change on mHandler shows the switch
			// dialog. Example: reports 2, 2, 5 count a silent change at 2 and a second change,
			// with a dialog, at 5.
			if (my_autoProgram != 0 && !issend) {
				if (my_autoProgram != 0) {
					// 发送消息list
					if (my_autoProgram == lastAutoProgram|| iszhubanNewprogram) {
						// 设置当返回一个新程序的时候再不去更改程序指令
						// 否则会进入以上if，返回一个old的程序，但iszhubanNewprogram为true且不发送指令，自己发送的指令就无效了

					} else {
						autoProgramChanges++;
						System.out.println("auto--" + autoProgramChanges);
						if (autoProgramChanges > 1) {
							mHandler.sendMessage(Message.obtain(mHandler, 8,
									my_autoProgram));
						}

					}
					// lastAutoProgram is updated even when iszhubanNewprogram suppressed the
					// count.
					if (lastAutoProgram != my_autoProgram) {
						lastAutoProgram = my_autoProgram;
					}

				}
			}

			}
			// Byte 11 carries flags for up to four area buttons plus the simulate flag. These
			// lines run for each frame, after the block above.
			boolean myJudg0 = UtilTools.myJudg(m_byte[11], 0);
			boolean myJudg1 = UtilTools.myJudg(m_byte[11], 1);
			boolean myJudg2 = UtilTools.myJudg(m_byte[11], 2);
			boolean myJudg3 = UtilTools.myJudg(m_byte[11], 3);
			moning_status = UtilTools.myJudg(m_byte[11], 7);
			//切换到模拟或者外部物理按键哪儿开就显示哪儿
		
			System.out.println("模拟状态" + moning_status);
			// Highlights the area buttons built under key "11": the pressed bitmap when the flag
			// is set, the normal one otherwise. Index 3 is checked against the view count, but
			// indexes 0 to 2 are read directly, so a shorter row throws into the catch.
			if (imageviewmap != null && imageviewmap.size() > 0
					&& imageviewmap.get("11") != null
					&& imageviewmap.get("11").length > 0) {
				if (myJudg0) {
					imageviewmap.get("11")[0].setImageBitmap(imageviewclick.get(
							"11").get(0).bg_pressed);
				} else {
					imageviewmap.get("11")[0].setImageBitmap(imageviewclick.get(
							"11").get(0).bg_normal);
				}
				if (myJudg1) {
					imageviewmap.get("11")[1].setImageBitmap(imageviewclick.get(
							"11").get(1).bg_pressed);
				} else {
					imageviewmap.get("11")[1].setImageBitmap(imageviewclick.get(
							"11").get(1).bg_normal);
				}
				if (myJudg2) {
					imageviewmap.get("11")[2].setImageBitmap(imageviewclick.get(
							"11").get(2).bg_pressed);
				} else {
					imageviewmap.get("11")[2].setImageBitmap(imageviewclick.get(
							"11").get(2).bg_normal);
				}

				if (myJudg3) {

					ImageView[] imageViews = imageviewmap.get("11");
					if (3 < imageViews.length) {
						imageViews[3]
								.setImageBitmap(imageviewclick.get("11").get(3).bg_pressed);
					}
				} else {
					ImageView[] imageViews = imageviewmap.get("11");
					if (3 < imageViews.length) {
						imageViews[3]
								.setImageBitmap(imageviewclick.get("11").get(3).bg_normal);
					}
					
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// 获取状态然后进行数据转换---底层状态蓝牙
	public void getStateBt(byte[] m_byte) {

		// Logs one device-state event after a user action. writeLog, Off and the pause item set
		// session.isstate, and the next status reply here clears it and posts the frame, so each
		// action produces at most one state log.
		if (m_byte != null) {
			session = (Th_Application) getApplication();
			boolean isstate = session.isstate;
			if (isstate) {
				session.isstate = false;
				final String s = "/data/data/com.th.th_kgc_remotecontrol/th_log_res"
						+ session.user.getUID();
				// Time in seconds from bytes 13 and 14, computed as in the broadcast receiver; the
				// first 15 bytes go into InsCode as hex.
				int fenz = m_byte[13];
				int miao = m_byte[14];
				int time = 0;
				time = fenz * 60 + miao;
				String InsCode = UtilTools.getHexString(m_byte, 0, 15);
				ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
				log = new HDDoLog();
				log.UID = Integer.parseInt(session.user.getUID());
				log.SessionID = session.user.getSessionID();
				log.SKU = session.sku;
				log.ProductSN = session.getDeviece().getAddress();
				log.InsCode = InsCode;
				log.EventName = "";
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				log.EventTime = date;
				log.DCTimeCount = time;
				// Type "1" marks a state log; writeLog uses "0" for actions.
				log.EventTypeCode = "1";
				logs.add(log);

				Gson gs = new Gson();
				Map jsonObject = new HashMap();
				jsonObject.put("logs", logs);
				jsonObject.put("sessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);
				UtilTools
						.postRun(
								Th_auto_program.this,
								CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs",
								json, mHandler, 50);
			}
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println("自动程序销毁");
		AdjustSpeeds = null;
		newAdjustSpeeds = null;
		AdjustSomatos = null;
		newAdjustSomatos = null;
		AdjustTimers = null;
		newAdjustTimer = null;
		AdjustPressures = null;
		newAdjustPressures = null;
		imageviewmap = null;
		imageviewclick = null;
		location_scale = null;
		location_view = null;
		// Removing all mHandler work also drops the 400 ms setup if it has not run yet, which is
		// why the time receiver may never have been registered.
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(clareAReceiver);
		if (isTimeRegistered) {
			unregisterReceiver(titimeRecevice);
		}
		if(mConnection!=null){
		unbindService(mConnection);
		}
		super.onDestroy();
	}

	// 发送指令
	private void sendInstructions(String key) {
		// Passes the key to utilTools.getInstructions for sending through the service. When the
		// key is the program ID, isSendAuto turns on one second later, so getState keeps checking
		// and re-sending until the board runs that program.
		utilTools.getInstructions(key, context, mBound, mService,
				toManualActivityLinkMessenger, 1);
		if (key.equalsIgnoreCase(cxID)) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isSendAuto = true;
				}

			}, 1000);

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs each time the window gains focus. It restarts the rotating background and measures
		// my_cell_width from the laid-out tops of the zero and a_by views, which dd needs for its
		// offsets.
		if (hasFocus) { // 确保知道view多宽多高以后再来加载动画
			ImageView image_1 = (ImageView) findViewById(R.id.massage_rotatebackground);
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.my_rotate); // 启动动画
			image_1.startAnimation(animation);

			ImageView celiang_1 = (ImageView) findViewById(R.id.zero);
			ImageView celiang_2 = (ImageView) findViewById(R.id.a_by);
			my_cell_width = celiang_2.getTop() - celiang_1.getTop();

		}
	}

	/**
	 * Pixel spacing between cells; until the first focus it is 0, which makes all of dd's offsets
	 * 0.
	 */
	int my_cell_width = 0;// 每个格子之间的间距（px）

	/**
	 * Toggles the gesture panel. Opening binds up to seven views to the AdjustGesture instructions
	 * with long-press senders and flies six of them out from the centre view; closing hides them
	 * all.
	 */
	public void dd(View view) {
		ImageView image_1 = (ImageView) findViewById(R.id.muban);

		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
		Gson gs = new Gson();
		Map<String, String> jsonObject = new HashMap<String, String>();
		jsonObject.put("userid", session.user.getUID());
		jsonObject.put("actioncode", "LogGestrue");
		jsonObject.put("actionstart", date);
		jsonObject.put("remark", "姿态调节");
		jsonObject.put("sessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		// Both opening and closing post this LogGestrue task point.
		UtilTools.post(context, url, json, mHandler, 20);

		if (flag == 1) {
			flag = 2;
			th_auto_shi.setImageResource(R.drawable.zhishi_colse);
			image_1.setVisibility(View.VISIBLE);
			gestureView0.setVisibility(View.VISIBLE);
			gestureView1.setVisibility(View.VISIBLE);
			gestureView2.setVisibility(View.VISIBLE);
			gestureView3.setVisibility(View.VISIBLE);
			gestureView4.setVisibility(View.VISIBLE);
			gestureView5.setVisibility(View.VISIBLE);
			gestureView6.setVisibility(View.VISIBLE);
			final ImageView[] imageViews = new ImageView[7];
			imageViews[0] = gestureView0;
			imageViews[1] = gestureView1;
			imageViews[2] = gestureView2;
			imageViews[3] = gestureView3;
			imageViews[4] = gestureView4;
			imageViews[5] = gestureView5;
			imageViews[6] = gestureView6;
			Bitmap[] my_speed_AdjustGesture = null;
			if (AdjustGestures == null) {
				AdjustGestures = Th_Dao.queryAddMyProgram(context, new String[] {
						session.sku, "AdjustGesture" });
			}
			my_speed_AdjustGesture = new Bitmap[AdjustGestures.size()];
			if (AdjustGestures != null && AdjustGestures.size() > 0) {
				for (int i = 0; i < AdjustGestures.size(); i++) {
					MainBoardInstructioEntiy program = AdjustGestures.get(i);
					String iconurl = program.Icon + ".png";
					program.bg_normal = UtilTools.getLoacalBitmap(iconurl);
					my_speed_AdjustGesture[i] = UtilTools
							.getLoacalBitmap(iconurl);

				}
			}

			ImageView[] my_speed_Adjust = new ImageView[AdjustGestures.size()];
			for (int i = 0; i < AdjustGestures.size(); i++) {
				my_speed_Adjust[i] = new ImageView(this);
				my_speed_Adjust[i]
						.setImageBitmap(AdjustGestures.get(i).bg_normal);
			}

			// There are seven views, so an eighth instruction throws at this index; the exception
			// is caught per item, and extra entries are skipped.
			for (int j = 0; j < my_speed_AdjustGesture.length; j++) {
				try {
					imageViews[j]
							.setImageBitmap(my_speed_AdjustGesture[j]);
					imageViews[j].setTag(AdjustGestures.get(j).MBInsValue);
					imageViews[j]
							.setOnTouchListener(new MysetLongPressOnTouchListener(
									AdjustGestures.get(j).MBInsValue,
									context, mBound, mService,
									toManualActivityLinkMessenger, 1,
									utilTools, session,AdjustGestures.get(j).CActionName,""));

				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

			// 动画
			int translate_x1 = 0;
			int translate_x2 = 0;
			int translate_y1 = 0;

			// The six outer views sit one cell away from the centre at 60-degree steps. Diagonal
			// moves are half a cell sideways and 0.866 of a cell vertically, and all offsets are
			// then scaled by 1.3. Example: a 100 px cell gives x1 65, x2 130 and y1 111.
			translate_x2 = my_cell_width;
			translate_x1 = my_cell_width / 2;
			translate_y1 = (int) (my_cell_width * 0.866);
			
			float xishu=1.3f;
			translate_x1 = (int) (translate_x1 * xishu);
			translate_x2 = (int) (translate_x2 * xishu);
			translate_y1 = (int) (translate_y1 * xishu);

			final int offsetX1 = translate_x1;
			final int offsetX2 = translate_x2;
			final int offsetY1 = translate_y1;

			int howlongtime = 800;

			// Views 1 to 6 move up-left, up-right, right, down-right, down-left and left; view 0
			// stays in the centre.
			TranslateAnimation trans1 = new TranslateAnimation(0,
					-offsetX1, 0, -offsetY1);
			trans1.setDuration(howlongtime);// 动画持续时间
			// OvershootInterpolator(2) carries each view past its target and springs it back
			// within the 800 ms.
			trans1.setInterpolator(new OvershootInterpolator(2));// 回弹插值
			// 动画监听
			trans1.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// 动画结束
					gestureView1.clearAnimation();
					// A TranslateAnimation moves only the drawing. At the end the view is laid out
					// at its new spot; without this it would jump back, and touches would still
					// hit the old place.
					int left = gestureView1.getLeft() - offsetX1;
					int top = gestureView1.getTop() - offsetY1;
					int width = gestureView1.getWidth();
					int height = gestureView1.getHeight();
					gestureView1.clearAnimation();
					gestureView1.layout(left, top, left + width,
							top + height);
				}
			});

			gestureView1.startAnimation(trans1);

			TranslateAnimation trans2 = new TranslateAnimation(0, offsetX1,
					0, -offsetY1);
			trans2.setDuration(howlongtime);
			trans2.setInterpolator(new OvershootInterpolator(2));// 回弹插值
			trans2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// 动画结束
					gestureView2.clearAnimation();
					int left = gestureView2.getLeft() + offsetX1;
					int top = gestureView2.getTop() - offsetY1;
					int width = gestureView2.getWidth();
					int height = gestureView2.getHeight();
					gestureView2.clearAnimation();
					gestureView2.layout(left, top, left + width,
							top + height);
				}
			});
			gestureView2.startAnimation(trans2);

			TranslateAnimation trans3 = new TranslateAnimation(0, offsetX2,
					0, 0);
			trans3.setDuration(howlongtime);
			trans3.setInterpolator(new OvershootInterpolator(2));// 回弹插值
			trans3.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// 动画结束
					gestureView3.clearAnimation();
					int left = gestureView3.getLeft() + offsetX2;
					int top = gestureView3.getTop();
					int width = gestureView3.getWidth();
					int height = gestureView3.getHeight();
					gestureView3.clearAnimation();
					gestureView3.layout(left, top, left + width,
							top + height);
				}
			});
			gestureView3.startAnimation(trans3);

			TranslateAnimation trans4 = new TranslateAnimation(0, offsetX1,
					0, offsetY1);
			trans4.setDuration(howlongtime);
			trans4.setInterpolator(new OvershootInterpolator(2));// 回弹插值
			trans4.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// 动画结束
					gestureView4.clearAnimation();
					int left = gestureView4.getLeft() + offsetX1;
					int top = gestureView4.getTop() + offsetY1;
					int width = gestureView4.getWidth();
					int height = gestureView4.getHeight();
					gestureView4.clearAnimation();
					gestureView4.layout(left, top, left + width,
							top + height);
				}
			});
			gestureView4.startAnimation(trans4);

			TranslateAnimation trans5 = new TranslateAnimation(0,
					-offsetX1, 0, offsetY1);
			trans5.setDuration(howlongtime);
			trans5.setInterpolator(new OvershootInterpolator(2));// 回弹插值
			trans5.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// 动画结束
					gestureView5.clearAnimation();
					int left = gestureView5.getLeft() - offsetX1;
					int top = gestureView5.getTop() + offsetY1;
					int width = gestureView5.getWidth();
					int height = gestureView5.getHeight();
					gestureView5.clearAnimation();
					gestureView5.layout(left, top, left + width,
							top + height);
				}
			});
			gestureView5.startAnimation(trans5);

			TranslateAnimation trans6 = new TranslateAnimation(0,
					-offsetX2, 0, 0);
			trans6.setDuration(howlongtime);
			trans6.setInterpolator(new OvershootInterpolator(2));// 回弹插值
			trans6.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {

				}

				@Override
				public void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// 动画结束
					gestureView6.clearAnimation();
					int left = gestureView6.getLeft() - offsetX2;
					int top = gestureView6.getTop();
					int width = gestureView6.getWidth();
					int height = gestureView6.getHeight();
					gestureView6.clearAnimation();
					gestureView6.layout(left, top, left + width,
							top + height);
				}
			});
			gestureView6.startAnimation(trans6);

		} else {
			// Closing only hides the views; it does not undo the positions that layout() set when
			// the animations ended.
			flag = 1;
			th_auto_shi.setImageResource(R.drawable.massage_adjust);
			image_1.setVisibility(View.GONE);
			gestureView0.setVisibility(View.GONE);
			gestureView1.setVisibility(View.GONE);
			gestureView2.setVisibility(View.GONE);
			gestureView3.setVisibility(View.GONE);
			gestureView4.setVisibility(View.GONE);
			gestureView5.setVisibility(View.GONE);
			gestureView6.setVisibility(View.GONE);
		}
	}

	/**
	 * 1 means the gesture panel is closed and 2 means it is open; each dd call flips it.
	 */
	private int flag = 1;// 1是关闭状态2是打开状态

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Sends the mute instruction for key "th_up" or "th_down", but only when is_area_status is
	 * true. Each code is looked up once and cached; any other key sends nothing, and a stored
	 * value outside -128 to 127 makes Byte.parseByte throw.
	 */
	public void send_area(boolean is_area_status, String key) {
		if (is_area_status) {
			String str = "";
			if (key.equals("th_up")) {
				if (th_up_mute == null) {
					ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao
							.queryCodeProgram(context, new String[] {
									session.sku, "th_up_mute" });
					if (th_simulateProgram != null
							&& th_simulateProgram.size() > 0) {
						th_up_mute = th_simulateProgram.get(0).MBInsValue;
					}
				}
				str = th_up_mute == null ? "" : th_up_mute;
			}

			else if (key.equals("th_down")) {
				if (th_down_mute == null) {
					ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao
							.queryCodeProgram(context, new String[] {
									session.sku, "th_down_mute" });
					if (th_simulateProgram != null
							&& th_simulateProgram.size() > 0) {
						th_down_mute = th_simulateProgram.get(0).MBInsValue;
					}
				}
				str = th_down_mute == null ? "" : th_down_mute;
			}
			if (!str.equals("") && str != null) {
				byte code = Byte.parseByte(str);
				byte[] bt2 = { (byte) 0x06, (byte) 0x02, code,
						(byte) 0x00, (byte) (0x06 + 0x02 + code) };
				utilTools.seedMessage(mBound, mService,
						toManualActivityLinkMessenger, bt2, 3, 1);
			}
		}
	}

	/**
	 * Parses cxValue and starts the custom program. Before "#" come segments joined by "_", each
	 * "start|end|code|type"; after it come area parts, each "start|end|startPos|endPos". Example:
	 * "0|300|12|a_300|600|15|b#0|600|3|100" gives two segments and one area, with max_end_time
	 * 600.
	 */
	public void qidong() {
		System.out.println("moning_status" + "----" + "qidong");
		// Runs only while isNext is false, and first cancels any shared custom-program runnables.
		if (!isNext) {
			if (mainRunnable != null) {
				if (longRundler != null) {
					handlerTimer.removeCallbacks(longRundler);
					longRundler = null;
				}
				if (areaRundler != null) {
					handlerTimer.removeCallbacks(areaRundler);
					areaRundler = null;
				}
				handlerTimer.removeCallbacks(mainRunnable);
				mainRunnable = null;
			}
			// The untrimmed original is kept for the broadcast. cxValue itself is overwritten with
			// the segment part, so a second call finds no area section.
			String programCxValue=cxValue;
			try {
				if (!UtilTools.isBlankString(cxValue)) {
					cxValue = cxValue.trim();
					String[] split = cxValue.split("#");
					CustomProgramlist = new ArrayList<CustomProgramEntity>();
					cxValue = split[0];
					cxValue = cxValue.trim();
					String[] cxValueplit = cxValue.split("_");
					if (cxValueplit.length > 0) {
						for (int i = 0; i < cxValueplit.length; i++) {
							CustomProgramEntity custom = new CustomProgramEntity();
							// Fields are read by position from split3, so every non-empty piece
							// needs at least four fields. Fewer fields, or non-numbers, throw into
							// the catch and show the error toast.
							String[] split3 = cxValueplit[i].split("\\|");
							if (split3 != null) {
								for (int j = 0; j < split3.length; j++) {
									if (!split3[j].equals("")) {
										custom.start_timer = Integer
												.parseInt(split3[0]);
										custom.end_timer = Integer
												.parseInt(split3[1]);
										custom.jian_zhi = Integer
												.parseInt(split3[2]);
										custom.type = split3[3];

									}
								}
							}
							CustomProgramlist.add(custom);
						}
					}
					if (split.length > 1) {
						String areaValue = split[1];
						String[] areaValueplit = areaValue.split("_");
						for (int i = 0; i < areaValueplit.length; i++) {
						CustomProgramEntity  custom = new CustomProgramEntity();
							String[] split3 = areaValueplit[i].split("\\|");
							if (split3 != null) {
								for (int j = 0; j < split3.length; j++) {
									if (!split3[j].equals("")) {
										custom.start_timer = Integer
												.parseInt(split3[0]);
										custom.end_timer = Integer
												.parseInt(split3[1]);
										custom.start_position = Integer
												.parseInt(split3[2]);
										custom.end_position = Integer
												.parseInt(split3[3]);
										// Both branches set type "area", whether or not the two
										// positions are equal.
										if(custom.start_position==custom.end_position){
											custom.type = "area";
										}else{
											custom.type = "area";
										}

									}
								}
							}
							CustomProgramlist.add(custom);
						}
					}
					// 获取最大的结束时间
					if (split.length > 1) {
						max_end_time = CustomProgramlist.get(0).end_timer;
						for (int i = 0; i < CustomProgramlist.size(); i++) {
							if (max_end_time < CustomProgramlist.get(i).end_timer) {
								max_end_time = CustomProgramlist.get(i).end_timer;
							}
						}
					}
					// 发送指令
					if (split.length > 1) {
						// Checks the second list entry. An end position of 100 sends two frames,
						// first the first segment's code and then code 94, and sets
						// iszhubanNewprogram and Next_AutoNewProgram.
						if (CustomProgramlist
								.get(1).end_position == 100) {
							// 如果等于100；，就发送静脉的程序，否则发送普通的指令
							iszhubanNewprogram = true;
							auto_jian_zhi = CustomProgramlist.get(0).jian_zhi;
							Next_AutoNewProgram=true;
							// A (byte) cast of a code above 127 wraps around. For 200 the sent
							// byte is -56 and the checksum (6+2-56) is -48, which has the same
							// bits as 208.
							byte code = (byte) auto_jian_zhi;
							byte[] bt2 = { (byte) 0x06, (byte) 0x02,(byte) code, (byte) 0x00,(byte) (0x06 + 0x02 + code) };
							// 开启模拟
							utilTools.seedMessage(mBound, mService,toManualActivityLinkMessenger, bt2, 3, 1);
							// 开静脉
							byte code2 = Byte.parseByte("94");
							bt2 = new byte[] { (byte) 0x06, (byte) 0x02,(byte) code2, (byte) 0x00,(byte) (0x06 + 0x02 + code2) };
							utilTools.seedMessage(mBound, mService,toManualActivityLinkMessenger, bt2, 3, 1);
							
						} else {
							System.out.println("h--"+"起动");
							// Otherwise the start is only logged, with "47" as the code while
							// simulate mode is reported and an empty code when it is not.
							if (moning_status) {
								   writeLog("47", cxName);
							} else {
								   writeLog("", cxName);
							}
							
						}

					} else {
						// 直接发送指令
						String[] split3 = cxValueplit[0].split("\\|");
						// With no area section, field 2 of the first segment becomes auto_jian_zhi
						// and is logged as the instruction; no frame is sent here.
						if (split3 != null) {
							for (int j = 0; j < split3.length; j++) {
								if (!split3[j].equals("")) {
									auto_jian_zhi = Integer
											.parseInt(split3[2]);
								}
							}
						}
						Next_AutoNewProgram = true;
						writeLog(auto_jian_zhi+"", cxName);

					}
				}

			} catch (Exception ex) {
				UtilTools.showToast2(context, "新程序指令出错勒");
				ex.printStackTrace();
			}
			// This broadcast goes out every time qidong gets past the isNext check, even after a
			// parse error, and carries the original string.
			Intent itnent = new Intent("com.th.newprgram");
			itnent.putExtra("NewProgramValue", programCxValue);
			sendBroadcast(itnent);

		}

	}

	/**
	 * Set by qidong. Off and the switch dialog then use auto_jian_zhi instead of the simulate
	 * code.
	 */
	boolean Next_AutoNewProgram = false;
	private boolean isNext = false;
	/**
	 * Set by qidong on the end-position-100 path. From then on, getState never counts a program
	 * change.
	 */
	private boolean iszhubanNewprogram = false;
	/**
	 * Cleared when the end dialog is confirmed; code 6 starts qidong only while it is true.
	 */
	public boolean program_run_status = true;

	
	
	 /**
	  * Builds one row of instruction buttons in my_detail from the database entries for args (sku
	  * and group). A non-null InstructioKeyList skips everything, and the built list is not
	  * written back to it. In commercial mode the time buttons only show a refusal toast.
	  */
	 public void initAutoBt(String[] args,ArrayList<MainBoardInstructioEntiy> InstructioKeyList,ArrayList<MainBoardInstructioEntiy> newInstructioList, RelativeLayout CorrespondingRelativeLayout,String position){
		 if(InstructioKeyList==null){
		 	ArrayList<MainBoardInstructioEntiy> list = Th_Dao.queryAddMyProgram(context, args);
		 	Collections.sort(list);
			if(list!=null&&list.size()>0){
				for (int i = 0; i < list.size(); i++) {
					MainBoardInstructioEntiy program = list.get(i);
					String iconurl = program.Icon + ".png";
					String iconur2 = program.IconPressed + ".png";
					program.bg_normal = UtilTools.getLoacalBitmap(iconurl);
					program.bg_pressed = UtilTools.getLoacalBitmap(iconur2);
				}
				if(!UtilTools.isBlankString(position)){
					imageviewclick.put(position, list);
				}
			}		
			ImageView[] my_speed = new ImageView[list.size()];
			RelativeLayout.LayoutParams[] speed_layoutParams = new RelativeLayout.LayoutParams[list.size()];
				for (int j = 0; j < list.size(); j++) {
					// Each button is a square of (width-100)/n px, where n is the entry count, and
					// leftMargin steps by (width-60)/n + 10. Example: width 1080 and n 4 give 245
					// px buttons at 10, 275, 540 and 805.
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width - 100) / list.size(),((width - 100) / list.size()));
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
					speed_layoutParams[j]=layoutParams;
					speed_layoutParams[j].leftMargin = (((width - 60) / list.size()) + 10) * (j % list.size()) + 10;
				}
		
			for (int i = 0; i < list.size(); i++) {
				my_speed[i] = new ImageView(this);
				// 图标的参数
				my_speed[i].setImageBitmap(list.get(i).bg_normal);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						70, 70);
				layoutParams.leftMargin = 0;
				my_speed[i].setTag(list.get(i).MBInsValue);
				// Here commercial mode comes from the "isCommercialPublic" preference, not from
				// the session.isCommercialPublic used elsewhere.
				if (sharedPreferences.getBoolean("isCommercialPublic", false)) {
					if (!args[1].equals("AdjustTime")) {
						my_speed[i].setOnTouchListener(new MysetOnTouchListener(viewFlipper, th_auto_shi,
										list.get(i).MBInsValue, context,
										mBound, mService,
										toManualActivityLinkMessenger, 1,
										utilTools, session,list.get(i).CActionName));
						
					} else {
						my_speed[i].setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								UtilTools.showToast2(context,"您好,支付模式不能调节时间哦");
							}
						});
					}
				} else {
					my_speed[i].setOnTouchListener(new MysetOnTouchListener(
							viewFlipper, th_auto_shi,
							list.get(i).MBInsValue, context, mBound,
							mService, toManualActivityLinkMessenger, 1,
							utilTools, session,list.get(i).CActionName));
				}
				my_detail.addView(my_speed[i],speed_layoutParams[i]);
			}
			// Under a key, the views go into imageviewmap and the entries with their bitmaps into
			// imageviewclick, at matching indexes; getState relies on that pairing.
			if(!UtilTools.isBlankString(position)){
				imageviewmap.put(position, my_speed);
			}
		}
	}
	 
	
	 /**
	  * Opens the body-check dialog, which cannot be cancelled, with a five-step countdown, and
	  * asks the server for an ad image. The reply comes back through mHandler code 15 into
	  * dialog_bitmap, and stopdialog closes the dialog.
	  */
	 public void dialogstart() {
		builder = new AlertDialog.Builder(this,
		AlertDialog.THEME_HOLO_LIGHT);
		View settingview = getLayoutInflater().inflate(R.layout.noticedialog, null);
		AbViewUtil.scaleContentView((RelativeLayout) settingview.findViewById(R.id.noticedialog));
		dialog_bitmap = (ImageView) settingview.findViewById(R.id.dialog_bitmap);
		timre = (TextView) settingview.findViewById(R.id.timre);
		// A timer thread ticks every second, starting at once, so the text reads 4, 3, 2, 1, 0 and
		// then the ellipsis, after which the timer cancels itself. Text changes go through
		// mHandler to the main thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			int i = 5;
			@Override
			public void run() {
				i--;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						timre.setText("正在为您进行体形检测(" + i+ ")");
					}
				});
				if (i <= 0) {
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
			jsonObject.put("Userid", session.user.getUID());
			jsonObject.put("Mainboardid", session.sku);
			jsonObject.put("Ad_position", "MyAdversion");
			jsonObject.put("SessionID", session.user.getSessionID());
			String json = gs.toJson(jsonObject);
			String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetGoodsTipsAdvertisingAddress";
			// The reply to this post arrives as mHandler code 15.
			UtilTools.post(this, url, json, mHandler, 15);
			builder.setView(settingview);
			builder.setCancelable(false);
			dialog = builder.create();
			dialog.show();

	}

	public void stopdialog() {
		
		// builder is set only in dialogstart, so nothing is dismissed before the first
		// dialogstart.
		if (builder != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 
	 * 从网络地址获取图片
	 * 
	 * @param url
	 * @return
	 */
	public Bitmap returnBitMap(String url) {
		// Downloads an image over HTTP and blocks while doing so, so it must not run on the main
		// thread. An IOException is printed and null is returned.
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
		  * Posts one action log of type "0" with the instruction code, the action name, the device
		  * address and session.time in seconds. It also sets session.isstate, so the next status
		  * reply adds a state log through getStateBt. The UID must parse as an int.
		  */
		 public void writeLog(String InsCode,String CActionName){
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
			String date = sDateFormat.format(new Date());
			log.EventTime = date;
			log.DCTimeCount = session.time;// 运行的时间
			log.EventTypeCode = "0";
			final ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
			logs.add(log);
			Gson gs = new Gson();
			Map jsonObject = new HashMap();
			jsonObject.put("logs", logs);
			jsonObject.put("sessionID", session.user.getSessionID());
			String json = gs.toJson(jsonObject);
			
			// The reply goes to a new main-looper Handler, not to mHandler, so it never reaches
			// mHandler's switch.
			UtilTools
					.post(context,
							CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddHDLogs",
							json, new Handler(context.getMainLooper()), 50);// 将json加到body

		}


	/**
	 * Ends the running program. It requests status, stops the resend loop, logs the end, reports a
	 * LogProgramOff task point, clears session.CxName and re-sends a frame or key chosen by
	 * activity_status, which must be non-null.
	 */
	public void Off() {
		utilTools.seedMessage(mBound, mService,toManualActivityLinkMessenger, null, 16, 0);
		isSendAutoOFF = true;
		session.isstate = true;
		String InsCode = "";
		
		String keyName = session.CxName;
		// Picks the log code. "false" uses auto_jian_zhi when it is non-zero, else cxID.
		// Otherwise, if Next_AutoNewProgram is set the code is auto_jian_zhi; if it is not set,
		// "true" uses the simulate code and any other status logs an empty code.
		if (activity_status.equals("false")) {
			if (auto_jian_zhi != 0) {
				InsCode = auto_jian_zhi + "";
			} else {
				InsCode = cxID;

			}
			
		} else {
			if (!Next_AutoNewProgram) {
				if (activity_status.equals("true")) {
					if (th_simulate.equals("")) {
						ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao
								.queryCodeProgram(context, new String[] {
										session.sku, "th_simulate" });
						th_simulate = "47";
						if (th_simulateProgram != null
								&& th_simulateProgram.size() > 0) {
							th_simulate = th_simulateProgram.get(0).MBInsValue;
						}

					}
					InsCode = th_simulate + "";
				}
			} else {
				InsCode = auto_jian_zhi + "";
			}
		}
		writeLog(InsCode,keyName);
		
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
		Gson gs = new Gson();
		Map<String, String> jsonObject = new HashMap<String, String>();
		jsonObject.put("userid", session.user.getUID());
		jsonObject.put("actioncode", "LogProgramOff");
		jsonObject.put("actionstart", date);
		jsonObject.put("remark", "结束程序");
		jsonObject.put("sessionID", session.user.getSessionID());
		String json = gs.toJson(jsonObject);
		UtilTools.post(context, url, json, mHandler, 20);// 将json加到body
		// session.isAuto stays true after Off; the name is cleared, so a later onCreate sees no
		// running program.
		session.isAuto = true;
		session.CxName = "";
		// "false" re-sends the auto_jian_zhi frame, or the cxID key when that is 0. Otherwise,
		// without Next_AutoNewProgram it sends the simulate frame for "true" and cancels the
		// shared runnables; with it set, it sends the auto_jian_zhi frame.
		if (activity_status.equals("false")) {
			byte[] bt2 = new byte[5];
			if (auto_jian_zhi != 0) {
				bt2 = new byte[] { (byte) 0x06, (byte) 0x02,
						(byte) auto_jian_zhi, (byte) 0x00,
						(byte) (0x06 + 0x02 + auto_jian_zhi) };
				utilTools.seedMessage(mBound, mService,
						toManualActivityLinkMessenger, bt2, 3, 1);
			} else {
				sendInstructions(cxID + "");
			}

		} else {
				if (!Next_AutoNewProgram) {
				if (activity_status.equals("true")) {
					if (th_simulate.equals("")) {
						ArrayList<MainBoardInstructioEntiy> th_simulateProgram = Th_Dao
								.queryCodeProgram(context, new String[] {
										session.sku, "th_simulate" });
						th_simulate = "47";
						if (th_simulateProgram != null
								&& th_simulateProgram.size() > 0) {
							th_simulate = th_simulateProgram.get(0).MBInsValue;
						}
					}
					if (UtilTools.isBlankString(th_simulate)) {
						th_simulate = "47";
					}
					byte code = Byte.parseByte("" + th_simulate);
					byte[] bt2 = { (byte) 0x06, (byte) 0x02, code,
							(byte) 0x00, (byte) (0x06 + 0x02 + code) };
					utilTools.seedMessage(mBound, mService,
							toManualActivityLinkMessenger, bt2, 3, 1);
				}
				// 关闭程序
				if (mainRunnable != null) {
					if (longRundler != null) {
						handlerTimer.removeCallbacks(longRundler);
						longRundler = null;
					}
					if (areaRundler != null) {
						handlerTimer.removeCallbacks(areaRundler);
						areaRundler = null;
					}

					handlerTimer.removeCallbacks(mainRunnable);
					mainRunnable = null;
				}
			} else {
				//发送指令
				byte[] bt2 = {
						(byte) 0x06,
						(byte) 0x02,
						(byte) auto_jian_zhi,
						(byte) 0x00,
						(byte) (0x06
								+ 0x02 + auto_jian_zhi) };
				utilTools.seedMessage(mBound, mService,
						toManualActivityLinkMessenger, bt2, 3, 1);


			}
		
		}
		
	}

	/**
	 * Loads a bitmap from params[0], a URL string, on a background thread and sets it on
	 * params[1], an ImageView, on the main thread. A null bitmap clears the image.
	 */
	class ActivitiesAsyncTask extends AsyncTask<Object, Void, Bitmap> {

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
			this.v.setImageBitmap(bitmap);
		}
	}
}
