// Stand-in for AndBase's view scaling: only the members this app calls.
package com.ab.util;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ab.global.AbAppConfig;

/** Scales pixel sizes made for AbAppConfig.uiWidth x uiHeight to the screen. */
public class AbViewUtil {
	private static float factor(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min((float) dm.widthPixels / AbAppConfig.uiWidth, (float) dm.heightPixels / AbAppConfig.uiHeight);
	}

	public static int scale(Context context, float value) {
		int px = Math.round(value * factor(context));
		return px == 0 && value != 0 ? (value > 0 ? 1 : -1) : px;
	}

	/** Scales the view and every view inside it. */
	public static void scaleContentView(ViewGroup contentView) {
		scaleView(contentView);
		for (int i = 0; i < contentView.getChildCount(); i++) {
			View child = contentView.getChildAt(i);
			if (child instanceof ViewGroup) {
				scaleContentView((ViewGroup) child);
			} else {
				scaleView(child);
			}
		}
	}

	/** Scales the view's fixed width and height, margins, paddings and text size. */
	public static void scaleView(View view) {
		Context c = view.getContext();
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			if (lp.width > 0) {
				lp.width = scale(c, lp.width);
			}
			if (lp.height > 0) {
				lp.height = scale(c, lp.height);
			}
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams m = (ViewGroup.MarginLayoutParams) lp;
				m.setMargins(scale(c, m.leftMargin), scale(c, m.topMargin), scale(c, m.rightMargin), scale(c, m.bottomMargin));
			}
			view.setLayoutParams(lp);
		}
		view.setPadding(scale(c, view.getPaddingLeft()), scale(c, view.getPaddingTop()),
				scale(c, view.getPaddingRight()), scale(c, view.getPaddingBottom()));
		if (view instanceof TextView) {
			setTextSize((TextView) view, ((TextView) view).getTextSize());
		}
	}

	/** Sets a text size in design pixels. */
	public static void setTextSize(TextView textView, float size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * factor(textView.getContext()));
	}

	public static void setTextSize(Context context, Paint paint, float size) {
		paint.setTextSize(size * factor(context));
	}
}
