/*
 * Opens an image from the launching intent and lets the user edit it in two modes: tapping removes
 * blemishes with a chosen brush size, and a seek bar sets skin-smoothing strength once a face mask
 * has been set. Each tap is stored as a point and a brush size in two parallel lists, and
 * historyIndex marks how many are applied. Undo and redo move that index and replay the applied
 * prefix onto workingBitmap through MainActivity.faceProcessor. The background tasks and the UI
 * thread share workingBitmap, unsmoothedBitmap, historyIndex and hasPendingChanges. loadImage must
 * finish before any edit, and Done copies the result into sharedBitmap for StickerTextActivity.
 */
package com.ZenneZo.blemishremover;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import util.BitmapUtils;
import util.DisplayUtils;

import java.util.ArrayList;

public class BeardActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, TransformTouchListener.OnTapListener {
    /**
     * Static hand-off to the next screen: Done fills it with a copy of workingBitmap just before
     * StickerTextActivity starts.
     */
    public static Bitmap sharedBitmap;
    /**
     * The imported image, kept unedited. The compare button shows it while pressed, and loadImage
     * copies both working bitmaps from it.
     */
    public static Bitmap loadedBitmap;
    private Uri imageUri;
    private ImageView mainImage, brushCircle1, brushCircle2, brushCircle3, brushCircle4, loadingLayer;
    private RelativeLayout mainLayout;
    private TextView undoText, redoText, headerText;
    private CustomAnimView animView;
    /**
     * workingBitmap is the displayed and edited image. unsmoothedBitmap is a copy of it taken after
     * each edit, before smoothing.
     */
    private Bitmap workingBitmap = null, unsmoothedBitmap = null;
    private ImageButton upDownButton ;

    private RelativeLayout circleLayout, resContainer, seekbarLayout;
    private LinearLayout seekbarContainer;
    private TextView skinSmoothText, removeBlemishText;
    /**
     * Brush size in pixels, passed both to removeBlemish and to the tap circle animation. onCreate
     * sets it to 10 dp, and it changes only when a brush circle is tapped.
     */
    private int brushWidth = 10;
    /**
     * True only when setFaceMask returned a positive value; smoothing mode is refused while it is
     * false.
     */
    private boolean faceDetected = false;
    /**
     * Set after any blemish edit or undo/redo, so that opening smoothing mode rebuilds the
     * smoothed image from the current edits; cleared when that rebuild is started.
     */
    private boolean hasPendingChanges = false;
    private float brushSize1, brushSize2, brushSize3, brushSize4;
    private SeekBar strengthSeekBar ;
    /**
     * Result of setFaceMask: negative is an error, zero means no face, and a positive value scales
     * the four brush sizes.
     */
    private int faceMaskStatus = 0;
    private Animation slideUpAnimation, slideDownAnimation;

    //Undo Redo
    private int historyIndex = -1;
    /**
     * Tap history, kept parallel with brushSizes. Entries 0..historyIndex are applied, and any
     * later entries are redo steps.
     */
    private ArrayList<Point> touchPoints = new ArrayList<Point>();
    private ArrayList<Integer> brushSizes = new ArrayList<Integer>();

    /**
     * Discards any history entries after the current undo position
     * and refreshes the undo/redo counters.
     */
    private void refreshHistoryCounters() {
        int totalPoints = touchPoints.size();
        int keepUntil = historyIndex + 1;

        // Remove any "future" points (i.e., after current undo position)
        while (totalPoints > keepUntil) {
            touchPoints.remove(keepUntil);
            brushSizes.remove(keepUntil);
            totalPoints = touchPoints.size(); // update size after removal
        }

        // Update the undo/redo counters
        undoText.setText(String.valueOf(historyIndex + 1));
        redoText.setText(String.valueOf(touchPoints.size() - (historyIndex + 1)));
    }



    /**
     * Returns a new list holding brush sizes 0..index. For index -1 it is empty, so a replay
     * applies no taps.
     */
    private ArrayList<Integer> brushSizesUpTo(int index) {
        ArrayList<Integer> snapshot = new ArrayList<>();
        if (index < 0) return snapshot;
        for (int i = 0; i <= index; i++) {
            snapshot.add(brushSizes.get(i));
        }
        return snapshot;
    }

