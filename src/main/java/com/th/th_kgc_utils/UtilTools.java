/*
 * Helpers for a remote that drives a massage chair through a bound Messenger service and a JSON
 * web backend. The my_* methods and myHeartLocation decode status bytes from the main board. Key
 * codes become five-byte packets [6 or 3, 2, code, 0, sum], and seedMessage hands them to
 * mService. Network calls POST JSON through HttpURLConnection and either return a parsed entity or
 * answer through Handler messages: what 2 when offline, 3 on failure, and the caller's postion on
 * success. post and postRun log in again with the static name, pass and session when a reply is
 * blank or "0", while jump, createdialg and createdialgOFF need the instance context, mHandler,
 * Messenger fields and cached instruction values set before they run.
 */
package com.th.th_kgc_utils;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbAppUtil;
import com.google.gson.Gson;
import com.th.th_entity.AddProgramEntiy;
import com.th.th_entity.HDDoLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.ResultDataEntiy;
import com.th.th_entity.User;
import com.th.th_entity.feedsendback;
import com.th.th_kgc_remotecontrol.R;
import com.th.th_kgc_remotecontrol.Th_Application;
import com.th.th_kgc_remotecontrol.Th_Play_Activity;
import com.th.th_kgc_remotecontrol.Th_auto_program;
import com.th.thReceiver.AlarmReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Th_Class关于工具类
 */
