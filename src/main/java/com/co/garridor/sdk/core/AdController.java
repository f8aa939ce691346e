/*
 * Static hub of the ad SDK. It builds server addresses, opens links and stores, reports
 * impressions and clicks, keeps per-ad history in private preferences, and holds the ad list in
 * force. That list is process-wide static state: only applyAdInfo sets it, and saveAdHistory and
 * getLastShownTimeStamp read it, so it stays null until ad info has been received or loaded.
 * Network calls go through BannerLoadTask and only log their outcome.
 */
package com.co.garridor.sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.Surface;
import android.view.WindowManager;

import com.co.garridor.sdk.adload.BannerLoadTask;
import com.co.garridor.sdk.model.AdInfoRoot;
import com.co.garridor.sdk.model.AdItem;
import com.co.garridor.sdk.model.AdResponse;
import com.co.garridor.sdk.util.CommonUtil;
import com.co.garridor.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Map;

public final class AdController {
	/** The ad server's base address; its stand-in is served on this machine. */
	public static final String 		BASE_URL 	= "http://localhost:8642/ad/";

	private static final String 	HISTORY 	= "garridor_history";

	/**
	 * Null until applyAdInfo is called; both readers treat null as an empty list.
	 */
	private static AdInfoRoot 		adInfo;

	/** The screen's orientation as ActivityInfo's SCREEN_ORIENTATION_ constants. */
	public static int getScreenOrientation(final Context context) {
		// The configuration decides landscape or portrait, and the rotation decides the reverse
		// form. For example, landscape with ROTATION_270 gives
		// SCREEN_ORIENTATION_REVERSE_LANDSCAPE, and portrait with ROTATION_0 gives
		// SCREEN_ORIENTATION_PORTRAIT.
		final int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		final boolean reverse = rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
		return reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	public static int dpToPx(final Context context, final int dp) {
		// Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getStatusBarHeight(final Context context) {
		final int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform resource is absent, so the height falls back
		// to 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void openMarket(final Context context, final String packageName) {
		openLink(context, "market://details?id=" + packageName);
	}

	public static void goMarketDirect(final Context context, final AdItem adItem) {
		openMarket(context, adItem.getPackageName());
	}

	public static void goMarketViaServer(final Context context, final AdItem adItem) {
		openLink(context, adItem.getUrl());
	}

	public static void goTStore(final Context context, final AdItem adItem) {
		openLink(context, adItem.getUrl());
	}

	public static void openLink(final Context context, final String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// This flag is needed because the context may be an application context, which can't start
		// an activity without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Asks the launcher to install a shortcut that opens the url. */
	public static void createShortcut(final Context context, final String url) {
		final Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, url);
		context.sendBroadcast(intent);
	}

	public static void sendImpression(final Context context, final AdItem adItem, final String tag) {
		report("impression", adItem, tag);
	}

	public static void sendClick(final Context context, final AdItem adItem, final String tag) {
		report("click", adItem, tag);
	}

	private static void report(final String type, final AdItem adItem, final String tag) {
		// The outcome is only logged. An empty tag still sends "tag=", as in
		// report.xml?type=click&id=3&tag=.
		new BannerLoadTask(BASE_URL + "report.xml?type=" + type + "&id=" + adItem.getId() + "&tag=" + Uri.encode(tag), new BannerLoadTask.BannerListener() {
			@Override
			public void onResult(final String resultXml) {
				Logger.debug(type + " reported: " + adItem.getId());
			}

			@Override
			public void onError() {
				Logger.debug(type + " report failed: " + adItem.getId());
			}
		}).execute();
	}

	/** Keeps the item's shown time and count, and marks it shown in the ad list in force. */
	public static void saveAdHistory(final Context context, final AdItem adItem) {
		// Keyed by the id as text, so a second save for the same ad overwrites the first. Id 9
		// shown at 1700000000000 with count 0 stores "1700000000000:0" under "9".
		history(context).edit().putString(String.valueOf(adItem.getId()), adItem.getShownTime() + ":" + adItem.getCount()).apply();
		if (adInfo != null) {
			// Only the shown time is copied to matching items in force, and that is the value
			// getLastShownTimeStamp reads.
			for (final AdItem inForce : adInfo.getAdList()) {
				if (inForce.getId() == adItem.getId()) {
					inForce.setShownTime(adItem.getShownTime());
				}
			}
		}
	}

	/** The kept history, as id:shownTime:count entries joined by commas. */
	public static String getAdHistory(final Context context) {
		final StringBuilder history = new StringBuilder();
		for (final Map.Entry<String, ?> entry : history(context).getAll().entrySet()) {
			// Entry order follows the preferences map, so it isn't fixed; with no entries the
			// result is the empty string.
			history.append(history.length() == 0 ? "" : ",").append(entry.getKey()).append(':').append(entry.getValue());
		}
		return history.toString();
	}

	/** The newest shown time among the ads in force; -1 while none of them was shown. */
	public static long getLastShownTimeStamp() {
		long last = -1;
		if (adInfo != null) {
			for (final AdItem adItem : adInfo.getAdList()) {
				if (adItem.getShownTime() != null) {
					// Shown times must be decimal millisecond strings, or parseLong throws.
					last = Math.max(last, Long.parseLong(adItem.getShownTime()));
				}
			}
		}
		return last;
	}

	/** An app-private file's text; "" when there is none. */
	public static String readFile(final Context context, final String name) {
		// Any IOException, including a missing file, gives the empty string.
		try (InputStream in = context.openFileInput(name)) {
			return CommonUtil.readText(in);
		} catch (final IOException e) {
			return "";
		}
	}

	public static void applyAdInfo(final AdInfoRoot info) {
		adInfo = info;
	}

	/** True when the day's request succeeded; it is then the latest request. */
	public static boolean processResponse(final Context context, final AdResponse response) {
		if (response == null || !response.isSuccess()) {
			return false;
		}
		// Recording today makes CommonUtil.isDailyFirstRequest false for the rest of the local
		// day.
		CommonUtil.setLatestRequestDate(context, new Date());
		return true;
	}

	public static void onDialogClosed(final Context context, final int index) {
		Logger.debug("dialog closed: " + index);
	}

	private static SharedPreferences history(final Context context) {
		// This file holds only history entries, so getAdHistory can join every key it finds.
		return context.getSharedPreferences(HISTORY, Context.MODE_PRIVATE);
	}
}
