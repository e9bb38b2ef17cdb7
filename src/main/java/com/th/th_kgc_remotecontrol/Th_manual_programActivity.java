/*
 * Runs the screen for a massage program that is already under way, with a Bluetooth client service
 * as the link to the device. onCreate binds the service and loads an instruction table into
 * utilTools. After 500 ms, init builds the views and the title popup; after 1000 ms, a request
 * with what 0x10 is sent. Status frames come back to IncomingHandler: 0x0A frames carry the
 * remaining time and feed getState, which repaints button images and sets isauto, and 0x0E frames
 * go to getStateBt for logging. Shared Th_Application fields (isAuto, isOFF, CxName, isSupply,
 * isstate) are written here on pause, on stop and at the end of the program.
 */
package com.th.th_kgc_remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ab.util.AbViewUtil;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.AddProgramEntiy;
import com.th.th_entity.HDDoLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_utils.ActionItem;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.TitlePopup;
import com.th.th_kgc_utils.UtilTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own touch listener, for swipes on the ViewFlipper in onTouch, and as its own click
 * listener, for the isshowdilog toggle in onClick.
 */
public class Th_manual_programActivity extends Activity implements
		View.OnTouchListener, View.OnClickListener {

	private ImageView th_manual_left, th_manual_shi, th_manual_title_btn;
	/**
	 * textview shows the remaining time as "minutes:seconds" built from frame bytes 13 and 14, and
	 * onPause reads it to tell whether a program is still running.
	 */
	private TextView th_auto_textView1, textview;

	
	/**
	 * cxID holds the program ID passed in through the Intent extra "CxID", and the stop dialog
	 * sends it when isauto is true.
	 */
	private String cxName, cxID;
	private Context context;
	/**
	 * Holds the stop-confirmation dialog so that its negative button can cancel it.
	 */
	private AlertDialog create;

	private HDDoLog log;
	
	
	ImageView my_heng=null;
	private ViewFlipper viewFlipper;
	/**
	 * myheighth is filled in init from the display height in pixels.
	 */
	int mywidth = 0, myheighth = 0;
	/**
	 * Horizontal positions of one gesture, used to check whether the finger moved more than 100 px
	 * in either direction.
	 */
	private float touchDownX, touchUpX;
	/**
	 * Filled in onWindowFocusChanged with the top edges of the twelve views kedu2 to kedu13, in
	 * that order.
	 */
	int[] mytop = new int[12];
	/**
	 * Vertical distance between the views zero and a_by, measured once the window has focus.
	 */
	int my_cell_width=0;
	
	
	
	private TitlePopup titlePopup;
	private ImageView mian_btButtom_scaleTop, mian_btButtom_scaleButtom,mian_btButtom_legTop;
	private ImageView mian_btButtom_lazybackTop,mian_btButtom_legButtom,mian_btButtom_lazybackButtom;
	private ImageView mian_btButtom_ZERO,massage_dot;
	

	/**
	 * The Messenger wraps this handler and is passed to every utilTools send call, so anything
	 * delivered to it is handled in IncomingHandler.handleMessage on the main thread.
	 */
	IncomingHandler toActivityLinkhandler = new IncomingHandler();
	final Messenger toActivityLinkMessenger = new Messenger(
			toActivityLinkhandler);
	/**
	 * mBound is true only between onServiceConnected and onServiceDisconnected, and it travels
	 * with mService into each send call.
	 */
	boolean mBound;
	/**
	 * Keeps the time string from the previous 0x0A frame so the next frame can be compared with
	 * it.
	 */
	private String manual_pause_falg = "";
	Messenger mService = null;
	/**
	 * Set on the first "0:0" frame and never cleared, so the end dialog opens at most once for
	 * each instance of this activity.
	 */
	private boolean isend = false;

	/**
	 * Created on the main thread, so every delayed task posted here (init, the first query, the
	 * stop instruction, the follow-up payload) runs where views can be touched.
	 */
	private Handler mHandler = new Handler();
	public RelativeLayout my_detail = null;
	private RelativeLayout my_detai2,my_detai3;
	private ImageView a0, a1, a2, a3, a4, a5, a6;

	ImageView speedHead = null, feelHead = null, timeHead = null,
			airadjustHead = null;
	private ImageView tehniqueHead=null,margintHead=null,chooseHead=null,gasbagHead=null;
	/**
	 * Set by getState from the device flags, and decides whether confirming a stop also sends
	 * cxID.
	 */
	boolean isauto = false;
	
	

	/**
	 * Until the binding completes, mService is null and mBound is false, and both are passed as
	 * they are to every send.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mService = new Messenger(service);
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mBound = false;
		}
	};

	/**
	 * The order of steps matters: the service is bound and utilTools is built right away, the
	 * views are looked up only after 500 ms, and the first query goes out after 1000 ms.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_manual_program);

		Th_Application.getInstance().addActivity(this); // 管理activity

		RelativeLayout bm = (RelativeLayout) this
				.findViewById(R.id.myview);
		AbViewUtil.scaleContentView(bm);
		
		
		// 绑定服务
		bindService(new Intent(this, BluetoothClientService.class),
				mConnection, Context.BIND_AUTO_CREATE);

		session = (Th_Application) this.getApplication();
		this.context = this;
		this.sharedPreferences = this.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		this.context = this;
		// 读取指令文件
		HashMap<String, String> instructios = UtilTools
				.readInstructio(sharedPreferences.getString("InstructioPath", "")
						+ "/163.txt");
		// Every instruction that is sent later goes through this utilTools instance and the map
		// loaded just above.
		utilTools = new UtilTools(instructios);
		// init() runs half a second after the content view is set, so the views are found only
		// then. A status frame arriving before that would touch null fields (onPause reads no time).
		mHandler.postDelayed(new Runnable() {
			// This local cxName belongs to the Runnable and hides the field of the same name, so
			// the field itself is never assigned.
			String cxName = "";

			@Override
			public void run() {
				init();
				// 接收从主界面传过来的数据
				Intent intent = getIntent();
				// The program name goes into the title text and is copied into session.CxName, and
				// cxID is kept for the stop dialog.
				if (intent != null) {
					cxName = intent.getStringExtra("CxName");
					cxID=intent.getStringExtra("CxID");
					th_auto_textView1.setText(cxName);
					session.CxName = th_auto_textView1.getText().toString();
				}
			}
		}, 500);
		// Sends what 0x10 with no payload. If the service has not connected within this second,
		// mBound is still false when the task runs.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				utilTools.seedMessage(mBound, mService,
						toActivityLinkMessenger, null, 0x10, 0);
			}
		}, 1000);
	}

	private SharedPreferences sharedPreferences;
	private UtilTools utilTools;
	private Th_Application session;

	/**
	 * Records whether a program is still running before the screen leaves. For example, "5:30"
	 * sets session.isAuto true and keeps the name, while "0:0" or an empty time clears both. isOFF
	 * is set to true in every case.
	 */
	@Override
	protected void onPause() {

		// textview is still null if the activity pauses within 500 ms of creation, before init
		// runs, and then the empty string leads to the else branch.
		String time = textview == null ? "" : textview.getText().toString();
		session.isOFF = true;
		if (!UtilTools.isBlankString(time) && !time.equals("0:0")) {
			session.isAuto = true;
			session.CxName = th_auto_textView1.getText().toString();
		} else {
			session.isAuto = false;
			session.CxName = "";
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the binding made in onCreate.
		unbindService(mConnection);
		super.onDestroy();
	}

	/**
	 * Puts the four header images back to their "1" drawables, so that changeview can then mark
	 * just one of them.
	 */
	public void resetview() {
		speedHead.setImageResource(R.drawable.auto_speed1);
		feelHead.setImageResource(R.drawable.auto_feel1);
		timeHead.setImageResource(R.drawable.auto_time1);
		airadjustHead.setImageResource(R.drawable.auto_airadjust1);
	}

	/**
	 * Only auto_control1 to auto_control4 have cases, so a tap on any other view leaves the header
	 * images as they are.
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

	/**
	 * Must run before any status frame is handled, because handleMessage and getState use the
	 * views and the popup created here.
	 */
	@SuppressLint("NewApi")
	public void init() {
		
		
		th_manual_title_btn = (ImageView) this.findViewById(R.id.th_manual_title_btn);
		my_heng = (ImageView) this.findViewById(R.id.massage_heng);

		massage_dot = (ImageView) this.findViewById(R.id.massage_dot);
th_manual_left = (ImageView) this.findViewById(R.id.th_manual_left);

		myheighth = this.getResources().getDisplayMetrics().heightPixels;
		a0 = (ImageView) this.findViewById(R.id.zero);
		a1 = (ImageView) this.findViewById(R.id.a1);
		a2 = (ImageView) this.findViewById(R.id.a2);
		a3 = (ImageView) this.findViewById(R.id.a3);
		a4 = (ImageView) this.findViewById(R.id.a4);
		a5 = (ImageView) this.findViewById(R.id.a5);
		a6 = (ImageView) this.findViewById(R.id.a6);

		// The seven images a0 to a6 start out hidden.
		a0.setVisibility(View.GONE);
		a1.setVisibility(View.GONE);
		a2.setVisibility(View.GONE);
		a3.setVisibility(View.GONE);
		a4.setVisibility(View.GONE);
		a5.setVisibility(View.GONE);
		a6.setVisibility(View.GONE);

		viewFlipper = (ViewFlipper) this.findViewById(R.id.myviewFlipper);
		th_manual_shi = (ImageView) this.findViewById(R.id.th_manual_shi);
		
		th_auto_textView1 = (TextView) this.findViewById(R.id.th_auto_textView1);
		textview = (TextView) this.findViewById(R.id.th_manual_time);
		
		// Touches on the flipper are sent to onTouch to detect swipes.
		viewFlipper.setOnTouchListener(this);

		speedHead = (ImageView) findViewById(R.id.auto_control1);
		feelHead = (ImageView) findViewById(R.id.auto_control2);
		timeHead = (ImageView) findViewById(R.id.auto_control3);
		airadjustHead = (ImageView) findViewById(R.id.auto_control4);
		tehniqueHead = (ImageView) findViewById(R.id.auto_control5);
		margintHead=(ImageView)findViewById(R.id.auto_control6);
		chooseHead=(ImageView)findViewById(R.id.auto_control7);
		gasbagHead=(ImageView)findViewById(R.id.auto_control8);
		// resetview needs the four header images found above, so it has to come after those
		// lookups.
		resetview();

		// Each detail container is looked up inside its own layout wrapper, and listofClick clears
		// all three of them.
		my_detail = (RelativeLayout) findViewById(R.id.layout01).findViewById(
				R.id.thisid);
		my_detai2 = (RelativeLayout) findViewById(R.id.layout02).findViewById(
				R.id.thisid2);
		my_detai3 = (RelativeLayout) findViewById(R.id.layout03).findViewById(
				R.id.thisid3);
		
		// 返回按钮
		th_manual_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		th_manual_title_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titlePopup.show(v);
			}
		});
		// Builds titlePopup before init returns, so the title button listener always has a popup
		// to show.
		gettitlePopup(R.drawable.th_auto_sotp, R.drawable.th_auto_pause);
		
	}
	
	
	
	/**
	 * Builds a new TitlePopup on every call and replaces the previous one, with item 0 for pause
	 * and item 1 for ON/OFF. handleMessage and getState call it again on each frame, always with
	 * the same two drawables.
	 */
	@SuppressLint("NewApi")
	public void gettitlePopup(int drawableid, int drawableid1) {

		// 实例化标题栏弹窗
		titlePopup = new TitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子类
		titlePopup.addAction(new ActionItem(this, "暂停", drawableid1));
		titlePopup.addAction(new ActionItem(this, "ON/OFF", drawableid));

		// 菜单单击事件
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				//处理按钮单击事件
				if(position==0){
					//暂停
					ArrayList<MainBoardInstructioEntiy> pause = Th_Dao.queryCodeProgram(context, new String[] { session.sku, "th_pause" });
					sendInstructions(pause.isEmpty() ? "th_pause" : pause.get(0).MBInsValue);
					
				}else if(position==1){
					//ONOFF
					AlertDialog.Builder bg = new AlertDialog.Builder(
							Th_manual_programActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					bg.setTitle("结束提示");
					bg.setMessage("确定结束本次按摩吗？");
					bg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// For an automatic program the stored name is cleared and cxID is sent
							// 600 ms later through mHandler, so the send happens after finish()
							// has already been called.
							if (isauto) {
								session.isAuto = true;
								session.CxName = "";
								mHandler.postDelayed(new Runnable() {
									
									@Override
									public void run() {
										sendInstructions(cxID);
									}
								}, 600);
							}
							// Setting "0:0" here means that onPause, which runs as the activity
							// finishes, takes its else branch.
							textview.setText("0:0");
							finish();

						}
					});

					bg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							create.cancel();
						}
					});
					// The dialog cannot be dismissed with the back key, only with its two buttons.
					bg.setCancelable(false);
					create = bg.create();
					create.show();
				
				
				}
			}
		});

	}
	/**
	 * Flipped by every click on imageview_show_dialog in onClick.
	 */
	private boolean isshowdilog=true;
	/**
	 * Returning true on ACTION_DOWN keeps the gesture coming so that ACTION_UP arrives. Any other
	 * action returns false. Example: down at x=300 and up at x=450 gives 150, which is more than
	 * 100, so this is a right swipe and the flipper shows the previous page.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean isTouched = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			touchUpX = event.getX();
			if (touchUpX - touchDownX > 100) {
				// shi_flag counts pages to the right and shi_flag1 counts them to the left,
				// cycling through four pages. After any move their sum is 6, except in the state
				// (1,1), which is the only state where th_manual_shi is visible. Example: a left
				// swipe from (1,1) gives (4,2), and a right swipe from there goes back to (1,1).
				if (shi_flag == 1) {
					th_manual_shi.setVisibility(View.GONE);
					shi_flag++;
					shi_flag1=4;
				} else if (shi_flag == 2) {
					shi_flag++;
					th_manual_shi.setVisibility(View.GONE);
					shi_flag1=3;
				} else if (shi_flag == 3) {
					shi_flag++;
					shi_flag1=2;
					th_manual_shi.setVisibility(View.GONE);

				} else if (shi_flag == 4) {
					shi_flag = 1;
					shi_flag1=1;
					th_manual_shi.setVisibility(View.VISIBLE);
				}
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));

				viewFlipper.showPrevious();
			} else if (touchDownX - touchUpX > 100) {
				// 向左切换
				if (shi_flag1 == 1) {
					shi_flag1++;
					th_manual_shi.setVisibility(View.GONE);
					shi_flag=4;
				} else if (shi_flag1 == 2) {
					shi_flag1++;
					th_manual_shi.setVisibility(View.GONE);
					shi_flag=3;
				} else if (shi_flag1 == 3) {
					th_manual_shi.setVisibility(View.GONE);
					shi_flag = 2;
					shi_flag1++;
				} else if (shi_flag1 == 4) {
					th_manual_shi.setVisibility(View.VISIBLE);
					shi_flag = 1;
					shi_flag1 = 1;
				}
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_in));
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_left_out));

				viewFlipper.showNext();
			}
		} else {
			isTouched = false;
		}

		return isTouched;
	}

	/**
	 * Created in a field initializer, so it is tied to the main thread's looper.
	 */
	public class IncomingHandler extends Handler {
		private AlertDialog create3;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0x0E:
				byte[] data = (byte[]) msg.obj;
				getStateBt(data);
				break;
			case 0x0A:
				byte[] Mydata = (byte[]) msg.obj;
				// Bytes 13 and 14 are read as minutes and seconds with no zero padding. For
				// example, 5 and 7 give "5:7", and a program has ended when both are zero.
				if (Mydata != null && Mydata.length > 0) {
					int fenz = Mydata[13];
					int miao = Mydata[14];
					String time = fenz + ":" + miao;
					textview.setText(time);
					if (time.equals("0:0")) {
						gettitlePopup(R.drawable.th_auto_sotp, R.drawable.th_auto_pause);

					}
					if (time.equals(manual_pause_falg)) {
						// 手动停止 高度已经没有动了
						gettitlePopup(R.drawable.th_auto_sotp, R.drawable.th_auto_pause);
					} else {
						gettitlePopup(R.drawable.th_auto_sotp, R.drawable.th_auto_pause);
						
					}
					// Stored after the comparisons above, so the next frame is compared against
					// this one.
					manual_pause_falg = time;
					// The first "0:0" frame marks session.isOFF false and opens a dialog that
					// cannot be cancelled. Any other frame marks isOFF true.
					if (time.equals("0:0") && !isend) {
						isend = true;
						session.isOFF = false;
						AlertDialog.Builder bg = new AlertDialog.Builder(
								Th_manual_programActivity.this);
						bg.setTitle("结束提示");
						bg.setMessage("按摩结束");
						bg.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// Closes the dialog, clears session.isSupply and leaves
										// the screen.
										create3.cancel();
										session.isSupply = false;
										finish();
									}
								});
						bg.setCancelable(false);
						create3 = bg.create();
						create3.show();
					} else {
						session.isOFF = true;
					}
					// Runs for every non-empty frame, after the time and end handling above.
					getState(Mydata);
				}
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/**
	 * Page counters for the swipe logic, and both start on the first page.
	 */
	private int shi_flag = 1,shi_flag1=1;
	/**
	 * Maps a group key ("1", "4", "5", "10", "11") to its image views. imageviewclick holds, under
	 * the same key, entries whose bg_pressed and btIcon bitmaps show the pressed and normal state.
	 * getState touches a group only when imageviewmap holds a non-empty array for that key.
	 */
	private Map<String, ImageView[]> imageviewmap = new HashMap<String, ImageView[]>();
	private Map<String, ArrayList<AddProgramEntiy>> imageviewclick = new HashMap<String, ArrayList<AddProgramEntiy>>();
	private int flag=1;

	/**
	 * For each group it reads flags from one status byte through UtilTools.myJudg and shows
	 * bg_pressed when the flag is set and btIcon when it is not. It then decides isauto. The whole
	 * body is inside try/catch, so any exception is printed and the updates still pending for that
	 * frame are skipped.
	 */
	public void getState(byte[] m_byte) {
		try {

			if (m_byte != null) {
				session = (Th_Application) this.getApplication();
				boolean isstate = session.isstate;
				// 获取第一个高度指令
				boolean key_value1_5 = UtilTools.myJudg(m_byte[1], 5);
				boolean key_value1_6 = UtilTools.myJudg(m_byte[1], 6);
				boolean key_value1_7 = UtilTools.myJudg(m_byte[1], 7);
				if (imageviewmap.size()>0&&null!=imageviewmap.get("1")&& imageviewmap.get("1").length > 0) {

					if (key_value1_5) {
						imageviewmap.get("1")[0]
								.setImageBitmap(imageviewclick.get("1").get(2).bg_pressed);
					} else {
						imageviewmap.get("1")[0]
								.setImageBitmap(imageviewclick.get("1").get(2).btIcon);
					}
					if (key_value1_6) {
						imageviewmap.get("1")[1]
								.setImageBitmap(imageviewclick.get("1").get(1).bg_pressed);
					} else {
						imageviewmap.get("1")[1]
								.setImageBitmap(imageviewclick.get("1").get(1).btIcon);
					}
					if (key_value1_7) {
						imageviewmap.get("1")[2]
								.setImageBitmap(imageviewclick.get("1").get(0).bg_pressed);
					} else {
						imageviewmap.get("1")[2]
								.setImageBitmap(imageviewclick.get("1").get(0).btIcon);
					}
				}
				// 座椅强度
				if (imageviewmap.size() > 0 && null != imageviewmap.get("5")&& imageviewmap.get("5").length > 0) {
					// The value from my_wideth picks which of the three views is pressed: 1, 2 and
					// 3 select views 0, 1 and 2, and 0 sets all three to normal. Any other value
					// leaves the images unchanged. For example, 2 presses view 1 only.
					int my_wideth = utilTools.my_wideth(m_byte);
					switch (my_wideth) {
					case 0:
						ImageView[] imageViews = imageviewmap.get("5");
						imageViews[0].setImageBitmap(imageviewclick.get("5").get(0).btIcon);
						imageViews[1].setImageBitmap(imageviewclick.get("5").get(1).btIcon);
						imageviewmap.get("5")[2].setImageBitmap(imageviewclick.get("5").get(2).btIcon);

						break;
					case 1:
						imageViews = imageviewmap.get("5");
						imageViews[0].setImageBitmap(imageviewclick.get("5").get(0).bg_pressed);
						imageViews[1].setImageBitmap(imageviewclick.get("5").get(1).btIcon);
						imageViews[2].setImageBitmap(imageviewclick.get("5").get(2).btIcon);
						break;
					case 2:
						imageViews = imageviewmap.get("5");
						imageViews[1].setImageBitmap(imageviewclick.get("5").get(1).bg_pressed);
						imageViews[0].setImageBitmap(imageviewclick.get("5").get(0).btIcon);
						imageViews[2].setImageBitmap(imageviewclick.get("5").get(2).btIcon);
						break;
					case 3:
						imageViews = imageviewmap.get("5");
						imageViews[2].setImageBitmap(imageviewclick.get("5").get(2).bg_pressed);
						imageViews[1].setImageBitmap(imageviewclick.get("5").get(1).btIcon);
						imageViews[0].setImageBitmap(imageviewclick.get("5").get(0).btIcon);
						break;
					}

				}
				
				
				// In group "4", flags 0 to 3 of byte 4 map in order to views 0 to 3.
				boolean myJudg_4_0=UtilTools.myJudg(m_byte[4], 0);
				boolean myJudg_4_1=UtilTools.myJudg(m_byte[4], 1);
				boolean myJudg_4_2=UtilTools.myJudg(m_byte[4], 2);
				boolean myJudg_4_3=UtilTools.myJudg(m_byte[4], 3);
				if(imageviewmap.size()>0&&imageviewmap.get("4") != null
				&& imageviewmap.get("4").length > 0){
					
					if(myJudg_4_0){
						imageviewmap.get("4")[0].setImageBitmap(imageviewclick.get("4").get(0).bg_pressed);
					}else{
						imageviewmap.get("4")[0].setImageBitmap(imageviewclick.get("4").get(0).btIcon);	
					}
					if(myJudg_4_1){
						imageviewmap.get("4")[1].setImageBitmap(imageviewclick.get("4").get(1).bg_pressed);
					}else{
						imageviewmap.get("4")[1].setImageBitmap(imageviewclick.get("4").get(1).btIcon);	
					}
					if(myJudg_4_2){
						imageviewmap.get("4")[2].setImageBitmap(imageviewclick.get("4").get(2).bg_pressed);
					}else{
						imageviewmap.get("4")[2].setImageBitmap(imageviewclick.get("4").get(2).btIcon);	
					}
					if(myJudg_4_3){
						imageviewmap.get("4")[3].setImageBitmap(imageviewclick.get("4").get(3).bg_pressed);
					}else{
						imageviewmap.get("4")[3].setImageBitmap(imageviewclick.get("4").get(3).btIcon);	
					}
				}
				
				
				//east west north south 
				boolean myJudg_10_4=UtilTools.myJudg(m_byte[10], 4);
				boolean myJudg_10_1=UtilTools.myJudg(m_byte[10], 1);
				boolean myJudg_10_3=UtilTools.myJudg(m_byte[10], 3);
				boolean myJudg_10_0=UtilTools.myJudg(m_byte[10], 0);
				// get returns null for an empty map, so this null check alone also covers the case
				// of an empty map.
				if(null!=imageviewmap.get("10")&&imageviewmap.get("10").length>0){
					if(myJudg_10_0){
						//东
						imageviewmap.get("10")[0].setImageBitmap(imageviewclick.get("10").get(0).bg_pressed); 
					}else{
						imageviewmap.get("10")[0].setImageBitmap(imageviewclick.get("10").get(0).btIcon);
					}
					if(myJudg_10_4){
						//南
						imageviewmap.get("10")[2].setImageBitmap(imageviewclick.get("10").get(2).bg_pressed); 
					}else{
						imageviewmap.get("10")[2].setImageBitmap(imageviewclick.get("10").get(2).btIcon);
					}
					if(myJudg_10_1){
						//西
						imageviewmap.get("10")[1].setImageBitmap(imageviewclick.get("10").get(1).bg_pressed); 
					}else{
						imageviewmap.get("10")[1].setImageBitmap(imageviewclick.get("10").get(1).btIcon);
					}
					if(myJudg_10_3){
						//北
						imageviewmap.get("10")[3].setImageBitmap(imageviewclick.get("10").get(3).bg_pressed); 
					}else{
						imageviewmap.get("10")[3].setImageBitmap(imageviewclick.get("10").get(3).btIcon);
					}
					
				}
				
				boolean myJudg_9_0=UtilTools.myJudg(m_byte[9], 0);
				boolean myJudg_9_1=UtilTools.myJudg(m_byte[9], 1);
				boolean myJudg_9_2=UtilTools.myJudg(m_byte[9], 2);
				boolean myJudg_9_3=UtilTools.myJudg(m_byte[9], 3);
				boolean myJudg_9_4=UtilTools.myJudg(m_byte[9], 4);
				boolean myJudg_9_5=UtilTools.myJudg(m_byte[9], 5);
				boolean myJudg_9_6=UtilTools.myJudg(m_byte[9], 6);
				
			}
			//logo灯光
			
			boolean myJudg0 = UtilTools.myJudg(m_byte[11], 0);
			boolean myJudg1 = UtilTools.myJudg(m_byte[11], 1);
			boolean myJudg2 = UtilTools.myJudg(m_byte[11], 2);
			boolean myJudg3 = UtilTools.myJudg(m_byte[11], 3);
			
			
			//灯带变换
		     
			if(null!=imageviewmap.get("11") && imageviewmap.get("11").length>0){
				if(myJudg0){
					imageviewmap.get("11")[0].setImageBitmap(imageviewclick.get("11").get(0).bg_pressed);
				}else{
					imageviewmap.get("11")[0].setImageBitmap(imageviewclick.get("11").get(0).btIcon);
				}
				if(myJudg1){
					imageviewmap.get("11")[1].setImageBitmap(imageviewclick.get("11").get(1).bg_pressed);
				}else{
					imageviewmap.get("11")[1].setImageBitmap(imageviewclick.get("11").get(1).btIcon);
				}
				
				if(myJudg2){
					imageviewmap.get("11")[2].setImageBitmap(imageviewclick.get("11").get(2).bg_pressed);
				}else{
					imageviewmap.get("11")[2].setImageBitmap(imageviewclick.get("11").get(2).btIcon);
				}
				if(myJudg3){
					imageviewmap.get("11")[3].setImageBitmap(imageviewclick.get("11").get(3).bg_pressed);
				}else{
					imageviewmap.get("11")[3].setImageBitmap(imageviewclick.get("11").get(3).btIcon);
				}
			}
				//动态热手开关
			switch (utilTools.my_rate(m_byte)) {
			case 0:
			default:
				break;
			}
			// Every value returned by my_airpower reaches the default branch, so the check for an
			// automatic program always runs.
			switch (utilTools.my_airpower(m_byte)) {
			case 0:
			default:
				
				   // 判断是否是在自动程序中
				    boolean key_value1_0 = UtilTools.myJudg(m_byte[1], 0); //自动程序
					UtilTools.myJudg(m_byte[1], 1);
					UtilTools.myJudg(m_byte[3], 0);
					// 获取第3个高度指令
					boolean key_value3_1 = UtilTools.myJudg(m_byte[3], 1); //按摩模式1
					boolean key_value3_2 = UtilTools.myJudg(m_byte[3], 2);//按摩模式2
					boolean key_value3_3 = UtilTools.myJudg(m_byte[3], 3);//按摩模式3
					boolean key_value3_4 = UtilTools.myJudg(m_byte[3], 4);//按摩模式4
					boolean key_value3_5 = UtilTools.myJudg(m_byte[3], 5);//按摩模式5
					boolean key_value3_6 = UtilTools.myJudg(m_byte[3], 6);//按摩模式6
					boolean key_value3_7 = UtilTools.myJudg(m_byte[3], 7);//按摩模式7
					// A program counts as automatic when byte 1 flag 0 or any of byte 3 flags 1 to
					// 7 is set. The popup is rebuilt in both branches.
					if (key_value1_0 
							|| key_value3_1 || key_value3_2 || key_value3_3 || key_value3_4 || key_value3_5 || key_value3_6 || key_value3_7) {

						isauto = true;
					        
					        //手动操作暂停功能
							gettitlePopup(R.drawable.th_auto_sotp, R.drawable.th_auto_pause);


					} else {
				        //手动操作暂停功能
						isauto = false;
						gettitlePopup(R.drawable.th_auto_sotp, R.drawable.th_auto_pause);

						
					}
				
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an HDDoLog only while session.isstate is true. The flag is cleared during the build
	 * and set again only at its last step, so if an earlier step throws (for example parseInt on a
	 * non-numeric UID), isstate stays false and later frames skip logging.
	 */
	public void getStateBt(byte[] m_byte) {
		if (m_byte != null) {
			session = (Th_Application) this.getApplication();
			boolean isstate = session.isstate;
			if (isstate) {
				session.isstate = false;
				try {
					log = new HDDoLog();
					log.UID = Integer.parseInt(session.user.getUID());
					log.SessionID = session.user.getSessionID();
					// The instruction code is the hex string that UtilTools.getHexString returns
					// for the frame with arguments 0 and 15.
					String hexString = UtilTools.getHexString(m_byte, 0, 15);
					String InsCode = hexString;
					log.SKU = session.sku;
					log.ProductSN = session.getDeviece().getAddress();
					log.InsCode = InsCode;
					log.EventName = "";
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					log.EventTime = date;
					log.DCTimeCount = session.time;
					log.EventTypeCode = "1";
					session.isstate = true;

				} catch (Exception e) {

					e.printStackTrace();
				}
				new Thread(new Runnable() {
					@Override
					public void run() {

					}
				}).start();
			}
		}
	}

	/**
	 * Highlights the tapped header through resetview and changeview, reads the display size, and
	 * empties the three detail containers found in init.
	 */
	public void listofClick(View view) {
		// listview上的点击方法

		resetview();
		changeview(view);
		resetview();
		changeview(view);
		// 获取宽度高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 得到手机分辨率
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		my_detail.removeAllViews();
		my_detai2.removeAllViews();
		my_detai3.removeAllViews();
		int id = view.getId();

		switch (id) {

		default:
			break;

		}

	}


	
	/**
	 * Sends the instruction for the given key through utilTools.getInstructions. 200 ms later it
	 * sends a 5-byte payload with what 3.
	 */
	private void sendInstructions(String string) {
		utilTools.getInstructions(string, context, mBound, mService,
				toActivityLinkMessenger, 1);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				byte[] bt2 = new byte[5];
				bt2[0] = 3;
				bt2[1] = 2;
				bt2[2] = 0;
				bt2[3] = 0;
				// The last byte is the sum of the first four cast to a byte: 3+2+0+0 gives 5.
				bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
				utilTools.seedMessage(mBound, mService, toActivityLinkMessenger,
						bt2, 3, 0);
			}
		}, 200);
		
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// getTop is read here, once the window has focus and the layout has been done. This runs
		// on every gain of focus, so the positions are measured again and the rotation restarts.
		if (hasFocus) {
			ImageView kedu2 = (ImageView) this.findViewById(R.id.kedu2);
			ImageView kedu3 = (ImageView) this.findViewById(R.id.kedu3);
			ImageView kedu4 = (ImageView) this.findViewById(R.id.kedu4);
			ImageView kedu5 = (ImageView) this.findViewById(R.id.kedu5);
			ImageView kedu6 = (ImageView) this.findViewById(R.id.kedu6);
			ImageView kedu7 = (ImageView) this.findViewById(R.id.kedu7);
			ImageView kedu8 = (ImageView) this.findViewById(R.id.kedu8);
			ImageView kedu9 = (ImageView) this.findViewById(R.id.kedu9);
			ImageView kedu10 = (ImageView) this.findViewById(R.id.kedu10);
			ImageView kedu11 = (ImageView) this.findViewById(R.id.kedu11);
			ImageView kedu12 = (ImageView) this.findViewById(R.id.kedu12);
			ImageView kedu13 = (ImageView) this.findViewById(R.id.kedu13);
			
			mytop[0] = kedu2.getTop();
			mytop[1] = kedu3.getTop();
			mytop[2] = kedu4.getTop();
			mytop[3] = kedu5.getTop();
			mytop[4] = kedu6.getTop();
			mytop[5] = kedu7.getTop();
			mytop[6] = kedu8.getTop();
			mytop[7] = kedu9.getTop();
			mytop[8] = kedu10.getTop();
			mytop[9] = kedu11.getTop();
			mytop[10] = kedu12.getTop();
			mytop[11] = kedu13.getTop();
			System.out.println("dd");
			 ImageView massage_rotatebackground = (ImageView) this.findViewById(R.id.massage_rotatebackground);

				
				// 加载动画
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
						this, R.anim.my_rotate);
				massage_rotatebackground.startAnimation(hyperspaceJumpAnimation);
				final ImageView celiang_1=(ImageView)this.findViewById(R.id.zero);
				final ImageView celiang_2=(ImageView)this.findViewById(R.id.a_by);
			    // For example, if zero has its top at 40 and a_by at 100, my_cell_width is 60.
			    my_cell_width=celiang_2.getTop()-celiang_1.getTop();
			 
		}
	}

	
	/**
	 * Only imageview_show_dialog is handled: each click flips isshowdilog between true and false.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.imageview_show_dialog:
			//显示刻度线
			if (isshowdilog) {
			
		      isshowdilog = false;
			}else{
		      isshowdilog = true;
			}
			
			break;
		default:
			break;
		}
	}

	public void dd(View view) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates R.menu.main, and returning true lets the menu be shown.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


}
