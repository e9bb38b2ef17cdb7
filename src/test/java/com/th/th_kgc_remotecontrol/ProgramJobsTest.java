/*
 * Robolectric tests of the program list, program details with their comments, the new-program grid
 * and the ways to activate a program: points, sharing and payment. Most tests register and log in
 * a fresh account with connectedAs, open a screen with tap or programList, find program rows with
 * row, and then check the backend's records through activated, tasks and lastComment. The backend
 * object server is changed and read only while holding its lock; a few tests keep that lock across
 * a press to hold back the backend's answer until a chosen moment. Fields and settings a test
 * changes on the shared backend are put back in a finally block.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.th.host.Chair;
import com.th.host.Host;
import com.th.th_api.CommonApi;
import com.th.th_entity.CommentEntity;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_kgc_adapter.Th_addAutoProgramAdapter;
import com.th.th_kgc_utils.UtilTools;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import alipay.PayClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program list, program details and comments, new programs and their activation, sharing. */
public class ProgramJobsTest extends AppJobs {

	@Test
	public void programListShowsTheChairsProgramsWithUseCountsAndMarksANewOne() throws Exception {
		// A fresh account per test, so the program activated below is the only one it has.
		Th_MainActivity main = connectedAs("13900130001");
		synchronized (server) {
			// Setting a use count of 100 for one program makes it sort first in the list.
			server.uses.put("03-auto_03", 100);
		}
		Th_addProgramActivity list = programList(main);
		ListView lv = (ListView) list.findViewById(R.id.addauto_lv);
		assertEquals(new HashSet<>(Arrays.asList("舒缓放松", "活力唤醒2.0", "深层按摩", "肩颈护理", "午间小憩", "夜间助眠")),
				new HashSet<>(names(lv))); // the new programs not activated are left out
		assertEquals("深层按摩", names(lv).get(0)); // most used first
		assertEquals("100人使用", text(row(lv, "深层按摩"), R.id.addprgram_conunt));
		// A program already listed before is not marked new.
		assertEquals(View.GONE, row(lv, "舒缓放松").findViewById(R.id.icon_new).getVisibility());

		// a new program activated from the list's own link joins the list, marked new once
		th_newProgramActivity news = tap(list, R.id.Selection_of_recommended, th_newProgramActivity.class);
		ViewGroup grid = grid(news);
		press(row(grid, "运动恢复").findViewById(R.id.IntegralToActivate));
		// The confirm dialog's button is pressed to spend the points.
		confirm();
		toast("积分获取新程序成功！");
		assertTrue(activated("13900130001").contains("03-prog_02"));
		assertEquals(2, server.accounts.get("13900130001").points); // 50 + 2 for the login, less 50
		press(news.findViewById(R.id.finishRe));
		// Back on the tab host before opening the list again, so a new list screen is loaded.
		host.runUntil(() -> host.top() instanceof Th_tabhostMian, 5000);
		list = programList(main);
		lv = (ListView) list.findViewById(R.id.addauto_lv);
		// The new program is placed first and marked new on the list's first load after
		// activation.
		assertEquals("运动恢复", names(lv).get(0));
		assertEquals(View.VISIBLE, row(lv, "运动恢复").findViewById(R.id.icon_new).getVisibility());
		press(list.findViewById(R.id.finishRe));
		host.runUntil(() -> host.top() instanceof Th_tabhostMian, 5000);
		lv = (ListView) programList(main).findViewById(R.id.addauto_lv);
		assertTrue(names(lv).contains("运动恢复"));
		// On the next load the mark is gone, though the program stays in the list.
		assertEquals(View.GONE, row(lv, "运动恢复").findViewById(R.id.icon_new).getVisibility());
	}

