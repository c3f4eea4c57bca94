/*
 * A WebView set up for ad and game pages, with JavaScript and DOM storage on, a small progress bar
 * and the AdWebViewClient, WebDownloadListener and AdWebChromeClient attached. Page scripts reach
 * it as AdaWebapp to read version and app id strings, store one string in private preferences,
 * close the activity, trigger a share, copy an account and open the app named by wxPackage, or
 * take over the back action. The listener fields and clickBackEnabled are package-visible so the
 * attached clients can use them.
 */
package com.miridor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.lannedor.app.res.R;
import com.miridor.promo.AdController;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class WebContainer extends WebView {
	Context context;
	ProgressBar progressBar;
	FileChooserListener fileChooserListener = null;
	UrlChangeListener urlChangeListener = null;
	LoadStateListener loadStateListener = null;
	boolean clickBackEnabled;
	
	/**
	 * wxPackage and wxActivity name the only component wxAttention may launch; wxAccount is the
	 * default account, replaced by each accepted request.
	 */
	private String wxPackage = "com.tencent.mm";
	private String wxActivity = "com.tencent.mm.ui.LauncherUI";
	private String wxAccount = "examplegames";

	public WebContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		// These params put the progress bar's top-left corner at the display centre, e.g. at (540,
		// 960) on a 1080 by 1920 screen.
		android.widget.AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				metrics.widthPixels / 2, metrics.heightPixels / 2);
		addView(progressBar, params);

		getSettings().setUserAgentString("adaAndroid");
		getSettings().setAppCacheEnabled(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		getSettings().setBuiltInZoomControls(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			getSettings().setDisplayZoomControls(false);

		// Set before any page loads, so an offline start reads from the cache.
		updateCacheMode(context);
		setWebViewClient(new AdWebViewClient(this, context));
		setDownloadListener(new WebDownloadListener(this, context));
		setWebChromeClient(new AdWebChromeClient(this));
		
		addJavascriptInterface(this, "AdaWebapp");
	}

	public void setSelectFileFun(FileChooserListener fileChooserListener) {
		this.fileChooserListener = fileChooserListener;
	}
	
	public void setUrlChangeListener(UrlChangeListener urlChangeListener) {
		this.urlChangeListener = urlChangeListener;
	}
	
	public void setLoadStateListener(LoadStateListener loadStateListener) {
		this.loadStateListener = loadStateListener;
	}
	
	@JavascriptInterface
	public String getVersion() {
		return context.getString(R.string.game_version);
	}
	
	@JavascriptInterface
	public String getAppid() {
		return context.getString(R.string.app_id);
	}
	
	/**
	 * saveWebData and getWebData share the web_data key of the private user_data preferences. Each
	 * save overwrites the last one, commit writes it synchronously, and getWebData returns null
	 * until a value has been saved.
	 */
	@JavascriptInterface
	public void saveWebData(String data) {
		SharedPreferences preferences = getContext().getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("web_data", data);
		editor.commit();
	}
	
	@JavascriptInterface
	public String getWebData() {
		SharedPreferences preferences = getContext().getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		return preferences.getString("web_data", null);
	}
	
	@JavascriptInterface
	public void closeWeb() {
		// Closes only when the view was built with an Activity context; otherwise the call does
		// nothing.
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.finish();
		}
	}
	
	@JavascriptInterface
	public void wxShare(String data) {
		try {
			JSONObject jobj = new JSONObject(data);
			share(jobj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void wxAttention(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			// The page may only open WeChat: any other component it names is not launched
			if (!wxPackage.equals(obj.getString("wxPackage")) || !wxActivity.equals(obj.getString("wxActivity")))
				return;
			wxAccount = obj.getString("wxAccount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Also reached when parsing throws, and then the previously stored wxAccount is the one
		// copied.
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setPrimaryClip(ClipData.newPlainText(null, wxAccount));
		
		SharedPreferences preferences = context.getSharedPreferences("user_data", Activity.MODE_PRIVATE);
		// Once attention_guide is true, the dialog is skipped and the app opens right after the
		// copy.
		boolean guide = preferences.getBoolean("attention_guide", false);
		
		if (guide) {
			openWeChat();
			return;
		}
		
		AlertDialog.Builder adb = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		adb.setIcon(R.drawable.ic_launcher);
		adb.setTitle("提示");
		adb.setMessage("已将该微信号复制到剪贴板，您只需前往微信查找该微信公众号即可添加关注");
		adb.setPositiveButton("不再提示", new DontRemindClickListener(this));
		adb.setNegativeButton("打开微信", new WxOpenClickListener(this));
		adb.show();
	}
	
	final void openWeChat() {
		// Launches the fixed component explicitly. If it is not installed, the
		// ActivityNotFoundException is swallowed and nothing happens.
		try {
			Intent intent = new Intent();
			ComponentName cmp = new ComponentName(wxPackage, wxActivity);
			intent.setComponent(cmp);
			intent.setAction("android.intent.action.VIEW");
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	private void share(JSONObject jobj) {
		String imgUrl = null;
		String link = null;
		String desc = null;
		String title = null;
		try {
			// All four keys are required: a missing one throws before the dispatch, yet the
			// jsShare event below is still recorded. context must be an Activity for the cast to
			// succeed.
			imgUrl = jobj.getString("imgUrl");
			link = jobj.getString("link");
			desc = jobj.getString("desc");
			title = jobj.getString("title");
			jobj.optString("comment");
			AdController.getInstance().dispatchAction((Activity)context, desc, title, link, imgUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		MobclickAgent.onEvent(getContext(), "jsShare");
	}
	
	@JavascriptInterface
	public void useWebClickBack() {
		// A page calls this to route back presses into its own clickBack function; AdWebViewClient
		// clears the flag on the next in-place navigation.
		clickBackEnabled = true;
	}

	void updateCacheMode(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active, connected network the cache is used even if stale; otherwise loading
		// is normal. This runs at construction and before each link the client routes.
		if (manager.getActiveNetworkInfo() == null
				|| !manager.getActiveNetworkInfo().isConnected())
			getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		else
			getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
	}

	public void back() {
		if (clickBackEnabled) {
			// The page handles the back action through its own clickBack() function
			loadUrl("javascript:alert('clickBack:' + clickBack());");
		} else if(canGoBack()) {
			goBack();
		}
	}

	public interface FileChooserListener {
		void selectFile(ValueCallback<Uri> uploadMsg);
	}
	
	/**
	 * Returning true from onUrlChange stops AdWebViewClient from routing that URL any further.
	 */
	public interface UrlChangeListener {
		boolean onUrlChange(String url);
	}
	
	public interface LoadStateListener {
		void onLoadStart();
		void onLoadFinish();
	}
}
