/*
 * Shows the signed-in user's account screen: a profile header, buttons that depend on the
 * subscription, and a paged, scrollable list of the user's own designs, built one view at a time.
 * onCreate wires the views and starts the profile request. Only a successful profile response goes
 * on to fetch the plan code, the user's collections and the first page of designs; later pages are
 * requested when scrolling nears the bottom. Each design view gets handlers for like, zoom,
 * print-size selection, rotation and sending to the printer, and a bottom menu lets the selected
 * design be added to a collection or deleted. The menuState string decides what back presses and
 * taps on the screen block close, and selectedDesignId and selectedListId carry the chosen design
 * and collection into the background tasks. Much state is shared through static MainMenu fields,
 * such as the access token, subscription plan, device model and safe-mode flag.
 */
package v4.app.sketchon.b2b.menu_account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiConfig;

import base.BaseActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import okhttp3.OkHttpClient;

import com.bumptech.glide.request.RequestOptions;

import com.google.gson.JsonElement;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

import model.DesignInfo;
import model.ListInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.ResponseBody;

import printer.ble.BlePrinter;
import printer.ble.Constants.DeviceModel;

import model.ListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

import ui.SizeLabelTouch;
import ui.TextGradientHelper;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_Main;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

import printer.DesignItemView;

public class Account_Main extends BaseActivity {

    /**
     * Static, so the value outlives this screen and is read by openPaymentMenu. loadPlanCode
     * overwrites it with the server's pgCode and resets it to "free" when the request fails.
     */
    public static String planCode = "free";

    /**
     * Elapsed-realtime timestamp of the last accepted send click; onPrinkClick ignores clicks
     * within 2000 ms of it. Starting at 0 lets the first click through, since elapsedRealtime
     * counts from boot.
     */
    private long lastClickTime = 0L;
    Button backButton;

    ImageView userImage;
    TextView userName;
    TextView userAccount;
    TextView userProfile;
    TextView userPosts;

    RelativeLayout editProfileLayout;
    ImageView settingButton;
    TextView subscribePlan;
    RelativeLayout paymentButton;
    RelativeLayout upgradePlanButton;
    TextView upgradePlanText;
    ImageView uploadCountImage;
    TextView uploadCountText;

    ImageView screenBlock;
    RelativeLayout rootLayout;
    RelativeLayout progressLayout;
    ScrollView scrollView;
    LinearLayout designListContainer;

    LinearLayout bottomMenuGroup;
    RelativeLayout addGroup;
    RelativeLayout deleteGroup;
    ImageView deleteIcon;
    TextView deleteText;
    /**
     * Static. Every onWindowFocusChanged call sets it to the display height in pixels, and the
     * same call uses it as the root layout height.
     */
    public static int screenHeight;

    /**
     * Holds the user's collections other than the like collection, refilled by loadMyLists.
     * showGroupSelectDialog lists their names, and onListSelected maps a chosen name back to its
     * listId.
     */
    ArrayList<ListInfo> designs = new ArrayList<ListInfo>();

    /**
     * Design id of the item whose modify button was pressed last, sent as designId by
     * AddDesignTask and DeleteDesignTask. It stays null until a modify button is tapped.
     */
    String selectedDesignId;
    /**
     * listId of the collection picked in the group dialog, placed in the AddDesignTask URL path.
     */
    String selectedListId;
    /**
     * It is 1 once a page request has been issued while the view sits in the bottom zone, and 0
     * otherwise. This stops every scroll event inside that zone from requesting another page.
     */
    int isLoading = 0;
    /**
     * "0" means nothing is open, "1" the image preview is shown, "2" the bottom modify menu is
     * shown; onBackPressed and closeBottomMenu branch on it.
     */
    String menuState = "0";

    // 크기 조절 바의 마지막 터치 위치
    float touchX = 0.0F;

    /**
     * Holds isNext from the last page response; onPageLoaded uses it to keep the progress layout
     * visible while more pages exist.
     */
    private boolean hasMorePages = true;
    /**
     * Page number to request next, taken from the server's nextPageCount. 0 asks for the first
     * page, and a delete resets it to 0.
     */
    private int nextPageCount = 0;
    private int pageSize = 10;
    /**
     * Every DesignInfo added so far across pages, in display order; its size just before each add
     * becomes that item's index.
     */
    private ArrayList<DesignInfo> imageItems = new ArrayList<>();

