/*
 * Stand-in for Umeng's share SDK platform handler, com.umeng.socialize.sso.UMSsoHandler
 * (not served by any registry). The host's share sheet reaches every installed app,
 * so there is nothing to register and no login.
 */
package com.umeng.socialize.sso;

public abstract class UMSsoHandler {
	public void addToSocialSDK() {
	}
}
