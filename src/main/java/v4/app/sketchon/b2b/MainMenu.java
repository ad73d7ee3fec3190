/*
 * Restores the signed-in state from preferences, wires the menu buttons to the screens they open,
 * and keeps shared state in public static fields that other screens read and write. It also runs
 * the printer session. Scanning and connecting report through a BlePrinter listener. print loads a
 * design's bytes on a worker thread and sends the design command, and onPrinterAnswer moves the
 * print forward on each reply from the printer. Offline mode replaces the network loads with the
 * list saved by saveListOffline.
 */
package v4.app.sketchon.b2b;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import api.ApiConfig;
import model.DesignInfo;
import model.ImageSaveListener;
import model.ListInfo;
import model.ListResponse;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import printer.DeviceErrorDialog;
import printer.DeviceItem;
import printer.DeviceListAdapter;
import printer.ImageSaver;
import printer.StringCallback;
import printer.TipsDialog;
import printer.ble.BlePrinter;
import printer.ble.Constants;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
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

// The main screen: the hub that holds the signed-in state the other screens read and starts the screens nothing else starts.
public class MainMenu extends Activity {

    /**
     * Set in onCreate; onDestroy compares against it so that only the latest main screen clears
     * the printer listener.
     */
    public static Activity mainMenuActivity;
    public static Activity currentActivity;
    /**
     * "0" while the main screen is in front; onResume and backToMain set it back.
     */
    public static String currentScreen = "0";
    public static String selectedMenu = "0";
    public static String defaultMenu = "0";
    public static String forYouLikeState = "0";
    public static String listCountText = "0";
    public static String versionUpdateLater = "0";
    public static boolean tutorialActive = false;

    public static View printButton;
    public static View mainMenuButton;
    public static View searchMenuButton;
    public static View listsMenuButton;
    public static View createMenuButton;
    public static View brisarenMenuButton;
    public static View forYouMenuButton;
    public static View deviceChangeButton;

    /**
     * Print fields that a screen fills before clicking printButton. printFileName has the form
     * "<filename>_<flag>" (see printOffline), and rotationFlag is "R" or "N".
     */
    public static String printFileName = "";
    public static String selectedDesignId = "";
    public static String rotationFlag = "N";
    /**
     * A non-empty value makes print build the design from these fields (skonDesign); print empties
     * it again on every path.
     */
    public static String printSkonPath = "";
    public static String uploadStatus = "";
    public static String printerAddress = "";
    /**
     * Set by modelOf when a connection comes up; printOffline reads it for the file name prefix.
     */
    public static Constants.DeviceModel deviceModel = Constants.DeviceModel.C1;
    public static String printerCode = "";

    /**
     * An empty token means signed out (isLoggedIn); every backend call sends it as "Bearer
     * <token>".
     */
    public static String accessToken = "";
    public static String userKey = "";
    public static String userId = "";
    public static String loginId = "";
    public static String userAccount = "";
    public static String B2 = "";
    /**
     * "free" until it is restored from preferences or fetched from the profile; canUseOffline
     * checks it.
     */
    public static String subscriptionPlan = "free";
    public static boolean isMasterAccount = false;
    public static boolean isSafeMode = true;
    public static int pageSize = 10;
    public static String artistName;
    public static String artistDescription;

    public static FirebaseAnalytics analytics;
    public static Bundle eventParams = new Bundle();

