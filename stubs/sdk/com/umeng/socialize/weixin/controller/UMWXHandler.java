/* Stand-in for the outside sign-in SDK, which no registry serves: it signs in only the accounts that a test or run sets. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5659;

    /**
     * Ignores appId and appSecret, which the SDK uses.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(REQUEST_CODE);
    }
}
