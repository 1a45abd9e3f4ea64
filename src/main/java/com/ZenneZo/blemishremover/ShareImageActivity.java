/*
 * Shows a finished image from the intent's data URI in a zoomable view and offers sharing,
 * watermark removal by purchase or reward, a three-level rating panel and a feedback prompt.
 * onCreate sets up the more-apps ad and calls initViews, which loads the image, wires the buttons
 * to onClick and, unless the source is GalleryActivity or the user has a premium purchase, shows a
 * one-button dialog saying where the image was saved. Watermark removal opens PremiumActivity with
 * request code 1017, and a qualifying result runs showImageAfterReward, which saves
 * StickerTextActivity.savedImage over imageUri and reloads it. The "feedBack" preference, set by
 * any feedback tab, switches the bottom area from the feedback prompt to the more-apps container.
 */
package com.ZenneZo.blemishremover;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.Serializable;

import ads.PickerCallback;
import listener.ShareCallback;
import util.BitmapUtils;
import util.FileSaver;

public class ShareImageActivity
        extends AppCompatActivity
        implements View.OnClickListener, ShareCallback {

    /**
     * Rating captions indexed 0 = bad, 1 = good, 2 = excellent; useLayouts and thumbnails use the
     * same order, and all three are filled in initViews, which must run before onClick or the
     * highlight helpers.
     */
    TextView[] textViews = new TextView[3];
    /**
     * Editor and reader for the same private preferences file; the editor is kept so each feedback
     * tab can set the "feedBack" flag.
     */
    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    RelativeLayout[] useLayouts = new RelativeLayout[3];
    LinearLayout instructionsLayout, helpFeedbackLayout;
    ImageView[] thumbnails = new ImageView[3];
    private SubsamplingScaleImageView imageView;
    /**
     * Set from the intent data in initViews and replaced by the URI FileSaver returns after a
     * watermark-free save; both the display and shareImage read it.
     */
    private Uri imageUri;
    private Typeface typeface;
    /**
     * Value of the "from" extra; it decides whether the save notice appears and whether
     * showImageAfterReward saves again and reloads.
     */
    private String sourceName;
    private RelativeLayout watermarkLayout;
    /**
     * Stays null when the application object is not a MainApplication; then ads are skipped,
     * premium counts as not purchased and the share button shares at once.
     */
    private MainApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_image);

        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        typeface = Typeface.createFromAsset(getAssets(), "Barkentina 1.otf");

        // The more-apps ad uses the screen's colours and font; onActivityResult repeats this setup
        // when it reveals the container after request 100.
        PickerCallback.PickerOptions options = new PickerCallback.PickerOptions();
        options.headerColor = getResources().getColor(R.color.colorHeader);
        options.headerFont = "Barkentina 1.otf";
        options.backgroundColor = getResources().getColor(R.color.colorMainBackground);
        options.bodyFont = "Barkentina 1.otf";
        options.textColor = getResources().getColor(R.color.white);
        options.iconColor = getResources().getColor(R.color.white);
        if (app != null) {
            app.adManager.loadMoreApps(this, findViewById(R.id.moreAppAd_rel), options);
        }
        // initViews applies typeface to many views, so the font must be created before this call.
        initViews();

        TextView textView = findViewById(R.id.headertext);
        textView.setTypeface(typeface);

        TextView shareTitle = findViewById(R.id.txt_share);
        shareTitle.setTypeface(typeface);

        TextView moreTitle = findViewById(R.id.txt_more);
        moreTitle.setTypeface(typeface);

        TextView removeWatermarkTitle = findViewById(R.id.txt_remove_watermark);
        removeWatermarkTitle.setTypeface(typeface);
    }

    /**
     * The bitmap is saved again over imageUri on a worker thread while a non-cancelable progress
     * dialog blocks the screen. Dismissing that dialog triggers the reload below. The save runs
     * only when the source is StickerTextActivity and savedImage is non-null; otherwise the
     * dialog is dismissed at once, before the reload is attached.
     */
    private void showImageAfterReward() {
        final ProgressDialog proDialog = ProgressDialog.show(ShareImageActivity.this, "",
                getResources().getString(R.string.save_image_), true);
        proDialog.setCancelable(false);
        // A one-element array lets the worker thread set a flag that the anonymous dismiss
        // listener can read.
        final boolean[] saveFailed = {false};

        if (sourceName.equalsIgnoreCase("StickerTextActivity")) {
            if (StickerTextActivity.savedImage != null) {
                // Save the image again without the watermark, then close the progress dialog
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            imageUri = FileSaver.saveImage(ShareImageActivity.this, StickerTextActivity.savedImage, imageUri);
                            // The pause holds the progress dialog on screen for a further second
                            // after the save returns, before the worker dismisses it.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            saveFailed[0] = true;
                        }
                        // Dismiss runs even when saving throws. In that case the listener reports
                        // the error and keeps the watermark offer.
                        proDialog.dismiss();
                    }
                }).start();
            } else {
                proDialog.dismiss();
            }
        } else {
            proDialog.dismiss();
        }

        // On dismiss after a save, the view reloads from the possibly new imageUri and the
        // watermark offer is hidden. Both happen only for the StickerTextActivity source.
        proDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (saveFailed[0]) {
                    Toast.makeText(ShareImageActivity.this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
                } else if (imageUri != null) {
                    if (sourceName.equalsIgnoreCase("StickerTextActivity")) {
                        try {
                            imageView.setImage(ImageSource.uri(imageUri));
                            watermarkLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the views, loads the image and decides whether to show the save notice; it relies on
     * prefs and typeface being set beforehand, as onCreate does.
     */
    public void initViews() {
        watermarkLayout = findViewById(R.id.remove_watermark_lay);

        imageView = findViewById(R.id.image);
        // When the intent carries no data, imageUri and sourceName keep their current values,
        // which are null on first creation.
        if (getIntent().getData() != null) {
            imageUri = getIntent().getData();
            sourceName = getIntent().getStringExtra("from");
        }
        // An OutOfMemoryError from setImage is caught and logged, leaving the view without an
        // image instead of ending the screen.
        try {
            imageView.setImage(ImageSource.uri(imageUri));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Each rating has a visible layout and a "_Hide" layout; both are routed to the same
        // onClick case.
        RelativeLayout goodLayout = findViewById(R.id.lay_good);
        RelativeLayout badLayout = findViewById(R.id.lay_bad);
        RelativeLayout excellentLayout = findViewById(R.id.lay_excellent);
        RelativeLayout goodHideLayout = findViewById(R.id.lay_good_Hide);
        RelativeLayout badHideLayout = findViewById(R.id.lay_bad_Hide);
        RelativeLayout excellentHideLayout = findViewById(R.id.lay_excellent_Hide);

        // Index order here is bad, good, excellent, matching textViews and useLayouts below.
        thumbnails[0] = findViewById(R.id.img_b);
        thumbnails[1] = findViewById(R.id.img_g);
        thumbnails[2] = findViewById(R.id.img_e);

        goodLayout.setOnClickListener(this);
        badLayout.setOnClickListener(this);
        excellentLayout.setOnClickListener(this);
        goodHideLayout.setOnClickListener(this);
        badHideLayout.setOnClickListener(this);
        excellentHideLayout.setOnClickListener(this);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_remove_watermark).setOnClickListener(this);

        textViews[0] = findViewById(R.id.txt_b);
        textViews[1] = findViewById(R.id.txt_g);
        textViews[2] = findViewById(R.id.txt_e);

        useLayouts[0] = findViewById(R.id.lay_UseBad);
        useLayouts[1] = findViewById(R.id.lay_UseGood);
        useLayouts[2] = findViewById(R.id.lay_UseExcellent);

        helpFeedbackLayout = findViewById(R.id.lay_helpFeedback);
        instructionsLayout = findViewById(R.id.lay_instructions);
        // Once any feedback tab has been used, the prompt is replaced by the more-apps container
        // on every later visit.
        if (prefs.getBoolean("feedBack", false)) {
            helpFeedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
        } else {
            helpFeedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.GONE);
        }

        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);

        TextView title = findViewById(R.id.txt_helpTitle);
        title.setTypeface(typeface);

        title = findViewById(R.id.txt_g);
        title.setTypeface(typeface);
        title = findViewById(R.id.txt_b);
        title.setTypeface(typeface);
        title = findViewById(R.id.txt_e);
        title.setTypeface(typeface);

        title = findViewById(R.id.txt_g_h);
        title.setTypeface(typeface);

        title = findViewById(R.id.txt_b_h);
        title.setTypeface(typeface);
        title = findViewById(R.id.txt_e_h);
        title.setTypeface(typeface);

        title = findViewById(R.id.txt1);
        title.setTypeface(typeface, Typeface.BOLD);
        title = findViewById(R.id.txt2);
        title.setTypeface(typeface);
        title = findViewById(R.id.txt3);
        title.setTypeface(typeface, Typeface.BOLD);
        title = findViewById(R.id.txt4);
        title.setTypeface(typeface);
        title = findViewById(R.id.txt5);
        title.setTypeface(typeface);
        title = findViewById(R.id.txt6);
        title.setTypeface(typeface, Typeface.BOLD);
        title = findViewById(R.id.txt7);
        title.setTypeface(typeface, Typeface.BOLD);
        title = findViewById(R.id.txt8);
        title.setTypeface(typeface);
        title = findViewById(R.id.txt9);
        title.setTypeface(typeface, Typeface.BOLD);
        title = findViewById(R.id.txt10);
        title.setTypeface(typeface, Typeface.BOLD);
        title = findViewById(R.id.txt11);
        title.setTypeface(typeface);

        // The save notice is skipped for images opened from GalleryActivity and for premium users,
        // whose watermark offer is also hidden; any other source gets the notice each time
        // initViews runs.
        if (sourceName.equalsIgnoreCase("GalleryActivity")) {
            watermarkLayout.setVisibility(View.GONE);
        } else if (app != null && app.hasPremiumPurchase()) {
            watermarkLayout.setVisibility(View.GONE);
        } else {
            // A full-width, non-cancelable dialog reusing the exit-alert layout: the No button is
            // hidden and Yes becomes an OK that only dismisses it.
            final Dialog savedDialog = new Dialog(ShareImageActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            savedDialog.setContentView(R.layout.exit_alert_dialog);
            savedDialog.setCancelable(false);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(savedDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            TextView headerText = savedDialog.findViewById(R.id.headertext);
            TextView middleText = savedDialog.findViewById(R.id.txt1);
            Button btnNo = savedDialog.findViewById(R.id.btn_no);
            Button btnYes = savedDialog.findViewById(R.id.btn_yes);

            headerText.setText(getResources().getString(R.string.image_saved));
            // The message names the shared pictures directory followed by the app folder name.
            middleText.setText(getResources().getString(R.string.saved) + " " + Environment.DIRECTORY_PICTURES + " :-> Blemish Remover");

            btnNo.setVisibility(View.GONE);
            btnYes.setText(getResources().getString(R.string.ok));
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (savedDialog.isShowing())
                        savedDialog.dismiss();
                }
            });
            // Width, height and dim values are copied from the dialog window's attributes,
            // changed, and applied after show().
            lp.dimAmount = 0.7f;
            if (savedDialog.isShowing()) savedDialog.dismiss();
            savedDialog.show();
            savedDialog.getWindow().setAttributes(lp);
            savedDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Shows the use-layout whose view id equals id and hides the other two; an id that matches
     * none hides all three.
     */
    public void selectUseLayout(int id) {
        for (int i = 0; i < useLayouts.length; i++) {
            if (useLayouts[i].getId() == id) {
                useLayouts[i].setVisibility(View.VISIBLE);
            } else {
                useLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colours the caption with the given view id green and the others white; matching is by id,
     * not by array index.
     */
    public void highlightTextView(int id) {
        for (int i = 0; i < textViews.length; i++) {
            if (textViews[i].getId() == id) {
                textViews[i].setTextColor(ContextCompat.getColor(this, R.color.green));
            } else {
                textViews[i].setTextColor(ContextCompat.getColor(this, R.color.color_white));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // showBanner is called on every resume, including returns from email, the store and
        // PremiumActivity.
        if (app != null) {
            app.adManager.showBanner(findViewById(R.id.ad_container));
        }
    }

    /**
     * Builds a mailto URI with the developer address, an empty cc and a URL-encoded subject and
     * body, and starts it with request code 100 so onActivityResult can swap the prompt for the
     * more-apps container; with no mail app installed a toast is shown instead.
     */
    private void sendFeedbackEmail() {
        String uriText =
                "mailto:" + getResources().getString(R.string.dev_mail) +
                        "?cc=" + "" +
                        "&subject=" + Uri.encode(getResources().getString(R.string.app_name) + " V1.9 11") +
                        "&body=" + Uri.encode(getResources().getString(R.string.email_msg));

        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse(uriText));

        try {
            startActivityForResult(sendIntent, 100);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getResources().getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called directly by the share button when there is no MainApplication, otherwise this
     * activity is handed to the interstitial as its ShareCallback. The message joins three strings
     * with spaces, and the current imageUri is shared, so after a watermark-free save the new file
     * goes out along with the premium flag.
     */
    @Override
    public void shareImage() {
        String msgToShare = getResources().getString(R.string.sharetext) + " " +
                getResources().getString(R.string.app_name) + " " +
                getResources().getString(R.string.sharetext1);

        BitmapUtils.shareWithChooser(this,
                imageUri,
                getResources().getString(R.string.app_name),
                msgToShare,
                app != null && app.hasPremiumPurchase(),
                FileSaver.ShareType.IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 covers both the feedback email and the store page; the result code is
        // not checked here, so returning by any route hides the prompt and loads the more-apps ad.
        if (requestCode == 100) {
            helpFeedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAd_rel).setVisibility(View.VISIBLE);
            PickerCallback.PickerOptions options = new PickerCallback.PickerOptions();
            options.headerColor = getResources().getColor(R.color.colorHeader);
            options.headerFont = "Barkentina 1.otf";
            options.backgroundColor = getResources().getColor(R.color.colorMainBackground);
            options.bodyFont = "Barkentina 1.otf";
            options.textColor = getResources().getColor(R.color.white);
            options.iconColor = getResources().getColor(R.color.white);
            if (app != null) {
                app.adManager.loadMoreApps(this, findViewById(R.id.moreAppAd_rel), options);
            }
        }

        // Watermark removal needs RESULT_OK, non-null data and request code 1017. A premium
        // purchase alone is enough; otherwise the extras must report a granted reward of type
        // WATERMARK, so isGetRewarded true with any other dialog type does nothing.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 1017) {
                    Serializable dialogTypeObject = data.getSerializableExtra("rewardVideoDialogType");
                    // The extra is cast only when it has the expected enum type, so a missing or
                    // foreign value leaves null and fails the WATERMARK comparison.
                    PremiumActivity.RewardVideoDialogType rewardVideoDialogType = null;
                    if (dialogTypeObject instanceof PremiumActivity.RewardVideoDialogType) {
                        rewardVideoDialogType = (PremiumActivity.RewardVideoDialogType) dialogTypeObject;
                    }
                    if (app != null && app.hasPremiumPurchase()) {
                        showImageAfterReward();
                    } else if (data.getBooleanExtra("isGetRewarded", false) && rewardVideoDialogType == PremiumActivity.RewardVideoDialogType.WATERMARK) {
                        showImageAfterReward();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles every click listener wired in initViews, dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_home:
                // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity instance and
                // closes the screens above it, and finish removes this one.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_more:
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                String moreAppsUrl = "https://play.google.com/store/apps/developer?id=" + getResources().getString(R.string.dev_name);
                moreAppsIntent.setData(Uri.parse(moreAppsUrl));
                startActivity(moreAppsIntent);
                break;
            case R.id.btn_share:
                // Without a MainApplication there is no interstitial, so sharing starts at once.
                if (app != null) {
                    app.adManager.showInterstitial(this, this);
                }
                else {
                    shareImage();
                }
                break;
            case R.id.btn_remove_watermark:
                Intent premiumIntent = new Intent(ShareImageActivity.this, PremiumActivity.class);
                premiumIntent.putExtra("showRewardVideoDialog", true);
                // These extras ask PremiumActivity to offer a reward video for the watermark; the
                // same type is checked when the 1017 result comes back.
                premiumIntent.putExtra("rewardVideoDialogType", PremiumActivity.RewardVideoDialogType.WATERMARK);
                startActivityForResult(premiumIntent, 1017);
                break;
            case R.id.lay_bad:
            case R.id.lay_bad_Hide:
                // Picking a rating hides the instructions, gives the chosen thumbnail its "_2"
                // drawable while the other two revert, highlights its caption and shows its
                // use-layout.
                instructionsLayout.setVisibility(View.GONE);

                thumbnails[0].setBackgroundResource(R.drawable.bad_2);
                thumbnails[1].setBackgroundResource(R.drawable.good);
                thumbnails[2].setBackgroundResource(R.drawable.excellent);
                highlightTextView(R.id.txt_b);
                selectUseLayout(R.id.lay_UseBad);
                break;
            case R.id.lay_good:
            case R.id.lay_good_Hide:
                instructionsLayout.setVisibility(View.GONE);

                thumbnails[0].setBackgroundResource(R.drawable.bad);
                thumbnails[1].setBackgroundResource(R.drawable.good_2);
                thumbnails[2].setBackgroundResource(R.drawable.excellent);
                highlightTextView(R.id.txt_g);
                selectUseLayout(R.id.lay_UseGood);
                break;
            case R.id.lay_excellent:
            case R.id.lay_excellent_Hide:
                instructionsLayout.setVisibility(View.GONE);

                thumbnails[0].setBackgroundResource(R.drawable.bad);
                thumbnails[1].setBackgroundResource(R.drawable.good);
                thumbnails[2].setBackgroundResource(R.drawable.ecellent_2);
                highlightTextView(R.id.txt_e);
                selectUseLayout(R.id.lay_UseExcellent);
                break;
            case R.id.lay_TabExcelent:
                // commit writes the flag synchronously, so it is stored before the store page
                // opens.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();

                String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.setData(Uri.parse(storeUrl));
                // Started for result with code 100 so the return path in onActivityResult reveals
                // the more-apps container.
                startActivityForResult(storeIntent, 100);
                break;
            case R.id.lay_TabGood:
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();

                // The good and bad tabs both set the flag and send the same feedback email.
                sendFeedbackEmail();
                break;
            case R.id.lay_TabBad:
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();

                sendFeedbackEmail();
                break;
        }
    }
}
