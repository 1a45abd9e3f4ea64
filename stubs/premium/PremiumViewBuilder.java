package premium;

import android.app.Activity;
import android.widget.ImageView;

import com.inhouse.android_module_billing.BillingDataSource;

/**
 * STAND-IN for the billing module's PremiumViewBuilder. It keeps the settings that the plain
 * PremiumView uses; the rest of the module's styling options are accepted and not used.
 */
public class PremiumViewBuilder {
    final Activity activity;
    final PremiumView.Listener listener;
    final BillingDataSource billing;
    String monthlySku, yearlySku, titleFont, textFont, closeIcon, headline;
    int backgroundColor, headerColor, headerTextColor, headerTextSize, contentBackgroundColor;
    int closeIconWidth, closeIconHeight, headlineColor, headlineSize, featureTextColor, featureTextSize;
    int planTextColor, planBackgroundColor, selectedPlanColor, buttonColor, buttonTextColor;
    int dialogBackgroundColor, dialogTitleColor, dialogTitleSize, dialogMessageColor, dialogMessageSize;

    private PremiumViewBuilder(Activity activity, PremiumView.Listener listener, BillingDataSource billing) {
        this.activity = activity;
        this.listener = listener;
        this.billing = billing;
    }

    public static PremiumViewBuilder with(Activity activity, PremiumView.Listener listener, BillingDataSource billing) {
        return new PremiumViewBuilder(activity, listener, billing);
    }

    public PremiumView build() {
        return new PremiumView(this);
    }

    public PremiumViewBuilder setMonthlySku(String v) { monthlySku = v; return this; }
    public PremiumViewBuilder setYearlySku(String v) { yearlySku = v; return this; }
    public PremiumViewBuilder setTitleFont(String v) { titleFont = v; return this; }
    public PremiumViewBuilder setTextFont(String v) { textFont = v; return this; }
    public PremiumViewBuilder setBackgroundColor(int v) { backgroundColor = v; return this; }
    public PremiumViewBuilder setHeaderColor(int v) { headerColor = v; return this; }
    public PremiumViewBuilder setHeaderTextColor(int v) { headerTextColor = v; return this; }
    public PremiumViewBuilder setHeaderTextSize(int v) { headerTextSize = v; return this; }
    public PremiumViewBuilder setCloseIcon(String v) { closeIcon = v; return this; }
    public PremiumViewBuilder setCloseIconSize(int w, int h) { closeIconWidth = w; closeIconHeight = h; return this; }
    public PremiumViewBuilder setContentBackgroundColor(int v) { contentBackgroundColor = v; return this; }
    public PremiumViewBuilder setHeadline(String v) { headline = v; return this; }
    public PremiumViewBuilder setHeadlineColor(int v) { headlineColor = v; return this; }
    public PremiumViewBuilder setHeadlineSize(int v) { headlineSize = v; return this; }
    public PremiumViewBuilder setFeatureTextColor(int v) { featureTextColor = v; return this; }
    public PremiumViewBuilder setFeatureTextSize(int v) { featureTextSize = v; return this; }
    public PremiumViewBuilder setPlanTextColor(int v) { planTextColor = v; return this; }
    public PremiumViewBuilder setSelectedPlanColor(int v) { selectedPlanColor = v; return this; }
    public PremiumViewBuilder setPlanBackgroundColor(int v) { planBackgroundColor = v; return this; }
    public PremiumViewBuilder setButtonColor(int v) { buttonColor = v; return this; }
    public PremiumViewBuilder setButtonTextColor(int v) { buttonTextColor = v; return this; }
    public PremiumViewBuilder setDialogBackgroundColor(int v) { dialogBackgroundColor = v; return this; }
    public PremiumViewBuilder setDialogTitleColor(int v) { dialogTitleColor = v; return this; }
    public PremiumViewBuilder setDialogTitleSize(int v) { dialogTitleSize = v; return this; }
    public PremiumViewBuilder setDialogMessageColor(int v) { dialogMessageColor = v; return this; }
    public PremiumViewBuilder setDialogMessageSize(int v) { dialogMessageSize = v; return this; }

    // Styling that the plain stand-in view does not use.
    public PremiumViewBuilder setDevMail(String v) { return this; }
    public PremiumViewBuilder setTextColor(int v) { return this; }
    public PremiumViewBuilder setBackgroundScaleType(ImageView.ScaleType v) { return this; }
    public PremiumViewBuilder setCloseIconMargins(int l, int t, int r, int b) { return this; }
    public PremiumViewBuilder setCloseIconPadding(int v) { return this; }
    public PremiumViewBuilder setBulletIcon(String v) { return this; }
    public PremiumViewBuilder setFeatureLineSpacing(int v) { return this; }
    public PremiumViewBuilder setFeatureMarginStart(int v) { return this; }
    public PremiumViewBuilder setBulletSpacing(int v) { return this; }
    public PremiumViewBuilder setFeatureMarginTop(int v) { return this; }
    public PremiumViewBuilder setFeatureMarginBottom(int v) { return this; }
    public PremiumViewBuilder setOfferTextColor(int v) { return this; }
    public PremiumViewBuilder setOfferBanner(String v) { return this; }
    public PremiumViewBuilder setPlanPriceColor(int v) { return this; }
    public PremiumViewBuilder setPlanPeriodColor(int v) { return this; }
    public PremiumViewBuilder setHighlightSelected(boolean v) { return this; }
    public PremiumViewBuilder setFooterTextColor(int v) { return this; }
    public PremiumViewBuilder setFooterText(String v) { return this; }
    public PremiumViewBuilder setDialogHeaderBackground(String v) { return this; }
    public PremiumViewBuilder setDialogCornerRadius(int v) { return this; }
    public PremiumViewBuilder setDialogPadding(int l, int t, int r, int b) { return this; }
    public PremiumViewBuilder setDialogPositiveBackground(String v) { return this; }
    public PremiumViewBuilder setDialogNegativeBackground(String v) { return this; }
    public PremiumViewBuilder setDialogButtonTextColor(int v) { return this; }
    public PremiumViewBuilder setDialogButtonTextSize(int v) { return this; }
}
