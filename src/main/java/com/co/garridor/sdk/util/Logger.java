/*
 * Sends debug messages to logcat under one fixed tag, GARRIDOR.
 */
package com.co.garridor.sdk.util;

import android.util.Log;

public final class Logger {
	public static void debug(final String msg) {
		Log.d("GARRIDOR", msg);
	}
}
