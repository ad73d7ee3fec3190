/*
 * Replaces the RenderScript native calls with byte arrays held in maps, so allocations made from
 * types or bitmaps keep real pixel data. A type records width and height. An allocation gets width
 * × height × 4 bytes and remembers its width for 2D copies. Data can come from a bitmap or a 2D
 * write and goes back out by a raw read or a copy to a bitmap. Bytes are stored in R, G, B, A
 * order, the reverse of the bitmap's ARGB packing.
 */
package v4.app.sketchon.b2b;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowRenderScript;

// Host stand-in for RenderScript's native runtime, which Robolectric lacks: it keeps each 2D allocation's
// pixels (4 bytes an element, RGBA) in memory, so data copied in, read back and copied to a bitmap survives.
@Implements(RenderScript.class)
public class RenderScriptMemory extends ShadowRenderScript {
    /**
     * Type id to {width, height}; the height is raised to at least 1, so a one-dimensional type
     * with y of 0 holds a single row.
     */
    private final Map<Long, int[]> types = new HashMap<>();
    private final Map<Long, byte[]> allocations = new HashMap<>();
    private final Map<Long, Integer> widths = new HashMap<>();
    /**
     * Types and allocations share this one counter, so the first id handed out is 101 and no two
     * objects share an id.
     */
    private long nextId = 100;

    @Implementation
    @Override
    protected long rsnTypeCreate(long con, long eid, int x, int y, int z, boolean mips, boolean faces, int yuv) {
        types.put(++nextId, new int[]{x, Math.max(y, 1)});
        return nextId;
    }

    @Implementation
    @Override
    protected long rsnAllocationCreateTyped(long con, long type, int mip, int usage, long pointer) {
        int[] size = types.get(type);
        // A 3 × 2 type gives a 24-byte allocation.
        allocations.put(++nextId, new byte[size[0] * size[1] * 4]);
        widths.put(nextId, size[0]);
        return nextId;
    }

    @Implementation
    @Override
    protected long rsnAllocationCreateFromBitmap(long con, long type, int mip, Bitmap bitmap, int usage) {
        long id = rsnAllocationCreateTyped(con, type, mip, usage, 0);
        byte[] data = allocations.get(id);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Each ARGB pixel is split into R, G, B, A bytes. For example 0x80FF2010 becomes 0xFF,
            // 0x20, 0x10, 0x80.
            data[i * 4] = (byte) (pixels[i] >> 16);
            data[i * 4 + 1] = (byte) (pixels[i] >> 8);
            data[i * 4 + 2] = (byte) pixels[i];
            data[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        return id;
    }

    @Implementation
    protected void rsnAllocationData2D(long con, long id, int xoff, int yoff, int mip, int face, int w, int h, Object d, int sizeBytes, int dt, int mSize, boolean usePadding) {
        int width = widths.get(id);
        for (int row = 0; row < h; row++) {
            // The source rows are w × 4 bytes apart, and the destination row starts at ((yoff +
            // row) × width + xoff) × 4. With width 4, xoff 1 and yoff 2, row 0 lands at byte 36.
            System.arraycopy(d, row * w * 4, allocations.get(id), ((yoff + row) * width + xoff) * 4, w * 4);
        }
    }

    @Implementation
    protected void rsnAllocationRead(long con, long id, Object d, int dt, int mSize, boolean usePadding) {
        byte[] data = allocations.get(id);
        // Only as many bytes as both arrays hold are copied, so a smaller destination receives the
        // first part of the allocation.
        System.arraycopy(data, 0, d, 0, Math.min(data.length, ((byte[]) d).length));
    }

    @Implementation
    protected void rsnAllocationCopyToBitmap(long con, long id, Bitmap bitmap) {
        byte[] data = allocations.get(id);
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < pixels.length; i++) {
            // The R, G, B, A bytes are packed back into ARGB ints, undoing the unpacking done for
            // allocations created from a bitmap.
            pixels[i] = (data[i * 4 + 3] & 0xff) << 24 | (data[i * 4] & 0xff) << 16 | (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
