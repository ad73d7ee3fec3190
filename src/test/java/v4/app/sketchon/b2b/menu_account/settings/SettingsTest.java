/*
 * Drives the settings screens of the app under Robolectric against AppHost's backend, reaching
 * them as a user would through arrive, which signs in on Login and then clicks main menu, account
 * and settings. Small helpers act for the user: open clicks a view and takes the screen it
 * started, type focuses a field and sets its text, and expectToast and dialogMessage wait for what
 * the app shows. shown walks the visible view tree so a whole screen can be compared as one
 * string, and assertions then check the backend's state matches what was done. Statics such as
 * MainMenu.userId, MainMenu.isSafeMode, Setting_Main.safeModeSwitch and
 * ApiConfig.useHttpVersionCheck outlive a test, so each test stops the app afterwards.
 */
package v4.app.sketchon.b2b.menu_account.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import api.ApiConfig;
import printer.ble.BlePrinter;

import v4.app.sketchon.b2b.AppHost;
import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.login.LoginTest;
import v4.app.sketchon.b2b.menu_account.Account_Main;
import v4.app.sketchon.b2b.preview.activities.LiveHairColorActivity;

// Settings and the masters' tools, reached as a signed-in user does: start -> main menu -> account -> settings.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The two login ids the backend knows; account() looks each up by loginId to get its password
     * and userId. Only MASTER is shown the master tools group.
     */
    static final String USER = "setter@example.com", MASTER = "master@example.com";

    @After
    public void tearDown() {
        // Stopping here lets the next arrive start a fresh app; the menu test also stops by hand
        // before signing in a second account within the same test.
        AppHost.stop();
    }

    // Starts the app and signs the account in on Login, then goes main menu (once it has the user's profile) -> account -> settings.
    static Setting_Main arrive(String loginId) throws Exception {
        AppHost.start();
        // Bluetooth is turned on for the shadow adapter before any screen opens.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Stores "1" in the welcome preference before sign-in.
        RuntimeEnvironment.getApplication().getSharedPreferences("start_welcome00", 0).edit().putString("start_welcome_XML00", "1").commit();
        // Clearing userId means the wait below passes only once main menu has loaded this
        // account's profile, not on an id left over from an earlier test.
        MainMenu.userId = "";
        Activity main = AppHost.next(LoginTest.signIn(loginId, account(loginId).get("password").getAsString()));
        AppHost.waitUntil(() -> MainMenu.userId.equals(account(loginId).get("userId").getAsString()));
        main.findViewById(R.id.main_menu_account).performClick();
        Activity accountScreen = AppHost.next(main);
        assertEquals(Account_Main.class, accountScreen.getClass());
        accountScreen.findViewById(R.id.account_setting).performClick();
        // The cast fails the test if the settings entry opened anything other than Setting_Main.
        return (Setting_Main) AppHost.next(accountScreen);
    }

    static JsonObject account(String loginId) {
        return AppHost.backend.account("loginId", loginId);
    }

    /**
     * Clicks the view and returns the activity that `from` started, as AppHost.next yields it; the
     * caller's screen stays open, so several entries can be opened from one settings screen.
     */
    static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return AppHost.next(from);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fails with a ClassCastException if the view isn't a TextView.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensEachEntryAndShowsMasterToolsOnlyToMasters() throws Exception {
        Setting_Main settings = arrive(USER);
        // A plain user's settings hide the master group.
        assertEquals(View.GONE, settings.findViewById(R.id.account_master_group).getVisibility());
        // ids and screens pair by index, 13 entries each, so entry i must open screens[i]; the
        // safe-mode switch opens the password check screen, not a settings page.
        int[] ids = {R.id.account_setting_concurrent, R.id.account_setting_counter, R.id.safemode_switch, R.id.account_setting_notice, R.id.account_setting_app,
                R.id.account_setting_manual, R.id.account_setting_terms, R.id.account_setting_pri, R.id.account_setting_license, R.id.account_setting_pwchange,
                R.id.account_setting_lab, R.id.account_setting_object_controller, R.id.account_setting_master_device};
        Class<?>[] screens = {Setting_Concurrent.class, Setting_Counter.class, Setting_User_Check.class, Setting_Notice.class, Setting_App.class,
                Setting_Manual.class, Setting_Term.class, Setting_Pri.class, Setting_Opensource_License.class, Setting_Pwd_Change.class,
                Setting_Lab.class, Setting_Object_Controller.class, Master.class};
        // Every entry is clicked on the same settings activity, and each open takes the screen
        // that click started.
        for (int i = 0; i < ids.length; i++) assertEquals(screens[i], open(settings, ids[i]).getClass());
        // Payment opens no screen, only a dialog with the platform message.
        settings.findViewById(R.id.account_setting_payment).performClick();
        assertEquals(settings.getString(R.string.popup_account_payment_platform), dialogMessage());
        AppHost.stop();
        // A second sign-in, this time as MASTER, makes the same group visible.
        assertEquals(View.VISIBLE, arrive(MASTER).findViewById(R.id.account_master_group).getVisibility());
    }

    @Test
    public void signOutConfirmedSignsOutOnTheBackend() throws Exception {
        Setting_Main settings = arrive(USER);
        // The token is kept before signing out so the backend can be asked afterwards whether that
        // device's session still exists.
        String token = MainMenu.accessToken;
        settings.findViewById(R.id.account_setting_logout).performClick();
        assertEquals(settings.getString(R.string.popup_signout), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // dialogMessage alone could return the confirmation dialog still on record, so this waits
        // until the latest dialog is the success message.
        AppHost.waitUntil(() -> settings.getString(R.string.popup_signout_success).equals(dialogMessage()));
        assertNull(AppHost.backend.device(token));
        // The cached token is emptied to "", not removed.
        assertEquals("", settings.getSharedPreferences("user_token_cash00", 0).getString("user_token_cash_XML00", null));
        // signing in again starts a new session
        assertEquals(MainMenu.class, AppHost.next(LoginTest.signIn(USER, "setterpass1")).getClass());
    }

    @Test
    public void safeModeSwitchAsksForThePasswordAndFlipsTheBackendFlag() throws Exception {
        Setting_Main settings = arrive(USER);
        // USER's account starts in safe mode, so the switch is checked when the password check
        // opens.
        Activity check = open(settings, R.id.safemode_switch);
        assertTrue(Setting_Main.safeModeSwitch.isChecked());
        type(check, R.id.user_check_insert_password, "setterpass1");
        check.findViewById(R.id.user_check_Btn).performClick();
        AppHost.waitUntil(check::isFinishing);
        // A correct password turns safe mode off in three places: the backend flag,
        // MainMenu.isSafeMode and the switch.
        assertFalse(account(USER).get("isSafeMode").getAsBoolean());
        assertFalse(MainMenu.isSafeMode);
        assertFalse(Setting_Main.safeModeSwitch.isChecked());
    }

    @Test
    public void safeModePasswordCheckRefusesEmptyOfflineAndWrongPasswords() throws Exception {
        Activity check = open(arrive(USER), R.id.safemode_switch);
        // The order matters: the empty field is refused first, then a wrong password, and only
        // after the network is cut does the network toast appear with the same wrong password
        // typed.
        expectToast(check, R.id.user_check_Btn, R.string.login_toast_insert_info);
        type(check, R.id.user_check_insert_password, "wrongpass");
        expectToast(check, R.id.user_check_Btn, R.string.toast_pwd_check);
        shadowOf(check.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        expectToast(check, R.id.user_check_Btn, R.string.toast_network_check);
        // None of the three refusals reached the backend flag.
        assertTrue(account(USER).get("isSafeMode").getAsBoolean());
        // leaving with back keeps safe mode as it is
        check.onBackPressed();
        assertTrue(MainMenu.isSafeMode);
    }

    @Test
    public void changePasswordChecksTheCurrentOneAndSavesTheNewOne() throws Exception {
        // USER's current password is "setterpass1", as the sign-out test also uses.
        Activity change = open(arrive(USER), R.id.account_setting_pwchange);
        type(change, R.id.setting_pwd_change_insert_password_before, "setterpass1");
        change.findViewById(R.id.setting_pwd_confirm_Btn).performClick();
        // The new-password fields appear only after the current password has been confirmed.
        AppHost.waitUntil(() -> change.findViewById(R.id.setting_pwd_change_mid_after_group).getVisibility() == View.VISIBLE);
        type(change, R.id.setting_pwd_change_insert_password_after_1, "newpass123");
        type(change, R.id.setting_pwd_change_insert_password_after_2, "newpass123");
        // A matching pair of valid length saves, shows the success toast and closes the screen.
        expectToast(change, R.id.setting_pwd_change_Btn, R.string.toast_save_success);
        assertTrue(change.isFinishing());
        assertEquals("newpass123", account(USER).get("password").getAsString());
    }

    @Test
    public void changePasswordRefusesWrongCurrentEmptyMismatchedAndOutOfRangePasswords() throws Exception {
        Activity change = open(arrive(USER), R.id.account_setting_pwchange);
        expectToast(change, R.id.setting_pwd_confirm_Btn, R.string.login_toast_insert_info);
        type(change, R.id.setting_pwd_change_insert_password_before, "wrongpass");
        expectToast(change, R.id.setting_pwd_confirm_Btn, R.string.toast_pwd_check);
        shadowOf(change.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        expectToast(change, R.id.setting_pwd_confirm_Btn, R.string.toast_network_check);
        // With the network still cut, empty new-password fields give the fill-in toast.
        expectToast(change, R.id.setting_pwd_change_Btn, R.string.login_toast_insert_info);
        // Three refused pairs: a mismatch, a 7-character password and a 22-character one, each
        // giving the password-check toast.
        for (String[] pair : new String[][]{{"newpass123", "newpass124"}, {"short12", "short12"}, {"x123456789012345678901", "x123456789012345678901"}}) {
            type(change, R.id.setting_pwd_change_insert_password_after_1, pair[0]);
            type(change, R.id.setting_pwd_change_insert_password_after_2, pair[1]);
            expectToast(change, R.id.setting_pwd_change_Btn, R.string.toast_pwd_check);
        }
        // After every refusal the backend keeps the old password.
        assertEquals("setterpass1", account(USER).get("password").getAsString());
        change.onBackPressed();
        assertTrue(MainMenu.isSafeMode);
    }

    @Test
    public void signedInDevicesAreListedAndOneCanBeSignedOut() throws Exception {
        Activity devices = open(arrive(USER), R.id.account_setting_concurrent);
        ViewGroup list = devices.findViewById(R.id.concurrent_list);
        AppHost.waitUntil(() -> list.getChildCount() == 3);
        // This phone's row is the device model and today's date, so the expected text is built at
        // run time.
        String phone = Build.MODEL + ", " + LocalDate.now();
        // Only the Tablet row has a visible sign-out button, which shown renders as " sign-out"
        // after the row's last text before it.
        assertEquals("[" + phone + ", Tablet, 2026-12-10 18:30 sign-out, Web]", shown(list));
        // Row 1 is the Tablet, the only row with a button.
        signOut(list.getChildAt(1)).performClick();
        AppHost.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("[" + phone + ", Web]", shown(list));
        // The backend's device list drops the Tablet along with its row.
        assertFalse(AppHost.backend.state.getAsJsonArray("devices").toString().contains("Tablet"));
        // the tablet's session ends with it
        HttpURLConnection tablet = (HttpURLConnection) new URL(AppHost.backend.apiBaseUrl() + "/app/users/my-info").openConnection();
        tablet.setRequestProperty("Authorization", "Bearer setter-tablet-token");
        // The Tablet's token is refused with 401 once its session is signed out.
        assertEquals(401, tablet.getResponseCode());
    }

    @Test
    public void printCounterCountsADateRangeWithDetailPerPrinterAndDesign() throws Exception {
        Activity counter = open(arrive(USER), R.id.account_setting_counter);
        // Counts 1 to 31 December 2026, choosing December for both ends.
        range(counter, "01", "2026", R.id.account_account_menu_counter_mon_12, "31", "2026", R.id.account_account_menu_counter_mon_12);
        AppHost.waitUntil(() -> counter.findViewById(R.id.counter_result_txt).getVisibility() == View.VISIBLE);
        // The 3 prints are split 2 and 1 across the two printers listed in the detail.
        assertEquals("3 times", text(counter, R.id.counter_result_txt));
        Activity detail = open(counter, R.id.counter_result_detail);
        assertEquals("2026.12.01. ~ 2026.12.31.", text(detail, R.id.setting_counter_device_mid_group_date));
        ViewGroup printers = detail.findViewById(R.id.count_device_list_online);
        AppHost.waitUntil(() -> printers.getChildCount() == 2);
        assertEquals("[C01820000000001, 2 times, C01820000000002, 1 time]", shown(printers));
        detail.findViewById(R.id.account_account_menu_counter_designs).performClick();
        ViewGroup designs = detail.findViewById(R.id.count_images_list_online);
        // The design row counts only once its ImageView, the child with id 1, has a drawable from
        // the backend.
        AppHost.waitUntil(() -> designs.getChildCount() == 1 && ((ImageView) designs.getChildAt(0).findViewById(1)).getDrawable() != null);
        assertEquals("[2 times]", shown(designs));
        // One design printed 2 times plus 1 unsaved print makes up the total of 3.
        assertEquals("1 time", text(detail, R.id.unsaved_counter));
        assertTrue(AppHost.backend.requests.contains("GET /resource/images/designs/7.png"));
    }

    @Test
    public void printCounterShowsNoResultForARangeWithoutPrints() throws Exception {
        Activity counter = open(arrive(USER), R.id.account_setting_counter);
        range(counter, "01", "2025", R.id.account_account_menu_counter_mon_1, "31", "2025", R.id.account_account_menu_counter_mon_1);
        // Waiting for the count request first shows the no-result text comes after asking the
        // backend, not from a check on the screen alone.
        AppHost.waitUntil(() -> AppHost.backend.requests.contains("GET /app/prints/count"));
        AppHost.waitUntil(() -> counter.findViewById(R.id.counter_result_txt_no).getVisibility() == View.VISIBLE);
        // With nothing counted there is no detail to open.
        assertEquals(View.GONE, counter.findViewById(R.id.counter_result_detail).getVisibility());
    }

    @Test
    public void noticesListWithDatesAndOpenWithTheirMessages() throws Exception {
        Activity notices = open(arrive(USER), R.id.account_setting_notice);
        ViewGroup list = notices.findViewById(R.id.notice_list);
        AppHost.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("[Winter update, 2026.12.01., Service check, 2026.11.10.]", shown(list));
        // The child with id 1 in a row is what opens the notice.
        list.getChildAt(0).findViewById(1).performClick();
        Activity detail = AppHost.next(notices);
        assertEquals("Winter update", text(detail, R.id.setting_notice_detail_title));
        assertEquals("2026.12.01.", text(detail, R.id.setting_notice_detail_date));
        // The detail lists the notice's heading and its message.
        assertEquals("[New designs, Fifty new designs.]", shown(detail.findViewById(R.id.notice_detail_list)));
    }

    @Test
    public void appVersionShowsTheLatestAndOffersAnUpdateOnlyWhenNewer() throws Exception {
        Setting_Main settings = arrive(USER);
        // Both version-check paths run: the default one first, then the HTTP one.
        for (boolean http : new boolean[]{false, true}) {
            ApiConfig.useHttpVersionCheck = http;
            try {
                for (int build : new int[]{1, 2}) {
                    // Build 1 serves appVersion "1.0" and build 2 serves "1.1"; the update button
                    // shows only for build 2.
                    AppHost.backend.state.getAsJsonObject("version").addProperty("buildVersion", build);
                    AppHost.backend.state.getAsJsonObject("version").addProperty("appVersion", "1." + (build - 1));
                    Activity app = open(settings, R.id.account_setting_app);
                    AppHost.waitUntil(() -> text(app, R.id.app_latest_text).endsWith(" : v1." + (build - 1)));
                    assertEquals(build > 1 ? View.VISIBLE : View.GONE, app.findViewById(R.id.app_update_btn).getVisibility());
                }
            } finally {
                // The flag is static, so it is reset even when an assertion fails, keeping it off
                // for later tests.
                ApiConfig.useHttpVersionCheck = false;
            }
        }
        // The HTTP path posts to APP_VERSION_INFO.php.
        assertTrue(AppHost.backend.requests.contains("POST /APP_VERSION_INFO.php"));
    }

    @Test
    public void manualsShowTopicImagesAndPlayTheirPagesAndLegalPagesLoad() throws Exception {
        Setting_Main settings = arrive(USER);
        Activity manual = open(settings, R.id.account_setting_manual);
        // The four arrays pair by index: model button, topic image, topic button, and the page its
        // video loads.
        int[] models = {R.id.manual_brisaren_m, R.id.manual_brisaren_s, R.id.manual_brisaren_pro, R.id.manual_brisaren_web};
        int[] images = {R.id.preparation_img, R.id.preparation_img, R.id.what_is_in_the_box_img, R.id.subscribe_coupon_img};
        int[] topics = {R.id.preparation, R.id.preparation, R.id.what_is_in_the_box, R.id.subscribe_coupon};
        // The first page is a full outside URL the backend does not serve; the others are paths on
        // the backend.
        String[] pages = {"https://www.vendor.example/manual/video/model-m?no=1&ln=en", "/MANUAL/brisaren-s/android/01.mp4",
                "/MANUAL/brisaren-pro/01.+What+is+in+the+box%3F.mp4", "/MANUAL/web/subscribe%26coupon.mp4"};
        for (int i = 0; i < models.length; i++) {
            Activity topicList = open(manual, models[i]);
            ImageView image = topicList.findViewById(images[i]);
            AppHost.waitUntil(() -> image.getDrawable() != null);
            // For i = 0 the URL is compared as is and not fetched; for the rest it must equal the
            // backend URL plus the path and be served.
            assertEquals(i > 0 ? AppHost.backend.url() + pages[i] : pages[i], loaded(open(topicList, topics[i]), R.id.device_manual, i > 0));
        }
        // The first model's topic image came from the backend.
        assertTrue(AppHost.backend.requests.contains("GET /resource/images/manual/brisaren_m_01.jpg"));
        // Terms, privacy and licences load backend pages into the same WebView id and each must be
        // served.
        assertEquals(AppHost.backend.url() + "/public/pop/terms", loaded(open(settings, R.id.account_setting_terms), R.id.term, true));
        assertEquals(AppHost.backend.url() + "/public/pop/privacy", loaded(open(settings, R.id.account_setting_pri), R.id.term, true));
        assertEquals(AppHost.backend.url() + "/public/pop/opensource", loaded(open(settings, R.id.account_setting_license), R.id.term, true));
    }

    @Test
    public void labOpensTheHairColourPreviewAndTheObjectControllerOpens() throws Exception {
        Setting_Main settings = arrive(MASTER);
        // The lab's hair entry opens the live hair colour preview.
        assertEquals(LiveHairColorActivity.class, open(open(settings, R.id.account_setting_lab), R.id.account_setting_lab_hair).getClass());
        Activity controller = open(settings, R.id.account_setting_object_controller);
        // The state text must be filled in once the controller opens.
        assertTrue(text(controller, R.id.setting_object_controller_state).length() > 0);
    }

    @Test
    public void masterToolsSearchDevicesCartridgesUsersAndOrdersAndBlockADevice() throws Exception {
        Activity master = open(arrive(MASTER), R.id.account_setting_master_device);
        // A 14-character serial is refused with a toast; the 15-character one below is searched.
        type(master, R.id.device_serial, "C0182000000001");
        expectToast(master, R.id.device_search, "Please Insert correct Serial");
        type(master, R.id.device_serial, "C01820000000001");
        master.findViewById(R.id.device_search).performClick();
        // The last user's id appears once the device search returns.
        AppHost.waitUntil(() -> text(master, R.id.device_lastuser_txt2).equals("setter@example.com"));
        // The whole visible result group, read in view order.
        assertEquals("[사용중 - 42 회 사용 (C1), ORD-1001, setter@example.com, 2026-01-05, 2026-12-05, KR - Seoul, PACL101-0001,, PACR101-0002]",
                shown(master.findViewById(R.id.device_result_group)));
        // Clicking the last cartridge loads its detail: use count and start date.
        master.findViewById(R.id.device_lastcartridge_l_txt2).performClick();
        AppHost.waitUntil(() -> text(master, R.id.cartridge_sub_txt2).equals("30 회"));
        assertEquals("2026-11-01", text(master, R.id.cartridge_sub_start_txt2));
        // Clicking the last user loads that user's plan.
        master.findViewById(R.id.device_lastuser_txt2).performClick();
        AppHost.waitUntil(() -> text(master, R.id.user_sub_txt2).equals("free"));
        // Clicking the order number loads the order, with a count and serials per colour.
        master.findViewById(R.id.device_ordernum_txt2).performClick();
        AppHost.waitUntil(() -> text(master, R.id.red_count).equals("Red : 2 대"));
        assertEquals("[setter@example.com, KR, 2026-01-02, 2026-01-04, Blue : 1 대, C01820000000001, Red : 2 대, C01820000000002, C01820000000003]",
                shown(master.findViewById(R.id.ordernum_result_group)));
        ((RadioGroup) master.findViewById(R.id.deivce_radio_group)).check(R.id.block_device);
        expectToast(master, R.id.device_search, "디바이스 블락");
        assertEquals("Y", AppHost.backend.state.getAsJsonArray("masterDevices").get(0).getAsJsonObject().get("blocked").getAsString());
        // The block also records a blocker in the backend.
        assertEquals("302", AppHost.backend.state.getAsJsonArray("masterDevices").get(0).getAsJsonObject().get("blocker").getAsString());
        expectToast(master, R.id.device_search, "디바이스 블락 해제");
        assertEquals("N", AppHost.backend.state.getAsJsonArray("masterDevices").get(0).getAsJsonObject().get("blocked").getAsString());
    }

    @Test
    public void masterDeviceChangeGoesThroughTheMainMenuDeviceButton() throws Exception {
        Activity master = open(arrive(MASTER), R.id.account_setting_master_device);
        ((RadioGroup) master.findViewById(R.id.deivce_radio_group)).check(R.id.change_device);
        // Four characters in the first serial field move focus to the next field.
        type(master, R.id.change_device_s1, "C018");
        assertTrue(master.findViewById(R.id.change_device_s2).isFocused());
        ((RadioGroup) master.findViewById(R.id.radioGroup)).check(R.id.red_d);
        master.findViewById(R.id.change_device_btn).performClick();
        assertEquals("변경하시겠습니까?", dialogMessage());
        // Scanning is not already running, so the scan awaited below comes from confirming the
        // change.
        assertNotEquals(BlePrinter.ConnectionState.SCANNING, BlePrinter.getInstance().getState());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.waitUntil(() -> BlePrinter.getInstance().getState() == BlePrinter.ConnectionState.SCANNING);
        // The chosen red radio button sets the colour as "Red".
        assertEquals("Red", Master.selectedColor);
        // Scanning is stopped so it does not carry on into the next test.
        BlePrinter.getInstance().stopScan();
    }

    // Waits for the page the WebView was given, and checks that the backend serves it.
    static String loaded(Activity screen, int id, boolean served) throws Exception {
        // The URL the WebView was last asked to load, from its shadow.
        String url = shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl();
        // A served page must answer 200 with a non-empty body; an outside page is only returned.
        if (served) {
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, page.getResponseCode());
            assertTrue(page.getInputStream().readAllBytes().length > 0);
        }
        return url;
    }

    /**
     * Day and year are typed, and the month is picked by opening its group and then clicking the
     * month's view, first for the start of the range and then for the end.
     */
    static void range(Activity counter, String fromDay, String fromYear, int fromMonth, String toDay, String toYear, int toMonth) {
        type(counter, R.id.from_day, fromDay);
        type(counter, R.id.from_year, fromYear);
        counter.findViewById(R.id.from_mon_group).performClick();
        counter.findViewById(fromMonth).performClick();
        type(counter, R.id.to_day, toDay);
        type(counter, R.id.to_year, toYear);
        counter.findViewById(R.id.to_mon_group).performClick();
        counter.findViewById(toMonth).performClick();
    }

    static void type(Activity screen, int id, String text) {
        EditText field = screen.findViewById(id);
        // Focus is set on the view and on the shadow activity as well, so code that reads the
        // current focus, such as the serial fields' auto-advance, sees this field.
        field.requestFocus();
        shadowOf(screen).setCurrentFocus(field);
        field.setText(text);
    }

    static void expectToast(Activity screen, int button, int message) {
        // Resolves the string resource, then checks as with a literal message.
        expectToast(screen, button, screen.getString(message));
    }

    static void expectToast(Activity screen, int button, String message) {
        // Resetting first means a same-text toast left by an earlier click can't satisfy the wait.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        AppHost.waitUntil(() -> message.equals(toast()));
    }

    static String dialogMessage() {
        // Waits only for some dialog to exist, so in a test with several dialogs this can return
        // an earlier one's message.
        AppHost.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // String.valueOf turns the CharSequence message into a String, giving "null" if there is
        // none.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static View signOut(View row) {
        // The first Button met in a depth-first walk of the row's visible views; an AssertionError
        // follows if there is none.
        for (View v : views(row, new ArrayList<>())) if (v instanceof Button) return v;
        throw new AssertionError("no sign-out button");
    }

    // The visible texts under a view, in order; a visible sign-out button shows as "<device> sign-out".
    static String shown(View root) {
        List<String> texts = new ArrayList<>();
        for (View v : views(root, new ArrayList<>())) {
            // Button is a TextView, so it must be tested first; it relabels the text before it, so
            // a button that comes before any text throws an IndexOutOfBoundsException.
            if (v instanceof Button) texts.set(texts.size() - 1, texts.get(texts.size() - 1) + " sign-out");
            else if (v instanceof TextView && !((TextView) v).getText().toString().isEmpty()) texts.add(((TextView) v).getText().toString());
        }
        return texts.toString();
    }

    static List<View> views(View view, List<View> into) {
        // A view that isn't VISIBLE is skipped together with its whole subtree, so hidden rows and
        // buttons never count.
        if (view.getVisibility() != View.VISIBLE) return into;
        into.add(view);
        // Parents are added before their children, in child order, so lists read top to bottom.
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), into);
        return into;
    }
}
