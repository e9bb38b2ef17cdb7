/*
 * Shows the signed-in user's profile from the application object (avatar, nickname, height,
 * weight, sex and birth date) and sends edits to the UpdateUserInfo service. The avatar goes
 * through a slide-in chooser, then the album or the camera, then CropImageActivity; the cropped
 * file is read back and shown. Each field edit builds the same JSON envelope (a user map,
 * actioncode, an actionstart timestamp and sessionID) and posts it with UtilTools.post under a
 * message code. mHandler matches each code to its field. For the single-field pickers it applies
 * the pending chosen_sex, birthday, chosen_height or chosen_weight value only when the server
 * reports success; the full form writes the new values locally before it sends.
 */
package com.th.th_kgc_remotecontrol;

import com.th.th_api.CommonApi;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;
import com.google.gson.Gson;
import com.th.th_entity.UserInfo;
import com.th.th_entity.feedsendback;
import com.th.th_kgc_utils.DateTimeUtils;
import com.th.th_kgc_utils.DateTimeUtils.EnumDateFmt;
import com.th.th_kgc_utils.Dlg_DateTimePick;
import com.th.th_kgc_utils.UtilTools;
import com.th.wheel.view.BirthDateDialog;
import com.th.wheel.view.BirthDateDialog.PriorityListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *@Description: 个人信息修改界面
 */

