/*
 * Tests AppDownloader's singleton against Robolectric's DownloadManager shadow. A first start
 * enqueues a download titled from the URL's name parameter into a file named by the URL's MD5, and
 * a repeat only shows a toast. An installed package named by packagename is launched instead of
 * downloaded, and a finished download whose file is present goes to the installer.
 * startDownloadWithOptions is checked for its title, file name and network setting.
 */
package com.miridor.core;

import static com.miridor.TestSupport.clear;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppDownloaderTest {
	private Activity activity;
	private ShadowDownloadManager dm;

	@Before
	public void setUp() throws Exception {
		// Drops the singleton an earlier test left, so state from that test cannot reach this one.
		clear(AppDownloader.class);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The shadow records each enqueued request, which request() reads back by id.
		dm = shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));
	}

	/** ids count from 0 in each test */
	private ShadowDownloadManager.ShadowRequest request(long id) {
		return shadowOf(dm.getRequest(id));
	}

	@Test
	public void startDownloadEnqueuesOnceTitledFromNameParam() {
		String url = "http://api.example/g.apk?packagename=org.example.g&name=Game&v=2";
		AppDownloader.getInstance().startDownload(activity, url, null);
		assertEquals(1, dm.getRequestCount());
		assertEquals(url, request(0).getUri().toString());
		assertEquals("Game", request(0).getTitle());
		// The file name is the MD5 of the whole URL plus .apk, so URLs that differ only in their
		// query get different files.
		assertTrue(request(0).getDestination().toString().endsWith(Md5Utils.md5(url) + ".apk"));

		// The same URL again is refused with a toast, and nothing new is enqueued.
		AppDownloader.getInstance().startDownload(activity, url, null);
		assertEquals("已经在下载中了", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dm.getRequestCount());

		// A non-null title argument wins over the URL's name parameter; this second request gets
		// id 1.
		AppDownloader.getInstance().startDownload(activity, "http://api.example/h.apk?name=X", "Mine");
		assertEquals("Mine", request(1).getTitle());
	}

	@Test
	public void packagenameParamLaunchesInstalledApp() {
		// Registers a launcher activity for com.other, so the package manager reports that package
		// as installed with a main entry.
		ComponentName main = new ComponentName("com.other", "com.other.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, f);

		// With that package installed, the packagename parameter leads to launching its main
		// activity, and no download is queued.
		AppDownloader.getInstance().startDownload(activity, "http://api.example/o.apk?packagename=com.other", null);
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals(0, dm.getRequestCount());
	}

	@Test
	public void downloadedApkIsInstalled() throws Exception {
		String url = "http://api.example/done.apk";
		AppDownloader.getInstance().startDownload(activity, url, null);
		// Marks download 0 as finished and creates its expected file, md5(url).apk, in the public
		// Downloads folder.
		request(0).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		dir.mkdirs();
		new File(dir, Md5Utils.md5(url) + ".apk").createNewFile();

		// Starting the finished URL again opens the APK with an ACTION_VIEW install intent and
		// does not enqueue again.
		AppDownloader.getInstance().startDownload(activity, url, null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(1, dm.getRequestCount());
	}

	@Test
	public void startDownloadWithOptionsEnqueuesAsAsked() {
		// With these flags, the request is limited to Wi-Fi and uses the given title and file
		// name.
		long id = AppDownloader.getInstance().startDownloadWithOptions(activity, "http://api.example/w.apk", "W", "wfile",
				true, true, false);
		assertEquals(DownloadManager.Request.NETWORK_WIFI, request(id).getAllowedNetworkTypes());
		assertEquals("W", request(id).getTitle());
		assertTrue(request(id).getDestination().toString().endsWith("wfile.apk"));
		// Without a file name, the destination falls back to the MD5 of the URL.
		id = AppDownloader.getInstance().startDownloadWithOptions(activity, "http://api.example/x.apk", null, null,
				false, false, true);
		assertTrue(request(id).getDestination().toString().endsWith(Md5Utils.md5("http://api.example/x.apk") + ".apk"));
	}
}
