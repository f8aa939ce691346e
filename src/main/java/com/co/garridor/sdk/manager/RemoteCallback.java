/*
 * Adapts BannerListener to SendCallback. It keeps the context that onResult lacks and passes each
 * received body to onReceived; a failed request is only logged.
 */
package com.co.garridor.sdk.manager;

import android.content.Context;

import com.co.garridor.sdk.adload.BannerLoadTask;
import com.co.garridor.sdk.util.Logger;

/** Stores and loads the ad info XML that RemoteRequestTask receives, as SendCallback does. */
public final class RemoteCallback extends SendCallback implements BannerLoadTask.BannerListener {
	private final Context context;

	public RemoteCallback(final Context context) {
		this.context = context;
	}

	@Override
	public void onResult(final String resultXml) {
		onReceived(context, resultXml);
	}

	@Override
	public void onError() {
		Logger.debug("ad info not received");
	}
}
