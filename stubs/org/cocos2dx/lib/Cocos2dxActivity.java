package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not rebuilt): keeps the static
 * context and shows a Cocos2dxGLSurfaceView. The native game calls onExit when the player asks to
 * quit; here the Back key does.
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Unlike cocos2d-x, this sets up no GL renderer and loads no native library.
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	public static Context getContext() {
		return sContext;
	}

	public void onExit() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
