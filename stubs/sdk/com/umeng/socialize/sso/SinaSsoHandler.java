/* Stand-in for the outside sign-in SDK, which no registry serves: it signs in only the accounts that a test or run sets. */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
    public static final int REQUEST_CODE = 5650;

    public SinaSsoHandler() {
        super(REQUEST_CODE);
    }
}
