/*
 * Checks what PrineVia.init does when the game starts. It uploads an analytics record. When the
 * server cannot be reached, it saves the record to a file and replays it on the next init. It
 * opens the advertisement screen with only the ads still under their show limit. SDK tasks queue
 * on a paused executor and run only in runTasks, which also idles the main looper. Ad records
 * added to PaymentServer are cleared after each test, so later tests start with none.
 */
package com.prinevia.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garsario.dragonpuzzlequest.PluginActivity;
import com.prinevia.advertisement.AdvertisementActivity;
import com.prinevia.sdk.AdInfo;
import com.prinevia.sdk.AnalyticsManager;
import com.prinevia.sdk.BaseRequest;
import com.prinevia.sdk.PreferenceHelper;
import com.prinevia.server.PaymentServer;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PrineViaTest {

	private final PausedExecutorService tasks = new PausedExecutorService();

	@Before
	public void setUp() {
		// Set before any activity is built, so init's requests wait for runTasks.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	@After
	public void clearAds() {
		PaymentServer.records("ad").clear();
	}

	@Test
	public void initUploadsAnalyticsRecord() throws Exception {
		// The record list outlives a single test, so its size is read before the game starts and
		// the test expects exactly one more.
		List<Object> logs = PaymentServer.records("/api/order/log.htm");
		int before = logs.size();
		Robolectric.buildActivity(PluginActivity.class).setup();
		runTasks();
		assertEquals(before + 1, logs.size());
		JSONObject record = (JSONObject) logs.get(before);
		assertEquals("dragonpuzzlequest", record.getString("ai"));
		assertEquals(100, record.getJSONArray("op").getJSONObject(0).getInt("tp"));
	}

	@Test
	public void recordSavedWhileServerDownIsReplayedAndDeletedByNextInit() throws Exception {
		String host = BaseRequest.apiHost;
		// Port 1 on localhost refuses connections, so the upload fails and the SDK writes the
		// record to a file instead.
		BaseRequest.apiHost = "http://127.0.0.1:1";
		PluginActivity activity;
		try {
			activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
			runTasks();
		} finally {
			// Restored in finally, so a failure here cannot leave later tests pointed at the dead
			// host.
			BaseRequest.apiHost = host;
		}
		File saved = null;
		// Polls up to 50 times, 20 ms apart (about 1 s), until exactly one non-empty file exists.
		for (int i = 0; i < 50 && (saved == null || saved.length() == 0); i++) {
			Thread.sleep(20); // written on a thread of its own
			File[] files = AnalyticsManager.listLogFiles(activity);
			saved = files != null && files.length == 1 ? files[0] : null;
		}
		assertTrue(saved != null && saved.length() > 0);

		List<Object> replayed = PaymentServer.records("/api/order/offlineLog.htm");
		int before = replayed.size();
		PrineVia.init(activity);
		runTasks();
		// With the host back, the next init posts the saved file to the offline-log route and then
		// deletes it.
		assertEquals(before + 1, replayed.size());
		assertEquals("dragonpuzzlequest", ((JSONObject) replayed.get(before)).getString("ai"));
		assertEquals(0, AnalyticsManager.listLogFiles(activity).length);
	}

	@Test
	public void adsUnderTheirLimitOpenTheAdScreenAndAnAdAtItsLimitNothing() throws Exception {
		PaymentServer.records("ad").add(ad("ad-new"));
		PaymentServer.records("ad").add(ad("ad-shown"));
		PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
		// A count of 3 stored under an ad's id puts that ad at its limit, so only ad-new is passed
		// to the ad screen.
		prefs.putIntValue("ad-shown", 3);

		PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
		runTasks();
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdvertisementActivity.class.getName(), shown.getComponent().getClassName());
		List<?> ads = (List<?>) shown.getSerializableExtra("ads");
		assertEquals(1, ads.size());
		assertEquals("ad-new", ((AdInfo) ads.get(0)).getId());
		assertEquals("5", shown.getStringExtra("showtime"));

		// With both ads at their limit, init starts nothing.
		prefs.putIntValue("ad-new", 3);
		PrineVia.init(activity);
		runTasks();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// and from the application's context, which init also takes
		PaymentServer.records("ad").add(ad("ad-app"));
		// The new ad-app, still under its limit, opens the ad screen again when init is given the
		// application's context.
		PrineVia.init(activity.getApplication());
		runTasks();
		assertEquals(AdvertisementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static JSONObject ad(String id) throws Exception {
		return new JSONObject().put("appId", "dragonpuzzlequest").put("id", id).put("label", "Label " + id)
				.put("content", "Content ").put("url", "http://127.0.0.1/" + id);
	}

	private void runTasks() {
		tasks.runAll();
		// idle runs only what is due now and does not move the clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
