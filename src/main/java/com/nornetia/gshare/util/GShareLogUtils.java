/*
 * Writes error-level messages to the Android log under the fixed tag GShare.
 */
package com.nornetia.gshare.util;

import android.util.Log;

/**
 * 日志输出
 */
public class GShareLogUtils {
	private static final String TAG = "GShare";
	
	public static void e(String strMsg) {
		Log.e(TAG, strMsg);
	}
}
