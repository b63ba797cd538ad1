/*
 * Application subclass whose onCreate builds the AppConfig from the restful_server string
 * resource, opens the shared preferences and sets up the global image loader. All of this happens
 * before any activity is created. Screens reach the config through getAppConfig.
 */
package com.evtavio.mobile.app;

import android.app.Application;

import com.evtavio.ysc.yuangouliangpin.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 全局应用程序类：保存配置，初始化偏好设置和图片加载
 */
public class AppContext extends Application {
    private AppConfig appConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        appConfig = new AppConfig(getString(R.string.restful_server));
        // Must run before any Preferences setter, because those setters use the static preferences
        // object that this call fills.
        Preferences.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }
}
