package printer;

import ba.a0_2;
import ba.d0_2;
import ba.e_2;
import ba.f0_2;
import ba.f_2;
import ba.g0_2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import model.DesignInfo;
import model.ImageSaveListener;

import qa.a_2;

import u8.g_2;

/**
 * Downloads the thumbnail of a DesignInfo built from items into a local file under directory, then
 * reports progress to the listener.
 */
public class ImageSaver {

    ImageSaveListener listener;
    g_2 items;
    String directory;

    public ImageSaver(ImageSaveListener listener, g_2 items, String directory) {
        this.listener = listener;
        this.items = items;
        this.directory = directory;
    }


    public void download() {


        final DesignInfo p = new DesignInfo(items.w(0).i());

        // Title is the filename text before the first underscore, e.g. "rose_01.png" gives "rose";
        // with no underscore the whole filename is used.
        final String title = p.filename.split("_")[0];
        String[] arr = p.thumbnail.split("\\.");
        // Extension is the text after the last dot of the thumbnail, e.g. "a.b.jpg" gives "jpg".
        final String extend = arr[arr.length -1];

        a0_2 client = new a0_2();
        d0_2 request = new d0_2.a_2().h(p.thumbnail).a();
        e_2 call = client.a(request);
        call.D(new f_2() {
            @Override
            public void a(e_2 call, IOException e) {
                // On a network failure this only logs, so the listener receives neither callback.
                a_2.e("Image Save").b("Retrofit Connecting Failed");
                a_2.c(e);
            }

            @Override
            public void b(e_2 call, f0_2 response) throws IOException {
                g0_2 body = response.c();
                InputStream inputStream = ((g0_2)body).d();
                // directory is joined without a separator, so it must already end with one.
                OutputStream outputStream = new FileOutputStream( directory + "OFFLINE_IMAGE_" + title + "." + extend);

                if(response.r()) {
                    int read;
                    a_2.e("Offline Image Save").a("Image Load...");
                    // Copies one byte per read until read() returns -1 at end of stream.
                    while ((read = inputStream.read()) != -1) {
                        outputStream.write((char) read);
                    }
                    a_2.e("Offline Image Save").a("Image Load Success");

                    a_2.e("Offline Image Save").a(p.thumbnail);
                    // From here the DesignInfo points at the saved local file instead of the
                    // remote URL.
                    p.thumbnail = directory + "OFFLINE_IMAGE_" + title + "." + extend;
                    a_2.e("Offline Image Save").a(p.thumbnail);
                    outputStream.close();

                    items.x(0);
                    // The listener gets onItemSaved while items still has entries and onAllSaved
                    // once its size is zero.
                    if(items.size() != 0) {
                        a_2.e("Image Save").a("size : %d", items.size());
                        listener.onItemSaved();
                    } else if(items.size() == 0) {
                        listener.onAllSaved();
                    }
                } else {
                    a_2.e("Image Save").a("Image Load Failed");
                }
            }
        });

    }
}
