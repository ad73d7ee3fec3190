/*
 * Shows one shop's advertisement screen: a video that starts playing on its own and is sized to
 * its aspect ratio, a fixed profile with three outbound contact buttons, and a paged list of
 * designs fetched from the API. onCreate wires the views and loads page 0, and onScrollChanged
 * loads each later page when the list nears its bottom. requestShop parses each response, appends
 * the designs to items and posts one addShopItem call per design on the UI thread. addShopItem
 * builds one row per design and attaches handlers for the preview, rotation, the size slider and
 * printing. The size controls write item.limit, which both updateSizeText and onPrinkClick read.
 */
package v4.app.sketchon.b2b.menu_foryou;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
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

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import timber.log.Timber;

import model.DesignInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.android.exoplayer2.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.exoplayer2.video.VideoListener;

import printer.DesignImageView;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

import printer.ble.BlePrinter;
import printer.ble.Constants;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import ui.SizeLabelTouch;

/**
 * Paging state, the item list and the player live on the instance, while shopId and screenHeight
 * are static, so they hold whatever the most recently created or focused instance wrote.
 */
public class Shop_Ad_2 extends BaseActivity {

    /*---------------------------------------------------------------------------
    [Resource 변수]
    ----------------------------------------------------------------------------*/
    RelativeLayout backgroundLayout, progressLayout;
    /**
     * Overlay that this class only ever hides; a tap on it clears detailOpen through
     * onBlockScreenClick.
     */
    ImageView blockScreen;
    ScrollView listScroll;
    LinearLayout itemContainer;
    Button backButton, instagramButton, blogButton, kakaoButton, contactButton4, contactButton5, contactButton6, contactButton7, contactButton8;
    ImageView profileImage;
    TextView shopName;
    TextView shopDescription;
    PlayerView moviePlayer;
    /**
     * Created in onCreate and released by the back button, by the back key and in onDestroy; its
     * video listener resizes moviePlayer once the video's dimensions are known.
     */
    SimpleExoPlayer player;
    LinearLayout contactGroup2;

    /*---------------------------------------------------------------------------
    [변수]
    ----------------------------------------------------------------------------*/
    float touchX = 0;
    /**
     * Starts at 0, so the first tap is accepted as long as more than 2000 ms have passed since
     * boot.
     */
    private long lastPrinkTime = 0; // 프링크 전송버튼에 대한 내부 debounce 타이머
    /**
     * A latch of 0 or 1. It is set to 1 when a scroll near the bottom triggers a load and cleared
     * to 0 once the view scrolls back above the threshold, so one approach to the bottom requests
     * at most one page.
     */
    int loadRequested = 0;
    /**
     * Set from the display height on each window focus change and applied to the background
     * layout.
     */
    public static int screenHeight;
    StringBuffer shopIdBuffer;
    /**
     * Holds "1" while an image preview is open and "0" otherwise; onBackPressed reads it to close
     * the preview before leaving the screen.
     */
    String detailOpen = "0";
    /**
     * Copied from the "shop_ad" intent extra in onCreate and used as the prefix of the analytics
     * event names for the contact buttons.
     */
    public static String shopId;


    /*---------------------------------------------------------------------------
    [페이지네이션 관련 변수]
    ----------------------------------------------------------------------------*/
    private boolean hasNextPage = true;
    /**
     * True from loadPage until either callback of the request runs, which keeps onScrollChanged
     * from starting a second request while one is in flight.
     */
    private boolean pageLoading = false;
    /**
     * Page number sent with the next request; it starts at 0 and is replaced by the server's
     * nextPageCount after each successful response.
     */
    private int nextPageCount = 0;
    // 개별 페이지 항목 갯수
    private int pageSize = 10;

    /**
     * Every design received so far, in arrival order; its size just before an add gives the index
     * passed to addShopItem.
     */
    private ArrayList<DesignInfo> items = new ArrayList<>();
    /**
     * Built once per activity instance with Gson conversion; requestShop creates the API service
     * from it on every call.
     */
    private Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(ApiConfig.ApiClient.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_shop_ad);
        overridePendingTransition(R.anim.slide_in_right,R.anim.mainmenu_slide_left);

        // Registers this screen as the current one in MainMenu; the back button, the back key and
        // finishWithListError set these back to the main menu activity and "0".
        MainMenu.currentActivity = this;
        MainMenu.currentScreen= "shop_ad";

        Log.e("TEST", "Shop_Ad_2 진입");

        // 리소스
        backgroundLayout = (RelativeLayout) findViewById(R.id.app_background);
        setupRootLayout(backgroundLayout);

        progressLayout = (RelativeLayout)  findViewById(R.id.progressbar_layout_imgloading);
        backButton    = (Button)findViewById(R.id.app_back_btn);
        backButton.setOnClickListener(this ::onBackClicked);

        // 이미지 아이템이 동적으로 추가될 LinearLayout 참조
        itemContainer = findViewById(R.id.P_mylist_list);

        // xml에 미리 작성해둔 ScrollView 찾기
        listScroll = findViewById(R.id.lists_list_scroll);

        // Paging after the first page is driven only by scroll events; page 0 is requested at the
        // end of onCreate.
        listScroll.setOnScrollChangeListener(this::onScrollChanged);

        blockScreen = (ImageView) findViewById(R.id.Lists_screen_block);
        blockScreen.setVisibility(View.GONE);
        blockScreen.setOnClickListener(this::onBlockScreenClick);

        //동영상 재생
        moviePlayer = findViewById(R.id.shop_ad_movie);

        // The video comes from the second server path in StartApp, not from the API base URL used
        // for the design list.
        String videoUrl =  StartApp.secondServerPath + "/EXAMPLE_APP_RES/FORYOU/SHOP_AD/Shop_AD_2.mp4";
        Uri videoUri = Uri.parse(videoUrl);

