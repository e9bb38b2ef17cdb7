/*
 * Shows a list of device programs that can be added, built by merging locally stored program
 * records with per-user data from a web service, and binds to the Bluetooth client service so its
 * messages can update a shared time value. onCreate and reload_the first check the commercial-mode
 * flag: with the flag on and no stored price, they request the machine price (handler branch 5),
 * which on success stores the price and chains to the program-list request (branch 1); otherwise
 * they ask for the list directly. Branch 1 filters and annotates the local records with the server
 * data, sorts them, moves entries found in the new-program table to the front and passes the
 * result to dealWithProgram. dealWithProgram attaches icons and either fills the list or shows an
 * empty-state panel. The config preferences keys isCommercialPublic and BPice, and the
 * Th_Application session, are the state these steps share.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.ControlActionEntity;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.ProgramTypeEntity;
import com.th.th_entity.ResultDataEntiy;
import com.th.th_entity.new_status_program;
import com.th.th_kgc_adapter.Th_addAutoProgramAdapter;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
@TargetApi(12)
public class Th_addProgramActivity extends AbActivity {

	/**
	 * AbIocView binds each field to the view with the given id; where a click value is given, it
	 * names the method of this class, such as Addprogram or reload_the, that takes the taps.
	 */
	@AbIocView(id = R.id.addauto_lv)
	ListView addauto_lv;
	private String args;

	private Context context;
	@AbIocView(id = R.id.no_programLinear)
	LinearLayout no_programLinear;
	
	@AbIocView(id = R.id.Shno_programLinear)
	LinearLayout Shno_programLinear;
	
	@AbIocView(id = R.id.erroLiner)
	LinearLayout erroLiner;
	@AbIocView(id = R.id.Relat_data)
	RelativeLayout Relat_data;
	@AbIocView(id = R.id.addautoRe)
	RelativeLayout addautoRe;
	
	@AbIocView(click = "Addprogram", id = R.id.addprogram_go)
	Button addprogram_go;
	@AbIocView(click = "reload_the", id = R.id.reload_the)
	ImageView reload_the;
	@AbIocView(id = R.id.program_rg)
	RadioGroup program_rg;
	private Th_Application session;
	private SharedPreferences sharedPreferences;
	boolean mBound;
	// 引入使用的工具类
	private UtilTools utilTools;
	private Th_addAutoProgramAdapter autoAdapter;
	/**
	 * Receives messages from the Bluetooth service; the messenger wrapping it is handed to
	 * UtilTools as the reply address once the service connects.
	 */
	IncomingHandler toActivityLinkhandler = new IncomingHandler();
	private LruCache<String, Bitmap> mMemoryCache;
	final Messenger toManualActivityLinkMessenger = new Messenger(
			toActivityLinkhandler);
	Messenger mService = null;

	public class IncomingHandler extends Handler {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10:
				try {
					byte[] data = (byte[]) msg.obj;
					if (data != null && data.length > 0) {
						// The byte at index 13 times 60 plus the byte at index 14 becomes
						// session.time, e.g. 3 and 20 give 200. Java bytes are signed, so a first
						// byte of 0x80 or more reads negative and sets 0 instead. An array shorter
						// than 15 bytes throws inside the try and is only printed.
						int fenz = data[13];
						int miao = data[14];
						if (fenz < 0) {
							session.time = 0;
						} else {

							session.time = fenz * 60 + miao;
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
	 * Counts price replies that formatted to zero. It is never reset, and after the third such
	 * reply the screen leaves commercial mode (see branch 5).
	 */
	private int getPriceCount = 0;

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// utilTools is created only here, once the service is connected, and gets both the
			// service messenger and this activity's reply messenger.
			mService = new Messenger(service);
			mBound = true;
			utilTools = new UtilTools(Boolean.valueOf(mBound), mService,
					toManualActivityLinkMessenger, context, null);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Clearing mBound keeps onDestroy from unbinding a service that has already gone.
			mService = null;
			mBound = false;
		}

	};

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.th_addautoprograme_layout);

		session = (Th_Application) getApplication();
		context = this;

		Intent intent = new Intent(this, BluetoothClientService.class);
		// Binding is asynchronous, so onServiceConnected may run after the web request below has
		// already been sent.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		sharedPreferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// The dialog stays up until a program-list reply, a failure reply or a rejected price
		// reply dismisses it.
		startProgressDialog();
		// A BPice of "-1", the default, means no price has been stored yet, so commercial mode
		// fetches it before loading programs. The 5 passed to post matches the handler's price
		// branch.
		if (sharedPreferences.getBoolean("isCommercialPublic", false)
				&& sharedPreferences.getString("BPice", "-1").equals("-1")) {

			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("Mac", session.MAC);
			jsonMap.put("SessionID", session.user.getSessionID());
			Gson gson = new Gson();
			String jsonpice_type = gson.toJson(jsonMap);
			UtilTools.post(Th_addProgramActivity.this,
					CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetMacPrice", jsonpice_type,
					mhandler, 5);

		} else {

			// Non-commercial mode, or a price already stored: the program list is requested
			// directly and handled by branch 1.
			Gson gs = new Gson();
			Map<String, String> jsonObject = new HashMap<String, String>();
			jsonObject.put("uid", session.user.getUID());
			jsonObject.put("sn", session.sku);
			jsonObject.put("sessionID", session.user.getSessionID());
			String json = gs.toJson(jsonObject);
			String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetControlActionExt";
			UtilTools.post(Th_addProgramActivity.this, url, json, mhandler, 1);
		}
		// Read from the launching intent, but dealWithProgram sets index to "1" before building
		// the adapter.
		index = getIntent().getStringExtra("index");
		AbViewUtil.scaleContentView(addautoRe);
		
		try {

			// The application-wide cache holds icon bitmaps keyed by Icon plus ".png" (see
			// dealWithProgram).
			mMemoryCache = Th_Application.mMemoryCache;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		boolean isCommercialPublic=sharedPreferences.getBoolean("isCommercialPublic", false);
		TextView tiaozhuan=(TextView) findViewById(R.id.Selection_of_recommended);
		// Opens the recommended-program screen and finishes this one, so Back from there does not
		// return here.
		tiaozhuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(context,th_newProgramActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				finish();
			}
		});
		
		// Commercial mode hides the recommended-program link.
		if(isCommercialPublic){
			tiaozhuan.setVisibility(View.GONE);
		}
		
		 RelativeLayout feedback_left=(RelativeLayout) findViewById(R.id.finishRe);
		 feedback_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private ArrayList<MainBoardInstructioEntiy> queryProgram = null;
	/**
	 * Fills the list from queryProgram. program_code is only forwarded to the adapter.
	 */
	public void dealWithProgram(String program_code) {

		ArrayList<MainBoardInstructioEntiy> myprograms = new ArrayList<MainBoardInstructioEntiy>();
		if (queryProgram != null && queryProgram.size() > 0) {
			
			for (int i = 0; i < queryProgram.size(); i++) {
				// The memory cache is checked first, and getLoacalBitmap is the fallback. Its
				// result is cached only when both the cache and the bitmap exist, so an icon that
				// fails to load is tried again on the next call.
				String iconurl = queryProgram.get(i).Icon + ".png";
				Bitmap CacheBitmap = mMemoryCache.get(iconurl);
				if (CacheBitmap != null) {

					queryProgram.get(i).bg_normal = CacheBitmap;

				} else {
					
					Bitmap loacalBitmap = UtilTools.getLoacalBitmap(iconurl);
					queryProgram.get(i).bg_normal = loacalBitmap;
					if(mMemoryCache!=null && loacalBitmap!=null){
						mMemoryCache.put(iconurl, loacalBitmap);
					}
				}
				myprograms.add(queryProgram.get(i));
			}
		}
		// The commercial flag decides which empty-state panel is shown here and which one is
		// hidden when there are entries.
		if (myprograms.size() <= 0) {
			
			if(sharedPreferences
					.getBoolean("isCommercialPublic", false)){
				Shno_programLinear.setVisibility(View.VISIBLE);
			}else{
				
				no_programLinear.setVisibility(View.VISIBLE);
			}
			addauto_lv.setVisibility(View.GONE);
		} else {
			
			if(sharedPreferences
					.getBoolean("isCommercialPublic", false)){
				Shno_programLinear.setVisibility(View.GONE);
			}else{
				
				no_programLinear.setVisibility(View.GONE);
			}
			
			addauto_lv.setVisibility(View.VISIBLE);
			index = "1";
			// Besides the list, the adapter receives both empty-state panels, the commercial flag,
			// the user id and the session.
			autoAdapter = new Th_addAutoProgramAdapter(utilTools, this,
					myprograms, index.trim(), null, sharedPreferences
							.getBoolean("isCommercialPublic", false), session.user.getUID(),
							no_programLinear, program_code,session,Shno_programLinear);
			addauto_lv.setAdapter(autoAdapter);
			addauto_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The tapped position indexes myprograms, the same list handed to the adapter.
					MainBoardInstructioEntiy addProgramEntiy = myprograms
							.get(arg2);

					Intent intent = new Intent(Th_addProgramActivity.this,
							Th_programming_instructions.class);
					intent.putExtra("programName",
							addProgramEntiy.CActionName);
					intent.putExtra("CActionID", addProgramEntiy.CActionID);
					startActivity(intent);

				}
			});

		}
	}
	private String index = "1";
	/**
	 * Retry action for the error panel's reload image, and the fallback at the end of the price
	 * branch. It swaps the error panel back to the data area and repeats onCreate's choice of
	 * request. It reads the flag again, so a mode change takes effect. Unlike onCreate, it does
	 * not show the progress dialog.
	 */
	public void reload_the(View view) {

		erroLiner.setVisibility(View.GONE);
		Relat_data.setVisibility(View.VISIBLE);
		System.out.println("支付"+sharedPreferences
				.getBoolean("isCommercialPublic", false));
		if (sharedPreferences.getBoolean("isCommercialPublic", false)
				&& sharedPreferences.getString("BPice", "-1").equals("-1")) {

			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("Mac", session.MAC);
			jsonMap.put("SessionID", session.user.getSessionID());
			Gson gson = new Gson();
			String jsonpice_type = gson.toJson(jsonMap);
			UtilTools.post(Th_addProgramActivity.this,
					CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetMacPrice", jsonpice_type,
					mhandler, 5);

		} else {

			Gson gs = new Gson();
			Map<String, String> jsonObject = new HashMap<String, String>();
			jsonObject.put("uid", session.user.getUID());
			jsonObject.put("sn", session.sku);
			jsonObject.put("sessionID", session.user.getSessionID());
			String json = gs.toJson(jsonObject);
			String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetControlActionExt";
			UtilTools.post(Th_addProgramActivity.this, url, json, mhandler, 1);
		}
	}

	/**
	 * Handler for the addprogram_go button. Unlike the recommended link, it leaves this screen on
	 * the back stack.
	 */
	public void Addprogram(View view) {

		startActivity(new Intent(this, th_newProgramActivity.class));

	}

	/**
	 * Receives web-service results, going by the casts below: what 1 carries the program-list
	 * body, 2 and 3 carry the failed request's code as an Integer, and 5 carries the price text.
	 */
	private Handler mhandler = new Handler() {

		private String content = "";
		private int requestCode;
		private ArrayList<ProgramTypeEntity> commentList;


		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A reply that arrives while the screen is finishing is dropped entirely.
				if (!isFinishing()) {
					stopProgressDialog();
					// Commercial mode loads only AutoProgram records for the current sku;
					// otherwise both Program and AutoProgram records are loaded.
					if (sharedPreferences
							.getBoolean("isCommercialPublic", false)) {

						queryProgram = Th_Dao.queryAddHomeProgram(
								Th_addProgramActivity.this,
								null,
								"'AutoProgram'",
								new String[] { session.sku },
								"");
					} else {

						queryProgram = Th_Dao
								.queryAddHomeProgram(Th_addProgramActivity.this,
										null, "'Program','AutoProgram'",
										new String[] { session.sku }, "");
					}

					// Records of the new-program table; their positions later become each matching
					// record's New_status.
					ArrayList<new_status_program> queryNewProgram = Th_Dao.queryNewProgram(context, null, "'Program','AutoProgram'", null);
					ArrayList<ControlActionEntity> ControlActionEntitys;
					content = (String) msg.obj;
					ControlActionEntitys = null;
					// A blank or unparsable body leaves ControlActionEntitys null and takes the
					// else branch below, the same as an empty array.
					if (!UtilTools.isBlankString(content)) {

						Gson gson = new Gson();
						try {
							Type type = new TypeToken<ArrayList<ControlActionEntity>>() {
							}.getType();
							ControlActionEntitys = gson.fromJson(content, type);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					
					if (ControlActionEntitys != null
							&& ControlActionEntitys.size() > 0) {

						// Both loops run from the end, so removing from queryProgram does not
						// shift records not yet visited. A match copies the server counters and
						// the stored price onto the local record, and drops it if it is not
						// AutoProgram and the server Type is n. A record with MBInsValue 1000 is
						// removed the first time it is compared with an entry whose CActionID
						// differs from its own.
						for (int i = ControlActionEntitys.size() - 1; i >= 0; i--) {

							ControlActionEntity controlEntiy = ControlActionEntitys
									.get(i);
							for (int j = queryProgram.size() - 1; j >= 0; j--) {

								MainBoardInstructioEntiy mainBoardInstructioEntiy = queryProgram
										.get(j);

								if (controlEntiy.CActionID
										.equals(mainBoardInstructioEntiy.CActionID)) {

									mainBoardInstructioEntiy.NActivity = controlEntiy.NActivity;
									mainBoardInstructioEntiy.NAdd = controlEntiy.NAdd;
									// BCost takes the stored BPice, which is "-1" when no price
									// was fetched.
									mainBoardInstructioEntiy.BCost = sharedPreferences
											.getString("BPice", "-1");
									mainBoardInstructioEntiy.FCost = controlEntiy.FCost;
									mainBoardInstructioEntiy.NUse = controlEntiy.NUse;
									if (!mainBoardInstructioEntiy.CActionTypeCode_Dict
											.equals("AutoProgram")
											&& controlEntiy.Type
													.equalsIgnoreCase("n")) {

										queryProgram.remove(mainBoardInstructioEntiy);

									}
									continue;
								}
								if (mainBoardInstructioEntiy.MBInsValue
										.equals("1000")) {
									queryProgram
											.remove(mainBoardInstructioEntiy);
									continue;
								}
							}
						}

					} else {

						// Without server data, every Program record and every MBInsValue 1000
						// record is dropped, leaving records of other types.
						for (int j = queryProgram.size() - 1; j >= 0; j--) {

							if (queryProgram.get(j).CActionTypeCode_Dict
									.equals("Program")) {
								
								queryProgram
										.remove(queryProgram.get(j));
								continue;
							}
							 if (queryProgram.get(j).MBInsValue
							 .equals("1000")) {
							 queryProgram
							 .remove(queryProgram.get(j));
							 }
						}

					}
					// Orders by the comparator below: blank New_status first, then NUse
					// descending, then CActionCode.
					Collections.sort(queryProgram, comparators);

					ArrayList<MainBoardInstructioEntiy> newPrograms=new ArrayList<MainBoardInstructioEntiy>();
					if (queryNewProgram != null && queryNewProgram.size() > 0) {
						
						// Each record matched in the new-program table gets New_status set to that
						// table position as text, with the last table row visited first, and is
						// moved into newPrograms. break stops at the first match, so one table row
						// moves at most one record.
						for (int i = queryNewProgram.size() - 1; i >= 0; i--) {
							
							for (int j = queryProgram.size()-1; j >= 0; j--) {
								if(queryNewProgram.get(i).CActionID.equals(queryProgram.get(j).CActionID)){
									
									queryProgram.get(j).New_status=i+"";
									newPrograms.add(queryProgram.get(j));
									queryProgram.remove(queryProgram.get(j));
									break;
								}
							}
						}
					}
					
					// Every record in newPrograms has a non-blank New_status, so this sort falls
					// to NUse and then CActionCode. The whole block is then placed ahead of all
					// other records.
					Collections.sort(newPrograms, comparators);
					queryProgram.addAll(0, newPrograms);
					
					// Each Program record still listed is passed with the tag my_newProgram, the
					// same value onDestroy deletes from new_status_program.
					for (int i = 0; i < queryProgram.size(); i++) {
						
						if(queryProgram.get(i).CActionTypeCode_Dict.equals("Program")){
							
							Th_Dao.updatNewProgramHome(context,"my_newProgram",
									session.user.getUID(),queryProgram.get(i).CActionID, session.sku);
						}
					}

					ArrayList<new_status_program> queryNewActivity = Th_Dao
							.queryNewProgramActivity(context, null, "'Program'",
									new String[] { "recommended" });
					if(queryNewActivity!=null){
						
						int size = queryNewActivity.size();
					}
					dealWithProgram(program_typecode);
				}
				break;

			case 2:
				if (!isFinishing()) {
					stopProgressDialog();

				}

				// For failures, msg.obj is the request code given to post. Only codes 4 and 5
				// switch to the error panel, so a failed program-list request (code 1) just closes
				// the dialog.
				requestCode = (Integer) msg.obj;
				if (requestCode == 5 || requestCode == 4) {

					erroLiner.setVisibility(View.VISIBLE);
					Relat_data.setVisibility(View.GONE);
				}
				break;
			case 3:
				if (!isFinishing()) {
					stopProgressDialog();

				}
				requestCode = (Integer) msg.obj;
				if (requestCode == 5 || requestCode == 4) {

					erroLiner.setVisibility(View.VISIBLE);
					Relat_data.setVisibility(View.GONE);
				}
				break;
			case 5:
				String picejson = (String) msg.obj;
				System.out.println(picejson+"----");
				String pice = null;
				
				System.out.println("支付" + picejson);
				// A reply counts as a price only if it contains a decimal point or trims to
				// exactly 0. For example, "12.50" and "0" pass, while "abc" goes to the error
				// path.
				if ((UtilTools.isBlankString(picejson) || !picejson
						.contains(".")) && !picejson.trim().equals("0")) {

					if (!isFinishing()) {
						stopProgressDialog();
					}
					erroLiner.setVisibility(View.VISIBLE);
					Relat_data.setVisibility(View.GONE);
					// A non-blank body is read as ResultDataEntiy and its Error is shown. If that
					// parse throws, no toast appears.
					if (!UtilTools.isBlankString(picejson)) {
						try {
							Gson gsons = new Gson();

							ResultDataEntiy resultdata = gsons.fromJson(
									picejson, ResultDataEntiy.class);
							UtilTools.showToast2(
									Th_addProgramActivity.this,
									"服务器出错啦--" + resultdata.Error);
						} catch (Exception e) {
							e.printStackTrace();
							System.out.println(picejson+"----");
						}
					}else{
						
						UtilTools.showToast2(Th_addProgramActivity.this,
								"服务器出错啦--" + picejson);
					}

				} else {
					// The pattern #.## drops trailing zeros, e.g. "12.50" formats as "12.5" and
					// "0.0" as "0".
					DecimalFormat df = new DecimalFormat("#.##");
					SharedPreferences.Editor edit = sharedPreferences.edit();
					pice = df.format(Double.parseDouble(picejson));
					System.out.println("支付" + getPriceCount);
					// A non-zero price is stored as BPice and the program list is requested, with
					// the dialog still showing until that reply. The return skips the retry
					// counting below.
					if (!pice.equals("0.00")
							&& (!pice.equals("0") || getPriceCount > 2)) {

							edit.putString("BPice", pice);
							edit.commit();

							Gson gs = new Gson();
							Map<String, String> jsonObject = new HashMap<String, String>();
							jsonObject.put("uid", session.user.getUID());
							jsonObject.put("sn", session.sku);
							jsonObject.put("sessionID",
									session.user.getSessionID());
							String json = gs.toJson(jsonObject);
							String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetControlActionExt";
							UtilTools.post(Th_addProgramActivity.this, url,
									json, mhandler, 1);
						return;
					}

					// price is zero: retry up to two times before giving up
					getPriceCount++;
					// Trace: the first zero sets the count to 1 and asks again, the second sets it
					// to 2 and asks again, and the third sets it to 3 and falls back.
					if (getPriceCount <= 2) {
						Map<String, String> jsonMap = new HashMap<String, String>();
						jsonMap.put("Mac", session.MAC);
						jsonMap.put("SessionID", session.user.getSessionID());
						Gson gson = new Gson();
						String jsonpice_type = gson.toJson(jsonMap);
						System.out.println("支付" + getPriceCount);
						UtilTools.post(Th_addProgramActivity.this,
								CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetMacPrice",
								jsonpice_type, mhandler, 5);
					} else {

						// The fallback turns commercial mode off in both the session and
						// preferences, so reload_the then requests the program list directly.
						session.isCommercialPublic = false;
						edit.putBoolean("isCommercialPublic", false);
						edit.commit();
						pice = null;
						reload_the(null);
					}

				}
			default:
				break;
			}
		}
	};
	private Map<Integer, RadioButton> rbs = null;

	public CustomProgressDialog CustomprogressDialog = null;

	/*
	 * 定义对话框
	 */
	private void startProgressDialog() {
		// Created once and reused. stopProgressDialog clears the field, so the next start builds a
		// new dialog.
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog.createDialog(this);
			CustomprogressDialog.setMessage("正在为您的专属程序,请您稍等..");
		}

		CustomprogressDialog.show();

	}

	/**
	 * 
	 * 结束进度像对话框
	 */
	private void stopProgressDialog() {
		if (CustomprogressDialog != null) {
			CustomprogressDialog.dismiss();
			CustomprogressDialog = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// autoAdapter exists only after a non-empty list; on return from another screen, its rows
		// are redrawn from the adapter's data.
		if (autoAdapter != null) {
			autoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back on key-down finishes the screen, and the event still goes on to the default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Scales textSize by screen height against a 1280-pixel reference and truncates the result,
	 * e.g. 30 on a 1920-pixel-high screen gives 45.
	 */
	public static int getFontSize(Context context, Float textSize) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		int h = dm.heightPixels;
		int w = dm.widthPixels;
		return (int) (textSize * h / 1280);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// KEYCODE_BREAK closes the screen, clears the list and dismisses any dialog, and the event
		// is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BREAK) {

			queryProgram = null;
			finish();
			stopProgressDialog();

			res = true;

		} else {

			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onDestroy() {

		queryProgram = null;
		if (mBound) {
			unbindService(mConnection);
		}
		// Deletes the new_status_program rows tagged my_newProgram, the tag passed in the
		// program-list branch.
		Th_Dao.deleteProgram(context,"new_status_program","new_status=?",new String[]{"my_newProgram"});
		super.onDestroy();
		
	}
	
	
	private String program_typecode;
	Comparator<MainBoardInstructioEntiy> comparators = new Comparator<MainBoardInstructioEntiy>() {
		
		/**
		 * 排序规则
		 */
		@Override
		public int compare(MainBoardInstructioEntiy m1, MainBoardInstructioEntiy m2) {
				// Records with a blank New_status sort first. Next comes NUse descending: for 5
				// and 2 it returns 2-5=-3, so the record with 5 comes first. Last comes
				// CActionCode ascending, and both final branches compare it the same way.
				if(UtilTools.isBlankString(m1.New_status)!=UtilTools.isBlankString(m2.New_status)){
					
					
					return UtilTools.isBlankString(m1.New_status) ? -1 : 1;
				}else{
					
					if(m1.NUse != m2.NUse){
					return m2.NUse - m1.NUse;
				}else{
					if(!m1.CActionCode.equals(m2.CActionCode)){
						return m1.CActionCode.compareTo(m2.CActionCode);
					}else{
						return m1.CActionCode.compareTo(m2.CActionCode);
					}
					
				}
				}
			
		}
	};
}
