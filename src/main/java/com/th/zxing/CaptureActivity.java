/*
 * The camera is opened in onResume and released in onPause, while the preview surface comes and
 * goes through the SurfaceHolder callbacks. Preview starts in onResume or surfaceCreated,
 * whichever finds both the camera and the surface ready. Frames come one at a time through a
 * one-shot callback, which onPreviewFrame sets again only after a frame without a code. sendResult
 * ends the screen, and isSend lets exactly one result out, either decoded or "cancel".
 */
package com.th.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.ab.util.AbToastUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.th.th_kgc_remotecontrol.R;

import java.io.IOException;

/***
 * 
 * @描述：扫一扫，用相机读取按摩椅上的二维码(蓝牙地址)，
 *        以广播 th.com.FlickingAReceiver 的 result 送回，未扫到就关闭时 result 为 "cancel"
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;

	private SurfaceHolder surfaceHolder;

	/**
	 * 预览帧的宽高
	 */
	private int width, height;

	/**
	 * 已送回结果
	 */
	private boolean isSend = false;

	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		((SurfaceView) findViewById(R.id.surfaceview)).getHolder().addCallback(this);
		findViewById(R.id.sao_colse).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendResult("cancel");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();// 后置摄像头
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Camera.open returns null when there is no back camera, and a failed open also leaves
		// null; either way the scan is cancelled.
		if (camera == null) {
			AbToastUtil.showToast(this, "无法打开相机");
			sendResult("cancel");
			return;
		}
		// The preview size is read now because onPreviewFrame needs it to wrap each raw frame.
		Camera.Size size = camera.getParameters().getPreviewSize();
		width = size.width;
		height = size.height;
		camera.setDisplayOrientation(90);
		camera.setOneShotPreviewCallback(this);
		if (surfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}

	/**
	 * 每一帧(NV21)的亮度部分交给 zxing 识别，没识别出就等下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (isSend || camera == null) {
			return;
		}
		// In NV21 the first width*height bytes are the luminance plane, which is all the reader
		// uses; a shorter buffer is skipped.
		if (data != null && data.length >= width * height) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
					width, height, 0, 0, width, height, false);
			try {
				String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				sendResult(text);
				return;
			} catch (ReaderException e) {
				// 这一帧没有二维码
			} finally {
				// Resetting after every attempt keeps no reader state over to the next frame.
				reader.reset();
			}
		}
		// The next frame is asked for only after a miss; a decoded frame returns above, and no
		// further frames are asked for.
		camera.setOneShotPreviewCallback(this);
	}

	/**
	 * 送回扫描结果并关闭(只送一次)
	 */
	private void sendResult(String result) {
		if (isSend) {
			return;
		}
		isSend = true;
		Intent intent = new Intent("th.com.FlickingAReceiver");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("result", result);
		sendBroadcast(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendResult("cancel");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
