/*
 * Sends error messages to the Android log under one fixed tag.
 */
package com.callalin.core.toylog;

import android.util.Log;

public class ToyLog {

	private final static String TAG = "ToyLog";

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
