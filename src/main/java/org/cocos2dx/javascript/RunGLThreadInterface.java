package org.cocos2dx.javascript;

/**
 * Implemented by the host activity: runs a helper's work on the game's GL thread.
 */
public interface RunGLThreadInterface {
	public void runGLThread(Runnable r);
}
