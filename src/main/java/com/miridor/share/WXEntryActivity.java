/*
 * Adds nothing to WXCallbackActivity; all its behavior comes from that parent.
 */
package com.miridor.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
