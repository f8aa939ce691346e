/*
 * An ImageView that can also be posted as a Runnable, in which case run() forwards to a.a(); the
 * private static helpers below keep no state and take no input.
 */
package com.co.garridor.sdk.views.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView implements Runnable {

  public GifImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
	// The handler and frame runnables are built but not kept.
	new Handler(Looper.getMainLooper());
	new Runnable() {
	  @Override
	  public final void run() {
		currentFrame();
	  }
	};
	new Runnable() {
	  @Override
	  public final void run() {
		currentFrame();
		clearFrame();
		resetAnimation();
		clearDecoder();
		releaseDecoder();
	  }
	};
  }

  private static void resetAnimation() {
  }

  /**
   * Returns null on every call, so any caller must handle a missing bitmap.
   */
  private static Bitmap currentFrame() {
	return null;
  }

  private static void clearFrame() {
  }

  private static void releaseDecoder() {
  }

  private static void clearDecoder() {
  }

  @Override
  public void run() {
	a.a();
  }

}
