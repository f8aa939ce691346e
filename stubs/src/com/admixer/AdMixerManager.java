/*
 * Stand-in for the AdMixer ad network SDK (an ad service, not rebuilt here): keeps the app code
 * given for each ad adapter. No ad network is reached.
 */
package com.admixer;

import java.util.HashMap;
import java.util.Map;

public class AdMixerManager {
	private static AdMixerManager instance;

	private final Map<String, String> appCodes = new HashMap<String, String>();

	public static AdMixerManager getInstance() {
		if (instance == null) {
			instance = new AdMixerManager();
		}
		return instance;
	}

	public void setAdapterDefaultAppCode(String adapter, String appCode) {
		appCodes.put(adapter, appCode);
	}
}
