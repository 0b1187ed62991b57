/*
 * Binds the current session to a new account and password typed into a form. A bind request is
 * sent only after the entry passes checkRegisterPwd and the terms toggle is not set to "no". The
 * password is sent as an MD5 hash. When the bind succeeds, the fragment logs in with the same
 * credentials, shows success, passes the user data to the BaseFragment helpers and BaseMgr, and
 * closes the host. Closing the form either reports bind result 1 and finishes, or goes back to the
 * "BindAll" fragment, depending on LoginTools.isGameBindEG.
 */
package com.dalvaren.warsdk.fragsofwar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.callbacks.OurUseCallback;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StateCodeUtil;

public class warBindAccountFragment extends BaseFragment {

    private static String TAG = warBindAccountFragment.class.getSimpleName();

    private View view;

    private Activity mActivity;
    private Button bandingBtn;
    private Button serviceBtn;
    private ImageView selectIb;
    private EditText pwdEt;

    private EditText accountEt;

    private ImageView closeBtn;


    private View findViewByResName(String resName) {
        return view.findViewById(ResUtils.getViewId(mActivity, resName));
    }

    /**
     * These are filled from the inputs on each bind tap, and bindCallback reads them later. The
     * login that follows the bind therefore uses whatever the latest tap captured.
     */
    private String pwd;
    private String account;


    private void initListeners() {

        BasicUtil.log(TAG, "initListeners...");
        bandingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd = pwdEt.getText().toString();
                account = accountEt.getText().toString();
                // checkRegisterPwd returns a message when the input is rejected. A null result
                // means the account and password are acceptable.
                String checkRegisterPwd = BasicUtil.checkRegisterPwd(context, account, pwd);
                if (null != checkRegisterPwd) {
                    DialogTools.showToast(context, checkRegisterPwd);
                    return;
                }
                // Only the tag "no" blocks binding. Any other tag value, including one never set
                // by the toggle, lets the request go ahead.
                if ("no".equals((String) selectIb.getTag())) {
                    DialogTools.showToast(context, ResUtils.getString(context, "guge_user_reg_not_checked_hint"));
                    return;
                }
                // The loading dialog stays up until bindCallback or the login callback dismisses
                // it, on success or failure.
                DialogTools.showLoading(context);
                IntentUtils.getInstance().doBindingRegister(account, BasicUtil.md5(pwd), bindCallback);
            }
        });

        // Both drawables are loaded once here and captured by the toggle listener, so they are not
        // reloaded on each tap.
        final Drawable selected = ResUtils.getDrawable(context, "mu_fuwu_selected_gb");
        final Drawable unSelected = ResUtils.getDrawable(context, "mu_fuwu_unselected_gb");
        selectIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag "yes" flips to "no". Any other value, null included, becomes "yes" with
                // the selected drawable.
                if ("yes".equals((String) selectIb.getTag())) {
                    selectIb.setTag("no");
                    selectIb.setBackground(unSelected);
                } else {
                    selectIb.setTag("yes");
                    selectIb.setBackground(selected);
                }

            }
        });

        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isGameBindEG set, closing counts as finishing the bind: it reports code 1
                // with no user and ends the activity. Otherwise the dialog returns to the
                // "BindAll" fragment.
                if (LoginTools.getInstance().isGameBindEG) {
                    BaseMgr.getInstance().notifyBindFinalResult(1, null);
                    mActivity.finish();
                } else {
                    AllFragForWar.getInstance().createFragmentForDialog("BindAll");
                }

            }
        });
    }

    /**
     * Code 0 from the bind request leads to a login with the same account and hashed password. Any
     * other code dismisses the loading dialog and shows the message that StateCodeUtil maps to
     * that code.
     */
    private IntentUtils.EGNetCallBack bindCallback = new IntentUtils.EGNetCallBack() {

        @Override
        public void onResult(int code, IntentUtils.NetworkResult result) {
            if (code == 0) {
                IntentUtils.getInstance().doLogin(account, BasicUtil.md5(pwd), new OurUseCallback.LoginCallback() {
                    @Override
                    public void onLoginResult(int code, final UserMsg userMsg) {
                        DialogTools.dissmissLoading(context);
                        // A failed login after a successful bind leaves the host open, showing
                        // only the error toast.
                        if (code != 0) {
                            DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, code));
                            return;
                        }
                        DialogTools.showToast(context, ResUtils.getString(context, "guge_band_successs_header"));
                        // code is 0 at this point, so regAccDone and notifyBindFinalResult both
                        // receive 0 together with the logged-in userMsg.
                        newBindInfoByVistorBound("0", userMsg);
                        regAccDone(account, pwd, code, userMsg);
                        BaseMgr.getInstance().notifyBindFinalResult(code, userMsg);
                        context.finish();
                    }
                });
            } else {
                DialogTools.dissmissLoading(context);
                DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, code));
                return;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mActivity = getActivity();
        view = View.inflate(context, ResUtils.getLayoutId(context, "layout_fragment_band"), null);
        bandingBtn = (Button) findViewByResName("btn_reg_or_banding_btn_go_band_mu");
        serviceBtn = (Button) findViewByResName("btn_pay_reg_banding_service");
        selectIb = (ImageView) findViewByResName("btn_reg_or_mu_banding_btn_go_banding_select");
        pwdEt = (EditText) findViewByResName("edit_reg_banding_input_pwd_et_edit");
        accountEt = (EditText) findViewByResName("edit_band_user_banding_reg_mu");
        closeBtn = (ImageView) findViewByResName("btn_close_btn_band_mu");
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // No data is loaded here. The fragment only wires its listeners, and the form starts out
        // empty.
        initListeners();
    }


}
