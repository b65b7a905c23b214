/*
 * Shared base for the channel tests. Before each test it starts the game with AsyncTask work
 * routed to a paused executor. It gives helpers to open a purchase's channel list, find and click
 * channel icons by code, read the latest order record, and drain tasks and the looper.
 * openChannelList keeps the payment screen's controller in screen, so subclasses can recreate the
 * screen. Each channel icon carries its PaymentChannel as the view tag, and that tag is how codes
 * map to icons.
 */
package com.prinevia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.garsario.dragonpuzzlequest.PluginActivity;
import com.prinevia.paysdk.PrineViaMainActivity;
import com.prinevia.paysdk.R;
import com.prinevia.server.PaymentServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** What the channel tests share: the game, its paused tasks and the channel list of a purchase. */
abstract class ChannelListScreens {

	final PausedExecutorService tasks = new PausedExecutorService();
	PluginActivity game;
	/**
	 * Controller of the latest payment screen; each openChannelList call replaces it.
	 */
	ActivityController<PrineViaMainActivity> screen;

	@Before
	public void startGame() {
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		game = Robolectric.buildActivity(PluginActivity.class).setup().get();
		tasks.runAll();
	}

	/** The game buys its cheapest product; returns the payment screen showing the channel list. */
	PrineViaMainActivity openChannelList() {
		game.buyPrineViaProduct("geniegem_99");
		// The game starts the payment screen for a result, and this picks up that intent.
		Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
		screen = Robolectric.buildActivity(PrineViaMainActivity.class, intent).setup();
		PrineViaMainActivity main = screen.get();
		run(0);
		return main;
	}

	static PayChannelDialog channelDialog(PrineViaMainActivity main) {
		return (PayChannelDialog) main.getSupportFragmentManager().findFragmentByTag("payment");
	}

	static List<String> channelCodes(PrineViaMainActivity main) {
		ViewGroup icons = (ViewGroup) channelDialog(main).getView().findViewById(R.id.com_prinevia_paysdk_channels_1);
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < icons.getChildCount(); i++) {
			codes.add(((PaymentChannel) icons.getChildAt(i).getTag()).getChannelCode());
		}
		return codes;
	}

	void choose(PrineViaMainActivity main, String code) {
		ViewGroup icons = (ViewGroup) channelDialog(main).getView().findViewById(R.id.com_prinevia_paysdk_channels_1);
		// A missing code gives indexOf -1 and getChildAt null, so the click throws.
		icons.getChildAt(channelCodes(main).indexOf(code)).performClick();
		run(0);
	}

	static JSONObject lastOrder() {
		List<Object> orders = PaymentServer.records("order");
		return (JSONObject) orders.get(orders.size() - 1);
	}

	/** Runs the queued tasks and the main looper, moving the clock on by the given seconds. */
	void run(int seconds) {
		// Five rounds, because a task can post to the looper and a looper message can queue
		// another task.
		for (int i = 0; i < 5; i++) {
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (seconds > 0) {
			// Only then does the clock move on, so delayed polls come due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		}
	}
}
