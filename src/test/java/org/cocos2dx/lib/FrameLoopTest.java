/*
 * Checks the frame loop that steps Cocos2dxRenderer: about 30 steps a second while resumed, none
 * after pause, and exact counts for an FpsController run by hand. Time passes only as the main
 * looper's clock is advanced.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.UnisonActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FrameLoopTest {
	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void theRendererStepsWhileTheActivityIsResumed() {
		ActivityController<UnisonActivity> controller = Robolectric.buildActivity(UnisonActivity.class).setup();
		Cocos2dxRenderer renderer = controller.get().mRenderer;
		int before = renderer.mFrames;
		// At 30 fps a frame is about 33 ms, so one second holds about 30 steps; the range allows
		// for where the ticks fall.
		idleFor(1000);
		int resumed = renderer.mFrames - before;
		assertTrue("steps " + resumed, resumed >= 28 && resumed <= 32);
		controller.pause();
		// The short idle lets anything already posted settle before the count is sampled.
		idleFor(50);
		int paused = renderer.mFrames;
		idleFor(1000);
		assertEquals(paused, renderer.mFrames);
	}

	@Test
	public void stepsAtItsFrameBudgetUntilStopped() {
		Cocos2dxRenderer renderer = new Cocos2dxRenderer();
		FpsController fps = new FpsController(new Cocos2dxGLSurfaceView(RuntimeEnvironment.getApplication()), renderer, 10);
		fps.start();
		// At 10 fps the budget is 100 ms, and 450 ms is expected to give exactly 5 steps.
		idleFor(450);
		assertEquals(5, renderer.mFrames);
		fps.stop();
		idleFor(1000);
		assertEquals(5, renderer.mFrames);
	}
}
