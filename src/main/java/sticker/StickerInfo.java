package sticker;

/**
 * Where a picture sticker sits on the canvas and which drawable it shows.
 */
public class StickerInfo extends BaseStickerInfo {
    private int resId;
    private String type;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
