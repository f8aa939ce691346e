/*
 * Stand-in for the AdMixer ad network SDK (an ad service, not rebuilt here): the ad settings that
 * MainCategoryActivity hands to its banner. No ad network is reached.
 */
package com.admixer;

public class AdInfo {
	private final String	appCode;
	private boolean			testMode;

	public AdInfo(String appCode) {
		this.appCode = appCode;
	}

	/**
	 * Only stored here; AdMixer then serves test ads.
	 */
	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
}
