/*
 * Runs the promotion flow at app launch: onAppStart chains a daily rate-app prompt, install and
 * open day records in the "user_data" preferences, an update check, messages and the start ad. The
 * start ad works in two phases. A splash image cached in the "ad" preferences by an earlier run is
 * shown at once, while a "show_ad" request fetches the next ad, which StartResponseListener and
 * StartImageListener store and may pass back into showFullAd. The rating dialog's positive button
 * reaches openMarket, which sets the "evaluate" flag that stops further prompts.
 */
package com.miridor.promo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.format.Time;

import com.lannedor.app.res.R;
import com.miridor.core.ImageLoader;
import com.miridor.core.NetworkUtil;
import com.miridor.core.RequestManager2;
import com.miridor.ui.SplashActivity;
import com.miridor.um.msg.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdController {
	private static AdController instance;
	
	/**
	 * Creates the single shared instance on the first call and returns it on every later call.
	 */
	public static AdController getInstance(){
		if(instance == null){
			instance = new AdController();
		}
		return instance;
	}
	
	/**
	 * call this when the application starts.
	 */
	public void onAppStart(Activity launcher){
		checkEvaluatePrompt(launcher);
		recordInstallDay(launcher);
		recordOpenDay(launcher);
		SdkManager.getInstance().checkUpdate(launcher);
		MessageManager.startMessages(launcher);
		// Runs last, so SplashActivity may be started over the launcher after the rating dialog
		// has been shown.
		showStartAd(launcher);
	}
	/**
	 * receives the actions passed to dispatchAction()
	 */
	public static interface ActionCallback{
		void onAction(Activity context, String type, String title,
				String msg, String url);
	}
	
	/**
	 * Only one callback is held at a time. setCallback replaces the previous one, and while it is
	 * null dispatchAction does nothing.
	 */
	private ActionCallback callback = null;
	
	public void setCallback(ActionCallback cb){
		this.callback = cb;
	}
	public void dispatchAction(Activity context, String type, 
			String title, String msg, String url){
		if(this.callback != null){
			this.callback.onAction(context, type, title, msg, url);
		}
	}

	private void recordInstallDay(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// -1 means no stored value, because Time.yearDay ranges from 0 to 365. Only the first
		// launch writes this key, so later launches keep the original day.
		int yearDay = prefs.getInt("install_yearday", -1);
		if(yearDay == -1){//first open
			SharedPreferences.Editor ed = prefs.edit();
			Time t = new Time();
			t.setToNow();
			yearDay = t.yearDay;
			ed.putInt("install_yearday", yearDay);
			ed.commit();
		}
	}
	
	private void recordOpenDay(Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		Time t = new Time();
		t.setToNow();
		int day = t.yearDay;
		// Unlike install_yearday, this key is overwritten on every launch, so it holds the day of
		// the most recent open.
		ed.putInt("open_yearday", day);
		ed.commit();
	}
	private void checkEvaluatePrompt(Activity launcher) {
		SharedPreferences prefs = launcher.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		// Once markEvaluated has set the flag, the prompt is skipped for good. Offline launches
		// return here without updating month_day.
		if(prefs.getBoolean("evaluate", false)) return;
		if(!NetworkUtil.isNetworkAvailable(launcher)) return;
		
		Time t = new Time();
		t.setToNow();
		int monthDay = t.monthDay;
		// The default equals today, so the very first run stores the day without prompting.
		// Example: stored 5, today 6, so 6 is stored and the dialog shows; a second launch on the
		// 6th then matches and does not prompt. Only the day of the month is compared, so a launch
		// on the 5th of the next month also matches.
		int lastDay = prefs.getInt("month_day", monthDay);
		SharedPreferences.Editor ed = launcher.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
		ed.putInt("month_day", monthDay);
		ed.commit();
		if(monthDay != lastDay){
			showEvaluateDialog(launcher);
		}
	}
	private void showEvaluateDialog(Activity launcher) {
		AlertDialog.Builder b = new AlertDialog.Builder(launcher);
		b.setIcon(R.drawable.ic_launcher);
		b.setTitle(launcher.getString(R.string.msg_title));
		b.setMessage(launcher.getString(R.string.guide_evaluate_msg));
		b.setPositiveButton(launcher.getString(R.string.guide_evaluate_sure), new EvaluateOkListener(launcher));
		b.setNegativeButton(launcher.getString(R.string.guide_evaluate_cancle), new EvaluateCancelListener(launcher));
		b.show();
	}
	final void openMarket(Activity context){
		// The flag is set before the store is opened, so the prompt stops even if no store app can
		// handle the intent.
		markEvaluated(context);
		String apkPackage = context.getPackageName();
		String channel = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().
					getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// The channel comes from the UMENG_CHANNEL manifest meta-data. On
			// NameNotFoundException it stays null and the generic market intent below is used.
			channel = appInfo.metaData.get("UMENG_CHANNEL").toString();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if(channel != null && channel.equals("360")){
			PackageInfo packageInfo = null;
			String apkPackage360 = "com.qihoo.appstore";
			try {
				// getPackageInfo throws NameNotFoundException when that store package is not
				// installed, leaving packageInfo null so control falls through to the generic
				// intent.
				packageInfo = context.getPackageManager().getPackageInfo(apkPackage360, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if(packageInfo != null){
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="+apkPackage));
				intent.setPackage(apkPackage360);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return;
			}
		}
		Uri uri = Uri.parse("market://details?id="+apkPackage);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		it.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			context.startActivity(it);
		} catch (ActivityNotFoundException e) {
		}
	}
	private void markEvaluated(Activity launcher) {
		SharedPreferences.Editor ed = launcher.getSharedPreferences("user_data", Context.MODE_PRIVATE).edit();
		ed.putBoolean("evaluate", true);
		ed.commit();
	}
	/**
	 * show the cached start image and request a new start ad.
	 */
	private void showStartAd(Activity activity) {
		ImageLoader.ensureImageDir();
		SharedPreferences pref = activity.getSharedPreferences("ad", Context.MODE_PRIVATE);
		// StartImageListener writes image_url only after the image has loaded, so its presence
		// means an earlier run's ad can be shown now.
		if(pref.contains("image_url")){
			String imageUrl = pref.getString("image_url", null);
			String redirectUrl = null;
			if(pref.contains("redirect_url")){
				redirectUrl = pref.getString("redirect_url", null);
			}
			Intent i = new Intent(activity, SplashActivity.class);
			i.putExtra("image_url", imageUrl);
			if(redirectUrl != null) {
				i.putExtra("redirect_url", redirectUrl);
			}
			activity.startActivity(i);
		}
		
		// The response reaches StartResponseListener and only updates the cache for the next
		// launch. The splash just started still uses the values read above.
		RequestManager2 req = new RequestManager2("show_ad");
		req.appendQuery("app_id", activity.getString(R.string.app_id));
		req.start(new StartResponseListener(activity));
	}
	
	final void showFullAd(Activity activity, JSONObject data){
		try{
			boolean type = data.getBoolean("type");
			// Needs a boolean "type" set to true and a "full_type". getBoolean throws
			// JSONException if "type" is missing or not a boolean, and the catch below logs it.
			if(!type || !data.has("full_type")) return;
			if(data.getString("full_type").equals("web")){
				if(!data.has("img_url") || !data.has("web_url")) return;
				String imageUrl = data.getString("img_url");
				String webUrl = data.getString("web_url");
				new ImageLoader().load(activity, imageUrl, ImageLoader.CACHE_DISK, new WebFullAdListener(activity, imageUrl, webUrl));
			} else if(data.getString("full_type").equals("app")){
				if(!data.has("img_url") || !data.has("apk_url") || !data.has("apk_package")) return;
				String imageUrl = data.getString("img_url");
				String apkUrl = data.getString("apk_url");
				String apkPackage = data.getString("apk_package");
				String apkName = data.optString("apk_name", null);
				boolean show = true;
				PackageInfo packageInfo = null;
				try {
					packageInfo = activity.getPackageManager().getPackageInfo(apkPackage, 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// App ads are dropped when the advertised package is already installed.
				if(packageInfo != null) show = false;
				if(show){
					new ImageLoader().load(activity, imageUrl, ImageLoader.CACHE_DISK, 
							new AppFullAdListener(activity, imageUrl, apkUrl, apkPackage, apkName));
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
