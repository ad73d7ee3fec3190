// Stand-in for Glide's BitmapPool (com.bumptech.glide.load.engine.bitmap_recycle): hands out bitmaps; not the library's code.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public interface BitmapPool {
    Bitmap get(int width, int height, Bitmap.Config config);
}
