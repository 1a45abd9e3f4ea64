package com.inhouse.android_module_billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the billing module's BillingDataSource (Google Play Billing is not rebuilt here).
 * No store is reached: nothing is purchased and every purchase attempt answers unpaid. Only a
 * test's own call to setPurchasedForTest marks a product as purchased.
 */
public class BillingDataSource {
    private final Set<String> purchased = new HashSet<>();

    private BillingDataSource() {
    }

    /**
     * Makes the data source for the given in-app, subscription and auto-consumed products.
     */
    public static BillingDataSource x(Context context, String[] inAppSkus, String[] subscriptionSkus, String[] autoConsumeSkus, String base64Key) {
        return new BillingDataSource();
    }

    /**
     * Whether the product is purchased.
     */
    public boolean D(String sku) {
        return purchased.contains(sku);
    }

    /**
     * Would start the store's purchase flow; with no store here, it answers false: not paid.
     */
    public boolean launchBillingFlow(Activity activity, String sku) {
        return false;
    }

    /**
     * For tests only: marks the product as purchased.
     */
    public void setPurchasedForTest(String sku) {
        purchased.add(sku);
    }
}
