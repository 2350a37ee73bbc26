/*
 * Bridges a native game engine to a game services SDK on Android. The engine calls these static
 * methods, which post SDK work to the main looper, and SDK results come back through the native
 * methods. All methods share static state: the context from setContext, the user captured on
 * login, and the share helper from onInitShareHelper. setContext must come before init, login and
 * onInitShareHelper, because they cast that context to Activity. Share and the lifecycle
 * forwarders do nothing until the share helper exists.
 */
package org.obdevex.ngame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ngames.game321sdk.SelectBindActivity;
import com.ngames.game321sdk.facebook.FBShareHelper;
import com.ngames.game321sdk.pop.PopWindowManager;
import com.ngames.game321sdk.util.NGamesAgent;
import com.ngames.game321sdk.util.UserInfo;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ngameapi {
	/**
	 * Set by setContext and read later by every posted runnable, so it must be an Activity for the
	 * casts in init, login, doRecharge and share.
	 */
	static Context m_ctx=null;
	/**
	 * Null until the SDK reports a login, and replaced on each later onLogin, including bind and
	 * register results.
	 */
	static UserInfo m_userInfo=null;
	private static FBShareHelper m_faceBookShareHelper;
	static FBShareHelper.InvitationCallBack m_invitationCallback=new FBShareHelper.InvitationCallBack() {			
	    @Override
	    public void onSuccess() {
	    	
	    }
	    @Override
	    public void onFailure() {
	    	
	    }
	};	 
	/**
	 * Each outcome is queued onto the Cocos2dx GL thread, so the native side receives it on the
	 * engine's render thread rather than the SDK's calling thread.
	 */
	static FBShareHelper.ShareCallBack m_shareCallBack = new FBShareHelper.ShareCallBack() {			
	    @Override
	    public void onSuccess() {
        	Cocos2dxGLSurfaceView.getInstance().queueEvent(
        			new Runnable()   
        			{
        			    public void run() {    	
        			    	nativeShareSuccess();
        			    }
        			}
        	);    
	    }
	        			        
	    @Override
	    public void onFailure() {
	    	Cocos2dxGLSurfaceView.getInstance().queueEvent(
	    			new Runnable()   
	    			{
	    			    public void run() {    	
	    			    	nativeShareFail();
	    			    }
	    			}
	    	);    
	    }
	};
	public static void setContext(Context ctx)
	{
		m_ctx=ctx;
	}
	/**
	 * Must run after setContext; until it does, share and every shareOn method are silent no-ops.
	 */
	public static void onInitShareHelper()
	{
		m_faceBookShareHelper = new FBShareHelper((Activity)m_ctx, m_shareCallBack, m_invitationCallback);
	}
	public static void init()
	{		
		(new Handler(Looper.getMainLooper())).post(
			new Runnable()   
			{
			    public void run() {    	
		    		// onLogin fires for login, bind and register outcomes alike, and
		    		// getMessageType tells them apart.
		    		NGamesAgent.create((Activity)m_ctx, new NGamesAgent.NGamesAgentCallBack() {
	
		    	        @Override
		    	        public void onLogin(UserInfo userInfo) {
		    	        	
		    	        	m_userInfo=userInfo;
		    	        	String msg=  new StringBuilder()
		    				            .append("id:")
		    				            .append(userInfo.getId())
		    				            .append(", username = ")
		    				            .append(userInfo.getUserName())
		    				            .append(", userType = ")
		    				            .append(userInfo.getUserType())
		    				            .append(", service_token = ")
		    				            .append(userInfo.getServiceToken())
		    				            .append(", email = ")
		    				            .append(userInfo.getEmail())
		    				            .toString();
		    	        	// Types 1 and 3 both reach the engine as a login, and 2 and 4 as a
		    	        	// bind; any other value stores the user but notifies nothing.
		    	        	int type=userInfo.getMessageType();
		    	        	
		    	        	// 1: login, 2: bind, 3: register, 4: register and bind
		    	        	switch (type) {
		    	        	case 1:
		    	        		nativeLoginSuccess();
		    	                break;
		    	        	case 2:
		    	        		nativeBindSuccess();
		    	                break;
		    	        	case 3:	    	
		    	        		msg=msg+" \n注册成功";
		    	        		nativeLoginSuccess();
		    	                break;	    	        	
		    	        	case 4:            
		    	        		msg=msg+" \n注册绑定成功";
		    	        		nativeBindSuccess();
		    	                break;
		    	        	}	    	
		    	        	
		    	        }
		    	    });
			    }
			}
		);    
	}

	/**
	 * Implemented in the engine's native library; login and bind results are called directly on
	 * the SDK callback's thread, while share results are queued on the GL thread.
	 */
	public static native void nativeLoginSuccess();
	public static native void nativeBindSuccess();
	public static native void nativeShareSuccess();
	public static native void nativeShareFail();
	public static void login()
	{
		(new Handler(Looper.getMainLooper())).post(
				new Runnable()   
				{
				    public void run() {    	
				    	NGamesAgent.toLogin((Activity)m_ctx);
				    }
				}
			);
	}
	
	public static void destory()
	{
	}
	public static void visableBall(final boolean visable)
	{
		(new Handler(Looper.getMainLooper())).post(
				new Runnable()   
				{
				    public void run() {
				    	// With a null context neither branch runs, so the call is dropped.
				    	if(m_ctx!=null&&visable)
				    		PopWindowManager.createPopView(m_ctx);
				    	else if(m_ctx!=null&&!visable)
				    		PopWindowManager.removePopView(m_ctx);
				    }
				}
			);		
	}
	public static void setServerID(final String serverid)
	{
		(new Handler(Looper.getMainLooper())).post(
				new Runnable()   
				{
				    public void run() {    	
				    	
				    	// Does nothing before the first login, since the recharge info is built
				    	// from the stored user's id, type and name.
				    	if(m_ctx!=null&&m_userInfo!=null)
							NGamesAgent.setRechargeUserInfo(m_userInfo.getId(), NGamesAgent.getRechargeUserType(m_userInfo.getUserType()),serverid , m_userInfo.getUserName());
				    }
				});

	}
	public static void doRecharge(final String serverid) {
		(new Handler(Looper.getMainLooper())).post(
				new Runnable()   
				{
				    public void run() {				    	
				    	if(m_ctx!=null&&m_userInfo!=null)
				    	{
				    		// Registers the same recharge info as setServerID first, so the
				    		// recharge screen gets the server passed here even if setServerID was
				    		// never called.
				    		NGamesAgent.setRechargeUserInfo(m_userInfo.getId(), NGamesAgent.getRechargeUserType(m_userInfo.getUserType()),serverid , m_userInfo.getUserName());		    			
				    		NGamesAgent.toRecharge((Activity)m_ctx);
				    	}
				    }
				}
			);		
	}
	
	public static void doBind() {
		(new Handler(Looper.getMainLooper())).post(
			new Runnable()   
			{
			    public void run() {
			    	if(m_ctx!=null)
			    		m_ctx.startActivity(new Intent(m_ctx, SelectBindActivity.class));
			    }
			}
		);		
		
	}
	
	public static String getUserId()
	{
		// Each getter reads the user from the last onLogin and turns an empty string into null;
		// they are not posted, so they run on the caller's thread.
		String userid=m_userInfo.getId();
		if(userid.equals(""))
			userid=null;
		return userid;
	}
	public static String getUserName()
	{
		String username=m_userInfo.getUserName();
		if(username.equals(""))
			username=null;
		return username;
	}
	public static String getToken()
	{
		String servertoken=m_userInfo.getServiceToken();
		if(servertoken.equals(""))
			servertoken=null;
		return servertoken;
	}
	public static String getBind()
	{
		String usertype=m_userInfo.getUserType();
		if(usertype.equals(""))
			usertype=null;
		return usertype;
	}
	public static String getEmail()
	{
		String email=m_userInfo.getEmail();
		if(email.equals(""))
			email=null;
		return email;
	}
	public static void share(String name,final String caption,final String description, final String link, final String picture){
		(new Handler(Looper.getMainLooper())).post(
			new Runnable()   
			{
				public void run() {   
				 	// The share result comes back through m_shareCallBack, which forwards success
				 	// or failure to the native side.
				 	if(m_ctx!=null&&m_faceBookShareHelper!=null)
				 		m_faceBookShareHelper.shareFacebook((Activity) m_ctx, caption,description, link, picture);
				}
			}
		); 
	}
	/**
	 * These forwarders pass the host activity's lifecycle calls to the share helper and are
	 * skipped while it is unset.
	 */
	public static void shareOnCreate(Bundle savedInstanceState)
	{
		if(m_faceBookShareHelper!=null)
			m_faceBookShareHelper.onCreate();
	}
	public static void shareOnResume(){
		if(m_faceBookShareHelper!=null)
			m_faceBookShareHelper.onResume();
	}
	public static void shareOnPause(){
		if(m_faceBookShareHelper!=null)
			m_faceBookShareHelper.onPause();
	}
	public static void shareOnSaveInstanceState(Bundle outState){
		if(m_faceBookShareHelper!=null)
			m_faceBookShareHelper.onSaveInstanceState(outState);
	}
	public static void shareOnActivityResult(int requestCode, int resultCode, Intent data){
		if(m_faceBookShareHelper!=null)
			m_faceBookShareHelper.onActivityResult(requestCode, resultCode, data);
	}
}
