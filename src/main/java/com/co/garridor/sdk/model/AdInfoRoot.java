/*
 * Owns the mutable list of ads parsed from one ad info document.
 */
package com.co.garridor.sdk.model;

import java.util.ArrayList;

public final class AdInfoRoot {
	private final ArrayList<AdItem> adList = new ArrayList<AdItem>();

	public final ArrayList<AdItem> getAdList() {
		return adList;
	}
}
