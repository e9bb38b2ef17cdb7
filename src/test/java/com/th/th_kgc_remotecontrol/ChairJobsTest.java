/*
 * Drives the app end to end as a logged-in user, against the `server` and `host.chair` objects
 * that AppJobs provides. It covers switching tabs and the back-to-exit dialog, and connecting from
 * the main screen, the link screen, a QR code and an LE scan. It also covers running, pausing and
 * ending a program, losing the chair, and the byte frames that UtilTools builds and parses. Most
 * tests start with logIn or connected(), then poll with host.runUntil and assert on screen texts,
 * shared preferences, the server's recorded tasks and key logs, and the keys the chair received.
 * The helpers at the end read that recorded state back.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.th.host.Chair;
import com.th.host.QrFrames;
import com.th.thBluetoothService.BluetoothClientService;
import com.th.th_entity.ErrorLog;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UtilTools;
import com.th.zxing.CaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs, finding and connecting the chair, running a program, losing the chair. */
public class ChairJobsTest extends AppJobs {

	@Test
	public void tabsSwitchAndBackAsksBeforeLeaving() {
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		// Counts taken before switching, so the waits below see a LogFound or LogIndivid task
		// recorded by this switch rather than one left over from an earlier test.
		int found = tasks("LogFound"), personal = tasks("LogIndivid");
		// Tab children 0, 1 and 2 carry the tags "1", "2" and "3", which tab() and
		// getCurrentTabTag use.
		press(Th_tabhostMian.tabHost.getTabWidget().getChildAt(1));
		assertTrue(tab(tabs, "2") instanceof Th_tabhost_found);
		assertTrue(host.runUntil(() -> tasks("LogFound") > found, 10000));
		press(Th_tabhostMian.tabHost.getTabWidget().getChildAt(2));
		assertTrue(tab(tabs, "3") instanceof Th_tabhost_Individual);
		assertTrue(host.runUntil(() -> tasks("LogIndivid") > personal, 10000));
		press(Th_tabhostMian.tabHost.getTabWidget().getChildAt(0));
		assertEquals("1", Th_tabhostMian.tabHost.getCurrentTabTag());

		// The first back press only shows the toast asking for a second press; the second press
		// opens the exit confirmation checked below.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertToast("再按一次返回键，退出程序");
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定退出程序吗", shadowOf(exit).getMessage().toString());
		assertEquals("退出程序", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		host.run(300);
		press(exit.getButton(DialogInterface.BUTTON_NEUTRAL)); // 取消: the exit button ends the JVM
		host.run(500);
		assertFalse(exit.isShowing());
		// After cancelling, the tabs must still be the top screen and must not be finishing.
		assertTrue(host.top() == tabs && !tabs.isFinishing());
	}

	@Test
	public void connectFromMainScreenLoadsThenUpdatesTheProgramTable() {
		// With release 1 the connect stores 03MCActionID "1" and the first program table asserted
		// below; the finally block puts release 2 back for the tests that follow.
		server.data().addProperty("release", 1);
		try {
			Th_MainActivity main = connected();
			assertEquals("米刻M3按摩椅", text(main, R.id.found_end_title));
			assertEquals("1", prefs().getString("03MCActionID", ""));
			assertEquals("[auto_01=舒缓放松, auto_02=活力唤醒, auto_03=深层按摩, auto_04=肩颈护理, prog_00=旧版放松, "
					+ "prog_01=午间小憩, prog_02=运动恢复, prog_03=办公减压, prog_04=深度理疗]", programs());

			// Release 2 is set before reconnecting, so the reconnect must replace the table:
			// prog_00 goes, auto_02 is renamed and prog_05 is added, as the second assertion
			// shows.
			server.data().addProperty("release", 2);
			press(main.findViewById(R.id.control_my_add)); // "+" menu: 连接, 关闭按摩椅
			press(popupItem(0));
			press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
			host.run(1000);
			assertEquals("连接", text(main, R.id.link_blue_connect_bt)); // the link is closed: connect again
			press(main.findViewById(R.id.link_blue_connect_bt));
			// Polls for up to 40 s, because this wait covers the reconnect and the table's reload.
			assertTrue(host.runUntil(() -> "2".equals(prefs().getString("03MCActionID", "")), 40000));
			assertEquals("[auto_01=舒缓放松, auto_02=活力唤醒2.0, auto_03=深层按摩, auto_04=肩颈护理, "
					+ "prog_01=午间小憩, prog_02=运动恢复, prog_03=办公减压, prog_04=深度理疗, prog_05=夜间助眠]", programs());
		} finally {
			server.data().addProperty("release", 2);
		}
	}

	@Test
	public void connectFromTheLinkScreen() {
		logIn(PHONE, PASSWORD);
		host.run(1000);
		Activity link = host.launch(new Intent(host.app, Th_LinkActivity.class)); // nothing in this version starts it
		// The link screen hands over to the tabs once connected, with the 连接成功 toast.
		assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian, 30000));
		assertTrue(ShadowToast.showedToast("连接成功"));
		link.finish(); // it stays under the tabs: closed, it lets go of the service
		assertTrue(host.runUntil(link::isDestroyed, 5000));
		assertFalse(bound(link));
		// the tabs it opens read the chair's model, load its programs and switch the idle chair on
		assertTrue(host.runUntil(() -> host.chair.keys().contains(1), 30000));
		// "03" is the model that byte 0 of the chair's status gives, as read by getHexString in
		// keyFramesAndStatusParsers.
		assertEquals("03", prefs().getString("sku", ""));
	}

	@Test
	public void connectByTheChairsQrCode() throws Exception {
		Th_MainActivity main = (Th_MainActivity) tab(logIn(PHONE, PASSWORD), "1");
		host.run(1000);
		press(main.findViewById(R.id.link_sao));
		assertTrue(host.runUntil(() -> host.top() instanceof CaptureActivity, 5000));
		// Hands the capture screen a code that carries Chair.ADDRESS; the wait then needs a full
		// connect, up to the switch-on key 1.
		QrFrames.show(host.top(), Chair.ADDRESS);
		assertTrue(host.runUntil(() -> host.chair.keys().contains(1), 40000));
		assertTrue(host.top() instanceof Th_tabhostMian);
		assertEquals("米刻M3按摩椅", text(main, R.id.found_end_title));
		// "sao" in last_blue_connect_state marks that this connection came from the scanned code.
		assertEquals("sao", prefs().getString("last_blue_connect_state", ""));
		assertEquals("0", prefs().getString("BPice", "")); // the household chair's price
	}

	@Test
	public void noChairInRangeEndsInNotFound() {
		Th_MainActivity main = (Th_MainActivity) tab(logIn(PHONE, PASSWORD), "1");
		host.run(1000);
		// The chair is closed before connect is pressed, so the search must fail without sending
		// any key, as the last assertion checks.
		host.chair.close();
		press(main.findViewById(R.id.link_blue_connect_bt));
		assertTrue(host.runUntil(() -> "连接失败".equals(text(main, R.id.link_connect_tit)), 30000));
		assertTrue(text(main, R.id.tishi).contains("按摩椅电源未开"));
		assertEquals("重新连接", text(main, R.id.link_blue_connect_bt));
		// errorLogged reads the phone's database, so the failure must be stored there with code
		// 40003.
		assertTrue(errorLogged("40003"));
		assertTrue(host.chair.keys().isEmpty());
	}

	@Test
	public void runAProgramFollowItPauseItAndEndIt() {
		Th_MainActivity main = connected();
		assertTrue(host.runUntil(() -> ((Th_Application) host.app).time > 0, 20000));
		ListView list = (ListView) main.findViewById(R.id.recommended_lv);
		assertEquals("舒缓放松", ((TextView) list.getChildAt(0).findViewById(R.id.addprgram_tv)).getText().toString());
		// Row 0 is auto_01 (舒缓放松); pressing its found_alreadyadd must open the program screen and
		// send key 3.
		press(list.getChildAt(0).findViewById(R.id.found_alreadyadd));
		assertTrue(host.runUntil(() -> host.top() instanceof Th_auto_program, 20000));
		Th_auto_program run = host.top(Th_auto_program.class);
		assertTrue(host.runUntil(() -> host.chair.keys().contains(3), 10000)); // auto_01's key
		assertEquals("舒缓放松", text(run, R.id.th_auto_textView1));
		// the screen follows the chair's frames: time, speed and air pressure levels, the head's position
		assertTrue(host.runUntil(() -> text(run, R.id.th_auto_time).equals(chairTime()), 10000));
		// th_show_3 is the level image expected for both speed and air pressure from the chair's
		// current frame.
		assertEquals(R.drawable.th_show_3, shown(run, R.id.massage_show_rate_value));
		assertEquals(R.drawable.th_show_3, shown(run, R.id.massage_show_pressure_value));
		assertTrue(host.runUntil(() -> headShown(run), 10000));

		press(run.findViewById(R.id.th_auto_title_btn));
		assertEquals("暂停", popupText(0));
		// The default zone gets the offset 14 − UTC hour, so the local clock reads 14:xx at the
		// press. For example, at 06:30 UTC the format gives "GMT+08:00" and local time 14:30; at
		// 23:00 UTC it gives "GMT-09:00". The zone is restored right after the press.
		TimeZone zone = TimeZone.getDefault(); // the phone's clock says 2 p.m.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
		press(popupItem(0));
		TimeZone.setDefault(zone);
		// Bit value 2 of status byte 1 is the pause flag; myJudg(d[1], 1) reads the same bit in
		// keyFramesAndStatusParsers.
		assertTrue(host.runUntil(() -> (host.chair.status()[1] & 2) != 0, 5000)); // key 2: paused
		assertTrue(host.runUntil(() -> keyLogTime("2") != null, 5000));
		// Hour 14 or 15 (in case the hour turns during the wait) proves a 24-hour EventTime; a
		// 12-hour format would give 02 or 03.
		assertTrue(keyLogTime("2").matches("\\d{4}-\\d\\d-\\d\\d 1[45]:\\d\\d:\\d\\d")); // the 24-hour clock
		assertTrue(host.runUntil(() -> ((Th_Application) host.app).isPause, 5000));
		host.run(300);
		// While paused, the shown running time must not change over 1.5 s.
		String paused = text(run, R.id.th_auto_time);
		host.run(1500);
		assertEquals(paused, text(run, R.id.th_auto_time));
		press(run.findViewById(R.id.th_auto_title_btn));
		assertEquals("开始", popupText(0));
		press(popupItem(0));
		assertTrue(host.runUntil(() -> (host.chair.status()[1] & 2) == 0, 5000));
		assertTrue(host.runUntil(() -> !((Th_Application) host.app).isPause, 5000));

		press(run.findViewById(R.id.th_auto_title_btn));
		assertEquals("ON/OFF", popupText(1));
		// The size before ending is the index of the first key sent by the end, read back by
		// keys().get(sent).
		int sent = host.chair.keys().size();
		press(popupItem(1));
		AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("结束提示", shadowOf(end).getTitle().toString());
		press(end.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(host.runUntil(() -> run.isFinishing(), 5000));
		assertEquals(Integer.valueOf(3), host.chair.keys().get(sent)); // the program's key ends it
		// Bytes 13 and 14 hold the time left, which chairTime shows; both must reach zero after
		// the program ends.
		assertTrue(host.runUntil(() -> host.chair.status()[13] == 0 && host.chair.status()[14] == 0, 5000));
		assertTrue(host.top() instanceof Th_tabhostMian);
	}

	@Test
	public void customProgramOfOneKeyStepAndOneAreaStarts() {
		connected();
		host.launch(new Intent(host.app, Th_auto_program.class).putExtra("CxName", "新程序")
				.putExtra("CxValue", "1|1|20|singleclick#0|15|2|100").putExtra("activity_status", "true"));
		// an area ending at 100 starts the chair's new program: the step's key, then 94
		assertTrue(host.runUntil(() -> host.chair.keys().contains(94), 10000));
		// Key 20 is the step's third field, just as getInstructions turns "1|1|47|…" into key 47
		// in keyFramesAndStatusParsers.
		assertTrue(host.chair.keys().contains(20));
		// That toast would mean the program value failed to turn into keys.
		assertFalse(ShadowToast.showedToast("新程序指令出错勒"));
	}

	@Test
	public void runScreensLeftBeforeTheyAreSetUp() {
		for (Class<? extends Activity> screen : Arrays.asList(Th_auto_program.class, Th_manual_programActivity.class)) {
			Activity a = host.launch(new Intent(host.app, screen).putExtra("CxName", "舒缓放松"));
			a.finish(); // before its delayed set-up has found its views and registered its status receiver
			// The 1200 ms lets the screen's delayed set-up fall due after finish; it must neither
			// crash nor leave the screen alive.
			host.run(1200);
			assertTrue(a.isDestroyed());
		}
		// No receiver for the status action is left on the application, so neither screen
		// registered one after being finished.
		assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent("th.com.titimeRecevice")).isEmpty());
	}

	@Test
	public void manualScreenPopupOnOffEndsTheMassage() {
		Activity manual = host.launch(new Intent(host.app, Th_manual_programActivity.class).putExtra("CxName", "手动"));
		host.run(1000);
		press(manual.findViewById(R.id.th_manual_title_btn));
		assertEquals("暂停", popupText(0));
		assertEquals("ON/OFF", popupText(1));
		press(popupItem(1));
		AlertDialog end = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定结束本次按摩吗？", shadowOf(end).getMessage().toString());
		press(end.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(host.runUntil(manual::isDestroyed, 5000)); // and it lets go of the service
		assertFalse(bound(manual));
	}

	@Test
	public void losingTheChairAsksToReconnect() {
		Th_MainActivity main = connected();
		Activity tabs = host.top();
		// Closing the chair while connected must bring BlueDisDialogActivity to the front and
		// reset the control tab.
		host.chair.close();
		assertTrue(host.runUntil(() -> host.top() instanceof BlueDisDialogActivity, 20000));
		BlueDisDialogActivity lost = (BlueDisDialogActivity) host.top();
		assertEquals("按摩椅连接已断开，是否重新连接", text(lost, R.id.blue_disconnecterror_msg));
		assertFalse(main.findViewById(R.id.found_end_title).isShown()); // the control tab is back to connecting

		ReflectionHelpers.setField(host.chair, "inRange", true); // the chair is back
		press(lost.findViewById(R.id.ok)); // 重新连接
		// Reconnecting opens a new tabs screen; the old instance in `tabs` must not count.
		assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian && host.top() != tabs, 5000));
		Th_MainActivity again = (Th_MainActivity) tab((Th_tabhostMian) host.top(), "1");
		assertTrue(host.runUntil(() -> again.findViewById(R.id.found_end_title).isShown()
				&& "米刻M3按摩椅".equals(text(again, R.id.found_end_title)), 30000));
		// The disconnect dialog is still open after reconnecting; its cancel button closes it.
		press(lost.findViewById(R.id.colse)); // 取消
		host.run(100);
		assertTrue(lost.isDestroyed());
	}

	@Test
	public void keyFramesAndStatusParsers() {
		List<byte[]> sent = new ArrayList<>();
		// Collects every frame sent to the chair; each message must have what 3 and carry the
		// frame's bytes.
		Messenger chair = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				assertEquals(3, msg.what);
				sent.add((byte[]) msg.obj);
			}
		});
		UtilTools tools = new UtilTools();
		// A plain key string comes back unchanged.
		assertEquals("20", tools.getInstructions("20", host.app, true, chair, null, 1));
		tools.getInstructions("1|1|47|singleclick#1|5|3|9", host.app, true, chair, null, 1); // a program step: its key
		tools.sendBoot(true, chair, null);
		host.run(50);
		// Each frame's last byte is the sum of the four before it: 6+2+20+0=28, 6+2+47+0=55,
		// 3+2+1+0=6, 3+2+0+0=5. Key frames start with 6 and boot frames with 3.
		assertArrayEquals(new byte[] { 6, 2, 20, 0, 28 }, sent.get(0));
		assertArrayEquals(new byte[] { 6, 2, 47, 0, 55 }, sent.get(1));
		assertArrayEquals(new byte[] { 3, 2, 1, 0, 6 }, sent.get(2));
		// sendBoot(true) sends two frames, key 1 and then key 0, and cancel() builds the same
		// bytes as the second frame.
		assertArrayEquals(new byte[] { 3, 2, 0, 0, 5 }, sent.get(3));
		assertArrayEquals(sent.get(3), tools.cancel());

		// status d0..d14: model 03, paused, program 4, speed 3 with width 1, air 5, 12:05 left
		byte[] d = { 3, 2, 0, 8, 0, 0x24, 0x10, 7, 0, 0, 0, 0, 0, 12, 5 };
		assertEquals("03", UtilTools.getHexString(d, 0, 1).trim());
		// myJudg(b, i) tests bit i: d[1] = 2 has bit 1 set and bit 0 clear.
		assertTrue(UtilTools.myJudg(d[1], 1));
		assertFalse(UtilTools.myJudg(d[1], 0));
		// d[3] = 8 has only bit 3 set, which gives program 4 (bit index plus one).
		assertEquals(4, tools.my_autoProgram(d));
		assertEquals(3, tools.my_rate(d));
		assertEquals(1, tools.my_wideth(d));
		assertEquals(5, tools.my_airpower(d));
		// With d[3] = 3, bits 0 and 1 are both set, and my_autoProgram answers 0. With d[5]
		// cleared, my_rate also answers 0.
		d[3] = 3; // two programs at once is no program
		d[5] = 0;
		assertEquals(0, tools.my_autoProgram(d));
		assertEquals(0, tools.my_rate(d));
		d[7] = (byte) 0x80; // the wrapping location 8: d7's top bit alone
		assertEquals(8, tools.my_location(d));
	}

	@Test
	public void aBleSearchPassesOverADeviceWithoutAName() {
		// a Bluetooth 4.0 phone: the splash screen tells the service, made then, to search by LE scan
		shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		((Th_Application) host.app).isSupportBlueoothBle = true;
		Intent bind = new Intent(host.app, BluetoothClientService.class);
		// Robolectric's bindService then hands back the binder of a BluetoothClientService created
		// here, so the real service runs the scan.
		shadowOf(host.app).setComponentNameAndServiceForBindService(new ComponentName(host.app, BluetoothClientService.class),
				Robolectric.buildService(BluetoothClientService.class, bind).create().get().onBind(bind));
		Th_MainActivity main = (Th_MainActivity) tab(logIn(PHONE, PASSWORD), "1");
		host.run(1000);
		press(main.findViewById(R.id.link_blue_connect_bt));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		assertTrue(host.runUntil(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 5000));
		// Iterates over a copy, so the loop is not disturbed if a callback adds or removes scan
		// callbacks.
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(adapter.getRemoteDevice("11:22:33:44:55:66"), -70, new byte[0]); // advertises no name
		}
		// After the nameless device, the search must go on to find and connect the chair.
		assertTrue(host.runUntil(() -> host.chair.keys().size() > 0, 40000)); // the chair is found and connected
	}

	@Test
	public void scanningAgainWarnsOfTheAutoProgramTheChairRuns() {
		Th_MainActivity main = connected();
		// The chair's live status array; it is written while holding the chair object's monitor.
		byte[] d = ReflectionHelpers.getField(host.chair, "d");
		synchronized (host.chair) {
			d[3] = 1; // the chair runs auto program 1
		}
		// The next status frame must lead the app to name auto program 1 as 舒缓放松 in CxName.
		assertTrue(host.runUntil(() -> "舒缓放松".equals(((Th_Application) host.app).CxName), 5000));
		// With isCommercialPublic set, the menu's first item is 扫一扫, as asserted next.
		prefs().edit().putBoolean("isCommercialPublic", true).commit();
		press(main.findViewById(R.id.control_my_add)); // "+" menu: 扫一扫, 关闭按摩椅
		assertEquals("扫一扫", popupText(0));
		press(popupItem(0));
		host.run(300);
		// Scanning while a program runs must warn first, with a message that begins 您还在体验按摩程序.
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("您还在体验按摩程序"));
	}

	// ---- helpers

	/** The tasks of an action the server has recorded. */
	int tasks(String action) {
		// Counts every task the server recorded with this actioncode, while holding the server's
		// monitor, as keyLogTime does.
		int n = 0;
		synchronized (server) {
			for (JsonObject t : server.tasks) {
				n += action.equals(t.get("actioncode").getAsString()) ? 1 : 0;
			}
		}
		return n;
	}

	/** When the first key log the server received for a key says it was pressed. */
	String keyLogTime(String key) {
		synchronized (server) {
			for (JsonObject log : server.hdLogs) {
				// The first match wins, so if a key was pressed more than once, the earliest log
				// is used; with no match the method returns null.
				if (key.equals(log.get("InsCode").getAsString())) {
					return log.get("EventTime").getAsString();
				}
			}
		}
		return null;
	}

	/** The program table of model 03 in the phone's database, by CActionCode. */
	String programs() {
		List<String> rows = new ArrayList<>();
		// Model 03's rows of the types AutoProgram and Program, as each code=name pair.
		for (MainBoardInstructioEntiy p : Th_Dao.queryisMainProgram(host.app, new String[] { "03" }, "'AutoProgram','Program'")) {
			rows.add(p.CActionCode + "=" + p.CActionName);
		}
		// Natural-order sorting makes the string independent of the database's row order.
		rows.sort(null);
		return rows.toString();
	}

	boolean errorLogged(String code) {
		// True when any error log stored on the phone carries this code.
		for (ErrorLog log : Th_Dao.queryErroLog(host.app)) {
			if (code.equals(log.LogCode)) {
				return true;
			}
		}
		return false;
	}

	static int shown(Activity a, int id) {
		// The resource id that the ImageView's current drawable was created from, for example
		// R.drawable.th_show_3.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The running time the chair reports now, as the screens show it. */
	String chairTime() {
		byte[] d = host.chair.status();
		// No zero padding: d13 = 12 and d14 = 5 give "12:5", the form the run screen is compared
		// against.
		return d[13] + ":" + d[14];
	}

	/** The massage head's mark at the chair's current position (odd positions have one) has pulsed. */
	boolean headShown(Activity run) {
		// Byte 7 is the head's position. Even positions have no mark, so this returns false and
		// the caller keeps polling; position 3 looks up massagehead3_location.
		int at = host.chair.status()[7];
		if (at % 2 == 0) {
			return false;
		}
		View mark = run.findViewById(run.getResources().getIdentifier("massagehead" + at + "_location", "id", run.getPackageName()));
		return !shadowOf(mark).getAnimations().isEmpty();
	}
}
