package com.ZenneZo.blemishremover;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the app's start as Android does it, the device's side of the permission request,
 * and waiting for work that ends on the main looper.
 */
public class Launch {
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * MainApplication, then the activity that the manifest's launcher intent names.
     */
    static MainActivity home() throws Exception {
        // Robolectric keeps a class's statics from test to test, while each test has its own data
        // folders: FileProvider's cache of the folders it serves is emptied.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        Application app = ApplicationProvider.getApplicationContext();
        assertTrue(app instanceof MainApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(type, launch).setup().get();
    }

    /**
     * Presses OK on the permission dialog, and the device grants what the app asked for.
     */
    static void grantFromDialog(MainActivity home) {
        ShadowActivity.PermissionsRequest request = askFromDialog(home);
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * Presses OK on the permission dialog; the system's permission screen that it starts is
     * taken off the list of started activities.
     */
    static ShadowActivity.PermissionsRequest askFromDialog(MainActivity home) {
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        shadowOf(home).getNextStartedActivity();
        return shadowOf(home).getLastRequestedPermission();
    }

    /**
     * Lets the given milliseconds pass on the main looper's clock.
     */
    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, with short sleeps for background threads, until done holds (10 s at most).
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The home screen with its permissions granted and the face model loaded, the buttons' click
     * guard run out.
     */
    static MainActivity readyHome() throws Exception {
        MainActivity home = home();
        grantFromDialog(home);
        waitUntil(() -> home.findViewById(R.id.initLayout).getVisibility() == View.GONE);
        pass(2000);
        return home;
    }

    /**
     * A PNG photo of width x height in skinColor with a round spot of spotColor at its centre.
     */
    static Uri photo(String name, int width, int height, int skinColor, int spotRadius, int spotColor) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(skinColor);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.hypot(x - width / 2, y - height / 2) <= spotRadius) {
                    bitmap.setPixel(x, y, spotColor);
                }
            }
        }
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Picks the photo from home's gallery button, as the gallery app would answer, and opens the
     * editor that home starts for it, once its picture is loaded.
     */
    static BeardActivity editorOn(MainActivity home, Uri photo) throws Exception {
        home.findViewById(R.id.btn_gallery).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        Intent editor = shadowOf(home).getNextStartedActivity();
        BeardActivity activity = Robolectric.buildActivity(BeardActivity.class, editor).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        pass(1000);
        return activity;
    }

    /**
     * Done on the editor, then the sticker screen that it starts, with its panel opened.
     */
    static StickerTextActivity stickersFrom(BeardActivity editor) {
        return doneThenNext(editor, StickerTextActivity.class, 1000);
    }

    /**
     * Presses Done, then starts the screen that Done asked for and lets the given time pass.
     */
    private static <T extends Activity> T doneThenNext(Activity from, Class<T> next, long millis) {
        from.findViewById(R.id.btn_done).performClick();
        T activity = Robolectric.buildActivity(next, shadowOf(from).getNextStartedActivity()).setup().get();
        pass(millis);
        return activity;
    }

    static StickerTextActivity stickers() throws Exception {
        return stickersFrom(editorOn(readyHome(), photo("face", 300, 300, EditorTest.SKIN, 8, EditorTest.SPOT)));
    }

    /**
     * The first view under root, itself included, of the given type that shows the given text.
     */
    static <T extends TextView> T withText(View root, Class<T> type, String text) {
        if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = withText(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static File picturesFolder() {
        return new File(Environment.getExternalStorageDirectory(), "Pictures/Blemish Remover");
    }

    /**
     * Done on the sticker screen, then the share screen that it opens on the saved picture.
     */
    static ShareImageActivity shareFrom(StickerTextActivity stickers) {
        return doneThenNext(stickers, ShareImageActivity.class, 100);
    }

    /**
     * Whether the saved picture carries the logo, a blue box in its bottom-right corner.
     */
    static boolean hasLogo(File picture) {
        Bitmap bitmap = BitmapFactory.decodeFile(picture.getPath());
        int corner = bitmap.getPixel(bitmap.getWidth() - 2, bitmap.getHeight() - 2);
        return Color.blue(corner) > Color.red(corner) + 50;
    }
}
