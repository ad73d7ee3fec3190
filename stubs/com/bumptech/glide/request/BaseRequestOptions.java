// Stand-in for Glide's BaseRequestOptions (com.bumptech.glide.request): the request options the app sets; not the library's code.
package com.bumptech.glide.request;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {
    protected final List<Transformation<Bitmap>> transformations = new ArrayList<>();
    protected int timeout = 2500;

    /**
     * This option, like skipMemoryCache and dontAnimate, is accepted and dropped, since this stub
     * has no cache or fade.
     */
    public T diskCacheStrategy(DiskCacheStrategy strategy) {
        return self();
    }

    public T skipMemoryCache(boolean skip) {
        return self();
    }

    public T dontAnimate() {
        return self();
    }

    public T timeout(int timeoutMs) {
        timeout = timeoutMs;
        return self();
    }

    public T circleCrop() {
        return transform(new CircleCrop());
    }

    @SafeVarargs
    public final T transform(Transformation<Bitmap>... transformations) {
        this.transformations.clear();
        this.transformations.addAll(Arrays.asList(transformations));
        return self();
    }

    /**
     * Only transformations are copied, and the timeout is not, whereas Glide's apply carries that
     * over too.
     */
    public T apply(BaseRequestOptions<?> options) {
        if (!options.transformations.isEmpty()) {
            transformations.clear();
            transformations.addAll(options.transformations);
        }
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