@SuppressLint("NewApi")
public class Th_Individual_head extends AbActivity implements OnClickListener {
	/**
	 * Radio controls of the full edit form; they are looked up again each time userdialog inflates
	 * a new form.
	 */
	private RadioGroup sexGroup;
	private RadioButton male,female;
	/**
	 * Birth-date text inside the edit form; dateOnClickListener writes the picked date here or
	 * clears it.
	 */
	private TextView user_age;
	private RelativeLayout img_back,revise;
	/**
	 * Inputs of the edit form, bound in userdialog and read when the confirm button is pressed.
	 */
	private EditText user_name, user_height, user_weight;
	private LinearLayout camButton, cancelButton, albumButton, nickname,
			height, weight, sex, birth;
	/**
	 * choose_avatar and choose_sex are panels in this layout that are shown and hidden with
	 * VISIBLE/GONE and enter/exit animations, not separate dialogs.
	 */
	private LinearLayout choose_avatar, choose_sex, layout_user_age;
	private LinearLayout layout_sex,layout_weight;
	/**
	 * touxiang displays the avatar; tapping datum opens the full edit form.
	 */
	private ImageView touxiang, datum;
	/**
	 * Labels on the main screen; userdialog prefills its inputs from these labels after stripping
	 * the CM/KG suffixes, so their text format matters.
	 */
	private TextView users_name, users_height, users_weight, users_age,
			users_sex;
	/**
	 * Target file for the camera; it is saved in onSaveInstanceState so the CAMERA_WITH_DATA
	 * result can still find it if the screen was recreated.
	 */
	private File mCurrentPhotoFile;
	private Date date;
	/**
	 * Request codes for startActivityForResult; the nickname screen uses the literal 102 instead
	 * of a constant.
	 */
	private static final int CAMERA_WITH_DATA = 1;
	private static final int PHOTO_PICKED_WITH_DATA = 2;
	private static final int CAMERA_CROP_DATA = 3;
	private String mFileName;
	/**
	 * Stays null when AbFileUtil reports no image directory; doTakePhoto builds the camera file
	 * under it.
	 */
	private File PHOTO_DIR = null;
	/**
	 * start holds the last date taken from Dlg_DateTimePick; height2, weight2, age and sex2 are
	 * label snapshots taken in init and refreshed in userdialog.
	 */
	private String start, height2, weight2, age, sex2;
	private String path;
	private SharedPreferences sharedPreferences;
	private Th_Application application;
	private Dlg_DateTimePick dateTimePicKDialog = null;
	private Context context;
	/**
	 * A new builder is made on every userdialog call.
	 */
	private AlertDialog.Builder builder;
	private String name;
	/**
	 * Sex code for the edit form: "" for none chosen, "20" for male and "21" for female, set from
	 * the label and then kept in step by the radio listener.
	 */
	private String isex = "";
	/**
	 * True while the avatar chooser is open, so onKeyDown closes the chooser instead of finishing
	 * the screen.
	 */
	private boolean choosingAvatar = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before init, because init looks up every view; init runs inside
		// try, so a failure there only logs and leaves the screen open.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.individual_head);
		context = Th_Individual_head.this;
		Th_Application.getInstance().addActivity(this);
		AbViewUtil.scaleContentView((RelativeLayout) findViewById(R.id.individual_head));
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		application = (Th_Application) getApplication();
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The camera's file, when the system recreated this screen while the camera was open.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("PHOTO");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the camera target so a CAMERA_WITH_DATA result delivered after recreation still
		// has a path to crop.
		super.onSaveInstanceState(outState);
		outState.putSerializable("PHOTO", mCurrentPhotoFile);
	}

	// 初始化
	public void init() {
		// Binds the views and listeners, loads the avatar and fills each label from
		// application.userInfo; the snapshots taken here are read later by userdialog.
		choose_avatar = (LinearLayout) findViewById(R.id.choose_avatar);
		layout_sex=(LinearLayout) findViewById(R.id.layout_sex);
		layout_sex.setOnClickListener(this);
		layout_weight=(LinearLayout) findViewById(R.id.layout_weight);
		layout_weight.setOnClickListener(this);
		choose_sex = (LinearLayout) findViewById(R.id.choose_sex);
		img_back = (RelativeLayout) findViewById(R.id.finishRe);
		img_back.setOnClickListener(this);
		revise = (RelativeLayout) findViewById(R.id.revise);
		revise.setOnClickListener(this);
		// 先初始化目录
		String photo_dir = AbFileUtil.getImageDownFullDir();
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(Th_Individual_head.this, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		// 从相册
		albumButton = (LinearLayout) findViewById(R.id.choose_album);
		albumButton.setOnClickListener(this);
		// 拍照
		camButton = (LinearLayout) findViewById(R.id.choose_cam);
		camButton.setOnClickListener(this);
		// 取消按钮
		cancelButton = (LinearLayout) findViewById(R.id.choose_cancel);
		cancelButton.setOnClickListener(this);
		LinearLayout choose_man = (LinearLayout) findViewById(R.id.choose_man);
		choose_man.setOnClickListener(this);
		LinearLayout choose_female = (LinearLayout) findViewById(R.id.choose_female);
		choose_female.setOnClickListener(this);
		LinearLayout choose_cancel_sex = (LinearLayout) findViewById(R.id.choose_cancel_sex);
		choose_cancel_sex.setOnClickListener(this);
		touxiang = (ImageView) findViewById(R.id.touxiang);
		// The saved avatar is looked up as the user's UID plus ".png" in the app's touxiang
		// directory; if it is missing, the bundled default_head drawable is used instead.
		File f = new File("/data/data/com.th.th_kgc_remotecontrol/touxiang/"
				+ application.user.getUID() + ".png");
		boolean exists = f.exists();
		if (exists) {
			// getLoacalBitmap returns null when the file cannot be opened, so building the
			// drawable is wrapped in try.
			Bitmap loacalBitmap = getLoacalBitmap("/data/data/com.th.th_kgc_remotecontrol/touxiang/"
					+ application.user.getUID() + ".png");
			try {
				touxiang.setImageDrawable(new BitmapDrawable(loacalBitmap));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			touxiang.setImageResource(R.drawable.default_head);
		}
		datum = (ImageView) findViewById(R.id.datum);
		datum.setOnClickListener(this);
		nickname = (LinearLayout) findViewById(R.id.nickname);
		nickname.setOnClickListener(this);
		height = (LinearLayout) findViewById(R.id.layout_height);
		height.setOnClickListener(this);
		weight = (LinearLayout) findViewById(R.id.layout_height);
		weight.setOnClickListener(this);
		sex = (LinearLayout) findViewById(R.id.layout_sex);
		sex.setOnClickListener(this);
		birth = (LinearLayout) findViewById(R.id.layout_birth);
		birth.setOnClickListener(this);
		users_name = (TextView) findViewById(R.id.users_name);
		users_name.setText(application.userInfo.getUName());
		// Snapshot of the nickname, kept in name for the edit form.
		name = users_name.getText().toString();
		users_height = (TextView) findViewById(R.id.users_height);
		// A blank height leaves the label empty; otherwise ".00" is removed and "CM" added, so
		// "175.00" shows as "175CM" while "175.50" shows as "175.50CM".
		if (UtilTools.isBlankString(application.userInfo.getHeight())) {
			users_height.setText("");
		} else {
			String height3 = application.userInfo.getHeight();
			if (height3.contains(".00")) {
				height3 = height3.replace(".00", "");
			}
			users_height.setText(height3 + "CM");
		}
		// The snapshot includes the "CM" suffix; userdialog strips it again before prefilling.
		height2 = users_height.getText().toString();
		users_weight = (TextView) findViewById(R.id.users_weight);
		if (UtilTools.isBlankString(application.userInfo.getWeight())) {
			users_weight.setText("");
		} else {
			// Same trimming as height: "62.00" becomes "62KG".
			String weight3 = application.userInfo.getWeight();
			if (weight3.contains(".00")) {
				weight3 = weight3.replace(".00", "");
			}
			users_weight.setText(weight3 + "KG");
		}
		weight2 = users_weight.getText().toString();
		users_age = (TextView) findViewById(R.id.users_age);
		// The birth date and the sex name are shown exactly as stored, with no reformatting.
		users_age.setText(application.userInfo.getDOB());
		age = users_age.getText().toString();
		users_sex = (TextView) findViewById(R.id.users_sex);
		users_sex.setText(application.userInfo.getSex_Name());
		sex2 = users_sex.getText().toString();
	}

	// 监听器
	@Override
	public void onClick(View v) {
		// Routes every registered click by view id: avatar chooser buttons, the field rows, the
		// sex panel buttons and the birth-date row inside the edit form.
		switch (v.getId()) {
		case R.id.choose_album:
			// 从相册
			choose_avatar.setVisibility(View.GONE);
			try {
				// -----图片
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				AbToastUtil.showToast(Th_Individual_head.this, "没有找到照片");
			}
			// -----返回
			revise.setEnabled(true);
			datum.setEnabled(true);
			img_back.setEnabled(true);
			break;
		case R.id.choose_cam:
			// 你点击拍照的按钮实现该接口
			choose_avatar.setVisibility(View.GONE);
			doPickPhotoAction();
			revise.setEnabled(true);
			datum.setEnabled(true);
			img_back.setEnabled(true);
			break;
		case R.id.choose_cancel:
			// 你点击取消的方法
			choose_avatar.setAnimation(AnimationUtils.loadAnimation(context,
					R.anim.dialog_exit));
			choose_avatar.setVisibility(View.GONE);
			revise.setEnabled(true);
			datum.setEnabled(true);
			img_back.setEnabled(true);
			choosingAvatar = false;
			break;
		case R.id.finishRe:
			finish();
			break;
		case R.id.datum:
			userdialog();
			break;
		case R.id.revise:
			// While the chooser is visible, back, form and revise are disabled so only the chooser
			// takes taps; the flag lets the back key close it.
			choosingAvatar = true;
			revise.setEnabled(false);
			datum.setEnabled(false);
			img_back.setEnabled(false);
			choose_avatar.setVisibility(View.VISIBLE);
			choose_avatar.setAnimation(AnimationUtils.loadAnimation(context,
					R.anim.dialog_enter));
			break;
		case R.id.nickname:
			// The result handler for 102 rereads application.userInfo.getUName() and ignores the
			// returned intent.
			Intent intents = new Intent(context, Th_UpdataUName.class);
			startActivityForResult(intents, 102);
			break;
		case R.id.layout_height:
			getDateHeight();
			break;
		case R.id.layout_weight:
			getDateWeight();
			break;
		case R.id.layout_sex:
			// Opens the sex panel; the choice is sent at once by choose_man or choose_female, not
			// through the edit form.
			choose_sex.setVisibility(View.VISIBLE);
			choose_sex.setAnimation(AnimationUtils.loadAnimation(context,
					R.anim.dialog_enter));
			break;
		case R.id.layout_birth:
			getDate();
			break;
		case R.id.choose_man:
			// 你点击男的方法实现该接口
			UserInfo userInfo=application.userInfo;
			if (!UtilTools.hasNetwork(context)) {
				UtilTools.showToast2(context, "提交失败，当前无网络");
				return;
			}
			String url_sex=CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/UpdateUserInfo";
			Gson gs = new Gson();
			Map<String, String> jsonObject = new HashMap<String, String>();
			jsonObject.put("UID", userInfo.getUID());
			jsonObject.put("UName", userInfo.getUName());
			jsonObject.put("Height",userInfo. getHeight());
			jsonObject.put("Weight", userInfo.getWeight());	
			jsonObject.put("Sex_DictID","20" );
			jsonObject.put("DOB", userInfo.getDOB());
			Map jsonO = new HashMap<Object, Object>();
			jsonO.put("user", jsonObject);
			jsonO.put("actioncode", "change_userinformation");	
			// actionstart is the local time in "yyyy-MM-dd HH:mm:ss".
			SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
			String   date   =   sDateFormat.format(new   java.util.Date());  
			jsonO.put("actionstart",date);
			jsonO.put("sessionID", application.user.getSessionID());
			String json = gs.toJson(jsonO);
			// chosen_sex must be set before the post, because handler case 4 reads it to update
			// userInfo and the label on success.
			chosen_sex = "男";
			UtilTools.post(context, url_sex, json, mHandler, 4);
			choose_sex.setVisibility(View.GONE);
			break;
		case R.id.choose_female:
			// 你点击女的方法实现该接口
			UserInfo userInfo_female=application.userInfo;
			if (!UtilTools.hasNetwork(context)) {
				UtilTools.showToast2(context, "提交失败，当前无网络");
				return;
			}
			String url_sex_female=CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/UpdateUserInfo";
			Gson gs_female = new Gson();
			Map<String, String> jsonObject_female = new HashMap<String, String>();
			jsonObject_female.put("UID", userInfo_female.getUID());
			jsonObject_female.put("UName", userInfo_female.getUName());
			jsonObject_female.put("Height",userInfo_female. getHeight());
			jsonObject_female.put("Weight", userInfo_female.getWeight());	
			jsonObject_female.put("Sex_DictID","21" );
			jsonObject_female.put("DOB", userInfo_female.getDOB());
			Map jsonO_female = new HashMap<Object, Object>();
			jsonO_female.put("user", jsonObject_female);
			jsonO_female.put("actioncode", "change_userinformation");	
			SimpleDateFormat   sDateFormat_female   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
			String   date_female   =   sDateFormat_female.format(new   java.util.Date());  
			jsonO_female.put("actionstart",date_female);
			jsonO_female.put("sessionID", application.user.getSessionID());
			String json_female = gs_female.toJson(jsonO_female);
			chosen_sex = "女";
			UtilTools.post(context, url_sex_female, json_female, mHandler, 4);
			choose_sex.setVisibility(View.GONE);
			break;
		case R.id.choose_cancel_sex:
			choose_sex.setAnimation(AnimationUtils.loadAnimation(context,
					R.anim.dialog_exit));
			choose_sex.setVisibility(View.GONE);
			break;
		case R.id.layout_user:
			// This row sits inside the edit form, which registers this activity as its listener;
			// the picker is seeded with today's date and the current birth-date text.
			this.date = new Date();
			dateTimePicKDialog = new Dlg_DateTimePick(context,
					R.style.dialog, DateTimeUtils.dateToString(this.date, EnumDateFmt.yyyyMMdd),age);
			dateTimePicKDialog.show();
			// The listener is attached after show(); dateOnClickListener reads the dialog's
			// dateTime when the user confirms.
			dateTimePicKDialog.setSelectDateTime(new dateOnClickListener());
			break;
			
		}
	}

	/**
	 * Accepts the picked date only if it is not after today, writing it to the form's birth-date
	 * text.
	 */
	private class dateOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			start=dateTimePicKDialog.dateTime;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Both strings are parsed with a date-only pattern, so the appended time part is
				// ignored and the two Dates fall at midnight.
				String s1 = start + " 00:00:00";
				String enddate = sdf.format(new Date()) + " 00:00:00";
				Date d1 = sdf.parse(s1);
				Date d2 = sdf.parse(enddate);
				Long timeLong = d2.getTime() - d1.getTime();
				// Whole days between the pick and today: a pick one day ahead gives -86400000 ms,
				// which becomes -1 and is rejected; today gives 0 and is accepted.
				Long diffDays = timeLong / 1000 / 60 / 60 / 24;
				if (diffDays >= 0) {
					user_age.setText(start);
				} else {
					user_age.setText("");
					UtilTools.showToast(Th_Individual_head.this, mHandler, "你输入年龄不能大于当前时间！");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog is dismissed even when parsing failed and only the stack trace was
			// printed.
			dateTimePicKDialog.dismiss();
		}
	}
	// 监听返回的值
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		Bitmap images;
		// Only RESULT_OK is handled, so a cancelled camera, album or crop leaves the avatar as it
		// was.
		if (resultCode == RESULT_OK) {
			// 对返回的结果进行处理
			switch (requestCode) {
			case CAMERA_CROP_DATA:
				// 这里是得到的剪裁后的返回值
				if (mIntent != null) {
					// The crop screen's "PATH" extra is used as a prefix, and "touxiang.png" is
					// joined to it with no separator added.
					path = mIntent.getStringExtra("PATH");
					path = path + "touxiang.png";
					Log.d("i", "裁剪后得到的图片的路径是 = " + path);
					images = getLoacalBitmap(path);
					try {
						touxiang.setImageDrawable(new BitmapDrawable(images));
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				break;
			case PHOTO_PICKED_WITH_DATA:
				// 这里是得到选择相册后得到的图片路径，
				if (mIntent != null) {
					// The album result is a content Uri; getPath turns it into a file path for
					// CropImageActivity, and an empty result only shows a toast.
					Uri uri = mIntent.getData();
					String currentFilePath = getPath(uri);
					if (!AbStrUtil.isEmpty(currentFilePath)) {
						Intent intent1 = new Intent(this,
								CropImageActivity.class);
						intent1.putExtra("PATH",
								currentFilePath);
						startActivityForResult(intent1,
								Th_Individual_head.CAMERA_CROP_DATA);
					} else {
						AbToastUtil.showToast(Th_Individual_head.this,
								"未在存储卡中找到这个文件");
					}
				}
				break;
			case CAMERA_WITH_DATA:
				// 这里是相机对应的到图片的裁剪
				Log.d("i", "将要进行裁剪的图片的路径是 = "
						+ mCurrentPhotoFile.getPath());
				String currentFilePath2 = mCurrentPhotoFile.getPath();
				Intent intent2 = new Intent(this, CropImageActivity.class);
				intent2.putExtra("PATH", currentFilePath2);
				startActivityForResult(intent2,
						Th_Individual_head.CAMERA_CROP_DATA);
				break;
			case 102:
				// Refreshes the nickname from the shared userInfo after the nickname screen
				// returns.
				users_name.setText(application.userInfo.getUName());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Decodes the whole file with BitmapFactory; it returns null when the file cannot be opened,
	 * and callers wrap the drawable creation in try.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * 获取图片 Uri 对应的文件路径
	 */
	public String getPath(Uri uri) {
		// Queries the MediaStore DATA column for the Uri; the result is null when the Uri has no
		// authority, the column is absent or the cursor is empty, and the caller checks it with
		// AbStrUtil.isEmpty.
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor.getColumnIndex(Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	/**
	 * 存储卡可用时拍照
	 */
	private void doPickPhotoAction() {
		// 判断存储卡是否可以用，可用进行拍照
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			AbToastUtil.showToast(Th_Individual_head.this,
					"没有可用的存储卡");
		}
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		try {
			// The file is named after the UID, so each new photo replaces the previous one.
			mFileName = application.user.getUID() + ".jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// EXTRA_OUTPUT makes the camera write the image to this file, which the
			// CAMERA_WITH_DATA branch then passes to the crop screen.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			// Any exception while starting the camera, including no app able to handle the intent,
			// ends in the same toast.
			AbToastUtil.showToast(Th_Individual_head.this, "未找到系统相机程序");
		}
	}

	protected void userdialog() {
		// Builds a non-cancelable edit form prefilled from the main-screen labels; confirm checks
		// the inputs, updates the labels and application.userInfo, then posts with code 1.
		try {
			builder = new AlertDialog.Builder(Th_Individual_head.this, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle("修改用户信息");
			builder.setCancelable(false);
			View settingview = getLayoutInflater()
					.inflate(R.layout.userinfo, null);
			builder.setView(settingview);
			final AlertDialog dialog = builder.create();
			dialog.show();
			user_name = (EditText) settingview.findViewById(R.id.user_name);
			// Input limits: nickname up to 15 characters, height 3 and weight 5.
			user_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
			name = users_name.getText().toString();
			user_name.setText(name);
			user_height = (EditText) settingview.findViewById(R.id.user_height);
			user_height.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
			if (users_height != null) {
				height2 = users_height.getText().toString();
				// Removes the suffix the label carries, so "175CM" is prefilled as "175".
				height2 = height2.replace("CM", "");
				user_height.setText(height2);
			}
			user_weight = (EditText) settingview.findViewById(R.id.user_weight);
			user_weight.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			if (users_weight != null) {
				weight2 = users_weight.getText().toString();
				weight2 = weight2.replace("KG", "");
				user_weight.setText(weight2);
			}
			layout_user_age = (LinearLayout) settingview.findViewById(R.id.layout_user);
			layout_user_age.setOnClickListener(this);
			user_age = (TextView) settingview.findViewById(R.id.user_age);
			if (users_age != null) {
				age = users_age.getText().toString();
				user_age.setText(age);
			}
			sexGroup = (RadioGroup) settingview.findViewById(R.id.sex);
			male = (RadioButton) settingview.findViewById(R.id.male);
			female = (RadioButton) settingview.findViewById(R.id.female);
			// isex is set only for the labels "男" and "女"; any other label leaves isex as it was.
			if (users_sex != null) {
				sex2 = users_sex.getText().toString();
				if (sex2.equals("男")) {
					isex = "20";
					male.setChecked(true);
				} else if (sex2.equals("女")) {
					isex = "21";
					female.setChecked(true);
				}
			}
			Button quxiao = (Button) settingview.findViewById(R.id.quxiao);
			quxiao.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			});
			// Keeps isex in step with the radio buttons after the prefill.
			sexGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkid) {
					if (male.getId() == checkid) {
						isex = "20";
					} else if (female.getId() == checkid) {
						isex = "21";
					}
				}
			});
			Button queren = (Button) settingview.findViewById(R.id.queren);
			queren.setOnClickListener(new OnClickListener() {
				private String user_name1, user_height1, user_weight1,
						user_age1;

				@Override
				public void onClick(View view) {
					user_name1 = user_name.getText().toString();
					user_height1 = user_height.getText().toString();
					user_weight1 = user_weight.getText().toString();
					System.out.println(isex);
					user_age1 = user_age.getText().toString();
					if (UtilTools.isBlankString(user_name.getText().toString())) {
						UtilTools.showToast(Th_Individual_head.this,mHandler,"用户昵称不能为空！");
					} else if (UtilTools.isBlankString(user_height.getText().toString())) {
						UtilTools.showToast(Th_Individual_head.this,mHandler,"用户身高不能为空！");
					} else if (UtilTools.isBlankString(user_weight.getText().toString())) {
						UtilTools.showToast2(Th_Individual_head.this,"用户体重不能为空！");
					} else if (isex == null) {
						UtilTools.showToast2(Th_Individual_head.this,"用户性别不能为空！");
					} else if (UtilTools.isBlankString(user_age.getText().toString())) {
						UtilTools.showToast2(Th_Individual_head.this,"用户出生年月不能为空！");
					} else if (!UtilTools.hasNetwork(context)) {
						UtilTools.showToast2(Th_Individual_head.this,
								"当前无网络，请检查网络");
					} else {
						// The labels and application.userInfo are updated before the reply
						// arrives, so the screen keeps the new values even if the server rejects
						// them; handler case 1 only shows a toast.
						users_name.setText(user_name1);
						users_height.setText(user_height1 + "CM");
						users_weight.setText(user_weight1 + "KG");
						// With isex empty, the sex label is left alone and Sex_DictID is left out
						// of the payload.
						if (!isex.equals("")) {
							if (isex.equals("20")) {
								users_sex.setText("男");// -----20男
							} else {
								users_sex.setText("女");// -----21女
							}
						}
						users_age.setText(user_age1);
						try {
							String url = CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/UpdateUserInfo";
							Gson gs = new Gson();
							Map<String, String> jsonObject = new HashMap<String, String>();
							jsonObject.put("UID", application.userInfo.getUID());
							jsonObject.put("UName", user_name1);
							jsonObject.put("Height", user_height1);
							jsonObject.put("Weight", user_weight1);	
							if (!isex.equals("")) {
								jsonObject.put("Sex_DictID", isex);
							}						
							jsonObject.put("DOB", user_age1);
							application.userInfo.setUName(user_name1);
							application.userInfo.setHeight(user_height1);
							application.userInfo.setWeight(user_weight1);
							if (!isex.equals("")) {
								if (isex.equals("20")) {
									application.userInfo.setSex_Name("男");// -----20男
								} else {
									application.userInfo.setSex_Name("女");// -----21女
								}
							}
							application.userInfo.setDOB(user_age1);
							Map jsonO = new HashMap<Object, Object>();
							jsonO.put("user", jsonObject);
							jsonO.put("actioncode", "change_userinformation");	
							SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
							String   date   =   sDateFormat.format(new   java.util.Date());  
							jsonO.put("actionstart",date);
							jsonO.put("sessionID", application.user.getSessionID());
							String json = gs.toJson(jsonO);
							// Code 1 sends the reply to handler case 1.
							UtilTools.post(Th_Individual_head.this,url,json,mHandler,1);
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.cancel();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {
		// Back while the chooser is open resets the flag and enables the buttons again, then
		// returns without calling super, so the screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (choosingAvatar) {
				AbDialogUtil.removeDialog(Th_Individual_head.this);
				choosingAvatar = false;
				revise.setEnabled(true);
				datum.setEnabled(true);
				img_back.setEnabled(true);
				return false;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, e);
	}

	/**
	 * Receives UtilTools.post replies as a String in msg.obj, keyed by the code given to post. A
	 * reply counts as success only when its Error field equals the exact success text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			feedsendback backs;
			switch (msg.what) {
			case 1:
				try {
					// A reply that fails to parse lands in catch and shows the failure toast; no
					// local values are rolled back here.
					String mStrContent = (String)msg.obj;
					Gson gsons = new Gson();
					backs = gsons.fromJson(mStrContent, feedsendback.class);
					if ("信息更新成功！".equals(backs.Error)) {
						UtilTools.showToast(Th_Individual_head.this, mHandler,
								"修改用户信息成功！");
					}
				} catch (Exception e) {
					UtilTools.showToast(Th_Individual_head.this, mHandler,
							"修改用户信息失败！");
				}
				break;
			case 4:
				String mStrContent = (String)msg.obj;
				Gson gsons = new Gson();
				// For the sex, birth-date, height and weight codes, success copies the pending
				// value into userInfo and the label; otherwise the server's Error text is shown
				// and the pending value is discarded.
				feedsendback back = gsons.fromJson(mStrContent,feedsendback.class);
				if ("信息更新成功！".equals(back.Error)) {                                       
					// 更新数据
					UtilTools.showToast(Th_Individual_head.this, mHandler,"修改用户信息成功！");	
					application.userInfo.setSex_Name(chosen_sex);
					users_sex.setText(chosen_sex + "");
				}else{
					UtilTools.showToast(Th_Individual_head.this, mHandler,
							back.Error + "");
				}
				break;
			case 5:
				String mStrContent_year = (String)msg.obj;
				Gson gsons_year = new Gson();
				feedsendback back_year = gsons_year.fromJson(mStrContent_year,feedsendback.class);
				if ("信息更新成功！".equals(back_year.Error)) {                                       
					// 更新数据
					UtilTools.showToast(Th_Individual_head.this, mHandler,"修改用户信息成功！");	
					// birthday was set by the picker callback before the post.
					application.userInfo.setDOB(birthday);
					users_age.setText(birthday + "");
				}else{
					UtilTools.showToast(Th_Individual_head.this, mHandler,
							back_year.Error + "");
				}
				break;
			case 6:
				String mStrContent_height = (String)msg.obj;
				Gson gsons_height = new Gson();
				feedsendback back_height = gsons_height.fromJson(mStrContent_height,feedsendback.class);
				if ("信息更新成功！".equals(back_height.Error)) {                                       
					// 更新数据
					UtilTools.showToast(Th_Individual_head.this, mHandler,"修改用户信息成功！");	
					// The height label gets "CM", in the same format init produces.
					application.userInfo.setHeight(chosen_height + "");
					users_height.setText(chosen_height + "CM");
				}else{
					UtilTools.showToast(Th_Individual_head.this, mHandler,
							back_height.Error + "");
				}
				break;
			case 7:
				String mStrContent_weight = (String) msg.obj;
				Gson gsons_weight = new Gson();
				feedsendback back_weight = gsons_weight.fromJson(mStrContent_weight, feedsendback.class);
				if ("信息更新成功！".equals(back_weight.Error)) {
					// 更新数据
					UtilTools.showToast(Th_Individual_head.this, mHandler, "修改用户信息成功！");
					// The weight label gets "KG", matching init and the edit form.
					application.userInfo.setWeight(chosen_weight);
					users_weight.setText(chosen_weight + "KG");
				} else {
					UtilTools.showToast(Th_Individual_head.this, mHandler,back_weight.Error + "");
				}
				break;
			}
		}
	};

	/**
	 * 将日期字符串按分隔符拆分为整数数组（年、月、日）
	 * @param datetime
	 * @param splite
	 * @return
	 */
	public static int[] getYMDArray(String datetime, String splite) {
		// Splits on a regex separator and parses each part into a fixed five-slot array: "12-3-4"
		// with "-" gives {12, 3, 4, 0, 0}, and a null or empty string gives all zeros; a part that
		// is not numeric throws NumberFormatException.
		int[] date = new int[5];
		if (datetime != null && datetime.length() > 0) {
			String[] dates = datetime.split(splite);
			int position=0;
			for (String part : dates) {
				date[position]=Integer.valueOf(part);
				position++;
			}
		}
		return date;
	}
	/**
	 * Pending sex label; it is applied only when handler case 4 sees success.
	 */
	String chosen_sex="";
	public void getDate() {


		// The screen size in pixels is passed to BirthDateDialog along with the seed values.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int width = dm.widthPixels;   
		int height = dm.heightPixels; 

		
		
		
		// A blank birth date seeds the picker with today's date.
		String dob = application.userInfo.getDOB();
		if (UtilTools.isBlankString(dob)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			dob = sdf.format(new Date());
		}
		int[] date=getYMDArray(dob,"-");
		BirthDateDialog birthDiolog=new BirthDateDialog(this,new PriorityListener() {
			@Override
			public void refreshPriorityUI(String year, String month, String day) {
				// The picked parts are joined with "-" exactly as the dialog returns them, and
				// this string is what case 5 stores.
				birthday=year + "-" + month + "-" + day;
				
				UserInfo userInfo=application.userInfo;
				if (!UtilTools.hasNetwork(context)) {
					UtilTools.showToast2(context, "提交失败，当前无网络");
				} else {
					String url_sex=CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/UpdateUserInfo";
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("UID", userInfo.getUID());
					jsonObject.put("UName", userInfo.getUName());
					jsonObject.put("Height",userInfo. getHeight());
					jsonObject.put("Weight", userInfo.getWeight());	
					// The sex code comes from the stored name: "男" gives "20", any other non-blank
					// name gives "21", and a blank name leaves the key out.
					if (!UtilTools.isBlankString(userInfo.getSex_Name())) {
						if ("男".equals(userInfo.getSex_Name())) {
							jsonObject.put("Sex_DictID", "20");
						}else{
							jsonObject.put("Sex_DictID", "21");
						}
					}
					jsonObject.put("DOB", birthday);
					Map jsonO = new HashMap<Object, Object>();
					jsonO.put("user", jsonObject);
					jsonO.put("actioncode", "change_userinformation");	
					SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
					String   date   =   sDateFormat.format(new   java.util.Date());  
					jsonO.put("actionstart",date);
					jsonO.put("sessionID", application.user.getSessionID());
					String json = gs.toJson(jsonO);
					// Code 5 sends the reply to the handler branch that applies birthday.
					UtilTools.post(context, url_sex, json, mHandler, 5);
				}
			}
		},date[0] , date[1], date[2], width, height,"出生年月日");
		Window window = birthDiolog.getWindow();
		// The picker is placed at the bottom of the screen with the dialogstyle animation and can
		// be dismissed by the user.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		birthDiolog.setCancelable(true);
		birthDiolog.show();
	}
	/**
	 * Pending birth date for handler case 5.
	 */
	private String birthday="";
	/**
	 * Reuses BirthDateDialog with mode argument 1 to pick a height, seeded with the whole-number
	 * part of the stored height.
	 */
	public void getDateHeight(){


		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int width = dm.widthPixels;   
		int height = dm.heightPixels; 
		
		
		int user_height=0;
		String uheight = application.userInfo.getHeight();
		if(!UtilTools.isBlankString( application.userInfo.getHeight())){
			// "175.00" seeds 175; a stored value with no "." leaves the seed at 0.
			if(uheight.contains(".")){
				user_height = Integer.parseInt(uheight.split("\\.")[0]);
			}
		}
	
		
		BirthDateDialog birthDiolog=new BirthDateDialog(this,new PriorityListener() {
			@Override
			public void refreshPriorityUI(String year, String month, String day) {
				// The picked height arrives in the first callback argument and is kept until
				// handler case 6 confirms it.
				chosen_height=year;
				
				UserInfo userInfo=application.userInfo;
				if (!UtilTools.hasNetwork(context)) {
					UtilTools.showToast2(context, "提交失败，当前无网络");
				} else {
					String url_sex=CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/UpdateUserInfo";
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("UID", userInfo.getUID());
					jsonObject.put("UName", userInfo.getUName());
					jsonObject.put("Height",chosen_height);
					jsonObject.put("Weight", userInfo.getWeight());	
					if (!UtilTools.isBlankString(userInfo.getSex_Name())) {
						if ("男".equals(userInfo.getSex_Name())) {
							jsonObject.put("Sex_DictID", "20");
						}else{
							jsonObject.put("Sex_DictID", "21");
						}
					}
					jsonObject.put("DOB", userInfo.getDOB());
					Map jsonO = new HashMap<Object, Object>();
					jsonO.put("user", jsonObject);
					jsonO.put("actioncode", "change_userinformation");	
					SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
					String   date   =   sDateFormat.format(new   java.util.Date());  
					jsonO.put("actionstart",date);
					jsonO.put("sessionID", application.user.getSessionID());
					String json = gs.toJson(jsonO);
					// Only Height changes; the other fields are resent from application.userInfo,
					// and code 6 sends the reply to the height branch.
					UtilTools.post(context, url_sex, json, mHandler, 6);
				}
			}
		},1, user_height, width, height,"身高");
		Window window = birthDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		birthDiolog.setCancelable(true);
		birthDiolog.show();
		
	}
	/**
	 * Pending height for handler case 6.
	 */
	private String chosen_height;
/**
 * Same picker with mode argument 2 for weight, seeded with the whole-number part of the stored
 * weight.
 */
public void getDateWeight(){


		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int width = dm.widthPixels;   
		int height = dm.heightPixels; 
		
		
		
		String uweight = application.userInfo.getWeight();
		int current_weight=0;
		if(!UtilTools.isBlankString( application.userInfo.getWeight())){
			if(uweight.contains(".")){
				// "62.50" seeds 62; a value with no "." leaves the seed at 0.
				current_weight = Integer.parseInt(uweight.split("\\.")[0]);
			}
		}
		
		BirthDateDialog birthDiolog=new BirthDateDialog(this,new PriorityListener() {
			@Override
			public void refreshPriorityUI(String year, String month, String day) {
				// The picked weight also arrives in the first callback argument.
				chosen_weight=year;
				
				UserInfo userInfo=application.userInfo;
				if (!UtilTools.hasNetwork(context)) {
					UtilTools.showToast2(context, "提交失败，当前无网络");
				} else {
					String url_sex=CommonApi.Test_IP + "EIP.Interface.SysConfig/UserManage.svc/UpdateUserInfo";
					Gson gs = new Gson();
					Map<String, String> jsonObject = new HashMap<String, String>();
					jsonObject.put("UID", userInfo.getUID());
					jsonObject.put("UName", userInfo.getUName());
					jsonObject.put("Height",userInfo. getHeight());
					jsonObject.put("Weight", chosen_weight);
					if (!UtilTools.isBlankString(userInfo.getSex_Name())) {
						if ("男".equals(userInfo.getSex_Name())) {
							jsonObject.put("Sex_DictID", "20");
						}else{
							jsonObject.put("Sex_DictID", "21");
						}
					}
					jsonObject.put("DOB", userInfo.getDOB());
					Map jsonO = new HashMap<Object, Object>();
					jsonO.put("user", jsonObject);
					jsonO.put("actioncode", "change_userinformation");	
					SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
					String   date   =   sDateFormat.format(new   java.util.Date());  
					jsonO.put("actionstart",date);
					jsonO.put("sessionID", application.user.getSessionID());
					String json = gs.toJson(jsonO);
					// Code 7 sends the reply to the weight branch, which applies chosen_weight on
					// success.
					UtilTools.post(context, url_sex, json, mHandler, 7);
				}
			}
		},2, current_weight, width, height,"体重");
		Window window = birthDiolog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);
		birthDiolog.setCancelable(true);
		birthDiolog.show();
		
		
		
	}
	/**
	 * Pending weight for handler case 7.
	 */
	private String chosen_weight;
}
