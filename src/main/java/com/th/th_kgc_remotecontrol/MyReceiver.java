/*
 * Shows a toast for "From KGC" broadcasts whose message extra is not blank, prefixed with "title:
 * " when a title is present; other actions and blank messages are ignored.
 */
package com.th.th_kgc_remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.th.th_kgc_utils.UtilTools;

/**
 * 界面在前台时收到的推送消息（"From KGC"，附带title和message），用提示显示出来
 */
public class MyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("From KGC".equals(intent.getAction())) {
			String title = intent.getStringExtra("title");
			String message = intent.getStringExtra("message");
			if (!UtilTools.isBlankString(message)) {
				UtilTools.showToast2(context, UtilTools.isBlankString(title) ? message : title + ": " + message);
			}
		}
	}
}
