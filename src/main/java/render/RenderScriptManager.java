/*
 * Creates one shared instance on first use and, on first demand, one RenderScript context from the
 * app context. Each pixel operation reads the allocation into a byte array and moves the bytes on
 * the CPU. It then builds a new script allocation through create, leaving the input allocation
 * untouched.
 */
package render;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;
import android.util.Size;

import app.inference.AppState;

/**
 * The RenderScript context for FritzImage and its pixel operations on RGBA_8888 allocations: each
 * copies the pixels out, turns them and returns a new allocation of the same element. The forward
 * transform turns RGBA into BGRA channel order; the inverse turns BGRA back into RGBA.
 */
public final class RenderScriptManager {
    /**
     * Created on first use under the class lock in getInstance.
     */
    private static RenderScriptManager instance;
    private RenderScript renderScript;

    private RenderScriptManager() {
    }

    public static synchronized RenderScriptManager getInstance() {
        if (instance == null) {
            instance = new RenderScriptManager();
        }
        return instance;
    }

    /**
     * Synchronized, so callers on any thread share one context, made the first time it is needed.
     */
    public synchronized RenderScript getRenderScript() {
        if (renderScript == null) {
            renderScript = RenderScript.create(AppState.getAppContext());
        }
        return renderScript;
    }

    /**
     * Uses the same swap as applyInverse. Swapping red and blue twice restores the input, so
     * either call undoes the other.
     */
    public Allocation applyForward(Allocation allocation, Element element, int width, int height) {
        return swapRedBlue(allocation, element, width, height);
    }

    public Allocation applyInverse(Allocation allocation, Element element, int width, int height) {
        return swapRedBlue(allocation, element, width, height);
    }

    /**
     * Works on the copied bytes four at a time. R,G,B,A = 10,20,30,255 becomes 30,20,10,255, and
     * alpha and green stay where they are.
     */
    private Allocation swapRedBlue(Allocation allocation, Element element, int width, int height) {
        byte[] pixels = read(allocation, width, height);
        for (int i = 0; i < pixels.length; i += 4) {
            byte red = pixels[i];
            pixels[i] = pixels[i + 2];
            pixels[i + 2] = red;
        }
        return create(pixels, element, width, height);
    }

    public Allocation resize(Allocation allocation, Element element, Size size) {
        // Unlike the other operations, the source size comes from the allocation's own type, not
        // from arguments.
        Type type = allocation.getType();
        int width = type.getX();
        int height = type.getY();
        byte[] pixels = read(allocation, width, height);
        int newWidth = size.getWidth();
        int newHeight = size.getHeight();
        byte[] out = new byte[newWidth * newHeight * 4];
        // nearest neighbour
        for (int y = 0; y < newHeight; y++) {
            // The source row is picked by integer scaling. Going from height 100 to 50, row 3
            // reads row 6; going from 50 to 100, row 3 reads row 1.
            int sy = y * height / newHeight;
            for (int x = 0; x < newWidth; x++) {
                // The source column is scaled the same way as the row, and each 4-byte pixel is
                // copied whole.
                System.arraycopy(pixels, (sy * width + x * width / newWidth) * 4, out, (y * newWidth + x) * 4, 4);
            }
        }
        return create(out, element, newWidth, newHeight);
    }

    /**
     * Turns the image clockwise by 90, 180 or 270 degrees; other angles leave it as it is. For 90
     * and 270 the result is height wide and width high.
     */
    public Allocation rotate(Allocation allocation, Element element, int width, int height, int degrees) {
        byte[] pixels = read(allocation, width, height);
        boolean swap = degrees == 90 || degrees == 270;
        int newWidth = swap ? height : width;
        int newHeight = swap ? width : height;
        // The output keeps the input's length, because rotating keeps the pixel count.
        byte[] out = new byte[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx = x;
                int ny = y;
                if (degrees == 90) {
                    // Clockwise: with width 4 and height 2, the top-left pixel (0,0) lands at
                    // column 1, row 0, the top-right of the new 2-wide image.
                    nx = height - 1 - y;
                    ny = x;
                } else if (degrees == 180) {
                    nx = width - 1 - x;
                    ny = height - 1 - y;
                } else if (degrees == 270) {
                    // With width 4, the top-left pixel (0,0) lands at column 0, row 3, the
                    // bottom-left of the new image.
                    nx = y;
                    ny = width - 1 - x;
                }
                // The target index uses newWidth, because for 90 and 270 the rows of the output
                // have the old height.
                System.arraycopy(pixels, (y * width + x) * 4, out, (ny * newWidth + nx) * 4, 4);
            }
        }
        return create(out, element, newWidth, newHeight);
    }

    private static byte[] read(Allocation allocation, int width, int height) {
        // The buffer is sized width·height·4, which must match the allocation for copyTo to fill
        // it.
        byte[] pixels = new byte[width * height * 4];
        allocation.copyTo(pixels);
        return pixels;
    }

    private Allocation create(byte[] pixels, Element element, int width, int height) {
        RenderScript rs = getRenderScript();
        Type type = new Type.Builder(rs, element).setX(width).setY(height).create();
        // Each result is a new allocation for script use with no mipmaps, shaped by the given
        // element and size.
        Allocation allocation = Allocation.createTyped(rs, type, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        allocation.copyFrom(pixels);
        return allocation;
    }
}
