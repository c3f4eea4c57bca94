package com.selrivan.adsdk.dispatch;

import static org.junit.Assert.assertEquals;

import com.selrivan.adsdk.AdTestSupport;
import com.selrivan.adsdk.listener.InterstitalListener;
import com.selrivan.adsdk.listener.NoTypeListener;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest extends AdTestSupport {

	@Test
	public void interstitalDispatcherCallsTheNamedEventIncludingOldSpelling() {
		InterstitalDispatcher d = new InterstitalDispatcher();
		d.addListener(recorder(InterstitalListener.class));
		for (String e : new String[] {"onRequestAd", "onRequestAdFailed", "onAdReady", "onImpressionAd",
				"onImpressioinFailed", "onImpressionFailed", "onClickAd", "onDismissed", "onUnknown"}) {
			d.dispatchEvent(e);
		}
		assertEquals(Arrays.asList("onRequestAd", "onRequestAdFailed", "onAdReady", "onImpressionAd",
				"onImpressionFailed", "onImpressionFailed", "onClickAd", "onDismissed"), events);
	}

	@Test
	public void noTypeDispatcherPassesOnlyRequestEvents() {
		NoTypeDispatcher d = new NoTypeDispatcher();
		d.addListener(recorder(NoTypeListener.class));
		d.dispatchEvent("onRequestAd");
		d.dispatchEvent("onClickAd");
		d.dispatchEvent("onImpressionAd");
		d.dispatchEvent("onRequestAdFailed");
		assertEquals(Arrays.asList("onRequestAd", "onRequestAdFailed"), events);
	}
}
