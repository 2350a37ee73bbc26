package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

/**
 * Stand-in for the cocos2d-x engine's GL view (no renderer here): queueEvent runs the event on the
 * main looper in place of the GL thread.
 */
public class Cocos2dxGLSurfaceView extends SurfaceView {
	private static Cocos2dxGLSurfaceView sInstance = null;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	public void queueEvent(Runnable event) {
		// This posts to the main looper, where cocos2d-x queues the event on the GL thread.
		new Handler(Looper.getMainLooper()).post(event);
	}
}
