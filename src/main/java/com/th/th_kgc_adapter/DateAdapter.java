/*
 * Backs a grid of massage actions: each cell stacks an icon over a name for one
 * MainBoardInstructioEntiy, and tapping the icon logs the action and sends its MBInsValue through
 * UtilTools.getInstructions. The context, messengers and UtilTools it sends with are the ones
 * handed to the constructor, and mBound is the value it had at that moment.
 */
package com.th.th_kgc_adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Messenger;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_remotecontrol.Th_Application;
import com.th.th_kgc_utils.MysetOnTouchListener;
import com.th.th_kgc_utils.UtilTools;

import java.util.ArrayList;

/**
 * 按摩手法（姿势）的网格：每格显示图标和名称，点击发送该指令并记录日志
 */
public class DateAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MainBoardInstructioEntiy> list;
	private boolean mBound;
	private Messenger mService;
	private Messenger replyTo;
	private UtilTools utilTools;
	private Th_Application session;

	public DateAdapter(Context context, ArrayList<MainBoardInstructioEntiy> list, boolean mBound,
			Messenger mService, Messenger replyTo, UtilTools utilTools, Th_Application session) {
		this.context = context;
		this.list = list;
		this.mBound = mBound;
		this.mService = mService;
		this.replyTo = replyTo;
		this.utilTools = utilTools;
		this.session = session;
	}

	@Override
	public int getCount() {
		// A null list shows an empty grid instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused exactly as built below, with the ImageView at child 0 and the
		// TextView at child 1, which the lookups after this block depend on.
		LinearLayout item = (LinearLayout) convertView;
		if (item == null) {
			item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			item.setPadding(0, 10, 0, 10);
			item.addView(new ImageView(context));
			TextView name = new TextView(context);
			name.setTextColor(Color.WHITE);
			name.setGravity(Gravity.CENTER);
			item.addView(name);
		}
		final MainBoardInstructioEntiy program = list.get(position);
		ImageView icon = (ImageView) item.getChildAt(0);
		icon.setImageBitmap(program.bg_normal);
		((TextView) item.getChildAt(1)).setText(program.CActionName);
		// A new listener is set on every bind, so a recycled cell sends the instruction of its
		// current position, not of the item it showed first.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MysetOnTouchListener.writeLog(context, session, program.MBInsValue, program.CActionName);
				utilTools.getInstructions(program.MBInsValue, context, mBound, mService, replyTo, 1);
			}
		});
		return item;
	}
}
