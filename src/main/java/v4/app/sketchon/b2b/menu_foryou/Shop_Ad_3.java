/*
 * Shows one shop's promotional page: a streamed video, fixed shop text, contact buttons that open
 * mail or web pages, and a paged list of design cards fetched from the server. onCreate wires the
 * views, starts the video and requests the first page. Scrolling near the bottom of the list
 * requests further pages. Each parsed DesignInfo is stored in items and drawn by addItemView,
 * whose card lets the user pick a print size, rotate, preview and print through the main menu's
 * print button. The screen shares state with MainMenu through its static fields (current activity
 * and screen, token, device model, print file name). Leaving by back press, error or hashtag
 * search releases the player and finishes the activity.
 */
package v4.app.sketchon.b2b.menu_foryou;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import api.ApiConfig;

import okhttp3.ResponseBody;

import base.BaseActivity;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;

import timber.log.Timber;

import model.DesignInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import com.google.android.exoplayer2.util.Util;

import retrofit2.converter.gson.GsonConverterFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.exoplayer2.video.VideoListener;

import printer.DesignImageView;
import printer.ble.BlePrinter;
import printer.ble.Constants;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import ui.SizeLabelTouch;

public class Shop_Ad_3 extends BaseActivity{

    /**
     * Set to 1 once a page is requested while the list sits inside the bottom trigger zone, and
     * reset to 0 when the list leaves it, so one visit to the zone fires at most one request.
     */
    int loadingFlag=0;
    /**
     * Last bar position computed on a down or move event, kept in a field so the following
     * ACTION_UP can snap from it.
     */
    float touchX=0;

    /**
     * Display height in pixels, refreshed on every window focus change and exposed statically.
     */
    public static int screenHeight;

    RelativeLayout backgroundLayout;

    RelativeLayout progressLayout;
    LinearLayout listContainer;
    ScrollView listScroll;
    ImageView screenBlock;
    Button backButton;
    /**
     * "1" while an image preview is open and "0" otherwise; back press and the screen block check
     * it to decide whether to close the preview or leave.
     */
    String selectedState = "0";

    SimpleExoPlayer player;
    PlayerView moviePlayer;

    //Footer
    Button emailButton, webButton, instagramButton, facebookButton;
    Button contactButton5, contactButton6, contactButton7, contactButton8;
    LinearLayout contactGroup2;

    ImageView profileImage;

    //Shop Information
    TextView shopNameView, shopDescView;

    StringBuffer shopIdBuffer;
    /**
     * Copied from the "shop_ad" intent extra and used as the prefix of every analytics event name
     * on this screen.
     */
    public static String shopAdName;

    /**
     * Holds the elapsedRealtime of the last print that went through; starting at 0 lets the first
     * click pass.
     */
    private long lastClickTime = 0; // 연속 클릭 방지를 위한 변수


    /**
     * Taken from the server's "isNext" flag and cleared after an empty page or a false result;
     * while false, scrolling requests nothing more.
     */
    private boolean hasNextPage = true;
    /**
     * Page index sent with the next request, starting at 0 and replaced by the server's
     * "nextPageCount" after each good response.
     */
    private int nextPageCount = 0;

