/*
 * Builds a native ad view. The constructor inflates the item layout. A background thread then
 * fetches one ad as JSON, fills the shared Ad bean and downloads its picture to a file named from
 * the picture URL. It passes that path to the handler, which runs on the thread that created the
 * view. The handler decodes the file into the image, sets both titles, attaches the click listener
 * and reports each step through adListener. Listeners may receive onAdReady followed by
 * onImpressionAd, or onImpressionFailed at the step that fails.
 */
package com.selrivan.adsdk.adview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrivan.adsdk.Bean.Ad;
import com.selrivan.adsdk.listener.AdOnclickListener;
import com.selrivan.adsdk.listener.BanAndFrontListener;
import com.selrivan.adsdk.net.HttpUtil;
import com.selrivan.adsdk.utils.AdUtils;
import com.selrivan.adsdk.utils.DeviceUtils;
import com.selrivan.adsdk.utils.ImageDownloader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 信息流广告
 */
public class NativeAdView extends RelativeLayout {

    /**
     * Filled in by the request thread and read later by the handler on the view's thread.
     */
    Ad ad = null;

    private String imgPath;// 图片地址

    Context context;// 上下文对象

    ImageView imgTitle;

    TextView txtMainTitle, txtSubTitle;

    RelativeLayout content_ad;// 广告内容区域

    /**
     * Event dispatcher for this view; dispatchEvent sends each named event to the listeners added
     * through setListener.
     */
    public AdUtils adListener = new AdUtils();

    AdOnclickListener adOnclickListener;

    private String stringFromAdx;

    public NativeAdView(Context context) {
        super(context);
        ad = new Ad();
        this.context = context;
        // Placement id is read through DeviceUtils.getMetaData under the key SPACE_ID_NATIVE and
        // sent as the aid query parameter.
        ad.setDspAdPlacementID(DeviceUtils.getMetaData(context, "SPACE_ID_NATIVE"));
        View view = getPartUI();

        // Views are found by resource name at runtime, so the inflated layout must contain the ids
        // txtMainTitle, txtSubTitle, content_ad and imgTitle, otherwise findViewById returns null
        // for them.
        txtMainTitle = (TextView) view.findViewById(AdUtils.getResourceId(context, "txtMainTitle", "id"));
        txtSubTitle = (TextView) view.findViewById(AdUtils.getResourceId(context, "txtSubTitle", "id"));
        content_ad = (RelativeLayout) view.findViewById(AdUtils.getResourceId(context, "content_ad", "id"));
        imgTitle = (ImageView) view.findViewById(AdUtils.getResourceId(context, "imgTitle", "id"));
        addView(view);
        // The handler field already exists here because field initializers run before the
        // constructor body.
        final RunForDsp adNetRequest = new RunForDsp();
        // 等调用者设置完监听器后再开始请求
        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(adNetRequest).start();
            }
        });
    }

    class RunForDsp implements Runnable {

        @Override
        public void run() {
            try {
                // If the request itself throws, parsing and getImage are skipped and the run ends
                // with no event dispatched, because the outer catch is empty.
                stringFromAdx = HttpUtil
                        .getReturnStrFromUrl(
                                1,
                                "http://luna.58.com/getadsver/adsapi?n=1&size=1152_1920&display=2&m=0&aid=" + ad.getDspAdPlacementID() + "&ch=YOUR_CHANNEL&qq-pf-to=pcqq.discussion&qq-pf-to=pcqq.c2c",
                                null);

                try {
                    // Only the first entry of the body array is used; a parse error leaves the
                    // bean fields unset, and getImage still runs afterwards with whatever was set.
                    JSONObject json = new JSONObject(stringFromAdx);
                    JSONArray arrNetAds = json.optJSONArray("body");
                    JSONObject netAd = arrNetAds.getJSONObject(0);
                    ad.setImgShowUrl(netAd.optString("pic"));
                    ad.setMainTitle(netAd.optString("title"));
                    ad.setSubTitle(netAd.optString("describe"));
                    netAd.optString("company");
                    ad.setLandingPageUrl(netAd.optString("targeturl"));
                } catch (Exception e) {

                }
                getImage();
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Runs on the request thread. The picture is stored as md5(url).png under
     * ImageDownloader.imageDir, so one URL always maps to one file name. onAdReady fires as soon
     * as the download succeeds, before the file is validated, so a listener can see onAdReady
     * followed by onImpressionFailed; any exception here is reported as onImpressionFailed.
     */
    private void getImage() {
        try {
            if (ImageDownloader.downloadImage(AdUtils.md5(ad.getImgShowUrl()) + ".png", ad.getImgShowUrl())) {
                imgPath = ImageDownloader.imageDir + AdUtils.md5(ad.getImgShowUrl()) + ".png";
                adListener.dispatchEvent("onAdReady");
                if (AdUtils.isValidImage(imgPath)) {
                    ShowAd();
                } else {
                    adListener.dispatchEvent("onImpressionFailed");

                }
            } else {
                adListener.dispatchEvent("onImpressionFailed");
            }

        } catch (Exception ex) {
            adListener.dispatchEvent("onImpressionFailed");
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that builds the view, normally
     * the UI thread; every view update for the ad happens here and not on the request thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String imgPath = (String) msg.obj;
            File file = new File(imgPath);

            // An empty file is deleted and failure is reported before the RuntimeException is
            // thrown on the handler's thread.
            if (file.length() <= 0) {

                file.delete();
                adListener.dispatchEvent("onImpressionFailed");
                throw new RuntimeException("图片下载错误");
            }
            try {
                FileInputStream fis = new FileInputStream(imgPath);
                BufferedInputStream bis = new BufferedInputStream(fis);
                Bitmap bm = BitmapFactory.decodeStream(bis);
                bis.close();
                fis.close();
                // decodeStream returns null for data it cannot decode; throwing routes that case
                // to the catch below, which reports onImpressionFailed.
                if (bm == null) {
                    throw new IOException("图片解码失败");
                }
                BitmapDrawable bd = new BitmapDrawable(bm);
                imgTitle.setBackgroundDrawable(bd);
                txtMainTitle.setText(ad.getMainTitle());
                txtSubTitle.setText(ad.getSubTitle());
            } catch (Exception e) {
                adListener.dispatchEvent("onImpressionFailed");
                return;
            }

            // Click handling is attached only after the image and titles are set, so a failed
            // render returns before the ad area becomes clickable.
            adOnclickListener = new AdOnclickListener(ad, context, adListener);
            content_ad.setOnClickListener(adOnclickListener);
            adListener.dispatchEvent("onImpressionAd");
            if (DeviceUtils.isNotBlank(ad.getImgShowUrl())) {
                DeviceUtils.isNotBlank(ad.getSessionId());
            }

        }
    };

    // 加载广告部分的UI
    private View getPartUI() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        // Inflated with a null parent, so the constructor adds the result with addView's default
        // layout params.
        return inflater.inflate(AdUtils.getResourceId(context, "itemlayout", "layout"), null);
    }

    // 广告监听器
    public void setListener(BanAndFrontListener listener) {
        adListener.addListener(listener);
    }


    /**
     * Hands the file path to the handler so that decoding and view updates move off the request
     * thread; a null path reports failure instead.
     */
    private void ShowAd() {
        if (imgPath == null) {
            adListener.dispatchEvent("onImpressionFailed");

        } else {
            Message msg = new Message();
            msg.obj = imgPath;
            handler.sendMessage(msg);
        }

    }
}
