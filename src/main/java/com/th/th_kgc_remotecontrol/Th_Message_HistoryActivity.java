/*
 * Shows the reminder history list, reading first from the local store through Th_Dao.queryMessage.
 * Only when that store is empty does it post a request to the server. mHandler's case 4 parses the
 * reply's TData array, pads month and day in each TipDateTime, stores the rows, and shows them by
 * reading the store again. Every creation also writes false to message_history_status in the
 * private "config" preferences.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.MessageEntiy;
import com.th.th_kgc_adapter.Th_Message_HistoryAdapter;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 园丁提醒
 * 
 *
 */
public class Th_Message_HistoryActivity extends Activity {
	private ListView message_history_lv;
	private TextView no_data_tv;
	private Context context;
	private Th_Application session;
	/**
	 * Filled by the handler from the reply, then replaced by what queryMessage returns after the
	 * insert.
	 */
	private ArrayList<MessageEntiy> messages = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.th_message_history_layout);
		Th_Application.getInstance().addActivity(this);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.message_historyRe));
		session = (Th_Application) getApplication();

		this.context = Th_Message_HistoryActivity.this;
		initView();

		// initData may set the adapter at once, so the views from initView must already be looked
		// up.
		initData();

		SharedPreferences preferences = getSharedPreferences("config",
				Activity.MODE_PRIVATE);
		// commit writes the flag synchronously, and it is written whether or not any data loads.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("message_history_status", false);
		editor.commit();

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		message_history_lv = (ListView) findViewById(R.id.message_history_lv);
		no_data_tv = (TextView) findViewById(R.id.no_data_tv);
		
		RelativeLayout finishRe = (RelativeLayout) findViewById(R.id.finishRe);
		finishRe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 填充数据
	 */
	private void initData() {
		 // If the store already has rows, they are shown as they are and no network request is
		 // made.
		 ArrayList<MessageEntiy> queryMessage = Th_Dao.queryMessage(context, "", "");
		if (queryMessage.size()<=0) {
			
		// Gson serializes this map as the request body. The 4 passed to post matches the case in
		// mHandler that handles the reply.
		Map<String, String> jsonObject = new HashMap<String, String>();
		jsonObject.put("uid", session.user.getUID());
		jsonObject.put("tipDateTime", "2015-06-11");
		jsonObject.put("SessionID", session.user.getSessionID());
		Gson gs = new Gson();
		String json = gs.toJson(jsonObject);
		String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetMessageByTipTime";
		UtilTools.post(context, url, json, mHandler, 4);
		
		}else{
			
			Th_Message_HistoryAdapter historyAdapter=new Th_Message_HistoryAdapter(context, queryMessage);
			message_history_lv.setAdapter(historyAdapter);
			
		}
	

		

	}


	/**
	 * The Handler is built in a field initializer while the activity is constructed on the main
	 * thread, so handleMessage and its view updates run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:// 获取历史提醒信息

				String message_result = (String) msg.obj;

				// A blank reply skips parsing and changes no views.
				if (!UtilTools.isBlankString(message_result)) {
					
					@SuppressWarnings("unused")
					SimpleDateFormat sy=new SimpleDateFormat("yyyy-MM-hh mm:dd:ss");

					messages = new ArrayList<MessageEntiy>();
					
					try {
						
						JSONObject jsonObject =new JSONObject(message_result);
						// getJSONArray throws if TData is missing or is not an array, and the
						// catch below leaves the views unchanged.
						JSONArray jsonArray = jsonObject.getJSONArray("TData");
						
						if (jsonArray!=null&&jsonArray.length()>0) {
							
							for (int i = 0; i < jsonArray.length(); i++) {
								
								MessageEntiy entiy=new MessageEntiy();
								
								JSONObject jsonTData = jsonArray.getJSONObject(i);
								
								// getString throws on any missing key, which drops the whole batch
								// before anything is stored.
								entiy.Create_UID=jsonTData.getString("Create_UID");
								entiy.Create_UName=jsonTData.getString("Create_UName");
								entiy.MesgContent=jsonTData.getString("MesgContent");
								entiy.MesgID=jsonTData.getString("MesgID");
								entiy.MesgLink=jsonTData.getString("MesgLink");
								entiy.MesgTitle=jsonTData.getString("MesgTitle");
								entiy.MesgToUID=jsonTData.getString("MesgToUID");
								entiy.MPNum=jsonTData.getString("MPNum");
								// Example: "yyyy/6/3 10:05:00" becomes "yyyy-6-3 10:05:00", then
								// "yyyy-06-03 10:05:00" after padding. A value without a space has
								// no dateAndTime[1], and the catch ends the batch.
								String date=jsonTData.getString("TipDateTime").replaceAll("/", "-");
								
								String[] dateAndTime = date.split(" ");
								String[] dateParts = dateAndTime[0].split("-");
								
								String month=dateParts[1];
								String day=dateParts[2];
								if (month.length()==1) {
									dateParts[1]="0"+dateParts[1];
								}
								
								if (day.length()==1) {
									dateParts[2]="0"+dateParts[2];
								}
								
								String TipDateTime=dateParts[0]+"-"+dateParts[1]+"-"+dateParts[2]+" "+dateAndTime[1];
								
								entiy.TipDateTime=TipDateTime;
								
								messages.add(entiy);
								
								
							}
							
							System.out.println(message_result);
							
							// After storing, the list shows queryMessage's result rather than the
							// parsed list, so it matches what the store holds.
							Th_Dao.insertMessageInfos(context, messages, "", null);
							
							
							messages = Th_Dao.queryMessage(context, "", "");
							
							Th_Message_HistoryAdapter historyAdapter=new Th_Message_HistoryAdapter(context, messages);
							message_history_lv.setAdapter(historyAdapter);
							
						}else{
							
							// An empty TData array hides the list and shows the no-data text.
							message_history_lv.setVisibility(View.GONE);
							no_data_tv.setVisibility(View.VISIBLE);
						}
						

					} catch (Exception e) {
						e.printStackTrace();
					}
				

				}
				System.out.println(message_result);
				break;
			default:
				break;
			}
		}
	};

}
