/*
 * Hosts a WebContainer page whose address comes from the intent, or else from the analytics online
 * config, or else from a string resource, and appends platform, package and app id query
 * parameters before loading. Back first steps back inside the page. When stop_back is set, the
 * on-screen back button is hidden and leaving needs two presses within two seconds.
 */
package com.miridor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lannedor.app.res.R;
import com.umeng.analytics.MobclickAgent;

public class WebActivity extends Activity {
	private ImageView backButton;
	private boolean stopBack = true;

	WebContainer webContainer;
	
	private long lastBackTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.miridor_activity_web);
		webContainer = (WebContainer) findViewById(R.id.desktop_ad_webview);
		webContainer.requestFocus();

		backButton = (ImageView) findViewById(R.id.miridor_web_back);
		String url = getIntent().getStringExtra("url");
		stopBack = getIntent().getBooleanExtra("stop_back", true);
		if (stopBack)
			backButton.setVisibility(View.GONE);

		if (url == null || (!url.contains("http://") && !url.contains("https://"))) {
			MobclickAgent.updateOnlineConfig(this);
			url = MobclickAgent.getConfigParams(this, "desktop_url");
			if (url == null || (!url.contains("http://") && !url.contains("https://"))) {
				url = getString(R.string.recommend_url);
			}
		}

		String handleUrl = null;
		// Picks the separator so the extra parameters join any existing query. Example: x/p
		// becomes x/p?platform=android..., while x/p?a=1 becomes x/p?a=1&platform=android...
		if (url.contains("?"))
			handleUrl = url + "&";
		else
			handleUrl = url + "?";
		StringBuilder sb = new StringBuilder(handleUrl);
		sb.append("platform=android");
		sb.append("&my_package=");
		sb.append(getPackageName());
		sb.append("&app_id=");
		sb.append(getString(R.string.app_id));
		handleUrl = sb.toString();
		webContainer.loadUrl(handleUrl);
		MobclickAgent.onEvent(this, "web_activity_open");

		backButton.setOnClickListener(new WebBackClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!webContainer.canGoBack()) {
				// With stopBack, a press outside the two-second window only shows a toast and is
				// consumed; a second press inside it falls through to the default back handling.
				if (stopBack) {
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastBackTime > 2000) {
						Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
						lastBackTime = currentTime;
						return true;
					}
				}
			}
			else {
				webContainer.back();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
