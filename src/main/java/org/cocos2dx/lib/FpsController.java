/*
 * Paces Cocos2d-x frames from a Handler: each message 0 queues one renderer step on the GL view's
 * thread, which times the step and posts the next message once the rest of the frame budget has
 * passed. stop only clears the flag, so the next message queues nothing and the chain ends.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

class FpsController extends Handler{
	protected Cocos2dxGLSurfaceView _glView		= null;
	protected Cocos2dxRenderer _renderer		= null;
	protected boolean _run 						= false;
	protected double _fps						= 30;

	protected long _overTime					= 0;
	protected long _oldTime;
	protected long _timeLength;

	public FpsController(Cocos2dxGLSurfaceView glView, Cocos2dxRenderer renderer, int fps) {
		_glView = glView;
		_renderer = renderer;
		_fps = fps;

		// This is the frame budget in nanoseconds.
		_timeLength = (long)Math.floor(TimeUnit.SECONDS.toNanos(1) / _fps);
	}

	public void start(){
		_run = true;
		_oldTime = System.nanoTime();
		sendMessageDelayed(obtainMessage(0), 0);
	}

	public void stop(){
		_run = false;
	}

	public void handleMessage(Message msg) {
		if( _run ){
			_glView.queueEvent(new Runnable() {
				@Override
				public void run() {
					// ナノ秒から計算
					long beginTime = System.nanoTime();
					// The last overrun is passed in whole milliseconds.
					_renderer.cocos2dxStep((int)(_overTime / 1E06));
					long endTime = System.nanoTime();
					// At 30 fps, a 40 ms step gives -6.67 ms, so _overTime becomes 6.67 ms and the
					// next frame starts at once, stepped with 6. A later 20 ms step then waits
					// 13.33 - 6.67 = 6.67 ms and clears that debt.
					long waitTime = _timeLength - (endTime - beginTime);
					if (waitTime < 0) {// 間に合ってない
						_overTime = -waitTime;
						waitTime = 0;
					} else {// 間に合っている
						
						// オーバーした時間を削る
						long nextOverTime = _overTime - waitTime;
						if (nextOverTime < 0) {
							nextOverTime = 0;
						}

						// 10ミリ秒以上にはしない
						if (10000000 < nextOverTime) {
							nextOverTime = 10000000;
						}
	
						// 待ち時間からオーバーした時間を引く
						waitTime -= _overTime;
						if (waitTime < 0) {
							waitTime = 0;
						}

						_overTime = nextOverTime;
					}

					// 前回の命令を削除
					removeMessages(0);
					// The nanosecond wait is cast to whole milliseconds, dropping the fraction.
					sendMessageDelayed(obtainMessage(0), (long)(waitTime * 0.000001));
				}
			});
		}
	}

}
