/*
 * Wraps Google Play in-app billing through IabHelper. initialize sets up the helper. pay queries
 * the inventory, then either consumes a leftover purchase of the SKU or launches a new purchase
 * flow. A finished purchase is saved through PurchaseFileService, consumed, then handed to native
 * code, and notifyGoogle reports the outcome and deletes or keeps the stored record. A timer
 * resends stored, unverified purchases, and all state is static and shared between the main, timer
 * and GL threads.
 */
package org.obdevex.googleplay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cocos2dx.android.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.tool.GooglePurchaseData;
import org.cocos2dx.tool.PurchaseFileService;

import util.IabHelper;
import util.IabResult;
import util.Inventory;
import util.Purchase;

public class googleplayapiwraper {
    /**
     * Cast to Activity by initialize and the purchase flow, so setContext must be given an
     * Activity.
     */
    public static Context m_ctx = null;
    public static IabHelper mHelper = null;
    /**
     * These three fields are filled by pay and read by mGotInventoryListener; they are cleared
     * once a purchase flow is launched.
     */
    private static String m_strSku = "";
    private static String m_strRequestCode = "";
    private static String m_strExteraData = "";
    
    
    /**
     * Becomes true only after IabHelper setup succeeds; until then pay just shows a warning toast.
     */
    static boolean  m_bInitSuccessful = false;
    /**
     * True from pay until the consume finishes or the purchase fails; a second pay during that
     * time only shows a "processing" toast.
     */
    static boolean  m_bPurchaseStatus = false;
    static Timer timer = null;
    static ProgressDialog dialog = null;
    /**
     * Eight-second timeout that calls closeWatingDialog if no verification reply has closed the
     * dialog first.
     */
    static Timer timerEndDalog = null;
    
   
    
    
    private static int m_notifyTime = 0;
    private static int MAXNOTIFYTIME = 3;
    private static PurchaseFileService purchaseService = null;
    /**
     * Order id of the purchase last sent to native code; notifyGoogle deletes the stored record
     * with this id.
     */
    static String m_curOrderId = "";
    /**
     * True while a purchase sent to native code awaits notifyGoogle; checkingPruchaseData skips
     * its resend pass while it is set.
     */
    static boolean m_bNotifyProcessing = false;
    public static void openPurchaseDb(){
    	purchaseService.openPruchaseDb();
    }
    
    public static void closePurchaseDb(){
    	purchaseService.closePurchaseDb();
    }
    
    /**
     * Creates purchaseService, so this must run before openPurchaseDb, initialize or any purchase.
     */
    public static void setContext(Context ctx){
    	m_ctx = ctx;
    	purchaseService = new PurchaseFileService(m_ctx);
    }
    
    /**
     * Runs from timerEndDalog's thread after the timeout. It posts to the main thread to drop the
     * dialog, show the timeout toast and clear m_bNotifyProcessing, so the periodic resend can try
     * again.
     */
    public static void closeWatingDialog(){    	
		Handler handler = new Handler(Looper.getMainLooper());
    	handler.post( new Runnable() {
	        public void run() {
	        	    timerEndDalog.cancel();
	        	    timerEndDalog = null;
	        	if(dialog != null){
	        		
	        		dialog.dismiss();
	        		dialog = null;
	        		Toast.makeText(m_ctx, m_ctx.getString(R.string.outTime), Toast.LENGTH_LONG).show(); 
	        	}
	        	m_bNotifyProcessing = false;
	        }
    	});
    }
    
    
    
