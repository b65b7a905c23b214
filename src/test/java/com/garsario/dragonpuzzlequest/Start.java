package com.garsario.dragonpuzzlequest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric, its Android host here: launches PluginActivity from the
 * manifest and prints what the app sends to Unity. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		Robolectric.buildActivity(PluginActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("PluginActivity started, country code " + PluginActivity.mCountryCode);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println("to Unity: " + item.msg);
		}
	}
}
