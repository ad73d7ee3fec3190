// Stand-in for Glide (com.bumptech.glide): loads URL/file/resource into an ImageView; not the library's code.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
