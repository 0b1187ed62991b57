/*
 * Keeps one shared instance, created on the first getInstance call. init sets the activity, starts
 * the Facebook SDK and creates the event logger, and onCreate creates the CallbackManager and
 * hooks the login callback into it. login and feed store a one-shot callback and open Facebook UI
 * on the UI thread. Results come back through onActivityResult into the CallbackManager, then to
 * mFbLoginCallback or mShareCallback, which pass a code to notifyLogin or notifyFeed. Event
 * logging needs init first; before that it only writes a local log line.
 */
package com.dalvaren.warsdk.thirdutils.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvaren.warsdk.thirdutils.EnumCode;
import com.dalvaren.warutils.BasicUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Map;

/**
 * Facebook login, share and app events. The host activities forward their activity results
 * through onActivityResult, which hands them to the CallbackManager created in onCreate.
 */
public class Fb {

    private static final String TAG = Fb.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores pendingAction's name and onCreate reads it
     * back.
     */
    private static final String STATE_PENDING_ACTION = "fb_pending_action";
    /**
     * Facebook app-event names and the parameter key used by loggerLevel and loggerTutorial.
     */
    private static final String EVENT_LEVEL_ACHIEVED = "fb_mobile_level_achieved";
    private static final String EVENT_PARAM_LEVEL = "fb_level";
    private static final String EVENT_TUTORIAL_COMPLETED = "fb_mobile_tutorial_completion";
    private static Fb mFb;

    public static Fb getInstance() {
        if (mFb == null)
            mFb = new Fb();
        return mFb;
    }

    public enum PendingAction {
        NONE, FEED, REQUEST
    }

    public interface LoginCallback {
        void onLoginResult(FbUserInfo info, int code);
    }

    public interface FeedCallback {
        void onFeedResult(int resultCode);
    }

    /**
     * All data lives in static fields and holds the last successful login.
     */
    public static class FbUserInfo {
        public static String FbId;
        public static String Name;
        static String token;

        /**
         * Gives the token of the last successful login, or null before any.
         */
        public static String getBtoken() {
            return token;
        }
    }

    private Activity mActivity;
    private AppEventsLogger mLogger;
    private CallbackManager mCallbackManager;
    private LoginCallback mLoginCallback;
    private FeedCallback mFeedCallback;
    /**
     * FbUserInfo has only static fields, so this instance carries no data of its own; readers use
     * the statics.
     */
    public FbUserInfo mLastUser;
    /**
     * Public so host code can check it; FEED while a share is in progress.
     */
    public PendingAction pendingAction = PendingAction.NONE;

    /**
     * The SDK gets the application context, while the logger is created from the activity itself.
     */
    public void init(Activity activity) {
        mActivity = activity;
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        mLogger = AppEventsLogger.newLogger(activity);
    }

    /**
     * Only swaps the activity used by login and feed; the SDK and logger are not re-created.
     */
    public void setActivity(Activity act) {
        mActivity = act;
    }

    /**
     * Calling this again creates a fresh CallbackManager and registers the login callback on it,
     * and onActivityResult forwards only to the newest one.
     */
    public void onCreate(Bundle savedInstanceState) {
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, mFbLoginCallback);
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(STATE_PENDING_ACTION);
            if (name != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PendingAction
                // constant.
                pendingAction = PendingAction.valueOf(name);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            // handled is false when the request code does not belong to Facebook; with no
            // CallbackManager the result is dropped.
            boolean handled = mCallbackManager.onActivityResult(requestCode, resultCode, data);
            BasicUtil.log(TAG, "onActivityResult " + requestCode + " " + resultCode + " handled:" + handled);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Only the pending action is stored; login and share callbacks are not saved and are lost
        // if the activity is re-created.
        outState.putString(STATE_PENDING_ACTION, pendingAction.name());
    }

    /**
     * The logger is kept, so event logging still works afterwards. With mActivity null, login and
     * feed fail at once until init or setActivity supplies an activity again.
     */
    public void onDestroy() {
        mCallbackManager = null;
        mLoginCallback = null;
        mFeedCallback = null;
        pendingAction = PendingAction.NONE;
        mActivity = null;
    }

    public void logEvent(String eventName) {
        // Before init there is no logger, so the event is only written to the local log and lost.
        if (mLogger == null) {
            BasicUtil.log(TAG, "logEvent before init: " + eventName);
            return;
        }
        mLogger.logEvent(eventName);
    }

    public void loggerLevel(int level) {
        if (mLogger == null) {
            BasicUtil.log(TAG, "loggerLevel before init: " + level);
            return;
        }
        Bundle params = new Bundle();
        // For example, level 7 logs fb_mobile_level_achieved with fb_level "7".
        params.putString(EVENT_PARAM_LEVEL, String.valueOf(level));
        mLogger.logEvent(EVENT_LEVEL_ACHIEVED, params);
    }

    public void loggerTutorial() {
        logEvent(EVENT_TUTORIAL_COMPLETED);
    }

