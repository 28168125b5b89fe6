/*
 * Stand-in for the cocos2d-x engine's GL view: no GL thread runs here, so the main looper stands
 * for it and queued events run there.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private final Handler mGLThread = new Handler(Looper.getMainLooper());

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}

	@Override
	public void queueEvent(Runnable r) {
		mGLThread.post(r);
	}
}
