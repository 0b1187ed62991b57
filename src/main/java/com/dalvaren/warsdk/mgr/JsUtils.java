/*
 * Bridges JavaScript in a web page to the Android Activity given to the constructor, through the
 * methods marked @JavascriptInterface. Those methods let the page close the activity (optionally
 * logging out first), read the login token, copy text to the clipboard, store or clear a reminder
 * timestamp per key, and open banner links. A banner link is first rebuilt by getSkipUrl and then
 * sent either to skipSelfWeb or to a browser chooser. isCenterPayment and setPaySDKProviderId
 * carry no annotation, so only Java callers reach them.
 */
package com.dalvaren.warsdk.mgr;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DateTools;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.warPerfenceutils;

import java.util.HashMap;
import java.util.Map;

public class JsUtils {

    private static String TAG = JsUtils.class.getSimpleName();
    private Activity mActivity;
    public interface RechargeCallBack{
        public void onRechargeResult(int status);
    }

    public JsUtils(Activity activity) {
        this.mActivity = activity;
    }

    public boolean isCenterPayment() {
        return "center".equals(BaseMgr.getInstance().getPaymentType());

    }

    public void setPaySDKProviderId(String providerId) {
        // Creates the PaymentsTools singleton's pay info map on first use so the put never hits
        // null; later calls add to the same shared map.
        if (PaymentsTools.getInstance().mPayInfo == null) {
            PaymentsTools.getInstance().mPayInfo = new HashMap<>();
        }
        PaymentsTools.getInstance().mPayInfo.put("PaySDK-ProviderId", providerId);
    }

    @JavascriptInterface
    public void logout() {
        // The activity is finished before logOut runs.
        mActivity.finish();
        LoginTools.getInstance().logOut();
    }


    @JavascriptInterface
    public void cancel() {
        mActivity.finish();
    }

    @JavascriptInterface
    public String getToken() {
        return LoginTools.getInstance().getUserInfo().token;
    }

    @JavascriptInterface
    public void SuccessRecharge(int code) {
    }

    @JavascriptInterface
    public void toCopy(String text) {
        ClipboardManager manager = (ClipboardManager) mActivity.getSystemService("clipboard");
        // Only the clipboard copy is trimmed; the toast shows the text as passed in.
        manager.setText(text.trim());
        DialogTools.showToast(mActivity, text + " " + ResUtils.getString(mActivity, "ucenter_tocope_success_mu"));
    }

    @JavascriptInterface
    public void close(String msg) {
        BasicUtil.log(TAG,"type = "+msg);
    }

    @JavascriptInterface
    public void noMoreShow(String key,boolean isRemindLater) {
        // True stores the current Unix timestamp, as a string, under the key; false removes the
        // key.
        if(isRemindLater){
            String value = DateTools.getCurrentUnixTimestamp() + "";
            warPerfenceutils.setAdvId(mActivity,key,value);
        }else{
            warPerfenceutils.removeAdvKey(mActivity,key);
        }
    }

    @JavascriptInterface
    public void clickBanner(String type,String url){
        url = getSkipUrl(url);
        // Only the exact, case-sensitive "self" opens inside the app; any other type goes to the
        // chooser.
        if(type.equals("self")){
            skipSelfWeb(url);
        }else{
            skipBrowse(url);
        }
    }

    private void skipBrowse(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        mActivity.startActivity(Intent.createChooser(intent,
                ResUtils.getString(mActivity, "please_choose_browse_mu")));

    }

    /**
     * Keeps only the keys from getKeyByUrl that also exist in the base web map, takes their values
     * from that map rather than from the incoming URL, and joins them to the part before the first
     * '?'. For "a/b?c=1", with c mapped to 9 in the base map, pingGetUrl gets "a/b" and {c=9}; a
     * URL without '?' is used whole.
     */
    private String getSkipUrl(String url) {
        Map<String,String> keysByUrl = BasicUtil.getKeyByUrl(url);
        HashMap<String,String> baseUrlMaps = BasicUtil.getWebUrl("yes", mActivity);
        HashMap<String,String> dataMaps = new HashMap<>();
        for(String key:keysByUrl.keySet()){
            if(baseUrlMaps.containsKey(key)){
                dataMaps.put(key,baseUrlMaps.get(key));
            }
        }
        return HTTPTools.pingGetUrl(url.split("[?]")[0], dataMaps);
    }

    private void skipSelfWeb(String url) {
    }

}
