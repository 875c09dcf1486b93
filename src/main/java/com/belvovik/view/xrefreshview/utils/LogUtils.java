/*
 * Writes info-level log messages under one fixed tag.
 */
package com.belvovik.view.xrefreshview.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "belvovik";

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
