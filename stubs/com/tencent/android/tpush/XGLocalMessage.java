/*
 * Setters only store values; toString prints unset strings as null and type as 0.
 */
package com.tencent.android.tpush;

/**
 * Stand-in for XG push's local notification: the values the game sets.
 */
public class XGLocalMessage {
	private int mType;
	private String mContent;
	private String mDate;
	private String mHour;
	private String mMin;

	public void setType(int type) {
		mType = type;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setDate(String date) {
		mDate = date;
	}

	public void setHour(String hour) {
		mHour = hour;
	}

	public void setMin(String min) {
		mMin = min;
	}

	@Override
	public String toString() {
		return "type=" + mType + " content=" + mContent + " date=" + mDate + " hour=" + mHour + " min=" + mMin;
	}
}
