/*
 * Turns a TextInfo into paints once, in setTextInfo, then on each draw fits the text's lines into
 * the box that BaseStickerView passes in. Touch goes first to a double-tap detector and then to
 * the base class, so a double tap still selects or moves the sticker as well. getTextInfo copies
 * the view's current placement back into the same info object and returns it, so the caller sees
 * moves and scales made since setTextInfo.
 */
package textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;

import sticker.BaseStickerView;
import sticker.StickerView;

/**
 * A text sticker: draws its TextInfo's text, fitted to the box, in the info's font, colour,
 * alpha, shadow and background, at the info's position, size and rotation. A double tap asks
 * for the text to be edited.
 */
public class TextStickerView extends BaseStickerView {

    public interface TextStickerListener extends StickerView.StickerViewListener {
        void onDoubleTap();
    }

    private TextInfo info;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final GestureDetector doubleTapDetector;

    public TextStickerView(Context context) {
        super(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The listener hears of a double tap only if it also implements
                // TextStickerListener.
                if (listener instanceof TextStickerListener) {
                    ((TextStickerListener) listener).onDoubleTap();
                }
                return true;
            }
        });
    }

    public void setTextInfo(TextInfo info) {
        this.info = info;
        Typeface typeface = Typeface.DEFAULT;
        if (info.getFontName() != null && !info.getFontName().isEmpty()) {
            // A missing or unreadable asset makes createFromAsset throw; the catch keeps the
            // default typeface.
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), info.getFontName());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        textPaint.setTypeface(typeface);
        textPaint.setColor(info.getTextColor());
        // Percent to 0 to 255 with integer division: 50 gives 127.
        textPaint.setAlpha(info.getTextAlpha() * 255 / 100);
        if (info.getShadowProg() > 0) {
            textPaint.setShadowLayer(info.getShadowProg(), 0, 0, info.getShadowColor());
        } else {
            textPaint.clearShadowLayer();
        }
        backgroundPaint.setColor(info.getBgColor());
        // A fully transparent colour stays at alpha 0 whatever bgAlpha holds; otherwise bgAlpha,
        // already 0 to 255, replaces the colour's alpha.
        backgroundPaint.setAlpha(info.getBgColor() == Color.TRANSPARENT ? 0 : info.getBgAlpha());
        place(info);
        invalidate();
    }

    /**
     * The info with the position, size and rotation that moving and scaling gave the view.
     */
    public TextInfo getTextInfo() {
        info.setPosX(getX());
        info.setPosY(getY());
        info.setWidth(currentWidth());
        info.setHeight(currentHeight());
        info.setRotation(getRotation());
        return info;
    }

    @Override
    protected void drawContent(Canvas canvas, RectF box) {
        if (info == null) {
            return;
        }
        canvas.drawRect(box, backgroundPaint);
        // split drops trailing empty strings, so a closing newline adds no line.
        String[] lines = info.getText().split("\n");
        // Sized so that the widest line fills the box's width, no taller than the box allows.
        textPaint.setTextSize(100f);
        // Starts at 1, so lines that are all empty never divide by zero below.
        float widest = 1f;
        for (String line : lines) {
            widest = Math.max(widest, textPaint.measureText(line));
        }
        // Width scales linearly with text size, so measuring at 100 gives the fit directly: a
        // widest line of 400 px in a 200 px box gives 50. The height cap wins when smaller, with 3
        // lines in a 120 px box giving 120 / 3 / 1.2 = 33.3.
        float size = Math.min(100f * box.width() / widest, box.height() / lines.length / 1.2f);
        textPaint.setTextSize(size);
        float lineHeight = size * 1.2f;
        // Centres the block of lines vertically; subtracting ascent, which is negative, moves the
        // first baseline down from the block's top.
        float y = box.centerY() - lineHeight * lines.length / 2f - textPaint.ascent();
        for (String line : lines) {
            canvas.drawText(line, box.centerX(), y, textPaint);
            y += lineHeight;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Its result is ignored, so the base class still handles every event, including both taps
        // of a double tap.
        doubleTapDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
