/*
 * Exercises the found tab and the personal centre through their screens against the `server`
 * object from AppJobs: tips pages, profile and avatar editing, push switch, password change and
 * log out, help with error-log upload and feedback chat, message box, and version update. keep()
 * and restore() bracket each test. keep() saves the demo account's info, the server's version
 * object and the feedback count, and replaces Th_Application's static instance with one whose exit
 * only counts and finishes screens; restore() puts all of these back. The step helpers open a
 * screen by pressing a view and waiting for the expected class on top. Two ContentProvider classes
 * answer the media queries of the picture tests.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TabWidget;

import com.ab.util.AbFileUtil;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;
import com.th.host.BackendServer.Account;
import com.th.host.Host;
import com.th.th_entity.ErrorLog;
import com.th.th_entity.MessageEntiy;
import com.th.th_kgc_utils.Th_Dao;
import com.th.th_kgc_utils.UpdateManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The found tab and the personal centre, each from the start against the stand-ins. */
public class FoundPersonalJobsTest extends AppJobs {
	/**
	 * Opaque ARGB colours for test pictures; colour() reads a picture's centre pixel to tell which
	 * one a view shows.
	 */
	static final int BLUE = 0xff1565c0, GREEN = 0xff2e7d32;
	Account demo;
	JsonObject info, version;
	/**
	 * feedbackRows is the server's feedback count before the test. exits counts calls to the
	 * replaced exit(): 1 after log out and after an accepted update, 0 after a refused download.
	 */
	int feedbackRows, exits;

	/** The demo account and the server's data as they were; the app's exit ends no process here. */
	@Before
	public void keep() {
		// demo is the server's own account object, so edits made by the app land on it; info and
		// version are deep copies, so later changes do not reach them.
		demo = server.accounts.get(PHONE);
		info = demo.info.deepCopy();
		version = server.data().getAsJsonObject("version").deepCopy();
		feedbackRows = server.feedback.size();
		// exits++ lets tests assert how many times the app asked to quit.
		ReflectionHelpers.setStaticField(Th_Application.class, "instance", new Th_Application() {
			@Override
			public void exit() { // the screens end, not the test run
				exits++;
				finishAll();
			}
		});
	}

	@After
	public void restore() {
		demo.pw = PASSWORD;
		demo.notice = "Y";
		// The keys are copied before removal, so the loop does not walk a set it is changing. info
		// is refilled in place, because demo.info is the object the server's account holds.
		for (String k : new ArrayList<>(demo.info.keySet())) {
			demo.info.remove(k);
		}
		info.entrySet().forEach(e -> demo.info.add(e.getKey(), e.getValue()));
		server.data().add("version", version);
		// Removes only the feedback rows added past the count saved in keep().
		server.feedback.subList(feedbackRows, server.feedback.size()).clear();
		// null clears the replaced instance, so no test sees another test's override.
		ReflectionHelpers.setStaticField(Th_Application.class, "instance", null);
	}

