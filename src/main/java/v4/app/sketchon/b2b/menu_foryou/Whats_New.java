/*
 * Shows a paged feed of designs, headed by a block of section content, and lets the user like,
 * print, resize, rotate, file, delete or report each design. loadDesignSections fills the custom
 * scroll view with sorted image, title and text items. requestWhatsNew fetches design pages and
 * posts one addDesignItem call per design to build a DesignItemView in listLayout. onScrollChanged
 * requests the next page near the bottom, guarded by the shared fields pageLoading, loadingMore,
 * hasNext and nextPageCount. menuMode together with selectedDesignId and selectedIsMine carries
 * the chosen design from the bottom menu into the AsyncTask requests, which post their view
 * updates back through runOnUiThread.
 */
package v4.app.sketchon.b2b.menu_foryou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bumptech.glide.Glide;

import model.ListResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import model.DesignInfo;
import model.ListInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

import printer.DesignItemView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import api.ApiConfig;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.BrisarenProfileRecyclerView.BrisarenProfileActivity;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

import base.BaseActivity;

import printer.ble.BlePrinter;
import printer.ble.Constants;
import ui.SizeLabelTouch;

/**
 * Each feed item's controls write straight into the DesignInfo captured by their listeners, so
 * print, size and rotation choices persist per design for as long as the activity lives.
 */
public class Whats_New extends BaseActivity
{
    /**
     * Display height in pixels, measured again on every window focus change and used as the fixed
     * height of backgroundLayout.
     */
    public static int screenHeight;

    Button backButton;
    LinearLayout listLayout;
    RelativeLayout backgroundLayout;
    RelativeLayout progressLayout;
    /**
     * Receives the section items from loadDesignSections, and its scroll position drives paging in
     * onScrollChanged.
     */
    private Whats_New_ScrollView scrollView;

    // 최초 접속 후 메뉴 선택 구분 : 0-선택 전 / 1-이미지 / 2-수정
    String menuMode = "0";

    // 이미지 최초 요청을 위한 변수
    private int menuId = 33;
    /**
     * Shows or hides the loading spinner and stops paging once the feed has ended.
     */
    private boolean hasNext = true;
    /**
     * Page index for the next design request; replaced by the server's nextPageCount after each
     * response and reset to 0 when a delete reloads the feed.
     */
    private int nextPageCount = 0;
    /**
     * Number of designs requested per page.
     */
    private int pageSize = 10;

    /**
     * Every DesignInfo received so far, in arrival order; its size just before an add becomes the
     * position passed to addDesignItem.
     */
    private ArrayList<DesignInfo> items = new ArrayList<DesignInfo>();

    /**
     * Shared client for design page requests only; loadLists and loadDesignSections each build
     * their own Retrofit instance.
     */
    private Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiConfig.ApiClient.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build();
    // 하단 메뉴바
    LinearLayout bottomMenuGroup;
    /**
     * The bottom menu has two actions: addGroup opens the list picker, and deleteReportGroup
     * deletes or reports, with its icon and text switched by onModifyClick.
     */
    RelativeLayout addGroup;
    RelativeLayout deleteReportGroup;
    ImageView deleteReportButton;
    TextView deleteReportText;

    /**
     * String form of the selected design's owner flag; only the exact value "true" selects the
     * delete path over the report path.
     */
    String selectedIsMine;
    /**
     * Set by onModifyClick and read later by the delete, report and add-to-list tasks on their
     * background threads.
     */
    String selectedDesignId;

    // 음영처리용 스크린 블록
    ImageView screenBlock;

    /**
     * Handed to LikeDesignTask by imgLike; likeRevert undoes the optimistic like shown in the view
     * if the request throws.
     */
    String likedDesignId;
    Runnable likeRevert;

    /**
     * The order matters here: menuId must be read from the extras before loadDesignSections, and
     * scrollView must be found before that call because its response callback adds views to it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.foryou_whats_new);

        // 슬라이드
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, and this line then throws; a
        // missing "mdId" key yields the Bundle default of 0.
        menuId = extras.getInt("mdId");

        // Registers this screen with MainMenu's static state; onBackPressed and exitWithError
        // restore the main menu entries when leaving.
        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "whats_new";

        scrollView = findViewById(R.id.lists_list_scroll);

        // Runs asynchronously; the section content arrives while the rest of onCreate continues.
        loadDesignSections();
        
        backgroundLayout = findViewById(R.id.lists_online_background);
        setupRootLayout(backgroundLayout);

        // 프로그래스 바 부분
        progressLayout = findViewById(R.id.progressbar_layout_imgloading);

        backButton = (Button) findViewById(R.id.lists_back_btn);
        backButton.setOnClickListener(view -> onBackClick(view));

        listLayout = (LinearLayout) findViewById(R.id.P_mylist_list);

        scrollView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> onScrollChanged(view, scrollX, scrollY, oldScrollX, oldScrollY));

        // 수정하기 기능을 위한 부분
        screenBlock = (ImageView) findViewById(R.id.Lists_screen_block);
        // The dimming block stays hidden until an image preview (mode 1) or the bottom menu (mode
        // 2) opens.
        screenBlock.setVisibility(View.GONE);
        screenBlock.setOnClickListener(view -> onScreenBlockClick(view));

        bottomMenuGroup = (LinearLayout) findViewById(R.id.lists_bottom_menu_group);
        // Hidden until a modify button is tapped; onModifyClick slides it in.
        bottomMenuGroup.setVisibility(View.GONE);

        addGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_add_group);
        addGroup.setOnClickListener(view -> showListPicker(view));

        deleteReportGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_delete_n_report_group);
        deleteReportGroup.setOnClickListener(view -> onDeleteReportClick(view));

        deleteReportButton = (ImageView) findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteReportText = (TextView) findViewById(R.id.lists_img_modify_delete_n_report_txt);

        // Fills lists for the add-to-list dialog, then requests the first page of designs
        // (nextPageCount is still 0 here).
        loadLists();

        loadPage(nextPageCount);
    }


    /**
     * Finishes without resetting MainMenu.currentActivity or currentScreen, unlike the last branch
     * of onBackPressed.
     */
    private void onBackClick(View view)
    {
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }


    /**
     * Back closes one layer at a time: mode 1 closes the image preview, mode 2 slides the bottom
     * menu away, and only mode 0 leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (menuMode.equals("1"))
        {
            menuMode = "0";
            screenBlock.setVisibility(View.GONE);
            hideImagePreview();
        }
        else if (menuMode.equals("2"))
        {
            menuMode = "0";
            Animation s = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroup.startAnimation(s);
            bottomMenuGroup.setVisibility(View.GONE);

            screenBlock.setVisibility(View.GONE);
        }
        else
        {
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }


    /**
     * Runs on every focus gain and loss, so the background height follows the current display size
     * after rotation or returning to the screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Get screen dimensions
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        // Set background layout height = screen height
        FrameLayout.LayoutParams backgroundParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, screenHeight);
        // Replaces the background's layout params with full width and exactly screenHeight pixels.
        backgroundLayout.setLayoutParams(backgroundParam);
    }

    /**
     * Triggers a page load once the scroll position is within 50 px of the content end. For
     * example, with the content child's bottom at 3000 and a view height of 1000, the threshold is
     * 1950, so a scrollY of 1960 requests the next page.
     */
    private void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
    {
        // Uses the first child as the content; the scroll view must hold at least one child or
        // getChildAt(0) is null.
        if (scrollView.getScrollY() > (scrollView.getChildAt(0).getBottom() - scrollView.getHeight() - 50))
        {
            if (loadingMore == 0 && hasNext && !pageLoading)
            {
                // loadingMore stays 1 while the user remains in that band, so each entry into the
                // band requests at most one page. It returns to 0 only after scrolling back above
                // the band.
                loadingMore = 1;
                loadPage(nextPageCount);
            }
        }
        else
        {
            // Leaving the bottom band re-arms the trigger for the next approach.
            loadingMore = 0;
        }
    }

