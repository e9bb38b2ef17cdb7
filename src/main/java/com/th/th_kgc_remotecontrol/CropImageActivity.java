/*
 * Works as a screen that returns a result: onCreate crops the image named by the PATH extra and
 * shows it, OK writes the PNG and returns RESULT_OK, and Cancel returns RESULT_CANCELED. A missing
 * or unreadable image shows a toast and finishes before any button is wired.
 */
package com.th.th_kgc_remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/***
 * 
 * @描述：裁剪头像，取图片中间的正方形，确定后存为 touxiang.png，返回它所在的文件夹(PATH)
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

	/**
	 * 头像边长(像素)
	 */
	private static final int SIZE = 300;

	/**
	 * 裁剪后的头像
	 */
	private Bitmap cropBitmap;

	/**
	 * 头像存放的文件夹
	 */
	private String saveDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.crop_image);
		String path = getIntent().getStringExtra("PATH");
		cropBitmap = cropCenter(path);
		if (cropBitmap == null) {
			AbToastUtil.showToast(this, "图片读取失败");
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image)).setImageBitmap(cropBitmap);
		findViewById(R.id.okBtn).setOnClickListener(this);
		findViewById(R.id.cancelBtn).setOnClickListener(this);
		// 存到应用的图片文件夹，没有存储卡时存到原图所在的文件夹
		saveDir = AbFileUtil.getImageDownFullDir();
		if (AbStrUtil.isEmpty(saveDir)) {
			saveDir = new File(path).getParent();
		}
	}

	/**
	 * 读取图片，取中间的正方形，缩放到头像大小
	 */
	private Bitmap cropCenter(String path) {
		if (AbStrUtil.isEmpty(path)) {
			return null;
		}
		// 先读尺寸，大图按2的倍数缩小后再读
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// The bounds-only decode reads the size without loading pixels; an unreadable file leaves
		// non-positive sizes and returns null.
		int side = Math.min(opts.outWidth, opts.outHeight);
		if (side <= 0) {
			return null;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Doubles the sample size while half the short side still reaches 300: a 2000-pixel side
		// stops at 4, since 2000/8 is 250, and decodes to about 500.
		while (side / (opts.inSampleSize * 2) >= SIZE) {
			opts.inSampleSize *= 2;
		}
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			return null;
		}
		side = Math.min(src.getWidth(), src.getHeight());
		// Centers the square: a 500x800 bitmap gives side 500 at offset (0,150).
		Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2,
				(src.getHeight() - side) / 2, side, side);
		return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			try {
				// cropBitmap and saveDir are always set once the buttons exist, because onCreate
				// returns before wiring them when cropping fails.
				FileOutputStream out = new FileOutputStream(new File(saveDir, "touxiang.png"));
				cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				AbToastUtil.showToast(this, "头像保存失败");
				return;
			}
			Intent intent = new Intent();
			// Returns the folder with a trailing slash, so the caller appends the file name.
			intent.putExtra("PATH", saveDir + "/");
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.cancelBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
	}
}
