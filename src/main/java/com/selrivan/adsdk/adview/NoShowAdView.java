/*
 * Requests one ad without showing it and passes the picture URL, the landing URL and their
 * tracking lists to caller callbacks. The constructor fills an Ad bean with type 10 and the
 * SPACE_NO_SHOW slot id. It then posts to the main looper, so a worker thread sends the request
 * only after the caller's setup on that thread has finished. The worker parses the response into
 * the same bean, dispatches onRequestAd or onRequestAdFailed through NoTypeDispatcher, and calls
 * the callbacks on the worker thread.
 */
package com.selrivan.adsdk.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.selrivan.adsdk.Bean.Ad;
import com.selrivan.adsdk.dispatch.NoTypeDispatcher;
import com.selrivan.adsdk.listener.NoTypeListener;
import com.selrivan.adsdk.net.HttpUtil;
import com.selrivan.adsdk.utils.AdUtils;
import com.selrivan.adsdk.utils.DeviceUtils;

import java.util.ArrayList;

public class NoShowAdView {
    private Context ctx;
    private Ad ad = null;// 广告Bean类
    private String stringFromAdx;
    private GetMaterialCallBack getMaterialCallBack;
    private GetLandCallBack getLandCallBack;
    private NoTypeDispatcher adListener = null;
    private int isDeubg;

    public NoShowAdView(Context ctx) {
        this.ctx = ctx;
        adListener = new NoTypeDispatcher();
        // 实例化广告Bean类
        ad = new Ad();
        ad.setDspAdType(10);
        ad.setAdSlotId(DeviceUtils.getMetaData(ctx, "SPACE_NO_SHOW"));
        final RunForDsp runForDsp = new RunForDsp();
        // 等调用者设置完回调、监听器和测试模式后再开始请求
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new Thread(runForDsp).start();
            }
        });
    }

    /**
     * Writes straight into the request bean, so it takes effect only if called before the posted
     * worker builds the request JSON.
     */
    public void setIsDeubg(int n) {
        ad.setIsDeubg(n);
    }

    class RunForDsp implements Runnable {
        @Override
        public void run() {
            String UrlStr = "http://ssp.adserver.example/jssdk/ssp/android/getAd.do";
            // The request body is built from the context and the bean at send time, so values set
            // on the bean before this point are included.
            stringFromAdx = HttpUtil.getReturnFromDsp(0, UrlStr, AdUtils.buildAdRequestJson(ctx, ad));
            // An empty or null response leaves the bean untouched, and it then falls into the
            // failure branch below.
            if (!TextUtils.isEmpty(stringFromAdx)) {
                ad.setStrFromAdx(stringFromAdx);
                AdUtils.parseAdResponse(stringFromAdx, ad);
            }

            // Success is judged only by a non-null picture URL; a parsed response without one is
            // reported as onRequestAdFailed.
            if (ad.getImgShowUrl() != null) {
                // request ad success
                adListener.dispatchEvent("onRequestAd");
                // Missing callbacks are only logged; onRequestAd has already been dispatched
                // either way.
                if (getMaterialCallBack == null) {
                    Log.e("AD", "未回调素材地址接口");
                } else {
                    getMaterialCallBack.MaterialUrl(ad.getImgShowUrl());
                    getMaterialCallBack.MaterialExpose(ad.getPm());
                }
                if (getLandCallBack == null) {
                    Log.e("AD", "未回调落地页接口");
                } else {
                    getLandCallBack.LandUrl(ad.getLandingPageUrl());
                    getLandCallBack.LandExpose(ad.getCm());
                }

            } else {
                // request ad failed
                adListener.dispatchEvent("onRequestAdFailed");
            }

        }

    }

    /**
     * Called on the worker thread, URL first and then the pm list; implementations that touch
     * views must post to the UI thread.
     */
    public interface GetMaterialCallBack {
        void MaterialUrl(String url);

        void MaterialExpose(ArrayList<String> pm);
    }

    /**
     * Called on the same thread and in the same order as the material callback: landing URL, then
     * the cm list.
     */
    public interface GetLandCallBack {
        void LandUrl(String url);

        void LandExpose(ArrayList<String> cm);
    }

    public void setMeterialCallBack(GetMaterialCallBack getMaterialCallBack) {
        this.getMaterialCallBack = getMaterialCallBack;
    }

    public void setLandCallBack(GetLandCallBack getLandCallBack) {
        this.getLandCallBack = getLandCallBack;
    }

    public void setListener(NoTypeListener listener) {
        adListener.addListener(listener);
    }

    public void removeListener(NoTypeListener listener) {
        adListener.removeListener(listener);
    }

}
