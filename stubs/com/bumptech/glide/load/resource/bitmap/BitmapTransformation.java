// Stand-in for Glide's BitmapTransformation (com.bumptech.glide.load.resource.bitmap): a Transformation on a Bitmap; not the library's code.
package com.bumptech.glide.load.resource.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public abstract class BitmapTransformation implements Transformation<Bitmap> {
    /**
     * Every bitmap is newly created, whereas Glide's pool reuses freed bitmaps.
     */
    private static final BitmapPool POOL = Bitmap::createBitmap;

    @Override
    public Bitmap transform(Context context, Bitmap resource, int outWidth, int outHeight) {
        return transform(POOL, resource, outWidth, outHeight);
    }

    protected abstract Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);
}
