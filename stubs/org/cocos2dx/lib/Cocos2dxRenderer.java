/*
 * Stand-in for the cocos2d-x engine's renderer: each step of the game counts a frame and draws
 * nothing.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
	protected int mFrames = 0;

	public void cocos2dxStep(int overTimeMillis) {
		mFrames++;
	}
}
