/*
 * Runs the screen that links the phone to a massage chair over Bluetooth, through the bound
 * BluetoothClientService, and shows the init, scan and connect steps as the link progresses. Every
 * request to the service is a Messenger message whose replyTo is toManualActivityLinkMessenger, so
 * replies come back to IncomingHandler. Once connected, the first status frame yields the sku,
 * which triggers mHandler to fetch or update that chair's programs into the local database.
 * mhandler then finishes the UI, price and score work. Shared state lives in the Th_Application
 * session, the "config" SharedPreferences and several latch flags that must be reset whenever a
 * new connection begins.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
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
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.ErrorLog;
import com.th.th_entity.HDDoLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.ProductEntiy;
import com.th.th_entity.UpdateInstructioEnity;
import com.th.th_entity.User;
import com.th.th_entity.feedsendback;
import com.th.th_kgc_adapter.DateAdapter;
import com.th.th_kgc_adapter.Th_addAutoProgramAdapter;
import com.th.th_kgc_adapter.th_BluetoothAdapter;
import com.th.th_kgc_utils.ActionItem;
import com.th.th_kgc_utils.NetWorkUtil;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.Th_SQLiteOpenHelper;
import com.th.th_kgc_utils.TitlePopup;
import com.th.th_kgc_utils.TitlePopup.OnItemOnClickListener;
import com.th.th_kgc_utils.UpdateManager;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;
import com.th.zxing.CaptureActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.XMLReader;

/**
 * Activity for the connect screen; onClick only routes the th_login view, and onTouch is the
 * activity-wide touch listener, which returns true only for down and up events.
 */
@SuppressLint({ "SdCardPath", "NewApi" })
public class Th_MainActivity extends Activity implements OnTouchListener,OnClickListener{
	// Static so other screens can hide the scan-hint overlay; it is hidden once the
	// "sao_is_prompt" preference is true, and every first touch or connect action writes that
	// preference.
	public static FrameLayout sao_prompt_frame;
	private Context context;
	private LinearLayout connect_susslyout;
	private RelativeLayout headLayout;
	private TitlePopup titlePopup;
	private ImageView home_logo;
	private RelativeLayout link_rotate_bg;
	private TextView link_connect_tit;
	private ProgressBar link_progress_init,link_progress_scan,link_progress_connect;
	private Button link_blue_connect_bt;
	private ImageView link_massage_chair,link_init_iv,link_scan_iv,link_connect_iv,
	link_rotate_iv;
	private TextView tishi;
	private LinearLayout link_blue_connectLinear,link_blue_scanLinear,link_blue_initLinear;
	// Registered in onCreate for "com.th.Bluetoth_DisconnectReceiver" and unregistered in
	// onDestroy, so it only reacts while this activity exists.
	private Bluetoth_DisconnectReceiver blueDisReceiver;
	private ImageView control_my_add;
	// 重新加载按钮
	private ImageView reload_the;
	private LinearLayout erroLiner;
	// 显示连接状态的组件
	private TextView isConnection;
	private LinearLayout isConnection_linear;
	private Th_Application session;
	private SharedPreferences.Editor editor;
	// Registered for "th.com.CLear" in onCreate and released in onDestroy; its receiver only logs
	// whether the activity is finishing.
	private ClareAReceiver clareAReceiver;
	private RelativeLayout control_Rlaout;
	// Listens on "th.com.FlickingAReceiver" for the scan result or a disconnect request, and
	// drives the QR-code connect path.
	private FlickingAReceiver flickingAReceiver;
	private SharedPreferences sharedPreferences;
	// Not registered in onCreate; each "设置" button registers it right before opening Bluetooth
	// settings, and it unregisters itself on the first state broadcast it receives.
	private BluetoothStateListener bluetoothlistener;
	// Built in onCreate with the "com.blue.open.state" action and reused by every registration of
	// bluetoothlistener.
	private IntentFilter filter = null;
	private UpdateManager updateManager;
	private UtilTools utilTools;
	private Animation link_rotate_animation;
	// Holds the last confirmation dialog from the top-right menu so its button handlers and the
	// delayed close runnable can cancel it.
	private AlertDialog create4;
	// Device picker shown when the scan finds more than one chair; it is dismissed after a pick
	// while bound, and again when the service reports message 17.
	private AlertDialog create_mulis = null;
	private boolean isTimeout;
	/**
	 * 接收蓝牙服务回传消息的Handler
	 */
	IncomingHandler toActivityLinkhandler = new IncomingHandler();
	// Passed as replyTo on every message sent to the service, so the service's answers are
	// delivered to IncomingHandler on the main thread.
	final Messenger toManualActivityLinkMessenger = new Messenger(toActivityLinkhandler);
	// ==========================================================================================
	/* 蓝牙通信相关变量 */
	Messenger mService = null;// 蓝牙服务的Messenger通道
	public BluetoothSocket my_socket = null;
	// Set true in onServiceConnected and false in onServiceDisconnected; while false, mService may
	// still be null, which is why most sends check it first.
	boolean mBound;
	int my_cell_width = 0;

	// Page and grid fields below are declared but never read or filled by the code in this
	// activity.
	public final int PAGE_SIZE = 4;
	// 主页的总页数
	public int sumPageSize;
	// These lists are created empty and are not filled anywhere in this activity.
	ArrayList<GridView> gridviews = new ArrayList<GridView>();
	ArrayList<ArrayList<MainBoardInstructioEntiy>> lists = new ArrayList<ArrayList<MainBoardInstructioEntiy>>();
	ArrayList<MainBoardInstructioEntiy> lstDate = new ArrayList<MainBoardInstructioEntiy>();

	public boolean isxia = false;
	ArrayList<DateAdapter> adapterlist = new ArrayList<DateAdapter>();
	// Retry counter for GetProductInfo: reset to 0 on a non-empty reply, and an empty reply only
	// triggers a new request while it is at most 1, so one retry is made.
	private int getProudtCount = 0;
	// Retry counter for the program update request in mHandler case 5; it is incremented after
	// every reply and reset to 0 when a reply is processed.
	private int getProgramCount = 0;
	
