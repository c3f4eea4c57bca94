/*
 * Robolectric tests that drive MainActivity through its three pager tabs (built-in gallery at 0,
 * local pictures at 1, settings at 2) and its back key. Each test checks what the activity leaves
 * behind: started intents, broadcasts, toasts, dialogs, and the user_data and wallpaper_path_set
 * preference files. Picked pictures reach the activity through PickerProvider, which setUp
 * registers under the picker authority. StandInServer is reset before each test and stopped once
 * after the class; the back-key tests either serve it an ad or stop it. After every action the
 * main looper is idled, so posted work has run before any assertion.
 */
package com.lannedor.app.adawallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.miridor.TestSupport;

import standin.StandInServer;

/**
 * Each test gets a fresh Robolectric application, so broadcasts, toasts and preference files start
 * empty unless the test writes them before start(), as localPageRefusesSmallAndRepeatedPictures
 * does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** The host's picture picker: answers a picked uri with the file path in MediaStore's DATA column. */
	public static class PickerProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded; it keeps no state to set up.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getQueryParameter("path") });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri is reported as a PNG image, whatever file the path parameter names.
			return "image/png";
		}

		/**
		 * Writes are not supported: insert returns no uri, and delete and update report zero rows
		 * changed.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Context context;
	/**
	 * Set by start(); iconOf, pick and tap read it, so each test must call start() before using
	 * them.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(PickerProvider.class, "picker");
		// Resets the shared server before each test, so nothing an earlier test set on it carries
		// into this one.
		StandInServer.start().reset();
	}

	@AfterClass
	public static void stopServer() {
		// Runs once after all tests of the class, so the server stays up across tests and is only
		// reset between them.
		StandInServer.start().stop();
	}

	private MainActivity start() {
		// setup() takes the activity through create, start, resume and visible; the idle that
		// follows runs whatever those steps posted to the main looper.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		// Runs the tasks waiting on the main looper, which Robolectric holds until asked, so
		// handler posts, toasts and dialogs exist before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int iconOf(int viewId) {
		// Returns the drawable resource id the ImageView's image was created from, so tests can
		// compare it with R.drawable ids; the view must be an ImageView or the cast throws.
		return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private String picture(String name, int width, int height) throws Exception {
		// Writes an all-black PNG of the given size into the app's files folder with desktop
		// ImageIO and returns its absolute path. Only the size matters to the tests: 479 x 800 is
		// refused while 480 x 800 is added.
		File file = new File(context.getFilesDir(), name + ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getAbsolutePath();
	}

	/** The user picks a picture in the host's picker: the answer to request 9 with a content uri. */
	private void pick(String path) {
		GridView grid = (GridView) activity.findViewById(R.id.local_gridview);
		// Clicks cell 0 of the local grid, the cell that starts the picker; the picture cells
		// follow from position 1.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// Takes the intent the activity started for a result and checks that it is a pick request
		// before answering it.
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// Delivers RESULT_OK to that same request with a content uri carrying the file path as its
		// path parameter, which PickerProvider returns in its DATA column.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://picker/image?path=" + path)));
		idle();
	}

	private void tap(int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	@Test
	public void tabsSwitchBySwipeAndTapWithTheirOnIcons() {
		start();
		// Page 0 is current after start and its tab shows the on icon.
		assertEquals(0, activity.viewPager.getCurrentItem());
		assertEquals(R.drawable.pager_tab_goods_on, iconOf(R.id.pager_tab_goods));

		// a swipe from right to left moves one page on
		View pager = activity.viewPager;
		// Builds a leftward swipe: down 10 px from the right edge, ten moves each width/12 further
		// left at 10 ms steps, and up at x = 10 at 110 ms. For a 480 px wide pager that is down at
		// 470, moves to 430, 390, down to 70, and up at 10.
		int y = pager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					pager.getWidth() - 10 - i * pager.getWidth() / 12, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
		// After the swipe page 1 is current, the local tab's icon turns on and the gallery tab's
		// icon goes back to its off drawable.
		assertEquals(1, activity.viewPager.getCurrentItem());
		assertEquals(R.drawable.pager_tab_local_on, iconOf(R.id.pager_tab_local));
		assertEquals(R.drawable.pager_tab_goods, iconOf(R.id.pager_tab_goods));

		// Tapping the settings tab's container, not its icon view, selects page 2 and moves the on
		// icon from the local tab to the settings tab.
		tap(R.id.pager_tab_set_lay);
		assertEquals(2, activity.viewPager.getCurrentItem());
		assertEquals(R.drawable.pager_tab_set_on, iconOf(R.id.pager_tab_set));
		assertEquals(R.drawable.pager_tab_local, iconOf(R.id.pager_tab_local));
	}

	@Test
	public void galleryTapOpensTheLiveWallpaperChooserForAdaWallpaper() {
		start();
		GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		// The gallery offers 18 built-in wallpapers; position 4 is tapped with id 4.
		assertEquals(18, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);

		assertEquals("goods", prefs("user_data").getString("wallpaper_type", null));
		assertEquals(4, prefs("user_data").getInt("wallpaper_index", -1));
		// AdaWallpaper is not the current live wallpaper here, so the tap opens the system chooser
		// with AdaWallpaper's component preselected.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
		assertEquals(new ComponentName(context, AdaWallpaper.class),
				chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
	}

	@Test
	public void galleryTapWhenOurWallpaperIsSetBroadcastsTheChange() throws Exception {
		// Granting SET_WALLPAPER_COMPONENT lets setWallpaperComponent succeed, making AdaWallpaper
		// the current live wallpaper before the activity starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
		WallpaperManager.getInstance(context).setWallpaperComponent(new ComponentName(context, AdaWallpaper.class));
		start();
		GridView grid = (GridView) activity.findViewById(R.id.goods_gridview);
		grid.performItemClick(grid.getAdapter().getView(7, null, grid), 7, 7);

		assertEquals(7, prefs("user_data").getInt("wallpaper_index", -1));
		// With AdaWallpaper already set, no chooser is started; instead the change is broadcast
		// and a toast confirms it.
		assertNull(shadowOf(activity).getNextStartedActivity());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the latest broadcast is checked, since others may have been sent earlier in the
		// test.
		assertEquals("com.lannedor.way.wallpaper.change", sent.get(sent.size() - 1).getAction());
		assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void localPageAddsSetsAndDeletesPictures() throws Exception {
		start();
		tap(R.id.pager_tab_local_lay);
		GridView grid = (GridView) activity.findViewById(R.id.local_gridview);
		// Before any picture is added, the grid holds only the cell that opens the picker.
		assertEquals(1, grid.getAdapter().getCount());

		String first = picture("first", 480, 800);
		pick(first);
		assertEquals("成功添加新图片", ShadowToast.getTextOfLatestToast());
		assertEquals(2, grid.getAdapter().getCount());
		// With one picture, the saved list string is exactly that path.
		assertEquals(first, prefs("wallpaper_path_set").getString("wallpaper_list_str", ""));

		// tapping the picture sets it as the wallpaper
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		assertEquals("local", prefs("user_data").getString("wallpaper_type", null));
		assertEquals(first, prefs("user_data").getString("wallpaper_path", null));

		// long press -> 删除 removes it from the grid and the saved list
		View cell = grid.getChildAt(1);
		assertTrue(grid.showContextMenuForChild(cell));
		idle();
		// Robolectric shows the context menu as an AlertDialog; its first entry must be the delete
		// item before it is clicked.
		android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("删除", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu.getListView()).performItemClick(0);
		idle();
		assertEquals(1, grid.getAdapter().getCount());
		// Deleting the only picture leaves an empty string stored rather than no key, so the null
		// default is not returned.
		assertEquals("", prefs("wallpaper_path_set").getString("wallpaper_list_str", null));
	}

	@Test
	public void localPageRefusesSmallAndRepeatedPictures() throws Exception {
		// Without this flag, a second local picture brings up the share dialog instead of being
		// added, as ShareFeedbackTest checks.
		prefs("user_data").edit().putBoolean("share_app", true).commit(); // shared once: the gate is lifted
		start();
		tap(R.id.pager_tab_local_lay);
		GridView grid = (GridView) activity.findViewById(R.id.local_gridview);

		// The two boundary cases show both limits: 479 x 800 and 480 x 799 are each refused, while
		// 480 x 800 is added below, so the width must be at least 480 and the height at least 800.
		pick(picture("small", 479, 800));
		assertEquals("图片太小了", ShadowToast.getTextOfLatestToast());
		pick(picture("short", 480, 799));
		assertEquals("图片太小了", ShadowToast.getTextOfLatestToast());
		// Refused pictures add no cell.
		assertEquals(1, grid.getAdapter().getCount());

		String big = picture("big", 600, 900);
		pick(big);
		pick(picture("second", 480, 800));
		assertEquals("成功添加新图片", ShadowToast.getTextOfLatestToast());
		assertEquals(3, grid.getAdapter().getCount());
		// Picking the same path again is refused with a toast and leaves the count at 3.
		pick(big);
		assertEquals("这张壁纸已经添加进去了", ShadowToast.getTextOfLatestToast());
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void settingsSwitchesFlipPersistAndBroadcast() {
		start();
		tap(R.id.pager_tab_set_lay);
		// Defaults before any tap: the wallpaper change switch is on and power saving is off.
		assertEquals(R.drawable.set_button_on, iconOf(R.id.set_changge_wallpaper_state));
		assertEquals(R.drawable.set_button_off, iconOf(R.id.set_power_saving_state));

		// One tap turns the change switch off, stores false, swaps its icon and sends the settings
		// change broadcast.
		tap(R.id.set_changge_wallpaper);
		assertFalse(prefs("user_data").getBoolean("set_changge_wallpaper_state", true));
		assertEquals(R.drawable.set_button_off, iconOf(R.id.set_changge_wallpaper_state));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.lannedor.way.setting.change", sent.get(sent.size() - 1).getAction());

		tap(R.id.set_power_saving);
		assertTrue(prefs("user_data").getBoolean("set_power_saving_state", false));
		assertEquals(R.drawable.set_button_on, iconOf(R.id.set_power_saving_state));
		assertEquals("省电模式已开启，当电量低于30%时，将关闭壁纸动态效果", ShadowToast.getTextOfLatestToast());
		// There are two broadcasts in all, one for each switch tap, since the application's
		// broadcast list starts empty in each test.
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());

		// A second tap switches power saving back off.
		tap(R.id.set_power_saving);
		assertFalse(prefs("user_data").getBoolean("set_power_saving_state", true));
		assertEquals(R.drawable.set_button_off, iconOf(R.id.set_power_saving_state));
	}

	/** The user presses and releases the back key on the screen. */
	private boolean back() {
		// Returns whether the key-down was handled; the key-up is sent as well so the activity
		// sees a full press.
		boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		return handled;
	}

	/** Lets the ad requests that each back press starts end before the test does. */
	private static void settle() throws InterruptedException {
		// Waits a fixed 300 ms, then runs the main looper so any answers posted meanwhile are
		// delivered within this test.
		Thread.sleep(300);
		idle();
	}

	@Test
	public void backShowsTheInterstitialAndClosingItRightAwayExits() throws Exception {
		StandInServer server = StandInServer.start();
		// The nanoTime suffix gives the ad image a URL not used before, so it has to be fetched
		// from the server rather than found in a cache kept by URL.
		String image = "/img/inter" + System.nanoTime() + ".png";
		server.putFile(image, TestSupport.png(60, 40), "image/png");
		// Configures the ad with that image, a landing URL, and single-entry pm and cm URL lists.
		server.setAd("http://ssp.adserver.example" + image, "http://ssp.adserver.example/landing.html",
				Arrays.asList("http://ssp.adserver.example/pm"), Arrays.asList("http://ssp.adserver.example/cm"));
		start();
		// The first back press is handled without finishing and shows the press-again toast.
		assertTrue(back());
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		android.app.Dialog ad = null;
		// Polls for the ad dialog for up to 200 x 25 ms = 5 s, idling the looper each round so the
		// dialog can be shown.
		for (int i = 0; i < 200 && ad == null; i++) {
			Thread.sleep(25);
			idle();
			ad = ShadowDialog.getLatestDialog();
		}
		assertNotNull("the interstitial ad shows", ad);
		assertTrue(ad.isShowing());
		TestSupport.await(() -> server.requests().toString().contains("/pm")); // pm fires on its own thread

		// The dialog's content view wraps a frame whose child 1 is the close mark.
		ViewGroup frame = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		frame.getChildAt(1).performClick(); // the close mark, within 2 s of the ad showing
		idle();
		assertFalse(ad.isShowing());
		// Closing the ad right away both dismisses it and finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backWithoutAnAdServerAsksOnceThenExits() throws Exception {
		// Stopping the server makes the ad requests fail, so no interstitial appears and the
		// second back press exits.
		StandInServer.start().stop();
		start();
		assertTrue(back());
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
		// Waits for the ad requests that the back presses started, so they end inside this test.
		settle();
	}
}
