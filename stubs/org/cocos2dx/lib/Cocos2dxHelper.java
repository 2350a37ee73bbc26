package org.cocos2dx.lib;

import android.os.Environment;

/**
 * Stand-in for the cocos2d-x engine's helper: the storage paths the game uses.
 */
public class Cocos2dxHelper {
	public static String getExternStorgePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getCocos2dxWritablePath() {
		return Cocos2dxActivity.getContext().getFilesDir().getAbsolutePath();
	}
}
