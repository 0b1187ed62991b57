/*
 * Shows the user center web page in the WebView that BaseWebActivity provides, but only when
 * LoginTools holds a user message; otherwise the activity closes at once. CenterWebClient follows
 * page loads. It shows the progress bar and toggles the header when a load starts. When a load
 * finishes it hides the bar and stores whether the path is an index page in the static isIndexPage
 * flag. The back key reads that flag to decide between going back in the WebView and closing. File
 * chooser results come back through onActivityResult and go to whichever of the two pending upload
 * callbacks matches the request code.
 */
package com.dalvaren.warsdk.activityswar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.LoginTools;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.OurWebClient;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StringConfigs;
import com.dalvaren.warutils.infiniteWebChromeClient;

import java.net.MalformedURLException;
import java.net.URL;

public class UserActivity extends BaseWebActivity {

	private static final String TAG = UserActivity.class.getSimpleName();
	/**
	 * Static, so the flag is shared by every instance; it starts true, so back closes the activity
	 * until a page has finished loading.
	 */
	private static Boolean isIndexPage = true;
	/**
	 * Pending single-URI upload callback, answered for FILECHOOSER_RESULTCODE.
	 */
	public ValueCallback<Uri> mUploadMessage;
	public static final int REQUEST_SELECT_FILE = 100;
	public final static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Pending multi-URI upload callback, answered for REQUEST_SELECT_FILE.
	 */
	public ValueCallback<Uri[]> uploadMessage;
	private UserActivity mInstance;
	private String[] indexarray = StringConfigs.indexarray;


	private void markCenterOtherPage(){
		isIndexPage = false;
		BasicUtil.log(TAG, "isCenterOtherPage");
	}
	private void markCenterIndex(){
		isIndexPage = true;
		BasicUtil.log(TAG, "isCenterIndex");
	}

	// True when the URL path is one of the user center's index pages
	private boolean isIndexUrl(String url){
		String[] arr = indexarray;
		try {
			URL mURL = new URL(url);
			String path=mURL.getPath();
			for (String temp: arr){
				if(temp.equals(path)){
					return true;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return false;
	}

	private class CenterWebClient extends OurWebClient {
		private ProgressBar mProgressBar = null;

		private CenterWebClient(ProgressBar progressBar, Activity act) {
			super(act);
			this.mProgressBar = progressBar;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (this.mProgressBar.getVisibility() != View.GONE) {
				this.mProgressBar.setVisibility(View.GONE);
			}
			BasicUtil.log(TAG, "url = " + url);

			if(isIndexUrl(url)){
				markCenterIndex();
			}else {
				markCenterOtherPage();
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown at every load start and hidden again in onPageFinished.
			this.mProgressBar.setVisibility(View.VISIBLE);
			BasicUtil.log(TAG, "center url==" + url);
			// The header is hidden on any URL that contains the substring derived from the main
			// center URL.
			if (url.contains(BasicUtil.getsubString(StringConfigs.EG_HOST_CENTER_MAIN_URL))) {
				headerLayout.setVisibility(View.GONE);
			} else {
				headerLayout.setVisibility(View.VISIBLE);
			}
		}


	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isIndexPage){
				webView.goBack();
				return true;
			} else if(isIndexPage){
				mInstance.finish();
				return true;
			}
		}

		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}


	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void webViewGoBack() {
		webView.goBack();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void webViewReload(){
		webView.reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Below API 21 nothing is delivered, and any pending callback is left untouched.
		if (Build.VERSION.SDK_INT >= 21) {
			Uri[] results = null;
			if (requestCode == REQUEST_SELECT_FILE) {
				if (uploadMessage == null)
					return;
				results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
				uploadMessage.onReceiveValue(results);
				// Cleared after delivery so the next chooser request starts without a callback
				// already set.
				uploadMessage = null;
			} else if(requestCode == FILECHOOSER_RESULTCODE){
				if (null == mUploadMessage) return;
				// A cancelled chooser or a missing intent delivers null rather than skipping the
				// callback.
				Uri result = intent == null || resultCode != RESULT_OK ? null: intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}else {
				// An unrecognised request code shows a failure toast.
				DialogTools.showToast(mInstance,
						ResUtils.getString(mInstance, "upload_file_falie_mu"));
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		titleView.setText(ResUtils.getString(mInstance, "user_center_header_mu"));
		// Without a logged-in user message, nothing is loaded and the activity finishes.
		if(LoginTools.getInstance().mUserMsg!=null) {
			String url = centerUrl();
			BasicUtil.log(TAG, TAG+"-----"+url);
			BaseMgr.getInstance().setPaymentType("center");
			// Both request codes are passed on, so chooser results return with codes that
			// onActivityResult can match.
			webView.setWebChromeClient(new infiniteWebChromeClient(mInstance, FILECHOOSER_RESULTCODE, REQUEST_SELECT_FILE));
			CenterWebClient centerWebClient = new CenterWebClient(progressBar, mInstance);
			webView.setWebViewClient(centerWebClient);
			// The clients are set before loading, so the first page's start and finish events are
			// seen.
			webView.loadUrl(url);
		}else{
			finish();
		}
	}


}
