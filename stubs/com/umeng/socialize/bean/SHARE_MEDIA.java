/*
 * Stand-in for Umeng's share SDK platform list, com.umeng.socialize.bean.SHARE_MEDIA
 * (not served by any registry): the platforms this code names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, WEIXIN, QZONE, QQ, SINA, TENCENT, SMS, EMAIL
}
