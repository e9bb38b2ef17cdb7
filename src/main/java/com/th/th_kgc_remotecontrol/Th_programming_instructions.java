/*
 * Shows one program's introduction as HTML in a web view on one tab, and a paged list of comments
 * with a send box on the other, with a radio group switching between them. Each server call goes
 * through UtilTools.post with mHandler and a message code, and mHandler's switch reads the reply
 * string for that code on the main thread: 6 for the introduction, 5 for the first comment page, 1
 * for later pages, 7 for a sent comment and 10 for the user's profile. The introduction text, the
 * comment list, the page counter and the user's round avatar bitmap are fields shared by the
 * handler, the tab switch and the click handlers. init must run before setListener, because it
 * finds the views both of them use and starts the first introduction request.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.th.th_entity.CommentEntity;
import com.th.th_entity.UserInfo;
import com.th.th_entity.feedsendback;
import com.th.th_kgc_adapter.Th_ProgramCommentAdapter;
import com.th.th_kgc_utils.AnimationHelper;
import com.th.th_kgc_utils.ProgressWebView;
import com.th.th_kgc_utils.RefreshListView;
import com.th.th_kgc_utils.UtilTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Activity for program introduction and comments (节目介绍、吐槽)
 */
public class Th_programming_instructions extends Activity implements
		View.OnClickListener, RefreshListView.IOnRefreshListener {
	// radiobutton
	private RadioGroup program_rg;
	// 节目说明
	private RadioButton programming_instructions;
	// 吐槽
	private RadioButton program_tell_me_about;
	// 页数
	private int Pagenum = 1;
	// 节目介绍
	private ProgressWebView progressWebview;
	/**
	 * Holds the introduction HTML after case 6 has rewritten it; while it is blank, the
	 * introduction tab sends a request instead of replaying it.
	 */
	private String programtext = "";
	private Th_Application session;
	/**
	 * The comment last built in onClick; case 7 adds it to the front of the list only after the
	 * server reports status 1.
	 */
	private CommentEntity my_save;
	// 评论listview
	private RefreshListView id_chat_listView;
	// 评论控件
	@SuppressWarnings("deprecation")
	private RelativeLayout ly_chat_bottom;
	// 评论编辑框
	private EditText id_chat_msg;
	// 发送按钮
	private Button id_chat_send;
	private Context context;
	/**
	 * Program id from the launching intent, sent as Programid or remark in every request and
	 * copied into new comments.
	 */
	private String CActionID;
	/**
	 * Created only in case 5; case 1 uses it without a null check, which holds because the refresh
	 * listener that leads to case 1 is also attached in case 5.
	 */
	private Th_ProgramCommentAdapter commentAdapter;
	// 评论
	private LinkedList<CommentEntity> comments = new LinkedList<CommentEntity>();
	// 更新界面时用的Handler
	private Handler mHandler = new Handler() {
		// Each case reads msg.obj as the raw response string for the request that was posted with
		// that code.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies can arrive after the screen has closed, when onDestroy has already nulled
			// comments and programtext, so such late messages are dropped here.
			if (isFinishing() || isDestroyed()) {
				return;
			}
			switch (msg.what) {
			// 解析评论更新
			case 1:
				String updatecommentext = (String) msg.obj;
				// A blank body, or the literal empty JSON array followed by a newline, means there
				// is no further page; parsing is skipped but the refresh is still ended below.
				if (UtilTools.isBlankString(updatecommentext)
						|| (updatecommentext.equals("[]\n"))) {

				} else {
					// 评论实例
					Gson gsoncomment = new Gson();
					// 评论类型
					Type typecomment = new TypeToken<LinkedList<CommentEntity>>() {
					}.getType();
					// 解析评论更新
					LinkedList<CommentEntity> updatecomments = gsoncomment
							.fromJson(updatecommentext, typecomment);

					if (updatecomments == null || updatecomments.size() <= 0) {
					} else {
						// 解析评论
						for (int i = 0; i < updatecomments.size(); i++) {

							// Rows created by the current user get the cached round avatar, but
							// only if an avatar file was on disk when init ran. Here the match is
							// on Create_UID, whereas case 5 matches on Userid.
							if (updatecomments.get(i).Create_UID.equals(session.user
									.getUID())) {
								if (exists) {
									if (loacalBitmap != null) {
										updatecomments.get(i).bitmap = loacalBitmap;
									}
								}
							}
							// A later page is appended after the pages already shown, and the
							// adapter is refreshed with the same list object.
							comments.addLast(updatecomments.get(i));
						}
						commentAdapter.refreshData(comments);
					}
					System.out.println(updatecommentext);
				}
				// 结束刷新并定位到列表末尾
				id_chat_listView.onRefreshComplete();
				// Scrolling to position count moves the list to its end, so the newly appended
				// rows come into view.
				id_chat_listView.setSelection(commentAdapter.getCount());
				break;
			// 解析评论
			case 5:
				String commentext = (String) msg.obj;
				if (UtilTools.isBlankString(commentext)
						|| (commentext.equals("[]\n"))) {

				} else {
					Gson gsoncomment = new Gson();
					Type typecomment = new TypeToken<LinkedList<CommentEntity>>() {
					}.getType();
					// Replaces the whole list with the first page; a JSON null body makes Gson
					// return null, which the check below covers.
					comments = gsoncomment.fromJson(commentext, typecomment);

				}
				if (comments == null || comments.size() <= 0) {
				} else {
					// 解析评论
					for (int i = 0; i < comments.size(); i++) {
						if (comments.get(i).Userid.equals(session.user.getUID())) {
							if (exists) {
								if (loacalBitmap != null) {
									comments.get(i).bitmap = loacalBitmap;
								}
							}
						}
					}
				}
				// A new adapter is built on every first-page load, including an empty one, and
				// pull-to-refresh is wired only after this first reply has arrived.
				commentAdapter = new Th_ProgramCommentAdapter(context, comments);
				// 设置，自定义的支持刷新的listview，监听刷新用户的刷新事件
				id_chat_listView.setAdapter(commentAdapter);

				id_chat_listView.setOnRefreshListener(Th_programming_instructions.this);
				System.out.println(commentext);
				break;
			// 处理推荐节目的内容
			case 6:
				try {
					// 显示获得的内容
					programtext = (String) msg.obj;
					Gson gson = new Gson();
					System.out.println(programtext);
					// The body is a JSON string literal, so Gson strips the quotes and unescapes
					// it to give the raw HTML.
					programtext = gson.fromJson(programtext, String.class);
					System.out.println(programtext);
					// HTML ignores plain newlines, so they become line-break tags to keep the
					// text's line layout.
					programtext = programtext.replace("\n", "<br/>");
					// 图片前放入域名，否则图片不显示
					if (!UtilTools.isBlankString(programtext)
							&& programtext.contains("<a href=")) {
						// When the HTML has links, every link opening whose href starts with a
						// slash becomes a full-width image tag with the server base and file
						// service path in front. Otherwise every plain img tag gets the same style
						// and prefix. For example, an img tag with src x.png ends up with
						// width:100% and src Test_IP + EIP.Interface.FileManage/x.png.
						programtext = programtext
								.replaceAll(
										"<a href=\"/",
										"<img style=\"width:100%;height:auto\" src=\"" + CommonApi.Test_IP + "EIP.Interface.FileManage/");
					} else {
						programtext = programtext
								.replaceAll(
										"<img src=\"",
										"<img style=\"width:100%;height:auto\" src=\"" + CommonApi.Test_IP + "EIP.Interface.FileManage/");
					}
					// With about:blank as the base, relative paths have no host to resolve
					// against, which is why the full prefix is added above.
					progressWebview.loadDataWithBaseURL("about:blank",
							programtext, "text/html", "utf-8", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 发送回复评论
			case 7:
				String commenttext = (String) msg.obj;
				// A blank or newline-only reply leaves the input box and the list unchanged.
				if (UtilTools.isBlankString(commenttext)
						|| (commenttext.equals("\n"))) {

				} else {
					Gson gsoncommentitys = new Gson();
					feedsendback feedsendback = gsoncommentitys.fromJson(
							commenttext, feedsendback.class);
					System.out.println(commenttext);
					String status = feedsendback.Status;
					// Status "1" means the comment was saved; any other value shows the server's
					// Error text as a toast.
					if (status.equals("1")) {
						if (loacalBitmap != null) {
							my_save.bitmap = loacalBitmap;
						}
						// The new comment is shown at the top without reloading the list, and the
						// list scrolls to position 0 to reveal it.
						comments.addFirst(my_save);
						if (commentAdapter != null) {
							commentAdapter.notifyDataSetChanged();
						}
						id_chat_listView.setSelection(0);
						id_chat_msg.setText("");
						// toggleSoftInput switches the keyboard's state; the keyboard is open
						// after typing, so this call closes it.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

						}

					} else {

						UtilTools.showToast2(
								context, feedsendback.Error);
					}
				}
				break;
			// 处理用户头像
			case 10:
				String content = (String) msg.obj;
				// Profile reply, requested by init only when no avatar file exists. The parsed
				// user becomes session.userInfo. An empty HeadContent deletes the avatar file;
				// otherwise the decoded image is saved as the UID's png in the avatar folder, and
				// a round copy from createCircleImage with 350 becomes loacalBitmap. exists is
				// left false here, so cases 1 and 5 skip this bitmap and only case 7 uses it.
				if (content != null) {
					Bitmap usershead = null;
					try {
						Gson gson = new Gson();
						UserInfo myUser = gson.fromJson(content, UserInfo.class);
						session.userInfo = myUser;
						String headContent = myUser.getHeadContent();
						if (UtilTools.isBlankString(headContent)) {
							String mpaths = "/data/data/com.th.th_kgc_remotecontrol/touxiang/"
									+ session.userInfo.getUID()
									+ ".png";
							UtilTools.deleteImage(mpaths);
						} else {
							usershead = UtilTools.stringtoBitmap(headContent);
							String mpath = "/data/data/com.th.th_kgc_remotecontrol/touxiang/";
							saveMyBitmap(usershead, session.userInfo.getUID(), mpath);
							try {
								loacalBitmap = UtilTools.createCircleImage(
										usershead, 350);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	// 是否存在
	private boolean exists;
	// 计数
	int i = 0;
	// 本地图片
	private Bitmap loacalBitmap = null;

	/**
	 * The application object serves as the session that holds the logged-in user, and init reads
	 * session.user straight away, so that user must already be set when this screen opens.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.programming_instructions_layout);
		RelativeLayout mRootView = (RelativeLayout) findViewById(R.id.program_instructionsRe);
		AbViewUtil.scaleContentView(mRootView);
		session = (Th_Application) getApplication();
		context = Th_programming_instructions.this;
		init();
		setListener();
	}

	/**
	 * Loads or requests the avatar, reads the program name and id from the intent, sets up the web
	 * view, opens on the introduction tab and requests its text.
	 */
	private void init() {
		// 读取本地头像
		File f = new File("/data/data/com.th.th_kgc_remotecontrol/touxiang/"
				+ session.user.getUID() + ".png");
		// Records whether an avatar file was present at startup; cases 1 and 5 attach the avatar
		// only when it was.
		exists = f.exists();
		if (exists) {
			// This local variable hides the field; only the round copy made from it is stored in
			// the field.
			Bitmap loacalBitmap = UtilTools
					.getLoacal("/data/data/com.th.th_kgc_remotecontrol/touxiang/"
							+ session.user.getUID() + ".png");
			Bitmap createCircleImage = UtilTools.createCircleImage(
					loacalBitmap, 350);
			Th_programming_instructions.this.loacalBitmap = createCircleImage;
		} else {
			// 下载用户头像
			if (session.user != null) {
				try {
					String url = CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/GetUserInfo?uid="
							+ session.user.getUID();
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("sessionID", session.user.getSessionID());
					jsonObject.put("param", "Y");
					String json = gs.toJson(jsonObject);
					UtilTools.post(Th_programming_instructions.this, url, json, mHandler,
							10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 获取上个页面传来的节目名称、节目id
		String programName = "";
		Intent intent = getIntent();
		if (intent != null) {
			programName = intent.getStringExtra("programName");
			CActionID = intent.getStringExtra("CActionID");
		}

		// 节目名称
		program_name = (TextView) findViewById(R.id.th_auto_textView1);
		program_name.setText(programName);
		// 处理(节目介绍、吐槽的展现形式)
		program_rg = (RadioGroup) findViewById(R.id.program_rg);
		// 节目说明
		programming_instructions = (RadioButton) findViewById(R.id.program_instructions);
		// 显示节目介绍的网页控件
		progressWebview = (ProgressWebView) findViewById(R.id.progressWebview);
		progressWebview.getSettings().setJavaScriptEnabled(true);
		progressWebview.getSettings().setSupportZoom(true);
		progressWebview.getSettings().setSupportMultipleWindows(true);
		progressWebview.getSettings().setBuiltInZoomControls(true);
		progressWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);

		// Build.VERSION.SDK is the API level as a string. From level 11 the zoom buttons are
		// hidden through WebSettings; below that, by reflection on the web view.
		int sysVersion = Integer.parseInt(Build.VERSION.SDK);

		// 隐藏缩放按钮
		if (sysVersion >= 11) {
			setZoomControlGoneX(progressWebview.getSettings(), new Object[] { false });
		} else {
			setZoomControlGone(progressWebview);
		}
		// 吐槽
		program_tell_me_about = (RadioButton) findViewById(R.id.program_tell_me_about);

		ly_chat_bottom = (RelativeLayout) findViewById(R.id.ly_chat_bottom);
		id_chat_send = (Button) findViewById(R.id.id_chat_send);
		id_chat_send.setOnClickListener(this);
		id_chat_msg = (EditText) findViewById(R.id.id_chat_msg);
		id_chat_listView = (RefreshListView) findViewById(R.id.id_chat_listView);
		// 节目说明选中
		programming_instructions.setBackgroundResource(R.drawable.programming_instructions_selected);
		progressWebview.setVisibility(View.VISIBLE);
		// 判断rerutern是否为空
		if (UtilTools.isBlankString(programtext)) {
			// 返回内容
			Map<String, String> jsonMap = new HashMap<String, String>();
			jsonMap.put("Userid", session.user.getUID());
			jsonMap.put("Programid", CActionID);
			jsonMap.put("SessionID", session.user.getSessionID());
			Gson gson = new Gson();
			gson.toJson(jsonMap);
			UtilTools.post(
					context,
					CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetCommentValue",
					gson.toJson(jsonMap), mHandler, 6);
		}
		// 吐槽默认
		program_tell_me_about
				.setBackgroundResource(R.drawable.programming_instructions_default);
		// 隐藏评论组件
		ly_chat_bottom.setVisibility(View.GONE);
		id_chat_listView.setVisibility(View.GONE);
		RelativeLayout off_image = (RelativeLayout) findViewById(R.id.finishRe);
		off_image.setOnClickListener(this);
	}

	private void setListener() {
		program_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked button's id picks the tab.
						checkedChange(checkedId);
					}
				});

	}

	/**
	 * Every tab switch first posts a task-point log with an action code, the current time and the
	 * program id, then swaps the button backgrounds and the visibility of the two panes.
	 */
	private void checkedChange(int id) {

		switch (id) {
		case R.id.program_instructions:
			try {
				// Timestamp in the device's default time zone, formatted as year-month-day
				// hours:minutes:seconds.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";

				Gson gs = new Gson();
				Map<String, String> jsonObject = new HashMap<String, String>();
				jsonObject.put("userid", session.user.getUID());
				jsonObject.put("actioncode", "LogProgramContent");
				jsonObject.put("actionstart", date);
				jsonObject.put("remark", CActionID);
				jsonObject.put("sessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);

				UtilTools.post(context, url, json, mHandler, 20);
			} catch (Exception e) {
				e.printStackTrace();
			}
			programming_instructions
					.setBackgroundResource(R.drawable.programming_instructions_selected);
			progressWebview.setVisibility(View.VISIBLE);
			progressWebview.setAnimation(AnimationHelper.inFromLeft());
			if (UtilTools.isBlankString(programtext)) {
				// 判断rerutern是否为空,返回内容
				Map<String, String> jsonMap = new HashMap<String, String>();
				jsonMap.put("Userid", session.user.getUID());
				jsonMap.put("Programid", CActionID);
				jsonMap.put("SessionID", session.user.getSessionID());
				Gson gson = new Gson();
				gson.toJson(jsonMap);
				UtilTools.post(
						context,
						CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetCommentValue",
						gson.toJson(jsonMap), mHandler, 6);
			} else {
				// Reuses the cached text by sending it through the handler's case 6 instead of
				// asking the server again.
				mHandler.sendMessage(Message.obtain(mHandler, 6, programtext));
			}
			program_tell_me_about
					.setBackgroundResource(R.drawable.programming_instructions_default);
			ly_chat_bottom.setVisibility(View.GONE);
			id_chat_listView.setVisibility(View.GONE);
			break;
		case R.id.program_tell_me_about:
			try {
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String date = sDateFormat.format(new Date());
				String url = CommonApi.Test_IP + "EIP.Interface.KGC/Task.svc/SaveTaskPoint";

				Gson gs = new Gson();
				Map<String, String> jsonObject = new HashMap<String, String>();
				jsonObject.put("userid", session.user.getUID());
				jsonObject.put("actioncode", "LogShuoShuo");
				jsonObject.put("actionstart", date);
				jsonObject.put("remark", CActionID);
				jsonObject.put("sessionID", session.user.getSessionID());
				String json = gs.toJson(jsonObject);

				UtilTools.post(context, url, json, mHandler, 20);
			} catch (Exception e) {
				e.printStackTrace();
			}
			programming_instructions
					.setBackgroundResource(R.drawable.programming_instructions_default);
			progressWebview.setVisibility(View.GONE);
			program_tell_me_about
					.setBackgroundResource(R.drawable.programming_instructions_selected);
			ly_chat_bottom.setVisibility(View.VISIBLE);
			id_chat_listView.setVisibility(View.VISIBLE);
			ly_chat_bottom.setAnimation(AnimationHelper.inFromRight());
			id_chat_listView.setAnimation(AnimationHelper.inFromRight());
			// The first page is fetched only while the list is empty, so switching back to this
			// tab keeps the pages already loaded. The reply comes back as code 5, which replaces
			// the list.
			if (comments.size() <= 0) {
				// 解析返回内容
				Map<String, String> jsonMap = new HashMap<String, String>();
				jsonMap.put("Userid", "");
				jsonMap.put("Programid", CActionID);
				jsonMap.put("Pagenum", Pagenum + "");
				jsonMap.put("SessionID", session.user.getSessionID());
				Gson gson = new Gson();
				gson.toJson(jsonMap);
				UtilTools.post(
						context,
						CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetksbCommentApp",
						gson.toJson(jsonMap), mHandler, 5);
			}
			break;
		default:
			break;
		}

	}


	private TextView program_name;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 退出
		case R.id.finishRe:
			finish();
			break;
		// 点击发送
		case R.id.id_chat_send:
			String msg = id_chat_msg.getText().toString();
			// 判断评论
			if (!UtilTools.isBlankString(msg)) {
				// length counts UTF-16 chars, so 139 is the longest message accepted; a 140-char
				// message shows the limit toast instead.
				if (msg.length() < 140) {
					SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String date = sDateFormat.format(new Date());
					// 吐司
					UtilTools.showToast2(context, "发送中");
					// 评论实体
					my_save = new CommentEntity();
					// The entity is filled from the session and the typed text and kept in
					// my_save, so case 7 can show it on success without reloading.
					my_save.CActionID = CActionID;
					my_save.Userid = session.user.getUID();
					my_save.Commentid = "";
					my_save.CommentValue = msg;
					my_save.Username = session.user.getUName();
					my_save.Commentcontent = msg;
					my_save.Create_UID = session.user.getUID();
					my_save.DataStatus = "";
					my_save.Note = "";
					my_save.Update_Time = null;
					my_save.Updatetime = date;
					// 发送评论
					Map commentMap = new HashMap();
					Gson sGson = new Gson();
					// The raw map holds both the entity and a string; Gson writes the entity's
					// fields as a nested object under the key comment.
					commentMap.put("comment", my_save);
					commentMap.put("SessionID", session.user.getSessionID());
					String json = sGson.toJson(commentMap);
					UtilTools
							.post(context,
									CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/SaveksbComment",
									json, mHandler, 7);
				} else {
					UtilTools.showToast2(this, "您好,您的评论不能超过140个字哦");
				}
			} else {
				UtilTools.showToast2(this, "您好,输入不能为空哦");
			}
			break;
		}

	}

	/**
	 * Pull-to-refresh loads the next page: Pagenum goes from 1 to 2 on the first pull and from 2
	 * to 3 on the next, and each reply arrives as code 1, which appends. The counter is raised
	 * before the request and is never lowered.
	 */
	@Override
	public void OnRefresh() {
		Pagenum++;
		// 用户
		Map<String, String> jsonMap = new HashMap<String, String>();
		jsonMap.put("Userid", "");
		jsonMap.put("Programid", CActionID);
		jsonMap.put("Pagenum", Pagenum + "");
		jsonMap.put("SessionID", session.user.getSessionID());
		Gson gson = new Gson();
		gson.toJson(jsonMap);
		UtilTools.post(context,
				CommonApi.Test_IP + "EIP.Interface.KGC/GoodsTips.svc/GetksbCommentApp",
				gson.toJson(jsonMap), mHandler, 1);
	}

	/**
	 * Returns true for a null bitmap without writing anything. Otherwise it creates the folder if
	 * needed and writes bitName.png inside savepath, which must end with a separator because the
	 * name is appended directly. It returns true once compress has run on an open stream, and
	 * false only when the stream cannot be opened.
	 */
	public static boolean saveMyBitmap(Bitmap bmp, String bitName,
			String savepath) {

		if (bmp == null) {
			return true;
		} else {

			File dirFile = new File(savepath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File f = new File(savepath + bitName + ".png");
			boolean flag = false;
			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
				// PNG is lossless, so the encoder ignores the quality value of 40.
				bmp.compress(Bitmap.CompressFormat.PNG, 40, fOut);
				flag = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				// Flush and close are guarded separately, so a failure in one still lets the other
				// run.
				if (fOut != null)
					fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fOut != null)
					fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return flag;
		}
	}

	@Override
	protected void onDestroy() {
		// Fields are cleared before super; any reply that arrives after this stops at the
		// isFinishing and isDestroyed check in mHandler.
		comments = null;
		loacalBitmap = null;
		my_save = null;
		programtext = null;
		System.out.println("说说desysout");
		super.onDestroy();
	}

	// 按键121时清理数据并退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KEYCODE_BREAK (121) clears the same fields as onDestroy, closes the screen and consumes
		// the key; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BREAK) {
			comments = null;
			loacalBitmap = null;
			my_save = null;
			programtext = null;
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// android2.3 隐藏webview缩放按钮
	public void setZoomControlGone(View view) {
		// Builds a ZoomButtonsController with its controls hidden and writes it by reflection into
		// the web view's private mZoomButtonsController field, so the built-in zoom buttons stay
		// hidden. If reflection fails, the error is only printed and the default buttons remain.
		Field mZoomButtonsControllerField = null;
		try {
			mZoomButtonsControllerField = WebView.class
					.getDeclaredField("mZoomButtonsController");
			mZoomButtonsControllerField.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				mZoomButtonsControllerField.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	// android 3.0 隐藏webview缩放按钮
	public void setZoomControlGoneX(WebSettings view, Object[] args) {
		// Searches the public methods of the settings object's runtime class for
		// setDisplayZoomControls and calls the first match with the literal false, then returns.
		// If no such method exists, nothing changes, and any exception is only printed.
		Class classType = view.getClass(); // 得到WebSettings的字节码对象
		try {
			Class[] argsClass = new Class[args.length];
			for (int i = 0, j = args.length; i < j; i++) {
				argsClass[i] = args[i].getClass();
			}
			Method[] ms = classType.getMethods();
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals("setDisplayZoomControls")) {
					try {
						ms[i].invoke(view, false); // 调用setDisplayZoomControls(false)，隐藏缩放按钮
						return;
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
