/*
 * Wraps the response's result attribute; only the exact, case-sensitive text "success" counts, and
 * a null result fails.
 */
package com.co.garridor.sdk.model;

/** The ad server's answer to the day's request. */
public final class AdResponse {
	private final String result;

	public AdResponse(final String result) {
		this.result = result;
	}

	public final boolean isSuccess() {
		return "success".equals(result);
	}
}
