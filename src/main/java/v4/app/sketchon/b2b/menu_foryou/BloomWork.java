/*
 * Shows one brand's showcase page: a fixed profile block with three contact buttons, then a
 * scrolling list of designs fetched page by page from the server under the shop key "bloomwork".
 * onCreate builds the header and requests page 0. requestShopAds parses each JSON reply, appends
 * every design to items and, on the UI thread, to listLayout through addItemView, which wires that
 * design's tag links, size picker, rotate, preview and print controls. Scrolling near the bottom
 * asks for the next page; hasNext, nextPageCount, pageLoading and scrollLoadFlag together allow
 * one request at a time. Any failed or malformed reply shows a toast and closes the page.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import okhttp3.ResponseBody;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import api.ApiConfig;

import okhttp3.OkHttpClient;

import java.util.ArrayList;

import listener.SizeSettingClickListener;

import timber.log.Timber;

import model.DesignInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.DesignImageView;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;
import v4.app.sketchon.b2b.menu_search.Search_Main;

import printer.ble.BlePrinter;
import printer.ble.Constants;
import ui.SizeLabelTouch;

/**
 * Calls setupRootLayout, showImagePreview and hideImagePreview, which come from BaseActivity, and
 * shares state with MainMenu through its static fields.
 */
public class BloomWork extends BaseActivity {

// 변수 선언

    private String shopAdKey;

    /**
     * backgroundLayout is resized to the screen height on every focus change; loadingLayout is the
     * bottom spinner, kept visible only while more pages remain.
     */
    RelativeLayout backgroundLayout, loadingLayout;
    LinearLayout listLayout;             // addView를 위해 동적으로 레이아웃을 담을 공간
    ScrollView listScroll;               // 스크롤 관리를 위한 스크롤뷰

    TextView shopNameView, shopDescView;

    Button backButton, contactWebButton, contactInstagramButton, contactYoutubeButton;
    ImageView shopAdProfile, blockScreen;

    /**
     * Static, so the last measured height is shared by every instance and rewritten on each focus
     * change.
     */
    public static int screenHeight;
    /**
     * Only used to copy the "shop_ad" extra into shopAdKey, which prefixes the analytics event
     * names of the contact buttons.
     */
    StringBuffer shopAdBuffer;

    /**
     * Starts true so the first scroll to the bottom may ask for more; after each reply it holds
     * the server's isNext value, or false when a page comes back empty or unsuccessful.
     */
    private boolean hasNext = true;
    /**
     * Page index for the next request: 0 for the first call, then whatever the server returns as
     * nextPageCount.
     */
    private int nextPageCount = 0;

    /**
     * Number of designs asked for per request, passed to the API as its limit.
     */
    private int pageSize = 10;
    /**
     * Every design received so far, across all pages; its size before each add becomes the
     * position handed to addItemView.
     */
    private ArrayList<DesignInfo> items = new ArrayList<DesignInfo>();

    /**
     * Built without a converter, so calls return raw ResponseBody and the JSON is parsed by hand
     * with org.json.
     */
    private Retrofit apiClient = new Retrofit.Builder()
            .baseUrl(ApiConfig.Server.baseUrl())
            .client(new OkHttpClient())
            .build();
    /**
     * Bar offset from the last ACTION_DOWN or ACTION_MOVE, read on ACTION_UP to decide which size
     * label the bar snaps to; one field serves every item's bar.
     */
    float touchX = 0;

