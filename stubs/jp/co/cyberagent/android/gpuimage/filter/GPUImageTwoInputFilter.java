// Stand-in for GPUImage's GPUImageTwoInputFilter: holds its second image and that image's rotation.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GPUImageTwoInputFilter extends GPUImageFilter {
    private Bitmap bitmap;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal;
    private boolean flipVertical;

    /**
     * Stores any bitmap, where GPUImage skips a recycled one and uploads others.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }
}
