/*
 * Thin facade for the game: a lazily created singleton whose methods each forward the call, with
 * its arguments unchanged, to the warImpl singleton, LoginTools or IntentUtils. init gives warImpl
 * the activity and ids before it forwards onCreate with the saved state. The lifecycle methods
 * carry the names of the Activity callbacks and pass them on, except onPause, which does nothing.
 */
package com.dalvaren.warsdk.warsdks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvaren.warsdk.callbacks.BandListener;
import com.dalvaren.warsdk.callbacks.LoginListener;
import com.dalvaren.warsdk.callbacks.payListener;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.LoginTools;

import java.util.Map;

/**
 * The SDK's public face for the game: every call is handed to warImpl and the managers.
 */
public class warSdk {
    private static warSdk mInstance;

    public static warSdk getInstance() {
        // Created on the first getInstance call and then reused.
        if (mInstance == null) {
            mInstance = new warSdk();
        }
        return mInstance;
    }

    public void init(Activity activity, String appId, String gameId, Bundle savedInstanceState) {
        // The order matters here: onCreate only reaches warImpl after it already holds the
        // activity, appId and gameId.
        warImpl.getInstance().init(activity, appId, gameId);
        warImpl.getInstance().onCreate(savedInstanceState);
    }

    public void setLoginCallback(LoginListener listener) {
        warImpl.getInstance().setLoginCallback(listener);
    }

    public void login() {
        warImpl.getInstance().login();
    }

    public void switchAccount() {
        warImpl.getInstance().switchAccount();
    }

    public void openUCenter() {
        // The user center opens through LoginTools, not through warImpl.
        LoginTools.getInstance().floatOpenItemUCenter();
    }

    public void bindingUser(String type, BandListener listener) {
        warImpl.getInstance().bindingUser(type, listener);
    }

    public void cpGooglepay(Map<String, String> params, payListener listener) {
        warImpl.getInstance().cpGooglePay(params, listener);
    }

    public void cpOfficialpay(Map<String, String> params, payListener listener) {
        warImpl.getInstance().cpOfficialPay(params, listener);
    }

    public void setRoleMessage(Map<String, String> roleMessage) {
        warImpl.getInstance().setRoleMessage(roleMessage);
    }

    public void printscreen(String message) {
        // Passes the message on unchanged, with null as the second argument.
        IntentUtils.getInstance().uploadPrintScreen(message, null);
    }

    public void onStart() {
        warImpl.getInstance().onStart();
    }

    public void onResume() {
        warImpl.getInstance().onResume();
    }

    /**
     * Left empty, so no pause event reaches warImpl, unlike the other lifecycle calls.
     */
    public void onPause() {
    }

    public void onStop() {
        warImpl.getInstance().onStop();
    }

    public void onSaveInstanceState(Bundle outState) {
        warImpl.getInstance().onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results must reach warImpl with both codes, or a screen started for a result would never
        // report back.
        warImpl.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
