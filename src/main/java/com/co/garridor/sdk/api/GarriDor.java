/*
 * Declares the callback through which a dialog reports the button that closed it.
 */
package com.co.garridor.sdk.api;

public final class GarriDor {
	public interface GarriDorDialogListener {
		void onDismissSelectedButton(int button);
	}
}
