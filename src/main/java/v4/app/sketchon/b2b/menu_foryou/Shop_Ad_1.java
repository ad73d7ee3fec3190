/*
 * Runs a shop advertisement screen. It plays a video streamed from the server, shows a fixed shop
 * profile and contact buttons, and lists design items fetched page by page. Contact buttons log an
 * analytics event and hand off to email, dialer or browser intents. The list flows onCreate →
 * loadNextPage → requestShopPage → DesignInfo objects → addShopItem on the UI thread, and
 * scrolling near the bottom requests the next page. Each item's size and rotation controls write
 * design.limit and design.ready, which onPrinkClick reads to build the print file name in
 * MainMenu's static fields. Every exit path releases the player and points MainMenu's current
 * activity and screen back at itself.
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

import okhttp3.ResponseBody;

import com.google.android.exoplayer2.ui.PlayerView;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import model.DesignInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.android.exoplayer2.util.Util;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import com.google.android.exoplayer2.video.VideoListener;

import printer.DesignImageView;

import timber.log.Timber;

import api.ApiConfig;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

import printer.ble.BlePrinter;
import printer.ble.Constants;

import base.BaseActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import ui.SizeLabelTouch;

/**
 * Shares state with MainMenu through its static fields. onCreate registers this activity as
 * MainMenu.currentActivity, and each exit path sets it back to MainMenu.mainMenuActivity with
 * currentScreen "0".
 */
public class Shop_Ad_1 extends BaseActivity {

    /**
     * Root layout of the screen: its height is set to the display height on each focus change, and
     * it takes focus after every item is added.
     */
    RelativeLayout backgroundLayout;
    /**
     * Loading indicator under the list; after each page it stays visible only while the server
     * reports more pages.
     */
    RelativeLayout progressLayout;
    Button backButton;
    LinearLayout listLayout;
    ScrollView listScroll;
    /**
     * Dimming overlay behind the image preview; it starts hidden and is hidden again when
     * overlayState returns to "0".
     */
    ImageView screenBlock;

    PlayerView moviePlayerView;
    /**
     * Released on every way out of the screen: back press, back button, load error and hashtag
     * search, so each of those paths must keep the release call.
     */
    SimpleExoPlayer mediaPlayer;
    ImageView profileImage;
    TextView shopNameView;
    TextView shopDescView;
    Button emailButton;
    Button phoneButton;
    Button instagramButton;
    Button facebookButton;
    Button youtubeButton;
    Button contactButton6;
    Button contactButton7;
    Button contactButton8;
    /**
     * Holds the "shop_ad" intent extra; shopAdKey is its string form and prefixes every contact
     * analytics event name.
     */
    StringBuffer shopAdBuffer;
    private String shopAdKey;

    /**
     * Static display height in pixels, refreshed on each window focus change.
     */
    public static int ScreenHeight;

    /**
     * Last bar position computed during a drag, kept as a field so ACTION_UP can snap to the size
     * label under it after the MOVE events have ended.
     */
    float xPos = 0;
    /**
     * elapsedRealtime in milliseconds of the last accepted print tap; starting at 0 means the
     * first tap is always compared against the whole uptime and passes.
     */
    private long lastPrinkClickTime = 0;


    // Lists load state (0: Not yet | 1: loading)
    int scrollLoadState = 0;

    // Images overlay state (0: hide | 1: display)
    String overlayState = "0";

    /**
     * Mirrors the server's "isNext" flag; once false, scrolling to the bottom no longer requests
     * pages.
     */
    private boolean hasNextPage = true;
    // True while a page request is in flight.
    private boolean pageLoading = false;
    /**
     * Page number sent with the next request, replaced by the server's "nextPageCount" on each
     * successful reply; 0 requests the first page.
     */
    private int nextPageCount = 0;
    /**
     * Number of items asked for per request.
     */
    private int pageSize = 10;
    /**
     * Every parsed design in arrival order; the index given to addShopItem is the item's position
     * in this list.
     */
    private ArrayList<DesignInfo> shopItems = new ArrayList<>();

    //==============================================================================================================================
    // API
    //==============================================================================================================================
    private Retrofit apiService = new Retrofit.Builder()
            .baseUrl(ApiConfig.Endpoint.baseUrl())
            .client(new OkHttpClient())
            .build();

    //=================================================================================================
    // 재전송 확인 시 MainMenu에 이미지 재전송을 요청
    //=================================================================================================
    private static void onRetrySendConfirm(DialogInterface dialog, int which) {

        // Runs from the dialog's positive button and asks MainMenu to resend; the static
        // mainMenuActivity must be a MainMenu instance or the cast fails.
        Timber.tag("Shop_AD_1").d("Long Clicked");

        ((MainMenu) MainMenu.mainMenuActivity).resendImage();
    }

    //=================================================================================================
    // 재전송 취소 시 로그만 남김
    //=================================================================================================
    private static void onRetrySendCancel(DialogInterface dialog, int which) {
        // The negative button only logs; no state changes and nothing is shown to the user.
        Timber.tag("Shop_AD_1").d("Long Clicked Cancel, 사용자 UI 표시 없음");
    }

