/*
 * Small helpers shared across the SDK: package and storage checks, date arithmetic, text reading,
 * and the time of the last successful day's request, which is kept in a private preferences file.
 * setLatestRequestDate and isDailyFirstRequest share that stored time.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CommonUtil {
	private static final String 	PREFERENCES 		= "garridor";
	private static final String 	LATEST_REQUEST 		= "latest_request_time";
	private static final long 		DAY 				= 24L * 60 * 60 * 1000;

	public static boolean isInstalled(final Context context, final String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (final PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The date of the last successful request; the epoch when there was none. */
	public static Date getLatestRequestDate(final Context context) {
		return new Date(preferences(context).getLong(LATEST_REQUEST, 0));
	}

	public static void setLatestRequestDate(final Context context, final Date date) {
		preferences(context).edit().putLong(LATEST_REQUEST, date.getTime()).apply();
	}

	public static boolean isDailyFirstRequest(final Context context) {
		final SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Compares local calendar days as yyyyMMdd text. A request at 23:59 and a check at 00:01
		// fall on different days, so the result is true. With nothing stored, the epoch day
		// differs from today.
		return !day.format(getLatestRequestDate(context)).equals(day.format(new Date()));
	}

	/** Whole days from one date to the other. */
	public static int getDateGap(final Date from, final Date to) {
		// Integer division truncates toward zero: 36 hours gives 1, and a "to" date 36 hours
		// before "from" gives -1.
		return (int) ((to.getTime() - from.getTime()) / DAY);
	}

	public static String formatTime(final long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/** The stream's text, read to its end as UTF-8. */
	public static String readText(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		// Bytes are collected first and decoded once, so a UTF-8 character split across two reads
		// stays intact.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static SharedPreferences preferences(final Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
