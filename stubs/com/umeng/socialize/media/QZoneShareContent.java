/*
 * Stand-in for Umeng's share SDK content, com.umeng.socialize.media.QZoneShareContent
 * (not served by any registry).
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
