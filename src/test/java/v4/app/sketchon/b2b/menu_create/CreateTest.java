/*
 * Drives the drawing screen, Create, under Robolectric against the backend that AppHost starts.
 * The tests cover its tools, a photo import through Create_Filter, publishing through the save
 * screen and printing. setUp stores a login token, clears MainMenu's static printerAddress and
 * userId, opens MainMenu and waits until it has loaded user 21. Every test then reaches Create
 * through openCreate. Assertions read Create's and MainMenu's static fields. Those fields outlive
 * a single activity, so a reopened screen is checked through the same names, and tearDown resets
 * what a test changed.
 */
package v4.app.sketchon.b2b.menu_create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import printer.ble.BlePrinter;
import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.PrinterStandIn;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_create.tool.DrawingCanvas;

/**
 * PhonePng replaces Bitmap.compress for every bitmap in these tests, so PNG sizes follow a phone's
 * lossless compression. The print test relies on this when it compares file sizes and meets
 * Create's size floor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhonePng.class)
public class CreateTest {

    /**
     * The object AppHost.start returns; tests inspect its requests list and its state JSON
     * (designs, accounts).
     */
    private Backend backend;
    private MainMenu menu;

    @Before
    public void setUp() throws Exception {
        // Started before MainMenu is launched; tearDown stops it through AppHost.stop.
        backend = AppHost.start();
        // as on a phone, a spinner tells its listener the selected row's view
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Granted up front, so any check for READ_EXTERNAL_STORAGE finds it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Written under the preference name and key the app's token lookup uses; commit() writes
        // synchronously, so the value is in place before MainMenu is launched below.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", "token-ara").commit();
        // These are static fields and keep their values between tests in the same process.
        // Clearing userId means the wait below passes only once this launch has set it again.
        MainMenu.printerAddress = "";
        MainMenu.userId = "";
        menu = AppHost.launch(MainMenu.class, new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
        // The account's id, 21, is what the publish test later expects as the new design's userId.
        AppHost.waitUntil(() -> MainMenu.userId.equals("21"));
    }

    @After
    public void tearDown() {
        // The print test sets a printer address; without this reset the next test would start out
        // connected.
        MainMenu.printerAddress = "";
        System.clearProperty("robolectric.useRealSpinnerSelection");
        AppHost.stop();
    }

    // MainMenu's Create button; the screen is ready once the remaining-upload badge is filled and the saved canvas restored.
    private ActivityController<Create> openCreate() {
        menu.findViewById(R.id.main_menu_create).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        ActivityController<Create> create = Robolectric.buildActivity(Create.class, started).setup();
        // An empty badge means the remaining-upload count has not arrived yet; the 300 ms idle
        // after it gives the restore of the saved drawing time to run.
        AppHost.waitUntil(() -> ((TextView) create.get().findViewById(R.id.save_count_badge_txt)).getText().length() > 0);
        idle(300);
        return create;
    }

    /**
     * Robolectric's main looper is paused, so posted work runs only when the clock is advanced;
     * this moves it forward by ms and runs every task due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A press and a release at one point with no move in between, i.e. a tap, which is what the
     * fill tool reacts to.
     */
    private static void touch(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Renders the whole DrawingCanvas, the static field that the current Create set, into a fresh
     * ARGB_8888 bitmap and reads one pixel from it. A result of 0 is fully transparent: nothing
     * was drawn there.
     */
    private static int pixel(int x, int y) {
        Bitmap shot = Bitmap.createBitmap(Create.drawingCanvas.getWidth(), Create.drawingCanvas.getHeight(), Bitmap.Config.ARGB_8888);
        Create.drawingCanvas.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    // Waits for a dialog with this message and presses its OK.
    private static void confirm(String message) {
        // Two dialogs can follow each other (upload, then success), so the test waits until the
        // latest dialog is showing, not merely created.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
        // The positive button runs the dialog's action; the 10 ms idle lets whatever it posts run
        // before the next assertion.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private static void choose(Activity save, int spinner, int position) {
        ((Spinner) save.findViewById(spinner)).setSelection(position);
        // With the real-selection property from setUp, setSelection reaches the listener with a
        // row view; the idle delivers that call.
        idle(10);
    }

    private static String text(int id) {
        // Expected texts come from the app's string resources, so the assertions follow the
        // resource files and not copied literals.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void drawWithPensColoursFillUndoTextTemplatesAndNewKeptAcrossLeaving() {
        // The controller is kept so the test can later drive this screen through pause, stop and
        // destroy.
        ActivityController<Create> screen = openCreate();
        Create create = screen.get();
        create.findViewById(R.id.pen_2_btn).performClick();
        assertTrue(create.findViewById(R.id.pen_2_btn).isSelected());
        // penMode is static on DrawingCanvas; pen button 2 sets it to 2.
        assertEquals(2, DrawingCanvas.penMode);
        // A second click on the pen that is already selected opens its settings popup instead of
        // reselecting it.
        create.findViewById(R.id.pen_2_btn).performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.pen_Pick_viewContainer).getVisibility());
        create.findViewById(R.id.spen_popup_close_pen).performClick();
        create.findViewById(R.id.eraser_btn).performClick();
        assertTrue(create.findViewById(R.id.eraser_btn).isSelected());
        // The eraser switches DrawingCanvas.currentOperation to 1.
        assertEquals(1, DrawingCanvas.currentOperation);

        // colours: a saved slot, then the picker (full saturation and brightness at hue 0) saved into the slots
        create.findViewById(R.id.color_pick_add_btn_3).performClick();
        // Tapping saved slot 3 makes its colour the current one.
        assertEquals("#00cb8d", Create.currentColor);
        create.findViewById(R.id.current_color_selection).performClick();
        idle(50);
        View square = create.findViewById(R.id.ambilwarna_viewSatBri);
        // The square's right edge (x equal to its measured width) and its top (y 0) stand for
        // saturation 1 and brightness 1.
        touch(square, square.getMeasuredWidth(), 0);
        assertEquals("#FF0000", Create.currentColor);
        create.findViewById(R.id.color_pick_add_btn).performClick();
        // The add button writes the current colour into slot 1's preference; slot 2's value is
        // checked to stay "#ff1a54".
        assertEquals("#FF0000", create.getSharedPreferences("color100", 0).getString("color1_XML00", ""));
        assertEquals("#ff1a54", create.getSharedPreferences("color200", 0).getString("color2_XML00", ""));

        // fill, undo, redo
        create.findViewById(R.id.fill_btn).performClick();
        touch(Create.drawingCanvas, 10, 10);
        // Color.RED is opaque 0xFFFF0000, the "#FF0000" picked above, so the tap filled the area
        // under (10, 10).
        assertEquals(Color.RED, pixel(10, 10));
        create.findViewById(R.id.undo_Btn).performClick();
        // Undo takes the pixel back to 0 (transparent); redo restores the fill.
        assertEquals(0, pixel(10, 10));
        create.findViewById(R.id.redo_Btn).performClick();
        assertEquals(Color.RED, pixel(10, 10));

        // text with a font; empty text is refused
        create.findViewById(R.id.text_Btn).performClick();
        create.findViewById(R.id.input_text_enter).performClick();
        // Pressing enter with an empty field gives this toast and creates no text.
        assertEquals("Type your text", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.input_text)).setText("Hi");
        ListView fonts = create.findViewById(R.id.text_font);
        // Position 4 with id 4 picks the fifth font in the list.
        fonts.performItemClick(null, 4, 4);
        create.findViewById(R.id.input_text_enter).performClick();
        assertEquals("Hi", Create.textBox.getText().toString());
        assertNotNull(Create.textTypeface);
        // The typeface chosen from the list is the one applied to the static textBox.
        assertEquals(Create.textTypeface, Create.textBox.getTypeface());
        assertEquals(View.VISIBLE, Create.editTextPanel.getVisibility());

        // a template asks first, then replaces the drawing (the host draws no scaled bitmaps: only the cleared drawing shows)
        create.findViewById(R.id.template_Btn).performClick();
        create.findViewById(R.id.create_template_1).performClick();
        // The template only replaces the drawing after the clear dialog is confirmed; the picker
        // then closes.
        confirm(text(R.string.create_clear_message));
        assertEquals(View.GONE, create.findViewById(R.id.template_Pick_viewContainer).getVisibility());
        assertEquals(0, pixel(10, 10));

        // New asks, then clears
        create.findViewById(R.id.fill_btn).performClick();
        touch(Create.drawingCanvas, 10, 10);
        assertEquals(Color.RED, pixel(10, 10));
        create.findViewById(R.id.new_Btn).performClick();
        confirm(text(R.string.create_clear_message));
        assertEquals(0, pixel(10, 10));

        // leaving keeps the drawing for the next visit
        create.findViewById(R.id.fill_btn).performClick();
        touch(Create.drawingCanvas, 10, 10);
        create.findViewById(R.id.exit_Btn).performClick();
        // Exit only finishes the activity. Driving it on to destroy runs whatever Create does on
        // pause, stop and destroy before the screen is reopened.
        assertTrue(create.isFinishing());
        screen.pause().stop().destroy();
        openCreate();
        // drawingCanvas now belongs to the new Create, so red here means the fill was kept across
        // the two visits.
        assertEquals(Color.RED, pixel(10, 10));
    }

    @Test
    public void importPhotoWithServerFiltersRotatedOntoTheCanvas() throws Exception {
        Create create = openCreate().get();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Gallery answers a query with folder plus the URI's last segment, so the photo is written
        // into this folder.
        Gallery.folder = create.getCacheDir().getPath();
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // The left half, x 0 to 19, is black and the right half white, so the only edge lies at x
        // 20.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) photo.setPixel(x, y, Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(Gallery.folder + "/photo.png")) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the gallery cancelled, then a photo picked
        create.findViewById(R.id.import_Btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cancelled pick shows the cancel toast and leaves pen 1 selected.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals("사진 선택 취소", ShadowToast.getTextOfLatestToast());
        assertTrue(create.findViewById(R.id.pen_1_btn).isSelected());
        create.findViewById(R.id.import_Btn).performClick();
        pick = shadowOf(create).getNextStartedActivityForResult();
        // For this URI Gallery answers "<cache dir>/photo.png", the file written above.
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/photo.png")));
        // AppHost.next yields the activity that create started, here the filter screen.
        Activity filter = AppHost.next(create);
        assertEquals(Create_Filter.class, filter.getClass());
        ImageView image = filter.findViewById(R.id.filter_img);

        // edge: grey lines where the photo changes from black to white; black-edge: solid black there
        filter.findViewById(R.id.filter_edge_btn).performClick();
        AppHost.waitUntil(() -> filter.findViewById(R.id.progressbar_layout).getVisibility() == View.GONE);
        Bitmap edge = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // (5, 10) lies inside the black half, away from the edge; in the edge image it turns
        // white, while the boundary at x 20 is darker than mid-grey (red below 128).
        assertEquals(Color.WHITE, edge.getPixel(5, 10));
        assertTrue(Color.red(edge.getPixel(20, 10)) < 128);
        filter.findViewById(R.id.filter_black_edge_btn).performClick();
        AppHost.waitUntil(() -> filter.findViewById(R.id.progressbar_layout).getVisibility() == View.GONE);
        Bitmap blackEdge = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Black-edge draws the boundary in solid black, and (35, 10), inside the white half, stays
        // white.
        assertEquals(Color.BLACK, blackEdge.getPixel(20, 10));
        assertEquals(Color.WHITE, blackEdge.getPixel(35, 10));
        // Each filter press sends one POST to the server's filter path, so two presses give two
        // entries in backend.requests.
        assertEquals(2, backend.requests.stream().filter(r -> r.equals("POST /app/images/filter")).count());

        // rotate, back to the original, Done: the turned photo lies on Create's image panel
        filter.findViewById(R.id.filter_rotate_btn).performClick();
        // Rotate turns the ImageView by 90 degrees; the bitmap itself is not turned.
        assertEquals(90f, image.getRotation(), 0);
        filter.findViewById(R.id.filter_original_btn).performClick();
        // the view alone shows the turn: the original's pixels stay 40x20
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        filter.findViewById(R.id.create_filter_done_btn).performClick();
        assertTrue(filter.isFinishing());
        // After Done the canvas bitmap is 20 by 40: the 40 by 20 photo turned by the 90 degrees
        // pressed earlier, although Original was chosen after the turn.
        assertEquals(20, Create.canvasBitmap.getWidth());
        assertEquals(40, Create.canvasBitmap.getHeight());
        assertEquals(View.VISIBLE, Create.editImagePanel.getVisibility());
        // The photo is placed as the single child of the image panel, ready to be positioned.
        assertEquals(1, Create.editImagePanel.getChildCount());
    }

    @Test
    public void originalFilterWithoutTurningKeepsThePhotoUpright() throws Exception {
        Create create = openCreate().get();
        String path = create.getCacheDir() + "/upright.png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Create_Filter is built directly with the file path in the "load_img" extra, so there is
        // no gallery pick and no rotation.
        Activity filter = Robolectric.buildActivity(Create_Filter.class, new Intent().putExtra("load_img", path)).setup().get();
        filter.findViewById(R.id.filter_original_btn).performClick();
        filter.findViewById(R.id.create_filter_done_btn).performClick();
        // With no turn the bitmap keeps the photo's 40-pixel width.
        assertEquals(40, Create.canvasBitmap.getWidth());
    }

    @Test
    public void publishTheDrawing() throws Exception {
        Create create = openCreate().get();
        // The backend reports 3 remaining uploads for this account when the screen opens.
        assertEquals("3", Create.saveCountText.getText().toString());
        create.findViewById(R.id.fill_btn).performClick();
        touch(Create.drawingCanvas, 10, 10);
        create.findViewById(R.id.save_Btn).performClick();
        Activity save = AppHost.next(create);
        ((EditText) save.findViewById(R.id.description_edt)).setText("Rose #line");
        // The indexes below are checked in the stored design: category row 5 gives "Linework", and
        // rows 2 of open range and open age give isPublic and isAdult true.
        choose(save, R.id.cartegory_spinner, 5);
        choose(save, R.id.openrange_spinner, 2);
        choose(save, R.id.openage_spinner, 2);
        save.findViewById(R.id.create_save_done_btn).performClick();
        // Publishing first asks to confirm the upload, then reports success, after which the save
        // screen finishes.
        confirm(text(R.string.create_save_upload));
        confirm(text(R.string.popup_create_save_success));
        assertTrue(save.isFinishing());

        JsonArray designs = backend.state.getAsJsonArray("designs");
        JsonObject design = designs.get(designs.size() - 1).getAsJsonObject();
        assertEquals("Rose #line", design.get("description").getAsString());
        assertEquals("line", design.getAsJsonArray("tags").get(0).getAsString());
        assertEquals("Linework", design.getAsJsonArray("categories").get(0).getAsJsonObject().get("shortName").getAsString());
        assertTrue(design.get("isPublic").getAsBoolean() && design.get("isAdult").getAsBoolean());
        assertEquals(21, design.get("userId").getAsInt());
        // The uploaded image is stored 1500 pixels wide.
        assertEquals(1500, design.get("widthPx").getAsInt());
        // The badge drops from 3 to 2 after the upload, and a freshly opened Create reads 2 again
        // from the server.
        assertEquals("2", Create.saveCountText.getText().toString());
        // Only one design belongs to user 21, so this upload is that user's first.
        assertEquals(1, designs.asList().stream().filter(d -> d.getAsJsonObject().get("userId").getAsInt() == 21).count());
        openCreate();
        assertEquals("2", Create.saveCountText.getText().toString());
    }

    @Test
    public void publishChecksTheFreeQuotaThenEachChoiceInOrder() throws Exception {
        // The quota is 1 while Create opens, so the drawing screen lets Save through. It is then
        // dropped to 0, so only the save screen's own check sees the empty quota.
        JsonObject account = backend.account("loginId", "ara@example.com");
        account.addProperty("uploadQuota", 1);
        Create create = openCreate().get();
        account.addProperty("uploadQuota", 0);
        create.findViewById(R.id.save_Btn).performClick();
        Activity save = AppHost.next(create);
        save.findViewById(R.id.create_save_done_btn).performClick();
        // The count in the message is 0; the first part of the message is compared trimmed here.
        confirm(text(R.string.popup_create_posting_count_cn).trim() + " 0 " + text(R.string.popup_create_posting_count));

        account.addProperty("uploadQuota", 1);
        // The fields are checked in this order: description, then category, then open range. Each
        // round fills only the field just reported, so the next press stops at the following one.
        int[] fills = {R.string.create_save_description, R.string.create_save_category, R.string.create_save_openrange};
        for (int missing : fills) {
            save.findViewById(R.id.create_save_done_btn).performClick();
            // The upload confirmation comes before the field checks, so every round confirms first
            // and only then gets the toast for the missing field.
            confirm(text(R.string.create_save_upload));
            assertEquals(text(missing), ShadowToast.getTextOfLatestToast());
            if (missing == R.string.create_save_description) ((EditText) save.findViewById(R.id.description_edt)).setText("Rose");
            if (missing == R.string.create_save_category) choose(save, R.id.cartegory_spinner, 1);
        }
        // Open range is never chosen, so all three rounds stop before uploading and the designs
        // array keeps its 14 entries.
        assertEquals(14, backend.state.getAsJsonArray("designs").size());

        // a free account with no uploads left is stopped on the drawing screen already
        account.addProperty("uploadQuota", 0);
        // This Create reads a quota of 0 when it opens, so the Save button shows the quota dialog
        // itself and no save screen is started.
        create = openCreate().get();
        create.findViewById(R.id.save_Btn).performClick();
        confirm(text(R.string.popup_create_posting_count_cn) + " 0 " + text(R.string.popup_create_posting_count));
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void printTheDrawingNeedsAPrinterAndADrawing() throws Exception {
        Create create = openCreate().get();
        create.findViewById(R.id.prink_Btn).performClick();
        // Printing first asks to confirm; with no printer address it then asks for a connection by
        // toast.
        confirm(text(R.string.create_prink_message));
        assertEquals(text(R.string.toast_connect_brisaren), ShadowToast.getTextOfLatestToast());

        // connected (the address the printer connection sets; the print itself is MainMenu's): an empty drawing is refused
        MainMenu.printerAddress = "00:11:22:33:44:55";
        create.findViewById(R.id.prink_Btn).performClick();
        confirm(text(R.string.create_prink_message));
        assertEquals(text(R.string.toast_draw_img), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, create.findViewById(R.id.progressbar_layout).getVisibility());
        // Refusal leaves no upload running: the progress bar is hidden and uploadingFlag is back
        // to "0".
        assertEquals("0", Create.uploadingFlag);

        // connected to the printer stand-in, a drawing goes through MainMenu's print from its local file
        PrinterStandIn printer = new PrinterStandIn("BrisarenM P3", "00:11:22:33:44:55");
        BlePrinter.getInstance().initialize(menu.getApplicationContext(), BluetoothAdapter.getDefaultAdapter()); // StartApp's step (setUp opens MainMenu directly)
        MainMenu.printerAddress = "";
        // The address is cleared and the device list is used, so the address is set by the app's
        // own connection to row 0, the PrinterStandIn.
        MainMenu.deviceChangeButton.performClick();
        ((ListView) menu.findViewById(R.id.main_menu_device_list)).performItemClick(null, 0, 0);
        AppHost.waitUntil(() -> MainMenu.printerAddress.equals("00:11:22:33:44:55"));
        // a fill alone is one colour, whose image is as small as an empty one (Create refuses 4000 bytes or less): the drawing kept from the last visit is varied
        Bitmap kept = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Seed 1 gives the same pixels on every run; OR-ing 0xff000000 makes each pixel opaque.
        // Random colours barely compress, so the PNG stays well above the 4000-byte floor.
        java.util.Random random = new java.util.Random(1);
        for (int x = 0; x < 100; x++) for (int y = 0; y < 100; y++) kept.setPixel(x, y, 0xff000000 | random.nextInt());
        try (FileOutputStream out = new FileOutputStream(create.getFilesDir() + "spen_last_img.png")) {
            kept.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        create = openCreate().get();
        create.findViewById(R.id.fill_btn).performClick();
        // A tap at (500, 200) fills on top of the restored drawing, so there is a drawing to
        // print.
        touch(Create.drawingCanvas, 500, 200);
        create.findViewById(R.id.prink_Btn).performClick();
        confirm(text(R.string.create_prink_message));
        AppHost.waitUntil(() -> printer.fileDone);
        // The first command sent to the printer must match this pattern.
        assertTrue(printer.commands.get(0).matches("CREATE.*_0100_N"));
        // The printer receives exactly as many bytes as the local file holds, i.e. the file is
        // sent whole.
        assertEquals(new java.io.File(create.getFilesDir(), "spen_last_img.png").length(), printer.data.size());
        // Turns the PrinterStandIn off at the end of the test.
        printer.off();
    }
}
