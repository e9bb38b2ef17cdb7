/*
 * Lets the user take or pick an avatar image, sends it through CropImageActivity and returns the
 * cropped file's path as "PATH" with RESULT_OK. Three request codes chain through
 * onActivityResult: the camera and gallery results each start the crop, and the crop result
 * finishes this screen. doTakePhoto creates mCurrentPhotoFile, which the camera result reads after
 * the camera returns.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewUtil;

import java.io.File;

/***
 * 
 * @描述：拍照上传头像
 */
public class Th_galleryActivity extends Activity implements View.OnClickListener {

	/**
	 * 1 表示相机拍照上传返回码
	 */
	private static final int CAMERA_WITH_DATA = 1;

	/**
	 * 2 表示从相册选择上传返回码
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 2;

	/***
	 * 裁剪后返回码
	 */
	private static final int CAMERA_CROP_DATA = 3;

	// 照相
	private Button camButton;
	// 相册
	private Button albumButton;
	// 取消
	private Button cancelButton;

	/**
	 * 照照片暂时存放的文件夹
	 */
	private File PHOTO_DIR = null;
	/**
	 * 当前照片的名字
	 */
	private String mFileName;

	/**
	 * 当前照片的文件
	 */
	private File mCurrentPhotoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, since window features can't be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.choose_avatar);
		Th_Application.getInstance().addActivity(this);
		LinearLayout chooseAvatar = (LinearLayout) this
				.findViewById(R.id.choose_avatar);
		AbViewUtil.scaleContentView(chooseAvatar);
		// init runs before the saved photo file is restored.
		init();
		// The camera's file, when the system recreated this screen while the camera was open.
		if (savedInstanceState != null) {
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("PHOTO");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("PHOTO", mCurrentPhotoFile);
	}

	/***
	 * 初始化资源文件
	 */
	public void init() {
		// 如果存在SD卡
		String photo_dir = AbFileUtil.getImageDownFullDir();
		// With no directory, PHOTO_DIR stays null and only a toast is shown; the buttons are still
		// wired.
		if (!AbStrUtil.isEmpty(photo_dir)) {
			PHOTO_DIR = new File(photo_dir);
		} else {
			AbToastUtil.showToast(Th_galleryActivity.this, "存储卡不存在");
		}

		albumButton = (Button) this.findViewById(R.id.choose_album);
		albumButton.setOnClickListener(this);
		camButton = (Button) this.findViewById(R.id.choose_cam);
		camButton.setOnClickListener(this);
		cancelButton = (Button) this.findViewById(R.id.choose_cancel);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 从相册选取上传
		case R.id.choose_album:
			AbDialogUtil.removeDialog(v.getContext());
			try {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				// Restricts the picker to images; with no app to handle it, the catch shows a
				// toast.
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException e) {
				AbToastUtil.showToast(Th_galleryActivity.this, "没有找到照片");
			}
			break;
		// 拍照上传
		case R.id.choose_cam:
			AbDialogUtil.removeDialog(v.getContext());
			doPickPhotoAction();
			break;
		case R.id.choose_cancel:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent mIntent) {
		// A cancelled or failed step at any stage is ignored and this screen stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		// mCurrentPhotoFile is set by doTakePhoto, and kept when the activity is recreated while
		// the camera is open.
		case CAMERA_WITH_DATA:

			Log.d("i", "将要进行裁剪的图片的路径是 = " + mCurrentPhotoFile.getPath());
			// 照相后的Intent不会传递bitmap,所以在这里从文件中取出
			String currentFilePath2 = mCurrentPhotoFile.getPath();
			Intent intent2 = new Intent(this, CropImageActivity.class);
			intent2.putExtra("PATH", currentFilePath2);
			// The crop result comes back under CAMERA_CROP_DATA.
			startActivityForResult(intent2, CAMERA_CROP_DATA);

			break;
		case PHOTO_PICKED_WITH_DATA:
			/**
			 * 相册中选择后的返回Intent
			 * mIntent.getData()为content://media/external/images/media
			 * /103.但是我们不知道他在sd中的具体位置,我们需要用该Uri获取他的路径
			 */
			Uri uri = mIntent.getData();
			// A URI with no authority or no DATA value gives a null path and the toast below.
			String currentFilePath = getPath(uri);

			if (!AbStrUtil.isEmpty(currentFilePath)) {
				Intent intent1 = new Intent(this, CropImageActivity.class);
				intent1.putExtra("PATH", currentFilePath);
				startActivityForResult(intent1, CAMERA_CROP_DATA);
			} else {
				AbToastUtil.showToast(Th_galleryActivity.this, "未在存储卡中找到这个文件");
			}
			break;
		// Only the crop step sets RESULT_OK with PATH and hands it back to the caller.
		case CAMERA_CROP_DATA:
			// The cropped image's path as returned by CropImageActivity, passed through unchanged.
			String path = mIntent.getStringExtra("PATH");
			Log.d("i", "裁剪后得到的图片的路径是 = " + path);

			Intent intent = new Intent();
			intent.putExtra("PATH", path);
			this.setResult(RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;

		}
	}

	/**
	 * 
	 * 描述：根据Uri获取路径.
	 */
	public String getPath(Uri uri) {
		String path = null;
		// A URI with no authority, such as a file URI, skips the query and returns null.
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { MediaStore.Images.Media.DATA };
			// managedQuery leaves the cursor's lifecycle to the activity, so it is not closed
			// here.
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			// No DATA column, an empty cursor or a row with no DATA value yields null.
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	/***
	 * 使用系统照相程序拍照
	 */
	private void doPickPhotoAction() {
		// 检测是否有存储卡
		String status = Environment.getExternalStorageState();
		// Only a mounted, writable state counts; any other state shows a toast and no camera
		// starts.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			doTakePhoto();
		} else {
			AbToastUtil.showToast(Th_galleryActivity.this, "没有可用的存储卡");
		}

	}

	/**
	 * 拍照获取图片
	 * 
	 */
	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			mFileName = "touxiang.jpg";
			mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);

			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE,
					null);
			// The camera writes the full image to this file.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);

		} catch (Exception e) {
			// Any failure while building or starting the camera Intent shows this toast.
			AbToastUtil.showToast(Th_galleryActivity.this, "未找到系统相机程序");
		}
	}

}
