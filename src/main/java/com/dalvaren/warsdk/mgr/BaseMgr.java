/*
 * Process-wide singleton that routes SDK screens and handles bind checks. Most show methods start
 * AllFragForWar with an "Action" extra naming the screen. It also tracks open activities so
 * killProgress can finish them, sets up WebViews with a script bridge, and shows the welcome
 * toast. checkIsBind stores the BandListener that notifyBindFinalResult later reports to; each
 * call replaces the previous listener, so it must run before a result is reported.
 */
package com.dalvaren.warsdk.mgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookSdk;
import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.activityswar.BaseActivity;
import com.dalvaren.warsdk.callbacks.BandListener;
import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.UserInfo;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.warPerfenceutils;

import java.util.ArrayList;
import java.util.List;

public class BaseMgr {
    private static String TAG = BaseMgr.class.getSimpleName();

    private static BaseMgr mInstance;

    UserMsg mUserMsg;

    List<String> mSaveAdvList;

    private BandListener mBindCallback;

    public static int showPerDialog = -1;

    /**
     * Adding the same activity twice is ignored.
     */
    public void addActivity(Activity activity) {
        if (!activityList.contains(activity))
            activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Each tracked activity is finished, but the list itself is not cleared here.
     */
    public void killProgress() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }


    public boolean isOldGame = false;

    private String paymentType = "";
    private List<Activity> activityList = new ArrayList<>();

    public static BaseMgr getInstance() {
        if (mInstance == null) {
            mInstance = new BaseMgr();
        }

        return mInstance;
    }

    /**
     * Does nothing when the SDK has no current activity; the action string chooses which screen
     * AllFragForWar shows.
     */
    public void showUIByAction(String action) {
        Activity activity = warImpl.getInstance().getContext();

        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AllFragForWar.class);
        intent.putExtra("Action", action);
        activity.startActivity(intent);
    }

    public void showLoginEntryView() {
        showUIByAction("Loginentry");
    }



    void showChoosePayway() {
        showUIByAction("GooglePay");
    }

    private void showBindEGAccount() {
        showUIByAction("BindAll");
    }

    private void showBindEGAccFormEmail() {
        showUIByAction("BindAccount");
    }

    private void showBindEmail() {
        showUIByAction("BindEmail");
    }

    void showBindTips() {
        showUIByAction("BindTips");
    }

    /**
     * When the third-pay setting is "yes" the pay chooser reopens as a dialog; any other value,
     * including none, just finishes the given activity.
     */
    public void showPayviewByBack(Activity context) {
        String type = warPerfenceutils.getCfgThirdPay(context);
        if ("yes".equals(type)) {
            AllFragForWar.getInstance().createFragmentForDialog("GooglePay");
        } else {
            context.finish();
        }
    }

    public void webViewSettings(WebView webView, BaseActivity activity) {
        webView.getSettings().setJavaScriptEnabled(true);
        // Mixed-content mode can only be set from API 21 on; there, pages may not load insecure
        // content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //缩放操作
        webView.getSettings().setBuiltInZoomControls(true);
        //辅助H5（HTML5）的一些浏览器特性的持久储存，如缓存机制
        webView.getSettings().setDomStorageEnabled(true);
        String cacheDirPath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath);
        // File access is turned off, while the cache lives in the application's cache directory.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);

        // Page scripts reach JsUtils under the name "eg_user".
        webView.addJavascriptInterface(new JsUtils(activity), "eg_user");
    }

    /**
     * Only the cached user message is cleared; the listener and the activity list stay.
     */
    public void destroy() {
        mUserMsg = null;
    }

    public void showWelcome(int code, UserMsg msg) {
        // Only a successful code shows a toast. The name falls back from name to thirdNickName to
        // a localized guest string, and the toast reads "name,welcome text".
        if (code == 0) {

            Activity act = warImpl.getInstance().getContext();
            String name;
            if (msg.name != null) {
                name = msg.name;
            } else if (msg.thirdNickName != null) {
                name = msg.thirdNickName;
            } else {
                name = ResUtils.getString(act, "guest_welcome_you_welcome_lianshu");
            }
            DialogTools.showToast(act, name + "," + ResUtils.getString(act, "guge_welcome_you_welcome"));
        }
    }

    public void setPaymentType(String type) {
        paymentType = type;
    }

    String getPaymentType() {
        return paymentType;
    }

    public void checkIsBind(String action, final BandListener listener) {
        this.mBindCallback = listener;
        UserMsg userMsg = warImpl.getInstance().getUserInfo();
        Activity context = warImpl.getInstance().getContext();
        // This tests whether action is a suffix of "bindAccount", so "bindAccount" and also tails
        // such as "Account" take the account branch.
        if ("bindAccount".endsWith(action)) {
            isBindAccount();
        } else {
            checkIsBindEmail(userMsg, context);
        }

    }

    // 验证是否绑定邮箱
    private void checkIsBindEmail(UserMsg userMsg, Activity context) {
        // With no user nothing is shown and the listener is not called.
        if (userMsg != null) {
            if (userMsg.isBindAcc()) {
                //是否绑定邮箱
                isBindEmail(userMsg, context);

            } else {
                DialogTools.showToast(context, ResUtils.getString(context, "please_band_email_before_mu"));
                // Both flags are set before the bind screen opens so LoginTools knows the flow
                // came from a game bind request.
                LoginTools.getInstance().isGameBindEG = true;
                LoginTools.getInstance().isGameBind = true;
                showBindEGAccFormEmail();
            }
        }
    }

    private void isBindEmail(final UserMsg userMsg, final Activity context) {

        IntentUtils.getInstance().doGetBindEmail(new IntentUtils.EGNetCallBack() {
            @Override
            public void onResult(int code, IntentUtils.NetworkResult res) {
                if (code != 0) {
                    // Code 2016 opens the bind-email screen; other failure codes only show their
                    // mapped message.
                    if (code == 2016) {
                        showBindEmail();
                    } else {
                        DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    }

                } else {
                    // On success the user is marked as email-bound and the listener gets code 4.
                    userMsg.emailBand = true;
                    notifyBindFinalResult(4, userMsg);
                }
            }
        });
    }

    private void isBindAccount() {
        LoginTools.getInstance().isGameBind = true;
        showBindEGAccount();
    }

    public void notifyBindFinalResult(int code, UserMsg userMsg) {
        BasicUtil.log(TAG, "notifyBindFinalResult:" + code);
        BindInfo bindInfo = LoginBindMgr.getInstance().mBindInfo;
        UserInfo userInfo = null;
        // Without a user message the listener still gets the code, with a null UserInfo.
        if (userMsg != null)
            userInfo = warImpl.getInstance().getCPUserInfo(userMsg, bindInfo);

        if (null != mBindCallback) {
            mBindCallback.onBindResult(code, userInfo);
        }
    }


    public boolean getIsOldGame() {
        return isOldGame;
    }

    public static AlertDialog cpResumeDialog;


}
