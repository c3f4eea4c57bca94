/*
 * Checks in a Robolectric application that creating the desktop shortcut twice broadcasts exactly
 * one install-shortcut intent, and that this intent carries the expected label and an inner intent
 * aimed at WebActivity.
 */
package com.miridor.promo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miridor.ui.WebActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesktopShortcutTest {
	@Test
	public void createsTheWebActivityShortcutOnce() {
		Application app = RuntimeEnvironment.getApplication();
		DesktopShortcut.createDesktopShortcut(app);
		// The second call must not add a broadcast, because the size check below expects exactly
		// one sent intent.
		DesktopShortcut.createDesktopShortcut(app);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals("精品推荐", sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent open = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
	}
}
