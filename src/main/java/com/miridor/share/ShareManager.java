/*
 * Wraps a single UMSocialService for sharing text, images, music and video to the platforms set up
 * in configure, plus a plain system share intent. getInstance creates the object once and
 * registers the platform handlers with app ids read from the string resources of the first
 * activity given. Each share call first sets the service's generic media and text, then hands
 * platform-specific content objects to setShareMedia. It then either opens the share board for the
 * user to pick or posts straight to one platform. Only posts from shareToPlatform report back,
 * through a ShareListener that toasts on the stored activity.
 */
package com.miridor.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lannedor.app.res.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 友盟SHARE SDK操作处理类
 */
public class ShareManager {

    private static ShareManager instance = null;

    /**
     * Package-private so ShareListener can toast on it; assigned only in shareToPlatform.
     */
    Activity activity;

    private UMSocialService shareService = null;

    /**
     * 分享内容结果监听器
     */
    private SocializeListeners.SnsPostListener postListener = new ShareListener(this);

    /**
     * Only the first call configures; later calls return the same instance and ignore their
     * activity argument, so the handlers stay built on the first activity.
     */
    public static ShareManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new ShareManager();
            instance.configure(activity);
        }

        return instance;
    }

    /**
     * 分享服务参数配置
     */
    private void configure(Activity activity) {

        //获取分享服务
        this.shareService = UMServiceFactory.getUMSocialService("com.umeng.share");

        // Hands the eight platforms to the service config in this order, from WEIXIN_CIRCLE to
        // EMAIL.
        shareService.getConfig().setPlatformOrder(
                SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QZONE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL
        );

        //微信朋友圈分享
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, activity.getString(R.string.wx_app_id), activity.getString(R.string.wx_app_secret));
        // Both UMWXHandler instances use the same app id and secret; setToCircle(true) makes this
        // one serve WEIXIN_CIRCLE, while the one below serves WEIXIN.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        //微信图文分享
        UMWXHandler wxHandler = new UMWXHandler(activity, activity.getString(R.string.wx_app_id), activity.getString(R.string.wx_app_secret));
        wxHandler.addToSocialSDK();

        //QQ图文分享
        UMQQSsoHandler qqHandler = new UMQQSsoHandler(activity, activity.getString(R.string.qq_app_id), activity.getString(R.string.qq_app_secret));
        // The QQ and QZONE handlers share the qq_app_id and qq_app_secret resources.
        qqHandler.addToSocialSDK();

        //QQ空间
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, activity.getString(R.string.qq_app_id), activity.getString(R.string.qq_app_secret));
        qZoneSsoHandler.addToSocialSDK();

        //新浪微博SSO
        if (!activity.getString(R.string.sina_app_id).equals("null")) {
            // SINA gets an SSO handler only when the sina_app_id resource is not the literal text
            // "null"; TENCENT gets one unconditionally.
            shareService.getConfig().setSsoHandler(new SinaSsoHandler());
        }

        //腾讯微博SSO
        shareService.getConfig().setSsoHandler(new TencentWBSsoHandler());

        //短信/邮件
        SmsHandler smsHandler = new SmsHandler();
        // The SMS and email handlers need no app credentials.
        smsHandler.addToSocialSDK();                  //添加短信

        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();                //添加email
    }

    /**
     * 关闭分享界面
     */
    public void closeShareBoard() {
        if (this.shareService != null) {
            this.shareService.dismissShareBoard();
        }
    }

    /**
     * 分享图片(图片用URL)
     * @param activity 分享所在Activity
     * @param content 分享文本
     * @param title 分享标题
     * @param targetUrl 分享时带上的链接地址
     * @param imageUrl 分享图片链接地址
     */
    public void shareWithImageUrl(Activity activity, String content, String title, String targetUrl, String imageUrl) {
        // Wraps the image address in a UMImage and defers to shareWithImage.
        this.shareWithImage(activity, content, title, targetUrl, new UMImage(activity, imageUrl));
    }

    /**
     * 分享图片
     * @param activity 分享所在Activity
     * @param content 分享文本
     * @param title 分享标题
     * @param targetUrl 分享时带上的链接地址
     * @param image 分享图片
     */
    public void shareWithImage(Activity activity, String content, String title, String targetUrl, UMImage image) {

        //设置媒体内容
        this.shareService.setShareMedia(image);

        //设置分享内容
        this.shareService.setShareContent(content + targetUrl);

        //微信 设置分享内容
        this.setWeixinContent(content, title, targetUrl, image);

        //微信 圈 设置分享内容
        this.setCircleContent(content, title, targetUrl, image);

        //QQ 设置分享内容
        this.setQqContent(content, title, targetUrl, image);

        //QQ空间 设置分享内容
        this.setQzoneContent(content, title, targetUrl, image);

        // Sets content for WEIXIN, WEIXIN_CIRCLE, QQ and QZONE before opening the board. Unlike
        // shareToPlatform, it neither stores the activity nor passes postListener, so
        // ShareListener does not report these shares.
        this.shareService.openShare(activity, false);

    }

    /**
     * 单独分享到平台
     * @param platform 平台
     * @param activity 分享所在Activity
     * @param content 分享文本
     * @param title 分享标题
     * @param targetUrl 分享时带上的链接地址
     * @param image 分享图片
     */
    public void shareToPlatform(SHARE_MEDIA platform, Activity activity, String content, String title, String targetUrl, UMImage image) {
        // Stored so that ShareListener, called back from postShare, toasts on this activity.
        this.activity = activity;

        //设置媒体内容
        this.shareService.setShareMedia(image);

        //设置分享内容
        this.shareService.setShareContent(content + targetUrl);
        // Only these four platforms get a dedicated content object. The others use the generic
        // text, which joins content and targetUrl with no separator, e.g. "Look" and "/item/7"
        // give "Look/item/7".
        if ( platform == SHARE_MEDIA.WEIXIN_CIRCLE ) {// 微信 圈 设置分享内容
            this.setCircleContent(content, title, targetUrl, image);
        } else if ( platform == SHARE_MEDIA.WEIXIN ) {// 微信 设置分享内容
            this.setWeixinContent(content, title, targetUrl, image);
        } else if ( platform == SHARE_MEDIA.QQ ) {// QQ 设置分享内容
            this.setQqContent(content, title, targetUrl, image);
        } else if ( platform == SHARE_MEDIA.QZONE ) {// QQ空间 设置分享内容
            this.setQzoneContent(content, title, targetUrl, image);
        }

        // Posts straight to the chosen platform without the board; the start and the result code
        // go to postListener.
        this.shareService.postShare(this.activity, platform, this.postListener);
    }

    /**
     * The four set*Content helpers differ only in the content class: each copies text, title, link
     * and image into it and passes it to setShareMedia.
     */
    private void setWeixinContent(String content, String title, String targetUrl, UMImage media) {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(targetUrl);
        weixinContent.setShareImage(media);
        this.shareService.setShareMedia(weixinContent);
    }

    private void setCircleContent(String content, String title, String targetUrl, UMImage media) {
        CircleShareContent circleContent = new CircleShareContent();
        circleContent.setShareContent(content);
        circleContent.setTitle(title);
        circleContent.setShareImage(media);
        circleContent.setTargetUrl(targetUrl);
        this.shareService.setShareMedia(circleContent);
    }

    private void setQqContent(String content, String title, String targetUrl, UMImage media) {
        QQShareContent qqContent = new QQShareContent();
        qqContent.setShareContent(content);
        qqContent.setTitle(title);
        qqContent.setShareImage(media);
        qqContent.setTargetUrl(targetUrl);
        this.shareService.setShareMedia(qqContent);
    }

    private void setQzoneContent(String content, String title, String targetUrl, UMImage media) {
        QZoneShareContent qzoneContent = new QZoneShareContent();
        qzoneContent.setShareContent(content);
        qzoneContent.setTargetUrl(targetUrl);
        qzoneContent.setTitle(title);
        qzoneContent.setShareImage(media);
        this.shareService.setShareMedia(qzoneContent);
    }

    /**
     * 分享图片文件(调用系统分享组件)
     * @param activity 分享所在Activity
     * @param content 分享文本
     * @param uri 分享图片文件Uri
     */
    public void shareImageUri(Activity activity, String content, Uri uri) {
        if (content != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (uri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/*");
                intent.putExtra("sms_body", content);
            } else {
                intent.setType("text/plain");
            }

            intent.putExtra(Intent.EXTRA_TEXT, content);
            activity.startActivity(intent);
        }
    }

    /**
     * 分享音频
     * @param activity 分享所在Activity
     * @param url 分享音频的URL
     * @param author 作者
     * @param title 标题
     * @param thumb 缩略图URL
     */
    public void shareMusic(Activity activity, String url, String author, String title, String thumb) {
        // Builds the music item from its URL with author, title and thumbnail address, makes it
        // the share media and opens the board.
        UMusic uMusic = new UMusic(url);
        uMusic.setAuthor(author);
        uMusic.setTitle(title);
        uMusic.setThumb(thumb);
        this.shareService.setShareMedia(uMusic);
        this.shareService.openShare(activity, false);
    }

    /**
     * 分享视频
     * @param activity 分享所在Activity
     * @param url 分享视频URL
     * @param thumb 缩略图URL
     * @param title 标题
     */
    public void shareVideo(Activity activity, String url, String thumb, String title) {
        // Same flow as shareMusic, for a video item that gets only a thumbnail and a title.
        UMVideo video = new UMVideo(url);
        video.setThumb(thumb);
        video.setTitle(title);
        this.shareService.setShareMedia(video);
        this.shareService.openShare(activity, false);
    }

}
