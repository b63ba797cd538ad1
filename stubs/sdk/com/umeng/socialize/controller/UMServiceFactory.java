/* Stand-in for the outside sign-in SDK, which no registry serves: it signs in only the accounts that a test or run sets. */
package com.umeng.socialize.controller;

public class UMServiceFactory {
    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
