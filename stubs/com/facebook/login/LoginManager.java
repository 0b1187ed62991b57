// Stand-in for the Facebook SDK (com.facebook): not the real library.
// Login starts the login screen for a result (Intent action "com.facebook.LOGIN", request code
// 64206). Its answer: RESULT_OK with a non-empty extra "id" is a login (extras "id", "name", "token"),
// RESULT_CANCELED a cancel, anything else an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        String id = data == null ? null : data.getStringExtra("id");
                        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(id)) {
                            Profile.setCurrentProfile(new Profile(id, data.getStringExtra("name")));
                            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("token"), id)));
                        } else if (resultCode == Activity.RESULT_CANCELED) {
                            callback.onCancel();
                        } else {
                            callback.onError(new FacebookException("Login failed, result code " + resultCode));
                        }
                        return true;
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN");
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
