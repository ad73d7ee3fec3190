/*
 * Draws on the Create screen with Robolectric's native graphics and checks the real pixels of the
 * PNG saved for the save screen. Rather than sign in, the test stores a token and launches main
 * menu, waits for its profile, then opens Create from the intent main menu started. Typed text is
 * placed and saved and its ink is counted in a fixed area; then a blue photo is served through
 * Gallery, imported, accepted on the filter screen, and found again at the centre of the saved
 * image. save clicks save and decodes the file Create wrote, so each check reads the latest
 * drawing.
 */
package v4.app.sketchon.b2b.menu_create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;

// Native graphics: Create's views draw real pixels, as on a phone.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreatePlacedTest {

    @After
    public void tearDown() {
        AppHost.stop();
    }

    // Save, then the drawing it keeps for the save screen.
    private static Bitmap save(Create create) {
        create.findViewById(R.id.save_Btn).performClick();
        // BitmapFactory.decodeFile gives null if nothing can be decoded at that path, and the
        // pixel reads that follow would then throw.
        return BitmapFactory.decodeFile(create.getFilesDir() + "spen_last_img.png");
    }

    @Test
    public void typedTextAndImportedPhotoAreSaved() throws Exception {
        AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The stored token lets main menu load the profile without going through Login.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", "token-ara").commit();
        MainMenu.userId = "";
        MainMenu menu = AppHost.launch(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        // "21" is the userId of the account behind "token-ara".
        AppHost.waitUntil(() -> MainMenu.userId.equals("21"));
        menu.findViewById(R.id.main_menu_create).performClick();
        // Create is built from the intent main menu started, not launched through AppHost.
        Create create = Robolectric.buildActivity(Create.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // A filled save-count badge shows Create has finished loading before drawing starts.
        AppHost.waitUntil(() -> ((TextView) create.findViewById(R.id.save_count_badge_txt)).getText().length() > 0);

        create.findViewById(R.id.text_Btn).performClick();
        ((EditText) create.findViewById(R.id.input_text)).setText("HHHH");
        create.findViewById(R.id.input_text_enter).performClick();
        // 300 ms of main-looper time lets the entered text be placed before a pen is picked and
        // the drawing saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        create.findViewById(R.id.pen_1_btn).performClick();
        Bitmap saved = save(create);
        int inked = 0;
        // Counts non-white pixels in x from 100 to 299 and in y from 100 down the text box's
        // height; more than 20 shows the text was drawn.
        for (int x = 100; x < 300; x++) for (int y = 100; y < 100 + Create.textBox.getHeight(); y++) if (saved.getPixel(x, y) != Color.WHITE) inked++;
        assertTrue(inked > 20);

        Robolectric.setupContentProvider(Gallery.class, "media");
        // Gallery reads files from this folder, so the photo is written there.
        Gallery.folder = create.getCacheDir().getPath();
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(Gallery.folder + "/photo.png")) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create.findViewById(R.id.import_Btn).performClick();
        // Returns RESULT_OK with the photo's content URI to Create, as if the user had picked it.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/photo.png")));
        AppHost.next(create).findViewById(R.id.create_filter_done_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        saved = save(create);
        // The centre pixel of the saved drawing is the photo's solid blue.
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }
}