    // 페이지 형태로 받아서 처리
    private void loadPage(int page)
    {
        // Set before the request so scroll events arriving while it is in flight cannot start a
        // second one; both Retrofit callbacks clear it.
        pageLoading = true;
        requestWhatsNew(page, pageSize);
    }

    // 사용자가 등록한 폴더 조회
    private void loadLists()
    {
        // Fetches the user's lists for the add-to-list picker; failures show a toast, and a
        // transport failure ends the app through a dialog.
        Call<ListResponse> call;
        call = new Retrofit.Builder().baseUrl(ApiConfig.ApiClient.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiConfig.ApiClient.ApiService.class).getLists("Bearer " + MainMenu.accessToken);
        call.enqueue(new Callback<ListResponse>()
        {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response)
            {
                // A non-2xx status shows a toast and leaves lists as it was.
                if (!response.isSuccessful())
                {
                    runOnUiThread(this::showFailureToast);
                    return;
                }
                if (response.body() == null)
                {
                    runOnUiThread(this::showEmptyToast);
                    return;
                }

                ListResponse body = response.body();
                // A false result flag in a successful body also shows a toast and keeps the old
                // lists.
                if (body.result)
                {
                    JsonObject resObj = body.getResponseObject();
                    // Without a "contents" key the method returns silently, so lists keeps any
                    // earlier entries.
                    if (!resObj.has("contents")) return;
                    JsonArray contentList = resObj.get("contents").getAsJsonArray();
                    // Cleared before refilling so repeated calls do not duplicate entries in the
                    // picker.
                    lists.clear();
                    for (com.google.gson.JsonElement content : contentList)
                    {
                        JsonObject item = content.getAsJsonObject();
                        ListInfo newItem = new ListInfo(item);
                        // Lists whose likeList flag is set are left out, so the picker never
                        // offers them.
                        if (!newItem.likeList) lists.add(newItem);
                    }
                }
                else
                {
                    runOnUiThread(this::showErrorToast);
                }
            }

            // All three toast helpers show the same list-load error message.
            private void showFailureToast()
            {
                Toast.makeText(Whats_New.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            }

            private void showEmptyToast()
            {
                Toast.makeText(Whats_New.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            }

            private void showErrorToast()
            {
                Toast.makeText(Whats_New.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
            }

            // A transport failure, not an HTTP error, is treated as fatal and leads to
            // showConcurrentUserDialog.
            @Override
            public void onFailure(Call<ListResponse> call, Throwable t)
            {
                Timber.tag("MyList").e("MyList Load Failed");
                Timber.tag("TEST").e(t);
                runOnUiThread(this::showConcurrentUserDialog);
            }

            // The dialog cannot be cancelled, so its only button, which exits the app, is the only
            // way out.
            private void showConcurrentUserDialog()
            {
                AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(Whats_New.this, R.style.myDialog);
                errorDialogBuilder.setCancelable(false);
                errorDialogBuilder.setMessage(getString(R.string.popup_concurrentuser));
                errorDialogBuilder = errorDialogBuilder.setPositiveButton(getString(R.string.select_ok), (dialog, i) -> exitApp(dialog, i));
                errorDialogBuilder.create();
                errorDialogBuilder.show();
            }

            // finishAffinity closes every activity in this task, and System.exit then ends the
            // process.
            private void exitApp(DialogInterface dialog, int i)
            {
                dialog.dismiss();
                androidx.core.app.ActivityCompat.finishAffinity(Whats_New.this);
                System.exit(0);
            }
        });
    }

    //==============================================================================================
    //  Whats New 리스트 요청
    //==============================================================================================
    private void requestWhatsNew(int page, int size)
    {
        Call<ResponseBody> call;

        // Page and size go to the design endpoint with the bearer token from MainMenu.
        call = retrofit.create(ApiConfig.ApiClient.ApiService.class).getDesigns("Bearer " + MainMenu.accessToken, page, size);

        call.enqueue(new Callback<ResponseBody>()
        {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
            {
                // Cleared first so every outcome below, exceptions included, allows the next
                // scroll-triggered request.
                pageLoading = false;
                try
                {
                    // A null body, for example after an error status, sends the user back to the
                    // main menu.
                    if (response.body() == null)
                    {
                        Timber.tag("API").d("Whats_New_Dana -> " + call.request().url() + " : response.body() is null");
                        runOnUiThread(this::exitOnNullBody);
                        return;
                    }

                    // string() consumes the response stream, so the body can be read only once;
                    // result holds the only copy.
                    String result = response.body().string();
                    Timber.tag("API").d("Whats_New_Dana -> " + call.request().url() + " : " + result);
                    String[] splitedUrl = result.split("/");

                    JSONObject jsonObject = new JSONObject(result);

                    // A body without "result" is treated as malformed and ends the screen.
                    if (!jsonObject.has("result"))
                    {
                        runOnUiThread(this::exitOnMissingResult);
                        return;
                    }

                    // Any result other than the string "true" stops paging and hides the spinner,
                    // but keeps the screen open.
                    if (!jsonObject.getString("result").equals("true"))
                    {
                        runOnUiThread(this::finishLoadingWithoutMore);
                        return;
                    }

                    // A successful result without "responseObject" ends the screen.
                    if (!jsonObject.has("responseObject"))
                    {
                        runOnUiThread(this::exitOnMissingResponseObject);
                        return;
                    }

                    JSONObject responseObject = jsonObject.getJSONObject("responseObject");

                    Timber.tag("API").d("Whats_New_Dana -> requestWhatsNew -> 응답 정상");

                    // Both paging fields are updated before the hasContents check, so an empty
                    // page still advances nextPageCount and sets hasNext.
                    nextPageCount = responseObject.getInt("nextPageCount");
                    hasNext = responseObject.getBoolean("isNext");
                    // 이어서 처리
                    if (!responseObject.getBoolean("hasContents"))
                    {
                        Timber.tag("API").d("Login -> requestWhatsNew -> 컨텐츠 없음");
                        // When hasContents is false, only the spinner is hidden; hasNext keeps the
                        // server's isNext value.
                        runOnUiThread(this::hideProgressOnNoContents);
                        return;
                    }

                    // The global safe-mode flag is refreshed from every page and is read by
                    // addDesignItem for the items that follow.
                    MainMenu.isSafeMode = responseObject.getBoolean("isSafeMode");

                    JSONArray jsonArray = responseObject.getJSONArray("contents");
                    // An empty contents array ends paging even if isNext was true.
                    if (jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            DesignInfo item = new DesignInfo(jsonArray.getJSONObject(i));
                            // The position is captured before the add, so it equals the item's
                            // index in items. With 10 designs loaded, the next one gets position
                            // 10.
                            int currentPosition = items.size();
                            items.add(item);
                            // Each item's view is built later on the UI thread; the lambda
                            // captures this iteration's item and position.
                            runOnUiThread(() -> addItemView(item, currentPosition));
                        }
                    }
                    else
                    {
                        hasNext = false;
                    }

                    // Posted after the item views so the spinner reflects hasNext once this page
                    // is laid out.
                    runOnUiThread(this::updateProgressLayout);

                }
                catch (Exception e)
                {
                    Timber.tag("API").e("Whats_New_Dana -> requestWhatsNew : %s", e.getMessage());
                    Timber.tag("API").e(e);
                    runOnUiThread(this::exitOnException);
                }
            }

            // The spinner stays visible while hasNext says more pages remain.
            private void updateProgressLayout()
            {
                //  프로그래스바 보이기 / 숨기기 처리
                progressLayout.setVisibility(hasNext ? View.VISIBLE : View.GONE);
            }

            private void addItemView(DesignInfo d, int p)
            {
                addDesignItem(d, p);
            }

            private void hideProgressOnNoContents()
            {
                progressLayout.setVisibility(View.GONE);
            }

            // Called on the UI thread and posts the hide once more; hasNext is set false at once,
            // so no further pages are requested.
            private void finishLoadingWithoutMore()
            {
                runOnUiThread(this::hideProgressLayout);
                hasNext = false;
            }

            private void hideProgressLayout()
            {
                progressLayout.setVisibility(View.GONE);
            }

            // Each of these error outcomes ends with exitWithError, which leaves the screen.
            private void exitOnMissingResult()
            {
                exitWithError();
            }

            private void exitOnNullBody()
            {
                exitWithError();
            }

            private void exitOnMissingResponseObject()
            {
                exitWithError();
            }

            private void exitOnException()
            {
                exitWithError();
            }

            // A transport failure clears the loading flag and also leaves the screen.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t)
            {
                pageLoading = false;
                Timber.tag("API").e("Whats_New_Dana -> " + call.request().url() + " : " + t.getMessage());
                Timber.tag("API").e(t);
                runOnUiThread(this::exitOnFailure);
            }

            private void exitOnFailure()
            {
                exitWithError();
            }
        });
    }

    //==============================================================================================
    //  리스트 아이템 추가
    //==============================================================================================
    public void addDesignItem(final DesignInfo d, final int position)
    {
        // The view is created with the application context and attached before any lookup below.
        final DesignItemView item = new DesignItemView(getApplicationContext());
        // Adding first is what makes the lookups work: findViewById returns the first match in the
        // hierarchy, and every earlier item's views have already had their ids changed to their
        // designId, so only this new item still carries the layout ids.
        listLayout.addView(item);

        ////////////////////////////////////////////////////////////////////////////////////////////
        // 1) 이미지홀더 / 이미지홀더_세이프박스
        final RelativeLayout img_box = (RelativeLayout) findViewById(R.id.img_box);
        // Each found view is renamed at once. For example, the first item's R.id.img_box becomes
        // its designId 123, so the next item's lookup of R.id.img_box finds only its own box.
        // Skipping any setId here would make the next item find this one's view instead.
        img_box.setId(d.designId);
        final RelativeLayout img_box_safebox = (RelativeLayout) findViewById(R.id.img_box_safebox);
        img_box_safebox.setId(d.designId);

        // On every layout pass the safebox is resized to the image box's current height, so it
        // covers the whole image.
        img_box.getViewTreeObserver().addOnGlobalLayoutListener(() -> syncLayoutHeight(img_box, img_box_safebox));

        // An empty listener still makes the safebox clickable, so it consumes taps that would
        // otherwise reach the image beneath it.
        img_box_safebox.setOnClickListener(view -> ignoreClick(view));

        // 이미지홀더_세이프박스_내폐쇄
        final RelativeLayout img_box_safebox_unlock_btn = (RelativeLayout) findViewById(R.id.img_box_safebox_unlock_btn_group);
        img_box_safebox_unlock_btn.setId(d.designId);
        // The unlock button opens Setting_User_Check.
        img_box_safebox_unlock_btn.setOnClickListener(view -> openUserCheck(view));

        // 2) 이미지홀더_퍼블리셔_프로필
        final ImageView profile_img = (ImageView) findViewById(R.id.profile_img);
        profile_img.setId(d.designId);
        // The profile picture loads a 2% size thumbnail first, uses only the disk cache, allows 60
        // seconds and is cropped to a circle.
        Glide.with(getApplicationContext())
                .load(d.uploaderProfilePath)
                .thumbnail(0.02f)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .apply(new com.bumptech.glide.request.RequestOptions().circleCrop())
                .into(profile_img);
        // Opens the uploader's profile, passing userId as a string.
        profile_img.setOnClickListener(view -> openBrisarenProfile(d, view));

        // 이미지홀더_퍼블리셔_아이디
        final TextView profile_username = (TextView) findViewById(R.id.profile_username);
        profile_username.setId(d.designId);
        profile_username.setText(d.uploader);

        // 이미지홀더_수정버튼
        final Button lists_img_modify_btn = (Button) findViewById(R.id.lists_img_modify_btn);
        lists_img_modify_btn.setId(d.designId);
        // Opens the bottom menu for this design; see onModifyClick.
        lists_img_modify_btn.setOnClickListener(view -> onModifyClick(d, view));

        // 3) 이미지홀더_이미지
        final ImageView img_box_img = (ImageView) findViewById(R.id.img_box_img);
        img_box_img.setId(d.designId);
        Glide.with(getApplicationContext())
                .load(d.thumbnail)
                .thumbnail(0.02f)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .into(img_box_img);
        // Tapping the image opens its preview in mode 1, the same as the zoom button.
        img_box_img.setOnClickListener(view -> onImageClick(d, view));

        // For the printer code "PKCL", saturation 0 renders the thumbnail in grayscale.
        if (MainMenu.printerCode.equals("PKCL"))
        {
            ColorMatrix color_matrix = new ColorMatrix();
            color_matrix.setSaturation(0);
            img_box_img.setColorFilter(new ColorMatrixColorFilter(color_matrix));
        }

        // 4) 이미지홀더_하단정보_좋아요
        NumberFormat nf = NumberFormat.getInstance();
        final TextView img_box_total_like = (TextView) findViewById(R.id.img_box_total_like);
        img_box_total_like.setId(d.designId);
        // Counts are formatted with locale grouping; 0 and 1 take the singular word. For example,
        // 1234 in a US locale gives "1,234 Likes".
        img_box_total_like.setText(String.format("%s %s", nf.format(d.likeCount), (d.likeCount == 0 || d.likeCount == 1) ? "Like " : "Likes"));

        // 5) 이미지홀더_하단정보_하트버튼
        final ImageView img_box_heart_btn = (ImageView) findViewById(R.id.img_box_heart_btn);
        img_box_heart_btn.setId(d.designId);
        img_box_heart_btn.setBackgroundResource(d.liked ? R.mipmap.like_btn_on : R.mipmap.like_btn_off);
        // The like handler receives this item's heart, count label and formatter so it can update
        // them and later revert them.
        img_box_heart_btn.setOnClickListener(view -> onLikeClick(d, img_box_heart_btn, img_box_total_like, nf, view));

        // 6) 이미지홀더_하단정보_크게보기
        final ImageView designImageZoom_iv = (ImageView) findViewById(R.id.designImageZoom_iv);
        designImageZoom_iv.setId(d.designId);
        designImageZoom_iv.setOnClickListener(view -> onZoomClick(d, view));

        // 7) 이미지홀더_하단정보_이미지크기
        final TextView img_box_img_size = (TextView) findViewById(R.id.img_box_img_size);
        img_box_img_size.setId(d.designId);

        // The size label is shown only when MainMenu enables it; mainMenuActivity must be a
        // MainMenu or the cast throws.
        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled())
        {
            updateSizeLabel(d, img_box_img_size);
        }
        else
        {
            img_box_img_size.setVisibility(View.GONE);
        }

        // 8) 이미지홀더_하단정보_카테고리
        final TextView img_box_category = (TextView) findViewById(R.id.img_box_category);
        img_box_category.setId(d.designId);
        img_box_category.setText(d.categoryName);
        // The designer flag picks the category background.
        img_box_category.setBackgroundResource(d.designer ? R.drawable.edge_round_bg_category_artists : R.drawable.edge_round_bg_category);

        // 9) 이미지홀더_하단정보_설명
        final TextView img_box_description = (TextView) findViewById(R.id.img_box_description);
        img_box_description.setId(d.designId);

        // tagsIndex keeps each tag's chosen start so a repeated tag is linked at a later
        // occurrence instead of the same text.
        String[] tags = d.tags;
        Spannable span = Spannable.Factory.getInstance().newSpannable(d.description);
        String stringSpan = span.toString();
        int[] tagsIndex = new int[tags.length];

        try
        {
            for (int i = 0; i < tags.length; i++)
            {
                int index = 0;
                // If the tag does not occur in the text, start is -1 and the tag gets no span.
                index = stringSpan.indexOf(tags[i]);
                int start = index;
                int end = start + tags[i].length();

                // 같은 태그가 이미 처리된 위치면 그 다음 위치에서 다시 찾음
                for (int t = 0; t < i; t++)
                {
                    // If an earlier tag already took this start, the search resumes after it. For
                    // the description "#a x #a" with tags ["#a","#a"], tag 0 starts at 0; tag 1
                    // first finds 0, matches tagsIndex[0], and searches again from 2, finding 5.
                    if (start == tagsIndex[t])
                    {
                        index = stringSpan.indexOf(tags[i], end);
                        start = index;
                        end = start + tags[i].length();
                    }
                }

                // Recorded even when -1 so later tags compare against every earlier entry.
                tagsIndex[i] = start;
                if (start < 0) continue;

                // 해시태그
                final String link = tags[i].substring(1);

                ClickableSpan clickSpan = new ClickableSpan()
                {
                    @Override
                    public void onClick(View widget)
                    {
                        // A tag tap opens Search_Main with category "3" and the keyword, then
                        // finishes this screen.
                        Intent intent = new Intent(Whats_New.this, Search_Main.class);
                        intent.putExtra("category_id", "3");
                        intent.putExtra("keyword", link);
                        startActivity(intent);

                        finish();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds)
                    {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#449AFF"));
                    }
                };

                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
                span.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            img_box_description.setText(span);
            // LinkMovementMethod is what dispatches taps to the ClickableSpans.
            img_box_description.setMovementMethod(LinkMovementMethod.getInstance());

        }
        catch (Exception e)
        {
            // Any exception in the tag loop skips setText, so the description stays empty.
            Timber.tag("Whats_New_Dana").e(e);
        }

        // 10) 이미지홀더_하단정보_프린트버튼_블라인드
        final RelativeLayout img_box_bottom_btn_group = (RelativeLayout) findViewById(R.id.img_box_bottom_btn_group);
        // This group, which holds the print button, is hidden both for blind designs and while the
        // size panel is open.
        img_box_bottom_btn_group.setId(d.designId);

        // 11) 이미지홀더_사이즈조절
        final LinearLayout sizeSetting_layout = (LinearLayout) findViewById(R.id.sizeSetting_layout);
        sizeSetting_layout.setId(d.designId);

        final ImageView movingBar_iv = (ImageView) findViewById(R.id.movingBar_iv);
        movingBar_iv.setId(d.designId);

        final TextView imageSizeSmall_tv = (TextView) findViewById(R.id.imageSizeSmall);
        imageSizeSmall_tv.setId(d.designId);

        final TextView imageSizeMedium_tv = (TextView) findViewById(R.id.imageSizeMedium);
        imageSizeMedium_tv.setId(d.designId);

        final TextView imageSizeLarge_tv = (TextView) findViewById(R.id.imageSizeLarge);
        imageSizeLarge_tv.setId(d.designId);

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sizeButtonGroup_layout);
        frameLayout.setId(d.designId);

        Button iamgeSetting_btn = (Button) findViewById(R.id.imageSetting_button);
        iamgeSetting_btn.setId(d.designId);
        // The settings button swaps the button group for the size panel.
        iamgeSetting_btn.setOnClickListener(view -> openSizeSettings(img_box_bottom_btn_group, sizeSetting_layout, imageSizeLarge_tv, d, movingBar_iv, imageSizeSmall_tv, imageSizeMedium_tv, view));

        // The draggable bar snaps to a size label on release and updates this design's limit.
        movingBar_iv.setOnTouchListener((view, event) -> onSizeBarTouch(movingBar_iv, frameLayout, imageSizeSmall_tv, d, imageSizeMedium_tv, imageSizeLarge_tv, img_box_img_size, view, event));

        ImageView closeButtonView = (ImageView) findViewById(R.id.closeButton);
        closeButtonView.setId(d.designId);
        closeButtonView.setOnClickListener(view -> closeSizeSettings(img_box_bottom_btn_group, sizeSetting_layout, view));

        Button rotateButtonView = (Button) findViewById(R.id.rotate_button);
        rotateButtonView.setId(d.designId);
        // Rotation toggles the design's ready flag, which later decides the print rotation flag.
        rotateButtonView.setOnClickListener(view -> toggleRotation(d, img_box_img, view));

        // 이미지홀더_하단정보_프린트버튼
        final FrameLayout img_box_prink_btn = (FrameLayout) findViewById(R.id.img_box_prink_btn);
        img_box_prink_btn.setId(d.designId);
        // Short press prints this design; long press offers a resend dialog.
        img_box_prink_btn.setOnClickListener(view -> onPrinkClick(d, view));
        img_box_prink_btn.setOnLongClickListener(view -> onPrinkLongClick(view));

        // 12)블라인드 사용자 처리
        if (d.blind)
        {
            // Blind designs lose the whole bottom button group, print included.
            img_box_bottom_btn_group.setVisibility(View.GONE);
        }

        // The safebox covers adult designs only while safe mode is on, using the flag from the
        // most recent page.
        img_box_safebox.setVisibility(MainMenu.isSafeMode && d.adult ? View.VISIBLE : View.GONE);

        backgroundLayout.requestFocus();
    }

