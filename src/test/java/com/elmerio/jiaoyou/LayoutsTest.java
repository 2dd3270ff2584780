/*
 * Robolectric test that inflates each generated layout under a light no-title theme. It rethrows
 * any runtime failure as an assertion that names the layout.
 */
package com.elmerio.jiaoyou;

import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

	/** A wrong class name, a broken drawable or a bad attribute in any layout fails here. */
	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
				android.R.style.Theme_Light_NoTitleBar));
		// Reflection over R.layout finds each public layout constant, so a new layout is covered
		// without editing the test. getInt(null) reads the value because these fields are static.
		for (Field layout : R.layout.class.getFields()) {
			try {
				assertNotNull(inflater.inflate(layout.getInt(null), null));
			} catch (RuntimeException e) {
				throw new AssertionError("layout " + layout.getName(), e);
			}
		}
	}
}
