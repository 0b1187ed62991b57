/*
 * Validates a game's purchase request and routes it to a payment path. preparePay checks that the
 * request map holds the required keys and reports code 2 to the listener when one is missing.
 * checkWhichPay stores the map and listener in public fields, then chooses among three paths:
 * subscriptions and low-level roles go to the GooglePay order flow, high-level roles see the
 * pay-way chooser when local config is "yes", and any other config asks the server through
 * IntentUtils. A server answer of "yes" opens a chooser screen, and any other answer falls back to
 * Google. Results reach the caller through mPayListener, which all these methods share via the
 * singleton.
 */
package com.dalvaren.warsdk.mgr;

import android.app.Activity;
import android.text.TextUtils;

import com.dalvaren.warsdk.callbacks.payListener;
import com.dalvaren.warsdk.entrys.PurchaseType;
import com.dalvaren.warsdk.ggpay.gp.GooglePay;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.warPerfenceutils;

import java.util.ArrayList;
import java.util.Map;

/**
 * @apiNote 执行支付 具体的
 */
public class PaymentsToolsFirst {

    private static final String TAG = PaymentsToolsFirst.class.getSimpleName();
    /**
     * Single shared instance; its mPayInfo and mPayListener are the state every payment step
     * reads.
     */
    private static PaymentsToolsFirst mInstance;

    /**
     * Lazily creates the instance on the first call and returns that same one afterwards.
     */
    public static PaymentsToolsFirst getInstance() {
        if (mInstance == null) {
            mInstance = new PaymentsToolsFirst();
        }
        return mInstance;
    }
    /***
     * google支付表示
     */
    public static final String PAY_GOOGLE_TYPE = "1";

    /***
     * onestore支付表示
     */
    public static final String PAY_ONESTORE_TYPE = "4";

    /***
     * paypal支付表示
     */
    public static final String PAY_PAYPAL_TYPE = "6";
    /***
     * stripe支付表示
     */
    public static final String PAY_STRIPE_TYPE = "7";
    /***
     * eg点支付表示
     */
    public static final String PAY_EGPOINT_TYPE = "110";


    /***
     * 支付设置同时支持google支付和eg点支付
     */
    public static final String THIRDPAY_ALL_YES = "yes";
    /***
     * 支付设置不可用google支付
     */
    public static final String THIRDPAY_GP_NO = "no";
    /***
     * 支付设置只可用eg点支付
     */
    public static final String THIRDPAY_EG_ONLY = "only";



    /// 支付相关属性//////
    public Purchase mPurchase;

    public ArrayList<PurchaseType> paylist;

    /**
     * Last request map passed to preparePay or checkWhichPay; each call overwrites it.
     */
    public Map<String, String> mPayInfo;
    public payListener mPayListener;

    /**
     * Stores payInfo and listener before validating, so a failure reaches this listener. Returns 0
     * when all required keys are present, otherwise 2, which the listener has already received;
     * for example a map with goods_name "" returns 2.
     */
    public int preparePay(Map<String, String> payInfo, payListener listener) {
        mPayInfo = payInfo;
        mPayListener = listener;
        ////判断支付信息是否完整///
        int code = checkAndEnsurePayInfo(payInfo);
        if (code != 0) {
            notifyPayFinalResult(code);
        }
        return code;
    }

    //判断支付信息是否完整
    private int checkAndEnsurePayInfo(Map<String, String> payInfo) {
        int result = 0;
        String goodsId = null;
        String roleId = null;
        String goodsName = null;
        String serverId = null;
        String payDescription = payInfo.get("pay_description");


        goodsId = payInfo.get("goods_id");
        goodsName = payInfo.get("goods_name");
        roleId = payInfo.get("role_id");
        serverId = payInfo.get("server_id");
        // Result stays 0 unless one of the five keys is missing or empty; TextUtils.isEmpty treats
        // null and "" alike.
        if (TextUtils.isEmpty(payDescription)
                || TextUtils.isEmpty(serverId)
                || TextUtils.isEmpty(roleId)
                || TextUtils.isEmpty(goodsName)
                || TextUtils.isEmpty(goodsId)) {
            result = 2;
        }
        return result;
    }


    /**
     * 通知最终支付结果
     */
    public void notifyPayFinalResult(int code) {
        BasicUtil.log(TAG, "notifyPayFinalResult:" + code);
        // With no listener stored, this call only logs.
        if (mPayListener != null) {
            mPayListener.onPayResult(code);
        }
    }