	@Test
	public void programDetailsShowTheDescriptionAndCommentsInPagesAndTakeANewComment() throws Exception {
		// Eleven comments on the same program, so one page of ten does not hold them all.
		for (int i = 1; i <= 11; i++) {
			JsonObject c = new JsonObject();
			c.addProperty("CActionID", "03-auto_01");
			c.addProperty("Userid", "10000");
			c.addProperty("Create_UID", "10000");
			c.addProperty("Username", "用户" + i);
			c.addProperty("Commentcontent", "评论" + i);
			c.addProperty("Updatetime", "2015-07-01 10:00:00");
			synchronized (server) {
				server.comments.add(c);
			}
		}
		ListView lv = (ListView) programList(connected()).findViewById(R.id.addauto_lv);
		View r = row(lv, "舒缓放松");
		// A click on the row through the list, as a finger's tap on it would make.
		lv.performItemClick(r, lv.getPositionForView(r), 0);
		assertTrue(host.runUntil(() -> host.top() instanceof Th_programming_instructions, 10000));
		Th_programming_instructions details = host.top(Th_programming_instructions.class);
		assertEquals("舒缓放松", text(details, R.id.th_auto_textView1));
		WebView web = (WebView) details.findViewById(R.id.progressWebview);
		// The description page is loaded as data with a base URL; the test reads the last data
		// loaded.
		assertTrue(host.runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page keeps the program's description and points its image at the backend's file
		// path.
		assertTrue(page, page.contains("舒缓放松：以轻柔的揉捏和敲击放松全身")
				&& page.contains("src=\"" + CommonApi.Test_IP + "EIP.Interface.FileManage/Program/auto_01.png\""));

		press(details.findViewById(R.id.program_tell_me_about));
		ListView comments = (ListView) details.findViewById(R.id.id_chat_listView);
		assertTrue(host.runUntil(() -> comments.getAdapter() != null, 10000));
		// The count less one, since the pull-down header takes position 0; the newest comment
		// comes first.
		assertEquals(10, comments.getAdapter().getCount() - 1); // a page, below the pull-down header
		assertEquals("评论11", ((CommentEntity) comments.getItemAtPosition(1)).Commentcontent);
		pull(comments); // the next page, asked for with the session
		// The next page brings the total to 12: the 11 added above and one the backend already
		// held, at the end.
		assertTrue(host.runUntil(() -> comments.getAdapter().getCount() - 1 == 12, 10000));
		assertEquals("用了一周，肩膀轻松多了。",
				((CommentEntity) comments.getItemAtPosition(12)).Commentcontent);

		type(details, R.id.id_chat_msg, "很舒服");
		press(details.findViewById(R.id.id_chat_send));
		assertTrue(host.runUntil(() -> comments.getAdapter().getCount() - 1 == 13, 10000));
		// The new comment appears first and the input box is emptied.
		assertEquals("很舒服", ((CommentEntity) comments.getItemAtPosition(1)).Commentcontent);
		assertEquals("", text(details, R.id.id_chat_msg));
		JsonObject saved = lastComment();
		// The backend stores it with the program's action id and the logged-in account's user id.
		assertEquals(Arrays.asList("03-auto_01", "10001", "很舒服"), Arrays.asList(saved.get("CActionID").getAsString(),
				saved.get("Userid").getAsString(), saved.get("Commentcontent").getAsString()));

		// the user leaves while the next page is still on its way
		Th_programming_instructions leaving = (Th_programming_instructions) host.launch(new Intent(host.app,
				Th_programming_instructions.class).putExtra("programName", "舒缓放松").putExtra("CActionID", "03-auto_01"));
		press(leaving.findViewById(R.id.program_tell_me_about));
		ListView first = (ListView) leaving.findViewById(R.id.id_chat_listView);
		assertTrue(host.runUntil(() -> first.getAdapter() != null, 10000));
		// Holding the lock keeps the backend from answering the pull until after the screen is
		// finished.
		synchronized (server) { // the backend holds the page back until the screen is gone
			pull(first);
			press(leaving.findViewById(R.id.finishRe));
			host.run(500);
		}
		host.run(1000);
		// Once the late page is answered, the earlier details screen is on top again.
		assertTrue(host.top() == details);
	}

	@Test
	public void programListLoadsWithoutControlDataAndWhateverPriceTheScannedChairGets() throws Exception {
		Th_MainActivity main = connected();
		// The release value is kept so the finally block can put it back.
		JsonObject data = server.data(), prices = data.getAsJsonObject("prices");
		JsonElement release = data.get("release");
		try {
			synchronized (server) {
				// With release 0 the list shows only the chair's own four programs.
				data.addProperty("release", 0); // no control data for the chair: its own programs only
			}
			Th_addProgramActivity list = programList(main);
			assertEquals(new HashSet<>(Arrays.asList("舒缓放松", "活力唤醒2.0", "深层按摩", "肩颈护理")),
					new HashSet<>(names((ListView) list.findViewById(R.id.addauto_lv))));
			press(list.findViewById(R.id.finishRe));
			assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian, 5000));
			synchronized (server) {
				data.add("release", release);
				// The string "null" as the price is treated neither as a price nor as an error
				// reply.
				prices.addProperty(Chair.ADDRESS, "null"); // neither a price nor an error
			}
			// a scanned chair whose price did not come with the connection
			prefs().edit().putBoolean("isCommercialPublic", true).putString("BPice", "-1").commit();
			((Th_Application) host.app).MAC = Chair.ADDRESS;
			Th_addProgramActivity paid = tap(main, R.id.more_program, Th_addProgramActivity.class);
			assertTrue(host.runUntil(() -> paid.findViewById(R.id.erroLiner).getVisibility() == View.VISIBLE, 10000));
			// While the price is missing the error view shows and no progress dialog is left open.
			assertNull(paid.CustomprogressDialog);

			synchronized (server) { // the backend answers the reload once the screen has asked
				prices.addProperty(Chair.ADDRESS, "0.00");
				// The reload is pressed while the lock is held, so the backend answers "0.00" to
				// it only afterwards.
				press(paid.findViewById(R.id.reload_the));
			}
			Thread.sleep(1000); // the zero price is answered; its reply waits for the main thread
			synchronized (server) {
				prices.addProperty(Chair.ADDRESS, "12.50"); // the price comes on a retry
			}
			assertTrue(host.runUntil(() -> ((ListView) paid.findViewById(R.id.addauto_lv)).getChildCount() > 0, 10000));
			// The screen's own counter of price retries has reached 1.
			assertEquals(1, (int) (Integer) ReflectionHelpers.getField(paid, "getPriceCount"));
			// The price is stored as "12.5", so it went through a number on its way into the
			// settings.
			assertEquals("12.5", prefs().getString("BPice", ""));
			press(paid.findViewById(R.id.finishRe));
			assertTrue(host.runUntil(() -> host.top() instanceof Th_tabhostMian, 5000));

			prefs().edit().putString("BPice", "-1").commit();
			synchronized (server) {
				prices.addProperty(Chair.ADDRESS, "0.00"); // zero each time: not a paid chair after all
			}
			// With zero on every ask the list loads as for an unpaid chair, without a progress
			// dialog.
			assertNull(programList(main).CustomprogressDialog);
		} finally {
			synchronized (server) {
				// Puts back the shared backend values, whatever the test's outcome.
				data.add("release", release);
				prices.addProperty(Chair.ADDRESS, "0.00");
			}
		}
	}

	@Test
	public void newProgramsRefuseTooFewPointsAndAnUndoneShareOrPayment() throws Exception {
		Th_MainActivity main = connectedAs("13900130003");
		synchronized (server) {
			// Ten points, fewer than the 50 the free program costs.
			server.accounts.get("13900130003").points = 10;
		}
		ViewGroup grid = grid(tap(main, R.id.th_login, th_newProgramActivity.class));
		View free = row(grid, "运动恢复"), paid = row(grid, "深度理疗"), own = row(grid, "午间小憩");
		assertEquals("50积分", text(free, R.id.addprgram_pice));
		assertEquals("￥6.00元", text(paid, R.id.addprgram_pice));
		// A program sold for money offers no points button, and one the account already has shows
		// as added with no buy button.
		assertEquals(View.GONE, paid.findViewById(R.id.IntegralToActivate).getVisibility());
		assertEquals(View.VISIBLE, own.findViewById(R.id.found_alreadyadd).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.purchase_program).getVisibility());

		press(free.findViewById(R.id.IntegralToActivate));
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("获取此程序要花费50"));
		confirm();
		toast("积分不够获取程序！");
		// The refused activation leaves the points unchanged.
		assertEquals(10, server.accounts.get("13900130003").points);

		ShareResultDialogActivity share = tap(row(grid, "运动恢复"), R.id.ShareTheActivation, ShareResultDialogActivity.class);
		press(share.findViewById(R.id.wxshare));
		toast("您还未安装微信客户端");
		press(share.findViewById(R.id.share_colse));
		assertTrue(host.runUntil(() -> host.top() instanceof th_newProgramActivity, 5000));
		for (ShadowApplication.Wrapper w : shadowOf(host.app).getRegisteredReceivers()) {
			// Closing the share screen must leave none of its inner receivers registered.
			assertTrue("left registered", w.getBroadcastReceiver().getClass().getEnclosingClass() != ShareResultDialogActivity.class);
		}

		press(row(grid, "深度理疗").findViewById(R.id.purchase_program));
		// With no answer set for the payment client the payment fails and nothing is activated.
		toast("支付失败");
		host.run(1000);
		assertTrue(activated("13900130003").isEmpty());
		// Both buttons stay visible, so the grid still offers the two programs.
		assertEquals(View.VISIBLE, row(grid, "运动恢复").findViewById(R.id.IntegralToActivate).getVisibility());
		assertEquals(View.VISIBLE, row(grid, "深度理疗").findViewById(R.id.purchase_program).getVisibility());
	}

	@Test
	public void shareDialogReachesWeChatAndWeiboAndAReportedShareActivates() throws Exception {
		Th_MainActivity main = connectedAs("13900130004");
		ViewGroup grid = grid(tap(main, R.id.th_login, th_newProgramActivity.class));
		ShareResultDialogActivity share = tap(row(grid, "运动恢复"), R.id.ShareTheActivation, ShareResultDialogActivity.class);
		press(share.findViewById(R.id.wxshare));
		toast("您还未安装微信客户端");
		press(share.findViewById(R.id.weiboshare));
		toast("取消分享");
		String uid = server.accounts.get("13900130004").uid;
		// Each share button press is logged as a LogShare task, even though neither share went
		// through.
		assertTrue(host.runUntil(() -> tasks(uid, "LogShare").size() == 2, 5000));
		assertEquals(Arrays.asList("微信分享", "微博分享"), tasks(uid, "LogShare"));
		assertTrue(activated("13900130004").isEmpty());

		// what the chat app's callback screen would report; the app has no such screen
		host.app.sendBroadcast(new Intent("com.th.WXShreadResult").putExtra("result", "0"));
		toast("分享成功");
		assertTrue(host.runUntil(() -> host.top() instanceof th_newProgramActivity, 5000));
		assertTrue(host.runUntil(() -> activated("13900130004").contains("03-prog_02"), 10000));
	}

	@Test
	public void payResultCodesActivateOnlyWhenPaid() throws Exception {
		Th_MainActivity main = connectedAs("13900130005");
		ViewGroup grid = grid(tap(main, R.id.th_login, th_newProgramActivity.class));
		try {
			// A result status of 8000 shows the payment as still being confirmed and activates
			// nothing.
			PayClient.setAnswer("resultStatus=8000;memo=;result=");
			press(row(grid, "深度理疗").findViewById(R.id.purchase_program));
			toast("支付结果确认中");
			host.run(1000);
			assertTrue(activated("13900130005").isEmpty());

			// A result status of 9000 is a paid one: the program is activated.
			PayClient.setAnswer("resultStatus=9000;memo=;result=paid");
			press(row(grid, "深度理疗").findViewById(R.id.purchase_program));
			toast("支付成功");
			assertTrue(host.runUntil(() -> activated("13900130005").contains("03-prog_04"), 10000));
		} finally {
			// Clears the answer so later tests start with a failing payment again.
			PayClient.setAnswer(null);
		}
		host.run(1000);
		View bought = row(grid, "深度理疗");
		// After activation the grid row shows the program as added and hides the buy button.
		assertEquals(View.VISIBLE, bought.findViewById(R.id.found_alreadyadd).getVisibility());
		assertEquals(View.GONE, bought.findViewById(R.id.purchase_program).getVisibility());
	}

	@Test
	public void commentsMustBeNonBlankAndUnder140Characters() {
		logIn(PHONE, PASSWORD);
		Th_programming_instructions details = (Th_programming_instructions) host.launch(new Intent(host.app,
				Th_programming_instructions.class).putExtra("programName", "深层按摩").putExtra("CActionID", "03-auto_03"));
		press(details.findViewById(R.id.program_tell_me_about));
		host.run(1000);
		// The backend's count is taken first, so only comments sent here raise it.
		int before = server.comments.size();
		type(details, R.id.id_chat_msg, "");
		press(details.findViewById(R.id.id_chat_send));
		assertToast("您好,输入不能为空哦");
		// 140 characters are refused on the phone, so the limit is below 140.
		type(details, R.id.id_chat_msg, repeat("按", 140));
		press(details.findViewById(R.id.id_chat_send));
		assertToast("您好,您的评论不能超过140个字哦");
		type(details, R.id.id_chat_msg, "   "); // blank to the server only: its refusal is shown
		press(details.findViewById(R.id.id_chat_send));
		// Spaces pass the screen's own empty check; the backend's refusal is the toast shown.
		toast("评论不能为空");
		// 139 characters are accepted and stored unchanged.
		type(details, R.id.id_chat_msg, repeat("按", 139));
		press(details.findViewById(R.id.id_chat_send));
		assertToast("发送中");
		assertTrue(host.runUntil(() -> server.comments.size() == before + 1, 10000));
		assertEquals(repeat("按", 139), lastComment().get("Commentcontent").getAsString());
	}

	/** A new account registered with the backend, logged in through the app, the chair connected. */
	Th_MainActivity connectedAs(String phone) throws Exception {
		// The account is registered straight through the backend's API, not through the app's
		// screens.
		HttpURLConnection c = (HttpURLConnection) new URL(CommonApi.RegisterUser).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			// The password is sent encrypted with the app's own helper, so logging in through the
			// app matches it.
			out.write(("{\"account\":\"" + phone + "\",\"pw\":\"" + UtilTools.EncryptionString(PASSWORD) + "\"}").getBytes("UTF-8"));
		}
		// Any answer other than 200 stops the test here.
		assertEquals(200, c.getResponseCode());
		// The tab named "1" of the logged-in tab host is the main screen.
		Th_MainActivity main = (Th_MainActivity) tab(logIn(phone, PASSWORD), "1");
		host.run(1000);
		press(main.findViewById(R.id.link_blue_connect_bt));
		// The chair counts as connected once it has received its first key; the connection can
		// take up to 40 s.
		assertTrue(host.runUntil(() -> host.chair.keys().size() > 0, 40000));
		return main;
	}

	Th_addProgramActivity programList(Th_MainActivity main) {
		Th_addProgramActivity list = tap(main, R.id.more_program, Th_addProgramActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.addauto_lv);
		// The list has loaded once it has at least one row on screen.
		assertTrue(host.runUntil(() -> lv.getChildCount() > 0, 10000));
		return list;
	}

	ViewGroup grid(th_newProgramActivity news) {
		ViewGroup grid = (ViewGroup) news.findViewById(R.id.newprogram_gv);
		// The grid has loaded once it has at least one cell.
		assertTrue(host.runUntil(() -> grid.getChildCount() > 0, 10000));
		return grid;
	}

	<T extends Activity> T tap(Activity a, int id, Class<T> screen) {
		// Searches from the decor view, so any view of the screen can be pressed.
		return tap(a.getWindow().getDecorView(), id, screen);
	}

	<T extends Activity> T tap(View v, int id, Class<T> screen) {
		press(v.findViewById(id));
		// Waits until a screen of the asked class is on top and returns it.
		assertTrue(host.runUntil(() -> screen.isInstance(host.top()), 10000));
		return host.top(screen);
	}

	/** "确定" of the confirm dialog (its negative button). */
	void confirm() {
		press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
	}

	void toast(String text) {
		// The text is the failure message, so a missing toast names what was awaited.
		assertTrue(text, host.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	HashSet<String> activated(String phone) {
		synchronized (server) {
			// A copy under the lock, so the caller's set does not change while the backend keeps
			// working.
			return new HashSet<>(server.accounts.get(phone).activated);
		}
	}

	List<String> tasks(String uid, String action) {
		List<String> remarks = new ArrayList<>();
		synchronized (server) {
			for (JsonObject t : server.tasks) {
				// Only tasks of this user with this action code; their remarks come back in the
				// order the backend stored them.
				if (t.get("UID").getAsString().equals(uid) && t.get("actioncode").getAsString().equals(action)) {
					remarks.add(t.get("remark").getAsString());
				}
			}
		}
		return remarks;
	}

	JsonObject lastComment() {
		synchronized (server) {
			// The comment added last, or an exception if there is none.
			return server.comments.get(server.comments.size() - 1);
		}
	}

	static List<String> names(ListView lv) {
		List<String> names = new ArrayList<>();
		// Read from the adapter's own list, so programs scrolled off screen count too, in the
		// adapter's order.
		for (MainBoardInstructioEntiy m : ((Th_addAutoProgramAdapter) lv.getAdapter()).addautos) {
			names.add(m.CActionName);
		}
		return names;
	}

	/** The row shown for a program, or null. */
	static View shown(ViewGroup list, String name) {
		// Only rows now laid out are searched; a child without the name view is skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.addprgram_tv);
			if (t != null && name.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The row of a program, scrolled into view. */
	View row(ViewGroup list, String name) {
		AbsListView l = (AbsListView) list;
		// Scrolls to each item with the name until its row is laid out; the loop stops as soon as
		// the row shows.
		for (int i = 0; shown(list, name) == null && i < l.getCount(); i++) {
			if (name.equals(((MainBoardInstructioEntiy) l.getItemAtPosition(i)).CActionName)) {
				l.setSelection(i);
				host.run(200);
			}
		}
		View r = shown(list, name);
		if (r == null) {
			// The message lists the texts shown, to tell which rows were there.
			throw new AssertionError("no row " + name + ": " + Host.texts(list));
		}
		return r;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Pulls a list down from its top and lets go, as a finger does to refresh it. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// A drag of 390 px down from near the list's top, from y 10 to y 400, then lifted.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	static String repeat(String s, int n) {
		// n NUL characters each replaced by s, e.g. n = 3 and "按" give "按按按"; n = 0 gives an empty
		// string.
		return new String(new char[n]).replace("\0", s);
	}
}
