/*
 * Carries every setting of one text sticker on top of the placement fields it inherits.
 * TextStickerView reads these settings in setTextInfo and writes the placement back in
 * getTextInfo.
 */
package textsticker;

import sticker.BaseStickerInfo;

/**
 * What a text sticker shows and where: its text, font, colours, shadow and background, besides
 * its position, size and rotation. textAlpha is a percentage and bgAlpha runs from 0 to 255.
 */
public class TextInfo extends BaseStickerInfo {
    private String text;
    /**
     * A path inside the app's assets; null or empty selects the default typeface.
     */
    private String fontName;
    /**
     * A packed ARGB colour; TextStickerView then sets textAlpha, scaled to 0 to 255, in place of
     * the colour's own alpha.
     */
    private int textColor;
    private int textAlpha;
    private int shadowColor;
    /**
     * Used as the shadow's blur radius; zero or less draws no shadow.
     */
    private int shadowProg;
    /**
     * Its alpha byte is replaced by bgAlpha when drawn, except that a fully transparent colour
     * stays invisible.
     */
    private int bgColor;
    private String bgDrawable;
    private int bgAlpha;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public int getShadowProg() {
        return shadowProg;
    }

    public void setShadowProg(int shadowProg) {
        this.shadowProg = shadowProg;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getBgDrawable() {
        return bgDrawable;
    }

    public void setBgDrawable(String bgDrawable) {
        this.bgDrawable = bgDrawable;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }
}
