// Stand-in for the Google Play Billing Library (com.android.billingclient): not the real library.
// A device with a Play account that never pays: setup succeeds, the asked products are offered,
// the billing flow ends with the user leaving (USER_CANCELED), no purchases are owned, consume and
// acknowledge succeed. Every answer is posted to the main looper and logged under tag "BillingClient".
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * build succeeds here without enablePendingPurchases or a listener, unlike the library,
         * which throws IllegalArgumentException when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        Log.d(TAG, "startConnection");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                Log.d(TAG, "setup finished: OK");
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        ready = false;
    }

    /**
     * Every feature is reported supported here, whereas the library answers FEATURE_NOT_SUPPORTED
     * for features the device lacks.
     */
    public BillingResult isFeatureSupported(String feature) {
        Log.d(TAG, "isFeatureSupported " + feature + ": OK");
        return result(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                // Each asked id yields details holding only its id and type, with no price or
                // title, and is never checked against a store, unlike Play, which returns details
                // only for products it knows.
                JSONObject json = new JSONObject().put("productId", sku).put("type", params.getSkuType());
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.d(TAG, "querySkuDetailsAsync " + params.getSkusList() + " (" + params.getSkuType() + "): OK");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /** Shows the (unpaid) purchase screen: the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow " + params.getSkuDetails() + ": OK");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "billing flow: user canceled");
                if (purchasesListener != null) {
                    purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /** No purchase is ever owned on this device. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        Log.d(TAG, "queryPurchases " + skuType + ": OK, none");
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync " + params.getPurchaseToken() + ": OK");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Log.d(TAG, "acknowledgePurchase " + params.getPurchaseToken() + ": OK");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
            }
        });
    }
}
