/*
 * Hosts the SDK's dialog-style screens in one activity, showing a single BaseFragment at a time in
 * a frame and keeping a back stack of fragments. The launching intent's Action extra, or a later
 * createFragmentForDialog call, is mapped to a numeric screen id; switchDialog builds the fragment
 * through FragmentCreatroUtils, records it on the stack as the stack mode asks, and
 * updateAllFragment commits the swap. The running instance is kept in a static field for
 * getInstance, and Fb and Gp are given this activity while it lives and the SDK context again on
 * destroy.
 */
package com.dalvaren.warsdk.activityswar;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dalvaren.warsdk.fragsofwar.BaseFragment;
import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.thirdutils.facebook.Fb;
import com.dalvaren.warsdk.thirdutils.google.Gp;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.FragmentCreatroUtils;
import com.dalvaren.warutils.ResUtils;

import java.util.Stack;

public class AllFragForWar extends FragmentActivity {
	
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points at this activity, so
	 * getInstance returns null when no instance is alive.
	 */
	private static AllFragForWar mInstance;
	protected static final String TAG = AllFragForWar.class.getSimpleName();
	
	private FragmentManager fragmentManager;
	
	/**
	 * Null before onCreate and after onDestroy; goBack, switchDialog and the clearing overload
	 * assume it exists.
	 */
	private Stack<BaseFragment> stack = null;//页面返回栈
	private BaseFragment mLastFrag;//当前页面
	
	public static AllFragForWar getInstance() {
		
		return mInstance;
	}
	
	private void parseIntent(Intent intent) {
		
		createFragmentForDialog(intent.getStringExtra("Action"));
	}

	/**
	 * Keeps at least one entry: with stack [A, B] it pops B and shows A, leaving [A]; with one or
	 * no entries it does nothing.
	 */
	public void goBack(){
		if(stack.size()>=2){
			//先清除最后一组
			stack.pop();
			
			updateAllFragment(stack.peek());
			
		}
	}
	/**
	 * Stack mode 0 shows the screen without recording it, 1 pushes the new fragment, and 2 or more
	 * first pushes the fragment currently shown so goBack can return to it.
	 */
	public void switchDialog(int screenId, int stackMode){
		BaseFragment fragment = FragmentCreatroUtils.createNewFragment(screenId);

		if(stackMode>1)
		{
			stack.add(mLastFrag);
		}
		
		if(stackMode>0){
			stack.add(fragment);
		}
		
		updateAllFragment(fragment);
	}
	public void createFragmentForDialog(String type) {
		
		BasicUtil.log(TAG, TAG + "--------->" + type);
		
		// A missing action falls back to the Login screen; unknown action names fall to the
		// default case and leave the current screen as it is.
		if (type == null) {
			createFragmentForDialog("Login");
			return;
		}
		
		switch (type) {
		
			case "Loginentry":
				switchDialog(101, 0);
				break;
			case "Login":
				switchDialog(102, 0);
				break;

			case "GooglePay":
				switchDialog(2101, 0);
				break;

			case "BandingSuccess":
				switchDialog(2103, 0);
				break;
			case "BindAccount":
				switchDialog(2106, 1);
				break;
			case "BindEmail":
				switchDialog(2107, 0);
				break;
			case "BindTips":
				switchDialog(1104, 1);
				break;
			case "BindAll":
				switchDialog(1105, 2);
				break;
			
			case "paythirdone":
				switchDialog(2108, 2);
				break;
				
			case "paythirdAll":
				switchDialog(2109, 2);
				break;
			default:
				break;
		}
	}
	
	private void updateAllFragment(BaseFragment fragment) {
		
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		// The previous fragment is removed in the same transaction, so a null argument simply
		// empties the frame.
		if (mLastFrag != null) {
			transaction.remove(mLastFrag);
		}

		mLastFrag = fragment;

		if (mLastFrag != null) {
			transaction.replace(ResUtils.getViewId(mInstance, "eg_new_account_login_frame"), mLastFrag);
		}
		
		// Allowing state loss lets the swap go through even after the activity has saved its
		// state, at the cost of this change not surviving a restore.
		transaction.commitAllowingStateLoss();
	}
	
	private void changeDialogSize() {
		
		LinearLayout dialog = (LinearLayout) findViewById(ResUtils.getViewId(mInstance, "linear_account_login_all"));

		FrameLayout.LayoutParams para = (android.widget.FrameLayout.LayoutParams) dialog.getLayoutParams();
		
		float density = getDensity();
		
		// Converts 320 dp to pixels with rounding: at density 2.0 this is 640.5, truncated to 640.
		int dialogSize = (int) (320 * density + 0.5f);
		para.height = dialogSize;

		if (isPortrait()) {
			para.width = dialogSize;
		} else {
			para.width = dialogSize;
		}
		
		dialog.setLayoutParams(para);
	}
	
	private boolean isPortrait() {
		
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	private float getDensity() {
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		
		return outMetrics.density;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Touching outside the dialog-like window does not finish the activity.
		setFinishOnTouchOutside(false);
		
		setContentView(ResUtils.getLayoutId(this, "layout_fragment_all_fragments"));
		
		mInstance = this;
		
		//增加页面到管理器
		BaseMgr.getInstance().addActivity(mInstance);
		
		//初始化页面管理栈
		stack = new Stack<BaseFragment>();
		
		//初始化
		fragmentManager = getSupportFragmentManager();
		
		changeDialogSize();
		
		BasicUtil.log(TAG, TAG + "------fb and google init ");
		// 设置 Facebook 调用者
		Fb.getInstance().setActivity(this);
		
		// 初始化google调用者
		Gp.getInstance().setActivity(this);
		
		// 初始化 google Sdk
		Gp.getInstance().init(mInstance);
		
		// Only a fresh start reads the Action extra, so a recreated activity does not add a screen
		// on top of what the framework restores.
		if (savedInstanceState == null) {
			
			parseIntent(getIntent());
		}
	}
	
	@Override
	public void onBackPressed() {
		// The default handling finishes the activity, and the cancel is then reported to warImpl.
		super.onBackPressed();

		//用户取消
		warImpl.getInstance().setUserCancelCallback();
	}
	
	@Override
	public void onDestroy() {
		
		if (stack != null) {
			
			stack = null;
		}
		// Unregisters from BaseMgr before dropping the static reference, mirroring the
		// registration order in onCreate.
		BaseMgr.getInstance().removeActivity(this);
		if (mInstance == this) {
			mInstance = null;
		}
		
		// 还原activity
		Fb.getInstance().setActivity(warImpl.getInstance().getContext());
		
		Gp.getInstance().setActivity(warImpl.getInstance().getContext());
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Gp.getInstance().onStart();
	}
	
	@Override
	protected void onStop() {
		Gp.getInstance().onStop();
		super.onStop();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);  
		// Each result is forwarded to both Fb and Gp, which sort out for themselves which request
		// codes concern them.
		Fb.getInstance().onActivityResult(requestCode,resultCode,data);
		Gp.getInstance().onActivityResult(requestCode,resultCode,data);
	}

	public void createFragmentForDialog(String type, boolean isClear) {
		// Clearing empties the back stack so goBack cannot return to screens shown before this
		// one.
		if (isClear) {
			stack.clear();
		}
		createFragmentForDialog(type);
	}
}
