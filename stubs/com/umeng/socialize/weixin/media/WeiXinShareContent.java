/*
 * Stand-in for Umeng's share SDK content, com.umeng.socialize.weixin.media.WeiXinShareContent
 * (not served by any registry).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
