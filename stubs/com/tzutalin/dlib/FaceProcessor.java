package com.tzutalin.dlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import java.util.ArrayList;

/**
 * STAND-IN for the native face library, in plain Java. It does the pixel work for real: heals a
 * round spot from the ring of pixels around it, smooths skin by a strength, and replays the taps
 * for undo and redo. It reads no model: its face check is a skin-tone heuristic on the pixels.
 */
public class FaceProcessor {
    /**
     * The share of skin-toned pixels from which a picture is taken to show a face.
     */
    private static final float MIN_SKIN_SHARE = 0.05f;
    private Bitmap original;

    public FaceProcessor(String modelPath) {
    }

    /**
     * Keeps a copy of original for replays and looks for skin on a maskWidth x maskHeight copy.
     * Returns the larger side, in pixels of the width x height image, of the box around the skin
     * pixels; 0 when too few pixels are skin-toned, -1 when the pictures can't be read.
     */
    public int setFaceMask(Bitmap original, Bitmap working, int maskWidth, int maskHeight, int width, int height) {
        try {
            this.original = original.copy(Bitmap.Config.ARGB_8888, false);
            Bitmap mask = Bitmap.createScaledBitmap(original, maskWidth, maskHeight, true);
            int[] pixels = new int[maskWidth * maskHeight];
            mask.getPixels(pixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
            int count = 0, left = maskWidth, top = maskHeight, right = -1, bottom = -1;
            for (int y = 0; y < maskHeight; y++) {
                for (int x = 0; x < maskWidth; x++) {
                    if (isSkin(pixels[y * maskWidth + x])) {
                        count++;
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        top = Math.min(top, y);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            if (count < MIN_SKIN_SHARE * pixels.length) {
                return 0;
            }
            float boxWidth = (right - left + 1) * (float) width / maskWidth;
            float boxHeight = (bottom - top + 1) * (float) height / maskHeight;
            return Math.max(1, Math.round(Math.max(boxWidth, boxHeight)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A common skin-tone rule in YCbCr: Cb in 77..127 and Cr in 133..173.
     */
    static boolean isSkin(int color) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        return cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173;
    }

    /**
     * Heals the disc of the given radius at (x, y): each pixel inside becomes the blend of the two
     * pixels just outside the disc on the line through it and the centre, weighted by how near it
     * is to each. src and dst may be the same bitmap.
     */
    public void removeBlemish(Bitmap src, Bitmap dst, int x, int y, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int ring = Math.max(1, radius) + 1;
        int left = Math.max(0, x - ring), top = Math.max(0, y - ring);
        int right = Math.min(w - 1, x + ring), bottom = Math.min(h - 1, y + ring);
        if (left > right || top > bottom) {
            return;
        }
        int areaWidth = right - left + 1, areaHeight = bottom - top + 1;
        int[] in = new int[areaWidth * areaHeight];
        src.getPixels(in, 0, areaWidth, left, top, areaWidth, areaHeight);
        int[] out = in.clone();
        for (int py = top; py <= bottom; py++) {
            for (int px = left; px <= right; px++) {
                double dx = px - x, dy = py - y, distance = Math.hypot(dx, dy);
                if (distance >= ring - 1) {
                    continue;
                }
                double ux = distance == 0 ? 1 : dx / distance, uy = distance == 0 ? 0 : dy / distance;
                int near = sample(in, areaWidth, left, top, right, bottom, x + ux * ring, y + uy * ring);
                int far = sample(in, areaWidth, left, top, right, bottom, x - ux * ring, y - uy * ring);
                double weight = (ring + distance) / (2.0 * ring);
                out[(py - top) * areaWidth + (px - left)] = blend(far, near, weight);
            }
        }
        dst.setPixels(out, 0, areaWidth, left, top, areaWidth, areaHeight);
    }

    private static int sample(int[] area, int areaWidth, int left, int top, int right, int bottom, double x, double y) {
        int px = (int) Math.round(Math.max(left, Math.min(right, x)));
        int py = (int) Math.round(Math.max(top, Math.min(bottom, y)));
        return area[(py - top) * areaWidth + (px - left)];
    }

    /**
     * a where weight is 0, b where weight is 1.
     */
    private static int blend(int a, int b, double weight) {
        return Color.argb(
                (int) Math.round(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * weight),
                (int) Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * weight),
                (int) Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * weight),
                (int) Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * weight));
    }

    /**
     * Writes into dst the picture src with its skin-toned pixels blended, by strength percent,
     * towards a box blur of src.
     */
    public void applySkinSmoothning(Bitmap src, Bitmap dst, int strength) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] blurred = boxBlur(pixels, w, h, Math.max(1, Math.min(w, h) / 100));
        double weight = Math.max(0, Math.min(100, strength)) / 100.0;
        int[] out = new int[w * h];
        for (int i = 0; i < out.length; i++) {
            out[i] = isSkin(pixels[i]) ? blend(pixels[i], blurred[i], weight) : pixels[i];
        }
        dst.setPixels(out, 0, w, 0, 0, w, h);
    }

    private static int[] boxBlur(int[] pixels, int w, int h, int radius) {
        return blurPass(blurPass(pixels, w, h, radius, 1, w), w, h, radius, w, 1);
    }

    /**
     * One direction of the box blur: step moves along a line, lineStep from line to line.
     */
    private static int[] blurPass(int[] in, int w, int h, int radius, int step, int lineStep) {
        int length = step == 1 ? w : h, lines = step == 1 ? h : w;
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = in[start + k * step];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                out[start + i * step] = Color.argb(a / n, r / n, g / n, b / n);
            }
        }
        return out;
    }

    /**
     * Rebuilds working from the original given to setFaceMask and heals each kept point again
     * with its brush size, in order.
     */
    public void performUndoRedo(ArrayList<Point> points, ArrayList<Integer> sizes, Bitmap working, int strength, boolean undoRedo) {
        int w = original.getWidth(), h = original.getHeight();
        int[] pixels = new int[w * h];
        original.getPixels(pixels, 0, w, 0, 0, w, h);
        working.setPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < points.size(); i++) {
            removeBlemish(working, working, points.get(i).x, points.get(i).y, sizes.get(i));
        }
    }
}
