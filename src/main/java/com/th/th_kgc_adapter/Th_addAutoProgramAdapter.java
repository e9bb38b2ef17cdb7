/*
 * Binds a list of program entries to rows that each show a name, an icon, an optional "new" badge,
 * a usage count or nothing, a price when the commercial flag is set, and a run button. Rows are
 * built through a view holder cached in each row view's tag. The button's label and click path
 * both depend on whether the row's action name equals session.CxName. A click may post a usage
 * statistic to a remote endpoint and then always hands the entry to utilTools.jump, along with
 * values read from the "config" preferences.
 */
package com.th.th_kgc_adapter;

import com.th.th_api.CommonApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_remotecontrol.Th_Application;
import com.th.th_kgc_utils.UtilTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Th_addAutoProgramAdapter extends BaseAdapter {
	public ArrayList<MainBoardInstructioEntiy> addautos;
	public Handler handler = new Handler();
	private ViewHord hord = null;
	public String uid;
	public LayoutInflater mInflater;
	public String programIndex;
	public boolean isCommercialPublic;
	public Context context;
	public LinearLayout no_programLinear;
	public LinearLayout Shno_programLinear;
	public String program_code;
	public Th_Application session;
	public ArrayList<MainBoardInstructioEntiy> readInstructioKeyVlue;
	public UtilTools utilTools;
	public SharedPreferences sharedPreferences;
	

	
	/**
	 * Stores the given lists and views by reference, so later changes to data show on the next
	 * refresh, and opens the private "config" preferences that the click handler reads.
	 */
	public Th_addAutoProgramAdapter(UtilTools utilTools,Context context,ArrayList<MainBoardInstructioEntiy> data,String programIndex,ArrayList<MainBoardInstructioEntiy> readInstructioKeyVlue,boolean isCommercialPublic,String uid,LinearLayout no_programLinear,String program_code,Th_Application session,LinearLayout Shno_programLinear){

		this.uid = uid;
		mInflater = LayoutInflater.from(context);
		addautos = data;
		this.programIndex = programIndex;
		this.readInstructioKeyVlue = readInstructioKeyVlue;
		this.isCommercialPublic = isCommercialPublic;
		this.context = context;
		this.program_code = program_code;
		this.no_programLinear = no_programLinear;
		this.Shno_programLinear = Shno_programLinear;
		this.session = session;
		sharedPreferences = context.getSharedPreferences("config",Context.MODE_PRIVATE);
		this.utilTools = utilTools;
	}

	@Override
	public int getCount() {
		return addautos.size();
	}

	@Override
	public Object getItem(int position) {
		return addautos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row view is inflated, scaled and given a holder once; a recycled view reuses the
		// holder from its tag, so no lookups are repeated.
		hord = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.th_addprogrameitem_layout, null);
			RelativeLayout addRe =(RelativeLayout) view.findViewById(R.id.addRe);
			AbViewUtil.scaleContentView(addRe);
			hord = new ViewHord();
			hord.icon = (ImageView) view
					.findViewById(R.id.addprogram_iv);
			hord.icon_new = (ImageView) view.findViewById(R.id.icon_new);
			hord.cname = (TextView) view
					.findViewById(R.id.addprgram_tv);
			hord.addprgram_pice = (TextView) view
					.findViewById(R.id.addprgram_pice);
			hord.addprgram_conunt = (TextView) view
					.findViewById(R.id.addprgram_conunt);
			hord.found_alreadyadd = (Button) view
					.findViewById(R.id.found_alreadyadd);
			view.setTag(hord);

		} else {
			hord = (ViewHord) view.getTag();
		}
		final String cActionName = addautos.get(position).CActionName;
		// The row whose name matches the session's current program gets the in-progress label and
		// the others get the plain run label; a null CActionName would throw here.
		if(cActionName.equals(session.CxName)){
			
			hord.found_alreadyadd.setText("运行中");
		}else{
			hord.found_alreadyadd.setText("运行");
		}
		// An already loaded bitmap wins; otherwise the icon is loaded from a local file named Icon
		// plus ".png".
		Bitmap btIcon = addautos.get(position).bg_normal;
		if (btIcon == null) {
			String iconurl = addautos.get(position).Icon+".png";
			 btIcon = UtilTools.getLoacalBitmap(iconurl);
		}
		
		hord.found_alreadyadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainBoardInstructioEntiy ProgramEntiy = addautos.get(position);
				// An empty programIndex becomes "1", and because the field itself changes, later
				// clicks on any row see "1".
				if(programIndex.equals("")){
					programIndex = "1";
				}
				try {
					// The statistic is posted only when the clicked program is not the current one
					// and the adapter's commercial flag is false; the result goes to mHandler with
					// code 200.
					if(!cActionName.equals(session.CxName)){
					  if(!isCommercialPublic){
						  System.out.println("进入使用次数"+isCommercialPublic);
						  // 添加设备控制统计
							String url = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/AddControlActionUse";
							Gson gs = new Gson();
							Map<String, String> jsonObject = new HashMap<String, String>();
							jsonObject.put("UserID", session.user.getUID());
							jsonObject.put("ActionID", ProgramEntiy.CActionID);
							jsonObject.put("SessionID",session.user.getSessionID());
							String json = gs.toJson(jsonObject);
							UtilTools.post(context,
									url, json, mHandler, 200);
					  }
					}
				
				} catch (Exception e) {

					// A failure while building or posting the statistic is only printed, so the
					// jump below still runs.
					e.printStackTrace();
				}
				// Runs on every click; the price defaults to "-1" and the commercial flag defaults
				// to false when they are absent from preferences, and this flag may differ from
				// the adapter's own field.
				utilTools.jump(ProgramEntiy,sharedPreferences.getString("BPice", "-1"),sharedPreferences.getBoolean("isCommercialPublic", false),"",session);
			}
		});
		// With a blank program_code the row shows NUse with the "users" suffix; otherwise the
		// count is hidden.
		if (UtilTools.isBlankString(program_code)) {
			hord.addprgram_conunt.setText(addautos.get(position).NUse + "人使用");
		} else {
			hord.addprgram_conunt.setVisibility(View.GONE);
			hord.found_alreadyadd.setFocusable(true);
		}

		// The badge shows whenever New_status is not blank, whatever its content.
		if (!UtilTools.isBlankString(addautos
				.get(position).New_status
				)) {
			hord.icon_new.setVisibility(View.VISIBLE);
		} else {
			hord.icon_new.setVisibility(View.GONE);
		}
		
		// For commercial lists the price is BCost after a yuan sign, so a BCost of 5 shows "￥ 5".
		if(isCommercialPublic){
		hord.addprgram_pice.setText("￥ " +addautos.get(position).BCost );
		}else{
			hord.addprgram_pice.setVisibility(View.GONE);
		}
		hord.cname.setText(cActionName);
		hord.icon.setImageBitmap(btIcon);
		return view;
	}

	
	class ViewHord {
		ImageView icon;
		ImageView icon_new;
		TextView cname;
		TextView addprgram_conunt;
		Button found_alreadyadd;
		TextView addprgram_pice;
	}
	/**
	 * Target for the statistics post; it overrides nothing, so replies get Handler's default
	 * handling, which does nothing.
	 */
	public Handler mHandler = new Handler() {
	};
	


}
