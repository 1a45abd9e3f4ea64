/*
 * Robolectric tests of saving and sharing. Done on the sticker screen saves a picture and opens
 * ShareImageActivity on it, and the tests then press that screen's buttons, rating rows and
 * remove-watermark offer. The saved file is read back through the share intent's data path.
 * Started intents are taken from the activity's shadow, and results are handed back with
 * receiveResult so each screen's result handling runs.
 */
package com.ZenneZo.blemishremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    static File saved(ShareImageActivity share) {
        // The share screen's intent carries the saved picture as a file path in its data.
        return new File(share.getIntent().getData().getPath());
    }

    @Test
    public void doneSavesAJpegWithTheLogoAndOpensShare() throws Exception {
        ShareImageActivity share = Launch.shareFrom(Launch.stickers());
        File picture = saved(share);
        assertEquals(Launch.picturesFolder(), picture.getParentFile());
        // A name such as Photo_1234.jpg: the prefix, digits only, then the jpg extension.
        assertTrue(picture.getName().matches("Photo_\\d+\\.jpg"));
        assertTrue(Launch.hasLogo(picture));
        assertEquals("StickerTextActivity", share.getIntent().getStringExtra("from"));
        // The latest dialog is the notice the share screen shows after saving.
        assertEquals("Image saved", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.headertext)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.remove_watermark_lay).getVisibility());
    }

    @Test
    public void aFailedSaveShowsTheReportDialog() throws Exception {
        StickerTextActivity stickers = Launch.stickers();
        // mkdirs makes the parent folder so that a plain file can take the pictures folder's own
        // name; making the folder then fails.
        Launch.picturesFolder().getParentFile().mkdirs();
        // assertTrue checks that nothing stood at that path already, so the failure comes from
        // this file.
        assertTrue(Launch.picturesFolder().createNewFile());
        stickers.findViewById(R.id.btn_done).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.headertext)).getText().toString());
        // Yes on the error dialog starts a mail whose text carries the error message.
        dialog.findViewById(R.id.btn_yes).performClick();
        Intent mail = shadowOf(stickers).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Cannot create"));
    }

    @Test
    public void shareHomeMoreAndBack() throws Exception {
        ShareImageActivity share = Launch.shareFrom(Launch.stickers());
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The share button starts a chooser; the send intent itself sits inside its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The picture is shared through a content uri, not its file path, and that uri's path ends
        // with the saved file's name.
        assertTrue(stream.getPath().endsWith(saved(share).getName()));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Blemish Remover"));

        share.findViewById(R.id.btn_more).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=ZenneZo", shadowOf(share).getNextStartedActivity().getDataString());

        share.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP takes the user back to the existing home over the screens in between, and the
        // share screen finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(share.isFinishing());
    }

    @Test
    public void ratingHighlightsAndUsedFeedbackGivesWayToMoreAppsForGood() throws Exception {
        ShareImageActivity share = Launch.shareFrom(Launch.stickers());
        share.findViewById(R.id.lay_bad).performClick();
        // The chosen rating's text turns green (0xFF4CAF50) while the others stay white.
        assertEquals(0xFF4CAF50, ((TextView) share.findViewById(R.id.txt_b)).getCurrentTextColor());
        assertEquals(0xFFFFFFFF, ((TextView) share.findViewById(R.id.txt_g)).getCurrentTextColor());
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseBad).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lay_UseGood).getVisibility());
        // Choosing another rating replaces the row shown for the earlier one.
        share.findViewById(R.id.lay_excellent_Hide).performClick();
        assertEquals(View.VISIBLE, share.findViewById(R.id.lay_UseExcellent).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.lay_UseBad).getVisibility());

        share.findViewById(R.id.lay_TabBad).performClick();
        // The feedback mail is started for a result, so its return can be handled.
        Intent mail = shadowOf(share).getNextStartedActivityForResult().intent;
        assertTrue(mail.getDataString().startsWith("mailto:support@example.com"));
        // Even a cancelled mail counts as feedback given: the feedback row goes and the more-apps
        // row shows.
        shadowOf(share).receiveResult(mail, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, share.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.moreAppAd_rel).getVisibility());

        // A new share screen on the same intent keeps that state, so the choice outlives the
        // activity that made it.
        ShareImageActivity next = Robolectric.buildActivity(ShareImageActivity.class, share.getIntent()).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.lay_helpFeedback).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.moreAppAd_rel).getVisibility());
    }

    @Test
    public void premiumRemovesTheWatermarkFromTheSameFile() throws Exception {
        ShareImageActivity share = Launch.shareFrom(Launch.stickers());
        File picture = saved(share);
        share.findViewById(R.id.btn_remove_watermark).performClick();
        Intent offer = shadowOf(share).getNextStartedActivityForResult().intent;
        // The offer is asked to show the reward dialog.
        assertTrue(offer.getBooleanExtra("showRewardVideoDialog", false));

        // Back from the offer without premium or a reward: the picture stays as it is.
        shadowOf(share).receiveResult(offer, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        // Gives any reaction to the result time to run before the row is checked.
        Launch.pass(2000);
        assertEquals(View.VISIBLE, share.findViewById(R.id.remove_watermark_lay).getVisibility());

        ((MainApplication) share.getApplication()).billingDataSource.setPurchasedForTest("remove_ads");
        // The same result is sent again, this time with a purchase set, which starts the save
        // without the logo.
        shadowOf(share).receiveResult(offer, Activity.RESULT_OK, new Intent().putExtra("isGetRewarded", false));
        Launch.waitUntil(() -> share.findViewById(R.id.remove_watermark_lay).getVisibility() == View.GONE);
        assertEquals(picture, saved(share));
        assertFalse(Launch.hasLogo(picture));
        // The picture was overwritten in place: the folder still holds one file.
        assertEquals(1, Launch.picturesFolder().list().length);
    }

    @Test
    public void premiumWithoutThePictureToSaveAgainFreesTheScreenAndKeepsTheOffer() throws Exception {
        ShareImageActivity share = Launch.shareFrom(Launch.stickers());
        // As after the app's process was restarted: the picture without the logo is gone.
        StickerTextActivity.savedImage = null;
        share.findViewById(R.id.btn_remove_watermark).performClick();
        Intent offer = shadowOf(share).getNextStartedActivityForResult().intent;
        ((MainApplication) share.getApplication()).billingDataSource.setPurchasedForTest("remove_ads");
        // An empty result intent carries no reward extra, so only the purchase counts.
        shadowOf(share).receiveResult(offer, Activity.RESULT_OK, new Intent());
        Launch.pass(2000);
        // With nothing to save, no progress dialog stays up to block the screen, and the offer is
        // kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, share.findViewById(R.id.remove_watermark_lay).getVisibility());
    }
}
