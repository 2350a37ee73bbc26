/*
 * The invitation callback and the activity given to the constructor are never kept, so no
 * invitation result is ever reported, and the lifecycle hooks only log.
 */
package com.ngames.game321sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the NGames SDK's Facebook share helper (no Facebook here): logs each call, and
 * shareFacebook answers onFailure.
 */
public class FBShareHelper {
	private static final String TAG = "FBShareHelper";
	private final ShareCallBack mShareCallBack;

	public interface ShareCallBack {
		void onSuccess();

		void onFailure();
	}

	public interface InvitationCallBack {
		void onSuccess();

		void onFailure();
	}

	public FBShareHelper(Activity activity, ShareCallBack shareCallBack, InvitationCallBack invitationCallBack) {
		mShareCallBack = shareCallBack;
		Log.i(TAG, "FBShareHelper " + activity.getClass().getSimpleName());
	}

	public void shareFacebook(Activity activity, String caption, String description, String link, String picture) {
		Log.i(TAG, "shareFacebook caption=" + caption + " description=" + description + " link=" + link + " picture=" + picture);
		mShareCallBack.onFailure();
	}

	public void onCreate() {
		Log.i(TAG, "onCreate");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
	}
}
