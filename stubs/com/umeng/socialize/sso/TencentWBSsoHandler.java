/*
 * Stand-in for Umeng's share SDK handler, com.umeng.socialize.sso.TencentWBSsoHandler
 * (not served by any registry).
 */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
