/*
 * Downloads APK files through the system DownloadManager into the public Downloads folder, naming
 * each file by the MD5 hex of its URL plus ".apk". startDownload first looks for that file and
 * asks DownloadManager whether the same URL finished; if so it opens the package installer instead
 * of downloading. Otherwise it skips URLs it has already recorded and launches the app instead
 * when the URL's packagename parameter names a launchable installed package, and only then
 * enqueues a download. One shared instance holds the record of URLs sent through startDownload and
 * a DownloadManager fetched on first enqueue. startDownloadWithOptions enqueues directly with
 * network and notification settings and returns the download id.
 */
package com.miridor.core;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class AppDownloader {

	private static AppDownloader instance = null;
	/**
	 * Creates the shared instance on the first call and returns the same one afterwards, so the
	 * in-progress record is kept across callers.
	 */
	public static AppDownloader getInstance () {
		if (instance == null) {
			instance = new AppDownloader ();
		}
		return instance;
	}
	/** 
	 * 正在下载的url
	 */
	private String downloadingUrls = "";
	/**
	 * Looked up from the context on the first enqueue and reused by both enqueue paths.
	 */
	private DownloadManager downloadManager = null;
	
	/**
	 * @param context
	 * @param url 要下载的url,带参数
	 * @param title 给通知栏的标题，如果为空，就直接读取url里的name参数
	 */
	public void startDownload (Context context,String url,String title) {
		// A true result means the installer was already started, so nothing else happens.
		if (! installIfDownloaded (context,url)) {  //已下载好则直接安装
			// downloadingUrls is every URL enqueued here joined with no separator, so this is a
			// substring test on that joined string.
			if (downloadingUrls.contains (url)) { //正在下载出提示信息
				Toast.makeText(context, "已经在下载中了", Toast.LENGTH_SHORT).show();
			} else {
				String packageName = extractParam (url,"packagename");
				if (packageName != null ) {
					Intent intent= context.getPackageManager().getLaunchIntentForPackage(packageName); 
					if (intent != null) {
						context.startActivity(intent);
						return;
					}
				}
				// Recorded before enqueueing so that a repeat call for the same URL takes the
				// toast branch.
				downloadingUrls += url;
				// With no title given, the URL's name parameter is used; if that is absent too,
				// the title stays null and none is set on the request.
				enqueueDownload (context,url,title == null ? extractParam (url,"name") : title);
			}
		}
	}

	/**
	 * 如果已经下载，启动安装,下载的配置是缺省
	 * @param context
	 * @param url
	 * @return
	 */
	private boolean installIfDownloaded(Context context, String url) {
		// Must build the same name as enqueueDownload, md5(url) + ".apk", or the finished file
		// would not be found.
		String fileName = Md5Utils.md5(url);
		fileName += ".apk";
		File externalDownloadDir = android.os.Environment.getExternalStoragePublicDirectory (android.os.Environment.DIRECTORY_DOWNLOADS);
		if (externalDownloadDir != null) {
			String fullPath = externalDownloadDir.getAbsolutePath ()  + "/" + fileName;
			File downloadFile = new File (fullPath);
			if (downloadFile.exists ()) {
				// The file existing is not enough; the DownloadManager row for this exact URL must
				// also report STATUS_SUCCESSFUL.
				if ( queryDownloadStatus(context,url) == DownloadManager.STATUS_SUCCESSFUL) {
					Intent intent = new Intent(Intent.ACTION_VIEW);  
					// NEW_TASK is needed because the context passed in may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(downloadFile), "application/vnd.android.package-archive");
					context.startActivity(intent);
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * @param context
	 * @param url
	 * @return STATUS_SUCCESSFUL 为下载完成
	 */
	private int queryDownloadStatus (Context context,String url) {
		// Runs an unfiltered query and scans the rows for the first whose COLUMN_URI equals url
		// exactly; returns -1 when no row matches or the cursor is null, closing the cursor on
		// both paths.
		DownloadManager.Query query = new DownloadManager.Query();
		DownloadManager downManager = (DownloadManager) context.getSystemService (Context.DOWNLOAD_SERVICE);
		Cursor cur = downManager.query (query);
		while (cur != null && cur.moveToNext ()) {
			if (cur.getString (cur.getColumnIndex(DownloadManager.COLUMN_URI)).equals (url)) {
				int status = cur.getInt (cur.getColumnIndex (DownloadManager.COLUMN_STATUS));
				cur.close ();
				return status;
			}
		}
		if (cur != null) {
			cur.close ();
		}
		
		return -1;
	}

	/**
	 * 从一个url中解析指定key的参数值
	 * @param url
	 * @param key 参数名称
	 * @return 参数值
	 */
	private String extractParam(String url, String key) {
		String result = null;
		// Turning '?' into '&' lets the first parameter match "&key=" too; indexOf gives -1 when
		// absent, so pos is 0 and null is returned. Example: "a?x=1&name=Foo" with key "name"
		// finds "&name=" at 5, pos is 6, the value starts at 6+4+1 = 11, and no later '&' exists,
		// so the result is "Foo".
		int pos = url.replace ('?', '&').indexOf ("&" + key + "=") + 1;
		if (pos > 0) {
			int endPos = url.indexOf ("&",pos + 1);
			if (endPos == -1) {
				result = url.substring (pos  + key.length() + 1);
			} else {
				result = url.substring (pos + key.length() + 1,endPos);
			}
		}
		return result;
	}

	/**
	 * 开始下载
	 * @param context
	 * @param url
	 * @param title
	 */
	private void enqueueDownload (Context context,String url,String title) {
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Uri fileUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request (fileUri);
		// Keeps the notification shown while running and after completion, on API 11 and above
		// only.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		if (title != null) {
			request.setTitle (title);
		}
		String fileName = Md5Utils.md5(url);
		fileName += ".apk";
		// Same file name that installIfDownloaded looks for.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);  
		downloadManager.enqueue(request);
		
	}
	
	/**
	 * 下载
	 * @param url
	 * @param title
	 * @param fileName 如果为空就用md5(url)
	 * @param wifiOnly
	 * @param hideUntilDone
	 * @param run
	 */
	public long startDownloadWithOptions (Context context,String url,String title,String fileName,boolean wifiOnly,boolean hideUntilDone,boolean run) {
		if (downloadManager == null) {
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		}
		Uri fileUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request (fileUri);
		if (wifiOnly) {
			request.setAllowedNetworkTypes (DownloadManager.Request.NETWORK_WIFI);
		}
		// hideUntilDone shows a notification only once the download completes, on API 12 and
		// above.
		if(hideUntilDone && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
		}
		if (!run) {
			request.setShowRunningNotification(false);
		}
		if (title != null) {
			request.setTitle (title);
		}
		// A null fileName falls back to md5(url); ".apk" is always appended, so callers pass names
		// without the extension.
		fileName = (fileName == null) ? Md5Utils.md5(url) : fileName;
		fileName += ".apk";
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);  
		
		// Unlike startDownload, this path neither records the URL nor checks for an existing file
		// or installed package.
		return downloadManager.enqueue(request);
	}
	
	/**
	 * 查询下载状态
	 * @param url
	 * @return 总是返回 null
	 */
	public String checkStatus(Context context,String url) {
		queryDownloadStatus (context, url);
		return null;
	}
	
}
