package com.tzutalin.dlib;

import android.content.Context;

import java.io.File;

/**
 * STAND-IN for the native face library's Constants: where the face shape model file lives.
 */
public final class Constants {
    private Constants() {
    }

    /**
     * A file in the app's files directory.
     */
    public static String getFaceShapeModelPath(Context context) {
        return new File(context.getFilesDir(), "shape_predictor.dat").getAbsolutePath();
    }
}
