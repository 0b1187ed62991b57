/*
 * Shows which accounts are bound to the current user and lets the user bind or unbind Facebook and
 * Google accounts. onCreateView inflates the layout, finds each view by resource name and calls
 * initText, which fills every row with "not bound" text and, for a non-visitor, fetches bind info
 * from the server to update the rows; onActivityCreated then wires the buttons. A successful
 * third-party bind saves a bind time and either fast-registers a visitor with the new account or
 * refreshes the rows. An unbind request is sent only when more than an hour has passed since that
 * saved time. The bind buttons set the bindType field, and thirdBindCallback reads it to know
 * which provider just finished.
 */
package com.dalvaren.warsdk.fragsofwar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalvaren.warsdk.activityswar.AllFragForWar;
import com.dalvaren.warsdk.callbacks.OurUseCallback;
import com.dalvaren.warsdk.entrys.BindInfo;
import com.dalvaren.warsdk.entrys.UserMsg;
import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.LoginBindMgr;
import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warsdk.thirdutils.facebook.Fb;
import com.dalvaren.warsdk.thirdutils.google.Gp;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DateTools;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.warPerfenceutils;

import java.util.Map;

public class BindAllFragment extends BaseFragment {
	
	private static String TAG = BindAllFragment.class.getSimpleName();

	private View  mView;
	private Activity mActivity;
	
	private TextView mEGAccTv;
	private TextView mFBAccTv;
	private TextView mGPAccTv;
	
	private Button mEGBindBtn;
	private Button mFBBindBtn;
	private Button mGPBindBtn;
	private Button mFBRmBindBtn;
	private Button mGPRmBindBtn;
	
	private ImageButton mBackBtn;
	

	/**
	 * Label templates: each holds a "+++" placeholder that is replaced with either "not bound"
	 * text, the bound account, or "bound" text.
	 */
	private String bindAllEgTv;
	private String bindAllFbTv;
	private String bindAllGpTv;
	// 2: Facebook, 4: Google
	private int bindType=LoginTools.FB_LOGIN_TYPE;
	
