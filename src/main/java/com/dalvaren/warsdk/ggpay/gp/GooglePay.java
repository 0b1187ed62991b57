/*
 * Runs in-app purchases and subscriptions through the Play Billing client, kept as a lazily
 * created singleton. A purchase starts at payGoogleGetOrder, which asks the app's server for an
 * order id. Its callback calls initializeAndConncection in "pay" mode; once the connection is set
 * up, checkGoodsIdToGoogle looks up the product and pay launches the purchase sheet. New purchases
 * from onPurchasesUpdated and the "inapp"/"subs" restore checks all pass through handlePurchase
 * and handlePaid, which verify with the server on a worker thread and then consume or acknowledge
 * the purchase. State is shared through PaymentsTools' mPayInfo map, the "save_order" preferences
 * that map store order ids to server order ids, and a static handler that re-reports role info
 * after a purchase starts.
 */
package com.dalvaren.warsdk.ggpay.gp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalvaren.warsdk.callbacks.GoogleSubsCallback;
import com.dalvaren.warsdk.mgr.HTTPTools;
import com.dalvaren.warsdk.mgr.IntentUtils;
import com.dalvaren.warsdk.mgr.PaymentsTools;
import com.dalvaren.warsdk.warsdks.warImpl;
import com.dalvaren.warutils.BasicUtil;
import com.dalvaren.warutils.DialogTools;
import com.dalvaren.warutils.ResUtils;
import com.dalvaren.warutils.StateCodeUtil;
import com.dalvaren.warutils.SyncTask;
import com.dalvaren.warutils.warPerfenceutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GooglePay {
    /**
     * Endpoint for a fire-and-forget GET sent after each newly purchased item, pairing the server
     * order id with the store order id; the response is only logged.
     */
    public static final String PUT_EGORDER_GOOGLE_ORDER = "https://gserver.example/api/order/get";
    public static final int RC_REQUEST = 10086;
    private static final String TAG = "==GGPay==";
    private static String base64EncodedPublicKey;
    /**
     * Set true at the end of pay() and false when a purchased item arrives in onPurchasesUpdated;
     * the handler only keeps its message-100 chain going while this is true.
     */
    private static boolean beginflag;
    /**
     * Number of message-100 role reports since the last message 102, which resets it to zero.
     */
    private static int roleReportCount;
    /**
     * Created on the first getInstance call; the class is not final and the constructor is public,
     * so other instances can exist beside it.
     */
    private static GooglePay mGGPay;
    public static Handler handler;
    /**
     * Replaced by a new client on every initializeAndConncection call, so listeners and later
     * calls always use the most recently built client.
     */
    BillingClient billingClient;
    /**
     * Written on the worker thread started by handlePaid; it holds the server's verification
     * result for the last purchase sent.
     */
    private boolean egServerHandled;
    private String goods_id;
    /**
     * Decides in handlePaid whether a verified purchase is acknowledged ("subs") or consumed
     * (anything else); set by checkGoodsIdToGoogle from mPayInfo and by the two restore checks.
     */
    private String goodsType;
    Activity mActivity;
    private GoogleSubsCallback mGoogleSubsCallback;
    /**
     * Mode string "pay", "inapp" or "subs", given to initializeAndConncection. It picks the step
     * run after connecting, and only "pay" lets handlePurchase take the current order id from
     * mPayInfo.
     */
    private String mIsPay;
    /**
     * Last purchase passed to handlePaid; the consume and acknowledge listeners read its order id
     * to delete its "save_order" entry.
     */
    public Purchase mLastPurchase;
    /**
     * Sent to the server with each verification; when it is null and no saved order id exists,
     * handlePurchase drops the purchase without verifying.
     */
    Map<String, String> roleMessage;
    /**
     * Filled by the product query in checkGoodsIdToGoogle; pay() only continues when it holds
     * exactly one entry.
     */
    private List<SkuDetails> skuDetailsList;
    /**
     * Set by handlePurchase to true whenever a "save_order" entry exists for the purchase, so a
     * successful consume or acknowledge removes that entry.
     */
    private boolean needRemovePerfence;
    private boolean mIsSetup;
    private boolean mIsDestroyed;
    private boolean mIsProcessing;
    /**
     * Store order id of the last purchased item handled in onPurchasesUpdated; a repeat update
     * with the same id is skipped, and the async server call reads it when it runs.
     */
    private String google_order_id;
    /**
     * Time in milliseconds of the last payGoogleGetOrder call, accepted or not.
     */
    long beforeTime;
    private IntentUtils.EGNetCallBack callback;
    public BillingClientStateListener billingClientStateListener;
    public PurchasesUpdatedListener purchasesUpdatedListener;
    ConsumeResponseListener consumeResponseListener;
    AcknowledgePurchaseResponseListener macknowledgePurchaseResponseListener;

    /**
     * Lazily creates the shared instance on first use; later calls return the same object.
     */
    public static GooglePay getInstance() {
        if (GooglePay.mGGPay == null) {
            GooglePay.mGGPay = new GooglePay();
        }
        return GooglePay.mGGPay;
    }

    public GooglePay() {
        this.needRemovePerfence = false;
        this.mIsSetup = false;
        this.mIsDestroyed = false;
        this.mIsProcessing = false;
        this.google_order_id = "";
        this.beforeTime = 0L;
        // Receives the server's reply to the order id request and dismisses the loading dialog in
        // both outcomes. Code 0 stores the returned message in mPayInfo under "order_id" and
        // starts billing in "pay" mode on the UI thread. Any other code shows a toast text looked
        // up from that code.
        this.callback = new IntentUtils.EGNetCallBack() {
            @Override
            public void onResult(final int code, final IntentUtils.NetworkResult result) {
                BasicUtil.log("==GGPay==", "get order return\uff1a" + result.message);
                DialogTools.dissmissLoading(GooglePay.this.mActivity);
                if (code == 0) {
                    final Map<String, String> payInfo = PaymentsTools.getInstance().mPayInfo;
                    payInfo.put("order_id", result.message);
                    BasicUtil.log("==GGPay==", "order_id\uff1a" + payInfo.get("order_id"));
                    BasicUtil.log("==GGPay==", "goods_id\uff1a" + payInfo.get("goods_id"));
                    GooglePay.this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GooglePay.getInstance().initializeAndConncection(GooglePay.this.mActivity, "pay");
                        }
                    });
                } else {
                    DialogTools.showToast(GooglePay.this.mActivity, StateCodeUtil.getStringByCode(GooglePay.this.mActivity, code));
                }
            }
        };

        // Marks setup done without checking the billing result's response code, then runs the step
        // for the current mode. Modes other than the three listed do nothing here.
        this.billingClientStateListener = new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult billingResult) {
                BasicUtil.log(TAG, " connection Setup finished.");
                GooglePay.this.mIsSetup = true;
                switch (GooglePay.this.mIsPay) {
                    case "pay": {
                        GooglePay.this.checkGoodsIdToGoogle();
                        break;
                    }
                    case "inapp": {
                        GooglePay.this.checkInappPurchases();
                        break;
                    }
                    case "subs": {
                        GooglePay.this.checkSubsPurchases();
                        break;
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                BasicUtil.log(TAG, "Problem setting up In-app Billing: ");
                if (GooglePay.this.mIsPay.equals("pay")) {
                    try {
                        DialogTools.showGpConnetFail(GooglePay.this.mActivity);
                    } catch (Exception e) {
                    }
                }
            }
        };

        this.purchasesUpdatedListener = new PurchasesUpdatedListener()

        {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchaseslists) {
                final String responseMessage = billingResult.getDebugMessage();
                int code = billingResult.getResponseCode();
                BasicUtil.log("==GGPay==", "code--msg:" + code + "---------" + responseMessage);
                DialogTools.dissmissLoading(GooglePay.this.mActivity);
                if (code == BillingResponseCode.OK) {
                    // An OK result with no purchases returns without reporting any final result.
                    if (purchaseslists == null || purchaseslists.size() <= 0) {
                        return;
                    }
                    BasicUtil.log("==GGPay==", "purchaseslists size----" + purchaseslists.size());
                    for (Purchase purchases : purchaseslists) {
                        if (purchases.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            // A pending purchase is only recorded: its store order id is saved
                            // against the current server order id, so handlePurchase can find it
                            // during a later restore check.
                            if (purchases.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                                DialogTools.showToast(GooglePay.this.mActivity, ResUtils.getString(GooglePay.this.mActivity, "eg_ggpay_is_pending_toast"));
                                final Map<String, String> saveOrderInfo = PaymentsTools.getInstance().mPayInfo;
                                if (saveOrderInfo != null && saveOrderInfo.containsKey("order_id")) {
                                    final String paidOrder = PaymentsTools.getInstance().mPayInfo.get("order_id");
                                    warPerfenceutils.saveByPref(GooglePay.this.mActivity, purchases.getOrderId(), paidOrder, "save_order");
                                }
                            }
                        } else {
                            // Skips an update for the same store order id already handled, so one
                            // purchase is not verified and reported twice.
                            if (purchases.getOrderId().equals(GooglePay.this.google_order_id)) {
                                continue;
                            }
                            // handlePurchase runs before google_order_id is updated; the async
                            // task below reads the field when it runs, not when it is created.
                            GooglePay.this.handlePurchase(purchases);
                            GooglePay.this.google_order_id = purchases.getOrderId();
                            GooglePay.beginflag = false;
                            // The pairing call runs in the background and its result is only
                            // logged, so a failure here does not affect verification or the final
                            // result.
                            SyncTask.runAsyncParallel(new Runnable() {
                                @Override
                                public void run() {
                                    warImpl.getInstance().getContext();
                                    warImpl.getInstance().getUserInfo();
                                    final Map<String, String> paymap = PaymentsTools.getInstance().mPayInfo;
                                    final Map<String, String> map = new HashMap<String, String>();
                                    map.put("eg_order_id", paymap.get("order_id"));
                                    map.put("google_order_id", GooglePay.this.google_order_id);
                                    map.put("app_id", warImpl.getInstance().getAppId());
                                    final String result = HTTPTools.doGet(HTTPTools.pingGetUrl(PUT_EGORDER_GOOGLE_ORDER, map));
                                    BasicUtil.log("==GGPay==", "PUT_EGORDER_GOOGLE_ORDER---" + " https://gserver.example/api/order/get" + "--- " + result);
                                }
                            });
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                    DialogTools.showToast(GooglePay.this.mActivity, ResUtils.getString(GooglePay.this.mActivity, "ggpay_buy_failed_own"));
                    PaymentsTools.getInstance().notifyPayFinalResult(2);
                } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                    PaymentsTools.getInstance().notifyPayFinalResult(1);
                } else {
                    DialogTools.showToast(GooglePay.this.mActivity, ResUtils.getString(GooglePay.this.mActivity, "ggpay_buy_failed"));
                    PaymentsTools.getInstance().notifyPayFinalResult(2);
                }
            }
        };

        this.consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                final String responseMessage = billingResult.getDebugMessage();
                int code = billingResult.getResponseCode();
                BasicUtil.log("==GGPay==", "consumeResponseListener code--msg:" + code + "---------" + responseMessage);
                if (code == BillingResponseCode.OK) {
                    Log.d("==GGPay==", "---->  Consumption success");
                    if (GooglePay.this.needRemovePerfence) {
                        warPerfenceutils.removeKeyByPref(GooglePay.this.mActivity, "save_order", GooglePay.this.mLastPurchase.getOrderId());
                    }
                    PaymentsTools.getInstance().notifyPayFinalResult(0);
                } else {
                    Log.d("==GGPay==", "Consumption fail");
                }
                Log.d("==GGPay==", "End consumption flow.");
            }
        };

        this.macknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                final String responseMessage = billingResult.getDebugMessage();
                int code = billingResult.getResponseCode();
                BasicUtil.log("==GGPay==", "macknowledgePurchaseResponseListener code---msg:" + code + "---------" + responseMessage);
                if (code == BillingResponseCode.OK) {
                    Log.d("==GGPay==", "---->  AcknowledgePurchaseResponseListener success");
                    if (GooglePay.this.needRemovePerfence) {
                        warPerfenceutils.removeKeyByPref(GooglePay.this.mActivity, "save_order", GooglePay.this.mLastPurchase.getOrderId());
                    }
                    PaymentsTools.getInstance().notifyPayFinalResult(0);
                } else {
                    BasicUtil.log("==GGPay==", "AcknowledgePurchaseResponseListener fail");
                }
                BasicUtil.log("==GGPay==", "End AcknowledgePurchaseResponseListener flow.");
            }
        };

    }

    public void setRoleMessage(final Map<String, String> roleMessage) {
        this.roleMessage = roleMessage;
    }

    public void setmGoogleSubsCallback(final GoogleSubsCallback mGoogleSubsCallback) {
        this.mGoogleSubsCallback = mGoogleSubsCallback;
    }

    /**
     * The window is measured from the previous call, not the previous accepted one. Example: taps
     * at 0, 600 and 1200 ms, with the first accepted. At 600 the gap is 600, so it is ignored. At
     * 1200 the gap is again 600 because beforeTime was updated at 600, so that tap is ignored too.
     */
    public void payGoogleGetOrder(final Activity mActivity) {
        final long newBeforeTime = System.currentTimeMillis();
        // Requests less than a second after the previous one are ignored
        if (newBeforeTime - this.beforeTime >= 1000L) {
            this.mActivity = mActivity;
            DialogTools.showLoading(this.mActivity);
            IntentUtils.getInstance().doGetPurchaseOrderId("1", this.callback);
        }
        this.beforeTime = newBeforeTime;
    }

    /**
     * Builds a new client with pending purchases enabled and purchasesUpdatedListener attached. If
     * it is not ready, the mode step runs later from onBillingSetupFinished. If it is ready, the
     * same step runs here directly.
     */
    public void initializeAndConncection(final Activity mActivity, final String mIsPay) {
        this.mActivity = mActivity;
        this.mIsPay = mIsPay;
        this.billingClient = BillingClient.newBuilder(this.mActivity).enablePendingPurchases().setListener(this.purchasesUpdatedListener).build();
        if (!this.billingClient.isReady()) {
            BasicUtil.log(TAG, "begin connection");
            this.billingClient.startConnection(this.billingClientStateListener);
        } else {
            BasicUtil.log(TAG, "connection is down");
            switch (this.mIsPay) {
                case "pay": {
                    this.checkGoodsIdToGoogle();
                    break;
                }
                case "inapp": {
                    this.checkInappPurchases();
                    break;
                }
                case "subs": {
                    this.checkSubsPurchases();
                    break;
                }
            }
        }
    }

    /**
     * Returns without doing anything if the client is not ready. It queries cached in-app
     * purchases on the UI thread and hands each one to handlePurchase with goodsType "inapp", so
     * verified items are consumed. A null result or null list ends the check with only a log line.
     */
    public void checkInappPurchases() {
        if (!this.billingClient.isReady()) {
            return;
        }
        BasicUtil.log(TAG, "begin get purchases");
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Purchase.PurchasesResult purchasesResult = GooglePay.this.billingClient.queryPurchases("inapp");
                if (purchasesResult == null) {
                    BasicUtil.log(TAG, "queryPurchases: null purchase result");
                    return;
                }
                if (purchasesResult.getPurchasesList() == null) {
                    BasicUtil.log(TAG, "queryPurchases: null purchase list");
                    return;
                }
                BasicUtil.log(TAG, "not cousme purchase\uff1a" + purchasesResult.getPurchasesList().size() + "-------" + purchasesResult.getPurchasesList().toString());
                for (final Purchase purchase : purchasesResult.getPurchasesList()) {
                    GooglePay.this.goodsType = "inapp";
                    GooglePay.this.handlePurchase(purchase);
                }
            }
        });
    }


    /**
     * Runs on the caller's thread, unlike the in-app check. It reports 2 to the subscription
     * callback on every branch: null result, null list, and also before handling a present list.
     * Each purchase is handled with goodsType "subs", so verified items are acknowledged.
     */
    public void checkSubsPurchases() {
        if (!this.billingClient.isReady()) {
            return;
        }
        final Purchase.PurchasesResult purchasesResult = this.billingClient.queryPurchases("subs");
        if (purchasesResult == null) {
            BasicUtil.log(TAG, "queryPurchases: null subs purchase result");
            if (this.mGoogleSubsCallback != null) {
                this.mGoogleSubsCallback.onGoogleSubsCallback(2);
            }
            return;
        }
        if (purchasesResult.getPurchasesList() == null) {
            BasicUtil.log(TAG, "queryPurchases: null subs purchase list");
            if (this.mGoogleSubsCallback != null) {
                this.mGoogleSubsCallback.onGoogleSubsCallback(2);
            }
        } else {
            Log.d(TAG, "not cousme purchase list length\uff1a" + purchasesResult.getPurchasesList().size() + "-------" + purchasesResult.getPurchasesList().toString());
            if (this.mGoogleSubsCallback != null) {
                this.mGoogleSubsCallback.onGoogleSubsCallback(2);
            }
            for (final Purchase purchase : purchasesResult.getPurchasesList()) {
                GooglePay.this.goodsType = "subs";
                GooglePay.this.handlePurchase(purchase);
            }
        }
    }

    /**
     * Chooses the server order id to verify a purchase against. In "pay" mode with a non-empty
     * order_id, it saves that id for the store order and uses it. Otherwise a saved "save_order"
     * entry is used. Failing both, the purchase is verified with "0" when roleMessage is set and
     * dropped when it is null. Example: an "inapp" restore check finds a store order saved earlier
     * as pending, so that purchase is verified with its saved server order id.
     */
    public void handlePurchase(final Purchase purchases) {
        BasicUtil.log(TAG, "purchases----" + purchases.toString());
        final Map<String, String> mp = PaymentsTools.getInstance().mPayInfo;
        if (mp != null) {
            BasicUtil.log(TAG, "mPayInfo messgae:---" + mp.toString());
        }
        if (mp == null || !mp.containsKey("order_id") || TextUtils.isEmpty((CharSequence) mp.get("order_id")) || !this.mIsPay.equals("pay")) {
            // Fall back to the order id saved for this purchase, if any
            final String strByPref = warPerfenceutils.getStrByPref(this.mActivity, purchases.getOrderId(), "", "save_order");
            if (TextUtils.isEmpty((CharSequence) strByPref)) {
                if (this.roleMessage == null) {
                    return;
                }
                this.needRemovePerfence = false;
                this.handlePaid(purchases, "0");
            } else {
                this.needRemovePerfence = true;
                this.handlePaid(purchases, strByPref);
            }
            return;
        }
        // The mapping is saved before verification, so it persists in preferences and the fallback
        // branch above can reuse it if this verification does not complete.
        final String paidOrder = PaymentsTools.getInstance().mPayInfo.get("order_id");
        warPerfenceutils.saveByPref(this.mActivity, purchases.getOrderId(), paidOrder, "save_order");
        this.needRemovePerfence = true;
        this.handlePaid(purchases, paidOrder);
    }

    /**
     * Sends the purchase to the server together with roleMessage and the chosen order id on a new
     * thread. On success it acknowledges subscriptions or consumes other items, and the result
     * arrives in the matching listener. On failure it reports final result 2 directly. A null
     * purchase returns false and starts nothing.
     */
    private boolean handlePaid(final Purchase purchase, final String egOrderId) {
        if (purchase == null) {
            return false;
        }
        this.mIsProcessing = true;
        this.mLastPurchase = purchase;
        Log.d(TAG, "Acknowledged\uff1a--" + purchase.isAcknowledged());
        // Server verification runs on a worker thread; the returned value is the previous result
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The server call blocks, which is why it runs off the calling thread; the billing
                // calls after it start from that same worker thread.
                GooglePay.this.egServerHandled = IntentUtils.getInstance().handleGGPayByServer(purchase, GooglePay.this.roleMessage, egOrderId, GooglePay.this.mActivity);
                if (GooglePay.this.egServerHandled) {
                    BasicUtil.log(TAG, "begin counsem-----\uff01");
                    if (GooglePay.this.goodsType.equals("subs")) {
                        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        GooglePay.this.billingClient.acknowledgePurchase(acknowledgePurchaseParams, GooglePay.this.macknowledgePurchaseResponseListener);
                    } else {
                        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        GooglePay.this.billingClient.consumeAsync(consumeParams, GooglePay.this.consumeResponseListener);
                    }
                } else {
                    BasicUtil.log(TAG, "our cousume is fail\uff01");
                    PaymentsTools.getInstance().notifyPayFinalResult(2);
                }
                GooglePay.this.mIsProcessing = false;
                Log.d(TAG, "cousme finish");
            }
        }).start();
        this.mIsProcessing = false;
        return this.egServerHandled;
    }

    /**
     * Queries product details for the single goods_id in mPayInfo. The type is "subs" only when
     * goods_type is exactly "subs"; any other value is queried as "inapp". A loading dialog stays
     * up until the response arrives.
     */
    public void checkGoodsIdToGoogle() {
        final List<String> skuList = new ArrayList<String>();
        final String goods_id = PaymentsTools.getInstance().mPayInfo.get("goods_id");
        this.goodsType = PaymentsTools.getInstance().mPayInfo.get("goods_type");
        skuList.add(goods_id);
        final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if (this.goodsType.equals("subs")) {
            params.setSkusList(skuList).setType("subs");
        } else {
            params.setSkusList(skuList).setType("inapp");
        }
        DialogTools.showLoading(this.mActivity);
        this.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                DialogTools.dissmissLoading(GooglePay.this.mActivity);
                BasicUtil.log(TAG, "\u83b7\u53d6\u5546\u54c1\u8fd4\u56de\u7801\u548c\u6570\u636e:" + billingResult.getResponseCode() + "--------" + billingResult.getDebugMessage());
                // On OK the details list is stored and pay() is called with the current order id;
                // any other code shows a failure toast and reports final result 2.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    BasicUtil.log(TAG, "checkOwnedProducts list size:----" + skuDetailsList.size());
                    BasicUtil.log(TAG, "checkOwnedProducts message:-----" + skuDetailsList.toString());
                    // The list is written to the singleton, while pay() reads the list of the
                    // instance it is called on.
                    GooglePay.mGGPay.skuDetailsList = skuDetailsList;
                    GooglePay.this.pay(PaymentsTools.getInstance().mPayInfo.get("order_id"));
                } else {
                    DialogTools.showToast(GooglePay.this.mActivity, ResUtils.getString(GooglePay.this.mActivity, "ggpay_buy_failed"));
                    PaymentsTools.getInstance().notifyPayFinalResult(2);
                }
            }
        });
    }

    /**
     * Launches the purchase sheet for the one queried product. It returns early, reporting
     * nothing, when setup has not finished, when no details are stored, or when the client is not
     * ready; the first and last cases show a toast.
     */
    public void pay(final String orderId) {
        if (!this.mIsSetup) {
            DialogTools.showToast(this.mActivity, ResUtils.getString(this.mActivity, "ggpay_no_env"));
            return;
        }
        if (this.skuDetailsList == null || this.skuDetailsList.size() < 1) {
            return;
        }
        if (!this.billingClient.isReady()) {
            DialogTools.showToast(this.mActivity, ResUtils.getString(this.mActivity, "eg_string_gp_no_account_tip_message"));
            return;
        }
        try {
            // Together with the earlier size check, this lets the flow continue only when exactly
            // one detail entry is stored.
            if (this.skuDetailsList == null || this.skuDetailsList.size() > 1) {
                return;
            }
            final SkuDetails skuDetails = this.skuDetailsList.get(0);
            // Subscriptions also need the device to support the "subscriptions" feature; otherwise
            // a toast is shown and final result 2 is reported.
            if (skuDetails.getType().equals("subs") && this.billingClient.isFeatureSupported("subscriptions").getResponseCode() != BillingResponseCode.OK) {
                DialogTools.showToast(this.mActivity, ResUtils.getString(this.mActivity, "eg_phone_not_support_subscriptions"));
                PaymentsTools.getInstance().notifyPayFinalResult(2);
                return;
            }
            final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            final BillingResult billingResult = this.billingClient.launchBillingFlow(this.mActivity, billingFlowParams);
            final String responseMessage = billingResult.getDebugMessage();
            final int code = billingResult.getResponseCode();
            BasicUtil.log(TAG, "payment code- and msg:" + code + "---------" + responseMessage);
            // Only a launch error is handled here; the outcome of a launched purchase arrives
            // later in onPurchasesUpdated.
            if (code != BillingResponseCode.OK) {
                DialogTools.dissmissLoading(this.mActivity);
                PaymentsTools.getInstance().notifyPayFinalResult(2);
            }
        } catch (Exception e) {
        }
        // Reached on every path after the try block, including after a failed launch or a caught
        // exception. Message 102 is scheduled for 300000 ms (five minutes) later and beginflag is
        // set.
        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePay.handler.sendEmptyMessageDelayed(102, 300000L);
            }
        });
        GooglePay.beginflag = true;
    }

    /**
     * Records that destroy was requested but leaves the connection open while a pay result is
     * being processed. Otherwise it ends the current client's connection.
     */
    public void destroy() {
        this.mIsDestroyed = true;
        if (this.mIsProcessing) {
            Log.d(TAG, "skip destroy when processing pay result");
            return;
        }
        this.billingClient.endConnection();
    }

    /**
     * Always returns false and ignores its arguments; purchase results arrive through
     * purchasesUpdatedListener instead.
     */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    static {
        GooglePay.mGGPay = null;
        GooglePay.base64EncodedPublicKey = null;
        GooglePay.beginflag = false;
        GooglePay.roleReportCount = 0;
        // After a purchase starts, re-reports role info once after 300s, then every 30s up to five times while beginflag is set
        GooglePay.handler = new Handler() {
            public void handleMessage(final Message message) {
                super.handleMessage(message);
                // Message 102 resets the count, schedules the first message 100 for 30 s later,
                // and reports role info at once. role_id and server_id come from mPayInfo when
                // that map is non-empty and are fixed values otherwise; role_name and role_level
                // are always fixed.
                if (message.what == 102) {
                    GooglePay.roleReportCount = 0;
                    GooglePay.handler.sendEmptyMessageDelayed(100, 30000L);
                    final TreeMap<String, String> messageMap = new TreeMap<String, String>();
                    if (PaymentsTools.getInstance().mPayInfo != null && PaymentsTools.getInstance().mPayInfo.size() > 0) {
                        messageMap.put("role_id", PaymentsTools.getInstance().mPayInfo.get("role_id"));
                        messageMap.put("server_id", PaymentsTools.getInstance().mPayInfo.get("server_id"));
                    } else {
                        messageMap.put("role_id", "11111");
                        messageMap.put("server_id", "0");
                    }
                    messageMap.put("role_name", "damu");
                    messageMap.put("role_level", "2");
                    warImpl.getInstance().setRoleMessage(messageMap, true);
                }
                // Worked timeline after pay(): message 102 arrives at 300 s, reports once and
                // resets roleReportCount. Message 100 then reports at 330, 360, 390, 420 and 450 s
                // (roleReportCount 0 to 4). At 480 s roleReportCount is 5, so the chain is removed.
                // If beginflag is false when a 100 arrives, nothing is rescheduled and the loop ends.
                if (message.what == 100 && GooglePay.beginflag) {
                    if (GooglePay.roleReportCount >= 5) {
                        GooglePay.handler.removeMessages(100);
                    } else {
                        // Builds the same role map as the message-102 branch, reports it, and
                        // schedules the next message 100 30 s later.
                        final TreeMap<String, String> messageMap2 = new TreeMap<String, String>();
                        if (PaymentsTools.getInstance().mPayInfo != null && PaymentsTools.getInstance().mPayInfo.size() > 0) {
                            messageMap2.put("role_id", PaymentsTools.getInstance().mPayInfo.get("role_id"));
                            messageMap2.put("server_id", PaymentsTools.getInstance().mPayInfo.get("server_id"));
                        } else {
                            messageMap2.put("role_id", "11111");
                            messageMap2.put("server_id", "0");
                        }
                        messageMap2.put("role_name", "damu");
                        messageMap2.put("role_level", "2");
                        warImpl.getInstance().setRoleMessage(messageMap2, true);
                        GooglePay.handler.sendEmptyMessageDelayed(100, 30000L);
                    }
                    // The count also rises on the stopping branch; only the next message 102
                    // resets it.
                    ++GooglePay.roleReportCount;
                }
            }
        };
    }
}
