/*
 * The SDK's example, not a test: with the stand-in ad server up, it keeps the ad list fresh
 * through InterstitialManager, shows an ExitDialog for the first ad over an activity under
 * Robolectric and prints what the dialog shows. The test command leaves it out.
 */
package com.co.garridor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.co.garridor.sdk.dialog.ExitDialog;
import com.co.garridor.sdk.manager.InterstitialManager;
import com.co.garridor.sdk.model.AdItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExampleDriver {
	@Test
	public void showExitDialog() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final InterstitialManager manager = InterstitialManager.getInstance();
		manager.checkDailyFirstRequest(activity);
		for (int i = 0; i < 200 && manager.getAdInfo() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		System.out.println("== ads in force: " + manager.getAdInfo().getAdList().size());

		final AdItem ad = manager.getAdInfo().getAdList().get(0);
		final ExitDialog dialog = new ExitDialog(activity, ad, 1, 0);
		dialog.setDialogListener(button -> System.out.println("  listener: " + button));
		dialog.show();
		shadowOf(Looper.getMainLooper()).idle();

		final View root = dialog.getWindow().getDecorView();
		final Bitmap image = ((BitmapDrawable) ((ImageView) root.findViewWithTag("background")).getDrawable()).getBitmap();
		System.out.println("== ExitDialog, ad " + ad.getId() + " (" + ad.getPackageName() + ", link type " + ad.getLinkType() + ")");
		System.out.println("  image: " + ad.getImageUrl() + ", " + image.getWidth() + "x" + image.getHeight()
				+ String.format(", colour #%06X", image.getPixel(image.getWidth() / 2, image.getHeight() / 2) & 0xFFFFFF));
		System.out.println("  [" + ((Button) root.findViewWithTag("cancelbtn")).getText() + "] [" + ((Button) root.findViewWithTag("okbtn")).getText() + "]");
	}
}
