// Stand-in for the Google Play Billing Library: the Play Store cannot be had here, so this
// answers as an unpaid user would see it (see BillingClient.pagado).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
