/*
 * Personal-center screen. On each resume it first shows the cached avatar and the stored name, or
 * a generated default name, and then posts a user-info request. The JSON reply comes back to the
 * handler as message 1 and refreshes the points, name and avatar, and it also rewrites the avatar
 * cache file. The EnterLodingStatus flag stops a second request from starting until the handler
 * clears it. Three of the rows post an action-log record before opening their screen. The "config"
 * preferences hold the per-UID default name and the notify and badge flags, and a receiver
 * finishes the screen on the "exit" action.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.UserInfo;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.BadgeView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 本人中心
 *
 */
public class Th_tabhost_Individual extends Activity implements View.OnClickListener {

	private Context context;
	/**
	 * Editor for the config preferences. Every write through it is followed by commit, so a
	 * getString right after it sees the new value.
	 */
	private SharedPreferences.Editor editor;
	private boolean notify;
	private Th_Application application;
	private ImageView avatar;//头像
	private AbHttpUtil abHttpUtil;//网络请求
	private ProgressDialog dialog;
	private BadgeView badge;  //1级导航红点显示
	private UserInfo info;  //用户信息
	private Th_Application session;
	private TextView user_name;//用户名
	private TextView integral;//积分
	private boolean exists; //本地头像存在状态
	/**
	 * Holds the last random suffix made for a default name. It is used only just before that name
	 * is stored.
	 */
	private String fixLenthString = "";//默认用户名	
	private SharedPreferences preferences;
	private RelativeLayout head;//头像
	private RelativeLayout update;//版本更新

