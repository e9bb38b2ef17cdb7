/*
 * Test screen that binds to BluetoothClientService through a Messenger and drives a device with
 * fixed command codes. On connect it sends message 16 through UtilTools.seedMessage. Each button
 * then sends a 5-byte frame as message 3 through sendZL. Device status arrives as
 * "th.com.titimeRecevice" broadcasts carrying a byte array: the receiver shows a minutes:seconds
 * timer from bytes 13 and 14, and getState maps other bytes to the auto-program label and to the
 * colours of the heating, fixed-point and airbag buttons. Binding and receiver registration in
 * onCreate are undone in onDestroy.
 */
package com.th.th_kgc_remotecontrol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbViewUtil;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_kgc_utils.UtilTools;

public class Test_ProgramRunActivity extends Activity implements
		View.OnClickListener {

	private UtilTools utilTools;
	// 服务是否绑定
	boolean mBound;

	/**
	 * Null until onServiceConnected runs and again after a disconnect; it is passed to seedMessage
	 * together with mBound.
	 */
	Messenger mService = null;
	TextView text_time;
	private int blue_clor;
	private int white_color;
	private Button text_return;
	private Button text_close;
	private Button text_auto1;
	private Button text_auto2;
	private Button text_auto3;
	private Button text_heating;
	private Button text_airbag;
	private Button text_fixed_point;
	private Button text_up;
	private Button text_down;
	private TextView text_autoName;
	private MyTitimeRecevice titimeRecevice;
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test_mk_program_layout);
		AbViewUtil.scaleView((LinearLayout) findViewById(R.id.text_line));
		// 绑定服务
		Intent intent = new Intent(this, BluetoothClientService.class);
		// Binding is asynchronous, so mService stays null until the connection callback; clicks
		// made before then reach seedMessage with mBound false.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		blue_clor = getResources().getColor(R.color.blue);
		utilTools = new UtilTools();
		white_color = getResources().getColor(R.color.white);
		titimeRecevice = new  MyTitimeRecevice();
		// Status frames arrive only through this broadcast.
		registerReceiver(titimeRecevice, new IntentFilter("th.com.titimeRecevice"));
		initView();
		super.onCreate(savedInstanceState);
	}
	public void initView(){
		text_autoName = (TextView) findViewById(R.id.text_autoName);
		text_time = (TextView) findViewById(R.id.text_time);
		text_heating = (Button) findViewById(R.id.text_heating);
		text_heating.setOnClickListener(this);
		text_airbag = (Button) findViewById(R.id.text_airbag);
		text_airbag.setOnClickListener(this);
		text_fixed_point = (Button) findViewById(R.id.text_fixed_point);
		text_fixed_point.setOnClickListener(this);
		text_up = (Button) findViewById(R.id.text_up);
		text_up.setOnClickListener(this);
		text_down = (Button) findViewById(R.id.text_down);
		text_down.setOnClickListener(this);
		text_auto1 = (Button) findViewById(R.id.text_auto1);
		text_auto1.setOnClickListener(this);
		text_auto2 = (Button) findViewById(R.id.text_auto2);
		text_auto2.setOnClickListener(this);
		text_auto3 = (Button) findViewById(R.id.text_auto3);
		text_auto3.setOnClickListener(this);
		text_close = (Button) findViewById(R.id.text_close);
		text_close.setOnClickListener(this);
		text_return = (Button) findViewById(R.id.text_return);
		text_return.setOnClickListener(this);
	}
	/**
	 * Reads bytes 1, 3 and 11 plus whatever my_airpower reads, so the frame must be long enough
	 * for all of them; a null frame changes nothing.
	 */
	public void getState(byte[] m_byte){
		if(m_byte!=null){
			int autoMode = m_byte[3];
			// Byte 3 selects the label: 0x01, 0x02 and 0x04 name programs 1 to 3, and any other
			// value, such as 0x03, blanks the label.
			switch (autoMode) {
			case 0x01:
				text_autoName.setText("自动程序1");
				break;
			case 0x02:
				text_autoName.setText("自动程序2");
				break;
			case 0x04:
				text_autoName.setText("自动程序3");
				break;
			default:
				text_autoName.setText("");
				break;
			}
			// Heating is highlighted in blue when UtilTools.myJudg returns true for byte 11 with
			// argument 1, and is shown in white otherwise.
			boolean hearstatus = UtilTools.myJudg(m_byte[11], 1);
			if(hearstatus){
				text_heating.setTextColor(blue_clor);
			}else{
				text_heating.setTextColor(white_color);
			}
			boolean positionstatus = UtilTools.myJudg(m_byte[1], 5);
			if(positionstatus){
				text_fixed_point.setTextColor(blue_clor);
			}else{
				text_fixed_point.setTextColor(white_color);
			}
			int the_pressure = utilTools.my_airpower(m_byte);
			// Pressure levels 0 to 2 set both the text and the colour; any other value leaves the
			// airbag button as it was.
			switch (the_pressure) {
			case 0:
				text_airbag.setText("气囊");
				text_airbag.setTextColor(white_color);
				break;
			case 1:
				text_airbag.setText("气囊1档");
				text_airbag.setTextColor(blue_clor);
				break;
			case 2:
				text_airbag.setText("气囊2档");
				text_airbag.setTextColor(blue_clor);
				break;
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		// Every button except return maps to one command code for sendZL; return only closes the
		// screen and sends nothing.
		switch (v.getId()) {
		case R.id.text_return:
			finish();
			break;
		case R.id.text_close:
			sendZL(1);
			break;
		case R.id.text_auto1:
			sendZL(3);
			break;
		case R.id.text_auto2:
			sendZL(4);
			break;
		case R.id.text_auto3:
			sendZL(5);
			break;
		case R.id.text_heating:
			sendZL(25);
			break;
		case R.id.text_airbag:
			sendZL(39);
			break;
		case R.id.text_fixed_point:
			sendZL(38);
			break;
		case R.id.text_up:
			sendZL(43);
			break;
		case R.id.text_down:
			sendZL(44);
			break;
		}
	}
	class MyTitimeRecevice extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				byte[] data1 = intent.getByteArrayExtra("data");
				// Only emptiness is checked, yet index 14 is read here, so status frames are
				// expected to hold at least 15 bytes.
				if(data1!=null && data1.length>0){
					int fenz = data1[13];
					int miao = data1[14];
					// Bytes are signed, so a minutes byte of 0x80 or above is negative and shows
					// "0:0". Otherwise seconds are not zero-padded: bytes 5 and 7 give "5:7".
					String time = fenz<0 ? "0:0" : fenz+":"+miao;
					text_time.setText(time);
					getState(data1);
				}
				
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		// Unregistering in onDestroy pairs with the registration in onCreate, unbinding with the
		// binding.
		if(titimeRecevice!=null){
			unregisterReceiver(titimeRecevice);
		}
		unbindService(mConnection);
		super.onDestroy();
	}
	// 与服务建立连接的Mess
	IncomingHandler toActivityLinkhandler = new IncomingHandler();
	/**
	 * Given to the service as the reply target in every seedMessage call; replies arrive in
	 * IncomingHandler.
	 */
	final Messenger toManualActivityLinkMessenger = new Messenger(toActivityLinkhandler);
	// 绑定服务
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// mService and mBound must both be set before the seedMessage call below, which
			// receives them as arguments.
			mService = new Messenger(service);
			mBound = true;
			// TO服务 进入程序
			utilTools.seedMessage(mBound, mService,
					toManualActivityLinkMessenger, null, 16, 0);
		}

		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			mBound = false;
		}
	};

	@SuppressLint("NewApi")
	public class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Message 14 carries a byte array in obj; any other code falls through to the default
			// Handler handling.
			switch (msg.what) {
			case 14:
				// 数据
				byte[] data = (byte[]) msg.obj;
				if(data!=null){
					int length = data.length;
				}
				
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	/***
	 * 发送指令给 服务
	 */
	public void sendZL(int ZL) {
		// The code goes through a decimal string, so it must be between -128 and 127 or parseByte
		// throws; the codes used here (1 to 44) fit.
		byte zl = Byte.parseByte(ZL + "");
		byte[] bt2 = new byte[5];
		bt2[0] = 0x06;
		bt2[1] = 0x02;
		bt2[2] = zl;
		System.out.println("发送zl"+zl);
		bt2[3] = 0x00;
		// The last byte is the sum of the first four, truncated to a byte. For code 25 that is
		// 6+2+25+0 = 33 = 0x21, so the frame is 06 02 19 00 21.
		bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
		// 发送指令给 服务
		utilTools.seedMessage(mBound, mService, toManualActivityLinkMessenger,
				bt2, 3, 1);
	}

}
