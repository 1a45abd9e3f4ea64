/*
 * Robolectric tests of the sticker screen: its panel of tabs and thumbnails, stickers locked until
 * premium, moving, scaling, fading and deleting a sticker, adding and editing text through
 * TextActivity, and the compare button. The helpers find the canvas that holds added views and the
 * thumbnail list, and scroll a list position into view before taking its holder. They also send
 * touches through the window's decor view so they pass through the normal view tree, and play the
 * text editor's part of a round trip. Each test starts from Launch.stickers, with a generated face
 * photo already edited.
 */
package com.ZenneZo.blemishremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.textmodule.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sticker.StickerView;
import textsticker.TextStickerView;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    static ViewGroup canvas(StickerTextActivity stickers) {
        // The container that holds each added sticker and text; its child count is the number on
        // the picture.
        return stickers.findViewById(R.id.txt_stkr_rel);
    }

    static RecyclerView list(StickerTextActivity stickers) {
        return stickers.findViewById(R.id.sticker_recyclerview);
    }

    /**
     * Taps the thumbnail at position, scrolled into view.
     */
    static ImageListAdapter.ImageHolder item(StickerTextActivity stickers, int position) {
        // RecyclerView only has holders for laid-out rows, so the position is scrolled to first.
        list(stickers).scrollToPosition(position);
        // Letting time pass runs the layout that creates the holder; without it
        // findViewHolderForAdapterPosition can return null.
        Launch.pass(100);
        return (ImageListAdapter.ImageHolder) list(stickers).findViewHolderForAdapterPosition(position);
    }

    static void touch(Activity activity, View view, int action, float x, float y) {
        int[] at = new int[2];
        // x and y are local to the view; adding its window position gives window coordinates, e.g.
        // a view at (50, 200) touched at (70, 70) gets the event at (120, 270).
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
        // Runs the work the touch posted on the main looper before the test checks the result.
        Launch.idle();
    }

    /**
     * Runs the text editor that the sticker screen started, types text and presses Done.
     */
    static void answerTextEditor(StickerTextActivity stickers, String text) {
        // The sticker screen started TextActivity for a result; the same intent is used to answer
        // it.
        Intent intent = shadowOf(stickers).getNextStartedActivityForResult().intent;
        ActivityController<TextActivity> editor = Robolectric.buildActivity(TextActivity.class, intent).setup();
        // The form is the content view's first child; its first child is taken as the text field
        // and its second as the Done control, by position only.
        ViewGroup form = (ViewGroup) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
        // Hands back the editor's result just as it set it, so the sticker screen's own handling
        // runs.
        shadowOf(stickers).receiveResult(intent, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        Launch.pass(100);
    }

    @Test
    public void thePanelOpensWithTenTabsOfThumbnails() throws Exception {
        StickerTextActivity stickers = Launch.stickers();
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.sticker_layout).getVisibility());
        ViewGroup tabs = (ViewGroup) ((HorizontalScrollView) stickers.findViewById(R.id.tabhost)).getChildAt(0);
        // Ten tabs, the first of which lists 14 stickers.
        assertEquals(10, tabs.getChildCount());
        assertEquals(14, list(stickers).getAdapter().getItemCount());

        tabs.getChildAt(3).performClick();
        Launch.pass(100);
        assertTrue(tabs.getChildAt(3).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        // Selecting tab 3 swaps the list for its 15 stickers and moves the selection mark.
        assertEquals(15, list(stickers).getAdapter().getItemCount());
        ImageView thumbnail = item(stickers, 0).selectButton;
        // The thumbnail's image is set some time after the holder appears, so the test polls for
        // it.
        Launch.waitUntil(() -> thumbnail.getDrawable() != null);
    }

    @Test
    public void theFirstFiveAreFreeAndALaterOneWaitsForPremium() throws Exception {
        StickerTextActivity stickers = Launch.stickers();
        item(stickers, 0).selectButton.performClick();
        assertEquals(1, canvas(stickers).getChildCount());
        View sticker = canvas(stickers).getChildAt(0);
        // A new sticker is 140 px wide and centred across the canvas: its x plus half its width,
        // 70, lies within 1 px of the canvas's middle.
        assertEquals(140, sticker.getLayoutParams().width);
        assertEquals(canvas(stickers).getWidth() / 2f, sticker.getX() + 70, 1f);

        ImageListAdapter.ImageHolder locked = item(stickers, 5);
        // Position 5 is the first one past the five free stickers and shows the premium label.
        assertEquals(View.VISIBLE, locked.premiumLabel.getVisibility());
        locked.selectButton.performClick();
        // Tapping a locked sticker starts the premium screen instead of adding it.
        Intent premium = shadowOf(stickers).getNextStartedActivityForResult().intent;
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(1, canvas(stickers).getChildCount());

        // Back without buying: nothing is added.
        shadowOf(stickers).receiveResult(premium, Activity.RESULT_OK, new Intent());
        assertEquals(1, canvas(stickers).getChildCount());

        locked.selectButton.performClick();
        premium = shadowOf(stickers).getNextStartedActivityForResult().intent;
        ((MainApplication) stickers.getApplication()).billingDataSource.setPurchasedForTest("premium_yearly");
        shadowOf(stickers).receiveResult(premium, Activity.RESULT_OK, new Intent());
        Launch.pass(100);
        assertEquals(2, canvas(stickers).getChildCount());
        assertEquals(View.GONE, item(stickers, 5).premiumLabel.getVisibility());
    }

    @Test
    public void aStickerMovesScalesTakesTransparencyAndIsDeleted() throws Exception {
        StickerTextActivity stickers = Launch.stickers();
        item(stickers, 0).selectButton.performClick();
        Launch.pass(100);
        StickerView sticker = (StickerView) canvas(stickers).getChildAt(0);
        float x = sticker.getX(), y = sticker.getY();

        touch(stickers, sticker, MotionEvent.ACTION_DOWN, 70, 70);
        touch(stickers, sticker, MotionEvent.ACTION_MOVE, 100, 90);
        // Down at (70, 70) and up at (100, 90) moves the sticker by 30 px across and 20 px down.
        touch(stickers, sticker, MotionEvent.ACTION_UP, 100, 90);
        assertEquals(x + 30, sticker.getX(), 0.5f);
        assertEquals(y + 20, sticker.getY(), 0.5f);
        // Touching a sticker selects it and shows the transparency bar.
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.seekbar_container).getVisibility());

        ((SeekBar) stickers.findViewById(R.id.alpha_seekBar)).setProgress(60);
        // The bar's progress is passed on to the selected sticker.
        assertEquals(60, sticker.getAlphaProg());

        // The bottom-right handle scales about the centre: dragged outwards by half again.
        Launch.pass(100);
        // (128, 128) is on the bottom-right handle of the 140 px sticker, 58 px from its centre on
        // each axis.
        touch(stickers, sticker, MotionEvent.ACTION_DOWN, 128, 128);
        touch(stickers, sticker, MotionEvent.ACTION_MOVE, 128 + 29, 128 + 29);
        touch(stickers, sticker, MotionEvent.ACTION_UP, 128 + 29, 128 + 29);
        // Dragging 29 px outwards on each axis puts the handle 87 px from the centre, 87 / 58 =
        // 1.5, so 140 px becomes 210.
        assertEquals(210, sticker.getLayoutParams().width, 1);
        // The drag stays on the diagonal, so the sticker is not turned.
        assertEquals(0f, sticker.getRotation(), 0.5f);

        Launch.pass(100);
        // A touch near the top-left corner hits the delete handle, which removes the sticker and
        // hides the bar.
        touch(stickers, sticker, MotionEvent.ACTION_DOWN, 12, 12);
        assertEquals(0, canvas(stickers).getChildCount());
        assertEquals(View.GONE, stickers.findViewById(R.id.seekbar_container).getVisibility());
    }

    @Test
    public void textIsAddedFromTheEditorAndADoubleTapEditsIt() throws Exception {
        StickerTextActivity stickers = Launch.stickers();
        stickers.findViewById(R.id.txt_text).performClick();
        answerTextEditor(stickers, "Hello");
        TextStickerView text = (TextStickerView) canvas(stickers).getChildAt(0);
        assertEquals("Hello", text.getTextInfo().getText());
        // A new text sticker is 200 px wide.
        assertEquals(200, text.getLayoutParams().width);

        touch(stickers, text, MotionEvent.ACTION_DOWN, 100, 100);
        touch(stickers, text, MotionEvent.ACTION_UP, 100, 100);
        Launch.pass(100);
        // Two taps 100 ms apart count as a double tap, which opens the editor on this text.
        touch(stickers, text, MotionEvent.ACTION_DOWN, 100, 100);
        touch(stickers, text, MotionEvent.ACTION_UP, 100, 100);
        // Peeking leaves the intent in place, so answerTextEditor can still take it.
        Intent edit = shadowOf(stickers).peekNextStartedActivityForResult().intent;
        assertEquals("Hello", edit.getStringExtra("text"));
        // The editor is told the sticker's current x position.
        assertEquals((int) text.getX(), edit.getIntExtra("X", -1));
        answerTextEditor(stickers, "Hi there");
        assertEquals(1, canvas(stickers).getChildCount());
        // The edit changes the existing view instead of adding a second one.
        assertEquals("Hi there", text.getTextInfo().getText());
    }

    @Test
    public void backInTheTextEditorAddsNothing() throws Exception {
        StickerTextActivity stickers = Launch.stickers();
        stickers.findViewById(R.id.txt_text).performClick();
        Intent intent = shadowOf(stickers).getNextStartedActivityForResult().intent;
        ActivityController<TextActivity> editor = Robolectric.buildActivity(TextActivity.class, intent).setup();
        // Back finishes the editor, and its result adds nothing to the canvas.
        editor.get().onBackPressed();
        assertTrue(editor.get().isFinishing());
        shadowOf(stickers).receiveResult(intent, shadowOf(editor.get()).getResultCode(), shadowOf(editor.get()).getResultIntent());
        assertEquals(0, canvas(stickers).getChildCount());
    }

    @Test
    public void compareHidesTheStickersAndShowsTheOriginal() throws Exception {
        StickerTextActivity stickers = Launch.stickers();
        item(stickers, 0).selectButton.performClick();
        View compare = stickers.findViewById(R.id.compare);
        long now = SystemClock.uptimeMillis();
        // While compare is held down the stickers are hidden and the image shows loadedBitmap; on
        // release it goes back to sharedBitmap, and assertSame checks it is that very Bitmap
        // object.
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, canvas(stickers).getVisibility());
        ImageView image = stickers.findViewById(R.id.main_img);
        assertSame(BeardActivity.loadedBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        compare.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, canvas(stickers).getVisibility());
        assertSame(BeardActivity.sharedBitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
    }
}
