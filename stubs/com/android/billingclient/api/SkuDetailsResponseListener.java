// Stand-in for the Google Play Billing Library (com.android.billingclient): not the real library.
// Listener interface.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
