/*
 * Checks two app-level effects through Robolectric shadows. checkUpdateWithListener shows the
 * up-to-date toast text, and FeedbackManager's openFeedback starts a system chooser that wraps an
 * ACTION_SEND intent.
 */
package com.miridor.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void checkUpdateWithListenerSaysThisIsTheLatestVersion() {
		SdkManager.getInstance().checkUpdateWithListener(app);
		assertEquals("当前版本已经是最新版了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openFeedbackFromTheAppStartsTheFeedbackInANewTask() {
		FeedbackManager.getInstance(app).openFeedback();
		// syncFeedback runs between the opening and the check, and getNextStartedActivity still
		// yields the chooser that openFeedback started.
		FeedbackManager.getInstance(app).syncFeedback();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser is started from an Application context rather than an activity, so it needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
