/*
 * Drives a phone-number login screen. On create it scales the layout and may check for an app
 * update. It restores saved credentials, offers to refetch the stored Bluetooth name list when
 * that file is empty, and fades in the login panel, welcome text, input block and button one after
 * another. Login validates the input, then calls a validation endpoint whose non-blank reply is an
 * id for a second user-info request; on success it stores the User on the application object,
 * updates the "config" preferences, registers push alias and tags, opens the main tab screen and
 * finishes. Background posts report back through handler by message code, and the fade chain
 * shares mShowAnimation and stops at any step once isreturn is set.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.MainBoardInstructioEntiy;
import com.th.th_entity.User;
import com.th.th_kgc_utils.BitmapImageWorker;
import com.th.th_kgc_utils.ShareUtil;
import com.th.th_kgc_utils.Th_SQLiteOpenHelper;
import com.th.th_kgc_utils.UpdateManager;
import com.th.th_kgc_utils.UtilTools;
import com.th.view.AbsAdapter;
import com.th.view.ClearEditText;
import com.th.view.CustomProgressDialog;
import com.th.view.HoriGridView;
import com.th.view.MkCircleProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 功能:登录界面
 */
public class Mk_LoginActivity extends Activity implements OnClickListener {

	/**
	 * Set true in onResume and false in onPause; it is public static so other code can read
	 * whether this screen is in the foreground.
	 */
	public static boolean isForeground = false;
	private Context context;
	private EditText login_phone_et;
	private InputMethodManager inputMethodManager;
	private ClearEditText login_pass_et;
	private Th_Application session;
	private SharedPreferences sharedPreferences;
	private Editor edit;
	/**
	 * UID saved by a previous login, read once in onCreate and compared with the new user's UID to
	 * decide whether the saved notify flag is kept.
	 */
	private String uID;
	private AlphaAnimation mHideAnimation = null;
	/**
	 * One shared show animation: each fade-in step cancels whatever this field holds before
	 * replacing it, so only the latest step's animation is tracked.
	 */
	private AlphaAnimation mShowAnimation = null;

	private RelativeLayout login_relaout = null;
	RelativeLayout ShowAnimationTwo_Re = null;
	RelativeLayout ShowAnimationThree_Re = null;

	private TextView phone_login_tv;
	private TextView weixin_login_tv;
	private RelativeLayout phone_login_re;

	RelativeLayout weixin_login_re;

	private AlertDialog blueNameDialog;

	public final String MESSAGE_RECEIVED_ACTION = "From KGC";

	private int heightPixels;

	private int widthPixels;

	private MyReceiver mMyReceiver;

	private TextView wecomle_tv;

