/*
 * Builds the billing source, the ad manager and the share manager once when the process starts,
 * from string resources. MainActivity reaches them by casting getApplication(), and reads
 * adManager directly and hasPremiumPurchase for the premium state.
 */
package com.ZenneZo.blemishremover;

import android.app.Application;
import android.content.Context;

import com.inhouse.android_module_billing.BillingDataSource;

import ads.AdManager;
import ads.ShareManager;

public class MainApplication extends Application {
    BillingDataSource billingDataSource;
    AdManager adManager;
    ShareManager shareManager;
    boolean testAdsEnabled = false;

    /**
     * Checks the yearly subscription SKU, then the monthly one, then remove-ads, each through
     * billingDataSource.D, and stops at the first true result.
     */
    public boolean hasPremiumPurchase() {
        return billingDataSource.D(getResources().getString(R.string.sku_premium_yearly_subs)) ||
                billingDataSource.D(getResources().getString(R.string.sku_premium_monthly_subs)) ||
                billingDataSource.D(getResources().getString(R.string.sku_remove_ads));
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Gets the remove-ads SKU as a one-item array, the monthly and yearly SKUs as a second
        // array, null, and the key string resource.
        billingDataSource = BillingDataSource.x(
                this,
                new String[]{getResources().getString(R.string.sku_remove_ads)},
                new String[]{getResources().getString(R.string.sku_premium_monthly_subs),
                        getResources().getString(R.string.sku_premium_yearly_subs)},
                null,
                getResources().getString(R.string.base64encodedKey));


        // testAdsEnabled is passed to the builder with the package name, followed by the banner,
        // interstitial and rewarded unit IDs.
        adManager = AdManager.builder(this, testAdsEnabled, getPackageName())
                .setBannerAdUnitId(getString(R.string.banner_ad_unit_id))
                .setInterstitialAdUnitId(getString(R.string.interstitial_ad_unit_id))
                .setRewardedAdUnitId(getString(R.string.rewarded_ad_unit_id))
                .build();
        shareManager = new ShareManager();


    }
}
