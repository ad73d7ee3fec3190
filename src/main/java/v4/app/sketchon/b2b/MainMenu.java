package v4.app.sketchon.b2b;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;

import api.ApiConfig;
import model.ImageSaveListener;
import model.ListInfo;
import model.ListResponse;
import okhttp3.ResponseBody;
import printer.ImageSaver;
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

    public static Activity mainMenuActivity;
    public static Activity currentActivity;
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

    public static String printFileName = "";
    public static String selectedDesignId = "";
    public static String rotationFlag = "N";
    public static String printSkonPath = "";
    public static String uploadStatus = "";
    public static String printerAddress = "";
    public static Constants.DeviceModel deviceModel = Constants.DeviceModel.C1;
    public static String printerCode = "";

    public static String accessToken = "";
    public static String userKey = "";
    public static String userId = "";
    public static String loginId = "";
    public static String userAccount = "";
    public static String B2 = "";
    public static String subscriptionPlan = "free";
    public static boolean isMasterAccount = false;
    public static boolean isSafeMode = true;
    public static int pageSize = 10;
    public static String artistName;
    public static String artistDescription;

    public static FirebaseAnalytics analytics;
    public static Bundle eventParams = new Bundle();

    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        mainMenuActivity = this;
        currentActivity = this;
        analytics = FirebaseAnalytics.getInstance(this);
        accessToken = getSharedPreferences("user_token_cash00", MODE_PRIVATE).getString("user_token_cash_XML00", "");
        loginId = getSharedPreferences("user_id_cash00", MODE_PRIVATE).getString("user_id_cash_XML00", "");
        subscriptionPlan = getSharedPreferences("subscription_cash00", MODE_PRIVATE).getString("subscription_cash_XML00", "free");
        progressText = findViewById(R.id.main_menu_progress_text);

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
        listsMenuButton.setOnClickListener(v -> open(new Intent(this, Group_Create.class)));
        createMenuButton.setOnClickListener(v -> open(new Intent(this, Create.class)));
        brisarenMenuButton.setOnClickListener(v -> open(feed("recommended", getString(R.string.app_name))));
        findViewById(R.id.main_menu_account).setOnClickListener(v -> open(new Intent(this, Account_Main.class)));
        findViewById(R.id.main_menu_whats_new).setOnClickListener(v -> open(new Intent(this, Whats_New.class).putExtra("mdId", 0)));
        findViewById(R.id.main_menu_noun).setOnClickListener(v -> open(new Intent(this, Noun.class)));
        findViewById(R.id.main_menu_like_pick).setOnClickListener(v -> open(new Intent(this, Like_Pick.class).putExtra("like_count", "0")));
        findViewById(R.id.main_menu_shop_1).setOnClickListener(v -> open(new Intent(this, Shop_Ad_1.class).putExtra("shop_ad", "shop_ad_1")));
        findViewById(R.id.main_menu_shop_2).setOnClickListener(v -> open(new Intent(this, Shop_Ad_2.class).putExtra("shop_ad", "shop_ad_2")));
        findViewById(R.id.main_menu_shop_3).setOnClickListener(v -> open(new Intent(this, Shop_Ad_3.class).putExtra("shop_ad", "shop_ad_3")));
        findViewById(R.id.main_menu_bloom_work).setOnClickListener(v -> open(new Intent(this, BloomWork.class).putExtra("shop_ad", "bloom_work")));
        findViewById(R.id.main_menu_print_tutorial).setOnClickListener(v -> open(new Intent(this, Three_Print_Tutorial.class)));
        findViewById(R.id.main_menu_nozzle_clean).setOnClickListener(v -> open(new Intent(this, Start_Welcome_Tutorial.class).putExtra("type", "spit")));
        printButton.setOnClickListener(v -> print());
        deviceChangeButton.setOnClickListener(v -> BlePrinter.getInstance().startScan());

        if (!accessToken.isEmpty()) fetchUserInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
        currentScreen = "0";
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
    }

    // Reads the signed-in user's profile: the user id, name, plan and safe mode the other screens use.
    private void fetchUserInfo() {
        new Retrofit.Builder().baseUrl(ApiConfig.ApiClient.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiConfig.ApiClient.ApiService.class).getUserInfo("Bearer " + accessToken).enqueue(new Callback<ListResponse>() {
                    @Override
                    public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                        if (response.body() == null || !response.body().result) return;
                        JsonObject info = response.body().getResponseObject();
                        if (info.has("userId")) userId = userKey = info.get("userId").getAsString();
                        if (info.has("loginId")) loginId = info.get("loginId").getAsString();
                        if (info.has("username")) userAccount = info.get("username").getAsString();
                        if (info.has("productCode") && !info.get("productCode").isJsonNull()) subscriptionPlan = info.get("productCode").getAsString();
                        if (info.has("isSafeMode")) isSafeMode = info.get("isSafeMode").getAsBoolean();
                        if (info.has("isMaster")) isMasterAccount = info.get("isMaster").getAsBoolean();
                    }

                    @Override
                    public void onFailure(Call<ListResponse> call, Throwable t) {
                    }
                });
    }

    // The print hand-off: a screen sets the print fields and the printer's design, then clicks printButton.
    private void print() {
        BlePrinter printer = BlePrinter.getInstance();
        if (printerAddress.equals("") || printer.getPendingDesign() == null) {
            Toast.makeText(this, R.string.app_name, Toast.LENGTH_SHORT).show();
            return;
        }
        printer.sendDesignCommand(printer.getPendingDesign());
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

    public void resendImage() {
        print();
    }

    public boolean canUseOffline() {
        return !subscriptionPlan.equals("free");
    }

    // Saves a list's designs on the device for printing offline, one image after another through printer.ImageSaver.
    public void saveListOffline(ListInfo list) {
        File directory = new File(getFilesDir(), "offline/" + list.listId);
        directory.mkdirs();
        new Retrofit.Builder().baseUrl(ApiConfig.ApiClient.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiConfig.ApiClient.ApiService.class).getListDesigns("Bearer " + accessToken, list.listId, 0, Math.max(list.designTotal, 1))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            JsonArray designs = new ListResponse(JsonParser.parseString(response.body().string()).getAsJsonObject()).getResponseObject().getAsJsonArray("contents");
                            int total = designs.size();
                            ImageSaver[] saver = new ImageSaver[1];
                            saver[0] = new ImageSaver(new ImageSaveListener() {
                                @Override
                                public void onItemSaved() {
                                    runOnUiThread(() -> showProgressText((total - designs.size()) + "/" + total));
                                    saver[0].download();
                                }

                                @Override
                                public void onAllSaved() {
                                    runOnUiThread(() -> showProgressText(total + "/" + total));
                                }
                            }, designs, directory.getPath() + "/");
                            if (total > 0) saver[0].download();
                        } catch (IOException | RuntimeException e) {
                            Toast.makeText(MainMenu.this, R.string.toast_network_check, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(MainMenu.this, R.string.toast_network_check, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void showProgressText(String text) {
        progressText.setText(text);
    }

    public void onUpdateLaterSelected() {
        SharedPreferences.Editor editor = getSharedPreferences("version_update00", MODE_PRIVATE).edit();
        editor.putString("version_update_later_XML00", versionUpdateLater).apply();
    }
}