	// Newest command id known for the current sku; cached in preferences under sku + "MCActionID"
	// and sent as maxid so the server returns only newer changes.
	String mianMCActionID = "";
	/* 其他变量 */
	public boolean isoneBlue = true;
	// isOFFBlue is true after the user disconnects or closes the chair, and while it is true
	// getState will not request the sku again; isoneBlue (above) lets HouseholdConnectBlue
	// auto-scan only when true, and connect_yes clears it.
	public boolean isOFFBlue = false;
	// When true, Visible_error also marks the scan step as failed; it is set true by every reset
	// and cleared when message 40 arrives.
	public boolean isScanStase = true;
	// isSaoClickStse records that the QR-code path was chosen, and the connect button clears it.
	public boolean isInitStase = true, isSaoClickStse = false;
	private Button link_sao;
	private TextView found_end_title;
	// AutoProgram entries for the current sku, sorted before use; mhandler case 10 indexes it with
	// the chair's one-based auto program number.
	private ArrayList<MainBoardInstructioEntiy> autoprogrames = null;
	private HashMap<String, String> activityNames = null;
	// Set by the reload button; when true, message 22 re-evaluates the commercial flag and
	// re-requests the price before refetching programs.
	private boolean data_error = false;
	// Connect-button toggle: true means the next click starts a household connection, false means
	// the next click cancels the one in progress.
	private boolean click_connectBlue = true;
	/**===================推荐程序变量===================*/
	private ListView recommended_lv;
	private Th_addAutoProgramAdapter recommendedAdapter;
	// Backing list of the recommended-program adapter; init_Sussus clears it and nulls it so a new
	// chair starts empty.
	private ArrayList<MainBoardInstructioEntiy> recommendedDate;
	/*绑定服务连接*/
	private ServiceConnection mConnection = new ServiceConnection() {
		// Runs on the main thread after onCreate returns, so the UtilTools built here replaces the
		// empty one from onCreate and carries the stored credentials and the live Messenger.
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			mService = new Messenger(service);
			mBound = true;
			utilTools = new UtilTools(sharedPreferences.getString("user_name",
					""), sharedPreferences.getString("user_pass", ""), context,
					session, mBound, mService, toManualActivityLinkMessenger);
			// Requests code 16 as soon as the channel exists, using the same helper that later
			// polls status in onResume and connect_yes.
			utilTools.seedMessage(mBound, mService,
					toManualActivityLinkMessenger, null, 16, 0);
			
			// Second helper bound to the same service channel; it is created here but not read
			// elsewhere in this activity.
			runProgramUtil=new UtilTools(mBound, mService, toManualActivityLinkMessenger, context, null);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Called only when the service process goes away; clearing mBound makes the guarded
			// sends skip instead of using a dead Messenger.
			mService = null;
			mBound = false;
		}
	};

	/**
	 * 处理蓝牙服务回传的消息
	 */
	public class IncomingHandler extends Handler {
		/**
		 * Dispatches service replies by msg.what; the payload type depends on the code: byte
		 * arrays for 14 and 10, a device list for 40, a string for 37 and 20.
		 */
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Status bytes here feed only the one-shot log in getStateBt; the running time and sku
			// come from case 10.
			case 14:
				byte[] state_mybytes = (byte[]) msg.obj;
				if (state_mybytes != null && state_mybytes.length > 0) {
					getStateBt(state_mybytes);
				}
				break;
			/********** 运行时间 **********/
			case 5:
				break;
			// 查找搜索到了，就去更新ui
			case 40:
				System.out.println("jirnu通过白名单比对完的标识跟蓝牙对象集合");
				// The scan finished: obj is the device list the service kept after its own
				// filtering; the branches below pick error, direct connect, wait, or a picker
				// dialog by list size.
				isScanStase = false;
				link_progress_scan.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				final List<BluetoothDevice> discoveredDevices = (List<BluetoothDevice>) msg.obj;
				// An empty but non-null list is the only failure case; a null list falls through
				// to the third branch and simply moves the UI to the connecting step.
				if (discoveredDevices != null && discoveredDevices.size() <= 0) {// 未搜索到任何设备
					// Error 40002 records the collected search trace with device, network, root
					// and app version, and Th_Dao either stores or uploads it.
					ErrorLog log_Search = new ErrorLog();
					log_Search.LogCode = "40002";
					log_Search.OS = "Android";
					log_Search.UserID = session.user.getUID();
					log_Search.ULogin = session.user.getULogin();
					log_Search.Device = UtilTools.printDeviceInf();
					log_Search.Network = NetWorkUtil
							.getCurrentNetworkType(context);
					log_Search.LogInfo = session.Search_Error.toString();
					System.out.println(session.Search_Error.toString());
					if (UtilTools.isRoot()) {
						log_Search.IsRoot = "Y";
					} else {
						log_Search.IsRoot = "N";
					}
					log_Search.AppVersion = UtilTools.getVersionName(context);
					Th_Dao.AddErrorLogOrUploadLog(context, log_Search);
					/* 清除记录 */
					session.Search_Error = null;
					// A fresh buffer makes the next error log contain only the trace of the next
					// attempt.
					session.Search_Error = new StringBuffer();
					link_scan_iv.setImageResource(R.drawable.link_failure_state);
					Visible_error();
					
					String msgtext ="<font color=#3e3e3e>这有可能由于以下原因造成："
							+"</font><ul><li>&nbsp;<font color=#868586>可能您的按摩椅是商用按摩椅<font></li>"
							+"<li>&nbsp;<font color=#868586>如果不是可尝试点击重新连接<font></li></ul>";
					// MyTagHandler is passed so ul and li tags, when the parser hands them to it,
					// are shown as indented bullet lines.
					tishi.setText(Html.fromHtml(msgtext, null,
							new MyTagHandler()));
					
					UtilTools.showToast2(context, "请用扫一扫功能扫描进入");
					
				} else if (discoveredDevices != null
						&& discoveredDevices.size() == 1) {
					// Exactly one device: the UI jumps to the connect step and the address is sent
					// to the service without asking the user.
					link_scan_iv.setImageResource(R.drawable.link_successful_state);
					link_progress_connect.setVisibility(View.VISIBLE);
					session.isConnectStase=true;
					VISIBLE(link_blue_connectLinear);
					BluetoothDevice bluetoothDevice = discoveredDevices.get(0);
					try {
						session.isCommercialPublic=false;
						session.setDeviece(bluetoothDevice);
						if (mBound) {
							// Connect request: what 20, device address in obj, arg1 = 1, and
							// replyTo set so the outcome arrives here as message 20, 37 or 17.
							Message link_msg = Message.obtain(null, 20, 0, 0);
							link_msg.obj = bluetoothDevice.getAddress();
							link_msg.replyTo = toManualActivityLinkMessenger;
							link_msg.arg1 = 1;
							mService.send(link_msg);
							session.setDeviece(bluetoothDevice);
						}
					} catch (Exception e) {
						// Message 2 carries no obj, so mHandler only stops the progress dialog and
						// checks for an app update; the reload bar stays hidden.
						mHandler.sendMessage(Message.obtain(mHandler, 2));
						e.printStackTrace();
					}

				} else if (discoveredDevices == null
						|| discoveredDevices.size() == 0) {// 没有设备列表时直接进入连接状态
					link_scan_iv.setImageResource(R.drawable.link_successful_state);
					link_progress_connect.setVisibility(View.VISIBLE);
					session.isConnectStase=true;
					VISIBLE(link_blue_connectLinear);
				} else if (discoveredDevices != null
						&& discoveredDevices.size() > 1) {// 有多个设备需要用户去选择
					// Several chairs found: a non-cancelable list dialog forces a choice, and the
					// chosen device is connected the same way as the single-device branch.
					try {
						AlertDialog.Builder bg = new AlertDialog.Builder(
								context, AlertDialog.THEME_HOLO_LIGHT);
						View bluetoothlist_layout = getLayoutInflater().inflate(
										R.layout.bluetoothlist_layout, null);
						// Scales the inflated layout with the same AbViewUtil call used on the
						// main layout, so the dialog matches the screen scaling.
						AbViewUtil.scaleContentView((RelativeLayout)bluetoothlist_layout.findViewById(R.id.linkRe));
						ListView bluetoothList = (ListView) bluetoothlist_layout
								.findViewById(R.id.BluetoothList_dialog);
						bg.setView(bluetoothlist_layout);
						th_BluetoothAdapter th_BluetoothAdapter = new th_BluetoothAdapter(
								context, discoveredDevices);
						bluetoothList.setAdapter(th_BluetoothAdapter);
						bluetoothList
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									@SuppressLint("NewApi")
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										// discoveredDevices is final so this listener can read it
										// after handleMessage has returned.
										BluetoothDevice bluetoothDevice = discoveredDevices
												.get(position);
										// 连接选中的蓝牙设备
										try {
											session.isConnectStase=true;
											link_scan_iv.setImageResource(R.drawable.link_successful_state);
											link_progress_connect.setVisibility(View.VISIBLE);
											VISIBLE(link_blue_connectLinear);
											session.isCommercialPublic=false;
											session.setDeviece(bluetoothDevice);
											if (mBound) {
												Message link_msg = Message
														.obtain(null, 20, 0, 0);
												link_msg.obj = bluetoothDevice
														.getAddress();
												link_msg.replyTo = toManualActivityLinkMessenger;
												link_msg.arg1 = 1;
												mService.send(link_msg);
												session.setDeviece(bluetoothDevice);
												create_mulis.dismiss();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

						// Not cancelable: the only exits are picking a device or message 17
						// dismissing it.
						bg.setCancelable(false);
						create_mulis = bg.create();
						create_mulis.show();

					} catch (Exception e) {
						e.printStackTrace();
						UtilTools.showToast2(context, "请重新连接");
					}
				}
				break;
			/*
			 * 主板回传的运行时间状态
			 */
			case 10:
				try {
					byte[] data1 = (byte[]) msg.obj;
					if (data1 != null && data1.length > 0) {
						// Frame bytes 13 and 14 are minutes and seconds; bytes are signed, so
						// values above 127 read negative. Example: 5 and 30 give "5:30" and
						// session.time 330.
						int fenz = data1[13];
						int miao = data1[14];
						// A negative minute count is treated as stopped, so "0:0" and 0 are stored
						// instead of a negative time.
						if(fenz<0){// 分钟数为负时按0处理
							time="0:0";
							session.time=0;
						}else{
							time = fenz + ":" + miao;
							session.time = fenz * 60 + miao;
						}
						// "0:0" is the stopped state; anything else means a program is running,
						// and the label shows its name only when connected and session.CxName is
						// set.
						if (!time.equals("0:0")) {// 正在运行
							isRead=false;
							boolean timeout = session.isTimeout;
							if (timeout&& !UtilTools.isBlankString(session.CxName)) {
								isRead = false;
								isConnection.setText(new StringBuilder(session.CxName)
										.append(" ").append(time));
								// The listener is replaced on every frame; a tap looks up the
								// running program by sku and name and opens it with the stored
								// price and commercial flag.
								isConnection_linear.setOnClickListener(new OnClickListener() {
									@Override
										public void onClick(View v) {
										ArrayList<MainBoardInstructioEntiy> queryCNameProgram = Th_Dao
												.queryCNameProgram(context,
														new String[] {
																session.sku,
																session.CxName });
										if (queryCNameProgram!=null && queryCNameProgram.size()>0) {
											utilTools.jump(queryCNameProgram.get(0),sharedPreferences.getString("BPice", "-1"),
													sharedPreferences.getBoolean("isCommercialPublic", false), "", session);
										}

									}
								});
								
							} else {
								session.CxName="";
								isConnection.setText("没有正在运行的程序");
							}
							boolean isTimeout = session.isTimeout;
							session.isOFF=true;
							// is2 latches once: the first running frame sets session.isSupply and
							// sends one extra code 16 request.
							if (!is2) {
								is2 = true;
								session.isSupply=true;
								utilTools.seedMessage(mBound, mService,
										toManualActivityLinkMessenger, null,
										16, 0);
							}
						} else {
							session.CxName="";
							// isRead makes the recommended list refresh once per change to the
							// stopped state instead of on every frame.
							if(recommendedAdapter!=null && !isRead){
								isRead=true;
								recommendedAdapter.notifyDataSetChanged();
							}
							isConnection.setText("没有正在运行的程序");
							boolean isTimeout = session.isTimeout;
							session.isOFF=false;
							// The code 16 request is skipped only when is is false and
							// session.autoisOFF is true; otherwise each stopped frame sends it
							// again.
							if (!is
									&& session.autoisOFF) {

							} else {
								utilTools.seedMessage(mBound, mService,
										toManualActivityLinkMessenger, null,
										16, 0);
							}
						}
						// Runs after the time fields are updated, so getState and the messages it
						// posts see the current time string.
						getState(data1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			/** 蓝牙断开 **/
			case 18:
				// Disconnect notice only logs; the UI reset for a lost link happens in
				// Bluetoth_DisconnectReceiver.
				System.out.println("收到蓝牙断开"+session.isConnectStase);
				break;
				
			/** 搜索完成,开始连接 **/
			case 19:
				// Search finished without a device list: mark the scan step done and show the
				// connect step while the service connects.
				link_progress_scan.setVisibility(View.GONE);
				link_scan_iv.setImageResource(R.drawable.link_successful_state);
				link_progress_connect.setVisibility(View.VISIBLE);
				session.isConnectStase=true;
				VISIBLE(link_blue_connectLinear);
				break;
			/********************************************************/	
			/** 搜索连接异常 **/
			case 21:
				Visible_error();
				break;
			/*
			 * 错误抛出
			 */
			case 37:
				// Connection failure: error 40003 is logged and the trace buffer reset; the screen
				// only switches to the failure layout if the chair was not already connected.
				ErrorLog log = new ErrorLog();
				log.LogCode="40003";
				log.OS="Android";
				log.UserID=session.user.getUID();
				log.ULogin=session.user.getULogin();
				log.Device=UtilTools.printDeviceInf();
				log.Network=NetWorkUtil.getCurrentNetworkType(context);
				log.LogInfo=session.Search_Error.toString();
				System.out.println(session.Search_Error.toString());
				if(UtilTools.isRoot()){
					log.IsRoot="Y";	
				}else{
					log.IsRoot="N";
				}
				log.AppVersion=UtilTools.getVersionName(context);
				Th_Dao.AddErrorLogOrUploadLog(context, log);
				session.Search_Error=null;
				session.Search_Error=new StringBuffer();
				if (!session.isTimeout) {
					link_blue_connect_bt.setEnabled(true);
					String error = (String) msg.obj;
					// A non-null obj string adds a second likely cause to the hint; without it
					// only the power hint is shown.
					if (error != null) {
						String  msgtext ="<font color=#3e3e3e>这有可能由于以下原因造成："
								+"</font><ul><li>&nbsp;<font color=#868586>按摩椅电源未开</font></li>"
										+"<li>&nbsp;<font color=#868586>当前无网络</font></li></ul>";
						tishi.setText(Html.fromHtml(msgtext, null,
								new MyTagHandler()));
					} else {
						String  msgtext ="<font color=#3e3e3e>这有可能由于以下原因造成："
								+"</font><ul><li>&nbsp;<font color=#868586>按摩椅电源未开</font></li></ul>";
						tishi.setText(Html.fromHtml(msgtext, null,
								new MyTagHandler()));
					}
					click_connectBlue = true;
					link_scan_iv.setImageResource(R.drawable.link_failure_state);
					link_progress_scan.setVisibility(View.GONE);
					link_blue_connect_bt.setText("连接");
					tishi.setVisibility(View.VISIBLE);
					Visible_error();
				}
				break;
				/**************************************/
			/**
			 * 中断完成
			 */
			case 17:
				// Message 17 answers the cancel request (what 44): the picker is closed, the
				// button re-enabled, and the screen reset without restarting the household scan.
				if (create_mulis != null) {
					create_mulis.dismiss();
				}
				System.out.println("进入中断完成");
				link_blue_connect_bt.setEnabled(true);
				click_connectBlue=true;
				link_blue_connect_bt.setText("连接");
				// isConnectStase is true here when the cancel came from the connect button, so
				// SKip_init_Sussus resets the steps to the idle state.
				if(session.isConnectStase){
					SKip_init_Sussus();
				}
				
				break;

			/*
			 * 连接成功
			 */
			case 20:
				// Connected: clearing isConnectStase stops later error handlers from marking the
				// connect step failed, and connect_yes switches to the connected layout.
				session.isConnectStase=false;
				connect_yes();
				data_error = false;
				// After a QR scan the reply obj is the chair's address; it is stored in
				// session.MAC and its price is requested, with the reply going to mhandler case 6.
				if(session.isSao){
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("isCommercialPublic", true);
					edit.commit();
					//扫商用获取到地址的时候就开始请求价格
					session.MAC=(String) msg.obj;
					Map<String, String> jsonMap = new HashMap<String, String>();
					// The address is trimmed and CR/LF removed before it is sent as the Mac value.
					jsonMap.put("Mac", session.MAC.trim().replace("\r\n", ""));
					jsonMap.put("SessionID", session.user.getSessionID());
					Gson gs = new Gson();
					String jsonpice_type = gs.toJson(jsonMap);
					final String url_pice_type = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetMacPrice";
					UtilTools.post(context, url_pice_type, jsonpice_type,
							mhandler, 6);
				}
				if(!session.isSao){
					SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("isCommercialPublic", false);
					edit.commit();
				}
				
				// The score request runs for every connection; mhandler case 8 stores the reply in
				// session.score.
				Gson gs = new Gson();
				Map<String, String> jsonObject = new HashMap<String, String>();
				jsonObject.clear();
				jsonObject.put("SessionID", session.user.getSessionID());
				String jsondic = gs.toJson(jsonObject);
				final String getCoreByPointValueURL = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetCoreByPointValue";
				UtilTools.post(context, getCoreByPointValueURL, jsondic,mhandler, 8);

				System.out.println("link---连接成功");
				session.click_shao=false;
				UtilTools.showToast2(context, "连接成功");
				// session.isTimeout acts as the connected flag for the rest of this screen: menus,
				// onResume, getInstructions and error handling all test it.
				session.isTimeout = true;
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	// Order matters: session and preferences must exist before the user is restored, and
	// connect_susslyout must be found before initView, whose init_Sussus call hides it.
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle arg0) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.control);
		Th_Application.getInstance().addActivity(this);
		AbViewUtil.scaleContentView((RelativeLayout) this.findViewById(R.id.control_Rlaout));
		context = this;
		control_Rlaout = (RelativeLayout) findViewById(R.id.control_Rlaout);
		session = (Th_Application) getApplication();
		// A saved user in the instance bundle wins; otherwise the object saved by
		// onSaveInstanceState through UtilTools.saveObject is read back.
		if (arg0 != null) {// 如果上下文保存就直接获取
			User user = (User) arg0.getSerializable("user");
			session.user = user;
		}
		
		sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);// 取得私有类型的操作类，而非全局的权限
		if (session.user == null) {
			User user = UtilTools.getObject(null);// 读取保存的用户对象
			session.user = user;
		}

		// Receivers are registered before binding so a broadcast sent while the service starts is
		// not missed by this screen.
		blueDisReceiver = new Bluetoth_DisconnectReceiver();
		registerReceiver(blueDisReceiver, new IntentFilter("com.th.Bluetoth_DisconnectReceiver"));
		IntentFilter Flickingfilter = new IntentFilter("th.com.FlickingAReceiver");
		flickingAReceiver = new FlickingAReceiver();
		registerReceiver(flickingAReceiver, Flickingfilter);
		clareAReceiver = new ClareAReceiver();
		registerReceiver(clareAReceiver, new IntentFilter("th.com.CLear"));

		// UpdateManager is created once here; the network handlers call checkApkUpdate after each
		// sync outcome.
		updateManager = new UpdateManager(context, false, session);
		
		try {
			editor = sharedPreferences.edit();
			editor.putString("UID", session.user.getUID());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Bound through the application context, and onDestroy unbinds through the same context,
		// which Android requires for the unbind to match.
		getApplicationContext()
		.bindService(new Intent(this, BluetoothClientService.class),
				mConnection, Context.BIND_AUTO_CREATE);
		// Shares the application-wide bitmap cache, so icons cached during a sync stay available
		// to other screens.
		mMemoryCache = Th_Application.mMemoryCache;
		utilTools = new UtilTools();
		editor = sharedPreferences.edit();
		try {
			editor.putString("UID", session.user.getUID());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		/**********************************推荐程序初始化***********************************/
		connect_susslyout = (LinearLayout) findViewById(R.id.Flipperlyout);
		// connect_susslyout is the connected panel holding the recommended programs; it is visible
		// only while session.isTimeout is true.
		recommended_lv = (ListView) findViewById(R.id.recommended_lv);
		
		LinearLayout more_program = (LinearLayout) findViewById(R.id.more_program);
		more_program.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context,Th_addProgramActivity.class));
			}
		});
		/****************************************************************************/
		bluetoothlistener = new BluetoothStateListener();
		
		// Stored for the "设置" dialogs, which register bluetoothlistener with it on demand.
		filter = new IntentFilter("com.blue.open.state");
		initView();
		super.onCreate(arg0);
	}

	// Loads the current sku's AutoProgram rows tagged "main", stamps each with the stored price
	// ("-1" when none is known) and its icon bitmap, then builds the list adapter.
	public void ShowRecommendedDate() {
		connect_susslyout.setVisibility(View.VISIBLE);
		recommendedDate = Th_Dao.queryAddHomeProgram(
				context, null, new StringBuilder("'AutoProgram'")
						.toString(),new String[] { session.sku },
				"main");
		if (recommendedDate != null && recommendedDate.size() > 0) {
			String BCost = sharedPreferences.getString("BPice", "-1");
			for (int j = recommendedDate.size() - 1; j >= 0; j--) {
				MainBoardInstructioEntiy mainBoardInstructioEntiy = recommendedDate.get(j);
				mainBoardInstructioEntiy.BCost = BCost;
				// Icon holds the path saved during the program sync; ".png" is appended to form
				// the file that is read.
				String iconurl = new StringBuilder(String.valueOf(mainBoardInstructioEntiy.Icon)).append(".png").toString();
				
				Bitmap loacalBitmap = UtilTools.getLoacalBitmap(iconurl);
				mainBoardInstructioEntiy.bg_normal = loacalBitmap;
			}
			// The adapter receives the commercial flag and user id so it can price and label
			// entries; "main" tells it which screen it is on.
			recommendedAdapter = new Th_addAutoProgramAdapter(utilTools, context, recommendedDate, "0" ,null,
			/* 是否当前连接的是商用按摩椅 */
			sharedPreferences.getBoolean("isCommercialPublic", false),
			/* 获取当前用户的的id */
			session.user.getUID(),
			null,
			/* 传递当前界面的tag */
			"main",
			session,
			null);
			recommended_lv.setAdapter(recommendedAdapter);
		}
	}
	public LruCache<String,Bitmap> mMemoryCache = null;
	// Null keys or bitmaps are skipped because LruCache.put throws on either.
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}
	// Relies on mMemoryCache having been set in onCreate; a missing key returns null.
	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}
	// Panel visibility follows session.isTimeout so returning to this screen after a disconnect
	// does not show stale programs.
	@Override
	protected void onStart() {
		if (session.isTimeout) {
			connect_susslyout.setVisibility(View.VISIBLE);
		} else {
			connect_susslyout.setVisibility(View.GONE);
		}
		super.onStart();
	}

	// When connected, the list is refreshed and a status request is sent 300 ms later so the
	// running time and program name are current again.
	@Override
	protected void onResume() {
		System.out.println("link---连接成功"+session.isTimeout);
		if (session.isTimeout) {
			if (recommendedAdapter != null) {
				recommendedAdapter.notifyDataSetChanged();
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					utilTools.seedMessage(mBound, mService,
							toManualActivityLinkMessenger, null, 16, 0);
				}
			}, 300);
			// Restores the running program label from the session and the last time string, since
			// other screens may have changed the session.
			if (!UtilTools.isBlankString(session.CxName)) {
				isConnection.setText(new StringBuilder(session.CxName).append(" ")
						.append(time));
			}
			((View) Th_tabhostMian.imagesview.getParent()).setVisibility(View.VISIBLE);
			connect_susslyout.setVisibility(View.VISIBLE);
			boolean isOFF = session.isOFF;
		} else {
			connect_susslyout.setVisibility(View.GONE);
		}
		super.onResume();
	}

	// Finds the views and wires the reload button, the top-right menu, the scan button, the hint
	// overlay and the connect button, then starts the initial reset.
	@SuppressLint("NewApi")
	public void initView() {
		// ~常量和变量
		found_end_title = (TextView) findViewById(R.id.found_end_title);
		isConnection = (TextView) findViewById(R.id.isConnection);
		isConnection_linear = (LinearLayout) findViewById(R.id.isConnection_linear);
		erroLiner = (LinearLayout) findViewById(R.id.erroLiner);
		reload_the = (ImageView) findViewById(R.id.reload_the);
		// Reload reruns the sync by posting message 22 with the last sku; data_error makes that
		// pass also recheck the commercial price.
		reload_the.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				data_error = true;
				mHandler.sendMessage(Message.obtain(mHandler, 22, skuString));
			}
		});
		control_my_add = (ImageView) findViewById(R.id.control_my_add);
		control_my_add.setOnClickListener(new OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// A fresh popup is built each time: connected commercial chairs offer scan,
				// connected household chairs offer connect, disconnected offers both, and
				// connected adds close.
				titlePopup = new TitlePopup(context, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				
				if (session.isTimeout) {
					boolean isCommercialPublic = sharedPreferences
							.getBoolean("isCommercialPublic", false);
					if (isCommercialPublic) {
						titlePopup.addAction(new ActionItem(context,
								"扫一扫", R.drawable.link_check));
					} else {
						titlePopup.addAction(new ActionItem(context,
								"连接", R.drawable.link_relink));
					}
				} else {
					titlePopup.addAction(new ActionItem(context,
							"连接", R.drawable.link_relink));
					titlePopup.addAction(new ActionItem(context,
							"扫一扫", R.drawable.link_check));
				}
				if(session.isTimeout){
					titlePopup.addAction(new ActionItem(context,
							"关闭按摩椅", R.drawable.th_auto_sotp));
				}
				// Every pick is first logged as a LogControlSet task point; the reply goes to
				// mHandler with what 20, which mHandler has no case for.
				titlePopup.setItemOnClickListener(new OnItemOnClickListener() {
					@Override
						public void onItemClick(ActionItem item, int position) {
						try {
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String date = sDateFormat.format(new Date());
							String url_task = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
							Gson gs_task = new Gson();
							Map<String, String> jsonObject = new HashMap<String, String>();
							jsonObject.put("userid", session.user.getUID());
							jsonObject.put("actioncode", "LogControlSet");
							jsonObject.put("actionstart", date);
							jsonObject.put("remark", "+");
							jsonObject.put("sessionID",
									session.user.getSessionID());
							String json_task = gs_task.toJson(jsonObject);
							UtilTools.post(context, url_task, json_task, mHandler, 20);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Message choice example: picking scan while connected and with
						// lastAutoProgram other than -1 warns that a running program will stop.
						String message = null;
						if (!item.mTitle.equals("关闭按摩椅")) {
							if (item.mTitle.equals("扫一扫")
									&& session.isTimeout) {
								if (lastAutoProgram != -1) {
									message = "您还在体验按摩程序<br/>重新扫描将停止本次服务<br/>是否继续扫描";
								} else {
									message = "重新扫描将停止本次服务<br/>是否继续扫描"; 
								}
							} else if (session.isTimeout) {
								message = "确定结束按摩重新搜索吗？";
							} else {
								message = "确定重新搜索吗？";
							}
						
						AlertDialog.Builder bg = new AlertDialog.Builder(Th_MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
						bg.setTitle("连接提示");
						bg.setMessage(Html.fromHtml(message));

						bg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming any menu action first marks the chair disconnected
								// and sends the stop instruction, so connect and scan both start
								// from an idle chair.
								session.isTimeout = false;
                                session.isSao=false;
                                // off_Value is resolved once: the first program with code "th_on"
                                // for the sku, else "1", and then reused by all later stop
                                // requests.
                                if(off_Value.equals("")){
									//查询关机指令
									ArrayList<MainBoardInstructioEntiy> offcodes = Th_Dao.queryCodeProgram(context, new String[]{session.sku,"th_on"});
									if( offcodes!=null  && offcodes.size()>0){
										off_Value= offcodes.get(0).MBInsValue;
									}else{
										off_Value="1";
									}
								}
								sendInstructions(off_Value);
                                
								session.isSao = false;
								// Reconnect: logs LogLink, clears the time, sets isOFFBlue so
								// getState stops requesting the sku, asks the service to drop the
								// link (what 2), then restarts the household flow.
								if (item.mTitle.equals("连接")) {
									session.click_shao = false;
									// 点击连接的时候就发起请求线程
									try {
										SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										String date = sDateFormat1.format(new Date());
										String url_task = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
										Gson gs_task = new Gson();
										Map<String, String> jsonObject = new HashMap<String, String>();
										jsonObject.put("userid", session.user.getUID());
										jsonObject.put("actioncode", "LogLink");
										jsonObject.put("actionstart", date);
										jsonObject.put("remark", "连接");
										jsonObject.put("sessionID",session.user.getSessionID());
										String json_task = gs_task.toJson(jsonObject);
										UtilTools.post(context, url_task,json_task, mHandler, 20);
									} catch (Exception e) {
										e.printStackTrace();
									}
									session.isSao = false;
									time="0:0";
									connect_susslyout.setVisibility(View.GONE);
									isOFFBlue = true;
									found_end_title.setText("");
									android.os.Message msg = android.os.Message.obtain(null, 2, 0, 0);
									try {
										mService.send(msg);
									} catch (Exception e) {
										e.printStackTrace();
									}
								
									init_Sussus(true);
								} else if (item.mTitle.equals("扫一扫")) {
									// click_shao marks the QR path so bluetoothlistener resumes it
									// by clicking link_sao after Bluetooth is switched on.
									session.click_shao = true;
									// 点击扫一扫的时候去发起请求
									try {
										SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										String date = sDateFormat1.format(new Date());
										String url_task = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
										Gson gs_task = new Gson();
										Map<String, String> jsonObject = new HashMap<String, String>();
										jsonObject.put("userid", session.user.getUID());
										jsonObject.put("actioncode", "LogScan");
										jsonObject.put("actionstart", date);
										jsonObject.put("remark", "扫一扫");
										jsonObject.put("sessionID",session.user.getSessionID());
										String json_task = gs_task.toJson(jsonObject);
										UtilTools.post(context, url_task,json_task, mHandler, 20);
									} catch (Exception e) {
										e.printStackTrace();
									}
									isSaoClickStse = true;
									editor.putString(
											"last_blue_connect_state", "sao");
									editor.commit();

									// After 500 ms, with Bluetooth on, the scanner opens, phone
									// discovery is cancelled and the service is told to drop the
									// old link; with it off, the enable dialog appears.
									mHandler.postDelayed(new Runnable() {
										@SuppressLint("NewApi")
										@Override
												public void run() {
													System.out.println(UtilTools
															.isBluetoothEnabled()
															+ "any");
													if (UtilTools.isBluetoothEnabled()) {
														link_progress_init
																.cancelLongPress();
														link_progress_init
																.setVisibility(View.GONE);
														isScanStase = true;
														link_init_iv
																.setImageResource(R.drawable.link_successful_state);
														Intent intent = new Intent(
																context,
																CaptureActivity.class);
														startActivity(intent);
													
														BluetoothAdapter
																.getDefaultAdapter()
																.cancelDiscovery();
														android.os.Message msg = android.os.Message.obtain(
																		null,
																		2, 0,
																		0);
														try {
															mService.send(msg);
														} catch (Exception e) {
															e.printStackTrace();
														}
													} else {
														AlertDialog.Builder bg = new AlertDialog.Builder(Th_MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
														bg.setTitle("蓝牙初始化");
														bg.setMessage("您需要开启蓝牙来连接您的按摩椅");
														// The receiver is registered before opening settings
														// so the state broadcast sent after the user toggles
														// Bluetooth reaches this screen.
														bg.setPositiveButton("设置", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,int which) {
																session.isSendBlueState = false;
																registerReceiver(bluetoothlistener, filter);
																Intent intent1 = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
																startActivity(intent1);
															}
														});
														bg.setNeutralButton("知道了",new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog,
																		int which) {
																	link_init_iv
																			.setImageResource(R.drawable.link_failure_state);
																	Visible_error();
																}
															});
														bg.setCancelable(false);
														final AlertDialog blue_init_create = bg.create();
														blue_init_create.show();

													}
												}
											}, 500);

								}
								// create4 is the dialog built just below; it is assigned before
								// the user can press this button.
								create4.cancel();
								}
							});

							bg.setNeutralButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											create4.cancel();
										}
									});
							bg.setCancelable(false);
							create4 = bg.create();
							create4.show();
							}else{
								// Close: logs LogShutDown and sends the stop instruction; one
								// second later it resends it if the chair still reports a running
								// time, then drops the link and resets the screen.
								AlertDialog.Builder bg = new AlertDialog.Builder(Th_MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
								bg.setTitle("关闭提示");
								bg.setMessage("确定关闭按摩椅吗？");
								bg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										session.isSao=false;
										session.isTimeout=false;
										try {
											SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
											String date = sDateFormat1.format(new Date());
											String url_task = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
											Gson gs_task = new Gson();
											Map<String, String> jsonObject = new HashMap<String, String>();
											jsonObject.put("userid", session.user.getUID());
											jsonObject.put("actioncode", "LogShutDown");
											jsonObject.put("actionstart", date);
											jsonObject.put("remark", "关闭按摩椅");
											jsonObject.put("sessionID",session.user.getSessionID());
											String json_task = gs_task.toJson(jsonObject);
											UtilTools.post(context, url_task,json_task, mHandler, 20);
										
										} catch (Exception e) {
											e.printStackTrace();
										}
										if(off_Value.equals("")){
											//查询关机指令
											ArrayList<MainBoardInstructioEntiy> offcodes = Th_Dao.queryCodeProgram(context, new String[]{session.sku,"th_on"});
											if( offcodes!=null  && offcodes.size()>0){
												off_Value= offcodes.get(0).MBInsValue;
											}else{
												off_Value="1";
											}
										}
										
                                       sendInstructions(off_Value);
										// The one-second delay gives the chair time to report its
										// state so the time check can tell whether the first stop
										// was taken.
										mHandler.postDelayed(new Runnable() {
											@Override
											public void run() {
												if(!time.equals("0:0")){
													if(off_Value.equals("")){
														ArrayList<MainBoardInstructioEntiy> offcodes = Th_Dao.queryCodeProgram(context, new String[]{session.sku,"th_on"});
														if( offcodes!=null  && offcodes.size()>0){
															off_Value= offcodes.get(0).MBInsValue;
														}else{
															off_Value="1";
														}
													}
													sendInstructions(off_Value);
												}
												android.os.Message msg = android.os.Message.obtain(null, 2,
														0, 0);
												try {
													mService.send(msg);
												} catch (Exception e) {
													e.printStackTrace();
												}
												time="0:0";
												connect_susslyout.setVisibility(View.GONE);
												isOFFBlue = true;
												found_end_title.setText("");
												init_Sussus(true);
												create4.cancel();
											}
										}, 1000);
									}
								});
								bg.setNeutralButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												create4.cancel();
											}
										});
								bg.setCancelable(false);
								create4 = bg.create();
								create4.show();
							}
					// Runs as soon as an item is picked, before any dialog answer, and stops the
					// Th_auto_program timers by removing their callbacks and clearing them.
					if (Th_auto_program.mainRunnable!=null) {
						if (Th_auto_program.longRundler != null) {
							Th_auto_program.handlerTimer.removeCallbacks(Th_auto_program.longRundler);
							Th_auto_program.longRundler= null;
						}
						if (Th_auto_program.areaRundler!= null) {
							Th_auto_program.handlerTimer.removeCallbacks(Th_auto_program.areaRundler);
							Th_auto_program.areaRundler= null;
						}
						Th_auto_program.handlerTimer.removeCallbacks(Th_auto_program.mainRunnable);
						Th_auto_program.mainRunnable = null;
					}
					}
				});
				titlePopup.show(v);
			}});
		link_rotate_bg = (RelativeLayout) findViewById(R.id.link_rotate_bg);
		link_connect_tit = (TextView) findViewById(R.id.link_connect_tit);
		headLayout = (RelativeLayout) findViewById(R.id.head);
		home_logo = (ImageView) findViewById(R.id.home_logo);
		
		link_sao = (Button) findViewById(R.id.link_sao);
		// Scan button: requires a network, hides the hint, records "sao" as the last method, logs
		// LogScan, and after 500 ms opens the scanner if Bluetooth is on.
		link_sao.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(UtilTools.hasNetwork(context)){
					System.out.println("control_Rlaout进入按下");
					editor.putBoolean("sao_is_prompt", true);
					editor.commit();
			
					sao_prompt_frame.setVisibility(View.GONE);
					isSaoClickStse = true;
					editor.putString("last_blue_connect_state","sao");
					editor.commit();
					try {
						SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String date = sDateFormat1.format(new Date());
						String url_task = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
						Gson gs_task = new Gson();
						Map<String, String> jsonObject = new HashMap<String, String>();
						jsonObject.put("userid", session.user.getUID());
						jsonObject.put("actioncode", "LogScan");
						jsonObject.put("actionstart", date);
						jsonObject.put("remark", "连接页面扫一扫");
						jsonObject.put("sessionID", session.user
								.getSessionID());
						String json_task = gs_task.toJson(jsonObject);
						UtilTools.post(context, url_task, json_task,
								mHandler, 20);
					} catch (Exception e) {
						e.printStackTrace();
					}
					session.click_shao = true;
					// The scanner result comes back as a "th.com.FlickingAReceiver" broadcast
					// handled by FlickingAReceiver.
					mHandler.postDelayed(new Runnable() {
						@SuppressLint("NewApi")
						@Override
						public void run() {
							System.out.println(UtilTools.isBluetoothEnabled()
									+ "any");
							if (UtilTools.isBluetoothEnabled()) {
								link_progress_init.cancelLongPress();
								link_progress_init.setVisibility(View.GONE);
								isScanStase = true;
								link_init_iv
										.setImageResource(R.drawable.link_successful_state);
								BluetoothAdapter.getDefaultAdapter()
										.cancelDiscovery();// 停止手机蓝牙搜索
								Intent intent = new Intent(context,
										CaptureActivity.class);
								startActivity(intent);
								
							} else {
								AlertDialog.Builder bg = new AlertDialog.Builder(Th_MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
								bg.setTitle("蓝牙初始化");
								bg.setMessage("您需要开启蓝牙来连接您的按摩椅");
								bg.setPositiveButton("设置",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												session.isSendBlueState = false;
												registerReceiver(
														bluetoothlistener,
														filter);
												Intent intent1 = new Intent(
														Settings.ACTION_BLUETOOTH_SETTINGS);
												startActivity(intent1);
											}
										});
								bg.setNeutralButton("知道了",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												link_init_iv
														.setImageResource(R.drawable.link_failure_state);
												Visible_error();
											}
										});
								bg.setCancelable(false);
								AlertDialog blue_init_create = bg.create();
								blue_init_create.show();

							}
						}
					}, 500);
				}else{
					UtilTools.showToast2(context, "您好，当前无网络");
				}
			}
		});
		link_blue_connect_bt = (Button) findViewById(R.id.link_blue_connect_bt);
		link_rotate_iv = (ImageView) findViewById(R.id.link_rotate);
		link_massage_chair = (ImageView) findViewById(R.id.link_massage_chair);
		// A linear interpolator keeps the loading ring turning at a steady speed instead of easing
		// at each cycle.
		link_rotate_animation = AnimationUtils.loadAnimation(context,R.anim.loading_rotate);
		LinearInterpolator link_rotate_Interpolator = new LinearInterpolator();
		link_rotate_animation.setInterpolator(link_rotate_Interpolator);
		link_rotate_iv.clearAnimation();
		tishi = (TextView) findViewById(R.id.tishi);
		// Default hint; the error handlers replace it with case-specific causes before showing the
		// failure layout.
		String msg="这有可能由于以下原因造成：" +
				"<ul>" +
				"<li>&nbsp;按摩椅电源未开</li>" +
				"<li>&nbsp;手机蓝牙没有打开</li>" +
				"</ul>";
		tishi.setText(Html.fromHtml(msg, null,
				new MyTagHandler()));
		
		// 初始化
		link_blue_initLinear = (LinearLayout) findViewById(R.id.link_blue_initLinear);
		link_init_iv = (ImageView) findViewById(R.id.link_init_iv);
		link_progress_init = (ProgressBar) findViewById(R.id.link_progress_init);

		// 查找
		link_blue_scanLinear = (LinearLayout) findViewById(R.id.link_blue_scanLinear);
		link_scan_iv = (ImageView) findViewById(R.id.link_scan_iv);
		link_progress_scan = (ProgressBar) findViewById(R.id.link_progress_scan);

		// 连接
		link_blue_connectLinear = (LinearLayout) findViewById(R.id.link_blue_connectLinear);
		link_progress_connect = (ProgressBar) findViewById(R.id.link_progress_connect);
		link_connect_iv = (ImageView) findViewById(R.id.link_connect_iv);
		/************************** 扫一扫提示框 ***************/
		boolean sao_is_prompt=sharedPreferences.getBoolean("sao_is_prompt", false);
		// The overlay shows until the user touches the screen, the connect button or the scan
		// button once; all of them set "sao_is_prompt".
		sao_prompt_frame = (FrameLayout) findViewById(R.id.saoTitleFrame);
		if(sao_is_prompt){
			sao_prompt_frame.setVisibility(View.GONE);
		}else{
			sao_prompt_frame.setVisibility(View.VISIBLE);
		}
		
		//点击获取焦点区域
		if(!sao_is_prompt){
			// Returns false so the touch still reaches the views below; the listener is only
			// attached while the hint has not yet been dismissed.
			control_Rlaout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() ==  MotionEvent.ACTION_DOWN ){
						System.out.println("control_Rlaout进入按下");
						editor.putBoolean("sao_is_prompt", true);
						editor.commit();
						sao_prompt_frame.setVisibility(View.GONE);
					}
					return false;
				}
			});
		}
		if(!sao_is_prompt){
			link_rotate_bg.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() ==  MotionEvent.ACTION_DOWN ){
						System.out.println("进入按下");
						editor.putBoolean("sao_is_prompt", true);
						editor.commit();
						sao_prompt_frame.setVisibility(View.GONE);
					}
					return false;
				}
			});
		}
		// Hides the step rows first; init_Sussus(true) then shows the init row and, 500 ms later,
		// runs HouseholdConnectBlue.
		hindd(link_blue_initLinear, link_blue_scanLinear,link_blue_connectLinear);
		init_Sussus(true);
		link_blue_connect_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick drops rapid repeats so one tap cannot both start and cancel a
				// connection.
				if (!UtilTools.isFastDoubleClick()) {
					editor.putBoolean("sao_is_prompt", true);
					editor.commit();
					sao_prompt_frame.setVisibility(View.GONE);

					session.isSao = false;
					isSaoClickStse = false;
					System.out.println("点击连接"+ click_connectBlue);
					// Start path: records "household" and sets isoneBlue, so the delayed
					// HouseholdConnectBlue from init_Sussus begins scanning automatically.
					if (click_connectBlue) {
						link_blue_connect_bt.setText("取消连接");
						link_blue_connect_bt.setTextColor(getResources().getColor(R.color.conncct_bt_textColor));
						editor.putString("last_blue_connect_state",
								"household");
						editor.commit();
						isoneBlue = true;
						init_Sussus(true);
						click_connectBlue = false;
					} else {
						System.out.println("进入连接");
						System.out.println(isScanStase + "搜索状态");
						// Cancel path: the button stays disabled until message 17;
						// SendSKIPConnectBlue runs after 1 s and sends what 44 after another 500
						// ms, so the request leaves about 1.5 s after the tap.
						link_blue_connect_bt.setEnabled(false);
						session.isConnectStase=true;
						mhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								SendSKIPConnectBlue();
							}
						}, 1000);
					}
				}

			}
		});
	}
	
	// Decides what a household connect does from the last saved method: nothing saved shows the
	// init step only, "household" with isoneBlue scans automatically, anything else waits idle.
	public void HouseholdConnectBlue() {
		session.isSao = false;
		String last_blue_connect_state = sharedPreferences.getString("last_blue_connect_state", "");
		hindd(link_blue_initLinear, link_blue_scanLinear,
				link_blue_connectLinear);
		// The button is reset to its start state first; when the automatic scan starts,
		// SendScanBlueTooth flips it to cancel.
		click_connectBlue = true;
		link_blue_connect_bt.setText("连接");
		link_blue_connect_bt.setTextColor(getResources().getColor(R.color.conncct_bt_textColor));
		// Blank means no method has been saved yet, so only the Bluetooth check runs and the user
		// must press connect.
		if (UtilTools.isBlankString(last_blue_connect_state)) {
			link_connect_tit.setText("云椅");
			VISIBLE(link_blue_initLinear);
			if (UtilTools.isBluetoothEnabled()) {
				link_progress_init.cancelLongPress();
				link_progress_init.setVisibility(View.GONE);
				isScanStase = true;
				link_init_iv.setImageResource(R.drawable.link_successful_state);
			} else {
				AlertDialog.Builder bg = new AlertDialog.Builder(Th_MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				bg.setTitle("蓝牙初始化");
				bg.setMessage("您需要开启蓝牙来连接您的按摩椅");
				bg.setPositiveButton("设置",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								session.isSendBlueState = false;
								registerReceiver(bluetoothlistener, filter);
								Intent intent1 = new Intent(
										Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivity(intent1);
							}
						});
				bg.setNeutralButton("知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								link_init_iv
										.setImageResource(R.drawable.link_failure_state);
								Visible_error();
							}
						});
				bg.setCancelable(false);
				AlertDialog blue_init_create = bg.create();
				blue_init_create.show();
			}
		} else {
			// Automatic scan: scan is locked, the ring spins, and after 500 ms the scan request is
			// sent if Bluetooth is on, else the enable dialog is shown.
			if ("household".equals(last_blue_connect_state)
					&& isoneBlue) {
				link_connect_tit.setText("连接中");
				link_sao.setEnabled(false);
				link_sao.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.link_sao_disable));
				VISIBLE(link_blue_initLinear);
				hindd(link_blue_connectLinear, tishi);
				link_rotate_iv.startAnimation(link_rotate_animation);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.out.println(UtilTools.isBluetoothEnabled()
								+ "any");
						if (UtilTools.isBluetoothEnabled()) {
							VISIBLE(link_blue_scanLinear);
							link_progress_init.cancelLongPress();
							link_progress_init.setVisibility(View.GONE);
							isScanStase = true;
							link_init_iv
									.setImageResource(R.drawable.link_successful_state);
							SendScanBlueTooth();
						} else {
							AlertDialog.Builder bg = new AlertDialog.Builder(
									Th_MainActivity.this,
									AlertDialog.THEME_HOLO_LIGHT);
							bg.setTitle("蓝牙初始化");
							bg.setMessage("您需要开启蓝牙来连接您的按摩椅");
							bg.setPositiveButton(
											"设置",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													session.isSendBlueState = false;
													registerReceiver(
															bluetoothlistener,
															filter);
													Intent intent1 = new Intent(
															Settings.ACTION_BLUETOOTH_SETTINGS);
													startActivity(intent1);
												}
											});
							bg.setNeutralButton("知道了",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													link_init_iv
															.setImageResource(R.drawable.link_failure_state);
													Visible_error();
												}
											});
							bg.setCancelable(false);
							AlertDialog blue_init_create = bg.create();
							blue_init_create.show();

						}
					}
				}, 500);
			} else {
				// Reached for "sao" or when isoneBlue is false: the init step is shown but no scan
				// starts, so a QR-code user is not scanned for household chairs.
				VISIBLE(link_blue_initLinear);
				link_connect_tit.setText("云椅");
				if (UtilTools.isBluetoothEnabled()) {
					link_progress_init.cancelLongPress();
					link_progress_init.setVisibility(View.GONE);
					isScanStase = true;
					link_init_iv
							.setImageResource(R.drawable.link_successful_state);
				} else {
					AlertDialog.Builder bg = new AlertDialog.Builder(Th_MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					bg.setTitle("蓝牙初始化");
					bg.setMessage("您需要开启蓝牙来连接您的按摩椅");
					bg.setPositiveButton("设置",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									session.isSendBlueState = false;
									registerReceiver(
											bluetoothlistener,
											filter);
									Intent intent1 = new Intent(
											Settings.ACTION_BLUETOOTH_SETTINGS);
									startActivity(intent1);
								}
							});
					bg.setNeutralButton("知道了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									link_init_iv
											.setImageResource(R.drawable.link_failure_state);
									Visible_error();
								}
							});
					bg.setCancelable(false);
					AlertDialog blue_init_create = bg
							.create();
					blue_init_create.show();

				}
			}

		}
	}
	

	
	// Switches to the failure layout: red header and ring, "重新连接" button, scan enabled, connected
	// panel hidden; each step is marked failed only if that stage was reached.
	public void Visible_error(){
		connect_susslyout.setVisibility(View.GONE);
		link_blue_connect_bt.setEnabled(true);
		link_sao.setEnabled(true);
		link_sao.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_selector_saoconnect));
		headLayout.setBackgroundColor(getResources().getColor(
				R.color.conncct_error_bg));
		VISIBLE(link_rotate_bg, link_blue_connect_bt);
		click_connectBlue = true;
		link_blue_connect_bt.setText("重新连接");
		link_blue_connect_bt.setTextColor(getResources().getColor(
				R.color.conncct_error_bg));
		link_blue_connect_bt
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.button_selector_linkconnecterror));
		link_progress_init.cancelLongPress();
		link_progress_init.setVisibility(View.GONE);
		link_progress_scan.setVisibility(View.GONE);
		link_connect_tit.setVisibility(View.VISIBLE);
		link_connect_tit.setText("连接失败");
		link_massage_chair.setVisibility(View.GONE);
		link_rotate_iv.clearAnimation();
		link_rotate_iv
				.setImageResource(R.drawable.link_connect_error);
		link_rotate_bg.setBackgroundColor(getResources().getColor(
				R.color.conncct_error_bg));
		VISIBLE(tishi);
		home_logo.setVisibility(View.GONE);
		link_sao.setVisibility(View.VISIBLE);
		((View) control_my_add.getParent()).setVisibility(View.GONE);
		// isScanStase is cleared once message 40 delivers a list, and isConnectStase is set when
		// connecting begins, so these flags choose which icons turn red.
		if (isScanStase) {
			link_progress_scan.setVisibility(View.GONE);
			link_scan_iv.setVisibility(View.VISIBLE);
			link_scan_iv
					.setImageResource(R.drawable.link_failure_state);
		}
		if(session.isConnectStase){
			link_progress_connect.setVisibility(View.GONE);
			link_connect_iv.setVisibility(View.VISIBLE);
			link_connect_iv.setImageResource(R.drawable.link_failure_state);
		}
	}
	// Resets the screen and session to the not-connected state; the flag also resets the scan
	// button and connect text, and schedules HouseholdConnectBlue after 500 ms.
	public void init_Sussus(boolean isOPenHouseholdConnect){
		System.out.println("进入init_Sussus");
		// Emptying the list before dropping it makes the adapter redraw blank, so the previous
		// chair's programs disappear at once.
		if(recommendedAdapter!=null && recommendedDate!=null){
			recommendedDate.clear();
			recommendedAdapter.notifyDataSetChanged();
			recommendedDate=null;
		}
		erroLiner.setVisibility(View.GONE);
		link_blue_connect_bt.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_selector_linkconnect));
		isScanStase = true;
		// FlickingAReceiver passes false to keep scan disabled and the button reading "取消连接" while
		// the QR connection runs.
		if (isOPenHouseholdConnect) {
			link_sao.setEnabled(true);
			link_sao.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_selector_saoconnect));
			control_Rlaout.setBackgroundDrawable(null);
		}
	
		if(Th_tabhostMian.imagesview!=null)	{
			((View) Th_tabhostMian.imagesview.getParent()).setVisibility(View.GONE);
		}
		isInitStase = true;
		// Clearing session.sku and session.isTimeout makes the rest of the app treat the chair as
		// unknown and disconnected.
		session.sku = "";
		isTimeout = false;
		session.isTimeout = false;
		isOFFBlue = false;
		connect_susslyout.setVisibility(View.GONE);
		VISIBLE(link_blue_initLinear, link_rotate_bg, link_blue_connect_bt);
		hindd(found_end_title, tishi, link_blue_scanLinear,
				link_blue_connectLinear);
		link_scan_iv.setImageBitmap(null);
		link_connect_iv.setImageBitmap(null);
		// The init spinner is shown only while Bluetooth is off; with it on, the step waits for
		// the next check to mark it done.
		if (!UtilTools.isBluetoothEnabled()) {
			link_init_iv.setImageBitmap(null);
			link_progress_init.setVisibility(View.VISIBLE);
		}
		link_massage_chair.setVisibility(View.VISIBLE);
		link_rotate_iv
				.setImageResource(R.drawable.link_circle);
		link_rotate_bg.setBackgroundColor(getResources().getColor(
				R.color.blue));
		link_connect_tit.setVisibility(View.VISIBLE);
		if (isOPenHouseholdConnect) {
			link_blue_connect_bt.setText("连接");
			link_blue_connect_bt.setTextColor(getResources().getColor(
					R.color.conncct_bt_textColor));
		}

		headLayout.setBackgroundColor(getResources().getColor(
				R.color.blue));
		home_logo.setVisibility(View.GONE);
		link_sao.setVisibility(View.VISIBLE);
		((View) control_my_add.getParent()).setVisibility(View.GONE);
			if(isOPenHouseholdConnect){
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						HouseholdConnectBlue();
					}
				}, 500);
			}
		
	}
	
	// Lighter reset used after a cancel: same idle layout, but it keeps the recommended data, the
	// reload bar and the hint, stops the ring, and does not restart a scan.
	public void SKip_init_Sussus(){
		link_blue_connect_bt.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.button_selector_linkconnect));
		isScanStase = true;
			link_sao.setEnabled(true);
			link_sao.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_selector_saoconnect));
			control_Rlaout.setBackgroundDrawable(null);
		if(Th_tabhostMian.imagesview!=null)	{
			((View) Th_tabhostMian.imagesview.getParent()).setVisibility(View.GONE);
		}
		isInitStase = true;
		session.sku = "";
		isTimeout = false;
		session.isTimeout = false;
		isOFFBlue = false;
		connect_susslyout.setVisibility(View.GONE);
		VISIBLE(link_blue_initLinear, link_rotate_bg, link_blue_connect_bt);
		hindd(found_end_title,link_blue_scanLinear,link_blue_connectLinear);
		link_scan_iv.setImageBitmap(null);
		link_connect_iv.setImageBitmap(null);
		if (!UtilTools.isBluetoothEnabled()) {
			link_init_iv.setImageBitmap(null);
			link_progress_init.setVisibility(View.VISIBLE);
		}
		link_massage_chair.setVisibility(View.VISIBLE);
		link_rotate_iv
				.setImageResource(R.drawable.link_circle);
		link_rotate_bg.setBackgroundColor(getResources().getColor(
				R.color.blue));
		link_rotate_iv.clearAnimation();
		link_connect_tit.setVisibility(View.VISIBLE);
		link_connect_tit.setText("云椅");
		link_blue_connect_bt.setText("连接");
		headLayout.setBackgroundColor(getResources().getColor(
				R.color.blue));
		home_logo.setVisibility(View.GONE);
		link_sao.setVisibility(View.VISIBLE);
		((View) control_my_add.getParent()).setVisibility(View.GONE);
	}
	// Connected layout; the status request 300 ms later returns a frame whose sku triggers the
	// program sync.
	public void connect_yes(){
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				utilTools.seedMessage(mBound, mService,
						toManualActivityLinkMessenger, null, 16, 0);
			}
		}, 300);
		
		link_blue_connect_bt.setEnabled(true);
		click_connectBlue=true;
		// Clearing isSKU lets getState send the sku from the first frame of this connection.
		isSKU=false;
		link_progress_connect.setVisibility(View.GONE);
		isoneBlue=false;
		headLayout.setBackgroundColor(getResources().getColor(R.color.title_style_bgcolor));
		home_logo.setVisibility(View.VISIBLE);
		link_connect_tit.setVisibility(View.GONE);
		link_sao.setVisibility(View.GONE);
		link_rotate_iv.clearAnimation();
		hindd(tishi);
		((View) control_my_add.getParent()).setVisibility(View.VISIBLE);
		hindd(link_blue_initLinear,link_blue_scanLinear,link_blue_connectLinear,link_rotate_bg,link_blue_connect_bt);
		VISIBLE(found_end_title);
		connect_susslyout.setVisibility(View.VISIBLE);
		// 当前在首页标签时显示图片
		int currentTab = Th_tabhostMian.tabHost.getCurrentTab();
		// The image strip of the tab host is shown only when the home tab is selected.
		if(currentTab==0){
    	((View) Th_tabhostMian.imagesview.getParent()).setVisibility(View.VISIBLE);
		}
	}
	
	// Sets session.istiaoguo and, 500 ms later and only while bound, sends what 44 with arg1 1;
	// the service replies with message 17.
	public void SendSKIPConnectBlue() {
		session.istiaoguo = true;
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mBound) {
					Message msg = Message.obtain(null, 44, 0, 0);
					msg.replyTo = toManualActivityLinkMessenger;
					msg.arg1 = 1;
					try {
						mService.send(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 500);
	}

	// Hides only LinearLayout, RelativeLayout and TextView-based views; other types, such as
	// ImageView, are ignored.
	public void hindd(Object... objects) {
		for (Object object : objects) {
			if (object instanceof LinearLayout) {
				((LinearLayout) object).setVisibility(View.GONE);
			} else if (object instanceof RelativeLayout) {
				((RelativeLayout) object).setVisibility(View.GONE);
			} else if (object instanceof TextView) {
				((TextView) object).setVisibility(View.GONE);
			} else if (object instanceof Button) {
				((Button) object).setVisibility(View.GONE);
			}
		}
	}

	// Buttons are shown through the TextView branch because Button extends TextView; other view
	// types are ignored.
	public void VISIBLE(Object... objects) {
		for (Object object : objects) {
			if (object instanceof LinearLayout) {
				((LinearLayout) object).setVisibility(View.VISIBLE);
			} else if (object instanceof RelativeLayout) {
				((RelativeLayout) object).setVisibility(View.VISIBLE);
			} else if (object instanceof TextView) {
				((TextView) object).setVisibility(View.VISIBLE);
			}
		}
	}

	// Handles server replies and the program sync; parsing and database writes for cases 5 and 6
	// run on worker threads that report back to mhandler.
	private Handler mHandler = new Handler() {
		private String duibicontent;

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Integer obj = (Integer) msg.obj;
				break;
			// errorFlag 5 or 6 shows the reload bar and hides the connected panel; a null obj only
			// stops the dialog and checks for an update.
			case 2: {
				stopProgressDialog();
				updateManager.checkApkUpdate();
				Integer errorFlag = (Integer) msg.obj;
				if (errorFlag != null && (errorFlag == 5 || errorFlag == 6)) {
					erroLiner.setVisibility(View.VISIBLE);
					connect_susslyout.setVisibility(View.GONE);
					if (Th_tabhostMian.imagesview != null) {
						((View) Th_tabhostMian.imagesview.getParent()).setVisibility(View.GONE);
					}
				}
				break;
			}
			case 3: {
				stopProgressDialog();
				updateManager.checkApkUpdate();
				int errorFlag = (Integer) msg.obj;
				if (errorFlag == 5 || errorFlag == 6) {
					erroLiner.setVisibility(View.VISIBLE);
					connect_susslyout.setVisibility(View.GONE);
					if (Th_tabhostMian.imagesview != null) {
						((View) Th_tabhostMian.imagesview.getParent()).setVisibility(View.GONE);
					}
				}
				break;
			}
			// Reply to a log upload: Status "1" deletes the Logs.txt that getStateBt appends to
			// for this user.
			case 50:
				// 日志上传成功后删除本地日志文件
				String msglog = (String) msg.obj;
				if (!UtilTools.isBlankString(msglog)) {
					Gson gsons = new Gson();
					feedsendback feedsendback = gsons.fromJson(msglog,
							feedsendback.class);
					if (feedsendback.Status.equals("1")) {
						File dsaveFile = new File(
								"/data/data/com.th.th_kgc_remotecontrol/th_log_res"
										+ session.user.getUID() + "/Logs.txt");
						if (dsaveFile.exists()) {
							dsaveFile.delete();
						}
					}
				}
				break;

			// Starts the sync for a sku: stores it, requests the product name, then either asks
			// for updates newer than maxid (when the local table exists) or downloads everything.
			case 22: {// 开始信息通信
					// 获取了sku标识
				String skuS = (String) msg.obj;
				// skuString is the field the reload button posts back, so a reload repeats this
				// pass for the same chair.
				Th_MainActivity.this.skuString = skuS.trim();
				erroLiner.setVisibility(View.GONE);
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putString("sku", Th_MainActivity.this.skuString);
				edit.commit();
				session.sku = Th_MainActivity.this.skuString;
				// Only the reload path re-requests the price here; on a fresh connection the price
				// request already went out from IncomingHandler case 20.
				if (data_error) {
					if(session.isSao){
						SharedPreferences.Editor edit1 = sharedPreferences
								.edit();
						edit1.putBoolean("isCommercialPublic", true);
						edit1.commit();
					}
					if (session.isSao) {
						Map<String, String> jsonMap = new HashMap<String, String>();
						jsonMap.put("Mac", session.MAC.trim().replace("\r\n",
								""));
						jsonMap.put("SessionID", session.user.getSessionID());
						Gson gs_type = new Gson();
						String jsonpice_type = gs_type.toJson(jsonMap);
						final String url_pice_type = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetMacPrice";
						UtilTools.post(context, url_pice_type, jsonpice_type,
								mhandler, 6);
					}
					if(!session.isSao){
						 edit = sharedPreferences.edit();
						edit.putBoolean("isCommercialPublic", false);
						edit.commit();
					}
				}
				
				// 获取当前设备的Type
				Gson gs1 = new Gson();
				// Product info reply arrives as case 24 and only sets the title.
				Map<String, String> jsonObject1 = new HashMap<String, String>();
				jsonObject1.put("sn", Th_MainActivity.this.skuString);
				jsonObject1.put("sessionID", session.user.getSessionID());
				String json1 = gs1.toJson(jsonObject1);
				String GetProductInfourl = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetProductInfo";
				UtilTools.post(context, GetProductInfourl, json1,
						mHandler, 24);

				/************** 判断本地是否有数据库 **************/
				boolean data = Th_SQLiteOpenHelper.checkDataBase();
				// The first check covers the database file; the second whether main_program has
				// rows for this sku.
				if(data){
					/************** 首先判断本地有数据库,再查询有没当前按摩椅的表 **************/
					boolean handoneFlag_isEmpty = Th_Dao.tableSkuIsExist(context,"main_program",new String[] { session.sku });
					if (handoneFlag_isEmpty) {// 如果本地有当前的数据表
						// 查询数据库中最新的命令时间
						mianMCActionID = sharedPreferences.getString(Th_MainActivity.this.skuString+ "MCActionID", "");
						// 如果当前路径为空,就去数据库查询
						if (mianMCActionID.equals("")) {
							// The preference cache misses for a new install or a cleared cache, so
							// the newest id is read from the database once and saved for next
							// time.
							mianMCActionID = Th_Dao.queryMctionTime(context,new String[] { skuString });
							SharedPreferences.Editor editpram = sharedPreferences.edit();
							editpram.putString(Th_MainActivity.this.skuString+ "MCActionID", mianMCActionID);
							editpram.commit();
						}
						// 调接口判断是否要更新现有的程序
						startProgressDialog("正在为您更新按摩椅程序,请您稍等..");
						// The update reply comes back as case 5, which parses the changes on a
						// worker thread.
						final String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetControllerVersionByType?type=&sn="+ skuString;
						UpdateInstructioEnity updateInstructioEnity = new UpdateInstructioEnity();
						updateInstructioEnity.sessionID = session.user.getSessionID();
						updateInstructioEnity.maxid = mianMCActionID;
						Gson gs23 = new Gson();
						String jsondata = gs23.toJson(updateInstructioEnity);
						UtilTools.post(context, url, jsondata, mHandler, 5);
					} else {// 如果data路径下虽然有数据库，但没有当前按摩椅对应的程序命令表
						UtilTools.showToast2(context, skuString);
						connect_susslyout.setVisibility(View.GONE);
						// 请求该按摩椅的对应程序json
						startProgressDialog();
						String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetActiveProBySNs?dict=&sn="+ skuString;
						// The body is the session id wrapped in quotes, a JSON string; the full
						// program list returns as case 6.
						UtilTools.post(context, url,"\"" + session.user.getSessionID() + "\"", mHandler, 6);
					}
				}else{//本地没数据库
					System.out.print("本地没数据库");
					connect_susslyout.setVisibility(View.GONE);
					startProgressDialog();
					String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetActiveProBySNs?dict=&sn="+ skuString;
					UtilTools.post(context, url,"\"" + session.user.getSessionID() + "\"", mHandler, 6);
				}
				break;
			}

			// Shows the controller name from the first product entry; a parse error only prints a
			// stack trace.
			case 24:
				String ProductInfocontext = (String) msg.obj;
				System.out.print(ProductInfocontext);
				if (!UtilTools.isBlankString(ProductInfocontext)) {
					getProudtCount = 0;
					Gson gson = new Gson();
					Type type;
					try {
						type = new TypeToken<ArrayList<ProductEntiy>>() {
						}.getType();
						ArrayList<ProductEntiy> ProductEntiys = gson.fromJson(
								ProductInfocontext, type);
						if (ProductEntiys != null && ProductEntiys.size() > 0) {
							ProductEntiy pro = ProductEntiys.get(0);
							String ControllerName = pro.ControllerName;
							found_end_title.setText(ControllerName);
						}

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else {
					// Empty reply example: first, counter 1 allows one retry; second, counter 2
					// stops.
					getProudtCount++;
					if (getProudtCount <= 1) {
						Gson gs2 = new Gson();
						Map<String, String> jsonObject2 = new HashMap<String, String>();
						jsonObject2
								.put("sn", Th_MainActivity.this.skuString);
						jsonObject2
								.put("sessionID", session.user.getSessionID());
						String json2 = gs2.toJson(jsonObject2);
						String GetProductInfourl = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetProductInfo";
						UtilTools.post(context,GetProductInfourl, json2, mHandler,24);
					}
				}

				break;
			/**
			 * 映射主程序
			 */
			case 5:
				final String content = (String) msg.obj;
				if (UtilTools.isBlankString(content) && getProgramCount < 1) {
					final String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetControllerVersionByType?type=&sn="+ skuString;
					UpdateInstructioEnity updateInstructioEnity = new UpdateInstructioEnity();
					updateInstructioEnity.sessionID = session.user.getSessionID();
					updateInstructioEnity.maxid = mianMCActionID;
					Gson gs2 = new Gson();
					String jsondata = gs2.toJson(updateInstructioEnity);
					UtilTools.post(context, url, jsondata, mHandler, 5);
				} else {
					getProgramCount = 0;
					new Thread(new Runnable() {
						@Override
						public void run() {
							/**************************** 判断接口是否请求到内容 ****************************/
							if (UtilTools.isBlankString(content)
									|| "[]".equals(content)
									|| "[]\n".equals(content)) {
								// No changes on the server still ends in 18, which shows the panel
								// and recommended programs.
								mhandler.sendEmptyMessage(18);
							} else {
								Gson gson = new Gson();
								Type type;
								ArrayList<MainBoardInstructioEntiy> instructioEntiys = null;
								try {
									type = new TypeToken<ArrayList<MainBoardInstructioEntiy>>() {
									}.getType();
									instructioEntiys = gson.fromJson(content,type);
								} catch (Exception e) {
									e.printStackTrace();
									mhandler.sendEmptyMessage(18);
								}
								try {
									if (instructioEntiys != null && instructioEntiys.size() > 0) {
										// The first entry's MCActionID is saved as the new maxid
										// after all changes are applied.
										String time = instructioEntiys.get(0).MCActionID;
										System.out.println("对比更新内容time---"+ time);
										// 对比更新
										for (int i = instructioEntiys.size() - 1; i >= 0; i--) {
											// The loop runs backwards so removing a disuse entry
											// does not shift the entries still to visit.
											MainBoardInstructioEntiy info = instructioEntiys
													.get(i);
											// 被删除的程序
											if (info.DataStatus.equals("disuse")) {
												// A disuse entry is removed from both the chair's
												// table and the user's own list.
												int deleteProgram = Th_Dao.deleteProgram(context,"main_program", "mbid=? and CActionID=?",new String[] { session.sku,info.CActionID });
												int deleteProgramUser = Th_Dao.deleteProgram(context,"user_program", "uid=? and CActionID=?",new String[] { session.user.getUID(),info.CActionID });
												System.out.println(""+ deleteProgram + deleteProgramUser);
												instructioEntiys.remove(info);
											} else if (info.DataStatus.equals("update")) {
												// Icon carries encoded images separated by the
												// delimiter; each part is decoded to a bitmap and
												// name, saved under ICON, and the first and second
												// paths become Icon and IconPressed.
												String[] split = info.Icon.split("\\(B♀e♀t♂w\\)");
												if (split != null && split.length > 0) {
													String [] urls=new String[2];
													for (int j = 0; j < split.length; j++) {
														Object[] objects = UtilTools
																.stringtoBitmap2(split[j]);
														UtilTools.saveMyBitmap(
																(Bitmap) objects[0],
																(String) objects[1],
																"/data/data/com.th.th_kgc_remotecontrol/ICON/");
														urls[j]=(String) objects[1];
													}
													info.Icon = "/data/data/com.th.th_kgc_remotecontrol/ICON/"+urls[0];
													info.IconPressed = "/data/data/com.th.th_kgc_remotecontrol/ICON/"+urls[1];
													// 缓存命令图片
													addBitmapToMemoryCache(
															"/data/data/com.th.th_kgc_remotecontrol/"
																	+ session.sku
																	+ "_ICON/"
																	+ info.CActionID
																	+ "_0.png",
															UtilTools
																	.stringtoBitmap(split[0]));
												}
												// 将数据更新缓存
												info.mbid = session.sku;
												// The update is matched on mbid and CActionID, so
												// only this sku's row for that command changes.
												int updateProgram = Th_Dao.updateProgram(context,
														"main_program",null, "mbid=? and CActionID=?",
														new String[] { session.sku,info.CActionID },
														info);
												System.out.println(updateProgram);
												// AutoProgram and Program entries are also added to
												// the user's new-program tabs, so changed programs
												// appear there.
												if ("AutoProgram".equals(info.CActionTypeCode_Dict)) {
													Th_Dao.insertNewProgramTabInfo(context,session.user.getUID(),
															info.CActionID,"my_newProgram","AutoProgram",
															session.sku);
												} else if ("Program".equals(info.CActionTypeCode_Dict)) {
													Th_Dao.insertNewProgramTabInfo(context,session.user.getUID(),
															info.CActionID,"recommended","Program",
															session.sku);
												}
											} else {
												// Any other status is treated as new: icons are
												// saved the same way and the row is inserted instead
												// of updated.
												info.mbid = session.sku;
												// 加图标
												String[] split = info.Icon.split("\\(B♀e♀t♂w\\)");
												if (split != null && split.length > 0) {
													String [] urls=new String[2];
													for (int j = 0; j < split.length; j++) {
														Object[] objects = UtilTools.stringtoBitmap2(split[j]);
														UtilTools.saveMyBitmap((Bitmap) objects[0],(String) objects[1],"/data/data/com.th.th_kgc_remotecontrol/ICON/");
														urls[j]=(String) objects[1];
													}
													info.Icon = "/data/data/com.th.th_kgc_remotecontrol/ICON/"+urls[0];
													info.IconPressed ="/data/data/com.th.th_kgc_remotecontrol/ICON/"+urls[1];
													// 缓存命令图片
													addBitmapToMemoryCache("/data/data/com.th.th_kgc_remotecontrol/ICON/"+urls[0],
															UtilTools.stringtoBitmap(split[0]));
												}
												Th_Dao.insertInfo(context, info,"main_program",
														new String[] { session.sku });
												if ("AutoProgram".equals(info.CActionTypeCode_Dict)) {
													Th_Dao.insertNewProgramTabInfo(context,session.user.getUID(),
																info.CActionID,"my_newProgram","AutoProgram",
																session.sku);
												} else if ("Program".equals(info.CActionTypeCode_Dict)) {
													Th_Dao.insertNewProgramTabInfo(context,session.user.getUID() ,
																info.CActionID,"recommended","Program",
																session.sku);
												}
											}
										}
										// 最新的命令替换新的时间
										SharedPreferences.Editor edit = sharedPreferences.edit();
										// Saved under the sku key so the next update request asks
										// only for newer entries.
										edit.putString(Th_MainActivity.this.session.sku+ "MCActionID",
												time + "");
										edit.commit();
									} else {
										mhandler.sendEmptyMessage(18);
									}
								} catch (Exception e) {
									e.printStackTrace();
									System.out.println("下载异常---");
									mhandler.sendEmptyMessage(18);
								}
								mhandler.sendEmptyMessage(18);
							}
						}
					}).start();
				}
				getProgramCount++;
			break;
			/*
			 * 首次获取按摩椅程序并写入数据库
			 */
			case 6:
				// The reply is kept in a handler field because the worker thread reads it; the
				// field is reset to "" when the worker finishes.
				duibicontent = (String) msg.obj;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!UtilTools.isBlankString(duibicontent)) {
							try {
								Gson gson = new Gson();
								ArrayList<MainBoardInstructioEntiy> borards = null;
								try {
									Type type = new TypeToken<ArrayList<MainBoardInstructioEntiy>>() {
									}.getType();
									borards = gson.fromJson(duibicontent, type);
								} catch (Exception e) {
									// A parse error reports 4; the rest of this block then finds
									// borards null and posts 3 as well.
									mhandler.sendEmptyMessage(4);
									e.printStackTrace();
								}
								// The table is created before insertion so a first-time install
								// has somewhere to write.
								Th_Dao.createMBTab(context, "main_program");
								if (borards != null && borards.size() > 0) {
									for (int i = 0; i < borards.size(); i++) {
										borards.get(i).mbid = session.sku;
										System.out.println("---" + borards.get(i).CActionID);
										if (!UtilTools.isBlankString(borards.get(i).Icon)) {
											String[] split = borards.get(i).Icon.split("\\(B♀e♀t♂w\\)");
											if (split != null && split.length > 0) {
												String [] urls=new String[2];
												for (int j = 0; j < split.length; j++) {
													Object[] objects = UtilTools.stringtoBitmap2(split[j]);
													UtilTools.saveMyBitmap((Bitmap) objects[0],(String) objects[1],"/data/data/com.th.th_kgc_remotecontrol/ICON/");
													urls[j]=(String) objects[1];
												}
												borards.get(i).Icon = "/data/data/com.th.th_kgc_remotecontrol/ICON/"+urls[0];
												borards.get(i).IconPressed = "/data/data/com.th.th_kgc_remotecontrol/ICON/"+urls[1];
											}
										}
									}
									// Sorting happens before borards.get(0) is read, so the saved
									// maxid is the first entry after sorting.
									Collections.sort(borards);
									Th_Dao.insertInfos(context, borards, "main_program",
											new String[] { session.sku });
									Th_Dao.createUserProgramTab(context, "user_program");
									String time = borards.get(0).MCActionID;
									SharedPreferences.Editor edit = sharedPreferences.edit();
									edit.putString(skuString + "MCActionID", time);
									edit.commit();
								}
								// 3 tells mhandler the first download succeeded; a blank reply
								// posts 2 instead.
								mhandler.sendEmptyMessage(3);
							} catch (Exception e) {
								mhandler.sendEmptyMessage(4);
								e.printStackTrace();
							}
						} else {
							mhandler.sendEmptyMessage(2);
						}
						duibicontent = "";
						stopProgressDialog();
					}
				}).start();
				break;
			default:
				break;
			}
			// Every case falls through to the base handler after its own work.
			super.handleMessage(msg);
		}
	};

	// Follows up on sync results, prices, scores and the running auto program.
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// obj is an array of image name and bitmap; a non-null bitmap is saved under
			// activityImages.
			case 1:
				Object[] data = (Object[]) msg.obj;
				if (data != null && data.length > 0) {
					Bitmap bitmap = (Bitmap) data[1];
					String imagename = (String) data[0];
					if (bitmap != null) {
						UtilTools.saveMyBitmap(bitmap, imagename,
								"/data/data/com.th.th_kgc_remotecontrol/activityImages/");
					}
				}
				break;
			/* 判断是不是有权限用商用按摩椅 */
			case 6:
				// Price reply: any number that formats to "0" or "0.00" marks the chair as not
				// commercial; the formatted value is saved as BPice for the adapters.
				try {
					String picejson = (String) msg.obj;
					System.out.println(picejson + "--价格--");
					if (!UtilTools.isBlankString(picejson)) {
						stopProgressDialog();
						// "#.##" keeps at most two decimals and drops trailing zeros: "12.50"
						// gives "12.5", "0.001" gives "0".
						DecimalFormat df = new DecimalFormat("#.##");
						String pice = df.format(Double.parseDouble(picejson));
						SharedPreferences.Editor edit = sharedPreferences.edit();
						if (pice.equals("0.00") || pice.equals("0")) {
							session.isCommercialPublic = false;
							edit.putBoolean("isCommercialPublic", false);
						}
						edit.putString("BPice", pice);
						edit.commit();
					} else {
						// A blank reply stores "-1", the same default that ShowRecommendedDate
						// uses when no price is known.
						stopProgressDialog();
						UtilTools.showToast2(context, "获取失败");
						SharedPreferences.Editor edit = sharedPreferences.edit();
						edit.putString("BPice", "-1");
						edit.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// No program file on the server; the broadcast still announces the connection so
			// listeners refresh.
			case 2:
				stopProgressDialog();
				UtilTools.showToast2(context, "服务器上暂时还没对应的程序配置文件");
				updateManager.checkApkUpdate();// 检查手机更新
				sendBroadcast(new Intent("com.th.connectressuss"));
				break;
			// Update finished: shows the panel and recommended list, and after 500 ms sends the
			// stop instruction if the chair reports no running time.
			case 18:
				stopProgressDialog();
				if(Th_tabhostMian.imagesview!=null)	{
					((View) Th_tabhostMian.imagesview.getParent()).setVisibility(View.VISIBLE);
				}
		
				connect_susslyout.setVisibility(View.VISIBLE);
				erroLiner.setVisibility(View.GONE);
				mhandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (time.equals("0:0") || time.equals("")) {
							if (off_Value.equals("")) {
								ArrayList<MainBoardInstructioEntiy> offcodes = Th_Dao.queryCodeProgram(context, new String[] { session.sku, "th_on" });
								if (offcodes != null && offcodes.size() > 0) {
									off_Value = offcodes.get(0).MBInsValue;
								} else {
									off_Value = "1";
								}
							}
							sendInstructions(off_Value);
						}
					}
				}, 500);
				
				ShowRecommendedDate();
				sendBroadcast(new Intent("com.th.connectressuss"));
				
				updateManager.checkApkUpdate();
				break;
			/*
			 * 初始化,并映射主程序页面
			 */
			case 3:
			
				// First download done: same idle stop instruction, then case 10 re-resolves the
				// running auto program name from the new data.
				if (time.equals("0:0") || time.equals("")) {
					if (off_Value.equals("")) {
						// 查询关机指令
						ArrayList<MainBoardInstructioEntiy> offcodes = Th_Dao.queryCodeProgram(
								context, new String[] { session.sku, "th_on" });
						if (offcodes != null && offcodes.size()>0) {
							off_Value = offcodes.get(0).MBInsValue;
						} else {
							off_Value = "1";
						}
					}
					sendInstructions(off_Value);
				}
				mhandler.sendMessage(Message.obtain(mhandler, 10,
						lastAutoProgram));
				connect_susslyout.setVisibility(View.VISIBLE);

				stopProgressDialog();
				UtilTools.showToast2(context, "成功获取按摩程序");
				ShowRecommendedDate();
				updateManager.checkApkUpdate();
				String skus = sharedPreferences.getString("skus", "");
				if (skus.equals("")) {
					if (!skus.contains(session.sku)) {
						skus = new StringBuilder(skus).append(":").append(
								session.sku).toString();
					}
				}
				
				sendBroadcast(new Intent("com.th.connectressuss"));
				break;
			/* 初始化失败,或数据库保存失败 */
			case 4:
				stopProgressDialog();
				UtilTools.showToast2(context, "解析配置文件或写入配置文件出错啦..");
				updateManager.checkApkUpdate();// 检查手机更新
				sendBroadcast(new Intent("com.th.connectressuss"));
				break;
			// Score reply: minus signs are removed, so "-35" is stored as "35"; a blank reply
			// clears the score.
			case 8:
				String result = (String) msg.obj;
				if (!UtilTools.isBlankString(result)) {
					session.score = result.replace("-", "");
				} else {
					session.score = "";
				}
				System.out.println("result--" + result);
				break;
				// obj is the chair's auto program number, one-based; -1 means none. Example: 3
				// selects index 2 of the sorted list.
				case 10:
					try {
						Integer autoProgram = (Integer) msg.obj;
						// The database is queried while activityNames is null, so the list is
						// reloaded for each message.
						if (activityNames == null) {
							autoprogrames = Th_Dao.queryisMainProgram(context, new String[] {
									session.sku }, "'AutoProgram'");
						}
						if (autoprogrames != null && autoProgram != -1
								&& autoProgram - 1 < autoprogrames.size()) {
							Collections.sort(autoprogrames);
							MainBoardInstructioEntiy mainBoardInstructioEntiy = autoprogrames
									.get(autoProgram - 1);
							String key = mainBoardInstructioEntiy.CActionName;
							if (key != null) {
								String autoProgramName = "" + key;
								String programName = session.CxName;
								if(autoProgramName!=null && programName !=null){
									if(!UtilTools.isBlankString(programName)){
										programName=programName.trim().replace("\t", "");
									}
									// The label and list are updated only when the name differs
									// from session.CxName after trimming and removing tabs.
									if (!programName.equals(autoProgramName)) {
										session.CxName = autoProgramName;
										isConnection.setText(new StringBuilder(autoProgramName).append(" ").append(time));
										if (recommendedAdapter != null) {
											recommendedAdapter.notifyDataSetChanged();
										}
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			default:
				break;
			}
		}
		
	};
	/**
	 * 蓝牙开关状态广播接收
	 */
	private class BluetoothStateListener extends BroadcastReceiver {
		/**
		 * Handles "com.blue.open.state": when Bluetooth is on it resumes the scan path the user
		 * chose; otherwise it shows the failure layout. Each path unregisters the receiver.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean blue_state = intent.getBooleanExtra("blue_state", false);
			editor.putBoolean("sao_is_prompt", true);
			editor.commit();
			sao_prompt_frame.setVisibility(View.GONE);
			String last_blue_connect_state = sharedPreferences.getString(
					"last_blue_connect_state", "");
			if (blue_state) {
				isInitStase = false;
				link_init_iv
						.setImageResource(R.drawable.link_successful_state);
				link_progress_init.cancelLongPress();
				link_progress_init.setVisibility(View.GONE);
				// click_shao is set by the scan menu and scan button, so pressing link_sao again
				// opens the scanner after Bluetooth is enabled.
				if (session.click_shao) {// 如果记录点击上次连接方式是扫码,则开启扫一扫
					link_sao.performClick();
					unregisterReceiver(bluetoothlistener);
				} else {
					VISIBLE(link_blue_scanLinear);
					SendScanBlueTooth();
					unregisterReceiver(bluetoothlistener);
				}
			} else {
				isInitStase = true;
				link_init_iv.setImageResource(R.drawable.link_failure_state);
				link_progress_init.setVisibility(View.GONE);
				Visible_error();
				unregisterReceiver(bluetoothlistener);

			}
		}
	}
	
	

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		System.out.println("on ps");
		super.onPause();
	}

	// Touch positions kept between down and up events by onTouch.
	private float touchDownX;
	private float touchUpX;
	float startX;

	// Returns true for down and up so the view keeps receiving the gesture; other actions return
	// false.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = true;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = event.getX();
			startX = event.getRawX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			touchUpX = event.getX();
			float endX = event.getRawX();

			if (!((touchUpX - touchDownX) > 100)
					&& !((touchDownX - touchUpX) > 100)
					&& event.getAction() != MotionEvent.ACTION_MOVE
					&& Math.atan2(startX, endX) < (10)) {
				v.getId();
			}

		} else {
			flag = false;
		}
		return flag;
	}
	/**
	 * 根据传递过来的按键值执行指定的方法
	 */
	public void getInstructions(String btName) {
		// Sends a key press by name: bluetooth_keyvalues maps names to byte values one
		// "name:value" per line, and the value goes into a five-byte frame.
		if (session.isTimeout) {
			Map<String, String> map = new HashMap<String, String>();
			InputStream in = this.getResources().openRawResource(
					R.raw.bluetooth_keyvalues);
			InputStreamReader ins = new InputStreamReader(in);
			BufferedReader br = new BufferedReader(ins);
			try {
				String line = "";
				while ((line = br.readLine()) != null) {
					String[] split = line.split(":");
					// Lines with a blank name are skipped; a line without ":" throws, and the
					// catch aborts the whole send.
					if (!UtilTools.isBlankString(split[0]))
						map.put(split[0], split[1]);
				}
				// key 代表按下的名称 value相对应的蓝牙传递过去的值
				byte keyValue = Byte.parseByte(map.get(btName).replace(" ", ""));
				// A name missing from the file makes map.get return null, and the exception is
				// caught so nothing is sent.
				byte[] bt2 = new byte[5];
				bt2[0] = 6;
				bt2[1] = 2;
				bt2[2] = keyValue;
				bt2[3] = 0;
				// The last byte is the sum of the first four, cut to a byte. Example: key 47 gives
				// 6 + 2 + 47 + 0 = 55.
				bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
				seedMessage(bt2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			UtilTools.showToast2(context, "按摩椅未能连接");
		}
	}
	// Wraps the frame in message what 3 with replyTo; nothing is sent while unbound.
	public void seedMessage(byte[] message) {
		if (mBound) {
			Message msg = Message.obtain(null, 3, 0, 0);
			msg.obj = message;
			msg.replyTo = toManualActivityLinkMessenger;
			try {
				mService.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 主页程序添加按钮 */
	public void onadd(View view) {
	}

	// Only th_login is routed, opening th_newProgramActivity.
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.th_login:
			Intent intent = new Intent(Th_MainActivity.this,
					th_newProgramActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// Clears the sku so other screens do not see a chair this screen no longer manages; all three
	// receivers registered in onCreate are released.
	@Override
	protected void onDestroy() {
		session.sku="";
		System.out.println("onDestroy   th_mian");
		unregisterReceiver(blueDisReceiver);
		unregisterReceiver(flickingAReceiver);
		unregisterReceiver(clareAReceiver);
		// Unbinds through the application context used in onCreate.
		getApplicationContext().unbindService(mConnection);
		super.onDestroy();
	}

	// Reads a status frame: sends the sku once per connection, stores the pause bit, tracks the
	// auto program and sends a key once when byte 11 bit 7 is set.
	public void getState(byte[] m_byte) {
		try {
			if (m_byte == null) {
				return;
			}
			// 将sku标识共享当前文件
			if (!isSKU && !isOFFBlue) {
				// isSKU latches until connect_yes clears it, so the sync starts once per
				// connection; byte 0 is sent as hex to mHandler case 22.
				isSKU = true;
				byte[] mbyte = new byte[1];
				mbyte[0] = m_byte[0];
				String skuString = UtilTools.getHexString(mbyte, 0, 1);
				mHandler.sendMessage(Message.obtain(mHandler, 22, skuString));
			}
			// Bit 1 of byte 1 is stored as the pause status; UtilTools.myJudg tests the bit.
			boolean key_value1_1 = UtilTools.myJudg(m_byte[1], 1);
			session.pause_status=key_value1_1;
			int my_autoProgram = utilTools.my_autoProgram(m_byte);
			int autoProgram = 0;
			boolean moning_status = UtilTools.myJudg(m_byte[11], 7);
			// A non-zero program number is kept in lastAutoProgram and resolved to a name by
			// mhandler case 10; zero resets it to -1.
			if (my_autoProgram != 0) {
				lastAutoProgram = autoProgram = my_autoProgram;
				mhandler.sendMessage(Message.obtain(mhandler, 10,
						autoProgram));
				
			} else {
				lastAutoProgram = -1;
			}
			// isNextMoNing latches, so the key 47 frame is sent only the first time the bit is
			// seen.
			if (moning_status && !isNextMoNing) {
				isNextMoNing = true;
				byte keyValue = Byte.parseByte("47");
				byte[] bt2 = new byte[5];
				bt2[0] = 6;
				bt2[1] = 2;
				bt2[2] = keyValue;
				bt2[3] = 0;
				// Same checksum rule as getInstructions: 6 + 2 + 47 + 0 = 55.
				bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
				utilTools.seedMessage(mBound, mService,
						toManualActivityLinkMessenger, bt2, 3, 1);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Reuses a live dialog; the message is set only when it is created, so a second call keeps the
	// first text until stopProgressDialog clears it.
	private void startProgressDialog() {
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog.createDialog(this);
			CustomprogressDialog.setMessage("正在为您加载按摩椅程序,请您稍等..");
		}
		CustomprogressDialog.show();
	}

	// Variant that creates the dialog with false and a custom message, under the same reuse rule.
	private void startProgressDialog(String MessAge) {
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog.createDialog(this, false);
			CustomprogressDialog.setMessage(MessAge);
		}
		CustomprogressDialog.show();
	}

	// Nulling the dialog lets the next start create one with a new message.
	private void stopProgressDialog() {
		if (CustomprogressDialog != null) {
			CustomprogressDialog.dismiss();
			CustomprogressDialog = null;
		}
	}

	/**
	 * 发送指定指令,延时后再发送一次状态查询指令
	 */
	private void sendInstructions(String key) {
		// Sends the named instruction through UtilTools, then after 200 ms a status query so the
		// chair's reply shows whether it took effect.
		utilTools.getInstructions(key, context, mBound, mService,
				toManualActivityLinkMessenger, 1);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The query frame checksum is 3 + 2 + 0 + 0 = 5.
				byte[] bt2 = new byte[5];
				bt2[0] = 3;
				bt2[1] = 2;
				bt2[2] = 0;
				bt2[3] = 0;
				bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
				utilTools.seedMessage(mBound, mService,
						toManualActivityLinkMessenger, bt2, 3, 0);
			}
		}, 200);
	}

	// Last running time as "m:s", "0:0" when stopped, or "" before the first status frame; the
	// stop checks treat "" like "0:0".
	private String time = "";
	/**
	 * 记录主板状态日志
	 */
	public void getStateBt(byte[] m_byte) {
		// Writes one log entry only when session.isstate is set, and clears that flag so later
		// frames are not logged.
		if (m_byte == null) {
			return;
		}
		session = (Th_Application) getApplication();
		boolean isstate = session.isstate;
		if (isstate) {
			session.isstate = false;
			// The first 15 bytes are logged as hex with the running time in seconds. Example:
			// minutes 2 and seconds 10 give 130.
			String value_btu6_8F = UtilTools.getHexString(m_byte, 0, 15);
			String savepath = "/data/data/com.th.th_kgc_remotecontrol/th_log_res"
					+ session.user.getUID();
			int fenz = m_byte[13];
			int miao = m_byte[14];
			int time = fenz * 60 + miao;
			ArrayList<HDDoLog> logs = new ArrayList<HDDoLog>();
			HDDoLog log = new HDDoLog();
			log.UID = Integer.parseInt(session.user.getUID());
			log.SessionID = session.user.getSessionID();
			log.InsCode = value_btu6_8F;
			log.SKU = session.sku;
			log.ProductSN = session.getDeviece().getAddress();
			log.EventName = "";
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new java.util.Date());
			log.EventTime = date;
			// 设置运行时间
			log.DCTimeCount = time;
			log.EventTypeCode = "1";
			logs.add(log);
			// Appended to Logs.txt under th_log_res plus the user id, the file mHandler case 50
			// deletes after a successful upload.
			UtilTools.writelog(savepath, "Logs.txt", true, logs);
		}
	}
	// The user is saved both to storage and to the bundle, matching the two restore paths in
	// onCreate.
	@Override
	protected void onSaveInstanceState(Bundle arg0) {
		super.onSaveInstanceState(arg0);
		// 保存下来
		UtilTools.saveObject(session.user);
		arg0.putSerializable("user", session.user);
	}

	// 广播接收
	class ClareAReceiver extends BroadcastReceiver {
		/**
		 * Only logs the finishing state; no other action is taken.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println("销毁FlickingAReceiver");
			boolean finishing = isFinishing();
			System.out.println(finishing);
		}
	}

	// 广播接收
	class FlickingAReceiver extends BroadcastReceiver {
		/**
		 * Receives the scan outcome in "result" or a disconnect request in "blue_dis"; each
		 * broadcast first sends a code 16 request.
		 */
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			final String stringExtra = intent.getStringExtra("result");
			String blue_dis = intent.getStringExtra("blue_dis");
			utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger, null, 16, 0);
			System.out.println("进入广播" + stringExtra);
			// A real scan result starts a connection: the screen is reset without the household
			// restart, and after two 500 ms delays the result is sent as what 102.
			if (stringExtra != null && !stringExtra.equals("") && !stringExtra.equals("cancel")  && !stringExtra.equals("connect_cancel")) {
				link_connect_tit.setText("连接中");
				link_blue_connect_bt.setText("取消连接");
				link_blue_connect_bt.setTextColor(getResources().getColor(R.color.conncct_bt_textColor));
				isoneBlue = true;
				click_connectBlue = false;
				link_sao.setEnabled(false);
				link_sao.setBackgroundDrawable(getResources().getDrawable(R.drawable.link_sao_disable));
				control_Rlaout.setBackgroundDrawable(null);
				// Passing false keeps scan disabled and the cancel label set just above, since
				// init_Sussus would otherwise reset them.
				init_Sussus(false);
				VISIBLE(link_blue_initLinear);
				hindd(link_blue_scanLinear, link_blue_connectLinear,tishi);
				link_rotate_iv.startAnimation(link_rotate_animation);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						System.out.println(UtilTools.isBluetoothEnabled() + "any");
						if (UtilTools.isBluetoothEnabled()) {
							VISIBLE(link_blue_scanLinear);
							link_progress_init.cancelLongPress();
							link_progress_init.setVisibility(View.GONE);
							isScanStase = true;
							link_init_iv.setImageResource(R.drawable.link_successful_state);
							link_progress_scan.setVisibility(View.VISIBLE);
							mhandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										if (mBound) {
											// The service receives the raw scan text in obj and
											// replies through the usual connect messages.
											Message link_msg = Message.obtain(null, 102, 0, 0);
											link_msg.obj = stringExtra;
											link_msg.replyTo = toManualActivityLinkMessenger;
											link_msg.arg1 = 1;
											mService.send(link_msg);
										}
									} catch (Exception e) {
									}
								}
							}, 500);

						} else {
							AlertDialog.Builder bg = new AlertDialog.Builder(Th_MainActivity.this, AlertDialog.THEME_HOLO_LIGHT);
							bg.setTitle("蓝牙初始化");
							bg.setMessage("您需要开启蓝牙来连接您的按摩椅");
							bg.setPositiveButton("设置", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,int which) {
									session.isSendBlueState = false;
									registerReceiver(bluetoothlistener,filter);
									Intent intent1 = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
									startActivity(intent1);
								}
							});
							bg.setNeutralButton("知道了", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									link_init_iv.setImageResource(R.drawable.link_failure_state);
									Visible_error();
								}
							});
							bg.setCancelable(false);
							AlertDialog blue_init_create = bg.create();
							blue_init_create.show();

						}
					}
				}, 500);
			} else if (!UtilTools.isBlankString(blue_dis)) {
					// A disconnect request asks the service (what 1, arg1 2) only while bound.
					control_Rlaout.setBackgroundDrawable(null);
				if (mBound) {
					Message msg = Message.obtain(null, 1, 0, 0);
					msg.replyTo = toManualActivityLinkMessenger;
					msg.arg1 = 2;
					try {
						mService.send(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if(UtilTools.isBlankString(stringExtra) || !stringExtra.equals("cancel")){
				// Reached for a blank result, "connect_cancel" or "cancel"; "cancel" fails the
				// outer test and does nothing, "connect_cancel" resets, and blank shows the error
				// with a toast.
				if(!UtilTools.isBlankString(stringExtra) && stringExtra.equals("connect_cancel")){
					tishi.setVisibility(View.GONE);
					init_Sussus(true);
				}else{
					Visible_error();
					UtilTools.showToast2(context, "未读取到二维码内容");
				}
			}
		}
	}

	// Starts a household scan: the button becomes cancel, the scan spinner shows, and what 1 is
	// sent with arg1 left at 0.
	public void SendScanBlueTooth() {
		link_blue_connect_bt.setText("取消连接");
		link_blue_connect_bt.setTextColor(getResources().getColor(R.color.conncct_bt_textColor));
		click_connectBlue = false;
		link_progress_scan.setVisibility(View.VISIBLE);
		if (mBound) {
			Message msg = Message.obtain(null, 1, 0, 0);
			msg.replyTo = toManualActivityLinkMessenger;
			try {
				mService.send(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// Latches: isRead limits list refreshes while stopped, is2 marks the first running frame,
	// isSKU marks that the sku was sent for this connection.
	private boolean isRead=false,is=false,is2=false,isSKU=false;
	// -1 means no auto program is running; the menu warning and mhandler case 10 both test this
	// value.
	private int lastAutoProgram=-1;
	private boolean isNextMoNing=false;
	 
	// ---------------关于初始化---------------
	int xiapage = 0;
	// Sku from the latest status frame, trimmed; it is also the key prefix for the cached
	// MCActionID.
	private String skuString;
	public CustomProgressDialog CustomprogressDialog = null;
	private int flag = 1;
	// Empty until first needed; then it holds the chair's stop instruction for the rest of the
	// activity.
	private String off_Value = "";
	private String th_pauseValuse = "";
	/** 蓝牙连接 **/
	private UtilTools runProgramUtil;
	// Handles an unexpected link loss: clears the time, closes the menu, stops auto program
	// timers, then shows the failure if it happened mid-connect or otherwise restarts the
	// household flow.
	class Bluetoth_DisconnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			System.out.println("按摩椅连接意外断开,请重试连接");
			time="0:0";
			if(titlePopup!=null){
				titlePopup.dismiss();
			}
			if (Th_auto_program.mainRunnable!=null) {
				if (Th_auto_program.longRundler != null) {
					Th_auto_program.handlerTimer.removeCallbacks(Th_auto_program.longRundler);
					Th_auto_program.longRundler= null;
				}
				if (Th_auto_program.areaRundler!= null) {
					Th_auto_program.handlerTimer.removeCallbacks(Th_auto_program.areaRundler);
					Th_auto_program.areaRundler= null;
				}
				Th_auto_program.handlerTimer.removeCallbacks(Th_auto_program.mainRunnable);
				Th_auto_program.mainRunnable = null;
			}
			connect_susslyout.setVisibility(View.GONE);
			// isConnectStase true means the link dropped while connecting, so error 40004 is
			// logged with the search trace.
			if(session.isConnectStase){//连接中触发断开事件
				ErrorLog log = new ErrorLog();
				log.LogCode="40004";
				log.OS="Android";
				log.UserID=session.user.getUID();
				log.ULogin=session.user.getULogin();
				log.Device=UtilTools.printDeviceInf();
				log.Network=NetWorkUtil.getCurrentNetworkType(context);
				log.LogInfo=session.Search_Error.toString();
				if(UtilTools.isRoot()){
					log.IsRoot="Y";	
				}else{
					log.IsRoot="N";
				}
				System.out.println(session.Search_Error.toString());
				
				log.AppVersion=UtilTools.getVersionName(context);
				Th_Dao.AddErrorLogOrUploadLog(context, log);
				isScanStase = false;
				String msgtext ="<font color=#3e3e3e>这有可能由于以下原因造成："
						+"</font><ul><li>&nbsp;<font color=#868586>与淘气的按摩椅建立连接失败了,亲,可尝试多连接几次</font></li>"
								+"</ul>";
				tishi.setText(Html.fromHtml(msgtext, null,
						new MyTagHandler()));
				Visible_error();
			}else{
				init_Sussus(true);
			}
		}
	}

	// Turns li items into lines: in ul they start with a tab and bullet, in ol with a tab and an
	// increasing number, starting at 1 for each new handler.
	class MyTagHandler implements Html.TagHandler { 
		  boolean first = true; 
		  String parent = null; 
		  int index = 1; 
		  @Override 
		  public void handleTag(boolean opening, String tag,Editable output, XMLReader xmlReader) { 
		  if (tag.equals("ul")) {
		  parent = "ul"; }
		  else if (tag.equals("ol")) { 
		  parent = "ol"; } 
		  if (tag.equals("li")) { 
		  if (parent.equals("ul")) {
		  // handleTag is called for opening and closing tags; first flips each time, so text is
		  // added only on the opening tag. Example: "<ul><li>A</li><li>B</li></ul>" becomes
		  // "\n\t•A\n\t•B".
		  if(first){ 
		  output.append("\n\t•");//\t是tab并不是四个空格 
		  first= false; 
		  } else{
		  first = true; 
		  }
		  } else {
		  if (first) {
		  output.append("\n\t"+index+". "); 
		  first = false; 
		  index++; } else {
		  first = true; }
		  }
		  } 
		  } 
		  }

}
