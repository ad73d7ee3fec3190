// Stand-in for Glide's DiskCacheStrategy (com.bumptech.glide.load.engine): the stand-in keeps no disk cache; not the library's code.
package com.bumptech.glide.load.engine;

public final class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy();
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy();

    private DiskCacheStrategy() {
    }
}
