/*
 * Chooses an OpenGL ES 2 EGL config for a GLSurfaceView. chooseConfig first asks EGL only for the
 * number of configs that meet the requested sizes as minimums, then fetches exactly that many and
 * scans them in EGL's order for one whose red, green, blue and alpha sizes equal the request.
 * Depth and stencil are only ever minimums.
 */
package org.cocos2dx.javascript;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Takes the EGL config whose colour sizes match exactly, among those with at least the asked
 * sizes; else the first of those.
 */
public class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * Requested bit sizes, fixed by the constructor and read on every chooseConfig call.
	 */
	protected int _red, _green, _blue, _alpha, _depth, _stencil;

	public ConfigChooser(int red, int green, int blue, int alpha, int depth, int stencil) {
		_red = red;
		_green = green;
		_blue = blue;
		_alpha = alpha;
		_depth = depth;
		_stencil = stencil;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		// The renderable-type entry keeps only configs that can run ES 2. EGL_NONE ends the list.
		int[] attribs = {
			EGL10.EGL_RED_SIZE, _red,
			EGL10.EGL_GREEN_SIZE, _green,
			EGL10.EGL_BLUE_SIZE, _blue,
			EGL10.EGL_ALPHA_SIZE, _alpha,
			EGL10.EGL_DEPTH_SIZE, _depth,
			EGL10.EGL_STENCIL_SIZE, _stencil,
			EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
			EGL10.EGL_NONE
		};
		int[] count = new int[1];
		// A null array with size 0 makes EGL only count the matches into count[0]. The second call
		// then fills an array of exactly that length.
		egl.eglChooseConfig(display, attribs, null, 0, count);
		if (count[0] <= 0) {
			throw new IllegalArgumentException("No EGL config has the asked sizes");
		}
		EGLConfig[] configs = new EGLConfig[count[0]];
		egl.eglChooseConfig(display, attribs, configs, count[0], count);
		// With a request of 5,6,5,0 and matches listed as 8888 then 5650, the first fails the red
		// check and the second is returned.
		for (EGLConfig config : configs) {
			if (attrib(egl, display, config, EGL10.EGL_RED_SIZE) == _red
					&& attrib(egl, display, config, EGL10.EGL_GREEN_SIZE) == _green
					&& attrib(egl, display, config, EGL10.EGL_BLUE_SIZE) == _blue
					&& attrib(egl, display, config, EGL10.EGL_ALPHA_SIZE) == _alpha) {
				return config;
			}
		}
		// With no exact match the first config EGL lists wins, so a request of 4,4,4,0 gets 8888.
		return configs[0];
	}

	private int attrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		int[] value = new int[1];
		// A failed query reads as 0, which matches only a requested size of 0.
		return egl.eglGetConfigAttrib(display, config, attribute, value) ? value[0] : 0;
	}
}
