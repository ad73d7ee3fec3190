// Stand-in for Play Billing 4.x's BillingClient: answers unpaid (billing unavailable, no purchases).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static List<Purchase> testPurchases;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only (nothing in src/main or stubs calls it): non-null makes billing available and the purchase flow return these purchases. */
    public static void setTestPurchases(List<Purchase> purchases) {
        testPurchases = purchases;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored, and this stub never binds to the Play Store service.
        return new Builder();
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    private static int availability() {
        return testPurchases == null ? BillingResponseCode.BILLING_UNAVAILABLE : BillingResponseCode.OK;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        BillingResult r = result(availability());
        main.post(() -> stateListener.onBillingSetupFinished(r));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        // This always answers OK with an empty list, whatever SKUs were asked for, where Play
        // Billing returns their details.
        main.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), new ArrayList<>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult r = result(availability());
        List<Purchase> purchases = testPurchases == null ? null : new ArrayList<>(testPurchases);
        main.post(() -> listener.onPurchasesUpdated(r, purchases));
        return r;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        BillingResult r = result(availability());
        main.post(() -> consumeListener.onConsumeResponse(r, params.getPurchaseToken()));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // There are no checks here, whereas Play Billing's build throws when no listener was
            // set or enablePendingPurchases was not called.
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
    }
}
