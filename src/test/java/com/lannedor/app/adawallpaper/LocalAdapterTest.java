/*
 * Checks the local-picture grid of MainActivity. A decoded file's thumbnail is stored in
 * ImageCache under its path and comes back from there; a stored file that does not decode leaves a
 * drawable with no bitmap; and the add text shows only on cell 0, even when that view is reused.
 * localGridWith stores one path in the "wallpaper_path_set" prefs and opens the local page.
 */
package com.lannedor.app.adawallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileOutputStream;

import org.cache.image.ImageCache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class LocalAdapterTest {

	@Test
	public void thumbnailComesBackFromTheCacheOnTheSecondGetView() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// nanoTime makes each run's path, and so its cache key, unique.
		File picture = new File(app.getFilesDir(), "local" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		GridView grid = localGridWith(picture);
		ListAdapter adapter = grid.getAdapter();

		// Position 1 is the saved picture; position 0 is the add cell.
		adapter.getView(1, null, grid);
		assertNotNull(ImageCache.get(app).getBitmap(picture.getPath()));

		// the file no longer decodes: a thumbnail now can only come from the cache
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		out = new FileOutputStream(picture);
		out.write("not a picture".getBytes());
		out.close();
		View cell = adapter.getView(1, null, grid);
		assertNotNull(((ImageView) cell.findViewById(R.id.local_item_img)).getDrawable());
	}

	@Test
	public void storedFileThatDoesNotDecodeLeavesAnEmptyThumbnail() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File picture = new File(app.getFilesDir(), "broken" + System.nanoTime() + ".png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write("not a picture".getBytes());
		out.close();
		// Set before the grid is built, so the first decode already fails.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		GridView grid = localGridWith(picture);

		View cell = grid.getAdapter().getView(1, null, grid);
		// The cell still gets a BitmapDrawable, but one without a bitmap.
		assertNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.local_item_img)).getDrawable()).getBitmap());
	}

	@Test
	public void onlyTheAddCellShowsItsWordEvenWhenAPictureReusesItsView() {
		// A missing file is enough here, since only the add text's visibility is checked.
		GridView grid = localGridWith(new File("missing.png"));
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.local_item_add_text).getVisibility());
		// Reusing the add cell's view for the picture requires the adapter to set the text back to
		// GONE.
		grid.getAdapter().getView(1, cell, grid);
		assertEquals(View.GONE, cell.findViewById(R.id.local_item_add_text).getVisibility());
	}

	/** The local page's grid of a fresh MainActivity whose one saved picture is the given file. */
	private static GridView localGridWith(File picture) {
		// The list string holds just this one path, so the grid has the add cell plus one picture.
		RuntimeEnvironment.getApplication().getSharedPreferences("wallpaper_path_set", Context.MODE_PRIVATE).edit()
				.putString("wallpaper_list_str", picture.getPath()).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page 1 is the local page; idling lets the pager lay out its grid.
		activity.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) activity.findViewById(R.id.local_gridview);
	}
}
