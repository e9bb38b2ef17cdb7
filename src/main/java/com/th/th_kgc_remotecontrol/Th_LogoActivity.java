/*
 * Shows a splash image, starts an APK update check and sends the user on once the startup
 * advertisement request has been answered. onCreate posts two requests through UtilTools with
 * mHandler as the callback. Request 193 fetches the path of an advertisement image, and request 1
 * fetches a list of Bluetooth names. Their results come back as handler messages: 1 or 193 on
 * success, or 2 and 3 with the request code in obj. Every branch that handles request 193 ends in
 * JumpToDealWigh, which reads SharedPreferences to pick the welcome screen, the login screen, or
 * an automatic login that chains two GETs before opening the tab host.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.google.gson.Gson;
import com.th.th_entity.User;
import com.th.th_kgc_utils.BitmapImageWorker;
import com.th.th_kgc_utils.Th_SQLiteOpenHelper;
import com.th.th_kgc_utils.UpdateManager;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Th_LogoActivity extends Activity
{
	/**
	 * Created in onCreate and given mHandler. The handler's cases 12 and 13 set
	 * session.isudpataversion, which JumpToDealWigh later reads to decide whether to auto-login.
	 */
	private UpdateManager updateManager;
	public static final String	KEY_TITLE			= "title";
	public static final String	KEY_MESSAGE			= "message";
	public static final String	KEY_EXTRAS			= "extras";
	public static final String	MESSAGE_RECEIVED_ACTION	= "From KGC";
	/**
	 * Static so it can be read without a reference to this activity; set true in onResume and
	 * false in onPause.
	 */
	public static boolean		isForeground		= false;	
	private Context context;
	private CustomProgressDialog	CustomprogressDialog	= null;
	/**
	 * File stem of the advertisement image. It is reset for each 193 message and read later by the
	 * delayed runnables through the field, not through a captured local.
	 */
	private String	advertisingName	= "";
	private boolean	isudpataversion	= false;
	private ImageView				logo_image;
	private SharedPreferences		preferences;
	private Th_Application			session;
	/**
	 * Built as a field with the no-argument Handler constructor, so it is bound to the main
	 * thread's looper. All network callbacks and delayed UI work therefore run on the UI thread
	 * and may touch logo_image directly.
	 */
	private Handler					mHandler	= new Handler()
												{
													public void handleMessage(android.os.Message msg) {
														super.handleMessage(msg);
														switch (msg.what)
														{
														// Cases 12 and 13 only record the update-check
														// outcome on the shared application object; no
														// navigation happens here.
														case 12:
															session.isudpataversion = true;
															break;
														case 13:
															session.isudpataversion = false;
															break;
														case 1:
															String BlueleName = (String) msg.obj;
															if (!UtilTools.isBlankString(BlueleName)) {
																// Strips every '[', '"' and ']' so a JSON array
																// arrives as plain comma-separated text; for example
																// ["A","B"] becomes A,B and then splits into
																// {"A","B"}.
																String regEx = "(?:\\[|\"|\\])";
																String replaceAll = BlueleName.replaceAll(regEx, "");
																String[] blueArr;
																// Without a comma the whole string is one name. A
																// reply of [] strips to an empty string and is still
																// written as a one-element array.
																if (replaceAll.contains(",")) {
																	 blueArr = replaceAll.split(",");
																	 for (int i = 0; i < blueArr.length; i++) {
																		 System.out.println(blueArr[i]);
																	 }
																}else{
																	 blueArr = new String[]{replaceAll};
																}
																UtilTools.writeBlueToolName("/data/data/com.th.th_kgc_remotecontrol/BlueName", "BlueTooName.txt", false, blueArr);
																BlueleName = replaceAll;
															}
															System.out.println(BlueleName);
														break;
														case 193:
															String programtips = "";
															programtips = (String) msg.obj;
															if (!UtilTools.isBlankString(programtips))
															{
																try
																{
																	Gson gson = new Gson();
																	// The reply body is a JSON string literal, so Gson
																	// removes the surrounding quotes and any escapes,
																	// leaving the relative image path.
																	String fromJson = gson.fromJson(programtips, String.class);
																	advertisingName = "";
																	// Takes the text between the last slash and the
																	// extension; for example "a/b/123.png" gives
																	// substring(4, 7) = "123". If neither extension is
																	// present, advertisingName stays empty.
																	if (fromJson.contains(".png"))
																	{
																		advertisingName = fromJson.substring(fromJson.lastIndexOf("/") + 1, fromJson.lastIndexOf(".png"));
																	}      else   if (fromJson.contains(".jpg"))
																		{
																			advertisingName = fromJson.substring(fromJson.lastIndexOf("/") + 1, fromJson.lastIndexOf(".jpg"));
																		}
																	// Full download URL: the server base, then the
																	// file-manage segment, then the relative path from
																	// the reply.
																	final	String	bitmaptips	= CommonApi.Test_IP + "EIP.Interface.FileManage/"	+ fromJson;
																	File file = new File("/data/data/com.th.th_kgc_remotecontrol/guanggao/"+advertisingName+".png");
																	// The local cache is always checked with a .png
																	// suffix, even when the reply named a .jpg.
																	if (file.exists())
																	{
																		logo_image.setImageResource(R.drawable.head_guangkao);
																		// With a cached copy, the default drawable shows
																		// first. After one second the cached bitmap replaces
																		// it if it decodes, and navigation starts either
																		// way.
																		mHandler.postDelayed(new Runnable()
																		{
																			public void run() {
																				Bitmap loacalBitmap = UtilTools.getLoacalBitmap("/data/data/com.th.th_kgc_remotecontrol/guanggao/"+ advertisingName+".png"); //从本地取图片
																				if (loacalBitmap != null)
																				{
																					logo_image.setImageBitmap(loacalBitmap); //设置Bitmap	
																				}
																				JumpToDealWigh();
																			}
																		}, 1000);
																	}
																	else
																	{
																		// Without a cached copy, a bundled asset with the
																		// same stem is tried after one second, then the
																		// default drawable. A download is started to fill
																		// the cache, and navigation starts without waiting
																		// for it.
																		mHandler.postDelayed(new Runnable()
																		{
																			public void run() {
																				Bitmap imageFromAssetsFile = null;
																				imageFromAssetsFile = getImageFromAssetsFile(advertisingName + ".png");
																				if (imageFromAssetsFile != null)
																				{
																					logo_image.setImageBitmap(imageFromAssetsFile);
																				}
																				else
																				{
																					logo_image.setImageResource(R.drawable.head_guangkao);
																				}
																				FirstAsyncTask firstAsyncTask = new FirstAsyncTask();
																				// Passes the URL as params[0] and the stem as
																				// params[1], matching the order FirstAsyncTask reads
																				// them.
																				firstAsyncTask.execute(bitmaptips, advertisingName);
																				JumpToDealWigh();
																			}
																		}, 1000);
																	}
																}
																catch (Exception ex)
																{
																	// A parse or substring failure still routes onward,
																	// so a malformed reply cannot leave the user on the
																	// splash screen.
																	ex.printStackTrace();
																	JumpToDealWigh();
																}
															}
															else
															{
																// A blank reply also routes onward straight away
																// with no delay.
																JumpToDealWigh();
															}
															break;
														case 2:
															// Cases 2 and 3 carry the original request code in
															// obj. Only 193 is acted on, so a failed
															// Bluetooth-name request (code 1) does nothing here.
															int offlineRequest = (Integer) msg.obj;
															if (offlineRequest == 193)
															{
																// Falls back to a fixed bundled asset, then to the
																// default drawable if that asset cannot be read, and
																// then navigates immediately.
																Bitmap imageFromAssetsFile = getImageFromAssetsFile("1506010544104097333..png");
																if (imageFromAssetsFile != null)
																	logo_image.setImageBitmap(imageFromAssetsFile);
																else
																	logo_image.setImageResource(R.drawable.head_guangkao);
																JumpToDealWigh();
															}
															break;
														case 3:
															int failedRequest = (Integer) msg.obj;
															if (failedRequest == 193)
															{
																Bitmap imageFromAssetsFile = getImageFromAssetsFile("1506010544104097333..png");
																if (imageFromAssetsFile != null)
																	logo_image.setImageBitmap(imageFromAssetsFile);
																else
																	logo_image.setImageResource(R.drawable.head_guangkao);
																JumpToDealWigh();
															}
															break;

														default:
															break;
														}
													};
												};
	private AbHttpUtil	abHttpUtil		= null;
	private SharedPreferences.Editor		edit;
	private String		uID				= "";
	/**
	 * Receives results of the tag-only registrations made in onCreate and after auto-login. Codes
	 * 0 and 6002 break at once, and other codes only build a local message string.
	 */
	private final TagAliasCallback	mTagsCallback	= new TagAliasCallback()
													{
														@Override
														public void gotResult(int code, String alias, Set<String> tags) {
															switch (code)
															{
															case 0:
															case 6002:
																break;
															default:
																String logs = "Failed with errorCode = " + code;
																break;
															}
														}
													};
	private MyReceiver				mMyReceiver		= null;
	/**
	 * Receives the result of the alias registration made after auto-login, which uses the user's
	 * login name as the alias.
	 */
	private final TagAliasCallback	mAliasCallback	= new TagAliasCallback()
													{
														@Override
														public void gotResult(int code, String alias, Set<String> tags) {
															switch (code)
															{
															case 0:
															case 6002:
																break;
															default:
																String logs = "Failed with errorCode = " + code;
																break;
															}
														}
													};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_logo_layout);
		// When the launch only brought an existing task to the front, this duplicate instance
		// closes at once instead of repeating the startup sequence.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			this.finish();
		}
		else
		{
			Th_Application.getInstance().addActivity(this);// 增加当前的界面到Activity中
			logo_image = (ImageView) findViewById(R.id.logo_image);
			logo_image.setImageResource(R.drawable.head_guangkao);
			// Must be assigned before the worker threads start and before any handler message
			// arrives, because both read it.
			this.preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
			context = this;
			// Must be set before the update check and the requests, since cases 12 and 13 and
			// JumpToDealWigh dereference session. Handler messages are processed only after
			// onCreate returns.
			session = (Th_Application) getApplication();
			updateManager = new UpdateManager(context, false,session);
			updateManager.checkApkUpdate(mHandler);
			Gson gsons = new Gson();
			// No user is known yet, so user, board and session ids are sent empty; only the
			// ad-position value selects the image.
			Map<String, String> mapObject = new HashMap<String, String>();
			mapObject.put("Userid", "");
			mapObject.put("Mainboardid", "");
			mapObject.put("Ad_position", "首页广告");
			mapObject.put("SessionID", "");
			String jsonfirst = gsons.toJson(mapObject);
			String firsturl = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetGoodsTipsAdvertisingAddress";
			// The handler matches code 193 both as a success message and in the offline and failed
			// cases, so every outcome reaches navigation.
			UtilTools.post(Th_LogoActivity.this, firsturl, jsonfirst, mHandler, 193);
			session.isSupportBlueoothBle = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE); // 判断是否支持低功耗蓝牙
			// Initialises the helper singleton on the UI thread before the worker thread calls its
			// static methods.
			Th_SQLiteOpenHelper.getInstance(context);
			// One-time database reset. While the isdeldb5 flag is empty, an existing database file
			// is deleted and the database is recreated; if no file exists it is only created. The
			// flag is committed as "y" first, so later launches skip both branches.
			new Thread(new Runnable()
			{

				@Override
				public void run() {
					try
					{
						String isdeldb = preferences.getString("isdeldb5", "");
						Th_SQLiteOpenHelper.checkDataBase();
						if (UtilTools.isFiles("/data/data/com.th.th_kgc_remotecontrol/databases/th_db.db") && isdeldb.equals(""))
						{
							UtilTools.deleteImage("/data/data/com.th.th_kgc_remotecontrol/databases/th_db.db");
							SharedPreferences.Editor edit = preferences.edit();
							edit.putString("isdeldb5", "y");
							edit.commit();
							Th_SQLiteOpenHelper.createDataBase();
						}
						else
						{
							boolean b = preferences.getString("isdeldb5", "").equals("");
							if (b)
							{
								SharedPreferences.Editor edit = preferences.edit();
								edit.putString("isdeldb5", "y");
								edit.commit();
								Th_SQLiteOpenHelper.createDataBase();
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}).start();
			
			// Same one-time pattern for the icon directory: while isdelIco5 is empty, any existing
			// directory is deleted and the icons are copied from assets again.
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					String isdelIco = preferences.getString("isdelIco5", "");
					if (UtilTools.isFiles("/data/data/com.th.th_kgc_remotecontrol/ICON") && isdelIco.equals(""))
					{
						UtilTools.deleteImage("/data/data/com.th.th_kgc_remotecontrol/ICON");
						SharedPreferences.Editor edit = preferences.edit();
						edit.putString("isdelIco5", "y");
						edit.commit();
						UtilTools.CopyAssets("ICON", "/data/data/com.th.th_kgc_remotecontrol/ICON", context);
					}
					else
					{
						boolean b = preferences.getString("isdelIco5", "").equals("");
						if (b)
						{
							SharedPreferences.Editor edit = preferences.edit();
							edit.putString("isdelIco5", "y");
							edit.commit();
							UtilTools.CopyAssets("ICON", "/data/data/com.th.th_kgc_remotecontrol/ICON", context);
						}
					}
				}
			}).start();
			registerMyReceiver();
			// The "switch" preference defaults to true. It decides whether the device registers
			// the push tag "yes" or "no"; no alias is set at this stage.
			boolean receivePush = preferences.getBoolean("switch", true);
			uID = preferences.getString("UID", "");
			edit = preferences.edit();
			abHttpUtil = AbHttpUtil.getInstance(context);

			if (receivePush)
			{
				Set<String> set = new HashSet<String>();
				String	 setStr = "yes";
				set.add(setStr);
				JPushInterface.setAliasAndTags(getApplicationContext(), null, set, mTagsCallback);
			}
			else
			{
				Set<String> set = new HashSet<String>();
				String	no	= "no";
				set.add(no);
				JPushInterface.setAliasAndTags(getApplicationContext(), null, set, mTagsCallback);
			}
			abHttpUtil = AbHttpUtil.getInstance(Th_LogoActivity.this);
			// The body is the JSON string "test"; the reply arrives as message 1, which stores the
			// Bluetooth names.
			UtilTools.post(this, CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetBluetoothName", "\"test\"", mHandler, 1);
		}
	}

	/**
	 * Downloads the advertisement image on a worker thread and caches it. The bitmap is not shown
	 * here; a later launch finds it in the cache branch of case 193.
	 */
	class FirstAsyncTask extends AsyncTask<String, Void, Bitmap>
	{

		//后台执行具体的下载逻辑，父类接收的参数是一个不定长的参数
		@Override
		protected Bitmap doInBackground(String... params) {
			//开始下载
			Bitmap bitmap =null;
			File file = new File("/data/data/com.th.th_kgc_remotecontrol/guanggao/"+params[1]+".png");
			// Existence is checked again on the worker thread, so a file already cached is not
			// downloaded twice. In that case null is returned.
			if(!file.exists()){
				bitmap = BitmapImageWorker.getNetWorkBitmap(params[0]);
				if (bitmap != null)
				{
					UtilTools.saveMyBitmap(bitmap, params[1],	"/data/data/com.th.th_kgc_remotecontrol/guanggao/");
				}
			}
			return bitmap;
		}

		//doInBackground执行完毕的回调
		@Override
		protected void onPostExecute( Bitmap result ) {
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() {
		// isForeground is updated before the superclass and JPush lifecycle calls, so anything
		// reading it during resume already sees true.
		isForeground = true;
		super.onResume();
		JPushInterface.onResume(this.getApplication());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(this.getApplication());
	}

	@Override
	protected void onDestroy() {
		// Dismisses any login dialog still showing, so the activity is not destroyed with an
		// attached dialog window.
		stopProgressDialog();
		super.onDestroy();

	}

	public void registerMyReceiver() {
	}

	/*
	 * 打开并且加载被隐藏掉的menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/*
	 * 启动进度
	 */
	private void startProgressDialog(String message) {
		// The dialog and its message are created only once. A later call while one exists shows
		// the existing dialog with its original message.
		if (CustomprogressDialog == null)
		{
			CustomprogressDialog = CustomProgressDialog.createDialog(this);
			CustomprogressDialog.setMessage(message);
		}
		CustomprogressDialog.show();
	}

	/*
	 * 停止进度
	 */
	private void stopProgressDialog() {
		if (CustomprogressDialog != null)
		{
			CustomprogressDialog.dismiss();
			// Clearing the reference lets the next startProgressDialog build a new dialog.
			CustomprogressDialog = null;
		}
	}

	
	/**
	 * Chooses the next screen from preferences. An empty iswelcome opens the welcome screen. A
	 * user who is not logged in gets the login screen. A logged-in user is auto-logged in when
	 * session.isudpataversion is true, and otherwise gets the login screen. Every route waits 2000
	 * ms first.
	 */
	public void JumpToDealWigh() {
		String iswelcome = preferences.getString("iswelcome", "");
		boolean	whether_the_login_status = preferences.getBoolean("Whether_the_login", false);
		/*
		 * 是否初次装好软件进行的跳转
		 */
		if (!iswelcome.equals(""))
		{
			/*
			 * 没有登录跳入登录界面
			 */
			if (!whether_the_login_status)
			{
				UtilTools.postDelayed(mHandler, Th_LogoActivity.this, new Th_LoginActivity(), 2000, false);
			}
			else
			{
				/*
				 * 用户已经登录直接打父类选项卡里有
				 */
				if (session.isudpataversion)
				{
					// The auto-login starts after the same 2000 ms delay as the other routes and
					// runs on the UI thread, so it can show the progress dialog.
					mHandler.postDelayed(new Runnable()
					{
						public void run() {
							startProgressDialog("正在登录中,亲,请稍后...");
							String user_name = preferences.getString("user_name", "");
							String user_paw = preferences.getString("user_pass", "");
							// The stored password goes through UtilTools.EncryptionString and is
							// placed in the URL path along with the user name and the literal
							// "android".
							String encryptionString = UtilTools.EncryptionString(user_paw);
							UtilTools userutils = new UtilTools(user_name, user_paw, Th_LogoActivity.this, session);
							String	url	= CommonApi.Test_IP + "EIP.Interface.UAC/Login.svc/ValidateUserLogin/"	+ user_name	+ "/"	+ encryptionString	+ "/android";
							abHttpUtil.get(url, new AbStringHttpResponseListener()
							{

								public void onStart() {
								}

								public void onFinish() {
								}

								@Override
								public void onFailure(int arg0, String arg1, Throwable error) {
									// A failed first request drops the dialog and opens the login
									// screen without finishing this activity.
									stopProgressDialog();
									AbToastUtil.showToast(context, error.getMessage());
									Intent intent = new Intent(context, Th_LoginActivity.class);
									startActivity(intent);
								}

								public void onSuccess(int arg0, String content) {
									if (!UtilTools.isBlankString(content))
									{
										// The validate call returns a quoted string. Removing the
										// quotes yields the path segment used to fetch the online
										// user record.
										String getUserUrl = CommonApi.Test_IP + "EIP.Interface.UAC/Login.svc/GetUserOnlineInfo/"	+ content.replace("\"", "");
										abHttpUtil.get(getUserUrl, new AbStringHttpResponseListener()
										{
											@Override
											public void onStart() {
											}

											@Override
											public void onFinish() {
												// onFinish dismisses the dialog after the second
												// request ends; the failure path also dismisses it
												// directly.
												stopProgressDialog();
											}

											@Override
											public void onFailure(int arg0, String arg1, Throwable error) {
												stopProgressDialog();
												AbToastUtil.showToast(context, error.getMessage());
												Intent intent = new Intent(context, Th_LoginActivity.class);
												startActivity(intent);
											}

											@Override
											public void onSuccess(int arg0, String userinfo) {
												if (!UtilTools.isBlankString(userinfo))
												{
													try
													{
														Gson gson = new Gson();
														// Any JSON mismatch throws here and is handled by
														// the catch below, which sends the user to the login
														// screen.
														User uinfo = gson.fromJson(userinfo, User.class);
														Intent intent = new Intent(context, Th_tabhostMian.class);
														/*
														 * 保存下在线实体
														 */
														session.user = uinfo;

														// The same user as the stored UID keeps the saved
														// notify value, defaulting to true. A different user
														// has notify reset to true; for example, a stored
														// false survives only if the UID matches.
														if (uID.equals(uinfo.getUID()))
														{
															boolean notify = preferences.getBoolean("notify",	true);
															if (notify)
															{
																edit.putBoolean("notify", true);
																edit.commit();
															}
															else
															{
																edit.putBoolean("notify", false);
																edit.commit();
															}
														}
														else
														{
															edit.putBoolean("notify", true);
															edit.commit();
														}
														/*
														 * 登录的时候保存个登录的日志
														 */
														try
														{
															// Timestamp for the login log entry, in local time
															// with seconds.
															SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
															String date = sDateFormat.format(new java.util.Date());
															String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
															Gson gs = new Gson();
															Map<String, String> jsonObject = new HashMap<String, String>();
															jsonObject.put("userid",session.user.getUID());
															jsonObject.put("actioncode", "login");
															jsonObject.put("actionstart", date);
															jsonObject.put("remark",	"登录积分");
															jsonObject.put("sessionID",session.user.getSessionID());
															String json = gs.toJson(jsonObject);
															// The reply comes back as message 201, which the
															// handler's default case ignores.
															UtilTools.post(context, url, json, mHandler, 201);
														}
														catch (Exception e)
														{
															e.printStackTrace();
														}
														//增加别名标签
														JPushInterface.setAliasAndTags(getApplicationContext(), uinfo.getULogin(), null, mAliasCallback);
														edit.putBoolean("switch", true);
														edit.commit();
														Set<String> set = new HashSet<String>();
														String yes = "yes";
														set.add(yes);
														String android=	"android";
														set.add(android);
														JPushInterface.setAliasAndTags(getApplicationContext(), null, set, mTagsCallback);
														registerMyReceiver();
														// Finishing after starting the tab host keeps the
														// splash screen off the back stack.
														startActivity(intent);
														finish();
													}
													catch (Exception ex)
													{
														AbToastUtil.showToast(context, "亲,程序解析您的信息出错啦..");
														ex.printStackTrace();
														// A parse failure opens the login screen, but this
														// activity stays open.
														Intent intent = new Intent(context, Th_LoginActivity.class);
														startActivity(intent);
													}
												}
												else
												{
													AbToastUtil.showToast(context, "亲,服务器原因登录失败");
													Intent intent = new Intent(context, Th_LoginActivity.class);
													startActivity(intent);
												}
											}
										});
									}
									else
									{
										stopProgressDialog();
										AbToastUtil.showToast(context, "用户验证失败,请检查您的用户名跟密码");
										Intent intent = new Intent(context, Th_LoginActivity.class);
										startActivity(intent);
									}
								}
							});
						}
					}, 2000);
				}
				else
				{
					UtilTools.postDelayed(mHandler, Th_LogoActivity.this, new Th_LoginActivity(), 2000, false);
				}
			}
		}
		else
		{
			/*
			 * 跳转欢迎界面
			 */
			UtilTools.postDelayed(mHandler, Th_LogoActivity.this, new Th_WelcomeAcivity(), 2000, false);
		}
	}

	/*
	 * 从assets文件夹中读取图片
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		// Returns null when the asset is missing (the IOException is caught) or cannot be decoded.
		// Every caller then falls back to the default drawable.
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try
		{
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return image;
	}
}
