/*
 * Holds one ad as parsed from the ad info XML. Its identity, link type, store package, link and
 * image addresses and success rate are fixed, while the view count and shown time change as the ad
 * is shown.
 */
package com.co.garridor.sdk.model;

public final class AdItem {
	private final int 		id;
	private final int 		linkType;
	private final String 	packageName;
	private final String 	url;
	private final String 	imageUrl;
	private final int 		successRate;
	/**
	 * Starts at 0; only increaseCount changes it.
	 */
	private int 			count;
	/**
	 * Null until the ad is shown; it then holds milliseconds as decimal text.
	 */
	private String 			shownTime;

	public AdItem(final int id, final int linkType, final String packageName, final String url, final String imageUrl, final int successRate) {
		this.id = id;
		this.linkType = linkType;
		this.packageName = packageName;
		this.url = url;
		this.imageUrl = imageUrl;
		this.successRate = successRate;
	}

	public final int getId() {
		return id;
	}

	public final int getLinkType() {
		return linkType;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getUrl() {
		return url;
	}

	public final String getImageUrl() {
		return imageUrl;
	}

	public final int getSuccessRate() {
		return successRate;
	}

	public final int getCount() {
		return count;
	}

	public final void increaseCount() {
		count++;
	}

	public final String getShownTime() {
		return shownTime;
	}

	public final void setShownTime(final String shownTime) {
		this.shownTime = shownTime;
	}
}
