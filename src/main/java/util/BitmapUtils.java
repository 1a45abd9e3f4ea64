package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;

import picker.PickerCallback;

/**
 * Picture input (gallery and camera), decoding and scaling, and sharing.
 */
public class BitmapUtils {
    private static final int REQUEST_GALLERY = 1001;
    private static final int REQUEST_CAMERA = 1002;
    /**
     * The file that the camera app was asked to write into; its answer carries no picture itself.
     */
    private static File cameraFile;

    /**
     * The authority of the FileProvider declared in the manifest.
     */
    private static String authority(Context context) {
        return context.getPackageName() + ".provider";
    }

    /**
     * Opens an image picker in a chooser with the given title.
     */
    public static void openGallery(Activity activity, String title) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_GALLERY);
    }

    /**
     * Asks the camera app to write a new picture into a file of this app, handed out as a content
     * uri that the camera may write to.
     */
    public static void openCamera(Activity activity) {
        File folder = new File(activity.getFilesDir(), "camera");
        folder.mkdirs();
        cameraFile = new File(folder, "Camera_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authority(activity), cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the camera's own request is answered: the file's uri when the camera wrote a picture,
     * otherwise null.
     */
    public static void handleCameraResult(Activity activity, int requestCode, int resultCode, PickerCallback callback) {
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && cameraFile != null && cameraFile.length() > 0) {
            callback.onImageUri(FileProvider.getUriForFile(activity, authority(activity), cameraFile));
        } else {
            callback.onImageUri(null);
        }
    }

    /**
     * Only the gallery's own request is answered: the picked uri, or null when none came back.
     */
    public static void handleGalleryResult(Activity activity, int requestCode, int resultCode, Intent data, PickerCallback callback) {
        if (requestCode != REQUEST_GALLERY) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            callback.onImageUri(data.getData());
        } else {
            callback.onImageUri(null);
        }
    }

    /**
     * Decodes through the content resolver, sampled down by powers of two while a side stays
     * above twice maxSide. Returns null when the uri gives no readable picture.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri, int maxSide) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 2 * maxSide) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales up or down to the largest size inside maxWidth x maxHeight with the same aspect.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        float[] size = fitDimensions(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(size[0])), Math.max(1, Math.round(size[1])), true);
    }

    /**
     * The largest {width, height} inside maxWidth x maxHeight with the aspect of width x height:
     * 800 x 400 in 400 x 400 gives 400 x 200.
     */
    public static float[] fitDimensions(int width, int height, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        return new float[]{width * scale, height * scale};
    }

    /**
     * Opens an ACTION_SEND chooser with the picture and the text. A file uri is handed out
     * through the FileProvider so that the receiving app may read it. The text is the same with
     * or without premium.
     */
    public static void shareWithChooser(Activity activity, Uri uri, String title, String text, boolean isPremium, FileSaver.ShareType type) {
        Uri shared = uri;
        if ("file".equals(uri.getScheme())) {
            shared = FileProvider.getUriForFile(activity, authority(activity), new File(uri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, shared);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
