package com.dalvaren.warsdk.callbacks;

import com.dalvaren.warsdk.entrys.UserInfo;

/**
 * Receives a login's integer result code together with the resulting user info.
 */
public interface LoginListener {
    /**
     * 登陆的回调
     */
    void onLoginResult(int code , UserInfo userInfo );
}
