/*
 * Picks an EGL config for an OpenGL ES 2.0 surface with at least 5-6-5 colour bits. chooseConfig
 * first asks EGL how many configs match configSpec, then fetches that many and hands them to
 * chooseBestConfig. That method prefers the smallest non-zero stencil among configs whose red size
 * is not 8, falling back to the first match. The chosen config's stencil size is stored in
 * stencilSize.
 */
package com.bn.nook.reader.curlOGL;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class CurlConfigChooser implements GLSurfaceView.EGLConfigChooser {
	
	private static final String[] ATTRIBUTE_NAMES = new String[] {"R", "G", "B", "A", "D", "S", "ID", "CAVEAT"};

	private static final int[] ATTRIBUTE_IDS = new int[] {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE,
		EGL10.EGL_DEPTH_SIZE, EGL10.EGL_STENCIL_SIZE, EGL10.EGL_CONFIG_ID, EGL10.EGL_CONFIG_CAVEAT};
	
	private final int renderableTypeBits = EGL14.EGL_OPENGL_ES2_BIT;
	private final int[] configSpec = new int[] {	
			EGL10.EGL_RED_SIZE, 5,
			EGL10.EGL_GREEN_SIZE, 6,
			EGL10.EGL_BLUE_SIZE, 5,
			EGL10.EGL_ALPHA_SIZE, 0,
			EGL10.EGL_RENDERABLE_TYPE, renderableTypeBits,// OpenGL ES 2.0
			EGL10.EGL_NONE };
	
	private int stencilSize;

	private EGLConfig chooseBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		int[] config_value = new int[1];
		int i, smallestStencil, stencil;

		EGLConfig bestConfig=null;
		smallestStencil = Integer.MAX_VALUE;
		// Example: stencils 0, 8 and 4 on configs without 8-bit red select the third config, since
		// 0 is ignored and 4 beats 8.
		for (i = 0; i < configs.length; i++) {
			if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_RED_SIZE, config_value) && (config_value[0] == 8)){
				// 8-bit red configs are skipped
			} else {
				if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_STENCIL_SIZE, config_value)){
					stencil = config_value[0];

					if (stencil < smallestStencil && stencil != 0){
						// Select the config with smallest non zero stencil
						// size
						smallestStencil = stencil;
						bestConfig = configs[i];
					}
				} else throw new RuntimeException("eglGetConfigAttrib error: " + egl.eglGetError());
			}
		}
		
		// Could not find nice config, take the first one
		if (bestConfig == null){
			bestConfig = configs[0];
		}
		// The stencil is read again because config_value holds whatever the last loop iteration
		// fetched, not necessarily the chosen config's value.
		egl.eglGetConfigAttrib(display, bestConfig, EGL10.EGL_STENCIL_SIZE, config_value);
		stencilSize = config_value[0];
		
		return bestConfig;
	}
	
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		
		int[] num_config = new int[1];

		// Passing a null array only reports the match count, which sizes the array for the second
		// call.
		if (!egl.eglChooseConfig(display, configSpec, null,	0, num_config)) {
			throw new RuntimeException("eglChooseConfig failed");
		}

		int numConfigs = num_config[0];

		if (numConfigs <= 0) {
			throw new RuntimeException("No configs match configSpec");
		}

		EGLConfig[] configs = new EGLConfig[numConfigs];
		if (!egl.eglChooseConfig(display, configSpec, configs, numConfigs,
				num_config)) {
			throw new RuntimeException();
		}

		EGLConfig config = chooseBestConfig(egl, display, configs);

		return config;
	}
}
