/*
 * Static wrapper over one private SharedPreferences file named "preferences" that stores the
 * member name, access token and a count. init must be called first, which AppContext does; until
 * then every setter fails with a NullPointerException on the unset field.
 */
package com.evtavio.mobile.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.evtavio.mobile.entities.UserInfoVo;

/**
 * 用户偏好设置，保存在SharedPreferences中
 */
public class Preferences {
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    public static void setMemberinfo(UserInfoVo user) {
        // apply() writes asynchronously. A null user throws before anything is stored.
        sp.edit().putString("UserName", user.UserName).apply();
    }

    public static void setAccessToken(String token) {
        sp.edit().putString("AccessToken", token).apply();
    }

    public static void setCertCount(int count) {
        sp.edit().putInt("CertCount", count).apply();
    }
}
