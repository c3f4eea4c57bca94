package org.cache.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Test
	public void keepsBitmapsUntilTheyExpire() {
		ImageCache cache = ImageCache.get(RuntimeEnvironment.getApplication());
		Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		cache.put("kept", bitmap, 60);
		cache.put("expired", bitmap, 0);

		assertEquals(30, cache.getBitmap("kept").getWidth());
		assertEquals(20, cache.getBitmap("kept").getHeight());
		assertNull(cache.getBitmap("expired"));
		assertNull(cache.getBitmap("unknown"));
	}
}
