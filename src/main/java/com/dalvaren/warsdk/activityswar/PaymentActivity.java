/*
 * Shows a payment page in the inherited WebView and reports the outcome to the listener held by
 * PaymentsTools. Without a pay_type extra it loads the URL from h5WebUrl; with one it loads the
 * pay_url extra, but only if it is an http or https address, and lets that page open new windows
 * whose navigation is sent back into the main WebView. H5WebClient hides the progress bar when a
 * page finishes, reports success or failure when the success page is reached, and hides the header
 * on center pages.
 */
package com.dalvaren.warsdk.activityswar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.PaymentsTools;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.OurWebClient;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StringConfigs;

public class PaymentActivity extends BaseWebActivity {
	
	private static final String TAG = PaymentActivity.class.getSimpleName();
	private PaymentActivity instance;
	
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the payment screen at once instead of stepping through the WebView history
		// as the header back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//用户取消
			instance.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private class H5WebClient extends OurWebClient {
		
		private ProgressBar mProgressBar = null;
		
		public H5WebClient(ProgressBar pb, Activity activity) {
			super(activity);
			this.mProgressBar = pb;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			if (mProgressBar.getVisibility() != View.GONE) {
				
				mProgressBar.setVisibility(View.GONE);
			}
			
			// Any URL containing the success page address ends here: status=100 reports 0,
			// anything else reports 2, and the activity finishes only when a listener is set.
			if (url.contains("https://platform.payments.example/success.php")) {
				if (url.contains("status=100")) {
					//H5支付成功
					if (PaymentsTools.getInstance().mPayListener != null) {
						
						PaymentsTools.getInstance().mPayListener.onPayResult(0);
						instance.finish();
					}
				} else {
					//H5支付失败
					if (PaymentsTools.getInstance().mPayListener != null) {
						
						PaymentsTools.getInstance().mPayListener.onPayResult(2);
						instance.finish();
					}
				}
			
				return;
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			BasicUtil.log(TAG, "-------url-----" + url);
			
			mProgressBar.setVisibility(View.VISIBLE);
			
			// The header is hidden on pages whose URL contains the center address substring and
			// shown everywhere else.
			if (url.contains(BasicUtil.getsubString(StringConfigs.EG_HOST_CENTER_MAIN_URL))) {
				//隐藏
				headerLayout.setVisibility(View.GONE);
			} else {
				//显示
				headerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Assigned after super.onCreate, which has already filled in the inherited view fields
		// used below.
		instance = this;

		//----------------H5支付Begin-------------------------------
		Intent intent = getIntent();

		String iapPayType = intent.getStringExtra("pay_type");
		
		if (iapPayType == null) {
			titleView.setText(ResUtils.getString(instance, "h5pay_header_title_guge"));
			String url = h5WebUrl();
			BaseMgr.getInstance().setPaymentType("h5");
			
			BasicUtil.log(TAG, "webUrl = " + url);
			
			webView.setWebViewClient(new H5WebClient(progressBar, instance));
			
			webView.loadUrl(url);
		} else {
			String webUrl = intent.getStringExtra("pay_url");
			// A missing or non-web pay_url closes the activity before anything is loaded.
			if (!isWebUrl(webUrl)) {
				finish();
				return;
			}
			titleView.setText("Official pay");
			BaseMgr.getInstance().setPaymentType("h5");
			
			BasicUtil.log(TAG, "webUrl = " + webUrl);
			
			webView.setWebViewClient(new H5WebClient(progressBar, instance));
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setSupportMultipleWindows(true);
			webView.setWebChromeClient(new WebChromeClient() {
				
				@Override
				public boolean onCreateWindow(WebView view,
						boolean isDialog, boolean isUserGesture,
						Message resultMsg) {
					BasicUtil.log(TAG, "windows open");
					// This new window's WebView is never shown; its client catches each
					// navigation, sends web URLs into the main webView, and returns true so the
					// hidden view loads nothing itself.
					WebView myWebView = new WebView(view.getContext());
					myWebView.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							if (isWebUrl(url)) {
								webView.loadUrl(url);
							}
							return true;
						}
					});
					WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
					transport.setWebView(myWebView);
					// Hands the new WebView back to the page that asked for a window, which
					// completes the window.open request.
					resultMsg.sendToTarget();
					
					return true;
				}

			});
			
			webView.loadUrl(webUrl);
		}
	}
	//----------------H5支付End-------------------------------
}
