/*
 * Wraps the Tencent XG push SDK behind static methods that a native game layer can call from any
 * thread. Each working method posts its SDK call to the main looper, so calls run later and in the
 * order they were made. All of them use the shared context, so setContext must run before any
 * posted task executes. The static account and registered flag are shared between setAccount and
 * regPush, which together decide how the device is registered.
 */
package org.cocos2dx.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushManager;

import java.util.Calendar;

public class XgPushApi {
	/**
	 * Shared by every posted task; it is read only when the task runs, not when the method is
	 * called.
	 */
	private static Context context = null;
	private static String m_account = null;
	/**
	 * Set to true by regPush on each registration, so a later regPush first unregisters the
	 * previous one.
	 */
	static boolean m_bRegister = false;
	public static void setContext(Context ctx) {
		context = ctx;
	}
	public static void startApp(final String appId, final String appKey) {
		
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	
        	@Override
            public void run() {   
        		
            }
        });
	}
	/**
	 * Runs on the main thread and unregisters any earlier registration before registering again.
	 * It binds the registration to m_account when one is set, otherwise it registers without an
	 * account.
	 */
	public static void regPush() {
		
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	
        	@Override
        	public void run() {
        		if (m_bRegister) {
        			XGPushManager.unregisterPush(context);
        			m_bRegister = false;
        		}
        		
        		if (m_account != null) {
        			XGPushManager.registerPush(context, m_account);
        			m_bRegister = true;
        		}
        		else {
        			XGPushManager.registerPush(context);
        			m_bRegister = true;
        		}
        		
        	}
        });
	}
	public static void unregPush() {
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	@Override
            public void run() {   
        		XGPushManager.unregisterPush(context);
            }
        });
	}
	/**
	 * strTag is final so the posted Runnable can capture it; the tag is applied when the main
	 * looper runs the task.
	 */
	public static void setTag(final String strTag) {
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	@Override
            public void run() {   
        		XGPushManager.setTag(context, strTag);
            }
        });
	}
	public static void delTag(final String strTag) {
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	@Override
            public void run() {   
        		XGPushManager.deleteTag(context, strTag);
            }
        });
	}
    //@param interval 时间单位秒
	public static void localNotification(final int interval, final String strContent, final int badge) {

		// The time is computed inside the posted task, so interval is counted from when the main
		// thread runs it, not from the call.
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {   
            	Calendar calendar = Calendar.getInstance();
         	    // Calendar.add rolls over minutes, hours, days and months, so an interval of 90
         	    // seconds at 23:59 gives a time on the next day.
         	    calendar.add(Calendar.SECOND, interval);   
         	    int nYear = calendar.get(Calendar.YEAR);
         	    // Calendar.MONTH counts from zero, so one is added to get the calendar month, for
         	    // example 2 becomes 3.
         	    int nMonth = calendar.get(Calendar.MONTH) + 1;
         	    int nDay = calendar.get(Calendar.DATE);
         	    int nHour = calendar.get(Calendar.HOUR_OF_DAY);
         	    int nMin = calendar.get(Calendar.MINUTE);
         	    // date as yyyyMMdd
         	    String strYearMonthDay = Integer.toString(nYear);
         	    // Single-digit month and day values are zero-padded to keep the date eight
         	    // characters long; month 3 and day 7 append "03" and "07".
         	    if (nMonth < 10) {
         	    	strYearMonthDay += "0";
         	    	strYearMonthDay += Integer.toString(nMonth);
         	    }
         	    else {
         	    	strYearMonthDay += Integer.toString(nMonth);
         	    }
         	    if (nDay < 10) {
         	    	strYearMonthDay += "0";
         	    	strYearMonthDay += Integer.toString(nDay);
         	    }
         	    else {
         	    	strYearMonthDay += Integer.toString(nDay);
         	    }
            	XGLocalMessage localMsg = new XGLocalMessage();
            	localMsg.setType(1); //定义消息类型 1为sdk通知
            	localMsg.setContent(strContent);
            	localMsg.setDate(strYearMonthDay);
            	// Only the hour and minute are passed, so the seconds of the target time are
            	// dropped and the notice is scheduled to the minute.
            	localMsg.setHour(Integer.toString(nHour));
            	localMsg.setMin(Integer.toString(nMin));
            	XGPushManager.addLocalNotification(context, localMsg);
        	  }
        });
	}
	public static void clearLocalNotifications() {
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	@Override
            public void run() {   
        		XGPushManager.clearLocalNotifications(context);
            }
        });
	}
	/**
	 * The account is stored on the main thread, and then regPush queues a second task, so
	 * re-registration happens on a later main-loop turn after m_account is already set.
	 */
	public static void setAccount(final String strUid) {
		Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
        	 
        	@Override
            public void run() {
            	m_account = strUid;
            	regPush();
            }
        });
	}
	public static void setChannel(final String strChannel) {
		
	}
	public static void setGameServer(final String strServer) {
		
	}
}
