/*
 * Robolectric tests for the creations screen, run on small JPEG files written straight into the
 * pictures folder with chosen modification times. Each test opens the screen from a ready home
 * screen and waits until the grid has an adapter. They check the empty text, which files are
 * listed and in what order, that a tap or the long-press open choice starts the share screen on
 * that picture's file uri, and that deleting through the long-press dialog removes the file or
 * reports that it cannot.
 */
package com.ZenneZo.blemishremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * A picture in the creations folder, last changed at the given time.
     */
    static File picture(String name, long modified) throws Exception {
        // The parent folder is created first, since the pictures folder may not exist yet in a
        // fresh test.
        File file = new File(Launch.picturesFolder(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The time is set after the stream closes, since writing would leave the time of the
        // write; these times decide the listing order.
        file.setLastModified(modified);
        return file;
    }

    /**
     * My creations, opened from the home screen, once its pictures are listed.
     */
    static GalleryActivity creations() throws Exception {
        MainActivity home = Launch.readyHome();
        home.findViewById(R.id.btn_your_creation).performClick();
        // The gallery is built from the intent the creations button started, as the real
        // navigation would.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        Launch.waitUntil(() -> grid.getAdapter() != null);
        // The extra 100 ms comes before tests read grid children through getChildCount and
        // getChildAt.
        Launch.pass(100);
        return gallery;
    }

    static void longPress(GalleryActivity gallery, int position) {
        GridView grid = grid(gallery);
        // The long-click listener is called directly, passing the position as both position and
        // id.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }

    static GridView grid(GalleryActivity gallery) {
        return gallery.findViewById(R.id.gallery_grid);
    }

    @Test
    public void noPicturesShowsTheText() throws Exception {
        GalleryActivity gallery = creations();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.txt_nopics).getVisibility());
        assertEquals(0, grid(gallery).getCount());
    }

    @Test
    public void theJpegsAreListedNewestFirstAndATapOpensShareWithoutTheOffer() throws Exception {
        // Times of 1,000,000, 2,000,000 and 3,000,000 ms fix the order newest to oldest.
        File old = picture("Photo_1.jpg", 1_000_000L);
        File newest = picture("Photo_3.JPG", 3_000_000L);
        picture("Photo_2.png", 2_000_000L);
        GalleryActivity gallery = creations();
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_nopics).getVisibility());
        // Two of the three files: Photo_3.JPG is listed despite its upper-case extension, and
        // Photo_2.png is left out.
        assertEquals(2, grid(gallery).getCount());
        assertEquals(Uri.fromFile(newest), grid(gallery).getItemAtPosition(0));
        assertEquals(Uri.fromFile(old), grid(gallery).getItemAtPosition(1));
        assertEquals(2, grid(gallery).getChildCount());

        grid(gallery).performItemClick(grid(gallery).getChildAt(1), 1, 1);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Uri.fromFile(old), intent.getData());
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        // The watermark offer stays hidden when the share screen is opened from the gallery.
        assertEquals(View.GONE, share.findViewById(R.id.remove_watermark_lay).getVisibility());
    }

    @Test
    public void longPressOffersOpenDeleteAndCancel() throws Exception {
        File first = picture("Photo_1.jpg", 1_000_000L);
        File second = picture("Photo_2.jpg", 2_000_000L);
        GalleryActivity gallery = creations();
        // Position 0 holds second, the newer of the two pictures.
        longPress(gallery, 0);
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.cancel).performClick();
        assertFalse(options.isShowing());

        longPress(gallery, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.open).performClick();
        assertEquals(Uri.fromFile(second), shadowOf(gallery).getNextStartedActivity().getData());

        longPress(gallery, 1);
        // Position 1 holds first, the older one; delete asks again and btn_yes confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertFalse(first.exists());
        assertEquals(1, grid(gallery).getCount());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // A picture already gone from the disk can't be deleted.
        assertTrue(second.delete());
        // File.delete returns false for a missing file; the test expects the error toast and the
        // grid to keep its one entry.
        longPress(gallery, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals("The picture could not be deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, grid(gallery).getCount());
    }
}
