/*
 * Lets the user place image stickers and text stickers over BeardActivity.sharedBitmap, then saves
 * the combined picture. onCreate binds the views and builds one adapter per sticker category
 * behind a tab bar. Picking an item calls addStickerView, while text comes back from TextActivity
 * through onActivityResult and becomes a TextStickerView. Sticker views report touches through the
 * listener callbacks, which keep selectedView, the borders and the opacity slider in step. The
 * done button renders mainLayout to a bitmap and passes it to FileSaver, then goes either to the
 * share flow or to an error dialog that offers an email report.
 */
package com.ZenneZo.blemishremover;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.demo.view.TabHost;
import com.ZenneZo.textmodule.TextActivity;

import listener.ShareCallback;
import sticker.StickerInfo;
import sticker.StickerView;
import textsticker.TextInfo;
import textsticker.TextStickerView;
import util.DisplayUtils;
import util.FileSaver;

public class StickerTextActivity extends AppCompatActivity implements StickerView.StickerViewListener, View.OnClickListener, TextStickerView.TextStickerListener, ShareCallback {

    /**
     * Static, so it outlives this activity. It is set only on the non-premium save path, to a
     * capture of mainLayout taken before the logo is made visible.
     */
    public static Bitmap savedImage;
    Typeface customFont;

    /**
     * Each array below feeds one ImageListAdapter, and the array's order is the order shown in the
     * list. An item's position in its array decides whether it is free.
     */
    private final int[] blushResIds = {
            R.drawable.blush1, R.drawable.blush2, R.drawable.blush3, R.drawable.blush4,
            R.drawable.blush5, R.drawable.blush6, R.drawable.blush7, R.drawable.blush8,
            R.drawable.blush9, R.drawable.blush10, R.drawable.blush11, R.drawable.blush12,
            R.drawable.blush13, R.drawable.blush15
    };
    
    private final int[] earResIds = {
            R.drawable.ear1, R.drawable.ear2, R.drawable.ear3, R.drawable.ear4,
            R.drawable.ear5, R.drawable.ear6, R.drawable.ear7, R.drawable.ear8,
            R.drawable.ear9, R.drawable.ear10, R.drawable.ear11, R.drawable.ear12,
            R.drawable.ear13, R.drawable.ear14, R.drawable.ear15
    };
    
    private final int[] eyelashResIds = {
            R.drawable.eyelash1, R.drawable.eyelash2, R.drawable.eyelash3, R.drawable.eyelash4,
            R.drawable.eyelash5, R.drawable.eyelash6, R.drawable.eyelash7, R.drawable.eyelash8,
            R.drawable.eyelash9, R.drawable.eyelash10, R.drawable.eyelash11, R.drawable.eyelash12,
            R.drawable.eyelash13, R.drawable.eyelash14, R.drawable.eyelash15, R.drawable.eyelash16,
            R.drawable.eyelash17, R.drawable.eyelash18, R.drawable.eyelash19, R.drawable.eyelash20,
            R.drawable.eyelash21, R.drawable.eyelash22, R.drawable.eyelash23, R.drawable.eyelash24
    };
    
    private final int[] faceResIds = {
            R.drawable.face1, R.drawable.face2, R.drawable.face3, R.drawable.face4,
            R.drawable.face5, R.drawable.face6, R.drawable.face7, R.drawable.face8,
            R.drawable.face9, R.drawable.face10, R.drawable.face11, R.drawable.face12,
            R.drawable.face13, R.drawable.face14, R.drawable.face15
    };
    
    private final int[] bandResIds = {
            R.drawable.band1, R.drawable.band2, R.drawable.band3, R.drawable.band4,
            R.drawable.band5, R.drawable.band6, R.drawable.band7, R.drawable.band8,
            R.drawable.band9, R.drawable.band10, R.drawable.band11, R.drawable.band12,
            R.drawable.band13, R.drawable.band14, R.drawable.band15
    };
    