	/**
	 * Gets the results of UtilTools.post by what code. Code 1 carries the user-info reply in obj,
	 * codes 2 and 3 only clear the request flag, and code 4, used for action logs, matches no
	 * case, so it is ignored.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {//处理请求返回信息
			switch (msg.what) {
			case 1:
				System.out.println("调用完毕");
				// The flag is cleared before the null check, so a missing body still lets the next
				// onResume send a new request.
				EnterLodingStatus = false;
				String content = (String) msg.obj;
				if(content==null){
					return;
				}
				try{
					Gson gson = new Gson();
					// A malformed reply throws here, and the outer catch then skips every UI
					// update below.
					info = gson.fromJson(content, UserInfo.class);
					// Copies the parsed info and name into the application object, where onResume
					// reads the name on later visits.
					application.userInfo = info;
					application.user.setUName(info.getUName()) ;
					String point = info.getPoint();
					if(!UtilTools.isBlankString(point)){
						// Drops the last seven characters of the point string, so a ten-character
						// value keeps its first three. A value shorter than seven characters
						// throws and falls to the outer catch, which leaves the name and avatar
						// unchanged.
						point = point.substring(0,point.length() - 7);
						integral.setText(point+"分");
					}else{
						integral.setText("0分");
					}
					String uName = info.getUName();
					if(!UtilTools.isBlankString(info.getUName())){
						
						user_name.setText(info.getUName());
					}else{
						
						// With no name from the server, a default is kept in preferences with the
						// UID as key, so the same generated name comes back on every visit.
						String defultName = preferences.getString(application.user.getUID()+"", "");
						if(defultName.equals("")){
							
							fixLenthString = UtilTools.getFixLenthString(5);	
							// Stored as the fixed prefix plus the suffix from
							// getFixLenthString(5), and committed at once so the read just below
							// finds it.
							editor.putString(application.user.getUID()+"", "米刻"+fixLenthString);	
							editor.commit();
							
						}
						defultName = preferences.getString(application.user.getUID()+"", "");
						user_name.setText(defultName);	
						// Writes the default back into the shared userInfo so its name is not left
						// blank.
						application.userInfo.setUName(defultName);
						
					}
					String headContent = info.getHeadContent();
 					// A blank head image means no avatar. The default drawable is shown and the
 					// cached file is deleted, so onResume stops loading it.
 					if(UtilTools.isBlankString(headContent)){
						avatar.setImageResource(R.drawable.default_head);
						String mpaths="/data/data/com.th.th_kgc_remotecontrol/touxiang/";
						String bitName = application.userInfo.getUID();
						UtilTools.deleteImage(mpaths+bitName+".png");
						
					}else{
						// Decodes the avatar string, caches it as <UID>.png in the directory that
						// onResume reads from, then shows it.
						Bitmap usershead = UtilTools.stringtoBitmap(headContent);
						String mpath = "/data/data/com.th.th_kgc_remotecontrol/touxiang/";//存储路径
						saveMyBitmap(usershead, application.userInfo.getUID(), mpath);
						try {
							avatar.setImageDrawable(new BitmapDrawable(usershead));
						} catch (Exception e) {
							e.printStackTrace();
						}	
						
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			case 2:
				System.out.println("调用完毕");
				EnterLodingStatus = false;
				break;
			case 3:
				System.out.println("调用完毕");
				EnterLodingStatus = false;
				break;
			}
		};
	};
	/**
	 * Set in onResume before a user-info request and cleared by handler messages 1 to 3. While it
	 * is true, onResume sends no new request.
	 */
	public boolean EnterLodingStatus = false; //是否正在请求用户信息
	private boolean message_history_status ;
	private BadgeView badge_set_up_the;
		//广播用于关闭个人中心页面
	    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Th_tabhost_Individual.this.finish();	
		}
	  }; 
    /**
     * Registered in onCreate for two push actions, but only com.push.hong is acted on, by turning
     * the stored notify flag off. The other action passes through with no effect.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.push.hong")) {

				editor.putBoolean("notify", false);
				editor.commit();
				
				System.out.println("接收到推送下来的自定义消息广播"); //日志输出

			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_individual_content);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.indeividualLi));
		
		Th_Application.getInstance().addActivity(this);   //注册页面
		session = (Th_Application)getApplication();       //页面应用
		
		 IntentFilter intentFilter = new IntentFilter();
  
       intentFilter.addAction("com.push.message_hisotry_hong");
       intentFilter.addAction("com.push.hong");
  
       // 注册广播
      this.registerReceiver(myBroadcastReceiver, intentFilter);
        
		application = (Th_Application) this.getApplication();
		context = this;
		// Preferences and the editor must exist before onResume or any handler or receiver
		// callback writes through editor.
		preferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		notify = preferences.getBoolean("notify", true);
		editor = preferences.edit();	
		abHttpUtil = AbHttpUtil.getInstance(this);//网络请求实例
        abHttpUtil.setTimeout(5000);//网络请求时间	
		initView();//控件初始化
		// initView runs before this read and sees the field's initial false. onResume reads the
		// flag again and sets the badge from it.
		message_history_status = preferences.getBoolean("message_history_status", false);
	}
    //控件初始化
	private void initView() {
		user_name = (TextView)findViewById(R.id.user_name);//用户名
        head = (RelativeLayout)findViewById(R.id.head);//头像
		avatar = (ImageView)findViewById(R.id.image_touxiang);//头像
        update = (RelativeLayout)findViewById(R.id.th_update_version);//版本更新
		RelativeLayout message_history = (RelativeLayout)findViewById(R.id.message_history);
        // Red dot on the message-history row, shown when the stored message_history_status flag is
        // true.
        badge=new BadgeView(this, message_history);
		badge.setBackgroundResource(R.drawable.redpot);		
		if(message_history_status){
			badge.show();
		}else{
			badge.hide();
		}
		message_history.setOnClickListener(this);
		head.setOnClickListener(this);
		update.setOnClickListener(this);
		integral = (TextView)findViewById(R.id.integral);//积分
		
		RelativeLayout set_up_the = (RelativeLayout)findViewById(R.id.set_up_the);
		set_up_the.setOnClickListener(this);
		RelativeLayout individual_help = (RelativeLayout)findViewById(R.id.individual_help);
		individual_help.setOnClickListener(this);
		
		
		
	}

	@Override
	protected void onResume() {
		// Both flags are read again on every resume, so values changed while this screen was in
		// the background take effect on return.
		notify = preferences.getBoolean("notify", true);
		message_history_status = preferences.getBoolean("message_history_status", false);
		
		if(message_history_status){
			badge.show();
		}else{
			badge.hide();
		}	
		//个人中心返回抽屉页面广播
		IntentFilter filter = new IntentFilter();    
		filter.addAction("exit");    
		registerReceiver(broadcastReceiver, filter); 
		
		//用户头像判断与显示本地头像
		File f = new File("/data/data/com.th.th_kgc_remotecontrol/touxiang/"+application.user.getUID()+".png");
		// The cached avatar is shown at once, before the network reply arrives. The handler writes
		// this file when a head image comes back.
		exists= f.exists();
		if(exists){
			Bitmap loacalBitmap = UtilTools.getLoacal("/data/data/com.th.th_kgc_remotecontrol/touxiang/"+application.user.getUID()+".png"); 
			try {
				avatar.setImageDrawable(new BitmapDrawable(loacalBitmap));
			} catch (Exception ex) {
				ex.printStackTrace();
			}			
		}else{
			avatar.setImageResource(R.drawable.default_head);			
		}
		
		// Shows the name cached on application.user. When it is null, it falls back to the same
		// per-UID generated default that the handler uses.
		if(application.user!=null){
			if(application.user.getUName()!=null){
				user_name.setText(application.user.getUName());
			}else{
				String defultName = preferences.getString(application.user.getUID()+"", "");
				if(defultName.equals("")){
					
					fixLenthString = UtilTools.getFixLenthString(5);	
					editor.putString(application.user.getUID()+"", "米刻"+fixLenthString);	
					editor.commit();
					
				}
				defultName = preferences.getString(application.user.getUID()+"", "");
				user_name.setText(defultName);				
				
			}
		}
		
		
		dialog = new ProgressDialog(this);//加载窗口
		if(application.user!=null){//请求用户信息
			try{
				// Guards against overlapping requests. The flag stays true until the handler gets
				// message 1, 2 or 3, so resuming again before that sends nothing.
				if(!EnterLodingStatus){
					EnterLodingStatus = true;
					System.out.println("进入调用");
					// The uid goes in the query string, while the session ID and param go in the
					// JSON body.
					String url = CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/GetUserInfo?uid="+application.user.getUID(); 
					Gson gs = new Gson();   
					Map<String, String> jsonObject = new HashMap<String,String>();
				    jsonObject.put("sessionID", application.user.getSessionID());
				    jsonObject.put("param","Y");
				    String json = gs.toJson(jsonObject);
					// The reply arrives at handler as what 1.
					UtilTools.post(this, url, json,handler,1);
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		super.onResume();
	}
    //点击事件
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.message_history://最新消息盒子
			intent = new Intent(context, Th_Message_HistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.head://个人中心个人信息
			try{
				// Action-log record with user id, session id, action code, remark and a 24-hour
				// start time.
				SimpleDateFormat  sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        	String date = sDateFormat.format(new Date());
				//行为分析log
		  		String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";             
				Gson gs = new Gson();   
				Map<String, String> jsonObject = new HashMap<String,String>();
			    jsonObject.put("userid", session.user.getUID());
			    jsonObject.put("actioncode", "LogIndividSet");
				jsonObject.put("actionstart", date);
				jsonObject.put("remark", "设置");
			    jsonObject.put("sessionID", session.user.getSessionID());
			    String json = gs.toJson(jsonObject);
			    // Posted with what 4, which the handler has no case for, so the reply is ignored.
			    // Any exception is caught here, so the navigation below still happens.
			    UtilTools.post(context, url, json, handler, 4);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
			intent = new Intent(context, Th_Individual_head.class);
			startActivity(intent);
			break;
		case R.id.set_up_the://设置
			try{
				SimpleDateFormat  sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        	String date = sDateFormat.format(new Date());
				//行为分析log
		  		String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";             
				Gson gs = new Gson();   
				Map<String, String> jsonObject = new HashMap<String,String>();
			    jsonObject.put("userid", session.user.getUID());
			    // Uses the same action code and remark as the head row, so the log cannot tell
			    // these two clicks apart.
			    jsonObject.put("actioncode", "LogIndividSet");
				jsonObject.put("actionstart", date);
				jsonObject.put("remark", "设置");
			    jsonObject.put("sessionID", session.user.getSessionID());
			    String json = gs.toJson(jsonObject);
			    UtilTools.post(context, url, json, handler, 4);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
			intent = new Intent(context, Th_Individual_switch.class);
			startActivity(intent);
			break;
		case R.id.individual_help://帮助
			intent = new Intent(context, Th_Individual_help.class);
			startActivity(intent);
			break;
		case R.id.th_update_version://版本检测
			try{
				SimpleDateFormat  sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        	String date = sDateFormat.format(new Date());
				//行为分析log
		  		String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";             
				Gson gs = new Gson();   
				Map<String, String> jsonObject = new HashMap<String,String>();
			    jsonObject.put("userid", session.user.getUID());
			    // The version row logs under its own code before it opens the update screen.
			    jsonObject.put("actioncode", "LogVersion");
				jsonObject.put("actionstart", date);
				jsonObject.put("remark", "版本检测");
			    jsonObject.put("sessionID", session.user.getSessionID());
			    String json = gs.toJson(jsonObject);
			    UtilTools.post(context, url, json, handler, 4);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
			intent = new Intent(context, Th_update_version.class);
			startActivity(intent);
			break;
		
		default:
			break;
		}
		
	}
	

	/**
	 * Both receivers are unregistered on destroy. broadcastReceiver is registered in onResume and
	 * myBroadcastReceiver in onCreate.
	 */
	@Override
	protected void onDestroy() {
		//在销毁页面后注销广播
		unregisterReceiver(broadcastReceiver);  
		unregisterReceiver(myBroadcastReceiver);
		System.out.println("onDestroy 个人中心");
		super.onDestroy();
	}

	  //保存bitmap到本地
    public   static   boolean   saveMyBitmap(Bitmap mbitmap,String bitName,String savepath){
		  // Writes the bitmap as PNG to savepath + bitName + ".png", making the directory first,
		  // so savepath must end with a separator. It returns true when the bitmap is null and
		  // nothing is written, and false only when the stream cannot be opened. Other I/O errors
		  // are printed and still give true.
		  boolean  result  = true;
 		  if (mbitmap != null) {
              File dirFile = new File(savepath);
              if (!dirFile.exists()) {
                  dirFile.mkdirs();
              }
              File f = new File(savepath+bitName + ".png");
              try {
                  f.createNewFile();
              } catch (IOException e1) {
                  e1.printStackTrace();
              }
              FileOutputStream fOut = null;
              try {
                  fOut = new FileOutputStream(f);
                  // PNG is lossless, so Android ignores the quality value 40 here.
                  mbitmap.compress(Bitmap.CompressFormat.PNG, 40, fOut);
              } catch (FileNotFoundException e) {
                  result = false;
                  e.printStackTrace();
              }
              // Flush and close run only when the stream opened. Each failure is printed and does
              // not change result.
              if (fOut != null) {
                  try {
                      fOut.flush();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
              if (fOut != null) {
                  try {
                      fOut.close();
                  } catch (IOException e) {
                      e.printStackTrace();
                  }
              }
          }
         return result;
    }
    
    @Override
	protected void onStart() {
		// When the application has flagged exit, this screen finishes as soon as it starts again.
		if(application.isExit){
			finish();
		}	
		super.onStart();
	}
  
}
