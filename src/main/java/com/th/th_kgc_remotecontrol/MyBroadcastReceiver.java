/*
 * Shows a toast and prints the same text for every broadcast it receives, ignoring the intent's
 * action and extras.
 */
package com.th.th_kgc_remotecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.th.th_kgc_utils.UtilTools;

public class MyBroadcastReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		UtilTools.showToast2(context, "进入");
		System.out.println("进入");
	}

}
