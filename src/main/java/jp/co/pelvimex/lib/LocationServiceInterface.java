package jp.co.pelvimex.lib;

/**
 * Implemented by the host activity: runs the location callbacks on the game's GL thread.
 */
public interface LocationServiceInterface {
	public void runGLThreadFromLocationService(Runnable r);
}
