package com.ZenneZo.blemishremover;

import android.view.MotionEvent;
import android.view.View;

/**
 * Follows the first two fingers on a view and reports their spread, focus and angle to a
 * MultiTouchListener. Coordinates are those of the event, which Android gives in the touched
 * view's own space.
 */
public class MultiTouchDetector {

    /**
     * Gets the two-finger gesture. onScaleRotate returns whether the detector takes the current
     * state as the new reference: a listener that returns false keeps measuring from the start
     * of the gesture.
     */
    public abstract static class MultiTouchListener {
        public abstract boolean onScaleRotateBegin(View view, MultiTouchDetector detector);

        public abstract boolean onScaleRotate(View view, MultiTouchDetector detector);
    }

    private final MultiTouchListener listener;
    private boolean inProgress;
    private float prevSpan, currSpan;
    private float focusX, focusY;
    private float angle;

    public MultiTouchDetector(MultiTouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    readState(event);
                    prevSpan = currSpan;
                    inProgress = listener.onScaleRotateBegin(view, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    readState(event);
                    if (prevSpan > 0 && listener.onScaleRotate(view, this)) {
                        prevSpan = currSpan;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either of the first two fingers ends the gesture.
                if (event.getActionIndex() < 2) {
                    inProgress = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                break;
        }
        return inProgress;
    }

    private void readState(MotionEvent event) {
        float x0 = event.getX(0), y0 = event.getY(0);
        float x1 = event.getX(1), y1 = event.getY(1);
        currSpan = (float) Math.hypot(x1 - x0, y1 - y0);
        focusX = (x0 + x1) / 2f;
        focusY = (y0 + y1) / 2f;
        angle = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * The spread now over the spread at the reference: 1.5 when the fingers moved from 100 px
     * apart to 150 px.
     */
    public float getScaleFactor() {
        return prevSpan > 0 ? currSpan / prevSpan : 1f;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    /**
     * The angle of the line from the first finger to the second, in degrees.
     */
    public float getAngle() {
        return angle;
    }
}
