/*
 * A one-shot interstitial ad shown in a Dialog. The constructor posts the start of a background
 * thread that requests an ad, parses the reply into adBuf, downloads the creative and posts its
 * file path to a Handler. The handler decodes the file, lays out the image with a close button and
 * label, shows the dialog, pings tracking URLs, and wires up the close, back-key and optional
 * countdown dismissals. Listeners hear each stage through an InterstitalDispatcher. The context
 * must be an Activity, and showTime and CancelOnTouchOutside are read only when the handler runs.
 */
package com.selrivan.adsdk.adview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivan.adsdk.Bean.Ad;
import com.selrivan.adsdk.dispatch.InterstitalDispatcher;
import com.selrivan.adsdk.listener.IntAdOnclickListener;
import com.selrivan.adsdk.listener.InterstitalListener;
import com.selrivan.adsdk.net.HttpUtil;
import com.selrivan.adsdk.utils.AdUtils;
import com.selrivan.adsdk.utils.DeviceUtils;
import com.selrivan.adsdk.utils.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class InterstitalAdView {

	Ad adBuf = new Ad();
	Context ctx;
	private String stringFromAdx;
	ImageView imageView, remove;
	RelativeLayout fl;
	public RelativeLayout main;
	IntAdOnclickListener adOnclickListener;
	Dialog dialog;
	/**
	 * Stays true until the user closes the ad with the button or the back key. The countdown
	 * dismisses only while it is still true, so a user close is not followed by a second
	 * onDismissed.
	 */
	private boolean closedFlag = true;
	InterstitalDispatcher adListener = new InterstitalDispatcher();
	public boolean CancelOnTouchOutside = false;
	/**
	 * Countdown length in seconds. The default of 0 means the dialog stays until it is closed.
	 */
	public int showTime;

	TimeCount time;
	private GetDateCallBack_Inter getCallBack;
	private String imgPath;
	private int isDeubg;

	public boolean getCancelOnTouchOutside() {
		return CancelOnTouchOutside;
	}

	public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
		CancelOnTouchOutside = cancelOnTouchOutside;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public InterstitalAdView(Context context) {
		this.ctx = context;
		// 初始化广告类型，4 表示插屏
		adBuf.setDspAdType(4);
		// 初始化广告位id
		adBuf.setDspAdPlacementID(DeviceUtils.getMetaData(context,
				"SPACE_ID_INTER"));
		dialog = new Dialog(ctx);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		imageView = new ImageView(ctx);
		// Id 3 is the anchor the close button aligns to in the portrait layout.
		imageView.setId(3);
		remove = new ImageView(context);
		fl = new RelativeLayout(context);
		// Each instance makes exactly one request, with no repeating poll.
		final Thread requestThread = new Thread(new RunForDsp());
		// 等调用者设置完监听器等参数后再开始请求
		handler.post(new Runnable() {
			@Override
			public void run() {
				requestThread.start();
			}
		});
	}

	/*
	 * 请求广告数据，下载素材并分发请求结果
	 */
	class RunForDsp implements Runnable {

		@Override
		public void run() {
			// 请求dsp
			stringFromAdx = HttpUtil.getReturnFromDsp(0,
					"http://ssp.adserver.example/jssdk/ssp/android/getAd.do",
					AdUtils.buildAdRequestJson(ctx, adBuf));
			// 请求广告内容是否为空
			if (!TextUtils.isEmpty(stringFromAdx)) {
				adBuf.setStrFromAdx(stringFromAdx);
				AdUtils.parseAdResponse(stringFromAdx, adBuf);
				getImage();
			}
			// Runs on the request thread after getImage returns, so onAdReady and the display
			// message are already sent before onRequestAd fires.
			if(TextUtils.isEmpty(adBuf.getLandingPageUrl())){
				adListener.dispatchEvent("onRequestAdFailed");
			}else{
				adListener.dispatchEvent("onRequestAd");
			}
		}
	}

	/*
	 * 设置监听器
	 */
	public void setListener(InterstitalListener listener) {
		this.adListener.addListener(listener);
	}

	/*
	 * 关闭广告图片
	 */
	private void CloseAd() {
		adListener.dispatchEvent("onDismissed");
		closedFlag = false;
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

	/*
	 * 发送消息展示已下载的图片
	 */
	public void ShowAd() {
		// Public so a caller can show the downloaded creative again. Before a download completes,
		// imgPath is null and only a failure is reported.
		if(imgPath == null){
			adListener.dispatchEvent("onImpressionFailed");
		}else{
			Message hmsg = new Message();
			hmsg.obj = imgPath;
			handler.sendMessage(hmsg);
		}
	}

	/*
	 * 下载图片并且保存到本地
	 */
	private void getImage() {
		try {
			if (ImageDownloader.downloadImage(AdUtils.md5(adBuf.getImgShowUrl())
					+ ".png", adBuf.getImgShowUrl())) {
				imgPath = ImageDownloader.imageDir
						+ AdUtils.md5(adBuf.getImgShowUrl()) + ".png";
				adListener.dispatchEvent("onAdReady");
				ShowAd();
			} else {
				adListener.dispatchEvent("onImpressionFailed");
			}
		} catch (Exception e) {
			adListener.dispatchEvent("onImpressionFailed");
		}
	}

	/*
	 * 根据地址展示图片
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The close icon is reloaded on every display.
			Bitmap close = DeviceUtils.getBitmapFromSrc("img/remove1.png");
			remove.setImageBitmap(close);
			String image = (String) msg.obj;
			File file = new File(image);
			// A zero-length file is deleted and reported as a failure before any decode is
			// attempted.
			if (file.length() <= 0) {
				file.delete();
				adListener.dispatchEvent("onImpressionFailed");
				return;
			} else {
				Bitmap bit=null;
				try {
					FileInputStream fis = new FileInputStream(image);
					BufferedInputStream bis = new BufferedInputStream(fis);
					bit = BitmapFactory.decodeStream(bis);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setImageBitmap(bit);
					bis.close();
					fis.close();
				} catch (Exception e) {
				}
				// decodeStream returns null for data it cannot decode, and an exception while
				// opening leaves bit null as well, so both cases end here.
				if (bit == null) {
					adListener.dispatchEvent("onImpressionFailed");
					return;
				}
				int adHight=bit.getHeight();
				int adWith=bit.getWidth();
				double rito=(double)adWith/(double)adHight;
				int xScrWith=AdUtils.getScreenWidth(ctx);
				int yScrHight=AdUtils.getScreenHeight(ctx);
				//设置显示块的大小
				Configuration mConfiguration = ctx.getResources().getConfiguration(); //获取设置的配置信息 
				int ori = mConfiguration.orientation ; //获取屏幕方向 
				if(ori == Configuration.ORIENTATION_PORTRAIT){
					// Portrait only: the image spans the screen width, and its height is 31/40 of
					// that width divided by the aspect ratio. For example, width 1080 gives 837,
					// so a 600x500 image (ratio 1.2) gets height 697, and FIT_XY stretches it to
					// that box. The close button is a square one twelfth of the width (90 at
					// 1080), pinned to the image's top-right corner. In landscape, addView's
					// default sizes apply.
					int scHight =(int)((xScrWith*31/40)/rito);
					RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(xScrWith, scHight);
					imageView.setLayoutParams(l1);
					RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(xScrWith/12, xScrWith/12);
					l2.addRule(RelativeLayout.ALIGN_RIGHT,3);
					l2.addRule(RelativeLayout.ALIGN_TOP,3);
					remove.setLayoutParams(l2);
				}
			}
			adOnclickListener = new IntAdOnclickListener(adBuf, ctx,adListener,dialog);
			imageView.setOnClickListener(adOnclickListener);
			fl.removeAllViews();
			fl.addView(imageView);
			fl.addView(remove);
			// 关闭按钮上的文字，与按钮同位同大
			remove.setId(4);
			TextView closeText = new TextView(ctx);
			closeText.setText("关闭");
			closeText.setTextColor(Color.WHITE);
			closeText.setTextSize(10);
			closeText.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			l3.addRule(RelativeLayout.ALIGN_LEFT, 4);
			l3.addRule(RelativeLayout.ALIGN_TOP, 4);
			l3.addRule(RelativeLayout.ALIGN_RIGHT, 4);
			l3.addRule(RelativeLayout.ALIGN_BOTTOM, 4);
			fl.addView(closeText, l3);
			// A countdown of showTime seconds ticks once a second and dismisses the dialog at the
			// end, unless the user closed it first.
			if (getShowTime() != 0) {
				time = new TimeCount(getShowTime() * 1000, 1000);
				time.start();
			}
			dialog.setContentView(fl);
			dialog.setCanceledOnTouchOutside(CancelOnTouchOutside);
			// When the activity is finishing, the dialog is not shown, and no tracking pings or
			// onImpressionAd follow.
			boolean isEnds = ((Activity) ctx).isFinishing();
			if (!isEnds) {
				try {
					dialog.show();
				} catch (Exception e) {
					Log.e(this.getClass().getName(), "插屏广告依附的context已经销毁");
					// A failed show is logged and rethrown as an unchecked exception on the
					// handler's thread.
					throw new RuntimeException(e);
				}
			} else {
				return;
			}
			ArrayList<String> pm = adBuf.getPm();
			if (pm != null) {
				for (int i = 0; i < pm.size(); i++) {
					HttpUtil.doGetSubThread(pm.get(i));
				}
			}
			adListener.dispatchEvent("onImpressionAd");
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface di, int keyCode,
						KeyEvent event) {

					boolean flag;
					flag = false;

					// Back is consumed whenever it is pressed, even if the dialog is already gone.
					// Other keys pass through.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (dialog != null && dialog.isShowing()) {
							// Clearing closedFlag before dismissing stops the countdown from
							// dispatching its own onDismissed.
							closedFlag = false;
							dialog.dismiss();
							adListener.dispatchEvent("onDismissed");
							((ViewGroup) fl.getParent()).removeView(fl);
						}
						flag = true;
					}
					return flag;
				}
			};
			dialog.setOnKeyListener(keyListener);
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closedFlag = false;
					adListener.dispatchEvent("onDismissed");
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						((ViewGroup) fl.getParent()).removeView(fl);
					}
				}

			});

		}
	};

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Dismisses only if the activity is alive and no user close has happened. The cast
			// again requires an Activity.
			boolean isE = ((Activity) ctx).isFinishing();
			if (!isE && closedFlag) {
				dialog.dismiss();
				adListener.dispatchEvent("onDismissed");
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			boolean isE = ((Activity) ctx).isFinishing();
			if (isE) {
				time.onFinish();
			}
		}
	}

	/**
	 * 是否开启测试模式
	 * 
	 * @param isDeubg
	 *            测试模式标志
	 */
	public void setIsDeubg(int isDeubg) {
		this.adBuf.setIsDeubg(isDeubg);
	}

	public void setOnGetDateCallBack(GetDateCallBack_Inter getCallBack) {
		this.getCallBack = getCallBack;
	}

	public interface GetDateCallBack_Inter {
		void LoadDate(String imgPath);
	}
	
	/**
	 * 清理本广告使用的dialog
	 */
	public void destroy() {  
		// Only a dialog that is currently showing is dismissed and has its layout detached.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			((ViewGroup) fl.getParent()).removeView(fl);
		}
	}

}