    //=================================================================================================
    // PRINK 버튼을 길게 눌렀을 때, "재시도하시겠습니까"의 Alert Dialog를 표시하게 됨
    //=================================================================================================
    private boolean onImageLongClick(final View view) {

        // The dialog is built on every long press, but the check below shows it only when the
        // connected device model is P3.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.image_re_send_message);

        // '재시도' 버튼
        builder.setPositiveButton(
                R.string.image_re_send_positive,
                (dialog, which) -> onRetrySendConfirm(dialog, which)
        );

        // '취소' 버튼
        builder.setNegativeButton(
                R.string.image_re_send_negative,
                (dialog, which) -> onRetrySendCancel(dialog, which)
        );

        //Type이 P3 일때만 보이도록
        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3)) {
            builder.show();
        }

        // Returning true consumes the long press on every model, even when no dialog appears, so
        // the PRINK click listener does not also run for the same gesture.
        return true;

    }

    //=================================================================================================
    // 데이터 오류 안내 후 MainMenu로 화면전환
    //=================================================================================================
    private void exitToMainMenu() {

        // Used for any load failure: shows the error toast and then does the same teardown as
        // leaving by back press.
        String message = getString(R.string.toast_list_call_error);
        Toast.makeText(Shop_Ad_1.this, message, Toast.LENGTH_LONG).show();
        mediaPlayer.release();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        Shop_Ad_1.this.finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    //============================================================================================================================================
    // Item에 접근
    //============================================================================================================================================
    public void addShopItem(final DesignInfo design, int index) {
        //Get Variable
        DesignImageView designImageView = new DesignImageView(this.getApplicationContext());
        // The item view is added before the lookups below, so each findViewById can reach the new
        // item's child views by their shared layout IDs.
        listLayout.addView(designImageView);

        // '이미지' 박스의 배경 레이아웃
        RelativeLayout imgBoxLayout = (RelativeLayout) findViewById(R.id.img_box);
        // Each found view is renamed to the design's ID, so the next item's lookup by the same
        // layout ID no longer returns this one and finds the newly added copy instead.
        imgBoxLayout.setId(design.designId);

        // '프로필'박스
        RelativeLayout imgBoxSafebox = (RelativeLayout) findViewById(R.id.img_box_safebox);
        imgBoxSafebox.setId(design.designId);

        // The profile picture loads a 2% size thumbnail first, caches on disk only, skips the
        // memory cache, waits up to 60 seconds and is cropped to a circle.
        ImageView profileImg = (ImageView) findViewById(R.id.profile_img);
        profileImg.setId(design.designId);
        com.bumptech.glide.Glide.with(this.getApplicationContext())
                .load(design.uploaderProfilePath)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .apply(new RequestOptions().circleCrop())
                .into(profileImg);

        // '이미지' 박스의 프로필 유저네임
        TextView nicknametext = (TextView) findViewById(R.id.profile_username);
        nicknametext.setId(design.designId);
        nicknametext.setText(design.uploader);

        // '이미지' 박스의 이미지
        ImageView imgBoxImg = (ImageView) findViewById(R.id.img_box_img);
        imgBoxImg.setId(design.designId);
        com.bumptech.glide.Glide.with(this.getApplicationContext())
                .load(design.thumbnail)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .into(imgBoxImg);

        // Tapping the thumbnail sets the overlay state and opens the full preview of the same
        // thumbnail URL.
        imgBoxImg.setOnClickListener(view -> onShopImageClick(design, view));

        // PKCL 모드에서는 흑백으로 표시
        if (MainMenu.printerCode.equals("PKCL")) {
            // Saturation 0 reduces every pixel to its luminance. The filter changes only how the
            // thumbnail is shown, not the design data later sent to the printer.
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            imgBoxImg.setColorFilter(filter);
        }

        // '이미지 박스의 이미지 사이즈
        TextView imgBoxImgSize = (TextView) findViewById(R.id.img_box_img_size);
        imgBoxImgSize.setId(design.designId);

        // The size label setting is checked here and again inside showApproxSize, so the label is
        // hidden whenever the setting is off.
        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
            showApproxSize(design, imgBoxImgSize);
        } else {
            imgBoxImgSize.setVisibility(View.GONE);
        }

        // '이미지' 박스의 해시태그
        TextView imgBoxDescription = (TextView) findViewById(R.id.img_box_description);
        imgBoxDescription.setId(design.designId);

        //================================================================================================
        // Auto Tagging click event 적용
        //================================================================================================
        String[] hashtags = design.tags;
        // Tag spans are placed on a copy of the description text, and each tag is located in it by
        // plain substring search.
        final Spannable spanText = Spannable.Factory.getInstance().newSpannable(design.description);
        String fullhashTag = spanText.toString();
        // Resolved start offset of each tag, or -1 when the tag is not found, so later tags can
        // detect that they matched the same place as an earlier one.
        int[] hashtagStartArr = new int[hashtags.length];

        try {
            for (int i = 0; i < hashtags.length; i++) {

                // indexOf returns -1 when the tag is absent; that tag then gets no span.
                int startIdx = fullhashTag.indexOf(hashtags[i]);
                // When startIdx is -1, endIdx is meaningless, but the tag is skipped below before
                // any span uses it.
                int endIdx = startIdx + hashtags[i].length();

                // 같은 해시태그가 여러 번 나오면 이전과 같은 시작인덱스가 잡히므로,
                // 이 경우 끝 인덱스 이후부터 다시 검색하고 끝 인덱스를 새로 계산함.
                for (int fHashtest = 0; fHashtest < i; fHashtest++) {

                    // Example: description "#a #b #a" with tags [#a, #b, #a]. The third tag first
                    // finds 0, equal to the first tag's start, so the search restarts at offset 2
                    // and finds 6, giving the span 6–8. Only one re-search is done per matching
                    // earlier tag.
                    if (startIdx == hashtagStartArr[fHashtest])    //같은 시작인덱스 발견
                    {
                        startIdx = fullhashTag.indexOf(hashtags[i], endIdx);
                        endIdx = startIdx + hashtags[i].length();   //새로운 끝인덱스 계산
                    }
                }

                // Stored before the skip so a missing tag still occupies its slot as -1 for later
                // comparisons.
                hashtagStartArr[i] = startIdx;
                if (startIdx < 0) continue;
                // Search keyword is the tag without its first character, such as a leading '#'.
                String keyword = hashtags[i].substring(1);

                // Tapping a tag opens the search screen with category "3" and that keyword, then
                // releases the player and closes this screen.
                spanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        Intent intent = new Intent(Shop_Ad_1.this, Search_Main.class);
                        intent.putExtra("category_id", "3");
                        intent.putExtra("keyword", keyword);
                        Shop_Ad_1.this.startActivity(intent);
                        mediaPlayer.release();
                        Shop_Ad_1.this.finish();
                    }

                    //설정가능한거 : text 색상 , 밑줄 유무 정도
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Draws tags in blue without the default link underline.
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#449AFF"));
                    }
                }, startIdx, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

            // Text is set only after all spans are attached; the movement method below routes taps
            // on the text to the ClickableSpans.
            imgBoxDescription.setText(spanText);

            imgBoxDescription.setMovementMethod(LinkMovementMethod.getInstance());     //클릭가능하게 만드는 메소드임

        } catch (Exception e) {
            // If tagging throws, the error is logged, the description text is not set, and the
            // rest of the item is still built.
            Timber.tag("Shop_Ad_1").e(e);
        }
        //================================================================================================
        // Auto Tagging 끝
        //================================================================================================

        // '이미지' 크기 조절 버튼의 그룹 레이아웃
        RelativeLayout imgBoxBtnGroup = (RelativeLayout) findViewById(R.id.img_box_bottom_btn_group);
        // Group holding the size, rotate, heart and print controls; it is hidden below for blind
        // designs.
        imgBoxBtnGroup.setId(design.designId);

        // 이미지 사이즈 조절 레이아웃
        LinearLayout sizeSetting_layout = (LinearLayout) findViewById(R.id.sizeSetting_layout);
        sizeSetting_layout.setId(design.designId);

        // 이동 가능한 바
        ImageView movingBar = (ImageView) findViewById(R.id.movingBar_iv);
        movingBar.setId(design.designId);

        // '이미지' 조절 바 이미지
        TextView imageSizeSmall = (TextView) findViewById(R.id.imageSizeSmall);
        imageSizeSmall.setId(design.designId);

        // '이미지' 조절 바 이미지
        TextView imageSizeMedium = (TextView) findViewById(R.id.imageSizeMedium);
        imageSizeMedium.setId(design.designId);

        // '이미지' 조절 바 이미지
        TextView imageSizeLarge = (TextView) findViewById(R.id.imageSizeLarge);
        imageSizeLarge.setId(design.designId);

        // sizeSetting button group layout
        FrameLayout sizeSetting_button_group_layout = (FrameLayout) findViewById(R.id.sizeButtonGroup_layout);
        sizeSetting_button_group_layout.setId(design.designId);

        // '이미지' 크기 조절용 버튼
        Button imagieSizeSetting_Button = (Button) findViewById(R.id.imageSetting_button);
        imagieSizeSetting_Button.setId(design.designId);

        // The size button swaps the button group for the size slider and wires the three size
        // labels to the same design.
        imagieSizeSetting_Button.setOnClickListener(view -> showSizeSettings(imgBoxBtnGroup, sizeSetting_layout, imageSizeLarge, design, movingBar, imageSizeSmall, imageSizeMedium, view));

        // Dragging the bar moves it along the label row; on release it snaps to a label and sets
        // design.limit.
        movingBar.setOnTouchListener((view, motionEvent) -> onMovingBarTouch(movingBar, sizeSetting_button_group_layout, imageSizeSmall, design, imageSizeMedium, imageSizeLarge, imgBoxImgSize, view, motionEvent));

        // '이미지' 사이즈 닫기
        ImageView closeButton = (ImageView) findViewById(R.id.closeButton);
        closeButton.setId(design.designId);
        // Closing the slider restores the button group; design.limit keeps whatever the slider
        // last set.
        closeButton.setOnClickListener(view -> hideSizeSettings(imgBoxBtnGroup, sizeSetting_layout, view));

        // '이미지' 회전용 버튼
        Button rotateButton = (Button) findViewById(R.id.rotate_button);
        rotateButton.setId(design.designId);
        // Toggles the shown rotation between 0° and 180° and records it in design.ready.
        rotateButton.setOnClickListener(view -> rotateImage(design, imgBoxImg, view));

        // '이미지' 박스의 하트버튼
        LinearLayout imgBoxHeartBtnGroup = (LinearLayout) findViewById(R.id.img_box_heart_btn_group);
        imgBoxHeartBtnGroup.setId(design.designId);
        // The heart tap opens the same preview as tapping the thumbnail.
        imgBoxHeartBtnGroup.setOnClickListener(view -> onHeartClick(design, view));

        // '이미지' 박스의 safebox_unlock
        RelativeLayout imgBoxSafeboxOnlockBtn = (RelativeLayout) findViewById(R.id.img_box_safebox_unlock_btn_group);
        imgBoxSafeboxOnlockBtn.setId(design.designId);
        // Opens the user check screen from settings.
        imgBoxSafeboxOnlockBtn.setOnClickListener(view -> onSafeboxUnlockClick(view));


        // '이미지' 박스의 Prink버튼
        FrameLayout imgBoxPrinkBtn = (FrameLayout) findViewById(R.id.img_box_prink_btn);
        imgBoxPrinkBtn.setId(design.designId);
        // Sends this design to the printer through MainMenu, ignoring repeat taps within 2
        // seconds.
        imgBoxPrinkBtn.setOnClickListener(view -> onPrinkClick(design, view));

        // 롱 클릭 리스너
        imgBoxPrinkBtn.setOnLongClickListener(view -> onImageLongClick(view));

        // Blind designs lose the whole control group, so size, rotate and print cannot be reached
        // for them.
        if (design.blind) {
            imgBoxBtnGroup.setVisibility(View.GONE);
        }

        // 첫 화면 처리
        backgroundLayout.requestFocus();
    }



    //==============================================================================================================================
    // 오버라이드 이벤트 시작
    //==============================================================================================================================
    // 비디오 사이즈에 따라 플레이어 높이를 계산 (플레이어 너비 기준)
    private class VideoSizeListener implements VideoListener {

        /**
         * Example: player width 1080 and a 1920×1080 video give 1080 × 1080 / 1920 = 607 px,
         * keeping the video's aspect ratio at the player's width.
         */
        @Override
        public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees, float pixelWidthHeightRatio) {

            int screenWidth = moviePlayerView.getWidth();

            // 레이아웃의 비율에 따른 계산
            int exacerbateRatio = screenWidth * height;
            // Integer division truncates the height, so 607.5 would become 607.
            int levelWidth = exacerbateRatio / width;

            // New params keep the current width and replace any earlier layout rules on the player
            // view.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(moviePlayerView.getWidth(), levelWidth);
            moviePlayerView.setLayoutParams(params);
        }
    }

    // 영상 URI로 재생 소스를 생성
    private MediaSource createMediaSource(Uri uri) {

        // User agent
        String backupVideoURL = Util.getUserAgent(this, "SampleApp");

        // Make result
        return new ProgressiveMediaSource.Factory( new DefaultHttpDataSourceFactory(backupVideoURL)).createMediaSource(uri);

    }

    // 서버에서 Shop 컨텐츠 목록을 요청
    private void requestShopPage(int page, int maxCount) {

        // Set before sending and cleared at the start of both callbacks; onListScrolled will not
        // request a page while it is true.
        pageLoading = true;
        // The service is created for every request, sending the bearer token from MainMenu, a
        // fixed string argument, the page number and the page size.
        Call<ResponseBody> request = apiService
                .create(ApiConfig.Endpoint.ShopService.class)
                .requestShop("Bearer " + MainMenu.accessToken
                        , "opium-studio"
                        , page
                        , maxCount
                );

        // The request runs asynchronously; every view change in the callbacks goes through
        // runOnUiThread.
        request.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(
                    Call<ResponseBody> call
                    , Response<ResponseBody> response
            ) {
                // Cleared first so every outcome, including errors, lets a later scroll request
                // again.
                pageLoading = false;
                try {
                    ResponseBody responseBody = response.body();
                    // Retrofit gives a null body for unsuccessful HTTP responses; these are
                    // treated as a load error.
                    if (responseBody == null) {
                        Timber.tag("API").d("Shop_Ad_1 -> " + call.request().url() + " : response.body() is null");
                        runOnUiThread(Shop_Ad_1.this::exitToMainMenu);
                        return;
                    }

                    // The body stream can be read only once, so the string is kept for both
                    // logging and parsing.
                    String responseStr = responseBody.string();
                    Timber.tag("API").d("Shop_Ad_1 -> " + call.request().url() + " : " + responseStr);

                    String[] divArr = responseStr.split("/");

                    // Expects "result" and, on success, "responseObject" with nextPageCount,
                    // isNext, hasContents, isSafeMode and contents.
                    JSONObject object = new JSONObject(responseStr);
                    if (object.has("result")) {

                        // getString also turns a JSON boolean true into "true", so both forms pass
                        // this check.
                        if (object.getString("result").equals("true")) {

                            //================================================================================================
                            // Object_1 존재하는지 확인
                            if (!object.has("responseObject")) {
                                runOnUiThread(Shop_Ad_1.this::exitToMainMenu);
                                return;
                            }

                            // ObjectID
                            JSONObject responseObject = object.getJSONObject("responseObject");
                            Timber.tag("API").d("Shop_Ad_1 -> requestShop -> 응답 정상");

                            // Paging values are stored before the contents check, so they update
                            // even when the page is empty.
                            nextPageCount = responseObject.getInt("nextPageCount");
                            hasNextPage = responseObject.getBoolean("isNext");
                            // With no contents, the loading indicator is hidden and the method
                            // returns early, leaving MainMenu.isSafeMode unchanged.
                            if (!responseObject.getBoolean("hasContents")) {
                                Timber.tag("API").d("Login -> requestShop -> 컨텐츠 없음");
                                runOnUiThread(() -> progressLayout.setVisibility(View.GONE));
                                return;
                            }
                            // Safe mode is stored in a global field and applies beyond this
                            // screen.
                            MainMenu.isSafeMode = responseObject.getBoolean("isSafeMode");

                            JSONArray jsonArray = responseObject.getJSONArray("contents");

                            if (jsonArray.length() > 0) {   //아직컨텐츠가 남음

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // A malformed item throws here; the catch below then leaves
                                    // the screen, and items already queued for the UI are still
                                    // added.
                                    DesignInfo itemInfo = new DesignInfo(jsonArray.getJSONObject(i));

                                    //-------------------------------------------------------------------------------------------
                                    final int index = shopItems.size();
                                    // The index is read before the add, so it equals the item's
                                    // position in shopItems.
                                    shopItems.add(itemInfo);

                                    //-------------------------------------------------------------------------------------------
                                    runOnUiThread(() -> addShopItem(itemInfo, index));
                                }

                            } else {
                                // An empty contents array ends paging even when the server's
                                // isNext was true.
                                hasNextPage = false;
                            }

                            //-------------------------------------------------------------------------------------------
                            runOnUiThread(() -> {
                                        // Uses hasNextPage as it stands when the runnable runs.
                                        progressLayout.setVisibility(hasNextPage ? View.VISIBLE : View.GONE);
                                    }
                            );


                        } else {
                            // A result other than "true" stops paging quietly instead of leaving
                            // the screen.
                            runOnUiThread(
                                    () -> {
                                        progressLayout.setVisibility(View.GONE);
                                        hasNextPage = false;
                                    }
                            );
                        }
                    } else {
                        // A reply without "result" is treated as a load error.
                        runOnUiThread(Shop_Ad_1.this::exitToMainMenu);
                    }
                } catch (Exception e) {
                    // Any parse or read failure closes the screen through the same error path.
                    Timber.tag("API").e("Shop_Ad_1 -> requestShop : %s", e.getMessage());
                    Timber.tag("API").e(e);
                    runOnUiThread(Shop_Ad_1.this::exitToMainMenu);
                }
            }

            @Override
            public void onFailure(
                    Call<ResponseBody> call
                    , Throwable t
            ) {
                // Network or conversion failures also close the screen with the error toast.
                pageLoading = false;
                Timber.tag("API").e("Shop_Ad_1 -> " + call.request().url() + " : " + t.getMessage());
                Timber.tag("API").e(t);
                runOnUiThread(Shop_Ad_1.this::exitToMainMenu);
            }
        });
    }

    private void loadNextPage(int pageNum) {
        // Every request uses the fixed page size of 10.
        requestShopPage(pageNum, pageSize);
    }

    /**
     * 대략적인 출력 크기를 계산하고 세로 * 가로 의 폼으로 표시
     */
    private void showApproxSize(DesignInfo design, TextView imgBoxImgSize) {

        // Example: limit 70 on a non-C1 device gives height 22 × 0.70 = 15.4 mm; with a 800×1000
        // design the ratio is 0.8, so width is 12.32 mm, and the label reads "Approx. H15 * W12
        // mm".
        double height = 0.0;
        double width = 0.0;
        // Aspect ratio is width over height, so the printed width follows from the chosen height.
        double ratio = (double) design.width / (double) design.height;

        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {

            // At limit 100 the height is 18 mm on C1 devices and 22 mm on every other model; limit
            // scales it as a percentage.
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) {
                height = (18.0 * ((double) design.limit / 100.0));
            } else {
                height = (22.0 * ((double) design.limit / 100.0));

            }
            width = ratio * height;
            long heightInt = Math.round(height);
            long widthInt = Math.round(width);
            // Both sizes are rounded to whole millimetres before display.
            imgBoxImgSize.setText(String.format("Approx. H%s * W%s mm", heightInt, widthInt));
        } else {
            imgBoxImgSize.setVisibility(View.GONE);
        }
    }

    //==============================================================================================================================
    // 오버라이드 이벤트 시작
    //==============================================================================================================================
    // 메소드에서 back 버튼 처리
    @Override
    public void onBackPressed() {

        // With the preview open, back closes the preview and overlay instead of leaving the
        // screen.
        if (overlayState.equals("1")) {
            overlayState = "0";
            screenBlock.setVisibility(View.GONE);
            hideImagePreview();
        } else {
            // 종료 처리
            mediaPlayer.release();
            // Hands the current-activity and screen markers back to MainMenu before finishing.
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";
            Shop_Ad_1.this.finish();
            overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foryou_shop_ad);
        // Slide-in animation paired with the slide-out used on every exit path.
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left);

        // 액티비티의 현재 정보를 담음
        MainMenu.currentActivity = this;

        // 화면 위치 식별자 매칭 테이블용
        MainMenu.currentScreen = "shop_ad";

        Log.e("TEST", "Shop_Ad_1 진입");

        // 백그라운드 레이아웃
        backgroundLayout = (RelativeLayout) findViewById(R.id.app_background);
        // App 백 그라운드의 크기 설정
        setupRootLayout(backgroundLayout);

        // 프로그레스 레이아웃
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);

        // 백 버튼 설정
        backButton = (Button) findViewById(R.id.app_back_btn);
        // The back button always leaves, even while the preview overlay is open.
        backButton.setOnClickListener(view -> onBackButtonClick(view));

        // 리스트 레이아웃
        listLayout = (LinearLayout) findViewById(R.id.P_mylist_list);

        // 리스트에 스크롤 리스너를 적용합니다. 스크롤이 변경될 시마다 콜백을 전달합니다.
        listScroll = (ScrollView) findViewById(R.id.lists_list_scroll);
        // Every scroll change checks whether the bottom is near enough to load another page.
        listScroll.setOnScrollChangeListener((view, x, y, oldx, oldy) -> onListScrolled(view, x, y, oldx, oldy));

        // 어두운 스크린. 기본설정은 '숨기기'입니다.
        screenBlock = (ImageView) findViewById(R.id.Lists_screen_block);
        screenBlock.setVisibility(View.GONE);
        // Tapping the dark overlay resets the overlay state and hides it.
        screenBlock.setOnClickListener(view -> onOverlayClick(view));

        //========================================================================================================================================================================
        // Shop ad - 2
        moviePlayerView = (PlayerView) findViewById(R.id.shop_ad_movie);

        // Video address is the second server path plus a fixed resource path.
        Uri asset = Uri.parse(StartApp.secondServerPath + "/BRISAREN_APP_RES/FORYOU/SHOP_AD/Shop_AD_1.mp4");
        // One player per activity; all exit paths release it.
        mediaPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).build();

        moviePlayerView.setPlayer(mediaPlayer);

        // Controls are turned off while the player is configured and turned back on once playback
        // is set up.
        moviePlayerView.setUseController(false);
        MediaSource mediaSource = createMediaSource(asset);

        // The listener resizes the player view once the video's real dimensions are known.
        mediaPlayer.addVideoListener(new VideoSizeListener());
        // Prepares with resetPosition true and resetState false, starting from the beginning.
        mediaPlayer.prepare(mediaSource, true ,false);
        // Playback starts as soon as the player is ready.
        mediaPlayer.setPlayWhenReady(true);
        moviePlayerView.setUseController(true);

        //========================================================================================================================================================================
        // Shop ad - 3
        profileImage = (ImageView) findViewById(R.id.shop_ad_profile);
        // Shop picture comes from a bundled mipmap resource.
        profileImage.setBackgroundResource(R.mipmap.foryou_shop_ad_1_center);

        shopNameView = (TextView) findViewById(R.id.shop_ad_shop_name);
        shopNameView.setText("Example Ink");

        //========================================================================================================================================================================
        // Shop ad - 4
        shopDescView = (TextView) findViewById(R.id.shop_ad_shop_des);
        shopDescView.setText("Example Ink is a group of tattooists based in Seoul, South Korea since 2007. Example Ink brings tattoo art closer to people by being active in various fields such as graphic design, photography, advertising, exhibitions, performances and workshops.");

        //========================================================================================================================================================================
        // Shop ad - 5
        LinearLayout shopAdLayout1 = (LinearLayout) findViewById(R.id.shop_ad_mid_contact_group_1);
        LinearLayout shopAdLayout2 = (LinearLayout) findViewById(R.id.shop_ad_mid_contact_group_2);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The "shop_ad" extra must be present; extras are read without a fallback.
        shopAdBuffer = new StringBuffer(extras.getString("shop_ad"));

        // Key used to build analytics event names such as key + "_Email".
        shopAdKey = shopAdBuffer.toString();

        // E-mail button
        emailButton = (Button) findViewById(R.id.shop_ad_mid_contact_1);
        emailButton.setText("E-mail");
        // Each contact button logs its own event and then starts an external intent.
        emailButton.setOnClickListener(this::onEmailClick);

        // Phone button
        phoneButton = (Button) findViewById(R.id.shop_ad_mid_contact_2);
        phoneButton.setText("Phone");
        phoneButton.setOnClickListener(view -> onPhoneClick(view));

        // Instagram button
        instagramButton = (Button) findViewById(R.id.shop_ad_mid_contact_3);
        instagramButton.setText("Instagram");
        instagramButton.setOnClickListener(view -> onInstagramClick(view));

        // Facebook button
        facebookButton = (Button) findViewById(R.id.shop_ad_mid_contact_4);
        facebookButton.setText("Facebook");
        facebookButton.setOnClickListener(view -> onFacebookClick(view));

        // Youtube button
        youtubeButton = (Button) findViewById(R.id.shop_ad_mid_contact_5);
        youtubeButton.setText("Youtube");
        youtubeButton.setOnClickListener(view -> onYoutubeClick(view));

        // Blank button - 6~8
        contactButton6 = (Button) findViewById(R.id.shop_ad_mid_contact_6);
        // Contact slots 6 to 8 stay invisible, blank and wired to empty handlers.
        contactButton6.setVisibility(View.INVISIBLE);
        contactButton6.setText("");
        contactButton6.setOnClickListener(view -> onPlaceholderClick6(view));

        contactButton7 = (Button) findViewById(R.id.shop_ad_mid_contact_7);
        contactButton7.setVisibility(View.INVISIBLE);
        contactButton7.setText("");
        contactButton7.setOnClickListener(view -> onPlaceholderClick7(view));

        contactButton8 = (Button) findViewById(R.id.shop_ad_mid_contact_8);
        contactButton8.setVisibility(View.INVISIBLE);
        contactButton8.setText("");
        contactButton8.setOnClickListener(view -> onPlaceholderClick8(view));

        TextView totalCountView = (TextView) findViewById(R.id.shop_ad_post_total);

        // Load contents from server site
        loadNextPage(nextPageCount);
    }

    //=============================================================================================================================
    // 스크린 변경 시 레이아웃 크기 변경
    //=============================================================================================================================

    // 창 포커스 변경 시 백그라운드 높이를 화면 높이로 설정
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Runs whenever focus changes, so the background is resized each time the window regains
        // focus.
        super.onWindowFocusChanged(hasFocus);

        // 디스플레이 사이즈 얻기
        final Display display = getWindowManager().getDefaultDisplay();

        // 스크린의 전체 해상도를 얻기
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Stored in the static field so other code can read the last known display height.
        ScreenHeight = screenSize.y;

        // Uses FrameLayout params, matching the background layout's parent type.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenHeight);
        backgroundLayout.setLayoutParams(layoutParams);
    }

    /**
     * Empty handler for the hidden contact slot 8.
     */
    private static void onPlaceholderClick8(View view) {
    }

    /**
     * Empty handler for the hidden contact slot 7.
     */
    private static void onPlaceholderClick7(View view) {
    }

    /**
     * Same teardown as onBackPressed's leave branch, without the overlay check.
     */
    private void onBackButtonClick( final View view ) {

        mediaPlayer.release();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        Shop_Ad_1.this.finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Only clears the overlay state and the dark screen.
     */
    private void onOverlayClick( final View view ) {

        // 오버레이가 표시 중이면 상태를 '숨기기'로 바꾸고 스크린을 지웁니다.
        if (overlayState.equals("1")) {
            overlayState = "0";
            screenBlock.setVisibility(View.GONE);
        }
    }

    /**
     * Empty handler for the hidden contact slot 6.
     */
    private static void onPlaceholderClick6(View view) {
    }

    private void onListScrolled( final View view , final int x , final int y , final int oldx , final int oldy ) {

        // Example: content bottom 3000, view height 1000 gives a trigger point of 1950, so scrollY
        // 1960 requests the next page.
        int scrollY = listScroll.getScrollY();

        // 리스트 하단처리
        // 리스트 끝에서 50 이내로 스크롤되면 다음 페이지를 로드함
        if( scrollY > ( listScroll.getChildAt( 0 ).getBottom() - listScroll.getHeight() - 50 ) ) {

            // only is not loading, call next()
            if( scrollLoadState == 0 && hasNextPage && !pageLoading ) {
                // Latched until the user scrolls back out of the bottom zone, so one visit to the
                // bottom sends at most one request.
                scrollLoadState = 1;
                loadNextPage( nextPageCount );
            }

        } else {
            // in others
            scrollLoadState = 0;
        }
    }

    private void onEmailClick( final View view ) {

        // Event name is the shop key plus the contact type, logged with MainMenu's shared
        // parameters.
        MainMenu.analytics.logEvent(shopAdKey + "_Email" , MainMenu.eventParams);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The send intent carries only the recipient; subject and body are left empty.
        intent.setType("plain/text");

        String[] to = {"contact@exampleink.example"};

        intent.putExtra(Intent.EXTRA_EMAIL, to);    //받는사람 이메일 넣는 곳 to
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(intent);
    }

    private void onPhoneClick( final View view ) {

        MainMenu.analytics.logEvent(shopAdKey + "_Phone" , MainMenu.eventParams);

        // ACTION_DIAL opens the dialer with the number filled in without placing the call, so no
        // call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:+820000000000"));
        startActivity(intent);
    }

    private void onInstagramClick( final View view ) {

        MainMenu.analytics.logEvent(shopAdKey + "_Instagram" , MainMenu.eventParams);

        // ACTION_VIEW lets the system open the profile page in a browser or a matching app.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.instagram.com/example_ink/"));
        startActivity(intent);
    }

    private void onFacebookClick( final View view ) {

        MainMenu.analytics.logEvent(shopAdKey + "_Facebook" , MainMenu.eventParams);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.facebook.com/exampleink/"));
        startActivity(intent);
    }

    private void onYoutubeClick( final View view ) {

        MainMenu.analytics.logEvent(shopAdKey + "_Youtube" , MainMenu.eventParams);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID"));
        startActivity(intent);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    // '이미지' 박스의 클릭 이벤트
    // 이미지 오버레이를 표시함
    private void onShopImageClick(final DesignInfo design, final View view) {

        // overlay의 상태값을 1로 설정
        overlayState = "1";

        // Preview uses the same thumbnail URL as the list item.
        showImagePreview(design.thumbnail);
    }

    /**
     * Runs after layout through post, so the large label's width and X position are measured
     * values.
     */
    private static void alignSizeBar(final DesignInfo design, final ImageView movingBar, final TextView imageSizeLargeOrigin) {

        // Only limit 100 is aligned here: the bar takes the large label's width and position, and
        // the label turns black.
        if (design.limit == 100) {

            // 이동 가능한 바
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) movingBar.getLayoutParams();
            layoutParams.width = imageSizeLargeOrigin.getWidth();
            imageSizeLargeOrigin.setTextColor(Color.parseColor("#000000"));

            movingBar.setLayoutParams(layoutParams);
            movingBar.setX(imageSizeLargeOrigin.getX());
            movingBar.invalidate();
        }
    }

    private static boolean onSmallSizeTouch(final DesignInfo design
            , final ImageView movingBar
            , final TextView imageSizeSmall
            , final TextView imageSizeMedium
            , final TextView imageSizeLarge
            , final View view
            , final MotionEvent motionEvent) {

        // Small is limit 50: the bar jumps to the label, which turns black while the other two
        // turn grey.
        design.limit = 50;
        movingBar.setX(imageSizeSmall.getX());
        imageSizeSmall.setTextColor(Color.parseColor("#000000"));
        imageSizeMedium.setTextColor(Color.parseColor("#8e8e93"));
        imageSizeLarge.setTextColor(Color.parseColor("#8e8e93"));

        // performClick keeps the touch handler accessible to click-based services.
        movingBar.performClick();
        SizeLabelTouch.handOn(imageSizeSmall, movingBar, motionEvent);
        return true;
    }

    private static boolean onMediumSizeTouch(final DesignInfo design
            , final ImageView movingBar
            , final TextView imageSizeMedium
            , final TextView imageSizeLarge
            , final TextView imageSizeSmall
            , final View view
            , final MotionEvent motionEvent) {

        // Medium is limit 70, styled the same way as small.
        design.limit = 70;
        movingBar.setX(imageSizeMedium.getX());
        imageSizeMedium.setTextColor(Color.parseColor("#000000"));
        imageSizeLarge.setTextColor(Color.parseColor("#8e8e93"));
        imageSizeSmall.setTextColor(Color.parseColor("#8e8e93"));

        movingBar.performClick();
        SizeLabelTouch.handOn(imageSizeMedium, movingBar, motionEvent);
        return true;
    }

    private static boolean onLargeSizeTouch(final DesignInfo design
            , final ImageView movingBar
            , final TextView imageSizeLarge
            , final TextView imageSizeSmall
            , final TextView imageSizeMedium
            , final View view
            , final MotionEvent motionEvent) {

        // Large is limit 100, styled the same way; this handler does not call performClick.
        design.limit = 100;
        movingBar.setX(imageSizeLarge.getX());
        imageSizeLarge.setTextColor(Color.parseColor("#000000"));
        imageSizeSmall.setTextColor(Color.parseColor("#8e8e93"));
        imageSizeMedium.setTextColor(Color.parseColor("#8e8e93"));
        SizeLabelTouch.handOn(imageSizeLarge, movingBar, motionEvent);
        return true;
    }

    // 'imageSizeSetting_button' 을 누른 후 노출되는 이미지 사이즈 관련 뷰들을 활성화
    private static void showSizeSettings(final RelativeLayout btnGroup
            , final LinearLayout sizeSetting_layout
            , final TextView imageSizeLargeOrigin
            , final DesignInfo design
            , final ImageView movingBar
            , final TextView imageSizeSmall
            , final TextView imageSizeMedium
            , final View v) {

        // Swaps the button group for the size slider, then attaches the label touch handlers to
        // this item's design.
        btnGroup.setVisibility(View.GONE);
        sizeSetting_layout.setVisibility(View.VISIBLE);

        /*
         * view.post()는 레이아웃이 모두 그려지고 view객체의 모든 변환 값이 셋팅 된 후에 run()을 실행
         * - view 객체의 크기,좌표가 필요할 때 사용.
         */
        imageSizeLargeOrigin.post(() -> alignSizeBar(design, movingBar, imageSizeLargeOrigin));

        //================================================================================================================
        // 사이즈 뷰를 누를 경우 크기 단계 설정
        //================================================================================================================
        // Image size small button -> 50
        imageSizeSmall.setOnTouchListener((view, motionEvent) -> onSmallSizeTouch(design, movingBar, imageSizeSmall, imageSizeMedium, imageSizeLargeOrigin, view, motionEvent));

        // Image size medium button -> 70
        imageSizeMedium.setOnTouchListener((view, motionEvent) -> onMediumSizeTouch(design, movingBar, imageSizeMedium, imageSizeLargeOrigin, imageSizeSmall, view, motionEvent));

        // Image size large button -> 100
        imageSizeLargeOrigin.setOnTouchListener((view, motionEvent) -> onLargeSizeTouch(design, movingBar, imageSizeLargeOrigin, imageSizeSmall, imageSizeMedium, view, motionEvent));
    }

    /**
     * DOWN and MOVE fall through to the shared positioning code after the switch; UP snaps and
     * returns.
     */
    private boolean onMovingBarTouch(final ImageView movingBar
            , final FrameLayout sizeSetting_button_group_layout
            , final TextView imageSizeSmall
            , final DesignInfo design
            , final TextView imageSizeMedium
            , final TextView imageSizeLargeOrigin
            , final TextView imageSizeView
            , final View view
            , final MotionEvent motionEvent) {

        float xCoord;

        switch (motionEvent.getAction()) {

        case MotionEvent.ACTION_DOWN:
            Timber.tag("Touch").d("Down");
            // On DOWN the offset makes the computed position equal the bar's current X, so the bar
            // does not jump on first touch.
            xCoord = movingBar.getX() - motionEvent.getRawX();
            break;

        case MotionEvent.ACTION_MOVE:
            // On MOVE the offset is 0, so the bar is centred under the finger.
            xCoord = 0;
            break;

        case MotionEvent.ACTION_UP:

            Timber.tag("Touch").d("UP");

            // Snaps to the first label whose horizontal span contains the last drag position,
            // checked small, medium, then large; outside all three, limit is unchanged.
            if (xPos >= imageSizeSmall.getX() && xPos <= imageSizeSmall.getX() + imageSizeSmall.getWidth()) {

                design.limit = 50;
                movingBar.setX(imageSizeSmall.getX());
                imageSizeSmall.setTextColor(Color.parseColor("#000000"));
                imageSizeMedium.setTextColor(Color.parseColor("#8e8e93"));
                imageSizeLargeOrigin.setTextColor(Color.parseColor("#8e8e93"));

            } else if (xPos >= imageSizeMedium.getX() && xPos <= imageSizeMedium.getX() + imageSizeMedium.getWidth()) {

                design.limit = 70;
                movingBar.setX(imageSizeMedium.getX());
                imageSizeMedium.setTextColor(Color.parseColor("#000000"));
                imageSizeSmall.setTextColor(Color.parseColor("#8e8e93"));
                imageSizeLargeOrigin.setTextColor(Color.parseColor("#8e8e93"));

            } else if (xPos >= imageSizeLargeOrigin.getX() && xPos <= imageSizeLargeOrigin.getX() + imageSizeLargeOrigin.getWidth()) {

                design.limit = 100;
                movingBar.setX(imageSizeLargeOrigin.getX());
                imageSizeLargeOrigin.setTextColor(Color.parseColor("#000000"));
                imageSizeSmall.setTextColor(Color.parseColor("#8e8e93"));
                imageSizeMedium.setTextColor(Color.parseColor("#8e8e93"));
            }

            // Refreshes the approximate size text after a snap when the size label setting is on.
            if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
                showApproxSize(design, imageSizeView);
            }

            return true;

        default:
            // Other actions, such as CANCEL, are consumed without moving the bar.
            return true;
        }

        // DOWN과 MOVE 모두 바를 손가락 위치로 이동
        Timber.tag("Touch").d("MOVE");
        // Position is relative to the button group: raw finger X plus offset, minus the group's X,
        // minus half the bar width.
        xPos = motionEvent.getRawX() + xCoord - sizeSetting_button_group_layout.getX() - (movingBar.getWidth() / 2);

        // The bar moves only while it fits fully inside the group; xPos is still updated outside
        // those bounds.
        if (sizeSetting_button_group_layout.getX() <= xPos && (xPos + movingBar.getWidth()) <= sizeSetting_button_group_layout.getWidth()) {
            movingBar.setX(xPos);
        }

        return true;
    }

    // '이미지' 크기 설정을 닫고 버튼 그룹을 활성화
    private static void hideSizeSettings(final RelativeLayout imgBoxBtnGroup, final LinearLayout sizeSetting_layout, final View view) {
        // Restores the button group; design.limit is left as last set.
        imgBoxBtnGroup.setVisibility(View.VISIBLE);
        sizeSetting_layout.setVisibility(View.GONE);
    }


    // '이미지' 회전 버튼 클릭 이벤트
    private static void rotateImage(final DesignInfo design, final ImageView imgBoxImg, final View view) {

        // design.ready serves as the rotation flag: true means 180°, and onPrinkClick turns it
        // into "R" or "N".
        float destRotation = 0f;

        // 회전 상태를 디자인 정보에 저장합니다.
        if (design.ready) {
            design.ready = false;
            destRotation = 0f;
        } else {
            design.ready = true;
            destRotation = 180f;
        }

        // 이미지 방향을 전환합니다.
        imgBoxImg.setRotation(destRotation);
    }

    // '이미지' 하트 버튼 클릭 이벤트
    private void onHeartClick(final DesignInfo design, final View view) {
        // Same preview as tapping the thumbnail.
        overlayState = "1";
        showImagePreview(design.thumbnail);
    }

    // '이미지' 세이프박스 버튼 클릭 이벤트
    private void onSafeboxUnlockClick(final View view) {
        // Opens the user check screen.
        startActivity(new Intent(this, Setting_User_Check.class));
    }

    /**
     * PRINK 버튼을 눌렀을 때 디자인 파일명과 출력 정보를 설정하고 전송을 시작함
     *
     * @param design DesignInfo
     * @param view   View
     */
    private void onPrinkClick(final DesignInfo design, final View view) {

        // 2초 이내의 중복 클릭은 무시
        // * SystemClock.elapsedRealtime() -> 0.001초 단위의 현재시간 계산
        if (SystemClock.elapsedRealtime() - lastPrinkClickTime < 2000) {
            // Taps within 2000 ms of the last accepted one are dropped.
            return;
        }

        //P4일 때 id 변경
        String P4ID = "";
        // P4 devices add a "1056" prefix; other models use an empty prefix, and startsWith("") is
        // always true, so nothing is added for them.
        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P4)) {
            P4ID = "1056";
        }

        // 디자인 ID 파일명 조립
        design.filename =
                (design.filename.startsWith(P4ID) ? "" : P4ID)
                + design.filename.split("_")[0]
                        + "_"
                        + String.format("%04d", design.limit);


        //데이터를 보내기 위해 blePrinter의 Design을 수정해주는 부분
        BlePrinter.getInstance().setDesign(design);

        // "R" when the design is flipped 180°, "N" otherwise.
        MainMenu.rotationFlag = design.ready ? "R" : "N";
        MainMenu.selectedDesignId = String.valueOf(design.designId);
        // Example: filename "1234_0050" with limit 70, not P4, flipped, gives "1234_0070" and
        // print name "1234_0070_R"; on P4 the filename becomes "10561234_0070".
        MainMenu.printFileName = design.filename + "_" + MainMenu.rotationFlag;

        // The shared print button in MainMenu starts the send using the static fields set above
        // and the design given to BlePrinter.
        MainMenu.printButton.performClick();

        // Logged per design ID after the print is triggered; the click time is recorded last.
        MainMenu.analytics.logEvent("Lists_Prink_" + design.designId , MainMenu.eventParams);

        // 최종 클릭시간 설정
        lastPrinkClickTime = SystemClock.elapsedRealtime();
    }

}
