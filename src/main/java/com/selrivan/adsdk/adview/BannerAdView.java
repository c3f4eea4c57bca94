/*
 * A banner view that polls an ad server every 30 seconds on a Timer thread and parses each JSON
 * reply into one shared Ad. It downloads the creative to a file named by the MD5 of its URL and
 * hands the path to a Handler, which decodes, sizes and shows the image and then pings each
 * tracking URL. Request outcomes reach listeners through a NoTypeDispatcher. The context must be
 * an Activity, because the timer task casts it to check whether the activity is finishing.
 */
package com.selrivan.adsdk.adview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrivan.adsdk.Bean.Ad;
import com.selrivan.adsdk.dispatch.NoTypeDispatcher;
import com.selrivan.adsdk.listener.AdOnclickListener;
import com.selrivan.adsdk.listener.BanAndFrontListener;
import com.selrivan.adsdk.net.HttpUtil;
import com.selrivan.adsdk.utils.AdUtils;
import com.selrivan.adsdk.utils.DeviceUtils;
import com.selrivan.adsdk.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BannerAdView extends FrameLayout {
	
	Ad ad = null;
	Context ctx;
	private int isDeubg;
	private String stringFromAdx;
	ImageView imageView;
	AdOnclickListener adOnclickListener;
	NoTypeDispatcher adListener = null;
	/**
	 * java.util.Timer runs its tasks on one background thread. Once cancelled, it throws
	 * IllegalStateException on any later schedule call.
	 */
	private Timer timer = new Timer();
	private MyTimerTask myTimerTask;
	private GetDateCallBack getCallBack;
	private String imgPath;
	
	/**
	 * 获取图片路径并显示图片的此方法
	 * 初次调用：getImage()调用ShowAd方法显示图片
	 * 展示调用：内存中已经存在了图片，直接调用展示图片的方法ShowAd展示图片
	 */
	
	private Handler handler = new Handler() {
		// Runs on the Looper of the thread that built the view. If the file cannot be decoded,
		// decodeFile returns null and getHeight throws, so the method ends here with the layout
		// untouched.
		public void handleMessage(Message msg) {
			double rito=1.0000000000;
			
			String image = (String) msg.obj;
			try {
				
				Bitmap bit = BitmapFactory.decodeFile(image);
				int adHight=bit.getHeight();
				rito=(double)bit.getWidth()/(double)adHight;
				
				imageView.setImageBitmap(bit);
			} catch (Exception e) {
				adListener.dispatchEvent("onImpressionFailed");
				return;
			}
			
			// The height keeps the bitmap's aspect ratio at the banner width. For example, a
			// 640x100 bitmap gives rito 6.4, so a width of 1080 yields height 168.
			RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ad.getBannerWith(),(int)(ad.getBannerWith()/rito));
			imageView.setLayoutParams(ll);
			adOnclickListener = new AdOnclickListener(ad, ctx,adListener);
			imageView.setOnClickListener(adOnclickListener);
			
			// Clearing first leaves only the newest creative when a later cycle delivers another
			// image.
			removeAllViews();
			addView(imageView);
			adListener.dispatchEvent("onImpressionAd");
			//展示后向这个URL发送请求，作为监测
			ArrayList<String> pm = ad.getPm();
			// Each impression tracking URL is requested once for each image displayed.
			for (int i = 0; i < pm.size(); i++) {
				HttpUtil.doGetSubThread(pm.get(i));
			}
		}
	};
	
	
	public BannerAdView(Context context) {
		super(context);
		this.ctx = context;
		adListener = new NoTypeDispatcher();
		ad = new Ad();
		// The banner width is the screen width, which the handler later uses to size the image.
		int scWith = AdUtils.getScreenWidth(ctx);
		int scHight = AdUtils.getScreenHeight(ctx);
		ad.setBannerWith(scWith);
		ad.setBannerHight(scHight);
		//初始化广告位id
		ad.setDspAdPlacementID(DeviceUtils.getMetaData(context,
				"SPACE_ID_BANNER"));
		ad.setDspAdType(8);
		//等调用者设置完监听器后，开始循环任务进行第一次请求
		handler.post(new Runnable() {
			@Override
			public void run() {
				setTask();
			}
		});
		imageView = new ImageView(context);
	}
	
	/*
	 * 下载图片 并且保存到本地
	 */
	private void getImage() {
		try {
			// The file name is the MD5 of the image URL, so the same creative maps to the same
			// path on every cycle.
			if (ImageDownloader.downloadImage(AdUtils.md5(ad.getImgShowUrl())
					+ ".png", ad.getImgShowUrl())) {
				imgPath = ImageDownloader.imageDir
						+ AdUtils.md5(ad.getImgShowUrl()) + ".png";
				adListener.dispatchEvent("onAdReady");
				ShowAd();
			} else {
				adListener.dispatchEvent("onImpressionFailed");
			}
		} catch (Exception e) {
			adListener.dispatchEvent("onImpressionFailed");
		}
	}
	
	private void ShowAd() {
		if(imgPath == null){
			adListener.dispatchEvent("onImpressionFailed");
		}else{
			Message hmsg = new Message();
			hmsg.obj = imgPath;
			handler.sendMessage(hmsg);
		}
	}
	public interface GetDateCallBack {
		void LoadDate(String imgPath);
	}
	
	public void setListener(BanAndFrontListener listener){
		this.adListener.addListener(listener);
	}
	public void removeListener(BanAndFrontListener listener){
		this.adListener.removeListener(listener);
	}
	
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			//如果ctx的activity销毁，那么取消定时任务
			boolean isE = ((Activity)ctx).isFinishing();
			if(isE && myTimerTask != null ){
				myTimerTask.cancel();
				timer.cancel();
				return;
			}
			stringFromAdx = HttpUtil
					.getReturnFromDsp(
							0,
							"http://ssp.adserver.example/jssdk/ssp/android/getAd.do",
							AdUtils.buildAdRequestJson(ctx, ad));
			/*
			 * 如果返回值不为空
			 * 解析返回值
			 * 获得广告位的类型,图片地址URL，落地页，监测地址等
			 */
			if (!TextUtils.isEmpty(stringFromAdx)) {
				ad.setStrFromAdx(stringFromAdx);
				AdUtils.parseAdResponse(stringFromAdx, ad);
				getImage();
			}
			// The landing page URL on the shared Ad decides which event fires. After an empty
			// reply, the Ad still holds the previous cycle's values.
			if(TextUtils.isEmpty(ad.getLandingPageUrl())){
				adListener.dispatchEvent("onRequestAdFailed");
			}else{
				adListener.dispatchEvent("onRequestAd");
			}
		}
	}
	
	private void setTask(){
			if(myTimerTask!=null){
				myTimerTask.cancel();
			}
			myTimerTask = new MyTimerTask();
			// A delay of 0 fires the first request at once, then every 30000 ms. Cancelling the
			// old task first keeps only one poll scheduled.
			timer.schedule(myTimerTask, 0, 30000);
	}
	/**
	 * 是否开启测试模式
	 * @param isDeubg 测试模式标志
	 */
	public void setIsDeubg(int isDeubg) {
		this.ad.setIsDeubg(isDeubg);
	}
	
	public void setOnGetDateCallBack(GetDateCallBack getCallBack){
		this.getCallBack = getCallBack;
	}
	
	public void destroy() {  
		if(myTimerTask != null){
			myTimerTask.cancel();
		}
		timer.cancel();
		// Removes queued display messages and the posted setTask runnable, so destroying before
		// the first poll means it never gets scheduled.
		handler.removeCallbacksAndMessages(null);
		if(this != null){
	        ViewGroup parent = (ViewGroup)this.getParent();  
	        
	        if (parent != null) {  
	            parent.removeView(this);  
	        }  
    	}
	}
}
