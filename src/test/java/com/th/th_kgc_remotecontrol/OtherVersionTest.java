/*
 * Robolectric tests that start the app's other run screens, its login, feedback, guide, push,
 * gallery and crash handling, and its boot reminder, then check what they show and send. Each test
 * works through the shared host from AppJobs: host.launch starts a screen, press and type act on
 * its views, and host.run and host.runUntil let time pass, the latter until a condition holds or
 * the given milliseconds run out. The simulated chair in host.chair records each key it receives
 * and gives its current status frame. Tests compare screen text with that frame and count keys
 * before and after a tap. Small helpers at the top and bottom are shared by the tests.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.ab.util.AbFileUtil;
import com.google.gson.JsonObject;
import com.th.host.Host;
import com.th.thBluetoothService.AlarmService;
import com.th.th_entity.ErrorLog;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UncaughtException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens from another version, each started directly, and the background parts. */
public class OtherVersionTest extends AppJobs {

	/** Connected, a run screen started directly with the first auto program; it follows the chair's clock. */
	Activity runScreen(Class<? extends Activity> screen, String clock) {
		// The run screens only start answering once a chair is connected, so this comes before the
		// launch.
		connected();
		// The extras name the program, its id and its action id as the program list would pass
		// them; "activity_status" is given as the string "false", not a boolean.
		Activity a = host.launch(new Intent(host.app, screen).putExtra("CxName", "舒缓放松").putExtra("CxID", "3")
				.putExtra("CActionID", "03-auto_01").putExtra("activity_status", "false"));
		// The screen has followed the chair once its time text equals the chair's clock in the
		// screen's own format, which is why each caller passes its pattern.
		assertTrue(host.runUntil(() -> text(a, R.id.program_time).equals(clock(clock)), 10000));
		return a;
	}

	/** The chair's running time as the screen writes it. */
	String clock(String format) {
		// Bytes 13 and 14 of the current status frame are formatted as given, e.g. 5 and 7 give
		// "5:7" with "%d:%d" and "05:07" with "%02d:%02d".
		byte[] d = host.chair.status();
		return String.format(format, d[13], d[14]);
	}

	/** Taps a view and lets the key reach the chair. */
	void tap(Activity a, int id) {
		// The key count is taken before the press so the wait below ends only when a new key has
		// arrived, not on keys sent earlier.
		int keys = host.chair.keys().size();
		press(a.findViewById(id));
		assertTrue(host.runUntil(() -> host.chair.keys().size() > keys, 5000));
	}

	/** The close button and its dialog's OK: the screen goes. */
	void close(Activity a) {
		press(a.findViewById(R.id.colse_message));
		// The confirm dialog is built after the press, so a short run comes before it is fetched
		// as the latest dialog.
		host.run(300);
		press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		// The screen is gone once something else, or nothing, is on top.
		assertTrue(host.runUntil(() -> host.top() != a, 3000));
	}

	/**
	 * True when bit value 2 of status byte 1 is set, e.g. a byte of 6 gives 6 & 2 = 2 and counts
	 * as paused, a byte of 4 does not.
	 */
	boolean paused() {
		return (host.chair.status()[1] & 2) != 0;
	}

	@Test
	public void programRunScreenFollowsTheChairSendsItsKeysPausesAndCloses() {
		Activity a = runScreen(Mk_Program_RunActivity.class, "%d:%d");
		assertEquals("舒缓放松", text(a, R.id.program_name));
		assertEquals(1, host.chair.status()[3]); // key 3 ran auto program 1 (d3 bit0)
		tap(a, R.id.stopOrStart_iv);
		assertTrue(host.runUntil(this::paused, 3000));
		close(a);
		// Closing through the dialog also sets the application's isColose flag.
		assertTrue(((Th_Application) host.app).isColose);
	}

