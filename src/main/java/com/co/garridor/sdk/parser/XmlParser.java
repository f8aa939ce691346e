/*
 * Turns the ad server's two XML replies into model objects, using a new pull parser for each
 * string. parseAdInfo catches read and number errors and returns null. parseResponse lets parser
 * errors propagate to its caller.
 */
package com.co.garridor.sdk.parser;

import com.co.garridor.sdk.model.AdInfoRoot;
import com.co.garridor.sdk.model.AdItem;
import com.co.garridor.sdk.model.AdResponse;
import com.co.garridor.sdk.util.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Ad info: {@code <adinfo><ad id="" linkType="" packageName="" url="" imageUrl="" successRate=""/>...</adinfo>};
 * the day's response: {@code <response result="success"/>}.
 */
public final class XmlParser {
	/** The ads listed, or null when the XML can't be read. */
	public static AdInfoRoot parseAdInfo(final String xml) {
		try {
			final XmlPullParser xpp = newParser(xml);
			final AdInfoRoot adInfo = new AdInfoRoot();
			// Every start tag named ad is counted wherever it sits; its parent isn't checked, so
			// nested or stray ad tags are added too.
			for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
				if (eventType == XmlPullParser.START_TAG && "ad".equals(xpp.getName())) {
					// A missing id, linkType or successRate attribute reaches parseInt as null and
					// throws NumberFormatException, which drops the whole list, not just that ad.
					// Missing text attributes simply stay null.
					adInfo.getAdList().add(new AdItem(
							Integer.parseInt(xpp.getAttributeValue(null, "id")),
							Integer.parseInt(xpp.getAttributeValue(null, "linkType")),
							xpp.getAttributeValue(null, "packageName"),
							xpp.getAttributeValue(null, "url"),
							xpp.getAttributeValue(null, "imageUrl"),
							Integer.parseInt(xpp.getAttributeValue(null, "successRate"))));
				}
			}
			return adInfo;
		} catch (final XmlPullParserException | IOException | NumberFormatException e) {
			Logger.debug("parseAdInfo failed: " + e);
			return null;
		}
	}

	/** The response's result, or null when the XML holds none. */
	public static AdResponse parseResponse(final String xml) throws XmlPullParserException, IOException {
		final XmlPullParser xpp = newParser(xml);
		for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xpp.next()) {
			if (eventType == XmlPullParser.START_TAG && "response".equals(xpp.getName())) {
				// Stops at the first response tag; a missing result attribute gives an AdResponse
				// that isn't a success.
				return new AdResponse(xpp.getAttributeValue(null, "result"));
			}
		}
		return null;
	}

	private static XmlPullParser newParser(final String xml) throws XmlPullParserException {
		final XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
		xpp.setInput(new StringReader(xml));
		return xpp;
	}
}
