/*
 * Holds a sticker's placement for BaseStickerView.place: posX and posY become the view's x and y,
 * width and height its layout size in pixels, and rotation its angle in degrees.
 */
package sticker;

/**
 * Where a sticker sits on the canvas: its position, size and rotation.
 */
public class BaseStickerInfo {
    private float posX, posY;
    private int width, height;
    private float rotation;

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
}
