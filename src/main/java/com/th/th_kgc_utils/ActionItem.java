/*
 * Holds one popup entry's title and the drawable loaded from the given resource ID at
 * construction.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 标题栏弹窗的一项：标题和图标
 */
public class ActionItem {
	public String mTitle;
	Drawable mDrawable;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
