/*
 * Shows a source image with an overlay blended on the GPU through GPUImage. blend converts the
 * FritzImage to a bitmap and scales it and the overlay to the view's current size. It then sets
 * them as the base image and as the second input of a two-input blend filter chosen by BlendMode.
 * An optional 180-degree rotation with a vertical flip is applied to the filter and the renderer
 * together.
 */
package ai.fritz.vision;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;

import blend.BlendMode;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class FritzSurfaceView extends GPUImageView {
    private static final String TAG = FritzSurfaceView.class.getSimpleName();

    public FritzSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * HUE maps to a hue blend and COLOR to a color blend; a new filter instance is created on each
     * call.
     */
    private GPUImageTwoInputFilter createFilter(BlendMode blendCategory) {
        // Prepare blend filter
        GPUImageTwoInputFilter filter;
        if (blendCategory == BlendMode.HUE) {
            filter = new GPUImageHueBlendFilter();
        } else if (blendCategory == BlendMode.COLOR) {
            filter = new GPUImageColorBlendFilter();
        } else {
            // Every other mode, including a null mode, falls back to GPUImageSoftLightBlendFilter.
            filter = new jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter();
        }

        return filter;
    }

    public void blend(FritzImage image, Bitmap overlay, BlendMode blendCategory, boolean rotateVertically) {
            long startTime = System.currentTimeMillis();

        Bitmap imageBitmap = image.toBitmap();
        // scaling bitmap to fit size of view
        Bitmap scaleBitmap = Bitmap.createScaledBitmap(imageBitmap, getWidth(), getHeight(), false);

        // scaling overlay bitmap to fit size of view
        Bitmap overlayScaleBitmap = Bitmap.createScaledBitmap(overlay, getWidth(), getHeight(), false);

        GPUImageTwoInputFilter blendFilter = createFilter(blendCategory);

        // The overlay is attached to the filter before the filter is installed, so the filter
        // already has its second input when rendering starts.
        blendFilter.setBitmap(overlayScaleBitmap);
        setImage(scaleBitmap);
        setFilter(blendFilter);

        Rotation rotation = Rotation.NORMAL;
        boolean flipHorizontal = false;
        boolean flipVertical = false;

        // A 180-degree rotation plus a vertical flip amounts to a horizontal mirror. The same
        // setting goes to the filter's second input and to the renderer so that overlay and image
        // stay aligned.
        if (rotateVertically) {
            rotation = Rotation.ROTATION_180;
            flipVertical = true;
            blendFilter.setRotation(rotation, flipHorizontal, flipVertical);
        }

        // When rotateVertically is false, this resets the renderer to NORMAL with no flips,
        // clearing any rotation left from an earlier call.
        getGPUImage().setRotation(rotation, flipHorizontal, flipVertical);

        Log.d(TAG, "Blend Time: " +(System.currentTimeMillis() - startTime));
    }

}
