/*
 * Stand-in for the AdMixer ad network SDK (an ad service, not rebuilt here): a plain, empty View
 * that takes the banner's place in the layout. It loads and shows no ads.
 */
package com.admixer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdInfo			adInfo;
	private AdViewListener	listener;

	public AdView(Context context) {
		super(context);
	}

	/**
	 * Ignores activity; AdMixer's AdView starts loading ads on this call.
	 */
	public void setAdInfo(AdInfo adInfo, Activity activity) {
		this.adInfo = adInfo;
	}

	public void setAdViewListener(AdViewListener listener) {
		this.listener = listener;
	}
}