	/**
	 * The templates must be loaded before initTextVisitor runs, because it calls replace on them.
	 * The not-bound defaults are always shown first; if there is no current user, they stay.
	 */
	private void initText() {
		bindAllEgTv = ResUtils.getString(context,"login_bind_all_eg_tv_mu");
		bindAllFbTv = ResUtils.getString(context, "login_bind_all_facebook_tv_lianshu");
		bindAllGpTv = ResUtils.getString(context, "guge_google_login_bind_all_gp_tv");
		
		//visitor
		initTextVisitor();
		
		//not visitor 
		UserMsg currentUser=LoginTools.getInstance().getUserInfo();
		
		if(currentUser!=null&&!currentUser.isVisitor()){
			initTextNoVisit();
		}
	}
	
	
	private void initTextNoVisit(){
			// Every server result dismisses this loading dialog before it branches.
			DialogTools.showLoading(context);
			IntentUtils.getInstance().doGetBindInfo(new OurUseCallback.BindInfoCallback() {
			
			@Override
			public void onBindInfoResult(int stateCode, BindInfo bindInfo) {
				BasicUtil.log(TAG, "bind info ..." + stateCode);
				DialogTools.dissmissLoading(context);
				if(stateCode == 0){
					// The map keys are login types as strings ("0", "2", "4"), and each key names
					// a bound account.
					Map<String, String> bindInfoMap = bindInfo.getMaps();
					
					BaseMgr.getInstance().notifyBindFinalResult(0, LoginTools.getInstance().getUserInfo());
					refreshView(bindInfoMap,bindAllEgTv,bindAllFbTv,bindAllGpTv);
				}else{
					DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
				}
			}
		});
	}
	
	
	private void initTextVisitor(){
		mEGAccTv.setText(bindAllEgTv.replace("+++", ResUtils.getString(context,"bind_all_not_bind_mu")));
		mFBAccTv.setText(bindAllFbTv.replace("+++", ResUtils.getString(context,"bind_all_not_bind_mu")));
		mGPAccTv.setText(bindAllGpTv.replace("+++", ResUtils.getString(context,"bind_all_not_bind_mu")));
		
		mFBRmBindBtn.setVisibility(View.GONE);
		mGPRmBindBtn.setVisibility(View.GONE);
		
		mEGBindBtn.setVisibility(View.VISIBLE);
		mFBBindBtn.setVisibility(View.VISIBLE);
		mGPBindBtn.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Builds the rows on the UI thread, since the text and visibility changes may come from a
	 * network callback. Resetting to defaults first clears rows that are no longer bound; for
	 * example, after Facebook is unbound, the map has no "2", so the Facebook row goes back to
	 * not-bound.
	 */
	private void refreshView(final Map<String, String> bindInfoMap,final String bindAllEgTv,final String bindAllFbTv,final String bindAllGpTv) {
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initTextVisitor();
				initTextByBindType(bindInfoMap,bindAllEgTv,bindAllFbTv,bindAllGpTv);
			}
		});
		
		
	}
	
	private void initTextByBindType(Map<String, String> bindInfoMap,
			String bindAllEgTv, String bindAllFbTv, String bindAllGpTv) {
		// Key "0" shows the account value itself, while "2" and "4" show generic bound text. Any
		// other key calls initTextVisitor, which resets every row, including rows set earlier in
		// this loop.
		for(String loginType:bindInfoMap.keySet()){
			
			if(loginType.equals("0")){
				mEGBindBtn.setVisibility(View.GONE);
				String egAcc = bindInfoMap.get("0");
				mEGAccTv.setText(bindAllEgTv.replace("+++", egAcc));
			}else if(loginType.equals("2")){
				
				showBindByType(mFBBindBtn, mFBRmBindBtn, mFBAccTv,bindAllFbTv);
				
			}else if(loginType.equals("4")){

				showBindByType(mGPBindBtn, mGPRmBindBtn, mGPAccTv,bindAllGpTv);
				
			}else{
				initTextVisitor();
			}
		}
	}
	
	/**
	 * Swaps the provider's bind button for its remove button and marks the label as bound.
	 */
	private void showBindByType(Button bindBtn,Button rmBindBtn,TextView showTv,String showString){
		bindBtn.setVisibility(View.GONE);
		rmBindBtn.setVisibility(View.VISIBLE);
		showTv.setText(showString.replace("+++", ResUtils.getString(context,"now_you_is_banded_mu")));
	}
	

	/**
	 * 初始化所有监听相关
	 */
	private void initListener() {
		BasicUtil.log(TAG, TAG + "--------->initListeners");
		// Auto-login stays off while this screen is open. It is turned back on after a successful
		// unbind, a bind by a registered user, or a fast login.
		LoginTools.getInstance().setAutoLogin(false);
		mEGBindBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BasicUtil.log(TAG, "call banding eg acc...");
				LoginTools.getInstance().isGameBindEG = false;
				AllFragForWar.getInstance().createFragmentForDialog("BindAccount");
			}
		});
		
		mFBBindBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BasicUtil.log(TAG, "call banding Facebook acc...");
				// Set before the bind starts, so that thirdBindCallback saves the bind time and
				// handles revocation for this provider.
				bindType=LoginTools.FB_LOGIN_TYPE;
				IntentUtils.getInstance().doBindFb(thirdBindCallback);

			}
		});
		
		mGPBindBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BasicUtil.log(TAG, "call banding google acc...");
				bindType = LoginTools.GP_LOGIN_TYPE;
				IntentUtils.getInstance().doBindGp(thirdBindCallback);
			}
		});
		

		mFBRmBindBtn.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				BasicUtil.log(TAG, "call remove banding Facebook acc...");
				doRemoveBindOrTips(LoginTools.FB_LOGIN_TYPE);
			}
		});
		
		
		mGPRmBindBtn.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				BasicUtil.log(TAG, "call remove banding google acc...");
				doRemoveBindOrTips(LoginTools.GP_LOGIN_TYPE);
				
			}
		});
		
		

		mBackBtn.setOnClickListener(new android.view.View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Leaves the activity when isGameBind is set; otherwise it opens the BindTips
				// dialog fragment instead.
				if(LoginTools.getInstance().isGameBind){
					mActivity.finish();
				}else{
					AllFragForWar.getInstance().createFragmentForDialog("BindTips");
				}
			}
		});
		
	}

	private void doRemoveBindOrTips(int loginType) {
		
		// Example: with a saved time of 1000 and a current time of 4000, the difference is 3000,
		// which is not over 3600, so the tip toast appears. At 4601 the difference is 3601, and
		// the unbind goes ahead.
		long curTime = DateTools.getCurrentUnixTimestamp();
		long lastTime = warPerfenceutils.getBindTime(context, loginType);
		if(curTime - lastTime > 60*60){//3600s = 60分钟
			removeBindAcc(loginType);
		}else{//绑定后未满60分钟
			DialogTools.showToast(context, ResUtils.getString(context, "please_unbind_time_no_bind_tips_mu"));
		}
	}
	/**
	 * 绑定第三方账号后的回调
	 */
	private IntentUtils.EGNetCallBack thirdBindCallback = new IntentUtils.EGNetCallBack() {
		@Override
		public void onResult(int stateCode, IntentUtils.NetworkResult result) {

			DialogTools.dissmissLoading(context);

			// On success, the bind time is stored for bindType, then the user is logged in or the
			// rows are refreshed.
			if(stateCode == 0){
				//保存绑定时间
				warPerfenceutils.saveBindTimes(context, bindType);
				
				//自动登录
				doLoginByVisitor();
				
			}else{
				DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, stateCode));
				// A failed Google bind also revokes Google access.
				if (bindType == LoginTools.GP_LOGIN_TYPE) {
					Gp.getInstance().revokeAccess();
				}
					
			}
		}
	};
	/**解除所绑定的第三方账号
	 * @param thirdType
	 */
	private void removeBindAcc(final int thirdType) {
		// 显示加载框
		DialogTools.showLoading(context);

		// The login type is sent as its decimal string.
		IntentUtils.getInstance().doRemoveThirdBind(thirdType + "", new IntentUtils.EGNetCallBack() {

			@Override
			public void onResult(int stateCode, IntentUtils.NetworkResult result) {

				DialogTools.dissmissLoading(context);

				if (stateCode == 0) {
					
					// Fetches bind info again so the rows drop the removed account.
					initTextNoVisit();
					
					DialogTools.showToast(context,ResUtils.getString(context, "remove_bind_third_success_mu"));
					
					LoginTools.getInstance().setAutoLogin(true);
					
					// If the unbound provider was the last login type, it is cleared to
					// NO_LOGIN_TYPE.
					if(LoginTools.getInstance().getLastLoginType() == thirdType)
						LoginTools.getInstance().setLastLoginType(LoginTools.NO_LOGIN_TYPE);
					
					//gp，登出
					if(thirdType == LoginTools.GP_LOGIN_TYPE)
						Gp.getInstance().revokeAccess();
					
					
				} else if (stateCode == 2029){
					// State code 2029 is handled apart from the others: it clears isGameGuestLogin
					// and shows the guest-bound dialog instead of a toast.
					LoginBindMgr.getInstance().isGameGuestLogin = false;
					DialogTools.showTipsGuestBound(context,ResUtils.getString(context,"remove_bind_dialog_tips_when_remove_mu"));
					
				} else{
					DialogTools.showToast(context,StateCodeUtil.getStringByCode(context, stateCode));
				}
			}
		});

	}
	
	
	/**
	 * Registers with the Google user id and name under type "4", the same key Google uses in the
	 * bind map.
	 */
	private void loginGpByBind() {
		String uid =  Gp.GpUserInfo.UserId;
		String name = Gp.GpUserInfo.Name;
		DialogTools.showLoading(context);
		IntentUtils.getInstance().doFastRegister(uid, "4", name,false, mBindFastLoginCallback);
	}
	
	/**
	 * Shared by both fast-register paths. On success, it parses thirdAccountType with
	 * Integer.valueOf, which throws on non-numeric text. It then refreshes the rows, notifies the
	 * login result and finishes the host activity.
	 */
	private OurUseCallback.LoginCallback mBindFastLoginCallback = new OurUseCallback.LoginCallback() {
		
		@Override
		public void onLoginResult(int stateCode, UserMsg userMsg) {
			DialogTools.dissmissLoading(context);
			if(stateCode == 0){
				
				LoginTools.getInstance().setAutoLogin(true);
				LoginTools.getInstance().setLastLoginType(Integer.valueOf(userMsg.thirdAccountType));
				
				//gp，登出
				if(userMsg.thirdAccountType.equals("4"))
					Gp.getInstance().revokeAccess();
				
				//更新绑定信息
				initTextNoVisit();
				
				newBindInfoByVistorBound(userMsg.thirdAccountType, userMsg);
				
				//登陆成功
				LoginTools.getInstance().notifyLoginDone(stateCode, userMsg);
				
				//直接finish
				context.finish();

			}else{
				
				//最终登录失败
				LoginTools.getInstance().setAutoLogin(false);
				// Checks getActivity for null, since the fragment may be detached by the time the
				// result arrives.
				if(getActivity()!=null)
					DialogTools.showToast(context, StateCodeUtil.getStringByCode(getActivity(),stateCode));// 自动注册失败

			}
		}
	};
	
	/**
	 * Same as loginGpByBind, but with the Facebook token and name under type "2".
	 */
	private void loginFbByBind() {
		String uid =  Fb.FbUserInfo.getBtoken();
		String name = Fb.FbUserInfo.Name;
		DialogTools.showLoading(context);
		IntentUtils.getInstance().doFastRegister(uid, "2", name,false, mBindFastLoginCallback);
	}
	
	/**
	 * A visitor is switched to the newly bound account through fast registration, while a
	 * registered user just gets a toast and refreshed rows. With no current user, the toast text
	 * for code -1 is shown.
	 */
	private void doLoginByVisitor() {
		
		final UserMsg currentUser = LoginTools.getInstance().getUserInfo();
		
		if(currentUser!=null){
			if(currentUser.isVisitor()){
				if (bindType == LoginTools.GP_LOGIN_TYPE) {
					loginGpByBind();
				} else {
					loginFbByBind();
				}
				
			}else{
				LoginTools.getInstance().setAutoLogin(true);
				
				DialogTools.showToast(context, ResUtils.getString(context, "guge_band_successs_header"));
				//更新绑定信息
				initTextNoVisit();
				if (bindType == LoginTools.GP_LOGIN_TYPE) {
					//gp，登出
					Gp.getInstance().revokeAccess();
				}
			}
		}else{
			DialogTools.showToast(context, StateCodeUtil.getStringByCode(context, -1));
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout params are not applied against a
		// container.
		mView = inflater.inflate(ResUtils.getLayoutId(context, "layout_loginfgragment_bind_all"), null);
		// mActivity must be set before the getView calls below, because getView resolves id names
		// through it.
		mActivity=getActivity();
		
		mEGAccTv = (TextView) getView("eg_new_bind_all_eg_tv");
		mFBAccTv = (TextView) getView("tv_bind_all_fb_tv_mu");
		mGPAccTv = (TextView) getView("tv_bind_all_google_tv_guge");
		
		mEGBindBtn = (Button) getView("btn_bind_user_account_bind_mu");
		mFBBindBtn = (Button) getView("btn_bind_all_fb_bind_mu");
		mGPBindBtn = (Button) getView("btn_bind_all_google_bind_guge");
		

		mBackBtn = (ImageButton) getView("imgbtn_band_all_back_btn_mu");
		
		mFBRmBindBtn = (Button) getView("btn__bind_all_fb_remove_bind_btn_lianshu");
		mGPRmBindBtn = (Button) getView("eg_new_bind_all_gp_remove_bind_btn");
		
		initText();
		return mView;
	}
	
	/**
	 * Looks up a view by its resource name. It returns null if the name resolves to no view in
	 * mView.
	 */
	private View getView(String id){
		return mView.findViewById(ResUtils.getViewId(mActivity, id));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Listeners are attached here, after onCreateView has assigned every button field.
		initListener();
		super.onActivityCreated(savedInstanceState);
	}

}
