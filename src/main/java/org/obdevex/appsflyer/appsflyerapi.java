/*
 * Gives callers static setters that forward tracking settings and events to AppsFlyerLib. Each
 * call is posted to the main looper, so the work runs later on the UI thread, not before the
 * method returns. setAppsflyerDevKey both sets the key and sends the first tracking report.
 */
package org.obdevex.appsflyer;

import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.lib.Cocos2dxActivity;

public class appsflyerapi  {    
    public static void setAppsId(final String appId){   
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post( new Runnable() {
	        public void run() {
	        }
    	});
    }
    
    public static void setAppsflyerDevKey(final String devkey){
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post( new Runnable() {
	        public void run() {
	    	// The key is set before sendTracking so that the report goes out under this key.
	    	AppsFlyerLib.setAppsFlyerKey(devkey);
        	// Cocos2dxActivity.getContext() is read when the posted runnable runs, so the Cocos2dx
        	// activity must exist by then.
        	AppsFlyerLib.sendTracking(Cocos2dxActivity.getContext());
	        }
    	});
    }
    
    public static void setAppsflyerIsHttps(final boolean bhttps){
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post( new Runnable() {
	        public void run() {
	        	AppsFlyerLib.setUseHTTPFalback(bhttps);
	        }
    	});
     }
    
	
	public static void setAppsflyerCurrentCode(final String code){
		Handler handler = new Handler(Looper.getMainLooper());
    	handler.post( new Runnable() {
	        public void run() {
	        	AppsFlyerLib.setCurrencyCode(code);
	        }
    	});
    }
	
	public static void  setAppsflyerCustomUserId(final String customUserId){
		Handler handler = new Handler(Looper.getMainLooper());
    	handler.post( new Runnable() {
	        public void run() {
	        	AppsFlyerLib.setAppUserId(customUserId);
	        }
    	});
    }
	public static void trackEvent(final String eventName, final String eventValue){
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post( new Runnable() {
	        public void run() {
	        	// eventValue is passed through as a single string, unparsed.
	        	AppsFlyerLib.sendTrackingWithEvent(Cocos2dxActivity.getContext(), eventName, eventValue);
	        }
    	});
    }
}
