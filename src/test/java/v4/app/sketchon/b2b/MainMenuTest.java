/*
 * Runs MainMenu through Robolectric with the AppHost backend and a PrinterStandIn printer that a
 * Bluetooth scan finds. Most tests call arrive() for the signed-in start and connect() to pick the
 * printer from the device list. They then check what MainMenu started, what it wrote to the
 * printer and which dialogs and toasts it showed. setUp starts the backend before the printer is
 * created, and tearDown switches the printer off before stopping the backend.
 */
package v4.app.sketchon.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import printer.ble.BlePrinter;
import printer.ble.Constants;
import v4.app.sketchon.b2b.BrisarenDesignRecyclerView.BrisarenDesignRecyclerActivity;
import v4.app.sketchon.b2b.menu_account.Account_Main;
import v4.app.sketchon.b2b.menu_create.Create;
import v4.app.sketchon.b2b.menu_foryou.BloomWork;
import v4.app.sketchon.b2b.menu_foryou.Like_Pick;
import v4.app.sketchon.b2b.menu_foryou.Noun;
import v4.app.sketchon.b2b.menu_foryou.Shop_Ad_1;
import v4.app.sketchon.b2b.menu_foryou.Shop_Ad_2;
import v4.app.sketchon.b2b.menu_foryou.Shop_Ad_3;
import v4.app.sketchon.b2b.menu_foryou.Three_Print_Tutorial;
import v4.app.sketchon.b2b.menu_foryou.Whats_New;
import v4.app.sketchon.b2b.menu_lists.Group_Create;
import v4.app.sketchon.b2b.menu_search.Search_Main;

