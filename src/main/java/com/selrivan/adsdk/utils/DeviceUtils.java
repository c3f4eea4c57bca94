/*
 * Device and environment lookups used when building ad requests and sizing ads: clock time, Wi-Fi
 * and interface IP addresses, manifest meta-data, phone type, display size, dp-to-pixel
 * conversion, random ids and bitmaps loaded from the classpath. The class has no fields, and each
 * method queries the system afresh on every call.
 */
package com.selrivan.adsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;

public class DeviceUtils {

	// //////////////////////////以下与设备相关/////////////////////////
	public static long getTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * The address comes from the current Wi-Fi connection info. An address value of 0 formats as
	 * 0.0.0.0.
	 */
	public static String getWifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context
		.getSystemService(Context.WIFI_SERVICE);
		// 判断 wifi 是否开启
		  
		if (!wifiManager.isWifiEnabled()) {
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		return intToIp(ipAddress);
	}
	
	/**
	 * The lowest byte comes first. For example, 0x0101A8C0 gives 192.168.1.1. The unsigned shift
	 * keeps the top byte from turning negative.
	 */
	private static String intToIp(int i) {        
        return (i & 0xFF)+ "." +        
        ((i >> 8) & 0xFF) + "." +        
        ((i >> 16) & 0xFF) +  "." +        
        (i >>> 24);   
	}
	/**
	 * Returns the first non-loopback address in enumeration order, which can be IPv6. It returns
	 * an empty string when there is none or on SocketException.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = nif
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.toString();
		}
		return "";
	}
	
	//取出 AndroidMainfest.xml 中的属性
	public static String getMetaData(Context c,String key){
		   // Returns an empty string when the package info or the key is missing. Non-string
		   // values go through toString, so an integer entry 123 gives "123".
		   String metaData = "";

		    String packageName = c.getPackageName();

		    PackageManager packageManager = c.getPackageManager();
		    try {
		        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		        Bundle mBundle = applicationInfo.metaData;
		        if (mBundle != null) {

		            Object value = mBundle.get(key);
		            if (value != null) {
		                metaData = value.toString();
		            }
		        }
		    } catch (PackageManager.NameNotFoundException e) {
		        Log.i("SDK","Could not read  meta-data from AndroidManifest.xml.");
		    }

		    return metaData;
	}
	
	/**
	 * Null, empty and whitespace-only strings all give false.
	 */
	public static boolean isNotBlank(String value) {
		return null != value && !"".equals(value.trim());
	}
	
	/**
	 * Returns 1 for a device with no phone radio and 0 for any other.
	 */
	public static int getDeviceType(Context c){
		TelephonyManager telephonyManager = (TelephonyManager) c
				.getSystemService(c.TELEPHONY_SERVICE);
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return 1;
		} else {
			return 0;
		}
	}

	//从源文件里面获取图标
	public static Bitmap getBitmapFromSrc(String path) {
		// The path resolves relative to DeviceUtils' package unless it starts with "/". Any
		// exception while decoding gives null.
		InputStream in = null;
		try {
			in = DeviceUtils.class.getResourceAsStream(path);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

	}
	
	//随机生成ID
	public static  String generateRandomId(int length) {
		// Each character is drawn uniformly from 62 letters and digits with a new Random. A length
		// of 0 gives an empty string.
		Random random = new Random();
		StringBuffer sb = new StringBuffer();   
		for (int i = 0; i < length; i++) {   
			sb.append("abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(random.nextInt("abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".length()))); 
		}
		return sb.toString();
	}
	
	//dip转px
	public static int dpToPx(Context c,float dpValue) {
		float density = c.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to nearest. For example, 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * density + 0.5f);
	}
	
	
	/**
	 * Width and height are the default display's size in pixels, read from WindowManager on each
	 * call.
	 */
	public static int getDisplayWidth(Context c) {
		WindowManager windowManager = (WindowManager) c.getSystemService(c.WINDOW_SERVICE);// Fetch the screen width
		return windowManager.getDefaultDisplay().getWidth();
	}

	public static int getDisplayHeight(Context c){
		WindowManager windowManager = (WindowManager) c.getSystemService(c.WINDOW_SERVICE);// Fetch the screen Height
		return windowManager.getDefaultDisplay().getHeight();
	}
	

	
}
