/*
 * Robolectric tests for the blemish editor, each opened from a home screen readied by Launch on a
 * generated photo, mostly skin colour with a dark round spot. The helpers read the shown bitmap
 * and the undo and redo counters, send raw multi-pointer touches through the window, and wait
 * until the busy overlay img_layer_disable is gone before checking anything. The tests cover
 * fitting and sampling on load, healing taps with undo, redo and a cut redo history, brush sizes,
 * skin smoothing, pinch zoom and pan, compare, the controls toggle, done and back.
 * withFailingFaceLibrary swaps the shared MainActivity.faceProcessor for one that throws and then
 * puts it back, so failure handling can be checked.
 */
package com.ZenneZo.blemishremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.tzutalin.dlib.FaceProcessor;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import util.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    static final int SKIN = Color.rgb(224, 172, 145);
    static final int SPOT = Color.rgb(90, 50, 40);

    /**
     * Casts main_img's drawable to BitmapDrawable, so every check here expects the editor to show
     * a plain bitmap there.
     */
    static Bitmap shown(BeardActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.main_img)).getDrawable()).getBitmap();
    }

    static String counter(BeardActivity editor, int id) {
        return ((TextView) editor.findViewById(id)).getText().toString();
    }

    /**
     * Only red is compared: SKIN has 224 and SPOT has 90, so a threshold of 150 tells healed skin
     * from the spot without needing an exact colour match after healing.
     */
    static boolean isSpot(int color) {
        return Color.red(color) < 150;
    }

    /**
     * Touches the window at points of the image's own (unzoomed) space, one pointer per pair.
     */
    static void touch(BeardActivity editor, int action, float... xy) {
        // main_rel's position in the window is added to each point, so callers give coordinates
        // relative to that view and not to the window.
        int[] at = new int[2];
        editor.findViewById(R.id.main_rel).getLocationInWindow(at);
        // Each x, y pair becomes one pointer whose id is its index; for example touch(editor,
        // ACTION_MOVE, 140, 100, 220, 100) makes two pointers, while a trailing odd value is
        // dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[0] + xy[2 * i];
            coords[i].y = at[1] + xy[2 * i + 1];
        }
        // The down time and event time are the same instant; for ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP the caller must shift the pointer index into action itself, as the
        // zoom test does.
        long now = SystemClock.uptimeMillis();
        // Sending to the decor view lets the event pass through normal view dispatch, so the
        // editor's own touch handling decides what receives it.
        editor.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A single tap; it counts once the double-tap window has passed.
     */
    static void tap(BeardActivity editor, float x, float y) {
        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, MotionEvent.ACTION_UP, x, y);
        Launch.pass(400);
    }

    /**
     * Waiting on both the undo count and the hidden overlay means the heal has been counted and
     * the screen takes input again before the next step; undoCount is compared as the shown text.
     */
    static void tapAndWait(BeardActivity editor, float x, float y, String undoCount) throws Exception {
        tap(editor, x, y);
        Launch.waitUntil(() -> counter(editor, R.id.txt_undo).equals(undoCount)
                && editor.findViewById(R.id.img_layer_disable).getVisibility() == View.GONE);
    }

    /**
     * performClick runs the listener at once; the wait then covers any work it leaves behind the
     * overlay, and ends straight away if the overlay is already gone.
     */
    static void click(BeardActivity editor, int id) throws Exception {
        editor.findViewById(id).performClick();
        Launch.waitUntil(() -> editor.findViewById(R.id.img_layer_disable).getVisibility() == View.GONE);
    }

    /**
     * Runs steps while the face library fails each replay and smoothing, as the native one can.
     */
    static void withFailingFaceLibrary(ThrowingRunnable steps) throws Throwable {
        // The static processor is kept first so the finally block can restore it even when steps
        // throws; otherwise later code would go on using the failing one.
        FaceProcessor library = MainActivity.faceProcessor;
        // Only applySkinSmoothning and performUndoRedo are overridden to throw; other
        // FaceProcessor methods keep their inherited behaviour.
        MainActivity.faceProcessor = new FaceProcessor("") {
            @Override
            public void applySkinSmoothning(Bitmap src, Bitmap dst, int strength) {
                throw new IllegalStateException("face library failed");
            }

            @Override
            public void performUndoRedo(ArrayList<Point> points, ArrayList<Integer> sizes, Bitmap working, int strength, boolean undoRedo) {
                throw new IllegalStateException("face library failed");
            }
        };
        try {
            steps.run();
        } finally {
            MainActivity.faceProcessor = library;
        }
    }

    static BeardActivity editorOnSpot(int spotRadius) throws Exception {
        // Launch.photo is given a 300 x 300 size, SKIN as background, the spot radius and SPOT as
        // its colour.
        return Launch.editorOn(Launch.readyHome(), Launch.photo("spot", 300, 300, SKIN, spotRadius, SPOT));
    }

    @Test
    public void loadShowsThePhotoFittedToTheScreen() throws Exception {
        BeardActivity editor = editorOnSpot(8);
        Bitmap shown = shown(editor);
        // Robolectric's screen: 318 x 388 px for the picture; a 300 x 300 photo grows to 318 x 318.
        assertEquals(318, shown.getWidth());
        assertEquals(318, shown.getHeight());
        // (159, 159) is the middle of the 318 x 318 picture, where the test expects the spot.
        assertTrue(isSpot(shown.getPixel(159, 159)));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_circle).getVisibility());
    }

    @Test
    public void aBigPhotoIsSampledWhileDecodingAndKeepsItsAspect() throws Exception {
        Uri photo = Launch.photo("wide", 1600, 800, SKIN, 0, SKIN);
        // Asked for 300, BitmapUtils is expected to return 400 x 200 for a 1600 x 800 photo: each
        // side divided by 4, keeping the 2:1 aspect, and not scaled down to exactly 300.
        Bitmap decoded = BitmapUtils.loadBitmapFromUri(ApplicationProvider.getApplicationContext(), photo, 300);
        assertEquals(400, decoded.getWidth());
        assertEquals(200, decoded.getHeight());

        Bitmap shown = shown(Launch.editorOn(Launch.readyHome(), photo));
        // Fitting that to the 318 px width gives a height of 318 / 2 = 159.
        assertEquals(318, shown.getWidth());
        assertEquals(159, shown.getHeight());
    }

    @Test
    public void anUnreadablePhotoShowsTheErrorDialogThatClosesTheEditor() throws Exception {
        // A file uri that names no file makes loading fail.
        BeardActivity editor = Launch.editorOn(Launch.readyHome(), Uri.parse("file:///no/such/photo.jpg"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.headertext)).getText().toString());
        // The error dialog's btn_yes is expected to finish the editor.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aTapHealsTheSpotAndUndoRedoReplayIt() throws Throwable {
        BeardActivity editor = editorOnSpot(8);
        // A heal is awaited through its undo count of 1; redo stays at 0 because nothing has been
        // undone yet.
        tapAndWait(editor, 159, 159, "1");
        assertFalse(isSpot(shown(editor).getPixel(159, 159)));
        assertEquals("0", counter(editor, R.id.txt_redo));

        // Undo brings the spot back and moves the step from the undo count to the redo count.
        click(editor, R.id.btn_undo);
        assertTrue(isSpot(shown(editor).getPixel(159, 159)));
        assertEquals("0", counter(editor, R.id.txt_undo));
        assertEquals("1", counter(editor, R.id.txt_redo));

        click(editor, R.id.btn_redo);
        assertFalse(isSpot(shown(editor).getPixel(159, 159)));
        assertEquals("1", counter(editor, R.id.txt_undo));
        assertEquals("0", counter(editor, R.id.txt_redo));

        // A failed replay frees the screen, says so, and the counters show the step taken.
        withFailingFaceLibrary(() -> click(editor, R.id.btn_undo));
        // Before this undo the counts were 1 and 0; they end at 0 and 1 even though the replay
        // threw, and the toast is the only sign of the failure.
        assertEquals("Something went wrong with this picture.", ShadowToast.getTextOfLatestToast());
        assertEquals("0", counter(editor, R.id.txt_undo));
        assertEquals("1", counter(editor, R.id.txt_redo));
    }

    @Test
    public void aTapAfterAnUndoCutsTheRedoHistory() throws Exception {
        BeardActivity editor = editorOnSpot(8);
        tapAndWait(editor, 159, 159, "1");
        // A second heal at (60, 60), on plain skin, still counts, so undo reaches 2.
        tapAndWait(editor, 60, 60, "2");
        click(editor, R.id.btn_undo);
        assertEquals("1", counter(editor, R.id.txt_redo));
        // A new heal after one undo takes undo from 1 back to 2 and drops the single redo step.
        tapAndWait(editor, 100, 60, "2");
        assertEquals("0", counter(editor, R.id.txt_redo));
        // The toast is read right after performClick with no wait, so an empty redo history is
        // expected to answer at once.
        editor.findViewById(R.id.btn_redo).performClick();
        assertEquals("Nothing to undo or redo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brushSizesGrowWithTheFaceSize() throws Exception {
        // The whole picture is skin, so the face is 318 px and the brushes are 15, 30, 45 and 60
        // times 318 / 344: 13 px for circle1 and 55 px for circle4. A 3 px dot 20 px from the tap
        // is out of circle1's reach and inside circle4's.
        BeardActivity editor = editorOnSpot(3);
        editor.findViewById(R.id.circle1).performClick();
        tapAndWait(editor, 139, 159, "1");
        // The 13 px brush, 20 px away, leaves the spot in place although the tap still adds an
        // undo step.
        assertTrue(isSpot(shown(editor).getPixel(159, 159)));
        editor.findViewById(R.id.circle4).performClick();
        tapAndWait(editor, 139, 159, "2");
        // The same tap with the circle4 brush covers the spot, and undo reaches 2.
        assertFalse(isSpot(shown(editor).getPixel(159, 159)));
    }

    @Test
    public void skinSmoothingFollowsTheSeekbar() throws Throwable {
        BeardActivity editor = editorOnSpot(20);
        // The seekbar panel and its header are checked only after the overlay has gone.
        click(editor, R.id.txt_skin_smooth);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.lay_seekbar).getVisibility());
        assertEquals("Skin smoothing", ((TextView) editor.findViewById(R.id.headertext)).getText().toString());
        // edge is the colour before any smoothing, 21 px right of the centre where spot and skin
        // meet, a pixel smoothing is expected to change.
        int edge = shown(editor).getPixel(159 + 21, 159);

        SeekBar strength = editor.findViewById(R.id.saseek);
        strength.setProgress(100);
        // The editor is used as the seekbar's listener; calling onStopTrackingTouch after
        // setProgress plays the end of a drag.
        editor.onStopTrackingTouch(strength);
        Launch.waitUntil(() -> shown(editor).getPixel(159 + 21, 159) != edge);
        int smoothed = shown(editor).getPixel(159 + 21, 159);

        strength.setProgress(0);
        editor.onStopTrackingTouch(strength);
        // The wait ends only on an exact match with edge, so strength 0 is expected to restore the
        // unsmoothed pixel rather than keep the strength 100 result.
        Launch.waitUntil(() -> shown(editor).getPixel(159 + 21, 159) == edge);
        assertNotEquals(edge, smoothed);

        // A failed smoothing frees the screen and says so.
        withFailingFaceLibrary(() -> {
            // Inside the failing library only the overlay is waited for, since the picture is not
            // expected to change.
            strength.setProgress(50);
            editor.onStopTrackingTouch(strength);
            Launch.waitUntil(() -> editor.findViewById(R.id.img_layer_disable).getVisibility() == View.GONE);
        });
        assertEquals("Something went wrong with this picture.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skinSmoothingWithoutAFaceShowsTheFaceDialog() throws Exception {
        // This blue photo with a white dot has no skin colour, and the test expects no face to be
        // found in it.
        BeardActivity editor = Launch.editorOn(Launch.readyHome(), Launch.photo("sky", 300, 300, Color.rgb(40, 80, 200), 8, Color.WHITE));
        editor.findViewById(R.id.txt_skin_smooth).performClick();
        assertEquals("No face found", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.headertext)).getText().toString());
        // The seekbar panel stays hidden while the face dialog shows.
        assertEquals(View.GONE, editor.findViewById(R.id.lay_seekbar).getVisibility());
    }

    @Test
    public void pinchZoomsBetweenOneAndTenTimesAndOneFingerPansWhileZoomed() throws Exception {
        BeardActivity editor = editorOnSpot(8);
        View image = editor.findViewById(R.id.main_img);
        // The pinch starts with fingers 40 px apart (x 140 and 180) and spreads to 80 px (x 140
        // and 220), giving a scale of 80 / 40 = 2.
        touch(editor, MotionEvent.ACTION_DOWN, 140, 100);
        touch(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 100, 180, 100);
        touch(editor, MotionEvent.ACTION_MOVE, 140, 100, 220, 100);
        assertEquals(2f, image.getScaleX(), 0.01f);
        // Spreading to 200 px (x 100 and 300) gives 200 / 40 = 5.
        touch(editor, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        assertEquals(5f, image.getScaleX(), 0.01f);
        touch(editor, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 300, 100);
        touch(editor, MotionEvent.ACTION_UP, 100, 100);

        float before = image.getTranslationX();
        // With one finger at 5x, a 20 px move shifts translationX by the same 20 px.
        touch(editor, MotionEvent.ACTION_DOWN, 150, 150);
        touch(editor, MotionEvent.ACTION_MOVE, 170, 150);
        touch(editor, MotionEvent.ACTION_UP, 170, 150);
        assertEquals(before + 20, image.getTranslationX(), 0.5f);

        // Pinching far in stops at 10x; pinching far out comes back to 1x and recentres.
        touch(editor, MotionEvent.ACTION_DOWN, 150, 100);
        // Fingers 2 px apart spread to 200 px would be 100x and stop at the 10x ceiling; pressed
        // to 0.1 px they would be 0.05x and stop at 1x with translation reset to 0.
        touch(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 100, 152, 100);
        touch(editor, MotionEvent.ACTION_MOVE, 100, 100, 300, 100);
        assertEquals(10f, image.getScaleX(), 0.01f);
        touch(editor, MotionEvent.ACTION_MOVE, 150, 100, 150.1f, 100);
        assertEquals(1f, image.getScaleX(), 0.01f);
        assertEquals(0f, image.getTranslationX(), 0.01f);
        // ACTION_CANCEL ends this gesture so the next one starts from 1x.
        touch(editor, MotionEvent.ACTION_CANCEL, 150, 100, 150.1f, 100);

        // After that gesture ended at 1x, a pinch from 1x that lifts one finger goes on panning
        // with the other: zoomed 2x about x 160, the spot that finger first touched (x 140) is
        // brought back under it at x 160.
        touch(editor, MotionEvent.ACTION_DOWN, 140, 100);
        touch(editor, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 100, 180, 100);
        touch(editor, MotionEvent.ACTION_MOVE, 140, 100, 220, 100);
        assertEquals(2f, image.getScaleX(), 0.01f);
        touch(editor, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 140, 100, 220, 100);
        before = image.getTranslationX();
        touch(editor, MotionEvent.ACTION_MOVE, 160, 100);
        touch(editor, MotionEvent.ACTION_UP, 160, 100);
        // Zoomed 2x about x 160, the point first touched at x 140 sits at 160 + (140 - 160) * 2 =
        // 120, so bringing it under the finger at 160 needs 40 more translation.
        assertEquals(before + 40, image.getTranslationX(), 0.5f);
    }

    @Test
    public void compareControlsBackAndDone() throws Exception {
        BeardActivity editor = editorOnSpot(8);
        tapAndWait(editor, 159, 159, "1");
        View compare = editor.findViewById(R.id.compare);
        long now = SystemClock.uptimeMillis();
        // While compare is held down, the same instance as loadedBitmap is shown, so the spot is
        // visible again; lifting the finger brings the healed picture back.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertSame(BeardActivity.loadedBitmap, shown(editor));
        assertTrue(isSpot(shown(editor).getPixel(159, 159)));
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(isSpot(shown(editor).getPixel(159, 159)));

        // Hide and show the controls: they go when the slide-out has run.
        editor.findViewById(R.id.btn_up_down).performClick();
        // The 600 ms lets the slide-out finish before GONE is checked; showing the controls again
        // is checked with no wait.
        Launch.pass(600);
        assertEquals(View.GONE, editor.findViewById(R.id.res_container).getVisibility());
        editor.findViewById(R.id.btn_up_down).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.res_container).getVisibility());

        // Done hands the healed picture over through the static sharedBitmap and starts the
        // sticker screen.
        editor.findViewById(R.id.btn_done).performClick();
        Intent stickers = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickerTextActivity.class.getName(), stickers.getComponent().getClassName());
        assertFalse(isSpot(BeardActivity.sharedBitmap.getPixel(159, 159)));

        // Back asks first; the test expects the dialog's btn_no to finish the editor.
        editor.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Alert", ((TextView) confirm.findViewById(R.id.headertext)).getText().toString());
        confirm.findViewById(R.id.btn_no).performClick();
        assertTrue(editor.isFinishing());
    }
}