// The main screen's jobs: navigation, finding and connecting the printer, printing, nozzle clean, the firmware
// notice and offline printing, with the backend and printer stand-ins.
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    static final String ADDRESS = "00:11:22:33:44:55";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new printer is made for each test, and its recorded commands, data and flags start empty
     * every time.
     */
    PrinterStandIn printer;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        printer = new PrinterStandIn("BrisarenM P3", ADDRESS);
    }

    @After
    public void tearDown() {
        // off() only reports a dropped link if the app opened a GATT connection, so tests that
        // never connect are unaffected.
        printer.off();
        AppHost.stop();
    }

    // The app starts (StartApp readies the printer link), then MainMenu opens as Login opens it for a signed-in
    // user: with the token Login stores.
    MainMenu arrive(String deepLink) {
        app.getSharedPreferences("user_token_cash00", 0).edit().putString("user_token_cash_XML00", "hub-token").commit();
        StartApp start = AppHost.launch(StartApp.class, new Intent(app, StartApp.class));
        // StartApp must have started its next activity before MainMenu is launched, so the printer
        // link it readies exists first; getNextStartedActivity also removes that intent from the
        // queue.
        AppHost.waitUntil(() -> shadowOf(start).getNextStartedActivity() != null);
        Intent intent = new Intent(app, MainMenu.class);
        // A null deepLink leaves the Deep_Link extra out, the plain arrival most tests use.
        if (deepLink != null) intent.putExtra("Deep_Link", deepLink);
        return AppHost.launch(MainMenu.class, intent);
    }

    void connect(MainMenu menu) {
        MainMenu.deviceChangeButton.performClick();
        ListView devices = menu.findViewById(R.id.main_menu_device_list);
        assertEquals("BrisarenM P3", ((printer.DeviceItem) devices.getAdapter().getItem(0)).getName());
        devices.performItemClick(null, 0, 0);
        AppHost.waitUntil(() -> MainMenu.printerAddress.equals(ADDRESS));
    }

    /**
     * The one-element array lets the lambda keep the intent it polled, since a captured local must
     * be effectively final. Each call also consumes the started intent, so the next call sees only
     * what its own tap started.
     */
    static Intent started(Activity from, int button) {
        from.findViewById(button).performClick();
        Intent[] next = new Intent[1];
        AppHost.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Collects every view with this id depth-first, a parent before its children, into the
     * caller's list.
     */
    static void found(List<View> into, View view, int id) {
        if (view.getId() == id) into.add(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found(into, ((ViewGroup) view).getChildAt(i), id);
    }

    static void pause(long millis) {
        // Advances the main looper's clock, so work posted with a delay up to millis runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void menuReachesEveryScreenAndTakesItBack() throws Exception {
        MainMenu menu = arrive(null);
        assertEquals(Whats_New.class.getName(), started(menu, R.id.main_menu_whats_new).getComponent().getClassName());
        assertEquals(Noun.class.getName(), started(menu, R.id.main_menu_noun).getComponent().getClassName());
        // Like_Pick is checked by its like_count extra, "0" for a fresh user, rather than by its
        // class.
        assertEquals("0", started(menu, R.id.main_menu_like_pick).getStringExtra("like_count"));
        assertEquals("shop_ad_1", started(menu, R.id.main_menu_shop_1).getStringExtra("shop_ad"));
        assertEquals(Shop_Ad_2.class.getName(), started(menu, R.id.main_menu_shop_2).getComponent().getClassName());
        assertEquals(Shop_Ad_3.class.getName(), started(menu, R.id.main_menu_shop_3).getComponent().getClassName());
        assertEquals(BloomWork.class.getName(), started(menu, R.id.main_menu_bloom_work).getComponent().getClassName());
        assertEquals(Three_Print_Tutorial.class.getName(), started(menu, R.id.main_menu_print_tutorial).getComponent().getClassName());
        assertEquals("md", started(menu, R.id.main_menu_md).getStringExtra("type"));
        assertEquals(Account_Main.class.getName(), started(menu, R.id.main_menu_account).getComponent().getClassName());
        assertEquals(Group_Create.class.getName(), started(menu, R.id.main_menu_new_list).getComponent().getClassName());
        // The search, create and lists buttons are static fields on MainMenu; search and create
        // start their screens at once, so the intent is read with no wait.
        MainMenu.searchMenuButton.performClick();
        assertEquals("0", shadowOf(menu).getNextStartedActivity().getStringExtra("category_id"));
        MainMenu.createMenuButton.performClick();
        assertEquals(Create.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("recommended", started(menu, R.id.main_menu_brisaren).getStringExtra("type"));
        MainMenu.listsMenuButton.performClick();
        ViewGroup lists = menu.findViewById(R.id.main_menu_lists_list);
        // The lists panel fills from the backend, so the test waits for its two children. The
        // second opens the list "Roses", passing its listCount of 2.
        AppHost.waitUntil(() -> lists.getChildCount() == 2);
        lists.getChildAt(1).performClick();
        Intent list = shadowOf(menu).getNextStartedActivity();
        assertEquals("Roses", ((model.ListInfo) list.getSerializableExtra("list")).listName);
        assertEquals(2, list.getIntExtra("listCount", 0));

        MainMenu.forYouMenuButton.performClick();
        Activity feed = AppHost.next(menu);
        assertEquals(BrisarenDesignRecyclerActivity.class, feed.getClass());
        // Opening a screen from the menu records it in MainMenu.currentScreen and currentActivity;
        // a back press sets them to "0" and the menu again.
        assertEquals("foryou", MainMenu.currentScreen);
        assertEquals(feed, MainMenu.currentActivity);
        feed.onBackPressed();
        assertEquals("0", MainMenu.currentScreen);
        assertEquals(menu, MainMenu.currentActivity);
        MainMenu.deviceChangeButton.performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.main_menu_device_list).getVisibility());
    }

    @Test
    public void deepLinkFromLoginOpensItsScreen() {
        // The deep link "recommend/artist" opens the design feed with type "artist".
        MainMenu menu = arrive("recommend/artist");
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(BrisarenDesignRecyclerActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("artist", opened.getStringExtra("type"));
    }

    @Test
    public void choosingAFoundPrinterConnectsIt() {
        MainMenu menu = arrive(null);
        connect(menu);
        assertEquals(Constants.DeviceModel.P3, MainMenu.deviceModel);
        assertEquals(BlePrinter.ConnectionState.CONNECTED, BlePrinter.getInstance().getState());
        assertEquals(View.GONE, menu.findViewById(R.id.main_menu_device_list).getVisibility());
    }

    @Test
    public void prinkButtonPrintsTheDesignAndLongPressResendsIt() throws Exception {
        MainMenu menu = arrive(null);
        connect(menu);
        MainMenu.listsMenuButton.performClick();
        ViewGroup lists = menu.findViewById(R.id.main_menu_lists_list);
        AppHost.waitUntil(() -> lists.getChildCount() == 2);
        lists.getChildAt(1).performClick();
        Activity feed = AppHost.next(menu);
        List<View> prink = new ArrayList<>();
        // The feed's print buttons appear only after its two designs load, so the search is redone
        // until exactly two are found.
        AppHost.waitUntil(() -> {
            prink.clear();
            found(prink, feed.getWindow().getDecorView(), R.id.img_box_prink_btn);
            return prink.size() == 2;
        });
        pause(2000);
        prink.get(0).performClick();
        // A TipsDialog shows during the print and is gone once the printer answers "DONE" to
        // "filedone".
        assertTrue(ShadowDialog.getLatestDialog() instanceof printer.TipsDialog);
        AppHost.waitUntil(() -> printer.fileDone);
        AppHost.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("rose_0100_N"), printer.commands);
        // The info block is the command plus "_" plus the file size. Here "rose_0100_N" sent as
        // 1201 bytes gives "rose_0100_N_1201", and the 1201 bytes went out in three data writes.
        assertEquals("rose_0100_N_1201", printer.info);
        assertEquals(3, printer.chunks);
        assertEquals(1201, printer.data.size());
        assertEquals((byte) 1200, printer.data.toByteArray()[1200]);
        assertEquals(app.getString(R.string.print_done), ((TextView) menu.findViewById(R.id.main_menu_progress_text)).getText().toString());

        prink.get(0).performLongClick();
        // A long press asks to resend, and confirming writes the same design command again as the
        // second entry.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> printer.commands.size() == 2);
        assertEquals("rose_0100_N", printer.commands.get(1));
    }

    @Test
    public void printerErrorsAndNoPrinterAreShown() {
        MainMenu menu = arrive(null);
        // With no printer connected, printing only shows the connect toast.
        BlePrinter.getInstance().setDesign(new model.DesignInfo());
        MainMenu.printButton.performClick();
        assertEquals(app.getString(R.string.toast_connect_brisaren), ShadowToast.getTextOfLatestToast());

        connect(menu);
        model.DesignInfo design = new model.DesignInfo();
        design.filename = "lily_0100";
        // A thumbnail the backend cannot serve ends in the network toast before any command
        // reaches the printer.
        design.thumbnail = AppHost.backend.url() + "/files/gone.png";
        BlePrinter.getInstance().setDesign(design);
        MainMenu.printButton.performClick();
        AppHost.waitUntil(() -> app.getString(R.string.toast_network_check).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(printer.commands.isEmpty());

        printer.error = "CT/NoALL";
        design.thumbnail = AppHost.backend.url() + "/files/lily.png";
        BlePrinter.getInstance().setDesign(design);
        MainMenu.printButton.performClick();
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message1) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.printer_error_message, "CT/NoALL"), ((TextView) dialog.findViewById(R.id.custom_dialog_message1)).getText().toString());
        assertEquals(0, printer.chunks);
    }

    @Test
    public void nozzleCleanWritesSpitAndShowsTheResult() throws Exception {
        MainMenu menu = arrive(null);
        menu.findViewById(R.id.main_menu_nozzle_clean).performClick();
        // Without a printer, nozzle clean only toasts and starts nothing.
        assertEquals(app.getString(R.string.toast_connect_brisaren), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
        connect(menu);
        menu.findViewById(R.id.main_menu_nozzle_clean).performClick();
        Activity tutorial = AppHost.next(menu);
        assertEquals(Start_Welcome_Tutorial.class, tutorial.getClass());
        tutorial.findViewById(R.id.start_welcome_1page_btn).performClick();
        tutorial.findViewById(R.id.start_welcome_2page_btn).performClick();
        AppHost.waitUntil(() -> tutorial.findViewById(R.id.spitProgressBar).getVisibility() == View.GONE);
        assertEquals(List.of("SPIT_1500"), printer.commands);
        assertFalse(tutorial.findViewById(R.id.start_welcome_2page_btn).isEnabled());
    }

    @Test
    public void newerFirmwareIsOfferedUntilUpdateLater() {
        printer.firmware = "FW_1";
        MainMenu menu = arrive(null);
        connect(menu);
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.firmware_update_message), ((TextView) notice.findViewById(R.id.custom_dialog_message2)).getText().toString());
        // "Update later" sets MainMenu.versionUpdateLater to "1" and stores "2" under
        // later_firmware_XML00 in the version_update00 preferences.
        notice.findViewById(R.id.checkedButton).performClick();
        assertEquals("1", MainMenu.versionUpdateLater);
        assertEquals("2", app.getSharedPreferences("version_update00", 0).getString("later_firmware_XML00", ""));

        printer.off();
        AppHost.waitUntil(() -> MainMenu.printerAddress.isEmpty());
        // Resetting the dialog shadows means a null latest dialog after reconnecting proves no
        // notice was shown this time.
        ShadowDialog.reset();
        connect(menu);
        pause(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    // A subscriber saves a list for offline use from its feed; with the backend gone, opening the list offers the
    // offline popup, whose button opens the main screen on the saved designs, which print.
    @Test
    public void savedListPrintsOfflineWithoutTheBackend() throws Exception {
        // The s04 plan is bought first; the offline save below is used on that plan.
        MainMenu menu = AppHost.buy(arrive(null), "s04");
        MainMenu.listsMenuButton.performClick();
        ViewGroup lists = menu.findViewById(R.id.main_menu_lists_list);
        AppHost.waitUntil(() -> lists.getChildCount() == 2);
        lists.getChildAt(1).performClick();
        Activity feed = AppHost.next(menu);
        AppHost.waitUntil(() -> feed.findViewById(R.id.listTitle_tv) != null);
        ViewGroup header = (ViewGroup) feed.findViewById(R.id.listTitle_tv).getParent();
        // Every Button in the list header is tapped, whatever their number, before the offline
        // control is used.
        for (int i = 0; i < header.getChildCount(); i++) if (header.getChildAt(i) instanceof Button) header.getChildAt(i).performClick();
        feed.findViewById(R.id.listsBottomOffline_layout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Saved designs go to the app's files directory as OFFLINE_IMAGE_<name>.png. Once lily's
        // 300 bytes are there, rose's 1201 bytes are expected too.
        AppHost.waitUntil(() -> new File(app.getFilesDir(), "OFFLINE_IMAGE_lily.png").length() == 300);
        assertEquals(1201, new File(app.getFilesDir(), "OFFLINE_IMAGE_rose.png").length());

        // With the backend stopped, reopening the list cannot load and falls to the offline path.
        AppHost.stop();
        lists.getChildAt(1).performClick();
        Activity unreachable = AppHost.next(menu);
        // The failed list load shows its own popup too, in either order: wait for the offline one.
        Dialog[] popup = new Dialog[1];
        // Every shown dialog is searched, not only the latest, because the load-failure popup may
        // open after the offline one; the offline one is the one with a checkedButton.
        AppHost.waitUntil(() -> (popup[0] = ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.checkedButton) != null).findFirst().orElse(null)) != null);
        popup[0].findViewById(R.id.checkedButton).performClick();
        Activity offline = AppHost.next(unreachable);
        assertEquals(MainMenu.class, offline.getClass());
        // The offline MainMenu is a new activity, so the printer is chosen again on it.
        connect((MainMenu) offline);
        ViewGroup designs = offline.findViewById(R.id.main_menu_offline_list);
        assertEquals("lily", ((Button) designs.getChildAt(1)).getText().toString());
        designs.getChildAt(1).performClick();
        AppHost.waitUntil(() -> printer.fileDone);
        // Printing the saved lily sends its command and exactly the 300 bytes saved earlier, with
        // the backend still down.
        assertEquals(List.of("lily_0100_N"), printer.commands);
        assertEquals(300, printer.data.size());
    }

    @Test
    public void offlineSavingFollowsThePlan() throws Exception {
        MainMenu menu = arrive(null);
        // Without a purchase offline use is refused; the MainMenu that buy() returns for the s05
        // plan allows it.
        assertFalse(menu.canUseOffline());
        assertTrue(AppHost.buy(menu, "s05").canUseOffline());
    }
}
