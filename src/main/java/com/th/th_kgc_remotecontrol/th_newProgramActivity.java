/*
 * Lists the current chair's programs with their activation state: onCreate posts uid, sn and
 * sessionID to GetControlActionExt, and showProgram merges the returned ControlActionEntity stats
 * into the local program rows for session.sku. Programs not yet activated that appear among the
 * local recommended rows go first and the rest follow, and the merged list goes to
 * Th_newProgramAdapter, whose receiver is released in onDestroy.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.th.th_entity.ControlActionEntity;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.new_status_program;
import com.th.th_kgc_adapter.Th_newProgramAdapter;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 新程序推荐: 当前按摩椅的程序(Program)及其激活状态, 可分享、积分或购买激活
 */
public class th_newProgramActivity extends AbActivity {

	@AbIocView(id = R.id.newprogramLine)
	LinearLayout newprogramLine;
	@AbIocView(id = R.id.newprogram_gv)
	GridView newprogram_gv;
	@AbIocView(id = R.id.tiaozhuan)
	ImageView tiaozhuan;
	@AbIocView(id = R.id.ShareRe)
	RelativeLayout ShareRe;
	@AbIocView(id = R.id.wxshare)
	ImageView wxshare;
	@AbIocView(click = "exit", id = R.id.finishRe)
	RelativeLayout finishRe;

	private Th_Application session;
	private Th_newProgramAdapter newProgramAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.th_newprogram_layout);
		session = (Th_Application) getApplication();
		AbViewUtil.scaleContentView(newprogramLine);

		// 程序的使用、激活统计及本用户是否已激活
		Gson gs = new Gson();
		Map<String, String> jsonObject = new HashMap<String, String>();
		jsonObject.put("uid", session.user.getUID());
		jsonObject.put("sn", session.sku);
		jsonObject.put("sessionID", session.user.getSessionID());
		String url = CommonApi.GetControlActionExt;
		UtilTools.post(this, url, gs.toJson(jsonObject), mhandler, 1);
	}

	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Skipped once the page is finishing, so a late reply does not build an adapter for a
			// closing page.
			if (msg.what == 1 && !isFinishing()) {
				showProgram((String) msg.obj);
			}
		}
	};

	/**
	 * 本地程序表中的程序(Program)合并服务器的统计; 服务器没有统计的程序不列出.
	 * 未激活的新下载程序(recommended)在前, 已激活的在后
	 */
	private void showProgram(String content) {
		ArrayList<ControlActionEntity> controlActionEntitys = null;
		if (!UtilTools.isBlankString(content)) {
			try {
				Type type = new TypeToken<ArrayList<ControlActionEntity>>() {
				}.getType();
				controlActionEntitys = new Gson().fromJson(content, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayList<MainBoardInstructioEntiy> programs = new ArrayList<MainBoardInstructioEntiy>();
		ArrayList<MainBoardInstructioEntiy> newPrograms = new ArrayList<MainBoardInstructioEntiy>();
		// A blank or unparsable reply leaves controlActionEntitys null, so the grid gets an empty
		// list instead of local rows without stats.
		if (controlActionEntitys != null) {
			ArrayList<MainBoardInstructioEntiy> queryProgram = Th_Dao.queryAddHomeProgram(this, null,
					"'Program'", new String[] { session.sku }, "");
			ArrayList<new_status_program> queryNewActivity = Th_Dao.queryNewProgramActivity(this, null,
					"'Program'", new String[] { "recommended" });
			// Matches by CActionID: each local program takes the first server entry with the same
			// ID and the inner loop stops there, and programs without a match are left out.
			for (MainBoardInstructioEntiy program : queryProgram) {
				for (ControlActionEntity controlEntiy : controlActionEntitys) {
					if (!program.CActionID.equals(controlEntiy.CActionID)) {
						continue;
					}
					program.NActivity = controlEntiy.NActivity;
					program.NAdd = controlEntiy.NAdd;
					program.NUse = controlEntiy.NUse;
					program.FCost = controlEntiy.FCost;
					// Only a Type of "n", in any case, gives "n"; any other value, null included,
					// counts as "y".
					program.whether_to_activate = "n".equalsIgnoreCase(controlEntiy.Type) ? "n" : "y";
					program.score = session.score;
					program.bg_normal = UtilTools.getLoacalBitmap(program.Icon + ".png");
					program.New_status = "";// 不是新程序(空串, 与新程序同排序时不为 null)
					// New_status becomes the index of the last matching recommended row, so a
					// match at index 2 gives "2"; it stays empty for activated programs.
					for (int i = 0; i < queryNewActivity.size(); i++) {
						if (program.whether_to_activate.equals("n")
								&& queryNewActivity.get(i).CActionID.equals(program.CActionID)) {
							program.New_status = i + "";
						}
					}
					if (!UtilTools.isBlankString(program.New_status)) {
						newPrograms.add(program);
					} else {
						programs.add(program);
					}
					break;
				}
			}
		}
		// Inserting at the front keeps each group in query order: new programs first, then the
		// rest.
		programs.addAll(0, newPrograms);
		newProgramAdapter = new Th_newProgramAdapter(tiaozhuan, this, this, programs, null,
				session.user, ShareRe, wxshare, session);
		newProgramAdapter.shuaxin();
		newprogram_gv.setAdapter(newProgramAdapter);
	}

	public void exit(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (newProgramAdapter != null) {
			// Null when no reply arrived before the page closed, because the adapter is built only
			// in showProgram.
			newProgramAdapter.unregiShreadResultReceiver();
		}
		super.onDestroy();
	}
}
