/*
 * Drives guest login and account-binding prompts through one lazily created singleton. loginGuest
 * runs a device login and, on success, stores the returned thirdUid as the SDK device id in two
 * places. It then hands the user to fastDevicesLoginByAuto: a visitor either sees bind tips or is
 * logged in as a fast device, depending on the guest login count. Any other user sets
 * isGameGuestLogin and is shown a dialog built from the fetched bind info. countGuestLogin and
 * chOldDeviceId2AdId act only for users whose thirdAccountType is "1". removeBindAcc clears
 * isGameGuestLogin when the server answers 2029.
 */
package com.dalvaren.warsdk.mgr;

import android.app.Activity;

import com.dalvaren.warsdk.callbacks.OurUseCallback;
import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.StringConfigs;
import com.dalvaren.warutils.warFileTools;
import com.dalvaren.warutils.warPerfenceutils;

import java.util.Map;

public class LoginBindMgr {
    private static LoginBindMgr mInstance;
    private static final String TAG = LoginBindMgr.class.getSimpleName();
    /**
     * Set to true when an auto login finds a non-visitor user, and set back to false by
     * removeBindAcc on state 2029.
     */
    public boolean isGameGuestLogin = false;
    public BindInfo mBindInfo;

    public static LoginBindMgr getInstance() {
        if (mInstance == null) {
            mInstance = new LoginBindMgr();
        }
        return mInstance;
    }

    /**
     * 游客登录 或者是自动登录时 ，游客登录次数大于配置信息中的操作码
     */
    private void showTipsOrLoginAuto(Activity activity) {
        if (isShowBindTips(activity)) {
            BaseMgr.getInstance().showBindTips();
        } else {//如果不大于配置
            warImpl.getInstance().loginFastDevice();//自动登录即为游客登录
        }

    }

    /**
     * 判断是否显示提示框选择操作，根据配置信息中的操作码退进行判断
     *
     * @return 是否操作码大于配置中的操作码
     */
    public boolean isShowBindTips(Activity activity) {
        // The comparison is strict: a count of 3 against a configured "3" gives false, and a count
        // of 4 gives true. A configured value that is not numeric makes Integer.valueOf throw
        // NumberFormatException.
        return (warPerfenceutils.getGuestLoginCount(activity) > Integer.valueOf(warPerfenceutils.getGuestServerTimes(activity)));

    }

    /**
     * 如果是游客登录（自动登录（第一次配置就是游客登录）,就算游客登录次数
     */
    public void countGuestLogin(UserMsg pUserMsg,Activity activity) {
        if (isGuestLogin(pUserMsg)) {
            // Reads, adds one and writes back, so each qualifying login raises the stored count by
            // exactly one.
            warPerfenceutils.setGuestLoginCount(activity, warPerfenceutils.getGuestLoginCount(activity) + 1);
        }
    }

    public void chOldDeviceId2AdId(UserMsg pUserMsg,Activity activity) {
        if (isGuestLogin(pUserMsg)) {
            // Writes the guest's thirdUid as the device id through the same two stores that
            // loginGuest uses.
            String uid = pUserMsg.thirdUid;
            warFileTools.saveString(activity, StringConfigs.EG_SDK_DEVICEID, uid);
            warFileTools.updateFileByKey(StringConfigs.EG_SDK_DEVICEID, uid);
        }

    }

    private boolean isGuestLogin(UserMsg pUserMsg) {
        // Null-safe; only the exact string "1" counts as a guest account type.
        return pUserMsg.thirdAccountType != null && pUserMsg.thirdAccountType.equals("1");
    }

