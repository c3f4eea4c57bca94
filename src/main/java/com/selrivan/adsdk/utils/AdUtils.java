/*
 * Builds the JSON ad request for an Ad, parses the bid response back into that same Ad, and passes
 * ad lifecycle events on to registered listeners. buildAdRequestJson gathers placement, screen,
 * network, identifier, carrier and locale data, mostly through DeviceUtils, into Imp, Device, ext
 * and app objects. parseAdResponse walks the seatbid and bid arrays and writes the image, landing
 * page and tracking lists into the Ad. The other static helpers check image file headers, open the
 * package installer, read screen size, hash strings and look up resources. The listener list is
 * the only instance state.
 */
package com.selrivan.adsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.selrivan.adsdk.Bean.Ad;
import com.selrivan.adsdk.listener.BanAndFrontListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {

	 /**
	  * Listeners are kept and notified in registration order. A listener added twice is called
	  * twice, and removeListener drops only its first occurrence.
	  */
	 public List<BanAndFrontListener> listeners =  new ArrayList<BanAndFrontListener>();
	
	 public void addListener(BanAndFrontListener bannerListener) {
	         listeners.add(bannerListener);
	 }
	
	 public void removeListener(BanAndFrontListener bannerListener) {
	         listeners.remove(bannerListener);
	 }
	
	 /**
	  * The event name must exactly match one of five fixed strings, case included, or no listener
	  * is called. A null name throws. A callback must not add or remove listeners, because the
	  * for-each over the ArrayList would then throw ConcurrentModificationException.
	  */
	 public void dispatchEvent(String event) {
		 	
		 	
	         if(event.equals("onRequestAd")) {
	                 for(BanAndFrontListener listener: listeners) {
	                         listener.onRequestAd();
	                 }
	         }
	         else if(event.equals("onImpressionAd")) {
                 for(BanAndFrontListener listener: listeners) {
                         listener.onImpressionAd();
                 }
	         }
	         else if(event.equals("onClickAd")) {
                 for(BanAndFrontListener listener: listeners) {
                         listener.onClickAd();
                 }
	         }
	         else if(event.equals("onImpressionFailed")) {
                 for(BanAndFrontListener listener: listeners) {
                         listener.onImpressionFailed();
                 }
	         }
	         else if(event.equals("onRequestAdFailed")) {
                 for(BanAndFrontListener listener: listeners) {
                         listener.onRequestAdFailed();
                 }
	         }
	        
	 }

	
	//将 SDK 需要用的参数封装到一个 json 串中

	public static String  buildAdRequestJson(Context c, Ad ad){
		
			// Any JSONException from the puts below is swallowed, so the caller gets whatever was
			// added before the failure, which can be just "{}".
			JSONObject AdPlacementJson = new JSONObject(); 
			
			 try{ 
				 
	 				JSONArray Imp = new JSONArray(); 
	 				
	 				JSONObject ImpJson= new JSONObject();
		 			// Each call draws a fresh 32-character random id, so repeated requests for the
		 			// same Ad carry unrelated ids.
		 			ImpJson.put("id", DeviceUtils.generateRandomId(32));
		 			// When the manifest has no APPKEY meta-data entry, getMetaData yields an empty
		 			// string, and that is sent as is.
		 			ImpJson.put("AppKey", DeviceUtils.getMetaData(c, "APPKEY"));
		 			ImpJson.put("AdPlacementID", ad.getDspAdPlacementID());
		 			//Property属性对象
		 			JSONObject PropertyJson = new JSONObject(); 
		 			// These sizes come from the default display via WindowManager, while ext w and
		 			// h below come from resource DisplayMetrics, so the two pairs can differ.
		 			PropertyJson.put("w", DeviceUtils.getDisplayWidth(c));
		 			PropertyJson.put("h", DeviceUtils.getDisplayHeight(c));
		 			
		 			
	 		        PropertyJson.put("AdType",ad.getDspAdType());
	 		        ImpJson.putOpt("property", PropertyJson);
	 		        // The request always holds exactly one impression, at index 0.
	 		        Imp.put(0, ImpJson);
	 		        
	 		        //Device 属性对象
	 		        JSONObject DeviceJson = new JSONObject(); 
					DeviceJson.put("ua", "");
					
					
					ConnectivityManager connManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
					String ip = "";
			        // A Wi-Fi connection reports its address through WifiManager. Any other
			        // connection, or none at all, falls back to the first non-loopback interface
			        // address, which may be an empty string.
			        if(activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			        	ip = DeviceUtils.getWifiIpAddress(c);
			        } else {
			            ip = DeviceUtils.getLocalIpAddress();
			        }
					
					
					DeviceJson.put("ip", ip);
					//获取 IMEI 值
					String imei = "";
					TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
					// When the telephony service gives no device id, a generated value is stored
					// in the share_data preferences under IMEI so later requests reuse it. That
					// value is the first 14 characters of a random UUID plus "A". For example, a
					// UUID starting 3f2a9c1e-7b4d-... gives "3f2a9c1e-7b4d-A".
					imei = telephonyManager.getDeviceId();
					if(TextUtils.isEmpty(imei)){
						SharedPreferences sharedPreferences = c.getSharedPreferences("share_data", Context.MODE_PRIVATE);
						imei = sharedPreferences.getString("IMEI", "");
						if(TextUtils.isEmpty(imei)){
							imei = (UUID.randomUUID().toString().substring(0, 14))+ "A";
							SharedPreferences.Editor editor = c.getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
							editor.putString("IMEI", imei);
							// Writes with apply when the platform has it and falls back to commit
							// otherwise.
							EditorCompat.applyEditor(editor);
						}
					}
					DeviceJson.put("did", imei);
				
					DeviceJson.put("dpid",getAndroidId(c));
					DeviceJson.put("make", Build.BRAND);
					DeviceJson.put("model", Build.MODEL);
					DeviceJson.put("os", "ANDROID");
		 			DeviceJson.put("osv", android.os.Build.VERSION.RELEASE);
		
					//返回 int 值 -- 0:移动 1:联通 2:电信 99:无法识别
					TelephonyManager telephonyOperator= (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
					// The SIM operator string is compared with four fixed codes: 46000 and 46002
					// give 0, 46001 gives 1, and 46003 gives 2. Any other value, including empty
					// or null, keeps 99.
					String operator=telephonyOperator.getSimOperator();
					int carrier =99;
					if(operator!=null){
						 if(operator.equals("46000")||operator.equals("46002")){
					        //中国移动
							carrier =0;
					 }else if(operator.equals("46001")){
					      //中国联通
							carrier =1;
					 }else if(operator.equals("46003")){
					    //中国电信
							carrier=2;
					}
					}
		
					DeviceJson.put("carrier",carrier);
					//取得语言
					String language= c.getResources().getConfiguration().locale.getLanguage();
					DeviceJson.put("language",language);
		
					// Connection type is always 99, and the geo block below always sends 0.0
					// coordinates with accuracy 99.
					DeviceJson.put("connectiontype", 99);
					DeviceJson.put("devicetype", DeviceUtils.getDeviceType(c));
					
					JSONObject geo = new JSONObject();
					geo.put("lat", 0.0);
					geo.put("lon", 0.0);
					JSONObject extJSON = new JSONObject(); 
					extJSON.put("accuracy",99);
					geo.putOpt("ext", extJSON);
					DeviceJson.putOpt("geo", geo);
					
					JSONObject ext = new JSONObject();
					ext.put("idfa", "");
					String mac = "";
					WifiManager wifi = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifi.getConnectionInfo();
					// The MAC address is read from the current Wi-Fi connection info, whatever
					// type the active network is.
					mac = info.getMacAddress();
					ext.put("mac", mac);
					ext.put("ssid", "");
					ext.put("w", getScreenWidth(c));
					ext.put("h", getScreenHeight(c));
					ext.put("brk",99);
					// ts is the current time in epoch milliseconds.
					ext.put("ts", DeviceUtils.getTime());
					
					JSONObject app = new JSONObject();
					JSONObject appext = new JSONObject();
					appext.put("sdk", "1.2.0");
					app.put("ext", appext);

					AdPlacementJson.putOpt("Imp", Imp);
					AdPlacementJson.putOpt("Device", DeviceJson);
					AdPlacementJson.put("ext",ext);
					AdPlacementJson.put("app", app);

			 	 }catch(JSONException ex) {
			 
			     } 
			    return AdPlacementJson.toString();   
	}
	
	// JSONObject 解析请求结果字符串
		public static void parseAdResponse(String adStr,Ad ad) {
			// Every bid overwrites the same Ad fields, so with several bids the last one wins. Any
			// exception, such as a missing seatbid, bid, adm or ext entry or an empty adm array,
			// is caught silently. The Ad then keeps whatever fields were set before the failure.
			try {
				
				JSONObject rspJson = new JSONObject(adStr);
				//获取 seatbid 数组
				JSONArray seatbidJsonArray = rspJson.optJSONArray("seatbid");
				for(int i=0;i<seatbidJsonArray.length();i++){
					//bid 数组
					JSONArray ImpJsonArray=seatbidJsonArray.getJSONObject(i).optJSONArray("bid");
					for(int j=0;j<ImpJsonArray.length();j++){
						JSONObject AdMobileJSONObject=ImpJsonArray.getJSONObject(j);
						
						//图片地址
						JSONArray AdMobileJSONArray =AdMobileJSONObject.optJSONArray("adm");
						List<String> adm = new ArrayList<String>();
						
						for (int k = 0; k < AdMobileJSONArray.length(); k++) {
							String adm_s = AdMobileJSONArray.optString(k);
							if(adm_s != null){
								adm.add(adm_s);
							}
						}
						// Only the first adm entry is stored as the image URL.
						ad.setImgShowUrl(adm.get(0));
						
						//EXT对象
						JSONObject extJSONObject =AdMobileJSONObject.optJSONObject("ext");
						//点击地址
						ad.setLandingPageUrl(extJSONObject.optString("ldp"));
						
						// optInt yields 0 when landingShowType is missing or not numeric.
						ad.setLandingShowType(extJSONObject.optInt("landingShowType"));
						
						//第三方监测地址---展示类型
						JSONArray PmJSONArray =  extJSONObject.optJSONArray("pm");
						ArrayList<String> pm = new ArrayList<String>();
						for (int k = 0; k < PmJSONArray.length(); k++) {
							String pm_s = PmJSONArray.optString(k);
							if(pm_s != null){
								pm.add(pm_s);
							}
						}
						// pm holds impression tracking URLs and cm below holds click tracking
						// URLs. Each replaces the Ad's previous list.
						ad.setPm(pm);
						//第三方监测地址---点击类型
						JSONArray CmJSONArray =  extJSONObject.optJSONArray("cm");
						ArrayList<String> cm = new ArrayList<String>();
						for (int k = 0; k < CmJSONArray.length(); k++) {
							String cm_s = CmJSONArray.optString(k);
							if(cm_s != null){
								cm.add(cm_s);
							}
						}
						ad.setCm(cm);
						
					}
				}
			} catch (Exception ex) {

			}
		
	}
		
	public static boolean isValidImage(String imagePath) {
			// A file counts as a valid image only when its first bytes match one of four fixed
			// signatures. The extension and the rest of the content are not examined.
			return checkImageHeader(imagePath);
	}
		
	private static InputStream openFileStream(String imagePath) {
			InputStream inputStream = null;
			try {
				inputStream = new FileInputStream(imagePath);
			} catch (FileNotFoundException e) {
				Log.d("ImageCheck", e.toString());
			}
			return inputStream;
	}
	
	private static boolean checkImageHeader(String imagePath) {
		// A missing file gives a null stream, which is logged, and the check returns false.
		InputStream input = openFileStream(imagePath);
		if (input == null)
			return false;
		boolean checked = false;

		// three image type header
		byte jpgHeader[] = {(byte) 0xFF, (byte) 0xD8};
		byte gifHeader[] = {(byte) 0x47, (byte) 0x49, (byte) 0x46, (byte) 0x38, (byte)0x39, (byte) 0x61}; // GIF89a
	    byte pngHeader[] = {(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte)0x0D, (byte) 0x0A, (byte)0x1A, (byte) 0x0A};
	    byte gifHeader2[]= {(byte) 0x47, (byte) 0x49, (byte) 0x46, (byte) 0x38, (byte)0x37, (byte) 0x61}; // GIF87a

		// read head from image file
		byte header[] = new byte[8];
		try {
			// The count returned by read is not checked. Slots it does not fill keep their initial
			// zero and still take part in the comparison.
			input.read(header);
			if (isHeader(header, jpgHeader) || isHeader(header, gifHeader)|| isHeader(header, gifHeader2) || isHeader(header, pngHeader))
				checked = true;
		} catch (IOException e) {
			Log.d("ImageCheck", "the path is ---> " + imagePath);
			Log.d("ImageCheck", e.toString());
		} finally {
			if (input != null)
			{
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}

		return checked;
	}
		
	public static void installApk(Context mContext, String savePath) {
			// Hands the file to the system package installer. FLAG_ACTIVITY_NEW_TASK lets a
			// non-Activity Context start it.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(savePath)),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
	}
		
	 //获取手机宽度适配
	public static int getScreenWidth(Context c) {
			return c.getResources().getDisplayMetrics().widthPixels;
	 }
		
   //获取手机高度适配
	public static int getScreenHeight(Context c) {
		return c.getResources().getDisplayMetrics().heightPixels;
	 }
		
	// 获取 AndroidId
	public static String getAndroidId(Context c) {
		// A missing or empty ANDROID_ID yields an empty string. A value of exactly 16 characters
		// is returned unchanged. Any other length is replaced by 16 characters from a Random
		// seeded with the id's hashCode, so the same id always maps to the same replacement.
		String androidId = Settings.Secure.getString(c.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(androidId)) {
			androidId = "";
		} else {
			if (androidId.length() != 16) {
				Random random = new Random(androidId.hashCode());
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < 16; i++) {
					// Each position first chooses letter or digit. A letter then chooses a base of
					// 65 (upper case) or 97 (lower case) plus an offset of 0 to 25. For example,
					// base 97 with offset 2 appends 'c'.
					String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
					if ("char".equalsIgnoreCase(charOrNum)) {
						int choice = random.nextInt(2) % 2 == 0 ? 65 : 97;
						sb.append((char) (choice + random.nextInt(26)));
					} else if ("num".equalsIgnoreCase(charOrNum)) {
						sb.append(String.valueOf(random.nextInt(10)));
					}
				}
				androidId = sb.toString();
			}
		}
		return androidId;
	}
	
	// 计算MD5值
	public static  String md5(String string) {
		byte[] hash = null;
		try {
			// getBytes uses the platform default charset. The result is 32 lowercase hex digits.
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes());
		} catch (NoSuchAlgorithmException e) {
		}

		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < hash.length; i++) {
			// Adding 0x100 before formatting and dropping the first digit keeps the leading zero.
			// For example, byte 0x0A becomes 0x10A, formats as "10a", and ends up as "0a".
			hex.append(Integer.toString((hash[i] & 0xFF) + 0x100, 16)
					.substring(1));
		}
		return hex.toString();
	}
		
		
	public static int getResourceId(Context ctx, String name, String type) {
			// getIdentifier returns 0 when no resource of that name and type exists in the app's
			// package.
			return ctx.getResources().getIdentifier(name, type,
					ctx.getPackageName());
	}
		
  // Uses Editor.apply() when available, otherwise commit()
  static final class EditorCompat {
		 /**
		  * The reflective lookup runs once, when the class is initialised. It is null when Editor
		  * has no apply method.
		  */
		 private static final Method applyMethod = findApplyMethod();

			private static Method findApplyMethod() {
				try {
					Class cls = SharedPreferences.Editor.class;
					return cls.getMethod("apply");
				} catch (NoSuchMethodException unused) {
				}
				return null;
			}

			/**
			 * Any reflection failure falls through to commit, so the edit is still written, though
			 * synchronously.
			 */
			public static void applyEditor(SharedPreferences.Editor editor) {
				if (applyMethod != null) {
					try {
						applyMethod.invoke(editor);
						return;
					} catch (InvocationTargetException e) {
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}
				}
				editor.commit();
			}
		}
	
	  /**
	   * Only as many bytes as the signature has are compared, so headerFile must be at least that
	   * long. The 8-byte buffer covers all four signatures.
	   */
	  private static boolean isHeader(byte headerFile[], byte headerType[]) {
					
		  for (int i = 0; i < headerType.length; i++) {
			  if (headerType[i] != headerFile[i])
				  return false;
		  }
					
		  return true;
	  }
		
}
