/*
 * Supplies shared login plumbing for the SDK's fragments. It captures the host activity in
 * onCreate and starts Google or Facebook quick login through IntentUtils with one shared callback.
 * When a login succeeds, it finishes the activity and reports the result through LoginTools.
 * Subclasses reach the same completion path for registration through regAccDone, and
 * newBindInfoByVistorBound records bound names in LoginBindMgr's shared BindInfo. context is null
 * until onCreate runs, so the helpers that use it depend on the fragment having been attached.
 */
package com.dalvaren.warsdk.fragsofwar;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvaren.warsdk.callbacks.OurUseCallback;
import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.AccountUserMgr;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.LoginBindMgr;
import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warsdk.thirdutils.google.Gp;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StateCodeUtil;

public class BaseFragment extends Fragment {
    private static String TAG = BaseFragment.class.getSimpleName();
    /**
     * Set from getActivity() in onCreate. It is null before then, or if no activity was attached,
     * and notifyFastLoginByFragment checks for that.
     */
    protected Activity context;
    protected Resources res;

    public BaseFragment()
    {

    }

    public void googleLogin(){
        IntentUtils.getInstance().loginFastGoogle(mFastLoginCallback);
    }

    public void fbLogin(){
        IntentUtils.getInstance().loginFastFbInternal(mFastLoginCallback);
    }

    /**
     * Shared by googleLogin and fbLogin, and the loading dialog is dismissed first in every case.
     * Code 0 goes to notifyFastLoginByFragment. Code 2 only shows a try-again toast and leaves
     * login settings unchanged. Every other code turns auto-login off and calls warImpl login
     * again before showing that code's message.
     */
    public OurUseCallback.LoginCallback mFastLoginCallback = new OurUseCallback.LoginCallback() {
        @Override
        public void onLoginResult(int code, UserMsg user) {
            BasicUtil.log(TAG, TAG + "loginInUI:code=" + code);
            DialogTools.dissmissLoading(context);
            if ( code == 0) {//成功
                if(user.thirdAccountType.equals("4")){//4：Google平台
                    Gp.getInstance().revokeAccess();//清空授权
                }
                //登陆成功回调
                notifyFastLoginByFragment(code,user);
                return;
            }
            else
                if (code == 2) {
                    DialogTools.showToast(context,ResUtils.getString(context,"login_failure_please_try_again_mu"));
                }
                else {
                    LoginTools.getInstance().setAutoLogin(false);
                    warImpl.getInstance().login();
                    if (context != null) {
                        DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, code));
                    }
                }
        }
       };


    /**
     * 注册帐号完成
     * @param username
     * @param password
     * @param code
     * @param user
     */
    public void regAccDone(String username,String password,int code,UserMsg user){
        // The account stores two hashes: md5 of the password followed by the username, and md5 of
        // the password alone. For example, user "bob" with password "pw" hashes "pwbob" and "pw".
        // The type "0" matches the value LoginFrag assigns for account login.
        AccountUserMgr.Account acc = new AccountUserMgr.Account(username, BasicUtil.md5(password + username), BasicUtil.md5(password), "0");
        AccountUserMgr.getInstance().addDefaultAccount(acc);
        LoginTools.getInstance().setAutoLogin(true);
        LoginTools.getInstance().setLastLoginType(LoginTools.EG_LOGIN_TYPE);
        // Registration is recorded as an account login: auto-login is enabled and EG_LOGIN_TYPE is
        // saved before listeners are notified.
        LoginTools.getInstance().notifyLoginDone(code,user);
    }


    /**
     * 游客账户-绑信息
     * @param type
     * @param userMsg
     */
    public void newBindInfoByVistorBound(String type,UserMsg userMsg) {
        // Reuses the shared BindInfo if one exists, otherwise creates one. It stores userMsg.name
        // under the type key and writes the object back, so later readers of LoginBindMgr see the
        // new entry.
        BindInfo mBindInfo = LoginBindMgr.getInstance().mBindInfo;
        if(mBindInfo == null){
            mBindInfo = new BindInfo();
        }
        mBindInfo.getMaps().put(type, userMsg.name);
        LoginBindMgr.getInstance().mBindInfo = mBindInfo;
    }


    public void notifyFastLoginByFragment( int code,UserMsg user){
        LoginTools.getInstance().setAutoLogin(true);
        // thirdAccountType must hold an integer string, since Integer.valueOf throws
        // NumberFormatException otherwise. Auto-login and the login type are saved even when there
        // is no activity to finish.
        LoginTools.getInstance().setLastLoginType(Integer.valueOf(user.thirdAccountType));
        if(context == null){
            return;
        }
        // The activity finish is requested before listeners are notified; with a null context
        // neither step happens.
        context.finish();
        LoginTools.getInstance().notifyLoginDone(code,user);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BasicUtil.log(TAG, "--->onCreate");
        /**
         * 第一步：初始化
         */
        context = getActivity();
        // getActivity() returns null when the fragment is not attached, and res then stays null as
        // well.
        if(context != null){
            res = context.getResources();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BasicUtil.log(TAG, "--->onCreateView");
        // Only adds a log line; no layout id is given to the base Fragment, so subclasses that
        // need a view override this, as LoginFrag does.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BasicUtil.log(TAG, "--->onActivityCreated");

    }

}
