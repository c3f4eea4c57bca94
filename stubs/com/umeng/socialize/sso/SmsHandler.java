/*
 * Stand-in for Umeng's share SDK handler, com.umeng.socialize.sso.SmsHandler
 * (not served by any registry).
 */
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
}
