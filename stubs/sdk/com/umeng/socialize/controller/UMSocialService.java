/* Stand-in for the outside sign-in SDK, which no registry serves: it signs in only the accounts that a test or run sets. */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
    private static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new EnumMap<>(SHARE_MEDIA.class);
    private static final SocializeConfig config = new SocializeConfig();

    /** Signs in an outside account on a platform (its info map), signs it out with null, or makes the sign-in fail with an empty map. */
    public static void setAccount(SHARE_MEDIA platform, Map<String, Object> info) {
        if (info == null) accounts.remove(platform); else accounts.put(platform, info);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Answers at once from the preset table instead of opening the platform's authorization as the
     * SDK does. No account gives onCancel, an empty map gives onError, and any other map gives
     * onComplete with only a uid.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        Map<String, Object> info = accounts.get(platform);
        if (info == null) {
            listener.onCancel(platform);
            return;
        }
        listener.onStart(platform);
        if (info.isEmpty()) {
            listener.onError(new SocializeException(), platform);
            return;
        }
        Bundle value = new Bundle();
        value.putString("uid", String.valueOf(info.get(platform == SHARE_MEDIA.SINA ? "uid" : "openid")));
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Map<String, Object> info = accounts.get(platform);
        listener.onComplete(info == null ? 404 : 200, info);
    }
}
