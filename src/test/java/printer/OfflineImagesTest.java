/*
 * Checks that ImageSaver downloads each design's thumbnail from the backend into the app's files
 * directory, and that ZipCompressor packs a saved file into a zip. Each test starts a backend
 * through AppHost before it runs and stops it afterwards. The design helper builds the JSON for
 * one design, with its thumbnail pointing at the backend. In the saving test the listener drives
 * the saver by calling download again after each saved item, until onAllSaved fires.
 */
package printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipInputStream;
import javax.imageio.ImageIO;

import model.ImageSaveListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import v4.app.sketchon.b2b.AppHost;

// Saving design images offline from the backend's image URLs, and zipping a saved file.
@RunWith(RobolectricTestRunner.class)
public class OfflineImagesTest {

    /**
     * The app's files directory under Robolectric; the saver gets it with a trailing slash and
     * writes its files there.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        // Must run before design(), which reads AppHost.backend for the thumbnail URL.
        AppHost.start();
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    JsonObject design(String filename, String image) {
        // Gson's parseString is lenient, so unquoted keys and single-quoted strings parse; widthPx
        // and heightPx make each design 4x4.
        JsonObject design = JsonParser.parseString("{designId:1,description:'',uploader:'',userId:1,uploaderProfilePath:'',isBlind:false,"
                + "isAdult:false,isLike:false,isDesigner:false,isUploader:false,categories:[],tags:[],widthPx:4,heightPx:4,likeCount:0}").getAsJsonObject();
        design.addProperty("filename", filename);
        // The saved file is named from this URL's last segment, not from filename: rose.png
        // becomes OFFLINE_IMAGE_rose.png, as the asserts below check.
        design.addProperty("thumbnail", AppHost.backend.url() + "/offline/images/" + image);
        return design;
    }

    @Test
    public void designImagesAreSavedOneByOneThenZipped() throws Exception {
        JsonArray items = new JsonArray();
        items.add(design("rose_01.png", "rose.png"));
        items.add(design("lily_02.png", "lily.png"));
        AtomicInteger saved = new AtomicInteger();
        AtomicBoolean all = new AtomicBoolean();
        // A one-element array lets the anonymous listener call the saver, which is only assigned
        // after the listener is built.
        ImageSaver[] saver = new ImageSaver[1];
        saver[0] = new ImageSaver(new ImageSaveListener() {
            public void onItemSaved() {
                saved.incrementAndGet();
                // Each download() call handles one item, so without this call only the first image
                // is saved and waitUntil times out after 15 seconds.
                saver[0].download();
            }

            public void onAllSaved() {
                all.set(true);
            }

            public void onSaveFailed() {
            }
        }, items, dir.getPath() + "/");
        saver[0].download();
        AppHost.waitUntil(all::get);
        // Two items but one onItemSaved: the last item reports onAllSaved instead.
        assertEquals(1, saved.get());
        File rose = new File(dir, "OFFLINE_IMAGE_rose.png");
        // Reading a pixel checks that the file decodes to the right image; (3,3) is the
        // bottom-right pixel of the 4x4 image.
        assertEquals(0xFFD81B60, ImageIO.read(rose).getRGB(3, 3));
        assertEquals(0xFFFDD835, ImageIO.read(new File(dir, "OFFLINE_IMAGE_lily.png")).getRGB(0, 0));

        File zip = new File(dir, "rose.zip");
        assertTrue(new ZipCompressor().zipFile(rose.getPath(), zip.getPath()));
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // The entry is named after the source file alone, without its directory.
            assertEquals("OFFLINE_IMAGE_rose.png", in.getNextEntry().getName());
            assertArrayEquals(Files.readAllBytes(rose.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void aMissingImageOrFileSavesAndZipsNothing() {
        JsonArray items = new JsonArray();
        items.add(design("tulip_03.png", "tulip.png"));
        AtomicInteger failed = new AtomicInteger();
        ImageSaveListener listener = new ImageSaveListener() {
            public void onItemSaved() {
            }

            public void onAllSaved() {
            }

            public void onSaveFailed() {
                failed.incrementAndGet();
            }
        };
        new ImageSaver(listener, items, dir.getPath() + "/").download();
        AppHost.waitUntil(() -> failed.get() == 1);
        // A failed save leaves the caller's items array as it was.
        assertEquals(1, items.size());
        // with the backend gone the download fails on the network, and says so too
        AppHost.stop();
        new ImageSaver(listener, items, dir.getPath() + "/").download();
        AppHost.waitUntil(() -> failed.get() == 2);
        // zipFile reports a missing source file by returning false.
        assertFalse(new ZipCompressor().zipFile(dir + "/none.png", dir + "/none.zip"));
    }
}
