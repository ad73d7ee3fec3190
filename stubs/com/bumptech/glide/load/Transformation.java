// Stand-in for Glide's Transformation (com.bumptech.glide.load): changes a loaded resource; not the library's code.
package com.bumptech.glide.load;

import android.content.Context;

import java.security.MessageDigest;

public interface Transformation<T> {
    T transform(Context context, T resource, int outWidth, int outHeight);

    default void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
