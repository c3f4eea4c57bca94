/*
 * Stand-in for Umeng's share SDK config, com.umeng.socialize.bean.SocializeConfig
 * (not served by any registry). The share board is the host's own share sheet,
 * which lists the apps itself, so platform order and SSO handlers change nothing.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	public void setPlatformOrder(SHARE_MEDIA... platforms) {
	}

	public void setSsoHandler(UMSsoHandler handler) {
	}
}
