package com.ngames.game321sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the NGames SDK's account-binding screen (sign-in services are not rebuilt): an
 * empty screen that logs its start.
 */
public class SelectBindActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SelectBindActivity", "onCreate");
	}
}
