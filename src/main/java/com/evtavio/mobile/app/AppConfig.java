/*
 * Holds the base address of the shop server, which AppContext builds from a string resource.
 */
package com.evtavio.mobile.app;

/**
 * 应用配置
 */
public class AppConfig {
    //商城服务器地址
    public String RestfulServer;

    public AppConfig(String restfulServer) {
        RestfulServer = restfulServer;
    }
}
