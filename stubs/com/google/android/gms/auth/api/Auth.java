// Stand-in for Google Play services (com.google.android.gms): not the real library.
// Google sign-in entry points. getSignInIntent() is the sign-in screen (action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN", started for a result); the result Intent it returns
// is the account: extras "id", "name", "token". No data or no "id" means sign-in failed.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new SignInApi();

    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final int SUCCESS = 0;
    private static final int SIGN_IN_FAILED = 12500;
    private static final int SIGN_IN_CANCELLED = 12501;

    private Auth() {
    }

    private static final class SignInApi implements GoogleSignInApi {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent(ACTION_SIGN_IN);
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
            }
            String id = data.getStringExtra("id");
            if (TextUtils.isEmpty(id)) {
                return new GoogleSignInResult(null, new Status(SIGN_IN_FAILED));
            }
            GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("name"), data.getStringExtra("token"));
            return new GoogleSignInResult(account, new Status(SUCCESS));
        }

        @Override
        public PendingResult<Status> revokeAccess(GoogleApiClient client) {
            return new PendingResult<Status>() {
                @Override
                public void setResultCallback(final ResultCallback<? super Status> callback) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(new Status(SUCCESS));
                        }
                    });
                }
            };
        }
    }
}
