/*
 * Wraps a RenderScript Allocation of RGBA pixels together with its width, height and element. It
 * can be built from a Bitmap, an existing Allocation, a ByteFrame of RGBA bytes, or a YuvFrame
 * that is first converted to RGBA on the CPU. Rotate, resize and the forward and inverse passes
 * hand the current allocation to the RenderScriptManager singleton and store the allocation it
 * returns, updating width and height where the shape changes. Results go out as a Bitmap or as a
 * ByteFrame of width*height*4 bytes, so the stored dimensions must stay in step with the
 * allocation.
 */
package ai.fritz.vision;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Size;

import render.ByteFrame;
import render.RenderScriptManager;
import render.YuvFrame;

public class AllocationImage {
    private Allocation allocation;
    private int width;
    private int height;
    private Element element;

    public AllocationImage(Bitmap image) {
        this.allocation = Allocation.createFromBitmap(
                RenderScriptManager.getInstance().getRenderScript(),
                image,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
        );
        this.width = image.getWidth();
        this.height = image.getHeight();
        this.element = allocation.getElement();
    }

    public AllocationImage(Allocation allocation, int width, int height) {
        this.allocation = allocation;
        this.width = width;
        this.height = height;
        this.element = allocation.getElement();
    }

    public AllocationImage(ByteFrame frame) {
        this.allocation = allocationFromFrame(frame);
        this.width = frame.getWidth();
        this.height = frame.getHeight();
        this.element = allocation.getElement();
    }

    public AllocationImage(YuvFrame yuvFrame) {
        this.allocation = allocationFromYuv(yuvFrame);
        this.width = yuvFrame.getWidth();
        this.height = yuvFrame.getHeight();
        this.element = allocation.getElement();
    }

    private Allocation allocationFromFrame(ByteFrame frame) {
        return createAllocation(frame.getBytes(), frame.getWidth(), frame.getHeight());
    }

    /**
     * Converts YUV 4:2:0 planes to interleaved RGBA in fixed-point arithmetic, 4 bytes per pixel.
     * Chroma row and column indices are halved (j >> 1, i >> 1), so each U/V sample covers a 2x2
     * block of luma. The row strides let padded planes be read, and uvPixelStride steps over
     * interleaved chroma samples.
     */
    private byte[] yuvToRgb(byte[] yBuffer, byte[] uBuffer, byte[] vBuffer, int width, int height, int yRowStride, int uvRowStride, int uvPixelStride) {
        byte[] out = new byte[width * height * 4];
        int yp = 0;
        for (int j = 0; j < height; j++) {
            int pY = yRowStride * j;
            int pUV = uvRowStride * (j >> 1);
            for (int i = 0; i < width; i++) {
                int uvp = (i >> 1) * uvPixelStride + pUV;
                int y = (0xff & ((int) yBuffer[pY + i]));
                int u = (0xff & ((int) uBuffer[uvp]));
                int v = (0xff & ((int) vBuffer[uvp]));
                // Luma is offset by 16 and clamped at 0, and chroma is centred on zero by
                // subtracting 128, which is the video-range YUV convention.
                y = y - 16 < 0 ? 0 : y - 16;
                u -= 128;
                v -= 128;
                // Coefficients are scaled by 1024, so 1192 stands for about 1.164. For example,
                // y=235 and u=v=128 give y=219 and r=g=b=219*1192=261048.
                int y1192 = y * 1192;
                int r = y1192 + v * 1634;
                int g = y1192 - v * 833 - u * 400;
                int b = y1192 + u * 2066;

                // Clamping to 262143 (2^18 - 1) keeps each channel in 18 bits, whose top 8 bits
                // the shifts below extract.
                r = r > 262143 ? 262143 : r < 0 ? 0 : r;
                g = g > 262143 ? 262143 : g < 0 ? 0 : g;
                b = b > 262143 ? 262143 : b < 0 ? 0 : b;

                // Each shift drops the 10 fractional bits and moves the top 8 bits into place in
                // the ARGB word, with alpha forced to 0xff. For example, 261048 >> 10 = 254, so
                // the white case above becomes 254 in every channel.
                int pixel = (0xff000000 |
                        ((r << 6) & 0xff0000) |
                        ((g >> 2) & 0xff00) |
                        ((b >> 10) & 0xff));

                // order of bytes swapped for RenderScript
                int a = (pixel >> 24) & 0xFF;
                int red = (pixel >> 16) & 0xFF;
                int green = (pixel >> 8) & 0xFF;
                int blue = (pixel) & 0xFF;

                // Bytes are written R, G, B, A to match the RGBA_8888 element that
                // createAllocation declares.
                out[yp++] = (byte) red;
                out[yp++] = (byte) green;
                out[yp++] = (byte) blue;
                out[yp++] = (byte) a;
            }
        }
        return out;
    }

    private Allocation allocationFromYuv(YuvFrame yuvFrame) {
        byte[] rgbData = yuvToRgb(
                yuvFrame.getYBytes(),
                yuvFrame.getUBytes(),
                yuvFrame.getVBytes(),
                yuvFrame.getWidth(),
                yuvFrame.getHeight(),
                yuvFrame.getYRowStride(),
                yuvFrame.getUvRowStride(),
                yuvFrame.getUvPixelStride()
        );

        return createAllocation(rgbData, yuvFrame.getWidth(), yuvFrame.getHeight());
    }

    private Allocation createAllocation(byte[] data, int width, int height) {
        RenderScript renderScript = RenderScriptManager.getInstance().getRenderScript();
        // The type is always RGBA_8888 at width x height, so data is expected to hold
        // width*height*4 bytes in that order, whether it comes from a ByteFrame or from yuvToRgb.
        Type.Builder yuvType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
        Allocation mediaAllocation = Allocation.createTyped(renderScript, yuvType.create(), Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        mediaAllocation.copyFrom(data);

        return mediaAllocation;
    }

    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
        allocation.copyTo(bitmap);
        return bitmap;
    }

    public ByteFrame toFrame() {
        // The buffer is sized from the stored dimensions, which is why rotate and resize must keep
        // width and height current.
        byte[] data = new byte[width * height * 4];
        allocation.copyTo(data);
        return new ByteFrame(data, width, height);
    }

    public void applyForward() {
        this.allocation = RenderScriptManager.getInstance().applyForward(this.allocation, this.element, this.width, this.height);
    }

    public void applyInverse() {
        this.allocation = RenderScriptManager.getInstance().applyInverse(this.allocation, this.element, this.width, this.height);
    }


    public Allocation getAllocation() {
        return allocation;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Rotation runs first, then the inverse pass, then the forward pass. The later passes receive
     * the width and height that rotate may have swapped.
     */
    public void applyOptions(ImageOptions options) {
        // Only positive rotations are applied; zero or negative values leave the image unrotated.
        if (options.rotation > 0) {
            rotate(options.rotation);
        }

        if (options.needsInverse()) {
            applyInverse();
        }

        if (options.needsForward()) {
            applyForward();
        }
    }

    public void resize(Size size) {
        // The returned allocation replaces the current one, and the new size is stored afterwards
        // for later conversions.
        this.allocation = RenderScriptManager.getInstance().resize(this.allocation, this.element, size);
        this.width = size.getWidth();
        this.height = size.getHeight();
    }

    public void rotate(int rotation) {
        this.allocation = RenderScriptManager.getInstance().rotate(this.allocation, this.element, this.width, this.height, rotation);
        // Only quarter turns swap the dimensions: a 640x480 image rotated 90 becomes 480x640. A
        // rotation of 180, or any other value, keeps 640x480.
        if (rotation == 90 || rotation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
    }

}
