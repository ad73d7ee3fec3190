/*
 * Drives the lab settings screen under Robolectric into the live hair color preview, feeds it a
 * picked photo, then checks the blend filter on the preview's surface view and how the mode button
 * switches it. AppHost.start runs before each test and AppHost.stop after it.
 */
package v4.app.sketchon.b2b.preview.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.fritz.vision.FritzSurfaceView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Lab;

@RunWith(RobolectricTestRunner.class)
public class LiveHairColorActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop();
    }

    @Test
    public void labOpensThePreviewWhichRunsTheModelOnAPickedPhotoAndBlends() throws Exception {
        Setting_Lab lab = AppHost.launch(Setting_Lab.class, new Intent(RuntimeEnvironment.getApplication(), Setting_Lab.class));
        lab.findViewById(R.id.account_setting_lab_hair).performClick();
        LiveHairColorActivity preview = (LiveHairColorActivity) AppHost.next(lab);
        // The preview's executor can still be null right after launch, so the picker is used only
        // once the field is set.
        AppHost.waitUntil(() -> preview.executor != null);

        File photo = new File(preview.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // 64 by 48 pixels from a zeroed int array, written as PNG so the Uri handed back below
            // names a real image file.
            Bitmap.createBitmap(new int[64 * 48], 64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        preview.findViewById(R.id.live_hair_color_pick_btn).performClick();
        Intent pick = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric delivers the pick result straight back to the preview, as if photo.png had
        // been chosen.
        shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        FritzSurfaceView view = preview.findViewById(R.id.live_hair_color_view);
        assertTrue(view.getFilter() instanceof GPUImageHueBlendFilter);
        // The filter's second input bitmap must be as wide as the surface view, not the 64-pixel
        // source photo.
        assertEquals(view.getWidth(), ((GPUImageTwoInputFilter) view.getFilter()).getBitmap().getWidth());
        Button mode = preview.findViewById(R.id.live_hair_color_mode_btn);
        // One click must swap the hue blend for a color blend and put the new mode's name on the
        // button.
        mode.performClick();
        assertTrue(view.getFilter() instanceof GPUImageColorBlendFilter);
        assertTrue(mode.getText().toString().contains("COLOR"));
    }
}
