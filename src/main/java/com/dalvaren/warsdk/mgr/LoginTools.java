/*
 * Tracks the signed-in user and runs SDK login for the game. startLogin stores the game's
 * callback, then either logs in again by the persisted last login type or opens the login entry
 * screen. Both the auto-login flag (0 or 1) and the last login type are persisted through
 * warFileTools, using the activity from warImpl. EG account auto-login sends the default account's
 * credentials; its callback updates the auto-login flag before notifyLoginDone passes the code on
 * to the game. Logout clears mUserMsg, reports code 3 and turns auto-login off.
 */
package com.dalvaren.warsdk.mgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalvaren.warsdk.activityswar.UserActivity;
import com.dalvaren.warsdk.callbacks.OurUseCallback;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StringConfigs;
import com.dalvaren.warutils.warFileTools;

public class LoginTools {
    public static final String EG_ITEM_TYPE_ACC = "0";
    public static final String EG_ITEM_TYPE_PHONE = "1";
    public static final String EG_ITEM_TYPE_EMAIL = "2";

    private static final String TAG = LoginTools.class.getSimpleName();

    /**
     * Login type codes persisted by setLastLoginType. A stored 3 passes its range check but has no
     * case in autoLoginByType, so it falls to the default branch and the entry screen opens.
     */
    public static final int NO_LOGIN_TYPE = -1;
    public static final int EG_LOGIN_TYPE = 0;
    public static final int DEVICE_LOGIN_TYPE = 1;
    public static final int FB_LOGIN_TYPE = 2;
    public static final int GP_LOGIN_TYPE = 4;

    public static LoginTools getInstance() {
        if (mInstance == null) {
            mInstance = new LoginTools();
        }
        return mInstance;
    }


    private static LoginTools mInstance;




    /**
     * A null value means logged out; isLogined also requires non-null longUid and uid fields.
     */
    public UserMsg mUserMsg;

    public boolean isGameBind = false;
    public boolean isGameBindEG = false;

    private OurUseCallback.ActCallBack mActCallBack;
    /**
     * Callback from the most recent startLogin; it receives auto-login results and the logout code
     * 3.
     */
    private OurUseCallback.LoginCallback mLoginCallback;

    public UserMsg getUserInfo() {
        return mUserMsg;
    }


    /**
     * 外部触发登录
     */
    public void startLogin(OurUseCallback.LoginCallback cb) {
        BasicUtil.log(TAG, "login");
        mLoginCallback = cb;

        Activity ac = warImpl.getInstance().getContext();
        // The loading dialog is shown before dispatch; the FB_LOGIN_TYPE, GP_LOGIN_TYPE and
        // default branches dismiss it themselves before handing off.
        if (isAutoLogin()) {
            DialogTools.showLoading(ac);
            autoLoginByType(ac);
        } else {
            BaseMgr.getInstance().showLoginEntryView();
        }
    }

    private void autoLoginByType(Activity ac) {
        // When no type has been saved, readInt returns 0, so EG account login is tried.
        int lastLoginType = getLastLoginType();
        switch (lastLoginType) {
            case EG_LOGIN_TYPE:
                loginEgAcc(ac);
                break;
            case DEVICE_LOGIN_TYPE:
                LoginBindMgr.getInstance().loginGuest();
                break;
            case FB_LOGIN_TYPE:
                DialogTools.dissmissLoading(ac);
                warImpl.getInstance().loginFastFb();
                break;
            case GP_LOGIN_TYPE:
                DialogTools.dissmissLoading(ac);
                warImpl.getInstance().loginFastGoogle();
                break;
            default:
                DialogTools.dissmissLoading(ac);
                BaseMgr.getInstance().showLoginEntryView();
                break;
        }
    }

    /**
     * Returns null for a null context, for an empty stored id, or for one containing
     * "CannotGetDeviceId"; otherwise it returns the stored id.
     */
    String getExistSaveDeviseId(Context ac) {
        if (ac == null) {
            return null;
        }
        String existDeviseId = warFileTools.readString(ac, StringConfigs.EG_SDK_DEVICEID);
        if (existDeviseId.equals("") || existDeviseId.contains("CannotGetDeviceId")) {
            return null;
        } else {
            return existDeviseId;
        }
    }

