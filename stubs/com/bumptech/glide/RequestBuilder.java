// Stand-in for Glide's RequestBuilder (com.bumptech.glide): loads URL/file/content/resource into an ImageView; not the library's code.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder<TranscodeType> extends BaseRequestOptions<RequestBuilder<TranscodeType>> {
    private static final Map<ImageView, RequestBuilder<?>> REQUESTS = new WeakHashMap<>();
    private static final ExecutorService SOURCE = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "glide-source");
        thread.setDaemon(true);
        return thread;
    });
    private final Object model;

    RequestBuilder(Object model) {
        this.model = model;
    }

    /**
     * The multiplier is ignored, whereas Glide would first show a smaller thumbnail load.
     */
    public RequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return this;
    }

    public void into(ImageView view) {
        REQUESTS.put(view, this);
        view.setImageDrawable(null);
        String source = String.valueOf(model);
        if (source.isEmpty() || source.equals("null")) return;
        Context context = view.getContext();
        // The size is read at call time, so a view not yet laid out gives 0 and transformations
        // fall back to the bitmap's own size, whereas Glide waits for layout.
        int width = view.getWidth(), height = view.getHeight();
        Uri uri = Uri.parse(source);
        // Anything not http(s), which includes resource ids, file paths and content URIs, is
        // decoded on the calling thread, whereas Glide loads these off the main thread too.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            show(view, load(context, uri, width, height));
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        SOURCE.execute(() -> {
            Bitmap bitmap = load(context, uri, width, height);
            main.post(() -> show(view, bitmap));
        });
    }

    private void show(ImageView view, Bitmap bitmap) {
        if (REQUESTS.get(view) != this) return;
        if (bitmap != null) view.setImageBitmap(bitmap);
        else if (model instanceof Integer) view.setImageResource((Integer) model);
    }

    private Bitmap load(Context context, Uri uri, int width, int height) {
        try {
            Bitmap bitmap = decode(context, uri);
            for (Transformation<Bitmap> transformation : transformations) {
                bitmap = transformation.transform(context, bitmap, width > 0 ? width : bitmap.getWidth(), height > 0 ? height : bitmap.getHeight());
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decode(Context context, Uri uri) throws IOException {
        if (model instanceof Integer) {
            return transformations.isEmpty() ? null : BitmapFactory.decodeResource(context.getResources(), (Integer) model);
        }
        if (uri.getScheme() == null) return BitmapFactory.decodeFile(uri.toString());
        if (!uri.getScheme().startsWith("http")) {
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }
}