    /**
     * Same prefix copy as brushSizesUpTo, for the tap points; both must be cut at the same index
     * so each point keeps its size.
     */
    private ArrayList<Point> pointsUpTo(int index) {
        ArrayList<Point> snapshot = new ArrayList<>();
        if (index < 0) return snapshot;
        for (int i = 0; i <= index; i++) {
            snapshot.add(touchPoints.get(i));
        }
        return snapshot;
    }


    /**
     * Rebuilds the smoothed view when smoothing mode opens after edits: it replays the applied
     * history, takes a new unsmoothed copy, then smooths at the given strength.
     */
    public class ApplySmoothTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                // Unlike UndoRedoTask this passes false as the last argument; integers[0] is the
                // seek bar strength.
                MainActivity.faceProcessor.performUndoRedo(pointsUpTo(historyIndex), brushSizesUpTo(historyIndex), workingBitmap, integers[0], false);
                unsmoothedBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                // unsmoothedBitmap holds the edits without smoothing and is passed first.
                // workingBitmap, the displayed image, receives the smoothed result.
                MainActivity.faceProcessor.applySkinSmoothning(unsmoothedBitmap, workingBitmap, integers[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // doInBackground returns 1 on success and -1 on any exception.
            if (result > 0) {
                mainImage.setImageBitmap(workingBitmap);
            } else {
                Toast.makeText(BeardActivity.this, getResources().getString(R.string.face_err_warnn), Toast.LENGTH_SHORT).show();
                // Smoothing is rebuilt again the next time the mode is opened.
                hasPendingChanges = true;
            }
            loadingLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies smoothing at a new strength without replaying history, so it depends on
     * unsmoothedBitmap already holding the latest edits.
     */
    public class SkinSmoothTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int result = 1;
            try {
                // Each strength change starts again from unsmoothedBitmap, the copy taken after the
                // last blemish edit or undo/redo, and writes into workingBitmap.
                MainActivity.faceProcessor.applySkinSmoothning(unsmoothedBitmap, workingBitmap, integers[0]);
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != 0) {
                mainImage.setImageBitmap(workingBitmap);
            } else {
                Toast.makeText(BeardActivity.this, getResources().getString(R.string.face_err_warnn), Toast.LENGTH_SHORT).show();
            }
            loadingLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by undo and redo, which move historyIndex before starting it; the task replays the
     * applied prefix onto workingBitmap.
     */
    public class UndoRedoTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayer.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            int result = 1;
            try {
                MainActivity.faceProcessor.performUndoRedo(pointsUpTo(historyIndex), brushSizesUpTo(historyIndex), workingBitmap, integers[0], true);
                // The new copy becomes the base for later smoothing, so strength changes after an
                // undo start from the undone image.
                unsmoothedBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                // Smoothing is now stale, so the next switch into smoothing mode runs
                // ApplySmoothTask again.
                hasPendingChanges = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result != 0) {
                mainImage.setImageBitmap(workingBitmap);
            } else {
                Toast.makeText(BeardActivity.this, getResources().getString(R.string.face_err_warnn), Toast.LENGTH_SHORT).show();
            }
            // historyIndex has moved either way.
            // This updates the counters without truncating, unlike refreshHistoryCounters, so
            // redo steps survive undo and redo.
            undoText.setText(String.valueOf(historyIndex + 1));
            redoText.setText(String.valueOf(touchPoints.size() - (historyIndex + 1)));
            loadingLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Removes one blemish at a tap, given in mainImage view coordinates, which are passed to the
     * bitmap unchanged.
     */
    public class BlemishRemoveTask extends AsyncTask<Integer, Integer, Integer> {
        int x, y;

        public BlemishRemoveTask(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            try {
                // workingBitmap is both source and destination, so each tap builds on the result
                // of earlier taps.
                MainActivity.faceProcessor.removeBlemish(workingBitmap, workingBitmap, x, y, brushWidth);
                hasPendingChanges = true;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result < 0) {
                Toast.makeText(BeardActivity.this, getResources().getString(R.string.face_err_warnn), Toast.LENGTH_SHORT).show();
            } else {
                // The unsmoothed copy is taken on the UI thread only after success, so a failed
                // edit leaves the previous base for smoothing.
                unsmoothedBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                mainImage.setImageBitmap(workingBitmap);
            }
            loadingLayer.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the controls panel and toggle button down and turns the button to 180 degrees.
     */
    private void hideControls(){
        // The panel is hidden only when the animation ends; hiding it at once would cut the slide
        // short.
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                resContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resContainer.startAnimation(slideDownAnimation);
        upDownButton.startAnimation(slideDownAnimation);
        upDownButton.animate().setDuration(500).rotation(180).start();


    }

    /**
     * Decodes the image on a worker thread behind a dialog the user cannot cancel. The view and
     * brush updates happen in the dismiss listener, which runs on the main thread.
     */
    private void loadImage(final Uri path) {
        final ProgressDialog dialog = ProgressDialog.show(BeardActivity.this, "", getResources().getString(R.string.importing_image), true);
        dialog.setCancelable(false);
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // An earlier screen's picture must not pass for this one if loading throws.
                    loadedBitmap = null;
                    // The longer screen side is passed as the size limit for decoding.
                    loadedBitmap = BitmapUtils.loadBitmapFromUri(BeardActivity.this, path, Math.max(MainActivity.screenWidth, MainActivity.screenHeight));
                    // Rescales when either side exceeds the screen, or when both sides are
                    // smaller. For a 1080x1920 screen, an 800x1000 image is rescaled, but
                    // 1080x1000 is left as is because its width is not smaller.
                    if (loadedBitmap.getWidth() > MainActivity.screenWidth || loadedBitmap.getHeight() > MainActivity.screenHeight || (loadedBitmap.getWidth() < MainActivity.screenWidth && loadedBitmap.getHeight() < MainActivity.screenHeight))
                        loadedBitmap = BitmapUtils.scaleToFit(loadedBitmap, MainActivity.screenWidth, MainActivity.screenHeight);
                    // Two independent mutable copies: one is edited and displayed, the other is
                    // the smoothing base. loadedBitmap stays the untouched original for compare.
                    workingBitmap = loadedBitmap.copy(loadedBitmap.getConfig(), true);
                    unsmoothedBitmap = loadedBitmap.copy(loadedBitmap.getConfig(), true);
                    // The fitDimensions result for a 400x400 box is passed to setFaceMask as the
                    // mask width and height.
                    float[] maskSize = BitmapUtils.fitDimensions(workingBitmap.getWidth(), workingBitmap.getHeight(), 400, 400);
                    faceMaskStatus = MainActivity.faceProcessor.setFaceMask(loadedBitmap, workingBitmap, (int) maskSize[0], (int) maskSize[1], workingBitmap.getWidth(), workingBitmap.getHeight());
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        }).start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a null loadedBitmap counts as a failed load here; faceMaskStatus is checked
                // separately below.
                if (loadedBitmap != null) {
                    mainImage.setImageBitmap(workingBitmap);
                    // Gives the container the bitmap's pixel size, to match onTap passing view
                    // coordinates straight to the bitmap.
                    mainLayout.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(loadedBitmap.getWidth(), loadedBitmap.getHeight());
                            mainLayout.setLayoutParams(params);
                        }
                    });
                    // Default sizes of 5, 10, 15 and 20 dp, kept when the face mask fails or finds
                    // no face.
                    brushSize1 = DisplayUtils.dpToPx(BeardActivity.this, 5);
                    brushSize2 = DisplayUtils.dpToPx(BeardActivity.this, 10);
                    brushSize3 = DisplayUtils.dpToPx(BeardActivity.this, 15);
                    brushSize4 = DisplayUtils.dpToPx(BeardActivity.this, 20);
                    if (faceMaskStatus < 0) {
                        Toast.makeText(BeardActivity.this, getResources().getString(R.string.face_err_warnn), Toast.LENGTH_SHORT).show();
                    } else {
                        if (faceMaskStatus == 0) {
                            faceDetected = false;
                        } else {
                            faceDetected = true;
                            // scale brush sizes with the detected face size
                            float faceScale = faceMaskStatus / 344f;
                            brushSize1 = 15f * faceScale;
                            brushSize2 = 30f * faceScale;
                            brushSize3 = 45f * faceScale;
                            brushSize4 = 60f * faceScale;
                        }

                        Log.i("brushtesting", "faceMaskStatus : " + faceMaskStatus + "  size1 : " + brushSize1 + "  size2 : " + brushSize2 + "  size3 : " + brushSize3 + "  size4 : " + brushSize4);
                    }

                } else {
                    BeardActivity.this.showErrorDialog();
                }
            }
        });
    }

    /**
     * Looks up the views and wires the seek bar to this activity; it must run before loadImage,
     * whose listener uses mainImage and mainLayout.
     */
    private void bindViews() {
        mainImage = findViewById(R.id.main_img);
        redoText = findViewById(R.id.txt_redo);
        undoText = findViewById(R.id.txt_undo);
        headerText = findViewById(R.id.headertext);

        mainLayout = findViewById(R.id.main_rel);
        circleLayout = findViewById(R.id.lay_circle);
        seekbarContainer = findViewById(R.id.lay_seekbar);
        animView = findViewById(R.id.custom_anim_view);

        loadingLayer = findViewById(R.id.img_layer_disable);
        // While the loading layer is visible it consumes every touch, so no tap or button can
        // start another task during background work.
        loadingLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        brushCircle1 = findViewById(R.id.circle1);
        brushCircle2 = findViewById(R.id.circle2);
        brushCircle3 = findViewById(R.id.circle3);
        brushCircle4 = findViewById(R.id.circle4);

        skinSmoothText = findViewById(R.id.txt_skin_smooth);
        removeBlemishText = findViewById(R.id.txt_remove_blemish);

        resContainer = findViewById(R.id.res_container);
        upDownButton = findViewById(R.id.btn_up_down);

        seekbarLayout = findViewById(R.id.seekbar_layout);

        strengthSeekBar = findViewById(R.id.saseek);
        strengthSeekBar.setOnSeekBarChangeListener(this);

    }



    /**
     * Shown when no image could be loaded or there is nothing to hand on; its only button closes
     * this screen.
     */
    private void showErrorDialog() {
        final Dialog dialog = new Dialog(BeardActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exit_alert_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView headerText = dialog.findViewById(R.id.headertext);
        TextView txt1 = dialog.findViewById(R.id.txt1);
        Button noBtn = dialog.findViewById(R.id.btn_no);
        Button yesBtn = dialog.findViewById(R.id.btn_yes);
        headerText.setText(getResources().getString(R.string.error));
        txt1.setText(getResources().getString(R.string.error_msg));
        // Only one button is shown; the dialog cannot be cancelled, so OK is the only way out.
        noBtn.setVisibility(View.GONE);

        yesBtn.setText(getResources().getString(R.string.ok));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                finish();
            }
        });
        lp.dimAmount = 0.7f;
        if (dialog.isShowing())
            dialog.dismiss();
        dialog.show();
        // Width, height and dim are applied after show, on the window the dialog now has.
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Shown when smoothing is chosen but no face was found; OK only closes the dialog and stays in
     * blemish mode.
     */
    private void showFaceErrorDialog() {
        final Dialog dialog = new Dialog(BeardActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exit_alert_dialog);
        dialog.setCancelable(false);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView headerText = dialog.findViewById(R.id.headertext);
        TextView txt1 = dialog.findViewById(R.id.txt1);
        Button noBtn = dialog.findViewById(R.id.btn_no);
        Button yesBtn = dialog.findViewById(R.id.btn_yes);
        headerText.setText(getResources().getString(R.string.face_err_title));
        txt1.setText(getResources().getString(R.string.face_err_msg));
        noBtn.setVisibility(View.GONE);

        yesBtn.setText(getResources().getString(R.string.ok));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        lp.dimAmount = 0.7f;
        if (dialog.isShowing())
            dialog.dismiss();
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * The panel is made visible before the slide-up starts, since an animation on a gone view
     * would not be seen.
     */
    private void showControls(){
        seekbarLayout.setVisibility(View.VISIBLE);
        resContainer.setVisibility(View.VISIBLE);
        resContainer.startAnimation(slideUpAnimation);
        upDownButton.startAnimation(slideUpAnimation);
        upDownButton.animate().setDuration(500).rotation(-360).start();
    }

    /**
     * Redo is possible only when an entry exists after historyIndex; the replay then includes one
     * more tap.
     */
    public void redo() {
        if (historyIndex + 1 < touchPoints.size()) {
            historyIndex++;
            new UndoRedoTask().execute(strengthSeekBar.getProgress());
        } else {
            Toast.makeText(BeardActivity.this, getResources().getString(R.string.no_action), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Undo can go down to -1, which replays an empty history.
     */
    public void undo() {
        if (historyIndex >= 0) {
            historyIndex--;
            new UndoRedoTask().execute(strengthSeekBar.getProgress());
        } else {
            Toast.makeText(BeardActivity.this, getResources().getString(R.string.no_action), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTap(MotionEvent e) {
        try {
            int[] currentCoordinates = new int[2];
            animView.getLocationOnScreen(currentCoordinates);
            int cX = currentCoordinates[0];
            int cY = currentCoordinates[1];
            // The circle is drawn in animView's own coordinates, found from the raw screen
            // position minus animView's screen origin; the edit uses e.getX/getY relative to
            // mainImage.
            animView.startCircleAnimation(e.getRawX() - cX, e.getRawY() - cY, brushWidth);
            new BlemishRemoveTask((int)e.getX(), (int)e.getY()).execute();
            historyIndex++;
            // Inserting at the new index pushes old redo entries to the end, and
            // refreshHistoryCounters then drops them. Example: 5 entries with historyIndex 2, a
            // tap gives index 3 and 6 entries, trimmed to 4, so the counters read undo 4 and redo
            // 0.
            touchPoints.add(historyIndex, new Point((int) e.getX(), (int) e.getY()));
            brushSizes.add(historyIndex, brushWidth);
            refreshHistoryCounters();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(BeardActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exit_alert_dialog);
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView headerText = dialog.findViewById(R.id.headertext);
        TextView txt1 = dialog.findViewById(R.id.txt1);
        Button noBtn = dialog.findViewById(R.id.btn_no);
        Button yesBtn = dialog.findViewById(R.id.btn_yes);
        headerText.setText(getResources().getString(R.string.alert));
        txt1.setText(getResources().getString(R.string.exit_cut_page));
        noBtn.setText(getResources().getString(R.string.yes));
        yesBtn.setText(getResources().getString(R.string.no));
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
                finish();
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        lp.dimAmount = 0.7f;
        if (dialog.isShowing())
            dialog.dismiss();
        dialog.show();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_done:
            {
                if(workingBitmap != null) {
                    // A copy is handed on, so later edits here do not change the bitmap the next
                    // screen receives.
                    sharedBitmap = workingBitmap.copy(workingBitmap.getConfig(), true);
                    if (sharedBitmap != null)
                        startActivity(new Intent(BeardActivity.this, StickerTextActivity.class));
                    else {
                        showErrorDialog();
                    }
                }else {
                    showErrorDialog();
                }
            }
                break;

            case R.id.btn_undo:
                undo();
                break;

            case R.id.btn_redo:
                redo();
                break;

            case R.id.btn_up_down:
                if(resContainer.getVisibility() == View.VISIBLE){
                    hideControls();
                }else {
                    showControls();
                }
                break;

            case R.id.txt_skin_smooth:
                if(faceDetected){
                    // A rebuild runs only if edits or undo/redo happened since the last one;
                    // otherwise the current smoothed image is kept.
                    if(hasPendingChanges) {
                        new ApplySmoothTask().execute(strengthSeekBar.getProgress());
                        hasPendingChanges = false;
                    }
                    circleLayout.setVisibility(View.GONE);
                    seekbarContainer.setVisibility(View.VISIBLE);
                    showControls();
                    // Removing the touch listener stops taps in smoothing mode, and the scale and
                    // position resets undo any transform left from blemish mode.
                    mainImage.setOnTouchListener(null);
                    mainImage.setScaleX(1);
                    mainImage.setScaleY(1);
                    mainImage.setX(0);
                    mainImage.setY(0);
                    skinSmoothText.setBackgroundColor(Color.parseColor("#64000000"));
                    removeBlemishText.setBackgroundColor(Color.TRANSPARENT);
                    headerText.setText(getResources().getString(R.string.skin_smoothning));
                }else{
                    showFaceErrorDialog();
                }

                break;

            case R.id.txt_remove_blemish:
                // A new listener is attached each time blemish mode is entered, with this activity
                // receiving its taps.
                mainImage.setOnTouchListener(new TransformTouchListener(BeardActivity.this,this));
                circleLayout.setVisibility(View.VISIBLE);
                seekbarContainer.setVisibility(View.GONE);
                showControls();

                skinSmoothText.setBackgroundColor(Color.TRANSPARENT);
                removeBlemishText.setBackgroundColor(Color.parseColor("#64000000"));
                headerText.setText(getResources().getString(R.string.remove_blemish));
                break;

            case R.id.circle1:
                // The float size is truncated to int; for example 45.5 px becomes 45.
                brushWidth = (int)brushSize1;
                brushCircle1.setBackgroundResource(R.drawable.brush_select);
                brushCircle2.setBackgroundResource(R.drawable.filled_circle);
                brushCircle3.setBackgroundResource(R.drawable.filled_circle);
                brushCircle4.setBackgroundResource(R.drawable.filled_circle);
                break;

            case R.id.circle2:
                brushWidth = (int)brushSize2;
                brushCircle1.setBackgroundResource(R.drawable.filled_circle);
                brushCircle2.setBackgroundResource(R.drawable.brush_select);
                brushCircle3.setBackgroundResource(R.drawable.filled_circle);
                brushCircle4.setBackgroundResource(R.drawable.filled_circle);
                break;

            case R.id.circle3:
                brushWidth = (int)brushSize3;
                brushCircle1.setBackgroundResource(R.drawable.filled_circle);
                brushCircle2.setBackgroundResource(R.drawable.filled_circle);
                brushCircle3.setBackgroundResource(R.drawable.brush_select);
                brushCircle4.setBackgroundResource(R.drawable.filled_circle);
                break;

            case R.id.circle4:
                brushWidth = (int)brushSize4;
                brushCircle1.setBackgroundResource(R.drawable.filled_circle);
                brushCircle2.setBackgroundResource(R.drawable.filled_circle);
                brushCircle3.setBackgroundResource(R.drawable.filled_circle);
                brushCircle4.setBackgroundResource(R.drawable.brush_select);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beard);

        brushWidth = DisplayUtils.dpToPx(this, 10f);
        // imageUri is set only when the intent carries data.
        if (getIntent().getData() != null) {
            imageUri = getIntent().getData();
        }
        bindViews();
        loadImage(imageUri);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up1);
        slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down1);

        // After 500 ms this enters blemish mode as if tapped, which also calls showControls and so
        // needs the animations loaded above.
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeBlemishText.performClick();
            }
        }, 500);


        Typeface tf = Typeface.createFromAsset(getAssets(), "Barkentina 1.otf");
        ((TextView) findViewById(R.id.headertext)).setTypeface(tf);
        ((TextView) findViewById(R.id.satext)).setTypeface(tf);
        ((TextView) findViewById(R.id.brushtext)).setTypeface(tf);
        ((TextView) findViewById(R.id.txt_remove_blemish)).setTypeface(tf);
        ((TextView) findViewById(R.id.txt_skin_smooth)).setTypeface(tf);
        ((TextView) findViewById(R.id.compare)).setTypeface(tf);
        // Press and hold shows the original import; release or cancel restores the edited image.
        // Returning true keeps the later events of the gesture coming to this listener.
        findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:

                        mainImage.setImageBitmap(workingBitmap);

                        break;
                    case MotionEvent.ACTION_DOWN:
                        mainImage.setImageBitmap(loadedBitmap);
                        break;
                }
                return true;
            }
        });

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Smoothing runs once when the user lets go of the seek bar, not on every progress change.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        new SkinSmoothTask().execute(seekBar.getProgress());
    }
}
