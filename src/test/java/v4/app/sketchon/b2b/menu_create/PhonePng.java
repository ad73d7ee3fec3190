package v4.app.sketchon.b2b.menu_create;

import android.graphics.Bitmap;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

// Host fix: a phone ignores the quality for PNG (lossless, fully compressed); Robolectric's legacy bitmap turns 100 into "store uncompressed".
@Implements(Bitmap.class)
public class PhonePng extends ShadowLegacyBitmap {

    @Implementation
    @Override
    protected boolean compress(Bitmap.CompressFormat format, int quality, OutputStream stream) {
        return super.compress(format, format == Bitmap.CompressFormat.PNG ? 0 : quality, stream);
    }
}
