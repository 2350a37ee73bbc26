/*
 * Immutable: the getters return the constructor's values unchanged, with no null or message-type
 * check.
 */
package com.ngames.game321sdk.util;

/**
 * Stand-in for the NGames SDK's signed-in user. Message type: 1 login, 2 bind, 3 register,
 * 4 register and bind.
 */
public class UserInfo {
	private final String mId;
	private final String mUserName;
	private final String mUserType;
	private final String mServiceToken;
	private final String mEmail;
	private final int mMessageType;

	public UserInfo(String id, String userName, String userType, String serviceToken, String email, int messageType) {
		mId = id;
		mUserName = userName;
		mUserType = userType;
		mServiceToken = serviceToken;
		mEmail = email;
		mMessageType = messageType;
	}

	public String getId() {
		return mId;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserType() {
		return mUserType;
	}

	public String getServiceToken() {
		return mServiceToken;
	}

	public String getEmail() {
		return mEmail;
	}

	public int getMessageType() {
		return mMessageType;
	}
}
