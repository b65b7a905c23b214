/*
 * Starts PluginActivity and checks that its start-up fills the static mCountryCode. Then checks
 * that a session saved through Application reads back unchanged.
 */
package com.garsario.dragonpuzzlequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginActivityTest {

	@Test
	public void startFillsCountryCodeAndKeepsSession() {
		Robolectric.buildActivity(PluginActivity.class).setup();
		assertFalse(PluginActivity.mCountryCode.isEmpty());

		Application.getInstance().saveSession("s-1");
		assertEquals("s-1", Application.getInstance().getSession());
	}
}
