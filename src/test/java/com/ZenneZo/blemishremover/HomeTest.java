/*
 * Robolectric tests for the home screen, from the first start to the buttons that leave it. Start
 * shows a permission dialog; a refusal brings the dialog back with a settings button, and a grant,
 * made either in the dialog or in the settings screen, loads the model file and shows the main
 * buttons. Other tests start from a ready home and check that gallery and camera answers open the
 * editor on the right uri or show an error dialog, that other results are ignored, the creations,
 * premium and privacy buttons, the exit dialog, and that a second click within 1.5 s is ignored.
 */
package com.ZenneZo.blemishremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void startAsksForPermissionsThenLoadsTheModelAndShowsTheButtons() throws Exception {
        // Started without permissions, the reasons are shown, the settings button is hidden and
        // the main buttons are invisible.
        MainActivity home = Launch.home();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("(to take a photo to edit)", text(dialog, R.id.camera_access_reason));
        assertEquals("(to open your photos and save your edits)", text(dialog, R.id.storage_access_reason));
        assertEquals(View.GONE, dialog.findViewById(R.id.settings).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.btn_lay11).getVisibility());

        // Refused: the dialog comes back, now offering the settings screen.
        String[] asked = Launch.askFromDialog(home).requestedPermissions;
        // Three permissions are requested together.
        assertEquals(3, asked.length);
        // 922 is the request code; -1 is PackageManager.PERMISSION_DENIED, given for each of the
        // three.
        home.onRequestPermissionsResult(922, asked, new int[]{-1, -1, -1});
        Dialog again = ShadowDialog.getLatestDialog();
        // The refusal shows a new dialog instance, not the first one again.
        assertTrue(again != dialog && again.isShowing());
        assertEquals(View.VISIBLE, again.findViewById(R.id.settings).getVisibility());

        Launch.grantFromDialog(home);
        // initLayout shows while the model loads and is gone once it has loaded, by which time
        // shape_predictor.dat in the files folder is not empty.
        assertEquals(View.VISIBLE, home.findViewById(R.id.initLayout).getVisibility());
        Launch.waitUntil(() -> home.findViewById(R.id.initLayout).getVisibility() == View.GONE);
        assertTrue(new File(home.getFilesDir(), "shape_predictor.dat").length() > 0);
        for (int id : new int[]{R.id.layout1, R.id.btn_lay11, R.id.bottom_lay}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        assertEquals("V1.9", ((TextView) home.findViewById(R.id.version_txt)).getText().toString());
        assertEquals("Go Premium", ((TextView) home.findViewById(R.id.btn_premium)).getText().toString());
    }

    @Test
    public void permissionsGrantedInTheSettingsScreenLoadTheModelOnReturn() throws Exception {
        MainActivity home = Launch.home();
        String[] asked = Launch.askFromDialog(home).requestedPermissions;
        home.onRequestPermissionsResult(922, asked, new int[]{-1, -1, -1});
        ShadowDialog.getLatestDialog().findViewById(R.id.settings).performClick();
        // The settings screen is started for a result, on the app details action.
        Intent settings = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // The user grants all three there and comes back.
        shadowOf((Application) home.getApplicationContext()).grantPermissions(asked);
        // The settings screen answers RESULT_CANCELED, yet the buttons still appear, so the
        // permissions are checked again on return rather than read from the result code.
        shadowOf(home).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Launch.waitUntil(() -> home.findViewById(R.id.btn_lay11).getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryAnswerOpensTheEditorOnThePickedPhoto() throws Exception {
        MainActivity home = Launch.readyHome();
        home.findViewById(R.id.btn_gallery).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The picked uri is passed on unchanged as the editor's data.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(BeardActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo, editor.getData());
    }

    @Test
    public void galleryAnswerWithoutAPhotoShowsTheErrorDialog() throws Exception {
        MainActivity home = Launch.readyHome();
        home.findViewById(R.id.btn_gallery).performClick();
        // RESULT_OK with no data opens no editor and shows the Error dialog.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Error", text(ShadowDialog.getLatestDialog(), R.id.headertext));
    }

    @Test
    public void cameraWritesIntoAnAppFileAndItsAnswerOpensTheEditor() throws Exception {
        MainActivity home = Launch.readyHome();
        home.findViewById(R.id.btn_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content uri from the app's own provider authority, not a file uri.
        assertEquals("com.ZenneZo.blemishremover.provider", output.getAuthority());

        // The camera app writes the picture through that uri.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The answer carries no data, so the editor opens on the output uri kept when the camera
        // was started.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(BeardActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output, editor.getData());
    }

    @Test
    public void cameraCancelledGivesTheErrorDialogAndOtherResultsAreNotTakenForPictures() throws Exception {
        MainActivity home = Launch.readyHome();
        home.findViewById(R.id.btn_premium).performClick();
        Intent premium = shadowOf(home).getNextStartedActivity();
        Dialog before = ShadowDialog.getLatestDialog();
        // A premium answer with a data uri shows no new dialog and opens no editor, so only the
        // picker and camera answers are taken as pictures.
        shadowOf(home).receiveResult(premium, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://x/1")));
        assertTrue(ShadowDialog.getLatestDialog() == before);
        assertNull(shadowOf(home).getNextStartedActivity());

        // 2000 ms passes the 1.5 s click guard before the next button.
        Launch.pass(2000);
        home.findViewById(R.id.btn_camera).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("Error", text(ShadowDialog.getLatestDialog(), R.id.headertext));
    }

    @Test
    public void creationsPremiumPrivacyAndTheExitDialog() throws Exception {
        MainActivity home = Launch.readyHome();
        home.findViewById(R.id.btn_your_creation).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Launch.pass(2000);
        home.findViewById(R.id.btn_premium).performClick();
        Intent premium = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // A default of true is passed, so false means the extra is set to false explicitly.
        assertFalse(premium.getBooleanExtra("showRewardVideoDialog", true));

        Launch.pass(2000);
        home.findViewById(R.id.privacypolicy).performClick();
        Intent privacy = shadowOf(home).getNextStartedActivity();
        // The privacy button opens a view intent on the policy page.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://example.com/privacy-policy", privacy.getDataString());

        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals("Exit", text(exit, R.id.headertext));
        // In the exit dialog btn_no shows "Yes"; btn_yes closes the dialog and the home screen
        // keeps running.
        assertEquals("Yes", text(exit, R.id.btn_no));
        exit.findViewById(R.id.btn_yes).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void clicksWithinOneAndAHalfSecondsAreIgnored() throws Exception {
        MainActivity home = Launch.readyHome();
        home.findViewById(R.id.btn_your_creation).performClick();
        // This click comes right after the first, inside the 1.5 s guard, so only the gallery
        // screen is started.
        home.findViewById(R.id.btn_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