    /**
     * Time of the last print that went through, used for the 2000 ms guard in onPrinkClick.
     */
    private long lastClickTime = 0;
// 변수 선언 END.


//함수 선언
//onCreate : 레이아웃을 loading화면으로 초기화
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloom_work);                //화면 표시
        overridePendingTransition(R.anim.slide_in_right, R.anim.mainmenu_slide_left); //우 > 좌 애니메이션

        // Registers this page in MainMenu's statics; goBackToMenu, showLoadError and onBackPressed
        // all point them back to mainMenuActivity with screen "0" before finishing.
        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "shop_ad";
        Log.e("TEST","Shop_Ad_1 진입");

        backgroundLayout = (RelativeLayout) findViewById(R.id.app_background);
        setupRootLayout(backgroundLayout);

        //프로그레스바 레이아웃
        loadingLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);
        // 뒤로가기 버튼
        backButton = (Button) findViewById(R.id.app_back_btn);
        backButton.setOnClickListener(v -> {
            BloomWork.this.goBackToMenu(v);
        });

        //스크롤 view에 담겨질 레이아웃
        listLayout = (LinearLayout) findViewById(R.id.P_mylist_list);

        listScroll = (ScrollView) findViewById(R.id.lists_list_scroll);
        listScroll.setOnScrollChangeListener((v, l, t, oldL, oldT) -> {
            BloomWork.this.onListScrolled(v, l, t, oldL, oldT);
        });
        //스크롤하여 갯수 별로 응답을 받도록.

        blockScreen = findViewById(R.id.Lists_screen_block);
        // The overlay starts hidden; a tap on it only clears it while blockFlag is "1".
        blockScreen.setVisibility(View.GONE);
        blockScreen.setOnClickListener(v -> {
            BloomWork.this.hideBlockScreen(v);
        });

        shopAdProfile = findViewById(R.id.shop_ad_profile);
        // The brand image is cropped, given 20 px rounded corners, kept out of both Glide caches
        // and given 1 * 60 * 1000 = 60,000 ms before timing out.
        Glide.with(this).load(R.mipmap.foryou_menu_group_shop_bloom_work_center).transform(new CenterCrop(), new RoundedCorners(20)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).timeout(1 * 60 * 1000).dontAnimate().into(shopAdProfile); //브랜드 프로필

        shopNameView = findViewById(R.id.shop_ad_shop_name);
        shopNameView.setText("Petalcraft");

        shopDescView = findViewById(R.id.shop_ad_shop_des);
        shopDescView.setText("Petalcraft is a universal design startup company that promotes social participation of the artists with disabilities and contributes to diversity.\nWe are creating a new standard of improving disability awareness through design."); //브랜드 프로필

        LinearLayout midContactLayout_1 = (LinearLayout) findViewById(R.id.shop_ad_mid_contact_group_1);
        LinearLayout midContactLayout_2 = (LinearLayout) findViewById(R.id.shop_ad_mid_contact_group_2);

        Intent intent = getIntent();
        // Needs an extras bundle holding "shop_ad"; a missing bundle or key makes this line throw,
        // because new StringBuffer(null) raises a NullPointerException.
        shopAdBuffer = new StringBuffer(intent.getExtras().getString("shop_ad"));
        shopAdKey = shopAdBuffer.toString();

        contactWebButton = (Button) findViewById(R.id.shop_ad_mid_contact_1);
        contactWebButton.setText("Web");
        contactWebButton.setOnClickListener(v -> {
            BloomWork.this.openWebsite(v);
        });

        contactInstagramButton = (Button) findViewById(R.id.shop_ad_mid_contact_2);
        contactInstagramButton.setText("Instagram");
        contactInstagramButton.setOnClickListener(v -> {
            BloomWork.this.openInstagram(v);
        });

        contactYoutubeButton = (Button) findViewById(R.id.shop_ad_mid_contact_3);
        contactYoutubeButton.setText("Youtube");
        contactYoutubeButton.setOnClickListener(v -> {
            BloomWork.this.openYoutube(v);
        });

        TextView postTotal = (TextView)findViewById(R.id.shop_ad_post_total);

        // nextPageCount is still 0 here, so the first page is requested; later pages come from
        // onListScrolled.
        requestPage(nextPageCount);
    }

    //레이아웃을 디스플레이 사이즈에 맞추기 위해서 체크
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Runs whenever focus is gained or lost, so the background height is re-measured each
        // time.
        super.onWindowFocusChanged(hasFocus);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Display.getSize reports pixels, so the background is set to the full display height in
        // pixels.
        screenHeight = size.y;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenHeight);
        backgroundLayout.setLayoutParams(layoutParams);
    }


    /**
     * Each call inflates one more DesignImageView and then finds its children by resource id over
     * the whole activity. Every child is renamed to item.designId right after lookup, so the
     * previous item's views no longer carry the resource ids and the next call's findViewById
     * reaches the copy just appended. Keeping this find-then-rename order is what ties each
     * listener to the right item.
     */
    public void addItemView(DesignInfo item, int position) { //포스터 아이템 상세
        DesignImageView designImageView = new DesignImageView(getApplicationContext()); // view layout 지정한 것 불러옴
        listLayout.addView(designImageView);

        RelativeLayout img_box = (RelativeLayout) findViewById(R.id.img_box);
        img_box.setId(item.designId);

        RelativeLayout img_box_safebox = (RelativeLayout) findViewById(R.id.img_box_safebox);
        img_box_safebox.setId(item.designId);

        ImageView profile_img = (ImageView) findViewById(R.id.profile_img);
        profile_img.setId(item.designId);
        // thumbnail(0.02f) first shows a 2% size version while the full uploader image loads; no
        // disk or memory cache is used.
        Glide.with(getApplicationContext()).load(item.uploaderProfilePath).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).timeout(1 * 60 * 1000).apply(new RequestOptions().dontAnimate()).into(profile_img); //프로필

        TextView profile_username = (TextView) findViewById(R.id.profile_username);
        profile_username.setId(item.designId);
        profile_username.setText(item.uploader);

        ImageView img_box_img = findViewById(R.id.img_box_img);
        img_box_img.setId(item.designId);

        Glide.with(getApplicationContext()).load(item.thumbnail).thumbnail(0.02f).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).timeout(1 * 60 * 1000).into(img_box_img); //작품

        img_box_img.setOnClickListener((v) ->{
            BloomWork.this.onImageClick(item, v);
        });
        // For printer code "PKCL" the design is drawn in grayscale by a color matrix with
        // saturation 0.
        if (MainMenu.printerCode.equals("PKCL")) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            img_box_img.setColorFilter(filter);
        }
        TextView img_box_img_size = (TextView)findViewById(R.id.img_box_img_size);
        img_box_img_size.setId(item.designId);
        // With size labels on, the label shows the approximate print size for the item's current
        // limit; otherwise it is removed from layout.
        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled() == true) {
            BloomWork.this.showApproxSize(item, img_box_img_size);
        } else {
            img_box_img_size.setVisibility(View.GONE);
        }

        TextView img_box_description = (TextView) findViewById(R.id.img_box_description);
        img_box_description.setId(item.designId);
        String[] tags = item.tags;
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(item.description);
        final String string = spannable.toString();
        // Holds the start index picked for each tag, including -1 for tags not found, so a
        // repeated tag can skip matches already linked.
        int position_prev[] = new int[tags.length]; //같은 문자열 찾기 위함

        // If anything in this block throws, setText is never reached and the description view
        // keeps its layout text; the error is only logged.
        try {
            for (int i = 0; i < tags.length; i++) {
                String keyword_i;
                int position_i = string.indexOf(tags[i]);
                int position_end = position_i + tags[i].length();
               for (int j = 0; j < i; j++) {
                    if (position_i == position_prev[j]) {
                        // The search resumes after the colliding match, and position_end is
                        // recomputed for the new hit.
                        position_i = string.indexOf(tags[i], position_end);
                        position_end = position_i + tags[i].length();
                 // Every earlier match is checked in order. A third identical tag finds index 2,
                 // matches prev[0], restarts at 4 to land on 7, matches prev[1], and restarts again.
                    }
                }
                position_prev[i] = position_i;
                if (position_i < 0) {
                    continue;
                }
                // The search keyword is the tag minus its first character, e.g. a tag "#rose"
                // searches for "rose".
                keyword_i = tags[i].substring(1);

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Opens the search screen with category "3" and the tag keyword, then
                        // closes this page.
                        Intent search_intent = new Intent(BloomWork.this, Search_Main.class);
                        search_intent.putExtra("category_id", "3");
                        search_intent.putExtra("keyword", keyword_i);
                        startActivity(search_intent);
                        finish();
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The link is drawn in its own color without an underline.
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#449AFF"));
                    }
                };

                // A tag not found in the description gives index -1 and is skipped above, so it
                // gets no link.
                spannable.setSpan(clickableSpan, position_i, position_end, spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
            img_box_description.setText(spannable);
            // ClickableSpan only receives taps when the TextView has LinkMovementMethod set.
            img_box_description.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            Timber.tag("Shop_Ad_1").e(e);
        }
        // This group is hidden while the size panel is open and for blind items, and shown again
        // by the close button.
        RelativeLayout img_box_bottom_btn_group = (RelativeLayout) findViewById(R.id.img_box_bottom_btn_group);
        img_box_bottom_btn_group.setId(item.designId);


        //감성사이즈setting버튼과 sizeSetting layout 선언 및 설정 그리고 클릭이벤트 처리.
        LinearLayout sizeSetting_layout = (LinearLayout) findViewById(R.id.sizeSetting_layout);
        sizeSetting_layout.setId(item.designId);
        ImageView movingBar_iv = (ImageView) findViewById(R.id.movingBar_iv);
        movingBar_iv.setId(item.designId);

        TextView imageSize_small = (TextView) findViewById(R.id.imageSizeSmall);
        imageSize_small.setId(item.designId);
        TextView imageSize_medium = (TextView) findViewById(R.id.imageSizeMedium);
        imageSize_medium.setId(item.designId);
        TextView imageSize_large = (TextView) findViewById(R.id.imageSizeLarge);
        imageSize_large.setId(item.designId);

        FrameLayout sizeButtonGroup_layout = (FrameLayout) findViewById(R.id.sizeButtonGroup_layout);
        sizeButtonGroup_layout.setId(item.designId);

        Button imageSetting_button = (Button) findViewById(R.id.imageSetting_button);
        imageSetting_button.setId(item.designId);

        imageSetting_button.setOnClickListener(new SizeSettingClickListener(img_box_bottom_btn_group, sizeSetting_layout, imageSize_large, item, movingBar_iv, imageSize_small, imageSize_medium));

        // The bar's touches are always consumed, so it keeps getting the MOVE and UP events of a
        // drag.
        movingBar_iv.setOnTouchListener((v, event) -> {
            BloomWork.this.onMovingBarTouch(movingBar_iv, sizeButtonGroup_layout, imageSize_small, item, imageSize_medium, imageSize_large, img_box_img_size, v, event);
            return true;
        });

        //사진과 사이즈선택 close_btn
        ImageView close_btn = (ImageView) findViewById(R.id.closeButton);
        close_btn.setId(item.designId);

        // Closing swaps the panels back: bottom buttons shown, size panel removed.
        close_btn.setOnClickListener(v -> {
            BloomWork.this.hideSizeSettings(img_box_bottom_btn_group, sizeSetting_layout, v);
        });

        //회전 버튼
        Button img_box_user_btn = (Button) findViewById(R.id.rotate_button);
        img_box_user_btn.setId(item.designId);
        // Rotation is flipped per item; item.ready records it for the print flag in onPrinkClick.
        img_box_user_btn.setOnClickListener(v -> {
            BloomWork.this.rotateImage(item, img_box_img, v);
        });

        LinearLayout img_box_heart_btn_group = (LinearLayout) findViewById(R.id.img_box_heart_btn_group);
        img_box_heart_btn_group.setId(item.designId);
        // Same behaviour as tapping the design image: opens the preview and arms blockFlag.
        img_box_heart_btn_group.setOnClickListener(v -> {
            BloomWork.this.onHeartClick(item, v);
        });

        RelativeLayout img_box_safebox_unlock_btn_group = (RelativeLayout) findViewById(R.id.img_box_safebox_unlock_btn_group);

        img_box_safebox_unlock_btn_group.setId(item.designId);
        // Any tap on the locked safebox group opens the user check screen.
        img_box_safebox_unlock_btn_group.setOnClickListener(v -> {
            BloomWork.this.openUserCheck(v);
        });

        FrameLayout img_box_prink_btn = findViewById(R.id.img_box_prink_btn);
        img_box_prink_btn.setId(item.designId);

        img_box_prink_btn.setOnClickListener((v) ->{
            BloomWork.this.onPrinkClick(item, v);
        });

        // A long press is always consumed, so it never also fires the normal print click.
        img_box_prink_btn.setOnLongClickListener((v) ->{
            return BloomWork.this.onPrinkLongClick(v);
        });

        //blind사용여부 판단
        if (item.blind == true) {
            img_box_bottom_btn_group.setVisibility(View.GONE);
        }

        backgroundLayout.requestFocus();
    }


    //image 조정을 위한 클릭리스너
    private static void bindSizeControls(RelativeLayout img_box_bottom_btn_group, LinearLayout sizeSetting_layout, TextView imageSize_large, DesignInfo item, ImageView movingBar_iv, TextView imageSize_small, TextView imageSize_medium, View v) {
        img_box_bottom_btn_group.setVisibility(View.GONE);
        sizeSetting_layout.setVisibility(View.VISIBLE);

        // Posted so it runs after the now visible panel is laid out; before that, getWidth and
        // getX would still report the hidden layout's values.
        imageSize_large.post(() -> {
            BloomWork.adjustImageWidth(item, movingBar_iv, imageSize_large);
        });
        imageSize_small.setOnTouchListener((v_sub, event) -> {
            return BloomWork.onSmallSizeTouch(item, movingBar_iv, imageSize_small, imageSize_medium, imageSize_large, v_sub, event);
        });
        imageSize_medium.setOnTouchListener((v_sub, event) -> {
            return BloomWork.onMediumSizeTouch(item, movingBar_iv, imageSize_medium, imageSize_large, imageSize_small, v_sub, event);
        });

        imageSize_large.setOnTouchListener((v_sub, event) -> {
            return BloomWork.onSizeLargeTouch(item, movingBar_iv, imageSize_large, imageSize_small, imageSize_medium, v_sub, event);
        });
    }

    /**
     * Only acts when the item is at the largest size (limit 100): the bar is widened to the large
     * label's width, placed on it and that label highlighted. For 50 or 70 the bar keeps its
     * current width and place.
     */
    private static void adjustImageWidth(DesignInfo item, ImageView movingBar_iv, TextView imageSize_large) {
        if (item.limit == 100) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) movingBar_iv.getLayoutParams();
            layoutParams.width = imageSize_large.getWidth();
            imageSize_large.setTextColor(Color.parseColor("#000000"));
            movingBar_iv.setLayoutParams(layoutParams);
            movingBar_iv.setX(imageSize_large.getX());
            movingBar_iv.invalidate();
        }
    }

    /**
     * Every touch action on the label, not just a release, sets limit 50, moves the bar onto the
     * label and highlights it while the other two labels take the dimmer color.
     */
    private static boolean onSmallSizeTouch(DesignInfo item, ImageView movingBar_iv, TextView imageSize_small, TextView imageSize_medium, TextView imageSize_large, View v_sub, MotionEvent event) {
        item.limit = 50;
        movingBar_iv.setX(imageSize_small.getX());
        imageSize_small.setTextColor(Color.parseColor("#000000"));
        imageSize_medium.setTextColor(Color.parseColor("#8e8e93"));
        imageSize_large.setTextColor(Color.parseColor("#8e8e93"));
        movingBar_iv.performClick();
        // Handing the event on also runs the bar's own touch handler. A release over this label
        // first moves the bar there, so the handler's snap by touchX keeps the limit set above.
        SizeLabelTouch.handOn(imageSize_small, movingBar_iv, event);
        return true;
    }

    /**
     * Same as the small label but for limit 70; handing the event on lets the bar's handler
     * re-snap by touchX on release.
     */
    private static boolean onMediumSizeTouch(DesignInfo item, ImageView movingBar_iv, TextView imageSize_medium, TextView imageSize_large, TextView imageSize_small, View v_sub, MotionEvent event) {
        item.limit = 70;
        movingBar_iv.setX(imageSize_medium.getX());
        imageSize_medium.setTextColor(Color.parseColor("#000000"));
        imageSize_large.setTextColor(Color.parseColor("#8e8e93"));
        imageSize_small.setTextColor(Color.parseColor("#8e8e93"));
        movingBar_iv.performClick();
        SizeLabelTouch.handOn(imageSize_medium, movingBar_iv, event);
        return true;
    }

    /**
     * Same as the other labels for limit 100, except that the bar is not sent a performClick.
     */
    private static boolean onSizeLargeTouch(DesignInfo item, ImageView movingBar_iv, TextView imageSize_large, TextView imageSize_small, TextView imageSize_medium, View v_sub, MotionEvent event) {
        item.limit = 100;
        movingBar_iv.setX(imageSize_large.getX());
        imageSize_large.setTextColor(Color.parseColor("#000000"));
        imageSize_small.setTextColor(Color.parseColor("#8e8e93"));
        imageSize_medium.setTextColor(Color.parseColor("#8e8e93"));
        SizeLabelTouch.handOn(imageSize_large, movingBar_iv, event);
        return true;
    }



    /**
     * Public entry point that just forwards to bindSizeControls with the same arguments.
     */
    public static void bindSizeSettings(RelativeLayout img_box_bottom_btn_group, LinearLayout sizeSetting_layout, TextView imageSize_large, DesignInfo item, ImageView movingBar_iv, TextView imageSize_small, TextView imageSize_medium, View v) {
        BloomWork.bindSizeControls(img_box_bottom_btn_group, sizeSetting_layout, imageSize_large, item, movingBar_iv, imageSize_small, imageSize_medium, v); //image 사이즈 컨트롤을 위한 클릭리스너
    }


    /**
     * DOWN and MOVE drag the bar; UP snaps it to a label and sets item.limit. x is a local reset
     * to 0 on every call, so only the DOWN pass uses the offset.
     */
    private boolean onMovingBarTouch(ImageView movingBar_iv, FrameLayout sizeButtonGroup_layout, TextView imageSize_small, DesignInfo item, TextView imageSize_medium, TextView imageSize_large, TextView img_box_img_size, View v, MotionEvent event) {
        float x = 0;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                Timber.tag("Touch").d("UP");

                // Snap test: touchX must fall inside a label's span [x, x + width]. With small
                // 0..100, medium 100..200, large 200..300, touchX 220 selects large and limit 100;
                // a value outside all three leaves limit and bar unchanged.
                if(touchX >= imageSize_small.getX() && touchX <= (imageSize_small.getX()+imageSize_small.getWidth())){
                    item.limit = 50;
                    movingBar_iv.setX(imageSize_small.getX());
                    imageSize_small.setTextColor(Color.parseColor("#000000"));
                    imageSize_medium.setTextColor(Color.parseColor("#8e8e93"));
                    imageSize_large.setTextColor(Color.parseColor("#8e8e93"));

                }else if ( touchX >= imageSize_medium.getX() && touchX <= (imageSize_medium.getX()+imageSize_medium.getWidth())){
                    item.limit = 70;
                    movingBar_iv.setX(imageSize_medium.getX());
                    imageSize_medium.setTextColor(Color.parseColor("#000000"));
                    imageSize_large.setTextColor(Color.parseColor("#8e8e93"));
                    imageSize_small.setTextColor(Color.parseColor("#8e8e93"));
                }else if ( touchX >= imageSize_large.getX() && touchX <= (imageSize_large.getX()+imageSize_large.getWidth())){
                    item.limit = 100;
                    movingBar_iv.setX(imageSize_large.getX());
                    imageSize_large.setTextColor(Color.parseColor("#000000"));
                    imageSize_small.setTextColor(Color.parseColor("#8e8e93"));
                    imageSize_medium.setTextColor(Color.parseColor("#8e8e93"));
                }

                // Refreshes the approximate size text with the limit just chosen.
                if(((MainMenu)MainMenu.mainMenuActivity).isSizeLabelEnabled() == true){
                    BloomWork.this.showApproxSize(item, img_box_img_size);
                }
                break;

            case MotionEvent.ACTION_DOWN:
                Timber.tag("Touch").d("Down");
                // DOWN has no break and falls into MOVE, so with x = barX - rawX it gives touchX =
                // barX - groupX - barWidth / 2 on the first press.
                x = movingBar_iv.getX() - event.getRawX();

            case MotionEvent.ACTION_MOVE:
                Timber.tag("Touch").d("MOVE");

                // On MOVE x is 0, so e.g. rawX 300, group at 40, bar width 80 gives touchX = 300 -
                // 40 - 40 = 220.
                touchX = event.getRawX() + x - sizeButtonGroup_layout.getX() - movingBar_iv.getWidth() / 2;
                // The bar only moves while it stays inside the group: touchX at or past the
                // group's x, and its right edge within the group's width.
                if(sizeButtonGroup_layout.getX() <= touchX && (touchX + movingBar_iv.getWidth()) <= sizeButtonGroup_layout.getWidth()){
                    movingBar_iv.setX(touchX);
                }

                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Restores the bottom buttons and hides the size panel; item.limit keeps whatever was last
     * chosen.
     */
    private static void hideSizeSettings(RelativeLayout img_box_bottom_btn_group, LinearLayout sizeSetting_layout, View close_btn) {
        img_box_bottom_btn_group.setVisibility(View.VISIBLE);
        sizeSetting_layout.setVisibility(View.GONE);
    }


    /////////////imageView관련 클릭리스너
    private static void rotateImage(DesignInfo item, ImageView img_box_img, View rotate_btn) {

        // item.ready doubles as the rotation state: true means shown at 180 degrees and printed
        // with flag "R".
        if(item.ready) {
            item.ready = false;
            img_box_img.setRotation(0);
        }
        else {
            item.ready = true;
            img_box_img.setRotation(180);
        }
    }

    private void onHeartClick(DesignInfo item, View v) {
        // blockFlag "1" makes the next back press or overlay tap close the preview instead of the
        // page.
        blockFlag = "1";
        BloomWork.this.showImagePreview(item.thumbnail);
    }

    private void openUserCheck(View v) {
        BloomWork.this.startActivity(new Intent(BloomWork.this, Setting_User_Check.class));
    }

    private void onPrinkClick(DesignInfo item, View v) {
        // Ignores clicks within 2000 ms of the last send: a send at 10,000 ms blocks a click at
        // 11,500 but lets one at 12,100 through. The time only moves on when a send happens.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
            return;
        }

        String sendSizeScale = "";
        String plistName = "";
        // On P4 the name gets the "1056" prefix unless it already starts with it; the base name is
        // the text before the first "_". E.g. "foo_0100" at limit 70 becomes "1056foo_0070", and
        // clicking again keeps "1056foo_0070" without stacking the prefix.
        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P4)) {
            if (true) {
                sendSizeScale = item.filename.startsWith("1056") ? "" : "1056";
                plistName = item.filename.split("_")[0];
            }
        } else {
            plistName = item.filename.split("_")[0];
        }

        // The limit is zero-padded to four digits: 50 gives "_0050", 100 gives "_0100".
        String new_s = plistName +("_" + String.format("%04d", item.limit));

        // Overwrites the item's filename, so the next click rebuilds from this result rather than
        // the server value.
        item.filename = sendSizeScale + new_s;
        BlePrinter.getInstance().setDesign(item);

        if (item.ready == true) {
            MainMenu.rotationFlag = "R";
        } else { MainMenu.rotationFlag = "N" ;}

        MainMenu.selectedDesignId = String.valueOf(item.designId);
        // Final name adds the rotation flag, e.g. "1056foo_0070_R".
        MainMenu.printFileName = item.filename+"_"+MainMenu.rotationFlag;

        // The send itself starts from MainMenu's print button, using the static fields set just
        // above.
        MainMenu.printButton.performClick();

        MainMenu.analytics.logEvent("Lists_Prink_" + item.designId, MainMenu.eventParams);

        lastClickTime = SystemClock.elapsedRealtime();
    }

    private boolean onPrinkLongClick(View v) {

        // The dialog is built on every long press but shown only on P3; on other models the long
        // press does nothing beyond being consumed.
        AlertDialog.Builder builder = new AlertDialog.Builder(BloomWork.this);
        builder.setMessage(R.string.image_re_send_message);
        builder.setPositiveButton(R.string.image_re_send_positive, (dialog, which) -> {
            BloomWork.onLongClickConfirm(dialog, which);
        });

        builder.setNegativeButton(R.string.image_re_send_negative, (dialog, which) -> {
            BloomWork.onLongClickCancel(dialog, which);
        });
        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P3) == true) {
            builder.show();
        }
        return true;

    }

    /**
     * Confirming asks MainMenu to send the last image again.
     */
    private static void onLongClickConfirm(DialogInterface dialog, int which) {
        Timber.tag("Shop_AD_1").d("Long Clicked");
        ((MainMenu) MainMenu.mainMenuActivity).resendImage();
    }

    /**
     * Cancel only logs; the dialog closes with no other effect.
     */
    private static void onLongClickCancel(DialogInterface dialog, int which) {
        Timber.tag("Shop_AD_1").d("Long Clicked Cancel, 사용자 UI 표시 없음");
    }

    /**
     * Opens the preview of the design thumbnail and arms blockFlag so back closes it first.
     */
    private void onImageClick(DesignInfo item, View v) {
        blockFlag = "1";
        BloomWork.this.showImagePreview(item.thumbnail);
    }

    /**
     * Height in mm is the device height (18 for C1, 22 otherwise) times limit / 100; width is that
     * height times width / height. E.g. not C1, limit 70, a 600x300 design: 22 * 0.7 = 15.4 gives
     * H15, 15.4 * 2.0 = 30.8 gives W31.
     */
    private void showApproxSize(DesignInfo item, TextView img_box_img_size) {

        double device_h = 1;
        double size_widthIndex = 1;
        double size_heightIndex = 1;
        long img_size_mm_w = 1;
        long img_size_mm_h = 1;

        // Cast to double so the division is not integer; a height of 0 yields Infinity (or NaN if
        // width is also 0), which Math.round turns into Long.MAX_VALUE or 0.
        double aspect_ratio = (double) item.width / item.height;

        if (((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {
            if (MainMenu.deviceModel.equals(Constants.DeviceModel.C1)) { device_h = 18; } else { device_h = 22; }
            // Without the cast, 70 / 100 would be integer 0.
            size_heightIndex = (double)item.limit / 100;
            double device_scale = device_h * size_heightIndex;
            size_widthIndex = device_scale * aspect_ratio;
            img_size_mm_h = Math.round(device_scale);
            img_size_mm_w = Math.round(size_widthIndex);

            img_box_img_size.setText(String.format("Approx. H%s * W%s mm", img_size_mm_h, img_size_mm_w));
        } else { img_box_img_size.setVisibility(View.GONE); }
    }



    public void requestPage(int nextPageCount) {
        // Set before the call is queued so the scroll listener cannot start a second request; both
        // onResponse and onFailure clear it.
        pageLoading = true;
        requestShopAds(nextPageCount, pageSize);
    }

    private void requestShopAds(int pageNumber, int limit) {
        ApiConfig.Server.ApiService apiService = apiClient.create(ApiConfig.Server.ApiService.class);

        // Requests the "bloomwork" shop contents for one page, sending the shared access token as
        // a Bearer header.
        Call<ResponseBody> branding = apiService.getShopContents("Bearer " + MainMenu.accessToken, "bloomwork", pageNumber, limit);
        branding.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pageLoading = false;
                try {
                    if (response.body() == null) {
                        Timber.tag("API").d("Shop_Ad_1 -> " + call.request().url() + " : response.body() is null");
                        runOnUiThread(() -> {
                            onNullBodyError();
                        });
                        return;
                    }

                    // The body can be read only once, so its text is kept in result for logging
                    // and parsing.
                    String result = response.body().string();
                    Timber.tag("API").d("Shop_Ad_1 -> " + call.request().url() + " : " + result);
                    String[] data = result.split("/");
                    JSONObject json = new JSONObject(result);
                    // A reply without "result" is treated as an error: toast, then the page
                    // closes.
                    if (json.has("result") == false) {
                        runOnUiThread(() -> {
                            onResultMissingError();
                        });
                        return;
                    }

                    // getString also coerces a JSON boolean true to "true", so either form of the
                    // flag passes.
                    if (json.getString("result").equals("true")) {
                        if (json.has("responseObject") == false) {
                            runOnUiThread(() -> {
                                onResponseFailed();
                            });
                            return;
                        }

                        JSONObject responseObject = json.getJSONObject("responseObject");
                        Timber.tag("API").d("Shop_Ad_1 -> requestShop -> 응답 정상");
                        // Paging state is updated before contents are handled, so even a reply
                        // without contents moves nextPageCount and hasNext.
                        nextPageCount = responseObject.getInt("nextPageCount");
                        hasNext = responseObject.getBoolean("isNext");

                        // No contents only hides the spinner; hasNext keeps the server's isNext
                        // value.
                        if (responseObject.getBoolean("hasContents") == false) {
                            Timber.tag("API").d("Login -> requestShop -> 컨텐츠 없음");
                            runOnUiThread(() -> {
                                hideLoadingNoContent();
                            });
                        } else {
                            // The safe-mode flag is global in MainMenu, so each page reply
                            // overwrites it for the whole app.
                            MainMenu.isSafeMode = responseObject.getBoolean("isSafeMode");
                            JSONArray jsonArray = responseObject.getJSONArray("contents");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    DesignInfo item = new DesignInfo(jsonObject);

                                    // index is captured before the add, so the first page gets
                                    // positions 0..9, the second 10..19, and each posted lambda
                                    // keeps its own value.
                                    int index = items.size();
                                    items.add(item);
                                    runOnUiThread(() -> {
                                        addItem(item, index);
                                    });
                                }
                            } else {
                                // An empty contents array stops paging even if the server said
                                // isNext.
                                hasNext = false;
                            }

                            runOnUiThread(() -> {
                                // Runs after the item posts are queued; the spinner stays only if
                                // more pages can load.
                                updateLoadingVisibility();
                            });
                        }
                    } else {
                        // An unsuccessful result is not an error here: it hides the spinner and
                        // stops paging without closing the page.
                        runOnUiThread(() -> {
                            onNoMorePages();
                        });

                    }
                } catch (Exception e) {
                    // Any parse or key error ends in showLoadError, which closes the page.
                    Timber.tag("API").e("Shop_Ad_1 -> requestShop : %s", e.getMessage());
                    Timber.tag("API").e(e);
                    runOnUiThread(() -> {
                        onParseError();
                    });
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                // Network failures clear pageLoading and close the page with the error toast.
                pageLoading = false;
                Timber.tag("API").e("Shop_Ad_1 -> " + call.request().url() + " : " + throwable.getMessage());
                Timber.tag("API").e(throwable);
                runOnUiThread(() -> {
                    onFailureShowError();
                });
            }

            private void onFailureShowError() {
                showLoadError();
            }

            private void onNullBodyError() {
                showLoadError();
            }

            private void onResultMissingError() {
                showLoadError();
            }

            private void onResponseFailed() {
                showLoadError();
            }

            private void hideLoadingNoContent() {
                loadingLayout.setVisibility(View.GONE);
            }

            private void addItem(DesignInfo item, int index) {
                addItemView(item, index);
            }

            private void updateLoadingVisibility() {
                loadingLayout.setVisibility(hasNext ? View.VISIBLE : View.GONE);
            }

            private void onNoMorePages() {
                // Already running on the UI thread, so this nested runOnUiThread runs at once;
                // hasNext is set false right after.
                runOnUiThread(() -> {
                    hideLoadingLayout();
                });

                hasNext = false;
            }

            private void hideLoadingLayout() {
                loadingLayout.setVisibility(View.GONE);
            }

            private void onParseError() {
                showLoadError();
            }
        });
    }

    /**
     * 1 once a load has been started from the bottom zone, 0 after the user scrolls back out of
     * it.
     */
    int scrollLoadFlag = 0;
    // True while a page request is in flight.
    boolean pageLoading = false;

    /**
     * E.g. content bottom 3000 px and view height 1000 px give a threshold of 3000 - 1000 - 50 =
     * 1950, so a scrollY of 1960 can start the next page. Needs the ScrollView to have a child at
     * index 0.
     */
    private void onListScrolled(View v, int l, int t, int oldL, int oldT) { // 스크롤 될때마다 보여지는 좌표 파악

        // While more pages remain, a load starts once the scroll is within 50 px of the content
        // bottom. scrollLoadFlag lets only one request fire until the user scrolls back out of that zone.
        if (listScroll.getScrollY() > listScroll.getChildAt(0).getBottom() - listScroll.getHeight() - 50) {
            if (scrollLoadFlag == 0 && hasNext && !pageLoading) {
                scrollLoadFlag = 1;
                requestPage(nextPageCount);
            }
        } else {
            scrollLoadFlag = 0;
        }
    }

    /**
     * "1" while an image preview is open, "0" otherwise; set by the image and heart taps.
     */
    String blockFlag = "0";


    /**
     * Only clears the overlay; unlike onBackPressed it does not call hideImagePreview.
     */
    private void hideBlockScreen(View v) {
        if (blockFlag.equals("1")) {
            blockFlag = "0";
            blockScreen.setVisibility(View.GONE);
        }
    }

    ///contact List 선언
    private void openWebsite(View v) {
        // Logs an event named after the "shop_ad" key, then opens the link with ACTION_VIEW in
        // whatever app handles it.
        MainMenu.analytics.logEvent(shopAdKey + "_Web", MainMenu.eventParams);
        Intent webIntent = new Intent(Intent.ACTION_VIEW);
        webIntent.setData(Uri.parse("https://petalcraft.example/"));
        startActivity(webIntent);
    }

    private void openInstagram(View v) {
        // Same pattern as openWebsite, with its own event suffix and link.
        MainMenu.analytics.logEvent(shopAdKey + "_Instagram", MainMenu.eventParams);
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW);
        instagramIntent.setData(Uri.parse("https://www.instagram.com/petalcraft/"));
        startActivity(instagramIntent);
    }

    private void openYoutube(View v) {
        // Same pattern again for the video channel link.
        MainMenu.analytics.logEvent(shopAdKey + "_Youtube", MainMenu.eventParams);
        Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
        youtubeIntent.setData(Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000/videos"));
        startActivity(youtubeIntent);
    }


    ///// back button/////////////////////////////////////////////

    private void goBackToMenu(View v) {

        // Points MainMenu back at itself before this page finishes, matching what onCreate
        // changed.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        BloomWork.this.finish();  //현재 액티비티 종료
        // Must follow finish() to replace the default exit animation with the slide-out.
        BloomWork.this.overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * Any load failure shows the list error toast and leaves the page the same way the back button
     * does.
     */
    private void showLoadError() {
        Toast.makeText(this, BloomWork.this.getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";

        BloomWork.this.finish();  //현재 액티비티 종료
        BloomWork.this.overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    //뒤로가기 press 시 popup 삭제
    @Override
    public void onBackPressed() {

        // A back press first closes an open preview; only a back press with blockFlag "0" leaves
        // the page.
        if (blockFlag.equals("1")) {
            blockFlag = "0";

            blockScreen.setVisibility(View.GONE);
            hideImagePreview();
        } else {
            MainMenu.currentActivity = MainMenu.mainMenuActivity;
            MainMenu.currentScreen = "0";

            BloomWork.this.finish();
            BloomWork.this.overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
        }
    }

}
