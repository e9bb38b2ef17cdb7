/*
 * Checks a server for a newer build of the app, lets the user download it, and installs it once
 * the file matches the running app. checkApkUpdate posts a JSON request together with mHandler and
 * code 1, and case 1 of mHandler treats the reply as the version check result. That case compares
 * version numbers as doubles, then either shows the notice dialog or reports to acHandler with
 * codes 12 and 13. Choosing download builds the progress dialog and starts a worker thread that
 * streams into saveFileName, posting DOWN_UPDATE per chunk and DOWN_OVER at the end. The worker
 * and the main thread share progress and interceptFlag.
 */
package com.th.th_kgc_utils;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.th.th_entity.UpdateVersion;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_remotecontrol.Th_Application;
import com.th.th_kgc_remotecontrol.Th_update_version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 版本更新工具类
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateManager
{

	/* 下载中 */
	private static final int DOWN_UPDATE = 4;

	/* 下载结束 */
	private static final int DOWN_OVER = 5;

	/* apk下载地址 */
	private String apkUrl = "";
	/* 下载保存路径 */
	private static final String savePath = UtilTools.getProjectPath() + "/UpdateFile/";
	/* apk保存完整路径 */
	private static final String saveFileName = savePath + "KGC.apk";
	/* 下载进度条与进度文字 */
	private ProgressBar mProgress;
	/**
	 * Both views are set only in showDownloadDialog, and DOWN_UPDATE dereferences them, so
	 * progress messages must not arrive before that dialog is built.
	 */
	private TextView txtDownloadPercent;
	/* 进度值 */
	private int progress;
	/* 下载线程 */
	private Thread downLoadThread;
	/* 停止标志 */
	private boolean interceptFlag = false;
	/* 上下文 */
	private Context mContext;
	// 下载更新 AlertDialog
	private Dialog downloadDialog;

	private SharedPreferences sharedPreferences;
	private Th_Application session;// 全局对象
	/**
	 * When false, a check opens the loading bar and the up-to-date branch shows a toast and sends
	 * code 12. When true, those steps are skipped in that branch.
	 */
	private boolean isShowNoticeDlg = false;

	/**
	 * Set only by checkApkUpdate(Handler). When non-null, results go to it as message 12 (up to
	 * date) or 13 (newer build) instead of the notice dialog.
	 */
	public Handler acHandler = null;
	/**
	 * Bound to the context's main looper so that mHandler can close the loading bar on the UI
	 * thread.
	 */
	private Handler handler;
	/**
	 * 构造函数
	 * 
	 * @param context
	 */

	public UpdateManager(Context context, boolean isShow, Th_Application session)
	{
		this.mContext = context;
		this.isShowNoticeDlg = isShow;
		this.session = session;
		handler = new Handler(mContext.getMainLooper());
		new UpdateVersion();
	}

	/**
	 * 检测软件更新
	 */
	public void checkApkUpdate()
	{

		// Without a network nothing is sent, the loading bar stays closed, and no result message
		// is ever produced.
		if (UtilTools.hasNetwork(mContext))
		{
			if (!this.isShowNoticeDlg)
			{
				if (Th_update_version.instance != null)
				{
					Th_update_version.instance.openLoadingBar();
				}
			}
			// UtilTools.post receives mHandler and code 1, which handleMessage parses as the
			// version reply.
			String url = CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/GetNewVersion";
			Gson gs = new Gson();
			Map<String, Object> jsonObject = new HashMap<String, Object>();
			jsonObject.put("projectName", "KGC");
			String json = gs.toJson(jsonObject);
			UtilTools.post(mContext, url, json, mHandler, 1);
		}
	}


	/**
	 * 检测软件更新
	 */
	public void checkApkUpdate(Handler activityHandler)
	{
		// Stored before the network test, so an offline call still redirects later results to this
		// handler.
		acHandler = activityHandler;
		if (UtilTools.hasNetwork(mContext))
		{
			if (!this.isShowNoticeDlg)
			{
				if (Th_update_version.instance != null)
				{
					Th_update_version.instance.openLoadingBar();
				}
			}
			String url = CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/GetNewVersion";
			Gson gs = new Gson();
			Map<String, Object> jsonObject = new HashMap<String, Object>();
			jsonObject.put("projectName", "KGC");
			// Unlike the other overload, the request also carries an empty sessionID.
			jsonObject.put("sessionID", "");
			String json = gs.toJson(jsonObject);
			UtilTools.post(mContext, url, json, mHandler, 1);
		}

	}

	/**
	 * 显示软件更新对话框
	 */
	public void showNoticeDialog(final Handler noticeHandler, final String description, final String IsForced)
	{
		// The dialog is built inside a Runnable on noticeHandler; from case 1 that handler is
		// mHandler.
		noticeHandler.post(new Runnable()
		{
			@Override
			public void run()
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
				// Not cancelable, so the back key cannot close the dialog.
				builder.setCancelable(false);
				builder.setTitle("软件更新");
				String message = "发现新版本，请更新！";
				builder.setMessage(message + "\n" + description);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dia)
					{
						dia.dismiss();
					}
				});
				builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 显示下载对话框
						interceptFlag = false;
						// interceptFlag was cleared just before this, so a cancel from an earlier
						// download does not end the new loop on its first pass.
						dialog.dismiss();
						showDownloadDialog();
					}
				});
				// Only "N", in any case, adds the later button. Any other value, null included,
				// leaves only download, which forces the update.
				if ("N".equalsIgnoreCase(IsForced))
				{
					builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();

						}
					});
				}
				Dialog noticeDialog = builder.create();
				noticeDialog.show();

			}
		});

	}



	/**
	 * Uses the versionDetail stored by the last check and always offers the later button, whatever
	 * IsForced was.
	 */
	public void showUpdateDialog()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
				builder.setCancelable(false);
				builder.setTitle("软件更新");
				String message = "发现新版本，请更新！";
				builder.setMessage(message + "\n" + versionDetail);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dia)
					{
						dia.dismiss();
					}
				});
				builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 显示下载对话框
						interceptFlag = false;
						dialog.dismiss();
						showDownloadDialog();
					}
				});

				builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				Dialog noticeDialog = builder.create();
				noticeDialog.show();

			}
		});
	}

	/**
	 * 显示软件下载对话框
	 */
	public void showDownloadDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
		builder.setCancelable(false);
		builder.setTitle(mContext.getString(R.string.dialog_update_title));
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated without a parent; the dialog adopts the view through setView.
		View v = inflater.inflate(R.layout.dlg_update_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		txtDownloadPercent = (TextView) v.findViewById(R.id.txt_download_percent);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 设置取消状态
				stopDownLoadApk();
				// stopDownLoadApk has already set the stop flag before the partial file at
				// saveFileName is removed below.
				dialog.dismiss();
				File cancleFile = new File(saveFileName);
				if (cancleFile.exists())
				{
					cancleFile.delete();
				}
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// Started only after the dialog and its views exist, since the worker's messages use
		// mProgress and later dismiss downloadDialog.
		downloadApk();
	}

	private String versionDetail = "";
	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs
	 * UpdateManager, so that thread must have a looper.
	 */
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 版本检查结果

				case 1:

				try
				{

					// The loading bar is closed on the main looper before parsing, so it closes
					// even if parsing fails.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (Th_update_version.instance != null)
							{
								Th_update_version.instance.closeLoadingBar();
							}
						}
					});

					String update = (String) msg.obj;

					Gson gsons = new Gson();
					// A null reply or an empty Version counts as up to date. A null Version
					// throws, and the catch below only logs it.
					UpdateVersion updateversion = gsons.fromJson(update, UpdateVersion.class);

					// 服务器上最新版本
					if (updateversion == null || updateversion.Version.equals(""))
					{

						if (acHandler != null)
						{
							// 12: 已是最新版本
							acHandler.sendEmptyMessage(12);
						}

						UtilTools.showToast(mContext, mHandler, "当前已经是最新版本");
						break;
					}

					// Example: server "12" against a local versionCode of 11 gives 12.0 > 11.0, so
					// an update is offered. A non-numeric Version, or "" from getVersion, throws
					// NumberFormatException, which is only logged, and no message goes out.
					Double serverversion = Double.parseDouble(updateversion.Version);
					// 当前使用的版本
					Double version = Double.parseDouble(getVersion());

					versionDetail = updateversion.VersionDetail;

					if (serverversion > version)
					{
						// The worker reads apkUrl, so it must be set here before any download
						// dialog starts.
						apkUrl = CommonApi.Test_IP + "EIP.Interface.FileManage/"+updateversion.FilePath;

						// In the acHandler branch, message 13 carries VersionCode without its
						// first seven characters. A code shorter than seven characters throws and
						// lands in the catch.
						if (acHandler == null) {
							showNoticeDialog(mHandler, versionDetail + "", updateversion.IsForced);
						}else{
							// 13: 有新版本
							acHandler.sendMessage(Message.obtain(acHandler, 13, updateversion.VersionCode.substring(7,updateversion.VersionCode.length())));
						}
					}
					else
					{

						// A silent check (isShowNoticeDlg true) that finds no newer build reports
						// nothing at all.
						if (!isShowNoticeDlg)
						{

							if (acHandler != null)
							{
								acHandler.sendEmptyMessage(12);
							}

							UtilTools.showToast(mContext, mHandler, "当前已经是最新版本");
						}
					}

				}
				catch (Exception ex)
				{

					ex.printStackTrace();
				}
				break;
				// Codes 2 and 3 only close the loading bar.
				case 2:
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (Th_update_version.instance != null)
							{
								Th_update_version.instance.closeLoadingBar();
							}
						}
					});
					break;
				case 3:
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (Th_update_version.instance != null)
							{
								Th_update_version.instance.closeLoadingBar();
							}
						}
					});
					break;
				// progress is read when the message is handled, so it may already be newer than
				// the value at posting time.
				case DOWN_UPDATE:
					// 设置进度条
					String downloadApkProgress = MessageFormat.format(mContext.getString(R.string.dialog_apk_download_percent), progress);
					mProgress.setProgress(progress);
					txtDownloadPercent.setText(downloadApkProgress);
					break;
				// Sent by the worker once the stream ends. Installation then runs on mHandler's
				// thread.
				case DOWN_OVER:
					// 安装文件
					installApk();
					break;
				default:
					break;
			}

		}

	};

	/**
	 * 下载apk文件
	 */
	private Runnable mdownApkRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				URL url = new URL(apkUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Content length is -1 when the server does not send it. The percentage then comes
				// out negative.
				int fileLength = conn.getContentLength();

				InputStream is = conn.getInputStream();

				File file = new File(savePath);
				if (!file.exists())
				{
					// mkdir creates only the last directory, so the project path from UtilTools
					// must already exist.
					file.mkdir();
				}
				File ApkFile = new File(saveFileName);
				// Opening the stream truncates any earlier KGC.apk.
				FileOutputStream fos = new FileOutputStream(ApkFile);

				try
				{
					downloadApkFile(is, fileLength, fos);
				}
				finally
				{
					// Runs even when downloadApkFile throws, so the connection is released on
					// errors too.
					fos.close();
					is.close();
					conn.disconnect();
				}

			}
			catch (MalformedURLException e)
			{
			}
			catch (IOException e)
			{
				// I/O failures are only logged. No DOWN_OVER is sent, so installApk is not
				// reached.
				e.printStackTrace();
			}
		}
	};

	/**
	 * 通用下载器
	 * 
	 * @param is
	 * @param fileLength
	 * @param fos
	 * @throws IOException
	 */
	private void downloadApkFile(InputStream is, int fileLength, FileOutputStream fos) throws IOException
	{
		// Example: 512000 of 1024000 bytes read gives (512000/1024000)*100 = 50.
		int count = 0;
		byte buf[] = new byte[1024];
		do
		{
			int numread = is.read(buf);

			// Math.max stops the -1 end-of-stream value from lowering the running count.
			count += Math.max(numread, 0);
			// 计算进度条的当前位置
			progress = (int) (((float) count / fileLength) * 100);
			// 更新进度条
			mHandler.sendEmptyMessage(DOWN_UPDATE);

			// A read of 0 or less ends the download. DOWN_OVER is queued before the dialog is
			// dismissed.
			if (numread <= 0)
			{
				// 下载完成通知安装
				mHandler.sendEmptyMessage(DOWN_OVER);
				downloadDialog.dismiss();
				break;
			}
			// interceptFlag is tested only after each write, so a cancel takes effect at the next
			// chunk boundary.
			fos.write(buf, 0, numread);
		}
		while (!interceptFlag);// 点击取消就停止下载.
		// On cancel the loop exits without DOWN_OVER, so nothing is installed. The caller's
		// finally closes the streams again.
		fos.close();
		is.close();
	}

	/**
	 * 下载apk
	 */
	private void downloadApk()
	{
		// Each call creates a new thread. stopDownLoadApk relies on this field being set, which
		// showDownloadDialog ensures by calling this method.
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * 停止下载apk
	 */
	private void stopDownLoadApk()
	{
		interceptFlag = true;
		downLoadThread.interrupt();
	}

	/**
	 * 安装apk
	 */
	private void installApk()
	{
		final File apkfile = new File(saveFileName);
		if (!apkfile.exists())
		{
			return;
		}
		// A file with a different package or signatures is deleted without any message.
		if (!isSignedLikeInstalledApp(apkfile))
		{
			apkfile.delete();
			return;
		}
		// Bound to the calling thread's looper, which is mHandler's. The installer opens after 500
		// ms, and the app then exits.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
				mContext.startActivity(i);
				// 退出应用
				Th_Application.getInstance().exit();
			}
		}, 500L);

	}

	/**
	 * 校验下载的apk与当前应用包名及签名一致
	 */
	@SuppressWarnings("deprecation")
	private boolean isSignedLikeInstalledApp(File apkfile)
	{
		PackageManager manager = mContext.getPackageManager();
		// Returns null for a file the package manager cannot parse, which counts as a mismatch
		// here.
		PackageInfo archiveInfo = manager.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !mContext.getPackageName().equals(archiveInfo.packageName))
		{
			return false;
		}
		try
		{
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null || info.signatures.length == 0)
			{
				return false;
			}
			// Set equality ignores order and duplicates. Installed {A} against archive {A, B}
			// gives false.
			return new HashSet<Signature>(Arrays.asList(info.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public String getVersion()
	{
		PackageManager manager = mContext.getPackageManager();
		String version = "";
		try
		{
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			// Returns the integer versionCode as text, not versionName, or "" if the package
			// lookup fails.
			version = info.versionCode + "";
		}
		catch (PackageManager.NameNotFoundException e)
		{

			e.printStackTrace();
		}
		Log.d("version", version + "版本号");
		return version;
	}

	public String getVersionName()
	{
		PackageManager manager = mContext.getPackageManager();
		String version = "";
		try
		{
			PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
			// A null versionName becomes the string "null" through the concatenation.
			version = info.versionName + "";
		}
		catch (PackageManager.NameNotFoundException e)
		{

			e.printStackTrace();
		}
		Log.d("version", version + "版本号");
		return version;
	}
}
