/*
 * Stand-in for Umeng's share SDK handler, com.umeng.socialize.sso.SinaSsoHandler
 * (not served by any registry).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
