/*
 * A dropdown popup that keeps a list of ActionItem entries and rebuilds one TextView row per
 * entry, showing its title and left drawable, each time show is called. Entries added or cleared
 * later take effect on the next show. Clicking a row dismisses the popup and passes the item and
 * its index to the listener.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 标题栏弹窗：按添加顺序列出ActionItem，点击一项后关闭弹窗并回调OnItemOnClickListener
 */
public class TitlePopup extends PopupWindow {
	private Context context;
	private LinearLayout listLayout;
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener itemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		this.context = context;
		setWidth(width);
		setHeight(height);
		// Focusable, with outside touches enabled and a transparent background drawable, so a
		// touch outside or the back key dismisses the popup.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		listLayout = new LinearLayout(context);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setBackgroundColor(Color.parseColor("#E6333333"));
		setContentView(listLayout);
	}

	public void addAction(ActionItem action) {
		// Null items are ignored, so positions count only the items actually added.
		if (action != null) {
			actionItems.add(action);
		}
	}

	public void cleanAction() {
		actionItems.clear();
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.itemOnClickListener = onItemOnClickListener;
	}

	/**
	 * 在anchor下方显示
	 */
	public void show(View anchor) {
		// Rows are rebuilt from scratch, so repeated show calls never duplicate them.
		listLayout.removeAllViews();
		for (int i = 0; i < actionItems.size(); i++) {
			final ActionItem item = actionItems.get(i);
			// The final copies let each click listener report its own row's item and index; the
			// third added item reports position 2.
			final int position = i;
			TextView itemView = new TextView(context);
			itemView.setText(item.mTitle);
			itemView.setTextColor(Color.WHITE);
			itemView.setTextSize(16);
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			itemView.setPadding(30, 20, 40, 20);
			itemView.setCompoundDrawablePadding(20);
			itemView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// dismiss runs before the callback, so the listener may open another popup or
					// show this one again.
					dismiss();
					if (itemOnClickListener != null) {
						itemOnClickListener.onItemClick(item, position);
					}
				}
			});
			listLayout.addView(itemView);
		}
		showAsDropDown(anchor);
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
