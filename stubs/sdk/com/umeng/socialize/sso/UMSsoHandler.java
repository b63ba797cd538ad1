/* Stand-in for the outside sign-in SDK, which no registry serves: it signs in only the accounts that a test or run sets. */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.controller.UMServiceFactory;

public abstract class UMSsoHandler {
    private final int requestCode;
    /** The last result handed back by the activity, as {resultCode, data}. */
    public Object[] lastResult;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void addToSocialSDK() {
        UMServiceFactory.getUMSocialService("com.umeng.login").getConfig().setSsoHandler(this);
    }

    /**
     * Only stores the result here, whereas the SDK's handler finishes single sign-on with it.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        lastResult = new Object[]{resultCode, data};
    }
}
