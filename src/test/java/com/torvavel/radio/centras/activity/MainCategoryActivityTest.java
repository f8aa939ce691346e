/*
 * Tests the main category screen under Robolectric. A local HTTP server serves a two-entry
 * category feed at the address held in a string resource, AsyncTasks wait in a paused executor,
 * and settle runs them along with the main looper. The tests check the list, the retry dialog
 * after a failed load, navigation from rows and bottom buttons, and the two answers of AlertShow.
 */
package com.torvavel.radio.centras.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.admixer.AdView;
import com.sun.net.httpserver.HttpServer;
import com.torvavel.radio.centras.R;

import java.net.InetSocketAddress;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainCategoryActivityTest {
	/**
	 * Declared as EUC-KR and served as EUC-KR bytes, so the assertions on Korean titles check that
	 * the screen decodes the feed as declared.
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"EUC-KR\"?><Category>"
			+ "<Content><title>뉴스</title><subtitle>주요 소식</subtitle><imageurl>http://localhost/news.png</imageurl><catecode>100</catecode></Content>"
			+ "<Content><title>음악</title><subtitle>가요 방송</subtitle><imageurl>http://localhost/music.png</imageurl><catecode>200</catecode></Content>"
			+ "</Category>";

	private final PausedExecutorService 	executor 	= new PausedExecutorService();
	private HttpServer 						server;

	@Before
	public void pauseTasks() {
		// Queued tasks run only when settle drains the executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
	}

	@After
	public void stopServer() {
		// Null when launch was told not to serve the feed.
		if (server != null) {
			server.stop(0);
		}
	}

	/** Starts the activity, with the feed served on the address that the string names or with nothing there, and lets its load finish. */
	private MainCategoryActivity launch(final boolean serve) throws Exception {
		// Without a server, nothing listens on the feed address, so the load fails.
		if (serve) {
			final URL feed = new URL(RuntimeEnvironment.getApplication().getString(R.string.txt_maincategory_activity2));
			server = HttpServer.create(new InetSocketAddress(feed.getHost(), feed.getPort()), 0);
			server.createContext(feed.getPath(), exchange -> {
				// Encoded to match the feed's declared charset.
				final byte[] body = FEED.getBytes("EUC-KR");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
		}
		final MainCategoryActivity activity = Robolectric.buildActivity(MainCategoryActivity.class).setup().get();
		settle();
		return activity;
	}

	private void settle() {
		// Repeats until a pass runs no background task, since finishing one task can start another
		// from the main thread.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	private static String text(final View parent, final int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void loadsTheFeedIntoTheList() throws Exception {
		final MainCategoryActivity activity = launch(true);

		final ListView list = activity.findViewById(R.id.listview_maincategory);
		assertEquals(2, list.getAdapter().getCount());
		final View row = list.getAdapter().getView(1, null, list);
		assertEquals("음악", text(row, R.id.txt_title));
		assertEquals("가요 방송", text(row, R.id.txt_maincategory_subtitle));
		// After a successful load, both the progress and no-data layouts are hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_nodata).getVisibility());
		// The ad layout's first child must be an AdView.
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void aFailedLoadOffersRetry() throws Exception {
		final MainCategoryActivity activity = launch(false);

		// A failed load shows the no-data layout and a dialog with the retry message.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nodata).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.layout_progress).getVisibility());
		final AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.txt_main_activity15), shadowOf(retry).getMessage().toString());

		// The task field is captured so the test can show that the retry starts a new task.
		final Object failed = activity.maincategory_parseAsync;
		final Button again = retry.getButton(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(activity.getString(R.string.txt_main_activity14), again.getText().toString());
		// The neutral button retries; the load fails again, so a second, distinct dialog appears.
		again.performClick();
		settle();
		assertNotSame(failed, activity.maincategory_parseAsync);
		final AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(retry, second);

		// The negative button dismisses the second dialog.
		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(second.isShowing());
	}

	@Test
	public void tappingARowOpensItsSubCategory() throws Exception {
		final MainCategoryActivity activity = launch(true);
		final ListView list = activity.findViewById(R.id.listview_maincategory);

		// Row 0 is the first feed entry; its four fields are passed as string extras with the same
		// names.
		list.performItemClick(null, 0, 0);

		final Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SubCategoryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("뉴스", intent.getStringExtra("title"));
		assertEquals("주요 소식", intent.getStringExtra("subtitle"));
		assertEquals("http://localhost/news.png", intent.getStringExtra("imageurl"));
		assertEquals("100", intent.getStringExtra("catecode"));
		// SubCategoryActivity takes its title from the title extra.
		assertEquals("뉴스", Robolectric.buildActivity(SubCategoryActivity.class, intent).setup().get().getTitle().toString());
	}

	@Test
	public void bottomButtonsOpenTheirScreens() throws Exception {
		final MainCategoryActivity activity = launch(true);
		// Buttons and screens pair by index; the third button reopens this same screen, so its
		// title check is skipped.
		final int[] buttons = { R.id.Bottom_01, R.id.Bottom_02, R.id.Bottom_03, R.id.Bottom_04, R.id.Bottom_05 };
		final Class<?>[] screens = { FavoriteActivity.class, MainDownloadActivity.class, MainCategoryActivity.class, SearchActivity.class, ContinueActivity.class };

		for (int i = 0; i < buttons.length; i++) {
			final Button button = activity.findViewById(buttons[i]);
			button.performClick();
			final Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			if (i != 2) {
				// Each other screen's title must equal its button's text.
				assertEquals(button.getText().toString(), Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), intent).setup().get().getTitle().toString());
			}
		}
	}

	@Test
	public void alertShowClosesTheScreenOrShowsNoData() throws Exception {
		final MainCategoryActivity activity = launch(true);

		activity.AlertShow("네트워크 연결을 확인해 주세요.");
		final AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크 연결을 확인해 주세요.", shadowOf(close).getMessage().toString());
		// The negative button closes the alert and shows the no-data layout without finishing the
		// screen.
		close.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_nodata).getVisibility());
		assertFalse(activity.isFinishing());

		activity.AlertShow("네트워크 연결을 확인해 주세요.");
		// The positive button finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(activity.isFinishing());
	}
}
