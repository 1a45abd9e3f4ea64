/*
 * Shows a premium subscription screen built from a library view. When the user leaves without
 * buying and the caller asked for it, the screen hides that view and offers a rewarded ad instead.
 * onCreate reads the launch extras and builds the premium view from the application's billing
 * data; if the application is not a MainApplication, it shows a report dialog instead. It also
 * prepares the reward dialog. The exit paths here end in finishWithResult, which hands the reward
 * flag and the dialog type back to the caller.
 */
package com.ZenneZo.blemishremover;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import listener.DialogListener;
import premium.PremiumView;
import premium.PremiumViewBuilder;
import rewarddialog.RewardDialog;
import rewarddialog.RewardDialogBuilder;
import rewarddialog.RewardDialogContent;
import util.DisplayUtils;

public class PremiumActivity extends Activity implements PremiumView.Listener, DialogListener {
    /**
     * Stays null when the application object is not a MainApplication, so each use below is
     * guarded by a null check.
     */
    private MainApplication mainApplication = null;

    private PremiumView premiumView;

    /**
     * Comes from the launch intent and decides whether leaving the screen offers the rewarded ad
     * or simply finishes.
     */
    private boolean showRewardVideoDialog = false;
    /**
     * Set by onRewardEarned and returned to the caller in the result Intent; it stays false unless
     * a reward callback arrives.
     */
    private boolean isGetRewarded = false;
    /**
     * Keeps this default when the extra is missing or holds some other type.
     */
    private RewardVideoDialogType rewardVideoDialogType = RewardVideoDialogType.WATERMARK;

    /**
     * Built once in onCreate and only shown later, from hidePremiumContainer.
     */
    private RewardDialog rewardDialog = null;
    private RewardDialog.Listener dialogListener;

    /**
     * Passed as a Serializable extra both into and out of this activity, so the caller gets back
     * the type it sent, or WATERMARK by default.
     */
    public enum RewardVideoDialogType{
        WATERMARK;
    }

    /**
     * Ends the screen directly, without going through the reward offer in onBackPressed.
     */
    @Override
    public void onFinished() {
        finishWithResult();
    }

    @Override
    public void onCloseClicked() {
        // Sends the close button through the back logic, so closing can also lead to the reward
        // dialog rather than always finishing.
        onBackPressed();
    }

    /**
     * The result is always RESULT_OK, even without a reward, so the caller has to read the
     * isGetRewarded extra to tell the cases apart.
     */
    private void finishWithResult(){
        if(premiumView != null){
            premiumView.close();
        }
        Intent data = new Intent();
        data.putExtra("isGetRewarded",isGetRewarded);
        data.putExtra("rewardVideoDialogType",rewardVideoDialogType);
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4444 is the request code used when the report dialog opens the email composer. Any
        // return from it, whether the mail was sent or not, finishes the activity.
        if (requestCode == 4444) {
            finishWithResult();
        }
    }


