/*
 * Start driver, not a test: Robolectric is the app's host here. It starts the launcher activity
 * that the manifest names, waits for its load and prints what the screen shows. README's start
 * command runs it with the stand-in feed server up; the test command leaves it out.
 */
package com.torvavel.radio.centras;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartDriver {
	@Test
	public void start() throws Exception {
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(BuildConfig.class.getPackage().getName());
		final Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		while (activity.findViewById(R.id.layout_progress).getVisibility() == View.VISIBLE) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		System.out.println("== " + activity.getTitle() + ": " + text(activity.findViewById(R.id.txt_maincategory_title)));
		final ListView list = activity.findViewById(R.id.listview_maincategory);
		final ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final View row = adapter.getView(i, null, list);
			System.out.println("  " + text(row.findViewById(R.id.txt_title)) + " | " + text(row.findViewById(R.id.txt_maincategory_subtitle)));
		}
		if (activity.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE) {
			System.out.println("  (no data)");
		}
		System.out.println("  [" + text(activity.findViewById(R.id.Bottom_01)) + "] [" + text(activity.findViewById(R.id.Bottom_02)) + "] ["
				+ text(activity.findViewById(R.id.Bottom_03)) + "] [" + text(activity.findViewById(R.id.Bottom_04)) + "] [" + text(activity.findViewById(R.id.Bottom_05)) + "]");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog: " + shadowOf(dialog).getMessage());
		}
	}

	private static String text(final View view) {
		return ((TextView) view).getText().toString().trim();
	}
}
