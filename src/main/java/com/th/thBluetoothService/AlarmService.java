/*
 * Service that registers two receivers at runtime when it is created: an AlarmReceiver with a
 * filter listing no actions, and a LaucherReceiver for the boot-completed action. Both are
 * unregistered in onDestroy, so they stay registered only while the service is alive.
 */
package com.th.thBluetoothService;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.th.thReceiver.AlarmReceiver;
import com.th.thReceiver.LaucherReceiver;

/**
 * 
 * @ClassName: AlarmService
 * @Description: 开机后启动广播接收器
 */
public class AlarmService extends Service {
	private AlarmReceiver alarmReceiver;
	private LaucherReceiver laucherReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		alarmReceiver = new AlarmReceiver();
		IntentFilter intentFilter = new IntentFilter();
		this.registerReceiver(alarmReceiver, intentFilter);
		laucherReceiver = new LaucherReceiver();
		IntentFilter lFilter = new IntentFilter();
		lFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		registerReceiver(laucherReceiver, lFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onDestroy() {
		// Each receiver registered in onCreate must be unregistered here, or Android reports it as
		// leaked when the service is destroyed.
		unregisterReceiver(alarmReceiver);
		unregisterReceiver(laucherReceiver);
		super.onDestroy();
	}
}
