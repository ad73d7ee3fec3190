// Stand-in for AndroidX Core's ResourcesCompat (androidx.core.content.res): reads a font resource; not the library's code.
package androidx.core.content.res;

import android.content.Context;
import android.graphics.Typeface;

public final class ResourcesCompat {
    private ResourcesCompat() {
    }

    public static Typeface getFont(Context context, int id) {
        return id == 0 ? null : context.getResources().getFont(id);
    }
}
