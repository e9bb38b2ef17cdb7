/*
 * Stand-in for the push service's client API, with only the members the app calls.
 * It accepts start-up, debug mode and the screens' resume/pause reports and does nothing with them;
 * it accepts every alias and tag setting and answers its TagAliasCallback with success (0) and the
 * alias and tags it was given, later on the main thread, as an accepting service would.
 * It delivers no messages: a run that wants one sends the push receiver's broadcast itself.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	/** Extra key of a notification's title. */
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";

	/** Extra key of a notification's text. */
	public static final String EXTRA_ALERT = "alert";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
