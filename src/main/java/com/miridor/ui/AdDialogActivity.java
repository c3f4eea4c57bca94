/*
 * Shows one of two ad screens chosen by intent extras: a full-screen image whose tap runs
 * AdActionClickListener, or a message dialog that offers an app download. The dialog takes its
 * texts and links from a JSON extra, or from built-in defaults when that extra is absent, and may
 * hand off to an installed store app instead. url, appName, iconUrl, iconView and fullImage are
 * package-visible because the click and image callbacks read them after onCreate returns.
 */
package com.miridor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.app.res.R;
import com.miridor.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDialogActivity extends Activity {

    private ImageView closeButton;
    private TextView titleView, contentView, sureButton, cancelButton;
    ImageView iconView;
    ImageView fullImage;
    String url;
    private String packageName;
    String appName;
    
    private long lastBackTime;
    
    String iconUrl; 
    
    private String title;
    private String content;
	private String sureText;
	private String cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// A "noti" launch closes at once and takes precedence over the other two modes.
    	if (getIntent().getBooleanExtra("noti", false)) {
    		getIntent().getStringExtra("notiType");
    		getIntent().getStringExtra("notiData");
    		finish();
    		return;
    	}
    	if (getIntent().getBooleanExtra("fulls", false)) {
    		showFullScreen();
    		return;
    	}
    	showMessageDialog();
    }

    private void showFullScreen() {
    	setContentView(R.layout.miridor_activity_fulls);
    	
    	String imgUrl = getIntent().getStringExtra("img_url");
    	String fullType = getIntent().getStringExtra("full_type");
    	
    	String url = null;
    	String apkUrl = null;
    	String apkName = null;
    	
    	// full_type must be present, since equals is called on it; for any other type than "web"
    	// or "app" all three links stay null.
    	if (fullType.equals("web"))
    		url = getIntent().getStringExtra("web_url");
    	else if (fullType.equals("app")) {
    		apkUrl = getIntent().getStringExtra("apk_url");
    		apkName = getIntent().getStringExtra("apk_name");
    	}
    	
    	fullImage = (ImageView) findViewById(R.id.miridor_fulls_img);
    	closeButton = (ImageView) findViewById(R.id.miridor_fulls_close);
    	
    	fullImage.setOnClickListener(new AdActionClickListener(this, fullType, url, apkUrl, apkName));
    	closeButton.setOnClickListener(new AdCloseClickListener(this));
    	
    	ImageLoader imageLoader = new ImageLoader();
    	// The image arrives asynchronously and FullImageCallback sizes fullImage, so that view
    	// must be assigned before this call.
    	imageLoader.load(this, imgUrl, ImageLoader.CACHE_DISK, new FullImageCallback(this));
    	
	}

	private void showMessageDialog() {
		setContentView(R.layout.miridor_activity_msg);
		adjustLayoutWidth();

		String data = getIntent().getStringExtra("action_data");
		// The values set below stay in effect only when no action_data extra was passed.
		packageName = null;
		
		url = "http://openbox.mobilem.360.cn/index/d/sid/2419726";
		
		iconUrl = "aa";
		title = "下载";
		content = "试下这个app吧";
		sureText = "确定";
		cancelText = "取消";
		
		String storePackage = null;
		
		if (data != null) {
			try {
				// Every key except store_package is required: a missing one makes getString throw,
				// and the catch closes the activity without showing the dialog. store_package is
				// read only if its name appears anywhere in the raw JSON text.
				JSONObject obj = new JSONObject(data);
				packageName = obj.getString("package");
				url = obj.getString("url");
				iconUrl = obj.getString("icon_url");
				appName = obj.getString("name");
				title = obj.getString("title");
				content = obj.getString("content");
				sureText = obj.getString("btn_sure");
				cancelText = obj.getString("btn_cancle");
				if (data.contains("store_package")) {
					storePackage = obj.getString("store_package");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				finish();
				return;
			}
			if (packageName == null || url == null) {
				finish();
				return;
			}
		}
		
		// If the named store app is installed, the details page for packageName opens in it and
		// this activity closes; if the lookup throws, packageInfo stays null and the dialog is
		// shown.
		if (storePackage != null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(storePackage, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageInfo != null) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("market://details?id=" + packageName));
				intent.setPackage(storePackage);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				return;
			}
		}
		
		titleView = (TextView) findViewById(R.id.miridor_msgdown_title);
		titleView.setText(title);
		contentView = (TextView) findViewById(R.id.miridor_msgdown_content);
		contentView.setText(content);
		cancelButton = (TextView) findViewById(R.id.miridor_msgdown_btn_cancle);
		cancelButton.setText(cancelText);
		sureButton = (TextView) findViewById(R.id.miridor_msgdown_sure);
		sureButton.setText(sureText);
		
		iconView = (ImageView) findViewById(R.id.miridor_msgdown_icon);
		ImageLoader imageLoader = new ImageLoader();
		// MsgIconCallback gets this same loader so it can delete the cached icon after showing it.
		imageLoader.load(this, iconUrl, ImageLoader.CACHE_DISK,
				new MsgIconCallback(this, imageLoader));

		cancelButton.setOnClickListener(new CancelClickListener(this));
		sureButton.setOnClickListener(new SureClickListener(this));

		MobclickAgent.onEvent(this, "msg_open");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The first back press only records its time and is consumed; another within 2000 ms
    	// finishes the activity. Example: presses at 10000 and 11500 ms close it, presses at 10000
    	// and 12500 ms just restart the window.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		long currentTime = System.currentTimeMillis();
    		if (currentTime - lastBackTime > 2000) {
    			lastBackTime = currentTime;
    			return true;
    		} else {
    			finish();
    		}
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    private void adjustLayoutWidth() {
    	LinearLayout container = (LinearLayout) findViewById(R.id.miridor_msgdown_container);
    	// Below 320 dp of screen width the container becomes the screen width minus 10 px.
    	// Example: at density 2.0 the limit is 640 px, so a 600 px screen gets 590 px.
    	if (getResources().getDisplayMetrics().widthPixels < dpToPx(320)) {
    		ViewGroup.LayoutParams params = container.getLayoutParams();
			params.width = getResources().getDisplayMetrics().widthPixels - 10;
			container.setLayoutParams(params);
		}
	}
    
    private int dpToPx(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 17 dp at density 1.5 is 25.5,
		// plus 0.5 gives 26.
		return (int) (dp * scale + 0.5f);
	}
}