    /**
     * Shown when the premium view cannot be built. setCancelable(false) leaves the two buttons as
     * the only way out: "no" finishes at once, while "report" finishes only after the email app
     * returns.
     */
    private void showReportDialog(String headerText, String message, final String infoToReport) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.exit_alert_dialog);
        TextView headerTextView = dialog.findViewById(R.id.headertext);
        headerTextView.setText(headerText);
        // The font is loaded from assets on each call; the header, the message and both buttons
        // share it.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Barkentina 1.otf");
        headerTextView.setTypeface(typeface);

        TextView messageTextView = dialog.findViewById(R.id.txt1);
        messageTextView.setText(message);
        messageTextView.setTypeface(typeface);

        Button noButton = dialog.findViewById(R.id.btn_no);
        noButton.setText(getResources().getString(R.string.no1));
        noButton.setTypeface(typeface);

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishWithResult();
            }
        });

        Button reportButton = dialog.findViewById(R.id.btn_yes);
        reportButton.setText(getResources().getString(R.string.report));
        reportButton.setTypeface(typeface);

        reportButton.setVisibility(View.VISIBLE);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dev_mail)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V1.9 11");
                // The body joins the report message, the caller's info string (such as the error
                // code) and the device details, separated by blank lines.
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.purchase_report_message) + "\n\n" + infoToReport + "\n\n" + getResources().getString(R.string.do_not_edit_info) + "\n" +  DisplayUtils.getDeviceInfo(PremiumActivity.this));
                // If no app can handle ACTION_SENDTO, the exception is caught and printed, and no
                // result for 4444 arrives.
                try {
                    startActivityForResult(emailIntent, 4444);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (mainApplication != null) {
            // Refreshes the ad manager's premium state first, so a purchase made on this screen is
            // already counted by the check below.
            mainApplication.adManager.updatePremiumStatus(mainApplication.hasPremiumPurchase());
        }
        // Example: with showRewardVideoDialog true and no purchase, the premium container is
        // hidden and the reward dialog shown, so the activity stays open. If the user has bought,
        // or the caller did not ask for the offer, it finishes instead.
        if (mainApplication != null && !mainApplication.hasPremiumPurchase() && showRewardVideoDialog){
            hidePremiumContainer();
        }else {
            finishWithResult();
        }
    }

    @Override
    protected void onDestroy() {
        // premiumView is null when MainApplication was unavailable, because onCreate then shows
        // the report dialog and never builds the view.
        if(premiumView != null) {
            premiumView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_premium);
        // Portrait is locked only below API 26; from Android O onward the orientation is left
        // unchanged here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getIntent() != null && getIntent().getExtras() != null){
            showRewardVideoDialog = getIntent().getBooleanExtra("showRewardVideoDialog", false);
            Serializable serializableExtra = getIntent().getSerializableExtra("rewardVideoDialogType");
            // The instanceof test keeps the WATERMARK default when the extra is absent or of
            // another class, instead of failing on the cast.
            if (serializableExtra instanceof RewardVideoDialogType){
                rewardVideoDialogType = (RewardVideoDialogType) serializableExtra;
            }
        }

        if (getApplication() instanceof MainApplication) {
            mainApplication = (MainApplication) getApplication();
        }

        List<String> features = new ArrayList<String>();
        Resources r  = getResources();
        features.add(getResources().getString(R.string.premium_msg3));
        features.add(getResources().getString(R.string.premium_msg4));
        features.add(getResources().getString(R.string.premium_msg5));

        // The premium view depends on the application's billingDataSource. The feature lines are
        // set on the view returned by build(), before it is added to the container.
        if (mainApplication != null) {
            (premiumView = PremiumViewBuilder.with(this, this, mainApplication.billingDataSource)
                    .setMonthlySku(r.getString(R.string.sku_premium_monthly_subs))
                    .setYearlySku(r.getString(R.string.sku_premium_yearly_subs))
                    .setDevMail(r.getString(R.string.dev_mail))
                    .setTextColor(r.getColor(R.color.white)).setTitleFont("Barkentina 1.otf")
                    .setTextFont("Barkentina 1.otf").setBackgroundColor(r.getColor(R.color.colorMainBackground))
                    .setBackgroundScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setHeaderColor(r.getColor(R.color.colorHeader)).setHeaderTextColor(r.getColor(R.color.white))
                    .setHeaderTextSize(22).setCloseIcon("ic_close1").setCloseIconSize(30, 30).setCloseIconMargins(10, 0, 0, 0)
                    .setCloseIconPadding(0).setContentBackgroundColor(r.getColor(R.color.color_black))
                    .setHeadline(getResources().getString(R.string.go_premium1) + " " + getResources().getString(R.string.premium_msg2)).setHeadlineColor(r.getColor(R.color.white))
                    .setHeadlineSize(18).setBulletIcon("dot")
                    .setFeatureTextColor(r.getColor(R.color.white))
                    .setFeatureTextSize(16).setFeatureLineSpacing(3).setFeatureMarginStart(0).setBulletSpacing(2).setFeatureMarginTop(0).setFeatureMarginBottom(0)
                    .setOfferTextColor(r.getColor(R.color.white)).setOfferBanner("offer_banner")
                    .setPlanTextColor(r.getColor(R.color.color_black))
                    .setPlanPriceColor(r.getColor(R.color.color_black))
                    .setPlanPeriodColor(r.getColor(R.color.color_black))
                    .setSelectedPlanColor(r.getColor(R.color.colorHeader)).setHighlightSelected(true)
                    .setPlanBackgroundColor(r.getColor(R.color.white)).setButtonColor(r.getColor(R.color.colorHeader))
                    .setButtonTextColor(r.getColor(R.color.white)).setFooterTextColor(r.getColor(R.color.white)).setFooterText(null)
                    .setDialogBackgroundColor(r.getColor(R.color.colorMainBackground)).setDialogHeaderBackground("header_shadow_background")
                    .setDialogCornerRadius(35).setDialogPadding(5, 5, 5, 5)
                    .setDialogTitleColor(r.getColor(R.color.white)).setDialogTitleSize(18).setDialogPositiveBackground("header_shadow_background")
                    .setDialogNegativeBackground("header_shadow_background").setDialogMessageColor(r.getColor(R.color.white)).setDialogMessageSize(20).setDialogButtonTextColor(r.getColor(R.color.white))
                    .setDialogButtonTextSize(15)
                    .build()).setFeatures(features);

            RelativeLayout parentContainer = findViewById(R.id.premiumViewContainer);
            parentContainer.addView(premiumView.getView());
        } else {
            // Fallback path: the string ERROR CODE:4444 becomes the info line in the report email.
            showReportDialog(getResources().getString(R.string.error), getResources().getString(R.string.purchase_report_message), "ERROR CODE:4444");
        }

        // Both buttons dismiss the dialog first. Negative finishes with isGetRewarded unchanged.
        // Positive asks for a rewarded ad, passing this activity as the last argument, and does
        // not finish, so the activity stays open with the premium container hidden.
        dialogListener = new RewardDialog.Listener() {
            @Override
            public void onNegativeClicked() {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                finishWithResult();
            }

            @Override
            public void onPositiveClicked() {
                if (rewardDialog != null) {
                    rewardDialog.dismiss();
                }
                if (mainApplication != null) {
                    mainApplication.adManager.showRewardedAd(PremiumActivity.this, true, PremiumActivity.this);
                }
            }


        };

        // Built on every create, even when showRewardVideoDialog is false and the dialog is never
        // shown.
        rewardDialog = RewardDialogBuilder.with(this, dialogListener)
                .setTitleFont("Barkentina 1.otf")
                .setTextFont("Barkentina 1.otf")
                .setTitleColor(getResources().getColor(R.color.white))
                .setTitleBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setTitleSize(20)
                .setBorderColor(getResources().getColor(R.color.colorPrimary))
                .setBorderWidth(0)
                .setMessageColor(getResources().getColor(R.color.white))
                .setMessageSize(18)
                .setBackgroundColor(getResources().getColor(R.color.colorMainBackground))
                .setButtonTextColor(getResources().getColor(R.color.white))
                .setButtonTextSize(16)
                .setPositiveButtonColor(getResources().getColor(R.color.colorPrimary))
                .setNegativeButtonColor(getResources().getColor(R.color.colorPrimary))
                .setButtonPadding(DisplayUtils.dpToPx(this, 10f), DisplayUtils.dpToPx(this, 5f), DisplayUtils.dpToPx(this, 10f), DisplayUtils.dpToPx(this, 5f))
                .setButtonHeight(DisplayUtils.dpToPx(this, 30f))
                .build();

        RewardDialogContent rewardDialogContent = new RewardDialogContent();
        // WATERMARK is the enum's only constant, so this branch always fills the dialog's title,
        // message and button texts.
        if (rewardVideoDialogType == RewardVideoDialogType.WATERMARK){
            rewardDialogContent.setTitle(getString(R.string.remove_watermark));
            rewardDialogContent.setMessage(getString(R.string.watchAd_msg1));
            rewardDialogContent.setNegativeText(getString(R.string.no_thanks));
            rewardDialogContent.setPositiveText(getResources().getString(R.string.watch_ad));
        }

        rewardDialog.setContent(rewardDialogContent);
    }

    /**
     * GONE removes the premium view from the layout so that only the reward dialog is visible.
     * rewardDialog is non-null here because onCreate builds it unconditionally.
     */
    private void hidePremiumContainer(){
        findViewById(R.id.premiumViewContainer).setVisibility(View.GONE);
        rewardDialog.show();
    }

    @Override
    public void onRewardEarned() {
        // Only records the reward; finishing happens later, when one of the exit paths reaches
        // finishWithResult.
        isGetRewarded = true;
    }

    /**
     * No action here. The purchase state is checked again in onBackPressed through
     * hasPremiumPurchase.
     */
    @Override
    public void onPurchaseUpdated(String productId) {

    }

    @Override
    public void onDismissed() {

    }
}
