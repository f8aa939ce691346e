/*
 * Runs one HTTP GET per instance on AsyncTask's background executor and delivers the outcome
 * through BannerListener on the main thread. Callers build the address and choose the listener. A
 * null body is the only failure signal, so an empty but successful reply still reaches onResult.
 */
package com.co.garridor.sdk.adload;

import android.content.Context;
import android.os.AsyncTask;

import com.co.garridor.sdk.core.AdController;
import com.co.garridor.sdk.util.CommonUtil;
import com.co.garridor.sdk.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A GET to the ad server off the main thread; the listener gets the body, or onError when it fails. */
public final class BannerLoadTask extends AsyncTask<Void, Void, String> {
	public interface BannerListener {
		void onResult(String resultXml);

		void onError();
	}

	private final String 			address;
	private final BannerListener 	listener;

	/** The day's request. */
	public BannerLoadTask(final Context context, final BannerListener listener) {
		this(AdController.BASE_URL + "request.xml?package=" + context.getPackageName(), listener);
	}

	public BannerLoadTask(final String address, final BannerListener listener) {
		this.address = address;
		this.listener = listener;
	}

	@Override
	protected final String doInBackground(final Void... params) {
		// Any IOException, including an unreachable server, becomes null, and onPostExecute turns
		// null into onError.
		try (InputStream in = new URL(address).openStream()) {
			return CommonUtil.readText(in);
		} catch (final IOException e) {
			Logger.debug("request failed: " + address);
			return null;
		}
	}

	@Override
	protected final void onPostExecute(final String result) {
		if (result == null) {
			listener.onError();
		} else {
			listener.onResult(result);
		}
	}
}
