/*
 * Adds a launcher shortcut that opens WebActivity, at most once per app data. It broadcasts the
 * launcher's INSTALL_SHORTCUT action carrying a name, an icon bitmap, an icon resource and the
 * intent to launch, then logs an analytics event. The "create_desktop_ad" flag is committed before
 * the broadcast, so a launcher that ignores it is never asked again; clearing app data allows one
 * more attempt.
 */
package com.miridor.promo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;

import com.lannedor.app.res.R;
import com.miridor.ui.WebActivity;
import com.umeng.analytics.MobclickAgent;

public class DesktopShortcut {

	public static void createDesktopShortcut(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
		boolean created = prefs.getBoolean("create_desktop_ad", false);
		if(created) return;
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("create_desktop_ad", true);
		ed.commit();
		// 创建快捷图标
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷图标名字
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "精品推荐");
		// 快捷图标是否允许重复
		intent.putExtra("duplicate", false);
		// 快捷图标的图标
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
		BitmapFactory.decodeResource(
		context.getResources(),
		R.drawable.game_center));
		// 快捷图标的图标资源
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context,
				R.drawable.game_center));
		// 设置快捷图标的点击启动intent对象
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		// setFlags replaces any existing flags and addFlags then adds one, so both flags end up
		// set on the launch intent.
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.setClass(context, WebActivity.class);
		// 设置快捷图标设置intent属性
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// 发送广播给系统
		context.sendBroadcast(intent);
		// The event is logged once the broadcast is sent, whether or not a launcher acted on it.
		MobclickAgent.onEvent(context, "desktop_ad_create");
	}

}
