/*
 * Immutable event carrying whether a member is now logged in. The test receives it through
 * EventBus.
 */
package com.evtavio.mobile.events;

/**
 * 登录状态改变事件
 */
public class LoginStatusChangedEvent {
    public final boolean isLogin;

    public LoginStatusChangedEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
