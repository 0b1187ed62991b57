/*
 * Base screen for SDK web pages that inflates a layout with a header, back and close buttons, a
 * WebView and a progress bar, looks each view up by resource name, and passes the WebView to
 * BaseMgr for configuration. Subclasses use the fields filled in onCreate and the URLs built by
 * centerUrl or h5WebUrl.
 */
package com.dalvaren.warsdk.activityswar;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.HTTPTools;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.ConfigUrls;
import com.dalvaren.warutils.ResUtils;

import java.util.HashMap;
import java.util.TimeZone;

public class BaseWebActivity extends BaseActivity {
	
	protected ImageButton backButton;
	protected ImageButton closeButton;
	protected TextView titleView;
	protected RelativeLayout headerLayout;
	protected WebView webView;
	protected ProgressBar progressBar;
	
	protected BaseWebActivity mInstance;
	
	private void initViews() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(ResUtils.getLayoutId(this, "layout_web_personcenter"));
		
		// Must be assigned before the lookups below, since getViewByName resolves views through
		// this field.
		mInstance = this;
		
		backButton = (ImageButton) getViewByName("imgbtn_personal_center_header_back_mu");
		headerLayout = (RelativeLayout) getViewByName("rela_personal_center_header_mu");
		titleView = (TextView) getViewByName("tv_personal_centertitle_mu");
		closeButton = (ImageButton) getViewByName("img_personal_centerclose_img_mu");
		
		webView = (WebView) getViewByName("webview_personal_center_mu");
		progressBar = (ProgressBar) getViewByName("progressbar_personal_center_mu");
		
		initListener();
		//-----------支付或者用户中心------------
		BaseMgr.getInstance().webViewSettings(webView, mInstance);
	}

	private View getViewByName(String name) {
		
		return mInstance.findViewById(ResUtils.getViewId(mInstance, name));
	}

	private void initListener() {
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Back first steps through the WebView history and finishes the activity only when
				// there is no earlier page.
				if (webView.canGoBack()) {
					
					webView.goBack();
				} else {
					
					finish();
				}
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (mInstance != null) {
					
					mInstance.finish();
				}
			}
		});
	}

	protected String centerUrl() {
		// Both URLs start from the parameters BasicUtil.getWebUrl returns; this one also adds the
		// device's short time-zone name, such as "PST" or "GMT+08:00", under displayName.
		HashMap<String, String> paramMap = BasicUtil.getWebUrl("yes", mInstance);
		
		paramMap.put("displayName", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
		return HTTPTools.pingGetUrl(ConfigUrls.CENTER_HOST_USER_CENTER_URL, paramMap);
	}

	protected String h5WebUrl() {

		HashMap<String, String> paramMap = BasicUtil.getWebUrl("no", mInstance);
		
		return HTTPTools.pingGetUrl(ConfigUrls.CENTER_HOST_H5_PAY_URL, paramMap);
	}
}
