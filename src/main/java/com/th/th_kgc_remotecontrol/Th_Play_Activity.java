/*
 * Payment page for session.mainborad: it shows the name and price from the intent, binds
 * BluetoothClientService, and the pay button starts a payment through Alipay whose reply comes
 * back to mHandler. Starting the program needs a successful payment and a connected service, which
 * can arrive in either order, so runProgram is called from both places and acts only when isPaid
 * is set and utilTools exists. A what=12 message then finishes the page, and session.isPayPage
 * stays true from onCreate to onDestroy.
 */
package com.th.th_kgc_remotecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.util.AbViewUtil;
import com.ab.view.ioc.AbIocView;
import com.th.alipay.PayResult;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_kgc_utils.Alipay;
import com.th.th_kgc_utils.UtilTools;

/**
 * 商用按摩椅付费页面: 支付宝支付所选程序(session.mainborad), 支付成功后启动该程序
 */
public class Th_Play_Activity extends AbActivity {

	/**
	 * Has to equal the what value Alipay uses for its result message.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@AbIocView(id = R.id.playRe)
	RelativeLayout playRe;
	@AbIocView(id = R.id.program_name)
	TextView program_name;
	@AbIocView(id = R.id.program_pice)
	TextView program_pice;
	@AbIocView(click = "ali_pay", id = R.id.ali_pay)
	Button ali_pay;
	@AbIocView(click = "exit", id = R.id.finishRe)
	RelativeLayout finishRe;

	private Th_Application session;
	private String pice;
	/** 已支付, 等待启动程序 */
	private boolean isPaid = false;
	boolean mBound;
	private UtilTools utilTools;
	Messenger mService = null;
	/**
	 * Handed to UtilTools together with the service messenger; its handler reacts only to what=10.
	 */
	final Messenger toPlayActivityMessenger = new Messenger(new IncomingHandler());

	/**
	 * 按摩椅状态: 记下剩余时间(启动程序时判断按摩椅是否已开启)
	 */
	class IncomingHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				try {
					byte[] data1 = (byte[]) msg.obj;
					if (data1 != null && data1.length > 0) {
						// Stores byte13*60+byte14, so 5 and 30 give 330; Java bytes are signed, so
						// a byte above 127 reads as negative and stores 0.
						int fenz = data1[13];
						int miao = data1[14];
						if (fenz < 0) {
							session.time = 0;
						} else {
							session.time = fenz * 60 + miao;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// utilTools is created only here, so runProgram does nothing before the service
			// connects.
			mService = new Messenger(service);
			mBound = true;
			// 程序启动后 UtilTools 发 12 给 mHandler
			utilTools = new UtilTools(Boolean.valueOf(mBound), mService,
					toPlayActivityMessenger, Th_Play_Activity.this, mHandler);
			// Starts the program if the payment succeeded before the connection came up.
			runProgram();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mBound = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout);
		session = (Th_Application) getApplication();
		session.isPayPage = true;
		AbViewUtil.scaleContentView(playRe);

		pice = getIntent().getStringExtra("program_pice");
		program_name.setText(getIntent().getStringExtra("program_name"));
		program_pice.setText("￥" + pice + "元");

		bindService(new Intent(this, BluetoothClientService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void ali_pay(View view) {
		Alipay alipay = new Alipay(this, mHandler, session, session.mainborad.CActionID);
		alipay.my_pay(pice);
	}

	/**
	 * 已支付且蓝牙服务已连接时启动程序
	 */
	private void runProgram() {
		if (isPaid && utilTools != null) {
			// Cleared before jumping, so a later call, such as one from a reconnect, does not
			// start the program again.
			isPaid = false;
			utilTools.jump(session.mainborad, pice, true, "y", session);
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// A null or malformed reply gives a null status and falls to the failure branch.
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				// 9000 支付成功, 8000 支付结果确认中, 其他为支付失败
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(Th_Play_Activity.this, "支付成功", Toast.LENGTH_SHORT).show();
					isPaid = true;
					runProgram();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(Th_Play_Activity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(Th_Play_Activity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 12:// 程序已启动
				finish();
				break;
			}
		}
	};

	public void exit(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		session.isPayPage = false;
		if (mBound) {
			unbindService(mConnection);
		}
		super.onDestroy();
	}
}
