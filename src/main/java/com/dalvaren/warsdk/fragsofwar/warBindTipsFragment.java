/*
 * Shows a guest-account bind prompt with two buttons: one continues the guest login, the other
 * opens the account-binding dialog. onCreateView inflates the layout and looks up both buttons.
 * onActivityCreated later attaches their click handlers, so the buttons exist before any listener
 * is set. Auto-login is switched off through the LoginTools singleton as soon as the listeners are
 * set up.
 */
package com.dalvaren.warsdk.fragsofwar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.ResUtils;

public class warBindTipsFragment extends BaseFragment {

    private static String TAG = warBindTipsFragment.class.getSimpleName();

    private Activity activity;
    private View mView;

    private Button guestLoginButton;
    private Button relateButton;

    private void initViews(){
        guestLoginButton = (Button)getView("btn_band_guest_tips_content_mu");
        relateButton = (Button)getView("eg_new_login_bind_tip_relate_btn");
    }

    private View getView(String idName){
        // Resolves the id by its resource name at run time, so it needs both mView and activity
        // set; onCreateView sets them before calling initViews.
        return mView.findViewById(ResUtils.getViewId(activity, idName));
    }

    private void initListener(){
        LoginTools.getInstance().setAutoLogin(false);
        guestLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasicUtil.log(TAG,TAG+"-----click guest login again...");
                UserMsg userMsg = LoginTools.getInstance().getUserInfo();
                // Reuses the user info LoginTools already holds and passes it, with code 0, to the
                // base fragment's fast-login notification.
                notifyFastLoginByFragment(0, userMsg);
            }
        });

        relateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasicUtil.log(TAG,TAG+"-----click relate...");
                // Clears the game-bind flag before opening the "BindAll" dialog fragment.
                LoginTools.getInstance().isGameBind = false;
                AllFragForWar.getInstance().createFragmentForDialog("BindAll");

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(ResUtils.getLayoutId(context, "lianshulayout_login_guest_bind_dialog"), null);
        this.mView = layoutView;
        activity = getActivity();
        initViews();
        return layoutView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        initListener();
        super.onActivityCreated(savedInstanceState);
    }

}
