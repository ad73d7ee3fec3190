/*
 * Holds a raw pixel byte array together with its width and height. getBytes returns the same
 * array, so writing through it changes the frame.
 */
package render;

/**
 * RGBA_8888 pixels, width·height·4 bytes.
 */
public final class ByteFrame {
    private final byte[] data;
    private final int width;
    private final int height;

    public ByteFrame(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getBytes() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
