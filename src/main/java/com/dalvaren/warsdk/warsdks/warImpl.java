/*
 * Connects a host game to the login, binding, payment and screenshot managers. init must run
 * first: it stores the activity, app id and channel id, and it builds the login hook that every
 * login entry point passes on. Each login result goes through that hook. On success it fetches
 * bind info and then gives the CP listener a UserInfo built by getCPUserInfo. Pay calls go through
 * PaymentsTools.preparePay before they are routed. Role messages start billing and turn
 * FLAG_SECURE on or off, while onResume and destroy start and stop the screenshot watchers.
 */
package com.dalvaren.warsdk.warsdks;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dalvaren.warsdk.callbacks.BandListener;
import com.dalvaren.warsdk.callbacks.GoogleSubsCallback;
import com.dalvaren.warsdk.callbacks.LoginListener;
import com.dalvaren.warsdk.callbacks.OurUseCallback;
import com.dalvaren.warsdk.callbacks.payListener;
import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.UserInfo;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.ggpay.PayPal.OfficialPay;
import com.dalvaren.warsdk.ggpay.gp.GooglePay;
import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.LoginBindMgr;
import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warsdk.mgr.PaymentsTools;
import com.dalvaren.warsdk.thirdutils.facebook.Fb;
import com.dalvaren.warsdk.thirdutils.google.Gp;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.ScreenShotListenManager;
import com.dalvaren.warutils.ScreenshotsListener;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.warPerfenceutils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Entry point for the SDK. It holds the activity, app id and channel id that init stores, and
 * passes login, pay, lifecycle and screenshot work to the managers. APPID is static, so it keeps
 * its value after destroy clears the instance.
 */
public class warImpl {
    /**
     * Tag passed to BasicUtil.log for every log line here.
     */
    private static final String TAG = warImpl.class.getSimpleName();
    /**
     * The single CP listener set by setLoginCallback. While it is null, notifyCpLoginCallback and
     * setUserCancelCallback do nothing at all, and that includes the welcome dialog.
     */
    private LoginListener mCPLoginListener;
    private static warImpl mInstance;
    private Activity mActivity;
    /**
     * getAppId returns null until the first init.
     */
    private static String APPID = null;

