/*
 * Hosts a bundled HTML page in a WebView where the user enters an email address to bind to the
 * account. The page calls back through the jsInterface object registered under the name "android".
 * bindemail validates the address and starts the network request, and close ends the activity and
 * reports result 1 to BaseMgr. The request's outcome arrives in bindEmailCallback, which hides the
 * loading dialog, shows a toast, and finishes the activity only on success.
 */
package com.dalvaren.warsdk.fragsofwar;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.FacebookSdk;
import com.dalvaren.warsdk.mgr.BaseMgr;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StateCodeUtil;

public class warEmailBindFragment extends BaseFragment {

    private static String TAG = warEmailBindFragment.class.getSimpleName();

    private View view;
    private WebView webview;
    private Activity mActivity;


    private void initWebView() {
        webview.getSettings().setJavaScriptEnabled(true);
        //避免https和http混用的控制
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置支持缩放
        webview.getSettings().setBuiltInZoomControls(true);
        //开启dom storage 即localStorage
        webview.getSettings().setDomStorageEnabled(true);
        //Setting H5 webView cache
        //Cache strategy setting
        String cacheDirPath = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        webview.getSettings().setAppCachePath(cacheDirPath);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAppCacheEnabled(true);
        // Registered before loadUrl so the page's scripts can reach window.android as soon as they
        // run.
        webview.addJavascriptInterface(new jsInterface(), "android");
        String language = BasicUtil.getLanguage(context);
        // The page is read from the app's assets, and the language from BasicUtil.getLanguage is
        // passed as the lang query parameter.
        String url = "file:///android_asset/web/bindEmail.html?lang="+language;
        webview.loadUrl(url);
    }

    private IntentUtils.EGNetCallBack bindEmailCallback = new IntentUtils.EGNetCallBack() {
        @Override
        public void onResult(int code, IntentUtils.NetworkResult result) {
            DialogTools.dissmissLoading(context);
            // Any non-zero code is a failure: its message is looked up by StateCodeUtil and the
            // activity stays open, so the user can submit again.
            if (code != 0){
                DialogTools.showToast(context,StateCodeUtil.getStringByCode(context, code));
                return;
            }
            DialogTools.showToast(context, ResUtils.getString(mActivity, "email_fire_success_mu"));
            mActivity.finish();
        }
    };

    public class jsInterface{
        @JavascriptInterface
        public void bindemail(String emailstr){
				/*
				* 邮箱验证
				* */
            emailstr = emailstr.trim();
            // checkEmail returns null for an accepted address and otherwise an error message,
            // which is shown as a toast and stops the request.
            String checkResultMsg = BasicUtil.checkEmail(mActivity, emailstr);
            if (checkResultMsg != null) {
                DialogTools.showToast(context, checkResultMsg);
                return;
            }

            // This loading dialog is dismissed in bindEmailCallback, whatever the result.
            DialogTools.showLoading(context);
            IntentUtils.getInstance().doBindingEmail(emailstr, bindEmailCallback);
        }

        @JavascriptInterface
        public void close(){
            mActivity.finish();
            // Closing from the page reports result 1 to BaseMgr with no data; a successful bind in
            // bindEmailCallback finishes the activity without making this call.
            BaseMgr.getInstance().notifyBindFinalResult(1, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity must be set before initWebView, because the JS callbacks and bindEmailCallback
        // use it.
        mActivity = getActivity();
        view = View.inflate(context, ResUtils.getLayoutId(context,"layout_fragment_band_email"), null);
        webview = (WebView)view.findViewById(ResUtils.getViewId(context, "webview_band_email"));
        initWebView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