    private int pageSize = 10;
    /**
     * True from enqueue until a callback arrives, so a scroll cannot start a second overlapping
     * request.
     */
    private boolean isLoading = false;
    /**
     * Every design received so far, in arrival order; its size just before an add becomes that
     * item's viewId.
     */
    private ArrayList<DesignInfo> items = new ArrayList<>();
    /**
     * Built once per activity with the ApiConfig base URL; the shop list call returns a raw
     * ResponseBody that is parsed by hand as JSON.
     */
    private Retrofit retrofit = new Retrofit.Builder().baseUrl(ApiConfig.ApiClient.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build();

    /**
     * Positive button of the long-press dialog: asks the main menu activity to send its image to
     * the printer again.
     */
    private static void confirmLongClick(DialogInterface dialog, int which) {
        Timber.tag("Shop_AD_3").i("Long Clicked");
        ((MainMenu) MainMenu.mainMenuActivity).resendImage();
    }


    /**
     * Negative button: only logs, and the dialog closes without any further UI.
     */
    private static void cancelLongClick(DialogInterface dialog, int which) {
        Timber.tag("Shop_AD_3").i("Long Clicked Cancel, 사용자 UI 표시 없음");
    }

    /**
     * Long-press handler for a card's print button. The dialog is built every time but shown only
     * on the P3 model. It returns true in every case, so the long press is consumed and no normal
     * click follows it.
     */
    private boolean showLongClickDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.image_re_send_message);
        builder.setPositiveButton(R.string.image_re_send_positive, (dialog, which) -> confirmLongClick(dialog, which));
        builder.setNegativeButton(R.string.image_re_send_negative, (dialog, which) -> cancelLongClick(dialog, which));
        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3)) {
            builder.show();
        }
        return true;
    }

    /**
     * Error exit for any failed list request: shows a toast, releases the video player, points
     * MainMenu back at its own activity with screen "0", and finishes with the slide-out
     * animation.
     */
    private void returnToMainMenu() {
        Toast.makeText(Shop_Ad_3.this, getString(R.string.toast_list_call_error),
                Toast.LENGTH_LONG).show();
        player.release();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    private void loadNextPage(int page) {
        // The page size is fixed by the pageSize field, so callers pass only the page index.
        requestShopPage(page, pageSize);
    }

    /**
     * Requests one page of the "mini-tattoo" shop list with the stored bearer token. The callback
     * parses it and appends cards, updates the paging fields, or sends the user back to the main
     * menu on any failure.
     */
    private void requestShopPage(int page, int size) {
        Call<ResponseBody> data = retrofit.create(ApiConfig.ApiClient.ApiService.class).
                getShopList("Bearer " + MainMenu.accessToken, "mini-tattoo", page, size);

        // Set before enqueue so the scroll listener sees the request as running right away; both
        // callbacks clear it first.
        isLoading = true;
        data.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                isLoading = false;
                try {
                    // A response with no body (for example an HTTP error) ends the screen rather
                    // than showing an empty list.
                    if (response.body() == null) {
                        Timber.tag("API").i("Shop_Ad_3 -> " + call.request().url() + " : response.body() is null");
                        runOnUiThread(this::showEmptyBody);
                        return;
                    }

                    // The body stream can be read only once, so its text is kept for both logging
                    // and parsing.
                    String responseBody = response.body().string();
                    Timber.tag("API").i("Shop_Ad_3 -> " + call.request().url() + " : " + responseBody);

                    String[] callMsg = responseBody.split("/");

                    // Any malformed JSON, missing key or wrong type here throws, and the catch
                    // below sends the user back to the main menu.
                    JSONObject json = new JSONObject(responseBody);
                    if (!json.has("result")) {
                        runOnUiThread(this::showMissingResult);
                        return;
                    }

                    // "result" is compared as a string, so only the exact text "true" counts as
                    // success.
                    if (json.getString("result").equals("true")) {
                        if (!json.has("responseObject")) {
                            runOnUiThread(this::showMissingResponse);
                            return;
                        }

                        JSONObject resObj = json.getJSONObject("responseObject");
                        Timber.tag("API").i("Shop_Ad_3 -> requestShop -> 응답 정상");
                        // The paging fields are updated before the contents check, so even a page
                        // without contents sets what the next scroll will do.
                        nextPageCount = resObj.getInt("nextPageCount");
                        hasNextPage = resObj.getBoolean("isNext");

                        // A page flagged with no contents only hides the spinner; hasNextPage
                        // keeps the value just read from "isNext".
                        if (!resObj.getBoolean("hasContents")) {
                            Timber.tag("API").i("Login -> requestShop -> 컨텐츠 없음");
                            runOnUiThread(this::hideProgress);
                            return;
                        }

                        // Stored globally on MainMenu, so other screens see the safe-mode flag
                        // from this shop's latest page.
                        MainMenu.isSafeMode = resObj.getBoolean("isSafeMode");

                        JSONArray contents = resObj.getJSONArray("contents");

                        if (contents.length() > 0) {
                            for (int i = 0; i < contents.length(); i++) {
                                DesignInfo item = new DesignInfo(contents.getJSONObject(i));
                                // The index is taken before the add, so the items from one
                                // response get consecutive ids, such as 10 through 19 on the
                                // second page of 10.
                                int viewId = items.size();
                                items.add(item);
                                // Card views must be created on the UI thread, so each item is
                                // posted there with its own captured item and id.
                                runOnUiThread(() -> addItem(item, viewId));
                            }
                        } else {
                            // An empty contents array ends paging even if "isNext" said otherwise.
                            hasNextPage = false;
                        }

                        // The spinner at the list bottom stays visible only while more pages
                        // remain.
                        runOnUiThread(this::updateProgressVisibility);
                    } else {
                        // A false result is not treated as an error: the spinner is hidden and
                        // paging stops, but the screen stays open.
                        runOnUiThread(this::onResultFalse);
                    }

                } catch (Exception e) {
                    // Parse failures are logged with both the message and the stack trace before
                    // leaving the screen.
                    Timber.tag("API").e("Shop_Ad_3 -> requestShop : %s", e.getMessage());
                    Timber.tag("API").e(e);
                    runOnUiThread(this::showParseError);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure: the flag is cleared, the error logged, and the user sent back
                // to the main menu.
                isLoading = false;
                Timber.tag("API").e("Shop_Ad_3 -> " + call.request().url() + " : " + t.getMessage());
                Timber.tag("API").e(t);
                runOnUiThread(this::showRequestError);
            }

            private void showEmptyBody() {
                returnToMainMenu();
            }

            private void showMissingResult() {
                returnToMainMenu();
            }

            private void showMissingResponse() {
                returnToMainMenu();
            }

            private void hideProgress() {
                progressLayout.setVisibility(View.GONE);
            }

            private void addItem(DesignInfo item, int viewId) {
                addItemView(item, viewId);
            }

            private void updateProgressVisibility() {
                progressLayout.setVisibility(hasNextPage ? View.VISIBLE : View.GONE);
            }

            // Hides the loading view and sets hasNextPage to false, so later scrolls send no more
            // requests.
            private void onResultFalse() {
                runOnUiThread(() -> hideLoading());
                hasNextPage = false;
            }

            private void showParseError() {
                returnToMainMenu();
            }

            private void showRequestError() {
                returnToMainMenu();
            }

            private void hideLoading() {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets up the screen in a set order: layout first, so the lookups work, then MainMenu's
     * current-screen state, then views, video, shop text and contact buttons, and finally the
     * first page request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_shop_ad);

        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);
        // Marks this activity as the current one in MainMenu; every exit path sets it back to the
        // main menu activity.
        MainMenu.currentActivity = Shop_Ad_3.this;
        MainMenu.currentScreen = "shop_ad";

        Log.e("TEST","Shop_Ad_3 진입");

        backgroundLayout = findViewById(R.id.app_background);

        progressLayout = findViewById(R.id.progressbar_layout_imgloading);

        setupRootLayout(backgroundLayout);

        backButton = findViewById(R.id.app_back_btn);
        backButton.setOnClickListener(this::exitScreen);

        listContainer = findViewById(R.id.P_mylist_list);
        listScroll = findViewById(R.id.lists_list_scroll);
        listScroll.setOnScrollChangeListener(this::onListScrolled);

        screenBlock = findViewById(R.id.Lists_screen_block);
        // The block overlay starts hidden; it is tapped away only while a preview is open.
        screenBlock.setVisibility(View.GONE);
        screenBlock.setOnClickListener(this::hideBlockScreen);

        /* ExoPlayer를 이용하여 Movie 삽입하기 위한 코드 */
        moviePlayer = findViewById(R.id.shop_ad_movie);
        Uri uri = Uri.parse(StartApp.secondServerPath + "/BRISAREN_APP_RES/FORYOU/SHOP_AD/Shop_AD_3.mp4");

        // A single player per activity, built on the application context and released by every
        // exit path in this class.
        player = new SimpleExoPlayer.Builder(getApplicationContext()).build();
        moviePlayer.setPlayer(player);
        // The later setUseController(true) overrides this, so the controls end up enabled.
        moviePlayer.setUseController(false);

        MediaSource mediaSource = buildMediaSource(uri);

        // prepare the player with the source.
        player.addVideoListener(new VideoSizeListener());
        // Prepares with resetPosition true and resetState false, so playback starts from the
        // beginning; setPlayWhenReady then starts it as soon as it has buffered.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(true);
        moviePlayer.setUseController(true);

        profileImage = findViewById(R.id.shop_ad_profile);
        profileImage.setBackgroundResource(R.mipmap.foryou_shop_ad_3_center);

        //Shop Information
        shopNameView = findViewById(R.id.shop_ad_shop_name);
        shopNameView.setText("Example Shop");
        shopDescView = findViewById(R.id.shop_ad_shop_des);

        String descript = "Example Shop is based in Hong Kong. Director, Jane Doe, she is one of the most " +
                            "famous tattooists in Hong Kong that specializes in small pastel color tattoos. " +
                            "She is the first ever tattoo artist who brings this fresh breeze of Small Tattoo " +
                            "to Hong Kong. Her floral tattoos stand out for their elegance and subtlety. " +
                            "She also travel to different countries like USA, England, France, South Korea," +
                            " Argentina..etc to provide tattoo service.";

        shopDescView.setText(descript);

        LinearLayout midContactGroup1;
        midContactGroup1 = findViewById(R.id.shop_ad_mid_contact_group_1);

        contactGroup2 = findViewById(R.id.shop_ad_mid_contact_group_2);
        // Only the first contact row is used; the second row stays hidden.
        contactGroup2.setVisibility(View.GONE);

        Intent intent = getIntent();
        // The launching intent must carry a "shop_ad" string extra; it is read with no null check.
        shopIdBuffer = new StringBuffer(intent.getExtras().getString("shop_ad"));
        shopAdName = shopIdBuffer.toString();

        //Email
        emailButton = (Button) findViewById(R.id.shop_ad_mid_contact_1);
        emailButton.setText("E-mail");
        // Each contact button logs an analytics event named after shopAdName, then opens an
        // external app.
        emailButton.setOnClickListener(this::onEmailClick);

        //Web
        webButton = (Button) findViewById(R.id.shop_ad_mid_contact_2);
        webButton.setText("Web");
        webButton.setOnClickListener(this::onWebClick);


        //Instagram
        instagramButton = (Button) findViewById(R.id.shop_ad_mid_contact_3);
        instagramButton.setText("Instagram");
        instagramButton.setOnClickListener(this::onInstagramClick);


        //Facebook
        facebookButton = (Button) findViewById(R.id.shop_ad_mid_contact_4);
        facebookButton.setText("Facebook");
        facebookButton.setOnClickListener(this::onFacebookClick);


        contactButton5 = (Button) findViewById(R.id.shop_ad_mid_contact_5);
        // Buttons 5 through 8 get empty labels and click handlers that do nothing.
        contactButton5.setText("");
        contactButton5.setOnClickListener(Shop_Ad_3::onBlankContact5Click);

        contactButton6 = (Button) findViewById(R.id.shop_ad_mid_contact_6);
        contactButton6.setText("");
        contactButton6.setOnClickListener(Shop_Ad_3::onBlankContact6Click);

        contactButton7 = (Button) findViewById(R.id.shop_ad_mid_contact_7);
        contactButton7.setText("");
        contactButton7.setOnClickListener(Shop_Ad_3::onBlankContact7Click);

        contactButton8 = (Button) findViewById(R.id.shop_ad_mid_contact_8);
        contactButton8.setText("");
        contactButton8.setOnClickListener(Shop_Ad_3::onBlankContact8Click);

        TextView postTotalView = findViewById(R.id.shop_ad_post_total);

        // Requests page 0, since nextPageCount has not been changed yet.
        loadNextPage(nextPageCount);
    }

    private static void onBlankContact8Click(View v) {
    }

    /**
     * Resizes the player view to the video's aspect ratio once the video's size is known.
     */
    private class VideoSizeListener implements VideoListener {
        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Keeps the current view width and scales the height with integer math: a 1920x1080
            // video in a 1080-pixel-wide view gets 1080 * 1080 / 1920 = 607 pixels.
            int target_height = videoHeight * moviePlayer.getWidth() / videoWidth;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(moviePlayer.getWidth(), target_height);
            moviePlayer.setLayoutParams(lp);
        }
    }

    /**
     * Builds a progressive (single-file) HTTP source whose user agent is made from the app context
     * and the given name.
     */
    private MediaSource buildMediaSource(Uri uri) {
        String userAgent = Util.getUserAgent(this, "Brisaren");
        com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory dataSourceFactory =
                new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(userAgent);
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    private void updateSizeText(DesignInfo imageInfo, TextView imageSize){
        // Height over width of the design, used to derive the printed width from the printed
        // height.
        double current_ratio = imageInfo.height / (double) imageInfo.width;
        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
            // The base size is 18 mm on C1 and 22 mm on other models, scaled by limit percent. For
            // example, C1 with limit 70 gives a height of 12.6 mm, which rounds to 13. With a
            // height/width ratio of 1.5 the width is 8.4 mm, which rounds to 8.
            double target_width_height_mm = MainMenu.deviceModel.equals(Constants.DeviceModel.C1) ? 18.0 : 22.0;
            double target_height_mm = imageInfo.limit / 100.0 * target_width_height_mm;
            double target_width_mm = target_height_mm / current_ratio;
            long print_w = Math.round(target_width_mm);
            long print_h = Math.round(target_height_mm);
            imageSize.setText(String.format("Approx. H%s * W%s mm", print_h, print_w));
        } else {
            // With size labels turned off, the label is hidden instead of filled.
            imageSize.setVisibility(View.GONE);
        }
    }

    /**
     * Back button handler; does the same as returnToMainMenu but without the toast.
     */
    private void exitScreen(View view){
        player.release();//어플 종료시 플레이어 해제.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    // Loads the next page when the list is scrolled near its bottom
    private void onListScrolled(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The trigger zone is the last 50 pixels of scrolling: with a content bottom at 2000 and a
        // scroll view 800 tall, a page is requested once scrollY goes past 1150.
        if (listScroll.getScrollY() > listScroll.getChildAt(0).getBottom() - listScroll.getHeight() - 50) {
            // All three checks are needed: loadingFlag stops repeats within one visit to the zone,
            // hasNextPage stops after the last page, and isLoading stops overlap with a running
            // request.
            if (loadingFlag == 0 && hasNextPage && !isLoading) {
                loadingFlag = 1;
                loadNextPage(nextPageCount);
            }
        } else {
            // Leaving the zone re-arms the trigger for the next time the user reaches the bottom.
            loadingFlag = 0;
        }
    }

    private static void onBlankContact5Click(View view) {
    }

    private static void onBlankContact6Click(View view) {
    }

    private static void onBlankContact7Click(View view) {
    }

    /**
     * Hides the overlay only while a preview is open and returns the state to "0"; otherwise the
     * tap does nothing.
     */
    private void hideBlockScreen(View view) {
        if (selectedState.equals("1")){
            selectedState = "0";
            screenBlock.setVisibility(View.GONE);
        }
    }

    private void onEmailClick(View view) {
        MainMenu.analytics.logEvent(shopAdName + "_Email", MainMenu.eventParams);
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        String[] tos = { "info@shop.example"};
        // An ACTION_SEND intent with a recipient array in EXTRA_EMAIL and empty subject and body.
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        startActivity(emailIntent);
    }

    private void onWebClick(View view) {
        // The web, Instagram and Facebook buttons follow the same pattern: log an event, then open
        // a fixed page with ACTION_VIEW.
        MainMenu.analytics.logEvent(shopAdName + "_Web", MainMenu.eventParams);
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse("https://www.shop.example/"));
        startActivity(webIntent);
    }

    private void onInstagramClick(View view) {
        MainMenu.analytics.logEvent(shopAdName + "_Instagram", MainMenu.eventParams);
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW);
        instagramIntent.setData(Uri.parse("https://www.instagram.com/example_shop/"));
        startActivity(instagramIntent);
    }

    private void onFacebookClick(View view) {
        MainMenu.analytics.logEvent(shopAdName + "_Facebook", MainMenu.eventParams);
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
        facebookIntent.setData(Uri.parse("https://www.facebook.com/example-shop/"));
        startActivity(facebookIntent);
    }


    /**
     * Run after layout so widths and positions are real. When the design is already at 100, the
     * bar is sized to the large button and moved under it, and the large label is shown as
     * selected.
     */
    private static void adjustImageWidth(DesignInfo imageInfo, ImageView movingBar, TextView largeBtn) {
        if (imageInfo.limit == 100) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) movingBar.getLayoutParams();
            params.width = largeBtn.getWidth();
            largeBtn.setTextColor(Color.parseColor("#000000"));
            movingBar.setLayoutParams(params);
            movingBar.setX(largeBtn.getX());
            movingBar.invalidate();
        }
    }

    /**
     * Opens a preview of the thumbnail and sets the state to "1", so back press closes the preview
     * before leaving.
     */
    private void onItemImageClick(DesignInfo imageInfo, View view){
        selectedState = "1";
        showImagePreview(imageInfo.thumbnail);
    }

    /**
     * Touch on the small label: sets limit 50, moves the bar under the label, and makes this label
     * black and the others grey. It returns true so the listener consumes every event of the
     * touch.
     */
    private static boolean onSmallSizeTouch(DesignInfo imageInfo, ImageView movingBar, TextView smallBtn, TextView mediumBtn, TextView largeBtn,
                                            View v, MotionEvent event) {
        imageInfo.limit = 50;
        movingBar.setX(smallBtn.getX());
        smallBtn.setTextColor(Color.parseColor("#000000"));
        mediumBtn.setTextColor(Color.parseColor("#8e8e93"));
        largeBtn.setTextColor(Color.parseColor("#8e8e93"));
        movingBar.performClick();
        SizeLabelTouch.handOn(smallBtn, movingBar, event);
        return true;
    }

    private static boolean onMediumSizeTouch(DesignInfo imageInfo, ImageView movingBar, TextView mediumBtn, TextView largeBtn, TextView smallBtn,
                                             View v, MotionEvent event) {
        // The medium choice is 70; onMovingBarTouch and onPrinkClick use the same 50/70/100
        // values.
        imageInfo.limit = 70;
        movingBar.setX(mediumBtn.getX());
        mediumBtn.setTextColor(Color.parseColor("#000000"));
        largeBtn.setTextColor(Color.parseColor("#8e8e93"));
        smallBtn.setTextColor(Color.parseColor("#8e8e93"));
        movingBar.performClick();
        SizeLabelTouch.handOn(mediumBtn, movingBar, event);
        return true;
    }

    private static boolean onLargeSizeTouch(DesignInfo imageInfo, ImageView movingBar, TextView largeBtn, TextView smallBtn, TextView mediumBtn,
                                            View v, MotionEvent event) {
        // Same as the other size handlers with limit 100, but with no performClick on the bar.
        imageInfo.limit = 100;
        movingBar.setX(largeBtn.getX());
        largeBtn.setTextColor(Color.parseColor("#000000"));
        smallBtn.setTextColor(Color.parseColor("#8e8e93"));
        mediumBtn.setTextColor(Color.parseColor("#8e8e93"));
        SizeLabelTouch.handOn(largeBtn, movingBar, event);
        return true;
    }

    /**
     * Swaps the card's bottom buttons for the size panel and binds the three size labels to the
     * given design, so each card edits only its own DesignInfo.
     */
    private static void bindSizeSelectors(RelativeLayout btnLayout, LinearLayout sizeSetting, TextView largeBtn, DesignInfo imageInfo,
                                          ImageView movingBar, TextView smallBtn, TextView mediumBtn, View view) {
        btnLayout.setVisibility(View.GONE);
        sizeSetting.setVisibility(View.VISIBLE);

        // Posted so the large label has been laid out before its width and position are read.
        largeBtn.post(() -> adjustImageWidth(imageInfo, movingBar, largeBtn));

        smallBtn.setOnTouchListener((v, event) ->
                onSmallSizeTouch(imageInfo, movingBar, smallBtn, mediumBtn, largeBtn, v, event));

        mediumBtn.setOnTouchListener((v, event) ->
                onMediumSizeTouch(imageInfo, movingBar, mediumBtn, largeBtn, smallBtn, v, event));

        largeBtn.setOnTouchListener((v, event) ->
                onLargeSizeTouch(imageInfo, movingBar, largeBtn, smallBtn, mediumBtn, v, event));
    }

    /**
     * Lets the user drag the size bar and snaps it to a size label on release. It returns true so
     * all events of the drag come here.
     */
    private boolean onMovingBarTouch(ImageView movingBar, FrameLayout imageSize, TextView smallBtn, DesignInfo imageInfo,
                                     TextView mediumBtn, TextView largeBtn, TextView imageSizeView, View v, MotionEvent event) {
        float dX = 0;
        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Timber.tag("Touch").i("Down");
                // A down event records the offset between the bar and the finger, then falls into
                // the move case to place the bar.
                dX = movingBar.getX() - event.getRawX();
                // falls through: a touch down also moves the bar

            case MotionEvent.ACTION_MOVE:
                Timber.tag("Touch").i("MOVE");
                // Centers the bar on the finger, relative to the size group's left edge.
                touchX = event.getRawX() + dX - imageSize.getX() - movingBar.getWidth() / 2;

                // The bar moves only while it stays fully inside the group; positions outside are
                // ignored, and the bar keeps its last valid spot.
                if (imageSize.getX() <= touchX && (touchX + movingBar.getWidth()) <= imageSize.getWidth()) {
                    movingBar.setX(touchX);
                }
                break;

            case MotionEvent.ACTION_UP:
                Timber.tag("Touch").i("UP");
                 // On release the last touchX decides the size by which label's horizontal span
                 // contains it. For example, with small at x 0 and medium at x 100, both 100 wide,
                 // a touchX of 130 selects medium and limit 70. A touchX outside all three leaves
                 // limit unchanged and the bar where it was dragged.
                 if (touchX >= smallBtn.getX() && touchX <= smallBtn.getX() + smallBtn.getWidth()) {
                    imageInfo.limit = 50;
                    movingBar.setX(smallBtn.getX());
                    smallBtn.setTextColor(Color.parseColor("#000000"));
                    mediumBtn.setTextColor(Color.parseColor("#8e8e93"));
                    largeBtn.setTextColor(Color.parseColor("#8e8e93"));
                } else if (touchX >= mediumBtn.getX() && touchX <= mediumBtn.getX() + mediumBtn.getWidth()) {
                    imageInfo.limit = 70;
                    movingBar.setX(mediumBtn.getX());
                    mediumBtn.setTextColor(Color.parseColor("#000000"));
                    smallBtn.setTextColor(Color.parseColor("#8e8e93"));
                    largeBtn.setTextColor(Color.parseColor("#8e8e93"));
                } else if (touchX >= largeBtn.getX() && touchX <= largeBtn.getX() + largeBtn.getWidth()) {
                    imageInfo.limit = 100;
                    movingBar.setX(largeBtn.getX());
                    largeBtn.setTextColor(Color.parseColor("#000000"));
                    smallBtn.setTextColor(Color.parseColor("#8e8e93"));
                    mediumBtn.setTextColor(Color.parseColor("#8e8e93"));
                }
                // Updates the size text only when labels are enabled.
                if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
                    updateSizeText(imageInfo, imageSizeView);
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Close button of the size panel: undoes bindSizeSelectors by showing the bottom buttons again
     * and hiding the panel.
     */
    private static void hideSizeSettings(RelativeLayout mediaBtnLayout, LinearLayout sizeSetting, View v) {
        mediaBtnLayout.setVisibility(View.VISIBLE);
        sizeSetting.setVisibility(View.GONE);
    }

    /**
     * The design's ready flag doubles as its rotation state: true shows the image turned 180
     * degrees, and onPrinkClick sends it as "R".
     */
    private static void toggleRotation(DesignInfo imageInfo, ImageView imgbox_img, View v) {
        if (imageInfo.ready) {
            imageInfo.ready = false;
            imgbox_img.setRotation(0f);
        } else {
            imageInfo.ready = true;
            imgbox_img.setRotation(180f);
        }
    }

    /**
     * Tapping the heart group opens the same preview as tapping the image.
     */
    private void onHeartClick(DesignInfo imageInfo, View view){
        selectedState = "1";
        showImagePreview(imageInfo.thumbnail);
    }


    /**
     * Opens the user check screen for the safe-box unlock button.
     */
    private void openSafeBoxUnlock(View view){
        Intent openSafeBox = new Intent(this, Setting_User_Check.class);
        startActivity(openSafeBox);
    }

    /**
     * Prints one design through the main menu. A click within 2000 ms of the last accepted print
     * is ignored; only accepted prints update lastClickTime, so ignored clicks do not extend the
     * wait.
     */
    private void onPrinkClick(DesignInfo imageInfo, View view){
        //연속 클릭 시 프린트 중복 진행 방지를 위한 코드

        if (SystemClock.elapsedRealtime() - lastClickTime < 2000)
        {
            return;
        }

        // The filename is rebuilt from its part before the first underscore plus the 4-digit
        // limit. On a P4, a file "1234_x" at limit 70 becomes "10561234_0070". Printing it again
        // gives the same name, because the prefix is skipped when the filename already starts with
        // "1056".
        String imageName = MainMenu.deviceModel.equals(Constants.DeviceModel.P4) && !imageInfo.filename.startsWith("1056") ? "1056" : "";
        imageName += imageInfo.filename.split("_")[0] + "_"
                + String.format("%04d", imageInfo.limit);

        // The design object keeps the new name, so the next print of the same card starts from it.
        imageInfo.filename = imageName;

        BlePrinter.getInstance().setDesign(imageInfo);

        // The print file name gets "_R" for a rotated design or "_N" otherwise, as in
        // "10561234_0070_R".
        MainMenu.rotationFlag = imageInfo.ready ? "R" : "N";
        MainMenu.selectedDesignId = String.valueOf(imageInfo.designId);
        MainMenu.printFileName = imageInfo.filename + "_" + MainMenu.rotationFlag;
        // The print itself is started by the main menu's print button, which reads the MainMenu
        // fields set just above.
        MainMenu.printButton.performClick();

        MainMenu.analytics.logEvent("Lists_Prink_" + imageInfo.designId, MainMenu.eventParams);

        lastClickTime = SystemClock.elapsedRealtime();
    }


    /**
     * Builds a card for one design. Each new DesignImageView holds views with the same fixed ids,
     * so each lookup finds the first view with that id and then renames it to the design id. That
     * leaves the next card's lookups to find only their own fresh views. The order of
     * find-then-setId must be kept for every view.
     */
    public void addItemView(DesignInfo item, int viewId) {

        DesignImageView designImageView = new DesignImageView(this.getApplicationContext());
        listContainer.addView(designImageView);
        RelativeLayout l = findViewById(R.id.img_box);
        l.setId(item.designId);

        l = findViewById(R.id.img_box_safebox);
        l.setId(item.designId);

        ImageView img = findViewById(R.id.profile_img);
        img.setId(item.designId);
        // Profile images load through Glide: a 2% size preview first, disk caching only, a
        // 60-second timeout, and a circular crop.
        com.bumptech.glide.Glide.with(this.getApplicationContext())
                .load(item.uploaderProfilePath)
                .thumbnail(0.02f)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .apply(new com.bumptech.glide.request.RequestOptions().circleCrop())
                .into(img);

        TextView name = findViewById(R.id.profile_username);
        name.setId(item.designId);
        name.setText(item.uploader);

        final ImageView imgbox_img = findViewById(R.id.img_box_img);
        imgbox_img.setId(item.designId);
        com.bumptech.glide.Glide.with(this.getApplicationContext())
                .load(item.thumbnail)
                .thumbnail(0.02f)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .into(imgbox_img);

        imgbox_img.setOnClickListener(v -> onItemImageClick(item, v));

        // Grey color
        if (MainMenu.printerCode.equals("PKCL")) {
            // For printer code "PKCL" the thumbnail is shown in greyscale by setting the color
            // saturation to 0.
            ColorMatrix greyScale = new ColorMatrix();
            greyScale.setSaturation(0);
            imgbox_img.setColorFilter(new ColorMatrixColorFilter(greyScale));
        }

        final TextView imageSize = (TextView)findViewById(R.id.img_box_img_size);
        imageSize.setId(item.designId);
        // The size label is set up the same way as when a size is chosen later.
        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
            updateSizeText(item, imageSize);
        } else {
            imageSize.setVisibility(View.GONE);
        }

        TextView tv = (TextView) findViewById(R.id.img_box_description);
        tv.setId(item.designId);
        String[] hashtags = item.tags;
        String description = item.description;

        // Builds a spannable copy of the description so each hashtag in it can be turned into a
        // link.
        Spannable s = Spannable.Factory.getInstance().newSpannable(description);

        String text = s.toString();
        int[] startIndex = new int[hashtags.length];
        try {
            for (int i = 0; i < hashtags.length; i++) {

                // Each tag is linked at its first match. Given the description "#rose and #rose"
                // and tags ["#rose", "#rose"], the first tag covers 0 to 5. The second also finds
                // 0, equal to an earlier start, so it searches again from 5 and covers 10 to 15.
                int startIdx = text.indexOf(hashtags[i]);
                int endIdx = startIdx + hashtags[i].length();

                // A repeated hashtag is linked at its next occurrence
                for (int k = 0; k < i; k++) {
                    if (startIdx == startIndex[k]) {
                        startIdx = text.indexOf(hashtags[i], endIdx);
                        endIdx = startIdx + hashtags[i].length();
                    }
                }
                // A tag missing from the description has a start of -1 and gets no link.
                startIndex[i] = startIdx;
                if (startIdx < 0) continue;

                // The link's search keyword is the tag without its first character.
                final String tagText = hashtags[i].substring(1);
                s.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A tag link opens the search screen with category "3" and the tag as
                        // keyword, then releases the player and finishes this activity.
                        Intent intent = new Intent(Shop_Ad_3.this, Search_Main.class);
                        intent.putExtra("category_id", "3");
                        intent.putExtra("keyword", tagText);
                        Shop_Ad_3.this.startActivity(intent);
                        Shop_Ad_3.this.player.release();
                        Shop_Ad_3.this.finish();
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Links are drawn in a fixed blue with no underline.
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#449AFF"));
                    }
                }, startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            tv.setText(s);
            // ClickableSpan links only respond to taps once LinkMovementMethod is set on the text
            // view.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            Timber.tag("Shop_Ad_1").e(e);
        }
        final RelativeLayout lp = findViewById(R.id.img_box_bottom_btn_group);
        lp.setId(item.designId);

        final LinearLayout ls = findViewById(R.id.sizeSetting_layout);
        ls.setId(item.designId);

        final ImageView movingBar = findViewById(R.id.movingBar_iv);
        movingBar.setId(item.designId);

        final TextView smallBtn = findViewById(R.id.imageSizeSmall);
        smallBtn.setId(item.designId);

        final TextView mediumBtn = findViewById(R.id.imageSizeMedium);
        mediumBtn.setId(item.designId);

        final TextView largeBtn = findViewById(R.id.imageSizeLarge);
        largeBtn.setId(item.designId);

        final FrameLayout sizeButtonGroup = findViewById(R.id.sizeButtonGroup_layout);
        sizeButtonGroup.setId(item.designId);

        Button imageS = findViewById(R.id.imageSetting_button);
        imageS.setId(item.designId);
        // The size panel and its listeners are bound only when the settings button is tapped, with
        // this card's views and design captured in the lambda.
        imageS.setOnClickListener(v -> bindSizeSelectors(lp, ls, largeBtn, item, movingBar, smallBtn, mediumBtn, v));

        movingBar.setOnTouchListener((v, event) ->
                onMovingBarTouch(movingBar, sizeButtonGroup, smallBtn, item,
                        mediumBtn, largeBtn, imageSize, v, event)
        );

        ImageView closeBtn = findViewById(R.id.closeButton);
        closeBtn.setId(item.designId);
        // The close button gets the same captured views, so it hides only this card's panel.
        closeBtn.setOnClickListener(v -> hideSizeSettings(lp, ls, v));

        // rotate button
        Button rotateIcon = findViewById(R.id.rotate_button);
        rotateIcon.setId(item.designId);
        // Rotation is stored on the design and applied to this card's image view.
        rotateIcon.setOnClickListener(v -> toggleRotation(item, imgbox_img, v));

        LinearLayout like = findViewById(R.id.img_box_heart_btn_group);
        like.setId(item.designId);
        like.setOnClickListener(v -> onHeartClick(item, v));

        RelativeLayout safeboxUn = findViewById(R.id.img_box_safebox_unlock_btn_group);
        safeboxUn.setId(item.designId);
        // Every card's safe-box unlock button opens the same user check screen.
        safeboxUn.setOnClickListener(v -> openSafeBoxUnlock(v));

        FrameLayout prink = findViewById(R.id.img_box_prink_btn);
        prink.setId(item.designId);
        // A short tap prints; a long press, bound below, offers to resend the image.
        prink.setOnClickListener(v -> onPrinkClick(item, v));
        //Long Prink
        prink.setOnLongClickListener(this::showLongClickDialog);

        // A blind design has its bottom button group hidden, so it shows no size, rotate, heart or
        // print controls.
        if (item.blind)
            lp.setVisibility(View.GONE);
        backgroundLayout.requestFocus();
    }


    /**
     * Back press first closes an open preview by hiding the block and the image. Only with no
     * preview open does it leave the screen the same way as the back button.
     */
    @Override
    public void onBackPressed() {
        if (selectedState.equals("1")) {
            selectedState = "0";

            screenBlock.setVisibility(View.GONE);
            hideImagePreview();
        }
        else {
            player.release();//어플 종료시 플레이어 해제.
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }

    }

    /**
     * On each focus change the background layout is resized to the full display height, which is
     * also saved in screenHeight.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;

        FrameLayout.LayoutParams appBg = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                screenHeight);
        backgroundLayout.setLayoutParams(appBg);
    }

}
