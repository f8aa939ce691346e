/*
 * Stand-in for the AdMixer ad network SDK (an ad service, not rebuilt here): the banner's
 * listener, as MainCategoryActivity implements it. The stand-in AdView never calls it.
 */
package com.admixer;

public interface AdViewListener {
	void onReceivedAd(String id, AdView adView);

	void onFailedToReceiveAd(int code, String id, AdView adView);

	void onClickedAd(String id, AdView adView);
}
