package com.dalvaren.warsdk.thirdutils.google.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.dalvaren.warutils.BasicUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Helpers for Google sign-in failures: start the fix Play services offers, or tell the user.
 */
public class BaseGameUtils {

    private static final String TAG = BaseGameUtils.class.getSimpleName();

    /**
     * Starts the result's resolution for requestCode and returns true. Without one (or when it
     * cannot start) shows fallbackErrorMessage and returns false.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, String fallbackErrorMessage) {
        BasicUtil.log(TAG, "resolveConnectionFailure: " + result);
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                BasicUtil.log(TAG, "resolution could not start, connecting again: " + e);
                client.connect();
                return false;
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Shows the string errorDescriptionStringId for an activity result that signing in did not
     * expect.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actRespCode, int errorDescriptionStringId) {
        BasicUtil.log(TAG, "showActivityResultError: request " + requestCode + " result " + actRespCode);
        if (activity == null || errorDescriptionStringId == 0) {
            return;
        }
        showAlert(activity, activity.getString(errorDescriptionStringId));
    }

    private static void showAlert(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNeutralButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