    private final int[] hairResIds = {
            R.drawable.hair1, R.drawable.hair2, R.drawable.hair3, R.drawable.hair4,
            R.drawable.hair5, R.drawable.hair6, R.drawable.hair7, R.drawable.hair8,
            R.drawable.hair9, R.drawable.hair10, R.drawable.hair11, R.drawable.hair12,
            R.drawable.hair13, R.drawable.hair14, R.drawable.hair15
    };
    
    private final int[] hatResIds = {
            R.drawable.hat1, R.drawable.hat2, R.drawable.hat3, R.drawable.hat4,
            R.drawable.hat5, R.drawable.hat6, R.drawable.hat7, R.drawable.hat8,
            R.drawable.hat9, R.drawable.hat10, R.drawable.hat11, R.drawable.hat12,
            R.drawable.hat13, R.drawable.hat14, R.drawable.hat15
    };
    
    private final int[] lensResIds = {
            R.drawable.lens1, R.drawable.lens2, R.drawable.lens3, R.drawable.lens4,
            R.drawable.lens5, R.drawable.lens6, R.drawable.lens7, R.drawable.lens8,
            R.drawable.lens9, R.drawable.lens10, R.drawable.lens11, R.drawable.lens12,
            R.drawable.lens13
    };
    
    private final int[] lipResIds = {
            R.drawable.lip1, R.drawable.lip2, R.drawable.lip3, R.drawable.lip4,
            R.drawable.lip5, R.drawable.lip6, R.drawable.lip7, R.drawable.lip8,
            R.drawable.lip9, R.drawable.lip10, R.drawable.lip11, R.drawable.lip12,
            R.drawable.lip13, R.drawable.lip14, R.drawable.lip15
    };
    
    private final int[] sunResIds = {
            R.drawable.sun1, R.drawable.sun2, R.drawable.sun3, R.drawable.sun4,
            R.drawable.sun5, R.drawable.sun6, R.drawable.sun7, R.drawable.sun8,
            R.drawable.sun9, R.drawable.sun10, R.drawable.sun11, R.drawable.sun12,
            R.drawable.sun13, R.drawable.sun14, R.drawable.sun15
    };

    /**
     * mainLayout is the part that gets captured when saving. stickerCanvas holds the sticker and
     * text views, stickerLayout is the whole picker, and stickerContainer is the sliding list part
     * inside it.
     */
    private RelativeLayout mainLayout, stickerLayout, stickerContainer, logoLayout;
    private LinearLayout alphaContainer;
    private RelativeLayout stickerCanvas;
    private ImageView mainImage;
    private SeekBar alphaSeekBar;
    private ImageButton upDownButton;
    private TabHost tabHost;
    private RecyclerView stickerRecycler;
    /**
     * The sticker or text view that received the last onTouchDown. It is null after
     * clearSelection, and the opacity slider acts only when it is a StickerView.
     */
    private View selectedView;
    /**
     * Only the tab listener writes this: it is true while the lens tab's adapter is shown.
     */
    private boolean lensTabSelected;
    private Animation slideUpAnim, slideDownAnim;
    /**
     * Read once in onCreate from the application. It flips to true only after a purchase is seen
     * on return from the request code 1017 screen.
     */
    private boolean isPremium = false;
    private FileSaver.SaveResult saveResult;
    public Bitmap resultBitmap;
    /**
     * The locked sticker the user tapped before being sent to the premium screen. It is added when
     * that screen returns and a purchase is present.
     */
    int pendingStickerResId;
    MainApplication app;
    /**
     * Tells onActivityResult whether the text result should replace the last child of
     * stickerCanvas (true) or create a new text view (false). onDoubleTap sets it, and any result
     * for request 666 clears it.
     */
    private boolean editingText = false;
    /**
     * Keeps the stack trace of the last exception thrown while saving. It is shown in the error
     * dialog and sent in the email report when FileSaver produced no result at all.
     */
    private String errorMessage = "";
    private ImageListAdapter blushAdapter, earAdapter, eyelashAdapter, faceAdapter, hairbandAdapter, hairstyleAdapter, hatAdapter, lensAdapter, lipstickAdapter, sunglassesAdapter;


