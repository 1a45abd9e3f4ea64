package sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A picture sticker: draws its StickerInfo's drawable at the info's position, size and rotation,
 * with a transparency set from a 0 to 100 progress.
 */
public class StickerView extends BaseStickerView {

    public interface StickerViewListener {
        void onDelete();

        void onTouchDown(View v);

        void onTouchUp(View v);
    }

    private Drawable drawable;
    private int alphaProg = 0;

    public StickerView(Context context) {
        super(context);
    }

    public void setComponentInfo(StickerInfo info) {
        drawable = ContextCompat.getDrawable(getContext(), info.getResId()).mutate();
        place(info);
    }

    @Override
    protected void drawContent(Canvas canvas, RectF box) {
        if (drawable != null) {
            drawable.setBounds(Math.round(box.left), Math.round(box.top), Math.round(box.right), Math.round(box.bottom));
            drawable.setAlpha(255 * (100 - alphaProg) / 100);
            drawable.draw(canvas);
        }
    }

    /**
     * The transparency in percent: 0 is opaque, 100 is invisible.
     */
    public int getAlphaProg() {
        return alphaProg;
    }

    public void setAlphaProg(int alphaProg) {
        this.alphaProg = alphaProg;
        invalidate();
    }
}