    public void showGuestBoundDialog(final Activity context) {
        BasicUtil.log(TAG, "guest is bound....");
        IntentUtils.getInstance().doGetBindInfo(new OurUseCallback.BindInfoCallback() {
            @Override
            public void onBindInfoResult(int state, BindInfo info) {
                BasicUtil.log(TAG, "bind info ..." + state);
                DialogTools.dissmissLoading(context);
                // State 0 means the bind info arrived; any other state shows the message mapped
                // from that code.
                if (state == 0) {
                    showTipsDialogByType(info.getMaps(), context);

                } else {
                    DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, state));
                }
            }
        });
    }

    /**
     * Keys are checked in priority order "0", then "2", then "4". For example, a map holding only
     * "2" and "4" gets the "2" tip. With "0", its value is formatted into the account text. If no
     * key matches, the account text is shown without formatting. A null map skips the dialog and
     * logs in as a fast device instead.
     */
    private void showTipsDialogByType(Map<String, String> maps, Activity context) {
        String tip = ResUtils.getString(context, "login_guest_bound_dialog_content_account_mu");
        if (maps != null) {
            if (maps.containsKey("0")) {
                tip = String.format(ResUtils.getString(context, "login_guest_bound_dialog_content_account_mu"), maps.get("0"));
            } else if (!maps.containsKey("0") && maps.containsKey("2")) {
                tip = ResUtils.getString(context, "guest_bound_dialog_content_facebook_lainshu");
            } else if (!maps.containsKey("0") && !maps.containsKey("2") && maps.containsKey("4")) {
                tip = ResUtils.getString(context, "guge_google_guest_bound_dialog_content_gp");
            }
            DialogTools.showTipsGuestBound(context, tip);
        } else {
            warImpl.getInstance().loginFastDevice();
        }

    }

    /**
     * 根据用户的类型进行不同的操作，如果是游戏游客，则进行游戏游客弹框，
     */
    private void fastDevicesLoginByAuto(UserMsg pUserMsg) {
        Activity context = warImpl.getInstance().getContext();
        // Visitors go through the guest-count check; every other user is treated as a game guest.
        if (pUserMsg.isVisitor()) {
            showTipsOrLoginAuto(context);
        } else {//自动登录是游戏游客，就显示提示框
            isGameGuestLogin = true;
            showGuestBoundDialog(context);
        }
    }

    /**
     * 校验游客是否可以登录成功
     * 先调用设备登录，成功失败在变换状态
     */
    public void loginGuest() {
        final Activity context = warImpl.getInstance().getContext();
        IntentUtils.getInstance().loginFastDeviceInternal(new OurUseCallback.LoginCallback() {
            @Override
            public void onLoginResult(int state, UserMsg msg) {
                DialogTools.dissmissLoading(context);
                // State 0 saves the device id and continues the auto-login branch. State 2 only
                // asks the user to retry and leaves the auto-login setting unchanged. Any other
                // state forces auto-login off before restarting the normal login.
                if (state == 0) {
                    String sdk_device_id = msg.thirdUid;
                    warFileTools.saveString(context, StringConfigs.EG_SDK_DEVICEID, sdk_device_id);
                    warFileTools.updateFileByKey(StringConfigs.EG_SDK_DEVICEID, sdk_device_id);
                    fastDevicesLoginByAuto(msg);
                } else if (state == 2) {
                    DialogTools.showToast(context, ResUtils.getString(context, "login_failure_please_try_again_mu"));
                } else {
                    LoginTools.getInstance().setAutoLogin(false);//强制不自动登录
                    warImpl.getInstance().login();
                    DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, state));
                }
            }
        });


    }

    /**
     * 解绑游戏账号
     */
    public void removeBindAcc(final Activity context,int thirdType ) {
        DialogTools.showLoading(context);
        IntentUtils.getInstance().doRemoveThirdBind(""+thirdType,
                new IntentUtils.EGNetCallBack() {
                    @Override
                    public void onResult(int state, IntentUtils.NetworkResult result) {
                        DialogTools.dissmissLoading(context);
                        // State 0 confirms the unbind; state 2029 also resets the game-guest flag
                        // and shows its own tip; any other state shows the message mapped from
                        // that code.
                        if (state == 0) {
                            DialogTools.showToast(context, ResUtils.getString(context,"remove_bind_third_success_mu"));
                        }else if(state == 2029){
                            isGameGuestLogin = false;
                            DialogTools.showToast(context, ResUtils.getString(context,"remove_bind_dialog_tips_when_remove_mu"));
                        } else {
                            DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, state));
                        }
                    }
                });
    }
}