    /**
     * Centres a 140 dp square sticker on stickerCanvas. For example, if dpToPx gives 210 px for 70
     * dp and the canvas is 1080 px wide, posX is 540 - 210 = 330 and the width is 420 px. The
     * canvas must already be laid out, otherwise getWidth is 0 and the sticker starts partly
     * off-screen.
     */
    private void addStickerView(int resId) {
        StickerInfo stickerInfo = new StickerInfo();

        stickerInfo.setPosX(stickerCanvas.getWidth() / 2 - DisplayUtils.dpToPx(this, 70.0f));
        stickerInfo.setPosY(stickerCanvas.getHeight() / 2 - DisplayUtils.dpToPx(this, 70.0f));
        stickerInfo.setWidth(DisplayUtils.dpToPx(this, 140.0f));
        stickerInfo.setHeight(DisplayUtils.dpToPx(this, 140.0f));
        stickerInfo.setRotation(0.0f);
        stickerInfo.setResId(resId);
        stickerInfo.setType("STICKER");

        StickerView stickerView = new StickerView(this);
        stickerView.setComponentInfo(stickerInfo);
        stickerCanvas.addView(stickerView);
        stickerView.setOnTouchCallbackListener(this);
        // The other borders are cleared first, so only the new sticker shows one. selectedView is
        // left null, so the first touch on the new sticker still goes through onTouchDown's
        // selection branch.
        clearSelection();
        stickerView.setBorderVisibility(true);
    }

    private void hideStickerPanel() {
        // slideDownAnim is a single shared Animation object, and the stickers-label branch of
        // onClick installs a different listener on it. The listener is therefore set again on each
        // hide, so that the end of the animation hides stickerContainer and not stickerLayout.
        slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                stickerContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        stickerContainer.startAnimation(slideDownAnim);
        upDownButton.startAnimation(slideDownAnim);
        // The rotation runs on a property animator, separately from the slide animation, so the
        // arrow keeps its 180 degree turn after the slide ends.
        upDownButton.animate().setDuration(500).rotation(180.0f).start();
    }

