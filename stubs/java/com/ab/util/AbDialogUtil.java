// Stand-in for AndBase's dialog helper: only the members this app calls.
package com.ab.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Shows a view as a dialog over the FragmentActivity it was made in, and takes it away. */
public class AbDialogUtil {
	private static final String TAG = "AbDialogUtil";

	public static void showFragment(View view) {
		FragmentActivity activity = (FragmentActivity) view.getContext();
		removeDialog(activity);
		ViewDialog dialog = new ViewDialog();
		dialog.view = view;
		dialog.show(activity.getSupportFragmentManager(), TAG);
	}

	public static void removeDialog(Context context) {
		if (context instanceof FragmentActivity) {
			Fragment f = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(TAG);
			if (f instanceof DialogFragment) {
				((DialogFragment) f).dismiss();
			}
		}
	}

	public static class ViewDialog extends DialogFragment {
		View view;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return view;
		}
	}
}
