/*
 * Turns touches on a view into panning, pinch-zoom and optional rotation by changing the view's
 * pivot, translation, scale and rotation properties directly. Every event goes to a
 * MultiTouchDetector, whose ScaleRotateListener builds a TransformState for applyTransform, and to
 * a GestureDetector that forwards confirmed single taps to the OnTapListener. One-finger dragging
 * pans only while the static isZoomed flag is set; applyTransform sets it when the scale stays
 * above minScale and clears it, also dropping all translation, when the scale lands on minScale.
 * Because isZoomed is static, every instance reads and writes the same flag.
 */
package com.ZenneZo.blemishremover;

import android.app.Activity;
import android.graphics.Matrix;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import geometry.AngleTracker;

public class TransformTouchListener implements View.OnTouchListener {
    public static boolean isZoomed;
    View touchedView;
    GestureDetector tapDetector;
    OnTapListener tapListener;
    public boolean rotationEnabled = false;
    public boolean scalingEnabled = true;
    /**
     * Scale bounds read by applyTransform on each pinch event; reaching minScale resets the view's
     * translation to zero.
     */
    public float minScale = 1.0f;
    public float maxScale = 10.0f;

    private float lastX;
    private float lastY;
    /**
     * Id, not index, of the pointer that drives one-finger panning, so it stays valid while other
     * pointers come and go.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    private MultiTouchDetector multiTouchDetector = new MultiTouchDetector(new ScaleRotateListener());

    public TransformTouchListener(Activity activity, OnTapListener onTapListener) {
        tapDetector = new GestureDetector(new TapGestureListener());
        tapListener = onTapListener;
    }

    /**
     * The view's matrix includes scale and rotation, so the local delta is turned into the
     * parent's axes; at scale 2 with no rotation, a 10 px drag moves the view by 20 px.
     */
    private static void translateView(View view, float dx, float dy) {
        final float[] vector = new float[]{dx, dy};
        final Matrix matrix = view.getMatrix();
        matrix.mapVectors(vector);
        view.setTranslationX(view.getTranslationX() + vector[0]);
        view.setTranslationY(view.getTranslationY() + vector[1]);
    }

    /**
     * Moving the pivot of a scaled or rotated view shifts where it draws, so the mapped position
     * of the local origin is taken before and after the change and the difference is taken off the
     * translation, leaving the content in place; an unchanged pivot does nothing.
     */
    private static void setPivotKeepPosition(View view, float pivotX, float pivotY) {
        if (view.getPivotX() != pivotX || view.getPivotY() != pivotY) {
            final float[] prevPoint = new float[]{0.0f, 0.0f};
            view.getMatrix().mapPoints(prevPoint);
            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
            final float[] currPoint = new float[]{0.0f, 0.0f};
            view.getMatrix().mapPoints(currPoint);
            final float dx = currPoint[0] - prevPoint[0];
            final float dy = currPoint[1] - prevPoint[1];
            view.setTranslationX(view.getTranslationX() - dx);
            view.setTranslationY(view.getTranslationY() - dy);
        }
    }

    /**
     * Pivot, pan, scale and rotation are applied in that order. The new scale is the current
     * scaleX times the factor, clamped to [minScale, maxScale]: with the defaults, 1.0 × 0.8 = 0.8
     * becomes 1.0 and drops all translation, while 8 × 1.5 = 12 becomes 10 and leaves isZoomed
     * true.
     */
    private static void applyTransform(View view, TransformState transformState) {
        setPivotKeepPosition(view, transformState.pivotX, transformState.pivotY);
        translateView(view, transformState.dx, transformState.dy);

        final float newScale = view.getScaleX() * transformState.scale;
        final float boundScale = Math.max(transformState.minScale,
                Math.min(transformState.maxScale, newScale));
        if (boundScale == transformState.minScale) {
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            isZoomed = false;
        } else {
            isZoomed = true;
        }

        view.setScaleX(boundScale);
        view.setScaleY(boundScale);

        final float newRotation = normalizeAngle(view.getRotation() + transformState.rotation);
        view.setRotation(newRotation);
    }

    /**
     * Both detectors see each event before the pan logic, and returning true consumes every event
     * so the view keeps receiving the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchedView = v;
        multiTouchDetector.onTouchEvent(touchedView, event);
        tapDetector.onTouchEvent(event);

        // Pointers are tracked at every scale, but at minimum scale dragging does nothing.
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                lastX = event.getX();
                lastY = event.getY();
                activePointerId = event.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                // findPointerIndex gives -1 when the tracked pointer is not in this event, which
                // includes the invalid id set on ACTION_UP and ACTION_CANCEL.
                if (pointerIndex != -1) {
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    // Panning is skipped while a pinch is in progress, where the pinch handler
                    // moves the view by its focus instead; dx and dy are measured from lastX and
                    // lastY, which are set on ACTION_DOWN and when the active pointer changes.
                    if (isZoomed && !multiTouchDetector.isInProgress()) {
                        final float dx = x - lastX;
                        final float dy = y - lastY;
                        translateView(v, dx, dy);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The lifted pointer's index comes from the action bits; if it was the active one,
                // the other of the first two pointers takes over and its position becomes the new
                // reference point.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }

        return true;
    }

    /**
     * Wraps by a single turn, so results fall in [-180, 180] only for inputs between -540 and 540;
     * 190 gives -170 and -200 gives 160.
     */
    private static float normalizeAngle(float angle) {
        if (angle > 180f) {
            angle -= 360f;
        } else if (angle < -180f) {
            angle += 360f;
        }

        return angle;
    }

    public interface OnTapListener {
        void onTap(MotionEvent e);
    }
    /**
     * Per-event bundle of the change to apply: deltas and factors, plus the pivot and the scale
     * bounds copied from the listener's fields.
     */
    private class TransformState {
        public float dx;
        public float dy;
        public float scale;
        public float rotation;
        public float pivotX;
        public float pivotY;

        public float minScale;
        public float maxScale;
    }

    private class ScaleRotateListener extends MultiTouchDetector.MultiTouchListener {
        private float startFocusX;
        private float startFocusY;

        private AngleTracker startRotation = new AngleTracker();

        @Override
        public boolean onScaleRotateBegin(View view, MultiTouchDetector detector) {
            startFocusX = detector.getFocusX();
            startFocusY = detector.getFocusY();
            startRotation.set(detector.getAngle());
            return true;
        }

        @Override
        public boolean onScaleRotate(View view, MultiTouchDetector detector) {
            final TransformState transformState = new TransformState();
            transformState.scale = scalingEnabled ? detector.getScaleFactor() : 1.0f;
            transformState.rotation = rotationEnabled ?
                    AngleTracker.angleDelta(startRotation, detector.getAngle()) : 0.0f;
            transformState.dx = isZoomed ? detector.getFocusX() - startFocusX : 0;
            transformState.dy = isZoomed ? detector.getFocusY() - startFocusY : 0;
            transformState.pivotX = startFocusX;
            transformState.pivotY = startFocusY;
            transformState.minScale = minScale;
            transformState.maxScale = maxScale;
            applyTransform(view, transformState);
            return false;
        }
    }

    class TapGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            Log.i("onDoubleTap :",""+e.getAction());
            return true;
        }
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Log.i("onSingleTap :",""+e.getAction());
            if (tapListener != null) {
                tapListener.onTap(e);
            }
            return true;
        }
    }
}
