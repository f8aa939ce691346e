/*
 * Fetches an image over the network on the calling thread and decodes it. Undecodable data also
 * gives null, since BitmapFactory returns null for it.
 */
package com.co.garridor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class ImageUtil {
	/** Downloads and decodes the image; null when it can't. */
	public final Bitmap loadBitmap(final String imageUrl) {
		try (InputStream in = new URL(imageUrl).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (final IOException e) {
			Logger.debug("loadBitmap failed: " + imageUrl);
			return null;
		}
	}
}
