// Stand-in for Glide's RequestManager (com.bumptech.glide): starts a request for a URL, path or resource id; not the library's code.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;

public class RequestManager {
    public RequestBuilder<Drawable> load(String string) {
        return new RequestBuilder<>(string);
    }

    public RequestBuilder<Drawable> load(Integer resourceId) {
        return new RequestBuilder<>(resourceId);
    }
}
