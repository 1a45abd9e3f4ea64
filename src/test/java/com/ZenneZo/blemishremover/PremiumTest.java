/*
 * Robolectric tests of the premium screen, reached from home's premium button and from the share
 * screen's remove-watermark offer. Each test builds its chain of screens with the Launch helpers
 * and takes the intent that the caller started for a result. It then builds PremiumActivity on
 * that intent and hands the finished screen's result back with receiveResult, so the caller's own
 * handling of the result is what gets checked. Purchases and ad rewards are set with the test
 * setters on the application's billingDataSource and adManager before the screen or result that
 * reads them.
 */
package com.ZenneZo.blemishremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    static PremiumActivity premium(Intent intent) {
        // setup takes the activity through create, start and resume, so its views are laid out and
        // clickable when it is returned.
        return Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
    }

    /**
     * The remove-watermark offer from the share screen of a new picture.
     */
    static ShareImageActivity shareWithOffer() throws Exception {
        // Reaches the share screen through home, editor and sticker screen, with Done on the last
        // of these.
        ShareImageActivity share = Launch.shareFrom(Launch.stickers());
        // The offer is started for a result; the tests pick it up with
        // getNextStartedActivityForResult.
        share.findViewById(R.id.btn_remove_watermark).performClick();
        return share;
    }

    @Test
    public void fromHomeThePlansAreShownBuyingIsNotPaidAndCloseReturns() throws Exception {
        MainActivity home = Launch.readyHome();
        home.findViewById(R.id.btn_premium).performClick();
        // The same intent is later passed to receiveResult, so home matches the result to the
        // request it made.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        PremiumActivity premium = premium(intent);
        View view = premium.findViewById(R.id.premiumViewContainer);
        for (String line : new String[]{"\u2022 All stickers unlocked", "\u2022 No watermark on your pictures", "\u2022 No ads", "Monthly plan", "Yearly plan"}) {
            assertNotNull(line, Launch.withText(view, TextView.class, line));
        }

        // The test sets no purchase, so Buy ends in the not-paid dialog.
        Launch.withText(view, Button.class, "Buy").performClick();
        AlertDialog notPaid = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notPaid.isShowing());
        assertNotNull(Launch.withText(notPaid.getWindow().getDecorView(), TextView.class, "Purchase not completed"));

        ArrayList<View> close = new ArrayList<>();
        // The close control is found by its content description, not its id; get(0) throws if no
        // view matches.
        view.findViewsWithText(close, "close", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        assertTrue(premium.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        shadowOf(home).receiveResult(intent, Activity.RESULT_OK, shadowOf(premium).getResultIntent());
        // Nothing was bought, so home keeps its "Go Premium" label after the result comes back.
        assertEquals("Go Premium", ((TextView) home.findViewById(R.id.btn_premium)).getText().toString());
    }

    @Test
    public void backOnTheOfferShowsTheRewardDialogAndNoThanksFinishes() throws Exception {
        ShareImageActivity share = shareWithOffer();
        PremiumActivity premium = premium(shadowOf(share).getNextStartedActivityForResult().intent);
        // Back does not finish the offer: it hides the plans and shows the reward dialog instead.
        premium.onBackPressed();
        assertEquals(View.GONE, premium.findViewById(R.id.premiumViewContainer).getVisibility());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Launch.withText(dialog, TextView.class, "Remove watermark"));
        Launch.withText(dialog, Button.class, "No thanks").performClick();
        assertTrue(premium.isFinishing());
        // The default of true makes the check fail unless the extra is present and false.
        assertFalse(shadowOf(premium).getResultIntent().getBooleanExtra("isGetRewarded", true));
    }

    @Test
    public void watchingTheAdRewardsOnlyWhenAnAdGaveAReward() throws Exception {
        ShareImageActivity share = shareWithOffer();
        Intent offer = shadowOf(share).getNextStartedActivityForResult().intent;
        PremiumActivity unrewarded = premium(offer);
        unrewarded.onBackPressed();
        // No reward is set yet, so Watch ad finishes the screen and reports no reward.
        Launch.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "Watch ad").performClick();
        assertTrue(unrewarded.isFinishing());
        assertFalse(shadowOf(unrewarded).getResultIntent().getBooleanExtra("isGetRewarded", true));

        ((MainApplication) share.getApplication()).adManager.setRewardForTest(true);
        // A second screen is built on the same offer intent, now with a reward set.
        PremiumActivity rewarded = premium(offer);
        rewarded.onBackPressed();
        Launch.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, "Watch ad").performClick();
        Intent result = shadowOf(rewarded).getResultIntent();
        // The default of false means only an extra that is present and true passes.
        assertTrue(result.getBooleanExtra("isGetRewarded", false));

        // The share screen takes the reward: the same file is saved again without the logo.
        shadowOf(share).receiveResult(offer, shadowOf(rewarded).getResultCode(), result);
        // The offer row goes away only once the picture has been saved again; waitUntil polls for
        // that for up to 10 s.
        Launch.waitUntil(() -> share.findViewById(R.id.remove_watermark_lay).getVisibility() == View.GONE);
        assertFalse(Launch.hasLogo(new File(share.getIntent().getData().getPath())));
    }

    @Test
    public void aPurchaseShowsManagePremiumAndDropsTheWatermarkOffer() throws Exception {
        MainActivity home = Launch.readyHome();
        ((MainApplication) home.getApplication()).billingDataSource.setPurchasedForTest("premium_monthly");
        // onResume is called by hand so home reads the purchase that was set after it started.
        home.onResume();
        assertEquals("Manage Premium", ((TextView) home.findViewById(R.id.btn_premium)).getText().toString());

        ShareImageActivity share = Launch.shareFrom(Launch.stickersFrom(Launch.editorOn(home,
                Launch.photo("face", 300, 300, EditorTest.SKIN, 8, EditorTest.SPOT))));
        // With a purchase made before saving, the share screen hides the offer and the first save
        // already has no logo.
        assertEquals(View.GONE, share.findViewById(R.id.remove_watermark_lay).getVisibility());
        assertFalse(Launch.hasLogo(new File(share.getIntent().getData().getPath())));
    }
}
