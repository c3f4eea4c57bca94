/*
 * Main screen of the app: a three-page ViewPager holding a grid of built-in wallpaper drawables, a
 * grid of images picked through the media store, and a settings page. Picked image paths are kept
 * in the "wallpaper_path_set" preferences as one separator-joined string, mirrored in memory by
 * localWallpapers, whose first entry is a placeholder. The local and settings pages are set up
 * only when their page is selected. Choosing a wallpaper saves it to the "user_data" preferences
 * and then either broadcasts a change to the running wallpaper or opens the system live-wallpaper
 * chooser.
 */
package com.lannedor.app.adawallpaper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selrivan.adsdk.ac.AdSdk;
import com.selrivan.adsdk.adview.InterstitalAdView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class MainActivity extends Activity {
	/**
	 * Grid cell size computed from the screen width by initItemSize at the end of onCreate; it is
	 * null or zero until then.
	 */
	public static AbsListView.LayoutParams itemLayoutParams = null;

	public static int itemWidth = 0;

	public static int itemHeight = 0;

	/**
	 * Delimiter that joins the stored image paths into one preference string and splits them back
	 * apart in loadWallpaperPaths.
	 */
	private static final String LIST_SEPARATOR = "ADA_LIST_SIGN";
	ViewPager viewPager;
	private List<View> pageViews;

	private View goodsPage;
	private View localPage;
	private View setPage;
	private int currentPage;
	private LocalAdapter localAdapter;
	/**
	 * Index 0 is a placeholder map with no keys, and every later entry carries an "img_local_url"
	 * path. The list is null until the local page is first shown.
	 */
	ArrayList<HashMap<String, Object>> localWallpapers;

	private RelativeLayout setShareLayout;
	private RelativeLayout setChangeWallpaperLayout;
	private RelativeLayout setPowerSavingLayout;
	private RelativeLayout setUpdateWallpaperLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout feedbackLayout;

	/**
	 * loadShareConfig always overwrites the switch, but overwrites the other three only when the
	 * online value is non-empty.
	 */
	private String shareSwitch = "true";
	String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lannedor.app.adawallpaper";
	String shareText = "我正在用动态壁纸";
	private String shareMessage = "分享应用即可永久开启此功能，点击试试吧";

	ImageView changeWallpaperSwitch;
	ImageView powerSavingSwitch;

	private long lastBackPressTime; // 上一次按下返回键的时间
	// 广告相关
	private InterstitalAdView interstitialAdView; // 插屏广告对象
	/**
	 * When this is true and a picked image is already listed, picking another one opens the share
	 * dialog instead of adding it.
	 */
	boolean shareAppEnabled;

	private PageChangeListener pageChangeListener;

	private View.OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * The 18 goods-grid images; a position in the goods grid is an index into this array.
	 */
	static int[] wallpaperResIds = new int[] { R.drawable.wallpaper_item1,
			R.drawable.wallpaper_item2, R.drawable.wallpaper_item3,
			R.drawable.wallpaper_item4, R.drawable.wallpaper_item5,
			R.drawable.wallpaper_item6, R.drawable.wallpaper_item7,
			R.drawable.wallpaper_item8, R.drawable.wallpaper_item9,
			R.drawable.wallpaper_item10, R.drawable.wallpaper_item11,
			R.drawable.wallpaper_item12, R.drawable.wallpaper_item13,
			R.drawable.wallpaper_item14, R.drawable.wallpaper_item15,
			R.drawable.wallpaper_item16, R.drawable.wallpaper_item17,
			R.drawable.wallpaper_item18 };

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// 为Tab添加监听
		findViewById(R.id.pager_tab_goods_lay)
				.setOnClickListener(tabClickListener);
		findViewById(R.id.pager_tab_local_lay)
				.setOnClickListener(tabClickListener);
		findViewById(R.id.pager_tab_set_lay)
				.setOnClickListener(tabClickListener);

		// initPager attaches page 0 to the view tree, so it must run before initGoodsGrid looks up
		// the grid through the activity.
		initPager();

		// 加载商品页面
		initGoodsGrid();
		initItemSize();

		loadShareConfig();
	}

	/**
	 * Reads the share settings from the analytics library's online parameters. shareAppEnabled
	 * ends up true when the "share_app" preference is false or missing. When that preference is
	 * true, the flag follows the online switch and is on only for the exact string "true".
	 */
	private void loadShareConfig() {
		MobclickAgent.updateOnlineConfig(this);
		shareSwitch = MobclickAgent.getConfigParams(this, "share_app_switch");
		shareUrl = MobclickAgent.getConfigParams(this, "share_app_url");
		if (shareUrl == null || shareUrl.equals("")) {
			shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.lannedor.app.adawallpaper";
		}
		shareText = MobclickAgent.getConfigParams(this, "share_app_text");
		if (shareText == null || shareText.equals("")) {
			shareText = "我正在用动态壁纸";
		}
		shareMessage = MobclickAgent.getConfigParams(this, "share_app_msg");
		if (shareMessage == null || shareMessage.equals("")) {
			shareMessage = "分享应用即可永久开启此功能，点击试试吧";
		}
		SharedPreferences pref = getSharedPreferences("user_data", MODE_PRIVATE);
		boolean shareApp = pref.getBoolean("share_app", false);
		if (!shareApp) {
			shareAppEnabled = true;
		} else {
			if (shareSwitch == null || !shareSwitch.equals("true")) {
				shareAppEnabled = false;
			} else {
				shareAppEnabled = true;
			}
		}
	}

	private void showShareDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(shareMessage);
		dialog.setPositiveButton("确定", new ShareDialogClickListener(this));
		dialog.setNegativeButton("取消", new EmptyDialogClickListener(this));
		dialog.show();
	}

	/**
	 * Splits the screen width, less 18 dp, into two columns with a 2:3 width-to-height cell.
	 * Example: 1080 px wide at density 3 gives (1080 − 54) / 2 = 513 px wide and 769 px high.
	 */
	private void initItemSize() {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);

		itemWidth = (int) ((dm.widthPixels - dpToPx(18)) / 2f);
		itemHeight = (int) (itemWidth * 1.5f);

		itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
	}

	/**
	 * Multiplies the argument by the screen density and adds 0.5 so that the cast rounds to the
	 * nearest pixel. Example: 18 at density 2.75 gives 49.5 + 0.5, which is 50.
	 */
	private int dpToPx(float px) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (px * scale + 0.5f);
	}

	/**
	 * Fixes the page order as 0 goods, 1 local and 2 settings; TabClickListener, onPageSelected
	 * and updateTabIcons all rely on these indexes.
	 */
	private void initPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		goodsPage = inflater.inflate(R.layout.activity_main_goods, null);
		pageViews.add(goodsPage);

		localPage = inflater.inflate(R.layout.activity_main_local, null);
		pageViews.add(localPage);

		setPage = inflater.inflate(R.layout.activity_main_set, null);
		pageViews.add(setPage);

		viewPager.setAdapter(new PagerListAdapter(pageViews));
		pageChangeListener = new PageChangeListener();
		viewPager.setOnPageChangeListener(pageChangeListener);

		currentPage = 0;
		// Attaches page 0 to the pager right away so lookups into it work during onCreate.
		viewPager.getAdapter().instantiateItem(viewPager, currentPage);
		viewPager.setCurrentItem(currentPage);

		updateTabIcons(currentPage);
	}

	/**
	 * Resets all three tab icons to their plain image, then highlights the one for position; a
	 * position outside 0–2 leaves all three plain.
	 */
	private void updateTabIcons(int position) {
		((ImageView) findViewById(R.id.pager_tab_goods))
				.setImageResource(R.drawable.pager_tab_goods);
		((ImageView) findViewById(R.id.pager_tab_local))
				.setImageResource(R.drawable.pager_tab_local);
		((ImageView) findViewById(R.id.pager_tab_set))
				.setImageResource(R.drawable.pager_tab_set);

		switch (position) {
		case 0:
			((ImageView) findViewById(R.id.pager_tab_goods))
					.setImageResource(R.drawable.pager_tab_goods_on);
			break;

		case 1:
			((ImageView) findViewById(R.id.pager_tab_local))
					.setImageResource(R.drawable.pager_tab_local_on);
			break;

		case 2:
			((ImageView) findViewById(R.id.pager_tab_set))
					.setImageResource(R.drawable.pager_tab_set_on);
			break;
		}
	}

	/**
	 * Each grid entry is a map whose "img_source" key holds one drawable id, in array order.
	 */
	private void initGoodsGrid() {
		GridView goodsGridView = (GridView) findViewById(R.id.goods_gridview);

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < wallpaperResIds.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("img_source", wallpaperResIds[i]);
			list.add(map);
		}

		GoodsAdapter goodsAdapter = new GoodsAdapter(list, MainActivity.this);
		goodsGridView.setAdapter(goodsAdapter);
		goodsGridView
				.setOnItemClickListener(new GoodsItemClickListener(this));
	}

	/**
	 * Stays null until initLocalGrid first runs, which limits the local page setup to one time.
	 */
	private GridView localGridView = null;

	private void initLocalGrid() {
		if (localGridView == null) {
			localGridView = (GridView) findViewById(R.id.local_gridview);
			localGridView.setNumColumns(2);
			localWallpapers = new ArrayList<HashMap<String, Object>>();

			// 默认的壁纸
			HashMap<String, Object> defaultWallpaperMap = new HashMap<String, Object>();
			localWallpapers.add(defaultWallpaperMap);

			// 本地壁纸
			String[] wallpaperPaths = loadWallpaperPaths();

			// loadWallpaperPaths returns null when nothing is stored, which leaves only the
			// placeholder.
			if (wallpaperPaths != null) {
				for (int i = 0; i < wallpaperPaths.length; i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					Log.i("aaxxxxxxx", wallpaperPaths[i]);
					map.put("img_local_url", wallpaperPaths[i]);
					// Each path goes in at index 1, ahead of the earlier ones, so the stored order
					// is reversed on screen: stored A, B, C shows as placeholder, C, B, A.
					localWallpapers.add(1, map);
				}
			}

			localAdapter = new LocalAdapter(localWallpapers, this);
			localGridView.setAdapter(localAdapter);
			localAdapter.notifyDataSetChanged();

			localGridView
					.setOnItemClickListener(new LocalPickItemClickListener(this));
			localGridView
					.setOnCreateContextMenuListener(new WallpaperContextMenuListener(
							this));
		}
	}

	/**
	 * Menu item id 0 deletes the long-pressed entry, located by the adapter context info position;
	 * the call then still passes to the default handler, whose result is returned.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int position = adapterContextMenuInfo.position;
		switch (item.getItemId()) {
		case 0:
			removeLocalWallpaper(position);
			break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Handles an image returned for request code 9: it resolves the URI to a file path through the
	 * MediaStore DATA column, checks the image size, and then adds the image or shows the share
	 * dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 9 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating the bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picturePath, options);

			// Rejects images under 480 px wide or 800 px tall; 720×1280 passes, while 1080×700
			// fails on height.
			if (options.outHeight < 800 || options.outWidth < 480) {
				Toast.makeText(MainActivity.this, "图片太小了", Toast.LENGTH_SHORT)
						.show();
			} else {
				// A size of 2 or more means at least one picked image is listed besides the
				// placeholder.
				if (shareAppEnabled && localWallpapers.size() >= 2) {
					showShareDialog();
				} else {
					// Preferences are updated first; a duplicate path returns false and leaves
					// both the list and the grid unchanged.
					boolean success = addWallpaperPath(picturePath);

					if (!success) {
						Toast.makeText(this, "这张壁纸已经添加进去了",
								Toast.LENGTH_SHORT).show();
					} else {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("img_local_url", picturePath);
						localWallpapers.add(1, map);
						localAdapter.notifyDataSetChanged();

						Toast.makeText(this, "成功添加新图片", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}

	}

	/**
	 * Appends the path to the stored string unless it is already present, and reports whether it
	 * did. Wrapping both the stored string and the candidate in LIST_SEPARATOR makes contains()
	 * match whole entries only, so with "/p/a.jpg" stored, "/p/a" is not treated as a duplicate.
	 * The first path is stored without a leading separator.
	 */
	private boolean addWallpaperPath(String picturePath) {
		SharedPreferences pref = getSharedPreferences("wallpaper_path_set",
				Context.MODE_PRIVATE);
		String existPaths = pref.getString("wallpaper_list_str", "");
		boolean saveSuccess = false;
		if (!(LIST_SEPARATOR + existPaths + LIST_SEPARATOR)
				.contains(LIST_SEPARATOR + picturePath + LIST_SEPARATOR)) {
			String saveStr;
			if (!existPaths.equals("")) {
				saveStr = existPaths + LIST_SEPARATOR + picturePath;
			} else {
				saveStr = picturePath;
			}
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("wallpaper_list_str", saveStr);
			editor.commit();

			saveSuccess = true;
		}
		return saveSuccess;
	}

	/**
	 * Removes the entry at position, then rewrites the whole stored string from list entries 1
	 * onward, in their current on-screen order. When no images remain, an empty string is stored,
	 * which loadWallpaperPaths reports as null.
	 */
	private void removeLocalWallpaper(int position) {
		localWallpapers.remove(position);
		localAdapter.notifyDataSetChanged();

		// 删除壁纸同时删除SharedPrefrence里对应的路径
		String paths = "";
		for (int i = 1; i < localWallpapers.size(); i++) {
			if (i == 1) {
				paths = localWallpapers.get(i).get("img_local_url").toString();
			} else {
				paths = paths + LIST_SEPARATOR
						+ localWallpapers.get(i).get("img_local_url").toString();
			}
		}
		SharedPreferences pref = getSharedPreferences("wallpaper_path_set",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("wallpaper_list_str", paths);
		editor.commit();
	}

	// 以数组的形式返回已经存到本地的图片路径
	private String[] loadWallpaperPaths() {
		SharedPreferences pref = getSharedPreferences("wallpaper_path_set",
				Context.MODE_PRIVATE);
		String allPaths = pref.getString("wallpaper_list_str", "");

		// An empty string means nothing is stored and returns null, and a string without the
		// separator is a single path. Otherwise the string is split on the separator, so A +
		// separator + B yields {A, B}.
		if (allPaths.equals("")) {
			return null;
		} else if (!allPaths.contains(LIST_SEPARATOR)) {
			return new String[] { allPaths };
		} else {
			Pattern pattern = Pattern.compile(LIST_SEPARATOR);
			return pattern.split(allPaths);
		}
	}

	
	/**
	 * Saves the type, goods index and path to "user_data". If this package's live wallpaper is
	 * already active, it broadcasts the change action that WallpaperChangeReceiver handles by
	 * reloading settings and clearing its bitmap. Otherwise it opens the system chooser,
	 * preselecting AdaWallpaper from API 16 on.
	 */
	final void setWallpaper(String wallpaperType, int goodsItemId,
			String wallpaperPath) {
		// 保存当前壁纸设置
		SharedPreferences pref = getSharedPreferences("user_data",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("wallpaper_type", wallpaperType);
		editor.putInt("wallpaper_index", goodsItemId);
		editor.putString("wallpaper_path", wallpaperPath);
		editor.commit();

		if (this.isWallpaperSet(this, "com.lannedor.app.adawallpaper")) {
			this.sendBroadcast(new Intent("com.lannedor.way.wallpaper.change"));
			Toast.makeText(this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
		} else {
			ComponentName cn = new ComponentName("com.lannedor.app.adawallpaper",
					"com.lannedor.app.adawallpaper.AdaWallpaper");
			Intent intent;
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
				intent = new Intent(
						WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
			} else {
				intent = new Intent(
						WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				intent.putExtra(
						WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, cn);
			}
			startActivity(intent);
		}
	}

	/**
	 * Runs each time page 2 is selected, so it sets the listeners again and re-reads both switch
	 * icons from "user_data". Wallpaper change defaults to on and power saving defaults to off.
	 */
	private void initSetPage() {
		setShareLayout = (RelativeLayout) findViewById(R.id.set_share);
		setShareLayout.setOnClickListener(settingClickListener);

		setChangeWallpaperLayout = (RelativeLayout) findViewById(R.id.set_changge_wallpaper);
		setChangeWallpaperLayout.setOnClickListener(settingClickListener);

		setPowerSavingLayout = (RelativeLayout) findViewById(R.id.set_power_saving);
		setPowerSavingLayout.setOnClickListener(settingClickListener);

		setUpdateWallpaperLayout = (RelativeLayout) findViewById(R.id.set_update_wallpaper);
		setUpdateWallpaperLayout.setOnClickListener(settingClickListener);

		feedbackLayout = (RelativeLayout) findViewById(R.id.set_feedback);
		feedbackLayout.setOnClickListener(settingClickListener);

		aboutLayout = (RelativeLayout) findViewById(R.id.set_about);
		aboutLayout.setOnClickListener(settingClickListener);

		// 壁纸和省电的按钮状态设置
		changeWallpaperSwitch = ((ImageView) findViewById(R.id.set_changge_wallpaper_state));
		powerSavingSwitch = ((ImageView) findViewById(R.id.set_power_saving_state));

		SharedPreferences pref = getSharedPreferences("user_data",
				MODE_PRIVATE);
		boolean changed = pref.getBoolean("set_changge_wallpaper_state", true);
		if (changed) {
			changeWallpaperSwitch.setImageResource(R.drawable.set_button_on);
		} else {
			changeWallpaperSwitch.setImageResource(R.drawable.set_button_off);
		}
		boolean saved = pref.getBoolean("set_power_saving_state", false);
		if (saved) {
			powerSavingSwitch.setImageResource(R.drawable.set_button_on);
		} else {
			powerSavingSwitch.setImageResource(R.drawable.set_button_off);
		}
	}

	private View.OnClickListener settingClickListener = new SettingsClickListener(
			this);

	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("com.lannedor.app.adawallpaper.AdaWallpaper".equals(service.service
					.getClassName()))
				return true;
		}
		return false;
	}

	/**
	 * Returns true only when the current wallpaper is a live wallpaper from packageName;
	 * getWallpaperInfo returns null for a static wallpaper.
	 */
	private boolean isWallpaperSet(Context context, String packageName) {
		WallpaperInfo info = WallpaperManager.getInstance(context)
				.getWallpaperInfo();
		return info != null && info.getPackageName().equals(packageName);
	}

	@SuppressWarnings("unused")
	private boolean isWallpaperServiceSet(Context context, String serviceName) {
		WallpaperInfo info = WallpaperManager.getInstance(context)
				.getWallpaperInfo();
		return info != null && info.getServiceName().equals(serviceName);
	}

	long adShownTime = 0;

	/**
	 * Every back press requests an interstitial ad. A press more than 2000 ms after the last
	 * prompting press only shows a prompt and is consumed, while a press within that window goes
	 * to the default handling. Example: presses at 0 and 1500 ms exit on the second, but presses
	 * at 0 and 2500 ms only prompt again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			interstitialAdView = AdSdk.getInstance().showInterAd(this);
			interstitialAdView.setCancelOnTouchOutside(true);
			interstitialAdView.setListener(new AdListener(this));

			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * 当一个Activity被弹出一个新的Activity覆盖时，或者用户按下home键时，onStop和onPause将被调用；
	 * 当一个Activity被另外一个Activity盖住时，可以执行onStop和onPause； 当一个Activity开始或者返回用户可见的时候，onStart和onResume将被调用。
	 */

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the most recently requested interstitial ad, if any.
		if (interstitialAdView != null) {
			interstitialAdView.destroy();
		}
	}

	/**
	 * 定义页卡切换监听
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		/**
		 * Reads the pager's current item and builds the local grid on the first visit, since
		 * initLocalGrid guards itself. It re-initialises the settings page on every visit, then
		 * refreshes the tab icons.
		 */
		@Override
		public void onPageSelected(int position) {
			currentPage = viewPager.getCurrentItem();

			if (currentPage == 1) {
				initLocalGrid();
			}
			if (currentPage == 2) {
				initSetPage();
			}

			updateTabIcons(currentPage);
		}
	}

	/**
	 * 定义适配器
	 */
	public class PagerListAdapter extends PagerAdapter {
		private List<View> pages;

		public PagerListAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		/**
		 * Inserts the page at child index 0 and returns the view itself as the key, which
		 * isViewFromObject checks by identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
