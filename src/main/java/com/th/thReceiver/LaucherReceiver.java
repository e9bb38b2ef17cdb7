/*
 * On any broadcast, starts AlarmService and then schedules a reminder through UtilTools.setRemind,
 * using the time stored under RemindTime in the private config preferences.
 */
package com.th.thReceiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.th.thBluetoothService.AlarmService;
import com.th.th_kgc_utils.UtilTools;

public class LaucherReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intentservice = new Intent(context,
				AlarmService.class);
		context.startService(intentservice);
		// 闹钟默认的时间设置
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		long AlarmLongTime = 0;
		SharedPreferences RemindTime = context.getSharedPreferences("config",
				context.MODE_PRIVATE);
		// Defaults to 0 when no reminder time was saved, and that 0 is still passed on.
		AlarmLongTime = RemindTime.getLong("RemindTime", 0);
		
		// Any exception from scheduling is printed and swallowed, so the receiver still returns
		// normally.
		try {
			UtilTools.setRemind(am, context, AlarmLongTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
