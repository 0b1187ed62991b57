/*
 * Shows the login screen as a local HTML page in a WebView and turns the page's JavaScript calls
 * into SDK login and registration requests. The page calls jsInterface methods, exposed as
 * "android", which decode the Base64 password, hash it with md5 and call IntentUtils. Results come
 * back through mLoginCallback, regNetCallback or the guest callback, which dismiss the loading
 * dialog, update LoginTools and AccountUserMgr, and finish the activity on success. Facebook and
 * Google requests go through BaseFragment's shared quick-login callback. item_login and the reg_
 * fields carry the pending request's data from the JavaScript call to its callback.
 */
package com.dalvaren.warsdk.fragsofwar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.callbacks.OurUseCallback;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.AccountUserMgr;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.LoginBindMgr;
import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.StringConfigs;
import com.dalvaren.warutils.warFileTools;

import java.util.regex.Matcher;

public class LoginFrag extends BaseFragment {
    private static final String TAG = LoginFrag.class.getSimpleName();
    private Matcher matter;
    private Activity mActivity;
    private View view;
    private long lastClick;
    private WebView webview;
    /**
     * Built by jsInterface.login. It is saved as the default account only after a successful login
     * and is set back to null afterwards.
     */
    private AccountUserMgr.Account item_login;
    /**
     * Starts as "eg", so doLoginByType does nothing unless this holds "fast", "fb" or "gp".
     */
    private String loginType = "eg";
    /**
     * These values are kept between doRegister and its callback, because regNetCallback logs in
     * with them once registration succeeds.
     */
    private String reg_username;//账号
    private String reg_pwd;//密码
    /**
     * On code 0, it saves the login type, auto-login and the pending account, then finishes the
     * activity. On code 2022, it sends the same account and new_pwd hash to doLogin again with
     * this callback, and the loading dialog stays up. Any other code turns auto-login off, hides
     * the dialog and shows that code's message.
     */
    private OurUseCallback.LoginCallback mLoginCallback = new OurUseCallback.LoginCallback() {
        @Override
        public void onLoginResult(int code, UserMsg user) {
            BasicUtil.log(TAG, "loginInUI:code=" + code);
            if (code == 0) {
                DialogTools.dissmissLoading(context);
                LoginTools.getInstance().setLastLoginType(LoginTools.EG_LOGIN_TYPE);
                LoginTools.getInstance().setAutoLogin(true);
                if (item_login != null) {
                    AccountUserMgr.getInstance().addDefaultAccount(item_login);
                }
                item_login = null;
                // The finish is requested before notifyLoginDone, so listeners are told only after
                // the login screen has been asked to close.
                context.finish();

                LoginTools.getInstance().notifyLoginDone(code,user);
            }
            else if(code == 2022){
                LoginTools.getInstance().setLastLoginType(LoginTools.EG_LOGIN_TYPE);
                IntentUtils.getInstance().doLogin(item_login.account, item_login.new_pwd, mLoginCallback);
            }else {
                LoginTools.getInstance().setAutoLogin(false);
                DialogTools.dissmissLoading(context);
                AccountUserMgr.getInstance().getDefaultAccount();
                DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, code));
            }
        }

    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mActivity is what jsInterface.login uses for its loading dialog; inflation relies on the
        // context set in BaseFragment.onCreate, which runs before this method.
        mActivity = getActivity();//需要先初始化
        // Ids are looked up by name at runtime through ResUtils, so the layout must contain a
        // WebView named webview_second.
        view = View.inflate(context, ResUtils.getLayoutId(context, "layout_fragment_login_second"), null);
        webview = (WebView) view.findViewById(ResUtils.getViewId(context, "webview_second"));
        initWebView();
        return view;
    }


    private void initWebView() {
        webview.getSettings().setJavaScriptEnabled(true);
        //设置支持https
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        //启用内置缩放控件
        webview.getSettings().setBuiltInZoomControls(true);
        //启用DOM存储
        webview.getSettings().setDomStorageEnabled(true);
        //设置缓存路径
        String cacheDirPath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setAppCachePath(cacheDirPath);
        //允许访问文件
        webview.getSettings().setAllowFileAccess(true);
        // 开启 Application Caches 功能
        webview.getSettings().setAppCacheEnabled(true);

        // The page reaches this object as window.android; only the methods marked
        // @JavascriptInterface are callable from script.
        webview.addJavascriptInterface(new jsInterface(), "android");
        // The page is loaded from the app's assets, and the device language and the app id are
        // passed in the query string.
        webview.loadUrl("file:///android_asset/web/login.html?lang=" + BasicUtil.getLanguage(context) + "&app_id=" + warImpl.getInstance().getAppId());
    }

    /**
     * Only types other than "eg" continue; in fastDoLoginByType, any value other than fast, fb or
     * gp matches no branch and does nothing.
     */
    private void doLoginByType() {
        if (!"eg".equals(loginType)) {
            fastDoLoginByType();
        }
    }

    private void fastDoLoginByType() {
        if ("fast".equals(loginType)) {
            fastLogin();
        } else if ("fb".equals(loginType)) {
            fbLogin();
        }else if ("gp".equals(loginType)) {
            googleLogin();
        }
    }

    private void fastLogin() {
        loginGuest();
    }

    /**
     * Used by both fastLogin and the page's loginguest call. On success, thirdUid is stored under
     * EG_SDK_DEVICEID through saveString and updateFileByKey before the bind decision, and the
     * dialog stays up. On failure, it follows the same path as a quick-login failure.
     */
    private void loginGuest() {
        DialogTools.showLoading(context);
        IntentUtils.getInstance().loginFastDeviceInternal(new OurUseCallback.LoginCallback() {
            @Override
            public void onLoginResult(int code, UserMsg user) {
                if (code == 0) {
                    String deviceId = user.thirdUid;
                    warFileTools.saveString(context, StringConfigs.EG_SDK_DEVICEID, deviceId);
                    warFileTools.updateFileByKey(StringConfigs.EG_SDK_DEVICEID, deviceId);
                    showBindTipsOrGuestBoundDialog(user);
                }else {
                    DialogTools.dissmissLoading(context);
                    LoginTools.getInstance().setAutoLogin(false);
                    warImpl.getInstance().login();
                    // The activity is checked again because the fragment may have detached while
                    // the request ran.
                    if (getActivity() != null) {
                        DialogTools.showToast(context, StateCodeUtil.getStringByCode(getActivity(), code));
                    }
                }
            }

        });
    }

    private void showBindTipsOrGuestBoundDialog(UserMsg user){
        // Visitor accounts go to the bind tips. Any other account clears isGameGuestLogin and gets
        // LoginBindMgr's guest-bound dialog, without finishing the activity here.
        if(user.isVisitor()){
            showBindTipsByFragment(context,user);
        }else {
            LoginBindMgr.getInstance().isGameGuestLogin = false;
            LoginBindMgr.getInstance().showGuestBoundDialog(context);
        }
    }


    private void showBindTipsByFragment(Activity act,UserMsg user){
        DialogTools.dissmissLoading(act);
        // When tips are needed, only the BindTips dialog fragment is created and no login is
        // reported here; otherwise code 0 goes through BaseFragment's finish-and-notify path.
        if(LoginBindMgr.getInstance().isShowBindTips(act)){//需要弹出提示
            AllFragForWar.getInstance().createFragmentForDialog("BindTips");
        }else { //不需要弹出提示，直接登陆
            notifyFastLoginByFragment(0,user);
        }
    }


    /**
     * The WebView calls these methods on its JavaScript bridge thread, not on the main thread.
     */
    public class jsInterface {
        @JavascriptInterface
        public void login(String account, String pwd) {
            BasicUtil.log(TAG, "-----login----" + account);
            // The Base64 password is decoded with the platform default charset and hashed with
            // md5. The same hash is kept in item_login.new_pwd so the code 2022 branch can send it
            // again.
            byte[] bytes = Base64.decode(pwd, Base64.DEFAULT);
            String password = new String(bytes);
            item_login = new AccountUserMgr.Account();
            item_login.account = account;
            item_login.new_pwd = BasicUtil.md5(password);
            item_login.type = "0";
            DialogTools.showLoading(mActivity);
            IntentUtils.getInstance().doLogin(account, BasicUtil.md5(password), mLoginCallback);
        }

        @JavascriptInterface
        public void reg(String account, String pwd) {
            BasicUtil.log(TAG, "-----reg----" + account);
            DialogTools.showLoading(context);
            // Only the md5 hash goes to doRegister, while reg_pwd keeps the decoded password
            // because regAccDone derives both stored hashes from it.
            String password =  new String(Base64.decode(pwd, Base64.DEFAULT));
            String md5pwd = BasicUtil.md5(password);
            reg_username = account;
            reg_pwd      = password;
            IntentUtils.getInstance().doRegister(account, md5pwd, regNetCallback);
        }
        @JavascriptInterface
        public void loginguest() {
            BasicUtil.log(TAG, "-----loginguest----");
            loginGuest();
        }

        @JavascriptInterface
        public void loginfb() {
            BasicUtil.log(TAG, "-----loginguest----");
            fbLogin();
        }
        @JavascriptInterface
        public void loginGoogle() {
            BasicUtil.log(TAG, "-----loginguest----");
            googleLogin();
        }
        /**
         * On state 0, it logs in with the new account, hashing reg_pwd the same way login does.
         * The activity is finished and regAccDone is called only if that login also returns 0. A
         * failed registration hides the dialog and shows the message for its state.
         */
        private IntentUtils.EGNetCallBack regNetCallback = new IntentUtils.EGNetCallBack() {
            @Override
            public void onResult(int state, IntentUtils.NetworkResult result) {
                if (state == 0) {
                    IntentUtils.getInstance().doLogin(reg_username, BasicUtil.md5(reg_pwd),new OurUseCallback.LoginCallback(){
                        @Override
                        public void onLoginResult(int code, UserMsg user )
                        {
                            DialogTools.dissmissLoading(context);
                            if(code != 0) {
                                DialogTools.showToast(context,StateCodeUtil.getStringByCode(context, code));
                                return;
                            }
                            context.finish();//本地注册成功,关掉界面
                            regAccDone(reg_username, reg_pwd,code,user);
                        }
                    });

                } else {
                    DialogTools.dissmissLoading(context);
                    DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, state));
                }
            }
        };

    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Calls BaseFragment's version, which only logs.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
