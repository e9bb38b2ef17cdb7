/*
 * Shows the top-level found columns in a grid: onCreate posts the quoted session ID to
 * GetGoodsTipsBySNs, and mhandler turns the JSON reply into GoodsTips and an adapter. A tap on the
 * column titled 新程序激活 opens th_newProgramActivity; any other column opens Th_foundPointsActivity
 * with its ID, title and content.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.th.th_entity.GoodsTips;
import com.th.th_kgc_adapter.Th_FoundMainAdapter;
import com.th.th_kgc_utils.UtilTools;

import java.util.ArrayList;

/**
 * 发现
 *
 */
public class Th_tabhost_found extends Activity implements AdapterView.OnItemClickListener {

	private Th_Application session;
	private GridView found_activity;
	/** 发现的一级栏目 */
	private ArrayList<GoodsTips> goodsTips;

	private Handler mhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String content = (String) msg.obj;
				if (!UtilTools.isBlankString(content)) {
					try {
						// A parse exception is only logged and leaves the grid as it was; a null
						// result skips the adapter.
						goodsTips = new Gson().fromJson(content,
								new TypeToken<ArrayList<GoodsTips>>() {
								}.getType());
						if (goodsTips != null) {
							found_activity.setAdapter(new Th_FoundMainAdapter(Th_tabhost_found.this, goodsTips));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/** 选项卡发来的返回键广播：交给选项卡按其它页面的方式处理（再按一次退出） */
	private BroadcastReceiver webViewBackReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Expects the parent activity to be Th_tabhostMian; the cast fails otherwise.
			Th_tabhostMian host = (Th_tabhostMian) getParent();
			// Lowered only for this one dispatch and raised again after it, since this tab is
			// still the one being shown.
			host.is_in_found = false;
			host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			host.is_in_found = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost_found_content);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.foundRe));
		Th_Application.getInstance().addActivity(this);
		session = (Th_Application) getApplication();
		found_activity = (GridView) findViewById(R.id.found_activity);
		found_activity.setOnItemClickListener(this);
		// Paired with the unregister in onDestroy, so the receiver lives exactly as long as this
		// activity.
		registerReceiver(webViewBackReceiver, new IntentFilter("com.th.acceptWebViewBackReceiver"));
		// 一级栏目：parentID 为空
		String url = CommonApi.GetGoodsTipsBySNs + "?sn=&parentID=&gtypeCode=&size=10";
		// The body is the session ID in double quotes, which makes it a JSON string; the reply
		// arrives at mhandler as what=1.
		UtilTools.post(this, url, "\"" + session.user.getSessionID() + "\"", mhandler, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks come only from an adapter built from goodsTips, so the position indexes that same
		// list.
		GoodsTips tip = goodsTips.get(position);
		Intent intent;
		if ("新程序激活".equals(tip.GTipTitle)) {
			intent = new Intent(this, th_newProgramActivity.class);
		} else {
			intent = new Intent(this, Th_foundPointsActivity.class);
			intent.putExtra("GTipID", tip.GTipID);
			intent.putExtra("found_title", tip.GTipTitle);
			intent.putExtra("found_content", tip.GTipContent);
		}
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(webViewBackReceiver);
		super.onDestroy();
	}
}
