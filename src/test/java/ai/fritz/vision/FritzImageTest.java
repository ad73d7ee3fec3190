/*
 * Robolectric tests of FritzImage, AllocationImage and FritzSurfaceView.blend. setUp starts
 * AppHost and builds LiveHairColorActivity so AppState holds the context the conversions run in,
 * and tearDown stops the host. yuv and plane make a YUV_420_888 frame in which every byte is 128,
 * so every converted pixel must equal GRAY wherever it lands. The tests check sizes after rotation
 * and resizing, the byte layout that process returns, and which GPUImage filter blend picks for
 * each mode.
 */
package ai.fritz.vision;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.Image;
import android.util.Size;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import blend.BlendMode;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import render.ByteFrame;
import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.preview.activities.LiveHairColorActivity;

// RenderScript runs on the host's stand-in for its native memory (v4.app.sketchon.b2b.RenderScriptMemory).
@RunWith(RobolectricTestRunner.class)
public class FritzImageTest {
    static final int GRAY = 0xff828282; // Y=128, U=V=128 in BT.601 limited range

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // the app's own set-up of AppState, whose context RenderScript runs in
        Robolectric.buildActivity(LiveHairColorActivity.class).setup();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // A camera frame in YUV_420_888 of one colour.
    static Image yuv(int width, int height) {
        return new Image() {
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public long getTimestamp() {
                return 0;
            }

            public int getTransform() {
                return 0;
            }

            public int getScalingMode() {
                return 0;
            }

            public Plane[] getPlanes() {
                return new Plane[]{plane(width, 1, width * height), plane(width / 2, 1, width * height / 4), plane(width / 2, 1, width * height / 4)};
            }

            public void close() {
            }
        };
    }

    /**
     * Every byte is 128, so the colour is the same everywhere; each getBuffer call wraps the same
     * array with its position at 0.
     */
    static Image.Plane plane(int rowStride, int pixelStride, int size) {
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 128);
        return new Image.Plane() {
            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return pixelStride;
            }

            public ByteBuffer getBuffer() {
                return ByteBuffer.wrap(bytes);
            }
        };
    }

    @Test
    public void imagesRotateResizeAndConvert() {
        ImageOptions options = new ImageOptions();
        // A 90-degree rotation swaps the sides, so the 4x2 frame comes out 2x4.
        options.rotation = 90;
        FritzImage image = FritzImage.fromImage(yuv(4, 2), options);
        Bitmap turned = image.toBitmap();
        assertEquals(new Size(2, 4), new Size(turned.getWidth(), turned.getHeight()));
        // (1, 3) is the far corner of the turned bitmap, so this checks that the rotated bitmap is
        // filled out to its edge.
        assertEquals(GRAY, turned.getPixel(1, 3));
        // Resizes to 1 wide and 2 high; the bytes come out RGBA, four per pixel with alpha 0xff
        // (the -1 here), which is the layout runModel reads.
        ByteFrame frame = image.process(new Size(1, 2));
        assertEquals(2, frame.getHeight());
        assertArrayEquals(new byte[]{(byte) 0x82, (byte) 0x82, (byte) 0x82, -1, (byte) 0x82, (byte) 0x82, (byte) 0x82, -1}, frame.getBytes());

        // A 2x1 photo, red on the left and blue on the right, so where each colour ends up shows
        // the rotation's direction.
        Bitmap photo = Bitmap.createBitmap(new int[]{0xffff0000, 0xff0000ff}, 2, 1, Bitmap.Config.ARGB_8888);
        AllocationImage pixels = new AllocationImage(photo);
        pixels.rotate(90);
        pixels.applyForward();
        pixels.resize(new Size(2, 4));
        Bitmap out = pixels.toBitmap();
        // After rotation the 1x2 image has blue on top and red below, and resizing to 2x4 keeps
        // blue at (0, 0) and red at (1, 3).
        assertEquals(0xff0000ff, out.getPixel(0, 0));
        assertEquals(0xffff0000, out.getPixel(1, 3));
    }

    @Test
    public void blendShowsTheImageWithHueOrColorFilter() {
        // Laid out at 40x30 so that blend has a view size to scale to.
        FritzSurfaceView view = new FritzSurfaceView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 40, 30);
        FritzImage image = FritzImage.fromImage(yuv(4, 2), new ImageOptions());
        Bitmap overlay = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        view.blend(image, overlay, BlendMode.HUE, false);
        assertTrue(view.getFilter() instanceof GPUImageHueBlendFilter);
        // The 8x8 overlay reaches the filter scaled to the view's width of 40.
        assertEquals(40, ((GPUImageTwoInputFilter) view.getFilter()).getBitmap().getWidth());
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap();
        // The shown frame fills the 40x30 view, and its bottom-right pixel is still GRAY.
        assertEquals(new Size(40, 30), new Size(shown.getWidth(), shown.getHeight()));
        assertEquals(GRAY, shown.getPixel(39, 29));
        // Switching the mode to COLOR switches the filter class.
        view.blend(image, overlay, BlendMode.COLOR, true);
        assertTrue(view.getFilter() instanceof GPUImageColorBlendFilter);
    }
}
