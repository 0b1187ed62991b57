package com.dalvaren.warsdk.callbacks;

/**
 * Receives only an integer result code for a Google subscription.
 */
public interface GoogleSubsCallback {
    void onGoogleSubsCallback(int code);
}
