/*
 * Checks PropertyLoader after getInstance. A key's value comes from the resolved path. Once the
 * key_prefix in the config_store preferences changes, resolvePath returns the path unchanged and
 * the plain file's value is read. An absent key gives an empty string.
 */
package com.raldalin.properties;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PropertyLoaderTest {

	@Test
	public void readsTrimmedValueByHexKeyAtHashedThenPlainPathAndEmptyForMissingKey() {
		Context context = RuntimeEnvironment.getApplication();
		PropertyLoader.getInstance(context);
		assertEquals("hashed value", PropertyLoader.getString(0xff));

		// with another prefix no hashed asset exists, so the plain path is read
		context.getSharedPreferences("config_store", Context.MODE_PRIVATE).edit()
				.putString("key_prefix", "other").commit();
		assertEquals("ltad/data", PropertyLoader.resolvePath(context, "ltad/data"));
		assertEquals("plain value", PropertyLoader.getString(0xff));
		assertEquals("", PropertyLoader.getString(0x1234));
	}
}
