/*
 * Shows the child tips of the tip whose ID arrives in the Intent or, when the server returns none,
 * a web page for the content URL that arrives with it. onCreate reads the extras, shows a progress
 * dialog and posts the session ID to a GoodsTips query. mhandler receives the reply as message 1,
 * parses it with Gson into goodsTips and calls initView, which picks the list or the WebView.
 * Opening the web page and each list item click also post a SaveTaskPoint record under message
 * code 20. goodsTips, found_title and found_content are shared by the handler, initView and the
 * click handlers.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.th.th_entity.GoodsTips;
import com.th.th_kgc_adapter.Th_FoundpointAdapter;
import com.th.th_kgc_utils.ProgressWebView;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.CustomProgressDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @描述：创意点子Activity
 */
public class Th_foundPointsActivity extends AbActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/** 创意点子列表试图 */
	@AbIocView(id = R.id.found_main_listview)
	ListView found_main_listview;

	/** 创意点子列表适配器 */
	private Th_FoundpointAdapter foundpointAdapter;

	/** 创意点子 */
	private ArrayList<GoodsTips> goodsTips;
	/** AbHttpUtil */
	private AbHttpUtil abHttpUtil = null;

	/** 自定义应用程序 */
	private Th_Application session;

	/**
	 * This activity, set in onCreate and used for the HTTP utility, the posts and the Intents.
	 */
	private Context context;

	@AbIocView(id = R.id.found_end_title)
	TextView found_end_titleTv;

	@AbIocView(click = "exit", id = R.id.finishRe)
	RelativeLayout finishRe;

	/** webview控件 */
	@AbIocView(id = R.id.found_end_Webview)
	ProgressWebView found_end_Webview;

	/** 微信分享 */
	@AbIocView(id = R.id.share_weixin)
	ImageView share_weixin;

	@AbIocView(id = R.id.share_colse)
	Button share_colse;

	@AbIocView(id = R.id.shereFrame)
	RelativeLayout shareframe;

	@AbIocView(id = R.id.weiboshare)
	ImageView weiboshare;

	@AbIocView(id = R.id.wxshare)
	ImageView wxshare;

	/**
	 * Filled from the Intent extras in onCreate; initView calls equals on found_title, so that
	 * extra has to be present.
	 */
	private String GTipID;
	private String found_title;
	private String found_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the findViewById call below.
		this.setAbContentView(R.layout.found_pointscontent);

		Th_Application.getInstance().addActivity(Th_foundPointsActivity.this);
		RelativeLayout found_pointscontenttitle_layout = (RelativeLayout) this
				.findViewById(R.id.found_pointscontent);
		AbViewUtil.scaleContentView(found_pointscontenttitle_layout);

		Intent intent = this.getIntent();
		GTipID = intent.getStringExtra("GTipID");
		found_title = intent.getStringExtra("found_title");
		found_content = intent.getStringExtra("found_content");

		found_end_titleTv.setText(found_title);

		session = (Th_Application) getApplication();
		context = Th_foundPointsActivity.this;
		abHttpUtil = AbHttpUtil.getInstance(context);
		// Request timeout in milliseconds, so 5000 is five seconds.
		abHttpUtil.setTimeout(5000);

		String sn = "";
		// sn and gtypeCode stay empty and only parentID varies, so GTipID "7" gives the query
		// "?sn=&parentID=7&gtypeCode=&size=10".
		String parentID = GTipID;
		String gtypeCode = "";
		String url = CommonApi.Test_IP + "EIP.Interface.KGC/"
				+ "GoodsTips.svc/GetGoodsTipsBySNs?sn=" + sn + "&parentID="
				+ parentID + "&gtypeCode=" + gtypeCode + "&size=10";
		// Shown before the post so the handler's codes 1 to 3 have a dialog to dismiss.
		this.startProgressDialog();
		// The body is the session ID wrapped in double quotes as a JSON string literal, so abc is
		// sent as "abc".
		String jsonObject = "\"" + session.user.getSessionID() + "\"";
		// Code 1 tells mhandler that the reply belongs to this query.
		UtilTools.post(context, url, jsonObject, mhandler, 1);
	}

	/**
	 * Bound by the click attribute on finishRe.
	 */
	public void exit(View v) {

		this.finish();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Skips the dismiss once the activity is closing.
				if (!Th_foundPointsActivity.this.isFinishing()) {
					Th_foundPointsActivity.this.stopProgressDialog();
				}
				String content = (String) msg.obj;
				// A blank reply leaves goodsTips as it was, null on the first load, so initView
				// takes the web branch.
				if (!UtilTools.isBlankString(content)) {
					Gson gson = new Gson();
					// The anonymous TypeToken keeps the element type, so Gson builds GoodsTips
					// objects instead of generic maps.
					Type type = new TypeToken<ArrayList<GoodsTips>>() {
					}.getType();
					goodsTips = gson.fromJson(content,
							type);
					if (goodsTips != null && goodsTips.size() > 0) {
						for (int i = 0; i < goodsTips.size(); i++)
							System.out.println(goodsTips.get(i).toString());
					}
				}
				// Runs for blank replies too, so the screen always ends up showing either the list
				// or the web page.
				initView();
				break;
			// Codes 2 and 3 only dismiss the dialog and set up no view; code 20 from the
			// SaveTaskPoint posts lands in default.
			case 2:
				if (!Th_foundPointsActivity.this.isFinishing()) {
					Th_foundPointsActivity.this.stopProgressDialog();
				}
				break;
			case 3:
				if (!Th_foundPointsActivity.this.isFinishing()) {
					Th_foundPointsActivity.this.stopProgressDialog();
				}
			default:
				break;
			}
		}
	};

	/**
	 * 初始化View
	 */
	private void initView() {

		found_end_titleTv.setText(found_title);
		// A non-empty list wins; an empty or null one falls through to the web page.
		if (goodsTips != null && goodsTips.size() > 0) {
			found_end_Webview.setVisibility(View.GONE);
			foundpointAdapter = new Th_FoundpointAdapter(
					Th_foundPointsActivity.this, goodsTips);
			found_main_listview.setAdapter(foundpointAdapter);
			// onItemClick indexes goodsTips by position, so the adapter must be built from this
			// same list.
			found_main_listview.setOnItemClickListener(this);
		} else {
			found_main_listview.setVisibility(View.GONE);
			found_end_Webview.setVisibility(View.VISIBLE);
			found_end_Webview.getSettings().setJavaScriptEnabled(true);
			found_end_Webview.getSettings().setLayoutAlgorithm(
					WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			found_end_Webview.getSettings().setSupportZoom(true);
			found_end_Webview.getSettings().setSupportMultipleWindows(true);
			found_end_Webview.getSettings().setBuiltInZoomControls(true);
			found_end_Webview.getSettings().setDefaultZoom(
					WebSettings.ZoomDensity.CLOSE);
			// 隐藏缩放控件
			if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 11) {
				// API 11 and above hide the zoom buttons through the settings method; older levels
				// swap in a hidden zoom controller.
				setZoomControlGoneX(found_end_Webview.getSettings(),
						new Object[] { false });
			} else {
				setZoomControlGone(found_end_Webview);
			}
			// Returning true after loadUrl keeps followed links inside this WebView.
			found_end_Webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			if (!UtilTools.isBlankString(found_content)) {
				// Only a non-blank content URL with a title other than the shop title is loaded
				// and gets the share button.
				if (!found_title.equals("米刻商城")) {
					found_end_Webview.loadUrl(found_content);
					share_weixin.setVisibility(View.VISIBLE);
					share_weixin.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(context,
									ShareResultDialogActivity.class);
							intent.putExtra("content", found_content);
							// Flag 2 travels with the URL to ShareResultDialogActivity.
							intent.putExtra("activityflag", 2);
							startActivity(intent);

						}
					});

				}

			}

			// The shop title records action LogMall and loads a fixed shop page, ignoring
			// found_content; every other title records LogGoodTips with GTipID as the remark.
			if (found_title.equals("米刻商城")) {
				try {
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Local time with a 24-hour clock, sent as actionstart.
					String date = sDateFormat.format(new java.util.Date());
					final String url = CommonApi.Test_IP + "EIP.Interface.KGC/"
							+ "Task.svc/SaveTaskPoint";
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("userid", session.user.getUID());
					jsonObject.put("actioncode", "LogMall");
					jsonObject.put("actionstart", date);
					jsonObject.put("remark", "米刻商城");
					jsonObject.put("sessionID", session.user.getSessionID());
					final String json = gs.toJson(jsonObject);
					// Code 20 matches no case in mhandler, so the server's reply is dropped.
					UtilTools.post(context, url, json, mhandler, 20);
				} catch (Exception e) {
					e.printStackTrace();
				}

				found_end_Webview.getSettings().setJavaScriptEnabled(true);
				found_end_Webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						view.loadUrl(url);
						return true;
					}
				});
				found_end_Webview
						.loadUrl("http://shop.example/v2/showcase/homepage?kdt_id=000000&spm=h000000_t0000000&from=timeline&isappinstalled=0");
			} else {
				try {

					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new java.util.Date());
					final String url = CommonApi.Test_IP + "EIP.Interface.KGC/"
							+ "Task.svc/SaveTaskPoint";
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("userid", session.user.getUID());
					jsonObject.put("actioncode", "LogGoodTips");
					jsonObject.put("actionstart", date);
					jsonObject.put("remark", GTipID);
					jsonObject.put("sessionID", session.user.getSessionID());
					final String json = gs.toJson(jsonObject);
					UtilTools.post(context, url, json, mhandler, 20);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	/** 隐藏缩放控件（API 11及以上） */
	public void setZoomControlGoneX(WebSettings view, Object[] args) {
		// Finds by name the first public method called setDisplayZoomControls on the settings'
		// runtime class and invokes it with false.
		Class<?> classType = view.getClass();

		try {
			Class<?>[] argsClass = new Class[args.length];

			for (int i = 0, j = args.length; i < j; i++) {
				argsClass[i] = args[i].getClass();
			}

			// 调用Method
			Method[] ms = classType.getMethods();
			for (int i = 0; i < ms.length; i++) {
				// If no such method exists, the loop ends without a call; a failing invoke is
				// printed and the loop still returns.
				if (ms[i].getName().equals("setDisplayZoomControls")) {
					try {
						ms[i].invoke(view, new Object[] { false });
					} catch (Exception e) {

						e.printStackTrace();
					}
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏放大缩小控件
	 * */
	public void setZoomControlGone(View view) {
		Field field;
		try {
			// Replaces the WebView's private zoom controller with a new one whose controls are
			// hidden; a missing field is caught and printed.
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// A failed log post is caught here, so opening the detail screen still happens.
		try {

			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = sDateFormat.format(new java.util.Date());
			final String url = CommonApi.Test_IP + "EIP.Interface.KGC/"
					+ "Task.svc/SaveTaskPoint";
			Gson gs = new Gson();
			Map<String, String> jsonObject = new HashMap<String, String>();
			jsonObject.put("userid", session.user.getUID());
			jsonObject.put("actioncode", "LogGoodTips");
			jsonObject.put("actionstart", date);
			jsonObject.put("remark", goodsTips.get(position).GTipID);
			jsonObject.put("sessionID", session.user.getSessionID());
			final String json = gs.toJson(jsonObject);
			UtilTools.post(context, url, json, mhandler, 20);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(context, Th_found_end.class);
		// Relative links get the base prefix, so a ContentLink of "a.html" becomes Link_IP +
		// "KGC.WebApp.Manage/a.html".
		intent.putExtra("content", CommonApi.Link_IP + "KGC.WebApp.Manage/"
				+ goodsTips.get(position).ContentLink);
		intent.putExtra("found_end_title", goodsTips.get(position).GTipTitle);
		startActivity(intent);
	}

	/** 进度条 */
	public CustomProgressDialog CustomprogressDialog = null;

	/** 显示进度条 */
	private void startProgressDialog() {
		// Created lazily and reused; stopProgressDialog clears the field, so the next start builds
		// a fresh dialog.
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog.createDialog(this);
			CustomprogressDialog.setMessage("正在加载数据中,亲,请稍后...");
		}
		CustomprogressDialog.show();
	}

	/** 关闭进度条 */
	private void stopProgressDialog() {
		if (CustomprogressDialog != null) {
			CustomprogressDialog.dismiss();
			CustomprogressDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Break clears the list, finishes and consumes the key; all other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BREAK) {
			goodsTips = null;
			this.finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
