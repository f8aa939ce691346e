/*
 * Holds one static method with an empty body, visible only within its package.
 */
package com.co.garridor.sdk.views.gif;

/** GifImageView.run() calls a(); nothing in the project tells what it did, so it does nothing. */
final class a {
	static void a() {
	}
}