    /**
     * 真正的支付
     */
    public void checkWhichPay(Map<String, String> payInfo, payListener listener) {

        mPayInfo = payInfo;
        mPayListener = listener;
        final Activity act = warImpl.getInstance().getContext();
        String thirdpay = warPerfenceutils.getCfgThirdPay(act);
        // The threshold comes from stored config key rolelevel, defaulting to "0", and the
        // comparison is strict: role_level "30" against threshold "20" is high, while "20" against
        // "20" is not.
        int levelThreshold = Integer.valueOf(warPerfenceutils.getCfgParams(act, "rolelevel", "0"));
        int roleLevel = Integer.valueOf(mPayInfo.get("role_level"));
        boolean isHigh = false;
        if (roleLevel > levelThreshold) {
            isHigh = true;
        }
        String goodsType = getInstance().mPayInfo.get("goods_type");
        // Without goods_type the call ends here, and the listener is not notified.
        if (goodsType == null) {
            return;
        }
        // Subscriptions ignore the thirdpay setting and the role level and always go to the Google
        // flow.
        if (goodsType.equals("subs")) {
            payGoogle();
            return;
        }
        // Only "yes" is decided locally; "no", "only" and any other value defer to the server
        // answer fetched by getThirdPayConfig.
        switch (thirdpay) {
            case THIRDPAY_ALL_YES: {
                if (isHigh) {
                    BaseMgr.getInstance().showChoosePayway();
                } else {
                    payGoogle();
                }
            }
            break;
            default: {
                getThirdPayConfig(act);
            }
            break;
        }
    }

    private void getThirdPayConfig(Activity act) {
        // Asynchronous: the outcome arrives in onResult, after checkWhichPay has already returned.
        IntentUtils.getInstance().getThirdpayUser(new IntentUtils.EGNetCallBack() {
            @Override
            public void onResult(int retCode, IntentUtils.NetworkResult result) {
                if (retCode == 0) {
                    // Only a message of exactly "yes" opens the chooser; "no", "only" or anything
                    // else goes to Google.
                    if (result.message.equals(THIRDPAY_ALL_YES)) {//走支付面板，支持第三支付
                        BaseMgr.getInstance().showChoosePayway();
                    } else { //走GP
                        PaymentsToolsFirst.this.payGoogle();
                    }
                } else {
                    // On a request failure, shows a toast for the code and reports 2 to the stored
                    // listener, the same code preparePay uses for incomplete info.
                    DialogTools.showToast(act, StateCodeUtil.getStringByCode(act, retCode));
                    PaymentsToolsFirst.this.mPayListener.onPayResult(2);
                }
            }
        });
    }


    /**
     * Same server query as getThirdPayConfig, but a "yes" answer opens the "paythirdone" screen
     * instead of the pay-way chooser; a null activity ends the call with no notification.
     */
    public void getThirdPayConfigOfficialPay(Activity act) {
        if (act == null) {
            return;
        }
        IntentUtils.getInstance().getThirdpayUser(new IntentUtils.EGNetCallBack() {
            @Override
            public void onResult(int retCode, IntentUtils.NetworkResult result) {
                if (retCode == 0) {
                    if (result.message.equals(THIRDPAY_ALL_YES)) {//走支付面板，支持第三支付
                        BaseMgr.getInstance().showUIByAction("paythirdone");
                    } else { //走GP
                        PaymentsToolsFirst.this.payGoogle();
                    }
                } else {
                    DialogTools.showToast(act, StateCodeUtil.getStringByCode(act, retCode));
                    PaymentsToolsFirst.this.mPayListener.onPayResult(2);
                }
            }
        });
    }


    /**
     * gp支付
     */
    public void payGoogle() {
        // Starts the Google order with the SDK's current activity rather than one passed in by the
        // caller.
        Activity act = warImpl.getInstance().getContext();
        GooglePay.getInstance().payGoogleGetOrder(act);
    }


    /**
     * Holds one order's identifiers; code starts at 2 and clear sets it back to 2.
     */
    public static class Purchase {
        public int code = 2;
        public String mOrderId;
        public String mPID;
        public String mEGGoodsId;
        public String mPName;

        /**
         * Resets order id, product id, product name and code; mEGGoodsId keeps its value.
         */
        public void clear() {
            this.mOrderId = null;
            this.mPID = null;
            this.mPName = null;
            code = 2;
        }
    }

    public interface PurchaseCallback {
        void onPurchaseResult(int code, Purchase purchase);
    }

}
