/*
 * Tests the ad SDK under Robolectric against a local HTTP server that serves files from stubs/www
 * and records every request path with its query. AsyncTasks wait in a paused executor, so nothing
 * runs until settle drains both that executor and the main looper. The tests then check the
 * recorded requests, the listener's button codes, the started activities and the shared ad info.
 * InterstitialManager is a singleton, so startServer resets it before each test.
 */
package com.co.garridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.co.garridor.sdk.core.AdController;
import com.co.garridor.sdk.dialog.ExitDialog;
import com.co.garridor.sdk.manager.InterstitialManager;
import com.co.garridor.sdk.manager.SendCallback;
import com.co.garridor.sdk.model.AdInfoRoot;
import com.co.garridor.sdk.model.AdItem;
import com.co.garridor.sdk.views.gif.GifImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GarriDorSdkTest {
	private static final String 	INFO_FILE 	= "interstitial_exit_info_xml.xml";
	private static final String 	IMAGE 		= AdController.BASE_URL + "ad.png";
	private static final String 	LANDING 	= AdController.BASE_URL + "landing";

	private final PausedExecutorService 	executor 	= new PausedExecutorService();
	/**
	 * Synchronized because the server's handler adds entries on its own threads while the test
	 * thread reads them.
	 */
	private final List<String> 				requests 	= Collections.synchronizedList(new ArrayList<String>());
	private final List<Integer> 			buttons 	= new ArrayList<Integer>();
	private HttpServer 						server;
	private Activity 						activity;
	private final InterstitialManager 		manager 	= InterstitialManager.getInstance();

	/** The ad server: the stand-in's files under stubs/www, on the SDK's base address. */
	@Before
	public void startServer() throws Exception {
		// Must run before any task is created: tasks queue on this executor and run only when
		// settle calls runAll.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// Mounted storage lets the day's request proceed; one test unmounts it to see the request
		// skipped.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final URL base = new URL(AdController.BASE_URL);
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext(base.getPath(), exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// The request path maps to a file under stubs/www, so /ad/info.xml reads
			// stubs/www/ad/info.xml. An absent file makes readAllBytes throw before any headers
			// are sent.
			final byte[] body = Files.readAllBytes(Paths.get("stubs/www" + exchange.getRequestURI().getPath()));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager.reset();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void settle() {
		// Loops because a finished task's onPostExecute can queue another task, as the day's
		// request queues the info request. It stops once a pass runs no background task.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (executor.runAll() > 0);
	}

	private ExitDialog show(final AdItem adItem, final int mode) {
		final ExitDialog dialog = new ExitDialog(activity, adItem, mode, 0);
		dialog.setDialogListener(buttons::add);
		// settle lets the image download and impression report finish before the test inspects the
		// dialog.
		dialog.show();
		settle();
		return dialog;
	}

	private static void tap(final ExitDialog dialog, final String tag) {
		dialog.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	private String nextOpened() {
		// Each call consumes one started activity, so calls must follow the order in which the
		// code started them.
		return shadowOf(activity.getApplication()).getNextStartedActivity().getDataString();
	}

	private void storeInfo() throws Exception {
		// Runs the served ad info through the same store, load and apply path as a server reply,
		// without making a request.
		new SendCallback().onReceived(activity, new String(Files.readAllBytes(Paths.get("stubs/www/ad/info.xml")), "UTF-8"));
	}

	@Test
	public void exitDialogShowsTheAdAndActsOnItsLinkType() throws Exception {
		final ExitDialog dialog = show(new AdItem(1, 1, "com.example.ad", "", IMAGE, 0), 1);
		final ImageView image = (ImageView) dialog.getWindow().getDecorView().findViewWithTag("background");
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// An impression is reported once the image loads; the empty "tag=" shows the tag was
		// empty.
		assertTrue(requests.contains("/ad/report.xml?type=impression&id=1&tag="));

		// In mode 1, okbtn reports 2 and closes the dialog.
		tap(dialog, "okbtn");
		assertEquals(Arrays.asList(2), buttons);
		assertFalse(dialog.isShowing());
		final ExitDialog cancelled = show(new AdItem(1, 1, "com.example.ad", "", IMAGE, 0), 1);
		// cancelbtn closes the dialog without a report, so the list still holds only 2.
		tap(cancelled, "cancelbtn");
		assertFalse(cancelled.isShowing());
		assertEquals(Arrays.asList(2), buttons);
		// An image that can't be loaded keeps the dialog from showing and suppresses the
		// impression.
		final ExitDialog unloaded = show(new AdItem(6, 1, "com.example.ad", "", AdController.BASE_URL + "missing.png", 0), 1);
		assertFalse(unloaded.isShowing());
		assertFalse(requests.contains("/ad/report.xml?type=impression&id=6&tag="));

		// Expected link for each link type: 1 opens the store by package, 2 and 4 open the item's
		// url, and 3 broadcasts a shortcut instead of starting an activity.
		final String[] opened = { "market://details?id=com.example.ad", LANDING, null, LANDING };
		for (int linkType = 1; linkType <= 4; linkType++) {
			tap(show(new AdItem(linkType, linkType, "com.example.ad", LANDING, IMAGE, 0), 1), "background");
			settle();
			assertEquals(3, (int) buttons.get(buttons.size() - 1));
			assertTrue(requests.contains("/ad/report.xml?type=click&id=" + linkType + "&tag="));
			if (linkType == 3) {
				final List<android.content.Intent> broadcasts = shadowOf((Application) activity.getApplicationContext()).getBroadcastIntents();
				assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", broadcasts.get(broadcasts.size() - 1).getAction());
			} else {
				assertEquals(opened[linkType - 1], nextOpened());
			}
		}
	}

	@Test
	public void modeThreeActsOnAnyTapAndCloses() {
		final ExitDialog dialog = show(new AdItem(1, 1, "com.example.ad", "", IMAGE, 0), 3);
		// Mode 3 can't be dismissed with back, and cancelbtn acts like a tap on the ad.
		assertFalse(shadowOf(dialog).isCancelable());

		tap(dialog, "cancelbtn");
		assertEquals(Arrays.asList(3), buttons);
		assertEquals("market://details?id=com.example.ad", nextOpened());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void modeFourRollsTheSuccessRateAndCountsTheAd() throws Exception {
		storeInfo();
		// The fifth listed ad has link type 5 and success rate 0.
		final AdItem counted = manager.getAdInfo().getAdList().get(4);
		assertEquals(5, counted.getLinkType());
		assertEquals(0, counted.getSuccessRate());

		// With rate 0, okbtn reports 2 and closes the dialog, while cancelbtn reports nothing and
		// opens nothing.
		final ExitDialog never = show(counted, 4);
		assertFalse(shadowOf(never).isCancelable());
		tap(never, "okbtn");
		assertEquals(Arrays.asList(2), buttons);
		assertFalse(never.isShowing());
		tap(show(counted, 4), "cancelbtn");
		assertEquals(Arrays.asList(2), buttons);
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

		// A background tap reports 3, opens the store by package, counts the ad, and saves its
		// shown time; the history then reads back as 5:time:1.
		tap(show(counted, 4), "background");
		assertEquals(Arrays.asList(2, 3), buttons);
		assertEquals("market://details?id=com.example.ad.count", nextOpened());
		assertEquals(1, counted.getCount());
		assertEquals(Long.parseLong(counted.getShownTime()), AdController.getLastShownTimeStamp());
		assertEquals("5:" + counted.getShownTime() + ":1", AdController.getAdHistory(activity));

		// On okbtn, the first listed ad reports 3 and opens the store, yet the dialog stays up.
		final ExitDialog always = show(manager.getAdInfo().getAdList().get(0), 4);
		tap(always, "okbtn");
		assertEquals(Arrays.asList(2, 3, 3), buttons);
		assertEquals("market://details?id=com.example.ad.market", nextOpened());
		assertTrue(always.isShowing());
	}

	@Test
	public void dailyFirstRequestRefreshesTheAdInfoOncePerDay() throws Exception {
		final AdItem shown = new AdItem(9, 1, "com.example.ad", "", IMAGE, 0);
		// A saved history entry that the info request must carry, encoded as
		// 9%3A1700000000000%3A0.
		shown.setShownTime("1700000000000");
		AdController.saveAdHistory(activity, shown);

		// First check of the day: request.xml, then info.xml with the history, then the five
		// served ads in force.
		manager.checkDailyFirstRequest(activity);
		settle();
		assertEquals(Arrays.asList("/ad/request.xml?package=" + activity.getPackageName(),
				"/ad/info.xml?package=" + activity.getPackageName() + "&history=9%3A1700000000000%3A0"), requests);
		assertEquals(5, manager.getAdInfo().getAdList().size());

		manager.reset();
		// Later the same day, after a reset, the stored request date blocks a new request, yet the
		// stored file still yields five ads.
		manager.checkDailyFirstRequest(activity);
		assertFalse(executor.hasQueuedTasks());
		assertEquals(5, manager.getAdInfo().getAdList().size());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		manager.reset();
		// With storage unmounted, no request is made and no ad info is loaded.
		manager.checkDailyFirstRequest(activity);
		assertFalse(executor.hasQueuedTasks());
		assertNull(manager.getAdInfo());
	}

	@Test
	public void intervalRequestsTheAdInfoUntilAnAdIsShown() throws Exception {
		// An empty list in force means no ad has been shown, so checkInterval requests the info,
		// this time without history.
		AdController.applyAdInfo(new AdInfoRoot());
		manager.checkInterval(activity);
		settle();
		assertEquals(Arrays.asList("/ad/request.xml?package=" + activity.getPackageName(),
				"/ad/info.xml?package=" + activity.getPackageName()), requests);
		assertEquals(5, manager.getAdInfo().getAdList().size());

		final AdItem first = manager.getAdInfo().getAdList().get(0);
		// Saving a shown time of now makes the next interval check queue nothing.
		first.setShownTime(String.valueOf(System.currentTimeMillis()));
		AdController.saveAdHistory(activity, first);
		manager.checkInterval(activity);
		assertFalse(executor.hasQueuedTasks());
	}

	@Test
	public void loadInfoXmlReadsTheStoredFile() throws Exception {
		// Writes the info file straight to app storage, so loadInfoXml is tested without any
		// request.
		try (OutputStream out = activity.openFileOutput(INFO_FILE, 0)) {
			out.write(Files.readAllBytes(Paths.get("stubs/www/ad/info.xml")));
		}
		manager.loadInfoXml(activity);
		final AdItem second = manager.getAdInfo().getAdList().get(1);
		assertEquals(5, manager.getAdInfo().getAdList().size());
		assertEquals(2, second.getId());
		assertEquals(2, second.getLinkType());
		assertEquals("com.example.ad.server", second.getPackageName());
		assertEquals(AdController.BASE_URL + "report.xml?type=market&id=2", second.getUrl());
		assertEquals(IMAGE, second.getImageUrl());
		assertEquals(80, second.getSuccessRate());

		manager.reset();
		assertNull(manager.getAdInfo());
	}

	@Test
	public void gifImageViewShowsABitmap() {
		final GifImageView view = new GifImageView(activity, Robolectric.buildAttributeSet().build());
		final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		view.setImageBitmap(bitmap);
		assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// Only checks that run returns without throwing on a view holding a plain bitmap.
		view.run();
	}
}
