/*
 * Tests QRCodeCamera through the activity. Opening starts a portrait preview with a chosen size
 * and shows the scanner views. A focused frame holding a QR code sends code 0 and the text to the
 * script, then releases the camera and hides the views. A frame with no code leaves the scanner
 * open until the close button or staticClose. The second test checks how the preview size is
 * chosen from the supported list.
 */
package org.cocos2dx.javascript;

import static org.cocos2dx.javascript.UnisonActivityTest.idle;
import static org.cocos2dx.javascript.UnisonActivityTest.scripts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.hardware.Camera;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
	/**
	 * The scanner instance built during the activity's setup.
	 */
	private final QRCodeCamera qr = Robolectric.buildActivity(UnisonActivity.class).setup().get()._qrcodeCamera;

	/** A preview frame's luminance bytes: white, with the QR code of text when it is given. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// One luminance byte per pixel in row-major order: 0 for a dark module, 255 for white.
		byte[] frame = new byte[width * height];
		// With null text the matrix is all clear, giving a blank frame. QRCodeWriter scales the
		// code to the full width and height.
		BitMatrix code = text == null ? new BitMatrix(width, height) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				frame[y * width + x] = code.get(x, y) ? 0 : (byte)255;
			}
		}
		return frame;
	}

	/** The camera's supported preview sizes, as width, height pairs. */
	private static void supportSizes(int... sizes) {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		// The list is cleared before the given sizes are added. The scanner's camera, opened
		// later, sees the new list.
		shadowOf(parameters).initSupportedPreviewSizes();
		for (int i = 0; i < sizes.length; i += 2) {
			shadowOf(parameters).addSupportedPreviewSize(sizes[i], sizes[i + 1]);
		}
		camera.release();
	}

	private ShadowCamera open() {
		QRCodeCamera.staticOpen();
		idle();
		return shadowOf(qr._camera);
	}

	@Test
	public void aFocusedFrameWithACodeGoesToTheGameAndClosesTheScanner() throws Exception {
		ShadowCamera camera = open();
		// Orientation 90 is portrait, and _previewSize keeps the camera's 640 x 480 with its axes
		// swapped.
		assertEquals(90, camera.getDisplayOrientation());
		assertEquals(new Point(480, 640), qr._previewSize);
		assertEquals(View.VISIBLE, qr._surfaceView.getVisibility());
		assertEquals(View.VISIBLE, qr._layout.getVisibility());
		// Autofocus is requested off the test thread, so the test waits up to 50 tries of 100 ms
		// before answering it.
		for (int i = 0; i < 50 && !camera.hasRequestedAutoFocus(); i++) {
			Thread.sleep(100);
		}
		camera.invokeAutoFocusCallback(true, qr._camera);
		// The frame is 640 wide and 480 high, the camera's own orientation.
		camera.invokePreviewCallback(frame("https://localhost/qr?id=1", 640, 480));
		idle();
		assertEquals(List.of("onQRCodeCallback(0, \"https://localhost/qr?id=1\")"), scripts());
		assertTrue(camera.isReleased());
		assertEquals(View.GONE, qr._surfaceView.getVisibility());
		assertEquals(View.GONE, qr._layout.getVisibility());
	}

	@Test
	public void thePreviewSizeFollowsItsRulesAndTheScannerCloses() throws Exception {
		// 320 x 240 is below the pixel bounds; the exact screen match (320 x 470) wins over a
		// larger size of the same ratio
		supportSizes(320, 240, 940, 640, 470, 320);
		ShadowCamera camera = open();
		assertEquals(new Point(320, 470), qr._previewSize);
		// After focus, a blank frame decodes nothing and the camera stays open.
		qr.onAutoFocus(true, qr._camera);
		camera.invokePreviewCallback(frame(null, 470, 320));
		assertFalse(camera.isReleased());
		qr._closeBtn.performClick();
		assertTrue(camera.isReleased());
		assertEquals(View.GONE, qr._surfaceView.getVisibility());

		// the closest ratio wins, ties go to the larger size
		supportSizes(640, 480, 800, 480, 800, 600);
		camera = open();
		// 800 x 600 wins the tie with 800 x 480, stored with its axes swapped as 600 x 800.
		assertEquals(new Point(600, 800), qr._previewSize);
		QRCodeCamera.staticClose();
		idle();
		assertTrue(camera.isReleased());

		// none fits: the camera keeps its own size
		supportSizes(320, 240, 2000, 1500);
		camera = open();
		// When no supported size fits, the camera keeps 640 x 480 and previews anyway.
		qr.surfaceChanged(qr._surfaceView.getHolder(), 0, 320, 470);
		Camera.Size size = qr._camera.getParameters().getPreviewSize();
		assertEquals(640, size.width);
		assertEquals(480, size.height);
		assertTrue(camera.isPreviewing());
		// Closing by the button or by staticClose sends nothing to the script, and neither does a
		// blank frame.
		assertEquals(List.of(), scripts());
	}
}