        // The player is built on the application context, and the listener added below resizes the
        // player view from the video's size.
        player = new SimpleExoPlayer.Builder(getApplicationContext()).build();
        moviePlayer.setPlayer(player);
        moviePlayer.setUseController(false);
        MediaSource mediaSource = buildMediaSource(videoUri);
        player.addVideoListener(new VideoSizeListenerImpl());
        // Passing resetPosition true and resetState false starts playback from the beginning;
        // setPlayWhenReady(true) then plays as soon as enough data is buffered.
        player.prepare(mediaSource, true, false);
        player.setPlayWhenReady(true);
        moviePlayer.setUseController(true);

        //프로필 영역 설정
        profileImage = findViewById(R.id.shop_ad_profile);
        profileImage.setBackgroundResource(R.mipmap.foryou_shop_ad_2_center);

        shopName = findViewById(R.id.shop_ad_shop_name);
        shopName.setText("Example Artist");

        shopDescription = findViewById(R.id.shop_ad_shop_des );
        shopDescription.setText("Example Artist is based in Busan, Korea. Going further from the Black Walk genre, his tattoo contains a story based on the humorous folktales of Korean tradition.");

        //SNS 등록 영역
        LinearLayout contactGroup1 = findViewById(R.id.shop_ad_mid_contact_group_1);
        // The second contact group starts hidden, and nothing in this class makes it visible
        // again.
        contactGroup2 = findViewById(R.id.shop_ad_mid_contact_group_2);
        contactGroup2.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Requires a "shop_ad" string extra: getExtras() returns null when the intent carries no
        // extras, and StringBuffer cannot be built from a null string, so either case throws here.
        shopIdBuffer = new StringBuffer(intent.getExtras().getString("shop_ad"));

        shopId = shopIdBuffer.toString();

        instagramButton = findViewById(R.id.shop_ad_mid_contact_1);
        instagramButton.setText("Instagram");
        // Each of the three labelled buttons logs an analytics event and then opens a fixed web
        // address with ACTION_VIEW.
        instagramButton.setOnClickListener(this ::openInstagram);

        blogButton = findViewById(R.id.shop_ad_mid_contact_2);
        blogButton.setText("Blog");
        blogButton.setOnClickListener(this ::openBlog);

        kakaoButton = findViewById(R.id.shop_ad_mid_contact_3);
        kakaoButton.setText("Kakao");
        kakaoButton.setOnClickListener(this ::openKakao);

        contactButton4 = findViewById(R.id.shop_ad_mid_contact_4);
        // Button 4 is invisible but still takes its space; buttons 5 to 8 stay visible with empty
        // text, and all five get handlers that do nothing.
        contactButton4.setVisibility(View.INVISIBLE);
        contactButton4.setText("");
        contactButton4.setOnClickListener(Shop_Ad_2::onEmptyContact4Click);

        contactButton5 = findViewById(R.id.shop_ad_mid_contact_5);
        contactButton5.setText("");
        contactButton5.setOnClickListener(Shop_Ad_2::onEmptyContact5Click);

        contactButton6 = findViewById(R.id.shop_ad_mid_contact_6);
        contactButton6.setText("");
        contactButton6.setOnClickListener(Shop_Ad_2::onEmptyContact6Click);

        contactButton7 = findViewById(R.id.shop_ad_mid_contact_7);
        contactButton7.setText("");
        contactButton7.setOnClickListener(Shop_Ad_2::onEmptyContact7Click);

        contactButton8 = findViewById(R.id.shop_ad_mid_contact_8);
        contactButton8.setText("");
        contactButton8.setOnClickListener(Shop_Ad_2::onEmptyContact8Click);

        //게시물 총 갯수 뷰
        TextView postTotalView = findViewById(R.id.shop_ad_post_total);