    private void setupStickerTabs() {
        stickerRecycler = findViewById(R.id.sticker_recyclerview);
        stickerRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(layoutManager);

        // Tabs are added in a fixed order, and onTabClick maps the same positions 0 to 9 to
        // adapters. Reordering one without the other shows the wrong category under a label.
        tabHost = findViewById(R.id.tabhost);
        tabHost.addTab(getResources().getString(R.string.blushon));
        tabHost.addTab(getResources().getString(R.string.lenses));
        tabHost.addTab(getResources().getString(R.string.eyelashes));
        tabHost.addTab(getResources().getString(R.string.sunglasses));
        tabHost.addTab(getResources().getString(R.string.facepaint));
        tabHost.addTab(getResources().getString(R.string.earring));
        tabHost.addTab(getResources().getString(R.string.hairband));
        tabHost.addTab(getResources().getString(R.string.hats));
        tabHost.addTab(getResources().getString(R.string.lipsticks));
        tabHost.addTab(getResources().getString(R.string.hairstyles));

        // One listener serves all ten adapters. It is called with the item's index within its own
        // category, so the free limit applies to each category separately.
        ImageListAdapter.OnItemClickListener listener = new ImageListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int resId) {
                if (isPremium) {
                    addStickerView(resId);
                } else {
                    // only the first five items of each category are free
                    if (position < 5) {
                        addStickerView(resId);
                    } else {
                        // onActivityResult passes it straight to addStickerView once premium is
                        // active.
                        pendingStickerResId = resId;
                        Intent intent = new Intent(StickerTextActivity.this, PremiumActivity.class);
                        intent.putExtra("showRewardVideoDialog", false);
                        // Request code 1017 is matched in onActivityResult, which checks for a
                        // purchase whatever result code comes back.
                        StickerTextActivity.this.startActivityForResult(intent, 1017);
                    }
                }
            }
        };

        // isPremium is copied into each adapter when it is built. A later purchase is pushed to
        // them through setHideLabels in onActivityResult.
        blushAdapter = new ImageListAdapter(this, blushResIds, isPremium);
        earAdapter = new ImageListAdapter(this, earResIds, isPremium);
        eyelashAdapter = new ImageListAdapter(this, this.eyelashResIds, this.isPremium);
        faceAdapter = new ImageListAdapter(this, this.faceResIds, this.isPremium);
        hairbandAdapter = new ImageListAdapter(this, this.bandResIds, this.isPremium);
        hairstyleAdapter = new ImageListAdapter(this, this.hairResIds, this.isPremium);
        hatAdapter = new ImageListAdapter(this, this.hatResIds, this.isPremium);
        lensAdapter = new ImageListAdapter(this, this.lensResIds, this.isPremium);
        lipstickAdapter = new ImageListAdapter(this, this.lipResIds, this.isPremium);
        sunglassesAdapter = new ImageListAdapter(this, this.sunResIds, this.isPremium);

        blushAdapter.setOnItemClickListener(listener);
        earAdapter.setOnItemClickListener(listener);
        eyelashAdapter.setOnItemClickListener(listener);
        faceAdapter.setOnItemClickListener(listener);
        hairbandAdapter.setOnItemClickListener(listener);
        hairstyleAdapter.setOnItemClickListener(listener);
        hatAdapter.setOnItemClickListener(listener);
        lensAdapter.setOnItemClickListener(listener);
        lipstickAdapter.setOnItemClickListener(listener);
        sunglassesAdapter.setOnItemClickListener(listener);

        tabHost.setOnTabClickListener(new TabHost.OnTabClickListener() {
            @Override
            public void onTabClick(int position, String label) {
                // Each tap resets lensTabSelected, so it is true only while position 1 is showing.
                // The if statements are independent, and a position outside 0 to 9 leaves the
                // current adapter in place.
                tabHost.setTabSelected(position);
                lensTabSelected = false;
                if (position == 0) stickerRecycler.setAdapter(blushAdapter);
                if (position == 1) {
                    stickerRecycler.setAdapter(lensAdapter);
                    lensTabSelected = true;
                }
                if (position == 2) stickerRecycler.setAdapter(eyelashAdapter);
                if (position == 3) stickerRecycler.setAdapter(sunglassesAdapter);
                if (position == 4) stickerRecycler.setAdapter(faceAdapter);
                if (position == 5) stickerRecycler.setAdapter(earAdapter);
                if (position == 6) stickerRecycler.setAdapter(hairbandAdapter);
                if (position == 7) stickerRecycler.setAdapter(hatAdapter);
                if (position == 8) stickerRecycler.setAdapter(lipstickAdapter);
                if (position == 9) stickerRecycler.setAdapter(hairstyleAdapter);
            }
        });
        // Starts on the blush tab so the list isn't empty before the first tap.
        tabHost.setTabSelected(0);
        stickerRecycler.setAdapter(blushAdapter);
    }

    private void bindViews() {
        mainImage = findViewById(R.id.main_img);
        mainLayout = findViewById(R.id.main_rel);
        stickerCanvas = findViewById(R.id.txt_stkr_rel);
        logoLayout = findViewById(R.id.logo_ll);
        alphaContainer = findViewById(R.id.seekbar_container);
        alphaSeekBar = findViewById(R.id.alpha_seekBar);
        stickerLayout = findViewById(R.id.sticker_layout);
        stickerContainer = findViewById(R.id.sticker_container);
        upDownButton = findViewById(R.id.btn_up_down);

        // Touching the photo itself deselects every sticker and hides the opacity slider.
        // Returning false leaves the event unconsumed.
        mainImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                clearSelection();
                alphaContainer.setVisibility(View.GONE);
                return false;
            }
        });

        // while pressed, show the original image without stickers
        findViewById(R.id.compare).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_CANCEL is handled like ACTION_UP, so the edited image and the stickers
                // come back even when the gesture is taken away. Returning true keeps the
                // following move and up events coming to this view.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mainImage.setImageBitmap(BeardActivity.loadedBitmap);
                        stickerCanvas.setVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mainImage.setImageBitmap(BeardActivity.sharedBitmap);
                        stickerCanvas.setVisibility(View.VISIBLE);
                        break;
                }
                return true;
            }
        });

        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress goes only to an image sticker. Text stickers and an empty selection
                // ignore the slider.
                if (selectedView instanceof StickerView) {
                    ((StickerView) selectedView).setAlphaProg(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Opens the text editor with default values for a new 200 dp box centred on mainLayout. The
     * bundle keys must match the ones onActivityResult reads back under request code 666.
     */
    private void openTextEditor() {
        Intent startTextActivity = new Intent(this, TextActivity.class);
        Bundle data = new Bundle();
        data.putInt("X", mainLayout.getWidth() / 2 - DisplayUtils.dpToPx(this, 100.0f));
        data.putInt("Y", mainLayout.getHeight() / 2 - DisplayUtils.dpToPx(this, 100.0f));
        data.putInt("wi", DisplayUtils.dpToPx(this, 200.0f));
        data.putInt("he", DisplayUtils.dpToPx(this, 200.0f));
        data.putString("text", "");
        data.putString("fontName", "");
        data.putInt("tColor", Color.WHITE);
        data.putInt("tAlpha", 100);
        data.putInt("shadowColor", Color.BLACK);
        data.putInt("shadowProg", 5);
        data.putString("bgDrawable", "0");
        data.putInt("bgColor", 0);
        data.putInt("bgAlpha", 125);
        data.putFloat("rotation", 0);
        startTextActivity.putExtras(data);
        startActivityForResult(startTextActivity, 666);
    }

    /**
     * The current time makes each file name unique, and isPng picks the extension. The only call
     * here passes false, giving a .jpg name.
     */
    private void saveImage(boolean isPng) {
        String fileName = "Photo_" + System.currentTimeMillis();
        if (isPng) {
            fileName += ".png";
        } else {
            fileName += ".jpg";
        }

        // Reset first, so that a result from an earlier save cannot be mistaken for success if
        // saveBitmap throws.
        saveResult = null;
        try {
            saveResult = FileSaver.saveBitmap(this, resultBitmap, fileName, "Blemish Remover");
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = Log.getStackTraceString(e);
        }
        // There are three outcomes. An exception leaves saveResult null and shows the stack trace.
        // A result with no uri shows FileSaver's own error text. A uri means the file was written
        // and the share flow starts.
        if (saveResult == null) {
            showErrorDialog(errorMessage);
        } else if (saveResult.uri == null) {
            showErrorDialog(saveResult.error);
        } else {
            if (app != null) {
                // With an application object, the share manager decides what happens next and
                // calls back through ShareCallback. Without one, the share screen opens directly.
                app.shareManager.onImageSaved(this, this);
            } else {
                openShareScreen();
            }
        }
    }

    /**
     * Builds the error dialog from the shared exit_alert_dialog layout and relabels its two
     * buttons. "No" only closes it, and "Report" opens an email draft containing errorDetails and
     * the device info.
     */
    private void showErrorDialog(final String errorDetails) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exit_alert_dialog);
        dialog.setCancelable(true);

        TextView txtHeader = dialog.findViewById(R.id.headertext);
        TextView txtMessage = dialog.findViewById(R.id.txt1);
        Button btnNo = dialog.findViewById(R.id.btn_no);
        Button btnYes = dialog.findViewById(R.id.btn_yes);

        txtHeader.setText(getResources().getString(R.string.error));
        txtMessage.setText(getResources().getString(R.string.report_issue_msg) + " " + getResources().getString(R.string.saving) + " " + getResources().getString(R.string.image) + ". " + getResources().getString(R.string.report_msg));
        btnNo.setText(getResources().getString(R.string.no1));
        btnNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnYes.setText(getResources().getString(R.string.report_us));
        btnYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // ACTION_SENDTO with a bare mailto URI limits the choice to email apps. If none is
                // installed, startActivity throws ActivityNotFoundException, which is caught so
                // the activity stays open.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.dev_mail)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " V1.9 11");
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_message) + " " + getResources().getString(R.string.image) + ".\n\n" + errorDetails + "\n\n" + getResources().getString(R.string.do_not_edit_info) + "\n" + DisplayUtils.getDeviceInfo(StickerTextActivity.this));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }

            }
        });
        dialog.show();
    }

    private void showStickerPanel() {
        stickerContainer.setVisibility(View.VISIBLE);
        // The container has to be made visible before the slide-up starts, or the animation would
        // run on a view that isn't drawn.
        stickerContainer.startAnimation(slideUpAnim);
        upDownButton.startAnimation(slideUpAnim);
        upDownButton.animate().setDuration(500).rotation(-360.0f).start();
    }

    /**
     * Draws the layout at its current size into a new ARGB_8888 bitmap. It returns null on any
     * exception or OutOfMemoryError; for example, a layout not yet measured has width 0, which
     * makes createBitmap throw. Callers test for null.
     */
    private Bitmap captureLayout(RelativeLayout layout) {
        try {
            Bitmap returnedBitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            layout.draw(canvas);
            return returnedBitmap;
        } catch (Exception | OutOfMemoryError exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * This hides borders and forgets selectedView, so the next touch selects afresh.
     */
    public void clearSelection() {
        selectedView = null;
        // Hides the borders of both sticker types. Other children of the canvas are skipped.
        for (int i = 0; i < stickerCanvas.getChildCount(); i++) {
            View v = stickerCanvas.getChildAt(i);
            if (v instanceof TextStickerView) {
                ((TextStickerView) v).setBorderVisibility(false);
            }
            if (v instanceof StickerView) {
                ((StickerView) v).setBorderVisibility(false);
            }
        }
    }

    @Override
    public void openShareScreen() {
        if (saveResult.uri != null) {
            Intent intent = new Intent(this, ShareImageActivity.class);
            intent.setData(saveResult.uri);
            intent.putExtra("from", "StickerTextActivity");
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The result bundle uses the same keys openTextEditor and onDoubleTap send. The
            // fallback values here apply only when the editor leaves a key out.
            if (requestCode == 666) {
                Bundle bundle = data.getExtras();
                TextInfo textInfo = new TextInfo();
                textInfo.setPosX(bundle.getInt("X", 0));
                textInfo.setPosY(bundle.getInt("Y", 0));
                textInfo.setWidth(bundle.getInt("wi", DisplayUtils.dpToPx(this, 200.0f)));
                textInfo.setHeight(bundle.getInt("he", DisplayUtils.dpToPx(this, 200.0f)));
                textInfo.setText(bundle.getString("text", ""));
                textInfo.setFontName(bundle.getString("fontName", ""));
                textInfo.setTextColor(bundle.getInt("tColor", Color.parseColor("#4149b6")));
                textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
                textInfo.setShadowColor(bundle.getInt("shadowColor", Color.parseColor("#7641b6")));
                textInfo.setShadowProg(bundle.getInt("shadowProg", 5));
                textInfo.setBgColor(bundle.getInt("bgColor", 0));
                textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
                textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
                textInfo.setRotation(bundle.getFloat("rotation", 0));
                if (editingText) {
                    // Edit mode writes back into the last child of stickerCanvas. This is the same
                    // index onDoubleTap read from, so both rely on that child being the text being
                    // edited.
                    TextStickerView view = (TextStickerView) (stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1));
                    view.setTextInfo(textInfo);
                    editingText = false;
                } else {
                    // A new text view is added without a border and without becoming selectedView.
                    // Its listener is set so that later touches and double-taps reach this
                    // activity.
                    clearSelection();
                    TextStickerView textStickerView = new TextStickerView(this);
                    stickerCanvas.addView(textStickerView);
                    textStickerView.setTextInfo(textInfo);
                    textStickerView.setOnTouchCallbackListener(StickerTextActivity.this);
                }
            }
        } else {
            if (requestCode == 666) {
                // Cancelling an edit clears editingText, so the next result for request 666 adds a
                // new text view.
                editingText = false;
            }
        }

        // This check sits outside the RESULT_OK test, so a purchase is picked up however the
        // premium screen closed.
        if (requestCode == 1017) {
            if (app != null) {
                if (app.hasPremiumPurchase()) {
                    isPremium = true;
                    blushAdapter.setHideLabels(true);
                    earAdapter.setHideLabels(true);
                    eyelashAdapter.setHideLabels(true);
                    faceAdapter.setHideLabels(true);
                    hairbandAdapter.setHideLabels(true);
                    hairstyleAdapter.setHideLabels(true);
                    hatAdapter.setHideLabels(true);
                    lensAdapter.setHideLabels(true);
                    lipstickAdapter.setHideLabels(true);
                    sunglassesAdapter.setHideLabels(true);
                    // Setting the current adapter again makes the list rebind its visible items,
                    // so the hidden labels show at once.
                    stickerRecycler.setAdapter(stickerRecycler.getAdapter());
                    // Adds the locked sticker the user tapped before the purchase, without a
                    // second tap.
                    addStickerView(pendingStickerResId);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_done: {
                // Borders are cleared before the capture so they don't end up in the saved
                // picture.
                clearSelection();
                // without premium the logo is drawn into the saved image
                if (app != null && !app.hasPremiumPurchase()) {
                    // The logo is shown only between two captures. resultBitmap includes it,
                    // savedImage doesn't, and it is hidden again afterwards so the screen looks
                    // unchanged.
                    savedImage = captureLayout(mainLayout);
                    logoLayout.setVisibility(View.VISIBLE);
                    resultBitmap = captureLayout(mainLayout);
                    logoLayout.setVisibility(View.GONE);
                } else {
                    resultBitmap = captureLayout(mainLayout);
                }

                if (resultBitmap != null) {
                    saveImage(false);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error_while_saving), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.txt_text: {
                clearSelection();
                alphaContainer.setVisibility(View.GONE);
                openTextEditor();
                break;
            }
            case R.id.txt_stickers: {
                // Toggles the whole picker. Hiding replaces slideDownAnim's listener so that the
                // end of the animation hides stickerLayout, whereas hideStickerPanel's listener
                // hides only stickerContainer.
                if (stickerLayout.getVisibility() == View.VISIBLE) {
                    slideDownAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            stickerLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    stickerContainer.startAnimation(slideDownAnim);
                    upDownButton.startAnimation(slideDownAnim);
                    upDownButton.animate().setDuration(500).rotation(180.0f).start();
                } else {
                    stickerLayout.setVisibility(View.VISIBLE);
                    showStickerPanel();
                }
                break;
            }
            case R.id.btn_up_down: {
                // Toggles only the sliding list inside the picker, and leaves stickerLayout
                // visible.
                if (stickerContainer.getVisibility() == View.VISIBLE) {
                    hideStickerPanel();
                } else {
                    showStickerPanel();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_text);
        // app stays null if the application is of another type. Every premium, logo and
        // share-manager check tests it for null first.
        if (getApplication() instanceof MainApplication) {
            app = (MainApplication) getApplication();
        }

        if (app != null)
            isPremium = app.hasPremiumPurchase();

        // bindViews must run before setupStickerTabs and before the sharedBitmap check, because
        // both use the views it looks up.
        bindViews();
        setupStickerTabs();

        // The animations are loaded after setupStickerTabs. Their first use comes from clicks, the
        // earliest being the delayed click at the end of onCreate.
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up1);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down1);

        customFont = Typeface.createFromAsset(getAssets(), "Barkentina 1.otf");
        TextView title = findViewById(R.id.headertext);
        title.setTypeface(customFont);
        TextView compare = findViewById(R.id.compare);
        compare.setTypeface(customFont);
        TextView stickersLabel = findViewById(R.id.txt_stickers);
        stickersLabel.setTypeface(customFont);
        TextView textLabel = findViewById(R.id.txt_text);
        textLabel.setTypeface(customFont);

        try {
            // Without a bitmap from the earlier screen there is nothing to edit, so the activity
            // ends. The return stops the delayed sticker-panel click from being posted.
            if (BeardActivity.sharedBitmap == null) {
                Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            mainImage.setImageBitmap(BeardActivity.sharedBitmap);
            // post runs after the first layout pass. At that point mainLayout is resized to the
            // bitmap's pixel size, so a capture of mainLayout matches the image's dimensions.
            mainLayout.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(BeardActivity.sharedBitmap.getWidth(), BeardActivity.sharedBitmap.getHeight());
                        mainLayout.setLayoutParams(lp);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        Toast.makeText(StickerTextActivity.this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // After 500 ms this simulates a tap on the stickers label, so the picker slides open once
        // the screen has settled.
        mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.txt_stickers).performClick();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A deleted sticker may be the one the slider controls, so the slider is hidden.
     */
    @Override
    public void onDelete() {
        alphaContainer.setVisibility(View.GONE);
    }

    /**
     * Reopens the editor pre-filled from the text view at the last child index. editingText makes
     * onActivityResult update that view instead of adding another one.
     */
    @Override
    public void onDoubleTap() {
        editingText = true;
        TextStickerView textStickerView = (TextStickerView) (stickerCanvas.getChildAt(stickerCanvas.getChildCount() - 1));
        TextInfo info = textStickerView.getTextInfo();
        Intent startTextActivity = new Intent(this, TextActivity.class);
        Bundle data = new Bundle();
        // Positions are cast to int to fit the integer keys the editor and onActivityResult use,
        // so any fractional part is dropped on each round trip.
        data.putInt("X", (int) info.getPosX());
        data.putInt("Y", (int) info.getPosY());
        data.putInt("wi", info.getWidth());
        data.putInt("he", info.getHeight());
        data.putString("text", info.getText());
        data.putString("fontName", info.getFontName());
        data.putInt("tColor", info.getTextColor());
        data.putInt("tAlpha", info.getTextAlpha());
        data.putInt("shadowColor", info.getShadowColor());
        data.putInt("shadowProg", info.getShadowProg());
        data.putString("bgDrawable", info.getBgDrawable());
        data.putInt("bgColor", info.getBgColor());
        data.putInt("bgAlpha", info.getBgAlpha());
        data.putFloat("rotation", info.getRotation());
        startTextActivity.putExtras(data);
        startActivityForResult(startTextActivity, 666);
    }

    @Override
    public void onTouchDown(View v) {
        // The selection branch runs only when a different view is touched. Repeated touches on the
        // same sticker keep its state and the slider position.
        if (v != selectedView) {
            clearSelection();
            selectedView = v;
            if (selectedView instanceof StickerView) {
                // The slider is set to the new sticker's own opacity first, so the change listener
                // re-applies that value instead of carrying over the previous sticker's opacity.
                alphaSeekBar.setProgress(((StickerView) selectedView).getAlphaProg());
                ((StickerView) selectedView).setBorderVisibility(true);
            } else {
                alphaContainer.setVisibility(View.GONE);
            }
        }
        // This runs on every touch of an image sticker. It shows the opacity slider and hides the
        // picker so the two don't overlap.
        if (selectedView instanceof StickerView) {
            alphaContainer.setVisibility(View.VISIBLE);
            stickerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTouchUp(View v) {
    }


}
