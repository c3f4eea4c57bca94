/*
 * Tests WebActivity and its WebContainer through Robolectric's WebView shadow. The areas covered
 * are the PARAMS query added to the start url, the JavaScript bridge, back-key handling, the
 * follow guide, link routing in the WebViewClient, downloads and the WebChromeClient. setUp starts
 * the activity on a page url and keeps its webContainer, which most tests drive directly. Results
 * are read from the last loaded url, started intents, DownloadManager requests and toasts.
 */
package com.miridor.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;

import com.miridor.TestSupport;
import com.miridor.core.AppDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends TestSupport {
	/**
	 * This query is appended to every start url, after & when the url already has a query
	 * (page?x=1&...) and after ? otherwise (recommend/?...).
	 */
	private static final String PARAMS = "platform=android&my_package=com.lannedor.app.adawallpaper&app_id=adawallpaper";
	private WebActivity activity;
	private WebContainer web;

	@Before
	public void setUp() throws Exception {
		clear(AppDownloader.class);
		activity = start("http://api.example/page?x=1");
		web = activity.webContainer;
	}

	private static WebActivity start(String url) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		// A null url leaves out the url extra entirely, which makes the activity fall back to the
		// recommend page.
		return Robolectric.buildActivity(WebActivity.class, url == null ? i : i.putExtra("url", url)).setup().get();
	}

	private String downloadTitle() {
		DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Returns the title of the first queued download, so each caller must queue exactly one
		// download before calling it.
		return shadowOf(shadowOf(dm).getRequest(0)).getTitle().toString();
	}

	@Test
	public void loadsUrlWithParamsElseRecommendUrl() {
		assertEquals("http://api.example/page?x=1&" + PARAMS, shadowOf(web).getLastLoadedUrl());
		assertEquals("http://api.example/recommend/?" + PARAMS, shadowOf(start(null).webContainer).getLastLoadedUrl());
	}

	@Test
	public void jsBridge() {
		// saveWebData and getWebData round-trip a value for the page through the bridge.
		web.saveWebData("saved");
		assertEquals("saved", web.getWebData());
		assertEquals("adawallpaper", web.getAppid());
		assertEquals("1.0.1", web.getVersion());
		// closeWeb finishes the activity that hosts the container.
		web.closeWeb();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyGoesBackOrLetsThePageHandleIt() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		shadowOf(web).setCanGoBack(true);
		// When the WebView has history, back calls goBack on the WebView.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		// After useWebClickBack, back asks the page's clickBack function through a javascript
		// alert instead of navigating, so the goBack count stays at 1.
		web.useWebClickBack();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("javascript:alert('clickBack:' + clickBack());", shadowOf(web).getLastLoadedUrl());
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// With no history, the first press only toasts a hint and is consumed, and a further press
		// finishes the activity.
		shadowOf(web).setCanGoBack(false);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// This press goes through dispatchKeyEvent, so both a down event and an up event are
		// delivered.
		activity.dispatchKeyEvent(back);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wxAttentionGuidesUntilDontRemind() {
		String wx = "{\"wxPackage\":\"com.tencent.mm\",\"wxActivity\":\"com.tencent.mm.ui.LauncherUI\",\"wxAccount\":\"acc\"}";
		// The first call copies wxAccount to the clipboard and shows a guide dialog, because
		// attention_guide is not set yet.
		web.wxAttention(wx);
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("acc", clip.getPrimaryClip().getItemAt(0).getText().toString());
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		guide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();// 不再提示
		// Idling the main looper lets the click's work finish before the preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSharedPreferences("user_data", 0).getBoolean("attention_guide", false));
		assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Resetting the shadow means that a null latest dialog proves the second call showed no
		// guide.
		ShadowAlertDialog.reset();
		web.wxAttention(wx);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Once attention_guide is stored, the call skips the guide and only launches an activity
		// of the wxPackage app.
		assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void wxAttentionOpensNoOtherApp() {
		// The guide is marked as dismissed in advance, so only the launch step runs, and for this
		// wxPackage no activity is started.
		activity.getSharedPreferences("user_data", 0).edit().putBoolean("attention_guide", true).commit();
		web.wxAttention("{\"wxPackage\":\"com.other\",\"wxActivity\":\"com.other.Main\",\"wxAccount\":\"acc\"}");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void handledLinksAreNotAlsoLoadedInPlace() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The app handles each of these links itself, so returning true keeps the WebView from
		// also loading it.
		for (String url : new String[] {"http://x.example/a?target=browser", "http://x.example/g?target=game",
				"http://x.example/app.apk", "http://x.example/?target=close"})
			assertTrue(url, client.shouldOverrideUrlLoading(web, url));
	}

	@Test
	public void linkRoutingAndLoadError() {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// target=browser hands the unchanged url to an ACTION_VIEW intent.
		client.shouldOverrideUrlLoading(web, "http://x.example/a?target=browser");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://x.example/a?target=browser", browser.getDataString());

		// target=game opens a new WebActivity with the whole url as its url extra, even when
		// target is not the first parameter.
		client.shouldOverrideUrlLoading(web, "http://x.example/g?a=1&target=game");
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("http://x.example/g?a=1&target=game", game.getStringExtra("url"));

		// A path ending in .apk is downloaded, with the title taken from the name query.
		client.shouldOverrideUrlLoading(web, "http://x.example/app.apk?name=App");
		assertEquals("App", downloadTitle());

		// Any other link is loaded in place.
		client.shouldOverrideUrlLoading(web, "http://x.example/next");
		assertEquals("http://x.example/next", shadowOf(web).getLastLoadedUrl());

		// target=close hides the container.
		client.shouldOverrideUrlLoading(web, "http://x.example/?target=close");
		assertEquals(View.GONE, web.getVisibility());

		shadowOf(web).setCanGoBack(true);
		// A load error while history exists goes back once and toasts the network failure message.
		client.onReceivedError(web, -2, "offline", "http://x.example/");
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadListenerDownloads() {
		// Downloads reported by the WebView's DownloadListener take the same path and are titled
		// from the name query just like .apk links.
		shadowOf(web).getDownloadListener().onDownloadStart("http://x.example/d.apk?name=D", "ua", "", "", 1);
		assertEquals("D", downloadTitle());
	}

	@Test
	public void imageDownloadLinkToastsResult() throws Exception {
		server.putFile("/img/save.png", png(4, 4), "image/png");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// target=imagedownload saves the image in the background and reports the outcome by toast,
		// so the test awaits the success text and then the failure text.
		client.shouldOverrideUrlLoading(web, "http://api.example/img/save.png?target=imagedownload");
		await(() -> ShadowToast.showedToast("图片已保存"));
		// nothing listens on port 81
		client.shouldOverrideUrlLoading(web, "http://api.example:81/img/save.png?target=imagedownload");
		await(() -> ShadowToast.showedToast("图片保存失败"));
	}

	@Test
	public void chromeClientProgressFileChooserAndClickBackAlert() {
		AdWebChromeClient chrome = (AdWebChromeClient) shadowOf(web).getWebChromeClient();
		// Progress 100 hides the bar, and any lower value shows it again.
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, web.progressBar.getVisibility());
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, web.progressBar.getVisibility());

		final Object[] chosen = new Object[1];
		// The function given to setSelectFileFun receives the very callback that the file chooser
		// got.
		web.setSelectFileFun(cb -> chosen[0] = cb);
		ValueCallback<Uri> upload = uri -> { };
		chrome.openFileChooser(upload, "image/*", "");
		assertSame(upload, chosen[0]);

		final boolean[] confirmed = new boolean[1];
		// The lambda records whether the alert ended confirmed.
		JsResult alert = new JsResult(r -> confirmed[0] = r.getResult());
		// An alert whose message starts with clickBack: is handled, returning true, and is
		// confirmed.
		assertTrue(chrome.onJsAlert(web, "http://x.example/", "clickBack:done", alert));
		assertTrue(confirmed[0]);
	}
}
