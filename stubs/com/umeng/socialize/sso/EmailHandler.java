/*
 * Stand-in for Umeng's share SDK handler, com.umeng.socialize.sso.EmailHandler
 * (not served by any registry).
 */
package com.umeng.socialize.sso;

public class EmailHandler extends UMSsoHandler {
}
