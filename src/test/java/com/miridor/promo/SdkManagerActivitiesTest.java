/*
 * Drives the SdkManager singleton against two Robolectric activities. One test checks the page
 * that showRecommend opens, and the other checks that finishAll finishes every activity passed to
 * trackActivity. Before each test, setUp passes SdkManager.class to clear and then builds two
 * fresh activities.
 */
package com.miridor.promo;

import static com.miridor.TestSupport.clear;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.miridor.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerActivitiesTest {
	private Activity a, b;

	@Before
	public void setUp() throws Exception {
		clear(SdkManager.class);
		a = Robolectric.buildActivity(Activity.class).setup().get();
		b = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void showRecommendOpensRecommendPage() {
		SdkManager.getInstance().showRecommend(a);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://api.example/recommend/", i.getStringExtra("url"));
		// The default of true makes this assert fail when the extra is missing, so the test checks
		// that stop_back is present and false.
		assertFalse(i.getBooleanExtra("stop_back", true));
	}

	@Test
	public void finishAllFinishesTrackedActivities() {
		SdkManager.getInstance().trackActivity(a);
		SdkManager.getInstance().trackActivity(b);
		// Activity a is tracked twice, and finishAll must still finish both a and b despite the
		// duplicate.
		SdkManager.getInstance().trackActivity(a);
		SdkManager.getInstance().finishAll();
		assertTrue(a.isFinishing());
		assertTrue(b.isFinishing());
	}
}
