package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import callbacks.DeleteCallback;

/**
 * Saves, lists and deletes the app's pictures in Pictures/<folder> on the shared storage. The
 * pictures are plain files there, handed out as file uris.
 */
public class FileSaver {

    public static class SaveResult {
        /**
         * The saved picture, or null when saving failed.
         */
        public final Uri uri;
        /**
         * Why saving failed, or null.
         */
        public final String error;

        SaveResult(Uri uri, String error) {
            this.uri = uri;
            this.error = error;
        }
    }

    public enum SortOrder {
        DATE_DESC
    }

    public enum ShareType {
        IMAGE("image/*");

        final String mimeType;

        ShareType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    private static File folder(String folderName) {
        return new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), folderName);
    }

    /**
     * Writes a JPEG, or a PNG when fileName ends in .png, into Pictures/folderName.
     */
    public static SaveResult saveBitmap(Context context, Bitmap bitmap, String fileName, String folderName) {
        File dir = folder(folderName);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return new SaveResult(null, "Cannot create " + dir);
        }
        File file = new File(dir, fileName);
        try {
            write(bitmap, file);
            return new SaveResult(Uri.fromFile(file), null);
        } catch (IOException e) {
            file.delete();
            return new SaveResult(null, e.toString());
        }
    }

    /**
     * Writes the bitmap over the picture at uri, in that picture's format, and returns the uri.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, Uri uri) throws IOException {
        write(bitmap, new File(uri.getPath()));
        return uri;
    }

    private static void write(Bitmap bitmap, File file) throws IOException {
        boolean png = file.getName().toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out)) {
                throw new IOException("Cannot encode " + file.getName());
            }
        }
    }

    /**
     * The pictures in Pictures/folderName whose extension is one of extensions, newest first.
     */
    public static List<Uri> listImages(Context context, String folderName, String[] extensions, SortOrder order) {
        List<String> wanted = Arrays.asList(extensions);
        List<File> files = new ArrayList<>();
        File[] all = folder(folderName).listFiles();
        if (all != null) {
            for (File file : all) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                if (file.isFile() && dot >= 0 && wanted.contains(name.substring(dot + 1))) {
                    files.add(file);
                }
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        List<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(Uri.fromFile(file));
        }
        return uris;
    }

    /**
     * Deletes the picture at once and reports the outcome.
     */
    public static void deleteFile(Activity activity, Uri uri, DeleteCallback callback) {
        File file = new File(uri.getPath());
        if (file.delete()) {
            callback.onDeleteSuccess();
        } else {
            callback.onDeleteError("Cannot delete " + file);
        }
    }

    /**
     * deleteFile deletes the file itself and hands nothing to the system, so no result is
     * waiting here.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
