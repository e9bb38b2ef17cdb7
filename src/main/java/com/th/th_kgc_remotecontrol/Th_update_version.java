/*
 * Version screen. init shows the installed version name and asks UpdateManager to check for an
 * update. The answer comes back through the handler as code 12 for up to date, or code 13 with the
 * new version string in obj, which also makes the update row visible. Clicks on the update and
 * about rows first post an action-log record with what 4, which the handler ignores. The static
 * instance points at this activity from init until the break key clears it.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_kgc_utils.UpdateManager;
import com.th.th_kgc_utils.UtilTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 版本更新类
 * 
 */
@SuppressLint("HandlerLeak")
public class Th_update_version extends Activity implements View.OnClickListener{
	private UpdateManager updateManager;
	private RelativeLayout btn_update;
	private ProgressBar check_loading_bar;
	private TextView version_tv;
	/**
	 * Set in init and cleared only in the KEYCODE_BREAK branch of onKeyDown.
	 */
	public static Th_update_version instance = null;
	private RelativeLayout back;
	private Context context;
	private TextView version_new;
	private Th_Application session;
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 12:
				version_tv.setText("当前已是最新版本");
				break;
			case 13://有新版本
				String version=(String)msg.obj;
				version_tv.setText("发现新版本:(Pitaya"+version+")");
				btn_update.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_version);
		session = (Th_Application)getApplication();
		context = this;
		// Built before init, because init reads the version name from it and starts the check.
		updateManager=new UpdateManager(context, false,session);
		Th_Application.getInstance().addActivity(this);
		//自定义屏幕管理类,根据屏幕大小缩放界面
		AbViewUtil.scaleContentView((RelativeLayout)findViewById(R.id.update_version));
		init();
	}

	public void init() {
		instance = this;
		version_new=(TextView)findViewById(R.id.version_new);
		String version=updateManager.getVersionName();
		version_new.setText("当前版本：("+version+")");
		check_loading_bar=(ProgressBar)findViewById(R.id.check_loading_bar);
		back = (RelativeLayout)findViewById(R.id.finishRe);
		back.setOnClickListener(this);
		version_tv=(TextView)findViewById(R.id.version_tv);
		btn_update=(RelativeLayout)findViewById(R.id.btn_update);
		RelativeLayout use_the_product = (RelativeLayout)findViewById(R.id.use_the_product);
		RelativeLayout use_td = (RelativeLayout)findViewById(R.id.use_td);
		
		use_the_product.setOnClickListener(this);
		use_td.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		//检查版本方法
		updateManager.checkApkUpdate(handler);
	
	}
	@Override
	public void onClick(View v) {
		
		 // hh is a 12-hour field with no AM/PM, so 15:04 is written as 03:04. The date is built on
		 // every click, including back.
		 SimpleDateFormat  sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",Locale.getDefault());
         String date = sDateFormat.format(new Date());
		switch (v.getId()) {
		case R.id.finishRe: //点击返回页面
			finish();
			break;
		case R.id.btn_update://点击更新页面
			//行为分析log
	  		String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";             
			Gson gs = new Gson();   
			Map<String, String> jsonObject = new HashMap<String,String>();
		    jsonObject.put("userid", session.user.getUID());
		    jsonObject.put("actioncode", "LogUpdateVersion");
			jsonObject.put("actionstart", date);
			jsonObject.put("remark", "更新");
		    jsonObject.put("sessionID", session.user.getSessionID());
		    String json = gs.toJson(jsonObject);
		    UtilTools.post(context, url, json, handler, 4);
			// The log post does not wait for its reply, so the dialog opens at once.
			updateManager.showUpdateDialog();
			break;
		case R.id.use_the_product://点击关于米刻页面
			//行为分析log
			String url1 = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";             
			Gson gs1 = new Gson();   
			Map<String, String> jsonObject1 = new HashMap<String,String>();
		    jsonObject1.put("userid", session.user.getUID());
		    jsonObject1.put("actioncode", "LogAboutMiKe");
			jsonObject1.put("actionstart", date);
			jsonObject1.put("remark", "关于米刻");
		    jsonObject1.put("sessionID", session.user.getSessionID());
		    String json1 = gs1.toJson(jsonObject1);
		    UtilTools.post(context, url1, json1, handler, 4);
		    // The about row opens Th_about_KGC.
		    Intent intent = new Intent(context, Th_about_KGC.class);
			startActivity(intent);
			break;
		case R.id.use_td://点击开发团队页面
				// The team row opens its page without posting a log.
				Intent intent2 = new Intent(context, Th_DevelopmentTeam.class);
				startActivity(intent2);
				break;
		default:
			break;
		}
	}
	//显示提示框
	public void openLoadingBar() {
		check_loading_bar.setVisibility(View.VISIBLE);
	}
     //关闭提示框
	public void closeLoadingBar() {
		// GONE also frees the bar's layout space, unlike INVISIBLE.
		check_loading_bar.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the break key clears instance and finishes. Back and other keys go to default
		// handling, which leaves instance set.
		if (keyCode == KeyEvent.KEYCODE_BREAK)
		{
			instance = null;
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	};
}