    /**
     * Shared Retrofit client used by loadPlanCode and requestDesigns; its base URL comes from
     * ApiConfig.
     */
    private Retrofit apiClient = new Retrofit.Builder()
            .baseUrl(ApiConfig.Server.baseUrl())
            .client(new OkHttpClient()).addConverterFactory(GsonConverterFactory.create())
            .build();;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_main);
        // 액티비티 시작 시 전환 애니메이션 설정

        overridePendingTransition(R.anim.slide_in_right,R.anim.mainmenu_slide_left);

        // Registers this screen in MainMenu's static fields. Each exit path sets them back to the
        // main menu activity and screen "0".
        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "account_main";


        // RelativeLayout -> 최상위 레이아웃 객체 참조 추출
        rootLayout = (RelativeLayout) findViewById(R.id.account_main_background);
        setupRootLayout(rootLayout);


        // 좌측 상단의 back 버튼 -> 메인 메뉴로 돌아가기
        backButton = (Button) findViewById(R.id.account_main_back_btn);
        backButton.setOnClickListener((view) -> {goBack(view);});

        scrollView = findViewById(R.id.account_user_group);

        // Every scroll change is routed to onScrollChanged, which decides when to fetch the next
        // page of designs.
        scrollView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY);
        });


        userImage = (ImageView)findViewById(R.id.account_user_img);
        userName = (TextView)findViewById(R.id.account_user_name);


        userAccount = (TextView)findViewById(R.id.account_user_account);
        // The account text comes from MainMenu's static field, not from the profile response, so
        // it shows before any request completes.
        userAccount.setText(MainMenu.userAccount);

        userProfile = (TextView)findViewById(R.id.account_user_profile);
        userPosts = (TextView)findViewById(R.id.account_user_posts);

        editProfileLayout = (RelativeLayout)findViewById(R.id.account_edit_profile);

        editProfileLayout.setOnClickListener((view) -> {openEditProfile(view);});

        settingButton = (ImageView)findViewById(R.id.account_setting);
        settingButton.setOnClickListener((view) -> {openSettings(view);});

        // 이미지 로딩 진행 표시 Layout 객체 참조
        progressLayout = (RelativeLayout)findViewById(R.id.progressbar_layout_imgloading);

        uploadCountImage = (ImageView)findViewById(R.id.account_img_upload_count);
        uploadCountText = (TextView)findViewById(R.id.account_img_upload_count_txt);

        subscribePlan = (TextView)findViewById(R.id.account_subscribe_plan);

        paymentButton = (RelativeLayout)findViewById(R.id.account_payment_btn);
        paymentButton.setOnClickListener((view) -> {openPaymentMenu(view);});

        upgradePlanButton = (RelativeLayout)findViewById(R.id.account_upgradeplan_btn);
        upgradePlanButton.setOnClickListener((view) -> {openSubscribe(view);});

        upgradePlanText = (TextView)findViewById(R.id.account_upgradeplan_txt);
        // Paints the upgrade text with a gradient running between the two given colors.
        TextGradientHelper.applyGradient(upgradePlanText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        // Free users see the remaining-upload counter and the upgrade button, while "s04" and
        // "s05" see the payment button instead. Any other plan value changes no visibility here
        // and only logs, so the layout's defaults stay.
        if(MainMenu.subscriptionPlan.equals("free")){
            uploadCountImage.setVisibility(View.VISIBLE);
            uploadCountText.setVisibility(View.VISIBLE);
            paymentButton.setVisibility(View.GONE);
            upgradePlanButton.setVisibility(View.VISIBLE);
        } else if (MainMenu.subscriptionPlan.equals("s04") || MainMenu.subscriptionPlan.equals("s05")) {
            uploadCountImage.setVisibility(View.GONE);
            uploadCountText.setVisibility(View.GONE);
            paymentButton.setVisibility(View.VISIBLE);
            upgradePlanButton.setVisibility(View.GONE);
        } else {
            Timber.tag("Cash Error")
                    .e( "캐쉬 정보 없음");
        }


        designListContainer = (LinearLayout)findViewById(R.id.lists);

        screenBlock = (ImageView)findViewById(R.id.Lists_screen_block);
        // The block stays hidden until the bottom menu opens; tapping it then closes the menu
        // through closeBottomMenu.
        screenBlock.setVisibility(View.GONE);

        screenBlock.setOnClickListener((view) -> {closeBottomMenu(view);});


        //그룹 추가, 게시물 삭제, 신고하기 메뉴 출력을 위한 하단 메뉴 그룹 설정
        bottomMenuGroup = (LinearLayout)findViewById(R.id.lists_bottom_menu_group);
        bottomMenuGroup.setVisibility(View.GONE);

        addGroup =(RelativeLayout)findViewById(R.id.lists_img_modify_add_group);
        addGroup.setOnClickListener((view) -> {showGroupSelectDialog(view);});

        deleteGroup = (RelativeLayout)findViewById(R.id.lists_img_modify_delete_n_report_group);
        deleteGroup.setOnClickListener((view) -> {showDeleteMenu(view);});

        deleteIcon = (ImageView)findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteIcon.setBackgroundResource(R.mipmap.lists_img_delete_btn);

        deleteText = (TextView)findViewById(R.id.lists_img_modify_delete_n_report_txt);
        deleteText.setText(R.string.lists_image_modify_delete);


        // Starts the profile request. Its success handler triggers the plan, collection and first
        // design-page requests.
        loadMyInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start both the full profile task
        // and this name-and-image task query the same endpoint. Later resumes, such as returning
        // from profile editing, refresh only the name and image.
        loadUserInfo();
    }

    // 최상위 레이아웃 높이를 화면 높이에 맞춤
    @Override
    public void onWindowFocusChanged(boolean hasFocus){

        super.onWindowFocusChanged(hasFocus);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // getSize fills the Point with the display size in pixels; its y becomes the root layout
        // height on every focus change.
        screenHeight = size.y;
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                screenHeight);

        rootLayout.setLayoutParams(param);

    }

    // 디자인 정보 로딩 중 오류 발생 시 처리 함수 (오류를 출력하고 메인 메뉴로 되돌린 뒤 액티비티 종료)
    private void onLoadError() {
        Toast.makeText(this,
                        this.getString(R.string.toast_list_call_error),
                        Toast.LENGTH_LONG)
                .show();

        // Same exit as the back button: MainMenu's current-screen fields go back to the main menu,
        // then the screen closes with the slide-out animation. Every failure branch of
        // requestDesigns ends here.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
    }

    // 중복 로그인 안내 팝업 출력
    private void showConcurrentUserPopup() {
        // Called from Retrofit callbacks; posting through runOnUiThread keeps the dialog work on
        // the main thread.
        runOnUiThread(() -> {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(Account_Main.this,R.style.myDialog);

            // Not cancelable, so the dialog closes only through its OK button.
            alertBuilder.setCancelable(false);
            alertBuilder.setMessage(getString(R.string.popup_concurrentuser));
            alertBuilder.setPositiveButton(getString(R.string.select_ok),
                    (dialog, id) -> dialog.dismiss());

            // 팝업창 생성
            AlertDialog dialog = alertBuilder.create();
            // 팝업창 오픈
            dialog.show();
        });
    }

    // =============================================================================================
    // API 연결 관련 함수
    // =============================================================================================

    /** 유저 정보 조회 API 호출 */
    private void loadMyInfo() {
        // AsyncTask runs doInBackground off the main thread; the three nulls fill the unused Void
        // parameters.
        LoadProfileTask loadProfileTask = new LoadProfileTask();
        loadProfileTask.execute(null, null, null);
    }

    // 유저 정보 조회 API 호출 테스크 정의
    private class LoadProfileTask extends AsyncTask<Void, Void, Void> {

        // API 응답값에서 추출한 데이터 값 반영 수행
        // responseObject : profileImagePath(유저 프로필 이미지 경로), username(유저 이름), description(유저 소개글), uploadedCount(업로드한 게시물 수), allowCount(업로드 잔여 수)
        private void showProfile(String profileImagePath,
                                 String username,
                                 String description,
                                 String uploadedCount,
                                 String allowCount) {
            // 프로필 이미지 출력
            Glide.with(getApplicationContext())
                    .load(profileImagePath)
                    .timeout(60000)
                    .apply(new RequestOptions()
                        .circleCrop())
                    .into(userImage);

            // showProfile is posted to the main thread from doInBackground, so it can update views
            // directly.
            userName.setText(username);

            // 소개글이 없는 경우 텍스트 미노출 처리
            if (description.equals("null") || description.equals("")) {
                // org.json's getString returns the text "null" for a JSON null, so both that text
                // and an empty string count as no description.
                userProfile.setVisibility(View.GONE);
            } else {
                userProfile.setVisibility(View.VISIBLE);
                userProfile.setText(description);
            }

            // For example, uploadedCount "12" shows as "12 " followed by the post label string.
            userPosts.setText(uploadedCount + " " + getString(R.string.account_post));

            // 구독 중인 플랜 코드에 따라 플랜 텍스트 설정
            if(MainMenu.subscriptionPlan.equals("free")){
                // "free" maps to plan_0 and "s04" to plan_1; every other value, "s05" included,
                // falls through to plan_2.
                subscribePlan.setText(getString(R.string.account_subs_plan_0));
            } else if (MainMenu.subscriptionPlan.equals("s04")) {
                subscribePlan.setText(getString(R.string.account_subs_plan_1));
            } else {
                subscribePlan.setText(getString(R.string.account_subs_plan_2));
            }


            // Picks a counter image by name; allowCount "3" looks up mipmap
            // "account_img_upload_count_3". When no such resource exists, getIdentifier returns 0,
            // and setBackgroundResource(0) leaves the view without a background.
            int resInd = getResources().getIdentifier("account_img_upload_count_" + allowCount
                    , "mipmap", getPackageName());
            uploadCountImage.setBackgroundResource(resInd);
            uploadCountText.setText(allowCount + getString(R.string.popup_create_posting_count2));

            // 플랜 코드, 컬렉션 정보, 유저 디자인 정보 API 호출
            loadPlanCode();
            loadMyLists();
            // These three requests start only after a successful profile load. On the first run
            // nextPageCount is still 0, so the first page is requested.
            loadDesigns(nextPageCount);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Same endpoint as LoadUsernameTask, but this task reads every profile field.
            String host = StartApp.apiBaseUrl + "/app/users/my-info";

            try {
                URL url = new URL(host);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type","application/json");
                // Uses the bearer token from MainMenu; the request is a GET with no body.
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                InputStreamReader tmp2 = new InputStreamReader(conn.getInputStream());

                BufferedReader reader = new BufferedReader(tmp2);
                StringBuilder builder = new StringBuilder();
                String str;

                // readLine drops line endings, so one newline is appended per line; JSON parsing
                // is unaffected.
                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }



                Log.e("TEST", "Account_Edit_Profile -> my_profile_info : " + builder.toString());

                reader.close();
                conn.disconnect();

                // responseObject is read as a string and parsed again. getString returns the JSON
                // text of a nested object, so this works when the field is an object. A missing
                // key or a non-JSON body throws into the catch.
                JSONObject object = new JSONObject(builder.toString());
                JSONObject jsonObj = new JSONObject(object.getString("responseObject"));
                String profileImagePath = jsonObj.getString("profileImagePath");
                String username = jsonObj.getString("username");
                String description = jsonObj.getString("description");
                String uploadedCount = jsonObj.getString("uploadedCount");
                String allowCount = jsonObj.getString("allowCount");

                // Sets the global safe-mode flag from the profile. requestDesigns later overwrites
                // it from each page response before that page's items are built.
                MainMenu.isSafeMode = jsonObj.getBoolean("isSafeMode");


                // View updates must run on the main thread, so the parsed values are posted there;
                // showProfile then chains the remaining requests.
                runOnUiThread(() -> {showProfile(profileImagePath,
                                                username,
                                                description,
                                                uploadedCount,
                                                allowCount);
                });


            } catch (Exception e) {
                // Any failure, including a missing key or an HTTP error status (getInputStream
                // throws for those), is logged and shown. The screen then stays without profile
                // data or designs.
                Log.e("TEST", "Account_Edit_Profile -> my_profile_info : " + e);
                runOnUiThread(() ->
                    Toast.makeText(
                        Account_Main.this,
                        Account_Main.this.getString(R.string.toast_network_check),
                        Toast.LENGTH_LONG
                ).show());
            }
            // The task has no result value; all output goes through runOnUiThread.
            return null;
        }
    }

    // 유저 이름 정보 조회 API 호출 테스크 정의
    private class LoadUsernameTask extends AsyncTask<Void, Void, Void> {


        // API 응답값 중 유저 프로필 이미지 경로와 유저 이름만 반영
        private void showUsername(String profileImagePath, String username) {
            // 프로필 이미지 출력
            Glide.with(getApplicationContext())
                    .load(profileImagePath)
                    .timeout(60000)
                    .apply(new RequestOptions()
                        .circleCrop())
                    .into(userImage);

            // Updates only the image and name, leaving the description, counters and design list
            // untouched.
            userName.setText(username);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String host = StartApp.apiBaseUrl + "/app/users/my-info";

            try {
                URL url = new URL(host);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type","application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                InputStreamReader tmp2 = new InputStreamReader(conn.getInputStream());

                BufferedReader reader = new BufferedReader(tmp2);
                StringBuilder builder = new StringBuilder();
                String str;

                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }



                Log.e("TEST", "Account_Edit_Profile -> my_profile_info : " + builder.toString());

                reader.close();
                conn.disconnect();

                JSONObject object = new JSONObject(builder.toString());
                JSONObject jsonObj = new JSONObject(object.getString("responseObject"));
                String profileImagePath = jsonObj.getString("profileImagePath");
                String username = jsonObj.getString("username");

                // Also refreshes the global safe-mode flag on every resume. Items already shown
                // keep the safe-box visibility they were built with.
                MainMenu.isSafeMode = jsonObj.getBoolean("isSafeMode");


                // Posted to the main thread, since views cannot be changed from doInBackground.
                runOnUiThread(() -> showUsername(profileImagePath, username));

            } catch (Exception e) {
                // Failures are only logged; unlike LoadProfileTask, no toast is shown.
                Log.e("TEST", "Account_Edit_Profile -> my_profile_info : " + e);
            }
            return null;
        }
    }


    // 유저 컬렉션 목록 조회용 API 호출 함수
    // contents 배열 중 좋아요 컬렉션이 아닌 항목만 목록에 추가
    private void loadMyLists() {
        // Builds its own Retrofit client rather than using the apiClient field, with the same base
        // URL and converter.
        Retrofit apiClient = new Retrofit.Builder()
                .baseUrl(ApiConfig.Server.baseUrl())
                .client(new OkHttpClient()).addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiConfig.Server.ApiService apiService =  apiClient.create(ApiConfig.Server.ApiService.class);

        // enqueue runs the call asynchronously; Retrofit on Android delivers onResponse and
        // onFailure on the main thread.
        apiService.getLists("Bearer " + MainMenu.accessToken).enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                // A non-2xx status, a null body and result false each show the same list error
                // toast and leave designs unchanged.
                if(!response.isSuccessful() ) {
                    runOnUiThread(() ->
                            Toast.makeText(
                                            Account_Main.this,
                                            Account_Main.this.getString(R.string.toast_list_call_error),
                                            Toast.LENGTH_LONG)
                                    .show()
                    );
                    return;
                }

                ListResponse body = response.body();
                if(body == null) {
                    runOnUiThread(() ->
                            Toast.makeText(
                                            Account_Main.this,
                                            Account_Main.this.getString(R.string.toast_list_call_error),
                                            Toast.LENGTH_LONG)
                                    .show()
                    );
                    return;
                }

                if(!body.result) {
                    runOnUiThread(() ->
                            Toast.makeText(
                                            Account_Main.this,
                                            Account_Main.this
                                                    .getString(R.string.toast_list_call_error),
                                            Toast.LENGTH_LONG)
                                    .show()
                    );
                    return;
                }

                JsonObject output = body.getResponseObject();
                // Without a contents field, the previous list is kept.
                if(!output.has("contents")) return;

                JsonArray contents = output.get("contents").getAsJsonArray();
                // Clearing first means repeated loads replace the list instead of appending
                // duplicates.
                designs.clear();
                for(JsonElement item : contents) {
                    JsonObject entry = item.getAsJsonObject();
                    ListInfo info = new ListInfo(entry);
                    // Collections flagged as the like collection are left out, so the group dialog
                    // can never offer them.
                    if(!info.likeList) designs.add(info);
                }
            }

            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
                // A transport failure here is treated as fatal, unlike the HTTP-error branches
                // above.
                Timber.tag("MyList").e("MyList Load Failed");
                Timber.tag("TEST").e(t);
                runOnUiThread(() -> {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Account_Main.this, R.style.myDialog);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(getString(R.string.popup_concurrentuser));

                    alertDialog.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                        // 팝업창 닫기
                        dialog.dismiss();

                        // 앱 종료
                        androidx.core.app.ActivityCompat.finishAffinity(Account_Main.this);

                        // After finishAffinity closes this task's activities, System.exit(0) ends
                        // the process, so the user has to start the app again.
                        System.exit(0);
                    }).create();
                    alertDialog.show();
                });
            }
        });
    }

    // 현재 이용 중인 플랜 코드 파악용 api 호출 함수
    // responseObject 객체의 pgCode(플랜 코드) 요소를 사용함
    private void loadPlanCode() {
        // Reuses the shared apiClient field.
        ApiConfig.Server.ApiService apiService = apiClient.create(ApiConfig.Server.ApiService.class);

        apiService.getPlanCode("Bearer " + MainMenu.accessToken).enqueue(new Callback<ListResponse>() {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {
                // 응답값이 정상적이지 않거나 결과값 획득 실패 시에는 중복 로그인 alert 호출
                if(!response.isSuccessful()) {
                    // A non-2xx status, a null body and result false all show the concurrent-login
                    // popup, which only dismisses. planCode keeps its previous value.
                    showConcurrentUserPopup();

                    return;
                }

                ListResponse body = response.body();
                if(body == null) {
                    showConcurrentUserPopup();
                    return;
                }

                if(!body.result)  {
                    showConcurrentUserPopup();
                    return;
                }

                JsonObject node = body.getResponseObject();
                // The plan code is whatever string the server sends in pgCode; openPaymentMenu
                // checks it only for "G".
                planCode = node.get("pgCode").getAsString();
            }

            @Override
            public void onFailure(Call<ListResponse> call, Throwable t) {
                Timber.tag("API").e(t);
                // A network failure falls back to "free", so openPaymentMenu shows its dialog
                // instead of opening the store.
                planCode = "free";
            }
        });
    }

    // 유저 디자인 정보 조회용 api 호출 함수
    private void loadDesigns(int pageCount) {
        // Passes the pageSize field, 10, so each request asks for up to 10 designs.
        requestDesigns(pageCount, pageSize);
    }

    // 유저 디자인 정보 조회용 api 호출 함수 (페이지 단위)
    private void requestDesigns(int pageCount, int pageSize) {

        ApiConfig.Server.ApiService apiService = apiClient.create(ApiConfig.Server.ApiService.class);


        // Sends the token, page number and page size. The raw ResponseBody is parsed by hand with
        // org.json below.
        apiService.getDesigns("Bearer " + MainMenu.accessToken, pageCount, pageSize).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A missing body, such as on a non-2xx status where Retrofit leaves body null,
                    // ends in onLoadError, which closes the screen.
                    if(response.body() == null) {
                        Timber.tag("API")
                                .i("Account_Main -> " + call.request().url() + " : response.body() is null");
                        runOnUiThread(() -> onEmptyBody());
                        return;
                    }

                    // string() reads and consumes the body, so the text is kept in load and the
                    // body is not read again.
                    String load = response.body().string();
                    Timber.tag("API")
                            .i("Account_Main -> " + call.request().url() + " : " + load);

                    String[] pathSplit = load.split("/");

                    JSONObject object = new JSONObject(load);

                    // A missing result, a missing responseObject, a parse exception and a network
                    // failure all end in onLoadError. Only a result other than "true" stops paging
                    // without closing the screen.
                    if(!object.has("result")) {
                        runOnUiThread(() -> onMissingResult());
                        return;
                    }

                    String result = object.getString("result");

                    // getString turns a JSON boolean true into the text "true", so this matches
                    // both boolean and string values.
                    if(result.equals("true")) {
                        if(!object.has("responseObject")) {
                            runOnUiThread(() -> onMissingResponse());
                            return;
                        }

                        JSONObject resp = object.getJSONObject("responseObject");
                        Timber.tag("API")
                                .i("Account_Main -> requestDesigns -> 응답 정상");

                        // Paging state is updated before the hasContents check, so an empty page
                        // still records isNext and the next page number.
                        nextPageCount = resp.getInt("nextPageCount");
                        hasMorePages = resp.getBoolean("isNext");

                        // 디자인 정보(contents 배열) 없는 경우 진행 종료
                        if(!resp.getBoolean("hasContents")) {
                            Timber.tag("API")
                                    .i("Account_Main -> requestDesigns -> 컨텐츠 없음");
                            runOnUiThread(() -> onNoContents());
                            return;
                        }

                        // The safe-mode flag from this page decides, as each item is built,
                        // whether its safe box covers the image.
                        MainMenu.isSafeMode = resp.getBoolean("isSafeMode");

                        JSONArray contents = resp.getJSONArray("contents");

                        if (contents.length() > 0) {
                            for(int i = 0; i < contents.length(); i++) {
                                DesignInfo designInfo = new DesignInfo(contents.getJSONObject(i));

                                // The index is taken before the add, so it is the item's
                                // zero-based position. With 10 items loaded, the first item of the
                                // next page gets index 10.
                                int itemIndex = imageItems.size();
                                imageItems.add(designInfo);

                                // Each item view is posted separately. Posts run in order on the
                                // main thread, so items appear in server order.
                                runOnUiThread(() -> addDesignItem(designInfo, itemIndex));
                            }
                        } else {
                            // A page with hasContents true but an empty array ends paging.
                            hasMorePages = false;
                        }

                        // Posted after all the item posts, so the progress layout changes only
                        // once this page's items are added.
                        runOnUiThread(() -> onPageLoaded());
                    } else {
                        runOnUiThread(() -> onLoadFailed());
                    }


                } catch (Exception e) {
                    Timber.tag("API")
                            .e("Account_Main -> requestDesigns : %s", e.getMessage());
                    Timber.tag("API")
                            .e(e);

                    // Any exception above, such as a missing nextPageCount or isNext key, closes
                    // the screen through onLoadError.
                    runOnUiThread(() -> onParseError());

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.tag("API")
                        .e("Account_Main -> " + call.request().url() + " : " + t.getMessage());
                Timber.tag("API")
                        .e(t);
                // A network-level failure also closes the screen.
                runOnUiThread(() -> onRequestFailed());
            }

            // Only hides the progress layout; hasMorePages keeps the isNext value stored just
            // before.
            private void onNoContents() {
                progressLayout.setVisibility(View.GONE);
            }

            private void addDesignItem(DesignInfo designInfo, int itemIndex) {
                addDesignView(designInfo, itemIndex);
            }

            private void onPageLoaded() {
                // Shown while isNext was true and hidden once the last page has arrived.
                progressLayout.setVisibility(hasMorePages ? View.VISIBLE : View.GONE);
            }

            private void onLoadFailed() {
                runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
                // Stops the progress display. Scrolling can still call loadDesigns, with
                // nextPageCount from the last successful response.
                hasMorePages = false;
            }

            private void onMissingResult() {
                // Each failure helper delegates to onLoadError, so all of them show a toast and
                // close the screen.
                onLoadError();
            }

            private void onMissingResponse() {
                onLoadError();
            }

            private void onEmptyBody() {
                onLoadError();
            }

            private void onParseError() {
                onLoadError();
            }

            private void onRequestFailed() {
                onLoadError();
            }
        });
    }


    // 생성된 디자인 view 추가 함수
    public void addDesignView(DesignInfo designInfo, int itemIndex) {

        // 디자인 아이템 뷰 생성 및 목록에 추가
        DesignItemView itemView = new DesignItemView(getApplicationContext());

        // The item view must be in the activity's tree before the findViewById calls below, which
        // search the whole window.
        designListContainer.addView(itemView);

        // findViewById returns the first view with the id. Renaming each found view to designId
        // right after means earlier items no longer match, so the next call finds the views of the
        // item just added. Every lookup below follows this find-then-rename order.
        RelativeLayout imageBox = (RelativeLayout)findViewById(R.id.img_box);
        imageBox.setId(designInfo.designId);
        RelativeLayout safeImgBox = (RelativeLayout)findViewById(R.id.img_box_safebox);
        safeImgBox.setId(designInfo.designId);

        // 세이프 박스 높이를 이미지 영역과 동일하게 변경 작업
        ViewTreeObserver vto = imageBox.getViewTreeObserver();
        // Runs on every layout pass of the window, not once. Each pass sets the safe box to the
        // image box's current height, so the box keeps covering the image.
        vto.addOnGlobalLayoutListener(() -> {
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    imageBox.getHeight());
            safeImgBox.setLayoutParams(params);
        });

        // The empty listener makes the box clickable, so taps on it are consumed and do nothing.
        safeImgBox.setOnClickListener((view) -> {});

        RelativeLayout imgBoxSafeBoxUnlockBtnGroup = (RelativeLayout)findViewById(R.id.img_box_safebox_unlock_btn_group);
        imgBoxSafeBoxUnlockBtnGroup.setId(designInfo.designId);
        // The unlock button inside the safe box opens the user check screen.
        imgBoxSafeBoxUnlockBtnGroup.setOnClickListener((view) -> {openUserCheck(view);});

        ImageView profileImage = (ImageView)findViewById(R.id.profile_img);
        profileImage.setId(designInfo.designId);
        // Glide first shows a 2% size thumbnail, keeps every variant on disk and skips the memory
        // cache; circleCrop clips the picture to a circle.
        Glide.with(getApplicationContext())
                .load(designInfo.uploaderProfilePath)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .apply(new RequestOptions().circleCrop())
                .into(profileImage);

        TextView profileName = (TextView)findViewById(R.id.profile_username);
        profileName.setId(designInfo.designId);
        profileName.setText(designInfo.uploader);

        Button modifyButton = (Button)findViewById(R.id.lists_img_modify_btn);
        modifyButton.setId(designInfo.designId);
        // Opens the bottom menu for this design.
        modifyButton.setOnClickListener((view) -> {onModifyClick(designInfo, view);});

        ImageView imageSample = (ImageView)findViewById(R.id.img_box_img);
        imageSample.setId(designInfo.designId);
        Glide.with(getApplicationContext())
                .load(designInfo.thumbnail)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .into(imageSample);

        // Tapping the image and tapping the zoom icon both open the preview.
        imageSample.setOnClickListener((view) -> {onImageClick(designInfo, view);});

        // PKCL 제품일 경우 디자인 이미지 흑백 처리
        if(MainMenu.printerCode.equals("PKCL")) {
            // Saturation 0 shows the thumbnail in greyscale when printerCode is "PKCL".
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageSample.setColorFilter(new ColorMatrixColorFilter(matrix));
        }

        NumberFormat numberFormat = NumberFormat.getInstance();

        TextView likeCount = (TextView)findViewById(R.id.img_box_total_like);
        likeCount.setId(designInfo.designId);
        // NumberFormat uses the default locale, so 1234 shows as "1,234 Likes" in an English
        // locale; counts 0 and 1 use the singular "Like ".
        likeCount.setText(String.format("%s %s", numberFormat.format(designInfo.likeCount), (designInfo.likeCount == 0 || designInfo.likeCount == 1 ? "Like " : "Likes")));

        ImageView likeBtn = (ImageView)findViewById(R.id.img_box_heart_btn);
        likeBtn.setId(designInfo.designId);
        // 서버에서 떨어지는 like 값에 따라 좋아요 버튼 On/Off 여부 적용
        likeBtn.setBackgroundResource(designInfo.liked ? R.mipmap.like_btn_on : R.mipmap.like_btn_off);
        // The lambda captures this item's DesignInfo and views, so each like button updates only
        // its own count.
        likeBtn.setOnClickListener((view) -> {onLikeClick(designInfo, likeBtn, likeCount, numberFormat, view);});

        ImageView zoom = (ImageView)findViewById(R.id.designImageZoom_iv);
        zoom.setId(designInfo.designId);
        zoom.setOnClickListener((view) -> {onZoomClick(designInfo, view);});

        TextView imgSize = (TextView) findViewById(R.id.img_box_img_size);
        imgSize.setId(designInfo.designId);

        // showImageSize checks isSizeLabelEnabled again, so a call without this check still hides
        // the text.
        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
            // Shows the estimated print size for the design's current limit.
            showImageSize(designInfo, imgSize);
        } else {
            imgSize.setVisibility(View.GONE);
        }

        TextView category = (TextView) findViewById(R.id.img_box_category);
        category.setId(designInfo.designId);
        category.setText(designInfo.categoryName);
        // Designer items get the artists category background.
        category.setBackgroundResource(designInfo.designer ? R.drawable.edge_round_bg_category_artists : R.drawable.edge_round_bg_category);

        TextView designDesc = (TextView) findViewById(R.id.img_box_description);
        designDesc.setId(designInfo.designId);

        String[] tags = designInfo.tags;
        // A Spannable copy of the description receives one clickable span per tag found in the
        // text.
        Spannable span = Spannable.Factory.getInstance().newSpannable(designInfo.description);
        String spanText = span.toString();
        // 동일 태그 간 위치 오류 완화를 위해 선행 태그 위치 스택 내역 리스트 선언
        int[] pre = new int[tags.length];
        // If a tag is not found, start is -1 and that tag is skipped. Any other exception lands in
        // the catch below, which skips the remaining tags and setText, so no description text or
        // links are set for this item.
        try {
            // Take description "#cat and #cat" with tags ["#cat", "#cat"]. The first tag is found
            // at 0 and stored in pre. The second also finds 0, matches pre[0], and the search
            // restarts after the first match, finding 9 with end 13.
            for(int i = 0; i < tags.length; i++) {
                int start = spanText.indexOf(tags[i]);
                int end = start + tags[i].length();
                for(int j = 0; j < i; j++) {
                    if(start == pre[j]) {
                        start = spanText.indexOf(tags[i], end);
                        end = start + tags[i].length();
                        break;
                    }
                }

                // Stored even when -1, so later tags are compared against it too.
                pre[i] = start;
                if (start < 0) continue;

                // Drops the first character, so "#cat" becomes the search keyword "cat".
                String tag = tags[i].substring(1);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(Account_Main.this, Search_Main.class);
                        // Search_Main opens with category_id "3" and the tag as keyword, and this
                        // screen finishes.
                        intent.putExtra("category_id", "3");
                        intent.putExtra("keyword", tag);
                        startActivity(intent);

                        finish();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links show in a fixed blue, without underline.
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#449AFF"));
                    }
                };

                // Exclusive-exclusive means text inserted at either edge does not extend the span.
                span.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            designDesc.setText(span);
            // LinkMovementMethod routes taps to the ClickableSpans; without it the tags would be
            // colored but not respond.
            designDesc.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            Timber.tag("Search_Main_Detail").e(e);
        }

        // List 이미지 하단 버튼 그룹 layout 참조
        RelativeLayout bottomBtnGroup = (RelativeLayout) findViewById(R.id.img_box_bottom_btn_group);
        bottomBtnGroup.setId(designInfo.designId);

        // 이미지 크기 설정 관련 요소 정의
        LinearLayout sizeSetting = (LinearLayout) findViewById(R.id.sizeSetting_layout);
        sizeSetting.setId(designInfo.designId);
        ImageView movingBar = (ImageView) findViewById(R.id.movingBar_iv);
        movingBar.setId(designInfo.designId);
        TextView iSSmall = (TextView) findViewById(R.id.imageSizeSmall);
        iSSmall.setId(designInfo.designId);
        TextView iSMedium = (TextView) findViewById(R.id.imageSizeMedium);
        iSMedium.setId(designInfo.designId);
        TextView iSLarge = (TextView) findViewById(R.id.imageSizeLarge);
        iSLarge.setId(designInfo.designId);
        FrameLayout buttonGroup = (FrameLayout) findViewById(R.id.sizeButtonGroup_layout);
        buttonGroup.setId(designInfo.designId);

        Button imageSetting = (Button) findViewById(R.id.imageSetting_button);
        imageSetting.setId(designInfo.designId);
        // The size controls are passed in directly, so the static handlers act on this item's
        // views only.
        imageSetting.setOnClickListener((view) -> {openSizeSetting(bottomBtnGroup, sizeSetting, iSLarge, designInfo, movingBar, iSSmall, iSMedium, view);});

        // One touch handler on the bar covers both drag and release for this item.
        movingBar.setOnTouchListener((view, event) -> onSliderTouch(movingBar, buttonGroup, iSSmall, designInfo, iSMedium, iSLarge, imgSize, view, event));

        ImageView close = (ImageView) findViewById(R.id.closeButton);
        close.setId(designInfo.designId);
        close.setOnClickListener((view) -> {closeSizeSetting(bottomBtnGroup, sizeSetting, view);});

        Button rotate = (Button)findViewById(R.id.rotate_button);
        rotate.setId(designInfo.designId);
        // Toggles a 180-degree rotation of the image and the ready flag that printing reads later.
        rotate.setOnClickListener((view) -> {rotateImage(designInfo, imageSample, view);});

        FrameLayout iprinkButton = (FrameLayout)findViewById(R.id.img_box_prink_btn);
        iprinkButton.setId(designInfo.designId);
        iprinkButton.setOnClickListener((view) -> {onPrinkClick(designInfo, view);});
        // A long press offers a resend; the dialog appears on P3 devices only.
        iprinkButton.setOnLongClickListener((view) -> {return onPrinkLongClick(view);});

        // Blind designs get no action buttons.
        if(designInfo.blind) bottomBtnGroup.setVisibility(View.GONE);

        // 디자인 쪽 인터페이스 조작이 불가능한 레이아웃 설정
        safeImgBox.setVisibility((MainMenu.isSafeMode && designInfo.adult ? View.VISIBLE : View.GONE));

        // 커서 기본 포커스 위치를 이미지상이 아닌 백그라운드로 이동
        rootLayout.requestFocus();

    }

    // 이미지 클릭 시점에 실행하는 함수
    private void onImageClick(DesignInfo designInfo, View view) {
        // Marks the preview as open, so back closes it first.
        menuState = "1";
        showImagePreview(designInfo.thumbnail);
    }

    // 좋아요 클릭 시점에 실행하는 함수
    private void onLikeClick(DesignInfo designInfo, ImageView likeBtn, TextView likeCount, NumberFormat numberFormat, View view) {
        // The like state and count change locally before the request. likeDesign only logs the
        // server result, so the UI keeps the toggle either way.
        if(designInfo.liked) {
            designInfo.liked = false;
            designInfo.likeCount--;
            likeBtn.setBackgroundResource(R.mipmap.like_btn_off);
        } else {
            designInfo.liked = true;
            designInfo.likeCount++;
            likeBtn.setBackgroundResource(R.mipmap.like_btn_on);
        }
        String likeString = String.format("%s %s"
                , numberFormat.format(designInfo.likeCount)
                , (designInfo.likeCount == 0 || designInfo.likeCount == 1 ? "Like" : "Likes"));
        likeCount.setText(likeString);
        String designId = String.valueOf(designInfo.designId);
        // Sends the like toggle for this design id.
        likeDesign(designInfo);
    }

    // 확대 버튼 클릭 시점 실행 함수
    private void onZoomClick(DesignInfo designInfo, View view) {
        // Same as tapping the image.
        menuState = "1";
        showImagePreview(designInfo.thumbnail);
    }

    // 선택된 크기 비율에 따른 예상 출력 크기(mm) 표시
    private void showImageSize(DesignInfo designInfo, TextView textView) {
        // Width over height, so 300 by 600 gives 0.5. A height of 0 gives Infinity, or NaN if the
        // width is also 0.
        double proportion = designInfo.width / (double) designInfo.height;
        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
            // The printable height is 18 mm for the C1 model and 22 mm for every other model.
            double printerHeight = MainMenu.deviceModel.equals(DeviceModel.C1) ? 18.0 : 22.0;
            // limit is a percentage. Limit 70 on a C1 gives 12.6 mm, which shows with width 0.5 *
            // 12.6 as "Approx. H13 * W6 mm".
            double imageHeight = designInfo.limit / 100.0 * printerHeight;
            textView.setText(String.format("Approx. H%s * W%s mm", Math.round(imageHeight), Math.round(proportion * imageHeight)));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Drags the size bar with the finger. On release it snaps to the label under the bar, sets
     * limit to 50, 70 or 100 and refreshes the size text.
     */
    private boolean onSliderTouch(ImageView iv, FrameLayout fl, TextView tv1, DesignInfo designInfo, TextView tv2, TextView tv3, TextView tv4, View v, MotionEvent event) {
        // dX is local and starts at 0 on every event. Only the ACTION_DOWN pass, which falls
        // through into the move case, uses the bar-to-finger offset.
        float dX = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Timber.tag("Touch").i("Down");
                dX = iv.getX() - event.getRawX();
                // 누른 시점에도 이동 처리 수행
            case MotionEvent.ACTION_MOVE:
                Timber.tag("Touch").i("MOVE");
                // For a move, touchX is the finger's raw x minus the group's x minus half the bar
                // width. Raw 300, group at 40 and a bar 60 wide give 230.
                touchX = dX + event.getRawX() - fl.getX() - (iv.getWidth() / 2);
                // The bar moves only while it stays inside the group; with the numbers above it
                // moves if 40 <= 230 and 290 fits within the group width.
                if (fl.getX() <= touchX && touchX + iv.getWidth() <= fl.getWidth()) {
                    iv.setX(touchX);
                }
                break;
            case MotionEvent.ACTION_UP:
                Timber.tag("Touch").i("UP");
                // Release snaps to the first label whose horizontal range contains touchX, sets
                // the matching limit and darkens that label. Outside all three, limit is unchanged
                // and the bar stays where it was dragged.
                if (touchX >= tv1.getX() && touchX <= tv1.getX() + tv1.getWidth()) {
                    designInfo.limit = 50;
                    iv.setX(tv1.getX());
                    tv1.setTextColor(Color.parseColor("#000000"));
                    tv2.setTextColor(Color.parseColor("#8e8e93"));
                    tv3.setTextColor(Color.parseColor("#8e8e93"));
                } else if (touchX >= tv2.getX() && touchX <= tv2.getX() + tv2.getWidth()) {
                    designInfo.limit = 70;
                    iv.setX(tv2.getX());
                    tv2.setTextColor(Color.parseColor("#000000"));
                    tv1.setTextColor(Color.parseColor("#8e8e93"));
                    tv3.setTextColor(Color.parseColor("#8e8e93"));
                } else if (touchX >= tv3.getX() && touchX <= tv3.getX() + tv3.getWidth()) {
                    designInfo.limit = 100;
                    iv.setX(tv3.getX());
                    tv3.setTextColor(Color.parseColor("#000000"));
                    tv1.setTextColor(Color.parseColor("#8e8e93"));
                    tv2.setTextColor(Color.parseColor("#8e8e93"));
                };
                // The size text is refreshed only when the size label option is on.
                if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled())
                    showImageSize(designInfo, tv4);
                break;
        }
        // Returning true consumes the touch, so the bar keeps receiving MOVE and UP events.
        return true;
    }

    // 크기 설정 레이아웃을 열고 크기별 텍스트에 터치 처리 연결
    public static void openSizeSetting(RelativeLayout bottomBtnGroup, LinearLayout sizeSetting, TextView iSLarge, DesignInfo designInfo, ImageView movingBar, TextView iSSmall, TextView iSMedium, View view) {
        // Swaps the bottom buttons for the size controls.
        bottomBtnGroup.setVisibility(View.GONE);
        sizeSetting.setVisibility(View.VISIBLE);
        // Posted so it runs after the now-visible controls are laid out, when getWidth and getX
        // are no longer 0.
        iSLarge.post(() -> fitBarToLarge(designInfo, movingBar, iSLarge));
        // Each label sets its own limit, and the argument order makes the touched label the
        // selected one with the other two grey. These listeners are set again on every open,
        // replacing the earlier ones.
        iSSmall.setOnTouchListener((v, event) -> selectSize(designInfo, 50, movingBar, iSSmall, iSMedium, iSLarge, event));
        iSMedium.setOnTouchListener((v, event) -> selectSize(designInfo, 70, movingBar, iSMedium, iSLarge, iSSmall, event));
        iSLarge.setOnTouchListener((v, event) -> selectSize(designInfo, 100, movingBar, iSLarge, iSSmall, iSMedium, event));
    }

    // 큰 크기가 선택된 상태면 이동 바를 큰 크기 텍스트의 위치와 너비에 맞춤
    private static void fitBarToLarge(DesignInfo designInfo, ImageView movingBar, TextView iSLarge) {
        // Only at limit 100 is the bar widened to the large label and placed over it; for 50 and
        // 70 the bar keeps its width and position.
        if (designInfo.limit == 100) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) movingBar.getLayoutParams();
            layoutParams.width = iSLarge.getWidth();
            iSLarge.setTextColor(Color.parseColor("#000000"));
            movingBar.setLayoutParams(layoutParams);
            movingBar.setX(iSLarge.getX());
            movingBar.invalidate();
        }
    }

    // 크기 텍스트 터치 시 해당 크기 선택 및 이동 바로 터치 이벤트 전달
    private static boolean selectSize(DesignInfo designInfo, int limit, ImageView movingBar, TextView selected, TextView other1, TextView other2, MotionEvent event) {
        // Applies the chosen limit, moves the bar to the label and colors the labels the same way
        // a slider release does.
        designInfo.limit = limit;
        movingBar.setX(selected.getX());
        selected.setTextColor(Color.parseColor("#000000"));
        other1.setTextColor(Color.parseColor("#8e8e93"));
        other2.setTextColor(Color.parseColor("#8e8e93"));
        // Passes the label, bar and event on to SizeLabelTouch.handOn; returning true consumes the
        // touch.
        SizeLabelTouch.handOn(selected, movingBar, event);
        return true;
    }

    // 크기 설정 레이아웃 닫기
    private static void closeSizeSetting(RelativeLayout bottomBtnGroup, LinearLayout sizeSetting, View view) {
        // Restores the bottom buttons; the chosen limit is kept.
        bottomBtnGroup.setVisibility(View.VISIBLE);
        sizeSetting.setVisibility(View.GONE);
    }

    /**
     * With ready false the image shows upright, and with ready true it is rotated 180 degrees.
     * onPrinkClick later turns ready into rotation flag "R" or "N".
     */
    private static void rotateImage(DesignInfo designInfo, ImageView iv, View v) {
        float rotation;
        if (designInfo.ready) {
            designInfo.ready = false;
            rotation = 0;
        } else {
            designInfo.ready = true;
            rotation = 180;
        };
        iv.setRotation(rotation);
    }

    // 수정 버튼 클릭 시 하단 메뉴 오픈시키는 함수
    private void onModifyClick(DesignInfo designInfo, View view) {

        // Remembers the design for the bottom menu's add and delete actions.
        selectedDesignId = String.valueOf(designInfo.designId);
        menuState = "2";


        // 메뉴 보이기 설정
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext()
                , R.anim.sub_menu_bottom_to_center);

        // Plays the slide-up animation and shows the menu, with the screen block behind it.
        bottomMenuGroup.startAnimation(animation);
        bottomMenuGroup.setVisibility(View.VISIBLE);

        screenBlock.setVisibility(View.VISIBLE);


        // Resets the second menu entry to delete.
        deleteIcon.setBackgroundResource(R.mipmap.lists_img_delete_btn);
        deleteText.setText(R.string.lists_image_modify_delete);
    }

    @Override
    public void onBackPressed() {
        // Back closes the preview first, then the bottom menu, and leaves the screen only when
        // nothing is open.
        if (menuState.equals("1")) {

            // 이미지 미리보기 닫기
            menuState = "0";
            hideImagePreview();
        } else if (menuState.equals("2")) {
            menuState = "0";
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroup.startAnimation(animation);
            bottomMenuGroup.setVisibility(View.GONE);
            screenBlock.setVisibility(View.GONE);
        } else {
            // Hands MainMenu's current fields back to the main menu before finishing.
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";

            finish();

            overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
        }
    }

    // 뒤로가기 버튼 클릭 함수
    private void goBack(View view) {

        // Same exit as a back press with nothing open.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        finish();

        overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
    }

    // 화면 스크롤 이벤트 처리 함수 (하단 도달 시 다음 페이지 로딩)
    private void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int OldScrollY) {
        // Fires when scrollY passes the content bottom minus the view height minus 50 px. A
        // content bottom of 3000 with a height of 1000 triggers once scrollY exceeds 1950.
        if(this.scrollView.getScrollY() > (this.scrollView.getChildAt(0).getBottom()
              - this.scrollView.getHeight()) - 50
                ) {
            // One request per visit to the bottom zone; isLoading resets only after scrolling back
            // out of it.
            if(this.isLoading == 0) {
                this.isLoading = 1;
                this.loadDesigns(nextPageCount);

            }
        } else {
            this.isLoading = 0;
        }
    }

    // 그룹 선택 팝업 호출
    private void showGroupSelectDialog(View view) {

        // Closes the bottom menu before the group dialog appears.
        menuState = "0";


        Animation animation = AnimationUtils.loadAnimation(getApplicationContext()
                , R.anim.sub_menu_center_to_bottom);

        bottomMenuGroup.startAnimation(animation);
        bottomMenuGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,R.style.myDialog);
        alertDialogBuilder.setTitle("Select Group");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);

         // Dialog rows follow the designs list, which is empty until loadMyLists has succeeded.
         for(int i=0;i<designs.size();i++){
             arrayAdapter.add(designs.get(i).listName);
        }

        // The row position i is mapped back to a name in onListSelected.
        alertDialogBuilder.setAdapter(arrayAdapter, (dialogInterface, i) -> {
            onListSelected(arrayAdapter, dialogInterface, i);
        });
        alertDialogBuilder.show();
    }


    // 삭제 팝업 호출 함수
    private void showDeleteMenu(View view) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.myDialog);
        // Needs an explicit OK or cancel to close.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(this.getString(R.string.account_post_delete));

        alertDialog.setPositiveButton(this.getString(R.string.select_ok), (dialog, which) -> {
            confirmDelete(dialog, which);
        });

        alertDialog.setNegativeButton(this.getString(R.string.select_cancel), (dialog, which) -> {
            cancelDialog(dialog, which);
        }).create();
        alertDialog.show();
    }

    // 유저 이름/프로필 이미지 조회 테스크 실행
    private void loadUserInfo() {
        // Fetches only the name and image, and runs on every resume.
        LoadUsernameTask loadUsernameTask = new LoadUsernameTask();
        loadUsernameTask.execute(null, null, null);
    }

    // 그룹 선택 팝업에서 그룹명 클릭 시 발생하는 이벤트 핸들 함수
    private void onListSelected(ArrayAdapter<String> adapter, DialogInterface dialogInterface, int i) {
        try {
            String selectedItem = adapter.getItem(i);
            for (int j = 0; j < designs.size(); j++) {
                // Matches by name and keeps the last match, so if two collections share a name the
                // later one's id is used. If nothing matches, selectedListId keeps its earlier
                // value.
                if (selectedItem.equals(designs.get(j).listName)) {
                    selectedListId = designs.get(j).listId;
                }
            }



            addDesignToList();
        } catch (Exception e) {
            // Any exception here, such as a null item, shows a refresh hint instead of adding.
            Toast.makeText(this,"Please Refresh List.",Toast.LENGTH_SHORT).show();
        }
    }

    // 선택한 그룹에 디자인 추가 테스크 실행
    private void addDesignToList() {
        AddDesignTask addDesignTask = new AddDesignTask();
        addDesignTask.execute(null, null, null);
    }

    // 선택한 컬렉션 그룹에 이미지 추가 API 호출 테스크 정의
    private class AddDesignTask extends AsyncTask<Void, Void, Void> {

        // API 응답값(result, message)에 따라 결과 토스트 출력
        private void onAddResult(String result, String message) {
            // Success needs result "true" and message "U200" or "L200"; every other combination
            // shows the network check toast.
            if(result.equals("true")) {
                if(message.equals("U200") || message.equals("L200")) {
                    runOnUiThread(() ->
                        Toast.makeText(
                                Account_Main.this,
                                Account_Main.this.getString(R.string.toast_save_success),
                                Toast.LENGTH_LONG
                        ).show());
                } else {
                    runOnUiThread(() ->
                        Toast.makeText(
                                Account_Main.this,
                                Account_Main.this.getString(R.string.toast_network_check),
                                Toast.LENGTH_LONG
                        ).show());
                }
            } else {
                runOnUiThread(() ->
                        Toast.makeText(
                                Account_Main.this,
                                Account_Main.this.getString(R.string.toast_network_check),
                                Toast.LENGTH_LONG
                        ).show());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The collection id goes into the URL path; the design id goes into the JSON body.
            String host = StartApp.apiBaseUrl + "/app/lists/" + selectedListId + "/add/design";

            HttpURLConnection conn = null;
            try {
                URL url = new URL(host);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type","application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);


                JSONObject object = new JSONObject();
                // The body looks like {"designId":"42"}, with the id sent as a string.
                object.put("designId", selectedDesignId);

                // The body is written through getOutputStream. getInputStream below then reads the
                // response, or throws on an error status.
                OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStream);
                writer.write(object.toString());
                writer.flush();


                CookieManager.getInstance().flush();

                InputStreamReader tmp2 = new InputStreamReader(conn.getInputStream());

                BufferedReader reader = new BufferedReader(tmp2);
                StringBuilder builder = new StringBuilder();
                String str;

                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                writer.close();
                reader.close();

                JSONObject obj = new JSONObject(builder.toString());
                // Both fields are required; a missing one throws into the catch and shows the
                // network toast.
                String resultCode = obj.getString("result");
                String message = obj.getString("message");

                runOnUiThread(() -> onAddResult(resultCode, message));

            } catch (Exception e) {
                Log.e("TEST", "Account_Main -> add_img_to_list : " + e);
                runOnUiThread(() ->
                    Toast.makeText(
                        Account_Main.this,
                        Account_Main.this.getString(R.string.toast_network_check),
                        Toast.LENGTH_LONG
                ).show());
            } finally {
                // Disconnects on every path, failures included.
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    // 선택한 디자인 삭제 API 호출 테스크
    private class DeleteDesignTask extends AsyncTask<Void, Void, Void> {

        private void clearImages() {
            // Removes every design view, so the reload starts from an empty list.
            designListContainer.removeAllViews();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            String host = StartApp.apiBaseUrl + "/app/designs/delete";

            HttpURLConnection conn = null;
            try {
                URL url = new URL(host);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // A DELETE request that carries a JSON body with the design id.
                conn.setRequestMethod("DELETE");
                conn.setRequestProperty("Content-Type","application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);


                JSONObject object = new JSONObject();
                object.put("designId", selectedDesignId);

                OutputStreamWriter outputStream = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(outputStream);
                writer.write(object.toString());
                writer.flush();


                CookieManager.getInstance().flush();

                InputStreamReader tmp2 = new InputStreamReader(conn.getInputStream());

                BufferedReader reader = new BufferedReader(tmp2);
                StringBuilder builder = new StringBuilder();
                String str;

                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                writer.close();
                reader.close();

                // Any readable response clears the list and paging state and reloads page 0,
                // without checking its result field. The deleted design disappears only if the
                // server removed it.
                runOnUiThread(() -> {
                    clearImages();

                    imageItems.clear();
                    nextPageCount = 0;
                    hasMorePages = true;
                    loadDesigns(nextPageCount);
                });
            } catch (Exception e) {
                // Failures are only logged; no message is shown and the list stays as it was.
                Log.e("TEST", "Account_Main -> del_img : " + e);
            } finally {
                if (conn != null) conn.disconnect();
            }
            return null;
        }
    }

    // 이미지 삭제 테스크 실행 함수
    private void deleteDesign() {
        DeleteDesignTask deleteDesignTask = new DeleteDesignTask();
        deleteDesignTask.execute(null, null, null);
    }

    // 화면 차단 영역 클릭 시 하단 메뉴 닫기 처리를 위한 함수
    private void closeBottomMenu(View view) {

        // State "1" only resets the state and hides the block; unlike onBackPressed, it does not
        // call hideImagePreview. State "2" also slides the menu away.
        if(menuState.equals("1")) {
            menuState = "0";
        } else if(menuState.equals("2")) {
            menuState = "0";
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext()
                    , R.anim.sub_menu_center_to_bottom);

            bottomMenuGroup.startAnimation(animation);
            bottomMenuGroup.setVisibility(View.GONE);
        } else {
            // With nothing open, the tap is ignored and the block stays as it is.
            return;
        }

        screenBlock.setVisibility(View.GONE);

    }

    // 디자인 삭제 확인 클릭 처리 함수
    private void confirmDelete(DialogInterface dialog, int which) {
        menuState = "0";
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenuGroup.startAnimation(animation);
        bottomMenuGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);
        // Starts the delete for selectedDesignId after the menu has closed.
        deleteDesign();
        dialog.dismiss();
    }

    /**
     * Cancel only dismisses the dialog; the bottom menu stays open.
     */
    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    // 프로필 수정 화면 이동 함수
    private void openEditProfile(View view) {

        startActivity(new Intent(Account_Main.this, Account_Edit_Profile.class));
    }

    // 설정 화면 이동 함수
    private void openSettings(View view) {

        startActivity(new Intent(Account_Main.this, Setting_Main.class));
    }

    // 결제 관련 클릭 처리 함수
    private void openPaymentMenu(View view) {

        // Logs the tap to analytics before branching.
        MainMenu.analytics.logEvent("Account_Payment_Menu", MainMenu.eventParams);

        // "G" opens the store's account page, with the intent limited to the store app's package;
        // any other plan code shows a dialog instead.
        if(planCode.equals("G")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/account?utm_source=google&utm_medium=account&utm_campaign=my-account"));
            intent.setPackage("com.android.vending");
            startActivity(intent);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.myDialog);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(this.getString(R.string.popup_account_payment_platform));

            alertDialog.setPositiveButton(this.getString(R.string.select_ok),
                    (dialog, id) -> dialog.dismiss());

            // 팝업창 생성
            alertDialog.show();
        }

    }

    // 구독 plan 업그레이드 화면 이동 함수
    private void openSubscribe(View view) {

        startActivity(new Intent(Account_Main.this, Account_Subscribe.class));
    }

    // 사용자 확인 화면 이동 함수
    private void openUserCheck(View view) {

        startActivity(new Intent(this, Setting_User_Check.class));
    }

    // 보내기 버튼 클릭 처리 함수
    private void onPrinkClick(DesignInfo designInfo, View view) {
        // Ignores taps within 2 seconds of the last accepted one; rejected taps do not move
        // lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
            return;
        }

        // 출력 파일명 생성
        String filename = (MainMenu.deviceModel.equals(DeviceModel.P4) && !designInfo.filename.split("_")[0].startsWith("1056") ? "1056" : "") + designInfo.filename.split("_")[0];
        // Filename "2001_x" on a P4 becomes "10562001" and, with limit 70, "10562001_0070".
        // Because the result is stored back, a second send splits to "10562001", which already
        // starts with "1056", so neither the prefix nor the limit suffix piles up.
        filename = filename + "_" + String.format("%04d", designInfo.limit);
        designInfo.filename = filename;
        // Hands the updated design to the BLE printer singleton before the print is triggered.
        BlePrinter.getInstance().setDesign(designInfo);
        MainMenu.rotationFlag = designInfo.ready ? "R" : "N";
        MainMenu.selectedDesignId = String.valueOf(designInfo.designId);
        // Looks like "10562001_0070_R" for a rotated image.
        MainMenu.printFileName = filename+"_"+MainMenu.rotationFlag;

        // MainMenu's print button handler does the actual send, reading the static fields set
        // above.
        MainMenu.printButton.performClick();

        // 버튼 클릭 이벤트 발생 로그 저장 함수 호출
        MainMenu.analytics.logEvent("Lists_Prink_" + String.valueOf(designInfo.designId), MainMenu.eventParams);

        // Set only at the end, so the 2-second window starts once the send has been triggered.
        lastClickTime = SystemClock.elapsedRealtime();
    }

    // 보내기 버튼 길게 터치 시 재전송 확인 팝업 (P3 기기에서만 표시)
    private boolean onPrinkLongClick(View view) {
        // Skips the dialog while the activity is finishing.
        if (!this.isFinishing()){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(R.string.image_re_send_message);
            alertDialog.setPositiveButton(R.string.image_re_send_positive, (dialog, id) -> {onPrinkLongClickConfirm(dialog, id);});
            alertDialog.setNegativeButton(R.string.image_re_send_negative, (dialog, id) -> {onPrinkLongClickCancel(dialog, id);});

            // The dialog is built for every model but shown only on P3.
            if(MainMenu.deviceModel.equals(DeviceModel.P3)){
                alertDialog.show();
            }
        }

        // Returning true consumes the long press, so the normal send click does not also fire.
        return true;
    }

    // 보내기 버튼 길게 클릭 누를 시 나타나는 다이얼로그 예 부분 클릭 시 호출 이벤트 핸들
    private static void onPrinkLongClickConfirm(DialogInterface dialog, int id) {
        // Calls MainMenu's resendImage.
        Timber.tag("Account_Main")
                .i( "Long Clicked");
        ((MainMenu) MainMenu.mainMenuActivity).resendImage();
    }

    // 보내기 버튼 길게 클릭 누를 시 나타나는 다이얼로그 아니요 부분 클릭 시 호출 이벤트 핸들
    private static void onPrinkLongClickCancel(DialogInterface dialog, int id) {
        // Only logs; nothing is shown to the user.
        Timber.tag("Account_Main")
                .i("Long Clicked Cancel, 사용자 UI 표시 없음");
    }

    /**
     * Sends the like toggle for one design and reports nothing back to the UI.
     */
    public void likeDesign(DesignInfo designInfo) {
        ApiConfig.Server.ApiService apiService = new Retrofit.Builder()
                .baseUrl(ApiConfig.Server.baseUrl())
                .client(new OkHttpClient()).addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiConfig.Server.ApiService.class);


        Map<String, String> params = new HashMap<>();
        // The design id goes into the map as a string.
        params.put("designId", String.valueOf(designInfo.designId));

        apiService.postLike("Bearer " + MainMenu.accessToken, params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // Both outcomes are only logged.
                if (response.isSuccessful()) {
                    Timber.tag("Acme Design RecyclerView")
                            .i("Like 저장 성공");
                } else {
                    Timber.tag("Acme Design RecyclerView")
                            .e( "Like 저장 실패");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Timber.tag("Acme Design RecyclerView")
                        .e( "Retrofit Connecting Error");
                Timber.e(t);

            }
        });
    }


}
