/*
 * Shows the signed-in user's feedback conversation as a chat list and lets them send new messages.
 * onCreate loads page one through getcontent, and one Handler receives every server reply by
 * message code: 1 builds the list and adapter, 5 prepends an older page on pull-to-refresh, and 4
 * appends a message the user just sent. A broadcast receiver for pushed messages appends to the
 * same list, so list and adapter are shared by the handler, the receiver and the refresh callback,
 * all on the main thread. Leaving by the back control or the back key sets the "notify" flag in
 * the "config" preferences.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.Feedback;
import com.th.th_entity.feedsendback;
import com.th.th_kgc_adapter.Th_FeedbackAdapter;
import com.th.th_kgc_utils.RefreshListView;
import com.th.th_kgc_utils.UtilTools;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Th_feedback_mian extends AbActivity implements RefreshListView.IOnRefreshListener {
	private RefreshListView id_chat_listView ;
	private Th_FeedbackAdapter adapter;
	private EditText id_chat_msg;
	private Button id_chat_send;
	private Context context;
	private AbHttpUtil abHttpUtil;
	private Th_Application application;
	private RelativeLayout feedback_left;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String sendMsg;
	/**
	 * Page last requested; pull-to-refresh asks for page + 1 with the same page size of 15 used by
	 * the first load.
	 */
	private int page = 1;
	private int pagesize = 15;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.th_feedback_mian);
		getWindow().setSoftInputMode(
	            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.th_feedback_mian));
		Th_Application.getInstance().addActivity(this);
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		editor = preferences.edit();
		context = this;
		abHttpUtil = AbHttpUtil.getInstance(this);
		abHttpUtil.setTimeout(5000);
		init();
		application = (Th_Application) getApplication();
		// application must be set before this call, because getcontent reads the user's UID and
		// session ID from it; init only reads it later, inside click handlers.
		getcontent(1,15);
		// Pushed messages are accepted only from senders holding the JPUSH_MESSAGE permission;
		// onDestroy unregisters this receiver.
		registerReceiver(myBroadcastReceiver, new IntentFilter("com.push.message"), Manifest.permission.JPUSH_MESSAGE, null);
	}

	/**
	 * Requests one page of the user's replies, sending the session ID as a quoted JSON string
	 * body; the answer returns to handler as message 1, which rebuilds the whole list.
	 */
	public void getcontent(int Page,int Pagesize) {
		String url = CommonApi.Test_IP + "EIP.Interface.KGC/FeedBack.svc/GetReplyEntity?fields=&page="+
				Page + "&pagesize=" + Pagesize + "&order=&where=reply.UID="
				+ application.user.getUID();
		UtilTools.post(this, url, "\"" + application.user.getSessionID() + "\"",handler,1);
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// The list is replaced, not extended, so a repeated first load never duplicates
				// rows; adapters() then recreates the adapter around the new list.
				list = new LinkedList<Feedback>();
				String content = (String) msg.obj;
				if (content != null) {
					try {
						JSONObject obj = new JSONObject(content);
						JSONArray jsonObjs = obj.getJSONArray("Rows");
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject object = jsonObjs.getJSONObject(i);
							Feedback info = new Feedback();
							info.setCSReplyContent(object
									.getString("CSReplyContent"));
							info.setUID(object.getString("UID"));
							info.setCreate_UID(object.getString("Create_UID"));
							// addFirst reverses the row order: rows A, B, C become C, B, A in the
							// list.
							list.addFirst(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapters();
					// Selecting position getCount scrolls to the last row.
					id_chat_listView.setSelection(adapter.getCount());
				}
				break;
			case 4:
				try {
					String mStrContent = (String) msg.obj;
					Gson gsons = new Gson();
					feedsendback result = gsons.fromJson(mStrContent, feedsendback.class);
					String iD = result.ID;
					// The ID the server returns for the saved message is kept under "id" in the
					// config preferences.
					editor.putString("id", iD);
					editor.commit();
					// The sent text is shown from sendMsg, captured at click time, instead of
					// being reloaded from the server; UID and Create_UID are both "404" here,
					// whereas pushed messages get UID "403".
					Feedback info = new Feedback();
					info.setCSReplyContent(sendMsg);
					info.setUID("404");
					info.setCreate_UID("404");
					list.add(info);
					adapter.notifyDataSetChanged();
					id_chat_listView.setSelection(list.size() - 1);
					id_chat_msg.setText("");
					editor.putBoolean("notify", true);
					editor.commit();
				} catch (Exception e) {
					UtilTools.showToast2(context, "发送失败,请重新发送");
					e.printStackTrace();
				}
				break;
			case 5:
				String xiacontent = (String) msg.obj;
				if (xiacontent != null) {
					try {
						JSONObject obj = new JSONObject(xiacontent);
						JSONArray jsonObjs = obj.getJSONArray("Rows");
						for (int i = 0; i < jsonObjs.length(); i++) {
							JSONObject object = jsonObjs.getJSONObject(i);
							Feedback info = new Feedback();
							info.setCSReplyContent(object
									.getString("CSReplyContent"));
							info.setUID(object.getString("UID"));
							info.setCreate_UID(object.getString("Create_UID"));
							// Prepending puts the older rows above the current ones, again
							// reversed: with list [X] and rows A, B, the list becomes B, A, X.
							list.addFirst(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.refreshData(list);
					// Ends the pull-to-refresh indicator once the older rows are shown.
					id_chat_listView.onRefreshComplete();
				}
				break;
			}
		};
	};

	/**
	 * Created by message 1; the handler, the refresh callback and the push receiver all add to
	 * this one list, which the adapter displays.
	 */
	private LinkedList<Feedback> list;
	private void adapters() {
		adapter = new Th_FeedbackAdapter(this, list, application.user.getUID());
		id_chat_listView.setAdapter(adapter);
		// The refresh listener is attached only after the first page has arrived, so OnRefresh
		// cannot run before list and adapter exist.
		id_chat_listView.setOnRefreshListener(this);
	}

	private void init() {
		id_chat_listView = (RefreshListView) findViewById(R.id.id_chat_listView);
		feedback_left = (RelativeLayout) findViewById(R.id.finishRe);
		feedback_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Sets the "notify" flag on leaving through the back control, the same as
						// the back key does.
						editor.putBoolean("notify", true);
						editor.commit();
						finish();
					}
				});
		id_chat_send = (Button) findViewById(R.id.id_chat_send);
		id_chat_msg = (EditText) findViewById(R.id.id_chat_msg);
		id_chat_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMsg = id_chat_msg.getText().toString();

				// Blank input only shows a toast; nothing is sent.
				if (!UtilTools.isBlankString(sendMsg)) {
					Feedback back = new Feedback();
					back.setUID(application.user.getUID());
					back.setCSReplyContent(sendMsg);
					Gson gs = new Gson();
					Map<String, Object> jsonObject = new HashMap<String, Object>();
					// The body is {"entity": feedback with UID and text, "order": "1",
					// "sessionID": ...}; the reply arrives as message 4.
					jsonObject.put("entity", back);
					jsonObject.put("order", "1");
					jsonObject.put("sessionID", application.user.getSessionID());
					String json = gs.toJson(jsonObject);
					String url = CommonApi.Test_IP + "EIP.Interface.KGC/"
							+ "FeedBack.svc/SaveReplyAndTitle";
					UtilTools.post(Th_feedback_mian.this, url, json, handler,4);
				} else {
					UtilTools.showToast(context, handler, "发送消息不能为空！");
				}
			}
		});
	}
	@Override
	public void OnRefresh() {
		// page is advanced before the request, so the first pull asks for page 2 and each later
		// pull the next one, whether or not the earlier reply arrived.
		page =page+1;
		String url = CommonApi.Test_IP + "EIP.Interface.KGC/FeedBack.svc/GetReplyEntity?fields=&page="+
				page + "&pagesize=" + pagesize + "&order=&where=reply.UID="
				+ application.user.getUID();
		UtilTools.post(Th_feedback_mian.this, url, "\"" + application.user.getSessionID() + "\"",handler,5);
	}
	
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context ctx, Intent intent) { 
        	Bundle bundle = intent.getExtras();
        	// nothing to add: a push without text, or no list yet (the first page, from the server, brings the reply)
        	if (bundle == null || adapter == null) {
        		return;
        	}
        	String push = bundle.getString("push");
        	Feedback info = new Feedback();
			info.setCSReplyContent(push);
			// Pushed text is appended at the bottom with UID "403" and Create_UID "404", then the
			// list scrolls to it.
			info.setUID("403");
			info.setCreate_UID("404");
			list.add(info);
			adapter.notifyDataSetChanged();
			id_chat_listView.setSelection(list.size() - 1);
        }  
    };  
    @Override  
    protected void onDestroy() {  
        super.onDestroy();  
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(myBroadcastReceiver);  
    }  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    if(keyCode == KeyEvent.KEYCODE_BACK){
    	// The back key also sets "notify" before finishing; the event is still passed to the
    	// superclass afterwards.
    	editor.putBoolean("notify", true);
		editor.commit();
    	finish();
    }
		return super.onKeyDown(keyCode, event);
	}
  
}
