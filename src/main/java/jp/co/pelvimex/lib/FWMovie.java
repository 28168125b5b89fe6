package jp.co.pelvimex.lib;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * The movie view: sized to the display and hidden until a movie is shown. A movie that plays when
 * the activity pauses goes on when it resumes.
 */
public class FWMovie extends VideoView {
	protected FWMovieInterface _movieInterface;
	protected boolean _resumePlay = false;

	public FWMovie(Activity activity, FWMovieInterface movieInterface) {
		super(activity);
		_movieInterface = movieInterface;
	}

	public void initialize(Display display) {
		Point size = new Point();
		display.getSize(size);
		setLayoutParams(new FrameLayout.LayoutParams(size.x, size.y));
		setVisibility(View.GONE);
	}

	public void onPause() {
		_resumePlay = isPlaying();
		if (_resumePlay) {
			pause();
		}
	}

	public void onResume() {
		if (_resumePlay) {
			_resumePlay = false;
			start();
		}
	}

	public void release() {
		stopPlayback();
		_movieInterface = null;
	}
}
