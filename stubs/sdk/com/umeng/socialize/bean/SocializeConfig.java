/* Stand-in for the outside sign-in SDK, which no registry serves: it signs in only the accounts that a test or run sets. */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {
    private static final Map<Integer, UMSsoHandler> handlers = new HashMap<>();

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }
}
