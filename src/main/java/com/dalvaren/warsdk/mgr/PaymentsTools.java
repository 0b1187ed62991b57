/*
 * Validates payment requests and routes them either to Google payment or to a server check of the
 * third-party payment setting. preparePay and checkWhichPay both overwrite the shared mPayInfo and
 * mPayListener, so results from later callbacks go to the listener of the latest call. Validation
 * failures and server errors reach the listener as code 2. checkWhichPay decides by goods type,
 * the cached third-pay setting and the role level against a configured threshold. A server answer
 * of "yes" opens a pay-method choice screen; any other successful answer starts Google payment on
 * the UI thread.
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

public class PaymentsTools {

    /**
     * Only THIRDPAY_ALL_YES is compared in this class, against both the cached setting and the
     * server message.
     */
    public static final String THIRDPAY_EG_ONLY = "only";
    public static final String THIRDPAY_ALL_YES = "yes";
    public static final String THIRDPAY_GP_NO = "no";

    public static final String PAY_GOOGLE_TYPE = "1";
    public static final String PAY_ONESTORE_TYPE = "4";
    public static final String PAY_PAYPAL_TYPE = "6";
    public static final String PAY_STRIPE_TYPE = "7";
    public static final String PAY_EGPOINT_TYPE = "110";

    private static final String TAG = PaymentsTools.class.getSimpleName();


    public static PaymentsTools getInstance() {
        if (mInstance == null) {
            mInstance = new PaymentsTools();
        }
        return mInstance;
    }

    private static PaymentsTools mInstance;

    public Map<String, String> mPayInfo;
    public payListener mPayListener;

    public ArrayList<PurchaseType> paylist;

    /**
     * Order state for a purchase; clear resets code to 2 and nulls the order, product id and name,
     * but keeps mEGGoodsId.
     */
    public static class Purchase {
        public int code = 2;
        public String mOrderId;
        public String mPID;
        public String mPName;
        public String mEGGoodsId;

        public void clear() {
            mOrderId = null;
            mPID = null;
            mPName = null;
            code = 2;
        }
    }

    public interface PurchaseCallback {
        void onPurchaseResult(int code, Purchase purchase);
    }

    public Purchase mPurchase;

    /**
     * Returns 0 or 2; the listener is notified only on failure, so on 0 the caller carries on with
     * payment.
     */
    public int preparePay(Map<String, String> payInfo, payListener listener) {
        mPayInfo = payInfo;
        mPayListener = listener;
        int resultCode = checkAndEnsurePayInfo(payInfo);
        if (resultCode != 0) {
            notifyPayFinalResult(resultCode);
        }
        return resultCode;
    }

    private int checkAndEnsurePayInfo(Map<String, String> payInfo) {
        // All five keys must hold non-empty values; for example, a request with no server_id
        // returns 2.
        String goodsId = payInfo.get("goods_id");
        String goodsName = payInfo.get("goods_name");
        String roleId = payInfo.get("role_id");
        String serverId = payInfo.get("server_id");
        String payDescription = payInfo.get("pay_description");
        if (TextUtils.isEmpty(payDescription)
                || TextUtils.isEmpty(serverId)
                || TextUtils.isEmpty(roleId)
                || TextUtils.isEmpty(goodsName)
                || TextUtils.isEmpty(goodsId)
                ) {
            return 2;
        }

        return 0;
    }

    public void notifyPayFinalResult(int code) {
        BasicUtil.log(TAG, "notifyPayFinalResult:" + code);
        if (mPayListener != null) {
            mPayListener.onPayResult(code);
        }
    }

    /**
     * 支付方式选择
     */
    public void checkWhichPay(Map<String, String> payInfo, payListener listener) {
        mPayInfo = payInfo;
        mPayListener = listener;
        Activity activity = warImpl.getInstance().getContext();
        String thirdPayCfg = warPerfenceutils.getCfgThirdPay(activity);
        String levelSetting = warPerfenceutils.getCfgParams(activity, "rolelevel", "0");
        // The "rolelevel" setting (default "0") must parse as an integer; a missing or non-numeric
        // "role_level" counts as 0. Example: role level 30 against a setting of 20 sets needIntercept.
        int levelThreshold = Integer.valueOf(levelSetting);
        // A missing role_level becomes the string "null", which fails to parse and counts as 0.
        int roleLevel = BasicUtil.getIntFromString(mPayInfo.get("role_level") + "", 0);
        boolean needIntercept = roleLevel > levelThreshold;
        String goodsType;
        // A missing goods_type is reported to the listener as code 2.
        if (mPayInfo.get("goods_type") == null) {
            notifyPayFinalResult(2);
            return;
        }
        goodsType = mPayInfo.get("goods_type") + "";
        // Subscriptions skip the third-party check and go straight to Google payment.
        if (goodsType.equals("subs")) {
            payGoogle();
            return;
        }
        // Any setting other than "yes", or a "yes" with the role above the level, asks the server
        // for its answer and pay list. A server "yes" then shows the choice regardless of role level.
        if (!thirdPayCfg.equals(THIRDPAY_ALL_YES) || needIntercept) {
            getThirdPayConfig(activity);
        } else {
            payGoogle();
        }
    }

    /**
     * 向服务器查询三方支付配置
     */
    private void getThirdPayConfig(Activity activity) {
        IntentUtils.getInstance().getThirdpayUser(new IntentUtils.EGNetCallBack() {
            @Override
            public void onResult(int code, IntentUtils.NetworkResult result) {
                // A non-zero code shows a toast and reports 2 straight to mPayListener, bypassing
                // notifyPayFinalResult and its log line.
                if (code == 0) {
                    if (result.message.equals(THIRDPAY_ALL_YES)) {
                        BaseMgr.getInstance().showChoosePayway();
                    } else {
                        // payGoogle is posted to the UI thread of the activity warImpl holds at
                        // that moment.
                        warImpl.getInstance().getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payGoogle();
                            }
                        });
                    }
                } else {
                    DialogTools.showToast(activity, StateCodeUtil.getStringByCode(activity, code));
                    mPayListener.onPayResult(2);
                }
            }
        });
    }


    /**
     * 官方储值页面：向服务器查询三方支付配置
     */
    public void getThirdPayConfigOfficialPay(Activity activity) {
        // A null activity returns at once, and the listener is not told.
        if (activity == null) {
            return;
        }
        IntentUtils.getInstance().getThirdpayUser(new IntentUtils.EGNetCallBack() {
            @Override
            public void onResult(int code, IntentUtils.NetworkResult result) {
                if (code == 0) {
                    if (result.message.equals(THIRDPAY_ALL_YES)) {
                        // This differs from getThirdPayConfig only here: "yes" opens the
                        // "paythirdone" view instead of the pay-method choice.
                        BaseMgr.getInstance().showUIByAction("paythirdone");
                    } else {
                        warImpl.getInstance().getContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                payGoogle();
                            }
                        });
                    }
                } else {
                    DialogTools.showToast(activity, StateCodeUtil.getStringByCode(activity, code));
                    mPayListener.onPayResult(2);
                }
            }
        });
    }


    /**
     * Order creation is handed to GooglePay using the current activity; this class reports no
     * result for this path.
     */
    public void payGoogle() {
        final Activity ac = warImpl.getInstance().getContext();
        GooglePay.getInstance().payGoogleGetOrder(ac);
    }

}
