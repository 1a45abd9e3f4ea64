package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.TextView;

import listener.DialogListener;
import listener.ShareCallback;

/**
 * STAND-IN for the ad module's AdManager (no ad network is reached). Banners stay empty; an
 * interstitial hands straight on to its callback; a rewarded ad has no ad to show and so gives no
 * reward, unless a test's own call to setRewardForTest has set one; the more-apps block gets a
 * plain header.
 */
public class AdManager {
    private boolean premiumUser;
    private boolean rewardForTest;

    private AdManager() {
    }

    public static Builder builder(Context context, boolean testAds, String packageName) {
        return new Builder();
    }

    public static class Builder {
        public Builder setBannerAdUnitId(String id) {
            return this;
        }

        public Builder setInterstitialAdUnitId(String id) {
            return this;
        }

        public Builder setRewardedAdUnitId(String id) {
            return this;
        }

        public AdManager build() {
            return new AdManager();
        }
    }

    public void setPremiumUser(boolean premiumUser) {
        this.premiumUser = premiumUser;
    }

    public void updatePremiumStatus(boolean premiumUser) {
        this.premiumUser = premiumUser;
    }

    /**
     * No network ad: the container is left empty, and hidden for premium users.
     */
    public void showBanner(ViewGroup container) {
        container.removeAllViews();
        container.setVisibility(premiumUser ? ViewGroup.GONE : ViewGroup.VISIBLE);
    }

    public void loadBanner(ViewGroup container) {
        showBanner(container);
    }

    public void showInterstitial(Activity activity, ShareCallback callback) {
        callback.shareImage();
    }

    public void showRewardedAd(Activity activity, boolean showLoading, DialogListener listener) {
        if (rewardForTest) {
            listener.onRewardEarned();
        }
        listener.onFinished();
    }

    /**
     * For tests only: the next rewarded ads give their reward.
     */
    public void setRewardForTest(boolean reward) {
        rewardForTest = reward;
    }

    public void loadMoreApps(Activity activity, ViewGroup container, PickerCallback.PickerOptions options) {
        container.removeAllViews();
        container.setBackgroundColor(options.backgroundColor);
        TextView header = new TextView(activity);
        header.setText("More apps");
        header.setTextColor(options.textColor);
        header.setBackgroundColor(options.headerColor);
        header.setTypeface(Typeface.createFromAsset(activity.getAssets(), options.headerFont));
        container.addView(header);
    }
}
