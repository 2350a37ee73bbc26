/*
 * Game activity that loads the native libraries, hands itself to the helper classes and forwards
 * lifecycle events to them. onCreate runs the base setup first, then initializeSdk, then the share
 * helper. The purchase database opened at startup is closed in onDestroy. Activity results,
 * resume, pause and saved state are passed on to the purchase and share helpers. onExit asks the
 * user before ending the process.
 */
package org.cocos2dx.PocketHeros;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.tool.AndroidClientTool;
import org.cocos2dx.tool.XgPushApi;
import org.cocos2dx.tool.testinapi;
import org.weldavel.herosummoners.R;
import org.obdevex.googleplay.googleplayapiwraper;
import org.obdevex.ngame.ngameapi;

public class PocketHeros extends Cocos2dxActivity{
	/**
	 * Runs once when the class is initialized, so all three libraries are loaded before onCreate
	 * runs.
	 */
	static
	{
		System.loadLibrary("fmodex");
		System.loadLibrary("gamecore"); 
		System.loadLibrary("game");
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);		
		initializeSdk();
		ngameapi.onInitShareHelper();
		ngameapi.shareOnCreate(savedInstanceState);
	}
	
	/**
	 * Each helper keeps this activity as its context. openPurchaseDb is called after setContext on
	 * the same class and is paired with closePurchaseDb in onDestroy.
	 */
	protected void initializeSdk(){
		AndroidClientTool.setActivity(this);	
		testinapi.setContext(this);
		googleplayapiwraper.setContext(this);
		googleplayapiwraper.openPurchaseDb();
		ngameapi.setContext(this);
		XgPushApi.setContext(this);
	}
	
	@Override
    public void onStart() {
		 super.onStart();
	}
	
	@Override
	protected void onResume(){
        super.onResume();		
		AppEventsLogger.activateApp(this, getString(R.string.app_id));
		ngameapi.shareOnResume();
    }

    @Override
    protected void onStop() {
		super.onStop();
    }
	
	@Override
	public void onExit() {
    	// The confirm button ends the whole process with System.exit(0), while cancel only
    	// dismisses the dialog and the game keeps running.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    	builder.setMessage(getContext().getString(com.cocos2dx.android.R.string.exitMsg));
    	builder.setTitle(getContext().getString(com.cocos2dx.android.R.string.exitTip));
    	builder.setPositiveButton(getContext().getString(com.cocos2dx.android.R.string.exitConfirm), 
    			new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
				System.exit(0);
    		}
		});
	    builder.setNegativeButton(getContext().getString(com.cocos2dx.android.R.string.exitCancel),
	    		new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		dialog.dismiss();
	    	}
		});
	    builder.create().show();
 	}
	
	@Override
    protected void onPause() {
		super.onPause();
        ngameapi.shareOnPause();
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		googleplayapiwraper.closePurchaseDb();
		
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// The purchase wrapper sees every result, whatever the request code, before the base class
		// and the share helper do.
		googleplayapiwraper.handleActivityResult(requestCode, responseCode, intent);
		super.onActivityResult(requestCode, responseCode, intent);
		ngameapi.shareOnActivityResult(requestCode, responseCode, intent);
	}
	
	@Override
	protected void onSaveInstanceState (Bundle outState){
		super.onSaveInstanceState(outState);
		ngameapi.shareOnSaveInstanceState(outState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// keep getIntent() returning the most recent intent
		super.onNewIntent(intent);
		setIntent(intent);
	}
}
