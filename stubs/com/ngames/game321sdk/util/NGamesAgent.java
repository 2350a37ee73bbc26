package com.ngames.game321sdk.util;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the NGames SDK's agent (sign-in and payment services are not rebuilt). It signs
 * nobody in: toLogin only logs, and create keeps the callback so that a login can be answered
 * through getCallBack.
 */
public class NGamesAgent {
	private static final String TAG = "NGamesAgent";
	private static NGamesAgentCallBack sCallBack = null;

	public interface NGamesAgentCallBack {
		void onLogin(UserInfo userInfo);
	}

	public static void create(Activity activity, NGamesAgentCallBack callBack) {
		Log.i(TAG, "create");
		sCallBack = callBack;
	}

	public static NGamesAgentCallBack getCallBack() {
		return sCallBack;
	}

	public static void toLogin(Activity activity) {
		Log.i(TAG, "toLogin");
	}

	public static String getRechargeUserType(String userType) {
		return userType;
	}

	public static void setRechargeUserInfo(String userId, String userType, String serverId, String userName) {
		Log.i(TAG, "setRechargeUserInfo userId=" + userId + " userType=" + userType + " serverId=" + serverId + " userName=" + userName);
	}

	public static void toRecharge(Activity activity) {
		Log.i(TAG, "toRecharge");
	}
}