@SuppressLint("NewApi")
public class UtilTools {
	/**
	 * Static, so every instance shares it. Each constructor that takes a Th_Application overwrites
	 * it, and post, postRun, createdialg and createdialgOFF read it. The most recently built
	 * object of that kind therefore decides which session gets a refreshed ID.
	 */
	private static Th_Application session;
	/**
	 * Time of the last click that isFastDoubleClick accepted; clicks it rejects leave this value
	 * unchanged.
	 */
	private static long lastClickTime;
	/**
	 * Taken once when the class loads and null on hardware without Bluetooth; of the three
	 * Bluetooth helpers, only isBluetoothEnabled checks for that.
	 */
	private static BluetoothAdapter adapter = BluetoothAdapter
			.getDefaultAdapter();
	/**
	 * Holds five worker threads for postRun; when all five are busy, further submissions wait in
	 * the pool's queue instead of starting new threads.
	 */
	private static ExecutorService cachedThreadPool = Executors
			.newFixedThreadPool(5);
	/**
	 * Uppercase digits, so getTuPianMD5 and toHexString produce text such as "0AFF", while
	 * getHexString relies on Integer.toHexString and yields lowercase.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	/**
	 * Static like session: the last constructor given credentials sets them for all instances.
	 * When a reply comes back blank or "0", post and postRun put name and EncryptionString(pass)
	 * into the login URL.
	 */
	public static String name;
	public static String pass;
	/**
	 * Holds the countdown dialog opened by createdialgOFF so that the step run after the countdown
	 * ends can cancel it.
	 */
	public AlertDialog create;
	private String[] prodruct = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "0", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z" };
	/**
	 * Receives an empty message with what 12 each time jump, createdialg or createdialgOFF starts
	 * the program screen; when it is null, that notice is skipped.
	 */
	public Handler payHandler = null;
	public HashMap<String, String> mInstructions = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construct it on the main thread. It runs the delays in jump and createdialgOFF and receives
	 * the price reply in jump, which its empty handleMessage ignores.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}
	};

	public UtilTools() {
		super();
	}

	/**
	 * Sets only the Messenger link, context and payHandler; the static name, pass and session keep
	 * whatever an earlier constructor stored.
	 */
	public UtilTools(Boolean mBound, Messenger mService,
			Messenger toManualActivityLinkMessenger, Context context,
			Handler mHandler) {
		super();
		this.context = context;
		this.mBound = mBound;
		this.mService = mService;
		this.toManualActivityLinkMessenger = toManualActivityLinkMessenger;
		payHandler = mHandler;
	}

	/**
	 * Stores name, pass and session statically, but the Messenger fields keep their defaults.
	 * Assign mBound, mService and toManualActivityLinkMessenger before calling SendInstructions.
	 */
	public UtilTools(String name, String pass, Context context,
			Th_Application session) {
		super();
		this.name = name;
		this.pass = pass;
		this.session = session;
		this.context = context;
		this.mBound = mBound;
		this.mService = mService;
		this.toManualActivityLinkMessenger = toManualActivityLinkMessenger;
	}

	/**
	 * Sets every field that jump, createdialg, createdialgOFF and SendInstructions read.
	 */
	public UtilTools(String name, String pass, Context context,
			Th_Application session, Boolean mBound, Messenger mService,
			Messenger toManualActivityLinkMessenger) {
		super();
		this.name = name;
		this.pass = pass;
		this.session = session;
		this.context = context;
		this.mBound = mBound;
		this.mService = mService;
		this.toManualActivityLinkMessenger = toManualActivityLinkMessenger;
	}

	/**
	 * Keeps only the instruction map; context and the Messenger fields stay unset.
	 */
	public UtilTools(HashMap<String, String> instructions) {
		super();
		mInstructions = instructions;
	}

	/**
	 * 跳转页面delayMillis ms
	 * 
	 * @param mHandler
	 * @param origin
	 * @param target
	 */
	public static void postDelayed(Handler mHandler, final Activity origin,
			final Activity target, long delayMillis, final boolean isTimerout) {
		// Only the class of target is used: a fresh instance of it is started from origin, then
		// origin finishes, and the boolean travels as the "isTimeout" extra. The body runs on the
		// handler's thread after delayMillis, so origin must still be usable then.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(origin, target.getClass());
				intent.putExtra("isTimeout", isTimerout);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				origin.startActivity(intent);
				origin.finish();
			}
		}, delayMillis);
	}

	/**
	 * 展示信息
	 * 
	 * @param context
	 *            Context:
	 * @param content
	 *            String:
	 */
	public static void showToast(final Context context, Handler handler,
			final String content) {
		// Posting to the handler lets background threads raise a toast, because the toast is built
		// on the handler's thread; pass a handler tied to the main Looper.
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, content, Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Builds the toast on the calling thread, which must have a Looper, normally the main thread.
	 */
	public static void showToast2(Context context, String content) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Writes bytes from start (inclusive) to end (exclusive) as two-digit lowercase hex, each
	 * followed by a space. For {0x0A, (byte)0xFF} over 0..2 the result is "0a ff ", trailing space
	 * included. Masking with 0xFF stops negative bytes from printing with a run of leading f
	 * digits.
	 */
	public static String getHexString(byte[] buffer, int start, int end) {
		StringBuilder buf = new StringBuilder();
		for (int j = start; j < end; j++) {
			if ((buffer[j] & 0xFF) < 0x10) {
				buf.append("0");

			}

			buf.append(Integer.toHexString(buffer[j] & 0xFF)).append(" ");

		}
		return buf.toString();
	}

	/**
	 * Turns a string of hex pairs back into bytes, so "0A1F" gives {10, 31}. Null input, input
	 * that is empty after trimming, or an odd length returns null. Any pair that Integer.decode
	 * rejects makes the whole result null rather than a partial array.
	 */
	public static byte[] hex2byte(String strhex)
	{
		if (strhex == null)
		{
			return null;
		}
		String str = strhex.trim();
		int l = str.length();
		if (l == 0 || l % 2 == 1)
		{
			return null;
		}
		byte[] b = new byte[l / 2];
		try
		{
			for (int i = 0; i != str.length() / 2; i++)
			{
				// The "0X" prefix makes Integer.decode read the pair as hex; the value, up to 255,
				// is then cut to a signed byte, so "FF" becomes -1.
				b[i] = (byte) Integer.decode("0X" + str.substring(i * 2, i * 2 + 2)).intValue();
			}
		}
		catch (Exception e)
		{
			b = null;
		}
		return b;
	}

	/**
	 * 开启蓝牙
	 */
	public static void openBluetooth() {
		// Unlike isBluetoothEnabled, this does not check adapter for null.
		adapter.enable();
	}

	/**
	 * 停止搜索
	 */
	public static void stopDiscovery() {
		// Also uses adapter without a null check.
		adapter.cancelDiscovery();
	}

	/**
	 * 判断蓝牙是否打开
	 * 
	 * @return boolean
	 */
	public static boolean isBluetoothEnabled() {

		if (adapter != null) {
			return adapter.isEnabled();

		} else {
			return false;
		}

	}

	/**
	 * 重复点击判断
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		// Within 1000 ms of the last accepted click this reports true and leaves lastClickTime
		// alone, so timing is measured from the accepted click. Clicks at 0, 600 and 1100 ms give
		// false, true, false. A zero or negative gap, such as after the clock is set back, counts
		// as a fresh click.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 加密方式加密字符串
	 * 
	 * @param str
	 *            String
	 * @return String
	 */
	public static String EncryptionString(String str) {
		// Each UTF-8 byte becomes its hex form without padding, so 0x0A gives "a". After it comes
		// a random digit n from 0 to 2, then n random hex digits from 0 to e. For "A" (0x41) one
		// possible output is "4123b": "41", then n = 2, then "3" and "b". The output differs on
		// every call.
		StringBuilder Encryptionbuffer = new StringBuilder("");
		try {
			byte[] bs = str.getBytes("UTF8");
			for (int i = 0; i < bs.length; i++) {
				int v = bs[i] & 0xFF;
				String hv = Integer.toHexString(v);
				Random d = new Random();
				Encryptionbuffer.append(hv);
				int n = d.nextInt(3);
				Encryptionbuffer.append(n);// 取1位举例子
				for (int j = 0; j < n; j++) {
					Encryptionbuffer.append(Integer.toHexString(d.nextInt(15)));// 随机插入十六进制下标位值
				}

			}

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}
		return Encryptionbuffer.toString();
	}

	/**
	 * 获取网络是否可用
	 * 
	 * @param context
	 *            Context
	 * @return boolean false:不可用
	 */
	public static boolean hasNetwork(Context context) {

		// True only when an active network exists and reports itself connected; with no active
		// network the result is false.
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetInfo != null && activeNetInfo.isConnected();

	}

	/**
	 * 判断是否为空字符串
	 * 
	 */
	public static boolean isBlankString(String str) {
		// Only four exact forms count as blank: null, "", the text "null" and a single space. Two
		// spaces or "\n" count as filled.
		return str == null || "".equals(str) || "null".equals(str)
				|| " ".equals(str);
	}

	/**
	 * 判断byte 数据的 每位值是否为
	 * 
	 * @param data
	 * @param bit
	 * @return boolean
	 */
	public static boolean myJudg(byte data, int bit) {

		// Picks a one-bit mask for bit 0..7; any other bit leaves the mask at 0, so the result is
		// false.
		byte shadow_byte = 0x00;
		switch (bit) {

		case 0:
			shadow_byte = 0x01;
			break;

		case 1:
			shadow_byte = 0x02;
			break;

		case 2:
			shadow_byte = 0x04;
			break;

		case 3:
			shadow_byte = 0x08;
			break;

		case 4:
			shadow_byte = 0x10;
			break;

		case 5:
			shadow_byte = 0x20;
			break;

		case 6:
			shadow_byte = 0x40;
			break;

		case 7:
			shadow_byte = (byte) 0x80;
			break;

		}

		// Shifting after masking moves the tested bit to position 0. For bit 7 the mask
		// sign-extends to 0xFFFFFF80, and a set top bit gives -1 after the shift, which is still
		// non-zero. Example: data 0x24 with bit 2 gives 0x24 & 0x04 = 4, then 4 >> 2 = 1, so true.
		byte myFlag = (byte) ((data & shadow_byte) >> bit);

		return myFlag != 0;

	}

	/**
	 * byte 的每一位, 高位在前: [0] 为第7位 ... [7] 为第0位
	 * 
	 * @param b
	 * @return byte[8] 每个元素为 0x00 或 0x01
	 */
	public static byte[] getBooleanArray(byte b) {
		// Index 7 receives the lowest bit, so 0x05 gives {0,0,0,0,0,1,0,1}. Shifting a negative
		// byte only adds sign bits above the eight that are read, so 0x80 still yields a single 1
		// at index 0.
		byte[] array = new byte[8];
		for (int i = 7; i >= 0; i--) {
			array[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return array;
	}

	/**
	 * ILST 是否在体形检测中(第1字节第2位)
	 * 
	 * @param inputData
	 * @return boolean
	 */
	public static boolean isJianCe(byte[] inputData) {
		// Reads bit 2 of byte 1, so the array needs at least two bytes.
		return myJudg(inputData[1], 2);
	}

	/***
	 * 解析速率
	 * 
	 * @param inputData
	 *            byte[]
	 * @return int
	 */
	public int my_rate(byte[] inputData) {
		// The low five bits of byte 5 hold the rate as a single set bit. 0x01 through 0x10 map to
		// levels 1 to 5, and any other pattern, such as 0x03 or 0, gives 0. The top three bits of
		// the same byte belong to my_wideth.
		int myRate = 0;
		int this_4 = inputData[5] & 0x1F;
		switch (this_4) {
		case 0x01:
			myRate = 1;
			break;
		case 0x02:
			myRate = 2;
			break;
		case 0x04:
			myRate = 3;
			break;
		case 0x08:
			myRate = 4;
			break;
		case 0x10:
			myRate = 5;
			break;
		}
		return myRate;
	}

	/***
	 * ILST 解析速率(第5字节为档位数 1~5)
	 * 
	 * @param inputData
	 *            byte[]
	 * @return int
	 */
	public int my_rateILST(byte[] inputData) {
		// Here the low five bits of byte 5 carry the level as a plain number, so 3 stays 3 and
		// anything above 5 falls back to 0.
		int myRate = inputData[5] & 0x1F;
		return myRate <= 5 ? myRate : 0;
	}

	/***
	 * 新增解析缠绕位置
	 * 
	 * @param inputData
	 *            byte[] myMainboard
	 * @return int
	 */
	public int myHeartLocation(byte[] inputData) {
		// Byte 0 selects how many bits of byte 8 count as extended positions: the low four bits
		// for 0 and 3, the low two for 2, the low seven for 4, and none otherwise. A single set
		// bit in byte 7 gives positions 1 to 8, and only when byte 7 is 0 does byte 8 give 9 to
		// 15. Example: byte 0 = 2, byte 7 = 0 and byte 8 = 0x06 mask to 0x02, so position 10.
		int myHeartLocation = 0;
		// Kept signed, so a set top bit reads as -128; that is why the last case compares with
		// (byte)0x80.
		int myData1 = inputData[7];
		int myData2 = 0x00;
		int myMainboard = inputData[0];
		switch (myMainboard) {
		case 0:
			myData2 = inputData[8] & 0x0F;
			break;
		case 2:
			myData2 = inputData[8] & 0x03;
			break;
		case 3:
			myData2 = inputData[8] & 0x0F;
			break;
		case 4:
			myData2 = inputData[8] & 0x7F;
			break;
		}
		if (myData1 != 0) {
			switch (myData1) {

			case 0x01:
				myHeartLocation = 1;
				break;
			case 0x02:
				myHeartLocation = 2;
				break;
			case 0x04:
				myHeartLocation = 3;
				break;
			case 0x08:
				myHeartLocation = 4;
				break;
			case 0x10:
				myHeartLocation = 5;
				break;
			case 0x20:
				myHeartLocation = 6;
				break;
			case 0x40:
				myHeartLocation = 7;
				break;
			case (byte)0x80:
				myHeartLocation = 8;
				break;

			}
		} else {
			switch (myData2) {

			case 0x01:
				myHeartLocation = 9;
				break;
			case 0x02:
				myHeartLocation = 10;
				break;
			case 0x04:
				myHeartLocation = 11;
				break;
			case 0x08:
				myHeartLocation = 12;
				break;
			case 0x10:
				myHeartLocation = 13;
				break;
			case 0x20:
				myHeartLocation = 14;
				break;
			case 0x40:
				myHeartLocation = 15;
				break;

			}
		}
		return myHeartLocation;
	}

	/***
	 * 解析充气强度
	 * 
	 * @param inputData
	 *            byte[]
	 * @return myAirpower
	 */
	public int my_airpower(byte[] inputData) {
		// Same single-bit decoding as my_rate, applied to byte 6: 0x08 gives strength 4, while
		// 0x06 gives 0.
		int myAirpower = 0;
		int this_4 = inputData[6] & 0x1F;
		switch (this_4) {
		case 0x01:
			myAirpower = 1;
			break;
		case 0x02:
			myAirpower = 2;
			break;
		case 0x04:
			myAirpower = 3;
			break;
		case 0x08:
			myAirpower = 4;
			break;
		case 0x10:
			myAirpower = 5;
			break;
		}
		return myAirpower;
	}

	/***
	 * ILST 解析充气强度(第6字节为档位数 1~5)
	 * 
	 * @param inputData
	 *            byte[]
	 * @return myAirpower
	 */
	public int my_airpowerILST(byte[] inputData) {
		// Byte 6 carries the level as a number; values above 5 give 0.
		int myAirpower = inputData[6] & 0x1F;
		return myAirpower <= 5 ? myAirpower : 0;
	}

	/***
	 * 解析缠绕位置
	 * 
	 * @param inputData
	 *            byte[]
	 * @return int
	 */
	public int my_location(byte[] inputData) {
		// Unlike myHeartLocation, byte 7 is read unsigned here, so 0x80 matches 128. Byte 8 always
		// uses its low four bits, but only 0x01, 0x02 and 0x04 map (to 9, 10 and 11), and 0x08
		// gives 0. The println calls write both raw values to standard output on every call.
		int myLocation = 0;
		int myData1 = inputData[7] & 0xFF;
		int myData2 = inputData[8] & 0x0F;
		System.out.println("myData1" + myData1);
		System.out.println("myData2" + myData2);
		if (myData1 > 0) {
			System.out.println(myData1);
			switch (myData1) {
			// 0000 0001 -> 1
			case 0x01:
				myLocation = 1;
				break;
			// 0000 0010 -> 2
			case 0x02:
				myLocation = 2;
				break;
			// 0000 0100 -> 3
			case 0x04:
				myLocation = 3;
				break;
			// 0000 1000 -> 4
			case 0x08:
				myLocation = 4;
				break;
			// 0001 0000 -> 5
			case 0x10:
				myLocation = 5;
				break;
			// 0010 0000 -> 6
			case 0x20:
				myLocation = 6;
				break;
			// 0100 0000 -> 7
			case 0x40:
				myLocation = 7;
				break;
			// 1000 0000 -> 8
			case 0x80:
				myLocation = 8;
				break;
			}
		} else {

			switch (myData2) {
			// 1001
			case 0x01:
				myLocation = 9;
				break;
			// 1010
			case 0x02:
				myLocation = 10;
				break;
			// 1011
			case 0x04:
				myLocation = 11;
				break;
			}
		}
		return myLocation;

	}

	/***
	 * 解析捆扎宽度
	 * 
	 * @param inputData
	 *            byte[]
	 * @return int
	 */
	public int my_wideth(byte[] inputData) {
		// Width sits in bits 5 to 7 of byte 5 as a single set bit. The shift and the 0x07 mask,
		// which also clears sign bits, leave 1, 2 or 4, mapped to 1, 2 and 3. Example: 0x45 >> 5
		// is 2, so width 2, while its low bits 0x05 give my_rate 0.
		int myWideth = 0;
		int this_4 = (inputData[5] >> 5) & 0x07;
		switch (this_4) {
		// 001
		case 0x01:
			myWideth = 1;
			break;
		// 010
		case 0x02:
			myWideth = 2;
			break;
		// 100
		case 0x04:
			myWideth = 3;
			break;
		}
		return myWideth;

	}

	/***
	 * 发送给主板指令
	 * 
	 * @param mBound
	 *            Boolean
	 * @param mService
	 *            Messenger
	 * @param toManualActivityLinkMessenger
	 *            Messenger
	 * @param message
	 *            byte[]
	 * @param what
	 *            int
	 * @param arg0
	 *            int
	 */
	public void seedMessage(Boolean mBound, Messenger mService,
			Messenger toManualActivityLinkMessenger, byte[] message,
			int what, int arg0) {

		// Nothing is sent unless mBound is true, and since it is unboxed it must not be null. The
		// packet travels as msg.obj and arg0 as arg1, and replyTo lets the service answer through
		// toManualActivityLinkMessenger. Send failures are printed and the packet is dropped.
		if (mBound) {
			Message msg = Message.obtain(null, what, 0, 0);
			msg.obj = message;
			msg.arg1 = arg0;
			msg.replyTo = toManualActivityLinkMessenger;
			try {

				mService.send(msg);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}
	
	/**
	 * 获取指令byte[]并发送
	 * 
	 * @param btName
	 *            String
	 * @return String
	 */
	public String getInstructions(String btName, Context context,
			Boolean mBound, Messenger mService,
			Messenger toManualActivityLinkMessenger, int arg0) {
		// Values containing "#" or "900" are treated as "|"-separated records whose third field is
		// the code, so "x|y|12" becomes "12". Spaces are removed, and the code must parse as a
		// decimal byte (-128 to 127). Otherwise the exception is caught, nothing is sent, and the
		// code found so far is returned.
		String code = "";
		String str = btName;
		try {
			if (!isBlankString(str)) {

				byte[] bt2;
				if (str.contains("#") || str.contains("900")) {
					str = str.split("\\|")[2];
				}
				str = str.replace(" ", "").trim();
				code = str;
				byte keyCode = Byte.parseByte(str);

				// 按摩椅发送指令
				bt2 = new byte[2 + 3];
				// The packet layout is [6, 2, code, 0, sum], where sum is the low byte of the
				// first four entries; code 12 gives [6, 2, 12, 0, 20]. It is sent with what 3.
				bt2[0] = 6;
				bt2[1] = 2;
				bt2[2] = keyCode;
				bt2[3] = 0;
				bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
				seedMessage(mBound, mService, toManualActivityLinkMessenger,
						bt2, 3, arg0);
			}

		} catch (Exception E) {
			E.printStackTrace();
			return code;

		}
		return code;
	}
	/**
	 * Same parsing and packet as getInstructions, but uses this object's mBound, mService and
	 * toManualActivityLinkMessenger. A blank key, such as a cached off_Value that is still empty,
	 * sends nothing.
	 */
	public String SendInstructions(String key,int arg0) {
		String code = "";
		String str = key;
		try {
			if (!isBlankString(str)) {

				byte[] bt2;
				if (str.contains("#") || str.contains("900")) {
					str = str.split("\\|")[2];
				}
				str = str.replace(" ", "").trim();
				code = str;
				byte keyCode = Byte.parseByte(str);

				// 按摩椅发送指令
				bt2 = new byte[2 + 3];
				bt2[0] = 6;
				bt2[1] = 2;
				bt2[2] = keyCode;
				bt2[3] = 0;
				bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);
				seedMessage(mBound, mService, toManualActivityLinkMessenger, bt2, 3, arg0);
			}
		} catch (Exception E) {
			E.printStackTrace();
			return code;
		}
		return code;
	}
	

	/***
	 * 获取系统停止指令
	 * 
	 * @return byte[]
	 */

	public byte[] cancel() {
		// Builds [3, 2, 0, 0, 5]; the first byte here is 3 rather than the 6 used for key codes.
		byte[] bt2;
		// 停止指令(头尾+命令+包长度+中间+结束)

		bt2 = new byte[2 + 3];// 建立有效数组
		bt2[0] = 3;// 数据包头
		bt2[1] = 2;// 数据包头,指令发送给主版
		bt2[2] = 0; // 系统停止指令
		bt2[3] = 0;// 数据中间值
		bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);// 数据累加和
		return bt2;

	}

	/***
	 * 发送开机指令,再发送停止指令
	 * 
	 * @param mBound
	 * @param mService
	 * @param toManualActivityLinkMessenger
	 */
	public void sendBoot(Boolean mBound, Messenger mService,
			Messenger toManualActivityLinkMessenger) {
		// 发送开机指令
		byte[] bt2, bt3;
		// Sends [3, 2, 1, 0, 6] and then [3, 2, 0, 0, 5] through seedMessage, both with what 3 and
		// arg1 0.
		bt3 = new byte[2 + 3];// 建立有效数组
		bt3[0] = 3;// 数据包头
		bt3[1] = 2;// 数据包头,指令发送给主版
		bt3[2] = 1; // 系统开机指令
		bt3[3] = 0;// 数据中间值
		bt3[4] = (byte) (bt3[0] + bt3[1] + bt3[2] + bt3[3]);// 数据累加和
		seedMessage(mBound, mService, toManualActivityLinkMessenger, bt3, 3, 0);

		bt2 = new byte[2 + 3];// 建立有效数组
		bt2[0] = 3;// 数据包头
		bt2[1] = 2;// 数据包头,指令发送给主版
		bt2[2] = 0; // 系统停止指令
		bt2[3] = 0;// 数据中间值
		bt2[4] = (byte) (bt2[0] + bt2[1] + bt2[2] + bt2[3]);// 数据累加和
		seedMessage(mBound, mService, toManualActivityLinkMessenger, bt2, 3, 0);
	}

	/**
	 * 发送post请求
	 * 
	 * @param url
	 * @param body
	 * @return
	 */
	public static ResultDataEntiy sendDataByHttpClientPost(String url,
			Object body) {
		// Serializes body with Gson and POSTs it. The result is null on a non-200 status or any
		// exception, the parsed ResultDataEntiy on success, and a new entity with Error set when
		// the reply does not parse. The call blocks, so run it off the main thread.
		ResultDataEntiy resultdata = null;
		HttpURLConnection conn = null;
		Gson gson = new Gson();
		String json = gson.toJson(body);
		try {
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Fiddler");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Charset", "utf-8");
			OutputStream os = conn.getOutputStream();
			// getBytes() without an argument uses the platform default charset, which on Android
			// is UTF-8, matching the Charset header.
			os.write(json.getBytes());
			os.close();
			int code = conn.getResponseCode();
			// 返回值
			StringBuffer resultData = new StringBuffer();
			// 请求响应
			if (code == HttpURLConnection.HTTP_OK) {
				// 请求的返回值
				InputStreamReader isr = new InputStreamReader(
						conn.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				String inputLine = null;
				// 逐行读取服务器返回的值
				while (((inputLine = reader.readLine()) != null)) {
					// Lines are joined again with "\n", so the body ends in a newline whenever
					// anything was read.
					resultData.append(inputLine);
					resultData.append("\n");

				}
				reader.close();
				isr.close();
				try {
					String mStrContent = resultData.toString();
					Gson gsons = new Gson();
					// An empty body makes Gson return null, so resultdata can still be null after
					// a 200.
					resultdata = gsons.fromJson(mStrContent,
							ResultDataEntiy.class);
				} catch (Exception ex) {
					ex.printStackTrace();
					resultdata = new ResultDataEntiy();
					resultdata.Error = "服务器返回值异常";

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// 关闭连接
			conn.disconnect();
		}

		return resultdata;
	}


	/**
	 * 将早服务器获取的字符串,转Bitmap
	 * 
	 * @param string
	 * @return
	 */
	public static Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		String tuPianMD5;
		// Decodes the Base64 text to bytes and then to a Bitmap. BitmapFactory returns null for
		// bytes that are not an image, and bad Base64 is caught, also leaving null. The MD5 of the
		// raw bytes is only printed.
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
			tuPianMD5 = getTuPianMD5(bitmapArray);
			System.out.println(tuPianMD5);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * 将早服务器获取的字符串,转Bitmap
	 * 
	 * @param string
	 * @return
	 */
	public static Object[] stringtoBitmap2(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap;
		// Same decoding, returned as {bitmap, uppercase MD5 hex}; after a Base64 failure both
		// slots stay null.
		Object[] sObjects = new Object[2];
		try {
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory
					.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			String tuPianMD5 = getTuPianMD5(bitmapArray);

			sObjects[0] = bitmap;
			sObjects[1] = tuPianMD5;
			System.out.println(tuPianMD5);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sObjects;

	}

	// 获取图片的MD5值
	private static String getTuPianMD5(byte[] tuPianBytes) {
		// The 16 digest bytes become 32 uppercase hex characters through HEX_DIGITS. Null input
		// gives "", and a missing MD5 provider gives null.
		if (tuPianBytes == null)
			return "";
		try {
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(tuPianBytes);
			byte[] md = mdTemp.digest();

			int j = md.length;
			char buf[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// >>> binds tighter than &, so this is (byte0 >>> 4) & 0xf: the mask removes the
				// sign-extended high bits and keeps only the upper nibble.
				buf[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
				buf[k++] = HEX_DIGITS[byte0 & 0xf];
			}
			return new String(buf);
		} catch (NoSuchAlgorithmException e) {

		}
		return null;

	}

	/**
	 * 判断SDCard是否存在
	 */
	public static boolean isSDCardAvailable() {
		// True only for the fully mounted read-write state; read-only media count as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
	}

	/**
	 * 根据路径 判断文件是否存在，
	 * 
	 * 
	 * 
	 * @return 如果存在返回true
	 */
	public static boolean isCreateFile(String path) {

		// Also returns true when the path names a directory.
		File file = new File(path);

		return file.exists();

	}

	/**
	 * 
	 * 写日志
	 * 
	 * 
	 * 
	 * @param savepath
	 *            文件路径
	 * 
	 * @param saveFileName
	 *            文件名称
	 * 
	 * @param saveType
	 *            写入方式
	 */

	public static void writelog(String savepath, String saveFileName,
			boolean saveType, ArrayList<HDDoLog> logs) {
		// saveType true appends, while false deletes and recreates the file so it starts empty.
		// Each HDDoLog becomes one line of eight fields joined by "#" and ended by "\t\n", for
		// example "7#SKU#SN#code#name#time#30#type". Exceptions are printed and not rethrown.
		try {
			FileOutputStream fos = null;
			File file = new File(savepath);
			if (!file.exists()) {
				// mkdirs also creates missing parents, so nested savepath values work.
				file.mkdirs();
			}
			File saveFile = new File(savepath + "/" + saveFileName);
			if (!saveType && saveFile.exists()) {

				saveFile.delete();

				saveFile.createNewFile();

				fos = new FileOutputStream(saveFile, saveType);

			} else if (saveType && saveFile.exists()) {

				fos = new FileOutputStream(saveFile, saveType);

			} else if (!saveFile.exists()) {

				saveFile.createNewFile();

				fos = new FileOutputStream(saveFile, saveType);

			}
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

			BufferedWriter bw = new BufferedWriter(osw);
			String[] arrs = new String[logs.size()];
			for (int i = 0; i < logs.size(); i++) {
				int UID = logs.get(i).UID;
				String SKU = logs.get(i).SKU;
				String ProductSN = logs.get(i).ProductSN;
				String InsCode = logs.get(i).InsCode;
				String EventName = logs.get(i).EventName;
				String EventTime = logs.get(i).EventTime;
				int DCTimeCount = logs.get(i).DCTimeCount;
				String EventTypeCode = logs.get(i).EventTypeCode;
				String value = UID + "#" + SKU + "#" + ProductSN + "#"
						+ InsCode + "#" + EventName + "#" + EventTime + "#"
						+ DCTimeCount + "#" + EventTypeCode;
				arrs[i] = value;
			}
			for (String arr : arrs) {

				bw.write(arr + "\t\n");
			}
			bw.close();
			osw.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 读指令文件
	 * 
	 * 
	 * 
	 * @param path
	 *            文件路径
	 */

	public static HashMap<String, String> readInstructio(String path) {
		// Parses lines of the form "key:value" into a map. A later duplicate key overwrites an
		// earlier one, and text after a second colon is dropped. A missing file returns null; a
		// line without a colon ends reading with the exception printed, and the entries read
		// before it are returned.
		FileInputStream fis;
		HashMap<String, String> keys = new HashMap<String, String>();
		File file = new File(path);
		if (file.exists()) {
			try {
				fis = new FileInputStream(path);
				InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
				BufferedReader br = new BufferedReader(isr);

				String line = "";
				while ((line = br.readLine()) != null) {
					String[] arrs = line.split(":");
					keys.put(arrs[0], arrs[1]);
					System.out.println(arrs[0] + ":" + arrs[1]);
				}
				br.close();
				isr.close();
				fis.close();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			keys = null;
		}
		return keys;
	}

	/**
	 * Each line needs at least three colon-separated fields: key, value, and an activation flag
	 * with tabs removed. Unlike readInstructio, a single malformed line makes the whole result
	 * null, as does a missing file.
	 */
	public static ArrayList<AddProgramEntiy> readInstructioKey(String path) {
		FileInputStream fis;
		ArrayList<AddProgramEntiy> keys = new ArrayList<AddProgramEntiy>();
		File file = new File(path);
		boolean exists = file.exists();
		if (exists) {
			try {
				fis = new FileInputStream(path);
				InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
				BufferedReader br = new BufferedReader(isr);

				String line = "";
				while ((line = br.readLine()) != null) {
					AddProgramEntiy program = new AddProgramEntiy();
					String[] arrs = line.split(":");
					program.key = arrs[0];
					program.keyvalue = arrs[1];
					program.is_attivation = arrs[2].replace("\t", "");
					keys.add(program);
					System.out.println(arrs[0]);
				}
				br.close();
				isr.close();
				fis.close();
				return keys;

			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		} else {

			return null;
		}

	}

	/**
	 * 
	 * 写蓝牙设备名称
	 * 
	 * 
	 * 
	 * @param savepath
	 *            文件路径
	 * 
	 * @param saveFileName
	 *            文件名称
	 * 
	 * @param saveType
	 *            写入方式
	 */

	public static boolean writeBlueToolName(String savepath,
			String saveFileName, boolean saveType, String[] entiy) {
		// The file is created first if it is absent, so the later branches normally see it
		// existing: false truncates by delete and recreate, true appends. Each string is written
		// as one "\r\n"-terminated line, which readBlueToolName reads back one per element.
		// Returns false when any step throws.
		try {
			FileOutputStream fos = null;
			File file = new File(savepath);
			boolean exists = file.exists();
			if (!exists) {
				file.mkdirs();

			}
			File saveFile = new File(savepath + "/" + saveFileName);
			boolean exists2 = saveFile.exists();
			if (!exists2) {
				boolean createNewFile = saveFile.createNewFile();
				System.out.println(createNewFile);
			}
			// Checked again after the create attempt, so the branches below see whether the file
			// now exists.
			exists2 = saveFile.exists();
			if (!saveType && exists2) {

				saveFile.delete();

				saveFile.createNewFile();

				fos = new FileOutputStream(saveFile, saveType);

			} else if (saveType && exists2) {

				fos = new FileOutputStream(saveFile, saveType);

			} else if (saveType && !exists2) {

				saveFile.createNewFile();

				fos = new FileOutputStream(saveFile, saveType);

			}
			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");

			BufferedWriter bw = new BufferedWriter(osw);

			for (String arr : entiy) {

				bw.write(arr + "\r\n");
			}
			bw.close();
			osw.close();
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * 
	 * 读蓝牙设备名称
	 * 
	 * 
	 * 
	 * @param path
	 *            文件路径
	 */

	public static ArrayList<String> readBlueToolName(String path) {
		// Returns one entry per line with line terminators stripped. A missing or unreadable file
		// gives an empty list rather than null, so callers cannot tell it apart from an empty
		// file.
		FileInputStream fis;
		ArrayList<String> BlueToolNames = new ArrayList<String>();
		try {
			fis = new FileInputStream(path);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			String line = "";
			while ((line = br.readLine()) != null) {
				BlueToolNames.add(line);

			}
			br.close();
			isr.close();
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return BlueToolNames;
	}

	/**
	 * 保存位图到本地
	 * 
	 * @param bmp
	 * @param bitName
	 * @param savepath
	 * @return
	 */
	public static boolean saveMyBitmap(Bitmap bmp, String bitName,
			String savepath) {

		// 确保文件夹路径存在
		if (bmp != null) {
			// The path is savepath + bitName + ".png" with no separator added, so savepath needs a
			// trailing slash: "/a/b/" and "x" give "/a/b/x.png". mkdir creates only the last
			// directory level. Returns false for a null bitmap or when the output stream cannot be
			// opened.
			File dirFile = new File(savepath);
			boolean mkdirs = true;
			if (!dirFile.exists()) {
				mkdirs = dirFile.mkdir();
			}
			if (mkdirs) {
				File f = new File(savepath + bitName + ".png");
				boolean newFile = false;
				try {
					f.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();

				}
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(f);
					// The PNG encoder is lossless, so the quality value 100 has no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					newFile = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					newFile = false;
				}
				if (fOut != null) {
					try {
						fOut.flush();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						fOut.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return newFile;

			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * 获取MD5的方法
	 * 
	 * @param filename
	 * @return
	 */
	public static String md5sum(String filename) {
		// Feeds the file through MD5 in 1024-byte chunks and returns 32 uppercase hex characters;
		// any failure, including a missing file, gives null.
		InputStream fis;
		byte[] buffer = new byte[1024];
		int numRead = 0;
		MessageDigest md5;
		try {
			fis = new FileInputStream(filename);
			md5 = MessageDigest.getInstance("MD5");
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			return toHexString(md5.digest());

		} catch (Exception e) {
			System.out.println("error");
			return null;
		}
	}

	/**
	 * 二进制转十六进制字符串
	 * 
	 * @param b
	 * @return String
	 */
	public static String toHexString(byte[] b) {
		// Writes two uppercase characters per byte with no separators, so {0x0A, (byte)0xFF} gives
		// "0AFF".
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			sb.append(HEX_DIGITS[(b[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[b[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return 图片,不存在时为null
	 */
	public static Bitmap getLoacalBitmap(String url) {
		// Returns null when the path does not exist. inSampleSize comes from computeSampleSize
		// with minSideLength -1 and a budget of 128 * 128 pixels, using the fresh options object.
		boolean exits;
		Bitmap bitmap = null;
		BitmapFactory.Options options;
		try {
			exits = UtilTools.isFiles(url);
			if (exits) {
				options = new BitmapFactory.Options();
				options.inSampleSize = UtilTools.computeSampleSize(options, -1,
						128 * 128);
				bitmap = BitmapFactory.decodeFile(url, options);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return bitmap;

	}

	// 按屏幕尺寸压缩加载本地头像图片
	public static Bitmap getLoacalHeadBitmap(String url, Context context,
			Display currentDisplay) {
		// Decodes in two passes: the first reads only the image size, the second decodes pixels
		// with a sample size. Ratios round up, so a 2000x3000 image on a 720x1280 display gives
		// ceil(2.78) = 3 and ceil(2.34) = 3, hence inSampleSize 3. The image is shrunk only when
		// both ratios exceed 1, so an image wider but not taller than the screen loads at full
		// size.
		boolean exits;
		Bitmap bitmap = null;
		BitmapFactory.Options options;
		try {
			exits = UtilTools.isFiles(url);
			if (exits) {

				int dw = currentDisplay.getWidth();
				int dh = currentDisplay.getHeight();
				options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(url, options);
				int heightRatio = (int) Math.ceil(options.outHeight / (float) dh);
				int widthRatio = (int) Math.ceil(options.outWidth / (float) dw);
				Log.v("HEIGHRATIO", "" + heightRatio);
				Log.v("WIDTHRATIO", "" + widthRatio);

				/**
				 * 压缩图片， 如果heightRatio和widthRatio都大于1，说明宽和高 都超出了屏幕的尺寸， 这时按照较大的比例进行压缩
				 */
				if (heightRatio > 1 && widthRatio > 1) {
					if (heightRatio >= widthRatio) {
						options.inSampleSize = heightRatio;
					} else {
						options.inSampleSize = widthRatio;
					}
				}
				// Must be reset before the second decode; otherwise it would again return null
				// with only the bounds filled.
				options.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(context.getContentResolver()
						.openInputStream(Uri.fromFile(new File(url))), null, options);

			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return bitmap;

	}

	/**
	 * 加载本地图片
	 * 
	 * @param url
	 * @return 图片,不存在时为null
	 */
	public static Bitmap getLoacal(String url) {
		// Decodes at full size, and a missing file leaves the result null.
		boolean exits;
		Bitmap bitmap = null;
		try {
			exits = UtilTools.isFiles(url);
			if (exits) {
				FileInputStream fis = new FileInputStream(url);
				bitmap = BitmapFactory.decodeStream(fis);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return bitmap;

	}

	/**
	 * 根据路径 创建文件夹
	 * 
	 * @param 文件路径
	 * @return 是否创建成功
	 */
	public static boolean createFiles(String savepath) {
		// True when the directory already exists or mkdirs created it.
		File dirFile = new File(savepath);
		boolean iscreate = true;
		if (!dirFile.exists()) {
			iscreate = dirFile.mkdirs();

		}
		return iscreate;
	}

	/**
	 * 根据路径 判断文件是否存在
	 * 
	 * @return 如果存在返回true
	 */
	public static boolean isFiles(String savepath) {
		// True for both files and directories.
		File dirFile = new File(savepath);
		return dirFile.exists();

	}

	/**
	 * 验证密码的正则表达式
	 * 
	 * @param pass 密码
	 * @return 是否匹配
	 */
	public static boolean isPassWord(String pass) {
		// 匹配字符串
		Pattern p = Pattern.compile("^[A-Za-z0-9]{6,16}+$");
		// Accepts only 6 to 16 ASCII letters or digits: "abc123" passes, while "abc12" and
		// "abc_123" fail. The trailing + makes the quantifier possessive, which does not change
		// what matches here.
		Matcher m = p.matcher(pass);
		return m.matches();

	}

	/**
	 * 读取文件夹下面所有图片
	 * 
	 * 
	 * @return 图片路径列表,没有时为null
	 */
	public static ArrayList<String> readFlies(String path) {
		// Returns absolute paths of regular files whose names end in lowercase ".png". A missing
		// or empty directory gives null, while a directory with no matching files gives an empty
		// list.
		ArrayList<String> pathsrcs;
		File pathfile = new File(path);
		boolean exists = pathfile.exists();
		if (exists) {
			File[] files = new File(path).listFiles();
			if ((files != null) && (files.length > 0)) {
				pathsrcs = new ArrayList<String>();
				for (File file : files) {
					if (file.isFile()) {
						if (file.getAbsolutePath().endsWith(".png")) {
							String imagpaht = file.getAbsolutePath();
							pathsrcs.add(imagpaht);
						}
					}

				}
				return pathsrcs;
			} else {

				return null;

			}
		} else {

			return null;

		}

	}

	/**
	 * 删除单个图片
	 * 
	 * @param path
	 * @return
	 */
	public static boolean deleteImage(String path) {
		// Reports true when the file was already absent; false comes only from a failed delete.
		boolean exits = true;
		File f = new File(path);
		if (f.exists()) {
			exits = f.delete();
		}
		return exits;
	}

	/**
	 * 写日志
	 * 
	 * @param savePath
	 * @param saveFileName
	 * @param saveData
	 */
	public static void recordLog(String savePath, String saveFileName,
			String saveData, boolean saveType) {
		// Same append-or-replace rule as writelog, keyed on saveType. The text is written in the
		// platform default charset with no line break added, so callers supply their own
		// separators.
		try {

			File saveFilePath = new File(savePath);
			// 如果文件夹不存在，则创建文件夹
			if (!saveFilePath.exists()) {
				saveFilePath.mkdirs();
			}
			// 指定文件
			File saveFile = new File(savePath + "/" + saveFileName);
			// 如果不追加，并且文件存在
			if (!saveType && saveFile.exists()) { // 删除原来文件，重新创建文件

				saveFile.delete();

				saveFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(saveFile, saveType);

				fos.write(saveData.getBytes());

				fos.close();

			}
			// 如果追加，并且文件存在。追加到文件末尾
			else if (saveType && saveFile.exists()) {

				FileOutputStream fos = new FileOutputStream(saveFile, saveType);

				fos.write(saveData.getBytes());

				fos.close();

			}
			// 如果文件不存在，创建文件并写入
			else if (!saveFile.exists()) {

				saveFile.createNewFile();

				FileOutputStream fos = new FileOutputStream(saveFile, saveType);

				fos.write(saveData.getBytes());

				fos.close();

			}

		}

		catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * 根据给定特殊符号标记 得到分割后的字符串
	 * 
	 * @param srcStr
	 *            :需要分割的字符串
	 * 
	 * @param pattern
	 *            :分割的特殊符号
	 * 
	 * @param indexOrLast
	 *            :是符号 在srcStr字符串中出现的位置。indexOrLast = "index"，取第一次出现的位置。indexOrLast =
	 *            "last", 取最后一次出现的位置
	 * 
	 * @param frontOrBack
	 *            :取特殊符号的 前面还是后面的字符串。frontOrBack = "front"，取前面的字符串。frontOrBack =
	 *            "back", 取后面的字符串
	 * 
	 * @return 分隔后的字符串
	 */

	public static String spliteString(String srcStr, String pattern,
			String indexOrLast, String frontOrBack) {

		// indexOrLast "index" picks the first match and any other value picks the last.
		// frontOrBack "front" returns the part before the match and any other value the part after
		// it. The back part starts one character past the match start, so it suits one-character
		// patterns: "a/b/c" with "/" gives "a" for index/front and "c" for last/back. No match
		// gives "".
		String result = "";

		int loc = 0;

		// 取第一次出现pattern的位置

		if (indexOrLast.equalsIgnoreCase("index")) {

			loc = srcStr.indexOf(pattern);

		}

		// 其它
		else {

			loc = srcStr.lastIndexOf(pattern);

		}

		if (frontOrBack.equalsIgnoreCase("front")) {

			if (loc != -1) {

				result = srcStr.substring(0, loc);

			}

		}

		// 其它
		else {

			if (loc != -1) {

				result = srcStr.substring(loc + 1, srcStr.length());

			}

		}

		return result;

	}

	/**
	 * 本地添加本地积分利用接口
	 * 
	 * @param uid
	 * @return
	 */
	public void addpointvaluedetail(final String uid, final String actioncode,
			final String actionstart, final String remark,
			final String sessid) {
		// Runs on a new thread per call and posts userid, actioncode, actionstart, remark and
		// sessionID as a JSON object to SaveTaskPoint under CommonApi.Test_IP. It reads the reply
		// and discards it, so callers get no result and no error signal.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {

					String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
					URL uri = new URL(url);
					conn = (HttpURLConnection) uri.openConnection();
					conn.setConnectTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("User-Agent", "Fiddler");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Charset", "utf-8");
					OutputStream os = conn.getOutputStream();
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("userid", uid);
					jsonObject.put("actioncode", actioncode);
					jsonObject.put("actionstart", actionstart);
					jsonObject.put("remark", remark);
					jsonObject.put("sessionID", sessid);
					String json = gs.toJson(jsonObject);
					os.write(json.getBytes());
					os.close();

					int code = conn.getResponseCode();
					// 返回值
					StringBuffer resultData = new StringBuffer();
					// 请求响应
					if (code == HttpURLConnection.HTTP_OK) {

						// 请求的返回值
						InputStreamReader isr = new InputStreamReader(
								conn.getInputStream());
						BufferedReader reader = new BufferedReader(isr);
						String inputLine = null;
						// 逐行读取服务器返回的值
						while (((inputLine = reader.readLine()) != null)) {
							resultData.append(inputLine);
							resultData.append("\n");
						}
						reader.close();
						isr.close();
						try {
							resultData.toString();
							new Gson();
						} catch (Exception ex) {
							ex.printStackTrace();
						
						}

					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					conn.disconnect();
				}

			}
		}).start();

	}

	/**
	 * 本地添加本地积分利用接口
	 * 
	 * @param uid
	 * @return
	 */
	public static feedsendback Integral_toActivate(String uid,
			String actioncode, String actionstart, String remark,
			String sessid) {
		// Blocking form of addpointvaluedetail that returns the reply parsed as feedsendback. A
		// non-200 status, an I/O error or a reply that does not parse gives null. Call it off the
		// main thread.
		feedsendback feedsendback1 = null;
		HttpURLConnection conn = null;
		try {

			String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
			URL uri = new URL(url);
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("User-Agent", "Fiddler");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Charset", "utf-8");
			OutputStream os = conn.getOutputStream();
			Gson gs = new Gson();
			Map<String, String> jsonObject = new HashMap<String, String>();
			jsonObject.put("userid", uid);
			jsonObject.put("actioncode", actioncode);
			jsonObject.put("actionstart", actionstart);
			jsonObject.put("remark", remark);
			jsonObject.put("sessionID", sessid);
			String json = gs.toJson(jsonObject);
			os.write(json.getBytes());
			os.close();

			int code = conn.getResponseCode();
			// 返回值
			StringBuffer resultData = new StringBuffer();
			// 请求响应
			if (code == HttpURLConnection.HTTP_OK) {

				// 请求的返回值
				InputStreamReader isr = new InputStreamReader(
						conn.getInputStream());
				BufferedReader reader = new BufferedReader(isr);
				String inputLine = null;
				// 逐行读取服务器返回的值
				while (((inputLine = reader.readLine()) != null)) {
					resultData.append(inputLine);
					resultData.append("\n");
				}
				reader.close();
				isr.close();
				try {
					String mStrContent = resultData.toString();
					Gson gsons = new Gson();
					feedsendback1 = gsons.fromJson(mStrContent,
							feedsendback.class);
				} catch (Exception ex) {
					ex.printStackTrace();

				}

			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			conn.disconnect();
		}
		return feedsendback1;

	}

	/**
	 * 添加控制权限
	 * 
	 * @param json
	 * @param url
	 * @param context
	 * @param mHandler
	 * @return
	 */
	public static feedsendback AddControllerAuthorization(String json,
			String url, Context context, Handler mHandler) {
		// Checks connectivity first; with no network it only posts a toast through mHandler and
		// returns null. Otherwise it POSTs the given JSON text unchanged to url and returns the
		// parsed feedsendback, or null on a non-200 status, an I/O error or bad JSON. Blocks the
		// caller.
		feedsendback feedsendback1 = null;
		if (!AbAppUtil.isNetworkAvailable(context)) {
			showToast(context, mHandler, "当前无网络，请检查网络！");

		} else {
			HttpURLConnection conn = null;
			try {
				URL uri = new URL(url);
				conn = (HttpURLConnection) uri.openConnection();
				conn.setConnectTimeout(5000);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("User-Agent", "Fiddler");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setRequestProperty("Charset", "utf-8");
				OutputStream os = conn.getOutputStream();
				os.write(json.getBytes());
				os.close();
				int code = conn.getResponseCode();
				// 返回值
				StringBuffer resultData = new StringBuffer();
				// 请求响应
				if (code == HttpURLConnection.HTTP_OK) {

					// 请求的返回值
					InputStreamReader isr = new InputStreamReader(
							conn.getInputStream());
					BufferedReader reader = new BufferedReader(isr);
					String inputLine = null;
					// 逐行读取服务器返回的值
					while (((inputLine = reader.readLine()) != null)) {
						resultData.append(inputLine);
						resultData.append("\n");
					}
					reader.close();
					isr.close();
					try {
						String mStrContent = resultData.toString();
						Gson gsons = new Gson();
						feedsendback1 = gsons.fromJson(mStrContent,
								feedsendback.class);
					} catch (Exception ex) {
						ex.printStackTrace();
					
					}

				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				conn.disconnect();
			}
		}
		return feedsendback1;

	}

	/**
	 * 将图片处理成圆形
	 * 
	 * @param source
	 * @param min
	 * @return
	 */
	public static Bitmap createCircleImage(Bitmap source, int min) {
		// The result is always min by min pixels. A filled circle is drawn first, and SRC_IN then
		// keeps source pixels only where the circle was painted, so the corners become
		// transparent. The source is drawn unscaled at the top-left: with min 100, a 200x200
		// source contributes only its top-left 100x100 square, inside a circle of radius 50
		// centred at (50, 50).
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		/**
		 * 产生一个同样大小的画布
		 */
		Canvas canvas = new Canvas(target);
		/**
		 * 首先绘制圆形
		 */
		canvas.drawCircle(min / 2, min / 2, min / 2, paint);
		/**
		 * 使用SRC_IN
		 */
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		/**
		 * 绘制图片
		 */
		canvas.drawBitmap(source, 0, 0, paint);
		return target;
	}

	/***
	 * 解析程序
	 * 
	 * @param inputData
	 *            byte[]
	 * @return myAutoprogram
	 */
	public int my_autoProgram(byte[] inputData) {
		// Byte 3 carries the program as one set bit, and 1, 2, 4 up to 64 map to 1 to 7. Read as a
		// signed byte, 0x80 is -128 and falls to 0, as do values with several bits set.
		int myAutoprogram = 0;
		int value = inputData[3];

		switch (value) {

		case 1:
			myAutoprogram = 1;
			break;
		case 2:
			myAutoprogram = 2;
			break;
		case 4:
			myAutoprogram = 3;
			break;
		case 8:
			myAutoprogram = 4;
			break;
		case 16:
			myAutoprogram = 5;
			break;
		case 32:
			myAutoprogram = 6;
			break;
		case 64:
			myAutoprogram = 7;
			break;

		}
		return myAutoprogram;
	}

	/***
	 * ILST 解析程序(第3字节为程序序号 1~7)
	 * 
	 * @param inputData
	 *            byte[]
	 * @return myAutoprogram
	 */
	public int my_autoProgramILST(byte[] inputData) {
		// Byte 3 holds the program number directly; only 1 to 7 pass, and everything else,
		// negatives included, gives 0.
		int myAutoprogram = inputData[3];
		return myAutoprogram >= 1 && myAutoprogram <= 7 ? myAutoprogram : 0;
	}

	/**
	 * 获取App文件目录
	 * 
	 * @return
	 */
	public static String getProjectPath() {
		// With mounted external storage the path ends in a slash and the folder is created if
		// needed. Otherwise the data directory path comes back without a trailing slash, so
		// callers that append names must allow for both forms.
		String path = "";
		// 创建文件目录
		if (UtilTools.isSDCardAvailable()) {// 判断sd卡是否存在
			path = Environment.getExternalStorageDirectory() + "/KGCApp/";
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();// 创建文件

		} else {
			path = Environment.getDataDirectory().getPath();

		}
		return path;

	}

	/**
	 * post请求
	 * 
	 * @param mContext
	 *            Context:
	 * @param url
	 *            String:
	 * @param json
	 *            String:
	 * @param handler
	 *            Handler:
	 * @param postion
	 *            int:
	 */
	public static void post(final Context mContext, final String url,
			final String json, final Handler handler, final int postion) {
		// Runs each call on a new thread and answers through handler. It sends what 2 with obj
		// postion when offline, what postion with the body text on HTTP 200, and what 3 with obj
		// postion on a non-200 status or a listed network exception, each failure also showing a
		// toast. Because 2 and 3 are used for failures, a postion of 2 or 3 cannot be told apart
		// from one. Exceptions caught only by the final clause send no message.
		new Thread(new Runnable() {
			public void run() {
				Message message = new Message();
				// 判断当前网络是否可用
				if (!AbAppUtil.isNetworkAvailable(mContext)) {
					showToast(mContext, handler, "当前无网络，请检查网络！");
					message.what = 2;
					message.obj = postion;
					handler.sendMessage(message);
				} else {
					HttpURLConnection conn = null;
					// 异常代码
					try {
						URL uri = new URL(url);
						conn = (HttpURLConnection) uri.openConnection();
						// postion 193 gets a 3-second connect timeout and every other value 20
						// seconds; 193 is also exempt from the login refresh below.
						if (postion == 193) {
							conn.setConnectTimeout(3000);
						} else {
							conn.setConnectTimeout(20000);
						}
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("User-Agent", "Fiddler");
						conn.setRequestProperty("Content-Type",
								"application/json");
						conn.setRequestProperty("Charset", "utf-8");
						OutputStream os = conn.getOutputStream();
						os.write(json.getBytes());
						os.close();
						int code = conn.getResponseCode();
						// 返回值
						StringBuffer resultData = new StringBuffer();
						// 请求响应
						if (code == HttpURLConnection.HTTP_OK) {
							// 请求的返回值
							InputStreamReader isr = new InputStreamReader(
									conn.getInputStream());
							BufferedReader reader = new BufferedReader(isr);
							String inputLine = null;
							// 逐行读取服务器返回的值
							while (((inputLine = reader.readLine()) != null)) {
								resultData.append(inputLine);
								resultData.append("\n");
							}
							reader.close();
							isr.close();
							try {
								String mStrContent = resultData.toString();
								// 返回为空或"0"时重新登录获取session
								if ((postion != 193)
										&& (isBlankString(mStrContent) || ("0"
												.equals(mStrContent)))) {
									// A blank or "0" reply triggers a blocking GET to
									// ValidateUserLogin with the static name and
									// EncryptionString(pass), and the text returned becomes the
									// static session's new session ID. The original request is not
									// resent here; the reply already read is still delivered
									// below.
									String url1 = CommonApi.Test_IP + "EIP.Interface.UAC/Login.svc/ValidateUserLogin/"
											+ name
											+ "/"
											+ EncryptionString(pass)
											+ "/android";
									String readContentFromGet = readContentFromGet(url1);
									if (readContentFromGet != null) {
										session.user
												.setSessionID(readContentFromGet);
									}
								}
								message.what = postion;
								message.obj = mStrContent;
								handler.sendMessage(message);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else {
							showToast(mContext, handler, "服务器异常！");
							message.what = 3;
							message.obj = postion;
							handler.sendMessage(message);
						}
					} catch (HttpHostConnectException e) {
						e.printStackTrace();
						showToast(mContext, handler, "连接远程地址失败！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (ConnectException e) {
						// 连接超时
						e.printStackTrace();
						showToast(mContext, handler, "无法连接到网络！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (ConnectTimeoutException e) {
						// 连接超时
						e.printStackTrace();
						showToast(mContext, handler, "无法连接到网络！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (UnknownHostException uK) {
						// 连接远程地址失败，比如域名出错或者不存在
						uK.printStackTrace();
						showToast(mContext, handler, "连接远程地址失败！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);

					} catch (SocketException se) {
						// 服务端出错
						se.printStackTrace();
						showToast(mContext, handler, "网络连接出错，请重试！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (SocketTimeoutException e1) {
						// 读取服务器内容出错
						e1.printStackTrace();
						showToast(mContext, handler, "连接超时，请重试！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (NullPointerException e3) {
						// 空指针异常
						e3.printStackTrace();
						showToast(mContext, handler, "抱歉，远程服务出错了！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (ClientProtocolException e4) {
						e4.printStackTrace();
						showToast(mContext, handler, "Http请求参数错误！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						conn.disconnect();
					}

				}

			}
		}).start();

	}

	/**
	 * 自动从服务器拿去session
	 * 
	 * @param url
	 * @throws IOException
	 */
	public static String readContentFromGet(String url) throws IOException {
		// Reads the whole reply through a buffered stream one byte at a time, decodes it with the
		// default charset and removes every double quote, so a JSON string reply "\"abc\"" becomes
		// abc. The status code is fetched but not checked; for error statuses getInputStream
		// throws an IOException, which reaches the caller.
		String responseMsg = null;
		URL uri = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
		conn.setRequestMethod("GET");
		conn.setUseCaches(false);
		conn.setDoOutput(false);
		conn.setDoInput(true);
		conn.getResponseCode();
		conn.getResponseMessage();
		InputStream ins = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(ins);
		int c;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while (-1 != (c = bis.read())) {
			baos.write(c);
		}
		bis.close();
		ins.close();
		baos.flush();

		byte[] data = baos.toByteArray();
		responseMsg = new String(data);
		if (responseMsg != null) {
			responseMsg = responseMsg.replace("\"", "");
		}
		return responseMsg;
	}

	/**
	 * 计算图片压缩的初始采样率
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		// lowerBound is the smallest divisor that brings w*h within maxNumOfPixels, or 1 with no
		// budget. upperBound is the largest divisor that keeps both sides at least minSideLength,
		// or 128 with no side limit. For 1024x768 with budget 16384 and no side limit, sqrt(786432
		// / 16384) = sqrt(48) ≈ 6.93, so lowerBound is 7, upperBound 128, and the result 7. When
		// the bounds conflict, the pixel budget wins.
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		// maxNumOfPixels=-1，恒为1
		// w*h<=maxNumOfPixels,恒为1
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));// 最大
		// minSideLength=-1,恒为128
		// w/minSideLength<h/minSideLength,w/minSideLength向下取整为最大
		// w/minSideLength>h/minSideLength,h/minSideLength向下取整为最大
		// 若w=h=minSideLength=512,则为1
		if (upperBound < lowerBound) {
			return lowerBound;
		} else {
			return (maxNumOfPixels == -1 && minSideLength == -1) ? 1
					: minSideLength != -1 ? upperBound : lowerBound;
		}
	}

	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		// Sizes up to 8 round up to a power of two and larger ones to a multiple of 8: 3 becomes
		// 4, 7 becomes 8, and 11 becomes (11 + 7) / 8 * 8 = 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * android产生固定长度的数字方法
	 * 
	 * @param strLength
	 * @return
	 */
	public static String getFixLenthString(int strLength) {
		// Builds strLength random decimal digits with leading zeros allowed, such as "0472" for 4;
		// zero or a negative length gives "".
		Random rm = new Random();
		String fixLenthString = "";
		for (int i = 0; i < strLength; i++) {
			fixLenthString += rm.nextInt(10);
		}
		return fixLenthString;

	}

	/**
	 * Copies the asset tree under assetDir into dir, recursing into entries whose names contain no
	 * "." as folders. Child folders are built as dir + name + "/", so dir should end with a
	 * separator. Existing target files are replaced. An assetDir that cannot be listed returns
	 * silently, and a file that fails to copy is printed while the loop goes on. Pass "" to start
	 * at the asset root.
	 */
	public static void CopyAssets(String assetDir, String dir, Context context) {
		String[] files;
		try {
			files = context.getResources().getAssets().list(assetDir);
		} catch (IOException e) {
			return;
		}
		File mWorkingPath = new File(dir);
		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				Log.e("--CopyAssets--", "cannot create directory.");
			}
		}
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// we make sure file name not contains '.' to be a folder.
				if (!fileName.contains(".")) {
					if (0 == assetDir.length()) {
						CopyAssets(fileName, dir + fileName + "/", context);
					} else {
						CopyAssets(assetDir + "/" + fileName,
								dir + fileName + "/", context);
					}
					continue;
				}
				File outFile = new File(mWorkingPath, fileName);
				if (outFile.exists())
					outFile.delete();
				InputStream in = null;
				if (0 != assetDir.length())
					in = context.getAssets().open(
							assetDir + "/" + fileName);
				else
					in = context.getAssets().open(fileName);
				OutputStream out = new FileOutputStream(outFile);
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 保存用户信息到本地
	 * 
	 * @param user
	 */
	public static void saveObject(User user) {
		// Writes user with Java serialization to a fixed file inside the app's private data
		// directory, replacing any earlier copy; User must be Serializable, otherwise the failure
		// is only printed.
		ObjectOutputStream outStream = null;
		try {
			outStream = new ObjectOutputStream(new FileOutputStream(
					"/data/data/com.th.th_kgc_remotecontrol/person.txt"));
			outStream.writeObject(user);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 从本都中拿出user对象
	 * 
	 * @param name
	 * @return
	 */
	public static User getObject(String name) {
		// Reads back the object saveObject stored; the name argument is not used. Any failure,
		// including no saved file or a class change that breaks deserialization, returns null.
		ObjectInputStream inStream = null;
		User user;
		try {
			inStream = new ObjectInputStream(new FileInputStream(
					"/data/data/com.th.th_kgc_remotecontrol/person.txt"));
			user = (User) inStream.readObject();
			return user;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;

	}

	public static boolean isNumber(String str) {
		// "*" allows zero digits, so "" returns true; "123" is true, while "12a" and "-1" are
		// false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher match = pattern.matcher(str);
		return match.matches();

	}

	/**
	 * The result is a timestamp, a dash, five random characters, then "-andr-" and type, such as
	 * "20140102121401-7K3Q0-andr-" followed by type. Characters come from a local 36-entry list,
	 * so two numbers made in the same second can collide, though rarely.
	 */
	public static String getTradeNo(String type) {

		StringBuffer TradeNo = new StringBuffer();
		String[] prodruct = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
				"M", "N", "0", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
				"Y", "Z" };
		// 获取当前时间的 年月日 输出 ：20140102121401
		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String hehe = dateFormat.format(now);
		TradeNo.append(hehe + "-");
		for (int i = 0; i < 5; i++) {
			int random = (int) (Math.random() * prodruct.length);
			TradeNo.append(prodruct[random]);

		}
		// 添加平台信息 andr android ios
		TradeNo.append("-andr-");
		TradeNo.append(type);
		return TradeNo.toString();
	}

	/**
	 * True when an su binary exists at either of the two system paths; any exception leaves the
	 * result false.
	 */
	public static boolean isRoot() {
		boolean bool = false;

		try {
			if ((!new File("/system/bin/su").exists())
					&& (!new File("/system/xbin/su").exists())) {
				bool = false;
			} else {
				bool = true;
			}
		} catch (Exception e) {

		}
		return bool;
	}

	/**
	 * Returns MODEL, the SDK string and RELEASE joined by "-". The println runs before anything is
	 * appended, so it prints an empty line.
	 */
	public static String printDeviceInf() {
		StringBuilder sb = new StringBuilder();
		System.out.println(sb.toString());
		sb.append(Build.MODEL + "-" + Build.VERSION.SDK
				+ "-" + Build.VERSION.RELEASE);
		return sb.toString();
	}

	/**
	 * Logs the telephony network type but returns 1 whatever that type is.
	 */
	public static int getNatWork(Context context) {
		TelephonyManager manager = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		int networkType = manager.getNetworkType();
		System.out.println("网络状态：" + networkType);
		return 1;
	}

	/**
	 * 获取当前版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// Appending "" turns a null versionName into "null", and a failed lookup leaves "".
		PackageManager manager = context.getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			version = info.versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("version", version + "版本号");
		return version;
	}

	/**
	 * 通过线程池发送请求
	 * 
	 * @param mContext
	 * @param url
	 * @param json
	 * @param handler
	 * @param postion
	 */
	public static void postRun(final Context mContext, final String url,
			final String json, final Handler handler, final int postion) {
		// Follows the same reply contract as post: what 2 when offline, what postion with the
		// body, what 3 on failure. It differs in that it runs on the shared five-thread pool, uses
		// a fixed 5-second connect timeout, and applies the blank-or-"0" login refresh to every
		// postion. Only the ConnectTimeoutException path shows a toast.
		cachedThreadPool.submit((new Runnable() {
			public void run() {
				Message message = new Message();
				// 判断当前网络是否可用
				if (!AbAppUtil.isNetworkAvailable(mContext)) {

					message.what = 2;
					message.obj = postion;
					handler.sendMessage(message);
				} else {
					HttpURLConnection conn = null;
					// 异常代码
					try {
						URL uri = new URL(url);
						conn = (HttpURLConnection) uri.openConnection();
						conn.setConnectTimeout(5000);
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("User-Agent", "Fiddler");
						conn.setRequestProperty("Content-Type",
								"application/json");
						conn.setRequestProperty("Charset", "utf-8");
						OutputStream os = conn.getOutputStream();
						os.write(json.getBytes());
						os.close();
						int code = conn.getResponseCode();
						// 返回值
						StringBuffer resultData = new StringBuffer();
						// 请求响应
						if (code == HttpURLConnection.HTTP_OK) {
							// 请求的返回值
							InputStreamReader isr = new InputStreamReader(
									conn.getInputStream());
							BufferedReader reader = new BufferedReader(isr);
							String inputLine = null;
							// 逐行读取服务器返回的值
							while (((inputLine = reader.readLine()) != null)) {
								resultData.append(inputLine);
								resultData.append("\n");
							}
							reader.close();
							isr.close();
							try {
								String mStrContent = resultData.toString();
								// 返回为空或"0"时重新登录获取session
								if (isBlankString(mStrContent)
										|| ("0".equals(mStrContent))) {
									String url1 = CommonApi.Test_IP + "EIP.Interface.UAC/Login.svc/ValidateUserLogin/"
											+ name
											+ "/"
											+ EncryptionString(pass)
											+ "/android";
									String readContentFromGet = UtilTools
											.readContentFromGet(url1);

									if (readContentFromGet != null) {
										session.user
												.setSessionID(readContentFromGet);
									}
								}
								message.what = postion;
								message.obj = mStrContent;
								handler.sendMessage(message);
							} catch (Exception ex) {
								ex.printStackTrace();

							}
						} else {
							message.what = 3;
							message.obj = postion;
							handler.sendMessage(message);

						}
					} catch (HttpHostConnectException e) {
						e.printStackTrace();
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);

					} catch (ConnectException e) {
						// 连接超时
						e.printStackTrace();
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);

					} catch (ConnectTimeoutException e) {
						// 连接超时
						e.printStackTrace();
						showToast(mContext, handler, "无法连接到网络！");
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (UnknownHostException uK) {
						// 连接远程地址失败，比如域名出错或者不存在
						uK.printStackTrace();
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (SocketException se) {
						// 服务端出错
						se.printStackTrace();
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);

					} catch (SocketTimeoutException e1) {
						// 读取服务器内容出错
						e1.printStackTrace();
						message.obj = postion;
						message.what = 3;
						handler.sendMessage(message);

					} catch (NullPointerException e3) {
						// 空指针异常
						e3.printStackTrace();
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);
					} catch (ClientProtocolException e4) {
						e4.printStackTrace();
						message.what = 3;
						message.obj = postion;
						handler.sendMessage(message);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						conn.disconnect();
					}

				}

			}
		}));

	}

	/**
	 * 获取当前yyyy-MM-dd格式的时间
	 * 
	 * @return
	 */
	public static String getStringDateShort() {
		// Uses the device's default time zone and locale.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(currentTime);
	}

	/**
	 * 将字符串转为Date
	 * 
	 * @param strTime
	 * @param formatType
	 * @return
	 */
	public static Date stringToDate(String strTime, String formatType) {
		// Returns null when strTime does not match formatType or the pattern itself is invalid.
		SimpleDateFormat formatter;
		Date date = null;
		try {
			formatter = new SimpleDateFormat(formatType);
			date = formatter.parse(strTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	/***
	 * 将毫秒数 转为Date
	 * 
	 * @param currentTime
	 * @return
	 */
	public static Date longToDate(long currentTime, String formatType) {
		// Formats and then reparses, dropping any precision the pattern lacks: with "yyyy-MM-dd",
		// any moment of a day becomes that day's midnight in the default time zone.
		Date date = null;
		Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
		String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
		date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型

		return date;
	}

	/**
	 * 将字符串转为 时间毫米数
	 * 
	 * @param strTime
	 * @param formatType
	 * @return
	 */
	public static long stringToLong(String strTime, String formatType) {
		// Returns 0 when parsing fails, which callers cannot tell apart from the epoch instant
		// itself.
		Date date = stringToDate(strTime, formatType); // String类型转成date类型
		if (date == null) {
			return 0;
		} else {
			return dateToLong(date); // date类型转成long类型
		}
	}

	/**
	 * 将Date转为 毫米数
	 * 
	 * @param date
	 * @return
	 */
	public static long dateToLong(Date date) {
		// date must not be null.
		return date.getTime();
	}

	/**
	 * 将Date转为 字符串
	 * 
	 * @param date
	 * @param formatType
	 * @return
	 */
	public static String dateToString(Date data, String formatType) {
		return new SimpleDateFormat(formatType).format(data);
	}

	/**
	 * 设置每天一次的提醒(AlarmReceiver 发通知)
	 * 
	 * @param am
	 * @param context
	 * @param time
	 *            第一次提醒的时间(毫秒), 未设置(0)时为一天后
	 */
	public static void setRemind(AlarmManager am, Context context, long time) {
		// A non-positive time means one day from now. Request code 0 with FLAG_UPDATE_CURRENT
		// matches the same PendingIntent on each call, so a new call replaces the earlier alarm
		// instead of adding one. RTC_WAKEUP wakes the device, and from API 19 on repeating alarms
		// are delivered inexactly.
		if (time <= 0) {
			time = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(context, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		am.setRepeating(AlarmManager.RTC_WAKEUP, time,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}

	/**
	 * Launching goes ahead when isCommercialPublic is false, when CActionName equals
	 * session.CxName, or when payRetrun is "y". Otherwise a price other than "-1" opens
	 * Th_Play_Activity, and "-1" asks the server for the price. session here is the parameter,
	 * while createdialg and createdialgOFF read the static field, so both should refer to the same
	 * application object.
	 */
	public void jump(final MainBoardInstructioEntiy mainboard, final String pice,
			boolean isCommercialPublic, String payRetrun, final Th_Application session) {
		if (!isCommercialPublic || mainboard.CActionName.equals(session.CxName)
				|| payRetrun.equals("y")) {
			// Both program types follow the same pattern. When session.isOFF is false, it sends
			// the cached "th_on" instruction if session.time is 0, then after 300 ms runs the
			// countdown in createdialgOFF. When isOFF is true, it waits (500 ms here, 300 ms for
			// "Program") and then either opens Th_auto_program or, if session.isPause is set, asks
			// through createdialg.
			if (mainboard.CActionTypeCode_Dict.equals("AutoProgram")) {
				boolean isOFF = session.isOFF;// 判断是否关机

				if (!isOFF) {

					if (session.time == 0) {
						// off_Value is fetched once per object from the database and reused. If no
						// "th_on" row exists it stays "", and SendInstructions then sends nothing.
						if (off_Value.equals("")) {
							ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram(
									context, new String[] { session.sku, "th_on" });

							if ((queryCodeProgram != null)
									&& (queryCodeProgram.size() > 0)) {
								off_Value = queryCodeProgram.get(0).MBInsValue;
							} else {
								showToast2(context, "未有开机指令");

							}

						}

						SendInstructions(off_Value,1);

					}

					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							createdialgOFF("auto", mainboard,
									"按摩已经结束,是否重新开启", "off");
						}
					}, 300);
				} else {

					// 判断是否暂停过，没有暂停过直接跳转，暂停过则提示结束暂停
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!session.isPause) {// 没有暂停过
								Th_Dao.updateUserProgramHome(context,
										session.user.getUID(),
										mainboard.CActionID, 0, 1, 1, "y");
								// Auto programs pass the instruction value as "CxID" with
								// activity_status "false"; the Program branch passes it as
								// "CxValue" with "true".
								Intent intent = new Intent(context,
										Th_auto_program.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("CxName", mainboard.CActionName);

								intent.putExtra("activity_status", "false");
								intent.putExtra("CxID", mainboard.MBInsValue);

								context.startActivity(intent);
								if (payHandler != null) {
									payHandler.sendEmptyMessage(12);
								}

							} else {
								createdialg("auto", mainboard,
										"您现在处于暂停状态,是否结束暂停", "");
							}
						}
					}, 500);

				}

			} else if (mainboard.CActionTypeCode_Dict.equals("Program")) {

				if (!session.isOFF) {
					if (session.time == 0) {
						if (off_Value.equals("")) {
							ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram(
									context, new String[] { session.sku, "th_on" });

							if ((queryCodeProgram != null)
									&& (queryCodeProgram.size() > 0)) {
								off_Value = queryCodeProgram.get(0).MBInsValue;
							} else {
								// Unlike the AutoProgram branch, a missing "th_on" row falls back
								// to key code "1" instead of showing a toast.
								off_Value = "1";
							}

						}
						SendInstructions(off_Value, 1);
					}
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							createdialgOFF("", mainboard,
									"按摩已经结束,是否重新开启", "off");
						}
					}, 300);

				}

				else {

					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (!session.isPause) {// 没有暂停过

								Th_Dao.updateUserProgramHome(context,
										session.user.getUID(),
										mainboard.CActionID, 0, 1, 1, "y");
								Intent intent = new Intent(context,
										Th_auto_program.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("CxName", mainboard.CActionName);
								intent.putExtra("CxValue", mainboard.MBInsValue);
								intent.putExtra("activity_status", "true");
								context.startActivity(intent);
								if (payHandler != null) {
									payHandler.sendEmptyMessage(12);
								}

							} else {
								createdialg("", mainboard, "您现在处于暂停状态,是否结束暂停",
										"");
							}
						}
					}, 300);
				}

			}

		} else if (!pice.equals("-1")) {

			// The chosen program is stored on the session, with bg_normal and bg_pressed cleared,
			// before the payment screen opens.
			session.mainborad = mainboard;
			session.mainborad.bg_normal = null;
			session.mainborad.bg_pressed = null;
			UtilTools.showToast2(context, "请先支付");
			Intent intent = new Intent(context, Th_Play_Activity.class);
			intent.putExtra("program_name", mainboard.CActionName);
			intent.putExtra("program_pice", pice);
			context.startActivity(intent);
		} else {
			Map<String, String> jsonMap = new HashMap<String, String>();
			// Spaces around the MAC and CRLF pairs are removed. The reply arrives on this object's
			// mHandler as what 6, or as 2 or 3 on failure.
			jsonMap.put("Mac", session.MAC.trim().replace("\r\n", ""));
			jsonMap.put("SessionID", session.user.getSessionID());
			Gson gson = new Gson();
			String jsonpice_type = gson.toJson(jsonMap);
			UtilTools.post(context,
					CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetMacPrice",
					jsonpice_type, mHandler, 6);

		}

	}

	
	/**
	 * Shows nothing unless the static session's isTimeout is set. On confirm, status "off" sends
	 * the "th_on" instruction and any other status sends the cached "th_pause" instruction. Then
	 * name "" or "auto" picks the extras for Th_auto_program, payHandler gets 12, and the program
	 * record is updated. Cancel only closes the dialog.
	 */
	public void createdialg(final String name,
			final MainBoardInstructioEntiy mainboard, String message,
			final String status) {

		if (session.isTimeout) {
			AlertDialog.Builder bg = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
			bg.setCancelable(false);// 此时tag对话框不会消失
			bg.setTitle("按摩提示");
			bg.setMessage(message);
			bg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (status.equals("off")) {

						if (off_Value.equals("")) {
							ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram(
									context, new String[] { session.sku, "th_on" });

							if ((queryCodeProgram != null)
									&& (queryCodeProgram.size() > 0)) {
								off_Value = queryCodeProgram.get(0).MBInsValue;
							} else {
								showToast2(context, "未有开机指令");

							}

						}

						SendInstructions(off_Value,1);

					} else {

						// Like off_Value, th_pauseValuse is filled once from the database; a
						// missing "th_pause" row leaves it "", and no packet is sent.
						if (th_pauseValuse.equals("")) {
							ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao.queryCodeProgram(
									context, new String[] { session.sku,
											"th_pause" });

							if ((queryCodeProgram != null)
									&& (queryCodeProgram.size() > 0)) {
								th_pauseValuse = queryCodeProgram.get(0).MBInsValue;
							}

						}

						SendInstructions(th_pauseValuse,1);

					}

					if (name.equals("")) {

						Intent intent = new Intent(context,
								Th_auto_program.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("CxName", mainboard.CActionName);

						intent.putExtra("CxValue", mainboard.MBInsValue);
						intent.putExtra("activity_status", "true");
						context.startActivity(intent);

					} else if (name.equals("auto")) {
						Intent intent = new Intent(context,
								Th_auto_program.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra("CxName", mainboard.CActionName);

						intent.putExtra("activity_status", "false");
						intent.putExtra("CxID", mainboard.MBInsValue);

						context.startActivity(intent);

					}
					if (payHandler != null) {
						payHandler.sendEmptyMessage(12);
					}
					Th_Dao.updateUserProgramHome(context, session.user.getUID(),
							mainboard.CActionID, 0, 1, 1, "y");

				}
			});
			bg.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
			bg.create().show();
		}

	}

	// 倒计时结束后检测按摩椅是否已开启，再跳转到程序页面
	public void createdialgOFF(final String name,
			final MainBoardInstructioEntiy mainboard, String message,
			final String status) {

		// When isTimeout is set and isOFF is clear, shows a non-cancellable countdown. Otherwise
		// it opens the program screen at once, sends 12 to payHandler, updates the record and
		// shows a toast.
		if (session.isTimeout && !session.isOFF) {
			AlertDialog.Builder bg = new AlertDialog.Builder(context,
					AlertDialog.THEME_HOLO_LIGHT);
			View view = LayoutInflater.from(context).inflate(
					R.layout.th_auto_detection_layout, null);
			final TextView th_auto_detectionTime = (TextView) view
					.findViewById(R.id.th_auto_detectionTime);
			bg.setView(view);
			bg.setCancelable(false);// 此时tag对话框不会消失
			create = bg.create();
			create.show();
			// Ticks come from the runnable reposting itself every second. With i starting at 20,
			// tick k shows 20 - k, so 19 appears after one second and 0 after twenty. At 2 it
			// sends the "th_on" instruction if session.time is still 0, and on the 21st tick, with
			// i at -1, it starts the final check.
			offTimerRunable = new Runnable() {
				int i = 20;

				public void run() {
					i--;
					if (i >= 0) {

						// The display update runs in a separate post on the same handler, after
						// this tick returns but before the next one, so it still sees this tick's
						// i.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								th_auto_detectionTime.setText(i + "");

								if (i == 2) {

									Th_Application session = (Th_Application) context
											.getApplicationContext();
									System.out.println("时间1--" + session.time);
									if (session.time == 0) {

										if (off_Value.equals("")) {
											ArrayList<MainBoardInstructioEntiy> queryCodeProgram = Th_Dao
													.queryCodeProgram(
															context,
															new String[] {
																	session.sku,
																	"th_on" });

											if ((queryCodeProgram != null)
													&& (queryCodeProgram.size() > 0)) {
												off_Value = queryCodeProgram
														.get(0).MBInsValue;
											} else {

												showToast2(context, "未有开机");

											}

										}

										SendInstructions(off_Value,1);

									}

								}

							}
						});

					} else {

						// When i is -1, this tick has still re-posted itself at the end of run().
						// The posted removeCallbacks runs after that and removes the pending
						// repeat; done inline, it would run before the repost and fail to stop the
						// ticker.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								if (mHandler != null) {
									mHandler.removeCallbacks(offTimerRunable);
								}
								// One second later session.time decides the outcome: non-zero
								// opens the program screen, sends 12 to payHandler and updates the
								// record, while zero shows a failure toast. The dialog is
								// cancelled either way.
								mHandler.postDelayed(new Runnable() {

									@Override
									public void run() {

										// Still reads the static session, because the local
										// variable declared just below, taken from the application
										// context, only shadows it from that point on.
										System.out.println(session.time + "--");

										Th_Application session = (Th_Application) context
												.getApplicationContext();

										System.out.println("时间--" + session.time);
										if (session.time != 0) {
											if (name.equals("")) {

												Intent intent = new Intent(
														context,
														Th_auto_program.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.putExtra("CxName",
														mainboard.CActionName);

												intent.putExtra("CxValue",
														mainboard.MBInsValue);
												intent.putExtra(
														"activity_status",
														"true");
												context.startActivity(intent);

											} else if (name.equals("auto")) {
												Intent intent = new Intent(
														context,
														Th_auto_program.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
												intent.putExtra("CxName",
														mainboard.CActionName);

												intent.putExtra(
														"activity_status",
														"false");
												intent.putExtra("CxID",
														mainboard.MBInsValue);

												context.startActivity(intent);

											}
											if (payHandler != null) {
												payHandler.sendEmptyMessage(12);
											}
											Th_Dao.updateUserProgramHome(
													context,
													session.user.getUID(),
													mainboard.CActionID, 0, 1,
													1, "y");
										} else {
											showToast2(context, "按摩椅未初始化成功,请重新运行该程序");

										}
										create.cancel();

									}
								}, 1000);

							}
						});

					}
					// Re-arms the ticker; the cleanup posted when i reaches -1 removes this last
					// repeat.
					mHandler.postDelayed(this, 1000);// 每秒执行一次runnable.
				}
			};
			mHandler.postDelayed(offTimerRunable, 1000);

		} else {

			if (name.equals("")) {

				Intent intent = new Intent(context, Th_auto_program.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("CxName", mainboard.CActionName);

				intent.putExtra("CxValue", mainboard.MBInsValue);
				intent.putExtra("activity_status", "true");
				context.startActivity(intent);

			} else if (name.equals("auto")) {
				Intent intent = new Intent(context, Th_auto_program.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("CxName", mainboard.CActionName);

				intent.putExtra("activity_status", "false");
				intent.putExtra("CxID", mainboard.MBInsValue);

				context.startActivity(intent);

			}
			if (payHandler != null) {
				payHandler.sendEmptyMessage(12);
			}
			Th_Dao.updateUserProgramHome(context, session.user.getUID(),
					mainboard.CActionID, 0, 1, 1, "y");
			UtilTools.showToast2(context, "未弹框");
		}

	}

	/**
	 * Set on each createdialgOFF call so the cleanup step can remove the pending tick; a second
	 * countdown started before the first ends replaces it.
	 */
	private Runnable offTimerRunable;
	/**
	 * Cached "th_on" key code from the database, shared by jump, createdialg and createdialgOFF;
	 * "" means it has not been found yet.
	 */
	private String off_Value = "";
	/**
	 * Cached "th_pause" key code, used only by createdialg.
	 */
	private String th_pauseValuse = "";
	/**
	 * Used for dialogs, intents and database queries; only the constructors that take a Context
	 * set it.
	 */
	private Context context;
	/**
	 * Read by SendInstructions, which passes it to seedMessage; it must be non-null and true for
	 * packets to go out.
	 */
	public Boolean mBound;
	public Messenger mService;
	public Messenger toManualActivityLinkMessenger;

}
