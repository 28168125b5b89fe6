package jp.co.pelvimex.lib;

/**
 * Implemented by the host activity: runs work of the movie view on the game's GL thread.
 */
public interface FWMovieInterface {
	public void runGLThreadFromMovie(Runnable r);
}