    /**
     * 使用默认帐号的Account名和NewPwd值，采用EG帐号自动登入
     */
    private void loginEgAcc(Activity ac  ) {
        AccountUserMgr.Account def = AccountUserMgr.getInstance().getDefaultAccount();
        // With no default account, auto-login is switched off and the login screen opens instead.
        if (def == null) {
            setAutoLogin(false);
            DialogTools.dissmissLoading(ac);
            BaseMgr.getInstance().showLoginEntryView();
            return;
        }
        String account = def.account;
        String newPwd = def.new_pwd;
        // The result arrives in autoLoginCallback, not directly in mLoginCallback.
        IntentUtils.getInstance().doLogin(account, newPwd, autoLoginCallback);
    }

    private OurUseCallback.LoginCallback autoLoginCallback = new OurUseCallback.LoginCallback() {
        @Override
        public void onLoginResult(int code, UserMsg um) {
            switch (code) {
                // Only code 0 keeps auto-login on. For 2007 the stored default password is also
                // deleted; with the flag off, the next startLogin shows the entry screen.
                case 0:
                    setAutoLogin(true);
                    break;
                case 2007:
                    setAutoLogin(false);
                    AccountUserMgr.getInstance().deleteDefaultPassword();
                    break;
                default:
                    setAutoLogin(false);
                    break;
            }
            notifyLoginDone(code, um);
        }
    };

    public void notifyLoginDone(int code, UserMsg um) {
        BasicUtil.log(TAG, "notifyLoginDone code = " + code);
        // Any non-zero code triggers warImpl's login before the game callback is told the result.
        if (code != 0) {
            warImpl.getInstance().login();
        }
        if (mLoginCallback != null) {
            // 告诉游戏登录结果
            mLoginCallback.onLoginResult(code, um);
        }
    }
    public boolean isLogined() {
        return mUserMsg!=null
                &&mUserMsg.longUid!=null
                &&mUserMsg.uid!=null;
    }

    // 以是否绑定帐号来判别是否为设备登入用户
    public boolean isGuest() {
        UserMsg um = getUserInfo();
        // isLogined is checked first, so um is never dereferenced when it is null; a user who is
        // not logged in is not a guest.
        return isLogined() && !um.isAccountBand;
    }
    public void logOut() {
        // doLogout alone leaves the auto-login flag as it was; logOut also clears it, so the next
        // startLogin opens the entry screen.
        doLogout();
        setAutoLogin(false);
    }

    public void doLogout() {
        mUserMsg = null;
        if (mLoginCallback != null) {
            mLoginCallback.onLoginResult(3, null);
        }
    }

    public boolean isAutoLogin() {
        int autoLogin = warFileTools.readInt(warImpl.getInstance().getContext(),
                StringConfigs.EG_LOGIN_DIRECTLY, 0);
        // The stored int must be exactly 1; it reads as 0 when unset.
        return autoLogin == 1;
    }

    public void setAutoLogin(boolean autoLogin) {
        BasicUtil.log(TAG, "setAutoLogin " + autoLogin);
        Activity ac =  warImpl.getInstance().getContext();
        // Without an activity the stored flag is left unchanged.
        if (ac == null) {
            Log.d(TAG, "---------------context为空值");
            return;
        }
        int value;
        if (autoLogin) {
            value = 1;
        } else {
            value = 0;
        }

        warFileTools.saveInt(ac, StringConfigs.EG_LOGIN_DIRECTLY, value);
    }


    public int getLastLoginType() {
        return warFileTools.readInt(warImpl.getInstance().getContext(),
                StringConfigs.EG_SDK_LOGIN_TYPE, 0);
    }
    public void setLastLoginType(int type) {
        // Values outside -1..4 are ignored silently; for example, 5 keeps the previous type.
        if (type >= -1 && type <= 4) {
            warFileTools.saveInt(warImpl.getInstance().getContext(),
                    StringConfigs.EG_SDK_LOGIN_TYPE, type);
        }
    }

    public void floatOpenItemUCenter() {
        Activity activity = warImpl.getInstance().getContext();
        // A user who is not logged in gets a toast instead of the user centre screen.
        if (!isLogined()) {
            DialogTools.showToast(
                    activity,
                    ResUtils.getString(activity,"you_not_login_mu"));
        } else {
            activity.startActivity(new Intent(activity, UserActivity.class));
        }
    }

}