    private TextView progressText;
    private ListView deviceList;
    private final ArrayList<DeviceItem> devices = new ArrayList<>();
    private DeviceListAdapter deviceAdapter;
    private BluetoothDevice chosenDevice;
    private TipsDialog tipsDialog;
    /**
     * The design of the latest print; the READY answer and resendImage both reuse it.
     */
    private DesignInfo lastDesign;
    /**
     * Set on the UI thread just before the design command goes out, so the READY handler finds it
     * in place.
     */
    private byte[] printData;
    /**
     * The firmware version last offered, saved by onUpdateLaterSelected when the user picks
     * "later".
     */
    private String offeredFirmware;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        mainMenuActivity = this;
        currentActivity = this;
        analytics = FirebaseAnalytics.getInstance(this);
        // Restores the token, login id, plan and update choice saved earlier, with defaults for a
        // first run.
        accessToken = getSharedPreferences("user_token_cash00", MODE_PRIVATE).getString("user_token_cash_XML00", "");
        loginId = getSharedPreferences("user_id_cash00", MODE_PRIVATE).getString("user_id_cash_XML00", "");
        subscriptionPlan = getSharedPreferences("subscription_cash00", MODE_PRIVATE).getString("subscription_cash_XML00", "free");
        versionUpdateLater = getSharedPreferences("version_update00", MODE_PRIVATE).getString("version_update_later_XML00", "0");
        progressText = findViewById(R.id.main_menu_progress_text);
        deviceList = findViewById(R.id.main_menu_device_list);
        deviceAdapter = new DeviceListAdapter(this, R.layout.row_device, devices);
        deviceList.setAdapter(deviceAdapter);
        // Choosing a scanned device connects to it at once and hides the picker.
        deviceList.setOnItemClickListener((parent, view, position, id) -> connect(devices.get(position).getDevice()));

        printButton = findViewById(R.id.main_menu_print);
        mainMenuButton = findViewById(R.id.main_menu_home);
        forYouMenuButton = findViewById(R.id.main_menu_foryou);
        searchMenuButton = findViewById(R.id.main_menu_search);
        listsMenuButton = findViewById(R.id.main_menu_lists);
        createMenuButton = findViewById(R.id.main_menu_create);
        brisarenMenuButton = findViewById(R.id.main_menu_brisaren);
        deviceChangeButton = findViewById(R.id.main_menu_device);

