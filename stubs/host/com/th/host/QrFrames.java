/*
 * Host side (Robolectric): the phone's camera pointed at the QR code on the chair. Robolectric's camera
 * sends no preview frames by itself; this one hands the open camera of a scanning screen one NV21 frame
 * of its preview size showing a QR code of the given text (grey Y plane, then a neutral colour plane).
 */
package com.th.host;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class QrFrames {
	/** Shows text as a QR code to the camera the screen holds in its field "camera". */
	public static void show(Activity screen, String text) throws WriterException {
		Camera camera = ReflectionHelpers.getField(screen, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				frame[y * w + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		// The frame arrives even if preview was never started, whereas a real camera calls back
		// only after startPreview().
		shadowOf(camera).invokePreviewCallback(frame);
	}
}
