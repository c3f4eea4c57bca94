/*
 * Dispatches clicks in the settings view by the clicked view's id; ids not listed are ignored. The
 * two toggles flip a boolean in the "user_data" preferences, update the matching switch image on
 * MainActivity and broadcast "com.lannedor.way.setting.change". Share records that the app was
 * shared and opens the share sheet. Feedback opens the feedback screen, and about shows the
 * version in a toast.
 */
package com.lannedor.app.adawallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import com.miridor.share.ShareManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.media.UMImage;

class SettingsClickListener implements View.OnClickListener {
	final MainActivity	activity;

	SettingsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick( View view ) {
		switch( view.getId() ) {
			case R.id.set_changge_wallpaper:
				SharedPreferences sharedPreferences = activity.getSharedPreferences("user_data", Context.MODE_PRIVATE);
				// The default of true means an unset switch counts as on, so the first tap turns
				// it off.
				boolean changeSwitch = sharedPreferences.getBoolean("set_changge_wallpaper_state", true);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("set_changge_wallpaper_state", !changeSwitch);
				// commit writes synchronously, so the new value is stored before the broadcast
				// below goes out.
				editor.commit();
				// changeSwitch holds the old value, so false here means the switch was just turned
				// on.
				if( !changeSwitch ) {
					activity.changeWallpaperSwitch.setImageResource(R.drawable.set_button_on);
				} else {
					activity.changeWallpaperSwitch.setImageResource(R.drawable.set_button_off);
				}

				activity.sendBroadcast(new Intent("com.lannedor.way.setting.change"));
				break;
			case R.id.set_power_saving:
				sharedPreferences = activity.getSharedPreferences("user_data", Context.MODE_PRIVATE);
				// Unlike the wallpaper switch, power saving defaults to off, so the first tap
				// turns it on and shows the toast.
				boolean powerSavingSwitch = sharedPreferences.getBoolean("set_power_saving_state", false);
				editor = sharedPreferences.edit();
				editor.putBoolean("set_power_saving_state", !powerSavingSwitch);
				editor.commit();
				if( !powerSavingSwitch ) {
					activity.powerSavingSwitch.setImageResource(R.drawable.set_button_on);
					Toast.makeText(activity, "省电模式已开启，当电量低于30%时，将关闭壁纸动态效果", Toast.LENGTH_SHORT).show();
				} else {
					activity.powerSavingSwitch.setImageResource(R.drawable.set_button_off);
				}

				activity.sendBroadcast(new Intent("com.lannedor.way.setting.change"));
				break;
			case R.id.set_share:
				// The shared state is cleared on the activity and saved before sharing starts, so
				// it is recorded even if the share is cancelled.
				activity.shareAppEnabled = false;
				sharedPreferences = activity.getSharedPreferences("user_data", Context.MODE_PRIVATE);
				editor = sharedPreferences.edit();
				editor.putBoolean("share_app", true);
				editor.commit();
				ShareManager.getInstance(activity).shareWithImage(activity, activity.shareText,
						activity.shareText, activity.shareUrl, new UMImage(activity, R.drawable.ic_launcher));
				break;
			case R.id.set_feedback:
				FeedbackAgent feedbackAgent = new FeedbackAgent(activity);
				feedbackAgent.startFeedbackActivity();
				break;
			case R.id.set_about:
				// Shown when the package lookup fails.
				String version = "1.0.1";
				try {
					PackageManager manager = activity.getPackageManager();
					PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
					version = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Toast.makeText(activity, "动态摇摆壁纸" + version, Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
