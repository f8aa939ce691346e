/*
 * Reports the stored ad history to the ad server and passes the reply to the callback, which
 * stores the reply and puts it in force. Call initialize before execute, or the request carries an
 * empty history parameter.
 */
package com.co.garridor.sdk.adload;

import android.content.Context;
import android.net.Uri;

import com.co.garridor.sdk.core.AdController;
import com.co.garridor.sdk.manager.SendCallback;
import com.co.garridor.sdk.util.Logger;

public final class AdSendTask {
	private final Context 		context;
	private final SendCallback 	callback;
	private String 				history 	= "";

	public AdSendTask(final Context context, final SendCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/** Gathers the history that AdController.saveAdHistory kept. */
	public final void initialize() {
		history = AdController.getAdHistory(context);
	}

	/** Sends the history to the ad server and hands the new ad info XML to the callback. */
	public final void execute() {
		// Uri.encode escapes the separators, so a history of 9:1700000000000:0 is sent as
		// 9%3A1700000000000%3A0.
		new BannerLoadTask(AdController.BASE_URL + "info.xml?package=" + context.getPackageName() + "&history=" + Uri.encode(history), new BannerLoadTask.BannerListener() {
			@Override
			public void onResult(final String resultXml) {
				callback.onReceived(context, resultXml);
			}

			@Override
			public void onError() {
				Logger.debug("history not sent");
			}
		}).execute();
	}
}
