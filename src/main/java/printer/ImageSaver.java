/*
 * Downloads the thumbnail of the first design in a JSON array into a local file. It then reports
 * the result to a listener. Each download() call handles only the first element. On success it
 * removes that element and calls onItemSaved while items remain, or onAllSaved once the array is
 * empty. Any HTTP failure, network failure or read error calls onSaveFailed instead. The OkHttp
 * callbacks, and therefore the listener calls, run off the calling thread.
 */
package printer;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Call;
import okhttp3.Response;
import okhttp3.Callback;
import okhttp3.ResponseBody;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import model.DesignInfo;
import model.ImageSaveListener;

import timber.log.Timber;

import com.google.gson.JsonArray;

public class ImageSaver {

    ImageSaveListener listener;
    JsonArray items;
    String directory;

    public ImageSaver(ImageSaveListener listener, JsonArray items, String directory) {
        this.listener = listener;
        this.items = items;
        this.directory = directory;
    }


    public void download() {


        // The array must hold at least one element, or get(0) throws before any request is made.
        final DesignInfo p = new DesignInfo(items.get(0).getAsJsonObject());

        // The title is the filename up to its first underscore. For example, "rose_01.png" gives
        // "rose".
        final String title = p.filename.split("_")[0];
        String[] arr = p.thumbnail.split("\\.");
        // The extension is whatever follows the last dot in the thumbnail URL. For example,
        // ".../img/rose.jpg" gives "jpg".
        final String extend = arr[arr.length -1];

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(p.thumbnail).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Timber.tag("Image Save").e("Retrofit Connecting Failed");
                Timber.e(e);
                listener.onSaveFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                try {
                InputStream inputStream = body.byteStream();
                // The directory is joined without a separator, so it must end with one. The file
                // is created before the response status is checked, so a failed response still
                // leaves an empty file.
                OutputStream outputStream = new FileOutputStream( directory + "OFFLINE_IMAGE_" + title + "." + extend);
                try {

                if(response.isSuccessful()) {
                    int read;
                    Timber.tag("Offline Image Save").d("Image Load...");
                    // Copies one byte at a time until read returns -1. The write keeps only the
                    // low 8 bits, so each byte is written unchanged.
                    while ((read = inputStream.read()) != -1) {
                        outputStream.write((char) read);
                    }
                    Timber.tag("Offline Image Save").d("Image Load Success");

                    Timber.tag("Offline Image Save").d(p.thumbnail);
                    p.thumbnail = directory + "OFFLINE_IMAGE_" + title + "." + extend;
                    Timber.tag("Offline Image Save").d(p.thumbnail);
                    outputStream.close();

                    // The element is removed only after a successful write, so a failure leaves it
                    // first in line for another attempt.
                    items.remove(0);
                    if(items.size() != 0) {
                        Timber.tag("Image Save").d("size : %d", items.size());
                        listener.onItemSaved();
                    } else if(items.size() == 0) {
                        listener.onAllSaved();
                    }
                } else {
                    Timber.tag("Image Save").d("Image Load Failed");
                    listener.onSaveFailed();
                }
                } finally {
                    outputStream.close();
                }
                } catch (IOException e) {
                    // A connection lost while the image is read fails the save too.
                    Timber.e(e);
                    listener.onSaveFailed();
                } finally {
                    // Closing the body releases the connection whether the copy succeeded, failed
                    // or threw.
                    body.close();
                }
            }
        });

    }
}
