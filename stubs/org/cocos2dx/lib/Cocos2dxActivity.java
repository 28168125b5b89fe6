/*
 * Stand-in for the cocos2d-x engine's activity (the engine cannot be had here). It lays out
 * mFrameLayout with the GL view that onCreateView() gives, loads the native stand-in library as the
 * engine loads the game's, runs GL-thread work on the main looper and steps the renderer with the
 * frame loop (FpsController, 30 fps) while the activity is resumed. It draws nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public abstract class Cocos2dxActivity extends Activity {
	protected FrameLayout mFrameLayout = null;
	protected Cocos2dxGLSurfaceView mGLSurfaceView = null;
	protected Cocos2dxRenderer mRenderer = null;
	protected FpsController mFpsController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.loadLibrary("cocos2djs");
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
		mGLSurfaceView = onCreateView();
		mFrameLayout.addView(mGLSurfaceView);
		mRenderer = new Cocos2dxRenderer();
		mFpsController = new FpsController(mGLSurfaceView, mRenderer, 30);
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onResume() {
		super.onResume();
		mFpsController.start();
	}

	@Override
	protected void onPause() {
		mFpsController.stop();
		super.onPause();
	}

	public void runOnGLThread(Runnable runnable) {
		mGLSurfaceView.queueEvent(runnable);
	}
}