        mainMenuButton.setOnClickListener(v -> backToMain());
        forYouMenuButton.setOnClickListener(v -> open(feed("foryou", getString(R.string.app_name))));
        searchMenuButton.setOnClickListener(v -> open(new Intent(this, Search_Main.class).putExtra("category_id", "0")));
        listsMenuButton.setOnClickListener(v -> loadLists());
        findViewById(R.id.main_menu_new_list).setOnClickListener(v -> open(new Intent(this, Group_Create.class)));
        createMenuButton.setOnClickListener(v -> open(new Intent(this, Create.class)));
        brisarenMenuButton.setOnClickListener(v -> openRecommended());
        findViewById(R.id.main_menu_account).setOnClickListener(v -> open(new Intent(this, Account_Main.class)));
        findViewById(R.id.main_menu_whats_new).setOnClickListener(v -> open(new Intent(this, Whats_New.class).putExtra("mdId", 0)));
        findViewById(R.id.main_menu_noun).setOnClickListener(v -> open(new Intent(this, Noun.class)));
        findViewById(R.id.main_menu_like_pick).setOnClickListener(v -> openLikePick());
        findViewById(R.id.main_menu_shop_1).setOnClickListener(v -> open(new Intent(this, Shop_Ad_1.class).putExtra("shop_ad", "shop_ad_1")));
        findViewById(R.id.main_menu_shop_2).setOnClickListener(v -> open(new Intent(this, Shop_Ad_2.class).putExtra("shop_ad", "shop_ad_2")));
        findViewById(R.id.main_menu_shop_3).setOnClickListener(v -> open(new Intent(this, Shop_Ad_3.class).putExtra("shop_ad", "shop_ad_3")));
        findViewById(R.id.main_menu_bloom_work).setOnClickListener(v -> open(new Intent(this, BloomWork.class).putExtra("shop_ad", "bloom_work")));
        findViewById(R.id.main_menu_print_tutorial).setOnClickListener(v -> open(new Intent(this, Three_Print_Tutorial.class)));
        findViewById(R.id.main_menu_nozzle_clean).setOnClickListener(v -> {
            // A nozzle clean needs a live connection; its Success or Failed answer reaches
            // Start_Welcome_Tutorial through onPrinterAnswer.
            if (BlePrinter.getInstance().getState() == BlePrinter.ConnectionState.CONNECTED) open(new Intent(this, Start_Welcome_Tutorial.class).putExtra("type", "spit"));
            else Toast.makeText(this, R.string.toast_connect_brisaren, Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.main_menu_md).setOnClickListener(v -> open(feed("md", getString(R.string.app_name)).putExtra("MD_type", "monthly")));
        printButton.setOnClickListener(v -> print());
        deviceChangeButton.setOnClickListener(v -> scan());
        // Set before any scan or connect, so no callback from the printer is missed.
        BlePrinter.getInstance().setListener(new PrinterAnswers());

        // Offline mode shows only the saved list and makes no network calls; otherwise profile and
        // lists load only when a token exists.
        if (getSharedPreferences("offline_mode00", MODE_PRIVATE).getBoolean("offline_mode_XML00", false)) showOfflineList();
        else if (isLoggedIn()) {
            fetchUserInfo();
            loadLists();
        }
        // With no Deep_Link extra the value is null, and openDeepLink does nothing.
        openDeepLink(getIntent().getStringExtra("Deep_Link"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        currentScreen = "0";
    }

    @Override
    protected void onDestroy() {
        // A newer main screen has already set its own listener, so an older instance leaves it
        // alone.
        if (mainMenuActivity == this) BlePrinter.getInstance().setListener(null);
        super.onDestroy();
    }

    private Intent feed(String type, String title) {
        return new Intent(this, BrisarenDesignRecyclerActivity.class).putExtra("type", type).putExtra("title", title);
    }

    private void open(Intent intent) {
        startActivity(intent);
    }

    private void backToMain() {
        currentActivity = this;
        currentScreen = "0";
        // Going back to the main screen refreshes the lists when signed in.
        if (isLoggedIn()) loadLists();
    }

    // The lists tab: the user's lists, each opening its designs; the new-list entry opens Group_Create.
    private void loadLists() {
        api().getLists("Bearer " + accessToken).enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                // A failed or negative reply leaves the lists as they were shown.
                if (response.body() == null || !response.body().result) return;
                LinearLayout lists = findViewById(R.id.main_menu_lists_list);
                // Cleared first, so a reload does not add the buttons twice.
                lists.removeAllViews();
                for (JsonElement item : response.body().getResponseObject().getAsJsonArray("contents")) {
                    ListInfo list = new ListInfo(item.getAsJsonObject());
                    Button button = new Button(MainMenu.this);
                    button.setText(list.listName);
                    // Each button opens the list feed with the list and its design count attached.
                    button.setOnClickListener(v -> open(feed("list", list.listName).putExtra("list", list).putExtra("listCount", list.designTotal)));
                    lists.addView(button);
                }
            }

            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
            }
        });
    }

    // A deep link from Login (a push or a shared link) opens its screen over the main screen.
    private void openDeepLink(String link) {
        // A link not matched by any case is ignored.
        if (link == null) return;
        switch (link) {
            case "recommend/like":
                openLikePick();
                break;
            case "recommend/md":
                open(new Intent(this, Whats_New.class).putExtra("mdId", 0));
                break;
            case "recommend/monthly":
                open(feed("md", getString(R.string.app_name)).putExtra("MD_type", "monthly"));
                break;
            case "designs/upload":
                open(new Intent(this, Create.class));
                break;
            case "recommend/artist":
                open(feed("artist", getString(R.string.app_name)));
                break;
            case "recommend/sponsor":
                open(new Intent(this, Shop_Ad_1.class).putExtra("shop_ad", "shop_ad_1"));
                break;
        }
    }

    // Reads the signed-in user's profile: the user id, name, plan and safe mode the other screens use.
    private void fetchUserInfo() {
        api().getUserInfo("Bearer " + accessToken).enqueue(new Callback<ListResponse>() {
                    @Override
                    public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                        if (response.body() == null || !response.body().result) return;
                        JsonObject info = response.body().getResponseObject();
                        // userId and userKey are given the same value.
                        userId = userKey = text(info, "userId", "");
                        // A profile without loginId keeps the value restored from preferences.
                        loginId = text(info, "loginId", loginId);
                        userAccount = text(info, "username", "");
                        subscriptionPlan = text(info, "productCode", "free");
                        // parseBoolean is false for anything but "true", so a missing isSafeMode
                        // gives true and any other text gives false.
                        isSafeMode = Boolean.parseBoolean(text(info, "isSafeMode", "true"));
                        isMasterAccount = Boolean.parseBoolean(text(info, "isMaster", "false"));
                    }

                    @Override
                    public void onFailure(Call<ListResponse> call, Throwable t) {
                    }
                });
    }

    // A field of a backend reply, or `missing` when the reply leaves it out.
    private static String text(JsonObject reply, String key, String missing) {
        // For example, text({"a":"x"}, "b", "free") returns "free", and a JSON null counts as
        // missing.
        return reply.has(key) && !reply.get(key).isJsonNull() ? reply.get(key).getAsString() : missing;
    }

    // Like pick counts on from the likes the user already has: the liked list's total in the backend's lists
    // (0 when they can't be had; Like_Pick's own load then reports it).
    private void openLikePick() {
        api().getLists("Bearer " + accessToken).enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                // Starts at 0, so a failed or negative reply still opens Like_Pick with "0".
                int likes = 0;
                if (response.body() != null && response.body().result) {
                    for (JsonElement item : response.body().getResponseObject().getAsJsonArray("contents")) {
                        ListInfo list = new ListInfo(item.getAsJsonObject());
                        // If several lists are marked as liked, the last one's total wins.
                        if (list.likeList) likes = list.designTotal;
                    }
                }
                open(new Intent(MainMenu.this, Like_Pick.class).putExtra("like_count", String.valueOf(likes)));
            }

            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
                open(new Intent(MainMenu.this, Like_Pick.class).putExtra("like_count", "0"));
            }
        });
    }

    // The recommended feed's header shows the backend's recommended artist: its name and description come with
    // the feed's first page, and are set before the feed opens.
    private void openRecommended() {
        api().getRecommendedArtistDesigns("Bearer " + accessToken, 0, 1).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any failure in reading the reply (no body, text that is not JSON, no
                    // responseObject) falls to the catch block.
                    JsonObject page = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("responseObject");
                    artistName = text(page, "artistName", null);
                    artistDescription = text(page, "artistDescription", null);
                } catch (Exception e) {
                    // Clearing both fields keeps the feed from showing an earlier artist.
                    artistName = artistDescription = null;
                }
                // The feed opens whether or not the artist could be read.
                open(feed("recommended", getString(R.string.app_name)));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                artistName = artistDescription = null;
                open(feed("recommended", getString(R.string.app_name)));
            }
        });
    }

    private static ApiConfig.ApiClient.ApiService api() {
        // Each call builds a new Retrofit instance and service; nothing is kept between requests.
        return new Retrofit.Builder().baseUrl(ApiConfig.ApiClient.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiConfig.ApiClient.ApiService.class);
    }

    // The device picker: lists the printers the scan finds; choosing one connects to it.
    private void scan() {
        // Earlier results are cleared, so the picker shows only devices found by this scan.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
        deviceList.setVisibility(View.VISIBLE);
        BlePrinter.getInstance().startScan();
    }

    private void connect(BluetoothDevice device) {
        chosenDevice = device;
        deviceList.setVisibility(View.GONE);
        // The scan stops before the connection attempt starts.
        BlePrinter.getInstance().stopScan();
        BlePrinter.getInstance().connect(device);
    }

    // The model is the end of the printer's name ("BrisarenM P3"); C1 when the name gives none.
    private static Constants.DeviceModel modelOf(String name) {
        for (Constants.DeviceModel model : Constants.DeviceModel.values()) {
            // The first model whose name ends the device name wins, in the order C1, P3, P4, so
            // "Printer P3" gives P3.
            if (name.endsWith(model.name())) return model;
        }
        return Constants.DeviceModel.C1;
    }

    private class PrinterAnswers extends BlePrinter.PrinterListener {
        @Override
        public void onConnectFailed() {
            runOnUiThread(() -> Toast.makeText(MainMenu.this, R.string.toast_connect_brisaren, Toast.LENGTH_SHORT).show());
        }

        @Override
        public void onDeviceFound(BluetoothDevice device) {
            runOnUiThread(() -> {
                // Scans report the same device again and again; the address check keeps one row
                // for each.
                for (DeviceItem item : devices) {
                    if (item.getDevice().getAddress().equals(device.getAddress())) return;
                }
                devices.add(new DeviceItem(device));
                deviceAdapter.notifyDataSetChanged();
            });
        }

        @Override
        public void onDataReceived(byte[] data) {
            // Trimmed, so trailing whitespace or a line end in the notification does not break the
            // exact comparisons.
            String answer = new String(data, StandardCharsets.UTF_8).trim();
            runOnUiThread(() -> onPrinterAnswer(answer));
        }

        @Override
        public void onStateChanged(BlePrinter.ConnectionState state) {
            runOnUiThread(() -> {
                // A connection not made through this picker leaves chosenDevice null and records
                // neither the address nor the model.
                if (state == BlePrinter.ConnectionState.CONNECTED && chosenDevice != null) {
                    printerAddress = chosenDevice.getAddress();
                    deviceModel = modelOf(chosenDevice.getName());
                    // The first read after connecting fetches the printer's reply, such as a FW_
                    // version.
                    BlePrinter.getInstance().readData();
                } else if (state == BlePrinter.ConnectionState.IDLE) {
                    // Any drop back to IDLE forgets the address.
                    printerAddress = "";
                }
            });
        }
    }

    // The printer answers each step of a print on its notify characteristic: READY to the design command, START to
    // the info block, NEXT to each data chunk, DONE to "filedone"; Success/Failed to a nozzle clean; FW_<n> to a
    // version read; any other answer is an error code for DeviceErrorDialog.
    private void onPrinterAnswer(String answer) {
        BlePrinter printer = BlePrinter.getInstance();
        if (answer.equals("READY")) {
            // The info block is the file name plus the data length, so "cat_0005_N" with 2048
            // bytes becomes "cat_0005_N_2048".
            printer.startPrint(lastDesign, (printFileName + "_" + printData.length).getBytes(StandardCharsets.UTF_8), printData);
        } else if (answer.equals("START")) {
            printer.startPrintSend();
        } else if (answer.equals("NEXT")) {
            printer.sendPrintData();
        } else if (answer.equals("DONE")) {
            showProgressText(getString(R.string.print_done));
            closeTips();
        } else if (answer.equals("Success") || answer.equals("Failed")) {
            if (Start_Welcome_Tutorial.currentContext instanceof StringCallback) ((StringCallback) Start_Welcome_Tutorial.currentContext).accept(answer);
        } else if (answer.startsWith("FW_")) {
            // "FW_12" gives version 12 for the comparison in checkFirmware.
            checkFirmware(Integer.parseInt(answer.substring(3)));
        } else {
            closeTips();
            new DeviceErrorDialog(this).show(getString(R.string.printer_error_title), getString(R.string.printer_error_message, answer), "", answer);
        }
    }

    // The firmware notice: shown when the backend has a newer printer firmware than the printer's, unless the user
    // chose "later" for that version.
    private void checkFirmware(int version) {
        // No firmware check is made in offline mode.
        if (getSharedPreferences("offline_mode00", MODE_PRIVATE).getBoolean("offline_mode_XML00", false)) return;
        api().getFirmware("Bearer " + accessToken).enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                if (response.body() == null || !response.body().result) return;
                String latest = response.body().getResponseObject().get("version").getAsString();
                // For example, the printer reports 12 and the backend offers "13", which is
                // offered unless "13" was saved as "later"; "12" or lower is never offered.
                if (Integer.parseInt(latest) <= version || latest.equals(getSharedPreferences("version_update00", MODE_PRIVATE).getString("later_firmware_XML00", ""))) return;
                offeredFirmware = latest;
                new DeviceErrorDialog(MainMenu.this).show(getString(R.string.firmware_update_title), "", getString(R.string.firmware_update_message), "version_update");
            }

            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
            }
        });
    }

    // The print hand-off: a screen sets the print fields and the printer's design, then clicks printButton. The
    // design's file (its local file, the skon path, or its image) goes to the printer in chunks.
    private void print() {
        BlePrinter printer = BlePrinter.getInstance();
        // A set skon path replaces the pending design with one built from the print fields.
        if (!printSkonPath.isEmpty()) printer.setDesign(skonDesign());
        DesignInfo design = printer.getPendingDesign();
        // Without a connection and a pending design nothing is sent, and the skon path is cleared
        // so it is not used by the next print.
        if (printer.getState() != BlePrinter.ConnectionState.CONNECTED || design == null) {
            printSkonPath = "";
            Toast.makeText(this, R.string.toast_connect_brisaren, Toast.LENGTH_SHORT).show();
            return;
        }
        lastDesign = design;
        // Priority order: the design's local file, then the skon path, then the thumbnail.
        String source = design.filePath != null ? design.filePath : !printSkonPath.isEmpty() ? printSkonPath : design.thumbnail;
        printSkonPath = "";
        tipsDialog = new TipsDialog(this);
        tipsDialog.show();
        // Downloading or reading the file happens off the UI thread; the result comes back through
        // runOnUiThread.
        new Thread(() -> {
            try {
                byte[] data;
                // A source starting with "http" is downloaded; anything else is read as a local
                // file path.
                if (source.startsWith("http")) {
                    try (okhttp3.Response reply = new OkHttpClient().newCall(new Request.Builder().url(source).build()).execute()) {
                        // A reply that is not successful turns into an exception, so the user sees
                        // the network toast.
                        if (!reply.isSuccessful()) throw new IOException("HTTP " + reply.code());
                        data = reply.body().bytes();
                    }
                } else {
                    data = Files.readAllBytes(new File(source).toPath());
                }
                // printData is set before the design command, so the printer's READY answer finds
                // the bytes.
                runOnUiThread(() -> {
                    printData = data;
                    printer.sendDesignCommand(design);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    closeTips();
                    Toast.makeText(this, R.string.toast_network_check, Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    // Noun hands over only the print fields and the skon path: the design to print is made from them.
    private static DesignInfo skonDesign() {
        DesignInfo design = new DesignInfo();
        // Drops the last "_<flag>" part, so "cat_0005_R" becomes "cat_0005". A name without an
        // underscore makes lastIndexOf return -1, and substring throws.
        design.filename = printFileName.substring(0, printFileName.lastIndexOf('_'));
        // The flag "R" marks the design ready; "N" or anything else leaves it false.
        design.ready = rotationFlag.equals("R");
        design.thumbnail = printSkonPath;
        return design;
    }

    private void closeTips() {
        if (tipsDialog != null) tipsDialog.dismiss();
    }

    public boolean isSizeLabelEnabled() {
        return true;
    }

    public boolean isLoggedIn() {
        return !accessToken.isEmpty();
    }

    public boolean usesPixelSize() {
        return isSizeLabelEnabled();
    }

    // Sends the last printed design again (P3's long press on Prink).
    public void resendImage() {
        // With no earlier print, print uses whatever design is pending.
        if (lastDesign != null) BlePrinter.getInstance().setDesign(lastDesign);
        print();
    }

    public boolean canUseOffline() {
        // Only plans "s04" and "s05" may save lists for offline use.
        return subscriptionPlan.equals("s04") || subscriptionPlan.equals("s05");
    }

    // Saves a list for offline printing: its designs (offline_list.json) and each design's image (ImageSaver).
    public void saveListOffline(ListInfo list) {
        // Asks for the list's first page with a page size of designTotal, so every design comes in
        // one reply.
        api().getListDesigns("Bearer " + accessToken, list.listId, 0, list.designTotal).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JsonArray contents = JsonParser.parseString(response.body().string()).getAsJsonObject()
                            .getAsJsonObject("responseObject").getAsJsonArray("contents");
                    Files.write(new File(getFilesDir(), "offline_list.json").toPath(), contents.toString().getBytes(StandardCharsets.UTF_8));
                    // A one-element array lets the listener refer to the saver it is passed to.
                    ImageSaver[] saver = new ImageSaver[1];
                    saver[0] = new ImageSaver(new ImageSaveListener() {
                        @Override
                        public void onItemSaved() {
                            // Each saved image starts the next download, so the images are fetched
                            // one after another.
                            saver[0].download();
                        }

                        @Override
                        public void onAllSaved() {
                            runOnUiThread(() -> Toast.makeText(MainMenu.this, R.string.toast_save_success, Toast.LENGTH_SHORT).show());
                        }

                        @Override
                        public void onSaveFailed() {
                            runOnUiThread(() -> Toast.makeText(MainMenu.this, R.string.toast_network_check, Toast.LENGTH_SHORT).show());
                        }
                    }, contents.deepCopy(), getFilesDir().getPath() + "/");
                    // An empty list writes the file but starts no download.
                    if (contents.size() > 0) saver[0].download();
                } catch (Exception e) {
                    // A missing body, a parse error or a failed write all end in the network
                    // toast.
                    Toast.makeText(MainMenu.this, R.string.toast_network_check, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Toast.makeText(MainMenu.this, R.string.toast_network_check, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Offline mode: the saved list's designs, each printed from its saved image as a design card's Prink does.
    private void showOfflineList() {
        LinearLayout offlineList = findViewById(R.id.main_menu_offline_list);
        try {
            JsonArray contents = JsonParser.parseString(new String(Files.readAllBytes(new File(getFilesDir(), "offline_list.json").toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement item : contents) {
                DesignInfo design = new DesignInfo(item.getAsJsonObject());
                // The image extension is whatever follows the last dot of the thumbnail, for
                // example "png" from "a/b.png".
                String[] ext = design.thumbnail.split("\\.");
                String title = design.filename.split("_")[0];
                // "cat_0005" with a png thumbnail is looked for at <files>/OFFLINE_IMAGE_cat.png.
                design.filePath = getFilesDir().getPath() + "/OFFLINE_IMAGE_" + title + "." + ext[ext.length - 1];
                Button button = new Button(this);
                button.setText(title);
                button.setOnClickListener(v -> printOffline(design, title));
                offlineList.addView(button);
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.toast_network_check, Toast.LENGTH_SHORT).show();
        }
    }

    private void printOffline(DesignInfo design, String title) {
        // The limit is padded to four digits: title "cat" and limit 5 give "cat_0005", or
        // "1056cat_0005" on P4.
        design.filename = (deviceModel.equals(Constants.DeviceModel.P4) ? "1056" : "") + title + "_" + String.format("%04d", design.limit);
        BlePrinter.getInstance().setDesign(design);
        // The flag and file name are set in the form that print and skonDesign expect.
        rotationFlag = design.ready ? "R" : "N";
        selectedDesignId = String.valueOf(design.designId);
        printFileName = design.filename + "_" + rotationFlag;
        // Goes through the print button's click handler, the same path a design card's print
        // takes.
        printButton.performClick();
    }

    public void showProgressText(String text) {
        progressText.setText(text);
        // The tips dialog shows the same progress text while it is open.
        if (tipsDialog != null && tipsDialog.tipText != null) tipsDialog.tipText.setText(text);
    }

    // "Later" on the firmware notice: this version is not offered again.
    public void onUpdateLaterSelected() {
        SharedPreferences.Editor editor = getSharedPreferences("version_update00", MODE_PRIVATE).edit();
        // Saves the offered firmware next to the update choice; checkFirmware skips that version
        // from then on.
        editor.putString("version_update_later_XML00", versionUpdateLater).putString("later_firmware_XML00", offeredFirmware).apply();
    }
}
