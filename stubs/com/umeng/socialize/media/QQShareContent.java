/*
 * Stand-in for Umeng's share SDK content, com.umeng.socialize.media.QQShareContent
 * (not served by any registry).
 */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