    public void logPurchase(double price, String currency) {
        if (mLogger == null) {
            BasicUtil.log(TAG, "logPurchase before init: " + price + " " + currency);
            return;
        }
        Currency cur;
        try {
            // Needs an ISO 4217 code such as "USD"; "usd", an unknown code or null is caught below
            // and the purchase is not logged.
            cur = Currency.getInstance(currency);
        } catch (IllegalArgumentException | NullPointerException e) {
            BasicUtil.log(TAG, "logPurchase: bad currency " + currency);
            return;
        }
        // BigDecimal.valueOf goes through Double.toString, so 4.99 is sent as 4.99 and not as its
        // long binary expansion.
        mLogger.logPurchase(BigDecimal.valueOf(price), cur);
    }

    /**
     * Shares params.get("Url") through the share dialog. pendingAction stays FEED until the host
     * has forwarded the share result everywhere (Gp checks it for the same result).
     */
    public void feed(Map<String, String> params, FeedCallback callback) {
        final String url = params == null ? null : params.get("Url");
        final Activity activity = mActivity;
        // Without an activity or a non-empty url, the callback fails at once and pendingAction is
        // left unchanged.
        if (activity == null || TextUtils.isEmpty(url)) {
            BasicUtil.log(TAG, "feed: no activity or no url");
            if (callback != null) {
                callback.onFeedResult(EnumCode.FB_CODE_FAILE);
            }
            return;
        }
        // Set before posting, so the state is in place before the dialog appears; a second feed
        // started before the first finishes replaces the first callback, which then never fires.
        mFeedCallback = callback;
        pendingAction = PendingAction.FEED;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lets sharing work even if onCreate was never called; it also registers the login
                // callback.
                ensureCallbackManager();
                ShareDialog shareDialog = new ShareDialog(activity);
                // A new dialog is made per feed, but its result still flows through the shared
                // CallbackManager.
                shareDialog.registerCallback(mCallbackManager, mShareCallback);
                shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
            }
        });
    }

    /**
     * silent is kept for the callers; the Facebook login screen is always shown.
     */
    public void login(boolean silent, LoginCallback callback) {
        final Activity activity = mActivity;
        // With no activity, the callback gets FB_CODE_FAILE synchronously and no login screen
        // opens.
        if (activity == null) {
            BasicUtil.log(TAG, "login: no activity");
            if (callback != null) {
                callback.onLoginResult(null, EnumCode.FB_CODE_FAILE);
            }
            return;
        }
        mLoginCallback = callback;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ensureCallbackManager();
                // Start from no session, so the account reported is the one chosen now.
                LoginManager.getInstance().logOut();
                // Only the public_profile read permission is requested.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            }
        });
    }

    private void ensureCallbackManager() {
        if (mCallbackManager == null) {
            onCreate(null);
        }
    }

    private void notifyLogin(FbUserInfo info, int code) {
        BasicUtil.log(TAG, "notifyLogin:" + code);
        LoginCallback callback = mLoginCallback;
        // The callback is cleared before it runs, so each login reports at most once, and a
        // callback that starts a new login does not have its new callback wiped.
        mLoginCallback = null;
        if (callback != null) {
            callback.onLoginResult(info, code);
        }
    }

    private void notifyFeed(int code) {
        BasicUtil.log(TAG, "notifyFeed:" + code);
        FeedCallback callback = mFeedCallback;
        mFeedCallback = null;
        if (callback != null) {
            callback.onFeedResult(code);
        }
        // The reset is posted to the main thread instead of done here, so it happens only after
        // the current main-thread task, including the rest of the activity-result handling, has
        // finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pendingAction = PendingAction.NONE;
            }
        });
    }

    private final FacebookCallback<LoginResult> mFbLoginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            AccessToken accessToken = loginResult.getAccessToken();
            // The profile can still be null right after login, so Name may be null while the id
            // and token are set.
            Profile profile = Profile.getCurrentProfile();
            // These statics are overwritten on every success and are not cleared on cancel or
            // error.
            FbUserInfo.FbId = accessToken.getUserId();
            FbUserInfo.token = accessToken.getToken();
            FbUserInfo.Name = profile != null ? profile.getName() : null;
            mLastUser = new FbUserInfo();
            BasicUtil.log(TAG, "login success: " + FbUserInfo.FbId + " " + FbUserInfo.Name);
            notifyLogin(mLastUser, EnumCode.FB_CODE_SUCCESS);
        }

        @Override
        public void onCancel() {
            // Cancel and error both report a null user, told apart only by their codes.
            notifyLogin(null, EnumCode.FB_CODE_CANCLE);
        }

        @Override
        public void onError(FacebookException error) {
            BasicUtil.log(TAG, "login error: " + error.getMessage());
            notifyLogin(null, EnumCode.FB_CODE_FAILE);
        }
    };

    private final FacebookCallback<Sharer.Result> mShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            BasicUtil.log(TAG, "share success: " + result.getPostId());
            notifyFeed(EnumCode.FB_CODE_SUCCESS);
        }

        @Override
        public void onCancel() {
            notifyFeed(EnumCode.FB_CODE_CANCLE);
        }

        @Override
        public void onError(FacebookException error) {
            BasicUtil.log(TAG, "share error: " + error.getMessage());
            notifyFeed(EnumCode.FB_CODE_FAILE);
        }
    };
}
