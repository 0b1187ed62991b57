/*
 * Wraps a Google API client for Google sign-in, kept as a singleton that a host activity drives.
 * init must run first: it reads server_client_id from resources, builds sign-in options that ask
 * for an ID token and email, and builds the client. login launches the sign-in screen under
 * RC_GET_TOKEN. The host must forward its onActivityResult here, where the result is parsed and
 * passed to the GpLoginCallback with 0 on success or -1 on failure. onStart and onStop connect and
 * disconnect the client, and a connection failure is resolved at most once at a time through
 * BaseGameUtils, tracked by mResolvingConnectionFailure.
 */
package com.dalvaren.warsdk.thirdutils.google;

import static com.dalvaren.warsdk.thirdutils.EnumCode.RC_GET_TOKEN;
import static com.dalvaren.warsdk.thirdutils.EnumCode.RC_SIGN_IN;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warsdk.thirdutils.facebook.Fb;
import com.dalvaren.warsdk.thirdutils.google.basegameutils.BaseGameUtils;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;

/**
 * @apiNote GP登录
 */

public class Gp implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = Gp.class.getSimpleName();
    private static Gp mGp;
    /**
     * Lazily creates the single instance; every caller shares its activity, client and callback.
     */
    public static Gp getInstance() {
        if (mGp == null)
            mGp = new Gp();
        return mGp;
    }
    private Activity mActivity;
    private GoogleApiClient client;
    private GpLoginCallback mLoginCallback;
    /**
     * True while a connection-failure resolution launched with RC_SIGN_IN is pending; cleared when
     * that request's result returns or when the resolution could not start.
     */
    public boolean mResolvingConnectionFailure = false;
    /**
     * Set by each login call and read only by getGpAccount.
     */
    private boolean mSlient = true;
    public Gp.GpUserInfo mLastUser;
    private static String clientId;
    private Player currentPlayer;

    public void setActivity(Activity act) {
        mActivity = act;
    }
    /**
     * Must run before login, because getGpAccount builds the sign-in intent from client; onStart,
     * onStop and revokeAccess do nothing while client is null.
     */
    public void init(Activity activity) {
        mActivity = activity;

        // Web client id from the app's string resources; requesting an ID token with it is what
        // lets handleSiginResult read getIdToken.
        clientId = ResUtils.getString(mActivity, "server_client_id");
        GoogleSignInOptions gso =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientId)
                        .requestEmail()
                        .build();
        client = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        client.connect();

    }

    @Override
    public void onConnectionSuspended(int cause) {
        client.connect();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failure that arrives while a resolution is already pending retries the connection
        // instead of starting a second resolution.
        if (mResolvingConnectionFailure == true) {
            client.connect();
            return;
        }
        mResolvingConnectionFailure = true;
        // If resolveConnectionFailure returns false, no resolution is pending, so the flag is
        // cleared and the next failure may try again.
        if (mActivity != null && client != null &&
                !BaseGameUtils.resolveConnectionFailure(mActivity, client, connectionResult,
                        RC_SIGN_IN, "There was an issue with sign-in, please try again later.")) {
            mResolvingConnectionFailure = false;
        }
    }

    /**
     * silent true: the sign-in screen is still launched, but no loading dialog is shown.
     */
    public void login(boolean silent, GpLoginCallback callback) {
        mSlient = silent;
        mLoginCallback = callback;
        getGpAccount();
    }

    private void getGpAccount() {
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(client);
        // The result comes back through onActivityResult under RC_GET_TOKEN.
        mActivity.startActivityForResult(intent, RC_GET_TOKEN);
        if (mSlient == false && mActivity != null) {
            DialogTools.showLoading(mActivity, "Loading");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        BasicUtil.log(TAG, "onActivityResult" + requestCode + resultCode);

        if (mActivity != null) {
            // Every result dismisses the loading dialog, whichever request it answers.
            DialogTools.dissmissLoading(mActivity);
        }

        // Result returned from launching the Intent from
        // GoogleApiClient.getSignInIntent(...);
        switch (requestCode) {
            case RC_SIGN_IN:
                mResolvingConnectionFailure = false;
                BasicUtil.log(TAG, "onActivityResult 1 " + requestCode + resultCode);

                break;

            case RC_GET_TOKEN:
                // data is parsed whatever resultCode is; a cancelled or failed sign-in gives a
                // non-success result and so reports -1.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSiginResult(result);

                break;
            // For request code 5001, only a RESULT_RECONNECT_REQUIRED result disconnects the
            // client; other results are ignored.
            case 5001:
                if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                    if (client != null) {
                        client.disconnect();
                    }
                }

                break;

            default:
                // Unknown request codes show a sign-in error only when the last login was GP and
                // Fb has no FEED or REQUEST action pending, so Facebook share results pass without
                // an error dialog.
                if (mActivity != null && client != null && LoginTools.getInstance().getLastLoginType() == LoginTools.GP_LOGIN_TYPE) {

                    if (Fb.getInstance().pendingAction != Fb.PendingAction.FEED &&
                            Fb.getInstance().pendingAction != Fb.PendingAction.REQUEST) {
                        BaseGameUtils.showActivityResultError(mActivity, requestCode, resultCode, ResUtils.getStringId(mActivity, "signin_other_error"));
                    }

                }
                break;
        }
    }

    /**
     * A null user is always reported as -1, whatever code is.
     */
    private void notifyResult(GpUserInfo lastUser, int code) {
        BasicUtil.log(TAG, "notifyResult:" + code + " user:" + lastUser);
        mLastUser = lastUser;

        if (lastUser == null) {
            if (mLoginCallback != null) {
                BasicUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
                mLoginCallback.OnLoginResult(lastUser, -1);
            }
            return;
        }

        if (mLoginCallback != null) {
            BasicUtil.log(TAG, "Notify OnLoginCallback.onLoginResult");
            mLoginCallback.OnLoginResult(lastUser, code);
        }

    }

    /**
     * Called with the user and 0 on success, or with null and -1 otherwise.
     */
    public interface GpLoginCallback {
        public void OnLoginResult(GpUserInfo info, int code);

    }

    private void handleSiginResult(GoogleSignInResult result) {

        // Success needs a non-null, successful result; a success with a null account still reports
        // 0, and the static user fields keep whatever they held before.
        if (result != null && result.isSuccess()

                ) {
            BasicUtil.log(TAG, "GoogleSignInResult:" + result);
            final GoogleSignInAccount signInAccount = result.getSignInAccount();
            mLastUser = new GpUserInfo();
            if (signInAccount != null
                    ) {
                BasicUtil.log(TAG, "signInAccount.getDisplayName():" + signInAccount.getDisplayName());
                try {
                    // These assign static fields, so the values are shared by every GpUserInfo,
                    // including ones created earlier.
                    GpUserInfo.Name = signInAccount.getDisplayName();
                    GpUserInfo.UserId = signInAccount.getId();
                    GpUserInfo.Idtoken = signInAccount.getIdToken();

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            notifyResult(mLastUser, 0);
        } else {
            BasicUtil.log(TAG, "GoogleSignInResult 为null");
            notifyResult(null, -1);
        }

    }


    public void revokeAccess() {
        if (client == null) {
            return;
        }
        // Revocation runs only on a connected client; otherwise the call does nothing, and an
        // IllegalStateException from the API is caught and only printed.
        if (client.isConnected()) {
            try {
                Auth.GoogleSignInApi.revokeAccess(client).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Log.d(TAG, "revokeAccess:onResult:" + status);
                            }
                        });
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStop() {
        if (client != null) {
            client.disconnect();
        }
    }

    /**
     * Connects the client once init has built one; onStop disconnects it.
     */
    public void onStart() {
        if (client != null) {
            client.connect();
        }
    }
    /**
     * Instances carry no data of their own: the getters return the static fields set by the last
     * successful sign-in.
     */
    public static class GpUserInfo {
        public static String Name;
        public static String UserId;
        public static String Idtoken;

        public GpUserInfo() {
        }

        public String getIdtoken() {
            return Idtoken;
        }

        public String getId() {
            return UserId;
        }
    }

}
