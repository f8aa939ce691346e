/*
 * The file is written first because the manager's load reads that file. If the write fails, the
 * method returns early and the ad info in force stays as it was.
 */
package com.co.garridor.sdk.manager;

import android.content.Context;

import com.co.garridor.sdk.core.AdController;
import com.co.garridor.sdk.util.Logger;

import java.io.IOException;
import java.io.OutputStream;

/** Stores the ad info XML that the ad server sent, loads it and puts it in force. */
public class SendCallback {
	public final void onReceived(final Context context, final String infoXml) {
		// MODE_PRIVATE replaces any earlier copy rather than appending to it.
		try (OutputStream out = context.openFileOutput("interstitial_exit_info_xml.xml", Context.MODE_PRIVATE)) {
			out.write(infoXml.getBytes("UTF-8"));
		} catch (final IOException e) {
			Logger.debug("ad info not stored: " + e);
			return;
		}
		InterstitialManager.getInstance().loadInfoXml(context);
		AdController.applyAdInfo(InterstitialManager.getInstance().getAdInfo());
	}
}
