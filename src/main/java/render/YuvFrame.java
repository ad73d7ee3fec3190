/*
 * Copies a camera image's three planes into its own arrays when built, so the frame does not
 * depend on the Image's buffers afterwards. It keeps the width, the height, the luma row stride
 * and one pair of chroma strides, which a later conversion needs to index the planes.
 */
package render;

import android.media.Image;

import java.nio.ByteBuffer;

/**
 * A copy of a YUV_420_888 camera Image: its three planes and their strides.
 */
public final class YuvFrame {
    private final byte[] yBytes;
    private final byte[] uBytes;
    private final byte[] vBytes;
    private final int width;
    private final int height;
    private final int yRowStride;
    private final int uvRowStride;
    private final int uvPixelStride;

    public YuvFrame(Image image) {
        Image.Plane[] planes = image.getPlanes();
        // Planes are read in the order Y, U, V, at indices 0, 1 and 2.
        yBytes = copy(planes[0].getBuffer());
        uBytes = copy(planes[1].getBuffer());
        vBytes = copy(planes[2].getBuffer());
        width = image.getWidth();
        height = image.getHeight();
        yRowStride = planes[0].getRowStride();
        uvRowStride = planes[1].getRowStride();
        // Both chroma strides are taken from plane 1; the V plane is read with the same values.
        uvPixelStride = planes[1].getPixelStride();
    }

    private static byte[] copy(ByteBuffer buffer) {
        // Duplicating and rewinding copies the whole buffer from position 0 without moving the
        // camera buffer's own position.
        ByteBuffer source = buffer.duplicate();
        source.rewind();
        byte[] bytes = new byte[source.remaining()];
        source.get(bytes);
        return bytes;
    }

    public byte[] getYBytes() {
        return yBytes;
    }

    public byte[] getUBytes() {
        return uBytes;
    }

    public byte[] getVBytes() {
        return vBytes;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getYRowStride() {
        return yRowStride;
    }

    public int getUvRowStride() {
        return uvRowStride;
    }

    public int getUvPixelStride() {
        return uvPixelStride;
    }
}
