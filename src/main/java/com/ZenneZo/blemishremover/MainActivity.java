/*
 * Start screen that checks camera and storage permissions, loads a dlib face-shape model on a
 * background thread and then offers camera, gallery, saved-creation and premium buttons.
 * Permission outcomes arrive through onRequestPermissionsResult or, after a trip to app settings,
 * through onActivityResult; both retry the permission dialog or start FaceModelLoadTask together
 * with the loading animation. The task fills the static faceProcessor and its onPostExecute stops
 * the animation and reveals the buttons. A picked image comes back through onImageUri and opens
 * BeardActivity. MainApplication supplies the ad manager and the premium check.
 */
package com.ZenneZo.blemishremover;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.tzutalin.dlib.Constants;
import com.tzutalin.dlib.FaceProcessor;

import storage.ResourceCopier;
import picker.PickerCallback;
import util.BitmapUtils;
import util.DisplayUtils;

import java.io.File;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PickerCallback {
    /**
     * Request code shared by the runtime permission request and the app-settings screen, so both
     * results end up in the same re-check.
     */
    private static final int REQUEST_PERMISSION = 922;
    /**
     * Set at the end of onCreate from the display metrics minus fixed dp margins; static, so other
     * screens can read it after this activity has been created.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Static so the loaded model outlives this activity; FaceModelLoadTask builds it only while it
     * is null, so later loads reuse it.
     */
    public static FaceProcessor faceProcessor;
    private TextView loadingText;
    private TextView versionText;
    private RelativeLayout buttonLayout1;
    private RelativeLayout buttonLayout11;
    private RelativeLayout buttonLayout2;
    private RelativeLayout initLayout;
    private RelativeLayout bottomLayout;
    private LinearLayout topLayout;
    private Animation proAnimation;
    private Animation scaleZoomOutAnimation;
    /**
     * Holds the current ticker so that stopLoadingAnimation can remove exactly that callback from
     * the handler.
     */
    private Runnable loadingTicker;

    private MainApplication app;
    private Button premiumButton;

    /**
     * False until the permission dialog has been shown once; from then on the dialog also offers
     * the settings button.
     */
    private boolean permissionDialogShown = false;
    /**
     * Shared by every button in onClick, so a tap on any button blocks taps on all of them for 1.5
     * seconds.
     */
    private long lastClickTime = 0;

    private Handler handler = new Handler();
    /**
     * Step of the dot cycle, 0 to 3; it is not reset, so a restarted animation continues from
     * where the last one stopped.
     */
    int loadingDotsIndex = 0;

    /**
     * Reuses the exit dialog layout for a single-button error message: the second button is hidden
     * and the remaining one only dismisses.
     */
    private void showErrorDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_alert_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView headerText = dialog.findViewById(R.id.headertext);
        TextView messageText = dialog.findViewById(R.id.txt1);

        Button noButton = dialog.findViewById(R.id.btn_no);
        Button okButton = dialog.findViewById(R.id.btn_yes);

        headerText.setText(getResources().getString(R.string.error));
        messageText.setText(getResources().getString(R.string.error_msg));

        noButton.setVisibility(View.GONE);

        okButton.setText(getResources().getString(R.string.ok));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        // The layout params are applied after show(), with a 0.7 dim behind a full-width,
        // content-height window.
        lp.dimAmount = 0.7f;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Subtracts the pixel size of 2 dp from the width and 82 dp from the height, which leaves the
     * space other screens size their content to.
     */
    private void computeDisplaySize() {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels - DisplayUtils.dpToPx(this, 2.0f);
        screenHeight = displayMetrics.heightPixels - DisplayUtils.dpToPx(this, 82.0f);


    }


    /**
     * Runs the file copy and model construction off the UI thread; only onPostExecute touches
     * views.
     */
    public class FaceModelLoadTask extends AsyncTask<Object, Object, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Object... params) {
            //init face processor for face detection
            String filePath = Constants.getFaceShapeModelPath(MainActivity.this);
            File file = new File(filePath);
            // The model is copied out of the raw resources only on the first run, when the file is
            // not yet at its path; later runs read the existing copy.
            if (!file.exists()) {
                ResourceCopier.copyRawResource(getApplicationContext(),R.raw.shape_predictor,filePath);
            }

            if (faceProcessor == null) {
                faceProcessor = new FaceProcessor(Constants.getFaceShapeModelPath(MainActivity.this));
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the model is ready, so the buttons appear only once
            // faceProcessor is set.
            stopLoadingAnimation();
        }
    }

    // Allows at most one click every 1.5 seconds
    private boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 1500) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }


    /**
     * Not cancellable, so the user must go through OK or Settings. OK asks for all three
     * permissions at once and, below Android M, only dismisses.
     */
    private void showPermissionDialog() {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setTitle(getResources().getString(R.string.permission));
        dialog.setCancelable(false);
        TextView cameraTextview = dialog.findViewById(R.id.camera_access_reason);
        cameraTextview.setText("(" + getResources().getString(R.string.camera_access_reason) + ")");

        TextView storageTextview = dialog.findViewById(R.id.storage_access_reason);
        storageTextview.setText("(" + getResources().getString(R.string.storage_access_reason) + ")");

        Button okbutton = dialog.findViewById(R.id.ok);
        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    MainActivity.this.requestPermissions(
                            new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                }
                dialog.dismiss();

            }
        });
        // The settings button is offered from the second time on
        if (permissionDialogShown) {
            Button settingsbutton = dialog.findViewById(R.id.settings);
            settingsbutton.setVisibility(View.VISIBLE);
            settingsbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    // Started for a result with REQUEST_PERMISSION so that returning from settings
                    // re-checks the permissions in onActivityResult.
                    startActivityForResult(intent, REQUEST_PERMISSION);
                    dialog.dismiss();

                }
            });
        } else {
            permissionDialogShown = true;
        }
        dialog.show();

    }

    //------------------------------------------------------------------------------------------------

    private void startLoadingAnimation() {

        topLayout.setVisibility(View.INVISIBLE);
        buttonLayout11.setVisibility(View.INVISIBLE);
        initLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.INVISIBLE);
        loadingText.startAnimation(proAnimation);
        handler.postDelayed(loadingTicker = new Runnable() {
            @Override
            public void run() {
                // Index 0 shows the text with no dots, 1 one dot, 2 two and 3 three, then it wraps
                // to 0; one full cycle takes 1.6 seconds.
                if (loadingDotsIndex == 0) {
                    loadingDotsIndex = 1;
                    loadingText.setText(getResources().getString(R.string.init_data));
                } else if (loadingDotsIndex == 1) {
                    loadingDotsIndex = 2;
                    loadingText.setText(getResources().getString(R.string.init_data) + ".");
                } else if (loadingDotsIndex == 2) {
                    loadingDotsIndex = 3;
                    loadingText.setText(getResources().getString(R.string.init_data) + "..");
                } else if (loadingDotsIndex == 3) {
                    loadingDotsIndex = 0;
                    loadingText.setText(getResources().getString(R.string.init_data) + "...");
                }
                // Reposts itself, so the ticker keeps running until removeCallbacks is called with
                // this same runnable.
                handler.postDelayed(loadingTicker, 400);
            }
        }, 400);


    }

    /**
     * Reverses startLoadingAnimation and plays the zoom animation on the three button layouts and
     * the premium button at once.
     */
    private void stopLoadingAnimation() {
        handler.removeCallbacks(loadingTicker);
        initLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        buttonLayout11.setVisibility(View.VISIBLE);
        buttonLayout2.startAnimation(scaleZoomOutAnimation);
        buttonLayout1.startAnimation(scaleZoomOutAnimation);
        buttonLayout11.startAnimation(scaleZoomOutAnimation);
        premiumButton.startAnimation(scaleZoomOutAnimation);
    }
    //-----------------------------------------------------------

    @Override
    public void onImageUri(Uri uri) {
        if (uri != null) {
            Intent changeBeardActivity = new Intent(this, BeardActivity.class);
            changeBeardActivity.setData(uri);
            startActivity(changeBeardActivity);
        } else {
            showErrorDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to both picker handlers, with this activity as the callback, before
        // the permission and premium checks below.
        BitmapUtils.handleCameraResult(this, requestCode, resultCode, this);

        BitmapUtils.handleGalleryResult(this, requestCode, resultCode, data, this);

        if (requestCode == REQUEST_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Any of the three permissions still missing after settings brings the dialog
                // back; all three granted starts the model load.
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                } else {
                    new FaceModelLoadTask().execute();
                    startLoadingAnimation();
                }
            }
        }

        if (resultCode == RESULT_OK) {
            // 1017 is the code the premium button starts PremiumActivity with; after a purchase
            // the ad manager is told the user is now premium.
            if (requestCode == 1017) {
                if (app != null && app.hasPremiumPurchase()) {
                    app.adManager.setPremiumUser(app.hasPremiumPurchase());
                }
            }
        }

    }

    @Override
    public void onBackPressed() {


        // Same exit layout as the error dialog; here the confirming action sits on the btn_no view
        // and the cancelling one on btn_yes.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_alert_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        TextView headerText = dialog.findViewById(R.id.headertext);
        TextView exitWarningText = dialog.findViewById(R.id.txt1);

        Button yesButton = dialog.findViewById(R.id.btn_no);
        Button noButton = dialog.findViewById(R.id.btn_yes);

        headerText.setText(getResources().getString(R.string.exit_title));
        exitWarningText.setText('\n' + getResources().getString(R.string.exit_warning) + '\n');

        yesButton.setText(getResources().getString(R.string.yes));
        noButton.setText(getResources().getString(R.string.no));

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Finishes the activity and then ends the process.
                finish();
                System.exit(0);
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        lp.dimAmount = 0.7f;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    //-----------------------------------------------------------------------------


    @Override
    public void onClick(View view) {

        // Every case runs only when isClickAllowed passes, so double taps cannot open two cameras,
        // pickers or screens.
        switch (view.getId()) {
            case R.id.btn_camera:
                if (isClickAllowed()) {
                    BitmapUtils.openCamera(this);
                }
                break;

            case R.id.privacypolicy:
                if (isClickAllowed()) {
                    // A failure to open the link, for example when no app can view it, is caught
                    // and logged so the screen stays up.
                    try {
                        String privacyPolicyLink = getResources().getString(R.string.privacy_policy_link);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(privacyPolicyLink));
                        startActivity(i);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case R.id.btn_gallery:
                if (isClickAllowed()) {
                    BitmapUtils.openGallery(MainActivity.this, getResources().getString(R.string.select_picture));
                }
                break;
            case R.id.btn_your_creation:
                if (isClickAllowed()) {
                    Intent intent = new Intent(MainActivity.this, GalleryActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_premium:
                if (isClickAllowed()) {
                    Intent purchaseActivity = new Intent(this, PremiumActivity.class);
                    // Opens the premium screen without its reward-video dialog; the 1017 result is
                    // handled in onActivityResult.
                    purchaseActivity.putExtra("showRewardVideoDialog", false);
                    startActivityForResult(purchaseActivity, 1017);
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // app stays null unless the application is a MainApplication, and every later use checks
        // for that.
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        if (app != null) {
            app.adManager.setPremiumUser(app.hasPremiumPurchase());
        }


        // Both animations and all views must be ready before the permission branch below, because
        // startLoadingAnimation uses them at once.
        proAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.pro_animation);
        scaleZoomOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale_zoom_out);

        loadingText = findViewById(R.id.txt_load);
        versionText = findViewById(R.id.version_txt);
        buttonLayout1 = findViewById(R.id.btn_lay1);
        buttonLayout11 = findViewById(R.id.btn_lay11);
        buttonLayout2 = findViewById(R.id.btn_lay2);
        topLayout = findViewById(R.id.layout1);
        initLayout = findViewById(R.id.initLayout);
        bottomLayout = findViewById(R.id.bottom_lay);
        premiumButton = findViewById(R.id.btn_premium);


        versionText.setText(String.format("V%s", "1.9"));
        // From Android M on, the model loads only once all three permissions are held; on older
        // versions the permissions are granted at install, so loading starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            } else {
                new FaceModelLoadTask().execute();
                startLoadingAnimation();
            }
        } else {
            new FaceModelLoadTask().execute();
            startLoadingAnimation();
        }

        Typeface face = Typeface.createFromAsset(getAssets(), "Barkentina 1.otf");
        TextView mainTxt = findViewById(R.id.main_txt);
        mainTxt.setTypeface(face);

        TextView txtcamera = findViewById(R.id.txt_camera);
        txtcamera.setTypeface(face);

        TextView txtGallery = findViewById(R.id.txt_gallery);
        txtGallery.setTypeface(face);

        TextView txtcreations = findViewById(R.id.txt_mycreations);
        txtcreations.setTypeface(face);

        loadingText.setTypeface(face);

        // Runs last, so the static screen size is set only after the loading has started.
        computeDisplaySize();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults, which comes when the request is interrupted, takes the
            // second branch.
            try {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only the first entry of grantResults is read, so both branches re-check all
                    // three permissions and either show the dialog again or start loading.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        showPermissionDialog();
                    } else {
                        new FaceModelLoadTask().execute();
                        startLoadingAnimation();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        showPermissionDialog();
                    } else {
                        new FaceModelLoadTask().execute();
                        startLoadingAnimation();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app != null) {
            // The banner is requested on every resume, so it also shows again after returning from
            // other screens.
            app.adManager.showBanner(findViewById(R.id.ad_container));
        }

        // The premium button text is refreshed on every resume, so a purchase made elsewhere is
        // reflected on return.
        if (app != null && app.hasPremiumPurchase()) {
            premiumButton.setText(getResources().getString(R.string.managepremium));
        } else {
            premiumButton.setText(getResources().getString(R.string.go_premium1));
        }
    }
}
