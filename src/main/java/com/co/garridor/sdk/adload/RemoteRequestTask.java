/*
 * Fetches the ad info XML without sending any history; the given listener gets the body, or the
 * failure, on the main thread.
 */
package com.co.garridor.sdk.adload;

import android.content.Context;

import com.co.garridor.sdk.core.AdController;

/** Requests the ad info XML from the ad server. */
public final class RemoteRequestTask {
	private final Context 							context;
	private final BannerLoadTask.BannerListener 	callback;

	public RemoteRequestTask(final Context context, final BannerLoadTask.BannerListener callback) {
		this.context = context;
		this.callback = callback;
	}

	public final void execute() {
		new BannerLoadTask(AdController.BASE_URL + "info.xml?package=" + context.getPackageName(), callback).execute();
	}
}
