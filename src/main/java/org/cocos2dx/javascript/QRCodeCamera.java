/*
 * Shows a full-screen camera preview with a framed overlay and decodes QR codes from it with
 * ZXing, reporting the first decoded text to native code. staticOpen and staticClose post messages
 * to a Handler bound to the thread that built the object, and the Handler runs open or close on
 * that thread. open takes the camera, picks a preview size and shows the views. Showing the
 * SurfaceView creates its surface, and the surface callbacks attach the camera and start the
 * preview. A Timer then asks for autofocus every two seconds, each successful focus grabs one
 * frame, and a successful decode stops the timer, posts the text to the GL thread and closes.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QRCodeCamera implements SurfaceHolder.Callback, Camera.AutoFocusCallback, Camera.PreviewCallback, View.OnClickListener {
	
	/**
	 * Message codes sent by staticOpen and staticClose and handled by the Handler from
	 * createMessageHandler.
	 */
	public static final int		CALLFUNC_OPEN	= 0;
	public static final int		CALLFUNC_CLOSE	= 1;

	/**
	 * Preview sizes whose pixel count falls outside this range are skipped.
	 */
	private static final int	MIN_PREVIEW_PIXELS	= 150400;
	/**
	 * The upper bound is 921600 pixels, and both bounds are inclusive, so a 720x1280 size passes.
	 */
	private static final int	MAX_PREVIEW_PIXELS	= 1280 * 720;
	
	/**
	 * Static so the static entry points can reach them; each new instance overwrites both, and
	 * staticOpen or staticClose before any construction finds _messageHandler null.
	 */
	protected static Activity	_activity			= null;
	protected static Handler	_messageHandler		= null;
	
	FrameLayout				_frameLayout		= null;
	SurfaceView				_surfaceView		= null;
	View					_view				= null;
	RelativeLayout			_layout				= null;
	Camera					_camera				= null;
	/**
	 * Chosen size in portrait terms: x is the on-screen width, which is the camera's height, and y
	 * is the on-screen height; setPreviewSize sets it before the surface callbacks and
	 * onPreviewFrame read it.
	 */
	Point					_previewSize		= null;
	/**
	 * Preview size divided by screen size on each axis, 1.0 on an exact match; written by
	 * setPreviewSize.
	 */
	float					_previewWidthRatio	= 0.0f;
	float					_previewHeightRatio	= 0.0f;
	/**
	 * Set to this object by the constructor and cleared by release; timer ticks pass it to
	 * autoFocus.
	 */
	Camera.AutoFocusCallback _autoFocusCallback	= null;
	/**
	 * A cancelled Timer cannot be scheduled again, so open creates a new one each time.
	 */
	Timer					_mainTimer;
	MainTimerTask			_mainTimerTask;
	Button					_closeBtn			= null;
	/**
	 * Used to run the decode result callback on the GL thread.
	 */
	RunGLThreadInterface	_runGLThreadInterface = null;
	
	/**
	 * Only stores references and builds the handler; initialize must be called next to build the
	 * views that open and close show and hide.
	 */
	public QRCodeCamera( UnisonActivity activity, FrameLayout frameLayout, RunGLThreadInterface runGLThreadInterface )
	{
		_activity				= activity;
		_frameLayout			= frameLayout;
		_runGLThreadInterface	= runGLThreadInterface;
		
		createMessageHandler();
		_autoFocusCallback		= this;
	}
	
	/**
	 * Drops the references, releases the camera if it is open and stops the autofocus timer.
	 * Messages still queued are dropped. The views added by initialize() stay in their parents.
	 */
	public synchronized void release()
	{
		_messageHandler.removeCallbacksAndMessages(null);
		if (_mainTimer != null)
		{
			_mainTimer.cancel();
		}
		_activity			= null;
		_frameLayout		= null;
		_runGLThreadInterface	= null;
		_autoFocusCallback	= null;
		if (_camera != null)
		{
			_camera.release();
			_camera			= null;
		}
	}
	
	///////////////////////////////
	///// メッセージハンドラ　////
	///////////////////////////////
	protected void createMessageHandler()
	{
		// The no-argument Handler binds to the looper of the calling thread, normally the UI
		// thread, so open and close run there; unknown codes are ignored.
		_messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
				case CALLFUNC_OPEN:
					open();
					break;
					
				case CALLFUNC_CLOSE:
					close();
					break;
				}
			}
		};
	}
	
	///////////////////////////
	///// サーフェース　　////
	///////////////////////////
	public void initialize()
	{
		// Builds the hidden preview UI: a SurfaceView added to the activity's content and an
		// overlay RelativeLayout added to the frame layout.
		_surfaceView		= new SurfaceView(_activity);
		SurfaceHolder holder = _surfaceView.getHolder();
		// This object receives the surface created, changed and destroyed events that drive the
		// camera preview.
		holder.addCallback(this);
		
		// Places the preview surface above other media surfaces in the window, such as the GL
		// view, so the preview can be seen.
		_surfaceView.setZOrderMediaOverlay(true);
		ViewGroup.LayoutParams viewLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_activity.addContentView(_surfaceView, viewLayout);
		
		_layout = new RelativeLayout(_activity);
		_frameLayout.addView(_layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Raises the frame layout that holds the overlay above the SurfaceView just added to the
		// content view.
		_frameLayout.bringToFront();
		
		DisplayMetrics metrics	= _activity.getApplicationContext().getResources().getDisplayMetrics();
		// Sizes are designed for a 360-unit-wide screen. Adding 0.5f rounds to the nearest pixel.
		float scale				= metrics.widthPixels / 360.0f;
		
		// Example: a 1080-pixel-wide screen gives scale 3.0, so the stroke is (int)15.5 = 15 px,
		// the radius 6 px, the frame below 780x1020 px and the footer 120 px high.
		GradientDrawable gd = new GradientDrawable();
		gd.setStroke( (int)(5 * scale + 0.5f), Color.parseColor("#eedcffdc") );
		gd.setCornerRadius( (int)(2 * scale + 0.5f) );
		gd.setColor(Color.TRANSPARENT);
		_view = new View(_activity);
		// setBackground exists only from Jelly Bean on; older versions use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			_view.setBackgroundDrawable(gd);
		}
		else
		{
			_view.setBackground(gd);
		}
		// Scan frame of 260x340 design units, centred in the overlay.
		RelativeLayout.LayoutParams lparam	= new RelativeLayout.LayoutParams( (int)(260 * scale + 0.5f), (int)(340 * scale + 0.5f) );
		lparam.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
		lparam.addRule( RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE );
		_layout.addView( _view, lparam );
		
		// Both stay hidden until open; while the SurfaceView is GONE its surface does not exist,
		// so no surface callbacks fire yet.
		_surfaceView.setVisibility(View.GONE);
		_layout.setVisibility(View.GONE);
		
		RelativeLayout header = new RelativeLayout(_activity);
		header.setBackgroundColor(Color.parseColor("#88000000"));
		_layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		_closeBtn			= new Button(_activity);
		_closeBtn.setText("\u623b\u308b");
		// Clicks reach onClick, which closes the reader.
		_closeBtn.setOnClickListener(this);

		lparam	= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparam.addRule( RelativeLayout.LEFT_OF, 1 );
		lparam.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
		header.addView(_closeBtn, lparam);
		
		TextView textview = new TextView(_activity);
		textview.setText("QR\u30b3\u30fc\u30c9\u30ea\u30fc\u30c0\u30fc");
		textview.setTextSize(20.0f);
		lparam	= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparam.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
		lparam.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
		header.addView(textview, lparam);

		RelativeLayout footer = new RelativeLayout(_activity);
		footer.setBackgroundColor(Color.parseColor("#88000000"));
		// Footer bar 40 design units high, pinned to the bottom of the overlay.
		lparam	= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(40 * scale + 0.5f) );
		lparam.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
		lparam.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
		_layout.addView(footer, lparam );
		
		textview = new TextView(_activity);
		textview.setText("QR\u30b3\u30fc\u30c9\u3092\u753b\u9762\u306b\u5408\u308f\u305b\u308c\u3070\u8a8d\u8b58\u3057\u307e\u3059\u3002");
		textview.setTextSize(16.0f);
		lparam	= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lparam.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
		lparam.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
		footer.addView(textview, lparam);
	}
	
	/**
	 * Does nothing while a camera is already held, so repeated open messages have no effect.
	 */
	public void open()
	{
		if (_camera == null)
		{
			_camera		= Camera.open();
			// Rotates only the on-screen preview for a portrait screen; the bytes given to
			// onPreviewFrame stay in the camera's landscape layout.
			_camera.setDisplayOrientation(90);
			
			// Must come before the views are shown: showing the SurfaceView creates its surface,
			// and surfaceChanged reads _previewSize.
			setPreviewSize();
			
			_surfaceView.setVisibility(View.VISIBLE);
			_layout.setVisibility(View.VISIBLE);
			
			// Periodic autofocus; a successful focus triggers a one-shot preview frame
			_mainTimer		= new Timer();
			_mainTimerTask	= new MainTimerTask();
			// First tick after 1 s, then one every 2 s.
			_mainTimer.schedule(_mainTimerTask, 1000, 2000);
		}
	}
	/**
	 * Releasing the camera and setting it to null makes any later timer tick skip autofocus. Ticks
	 * hold the same lock, so none uses the camera while it is released.
	 */
	public synchronized void close()
	{
		if (_camera != null)
		{
			_camera.release();
			_camera	= null;
		}
		// Cancelling stops further ticks; the next open builds a fresh Timer.
		_mainTimer.cancel();
		// The camera is already null here, so the surfaceDestroyed this triggers skips
		// stopPreview.
		_surfaceView.setVisibility(View.GONE);
		_layout.setVisibility(View.GONE);
	}
	
	// ボタンクリック
	@Override
	public void onClick(View view) {
		// Only the close button is registered with this listener.
		if (view == _closeBtn)
		{
			close();
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try
		{
			// Attaches the camera to the new surface; skipped when no camera is held.
			if (_camera != null)
			{
				_camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			Log.e( "Unison", "IOException caused by setPreviewDisplay()", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (_camera != null)
		{
			Camera.Parameters parameters	= _camera.getParameters();
			// Camera sizes are landscape, so the size stored in portrait is passed back swapped, y
			// as width and x as height; the preview starts only after the size is applied.
			parameters.setPreviewSize(_previewSize.y, _previewSize.x);
			_camera.setParameters( parameters );
			_camera.startPreview();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (_camera != null)
		{
			_camera.stopPreview();
		}
	}

	/**
	 * Chooses a preview size for the portrait screen. An exact screen match wins at once.
	 * Otherwise it takes the size whose aspect ratio is nearest the screen's, or the camera's
	 * current size when no supported size fits the pixel bounds.
	 */
	private void setPreviewSize()
	{
		Camera.Parameters parameters	= _camera.getParameters();
		List< Camera.Size > rawPreviewSizes	= parameters.getSupportedPreviewSizes();
		// Copied so that sorting leaves the list held by Parameters untouched.
		List< Camera.Size > supportPreviewSizes	= new ArrayList< Camera.Size >(rawPreviewSizes);
		
		// Largest pixel count first; bestSize changes only on a strictly smaller difference, so
		// among equally close ratios the largest size is kept.
		Collections.sort(supportPreviewSizes, new Comparator< Camera.Size >() {
			@Override
			public int compare(Camera.Size lSize, Camera.Size rSize) {
				int lPixels	= lSize.width * lSize.height;
				int rPixels	= rSize.width * rSize.height;
				
				if (rPixels < lPixels)
				{
					return -1;
				}
				else if (rPixels > lPixels)
				{
					return 1;
				}
				return 0;
			}
		});
		
		WindowManager manager	= (WindowManager)_activity.getSystemService(Context.WINDOW_SERVICE);
		Display display			= manager.getDefaultDisplay();
		int screenWidth		= display.getWidth();
		int screenHeight	= display.getHeight();
		
		// Example: a 1080x1920 screen gives 0.5625.
		float screenAspectRatio	= (float)screenWidth / screenHeight;
		
		// Preview size
		Point	bestSize	= null;
		float	diff		= Float.POSITIVE_INFINITY;
		
		for (Camera.Size supportPreviewSize : supportPreviewSizes)
		{
			// Swapped because the display is rotated by 90 degrees
			int supportWidth	= supportPreviewSize.height;
			int supportHeight	= supportPreviewSize.width;
			
			int pixels			= supportWidth * supportHeight;
			// Both bounds are inclusive: 720x1280, which is 921600 pixels, is kept.
			if (pixels < MIN_PREVIEW_PIXELS || pixels > MAX_PREVIEW_PIXELS)
			{
				continue;
			}
			
			// An exact match ends the search with both ratios at 1.0.
			if (supportWidth == screenWidth && supportHeight == screenHeight)
			{
				_previewSize			= new Point(supportWidth, supportHeight);
				_previewWidthRatio		= 1.0f;
				_previewHeightRatio		= 1.0f;
				return;
			}
			else
			{
				// Example on a 1080x1920 screen: camera 1280x720 becomes 720x1280 with ratio
				// 0.5625 and diff 0, so it is chosen; a later 640x360 also has diff 0, is not
				// strictly smaller, and 720x1280 stays.
				float newDiff	= Math.abs(((float)supportWidth / supportHeight) - screenAspectRatio);
				if (newDiff < diff)
				{
					bestSize	= new Point(supportWidth, supportHeight);
					diff		= newDiff;
				}
			}
		}
		
		if (bestSize == null)
		{
			Camera.Size defaultSize	= parameters.getPreviewSize();
			// Stored in portrait like the supported sizes above
			bestSize				= new Point(defaultSize.height, defaultSize.width);
		}
		
		_previewSize			= bestSize;
		// Example: 720x1280 on a 1080x1920 screen gives about 0.667 for both ratios.
		_previewWidthRatio		= (float)_previewSize.x / screenWidth;
		_previewHeightRatio		= (float)_previewSize.y / screenHeight;
	}
	
	/**
	 * Runs after each autofocus request from the timer; only a successful focus asks for a frame,
	 * and the one-shot callback delivers just one frame to onPreviewFrame.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success)
		{
			_camera.setOneShotPreviewCallback(this);
		}
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The frame is landscape, so its width is _previewSize.y and its height _previewSize.x;
		// the crop covers the whole frame, is not mirrored, and reads only the leading luminance
		// plane of the YUV data.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, _previewSize.y, _previewSize.x, 0, 0, _previewSize.y, _previewSize.x, false);
		if (source != null)
		{
			BinaryBitmap bitmap	= new BinaryBitmap(new HybridBinarizer(source));
			// A new reader for each frame; decode tries its default formats and throws a
			// ReaderException subclass when nothing is found.
			MultiFormatReader multiFormatReader = new MultiFormatReader();
			try
			{
				// When no code is found the catch below does nothing, and the next successful
				// focus tries a new frame.
				Result rawResult = multiFormatReader.decode(bitmap);
				// Stops further autofocus before reporting, so no later frame is decoded.
				_mainTimer.cancel();
				// The native callback runs on the GL thread with status 0 and the decoded text,
				// which the runnable captures.
				_runGLThreadInterface.runGLThread(new Runnable() {
					@Override
					public void run()
					{
						onQRCodeCallback( 0, rawResult.getText() );
					}
				});
				// close is synchronized on this object, so it waits for any timer tick that is
				// running.
				close();
			}
			catch (ReaderException e)
			{
				// 失敗
			}
		}
	}
	
	/**
	 * Callable from any thread; the Handler runs open on its own thread, where the views can be
	 * changed.
	 */
	static public void staticOpen()
	{
		Message msg	= new Message();
		msg.what	= CALLFUNC_OPEN;
		_messageHandler.sendMessage(msg);
	}
	static public void staticClose()
	{
		Message msg	= new Message();
		msg.what	= CALLFUNC_CLOSE;
		_messageHandler.sendMessage(msg);
	}
	/**
	 * Implemented in native code; receives the status and the decoded text.
	 */
	public static native void onQRCodeCallback( int status, String url );

	////////////////
	///// Timer ////
	////////////////
	public class MainTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// Runs on the Timer's own thread.
			synchronized (QRCodeCamera.this)
			{
				if (_camera != null)
				{
					// The result arrives at onAutoFocus, because _autoFocusCallback is this
					// object.
					_camera.autoFocus(_autoFocusCallback);
				}
			}
		}
	};
}
