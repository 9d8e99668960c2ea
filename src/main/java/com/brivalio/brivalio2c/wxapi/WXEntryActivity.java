/*
 * An empty subclass of WXCallbackActivity; it adds nothing, so all of its behaviour is inherited.
 */
package com.brivalio.brivalio2c.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
}