	@Test
	public void foundTabTipsAndPages() {
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		Activity found = showTab(tabs, 1);
		AdapterView<?> grid = (AdapterView<?>) found.findViewById(R.id.found_activity);
		// The found grid must load two entries, whose texts are checked next.
		assertTrue(host.runUntil(() -> grid.getCount() == 2, 10000));
		assertEquals("按摩小知识 | 新程序激活", Host.texts(grid));
		assertTrue(host.runUntil(() -> logged("LogFound"), 5000));
		Th_foundPointsActivity tips = open(grid, 0, Th_foundPointsActivity.class);
		AdapterView<?> list = (AdapterView<?>) tips.findViewById(R.id.found_main_listview);
		assertTrue(host.runUntil(() -> list.getCount() == 2, 10000));
		assertEquals("返回 | 按摩小知识 | 按摩前的准备 | 按摩后的放松", Host.texts(tips.getWindow().getDecorView()));
		Th_found_end page = open(list, 0, Th_found_end.class);
		assertEquals("按摩前的准备", text(page, R.id.found_end_title));
		// The tip page's URL is the server's base URL plus the tip's path.
		assertEquals(server.url() + "KGC.WebApp.Manage/Web_UI/Tips/11.html", url(page));
		press(page.findViewById(R.id.finishRe));
		press(tips.findViewById(R.id.finishRe));
		// The back buttons of both pages must return to the tabs screen.
		assertTrue(host.runUntil(() -> host.top() == tabs, 5000));
		// Back on the found tab goes through the tab: a first press asks for a second, which asks to leave
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(300);
		assertToast("再按一次返回键，退出程序");
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.run(300);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("退出提示 | 确定退出程序吗"));
	}

	@Test
	public void personalCentreFromTheServer() {
		// The account's avatar becomes a Base64 PNG filled with GREEN, so the centre pixel of the
		// shown head must be GREEN.
		demo.info.addProperty("HeadContent", Base64.encodeToString(png(GREEN), Base64.DEFAULT));
		prefs().edit().putBoolean("message_history_status", true).commit(); // a push told of a new message
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		Activity me = personal(tabs);
		assertEquals("体验用户", text(me, R.id.user_name));
		assertEquals(demo.points + "分", text(me, R.id.integral));
		assertEquals(GREEN, colour(me, R.id.image_touxiang));
		// The badge on the message row and the tab's red dot both follow message_history_status.
		assertEquals(View.VISIBLE, badge(me).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.redpot).getVisibility());
	}

	@Test
	public void profileEditedAndShownAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage card
		// Registered under the authority "media", so the camera's output URI and the gallery's
		// content URI resolve through it.
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		Activity me = personal(tabs);
		Th_Individual_head head = open(me.findViewById(R.id.head), Th_Individual_head.class);
		Th_UpdataUName name = open(head.findViewById(R.id.nickname), Th_UpdataUName.class);
		type(name, R.id.uname, "小米");
		press(name.findViewById(R.id.sava_uname));
		assertTrue(host.runUntil(() -> host.top() == head && text(head, R.id.users_name).equals("小米"), 10000));
		press(head.findViewById(R.id.layout_sex));
		press(head.findViewById(R.id.choose_female));
		assertTrue(host.runUntil(() -> text(head, R.id.users_sex).equals("女"), 10000));
		// pick sets the pickers in the order they are found in the dialog: year, month, day.
		pick(head, R.id.layout_birth, 1990, 5, 20);
		assertTrue(host.runUntil(() -> text(head, R.id.users_age).equals("1990-05-20"), 10000));
		pick(head, R.id.layout_height, 175);
		assertTrue(host.runUntil(() -> text(head, R.id.users_height).equals("175CM"), 10000));
		pick(head, R.id.layout_weight, 65);
		assertTrue(host.runUntil(() -> text(head, R.id.users_weight).equals("65KG"), 10000));
		// fields reads the server's account, so every edit must have reached the server and not
		// only the screen.
		assertEquals("{UName=小米, Sex_Name=女, DOB=1990-05-20, Height=175, Weight=65}", fields(demo.info));
		// shown again from the server: the centre reloads the user, the profile shows it
		press(head.findViewById(R.id.finishRe));
		assertTrue(host.runUntil(() -> host.top() == tabs && text(me, R.id.user_name).equals("小米"), 10000));
		Th_Individual_head again = open(me.findViewById(R.id.head), Th_Individual_head.class);
		assertEquals("返回 | 编辑资料 | 修改头像 | 昵称： | 小米 | 性别： | 女 | 出生日期： | 1990-05-20 | 身高： | 175CM | 体重： | 65KG",
				Host.texts(again.getWindow().getDecorView()));
		// the avatar from the camera, then from the gallery, each through the crop screen
		press(again.findViewById(R.id.revise));
		press(again.findViewById(R.id.choose_cam));
		// The camera's intent is the last one sent out of the app. Its EXTRA_OUTPUT is resolved to
		// a file, and a BLUE picture is written there, as a camera would.
		Intent camera = outside(MediaStore.ACTION_IMAGE_CAPTURE);
		picture(media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), BLUE);
		// RESULT_OK without data, as a camera that wrote to the output it was given.
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		crop(again, BLUE);
		press(again.findViewById(R.id.revise));
		press(again.findViewById(R.id.choose_album));
		Intent gallery = outside(Intent.ACTION_GET_CONTENT);
		assertEquals("image/*", gallery.getType());
		Uri picked = media.add(picture(new File(host.app.getCacheDir(), "album.jpg"), GREEN));
		shadowOf(again).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		crop(again, GREEN);
		// this version uploads no avatar: the server keeps none, and the centre shows the default head again
		press(again.findViewById(R.id.finishRe));
		assertTrue(host.runUntil(() -> host.top() == tabs, 5000));
		host.run(1000);
		assertEquals(R.drawable.default_head, shadowOf(((ImageView) me.findViewById(R.id.image_touxiang)).getDrawable()).getCreatedFromResId());
		// The server's HeadContent is an empty string after the edits.
		assertEquals("", demo.info.get("HeadContent").getAsString());
	}

	@Test
	public void settingsPushPasswordAndLogOut() {
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		Activity me = personal(tabs);
		Th_Individual_switch off = open(me.findViewById(R.id.set_up_the), Th_Individual_switch.class);
		// The slip switch turns push off, which the server records as notice "N".
		press(off.findViewById(R.id.main_myslipswitch));
		assertTrue(host.runUntil(() -> demo.notice.equals("N"), 10000));
		assertToast("开关已经关闭");
		assertEquals("关闭", text(off, R.id.switch_name));
		press(off.findViewById(R.id.finishRe));
		Th_Individual_switch settings = open(me.findViewById(R.id.set_up_the), Th_Individual_switch.class);
		assertEquals("关闭", text(settings, R.id.switch_name));
		// The other switch control turns push back on, to "Y".
		press(settings.findViewById(R.id.main_button_switch));
		assertTrue(host.runUntil(() -> demo.notice.equals("Y"), 10000));
		assertToast("开关已经开启");
		assertEquals("开启", text(settings, R.id.switch_name));
		// askCode waits for a code the server did not hold before, so a stale code cannot pass.
		Th_Individual_ChangePass pass = askCode(settings);
		type(pass, R.id.auth_code_et, server.codeFor(PHONE));
		type(pass, R.id.new_pass_et, "kgc456");
		press(withText(pass, "提交"));
		assertTrue(host.runUntil(() -> host.top() == settings, 10000));
		assertToast("修改密码成功");
		// The new password reaches the server's account; restore() sets it back.
		assertEquals("kgc456", demo.pw);
		press(settings.findViewById(R.id.exit));
		press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE)); // 确定
		assertTrue(host.runUntil(() -> host.top() instanceof Th_LoginActivity, 10000));
		assertEquals(1, exits);
		// The tabs must be destroyed and no longer bound to the service.
		assertTrue(host.runUntil(tabs::isDestroyed, 5000)); // the tabs let go of the service
		assertFalse(bound(tabs));
		assertFalse(prefs().getBoolean("Whether_the_login", true));
		Th_LoginActivity login = host.top(Th_LoginActivity.class);
		// Logging in again with the new password must reach the tabs.
		type(login, R.id.user_account, PHONE);
		type(login, R.id.user_password, "kgc456");
		press(login.findViewById(R.id.login_bt));
		assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian, 20000));
	}

	@Test
	public void helpFeedbackAndErrorLog() {
		ErrorLog log = new ErrorLog();
		log.LogCode = "40001";
		log.UserID = "10001";
		// Stored on the phone before login, so the help screen has one log to upload.
		Th_Dao.AddErrorLogOrUploadLog(host.app, log); // Bluetooth was found off earlier
		// Sixteen replies exceed what the chat shows at first: it shows the last ones, and pulling
		// down loads older ones back to 回复0.
		for (int i = 0; i < 16; i++) {
			server.reply("10001", "回复" + i); // older staff replies: more than a page
		}
		Th_Individual_help help = open(personal(logIn(PHONE, PASSWORD)).findViewById(R.id.individual_help), Th_Individual_help.class);
		press(help.findViewById(R.id.Upload_ErrorLog));
		// A successful upload empties the phone's error-log table, and the server's newest error
		// log carries the same code.
		assertTrue(host.runUntil(() -> Th_Dao.queryErroLog(help).isEmpty(), 10000));
		assertToast("上传成功");
		assertEquals("40001", server.errorLogs.get(server.errorLogs.size() - 1).get("LogCode").getAsString());
		Th_Common_problems problems = open(help.findViewById(R.id.individual_help), Th_Common_problems.class);
		assertEquals(server.url() + "KGC.WebApp.Manage/Web_UI/Help/HelpList.html?UID=10001", url(problems));
		press(problems.findViewById(R.id.finishRe));
		Th_feedback_mian chat = open(help.findViewById(R.id.individual_feedback_mian), Th_feedback_mian.class);
		ViewGroup list = (ViewGroup) chat.findViewById(R.id.id_chat_listView);
		assertTrue(host.runUntil(() -> Host.texts(list).endsWith("回复14 | 回复15"), 10000));
		// pullDown drags from the top of the list down past its height to load earlier replies.
		pullDown(list);
		assertTrue(host.runUntil(() -> Host.texts(list).contains("回复0"), 10000));
		type(chat, R.id.id_chat_msg, "椅子很好用");
		press(chat.findViewById(R.id.id_chat_send));
		assertTrue(host.runUntil(() -> Host.texts(list).endsWith("回复15 | 椅子很好用"), 10000));
		host.app.sendBroadcast(new Intent("com.push.message").putExtra("push", "客服已收到")); // the app's push receiver hands on a reply
		assertTrue(host.runUntil(() -> Host.texts(list).endsWith("椅子很好用 | 客服已收到"), 5000));
		press(chat.findViewById(R.id.finishRe));
		// On reopening, the list comes from the server: the pushed text is not there, and the
		// server's feedbackReply follows the sent message.
		Th_feedback_mian reopened = open(help.findViewById(R.id.individual_feedback_mian), Th_feedback_mian.class);
		assertTrue(host.runUntil(() -> Host.texts(reopened.findViewById(R.id.id_chat_listView))
				.endsWith("椅子很好用 | " + server.data().get("feedbackReply").getAsString()), 10000));
	}

	@Test
	public void feedbackOfflineThenAPush() {
		Th_Individual_help help = open(personal(logIn(PHONE, PASSWORD)).findViewById(R.id.individual_help), Th_Individual_help.class);
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // the phone loses its network
		Th_feedback_mian chat = open(help.findViewById(R.id.individual_feedback_mian), Th_feedback_mian.class);
		assertTrue(host.runUntil(() -> "当前无网络，请检查网络！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A push that arrives while offline must neither close the chat nor open another screen.
		host.app.sendBroadcast(new Intent("com.push.message").putExtra("push", "客服已收到"));
		host.run(300);
		assertEquals(chat, host.top());
	}

	@Test
	public void messageBoxReadAndUnread() {
		// The server's read markers are "userId/messageId" strings. User 10001's markers are
		// cleared, and only message 1 is marked read.
		Set<String> read = ReflectionHelpers.getField(server, "readMessages");
		read.removeIf(m -> m.startsWith("10001/"));
		read.add("10001/1"); // the first message was read before
		prefs().edit().putBoolean("message_history_status", true).commit();
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		Activity me = personal(tabs);
		Th_Message_HistoryActivity box = open(me.findViewById(R.id.message_history), Th_Message_HistoryActivity.class);
		ViewGroup list = (ViewGroup) box.findViewById(R.id.message_history_lv);
		assertTrue(host.runUntil(() -> list.getChildCount() == 2, 10000));
		assertEquals("新程序上线 | 夜间助眠程序已上线。 | 2015-07-01 8:00 | 欢迎使用米刻 | 连接按摩椅即可下载它的全部程序。 | 2015-06-12 9:30",
				Host.texts(list));
		List<MessageEntiy> kept = Th_Dao.queryMessage(box, "", "");
		// Stored messages carry MPNum 1 when read and 0 when not: message 2 is unread, message 1
		// is read.
		assertEquals("2:0 1:1", kept.get(0).MesgID + ":" + kept.get(0).MPNum + " " + kept.get(1).MesgID + ":" + kept.get(1).MPNum);
		// Row 1 is message 1, whose page URL ends in Message/1.html.
		Th_MessageWebViewActivty page = open(list.getChildAt(1), Th_MessageWebViewActivty.class);
		assertEquals(server.url() + "KGC.WebApp.Manage/Web_UI/Message/1.html", url(page));
		press(page.findViewById(R.id.finishRe));
		press(box.findViewById(R.id.finishRe));
		assertTrue(host.runUntil(() -> host.top() == tabs, 5000));
		// After the box has been visited, both the row badge and the tab's red dot are hidden.
		assertEquals(View.GONE, badge(me).getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.redpot).getVisibility());
	}

	@Test
	public void versionUpdateAboutAndTeam() throws Exception {
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		Activity me = personal(tabs);
		Th_update_version page = open(me.findViewById(R.id.th_update_version), Th_update_version.class);
		// The server's version equals the app's, so no update is offered.
		assertTrue(host.runUntil(() -> text(page, R.id.version_tv).equals("当前已是最新版本"), 10000));
		assertEquals("当前版本：(1.0)", text(page, R.id.version_new));
		press(open(page.findViewById(R.id.use_the_product), Th_about_KGC.class).findViewById(R.id.finishRe));
		press(open(page.findViewById(R.id.use_td), Th_DevelopmentTeam.class).findViewById(R.id.finishRe));
		assertTrue(host.runUntil(() -> host.top() == page, 5000));
		press(page.findViewById(R.id.finishRe));
		// The signature "abcd" matches the installed package's, so the download is installed and
		// the app exits once.
		File apk = download(tabs, me, "abcd");
		assertEquals(1, exits);
		assertEquals("已下载 100%", Host.texts(ShadowDialog.getLatestDialog().findViewById(R.id.txt_download_percent)));
		// The saved file holds exactly the bytes the server serves for Update/KGC.apk.
		assertEquals(server.data().getAsJsonObject("files").get("Update/KGC.apk").getAsString(), new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent install = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + apk, install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void profileNameRefused() {
		Activity me = personal(logIn(PHONE, PASSWORD));
		Th_Individual_head head = open(me.findViewById(R.id.head), Th_Individual_head.class);
		Th_UpdataUName name = open(head.findViewById(R.id.nickname), Th_UpdataUName.class);
		// Both refusals are toasts shown before any request, and the name screen stays open.
		type(name, R.id.uname, "");
		press(name.findViewById(R.id.sava_uname));
		assertToast("昵称不能为空");
		type(name, R.id.uname, "一二三四五六七八九");
		press(name.findViewById(R.id.sava_uname));
		assertToast("昵称长度不能大于16");
		((Th_Application) host.app).user.setSessionID("expired"); // the server no longer knows the session
		type(name, R.id.uname, "小米");
		press(name.findViewById(R.id.sava_uname));
		assertTrue(host.runUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(name, host.top());
		assertEquals("体验用户", demo.info.get("UName").getAsString());
		assertEquals("体验用户", text(head, R.id.users_name));
	}

	@Test
	public void passwordChangeRefused() {
		Th_Individual_switch settings = open(personal(logIn(PHONE, PASSWORD)).findViewById(R.id.set_up_the), Th_Individual_switch.class);
		Th_Individual_ChangePass pass = askCode(settings);
		// "kgc4" is too short for the password rule, so it is refused before the code is checked.
		type(pass, R.id.new_pass_et, "kgc4");
		type(pass, R.id.auth_code_et, server.codeFor(PHONE));
		press(withText(pass, "提交"));
		assertToast("密码格式错误，密码只能包含数字,字母（长度大于6位，小于16位）");
		type(pass, R.id.new_pass_et, "kgc456");
		type(pass, R.id.auth_code_et, "");
		press(withText(pass, "提交"));
		assertToast("验证码不能为空");
		// Chooses a code that surely differs from the server's, whatever the server generated.
		type(pass, R.id.auth_code_et, server.codeFor(PHONE).equals("000000") ? "111111" : "000000");
		press(withText(pass, "提交"));
		assertTrue(host.runUntil(() -> pass.findViewById(R.id.code_error).getVisibility() == View.VISIBLE, 10000));
		assertToast("验证码输入错误，请重新输入 ");
		assertEquals(pass, host.top());
		assertEquals(PASSWORD, demo.pw);
		// the code check answered 503, then its connection dropped: each time the progress dialog closes with a word
		HttpServer http = ReflectionHelpers.getField(server, "http");
		AtomicInteger calls = new AtomicInteger();
		HttpContext check = http.createContext("/EIP.Interface.KGC/GoodsTips.svc/GetIdentityByIndentity", ex -> {
			if (calls.getAndIncrement() == 0) {
				ex.sendResponseHeaders(503, -1);
			}
			ex.close();
		});
		try {
			press(withText(pass, "提交"));
			assertTrue(host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
			assertToast("服务器异常！");
			press(withText(pass, "提交"));
			assertTrue(host.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
			assertToast("网络连接出错，请重试！");
		} finally {
			http.removeContext(check);
		}
	}

	@Test
	public void galleryPathlessPictureAndRecreatedForTheCamera() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Under the authority "cloud", queries answer a cursor without a DATA column, so the
		// picked picture has no file path.
		Robolectric.setupContentProvider(AlbumWithoutPaths.class, "cloud");
		// Built directly, without logging in: only the chooser screen is under test.
		ActivityController<Th_galleryActivity> gallery = Robolectric.buildActivity(Th_galleryActivity.class).setup();
		press(gallery.get().findViewById(R.id.choose_album));
		Intent album = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
		shadowOf(gallery.get()).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud/1")));
		assertToast("未在存储卡中找到这个文件");
		// the system ends the chooser while the camera is in front, and makes it again for the camera's answer
		press(gallery.get().findViewById(R.id.choose_cam));
		Intent camera = shadowOf(gallery.get()).getNextStartedActivityForResult().intent;
		// Recreated between starting the camera and receiving its answer, so the result reaches a
		// new instance; the crop request must still name touxiang.jpg.
		gallery.recreate();
		shadowOf(gallery.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(new File(AbFileUtil.getImageDownFullDir(), "touxiang.jpg").getPath(),
				shadowOf(gallery.get()).getNextStartedActivityForResult().intent.getStringExtra("PATH"));
	}

	@Test
	public void nothingToSendAndAForeignUpdate() throws Exception {
		Th_tabhostMian tabs = logIn(PHONE, PASSWORD);
		Activity me = personal(tabs);
		Th_Individual_help help = open(me.findViewById(R.id.individual_help), Th_Individual_help.class);
		// With no error logs stored, upload only shows 没有错误日志.
		press(help.findViewById(R.id.Upload_ErrorLog));
		assertToast("没有错误日志");
		Th_feedback_mian chat = open(help.findViewById(R.id.individual_feedback_mian), Th_feedback_mian.class);
		// An empty message must not reach the server, so the feedback count stays the same.
		press(chat.findViewById(R.id.id_chat_send));
		host.run(300);
		assertToast("发送消息不能为空！");
		assertEquals(feedbackRows, server.feedback.size());
		press(chat.findViewById(R.id.finishRe));
		press(help.findViewById(R.id.finishRe));
		assertTrue(host.runUntil(() -> host.top() == tabs, 5000));
		// the help screen lets go of its push receiver
		assertTrue(shadowOf(host.app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == ReflectionHelpers.getField(help, "myBroadcastReceiver")));
		// a download signed by someone else is not installed, and the app goes on
		File apk = download(tabs, me, "ef01");
		assertFalse(apk.exists());
		assertEquals(0, exits);
		assertFalse(host.outside.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())));
	}

	// ---- steps

	Activity showTab(Th_tabhostMian tabs, int index) {
		// The tab at index i carries the tag i + 1.
		press(((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildAt(index));
		host.run(200);
		return tab(tabs, String.valueOf(index + 1));
	}

	/** The personal tab, once the server's user is shown. */
	Activity personal(Th_tabhostMian tabs) {
		Activity me = showTab(tabs, 2);
		// The integral text starts as "0分" and changes once the server's user has been loaded.
		assertTrue(host.runUntil(() -> !text(me, R.id.integral).equals("0分"), 10000));
		return me;
	}

	<T extends Activity> T open(View v, Class<T> screen) {
		press(v);
		// Waits up to 10 s for a screen of the given class to be on top, then returns it.
		assertTrue(host.runUntil(() -> screen.isInstance(host.top()), 10000));
		return host.top(screen);
	}

	<T extends Activity> T open(AdapterView<?> list, int position, Class<T> screen) {
		// Clicks the item's view at the position, as a tap on that row would.
		list.performItemClick(list.getChildAt(position), position, 0);
		assertTrue(host.runUntil(() -> screen.isInstance(host.top()), 10000));
		return host.top(screen);
	}

	Th_Individual_ChangePass askCode(Th_Individual_switch settings) {
		Th_Individual_ChangePass pass = open(settings.findViewById(R.id.change_password), Th_Individual_ChangePass.class);
		// Saves the current code, so the wait below needs a new one and an old code cannot satisfy
		// it.
		String before = server.codeFor(PHONE);
		press(pass.findViewById(R.id.get_code_bt));
		assertTrue(host.runUntil(() -> server.codeFor(PHONE) != null && !server.codeFor(PHONE).equals(before), 10000));
		return pass;
	}

	/** Version 2 on the server; the version page offers it and downloads it, the package seen as signed with sign. */
	File download(Th_tabhostMian tabs, Activity me, String sign) {
		// Raises the server's version, so the version page offers an update.
		server.data().getAsJsonObject("version").addProperty("Version", "2");
		server.data().getAsJsonObject("version").addProperty("VersionCode", "Version2.0");
		File apk = new File((String) ReflectionHelpers.getStaticField(UpdateManager.class, "saveFileName"));
		// The file is deleted first, so any file found afterwards comes from this download.
		apk.delete();
		PackageInfo archive = new PackageInfo();
		archive.packageName = host.app.getPackageName();
		archive.signatures = new Signature[] { new Signature(sign) };
		// The downloaded archive reports the given signature, while the installed package is set
		// to "abcd"; the app compares the two before installing.
		shadowOf(host.app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(archive.packageName).signatures = new Signature[] { new Signature("abcd") };
		assertTrue(host.runUntil(() -> host.top() == tabs, 5000));
		Th_update_version page = open(me.findViewById(R.id.th_update_version), Th_update_version.class);
		assertTrue(host.runUntil(() -> text(page, R.id.version_tv).equals("发现新版本:(Pitaya2.0)"), 10000));
		press(page.findViewById(R.id.btn_update));
		host.run(300);
		press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)); // 立即下载
		host.run(300);
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits for the progress dialog to close, then gives the install or the discard 1 s to
		// happen.
		assertTrue(host.runUntil(() -> !progress.isShowing(), 10000));
		host.run(1000);
		return apk;
	}

	/** The picker dialog the row opens, set to the values and confirmed. */
	void pick(Activity a, int row, int... values) {
		press(a.findViewById(row));
		Dialog d = ShadowDialog.getLatestDialog();
		List<NumberPicker> pickers = new ArrayList<>();
		collect(d.getWindow().getDecorView(), pickers);
		for (int i = 0; i < values.length; i++) {
			// Values go to the pickers in the order collect finds them.
			pickers.get(i).setValue(values[i]);
		}
		press(withText(d.getWindow().getDecorView(), "确定"));
	}

	void crop(Th_Individual_head head, int colour) {
		assertTrue(host.runUntil(() -> host.top() instanceof CropImageActivity, 10000));
		CropImageActivity crop = host.top(CropImageActivity.class);
		press(crop.findViewById(R.id.okBtn));
		// Waits for the head screen to show an avatar whose centre pixel is the expected colour.
		assertTrue(host.runUntil(() -> host.top() == head && colour(head, R.id.touxiang) == colour, 10000));
	}

	Intent outside(String action) {
		// The 200 ms lets the outgoing intent be recorded before the last one is read.
		host.run(200);
		Intent last = host.outside.get(host.outside.size() - 1);
		assertEquals(action, last.getAction());
		return last;
	}

	boolean logged(String action) {
		// True when any task the server recorded has this actioncode.
		return server.tasks.stream().anyMatch(t -> t.get("actioncode").getAsString().equals(action));
	}

	void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		// One continuous drag: down at y 10, moves every 20 px up to y 1490, and up at y 1500,
		// with each event's time y ms after the start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 10; y < 1500; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 50, 1500, 0));
	}

	static View badge(Activity me) {
		// The badge is the second child of the message-history row.
		return ((ViewGroup) me.findViewById(R.id.message_history)).getChildAt(1);
	}

	static String url(Activity a) {
		View web = a.findViewById(R.id.found_end_Webview);
		// Found-tab pages use found_end_Webview and help pages use individul_help_Webview; returns
		// the URL last loaded.
		return shadowOf((WebView) (web != null ? web : a.findViewById(R.id.individul_help_Webview))).getLastLoadedUrl();
	}

	static int colour(Activity a, int id) {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
		// The centre pixel, which is (32, 32) for the 64×64 test pictures; 0 when the drawable has
		// no bitmap.
		return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static View withText(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text);
	}

	static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Returns the first view with that text; with no match, get(0) throws and the test fails.
		return found.get(0);
	}

	static void collect(View v, List<NumberPicker> pickers) {
		// Depth-first in child order, so pickers are listed as they appear in the layout.
		if (v instanceof NumberPicker) {
			pickers.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), pickers);
			}
		}
	}

	static String fields(JsonObject o) {
		StringBuilder s = new StringBuilder();
		for (String k : new String[] { "UName", "Sex_Name", "DOB", "Height", "Weight" }) {
			// The fixed key order makes the string comparable with the expected literal.
			s.append(s.length() == 0 ? "{" : ", ").append(k).append('=').append(o.get(k).getAsString());
		}
		return s.append('}').toString();
	}

	static byte[] png(int colour) {
		// A 64×64 bitmap filled with one colour and encoded as PNG.
		Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A picture of one colour, as a camera or the gallery keeps it. */
	static File picture(File f, int colour) throws Exception {
		// Creates the parent folders, so cache or external paths that do not exist yet can be
		// written.
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(png(colour));
		}
		return f;
	}

	/** A picture provider that tells no file of its pictures (a cloud album's). */
	public static class AlbumWithoutPaths extends MediaStoreStandIn {
		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Every query answers an empty cursor with only DISPLAY_NAME, so no path can be read.
			return new MatrixCursor(new String[] { MediaStore.MediaColumns.DISPLAY_NAME });
		}
	}

	/** The phone's media store, as the camera and the gallery use it: it scans a file, and tells a picture's file. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Index i of pictures is the picture behind the URI ending in i + 1.
		 */
		final List<File> pictures = new ArrayList<>();

		Uri add(File f) {
			pictures.add(f);
			return Uri.parse("content://media/external/images/media/" + pictures.size());
		}

		File file(Uri uri) {
			// A file: URI maps to its own path; a content URI's last segment is the 1-based index
			// into pictures.
			return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : pictures.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers every call by adding arg as a picture and returning its new URI under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg))); // scan_file
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// One row whose DATA column holds the picture's file path.
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is inserted.
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			// Nothing is deleted.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			// Nothing is updated.
			return 0;
		}
	}
}