	@Test
	public void sofaRunScreenFollowsTheChairSendsItsKeysPausesAndCloses() {
		// The audio flag is set to "1" first so the test can see the body-shape frames switch it
		// off and on again.
		Th_Application session = (Th_Application) host.app;
		session.isAudioSupport = "1";
		Activity a = runScreen(Mk_SofaChair_Message_RunActivity.class, "%d:%d");
		// the chair's body-shape test: silent while it runs, sound again once it is done
		byte[] d = host.chair.status();
		// The first frame goes out as a copy, so setting byte 1 to 16 afterwards does not change
		// the frame already broadcast.
		d[1] = 4;
		host.app.sendBroadcast(new Intent("th.com.titimeRecevice").putExtra("data", d.clone()));
		host.run(100);
		assertEquals("0", session.isAudioSupport);
		d[1] = 16;
		host.app.sendBroadcast(new Intent("th.com.titimeRecevice").putExtra("data", d));
		host.run(100);
		assertEquals("1", session.isAudioSupport);
		tap(a, R.id.sofa_hot_compress_re);
		// The last key the chair received must be 25, the one the hot compress row sends.
		assertEquals(25, (int) host.chair.keys().get(host.chair.keys().size() - 1));
		tap(a, R.id.stopOrStart_iv);
		assertTrue(host.runUntil(this::paused, 3000));
		close(a);
	}

