/*
 * Lays a sticker out from its info through layout params plus setX, setY and setRotation, then
 * draws the subclass's content inside a box inset by one handle radius, adding a border and two
 * handle circles while selected. Touch runs as a small state machine: ACTION_DOWN picks delete,
 * SCALE or MOVE, ACTION_MOVE applies the chosen change, and ACTION_UP or ACTION_CANCEL clears the
 * mode. Drags work in raw screen coordinates, so the view's own movement and rotation do not feed
 * back into the next step. The listener hears of delete, touch down and touch up.
 */
package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * What picture and text stickers share: a view placed on the canvas by its x, y, size and
 * rotation. One finger moves it; while its border shows, the top-left handle deletes it and the
 * bottom-right handle scales and rotates it about its centre.
 */
public abstract class BaseStickerView extends View {
    /**
     * Touch modes; 0, set on up or cancel, means no drag is running.
     */
    private static final int MOVE = 1, SCALE = 2;

    protected StickerView.StickerViewListener listener;
    private boolean borderVisible;
    /**
     * 12 dp in pixels; it sets the content inset, the handle size, the border width and, times
     * four, the smallest side a scale can give.
     */
    private final float handleRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mode;
    private float lastRawX, lastRawY;
    /**
     * Saved when a scale drag starts: the sticker's centre in screen pixels, the finger's distance
     * and angle from it, and the view's rotation then.
     */
    private float centerX, centerY, startDistance, startAngle, startRotation;
    private int startWidth, startHeight;

    protected BaseStickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(handleRadius / 6);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        scalePaint.setColor(Color.BLUE);
    }

    /**
     * Draws the sticker's own content into box, the view less a handle's margin on each side.
     */
    protected abstract void drawContent(Canvas canvas, RectF box);

    protected void place(BaseStickerInfo info) {
        place(info.getPosX(), info.getPosY(), info.getWidth(), info.getHeight(), info.getRotation());
    }

    /**
     * Creates layout params when the view has none yet, so it also works before the view has a
     * parent.
     */
    private void place(float x, float y, int width, int height, float rotation) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        setLayoutParams(params);
        setX(x);
        setY(y);
        setRotation(rotation);
    }

    /**
     * Reads the size from the layout params, not getWidth, so it is the size just set even before
     * the next layout pass; place must have run first, since the params are null until then.
     */
    protected int currentWidth() {
        return getLayoutParams().width;
    }

    protected int currentHeight() {
        return getLayoutParams().height;
    }

    public void setOnTouchCallbackListener(StickerView.StickerViewListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The inset leaves room for handle circles centred on the box corners, so they are not cut
        // off at the view's edge.
        RectF box = new RectF(handleRadius, handleRadius, getWidth() - handleRadius, getHeight() - handleRadius);
        drawContent(canvas, box);
        if (borderVisible) {
            canvas.drawRect(box, borderPaint);
            canvas.drawCircle(box.left, box.top, handleRadius, deletePaint);
            canvas.drawCircle(box.right, box.bottom, handleRadius, scalePaint);
        }
    }

    private boolean onHandle(MotionEvent e, float x, float y) {
        return Math.hypot(e.getX() - x, e.getY() - y) <= handleRadius * 1.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Event getX and getY are in the view's own space even when it is rotated; the
                // delete handle sits at the box's top-left corner and is hit within 1.5 handle
                // radii.
                if (borderVisible && onHandle(event, handleRadius, handleRadius)) {
                    ((ViewGroup) getParent()).removeView(this);
                    if (listener != null) {
                        listener.onDelete();
                    }
                    // Returns at once, so a removed sticker never sends onTouchDown.
                    return true;
                }
                if (borderVisible && onHandle(event, getWidth() - handleRadius, getHeight() - handleRadius)) {
                    mode = SCALE;
                    // The centre on screen stays where it is while the corner is dragged.
                    int[] origin = new int[2];
                    ((View) getParent()).getLocationOnScreen(origin);
                    // getX and getY are the unrotated layout position; adding half the size gives
                    // the centre, which rotation about the default pivot leaves in place.
                    centerX = origin[0] + getX() + getWidth() / 2f;
                    centerY = origin[1] + getY() + getHeight() / 2f;
                    startDistance = (float) Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY);
                    startAngle = angleTo(event);
                    startRotation = getRotation();
                    startWidth = currentWidth();
                    startHeight = currentHeight();
                } else {
                    mode = MOVE;
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                if (listener != null) {
                    listener.onTouchDown(this);
                }
                setBorderVisibility(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // Adds the raw finger movement since the last event; because raw coordinates
                    // ignore the view's position, moving the view does not change the next delta.
                    setX(getX() + event.getRawX() - lastRawX);
                    setY(getY() + event.getRawY() - lastRawY);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                } else if (mode == SCALE && startDistance > 0) {
                    // The factor is the finger's distance from the fixed centre now over at the
                    // start: from 100 px to 150 px gives 1.5, so a 200 x 100 sticker becomes 300 x
                    // 150. The startDistance check keeps this from dividing by zero.
                    float factor = (float) Math.hypot(event.getRawX() - centerX, event.getRawY() - centerY) / startDistance;
                    int minSide = Math.round(handleRadius * 4);
                    int width = Math.max(minSide, Math.round(startWidth * factor));
                    int height = Math.max(minSide, Math.round(startHeight * factor));
                    // Shifts left and top by half the size change so the centre stays put: growing
                    // from 200 to 300 wide moves x left by 50.
                    float left = getX() + currentWidth() / 2f - width / 2f;
                    float top = getY() + currentHeight() / 2f - height / 2f;
                    // The new rotation is the starting rotation plus the finger's angle about the
                    // centre now minus its angle at the start.
                    place(left, top, width, height, startRotation + angleTo(event) - startAngle);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = 0;
                if (listener != null) {
                    listener.onTouchUp(this);
                }
                return true;
        }
        // Other actions, such as a second finger, go to View's own handling.
        return super.onTouchEvent(event);
    }

    private float angleTo(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX));
    }
}
