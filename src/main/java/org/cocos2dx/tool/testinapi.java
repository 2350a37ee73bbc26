/*
 * Forwards crash-reporting calls to TestinAgent on the main looper, after setContext has supplied
 * the context used by initialize. The name given to setUserName is kept and sent as the user info
 * with each customized exception report. Because posts run in order, a name set before a report is
 * the one that report uses; before any name is set, a single space is sent.
 */
package org.cocos2dx.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.testin.agent.TestinAgent;

public class testinapi {
	private static Context m_ctx = null;
	private static String m_strUserInfo = " ";
	public static void setContext(Context ctx) {
		m_ctx = ctx;
	}
	public static void initialize(final String testinAppkey, final String testinChannel) {
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	
        	@Override
            public void run() {   
        		TestinAgent.init(m_ctx, testinAppkey, testinChannel);
            }
        });
	}
	
	public static void setUserName(final String userName) {
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	
        	@Override
            public void run() {   
        		TestinAgent.setUserInfo(userName);
        		m_strUserInfo = userName;
            }
        });
	}
	
	public static void sendDumpMessage(final String errorMessage) {
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	
        	@Override
            public void run() {   
        		// Reports with type 0 and the stored user name.
        		TestinAgent.reportCustomizedException(0, m_strUserInfo, errorMessage);
            }
        });
	}
}
