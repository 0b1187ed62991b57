package com.dalvaren.warsdk.callbacks;

import com.dalvaren.warsdk.entrys.UserInfo;

/**
 * Receives a binding's integer result code together with the user's info.
 */
public interface BandListener {
    void onBindResult(int code , UserInfo userInfo);
}