    /**
     * Creates an instance only when none exists. After destroy, the next call returns a new object
     * whose activity, CP listener and login hook stay unset until init runs again.
     */
    public static warImpl getInstance() {
        if (warImpl.mInstance == null) {
            synchronized (warImpl.class) {
                warImpl.mInstance = new warImpl();
            }
        }
        // Logging the hash code shows in the log whether a call got the same object as before or a
        // new one created after destroy.
        BasicUtil.log(TAG, "egsdkimpl-------------mInstance的hashcode:" + warImpl.mInstance.hashCode());
        return warImpl.mInstance;
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    void setLoginCallback(LoginListener listener) {
        mCPLoginListener = listener;
    }

    /**
     * Returns whatever LoginTools currently holds and adds nothing here.
     */
    public UserMsg getUserInfo() {
        return LoginTools.getInstance().getUserInfo();
    }


    /**
     * Returns the activity given to init, or null before init; setActivity does not change it.
     */
    public Activity getContext() {
        return mActivity;
    }

    public String getAppId() {
        return APPID;
    }

    /**
     * Clearing mInstance does not clear this object's fields, so the stop calls below still reach
     * the watchers this object started. The next getInstance builds a fresh object.
     */
    void destroy() {
        BaseMgr.getInstance().destroy();
        mInstance = null;
        Fb.getInstance().onDestroy();
        if (manager != null)
            manager.stopListen();

        if (screenshotsListener1 != null)
            screenshotsListener1.stopWatching();

        if (screenshotsListener2 != null)
            screenshotsListener2.stopWatching();

        if (screenshotsListener3 != null)
            screenshotsListener3.stopWatching();
        if (screenshotsListener4 != null)
            screenshotsListener4.stopWatching();
        if (screenshotsListener5 != null)
            screenshotsListener5.stopWatching();
    }

    /**
     * 设置登录结果回调的钩子
     */
    private OurUseCallback.LoginCallback mLoginCallbackHook;
    /**
     * Set by init and sent with the Google key and sync-config requests.
     */
    public String CHANNEL_ID;

    /**
     * Passed only to the Google helper, and onStart below does the same.
     */
    public void onStop() {
        Gp.getInstance().onStop();
    }

    public void onStart() {
        Gp.getInstance().onStart();
    }






    /**
     * manager is used below API 29. The five listeners are used from API 29 on, one per watched
     * directory.
     */
    ScreenShotListenManager manager;
    ScreenshotsListener screenshotsListener1;

    ScreenshotsListener screenshotsListener2;

    ScreenshotsListener screenshotsListener3;

    ScreenshotsListener screenshotsListener4;

    ScreenshotsListener screenshotsListener5;

    public void onResume() {
        BasicUtil.log(TAG, "now Build.VERSION.SDK_INT---" + Build.VERSION.SDK_INT);
        BasicUtil.log(TAG, "now android.os.Build.BRAND---" + Build.BRAND);
        // Below API 29 (Android 10) ScreenShotListenManager does the detection. From 29 on, file
        // observers watch the directories where screenshots are usually saved. Those of the last
        // resume are stopped first, so one screenshot is reported once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The old manager is stopped before it is replaced, so repeated resumes do not leave
            // two running.
            if (manager != null)
                manager.stopListen();
            manager = ScreenShotListenManager.newInstance(mActivity);
            // If newInstance gives null, the old manager is already stopped, so nothing detects
            // screenshots until a later resume succeeds.
            if (manager == null) {
                return;
            }

            // On a shot the handler logs, loads a class by name and calls its getPrintScreenMsg
            // through reflection. Each reflection failure is printed and swallowed, so a missing
            // class or method never throws out of the callback.
            manager.setListener(new ScreenShotListenManager.OnScreenShotListener() {
                @Override
                public void onShot(String imagePath) {
                        BasicUtil.log(TAG, "print Screen---------");

                        try {
                            Class<?> printScreenClass = Class.forName("com.valnelio.utils.PrintScreen");
                            Method getPrintScreenMsg = printScreenClass.getMethod("getPrintScreenMsg");
                            String msg = (String) getPrintScreenMsg.invoke(printScreenClass.newInstance());
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                }
            });
            manager.startListen();
        } else {
            //监控截屏的SD卡路径，用FileObserver监听多个可能的截屏目录
            String SCREENSHOTS_LOCATION = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Screenshots" + File.separator;
            // Each watcher from the previous resume is stopped before a new one replaces it in the
            // same field.
            if (screenshotsListener1 != null)
                screenshotsListener1.stopWatching();
            screenshotsListener1 = new ScreenshotsListener(new File(SCREENSHOTS_LOCATION));
            screenshotsListener1.startWatching();

            // "picture" and "Picture" are separate entries because storage paths can be
            // case-sensitive, so each spelling gets its own watcher.
            String SCREENSHOTS_LOCATION2 = Environment.getExternalStorageDirectory() + File.separator + "picture" + File.separator + "Screenshots" + File.separator;
            if (screenshotsListener2 != null)
                screenshotsListener2.stopWatching();
            screenshotsListener2 = new ScreenshotsListener(new File(SCREENSHOTS_LOCATION2));
            screenshotsListener2.startWatching();

            String SCREENSHOTS_LOCATION3 = Environment.getExternalStorageDirectory() + File.separator + "Picture" + File.separator + "Screenshots" + File.separator;
            if (screenshotsListener3 != null)
                screenshotsListener3.stopWatching();
            screenshotsListener3 = new ScreenshotsListener(new File(SCREENSHOTS_LOCATION3));
            screenshotsListener3.startWatching();


            // Listener 5 is set up before listener 4; each uses its own field, so the order has no
            // effect.
            String SCREENSHOTS_LOCATION5 = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Screenshots" + File.separator;
            if (screenshotsListener5 != null)
                screenshotsListener5.stopWatching();
            screenshotsListener5 = new ScreenshotsListener(new File(SCREENSHOTS_LOCATION5));
            screenshotsListener5.startWatching();


            // A fixed absolute path, not one built from getExternalStorageDirectory, so it is
            // watched even when the external root is elsewhere.
            String SCREENSHOTS_LOCATION4 = "/storage/sdcard0/Pictures/Screenshots/";
            if (screenshotsListener4 != null)
                screenshotsListener4.stopWatching();
            screenshotsListener4 = new ScreenshotsListener(new File(SCREENSHOTS_LOCATION4));
            screenshotsListener4.startWatching();
        }
    }

    /**
     * 初始化的接口。这个环节有：
     * 1 记录初始化次数，获取设备广告id
     * 2 facebook的sdk 初始化
     * 3 初始化loginCallback
     * 4 首次安装时上传app_install事件
     * 5 拉取google key 和同步配置，初始化google play
     *
     * @param activity
     * @param appId
     */
    public void init(Activity activity, String appId, String channelId) {
        // The ad count goes up on every init call, so it counts initialisations, not installs.
        warPerfenceutils.setAdCount(activity, warPerfenceutils.getAdCount(activity) + 1);
        // These three fields must be set before the hook and the requests below, because they read
        // mActivity, APPID and CHANNEL_ID.
        APPID = appId;
        mActivity = activity;
        CHANNEL_ID = channelId;

        // Fetches the device ad id with the stored activity.
        BasicUtil.getDeviceAdidByInit(mActivity);

        // The Facebook helper is initialised here. Its mLastUser is read later when a Facebook
        // login is reported.
        Fb.getInstance().init(mActivity);

        // Login hook for the device, Facebook, Google and dialog logins. It must exist before
        // login() runs, which is why init has to come first.
        mLoginCallbackHook = new OurUseCallback.LoginCallback() {
            @Override
            public void onLoginResult(int resultCode, final UserMsg msg) {
                // The loading dialog is dismissed before any branch, so every result code clears
                // it.
                DialogTools.dissmissLoading(mActivity);
                // Code 0 is success, code 3 turns off auto-login and tells the CP without
                // retrying, and any other code turns off auto-login, starts login again and
                // reports the code. For example, code 5 leads to setAutoLogin(false), a new
                // login() and then onLoginResult(5, …) to the CP.
                if (resultCode == 0) {
                    //登录成功
                    LoginTools.getInstance().setAutoLogin(true);
                    if (msg != null) {
                        boolean isRegistEvent = msg.isRegistEvent;
                    }

                    // msg is passed even when it is null, because only the statement above checks
                    // it.
                    LoginBindMgr.getInstance().chOldDeviceId2AdId(msg, mActivity);
                    LoginBindMgr.getInstance().countGuestLogin(msg, mActivity);
                    //请求绑定关系
                    DialogTools.showLoading(mActivity);
                    // The CP is told about the login only after this bind request answers, on
                    // either branch. A second loading dialog covers the wait.
                    IntentUtils.getInstance().doGetBindInfo(new OurUseCallback.BindInfoCallback() {
                        @Override
                        public void onBindInfoResult(int resultCode, BindInfo bindInfo) {
                            BasicUtil.log(TAG,"bind info ..." + resultCode);
                            DialogTools.dissmissLoading(mActivity);
                            // This resultCode belongs to the bind request and hides the login's
                            // code, so the CP listener below is given the login's 0.
                            if (resultCode == 0) {
                                // On failure this field is left as it was, so getCPUserInfo may
                                // still use bind info stored by an earlier login.
                                LoginBindMgr.getInstance().mBindInfo = bindInfo;
                            } else {
                                //请求绑定关系失败toast
                                DialogTools.showToast(mActivity, StateCodeUtil.getStringByCode(mActivity, resultCode));
                            }
                            //notify LoginListener
                            notifyCpLoginCallback(0, msg);
                        }
                    });
                } else if (resultCode == 3) {
                    LoginTools.getInstance().setAutoLogin(false);
                    notifyCpLoginCallback(resultCode, msg);
                } else {
                    //登录失败，重新登录
                    LoginTools.getInstance().setAutoLogin(false);
                    // This goes through getInstance. After destroy that is a new object with no
                    // activity, so its login only logs and returns.
                    getInstance().login();
                    //notify cp login failed
                    notifyCpLoginCallback(resultCode, msg);
                }
            }
        };

        // An empty stored value means app_install was never recorded. Once it is posted the flag
        // is saved, so later inits skip the event.
        if (TextUtils.isEmpty(warPerfenceutils.isFireEvent(mActivity, "app_install"))) {
            IntentUtils.getInstance().postEvent("app_install", "", APPID);
            warPerfenceutils.fireEvent(mActivity, "app_install", "app_install");
        }

        // Both requests use CHANNEL_ID and APPID, which were set above. The Google helper is then
        // initialised last.
        IntentUtils.getInstance().doGetGoogleKey(CHANNEL_ID, APPID, mActivity);
        IntentUtils.getInstance().doGetSyncCfg(CHANNEL_ID, APPID, mActivity);
        Gp.getInstance().init(mActivity);
    }


    /**
     * 通知cp关于登录回调
     *
     * @param resultCode
     * @param msg
     */
    private void notifyCpLoginCallback(int resultCode, UserMsg msg) {
        if (mCPLoginListener != null) {
            // 填充好三方的信息
            if (msg != null && msg.thirdAccountType != null) {
                // Type "2" takes the Facebook user's name and "4" the Google user's name. If that
                // helper has no last user, thirdNickName is set to null. Other types keep their
                // nickname.
                if (msg.thirdAccountType.contentEquals("2")) {
                    //facebook 需要用户名
                    String fbname = null;
                    if (Fb.getInstance().mLastUser != null) {
                        fbname = Fb.getInstance().mLastUser.Name;
                    }
                    msg.thirdNickName = fbname;
                } else if (msg.thirdAccountType.contentEquals("4")) {
                    //google play需要用户名
                    String gpname = null;
                    if (Gp.getInstance().mLastUser != null) {
                        gpname = Gp.getInstance().mLastUser.Name;
                    }
                    msg.thirdNickName = gpname;
                }
            }
            //welcome dialog
            BaseMgr.getInstance().showWelcome(resultCode, msg);
            // Bind info comes from LoginBindMgr for every result code, not only for successes.
            UserInfo userInfo = getCPUserInfo(msg, LoginBindMgr.getInstance().mBindInfo);
            mCPLoginListener.onLoginResult(resultCode, userInfo);
        }
    }

    public void setUserCancelCallback() {
        if (mCPLoginListener != null) {
            // Reports code 1 with no user. This is a separate path from the login hook.
            mCPLoginListener.onLoginResult(1, null);
        }
    }

    /**
     * 快速登录-游客模式
     */
    public  void loginFastDevice() {
        // Passes the hook made by init. Before init the hook is still null; this method and the
        // two below do the same.
        IntentUtils.getInstance().loginFastDeviceInternal(mLoginCallbackHook);
    }

    /**
     * facebook 快捷登录
     */
    public void loginFastFb() {
        IntentUtils.getInstance().loginFastFbInternal(mLoginCallbackHook);
    }

    /**
     * google 快捷登录
     */
    public  void loginFastGoogle() {
        IntentUtils.getInstance().loginFastGoogle(mLoginCallbackHook);
    }

    public void login() {
        // Before init there is no activity, so login does nothing.
        if (mActivity == null) {
            BasicUtil.log("initError", "mActivity null");
            return;
        }
        // Gives LoginTools the hook, so all results go through the handling in init.
        LoginTools.getInstance().startLogin(mLoginCallbackHook);
    }

    /**
     * Logout comes before login so the new login starts from a logged-out state. Because login
     * needs init, this does too.
     */
    void switchAccount() {// 切换账号,
        //先退出登录在登录
        LoginTools.getInstance().logOut();
        login();

    }


    void logOut() {
        if (!LoginTools.getInstance().isLogined()) {
            // This uses mActivity, so init must have run first.
            DialogTools.showToast(mActivity, mActivity.getResources().getString(mActivity.getResources().getIdentifier("you_not_login_mu", "string", mActivity.getPackageName())));
            return;
        } else {
            //正常退出
            LoginTools.getInstance().doLogout();
            // Auto-login is turned off after a normal logout, as it is on failed logins.
            LoginTools.getInstance().setAutoLogin(false);
        }
    }

    void bindingUser(String type, BandListener bandListener) {
        //验证用户是否登录
        if (!LoginTools.getInstance().isLogined()) {
            // Like logOut, this toast needs the activity from init.
            DialogTools.showToast(mActivity, ResUtils.getString(mActivity, "you_not_login_mu"));
            return;
        }
        //是否《已经》绑定第三方？
        BaseMgr.getInstance().checkIsBind(type, bandListener);
    }

    public void pay(Map<String, String> param, payListener payListener) {
        // preparePay returning 0 is the only way to continue. Any other code stops here, and the
        // three pay methods below use the same gate.
        int resultCode = PaymentsTools.getInstance().preparePay(param, payListener);
        if (resultCode != 0) {
            return;
        }
        // Lets PaymentsTools choose the payment route from the same param map.
        PaymentsTools.getInstance().checkWhichPay(param, payListener);
    }
    public void cpGooglePay(Map<String, String> param, payListener payListener) {
        int resultCode = PaymentsTools.getInstance().preparePay(param, payListener);
        if (resultCode != 0) {
            return;
        }
        // Goes straight to Google billing and skips the route choice.
        PaymentsTools.getInstance().payGoogle();
    }
    public void cpOfficialPay(Map<String, String> param, payListener payListener) {
        int resultCode = PaymentsTools.getInstance().preparePay(param, payListener);
        if (resultCode != 0) {
            return;
        }
        // Fetches the official pay config with the activity from init.
        PaymentsTools.getInstance().getThirdPayConfigOfficialPay(mActivity);
    }

    public void cpOfficialPayWithOrder(Map<String, String> param, String orderId, payListener payListener) {
        int resultCode = PaymentsTools.getInstance().preparePay(param, payListener);
        if (resultCode != 0) {
            return;
        }
        // Starts official pay with the caller's order id, so no config is fetched first.
        OfficialPay.getInstance().startOfficialPay(orderId);
    }

    /**
     * Only the Facebook and Google helpers get the new activity; mActivity stays as init set it.
     */
    public void setActivity(final Activity tempActivity) {
        Fb.getInstance().setActivity(tempActivity);
        Gp.getInstance().setActivity(tempActivity);
    }


    public void onCreate(Bundle savedInstanceState) {
        // Only the Facebook helper receives lifecycle state in this method and in
        // onSaveInstanceState.
        Fb.getInstance().onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both helpers get every result; neither call checks requestCode here.
        Fb.getInstance().onActivityResult(requestCode, resultCode, data);
        Gp.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    void onSaveInstanceState(Bundle outState) {
        Fb.getInstance().onSaveInstanceState(outState);
    }



    public  void setRoleMessage(final Map<String, String> roleMessage) {
        if(mActivity == null){
            return;
        }
        // Billing setup is posted to the UI thread and runs later. The screen-protection request
        // below starts at once on the caller's thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePay.getInstance().setRoleMessage(roleMessage);
                GooglePay.getInstance().initializeAndConncection(mActivity, "inapp");
            }
        });
        // Screen protection is requested only when role_level is non-empty and a user is logged
        // in. Otherwise FLAG_SECURE keeps its current state.
        if (!TextUtils.isEmpty(roleMessage.get("role_level"))) {
            if (LoginTools.getInstance().isLogined()) {
                // 根据服务器结果开启或关闭防截屏
                IntentUtils.getInstance().getOpenPrintScreen(roleMessage.get("role_level"), new IntentUtils.EGNetCallBack() {
                    @Override
                    public void onResult(int commandCode, IntentUtils.NetworkResult result) {
                        BasicUtil.log(TAG, "result-----" + result.message);
                        if(mActivity == null){
                            return;
                        }
                        // A message of "0" adds FLAG_SECURE, which blocks screenshots of the
                        // window, and any other message clears it. Both changes run on the UI
                        // thread, because window flags are set there.
                        if(result.message.equals("0")){
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                }
                            });
                        }else{
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Does the billing part of the one-argument version but never requests screen protection.
     * change is not read.
     */
    public void setRoleMessage(final Map<String, String> roleMessage, boolean change) {
        if(mActivity == null){
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePay.getInstance().setRoleMessage(roleMessage);
                GooglePay.getInstance().initializeAndConncection(mActivity, "inapp");
            }
        });
    }


    public void getGoogleSubs(GoogleSubsCallback googleSubsCallback) {
        // The callback is set before the "subs" connection starts, so it is in place when results
        // arrive.
        GooglePay.getInstance().setmGoogleSubsCallback(googleSubsCallback);
        GooglePay.getInstance().initializeAndConncection(mActivity,"subs");
    }

    /**
     * Always returns a new object. If both arguments are null, every field keeps its UserInfo
     * default.
     */
    public UserInfo getCPUserInfo(UserMsg userMsg, BindInfo bindInfo) {
        UserInfo target = new UserInfo();
        if (userMsg != null) {
            target.cp_uid = userMsg.uid;
            target.longUid = userMsg.longUid;
            target.cp_token = userMsg.token;
            target.is_email_bound = userMsg.emailBand;  //是否绑定邮箱
            target.is_account_bound = userMsg.isAccountBand;//哪些在线账号绑定
        }
        if (bindInfo != null) {
            Map<String, String> bmap = bindInfo.getMaps();
            Set<String> stringSet = bmap.keySet();
            // 当前登录玩家绑定的 所有渠道。 第三方游戏账号 类型。
            if(bmap.size() > 0){
                target.bound_type_list = new ArrayList<String>();
                for (String s : stringSet) {
                    if(s.equals( "0")){
                        target.bound_type_list.add("EG");
                    }else if(s.equals("2")){
                        target.bound_type_list.add("FB");
                    }else if(s.equals("4")){
                        target.bound_type_list.add("GP");
                    }
                }
            }

        }
        return target;
    }
}