    /**
     * Returns false when billing was never set up, so the caller can handle the result itself;
     * otherwise IabHelper decides whether the result belongs to its purchase flow.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data){
    	if(mHelper == null){
    		
    		return false;
    	}
    	return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Called by the periodic timer. It reads unverified records on the main thread and queues each
     * one to the GL thread, where it becomes the current order and goes to nativePayCallback. The
     * loop stops once m_bNotifyProcessing reads true, and that flag is set by the queued runnables
     * when they run.
     */
    static void checkingPruchaseData(){
    	Handler handler = new Handler(Looper.getMainLooper());
    	handler.post( new Runnable() {
	        public void run() {
	        	if(!m_bNotifyProcessing){
	        		ArrayList<GooglePurchaseData> vcPurchaseData = purchaseService.getUnVerifyPurchaseData();	        		
		        		final int size = vcPurchaseData.size();
		        		for(int i = 0; i < size && !m_bNotifyProcessing; i++){
		        			final GooglePurchaseData purchaseData = vcPurchaseData.get(i);
		        			Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
		        				public void run() {
		        					m_curOrderId = purchaseData.getPurchaseOrderId();
		        					m_bNotifyProcessing = true;
		        					nativePayCallback(purchaseData.getPurchaseInfo(),purchaseData.getPurchaseSignature());
		        				}
		        			});
		        		}	        			        	    
	        	}
	        }});
    }
    
    static void sendPurchaseInfo(Purchase purchase){ 
    	final  String strPurchaseInfo = purchase.getOriginalJson();
    	final String strSingnature = purchase.getSignature();
    	// Set on the calling thread before queueing, so the order id is already in place when the
    	// native call's outcome reaches notifyGoogle.
    	m_curOrderId = purchase.getOrderId();
    	
    	Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
    		public void run() {
    			m_bNotifyProcessing = true;
    			nativePayCallback(strPurchaseInfo, strSingnature);
    		}
        });
    }
    /**
     * Both callers queue this call on the GL thread through Cocos2dxGLSurfaceView.queueEvent.
     */
    public static native void nativePayCallback(String  strPurchaseInfo,String strSignature);
    /**
     * Closes the verification dialog and its timeout first. On success it deletes the record for
     * m_curOrderId and shows a toast. On failure the record is kept only when strMsg equals
     * "network error", so the timer resends it, and is deleted otherwise. strMsg must be non-null
     * when bSuccessful is false.
     */
    public static void notifyGoogle(final boolean bSuccessful, final String strMsg){
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {			
				if(dialog != null){
					dialog.dismiss();
		    		dialog = null;
		    		if(timerEndDalog != null){
		        	    timerEndDalog.cancel();
		        	    timerEndDalog = null;		        	    
		        	}
				}
				
				if (bSuccessful) {
					purchaseService.delete(m_curOrderId);
					Toast.makeText(m_ctx, m_ctx.getString(R.string.verifySuccessful), Toast.LENGTH_LONG).show();	
					m_notifyTime = 0;
	    		} else {

	    			if(strMsg.equals("network error")){
	    				// keep the stored purchase so it is verified again later
	    			}else{
	    				purchaseService.delete(m_curOrderId);
	    			}
	        	}
				// Clearing this lets the next timer pass resend stored purchases.
				m_bNotifyProcessing = false;
				}
			}
    	);
    }
    
    /**
     * Runs on the main thread. It stops with a toast when Play services are unavailable or setup
     * fails.
     */
    public static void initialize( final String base64EncodedPublicKey){
    	
    	new Handler(Looper.getMainLooper()).post(new Runnable(){
    		public void run(){
    			
    			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable((Activity)m_ctx);
    			if(resultCode != ConnectionResult.SUCCESS){
    				Toast.makeText(m_ctx, m_ctx.getString(R.string.gmsservice_warnning), Toast.LENGTH_LONG).show();
    				return;
    			}
    			mHelper = new IabHelper(m_ctx, base64EncodedPublicKey);
    	        
    	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
    	            public void onIabSetupFinished(IabResult result) {

    	                if (!result.isSuccess()) {
    	                        Toast.makeText(m_ctx, result.toString(), Toast.LENGTH_SHORT).show() ;
    	                        return;
    	                        }

    	                // periodically resend purchases that are not yet verified
    	                m_bInitSuccessful = true;
    	                    // Timer(true) runs on a daemon thread.
    	                    timer = new Timer(true);
    	                    TimerTask task = new TimerTask(){
    	                    		public void run(){   	                    			
    	                    			checkingPruchaseData();
    	                    		}
    	                    };
    	                    // The first resend runs after 10 * 1000 = 10000 ms, then every 40 *
    	                    // 1000 = 40000 ms.
    	                    timer.schedule(task, 10 * 1000, 40 * 1000);        
    	            }
    	        });
    			
    		}});
    	
    }
    
    /**
     * After this, handleActivityResult returns false and mPurchaseFinishedListener returns early,
     * because both check mHelper for null.
     */
    public static void destory(){
    	
    	if(mHelper != null){
    		mHelper.dispose();
    	}
    	mHelper = null;
    	
    }
    
    public static void pay(String sku,String requestCode,String exteraData){
    	

    	if(!m_bInitSuccessful){
    		new Handler(Looper.getMainLooper()).post(new Runnable(){
        		public void run(){
        			Toast.makeText(m_ctx, m_ctx.getString(R.string.gmsservice_warnning), Toast.LENGTH_LONG).show();
        		}});
    		return;
    	}
    	if(sku == null || requestCode == null || !m_bInitSuccessful)
    		return;
    	// Only one purchase may run at a time; m_bPurchaseStatus is cleared in the consume or
    	// purchase-failure listeners.
    	if(!m_bPurchaseStatus){
    		
    		m_strSku = requestCode;
    		m_strRequestCode = "12521";
    		m_strExteraData = exteraData;
    		
    		m_bPurchaseStatus = true;
	    	new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
	    			// Checked again inside the runnable because destory may clear mHelper before
	    			// the post runs.
	    			if(mHelper != null)
	    				mHelper.queryInventoryAsync(mGotInventoryListener);
				}
	    	});
    	}else{
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(m_ctx, m_ctx.getString(R.string.pruchase_processing), Toast.LENGTH_SHORT).show();	;				
				}
	    	});
    	}
    }
     
    
    
    /**
     * If the inventory still holds a purchase of m_strSku, that purchase is consumed, which starts
     * verification. Otherwise a purchase flow is launched with the saved fields, which are then
     * cleared. The request code is parsed with Integer.parseInt, so m_strRequestCode must hold
     * numeric text.
     */
    static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   
    	public void onQueryInventoryFinished(IabResult result,
    			Inventory inventory) {    		    		
    		// Is it a failure?
	if (result.isFailure()) {
				// When the query fails, the purchase flow is launched without any inventory check.
				mHelper.launchPurchaseFlow(((Activity)m_ctx), m_strSku,Integer.parseInt(m_strRequestCode), mPurchaseFinishedListener, m_strExteraData);
				m_strSku = "";
				m_strRequestCode = "";
				m_strExteraData = "";			
    			return;
    		}		
			final boolean bHasBuy = inventory.hasPurchase(m_strSku);			
			if(bHasBuy) {
    			// On this path the saved fields are left in place; the next pay overwrites them.
    			mHelper.consumeAsync(inventory.getPurchase(m_strSku), mConsumeFinishedListener);	
			}
			else{	
				
				mHelper.launchPurchaseFlow(((Activity)m_ctx), m_strSku,Integer.parseInt(m_strRequestCode), mPurchaseFinishedListener, m_strExteraData);
				m_strSku = "";
				m_strRequestCode = "";
				m_strExteraData = "";			
				
			}   				
    	}
    };
    
    
    /**
     * Whatever the result, m_bPurchaseStatus is cleared here, so a new pay can start once the
     * consume ends.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				if(dialog != null){
					if(timerEndDalog != null){
						timerEndDalog.cancel();
						timerEndDalog = null;
					}
					dialog.dismiss();
					dialog = null;
				} 
				// Any earlier dialog and timeout are removed first, so only one dialog and one
				// timeout are ever live.
				dialog = ProgressDialog.show(m_ctx, null, m_ctx.getString(R.string.verifyPruchase));
				timerEndDalog = new Timer(true);
				TimerTask task = new TimerTask(){
					public void run(){
						closeWatingDialog();
					}
				};
				timerEndDalog.schedule(task, 8000);
				// Verification starts only after a successful consume.
				sendPurchaseInfo(purchase);																																			
				
			}
			else {
				// handle error
				Toast.makeText(m_ctx, result.toString(), Toast.LENGTH_SHORT).show();	
				
			}
			m_bPurchaseStatus = false;
		}
	};

	class PurchaseData{
		String m_purchaseInfo; //购买信息
		String m_purchaseSignature; //签名
	}
    
    static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isFailure()) {	
				// A toast is shown only for positive response codes; zero or negative ones end
				// silently.
				if(result.getResponse()>0)
					Toast.makeText(m_ctx, result.toString(), Toast.LENGTH_SHORT).show();
				m_bPurchaseStatus = false;
				return;
			}
			else {
				
				// The record is saved before consuming, so a purchase that is consumed but never
				// verified can still be resent by the timer.
				purchaseService.save(purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());   
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);											
								
			}
			
		}
	};
}
