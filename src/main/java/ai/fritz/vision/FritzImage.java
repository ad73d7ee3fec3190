/*
 * Holds one image source and turns it into RGBA output through AllocationImage. fromImage picks
 * the source: YUV_420_888 images are kept as a YuvFrame, and any other format has its first plane
 * decoded into a Bitmap. The first call to toBitmap or process builds the allocation and applies
 * the ImageOptions. It then caches the resulting allocation and dimensions so that later calls
 * reuse them without repeating the options.
 */
package ai.fritz.vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.media.Image;
import android.renderscript.Allocation;
import android.util.Log;
import android.util.Size;

import render.YuvFrame;

import render.ByteFrame;

import java.nio.ByteBuffer;

public class FritzImage {

    private static final String TAG = "a";
    /**
     * Filled by prepareBuffer; a non-null cachedAllocation means the options have already been
     * applied and the dimensions below match it.
     */
    private Allocation cachedAllocation;
    private int cachedWidth;
    private int cachedHeight;

    private Bitmap bitmap;
    private YuvFrame mediaImage;
    private ByteFrame cachedBuffer;

    private enum SourceType {
        BITMAP,
        MEDIA_IMAGE,
        BYTE
    }

    private ImageOptions options;
    private SourceType sourceType;

    private FritzImage(Bitmap bitmap, ImageOptions options) {
        this.bitmap = bitmap;
        this.sourceType = SourceType.BITMAP;
        this.options = options;
    }

    private FritzImage(Image mediaImage, ImageOptions options) {
        this.mediaImage = new YuvFrame(mediaImage);
        this.sourceType = SourceType.MEDIA_IMAGE;
        this.options = options;
    }

    private AllocationImage createBuffer() {
        switch (sourceType) {
            case BITMAP:
                return new AllocationImage(this.bitmap);
            case MEDIA_IMAGE:
                return new AllocationImage(this.mediaImage);
            default:
                return new AllocationImage(this.cachedBuffer);
        }
    }

    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public static FritzImage fromImage(Image image, ImageOptions options) {
        FritzImage result;
        if (image.getFormat() == ImageFormat.YUV_420_888) {
            result = new FritzImage(image, options);
        } else {
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            // The whole first plane is copied into one array and handed to BitmapFactory as a
            // compressed image.
            byte[] bytes = new byte[buffer.capacity()];
            buffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
            result = new FritzImage(bitmap, options);
        }

        return result;
    }

    private AllocationImage prepareBuffer() {
        AllocationImage allocationImage;

        if (hasCachedAllocation()) {
            // The cached allocation already carries the applied options, so this wrapper is not
            // passed through applyOptions again.
            allocationImage = new AllocationImage(this.cachedAllocation, this.cachedWidth, this.cachedHeight);
        } else {
            allocationImage = createBuffer();
            allocationImage.applyOptions(options);
            this.cachedAllocation = allocationImage.getAllocation();
            this.cachedWidth = allocationImage.getWidth();
            this.cachedHeight = allocationImage.getHeight();
        }

        return allocationImage;
    }

    public Bitmap toBitmap() {
        AllocationImage allocationImage = prepareBuffer();
        return allocationImage.toBitmap();
    }

    private boolean hasCachedAllocation() {
        return cachedAllocation != null;
    }

    /**
     * Process the image to a ByteFrame
     *
     * @param inputSize If specified, the new size of the image
     * @return ByteFrame
     */
    public synchronized ByteFrame process(Size inputSize) {
        long startTime = System.currentTimeMillis();

        AllocationImage allocationImage = prepareBuffer();

        if (inputSize != null) {
            // Only the wrapper's dimensions change here; cachedWidth and cachedHeight stay at the
            // values prepareBuffer stored.
            allocationImage.resize(inputSize);
        }

        ByteFrame result = allocationImage.toFrame();

        Log.d(TAG, "Image Processing Time(ms): " + (System.currentTimeMillis() - startTime));

        return result;
    }
}