	@Test
	public void footCareRunScreenFollowsTheChairSendsItsKeysStopsAndCloses() {
		// This screen pads minutes and seconds to two digits, unlike the other two run screens.
		Activity a = runScreen(Mk_FootCareTreasure_Message_RunActivity.class, "%02d:%02d");
		tap(a, R.id.foot_program_two);
		// The pressed look of the second foot program shows only once the screen has seen the
		// chair take the key.
		assertTrue(host.runUntil(() -> a.findViewById(R.id.foot_program_press_two).getVisibility() == View.VISIBLE, 3000));
		tap(a, R.id.foot_hot_relat);
		// The heat label reads "ON" only after the chair's status confirms the heat.
		assertTrue(host.runUntil(() -> text(a, R.id.foot_hot_tv).equals("ON"), 3000));
		// A one-element array, so the anonymous receiver can count without reassigning a captured
		// local.
		int[] ends = { 0 };
		host.app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ends[0]++;
			}
		}, new IntentFilter("com.th.autoprgram"));
		tap(a, R.id.foot_program_press_no_linear); // the running program's key again stops it
		// The key sent again is 4, the one the running program was started with.
		assertEquals(4, (int) host.chair.keys().get(host.chair.keys().size() - 1));
		assertTrue(host.runUntil(() -> text(a, R.id.program_time).equals("00:00"), 3000));
		// A further second of stopped frames must not raise the end broadcast again.
		host.run(1000);
		assertEquals(1, ends[0]); // the end is told once, not on every frame of the stopped chair
		close(a);
	}

	@Test
	public void testRunScreenKeysReachTheChair() {
		connected();
		// No extras: this screen chooses its program with its own buttons.
		Activity a = host.launch(new Intent(host.app, Test_ProgramRunActivity.class));
		tap(a, R.id.text_auto2);
		assertTrue(host.runUntil(() -> text(a, R.id.text_autoName).equals("自动程序2"), 3000));
		tap(a, R.id.text_heating);
		// After the heat key, bit value 2 of status byte 11 must be set.
		assertEquals(2, host.chair.status()[11] & 2);
		press(a.findViewById(R.id.text_return));
		assertTrue(host.runUntil(() -> host.top() != a, 3000));
		// Leaving with the return button also lets go of its service binding.
		assertFalse(bound(a));
	}

	@Test
	public void runScreensLeftBeforeTheyAreSetUpOrOpenedWithoutAProgramTable() {
		for (Class<? extends Activity> screen : Arrays.asList(Mk_Program_RunActivity.class,
				Mk_SofaChair_Message_RunActivity.class, Mk_FootCareTreasure_Message_RunActivity.class)) {
			// No connection here, so the screens have no chair frames to wait for.
			Activity a = host.launch(new Intent(host.app, screen).putExtra("activity_status", "false"));
			a.finish(); // before its delayed set-up has registered its status receiver
			// 600 ms covers the delayed set-up each screen would have run; it must not register
			// after the finish.
			host.run(600);
			assertTrue(a.isDestroyed());
		}
		// None of the three screens left a status receiver behind.
		assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent("th.com.titimeRecevice")).isEmpty());
		// no chair has loaded its speed and air pressure keys yet: the screen still sets itself up
		host.launch(new Intent(host.app, Mk_Program_RunActivity.class).putExtra("activity_status", "false"));
		host.run(600);
		// A screen that stays open registers exactly one status receiver even with no key table
		// loaded.
		assertEquals(1, shadowOf(host.app).getReceiversForIntent(new Intent("th.com.titimeRecevice")).size());
	}

	@Test
	public void manualProgramScreenFollowsTheChairTurnsItsPagesAndGoesBack() {
		connected();
		Activity a = host.launch(new Intent(host.app, Th_manual_programActivity.class).putExtra("CxName", "舒缓放松"));
		// Like the run screens, this one has followed the chair when its time text matches the
		// chair's clock.
		assertTrue(host.runUntil(() -> text(a, R.id.th_manual_time).equals(clock("%d:%d")), 10000));
		assertEquals("舒缓放松", text(a, R.id.th_auto_textView1));
		View pages = a.findViewById(R.id.myviewFlipper);
		long t = SystemClock.uptimeMillis();
		// A drag from x 300 to x 100 on the flipper is a swipe to the left, which moves it from
		// its first child to the second.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(1, ((ViewFlipper) pages).getDisplayedChild());
		// On the second page the view th_manual_shi is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.th_manual_shi).getVisibility());
		press(a.findViewById(R.id.th_manual_title_btn));
		press(popupItem(0)); // 暂停: the chair's pause key
		// Status byte 1 with bit value 2 set, as in paused().
		assertTrue(host.runUntil(() -> (host.chair.status()[1] & 2) != 0, 5000));
		press(a.findViewById(R.id.th_manual_left));
		assertTrue(host.runUntil(() -> host.top() != a, 3000));
		// Leaving with the left button keeps the program name in the application, unlike the end
		// screen below.
		assertEquals("舒缓放松", ((Th_Application) host.app).CxName); // still running: the main screen shows it
	}

	@Test
	public void messageEndClosesTheRunScreensAndForgetsTheProgram() {
		Activity run = host.launch(new Intent(host.app, Mk_FootCareTreasure_Message_RunActivity.class));
		// The run screen is left a second to set itself up before the end screen is opened over
		// it.
		host.run(1000);
		((Th_Application) host.app).CxName = "舒缓放松";
		Activity end = host.launch(new Intent(host.app, MK_MessageEndActivity.class));
		press(end.findViewById(R.id.ok));
		// The OK on the end screen finishes every screen, the run screen under it included.
		assertTrue(host.runUntil(() -> host.top() == null, 3000));
		assertTrue(run.isFinishing());
		// The program name is cleared to an empty string, not to null.
		assertEquals("", ((Th_Application) host.app).CxName);
	}

	@Test
	public void loginScreenLogsInRegistersAndReminds() {
		Activity a = host.launch(new Intent(host.app, Mk_LoginActivity.class));
		// The links are found by their label text because the layout wires them with
		// android:onClick.
		click(a, "注册");
		host.run(300);
		assertTrue(host.top() instanceof Th_registeredActivity);
		// Each opened screen is finished so the login screen is on top again before the next step.
		host.top().finish();
		click(a, "忘记密码");
		host.run(300);
		assertTrue(host.top() instanceof Th_forgotpasswordActivity);
		host.top().finish();
		host.run(300);
		type(a, R.id.login_phone_et, PHONE);
		type(a, R.id.login_pass_et, PASSWORD);
		click(a, "登录");
		// Logging in with the shared account leads to the tab host within 20 s, since it goes
		// through the backend.
		assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian, 20000));
		assertEquals(PHONE, ((Th_Application) host.app).user.getULogin());
	}

	@Test
	public void feedbackScreenSendsTheText() {
		logIn(PHONE, PASSWORD);
		Activity a = host.launch(new Intent(host.app, Mk_FeedbackActivity.class));
		type(a, R.id.feedback_edtext, "按摩椅很好用");
		// Six characters typed and 494 left, so the counter starts from 500: 500 - 6 = 494.
		assertEquals("剩余494字", text(a, R.id.feedback_ed_numbers));
		press(a.findViewById(R.id.feedback_commit));
		assertTrue(host.runUntil(() -> {
			// The backend's feedback list is read under its lock, as the other tests read its
			// lists.
			synchronized (server) {
				for (JsonObject f : server.feedback) {
					// A match on CSReplyContent means the text reached the backend unchanged.
					if (f.get("CSReplyContent").getAsString().equals("按摩椅很好用")) {
						return true;
					}
				}
				return false;
			}
		}, 10000));
	}

	@Test
	public void voiceGuideTurnsItsPages() {
		Activity a = host.launch(new Intent(host.app, Mk_IatGuideActivity.class));
		ViewPager pages = (ViewPager) a.findViewById(R.id.Iat_Guide_ViewPage);
		// The guide has two pages; moving to the second swaps the point images.
		assertEquals(2, pages.getAdapter().getCount());
		pages.setCurrentItem(1);
		host.run(300);
		assertEquals(R.drawable.point_press, drawable(a, R.id.guid_point_two));
		assertEquals(R.drawable.point_nomar, drawable(a, R.id.guid_point_one));
	}

	@Test
	public void pushOpenScreenShowsTheMessage() {
		Activity a = host.launch(new Intent(host.app, TestActivity.class)
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "新程序").putExtra(JPushInterface.EXTRA_ALERT, "快来试试"));
		// Host.describe gives the screen's class name and its visible text, here built from the
		// notification title and alert extras.
		assertEquals("TestActivity: 主题: 新程序  消息内容: 快来试试", Host.describe(a));
	}

	@Test
	public void autoProgramPageShowsItsProgram() {
		Activity a = host.launch(new Intent(host.app, Th_auto_havaActivity.class).putExtra("CxName", "舒缓放松"));
		assertEquals("舒缓放松", text(a, R.id.th_title_textView1));
		assertEquals("舒缓放松", text(a, R.id.th_auto_haveName));
		// Only the start of the program's introduction is checked.
		assertTrue(text(a, R.id.th_auto_have_introduce).startsWith("按摩是以中医"));
		press(a.findViewById(R.id.th_auto_titleBt));
		assertTrue(a.isFinishing());
	}

	@Test
	public void productPageOpensAndGoesBack() {
		Activity a = host.launch(new Intent(host.app, Th_use_the_product.class));
		// The page shows only its back label and its title.
		assertEquals("Th_use_the_product: 返回 | 使用说明", Host.describe(a));
		press(a.findViewById(R.id.finishRe));
		assertTrue(a.isFinishing());
	}

	@Test
	public void galleryTakesAPhotoThroughTheCropScreen() throws Exception {
		// The screen only offers the camera when external storage reports as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = host.launch(new Intent(host.app, Th_galleryActivity.class));
		press(a.findViewById(R.id.choose_cam));
		// the camera writes its picture where it was asked to, and answers OK
		String dir = AbFileUtil.getImageDownFullDir();
		// A blank 400 x 300 JPEG named touxiang.jpg stands for the photo taken.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "touxiang.jpg"));
		// The camera's OK answer is delivered to the gallery screen, which then opens the crop
		// screen.
		shadowOf(a).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
		host.run(300);
		// The crop screen's OK saves the picture and returns to the gallery, which then finishes
		// with its result.
		press(host.top(CropImageActivity.class).findViewById(R.id.okBtn));
		assertTrue(host.runUntil(() -> host.top() == null, 3000));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result carries the folder with a trailing slash, not the file name.
		assertEquals(dir + "/", shadowOf(a).getResultIntent().getStringExtra("PATH"));
		// The cropped picture is saved beside the photo as touxiang.png.
		assertTrue(new File(dir, "touxiang.png").isFile());
	}

	@Test
	public void anUncaughtExceptionIsStoredInTheErrorTable() {
		List<Throwable> handedOn = new ArrayList<>();
		// The handler found at the start is kept so it can be put back after the test.
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// the handler it hands on to (the system's ends the process) is a harmless one here
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		// init installs the app's handler, which keeps the one set just above to pass the
		// exception on.
		UncaughtException.getInstance().init();
		Throwable boom = new IllegalStateException("boom");
		// Calling whatever handler is now the default reaches the app's handler, not the list one
		// directly.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
		Thread.setDefaultUncaughtExceptionHandler(installed);
		ArrayList<ErrorLog> logs = Th_Dao.queryErroLog(host.app);
		// The newest row is the last in the query result, so earlier rows in the table do not
		// matter.
		ErrorLog log = logs.get(logs.size() - 1);
		assertEquals("java.lang.IllegalStateException: boom", log.Description);
		// The stored stack trace names this test's method, so it was taken from the thrown
		// exception.
		assertTrue(log.LogInfo.contains("anUncaughtExceptionIsStoredInTheErrorTable"));
		assertEquals("1.0", log.AppVersion);
		// After storing it, the handler passes the same exception to the one it replaced.
		assertEquals(boom, handedOn.get(0));
	}

	@Test
	public void pushBroadcastReachesItsReceiver() {
		// The push receiver is declared for the app's package as category, so the broadcast
		// carries it to be matched.
		host.app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(host.app.getPackageName()));
		host.run(100);
		assertToast("进入");
	}

	@Test
	public void bootSetsTheDailyReminderWhichNotifiesAndOpensTheSplash() throws Exception {
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run(100);
		// The boot broadcast starts AlarmService first of all services.
		assertEquals(AlarmService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// The alarm repeats once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Firing the alarm by hand posts the reminder notification with id 1.
		alarm.operation.send();
		host.run(100);
		Notification n = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("忙碌的生活，更应该使用米刻轻松一会", shadowOf(n).getContentText());
		// Sending the notification's content intent opens the logo screen.
		n.contentIntent.send();
		assertTrue(host.runUntil(() -> host.top() instanceof Th_LogoActivity, 3000));
		// the service the boot starts lets go of its two receivers when it stops
		ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class).create();
		// The count is taken after create, so the drop of two below comes from destroy alone.
		int registered = shadowOf(host.app).getRegisteredReceivers().size();
		service.destroy();
		assertEquals(registered - 2, shadowOf(host.app).getRegisteredReceivers().size());
	}

	@Test
	public void speedSliderDraggedRightSendsTheSpeedUpKey() {
		Activity a = runScreen(Mk_Program_RunActivity.class, "%d:%d");
		// Pressing the speed row opens the slider; half a second lets it show before its position
		// is read.
		press(a.findViewById(R.id.run_speed_re));
		host.run(500);
		View slider = a.findViewById(R.id.Speed_CustomView);
		int[] at = new int[2];
		slider.getLocationInWindow(at);
		// the slider sends its key once dragged past 7/10 of its line (screen width less 100)
		float x = at[0] + slider.getWidth() / 2f, right = at[0] + (a.getResources().getDisplayMetrics().widthPixels - 100) * 0.7f + 10;
		float y = at[1] + slider.getHeight() / 2f;
		int keys = host.chair.keys().size();
		long t = SystemClock.uptimeMillis();
		// Events go to the root view in window coordinates, as a real finger's would, so the
		// slider receives them through its parents.
		slider.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		slider.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, right, y, 0));
		slider.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, right, y, 0));
		assertTrue(host.runUntil(() -> host.chair.keys().size() > keys, 5000));
		// The first key after the drag, at the index counted before it, must be 20.
		assertEquals(20, (int) host.chair.keys().get(keys)); // 速度+
	}

	/**
	 * The resource id the image view's drawable was created from, as Robolectric records it.
	 */
	static int drawable(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Clicks the view showing a text (a layout's android:onClick). */
	static void click(Activity a, String label) {
		// The search starts from the decor view so any view in the window can match.
		View v = find(a.getWindow().getDecorView(), label);
		// The label is the failure message when no view shows it.
		assertNotNull(label, v);
		press(v);
	}

	static View find(View v, String label) {
		// contentEquals compares with the text's characters, so styled text matches too.
		if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) {
			return v;
		}
		// Depth first, in child order: the first view found in that order is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		// Null when neither this view nor any below it shows the label.
		return null;
	}
}