    /**
     * Replaces the safebox's layout params; any RelativeLayout rules set on the old params are
     * dropped with them.
     */
    private static void syncLayoutHeight(RelativeLayout imgBox, RelativeLayout imgBoxSafebox)
    {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgBox.getHeight());
        imgBoxSafebox.setLayoutParams(params);
    }

    private static void ignoreClick(View view)
    {
    }

    private void openUserCheck(View view)
    {
        Intent intent = new Intent(this, Setting_User_Check.class);
        startActivity(intent);
    }

    /**
     * The profile screen receives the uploader's userId as a string extra.
     */
    private void openBrisarenProfile(DesignInfo d, View view)
    {
        Intent intent = new Intent(this, BrisarenProfileActivity.class);
        intent.putExtra("userId", String.valueOf(d.userId));
        startActivity(intent);
    }

    /**
     * Shows the list error toast, returns MainMenu to its main screen state and closes this
     * activity with the slide-out animation.
     */
    private void exitWithError()
    {
        Toast.makeText(Whats_New.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void logRequestFailed()
    {
        Timber.tag("WhatsNew").d("onRequestFailed");
    }

    /**
     * Stores the design's id and owner flag for the bottom menu actions, then enters mode 2 and
     * slides the menu in over the dimming block.
     */
    private void onModifyClick(DesignInfo d, View view)
    {
        selectedDesignId = String.valueOf(d.designId);
        selectedIsMine = String.valueOf(d.owner);

        menuMode = "2";

        Animation s = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
        bottomMenuGroup.startAnimation(s);

        bottomMenuGroup.setVisibility(View.VISIBLE);
        screenBlock.setVisibility(View.VISIBLE);

        // Owners see the delete option; everyone else sees report.
        if (selectedIsMine.equals("true"))
        {
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_delete_btn);
            deleteReportText.setText(R.string.lists_image_modify_delete);
        }
        else
        {
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_report_btn);
            deleteReportText.setText(R.string.lists_image_modify_report);
        }
    }

    private void onImageClick(DesignInfo d, View view)
    {
        menuMode = "1";
        showImagePreview(d.thumbnail);
    }

    /**
     * The resend dialog appears only on device model P3; returning true consumes the long press in
     * every case, so it never also fires the click.
     */
    private boolean onPrinkLongClick(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Whats_New.this);
        builder.setMessage(R.string.image_re_send_message);

        builder.setPositiveButton(R.string.image_re_send_positive, (dialog, which) -> onLongClickConfirm(dialog, which));
        builder.setNegativeButton(R.string.image_re_send_negative, (dialog, which) -> onLongClickCancel(dialog, which));

        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3))
            builder.show();

        return true;
    }

    /**
     * Confirming asks MainMenu to resend the image.
     */
    private static void onLongClickConfirm(DialogInterface dialog, int which)
    {
        Timber.tag("WhatsNew").d("Long Clicked");

        ((MainMenu) MainMenu.mainMenuActivity).resendImage();
    }

    private static void onLongClickCancel(DialogInterface dialog, int which)
    {
        Timber.tag("WhatsNew").d("Long Clicked Cancel, 사용자 UI 표시 없음");
    }

    /**
     * Presses within 2000 ms of the last completed print are ignored; lastClickTime is updated
     * only after a print is sent.
     */
    private void onPrinkClick(DesignInfo d, View view)
    {
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000)
            return;

        // Keeps the filename part before the first "_" and appends "_" plus the limit padded to
        // four digits. The "1056" prefix is added on P4 unless the name already starts with it, so
        // repeated prints never double it. For example, "abc_0100" with limit 70 becomes
        // "abc_0070" on other models.
        d.filename = (MainMenu.deviceModel.equals(Constants.DeviceModel.P4) && !d.filename.startsWith("1056") ? "1056" : "") + d.filename.split("_")[0] + "_" + String.format("%04d", d.limit);

        // The printer singleton receives the design after its filename has been rewritten.
        BlePrinter.getInstance().setDesign(d);

        // "R" is used when the design was rotated with toggleRotation, and "N" otherwise.
        MainMenu.rotationFlag = d.ready ? "R" : "N";
        MainMenu.selectedDesignId = String.valueOf(d.designId);
        // For example, "abc_0070" unrotated gives "abc_0070_N".
        MainMenu.printFileName = d.filename + "_" + MainMenu.rotationFlag;

        // Printing runs through MainMenu's print button handler, which reads the static fields set
        // above.
        MainMenu.printButton.performClick();
        MainMenu.analytics.logEvent("Lists_Prink_" + d.designId, MainMenu.eventParams);

        lastClickTime = SystemClock.elapsedRealtime();
    }

    private void onZoomClick(DesignInfo d, View view)
    {
        menuMode = "1";
        showImagePreview(d.thumbnail);
    }

    /**
     * Height in mm is limit/100 × base (18 for C1, 22 otherwise), and width is that value times
     * width/height. With limit 70, base 22 and a 2:1 design, 15.4 gives H15 and 30.8 gives W31.
     */
    private void updateSizeLabel(DesignInfo d, TextView img_box_img_size)
    {
        double ratio = (double) d.width / d.height;
        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled())
        {
            double tempSize;
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1))
                tempSize = 18.0;
            else
                tempSize = 22.0;
            double filesize = d.limit / 100.0 * tempSize;
            img_box_img_size.setText(String.format("Approx. H%s * W%s mm", Math.round(filesize), Math.round(ratio * filesize)));
        }
        else
        {
            img_box_img_size.setVisibility(View.GONE);
        }
    }

    /**
     * dX is a local reset on each call, so only the ACTION_DOWN pass, which falls through into
     * MOVE with no break, applies the offset; later MOVE events compute with dX 0. touchX is a
     * field, so the ACTION_UP snap uses the last MOVE position.
     */
    private boolean onSizeBarTouch(ImageView movingBar_iv, FrameLayout frameLayout, TextView imageSizeSmall_tv, DesignInfo d, TextView imageSizeMedium_tv, TextView imageSizeLarge_tv, TextView img_box_img_size, View view, MotionEvent event)
    {
        float dX = 0.0f;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:

                Timber.tag("Touch").d("Down");
                dX = movingBar_iv.getX() - event.getRawX();

            case MotionEvent.ACTION_MOVE:

                Timber.tag("Touch").d("MOVE");

                // Centres the bar under the finger relative to the size frame.
                touchX = (event.getRawX() + dX) - frameLayout.getX() - movingBar_iv.getWidth() / 2;
                // The bar moves only while it stays within the frame bounds; otherwise it keeps
                // its last position.
                if (frameLayout.getX() <= touchX && touchX + movingBar_iv.getWidth() <= frameLayout.getWidth())
                {
                    movingBar_iv.setX(touchX);
                }

                break;

            // On release the bar snaps to the label containing touchX and sets the limit to 50, 70
            // or 100. If no label contains it, the limit is unchanged and the bar stays where it
            // was dragged.
            case MotionEvent.ACTION_UP:

                Timber.tag("Touch").d("UP");
                if (touchX >= imageSizeSmall_tv.getX() && touchX <= imageSizeSmall_tv.getX() + imageSizeSmall_tv.getWidth())
                {
                    d.limit = 50;
                    movingBar_iv.setX(imageSizeSmall_tv.getX());
                    imageSizeSmall_tv.setTextColor(Color.parseColor("#000000"));
                    imageSizeMedium_tv.setTextColor(Color.parseColor("#8e8e93"));
                    imageSizeLarge_tv.setTextColor(Color.parseColor("#8e8e93"));
                }
                else if (touchX >= imageSizeMedium_tv.getX() && touchX <= imageSizeMedium_tv.getX() + imageSizeMedium_tv.getWidth())
                {
                    d.limit = 70;
                    movingBar_iv.setX(imageSizeMedium_tv.getX());
                    imageSizeMedium_tv.setTextColor(Color.parseColor("#000000"));
                    imageSizeSmall_tv.setTextColor(Color.parseColor("#8e8e93"));
                    imageSizeLarge_tv.setTextColor(Color.parseColor("#8e8e93"));
                }
                else if (touchX >= imageSizeLarge_tv.getX() && touchX <= imageSizeLarge_tv.getX() + imageSizeLarge_tv.getWidth())
                {
                    d.limit = 100;
                    movingBar_iv.setX(imageSizeLarge_tv.getX());
                    imageSizeLarge_tv.setTextColor(Color.parseColor("#000000"));
                    imageSizeSmall_tv.setTextColor(Color.parseColor("#8e8e93"));
                    imageSizeMedium_tv.setTextColor(Color.parseColor("#8e8e93"));
                }
                // The label is recomputed from the new limit, or hidden when labels are off.
                if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled())
                    updateSizeLabel(d, img_box_img_size);
                else
                    img_box_img_size.setVisibility(View.GONE);

                break;
        }
        return true;
    }

    /**
     * The bar is placed in a post so the label's width and position are measured first. The label
     * touch listeners are replaced each time the panel opens.
     */
    private static void openSizeSettings(RelativeLayout img_box_bottom_btn_group, LinearLayout sizeSetting_layout, TextView imageSizeLarge_tv, DesignInfo d, ImageView movingBar_iv, TextView imageSizeSmall_tv, TextView imageSizeMedium_tv, View view)
    {
        img_box_bottom_btn_group.setVisibility(View.GONE);
        sizeSetting_layout.setVisibility(View.VISIBLE);

        imageSizeLarge_tv.post(() -> placeBarOnLarge(d, movingBar_iv, imageSizeLarge_tv));

        imageSizeSmall_tv.setOnTouchListener((touchedView, event) -> onSmallSizeTouch(d, movingBar_iv, imageSizeSmall_tv, imageSizeMedium_tv, imageSizeLarge_tv, touchedView, event));
        imageSizeMedium_tv.setOnTouchListener((touchedView, event) -> onMediumSizeTouch(d, movingBar_iv, imageSizeMedium_tv, imageSizeLarge_tv, imageSizeSmall_tv, touchedView, event));
        imageSizeLarge_tv.setOnTouchListener((touchedView, event) -> onLargeSizeTouch(d, movingBar_iv, imageSizeLarge_tv, imageSizeSmall_tv, imageSizeMedium_tv, touchedView, event));
    }

    // 최대 크기가 선택된 상태면 이동바를 큰 사이즈 위치에 맞춤
    private static void placeBarOnLarge(DesignInfo d, ImageView movingBar_iv, TextView imageSizeLarge_tv)
    {
        // Only the large setting gets its bar resized and placed; for the other limits the bar
        // stays where it was left.
        if (d.limit == 100)
        {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) movingBar_iv.getLayoutParams();
            params.width = imageSizeLarge_tv.getWidth();
            imageSizeLarge_tv.setTextColor(Color.parseColor("#000000"));
            movingBar_iv.setLayoutParams(params);
            movingBar_iv.setX(imageSizeLarge_tv.getX());
            movingBar_iv.invalidate();
        }
    }

    /**
     * Runs on every touch event on the label, not only on release, and sets the limit to 50 each
     * time.
     */
    private static boolean onSmallSizeTouch(DesignInfo d, ImageView movingBar_iv, TextView selected_tv, TextView other_tv, TextView another_tv, View view, MotionEvent event)
    {
        d.limit = 50;
        movingBar_iv.setX(selected_tv.getX());
        selected_tv.setTextColor(Color.parseColor("#000000"));
        other_tv.setTextColor(Color.parseColor("#8e8e93"));
        another_tv.setTextColor(Color.parseColor("#8e8e93"));
        movingBar_iv.performClick();
        SizeLabelTouch.handOn(selected_tv, movingBar_iv, event);
        return true;
    }

    /**
     * The same as onSmallSizeTouch, with a limit of 70.
     */
    private static boolean onMediumSizeTouch(DesignInfo d, ImageView movingBar_iv, TextView selected_tv, TextView other_tv, TextView another_tv, View view, MotionEvent event)
    {
        d.limit = 70;
        movingBar_iv.setX(selected_tv.getX());
        selected_tv.setTextColor(Color.parseColor("#000000"));
        other_tv.setTextColor(Color.parseColor("#8e8e93"));
        another_tv.setTextColor(Color.parseColor("#8e8e93"));
        movingBar_iv.performClick();
        SizeLabelTouch.handOn(selected_tv, movingBar_iv, event);
        return true;
    }

    /**
     * Sets the limit to 100 with the same colour swap, and does not call performClick on the bar.
     */
    private static boolean onLargeSizeTouch(DesignInfo d, ImageView movingBar_iv, TextView selected_tv, TextView other_tv, TextView another_tv, View view, MotionEvent event)
    {
        d.limit = 100;
        movingBar_iv.setX(selected_tv.getX());
        selected_tv.setTextColor(Color.parseColor("#000000"));
        other_tv.setTextColor(Color.parseColor("#8e8e93"));
        another_tv.setTextColor(Color.parseColor("#8e8e93"));
        SizeLabelTouch.handOn(selected_tv, movingBar_iv, event);
        return true;
    }

    /**
     * Restores the button group and hides the size panel; the chosen limit stays on the design.
     */
    private static void closeSizeSettings(RelativeLayout img_box_bottom_btn_group, LinearLayout sizeSetting_layout, View view)
    {
        img_box_bottom_btn_group.setVisibility(View.VISIBLE);
        sizeSetting_layout.setVisibility(View.GONE);
    }

    /**
     * The 180° preview rotation mirrors the ready flag that onPrinkClick turns into "R".
     */
    private static void toggleRotation(DesignInfo d, ImageView img_box_img, View view)
    {
        if (d.ready)
        {
            d.ready = false;
            img_box_img.setRotation(0);
        }
        else
        {
            d.ready = true;
            img_box_img.setRotation(180);
        }
    }

    /**
     * Updates the heart and count before contacting the server; LikeDesignTask runs revertLike if
     * the request throws.
     */
    private void onLikeClick(DesignInfo d, ImageView img_box_heart_btn, TextView img_box_total_like, NumberFormat nf, View view)
    {
        if (d.liked)
        {
            d.liked = false;
            d.likeCount--;
            img_box_heart_btn.setBackgroundResource(R.mipmap.like_btn_off);
        }
        else
        {
            d.liked = true;
            d.likeCount++;
            img_box_heart_btn.setBackgroundResource(R.mipmap.like_btn_on);
        }

        img_box_total_like.setText(String.format("%s %s", nf.format(d.likeCount), (d.likeCount == 0 || d.likeCount == 1) ? "Like" : "Likes"));

        // likedDesignId and likeRevert must be set before imgLike, which hands them to the
        // background task.
        likedDesignId = String.valueOf(d.designId);
        // The closure captures this item's design and views, so a failure reverts the right item
        // even if the user has moved on.
        likeRevert = () -> revertLike(d, img_box_heart_btn, img_box_total_like, nf);
        imgLike();
    }

    /**
     * Flips the flag again and moves the count to match. For example, liked=false with 5 likes
     * becomes true with 6 on tap, and back to false with 5 after a failure.
     */
    private void revertLike(DesignInfo d, ImageView img_box_heart_btn, TextView img_box_total_like, NumberFormat nf)
    {
        d.liked = !d.liked;
        d.likeCount += d.liked ? 1 : -1;
        img_box_heart_btn.setBackgroundResource(d.liked ? R.mipmap.like_btn_on : R.mipmap.like_btn_off);
        img_box_total_like.setText(String.format("%s %s", nf.format(d.likeCount), (d.likeCount == 0 || d.likeCount == 1) ? "Like" : "Likes"));
        Toast.makeText(Whats_New.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
    }

    /**
     * In mode 0 the tap is only logged and the block stays. Mode 1 resets the mode and hides the
     * block without calling hideImagePreview, unlike onBackPressed.
     */
    private void onScreenBlockClick(View view)
    {
        if (menuMode.equals("1"))
        {
            menuMode = "0";
        }
        else if (menuMode.equals("2"))
        {
            menuMode = "0";

            Animation s = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenuGroup.startAnimation(s);

            bottomMenuGroup.setVisibility(View.GONE);
        }
        else
        {
            Timber.d("Back Key Error");
            return;
        }

        screenBlock.setVisibility(View.GONE);
    }

    /**
     * The menu closes before the dialog opens; rows follow the order of lists, and an empty lists
     * gives a dialog with no rows.
     */
    private void showListPicker(View view)
    {
        menuMode = "0";

        Animation s = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenuGroup.startAnimation(s);

        bottomMenuGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(Whats_New.this, R.style.myDialog);
        builderSingle.setTitle("Select Group");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);

        for (int i = 0; i < lists.size(); i++)
        {
            arrayAdapter.add(lists.get(i).listName);
        }

        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> onListSelected(arrayAdapter, dialog, which));

        builderSingle.show();
    }

    /**
     * Maps the picked name back to an id by scanning lists; with duplicate names the last match
     * wins, and with no match selectedListId keeps its earlier value while addToList still runs.
     */
    private void onListSelected(ArrayAdapter<String> arrayAdapter, DialogInterface dialog, int which)
    {
        try
        {
            final String strName = arrayAdapter.getItem(which);
            for (int i = 0; i < lists.size(); i++)
            {
                if (strName.equals(lists.get(i).listName))
                {
                    selectedListId = lists.get(i).listId;
                }
            }
            addToList();
        }
        catch (Exception e)
        {
            // Exceptions, for example from a list that changed after the dialog was built, show
            // this toast instead.
            Toast.makeText(Whats_New.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
        }
    }

    private void onDeleteReportClick(View view)
    {
        menuMode = "0";

        Animation s = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenuGroup.startAnimation(s);

        bottomMenuGroup.setVisibility(View.GONE);
        screenBlock.setVisibility(View.GONE);

        if (selectedIsMine.equals("true"))
            delImg();
        else
            reportDesign();
    }

    /**
     * Written by onListSelected and read into the URL path by AddToListTask.
     */
    String selectedListId;
    /**
     * Lists the user can file designs into, refilled by loadLists.
     */
    ArrayList<ListInfo> lists = new ArrayList<ListInfo>();

    /**
     * Shared by every item's size bar; it holds the last drag position of whichever bar was
     * touched.
     */
    float touchX = (float) 0.0;

    /**
     * elapsedRealtime of the last print sent, used for the 2 second debounce.
     */
    private long lastClickTime = 0;

    /**
     * 1 while the scroll position is inside the bottom band after a load was triggered, 0
     * otherwise.
     */
    int loadingMore = 0;

    // True while a feed page request is in flight.
    boolean pageLoading = false;



    private void delImg()
    {
        new DeleteDesignTask().execute(null, null, null);
    }



    /**
     * Sends DELETE with a JSON body {"designId": …} and drains the reply. On success it clears the
     * feed and reloads it from page 0.
     */
    private class DeleteDesignTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            HttpURLConnection con = null;

            try
            {
                URL url = new URL(StartApp.apiBaseUrl + "/app/designs/delete");
                con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                con.setRequestMethod("DELETE");

                // 헤더값 설정
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject j = new JSONObject();
                j.put("designId", selectedDesignId);

                // The writer uses the platform default charset, unlike the UTF-8 reader in
                // ReportDesignTask.
                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(j.toString());
                writer.flush();
                CookieManager.getInstance().flush();

                // HttpURLConnection throws here for error statuses, so a failed delete lands in
                // the catch and the feed is left unchanged.
                InputStreamReader tmp = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);

                while (reader.readLine() != null)
                {
                }

                reader.close();

                // The reset must run on the UI thread because it removes views; loadPage then sets
                // pageLoading again.
                runOnUiThread(() ->
                {
                    listLayout.removeAllViews();
                    items.clear();
                    nextPageCount = 0;
                    hasNext = true;
                    loadPage(nextPageCount);
                });
            }
            catch (Exception e)
            {
                // Failures are only logged, with no message to the user.
                Log.e("TEST", "ForYou -> Whats_New -> del_img : " + e);
            }
            finally
            {
                if (con != null) con.disconnect();
            }

            return null;
        }
    }

    private void reportDesign()
    {
        new ReportDesignTask().execute(null, null, null);
    }



    /**
     * Posts the selected design with a fixed report reason and shows a success or failure dialog
     * based on the "result" field.
     */
    private class ReportDesignTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {

            HttpURLConnection con = null;

            try
            {

                URL url = new URL(StartApp.apiBaseUrl + "/app/designs/report");
                con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                con.setRequestMethod("POST");

                // 헤더값 설정
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject j = new JSONObject();
                j.put("designId", selectedDesignId);
                j.put("reportReason", "부적절한 이미지");

                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(j.toString());
                writer.flush();
                CookieManager.getInstance().flush();

                // The reply is read as UTF-8, and each line is kept with a newline so it parses as
                // JSON.
                InputStreamReader tmp = new InputStreamReader(con.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();

                String str;
                while ((str = reader.readLine()) != null)
                {
                    builder.append(str).append("\n");
                }
                String myResult = builder.toString();

                Log.e("TEST", "ForYou -> Whats_New -> report_img: " + myResult);

                JSONObject resp = new JSONObject(myResult);

                // A reply without "result" throws into the catch, so no dialog appears.
                String result = resp.getString("result");

                runOnUiThread(() ->
                {

                    // Any value other than "true" shows the failure dialog.
                    if (result.equals("true"))
                    {
                        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(Whats_New.this, R.style.myDialog);
                        errorDialogBuilder.setCancelable(false);
                        errorDialogBuilder.setMessage(R.string.lists_image_modify_report_success);
                        errorDialogBuilder =
                                errorDialogBuilder.setNegativeButton(R.string.select_ok, (dialogInterface, i) -> dialogInterface.dismiss());
                        errorDialogBuilder.create();
                        errorDialogBuilder.show();
                    }
                    else
                    {
                        AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(Whats_New.this, R.style.myDialog);
                        errorDialogBuilder.setCancelable(false);
                        errorDialogBuilder.setMessage(R.string.lists_image_modify_report_failed);
                        errorDialogBuilder =
                                errorDialogBuilder.setNegativeButton(R.string.select_ok, (dialogInterface, i) -> dialogInterface.dismiss());
                        errorDialogBuilder.create();
                        errorDialogBuilder.show();
                    }

                });

            }
            catch (Exception e)
            {
                Log.e("TEST", "ForYou -> Whats_New -> report_img : " + e);
            }
            finally
            {
                if (con != null) con.disconnect();
            }

            return null;
        }
    }

    private void addToList()
    {
        new AddToListTask().execute(null, null, null);
    }


    /**
     * Posts the selected design to /app/lists/{selectedListId}/add/design and reports the outcome
     * with a toast.
     */
    private class AddToListTask extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params)
        {
            HttpURLConnection con = null;
            String result = "";
            String message = "";

            try
            {
                URL url = new URL(StartApp.apiBaseUrl + "/app/lists/" + selectedListId + "/add/design");
                con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                con.setRequestMethod("POST");

                // 헤더값 설정
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject j = new JSONObject();
                j.put("designId", selectedDesignId);

                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(j.toString());
                writer.flush();
                CookieManager.getInstance().flush();

                InputStreamReader tmp = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();
                String str;

                while ((str = reader.readLine()) != null)
                {
                    builder.append(str).append("\n");
                }
                String myResult = builder.toString();

                JSONObject resp = new JSONObject(myResult);

                // Both fields are required; a missing one throws into the catch, which shows the
                // network toast.
                result = resp.getString("result");
                message = resp.getString("message");

                // Copies are needed because the lambda can capture only effectively final locals,
                // and result and message were reassigned.
                String finalResult = result;
                String finalMessage = message;
                // 결과 처리
                runOnUiThread(() ->
                {
                    if (finalResult.equals("true"))
                    {
                        // A success toast appears only for result "true" with message "U200" or
                        // "L200"; anything else shows the network toast.
                        if (finalMessage.equals("U200") || finalMessage.equals("L200"))
                        {
                            Toast.makeText(Whats_New.this, getString(R.string.toast_save_success), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(Whats_New.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(Whats_New.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                    }
                });


            }
            catch (Exception e)
            {
                Log.e("TEST", "ForYou -> Whats_New -> add_img_to_list : " + e);
                runOnUiThread(() ->
                {
                    Toast.makeText(Whats_New.this, getString(R.string.toast_network_check), Toast.LENGTH_LONG).show();
                });
            }
            finally
            {
                if (con != null) con.disconnect();
            }
            return null;
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // 좋아요 여부 변경
    //////////////////////////////////////////////////////////////////////////////////////////////
    private void imgLike()
    {
        // Copies the current field values into the task, so a later like on another item cannot
        // change what this request sends or reverts.
        new LikeDesignTask(likedDesignId, likeRevert).execute(null, null, null);
    }



    /**
     * Posts the design id to the like endpoint. Only an exception, including an error status
     * thrown by getInputStream, runs onFailed; the reply body is discarded.
     */
    private class LikeDesignTask extends AsyncTask<Void, Void, Void>
    {
        private final String designId;
        private final Runnable onFailed;

        LikeDesignTask(String designId, Runnable onFailed)
        {
            this.designId = designId;
            this.onFailed = onFailed;
        }

        @Override
        protected Void doInBackground(Void... params)
        {

            HttpURLConnection con = null;

            try
            {

                URL url = new URL(StartApp.apiBaseUrl + "/app/designs/like");
                con = (HttpURLConnection) url.openConnection();
                con.setDefaultUseCaches(false);
                con.setDoInput(true);
                con.setDoOutput(true);

                con.setRequestMethod("POST");

                // 헤더값 설정
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject j = new JSONObject();
                j.put("designId", designId);

                OutputStreamWriter outStream = new OutputStreamWriter(con.getOutputStream());
                PrintWriter writer = new PrintWriter(outStream);
                writer.write(j.toString());
                writer.flush();
                // Closing the writer also closes the connection's output stream before the reply
                // is read.
                writer.close();
                CookieManager.getInstance().flush();

                InputStreamReader tmp = new InputStreamReader(con.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);

                while (reader.readLine() != null)
                {
                }
                reader.close();

            }
            catch (Exception e)
            {
                Log.e("TEST", "ForYou -> Whats_New -> img_like : " + e);
                // The revert touches views, so it is posted to the UI thread.
                runOnUiThread(onFailed);
            }
            finally
            {
                if (con != null) con.disconnect();
            }

            return null;
        }
    }

    /**
     * Loads the section content for menuId, in a language chosen by the device's country, sorts it
     * by section and then by order, and adds each item to the scroll view. Failures are only
     * logged.
     */
    public void loadDesignSections()
    {
        Call<ListResponse> call;
        int sectionId = menuId;

        ApiConfig.ApiClient.ApiService api = new Retrofit.Builder().baseUrl(ApiConfig.ApiClient.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
                .create(ApiConfig.ApiClient.ApiService.class);

        String lang;
        // The country, not the language, decides: KR gives "ko", CN gives "zh", and everything
        // else "en".
        switch (Locale.getDefault().getCountry())
        {
            case "KR":
                lang = "ko";
                break;
            case "CN":
                lang = "zh";
                break;
            default:
                lang = "en";
        }

        call = api.getWhatsNew("Bearer " + MainMenu.accessToken, Integer.toString(sectionId), lang);
        call.enqueue(new Callback<ListResponse>()
        {
            @Override
            public void onResponse(Call<ListResponse> call, Response<ListResponse> response)
            {
                if (!response.isSuccessful())
                {
                    logRequestFailed();
                    return;
                }
                if (response.body() == null)
                {
                    logRequestFailed();
                    return;
                }

                // The response object is keyed by section number strings "1", "2", …, each holding
                // an array of items.
                JsonObject root = response.body().getResponseObject();
                ArrayList<JsonObject> items = new ArrayList<>();
                int length = root.size();

                // 섹션 번호 키가 비어 있으면 범위를 한 칸 늘려 다음 번호까지 확인
                for (int sectionNum = 1; sectionNum <= length; sectionNum++)
                {
                    if (!root.has(String.valueOf(sectionNum)))
                    {
                        length++;
                        continue;
                    }
                    JsonArray itemList = root.getAsJsonArray(String.valueOf(sectionNum));
                    if (itemList == null) continue;

                    for (int itemNum = 0; itemNum < itemList.size(); itemNum++)
                    {
                        items.add(itemList.get(itemNum).getAsJsonObject());
                        Timber.tag("WhatsNew").i(itemList.get(itemNum).getAsJsonObject().toString());
                    }
                }

                // compareOrder puts lower order values first and compareSection puts lower
                // section numbers first. The second sort is stable, so it groups by section and
                // keeps the order values ascending within each section.
                items.sort((node1, node2) -> compareOrder(node1, node2));
                items.sort((node1, node2) -> compareSection(node1, node2));

                for (JsonObject item : items)
                {
                    // toString on a JSON string keeps its quotes, which is why the case labels
                    // include escaped quotes.
                    String type = item.get("type").toString();
                    switch (type)
                    {
                        case "\"image\"":
                            // An image item is kept even when the isJsonNull() check on its description
                            // holds, with null passed instead. Title and desc items are dropped in
                            // that case. The section value must parse as an int or the callback
                            // throws.
                            scrollView.addImage(item.get("url").getAsString(), item.get("description").isJsonNull() ? null : item.get("description").getAsString(), Integer.parseInt(item.get("section").getAsString()));
                            break;
                        case "\"title\"":
                            // Titles and descriptions whose description is JSON null are dropped.
                            if (!item.get("description").isJsonNull()) scrollView.addTitle(item.get("description").getAsString(), Integer.parseInt(item.get("section").getAsString()));
                            break;
                        case "\"desc\"":
                            if (!item.get("description").isJsonNull()) scrollView.addText(item.get("description").getAsString(), Integer.parseInt(item.get("section").getAsString()));
                            break;
                        default:
                            Timber.tag("WhatsNew").e("Response Type Error");
                            break;
                    }
                }

                // One divider follows the whole section block.
                scrollView.addDivider();
            }

            // Both comparators need numeric "order" and "section" fields; a missing field throws
            // inside the sort.
            private static int compareOrder(JsonObject node1, JsonObject node2)
            {
                return Integer.compare(node1.get("order").getAsInt(), node2.get("order").getAsInt());
            }

            private static int compareSection(JsonObject node1, JsonObject node2)
            {
                return Integer.compare(node1.get("section").getAsInt(), node2.get("section").getAsInt());
            }

            // A transport failure leaves the section area empty; the design feed loads
            // independently.
            @Override
            public void onFailure(Call<ListResponse> call, Throwable t)
            {
                Timber.tag("WhatsNew").e("Connecting Failed");
                logRequestFailed();
            }
        });
    }
}