        // Requests page 0 and sets the loading flag; every later page comes from onScrollChanged.
        loadPage(nextPageCount);
    }

    /*-------------------------------------------------------------------------------
    ㅁ. 화면 높이에 맞춰 배경 크기 적용
    -------------------------------------------------------------------------------*/
    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // 실제 사용가능한 화면 크기
        Display display = getWindowManager().getDefaultDisplay();
        // Runs on every focus gain and every focus loss, reading the display size each time and
        // forcing the background layout to exactly that height in pixels.
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        // 백그라운드 크기 조정
        ViewGroup.LayoutParams backgroundLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(backgroundLayoutParams);
    }

    // 영상 비율에 맞춰 플레이어 높이 조정
    private class VideoSizeListenerImpl implements VideoListener {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            int videoWidth = width;
            int videoHeight = height;
            int moviePlayerWidth;
            int moviePlayerHeight;

                moviePlayerWidth = moviePlayer.getWidth();
                // Keeps the view's current width and derives the height from the video's aspect
                // ratio in integer arithmetic: a 1920x1080 video in a view 1080 px wide gives 1080
                // * 1080 / 1920 = 607 px.
                moviePlayerHeight = (moviePlayer.getWidth() * videoHeight) / videoWidth;
                // Fresh RelativeLayout params carry no rules and no margins, so any rules or
                // margins the view had from its layout file are replaced here.
                RelativeLayout.LayoutParams mgLayoutParams = new RelativeLayout.LayoutParams(
                        moviePlayerWidth, moviePlayerHeight);
                moviePlayer.setLayoutParams(mgLayoutParams);

        }
    }


    /*-------------------------------------------------------------------------------
    ㅁ. BEGIN: 페이징, 리스트 조립
    -------------------------------------------------------------------------------*/
    private void onScrollChanged(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // 스크롤이 바닥 근처에 닿으면 다음 페이지 요청
        int bottomScroll = listScroll.getChildAt(0).getBottom() - listScroll.getHeight();
        // Sets the distance from the bottom at which a load starts. With a 3000 px tall child and
        // a 1000 px tall scroll view, bottomScroll is 2000, and any scrollY above 1950 requests
        // the next page.
        int bottomScrollHalf = bottomScroll - 50;
        if (listScroll.getScrollY() > bottomScrollHalf) {
            // All three guards must pass: the latch is clear, the server reported more pages, and
            // no request is in flight.
            if (loadRequested == 0 && hasNextPage && !pageLoading) {
                loadRequested = 1;
                loadPage(nextPageCount);
            }
        } else {
            // Scrolling back above the threshold re-arms the latch for the next approach to the
            // bottom.
            loadRequested = 0;
        }
    }

    private void loadPage(int page) {
        // pageLoading is cleared only in onResponse and onFailure, so it stays set until the
        // server answers or the call fails.
        pageLoading = true;
        requestShop(page, pageSize);
    }

    private void requestShop(int page, int size) {
        // Sends the access token as a Bearer header, together with a fixed shop key, the page
        // number and the page size; enqueue handles the response asynchronously.
        Call<ResponseBody> call = retrofit
                .create(ApiConfig.ApiClient.ApiService.class)
                .getShopContents("Bearer " + MainMenu.accessToken, "exampleartist", page,size);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The flag is cleared first, so even a response that fails to parse lets a later
                // scroll request again.
                pageLoading = false;
                try {
                    // A null body, a missing result key, a missing responseObject, a parse
                    // exception or a network failure all end the screen through
                    // finishWithListError; only a result other than "true" keeps the screen open.
                    if (response.body() == null) {
                        Timber.tag("API").d("Shop_Ad_2 -> " + call.request().url() + " : response.body() is null");
                        runOnUiThread(() -> {
                            onBodyMissing();
                        });
                    } else {
                        // string() consumes the whole body stream, so the body cannot be read a
                        // second time after this line.
                        String res = response.body().string();
                        Timber.tag("API").d("Shop_Ad_2 -> "+call.request().url() + " : " + res);
                        res.split("/");

                        JSONObject object = new JSONObject(res);

                        if (!object.has("result")) {
                            runOnUiThread(() -> {
                                onResultMissing();
                            });

                        } else {
                            // Only the exact string "true" counts as success; getString also turns
                            // a JSON boolean true into "true".
                            if (object.getString("result").equals("true")) {
                                String responseObject = "responseObject";
                                if (object.has(responseObject)) {
                                    JSONObject content = object.getJSONObject(responseObject);
                                    Timber.tag("API").d("Shop_Ad_2 -> requestShop -> 응답 정상");

                                    // Paging state is updated before the hasContents check, so the
                                    // next scroll load uses the server's page number even when
                                    // this page had no contents.
                                    nextPageCount = content.getInt("nextPageCount");
                                    hasNextPage = content.getBoolean("isNext");

                                    boolean hasContents = content.getBoolean("hasContents");

                                    // With no contents, the loader is hidden and hasNextPage keeps
                                    // the value the server sent in isNext.
                                    if (!hasContents) {
                                        Timber.tag("API").d("Login -> requestShop -> 컨텐츠 없음");
                                        runOnUiThread(() -> {
                                            hideLoading();
                                        });
                                    } else {
                                        // isSafeMode is written into MainMenu's static state on
                                        // every page that has contents.
                                        MainMenu.isSafeMode = content.getBoolean("isSafeMode");
                                        JSONArray arrayData = content.getJSONArray("contents");

                                        // An empty contents array ends paging, whatever isNext
                                        // said.
                                        if (arrayData.length() > 0) {
                                            for (int i = 0; i < arrayData.length(); i++) {
                                                // Each design is built from one JSON object. A
                                                // malformed element throws and sends the page to
                                                // onParseError, after the earlier rows of that page
                                                // have already been posted.
                                                DesignInfo item = new DesignInfo(arrayData.getJSONObject(i));
                                                // offset is read before the add, so it equals the
                                                // new item's index in items: after a full first page
                                                // of 10 designs, the next item gets 10.
                                                int offset = items.size();

                                                items.add(item);

                                                // Each item is posted separately, in loop order, so
                                                // rows are added to the container in the same order
                                                // as items.
                                                runOnUiThread(() -> {
                                                    addItem(item, offset);
                                                });
                                            }
                                        } else {
                                            hasNextPage = false;
                                        }

                                        // Posted after every addItem call of this page, so the
                                        // loader's visibility is set once all of this page's rows
                                        // are queued.
                                        runOnUiThread(() -> {
                                            updateLoading();
                                        });
                                    }
                                } else {
                                    runOnUiThread(() -> {
                                        onResponseMissing();
                                    });
                                }
                            } else {
                                runOnUiThread(() -> {
                                    onFailureResult();
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Timber.tag("API").e("Shop_Ad_2 -> requestShop : %s", e.getMessage());
                    Timber.tag("API").e(e);
                    runOnUiThread(() -> {
                        onParseError();
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Network or conversion failures also clear the in-flight flag before the screen
                // closes.
                pageLoading = false;
                Timber.tag("API").e("Shop_Ad_2 -> " + call.request().url() + " : " + throwable.getMessage());
                Timber.tag("API").e(throwable);

                runOnUiThread(() -> {
                    onFailedMessage();
                });
            }

            private void onBodyMissing() {
                finishWithListError();
            }

            private void onResultMissing() {
                finishWithListError();
            }

            private void onResponseMissing() {
                finishWithListError();
            }

            // A result other than "true" hides the loader and stops paging, so later scrolls send
            // no more requests, but the screen stays open.
            private void onFailureResult() {
                hideLoadingNoContent();
                hasNextPage = false;
            }

            private void onParseError() {
                finishWithListError();
            }

            private void onFailedMessage() {
                finishWithListError();
            }

            private void hideLoading() {
                progressLayout.setVisibility(View.GONE);
            }

            private void addItem(DesignInfo item, int offset) {
                addShopItem(item, offset);
            }

            // The loader stays visible below the list while more pages remain and disappears once
            // the last page has arrived.
            private void updateLoading() {
                progressLayout.setVisibility(hasNextPage ? View.VISIBLE : View.GONE);
            }

            private void hideLoadingNoContent() {
                progressLayout.setVisibility(View.GONE);
            }
        });
    }

    private void finishWithListError() {
        // Shows the list error toast, points MainMenu back at the main menu activity with screen
        // "0", and finishes with the slide-out animation; the player is released later in
        // onDestroy.
        Toast toast = Toast.makeText(this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG);
        toast.show();

        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    @SuppressLint("SetTextI18n")
    public void addShopItem(DesignInfo item, int offset) {
        // Each design row is a new DesignImageView appended to the end of itemContainer; the
        // lookups below then search the whole activity by fixed layout ids.
        DesignImageView itemView = new DesignImageView(getApplicationContext());

        // 아이템 뷰를 컨테이너 레이아웃에 추가
        itemContainer.addView(itemView);

        // Each child is renamed to item.designId right after it is found, so a later findViewById
        // with the same layout id no longer matches this row's views. Because earlier rows were
        // renamed the same way, the match found here belongs to the row just added.
        RelativeLayout imgBox = findViewById(R.id.img_box);
        imgBox.setId(item.designId);

        RelativeLayout imgBoxSafebox = findViewById(R.id.img_box_safebox);
        imgBoxSafebox.setId(item.designId);

        ImageView imgBoxProfile = findViewById(R.id.profile_img);
        imgBoxProfile.setId(item.designId);

        // Both images load a thumbnail at 2% of full size first, cache all data on disk, skip the
        // memory cache and time out after 60 seconds; only the profile image is cropped to a
        // circle.
        Glide.with(getApplicationContext())
                .load(item.uploaderProfilePath)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .apply(new RequestOptions().circleCrop())
                .into(imgBoxProfile);

        TextView profileUsername = findViewById(R.id.profile_username);
        profileUsername.setId(item.designId);
        profileUsername.setText(item.uploader);

        ImageView imgBoxImg = findViewById(R.id.img_box_img);
        imgBoxImg.setId(item.designId);

        Glide.with(getApplicationContext())
                .load(item.thumbnail)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .into(imgBoxImg);

        // Tapping the design image opens the preview of its thumbnail.
        imgBoxImg.setOnClickListener(v -> onImageClick(item, v));

        // PKCL 인 경우 이미지를 흑백으로 표시
        if (MainMenu.printerCode.equals("PKCL")) {
            // Saturation 0 turns the design image greyscale; the filter goes only on the design
            // image, not on the profile image.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imgBoxImg.setColorFilter(filter);
        }

        TextView imgBoxImgSize  = findViewById(R.id.img_box_img_size);
        imgBoxImgSize.setId(item.designId);

        // When size labels are disabled the label is hidden here, and updateSizeText repeats the
        // same check before writing text.
        if (((MainMenu)MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
            updateSizeText(item,imgBoxImgSize);
        } else {
            imgBoxImgSize.setVisibility(View.GONE);
        }


        TextView imgBoxImageDescription = findViewById(R.id.img_box_description);
        imgBoxImageDescription.setId(item.designId);
        final String tagColor = "#449AFF"; // 해시태그 텍스트 색상

        // Each tag is matched at its first occurrence in the description; lastLen records the
        // start offset chosen for each earlier tag, so that a repeated tag can be moved to a later
        // copy.
        final String[] splitHashtags = item.tags;
        Spannable imgTextSpan = Spannable.Factory.getInstance().newSpannable(item.description);
        String imgText = imgTextSpan.toString();
        int[] lastLen = new int[splitHashtags.length];

        // Any exception inside this block skips setText and setMovementMethod, so the description
        // view keeps its layout text and no tag is clickable.
        try {
            for (int i = 0; i < splitHashtags.length; i++) {
                int startOff = imgText.indexOf(splitHashtags[i]);
                int endOff = startOff + splitHashtags[i].length();

                // 같은 해시태그가 이미 처리된 위치라면 다음 위치를 찾음
                for (int j = 0; j < i; j++) {

                    // A match that starts where an earlier tag's match started is a repeat, so the
                    // search runs again from the end of that match. Example: in "#ink and #ink"
                    // with tags {"#ink","#ink"} the starts are 0 and 9. Each earlier start is
                    // checked in turn, so a third copy moves on past 9 as well.
                    if (startOff == lastLen[j]) {
                        startOff = imgText.indexOf(splitHashtags[i], endOff);
                        endOff = startOff + splitHashtags[i].length();
                    }

                }

                lastLen[i] = startOff;

                // The keyword sent to search drops the tag's first character, so a tag "#ink"
                // searches for "ink".
                final String g = splitHashtags[i].substring(1);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        // Clicking a tag opens Search_Main with category "3" and the keyword, then
                        // finishes this screen.
                        Intent intent = new Intent(Shop_Ad_2.this, Search_Main.class);
                        intent.putExtra("category_id", "3");
                        intent.putExtra("keyword", g);
                        startActivity(intent);
                        Shop_Ad_2.this.finish();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Tags are drawn in the fixed tagColor and without an underline.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor(tagColor));
                    }
                };

                // If a tag is not in the description, startOff is -1 and that tag gets no span.
                if (startOff >= 0) imgTextSpan.setSpan(clickableSpan, startOff, endOff, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            imgBoxImageDescription.setText(imgTextSpan);
            // LinkMovementMethod is what lets the ClickableSpans respond to taps.
            imgBoxImageDescription.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            Timber.tag("Shop_Ad_1").e(e);
        }

        //**********************************************************************************************
        // 좋아요 , 다운로드 버튼
        //**********************************************************************************************

        RelativeLayout imgBoxDownloadBtn = findViewById(R.id.img_box_bottom_btn_group);
        // The bottom group and sizeSetting are swapped by setupSizeSlider and showImageList as the
        // size panel opens and closes.
        imgBoxDownloadBtn.setId(item.designId);
        LinearLayout sizeSetting = findViewById(R.id.sizeSetting_layout);
        sizeSetting.setId(item.designId);

        ImageView movingBar = (ImageView) findViewById(R.id.movingBar_iv);
        movingBar.setId(item.designId);

        TextView imageSizeSmall = findViewById(R.id.imageSizeSmall);
        imageSizeSmall.setId(item.designId);

        TextView imageSizeMedium = findViewById(R.id.imageSizeMedium);
        imageSizeMedium.setId(item.designId);

        TextView imageSizeLarge = findViewById(R.id.imageSizeLarge);
        imageSizeLarge.setId(item.designId);

        FrameLayout sizeButtonGroup = findViewById(R.id.sizeButtonGroup_layout);
        sizeButtonGroup.setId(item.designId);

        Button imageSettingButton = findViewById(R.id.imageSetting_button);
        imageSettingButton.setId(item.designId);
        // Each lambda captures this row's own views and item, so one row's size controls change
        // only that row's design.
        imageSettingButton.setOnClickListener(v -> setupSizeSlider(imgBoxDownloadBtn, sizeSetting, imageSizeLarge, item, movingBar, imageSizeSmall, imageSizeMedium, v));

        // Dragging the bar updates touchX, a single field shared by every row, and on release the
        // bar snaps to a size label.
        movingBar.setOnTouchListener((view, event) -> onSliderTouch(movingBar, sizeButtonGroup, imageSizeSmall, item, imageSizeMedium, imageSizeLarge, imgBoxImgSize, view, event));

        ImageView imgBoxSizeCloseButton = findViewById(R.id.closeButton);
        imgBoxSizeCloseButton.setId(item.designId);
        imgBoxSizeCloseButton.setOnClickListener(v ->showImageList(imgBoxDownloadBtn, sizeSetting, v));


        Button rotateButton = findViewById(R.id.rotate_button);
        rotateButton.setId(item.designId);
        rotateButton.setOnClickListener(v -> toggleRotation(item, imgBoxImg, v));

        LinearLayout imgBoxHearBtn = findViewById(R.id.img_box_heart_btn_group);
        imgBoxHearBtn.setId(item.designId);
        imgBoxHearBtn.setOnClickListener(v -> onHeartClick(item, v));

        RelativeLayout imgBoxUnlockBtn = findViewById(R.id.img_box_safebox_unlock_btn_group);
        imgBoxUnlockBtn.setId(item.designId);
        // Unlock opens the user check screen; nothing in this class changes item.blind afterwards.
        imgBoxUnlockBtn.setOnClickListener(this::onUnlockClick);

        FrameLayout imgBoxPrinkBtn = findViewById(R.id.img_box_prink_btn);
        imgBoxPrinkBtn.setId(item.designId);
        imgBoxPrinkBtn.setOnClickListener(v -> onPrinkClick(item, v));
        // A long press offers the resend dialog; returning true from the long-click handler keeps
        // the same press from also counting as a click.
        imgBoxPrinkBtn.setOnLongClickListener(this::showResendDialog);

        // Designs flagged blind have their bottom button group hidden from the start.
        if (item.blind) {
            // 안전박스에 보관 중일때는 하단 버튼 그룹을 숨김
            imgBoxDownloadBtn.setVisibility(View.GONE);
        }

        backgroundLayout.requestFocus();
    }

    //imgBox_img_size 설정
    @SuppressLint("SetTextI18n")
    private void updateSizeText(DesignInfo item, TextView view) {

        // The cast makes the ratio a floating-point division. The height is limit percent of 18 mm
        // on C1 and of 22 mm on other models, and the width follows the ratio. Example: limit 70
        // on a non-C1 model with a 1500x1000 design gives H 15.4, rounded to 15, and W 23.1,
        // rounded to 23, shown as "Approx. H15 * W23 mm".
        final double ratio = (double) item.width / item.height;
        if (((MainMenu)MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
            final double mm = MainMenu.deviceModel.equals(Constants.DeviceModel.C1) ? 18 : 22;
            final double h = (item.limit / 100.0) * mm;
            final double w = h * ratio;

            final long displayedH = Math.round(h);
            final long displayedW = Math.round(w);

            view.setText(String.format("Approx. H%s * W%s mm", displayedH, displayedW));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /*-------------------------------------------------------------------------------
    ㅁ. END: 페이징, 리스트 조립
    -------------------------------------------------------------------------------*/
    /*-------------------------------------------------------------------------------
    ㅁ. BEGIN: 백버튼
    - Shop_Ad_2 화면을 종료하고 이전 엑티비티로 전환
    -------------------------------------------------------------------------------*/
    private void onBackClicked(View view) {
        // Same exit as the back key when no preview is open: release the player, hand MainMenu
        // back to the main menu and finish with the slide-out animation.
        player.release();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen= "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
    }
    /*-------------------------------------------------------------------------------
    ㅁ. END: 백버튼
    -------------------------------------------------------------------------------*/
    /*-------------------------------------------------------------------------------
    ㅁ. BEGIN: 백버튼 리스너
    -------------------------------------------------------------------------------*/
    @Override
    public void onBackPressed() {

        // 백버튼을 사용자 임의로 제어하기 위한 대표적인 방법
        if(detailOpen.equals("1")){
            // With a preview open, the first back press only closes it and hides the overlay; the
            // next press leaves the screen.
            detailOpen = "0";
            blockScreen.setVisibility(View.GONE);

            hideImagePreview();
        } else {
            player.release();
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen= "0";
            finish();
            overridePendingTransition(R.anim.mainmenu_slide_left,R.anim.slide_out_left);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy also runs after the back exits, which have already released the player once.
        player.release();
    }

    /*-------------------------------------------------------------------------------
    ㅁ. END: 백버튼 리스너
    -------------------------------------------------------------------------------*/

    /*-------------------------------------------------------------------------------
    ㅁ. BEGIN: 차단 팝업 touch 처리
    -------------------------------------------------------------------------------*/

    private void onBlockScreenClick(View v){
        // Clears the preview flag and hides the overlay only when a preview is marked open.
        if(detailOpen.equals("1")){
            detailOpen = "0";
            blockScreen.setVisibility(View.GONE);
        }
    }

    /**
     * Each contact handler logs shopId plus a suffix and then starts a view intent; startActivity
     * throws if no installed app can open the address.
     */
    private void openInstagram(View v) {
        // 인스타 버튼 클릭 로깅
        MainMenu.analytics.logEvent(shopId+"_Instagram", MainMenu.eventParams);

        Intent instagramProfile = new Intent(Intent.ACTION_VIEW);
        String instagramProfileUrl = "https://www.instagram.com/example_artist/";
        instagramProfile.setData(Uri.parse(instagramProfileUrl));
        startActivity(instagramProfile);
    }

    private void openBlog(View v) {
        // 블로그 버튼 클릭 로깅
        MainMenu.analytics.logEvent(shopId+"_Blog", MainMenu.eventParams);

        Intent instagramProfile = new Intent(Intent.ACTION_VIEW);
        String instagramProfileUrl = "https://blog.naver.com/example_artist/";
        instagramProfile.setData(Uri.parse(instagramProfileUrl));
        startActivity(instagramProfile);
    }

    private void openKakao(View v) {
        // 카카오 버튼 클릭 로깅
        MainMenu.analytics.logEvent(shopId+"_Kakao", MainMenu.eventParams);

        Intent instagramProfile = new Intent(Intent.ACTION_VIEW);
        String instagramProfileUrl = "https://open.kakao.com/o/example/";
        instagramProfile.setData(Uri.parse(instagramProfileUrl));
        startActivity(instagramProfile);
    }

    private static void onEmptyContact4Click(View v) {}

    private static void onEmptyContact5Click(View v) {}

    private static void onEmptyContact6Click(View v) {}

    private static void onEmptyContact7Click(View v) {}

    private static void onEmptyContact8Click(View v) {}

    /*-------------------------------------------------------------------------------
    ㅁ. END: 차단 팝업 touch 처리
    -------------------------------------------------------------------------------*/


    /*-------------------------------------------------------------------------------
    ㅁ. BEGIN: 미디어 플레이어 연동
    -------------------------------------------------------------------------------*/
    private MediaSource buildMediaSource(Uri mp4Uri) {

        // Builds a progressive source that fetches a single file over HTTP, with a user agent
        // built from this context, which suits a plain MP4 address.
        String userAgent = Util.getUserAgent(this, "ExampleApp");
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(
                new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(userAgent));
        return factory.createMediaSource(mp4Uri);
    }

    /*-------------------------------------------------------------------------------
    ㅁ. END: 미디어 플레이어 연동
    -------------------------------------------------------------------------------*/


    /*-------------------------------------------------------------------------------
    ㅁ. BEGIN: 이미지 확대보기
    -------------------------------------------------------------------------------*/
    private void onImageClick(DesignInfo item, View view) {
        // Marks a preview as open, so the back key closes it first, then shows the design's
        // thumbnail.
        detailOpen = "1";

        showImagePreview(item.thumbnail);
    }

    /*-------------------------------------------------------------------------------
    ㅁ. END: 이미지 확대보기
    -------------------------------------------------------------------------------*/
    /*-------------------------------------------------------------------------------
    ㅁ. BEGIN: 이미지 사이즈 설정
    -------------------------------------------------------------------------------*/

    @SuppressLint("ClickableViewAccessibility")
    boolean onSliderTouch(ImageView movingBar, FrameLayout sizeButtonGroup, TextView imageSizeSmall,
                          DesignInfo item, TextView imageSizeMedium, TextView imageSizeLarge, TextView imgBox_img_size, View view, MotionEvent event) {

        // offset is local and starts at 0 on every event, so it is non-zero only for ACTION_DOWN.
        // DOWN has no break and falls through into the move handling, so the bar jumps under the
        // finger on touch down.
        float offset = 0;
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                Timber.tag("Touch").d("Down");
                offset = movingBar.getX() - event.getRawX();

            case MotionEvent.ACTION_MOVE:
                //움직임 발생
                Timber.tag("Touch").d("MOVE");
                // Places the bar's x relative to the group, centred on the finger: rawX 300, group
                // x 40 and bar width 100 give touchX 300 - 40 - 50 = 210 on a move event.
                touchX = event.getRawX() + offset - sizeButtonGroup.getX() - movingBar.getWidth() / 2;

                // The bar moves only while touchX is not left of the group's x and its right edge
                // stays within the group's width; with group x 40, group width 600 and bar width
                // 100, that range is 40 to 500. Outside it the bar stays put, but touchX still
                // keeps the new value.
                if(!(sizeButtonGroup.getX() > touchX) && !(touchX + movingBar.getWidth() > sizeButtonGroup.getWidth())){
                    movingBar.setX(touchX);
                }

                break;

            case MotionEvent.ACTION_UP:
                //손을 떼면 위치를 체크해서 어느 사이즈 버튼 위에 있는지 탐색
                Timber.tag("Touch").d("UP");
                // On release, the bar snaps to the label whose horizontal span contains touchX,
                // setting limit 50, 70 or 100 and the label colours. If touchX lies on no label,
                // the limit is unchanged and the bar stays where the last move left it.
                if (touchX >= imageSizeSmall.getX() && touchX <= imageSizeSmall.getX() + imageSizeSmall.getWidth()) {
                    item.limit = 50;
                    movingBar.setX(imageSizeSmall.getX());
                    imageSizeSmall.setTextColor(Color.parseColor("#000000"));
                    imageSizeMedium.setTextColor(Color.parseColor("#8e8e93"));
                    imageSizeLarge.setTextColor(Color.parseColor("#8e8e93"));
                } else if (touchX >= imageSizeMedium.getX() && touchX <= imageSizeMedium.getX() + imageSizeMedium.getWidth()) {
                    item.limit = 70;
                    movingBar.setX(imageSizeMedium.getX());
                    imageSizeMedium.setTextColor(Color.parseColor("#000000"));
                    imageSizeSmall.setTextColor(Color.parseColor("#8e8e93"));
                    imageSizeLarge.setTextColor(Color.parseColor("#8e8e93"));
                } else if (touchX >= imageSizeLarge.getX() && touchX <= imageSizeLarge.getX() + imageSizeLarge.getWidth()) {
                    item.limit = 100;
                    movingBar.setX(imageSizeLarge.getX());
                    imageSizeLarge.setTextColor(Color.parseColor("#000000"));
                    imageSizeSmall.setTextColor(Color.parseColor("#8e8e93"));
                    imageSizeMedium.setTextColor(Color.parseColor("#8e8e93"));
                }

                // The size text is refreshed from item.limit on every release, even one that
                // changed nothing.
                if (((MainMenu)MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
                    updateSizeText(item, imgBox_img_size);
                }

                break;


            default:
                return true;
        }

        // Returning true consumes every event on the bar, including the actions that reach the
        // default branch.
        return true;
    }

    private void onUnlockClick(View view) {
        Intent intent = new Intent(this, Setting_User_Check.class);
        startActivity(intent);
    }




    // 이미지 사이즈 등을 표기하는 레이아웃 화면을 되돌림.
    @SuppressLint("SetTextI18n")
    private static void showImageList(RelativeLayout imgBoxDownloadBtn, LinearLayout sizeSetting, View v) {
        // Restores the row's bottom group and hides the size panel; the limit chosen in the panel
        // is kept.
        imgBoxDownloadBtn.setVisibility(View.VISIBLE);
        sizeSetting.setVisibility(View.GONE);
    }

    // 이미지 회전
    @SuppressLint("SetTextI18n")
    private static void toggleRotation(DesignInfo item, ImageView imgBoxImg, View v) {
        // item.ready holds the rotation state: true means the image is shown at 180 degrees, and
        // onPrinkClick turns that into the "R" flag.
        if (item.ready) {
            item.ready = false;
            imgBoxImg.setRotation(0);
        } else {
            item.ready = true;
            imgBoxImg.setRotation(180);
        }
    }

    // 하트 버튼 클릭
    private void onHeartClick(DesignInfo item, View view) {
        // The heart group opens the same preview as tapping the image.
        detailOpen = "1";
        showImagePreview(item.thumbnail);
    }

    /*-------------------------------------------------------------------------------
    ㅁ. END: 이미지 사이즈 설정
    -------------------------------------------------------------------------------*/
    // 옵셔널 슬라이더 설정
    @SuppressLint("ClickableViewAccessibility")
    private static void setupSizeSlider(RelativeLayout imgBoxDownloadBtn, LinearLayout sizeSetting, TextView imageSizeLarge,
                                        DesignInfo item, ImageView movingBar, TextView imageSizeSmall,
                                        TextView imageSizeMedium, View view) {
        // Swaps the bottom group for the size panel, then posts alignSlider so it runs after the
        // panel is laid out and the label widths and positions are measured.
        imgBoxDownloadBtn.setVisibility(View.GONE);
        sizeSetting.setVisibility(View.VISIBLE);

        imageSizeLarge.post(() -> alignSlider(item, movingBar, imageSizeLarge));

        // The label touch listeners are replaced each time the panel opens. Each one sets its
        // limit and moves the bar on every touch event it receives, not only on release.
        imageSizeSmall.setOnTouchListener((v, event) -> onSizeSmallTouch(item, movingBar, imageSizeSmall, imageSizeMedium, imageSizeLarge, v, event));
        imageSizeMedium.setOnTouchListener((v, event) -> onSizeMediumTouch(item, movingBar, imageSizeMedium, imageSizeLarge, imageSizeSmall, v, event));
        imageSizeLarge.setOnTouchListener((v, event) -> onSizeLargeTouch(item, movingBar, imageSizeLarge, imageSizeSmall, imageSizeMedium, v, event));
    }

    private static void alignSlider(DesignInfo item, ImageView movingBar, TextView imageSizeLarge) {
        // Only a limit of 100 is aligned here: the bar takes the large label's width and position,
        // and that label turns black. For 50 or 70, the bar keeps its previous size and place.
        if (item.limit == 100) {
            FrameLayout.LayoutParams movingBarParams = (FrameLayout.LayoutParams) movingBar.getLayoutParams();
            movingBarParams.width = imageSizeLarge.getWidth();
            imageSizeLarge.setTextColor(Color.parseColor("#000000"));
            movingBar.setLayoutParams(movingBarParams);
            movingBar.setX(imageSizeLarge.getX());
            movingBar.invalidate();
        }
    }

    private static boolean onSizeSmallTouch(DesignInfo item, ImageView movingBar, TextView imageSizeSmall,
                                            TextView imageSizeMedium, TextView imageSizeLarge, View view, MotionEvent event) {
        // Sets the same limit, bar position and colours that onSliderTouch sets for a release over
        // this label.
        item.limit = 50;
        movingBar.setX(imageSizeSmall.getX());
        imageSizeSmall.setTextColor(Color.parseColor("#000000"));
        imageSizeMedium.setTextColor(Color.parseColor("#8e8e93"));
        imageSizeLarge.setTextColor(Color.parseColor("#8e8e93"));
        movingBar.performClick();
        // Forwards the same event to movingBar, so onSliderTouch also handles it. A release over
        // this label first moves the bar there, so its snap by touchX keeps the size set here.
        SizeLabelTouch.handOn(imageSizeSmall, movingBar, event);
        return true;
    }

    private static boolean onSizeMediumTouch(DesignInfo item, ImageView movingBar, TextView imageSizeMedium,
                                             TextView imageSizeLarge, TextView imageSizeSmall, View view, MotionEvent event) {
        item.limit = 70;
        movingBar.setX(imageSizeMedium.getX());
        imageSizeMedium.setTextColor(Color.parseColor("#000000"));
        imageSizeLarge.setTextColor(Color.parseColor("#8e8e93"));
        imageSizeSmall.setTextColor(Color.parseColor("#8e8e93"));
        movingBar.performClick();
        SizeLabelTouch.handOn(imageSizeMedium, movingBar, event);
        return true;
    }

    private static boolean onSizeLargeTouch(DesignInfo item, ImageView movingBar, TextView imageSizeLarge,
                                            TextView imageSizeSmall, TextView imageSizeMedium, View view, MotionEvent event) {
        item.limit = 100;
        movingBar.setX(imageSizeLarge.getX());
        imageSizeLarge.setTextColor(Color.parseColor("#000000"));
        imageSizeSmall.setTextColor(Color.parseColor("#8e8e93"));
        imageSizeMedium.setTextColor(Color.parseColor("#8e8e93"));
        SizeLabelTouch.handOn(imageSizeLarge, movingBar, event);
        return true;
    }

    // 프링크 클릭
    private void onPrinkClick(DesignInfo item, View view) {
        //debounce 타이머 (2초안에는 작동하지 않도록 처리)
        if (SystemClock.elapsedRealtime() - lastPrinkTime < 2000) {
            // Taps within 2000 ms of the last accepted print are ignored; lastPrinkTime is updated
            // only at the end, after the print has been triggered.
            return;
        }

        //특정 모델의 경우 앞에 1056을 붙임
        item.filename = (MainMenu.deviceModel.equals(Constants.DeviceModel.P4) && !item.filename.startsWith("1056") ? "1056" : "") + item.filename.split("_")[0] + "_" + String.format("%04d", item.limit);

        //프린터에 데이터 넘겨주기
        BlePrinter.getInstance().setDesign(item);

        //*************************************************************************************************
        //뽑고자 하는 이미지가 회전된 것인지 구분하도록 파일 네임 추가
        //N이 기본이미지, R이 회전(180도)
        //*************************************************************************************************
        MainMenu.rotationFlag = item.ready ? "R" : "N";
        MainMenu.selectedDesignId = String.valueOf(item.designId);
        // Traced name: on model P4, with filename "5001_x" and limit 70, item.filename becomes
        // "10565001_0070", and the print name is "10565001_0070_N" when the image is not rotated.
        // On a later tap the existing "1056" start prevents a second prefix, and split keeps
        // "10565001". Other models get "5001_0070".
        MainMenu.printFileName = item.filename+"_"+MainMenu.rotationFlag;

        // Printing starts through MainMenu's print button, after the design has been handed to the
        // BLE printer singleton and the file name and design id have been stored in MainMenu's
        // static fields.
        MainMenu.printButton.performClick(); // 프린트 버튼 동작
        MainMenu.analytics.logEvent("Lists_Prink_" + item.designId, MainMenu.eventParams); // 로그 전송

        lastPrinkTime = SystemClock.elapsedRealtime();
    }

    private boolean showResendDialog(View view) {
        // The dialog is built on every long press but shown only on model P3; the press is
        // consumed on every model.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.image_re_send_message);
        builder.setPositiveButton(R.string.image_re_send_positive, Shop_Ad_2::onResendConfirm);
        builder.setNegativeButton(R.string.image_re_send_negative, Shop_Ad_2::onResendCancel);

        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3)) {
            builder.show();
        }
        return true;
    }

    private static void onResendConfirm(DialogInterface dialog, int which) {
        // Asks the main menu activity to resend the image; the cast requires
        // MainMenu.mainMenuActivity to be a MainMenu instance.
        Timber.tag("Shop_AD_2").d("Long Clicked");

        ((MainMenu) MainMenu.mainMenuActivity).resendImage();
    }

    private static void onResendCancel(DialogInterface dialog, int which) {
        // Cancelling only writes a debug log and changes no state.
        Timber.tag("Shop_AD_2").d("Long Clicked Cancel, 사용자 UI 표시 없음");
    }

}
