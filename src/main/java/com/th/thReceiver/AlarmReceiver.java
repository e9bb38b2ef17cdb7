/*
 * Posts a notification whenever a broadcast reaches it, whatever the intent carries. The
 * notification uses the app icon, default sound and auto-cancel. Its pending intent opens
 * Th_LogoActivity in a new task, clearing any activities above it if it is already running.
 */
package com.th.thReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_remotecontrol.Th_LogoActivity;

/**
 * 验证通知栏推送启动
 * 
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		System.out.println("进入提醒");
		int icon = R.drawable.kgc_app;// 图标
		CharSequence tickerText = "\u0368通知栏文字";
		long when = System.currentTimeMillis();// 获得当前系统时间
		Notification notification = new Notification(icon, tickerText, when);
		// 这一行代码表示添加默认声音
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 这样可以在点击通知之后消除通知消息

		CharSequence contentText = "忙碌的生活，更应该使用米刻轻松一会";// 展开通知后的详细信息
		Intent notificationIntent = new Intent(context,
				Th_LogoActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and no flags, matching calls return the same existing PendingIntent
		// rather than creating a new one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		// The title is empty, so only contentText is shown as the body text.
		notification.setLatestEventInfo(context, "", contentText,
				contentIntent);
		// 第一个参数是用来标识当前通知的ID，只有ID不同时，系统才会为你自动创建一个新的通知，否则默认会重复利用上一个通知栏
		mNotificationManager.notify(1, notification);

	}

}