	private HoriGridView horiGird;
	public MAdapter mAdapter;
	/**
	 * Set to the entered phone number when validation returns a blank reply, and reset to "" on
	 * success, parse error or an empty user-info reply.
	 */
	private String error_phone = "";
	private AbHttpUtil abHttpUtil = null;
	/**
	 * Set to true in onCreate before any login can run, so the success path takes the branch that
	 * saves the name and password.
	 */
	private boolean ischeck = false;
	MkCircleProgressBar circleProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.mk_login_layout);

		RelativeLayout mk_longinRe = (RelativeLayout) findViewById(R.id.mk_longinRe);

		AbViewUtil.scaleContentView(mk_longinRe);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Touching the background hides the soft keyboard of the focused view. The handler returns
		// the hide result, or true when nothing has focus, so the touch is always consumed here.
		mk_longinRe.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (inputMethodManager == null) {
					inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				}
				boolean result = true;
				if (inputMethodManager != null) {
					View localView = getCurrentFocus();
					if (localView != null) {
						IBinder windowToken = localView.getWindowToken();
						result = inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
					}
				}
				return result;
			}
		});

		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		heightPixels = dm.heightPixels;
		widthPixels = dm.widthPixels;

		System.out.println(heightPixels + "-sss-" + widthPixels);

		context = this;
		session = (Th_Application) getApplication();
		// 自动更新
		if (!session.isudpataversion) {
			UpdateManager manager = new UpdateManager(context, false, session);
			manager.checkApkUpdate();
		}
		// The returned instance is discarded; the call is made only for its effect.
		Th_SQLiteOpenHelper.getInstance(this);
		abHttpUtil = AbHttpUtil.getInstance(context);
		// This timeout applies to the shared HTTP helper that both login requests below use.
		abHttpUtil.setTimeout(50000);
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		edit = sharedPreferences.edit();
		// Defaults to "" when no login has been saved, which keeps uID non-null for the equals
		// check in the success path.
		uID = sharedPreferences.getString("UID", "");
		ischeck = true;
		initView();
	}

	/**
	 * Binds the views, restores saved credentials, asks to refetch Bluetooth names when none are
	 * stored, hides both login-choice buttons and starts the fade-in chain at the login panel.
	 */
	private void initView() {

		// 找见登录界面
		login_relaout = (RelativeLayout) findViewById(R.id.login_relaout);

		// 返回登录界面
		ImageView return_icon = (ImageView) findViewById(R.id.return_icon);
		return_icon.setVisibility(View.GONE);
		return_icon.setOnClickListener(this);

		// 欢迎回来
		wecomle_tv = (TextView) findViewById(R.id.wecomle);
		phone_login_re = (RelativeLayout) findViewById(R.id.phone_login_re);

		// 输入手机号
		login_phone_et = (EditText) findViewById(R.id.login_phone_et);

		// Non-blank text is shown at size_32px; an empty or blank field falls back to margin_28px.
		login_phone_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!UtilTools.isBlankString(s.toString())) {
					AbViewUtil.setTextSize(
							login_phone_et,
							getResources().getDimensionPixelSize(
									R.dimen.size_32px));
				} else {
					AbViewUtil.setTextSize(
							login_phone_et,
							getResources().getDimensionPixelSize(
									R.dimen.margin_28px));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 输入密码
		login_pass_et = (ClearEditText) findViewById(R.id.login_pass_et);

		// Same sizing rule as the phone field: size_32px with text, margin_28px when blank.
		login_pass_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!UtilTools.isBlankString(s.toString())) {
					AbViewUtil.setTextSize(
							login_pass_et,
							getResources().getDimensionPixelSize(
									R.dimen.size_32px));
				} else {
					AbViewUtil.setTextSize(
							login_pass_et,
							getResources().getDimensionPixelSize(
									R.dimen.margin_28px));
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// The "ischeck" flag is written by a successful login; when it is true, the stored
		// user_name and user_pass are put back into the fields.
		boolean isCheck = sharedPreferences.getBoolean("ischeck", false);// 获取用户上次名和密码
		if (isCheck) {
			String user_name = sharedPreferences.getString("user_name", "");
			String user_pass = sharedPreferences.getString("user_pass", "");
			login_phone_et.setText(user_name);
			login_pass_et.setText(user_pass);
		} else {
			login_phone_et.setText("");
			login_pass_et.setText("");
		}

		// Moves the cursor to the end of restored text; this is skipped for blank values, so
		// nothing is selected in an empty field.
		String conString = login_phone_et.getText().toString();
		String conpass = login_pass_et.getText().toString();
		if (!UtilTools.isBlankString(conString)) {
			login_phone_et.setSelection(conString.length());
		}
		if (!UtilTools.isBlankString(conpass)) {
			login_pass_et.setSelection(conpass.length());
		}

		ArrayList<String> readBlueToolName = UtilTools
				.readBlueToolName("/data/data/com.th.th_kgc_remotecontrol/BlueName/BlueTooName.txt");
		// A missing file (null) and an empty list both count as having no names and open the
		// refetch prompt.
		if (readBlueToolName == null || readBlueToolName.size() <= 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("结束提示");
			builder.setMessage("由于网络问题，获取服务器蓝牙名称失败，是否重新获取？");
			// Confirm closes the prompt, shows progress and posts to GetBluetoothName with message
			// code 1. Case 1 of handler then overwrites the same file with the reply.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					blueNameDialog.cancel();
					startProgressDialog("正在为您加载蓝牙名称,请您稍等..");
					UtilTools
							.post(context,
									CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetBluetoothName",
									"\"test\"", handler, 1);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					blueNameDialog.cancel();
				}
			});
			// Not cancelable, so the prompt closes only through one of its two buttons.
			builder.setCancelable(false);
			blueNameDialog = builder.create();
			blueNameDialog.show();
		}
		weixin_login_tv = (TextView) findViewById(R.id.weixin_login_tv);
		phone_login_tv = (TextView) findViewById(R.id.phone_login_tv);

		weixin_login_re = (RelativeLayout) findViewById(R.id.weixin_login_re);
		weixin_login_re.setOnClickListener(this);

		ShowAnimationTwo_Re = (RelativeLayout) findViewById(R.id.ShowAnimationTwo_Re);
		ShowAnimationThree_Re = (RelativeLayout) findViewById(R.id.ShowAnimationThree_Re);

		LinearLayout forgetliner = (LinearLayout) findViewById(R.id.forgetliner);
		forgetliner.setOnClickListener(this);

		// Both choice buttons start hidden. phone_login_re reappears only through the delayed swap
		// in setHideAnimation.
		phone_login_re.setVisibility(View.GONE);
		weixin_login_re.setVisibility(View.GONE);

		login_relaout.clearAnimation();
		wecomle_tv.clearAnimation();
		ShowAnimationTwo_Re.clearAnimation();
		ShowAnimationThree_Re.clearAnimation();

		// Starts the chain: login panel, then welcome text, then ShowAnimationTwo_Re, then
		// ShowAnimationThree_Re, each step starting the next.
		setShowAnimationloginLayout(login_relaout, 500);

	}

	/**
	 * 登录按钮的下移动画
	 * 
	 * @param view
	 * @param top
	 */
	public void showViewPhone(final View view, final float top) {
		// Reveals the view after 200 ms while a 1000 ms translate moves it down by top pixels.
		// When the translate ends, the animation is replaced by a real topMargin equal to top (not
		// the old margin plus top) so the click area matches. This activity then becomes the click
		// listener and phone_login_tv fades in over 1000 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		}, 200);

		System.out.println(top);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
				top);
		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.clearAnimation();
						final LayoutParams lParams = (LayoutParams) view
								.getLayoutParams();
						lParams.topMargin = (int) top;
						view.setLayoutParams(lParams);
						view.setOnClickListener(Mk_LoginActivity.this);
						setShowAnimation(phone_login_tv, 1000);

					}
				});

		translateAnimation.setDuration(1000);
		translateAnimation.setFillAfter(true);
		view.startAnimation(translateAnimation);
	}

	/**
	 * 微信登录按钮相关操作
	 * 
	 * @param view
	 * @param formYdate
	 * @param top
	 */
	public void showViewWeiXin(final View view, final float formYdate,
			final float top) {
		// Like showViewPhone, but the slide runs from formYdate to top. At the end topMargin is
		// set to top and weixin_login_tv fades in over 500 ms; no click listener is attached here.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		}, 200);
		System.out.println(formYdate + "--" + top);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				formYdate, top);
		translateAnimation
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						view.clearAnimation();
						final LayoutParams lParams = (LayoutParams) view
								.getLayoutParams();
						lParams.topMargin = (int) top;
						view.setLayoutParams(lParams);
						setShowAnimation(weixin_login_tv, 500);
					}
				});
		translateAnimation.setDuration(1000);
		translateAnimation.setFillAfter(true);
		view.startAnimation(translateAnimation);
	}

	/**
	 * 隐藏动画
	 * 
	 * @param view
	 * @param duration
	 */
	private void setHideAnimation(final View view, final int duration) {
		// A null view or a negative duration does nothing.
		if (null == view || duration < 0) {
			return;
		}
		if (null != mHideAnimation) {
			mHideAnimation.cancel();
		}
		mHideAnimation = new AlphaAnimation(1.0f, 0.0f);

		mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		// The screen swap is timed by this 500 ms delay, not by the empty listener. It shows
		// phone_login_re and hides the panel, welcome text and both blocks. With the only caller
		// passing 500, the swap lands as the fade ends.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				view.clearAnimation();
				phone_login_re.setVisibility(View.VISIBLE);
				login_relaout.setVisibility(View.GONE);
				wecomle_tv.setVisibility(View.GONE);
				ShowAnimationTwo_Re.setVisibility(View.GONE);
				ShowAnimationThree_Re.setVisibility(View.GONE);
				System.out.println("进入切换");
			}
		}, 500);

		mHideAnimation.setDuration(duration);
		mHideAnimation.setFillAfter(true);
		view.startAnimation(mHideAnimation);
	}

	private void setShowAnimationTwo(final View view, final int duration) {
		// Every show step checks isreturn first, so pressing the return icon stops the chain at
		// whichever step comes next.
		if (null == view || duration < 0 || isreturn) {
			return;
		}

		// The shared field may still hold the previous step's animation, so it is cancelled before
		// being replaced.
		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println("进入输入框动画开始");
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				// The next step starts only if the user has not pressed return while this fade was
				// running.
				if (!isreturn) {
					System.out.println("进入输入框动画结束" + isreturn);
					setShowAnimationThree(ShowAnimationThree_Re, 500);
				}

			}
		});

		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}

	private void setShowAnimationThree(final View view, final int duration) {
		if (null == view || duration < 0 || isreturn) {
			return;
		}
		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println("进入登录按钮动画");
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println("结束登录按钮动画");
				view.clearAnimation();
			}
		});

		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}

	private void setShowAnimation(final View view, final int duration) {
		// Used to fade a label in after a slide. Visibility is forced both after 200 ms and at
		// animation start, whichever comes first.
		if (null == view || duration < 0 || isreturn) {
			return;
		}
		new Handler().postDelayed(new Runnable() {
			public void run() {
				view.setVisibility(View.VISIBLE);
			}
		}, 200);
		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();

			}
		});
		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}

	/**
	 * Th登录界面显示动画
	 */
	private void setShowAnimationloginLayout(final View view, final int duration) {
		// Start of the fade chain; it has the same null, negative-duration and isreturn guards as
		// the other steps.
		if (null == view || duration < 0 || isreturn) {
			return;
		}

		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println("开始登录界面动画");
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		// The welcome step is triggered by this 500 ms delay rather than the animation listener.
		// With duration 500 the two fades run back to back; a longer duration would make them
		// overlap.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				view.clearAnimation();
				if (!isreturn) {
					System.out.println("结束登录界面动画");
					setShowAnimationWelcomeTv(wecomle_tv, 500);
				}
			}
		}, 500);
		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}

	/**
	 * 欢迎回来动画
	 * 
	 * @param view
	 * @param duration
	 */
	private void setShowAnimationWelcomeTv(final View view, final int duration) {
		// Second link of the chain. Its end listener starts ShowAnimationTwo_Re over 1000 ms,
		// whose end in turn starts ShowAnimationThree_Re over 500 ms.
		if (null == view || duration < 0 || isreturn) {
			return;
		}

		if (null != mShowAnimation) {
			mShowAnimation.cancel();
		}
		mShowAnimation = new AlphaAnimation(0.0f, 1.0f);
		mShowAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println("开始欢迎动画");
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println("结束欢迎动画");
				view.clearAnimation();
				if (!isreturn) {
					setShowAnimationTwo(ShowAnimationTwo_Re, 1000);
				}
			}
		});

		mShowAnimation.setDuration(duration);
		mShowAnimation.setFillAfter(true);
		view.startAnimation(mShowAnimation);
	}

	/**
	 * True after the return icon is pressed and false again after a phone_login_re tap; while
	 * true, every show step returns at once.
	 */
	boolean isreturn = false;

	@Override
	public void onClick(View v) {
		// phone_login_re clears isreturn and replays the whole fade chain from hidden buttons. The
		// return icon sets isreturn and fades the panel out. forgetliner opens the registration
		// screen.
		switch (v.getId()) {
		case R.id.phone_login_re:
			isreturn = false;
			phone_login_re.setVisibility(View.GONE);
			weixin_login_re.setVisibility(View.GONE);
			login_relaout.clearAnimation();
			wecomle_tv.clearAnimation();
			ShowAnimationTwo_Re.clearAnimation();
			ShowAnimationThree_Re.clearAnimation();
			setShowAnimationloginLayout(login_relaout, 500);
			break;
		case R.id.weixin_login_re:
			System.out.println("进入微信登录");
			// The wrapper is built fresh on every tap.
			ShareUtil shareUtil = new ShareUtil(1);
			shareUtil.WeiXinLogin(context);
			break;
		case R.id.return_icon:
			isreturn = true;
			initLoginLaout();
			break;
		case R.id.forgetliner:
			startActivity(new Intent(this, Th_registeredActivity.class));
			break;
		}
	}

	/**
	 * Clears the fill-after states left on all four views by the show chain before the panel fades
	 * out.
	 */
	public void initLoginLaout() {
		login_relaout.clearAnimation();
		wecomle_tv.clearAnimation();
		ShowAnimationTwo_Re.clearAnimation();
		ShowAnimationThree_Re.clearAnimation();
		setHideAnimation(login_relaout, 500);
	}

	// 跳转到注册页面
	public void register_bt(View v) {
		startActivity(new Intent(this, Th_registeredActivity.class));
	}

	/**
	 * 弹出等待窗口
	 * 
	 * @param message
	 *            文字提示
	 */
	private void startProgressDialog(String message) {
		// The dialog and its message are created only once. A second call while it still exists
		// keeps the old message; stopProgressDialog nulls it, so the next start sets the new text.
		if (CustomprogressDialog == null) {
			CustomprogressDialog = CustomProgressDialog.createDialog(this);
			CustomprogressDialog.setMessage(message);
		}

		CustomprogressDialog.show();
	}

	/**
	 * 关闭等待窗口
	 */
	private void stopProgressDialog() {
		if (CustomprogressDialog != null) {
			CustomprogressDialog.dismiss();
			CustomprogressDialog = null;
		}
	}

	private CustomProgressDialog CustomprogressDialog = null;

	/**
	 * Checks run in order: a fast repeated tap, network, blank name, name length exactly 11, blank
	 * password, then password format. For example, a 10-character name stops at the length toast
	 * before the password is looked at.
	 */
	public void login(View v) {

		if (UtilTools.isFastDoubleClick()) {
			return;
		}

		if (!UtilTools.hasNetwork(context)) {
			AbToastUtil.showToast(context, "您好,当前无网络");
			return;
		}
		final String user_name = login_phone_et.getText().toString();
		String user_paw = login_pass_et.getText().toString();
		if (UtilTools.isBlankString(user_name)) {
			AbToastUtil.showToast(context, "您好,用户名不能为空");
			return;
		} else if (user_name.length() != 11) {
			AbToastUtil.showToast(context, "您好,手机长度不正常");
			return;
		} else if (UtilTools.isBlankString(user_paw)) {
			AbToastUtil.showToast(context, "您好,密码不能为空");
			return;
		} else if (!UtilTools.isPassWord(user_paw)) {
			UtilTools.showToast2(context, "密码格式错误，密码只能包含数字,字母（长度大于6位，小于16位）");
			return;
		}

		// The instance is not kept; only the constructor call with the entered name, password and
		// session is used.
		new UtilTools(user_name, user_paw, context, session);
		// The path carries the name, the password passed through EncryptionString, and the literal
		// "android" as the last segment.
		String uri_login = CommonApi.Test_IP + "EIP.Interface.UAC/Login.svc/ValidateUserLogin/"
				+ user_name
				+ "/"
				+ UtilTools.EncryptionString(user_paw)
				+ "/android";
		abHttpUtil.get(uri_login, new AbStringHttpResponseListener() {
			@Override
			public void onStart() {
				startProgressDialog("正在登录中,亲,请稍后...");
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				stopProgressDialog();
				AbToastUtil.showToast(context, error.getMessage());
			}

			@Override
			public void onSuccess(int statusCode, final String response) {
				// A blank reply is treated as rejected credentials, and the entered phone is
				// remembered in error_phone.
				if (UtilTools.isBlankString(response)) {
					stopProgressDialog();
					AbToastUtil.showToast(context, "用户验证失败,请检查您的用户名跟密码");
					error_phone = login_phone_et.getText().toString();
					return;
				}
				// Quotes are stripped from the reply, so a JSON string such as "\"abc\"" becomes
				// abc before it is appended to GetUserOnlineInfo.
				String uri_userInfo = CommonApi.Test_IP + "EIP.Interface.UAC/Login.svc/GetUserOnlineInfo/"
						+ response.replace("\"", "");
				abHttpUtil.get(uri_userInfo, new AbStringHttpResponseListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Both onFinish and onSuccess stop the dialog; stopProgressDialog checks
						// for null, so the repeat does nothing.
						stopProgressDialog();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						stopProgressDialog();
						AbToastUtil.showToast(context, error.getMessage());
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						stopProgressDialog();
						if (!UtilTools.isBlankString(content)) {
							try {
								Gson _gson = new Gson();
								// Any exception from here to finish, including a JSON parse
								// failure, lands in the outer catch and leaves the user on this
								// screen.
								User _info = _gson.fromJson(content, User.class);
								Intent in = new Intent(context,
										Th_tabhostMian.class);
								session.user = _info;
								edit.putString("UID", _info.getUID());

								// The same user as last time keeps the stored notify value
								// (default true); a different user, or no saved user, gets notify
								// set to true.
								if (uID.equals(_info.getUID())) {
									boolean notify = sharedPreferences
											.getBoolean("notify", true);
									if (notify) {
										edit.putBoolean("notify", true);
										edit.commit();
									} else {
										edit.putBoolean("notify", false);
										edit.commit();
									}
								} else {
									edit.putBoolean("notify", true);
									edit.commit();
								}

								if (ischeck) {
									edit.putString("user_name",
											login_phone_et.getText().toString());
									edit.putString("user_pass",
											login_pass_et.getText().toString());
									edit.putBoolean("ischeck", ischeck);
								} else {
									edit.putBoolean("ischeck", ischeck);
								}
								edit.putBoolean("Whether_the_login", true);
								// 重置
								error_phone = "";

								// 极光推送设置别名
								JPushInterface.setAliasAndTags(
										getApplicationContext(),
										_info.getULogin(), null, mAliasCallback);
								// 接收推送
								edit.putBoolean("switch", true);
								edit.commit();
								// A second push call sets the tags "android" and "yes" with a null
								// alias.
								Set<String> sets = new HashSet<String>();

								sets.add("android");
								sets.add("yes");
								JPushInterface.setAliasAndTags(
										getApplicationContext(), null,
										sets, mTagsCallback);

								// The main screen starts before the advert and points requests are
								// posted. Their replies arrive at handler as codes 16 and 201.
								startActivity(in);

								// 获取广告图片

								Gson gsons = new Gson();
								// The advert request body holds the user id, session.sku as
								// Mainboardid, the position label and the session id; its reply is
								// code 16.
								Map<String, String> mapObject = new HashMap<String, String>();
								mapObject.put("Userid", session.user.getUID());
								mapObject.put("Mainboardid", session.sku);
								mapObject.put("Ad_position", "首页广告");
								mapObject.put("SessionID",
										session.user.getSessionID());
								String jsonfirst = gsons.toJson(mapObject);
								String firsturl = CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetGoodsTipsAdvertisingAddress";
								UtilTools.post(context, firsturl, jsonfirst,
										handler, 16);

								try {
									// Uses a 24-hour pattern with seconds for the actionstart
									// field.
									SimpleDateFormat sDateFormat = new SimpleDateFormat(
											"yyyy-MM-dd HH:mm:ss");
									String date = sDateFormat
											.format(new Date());
									String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";
									Gson gs1 = new Gson();
									Map<String, String> jsonObject1 = new HashMap<String, String>();
									jsonObject1.put("userid",
											session.user.getUID());
									jsonObject1.put("actioncode", "login");
									jsonObject1.put("actionstart", date);
									jsonObject1.put("remark", "登录积分");
									jsonObject1.put("sessionID",
											session.user.getSessionID());
									String json1 = gs1.toJson(jsonObject1);
									// handler has no case for code 201, so the reply to this post
									// is not acted on.
									UtilTools
											.post(context, url, json1, handler,
													201);// 提交服务器
								} catch (Exception e) {
									e.printStackTrace();
								}
								finish();
							} catch (Exception e) {
								// Clears error_phone and shows a parse-error toast.
								error_phone = "";
								AbToastUtil.showToast(context,
										"亲,程序解析您的信息出错啦..");
								e.printStackTrace();
							}
						} else {
							error_phone = "";
							AbToastUtil.showToast(context, "亲,服务器原因登录失败");
							return;
						}
					}
				});
			}
		});
	}

	// 忘记密码
	public void forgot_password(View v) {
		startActivity(new Intent(context, Th_forgotpasswordActivity.class));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	// 极光推送
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
			case 6002:
				break;
			default:
				String logs = "Failed with errorCode = " + code;
			}
		}
	};
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 0:
			case 6002:
				break;
			default:
				String logs = "Failed with errorCode = " + code;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls the application's exit and then finishes this screen, consuming the
		// key. Other keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Th_Application.getInstance().exit();
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		JPushInterface.onResume(getApplication());
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(getApplication());
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Routes background post results by code. 1 holds the Bluetooth names, 2 and 3 only close the
	 * dialog, and 16 holds the advert image path.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				stopProgressDialog();
				String result = (String) msg.obj;

				if (!UtilTools.isBlankString(result)) {
					// Removes every [, " and ]. For example, the reply ["A","B"] becomes A,B and
					// splits into two names, while a reply without a comma is written as a single
					// name. The false flag is passed the same way in both branches when writing
					// the file.
					result = result.replaceAll("(?:\\[|\"|\\])", "");
					if (result.contains(",")) {
						String[] splitresult = result.split(",");
						for (int i = 0; i < splitresult.length; i++) {
							System.out.println(splitresult[i]);
						}
						UtilTools
								.writeBlueToolName(
										"/data/data/com.th.th_kgc_remotecontrol/BlueName",
										"BlueTooName.txt", false, splitresult);
					} else {
						String[] splitresult = new String[] { result };
						UtilTools
								.writeBlueToolName(
										"/data/data/com.th.th_kgc_remotecontrol/BlueName",
										"BlueTooName.txt", false, splitresult);
					}
				}
				// This toast is shown whether or not a non-blank result was written.
				UtilTools.showToast2(context, "获取成功");
				break;
			case 2:
				stopProgressDialog();
				break;
			case 3:
				stopProgressDialog();
				break;
			case 16:
				String msg16 = (String) msg.obj;

				if (!UtilTools.isBlankString(msg16)) {
					try {
						Gson _gson = new Gson();
						// The reply is parsed as a JSON string. For example, "\"x/y.jpg\"" gives
						// x/y.jpg, which is appended to the FileManage base and downloaded off the
						// main thread.
						String imagePath = _gson.fromJson(msg16, String.class);
						String bitmaptips = CommonApi.Test_IP + "EIP.Interface.FileManage/"
								+ imagePath;
						FirstAsyncTask firstTask = new FirstAsyncTask();
						firstTask.execute(bitmaptips);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};

	/**
	 * Raised by 10 on each startAddProgress call and never reset here.
	 */
	int progress = 0;// 启始加载值
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startAddProgress();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Each call adds 10 to the bar's value and schedules message 1 again after 1000 ms. Once
	 * started it repeats every second, reaching 50 after five calls, with no cap in this method.
	 */
	public void startAddProgress() {
		progress += 10;
		circleProgressBar.setProgress(progress);
		mUpdateHandler.sendEmptyMessageDelayed(1, 1000); // 1秒后发送通知，更新进度
	}

	/**
	 * Sends message 1 to mUpdateHandler every 200 ms inside while(true). An interrupt only
	 * restores the thread's interrupt flag.
	 */
	private Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			while (true) {
				Message message = new Message();
				message.what = 1;
				mUpdateHandler.sendMessage(message);
				try {
					Thread.sleep(200);// 睡眠200毫秒
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}

			}
		}

	};

	/**
	 * Binds a list of MainBoardInstructioEntiy to grid cells: the CActionName text and the
	 * bg_normal bitmap. Tapping a cell's image toasts the action name.
	 */
	class MAdapter extends AbsAdapter {
		public MAdapter(Context c,ArrayList<MainBoardInstructioEntiy> InstructioKeyList) {
			this.mContext = c;
			mInflater = LayoutInflater.from(mContext);
			this.InstructioKeyList=InstructioKeyList;
		}
		Context mContext;
		ArrayList<MainBoardInstructioEntiy> InstructioKeyList;
		int position = -1;
		LayoutInflater mInflater;

		public int getCount() {
			return InstructioKeyList.size() > -1 ? InstructioKeyList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the list entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void doPosition(int position) {
			// Stores the chosen position and asks the grid to redraw.
			this.position = position;
			notifyDataSetChanged();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Reuses recycled cells through the ViewHolder tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.mk_gridview_item, null);
				holder.mTxt = (TextView) convertView.findViewById(R.id.mText);
				holder.mImg = (ImageView) convertView.findViewById(R.id.mImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Captured as final so the click listener toasts the name of the row it was bound for.
			final String cActionName = InstructioKeyList.get(position).CActionName;
			holder.mTxt.setText(cActionName);
			holder.mImg.setImageBitmap(InstructioKeyList.get(position).bg_normal);
			holder.mImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtilTools.showToast2(context, cActionName);
				}
			});
			return convertView;
		}
		class ViewHolder {
			TextView mTxt;
			ImageView mImg;
			RelativeLayout bg;
		}
	}

	/**
	 * Downloads the advert bitmap from the first URL off the main thread and saves it as
	 * "guanggao" in the app's data folder when the download is non-null. The result adds nothing
	 * beyond the default onPostExecute.
	 */
	class FirstAsyncTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = BitmapImageWorker.getNetWorkBitmap(urls[0]);
			if (bitmap != null) {
				UtilTools
						.saveMyBitmap(bitmap, "guanggao",
								"/data/data/com.th.th_kgc_remotecontrol/guanggao/");
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap) {
			super.onPostExecute(bitmap);
		}
	}
}
