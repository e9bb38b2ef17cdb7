/*
 * Installs itself with init as the default uncaught-exception handler, keeping the earlier one. On
 * a crash it builds an ErrorLog from the stack trace, the device, the network, the app version
 * and, when logged in, the user. It hands that to Th_Dao and then passes the crash to the saved
 * handler. setContext must be given the Th_Application before any crash.
 */
package com.th.th_kgc_utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.th.th_entity.ErrorLog;
import com.th.th_kgc_remotecontrol.Th_Application;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常: 记入错误日志(帮助页面上传), 再交给系统默认的处理(结束进程)
 */
public class UncaughtException implements Thread.UncaughtExceptionHandler {

	private static UncaughtException instance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context context;

	public static synchronized UncaughtException getInstance() {
		if (instance == null) {
			instance = new UncaughtException();
		}
		return instance;
	}

	public void init() {
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping itself stops a second init call from saving this handler as its own
		// predecessor, which would make uncaughtException call itself without end.
		if (handler != this) {
			mDefaultHandler = handler;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			StringWriter trace = new StringWriter();
			ex.printStackTrace(new PrintWriter(trace));
			ErrorLog log = new ErrorLog();
			log.LogInfo = trace.toString();
			log.Description = ex.toString();
			log.OS = "Android";
			log.OS_Version = Build.VERSION.RELEASE;
			Th_Application session = (Th_Application) context;
			if (session.user != null) {
				log.UserID = session.user.getUID();
				log.ULogin = session.user.getULogin();
			}
			log.Device = Build.MODEL + "-" + Build.VERSION.SDK_INT + "-"
					+ Build.VERSION.RELEASE;
			log.Network = NetWorkUtil.getCurrentNetworkType(context);
			log.AppVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			Th_Dao.AddErrorLogOrUploadLog(context, log);
		} catch (Exception e) {
			Log.e("UncaughtException", "记录错误日志失败", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
