/*
 * Search screen activity that lets the user type a keyword, shows server-suggested keywords after
 * a 2.5 second typing pause, and pages tag or artist search results into a scrollable list of
 * design rows. Every new search (search key, search icon, tag or artist button, suggestion tap,
 * tag link in a description, intent with category_id "3") resets designs, nextPage and hasNext,
 * sets the static searchType and calls loadNextPage, which runs requestDesigns and binds each
 * returned design through bindDesignView. searchType picks the endpoint: "1" and "3" use tag
 * search, any other value uses artist search, and an empty first page in mode "3" is retried once
 * as "4". Row actions hand designId, isOwnDesign, likedDesignId and selectedListId to the
 * AsyncTask classes that post like, report, delete and add-to-list requests, so each field must be
 * set before its task starts. menuState records which overlay is open, so the back key and the
 * screen blocker close them in order.
 */
package v4.app.sketchon.b2b.menu_search;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.OnSearchSuggestionListener;
import adapter.SearchKeywordAdapter;
import adapter.SizeSettingClickListener;

import api.ApiConfig;

import base.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

import model.DesignInfo;
import model.ListInfo;
import model.SearchItem;

import model.ListResponse;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import printer.ble.BlePrinter;
import printer.ble.Constants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ui.SizeLabelTouch;
import ui.TextGradientHelper;

import v4.app.sketchon.b2b.MainMenu;
import v4.app.sketchon.b2b.BrisarenDesignRecyclerView.BrisarenDesignRecyclerActivity;
import v4.app.sketchon.b2b.BrisarenProfileRecyclerView.BrisarenProfileActivity;
import v4.app.sketchon.b2b.R;
import v4.app.sketchon.b2b.StartApp;
import v4.app.sketchon.b2b.menu_account.settings.Setting_User_Check;

import printer.DesignItemView;

/**
 * 검색 메인 화면을 담당하는 Activity.
 * <p>
 * - 카테고리 메뉴(인기/최신/아티스트/올드스쿨/레터링 등) 제공
 * - 키워드 입력 시 추천 키워드(RecyclerView) 표시 및 태그/아티스트 검색 지원
 * - 검색 결과 리스트 표시 + 스크롤 하단 도달 시 다음 페이지 로딩
 * - 디자인 미리보기(확대), 좋아요, 신고/삭제, 리스트 추가, 사이즈 설정, 프린트 전송 기능 포함
 */
public class Search_Main extends BaseActivity implements OnSearchSuggestionListener {

    // ── 화면 높이 (onWindowFocusChanged에서 갱신) ──
    public static int screenHeight;

    // ── 검색 바 상태 ───────────────────────────────
    // "0": 접힘 / "1": 펼침
    public static String searchBarState = "0";

    // 현재 검색 모드.
    // "1" = 태그 검색, "2" = 아티스트 검색, "3" = 키워드 검색(태그), "4" = 키워드 검색(태그 결과 없을 때 아티스트)
    public static String searchType;

    // ── 현재 선택된 디자인 ID (신고/삭제/리스트 추가에서 사용) ──────────────────────
    String designId;
    /**
     * Text form of the selected design's owner flag, set in onModifyClick; both onModifyClick and
     * onDeleteOrReportClick compare it with "true" to choose between delete and report, so
     * onDeleteOrReportClick relies on onModifyClick having run first.
     */
    String isOwnDesign;

    // ── 스크린 블로커 (서브메뉴 열릴 때 뒤 화면 차단) ──────────────────────────
    ImageView blockScreen;

    // ── 카테고리 메뉴 버튼들 ────────────────────────────
    RelativeLayout popularBox;     // 인기 디자인
    RelativeLayout latestBox;      // 최신 디자인
    RelativeLayout artistsBox;     // 아티스트 디자인
    TextView       artistsText;
    RelativeLayout schoolBox;      // 올드스쿨/뉴스쿨
    RelativeLayout blackworkBox;   // 블랙워크
    RelativeLayout letteringBox;   // 레터링
    RelativeLayout lllustBox;      // 일러스트
    RelativeLayout lineworkBox;    // 라인워크
    RelativeLayout miniBox;        // 미니
    RelativeLayout mandalaBox;     // 만다라
    RelativeLayout templateBox;    // 템플릿
    RelativeLayout extraBox;       // 엑스트라

    // ── 검색 모드 버튼 (태그 / 아티스트) ────────────────
    Button  tagButton;
    Button  artistButton;

    // ── 추천 키워드 ────────────────────────────────
    SearchKeywordAdapter      searchAdapter;
    /**
     * Backing list given to SearchKeywordAdapter in onCreate; it is never reassigned, only cleared
     * and refilled in place by onTextChanged and fetchSearchSuggestions before
     * notifyDataSetChanged, so the adapter keeps reading this same instance.
     */
    ArrayList<SearchItem>     searchGroups = new ArrayList<>();
    RecyclerView              keywordRecycler;
    /**
     * Text of the last query sent by requestDesigns or picked in onSuggestionSelected.
     * onTextChanged resets it to empty whenever the field is focused, so it only holds back the
     * suggestion list for text changes made while the field is unfocused.
     */
    String    lastQuery = "";        // 중복 추천 방지용

    // ── 내 리스트 (리스트 추가 다이얼로그용) ─────────────
    ArrayList<ListInfo> myLists = new ArrayList<>();
    String         selectedListId;
    /**
     * Copy of the launching intent's category_id extra; its text becomes the initial searchType.
     */
    StringBuffer       categoryIdBuffer;
    /**
     * Keyword extra copied into the input only when the screen starts in mode "3".
     */
    StringBuffer keywordBuffer;
    /**
     * Gate for the debounce countdown in afterTextChanged: loadNextPage clears it after every
     * result request, and a tap on the input sets it back to true through the click listener that
     * onTextChanged installs.
     */
    private boolean     allowAutoSearch = true;
    /**
     * elapsedRealtime of the last print request that passed the 2 second throttle in prinkDesign;
     * the initial zero lets the first press through.
     */
    private long        lastPrinkTime   = 0;

    // ── 기타 상태 ────────────────────────────────────────
    int    pageLoading    = 0;
    /**
     * Design id read by LikeDesignTask; toggleLike sets it immediately before starting the task.
     */
    String likedDesignId  = "";
    /**
     * onBackPressed and hideSubMenu branch on this value, and any setText on the keyword field
     * also sets it to "3" through onTextChanged, even when the field is not focused.
     */
    String menuState      = "0";   // "0":닫힘 / "1":미리보기 / "2":서브메뉴 / "3":추천 키워드

    // ── Touch-x 추적 ─────────────────────────────────────
    float touchX = 0;

    /**
     * Obtained in onCreate and used by each keyboard-hiding step; those steps pass
     * getCurrentFocus()'s window token, and a null focus raises a NullPointerException that the
     * surrounding try blocks catch.
     */
    InputMethodManager inputMethodManager;

    // ── 다음 페이지 번호 / 페이지 크기 ─
    private boolean hasNext  = true;
    /**
     * Page to request next; reset to 0 for a new search and otherwise overwritten from
     * nextPageCount in every parsed response, so the server decides the paging sequence.
     */
    private int     nextPage = 0;
    /**
     * Number of items asked for per request, passed as limit to requestDesigns.
     */
    private int     pageSize = 10;

    // ── 검색 결과 디자인 목록 ────────────────────────────
    private ArrayList<DesignInfo> designs = new ArrayList<>();

    // ── API 클라이언트 ──────────────────────────────────────
    private Retrofit apiService = new Retrofit.Builder()
            .baseUrl(ApiConfig.Endpoint.baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    // ── 키워드 입력 debounce 타이머 (2 500 ms) ───────────
    CountDownTimer searchDelayTimer = new CountDownTimer(2500L, 2500L) {
        // Interval equals the total time and onTick is empty, so only onFinish does work; cancel
        // followed by start restarts the full 2.5 second wait, which is how each keystroke pushes
        // the suggestion request back.
        @Override
        public void onFinish() {
            // 2.5초 동안 입력이 없으면 서버에 추천 키워드 요청
            fetchSearchSuggestions();
        }

        @Override
        public void onTick(long millisUntilFinished) { }
    };

    // ── 검색 결과 영역 ──────────────────────────────────
    RelativeLayout progressLayout;
    /**
     * Root layout whose height onWindowFocusChanged pins to the display height; bindDesignView
     * also requests focus on it after adding each row.
     */
    RelativeLayout onlineBackground;
    FrameLayout   searchInsertGroup;
    /**
     * Current query with every '#' removed, computed in requestDesigns and written back into the
     * input by restoreKeyword.
     */
    String keyword;

    // ── 하단 메인 메뉴 ────────────
    FrameLayout   brisarenMenuBtn;
    FrameLayout   foryouMenuBtn;
    FrameLayout   createMenuBtn;
    FrameLayout   searchMenuBtn;
    TextView      searchMenuText;
    FrameLayout   listsMenuBtn;

    /**
     * Container that bindDesignView appends one row to per design; it is emptied together with
     * designs whenever a search starts over, keeping row order and designs indices in step.
     */
    LinearLayout  resultList;
    TextView      noResultText;
    ScrollView    listScroll;

    // ── 하단 바텀 메뉴 그룹 (추가 / 신고 / 삭제) ────────
    LinearLayout  bottomMenu;
    RelativeLayout addToListGroup;
    RelativeLayout deleteReportGroup;
    ImageView      deleteReportButton;
    TextView       deleteReportText;

    // ── 검색 바 영역 ────────────────────────────────────
    public static ImageView  searchButton;
    public static ImageView  clearButton;
    public static TextView   cancelButton;
    public static EditText   keywordInput;

    /**
     * 태그/아티스트 검색 버튼 클릭 시 공통 처리.
     * - 이전 페이지/결과 상태 초기화
     * - 버튼 선택 표시 전환 및 키보드 숨김
     * - 첫 페이지 로딩 시작
     *
     * @param selectedButton   활성화할 검색 버튼
     * @param otherButton      비활성화할 버튼
     * @param resourceOn       선택된 버튼 drawable
     * @param resourceOff      비선택 버튼 drawable
     * @param actualSearchType "1"=태그, "2"=아티스트
     * @param logKeyboardError 키보드 숨김 실패를 로그로 남길지 여부
     */
    private void startSearch(
            View btnView,
            Button selectedButton,
            Button otherButton,
            int resourceOn,
            int resourceOff,
            String actualSearchType,
            boolean logKeyboardError)
    {
        // 키워드 미입력 시 경고 후 중단
        if (keywordInput.getText().toString().equals("")) {
            Toast.makeText(
                    Search_Main.this,
                    R.string.search_main_insert_keyword,
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // 이전 결과/페이지 상태 초기화
        resultList.removeAllViews();
        designs.clear();
        nextPage = 0;
        hasNext  = true;

        // 키보드 숨김
        try {
            // getCurrentFocus() can be null; the resulting exception skips clearFocus and is
            // logged only when logKeyboardError is true, which artist search passes and tag search
            // does not.
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0
            );
            keywordInput.clearFocus();
        } catch (Exception e) {
            if (logKeyboardError) {
                Timber.e(e);
            }
        }

        // 버튼 선택 표시 전환
        selectedButton.setBackgroundResource(resourceOn);
        selectedButton.setTextColor(Color.parseColor("#121212"));
        otherButton.setBackgroundResource(resourceOff);
        otherButton.setTextColor(Color.parseColor("#8E8E93"));

        // 검색 유형 지정 후 첫 페이지 로딩
        searchType = actualSearchType;
        // requestDesigns, reached through loadNextPage, reads the searchType just stored to pick
        // the tag endpoint for "1" or the artist endpoint for "2"; nextPage is 0 at this point, so
        // the first page is requested.
        Search_Main.this.loadNextPage(nextPage);
    }

    /**
     * 디자인 리스트 화면으로 진입하는 공통 처리.
     *
     * @param logTitle   이벤트 태그 ("Search_" 뒤에 붙는 값)
     * @param titleResId 화면 타이틀 리소스 ID
     * @param type       서버 조회 타입 ("popular" / "latest" / "artist" / "category")
     * @param categoryId 카테고리 코드 ("1"~"9") 또는 null
     */
    private void loadDesignsByCategory(
            String logTitle,
            int titleResId,
            String type,
            String categoryId)
    {
        // The event name is "Search_" plus logTitle, for example "Search_Popular"; the opened
        // screen receives title and type, and categoryId only for the category entries, whose
        // codes "1" to "9" come from the open*Designs handlers.
        MainMenu.analytics.logEvent("Search_" + logTitle, MainMenu.eventParams);
        Intent intent = new Intent(this, BrisarenDesignRecyclerActivity.class);

        if (categoryId != null) {
            intent.putExtra("categoryId", categoryId);
        }

        intent.putExtra("title", getString(titleResId));
        intent.putExtra("type",  type);
        startActivity(intent);
    }

    /**
     * Builds the screen and branches on the category_id extra: "3" means the screen was opened
     * from a tag link, so the keyword extra is searched at once; any other value keeps the result
     * area hidden until the user searches. The user's lists are fetched at the end for the
     * add-to-list dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // ── 1. 레이아웃 설정 및 화면 전환 애니메이션 ───────────────────────────
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main);
        overridePendingTransition(R.anim.slide_out_center, R.anim.mainmenu_slide_left);

        // ── 2. 앱 상태 초기화 ────────────────────────────────────────────────
        Log.e("TEST", "Search_Main -> 시작");
        // The static MainMenu fields record this activity as current; the bottom menu handlers and
        // showListLoadError point them back at the main menu activity before finishing.
        MainMenu.currentActivity = this;
        MainMenu.currentScreen = "search_main";
        // Static state is shared by all Search_Main instances; a tag link starts a new instance
        // whose onCreate overwrites searchBarState, searchType and the static input views, so they
        // refer to the newest screen.
        Search_Main.searchBarState = "0";
        inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE
        );

        // ── 3. 인텐트에서 카테고리 ID 수신 ─────────────────────────
        Intent intent = getIntent();
        // getExtras() and the category_id value must both be present: a null extras bundle or a
        // null value makes this line throw, because the StringBuffer constructor rejects null.
        categoryIdBuffer = new StringBuffer(intent.getExtras().getString("category_id"));
        searchType       = categoryIdBuffer.toString();

        // ── 4. 뷰 참조 및 클릭 리스너 초기화 ──────────────────────────
        onlineBackground = (RelativeLayout) findViewById(R.id.lists_online_background);
        setupRootLayout(onlineBackground);
        progressLayout = (RelativeLayout) findViewById(R.id.progressbar_layout_imgloading);

        brisarenMenuBtn = (FrameLayout) findViewById(R.id.brisaren_menu_btn);
        brisarenMenuBtn.setOnClickListener(v -> goToBrisarenMenu(v));
        foryouMenuBtn = (FrameLayout) findViewById(R.id.foryou_menu_btn);
        foryouMenuBtn.setOnClickListener(v -> goToForYouMenu(v));
        createMenuBtn = (FrameLayout) findViewById(R.id.create_menu_btn);
        createMenuBtn.setOnClickListener(v -> goToCreateMenu(v));
        searchMenuBtn = (FrameLayout) findViewById(R.id.search_menu_btn);
        // The search tab is marked selected and its label receives a two-color gradient, showing
        // which bottom tab is current.
        searchMenuBtn.setSelected(true);
        searchMenuBtn.setOnClickListener(v -> goToSearchMenu(v));
        searchMenuText = (TextView) findViewById(R.id.search_menu_btn_txt);
        TextGradientHelper.applyGradient(searchMenuText, Color.parseColor("#FF436E"), Color.parseColor("#4674FF"));
        listsMenuBtn = (FrameLayout) findViewById(R.id.lists_menu_btn);
        listsMenuBtn.setOnClickListener(v -> goToListsMenu(v));

        listScroll = (ScrollView) findViewById(R.id.lists_list_scroll);
        listScroll.setVisibility(View.GONE);
        // Every scroll change is forwarded to onListScrolled, which requests the next page when
        // the list nears its bottom.
        listScroll.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) ->
                onListScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY));

        searchInsertGroup = (FrameLayout) findViewById(R.id.search_insert_group);
        searchButton = (ImageView) findViewById(R.id.search_main_text_search_btn);
        searchButton.setOnClickListener(v -> onSearchButtonClick(v));
        clearButton = (ImageView) findViewById(R.id.search_main_text_clear_btn);
        clearButton.setOnClickListener(v -> clearKeyword(v));
        cancelButton = (TextView) findViewById(R.id.search_main_search_cancel);
        cancelButton.setOnClickListener(v -> cancelSearch(v));
        keywordInput = (EditText) findViewById(R.id.search_main_keyword_insert);

        // 추천 키워드 목록
        keywordRecycler = (RecyclerView) findViewById(R.id.searchKeywordRecyclerView);
        // The activity is passed both as context and as the OnSearchSuggestionListener whose
        // onSuggestionSelected it implements.
        searchAdapter = new SearchKeywordAdapter(searchGroups, this, this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        keywordRecycler.setLayoutManager(manager);
        keywordRecycler.setAdapter(searchAdapter);

        // Debounces suggestion requests: beforeTextChanged and onTextChanged cancel
        // searchDelayTimer and afterTextChanged restarts it, so fetchSearchSuggestions runs only
        // after 2.5 seconds without typing. Example: typing "ca" and then "t" within 2.5 seconds
        // cancels the first countdown and produces a single request for "cat".
        keywordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Changes made while the field is unfocused, such as setText calls that follow
                // clearFocus, never start the countdown.
                if (!keywordInput.isFocused()) {
                    return;
                }
                // Empty text, text equal to lastQuery, or allowAutoSearch being false each skip
                // the countdown.
                if (!keywordInput.getText().toString().equals("")
                        && !keywordInput.getText().toString().equals(lastQuery) && allowAutoSearch) {
                    searchDelayTimer.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                if (!keywordInput.isFocused()) {
                    return;
                }
                searchDelayTimer.cancel();
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // onTextChanged has no focus check, so programmatic setText also marks menuState
                // "3" and runs the visibility logic below.
                menuState = "3";
                // 입력창을 다시 누르면 자동 추천 허용
                keywordInput.setOnClickListener(view -> allowAutoSearch = true);
                // lastQuery is cleared only for typed input; with it empty, the lastQuery
                // comparisons below pass for any non-empty typed text and only hold back
                // programmatic text equal to the last query.
                if (keywordInput.isFocused()) {
                    lastQuery = "";
                }
                keywordRecycler.bringToFront();
                // Three cases: new non-empty text with the list hidden clears old suggestions,
                // puts the adapter into its loading state and shows the list; non-empty text with
                // the list shown only clears and switches to loading; empty text hides a shown
                // list. isLoading is checked first so notifyDataSetChanged fires only when the
                // flag changes.
                if (!keywordInput.getText().toString().equals("") && keywordRecycler.getVisibility() == View.GONE
                        && !keywordInput.getText().toString().equals(lastQuery)) {
                    searchGroups.clear();
                    if (!searchAdapter.isLoading) {
                        searchAdapter.isLoading = true;
                        searchAdapter.notifyDataSetChanged();
                    }
                    keywordRecycler.setVisibility(View.VISIBLE);
                } else if (!keywordInput.getText().toString().equals("") && keywordRecycler.getVisibility() == View.VISIBLE) {
                    searchGroups.clear();
                    if (!searchAdapter.isLoading) {
                        searchAdapter.isLoading = true;
                        searchAdapter.notifyDataSetChanged();
                    }
                } else if (keywordInput.getText().toString().equals("") && keywordRecycler.getVisibility() == View.VISIBLE) {
                    keywordRecycler.setVisibility(View.GONE);
                }
                searchDelayTimer.cancel();
            }
        });

        // 추천 목록 스크롤 시 키보드 숨김
        keywordRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    View currentFocus = getCurrentFocus();
                    Objects.requireNonNull(currentFocus);
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        });

        keywordInput.setOnEditorActionListener((v, actionId, keyEvent) -> onEditorAction(v, actionId, keyEvent));

        // 카테고리 메뉴
        popularBox = (RelativeLayout) findViewById(R.id.all_designs_category_popular_box);
        // Each category box opens BrisarenDesignRecyclerActivity through loadDesignsByCategory
        // with its own event suffix, title, type and category code.
        popularBox.setOnClickListener(v -> openPopularDesigns(v));
        latestBox = (RelativeLayout) findViewById(R.id.all_designs_category_latest_box);
        latestBox.setOnClickListener(v -> openLatestDesigns(v));
        artistsBox = (RelativeLayout) findViewById(R.id.all_designs_category_artists_box);
        artistsBox.setOnClickListener(v -> openArtistDesigns(v));
        artistsText = (TextView) findViewById(R.id.all_designs_category_artists_txt1);
        TextGradientHelper.applyGradient(artistsText, Color.parseColor("#FFBE3F"), Color.parseColor("#FFECA7"));
        schoolBox = (RelativeLayout) findViewById(R.id.all_designs_category_school_box);
        schoolBox.setOnClickListener(v -> openSchoolDesigns(v));
        blackworkBox = (RelativeLayout) findViewById(R.id.all_designs_category_blackwork_box);
        blackworkBox.setOnClickListener(v -> openBlackworkDesigns(v));
        letteringBox = (RelativeLayout) findViewById(R.id.all_designs_category_lettering_box);
        letteringBox.setOnClickListener(v -> openLetteringDesigns(v));
        lllustBox = (RelativeLayout) findViewById(R.id.all_designs_category_lllust_box);
        lllustBox.setOnClickListener(v -> openIllustDesigns(v));
        lineworkBox = (RelativeLayout) findViewById(R.id.all_designs_category_linework_box);
        lineworkBox.setOnClickListener(v -> openLineworkDesigns(v));
        miniBox = (RelativeLayout) findViewById(R.id.all_designs_category_mini_box);
        miniBox.setOnClickListener(v -> openMiniDesigns(v));
        mandalaBox = (RelativeLayout) findViewById(R.id.all_designs_category_mandala_box);
        mandalaBox.setOnClickListener(v -> openMandalaDesigns(v));
        templateBox = (RelativeLayout) findViewById(R.id.all_designs_category_template_box);
        templateBox.setOnClickListener(v -> openTemplateDesigns(v));
        extraBox = (RelativeLayout) findViewById(R.id.all_designs_category_extra_box);
        extraBox.setOnClickListener(v -> openExtraDesigns(v));

        // 검색 결과 영역
        resultList = (LinearLayout) findViewById(R.id.P_mylist_list);
        noResultText = (TextView) findViewById(R.id.search_no_result_txt);
        noResultText.setVisibility(View.GONE);
        blockScreen = (ImageView) findViewById(R.id.Lists_screen_block);
        blockScreen.setVisibility(View.GONE);
        // The blocker covers the screen while an overlay is open; a tap on it goes to hideSubMenu,
        // which closes whatever menuState says is open.
        blockScreen.setOnClickListener(v -> hideSubMenu(v));
        bottomMenu = (LinearLayout) findViewById(R.id.lists_bottom_menu_group);
        bottomMenu.setVisibility(View.GONE);

        tagButton = (Button) findViewById(R.id.search_main_tag);
        tagButton.setOnClickListener(v -> searchByTag(v));
        artistButton = (Button) findViewById(R.id.search_main_artist);
        artistButton.setOnClickListener(v -> searchByArtist(v));

        addToListGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_add_group);
        // Both bottom-menu actions act on the design chosen by the last onModifyClick, through
        // designId and isOwnDesign.
        addToListGroup.setOnClickListener(v -> showAddToListDialog(v));
        deleteReportGroup = (RelativeLayout) findViewById(R.id.lists_img_modify_delete_n_report_group);
        deleteReportGroup.setOnClickListener(v -> onDeleteOrReportClick(v));
        deleteReportButton = (ImageView) findViewById(R.id.lists_img_modify_delete_n_report_btn);
        deleteReportText = (TextView) findViewById(R.id.lists_img_modify_delete_n_report_txt);

        // ── 5. 태그 클릭으로 진입한 경우 ────────────────────────────────────
        if (Search_Main.searchType.equals("3")) {

            // Mode "3" is what a tapped tag link sends; the event name carries the raw keyword
            // extra.
            MainMenu.analytics.logEvent("Search_Keyword(Tag_Touch)_" + intent.getExtras().getString("keyword"),
                    MainMenu.eventParams);

            keywordBuffer = new StringBuffer(intent.getExtras().getString("keyword"));
            Search_Main.keywordInput.setText(keywordBuffer);

            resultList.removeAllViews();
            designs.clear();
            nextPage = 0;
            hasNext  = true;

            // The tag button is shown as selected because mode "3" searches tags first and
            // switches to artists only if page 0 is empty.
            tagButton.setBackgroundResource(
                    R.drawable.edge_round_counter_btn_inbox_press
            );
            tagButton.setTextColor(Color.parseColor("#121212"));
            artistButton.setBackgroundResource(
                    R.drawable.edge_round_counter_btn_inbox_right_radius
            );
            artistButton.setTextColor(Color.parseColor("#8E8E93"));

            // Failures to hide the keyboard, such as a null current focus during onCreate, are
            // ignored here without logging.
            try {
                inputMethodManager.hideSoftInputFromWindow(
                        getCurrentFocus().getWindowToken(), 0
                );
                Search_Main.keywordInput.clearFocus();
            } catch (Exception ignored) {
            }

            // 첫 페이지 로딩
            Search_Main.this.loadNextPage(nextPage);

        } else {
            // 일반 진입: 로딩 바 / 결과 목록 숨김
            progressLayout.setVisibility(View.GONE);
            // The list area stays hidden until a search makes restoreKeyword show it.
            listScroll.setVisibility(View.GONE);
        }

        // ── 6. 내 리스트 사전 로딩 (추가 다이얼로그용) ──────────────────────
        loadMyLists();
    }

    /**
     * Runs on every focus gain and loss, so the root height and the bar expansion are applied
     * again each time. Views have normally been laid out by this point, so the widths read here
     * are measured values.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // 화면 크기 취득
        Display display = getWindowManager().getDefaultDisplay();
        Point Size = new Point();
        display.getSize(Size);
        // Display.getSize reports the usable display size in pixels; screenHeight is public and
        // static, so other code can read it.
        Search_Main.screenHeight = Size.y;

        // 루트 뷰 높이를 화면 높이에 맞춤
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                Search_Main.screenHeight
        );

        // The root is pinned to the full display height rather than wrapping its content.
        onlineBackground.setLayoutParams(rootParams);

        // 태그 검색으로 진입했고 검색 바가 접혀 있으면 펼침
        if (Search_Main.searchBarState.equals("0") && Search_Main.searchType.equals("3")) {

            // The target width is the group's width minus the cancel button width plus 50 px; for
            // example a 1000 px group with a 150 px cancel button animates from 1000 to 800 px.
            // expandSearchBar sets searchBarState to "1", so later focus changes do not repeat
            // this.
            Search_Main.expandSearchBar(
                    searchInsertGroup,
                    searchInsertGroup.getWidth() - (cancelButton.getWidth() + 50)
            );
        }
    }

    // 사이즈 설정 바 드래그 처리
    private boolean onMovingBarTouch(ImageView designimage_movingbar_iv, FrameLayout designimage_sizebar_layout, TextView designimage_size_small, DesignInfo item, TextView designimage_size_medium, TextView designimage_size_large, TextView designimage_size_txt , View v, MotionEvent event) {

        int idx = event.getAction();
        // offset starts at 0 on each event and only the DOWN pass sets it; DOWN falls through into
        // MOVE, so the press is applied at once, while on later MOVE events touchX is the raw
        // finger x minus the bar layout's x minus half the handle width.
        float offset = 0;

        switch (idx) {
            case MotionEvent.ACTION_DOWN:

                Timber.tag("Touch").d("Down");
                offset = designimage_movingbar_iv.getX() - event.getRawX();
                // ACTION_MOVE 처리로 이어짐

            case MotionEvent.ACTION_MOVE:

                Timber.tag("Touch").d("MOVE");
                // Example: raw x 400, bar layout x 100 and handle width 80 give touchX 400 - 100 -
                // 40 = 260 on a MOVE event.
                touchX = event.getRawX() + offset - designimage_sizebar_layout.getX() - (designimage_movingbar_iv.getWidth()/2);
                // The handle moves only while it stays inside the bar: touchX must be at least the
                // layout's x and touchX plus the handle width at most the layout's width;
                // otherwise the handle stays put but touchX still keeps the new value.
                if(designimage_sizebar_layout.getX() <= touchX && touchX+designimage_movingbar_iv.getWidth() <= designimage_sizebar_layout.getWidth()){
                    designimage_movingbar_iv.setX(touchX);
                }

                break;
            // touchX is one field shared by every row, so a release uses the last value written by
            // any row's handle.
            case MotionEvent.ACTION_UP:

                Timber.tag("Touch").d("UP");

                // On release touchX is tested against each label's horizontal span in the order
                // small, medium, large, with inclusive ends, so a value on a shared edge picks the
                // earlier label. Example: small spans 0 to 100 and medium 100 to 200; touchX 130
                // sets limit 70 and snaps the handle to x 100. If no span matches, limit and
                // colors stay unchanged.
                if(touchX >= designimage_size_small.getX() && touchX <= designimage_size_small.getX() + designimage_size_small.getWidth()){

                    item.limit = 50;
                    designimage_movingbar_iv.setX(designimage_size_small.getX());
                    designimage_size_small.setTextColor(Color.parseColor("#000000"));
                    designimage_size_medium.setTextColor(Color.parseColor("#8e8e93"));
                    designimage_size_large.setTextColor(Color.parseColor("#8e8e93"));

                }else if(touchX >= designimage_size_medium.getX() && touchX <= designimage_size_medium.getX() + designimage_size_medium.getWidth()){

                    item.limit = 70;
                    designimage_movingbar_iv.setX(designimage_size_medium.getX());
                    designimage_size_medium.setTextColor(Color.parseColor("#000000"));
                    designimage_size_small.setTextColor(Color.parseColor("#8e8e93"));
                    designimage_size_large.setTextColor(Color.parseColor("#8e8e93"));


                }else if(touchX >= designimage_size_large.getX() && touchX <= designimage_size_large.getX() + designimage_size_large.getWidth()) {

                    item.limit = 100;
                    designimage_movingbar_iv.setX(designimage_size_large.getX());
                    designimage_size_large.setTextColor(Color.parseColor("#000000"));
                    designimage_size_small.setTextColor(Color.parseColor("#8e8e93"));
                    designimage_size_medium.setTextColor(Color.parseColor("#8e8e93"));

                }

                // 이미지 사이즈 표기 갱신
                if(((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()){

                    // The size label is refreshed from the new limit; updateSizeLabel checks the
                    // same setting again before writing.
                    updateSizeLabel(item , designimage_size_txt);
                }else{
                    designimage_size_txt.setVisibility(View.GONE);
                }

                break;
        }
        // Returning true for every event keeps the handle receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    /**
     * Slides the bottom menu away and then, depending on isOwnDesign from the last onModifyClick,
     * starts DeleteDesignTask or ReportDesignTask for designId.
     */
    private void onDeleteOrReportClick(View view) {
        menuState = "0";
        // 하단 메뉴 숨김
        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenu.startAnimation(bottomDown);

        bottomMenu.setVisibility(View.GONE);
        blockScreen.setVisibility(View.GONE);

        // 내 디자인이면 삭제, 아니면 신고
        if(isOwnDesign.equals("true")){
            deleteDesign();
        }else{
            sendReportRequest();
        }
    }

    /**
     * Starts AddToListTask, which posts designId to the list in selectedListId; onModifyClick and
     * showAddToListDialog set those two fields first.
     */
    private void addDesignToSelectedList() {

        new AddToListTask().execute(null , null , null);
    }

    /**
     * Hands control back to the main menu activity: the static current-activity fields are reset,
     * the main menu's search button click is replayed, and this screen finishes with the reverse
     * slide.
     */
    private void goToSearchMenu(View view) {

        // 검색 메뉴 클릭
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        MainMenu.searchMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    /**
     * Same hand-back as goToSearchMenu, replaying the main menu's lists button.
     */
    private void goToListsMenu(View view) {
        // 리스트 메뉴 클릭
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        MainMenu.listsMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    /**
     * Same hand-back as goToSearchMenu, replaying the main menu's create button.
     */
    private void goToCreateMenu(View view) {
        // 만들기 메뉴 클릭
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        MainMenu.createMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    /**
     * Requests the next page once scrollY passes the child's bottom minus the viewport height
     * minus 50 px. Example: content bottom 3000 and viewport 1000 give a threshold of 1950, so
     * scrollY 1960 loads. pageLoading latches the trigger until the user scrolls back above the
     * threshold, so one approach to the bottom sends one request; hasNext is not consulted here.
     */
    private void onListScrolled(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

        // 하단 근처까지 스크롤하면 다음 페이지 로딩
        if (listScroll.getScrollY() > listScroll.getChildAt(0).getBottom() - listScroll.getHeight() - 50) {

            if (pageLoading == 0) {
                pageLoading = 1;
                Search_Main.this.loadNextPage(nextPage);
            }
        } else {
            pageLoading = 0;
        }
    }

    /**
     * Animates the view's width from its current width to collapsedWidth over 500 ms with
     * deceleration. searchBarState becomes "0" when the animation starts, not when it ends.
     */
    public static void collapseSearchBar(View v, final int collapsedWidth) {
        Search_Main.searchBarState = "0";
        final int widthFrom = v.getWidth();
        v.setVisibility(View.VISIBLE);
        ValueAnimator anim = ValueAnimator.ofInt(widthFrom, collapsedWidth);
        anim.addUpdateListener(animation -> setViewWidthFromAnimatorReverse(v, animation));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Long-press handler of the print button; the resend dialog is shown only for the P3 model,
     * yet true is returned in every case, which consumes the long press so the click handler does
     * not also run.
     */
    private boolean showResendDialog(View view) {

        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(Search_Main.this);
        alertDialog2.setMessage(R.string.image_re_send_message);

        // The positive button goes to onDeleteConfirmed, which asks the main menu activity to
        // resend; the negative button only logs.
        alertDialog2.setPositiveButton(R.string.image_re_send_positive, (dialog2, which) -> onDeleteConfirmed(dialog2, which));

        alertDialog2.setNegativeButton(R.string.image_re_send_negative, (dialog2, which) -> onDeleteCancelled(dialog2, which));
        if(MainMenu.deviceModel.equals(Constants.DeviceModel.P3)){
            alertDialog2.show();
        }
        return true;
    }

    /**
     * Sends a DELETE with a JSON body holding designId, drains the response without using it, then
     * reloads the search from page 0 on the UI thread so the removed design disappears from the
     * list. Any exception is logged and no reload happens.
     */
    private class DeleteDesignTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            HttpURLConnection conn = null;
            try {

                URL update_url = new URL(StartApp.apiBaseUrl + "/app/designs/delete");

                conn = (HttpURLConnection) update_url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                // setDoOutput(true) is what allows a request body to be written, here on a DELETE
                // request.
                conn.setDoOutput(true);
                conn.setRequestMethod("DELETE");
                conn.setRequestProperty("Content-Type", "application/json");
                // The bearer token is read from MainMenu.accessToken at the moment the request is
                // built.
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject job = new JSONObject();
                // designId holds the design chosen by the last onModifyClick.
                job.put("designId", designId);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(wr);
                writer.write(job.toString());
                writer.flush();

                // Cookie 저장
                CookieManager manager = CookieManager.getInstance();
                // CookieManager.flush writes the WebView cookie store to persistent storage.
                manager.flush();

                // getInputStream waits for the response and throws for HTTP status codes of 400
                // and above, which sends such failures to the catch block and skips the reload.
                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);

                // 응답은 읽기만 하고 사용하지 않음
                while (reader.readLine() != null) {
                }

                // The reload is posted to the UI thread because this method runs on a worker
                // thread.
                runOnUiThread(() -> {
                    resultList.removeAllViews();
                    designs.clear();
                    nextPage = 0;
                    hasNext = true;
                    Search_Main.this.loadNextPage(nextPage);
                });

            } catch (Exception e) {

                Log.e("TEST", "Search_Main -> del_img : " + e);
            } finally {
                // disconnect runs on success and on failure alike.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            return null;
        }
    }

    private void sendReportRequest() {

        new ReportDesignTask().execute(null, null, null);
    }

    private void sendLikeRequest() {

        new LikeDesignTask().execute(null, null, null);
    }

    /**
     * Posts likedDesignId to the like endpoint; the response is only logged, so the count that
     * toggleLike already changed on screen is not updated from the server.
     */
    private class LikeDesignTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            HttpURLConnection conn = null;
            try {

                URL update_url = new URL(StartApp.apiBaseUrl + "/app/designs/like");

                conn = (HttpURLConnection) update_url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject job = new JSONObject();
                job.put("designId", likedDesignId);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(wr);
                writer.write(job.toString());
                writer.flush();

                CookieManager manager = CookieManager.getInstance();
                manager.flush();

                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();

                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str + "\n");
                }
                Log.e("TEST", "Search_Main -> img_like 서버 수신 : " + builder.toString());

            } catch (Exception e) {

                Log.e("TEST", "Search_Main -> img_like : " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    /**
     * Posts designId with a fixed report reason, reads the response as UTF-8, and shows a success
     * or failure dialog depending on the "result" string. When the body is not JSON or has no
     * "result", the exception is only logged and no dialog appears.
     */
    private class ReportDesignTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            HttpURLConnection conn = null;
            try {

                URL update_url = new URL(StartApp.apiBaseUrl + "/app/designs/report");

                conn = (HttpURLConnection) update_url.openConnection();

                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");

                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject job = new JSONObject();
                job.put("designId", designId);
                job.put("reportReason", "부적절한 이미지");

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(wr);
                writer.write(job.toString());
                writer.flush();

                // Cookie 저장
                CookieManager manager = CookieManager.getInstance();
                manager.flush();

                InputStreamReader tmp = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8);
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();

                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                Log.e("TEST", "Search_Main -> report_img: " + builder.toString());

                JSONObject result = new JSONObject(builder.toString());
                String isSuccess = result.getString("result");
                runOnUiThread(() -> {
                    // Only the exact string "true" counts as success; any other value shows the
                    // failure dialog.
                    if (isSuccess.equals("true")) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Search_Main.this, R.style.myDialog);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(R.string.lists_image_modify_report_success);

                        alertDialog.setNegativeButton(R.string.select_ok, (dialog, which) -> {

                            dialog.dismiss();

                        }).create();
                        alertDialog.show();
                    } else {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Search_Main.this, R.style.myDialog);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(R.string.lists_image_modify_report_failed);

                        alertDialog.setNegativeButton(R.string.select_ok, (dialog, which) -> {

                            dialog.dismiss();

                        }).create();
                        alertDialog.show();
                    }
                });

            } catch (Exception e) {

                Log.e("TEST", "Search_Main -> report_img : " + e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    /**
     * Posts designId to the list chosen in showAddToListDialog, whose id is part of the URL.
     */
    private class AddToListTask extends AsyncTask<Void, Void, Void> {

        /**
         * A save counts as successful only when result is "true" and message is "U200" or "L200";
         * every other combination shows the network check toast. This already runs on the UI
         * thread, where runOnUiThread runs each toast at once.
         */
        private void showResult(String result, String message) {
            if (result.equals("true")) {
                if (message.equals("U200") || message.equals("L200")) {
                    runOnUiThread(() -> Toast.makeText(Search_Main.this,
                            getString(R.string.toast_save_success), Toast.LENGTH_LONG).show());
                } else {
                    runOnUiThread(() -> Toast.makeText(Search_Main.this,
                            getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
                }
            } else {
                runOnUiThread(() -> Toast.makeText(Search_Main.this,
                        getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            HttpURLConnection conn = null;
            try {

                // Example: a list id of 12 yields "/app/lists/12/add/design" after the base URL.
                URL update_url = new URL(StartApp.apiBaseUrl + "/app/lists/" + selectedListId + "/add/design");

                conn = (HttpURLConnection) update_url.openConnection();
                conn.setDefaultUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Authorization", "Bearer " + MainMenu.accessToken);

                JSONObject job = new JSONObject();
                job.put("designId", designId);

                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                PrintWriter writer = new PrintWriter(wr);
                writer.write(job.toString());
                writer.flush();

                // Cookie 저장
                CookieManager manager = CookieManager.getInstance();
                manager.flush();

                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder builder = new StringBuilder();

                String str;
                while ((str = reader.readLine()) != null) {
                    builder.append(str).append("\n");
                }

                // Both "result" and "message" must be present; a missing key throws and the catch
                // block shows the network check toast.
                JSONObject response = new JSONObject(builder.toString());
                String result = response.getString("result");
                String message = response.getString("message");
                runOnUiThread(() -> showResult(result, message));

            } catch (Exception e) {

                Log.e("TEST", "Search_Main -> add_img_to_list : " + e);
                // Failures of this task surface as a toast, while the like and delete tasks only
                // log theirs.
                runOnUiThread(() -> Toast.makeText(Search_Main.this,
                        getString(R.string.toast_network_check), Toast.LENGTH_LONG).show());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }

    /**
     * Single entry point for loading a page of results; after sending the request it clears
     * allowAutoSearch, so later text changes do not start a suggestion countdown until the input
     * is tapped again.
     */
    private void loadNextPage(int page) {

        requestDesigns(page, pageSize);
        allowAutoSearch = false;
    }

    /**
     * Shows the loading area, records the query in lastQuery, hides suggestions, then sends a tag
     * or artist search for the given page and limit. The callback updates nextPage and hasNext and
     * appends one row per design; an empty page goes to onNoContents, while a null body, malformed
     * JSON or a network failure ends in showListLoadError, which closes this screen.
     */
    private void requestDesigns(int page, int limit) {

        // 키워드에서 # 제거
        keyword = keywordInput.getText().toString();
        // Every '#' is removed, so "#rose" and "rose" send the same query.
        keyword = keyword.replace("#", "");

        // UI 로딩 표시
        runOnUiThread(() -> Search_Main.this.restoreKeyword());


        // 검색 중인 키워드 보관 및 추천 목록 숨김
        try {
            // runOnUiThread above runs restoreKeyword immediately when called on the main thread,
            // so its setText has already passed through the TextWatcher, which can show the
            // suggestion list in its loading state; storing lastQuery and hiding the list here
            // undo that.
            lastQuery = keywordInput.getText().toString();
            keywordRecycler.setVisibility(View.GONE);
        } catch (Exception e) {
            Timber.e(e);
        }

        // An ApiService proxy is created on every call from the Retrofit instance built with the
        // activity.
        ApiConfig.Endpoint.ApiService apiService2 = apiService.create(ApiConfig.Endpoint.ApiService.class);

        // Bearer 인증 + API 호출
        String authHeader = "Bearer " + MainMenu.accessToken;
        Call<ResponseBody> apiCall ;

        // Modes "1" and "3" use the tag endpoint; "2", "4" and any other value use the artist
        // endpoint.
        if (searchType.equals("1") || searchType.equals("3")) {
            Log.e("TEST","Search_Main - > Search keyword(tag) : " + keyword);
            // 태그 기반 검색
            apiCall = apiService2.searchTag(authHeader, keyword, page, limit);
        } else {
            Log.e("TEST","Search_Main - > Search keyword(artist) : " + keyword);
            // 아티스트 기반 검색
            apiCall = apiService2.searchArtist(authHeader, keyword, page, limit);
        }

        // Retrofit 비동기 호출
        apiCall.enqueue(new Callback<ResponseBody>() {

            // 검색 결과가 없을 때 검색 모드에 따라 화면 갱신
            private void onNoContents(int requestedPage) {
                // Handles an empty page per mode. "1" and "2" hide the spinner and show the
                // no-result text only on page 0. "3" on page 0 switches to "4" and runs the same
                // query against the artist endpoint; since "4" does not retry, the fallback
                // happens once. "3" on a later page only hides the spinner; any other mode also
                // resets the buttons to tag-selected and shows the no-result text on page 0.
                if (searchType.equals("1")) {
                    progressLayout.setVisibility(View.GONE);
                    if (requestedPage != 0) {
                        return;
                    }
                } else if (searchType.equals("2")) {
                    progressLayout.setVisibility(View.GONE);
                    if (requestedPage != 0) {
                        return;
                    }
                } else {
                    if (searchType.equals("3")) {
                        if (requestedPage == 0) {
                            // 태그 결과가 없으면 아티스트로 다시 검색
                            searchType = "4";
                            // Page 0 is passed explicitly because nextPage was already overwritten
                            // from the empty response.
                            loadNextPage(requestedPage);
                            return;
                        }
                    } else if (requestedPage == 0) {
                        tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
                        tagButton.setTextColor(Color.parseColor("#121212"));
                        artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
                        artistButton.setTextColor(Color.parseColor("#8E8E93"));
                        noResultText.setVisibility(View.VISIBLE);
                    }
                    progressLayout.setVisibility(View.GONE);
                    return;
                }
                noResultText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> res) {
                try {
                    // On Android, Retrofit delivers this callback on the main thread, so the
                    // runOnUiThread calls inside run immediately. Retrofit returns a null body for
                    // non-2xx responses, which is treated as a failure that leaves the screen.
                    if (res.body() == null) {
                        Timber.tag("API").d("Search_Main -> " + call.request().url() + " : response.body() is null");
                        runOnUiThread(() -> showListLoadError());
                        return;
                    }
                    // JSON 파싱
                    String body = res.body().string();
                    Timber.tag("API").d("Search_Main -> " + call.request().url() + " : " + body);
                    body.split("/");
                    JSONObject json = new JSONObject(body);

                    // A response missing "result" or "responseObject" is handled like a failure;
                    // only the presence of "result" is required here.
                    if (!json.has("result")) {
                        runOnUiThread(() -> showListLoadError());
                        return;
                    }

                    json.getString("result");

                    if (!json.has("responseObject")) {
                        runOnUiThread(() -> showListLoadError());
                        return;
                    }

                    JSONObject meta = json.getJSONObject("responseObject");
                    Timber.tag("API").d("Search_Main -> requestForYou -> 응답 정상");

                    // Paging state is stored before the hasContents check, so even an empty page
                    // updates nextPage and hasNext.
                    nextPage = meta.getInt("nextPageCount");
                    hasNext  = meta.getBoolean("isNext");

                    if (!meta.getBoolean("hasContents")) {
                        Timber.tag("API").d("Search_Main -> requestForYou -> 컨텐츠 없음");
                        runOnUiThread(() -> onNoContents(page));
                        return;
                    }

                    // A keyword search that found content shows which endpoint answered: tag
                    // selected for "3", artist selected for "4" after the fallback.
                    if (searchType.equals("3")) {
                        tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
                        tagButton.setTextColor(Color.parseColor("#121212"));
                        artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
                        artistButton.setTextColor(Color.parseColor("#8E8E93"));
                    } else if (searchType.equals("4")) {
                        tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_left_radius);
                        tagButton.setTextColor(Color.parseColor("#8E8E93"));
                        artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
                        artistButton.setTextColor(Color.parseColor("#121212"));
                    }

                    // The shared safe-mode flag is written before any row is bound, because
                    // bindDesignView reads it to decide whether the safebox covers an adult
                    // design.
                    MainMenu.isSafeMode = meta.getBoolean("isSafeMode");

                    JSONArray contents = meta.getJSONArray("contents");

                    if (contents.length() > 0) {

                        for (int i = 0; i < contents.length(); i++) {

                            // resultCount is the index the new design takes in designs, captured
                            // before the add; rows are bound in response order.
                            DesignInfo designIn = new DesignInfo(contents.getJSONObject(i));
                            int resultCount = designs.size();
                            designs.add(designIn);
                            runOnUiThread(() -> bindDesignView(designIn, resultCount));
                        }

                    } else {

                        // An empty contents array while hasContents is true also ends paging.
                        hasNext = false;
                    }

                    // The spinner below the list stays visible only while the server reports more
                    // pages.
                    runOnUiThread(() -> progressLayout.setVisibility(hasNext ? View.VISIBLE : View.GONE));

                } catch (Exception e) {
                    Timber.tag("API").e("Search_Main -> requestForYou : %s", e.getMessage());
                    Timber.tag("API").e(e);
                    runOnUiThread(() -> showListLoadError());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // 실패 처리
                Timber.tag("API").e("Search_Main -> " + call.request().url() + " : " + t.getMessage());
                Timber.tag("API").e(t);
                runOnUiThread(() -> showListLoadError());
            }
        });
    }

    // 이미지 전송
    private void prinkDesign(DesignInfo item, View view) {

        // Presses within 2000 ms of the last accepted one are dropped; the time is recorded only
        // after the print click below has been issued.
        if (SystemClock.elapsedRealtime() - lastPrinkTime < 2000) {
            return;
        }

        String limit = "";
        // On the P4 model the base name, the part before the first '_', gets a "1056" prefix
        // unless it already starts with it; because item.filename is overwritten below, the check
        // keeps repeated presses from stacking prefixes.
        if (MainMenu.deviceModel.equals(Constants.DeviceModel.P4) && !item.filename.split("_")[0].startsWith("1056")) {
            limit = "1056";
        }
        // 사이즈 적용한 파일명
        item.filename = limit + item.filename.split("_")[0] + "_" + String.format("%04d", item.limit);

        // Example: filename "abc_0100" with limit 70 becomes "1056abc_0070" on P4 and "abc_0070"
        // on other models; the design with its new filename is handed to BlePrinter.
        BlePrinter.getInstance().setDesign(item);

        // design type
        MainMenu.rotationFlag = item.ready ? "R" : "N";
        // rotationFlag is "R" when toggleRotation has set ready and "N" otherwise, so
        // printFileName reads like "1056abc_0070_R".
        MainMenu.selectedDesignId = String.valueOf(item.designId);
        MainMenu.printFileName = item.filename + "_" + MainMenu.rotationFlag;

        // The send itself is triggered by replaying the main menu's print button click; the
        // analytics event uses the "Lists_Prink_" prefix.
        MainMenu.printButton.performClick();
        MainMenu.analytics.logEvent("Lists_Prink_" + item.designId, MainMenu.eventParams);

        lastPrinkTime = SystemClock.elapsedRealtime();
    }

    /**
     * Same hand-back as goToSearchMenu, replaying the main menu's brisaren button.
     */
    private void goToBrisarenMenu(View view) {

        // 프린커 메뉴 클릭
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        MainMenu.brisarenMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    /**
     * Tag search through startSearch: mode "1", tag button selected, keyboard-hiding errors not
     * logged.
     */
    private void searchByTag(View view) {
        startSearch(
                view,
                tagButton,
                artistButton,
                R.drawable.edge_round_counter_btn_inbox_press,
                R.drawable.edge_round_counter_btn_inbox_right_radius,
                "1",
                false
        );
    }


    /**
     * Click handler of the screen blocker. State "1" is reset and the blocker hidden; state "2"
     * also slides the bottom menu down; any other state is reset to "0" and returns without
     * touching the blocker.
     */
    private void hideSubMenu(View view) {

        if (menuState.equals("1")) {
            menuState = "0";
        } else if (menuState.equals("2")) {
            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenu.startAnimation(bottomDown);

            bottomMenu.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);
            menuState = "0";
        } else {
            menuState = "0";

            return;
        }
        blockScreen.setVisibility(View.GONE);
    }

    /**
     * Artist search through startSearch: mode "2", artist button selected, keyboard-hiding errors
     * logged.
     */
    private void searchByArtist(View view) {
        startSearch(
                view,
                artistButton,
                tagButton,
                R.drawable.edge_round_counter_btn_inbox_press,
                R.drawable.edge_round_counter_btn_inbox_left_radius,
                "2",
                true
        );
    }

    /**
     * Same hand-back as goToSearchMenu, replaying the main menu's For You button.
     */
    private void goToForYouMenu(View view) {

        // For You 메뉴 클릭
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        MainMenu.forYouMenuButton.performClick();
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_center);
    }

    // ── 카테고리별 디자인 리스트 진입 ──────

    private void openPopularDesigns(View view) {
        // The category entries differ only in event suffix, title, type and code; popular, latest
        // and artist pass no category code.
        loadDesignsByCategory("Popular", R.string.search_main_popular_title, "popular", null);
    }

    private void openLatestDesigns(View view) {
        loadDesignsByCategory("Latest", R.string.search_main_latest_title, "latest", null);
    }

    private void openArtistDesigns(View view) {
        loadDesignsByCategory("Artists", R.string.search_main_artist_title, "artist", null);
    }

    private void openSchoolDesigns(View view) {
        loadDesignsByCategory("School", R.string.search_main_oldnnewschool_title, "category", "1");
    }

    private void openBlackworkDesigns(View view) {
        loadDesignsByCategory("Blackwork", R.string.search_main_blackwork_title, "category", "2");
    }

    private void openLetteringDesigns(View view) {
        loadDesignsByCategory("Lettering", R.string.search_main_lettering_title, "category", "3");
    }

    private void openIllustDesigns(View view) {
        loadDesignsByCategory("lllust", R.string.search_main_lllust_title, "category", "4");
    }

    private void openLineworkDesigns(View view) {
        loadDesignsByCategory("Linework", R.string.search_main_linework_title, "category", "5");
    }

    private void openMiniDesigns(View view) {
        loadDesignsByCategory("Mini", R.string.search_main_mini_title, "category", "6");
    }

    private void openMandalaDesigns(View view) {
        loadDesignsByCategory("Mandala", R.string.search_main_mandala_title, "category", "7");
    }

    private void openTemplateDesigns(View view) {
        loadDesignsByCategory("Template", R.string.search_main_template_title, "category", "8");
    }

    private void openExtraDesigns(View view) {
        loadDesignsByCategory("Extra", R.string.search_main_extra_title, "category", "9");
    }

    /**
     * Opens the uploader's profile, passing userId as a string extra.
     */
    private void openProfile(DesignInfo item, View view) {

        Intent profile = new Intent(this, BrisarenProfileActivity.class);
        profile.putExtra("userId", String.valueOf(item.userId));
        startActivity(profile);
    }

    // 디자인 수정 메뉴(추가/삭제/신고) 표시
    private void onModifyClick(DesignInfo item, View view) {

        // Records the design the bottom menu acts on; onDeleteOrReportClick and AddToListTask read
        // these fields later, so they keep these values until another row's menu is opened.
        designId = String.valueOf(item.designId);
        isOwnDesign = String.valueOf(item.owner);
        // State "2" lets the back key and a blocker tap slide this menu away.
        menuState = "2";
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_bottom_to_center);
        bottomMenu.startAnimation(bottomUp);

        bottomMenu.setVisibility(View.VISIBLE);
        blockScreen.setVisibility(View.VISIBLE);

        // 내가 올린 디자인이면 삭제, 다른 사람이면 신고
        if(isOwnDesign.equals("true")){
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_delete_btn);
            deleteReportText.setText(R.string.lists_image_modify_delete);
        }else{
            deleteReportButton.setBackgroundResource(R.mipmap.lists_img_report_btn);
            deleteReportText.setText(R.string.lists_image_modify_report);
        }
    }

    /**
     * Image taps set state "1" and open the preview with the thumbnail URL; the back key clears
     * it.
     */
    private void onImageClick(DesignInfo item, View view) {

        menuState = "1";
        showImagePreview(item.thumbnail);
    }

    /**
     * Flips liked and adjusts likeCount locally before the server request, so the row updates at
     * once; the label uses "Like" for 0 or 1 and "Likes" otherwise, so going from 1 to 2 reads "2
     * Likes". The request sends likedDesignId, set just before it starts.
     */
    private void toggleLike(DesignInfo item, ImageView image, TextView txt_like, NumberFormat numberFormat, View view) {

        if (item.liked) {
            item.liked = false;
            item.likeCount--;
            image.setBackgroundResource(R.mipmap.like_btn_off);
        } else {
            item.liked = true;
            item.likeCount++;
            image.setBackgroundResource(R.mipmap.like_btn_on);
        }
        txt_like.setText(String.format("%s %s", numberFormat.format(item.likeCount), item.likeCount == 0 || item.likeCount == 1 ? "Like" : "Likes"));
        likedDesignId = String.valueOf(item.designId);
        sendLikeRequest();
    }

    /**
     * Zoom taps behave like image taps: state "1" and a preview of the thumbnail.
     */
    private void onZoomClick(DesignInfo item, View view) {

        menuState = "1";
        showImagePreview(item.thumbnail);
    }


    /**
     * Only a design already at limit 100 gets the handle resized to the large label's width and
     * moved onto it, with the large label in black; other limits leave the handle as it is.
     */
    private static void initSizeWidth(DesignInfo item, ImageView designimage_market_movingBar_iv, TextView designimage_market_sizebar_large) {

        if (item.limit == 100){
            // 이동 바를 큰 사이즈 위치와 너비에 맞춤
            final FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) designimage_market_movingBar_iv.getLayoutParams();
            imageLayoutParams.width = designimage_market_sizebar_large.getWidth(); // 너비
            designimage_market_sizebar_large.setTextColor(Color.parseColor("#000000"));
            designimage_market_movingBar_iv.setLayoutParams(imageLayoutParams);
            designimage_market_movingBar_iv.setX(designimage_market_sizebar_large.getX());
            designimage_market_movingBar_iv.invalidate();
        }
    }


    /**
     * Each size label handler runs on every touch event it receives, not only on release: it sets
     * limit (small 50, medium 70, large 100), snaps the handle, recolors the labels and returns
     * true to keep the gesture.
     */
    private static boolean onSizeSmallTouch(DesignInfo item, ImageView designimage_market_movingBar_iv, TextView designimage_market_sizebar_small, TextView designimage_market_sizebar_medium, TextView designimage_market_sizebar_large, View v, MotionEvent m) {

        item.limit = 50;
        designimage_market_movingBar_iv.setX(designimage_market_sizebar_small.getX());
        designimage_market_sizebar_small.setTextColor(Color.parseColor("#000000"));
        designimage_market_sizebar_medium.setTextColor(Color.parseColor("#8e8e93"));
        designimage_market_sizebar_large.setTextColor(Color.parseColor("#8e8e93"));

        designimage_market_movingBar_iv.performClick();
        SizeLabelTouch.handOn(designimage_market_sizebar_small, designimage_market_movingBar_iv, m);

        return true;
    }

    private static boolean onSizeMediumTouch(DesignInfo item, ImageView designimage_market_movingBar_iv, TextView designimage_market_sizebar_medium, TextView designimage_market_sizebar_large, TextView designimage_market_sizebar_small, View v, MotionEvent m) {

        item.limit = 70;
        designimage_market_movingBar_iv.setX(designimage_market_sizebar_medium.getX());
        designimage_market_sizebar_medium.setTextColor(Color.parseColor("#000000"));
        designimage_market_sizebar_large.setTextColor(Color.parseColor("#8e8e93"));
        designimage_market_sizebar_small.setTextColor(Color.parseColor("#8e8e93"));

        designimage_market_movingBar_iv.performClick();
        SizeLabelTouch.handOn(designimage_market_sizebar_medium, designimage_market_movingBar_iv, m);

        return true;
    }

    private static boolean onSizeLargeTouch(DesignInfo item, ImageView designimage_market_movingBar_iv, TextView designimage_market_sizebar_large, TextView designimage_market_sizebar_small, TextView designimage_market_sizebar_medium, View v, MotionEvent m) {

        item.limit = 100;
        designimage_market_movingBar_iv.setX(designimage_market_sizebar_large.getX());
        designimage_market_sizebar_large.setTextColor(Color.parseColor("#000000"));
        designimage_market_sizebar_small.setTextColor(Color.parseColor("#8e8e93"));
        designimage_market_sizebar_medium.setTextColor(Color.parseColor("#8e8e93"));

        SizeLabelTouch.handOn(designimage_market_sizebar_large, designimage_market_movingBar_iv, m);

        return true;
    }


    /**
     * Swaps the row's bottom button group for the size setting panel and wires the three size
     * labels; closeSizeSettings swaps them back.
     */
    private static void setupSizeControls(RelativeLayout showdesignsize_layout, LinearLayout designimage_sizeSetting_layout, TextView designimage_market_sizebar_large, DesignInfo item, ImageView designimage_market_movingBar_iv, TextView designimage_market_sizebar_small, TextView designimage_market_sizebar_medium, TextView designimage_size_txt) {

        showdesignsize_layout.setVisibility(View.GONE);
        designimage_sizeSetting_layout.setVisibility(View.VISIBLE);

        // Posted so that initSizeWidth reads the large label's width and x after a layout pass
        // rather than the zeros of an unmeasured view.
        designimage_market_sizebar_large.post(() -> initSizeWidth(item, designimage_market_movingBar_iv, designimage_market_sizebar_large));
        // 사이즈 버튼 터치 설정
        designimage_market_sizebar_small.setOnTouchListener((v, m) -> onSizeSmallTouch(item, designimage_market_movingBar_iv, designimage_market_sizebar_small, designimage_market_sizebar_medium, designimage_market_sizebar_large, v, m));
        designimage_market_sizebar_medium.setOnTouchListener((v, m) -> onSizeMediumTouch(item, designimage_market_movingBar_iv, designimage_market_sizebar_medium, designimage_market_sizebar_large, designimage_market_sizebar_small, v, m));
        designimage_market_sizebar_large.setOnTouchListener((v, m) -> onSizeLargeTouch(item, designimage_market_movingBar_iv, designimage_market_sizebar_large, designimage_market_sizebar_small, designimage_market_sizebar_medium, v, m));
    }

    /**
     * Public static entry point that forwards its arguments unchanged to setupSizeControls.
     */
    public static void showSizeControls(RelativeLayout showdesignsize_layout, LinearLayout designimage_sizeSetting_layout, TextView designimage_market_sizebar_large, DesignInfo item, ImageView designimage_market_movingBar_iv, TextView designimage_market_sizebar_small, TextView designimage_market_sizebar_medium, TextView designimage_size_txt) {
        setupSizeControls(showdesignsize_layout, designimage_sizeSetting_layout, designimage_market_sizebar_large, item, designimage_market_movingBar_iv, designimage_market_sizebar_small, designimage_market_sizebar_medium, designimage_size_txt);
    }



    /**
     * Builds one result row: a DesignItemView is appended to resultList, then each child view is
     * found by its layout id and immediately renamed to design.designId. findViewById returns the
     * first match in the window, so once this row's views no longer carry the layout ids, the next
     * call finds the next row's views. Handlers capture design, so each row acts on its own
     * DesignInfo.
     */
    public void bindDesignView(DesignInfo design, int position) {

        // 디자인 항목 View 생성 후 결과 리스트에 추가
        DesignItemView designItemView = new DesignItemView(getApplicationContext());
        resultList.addView(designItemView);

        // 세이프박스 높이를 이미지 박스 높이에 맞춤
        RelativeLayout safelayout = (RelativeLayout) findViewById(R.id.img_box);
        // Several views in one row end up with the same id, so the code keeps direct references to
        // them instead of finding them again by id.
        safelayout.setId(design.designId);
        RelativeLayout safebox = (RelativeLayout) findViewById(R.id.img_box_safebox);
        safebox.setId(design.designId);
        ViewTreeObserver vto = safelayout.getViewTreeObserver();
        // The listener resizes the safebox to the image box's height when that height changes,
        // and removes itself once the row is detached.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!safelayout.isAttachedToWindow()) {
                    // removeOnGlobalLayoutListener throws on an observer that is no longer alive,
                    // so it is called only when isAlive holds.
                    if (vto.isAlive()) {
                        vto.removeOnGlobalLayoutListener(this);
                    }
                    return;
                }
                if (safebox.getLayoutParams().height != safelayout.getHeight()) {
                    safebox.setLayoutParams(
                            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, safelayout.getHeight()));
                }
            }
        });
        // A click listener makes the safebox clickable, so taps on it stop there instead of
        // passing to views beneath it.
        safebox.setOnClickListener(v -> noOp(v));
        // 블럭 해제 버튼
        RelativeLayout safe_layout = (RelativeLayout) findViewById(R.id.img_box_safebox_unlock_btn_group);
        safe_layout.setId(design.designId);
        // The unlock button inside the safebox opens Setting_User_Check.
        safe_layout.setOnClickListener(v -> startActivity(new Intent(this, Setting_User_Check.class)));

        // 프로필 이미지
        ImageView profileImageView = (ImageView) findViewById(R.id.profile_img);
        profileImageView.setId(design.designId);
        // Glide shows a 2% size thumbnail first, caches both original and transformed data on
        // disk, skips the memory cache, allows 60 seconds for the load and crops the profile
        // picture to a circle.
        Glide.with(getApplicationContext())
                .load(design.uploaderProfilePath)
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .apply(new RequestOptions()
                        .circleCrop())
                .into(profileImageView);
        profileImageView.setOnClickListener(v -> openProfile(design, v));

        // 업로더 정보
        TextView uploader = (TextView) findViewById(R.id.profile_username);
        uploader.setId(design.designId);
        uploader.setText(design.uploader);

        // 디자인 수정/삭제 메뉴
        Button designModify = (Button) findViewById(R.id.lists_img_modify_btn);
        designModify.setId(design.designId);
        designModify.setOnClickListener(v -> onModifyClick(design, v));

        // 디자인 이미지
        ImageView image = (ImageView) findViewById(R.id.img_box_img);
        image.setId(design.designId);
        Glide.with(getApplicationContext())
                .load(design.thumbnail) // 이미지 URL
                .thumbnail(0.02f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .timeout(60000)
                .into(image);
        image.setOnClickListener(v -> onImageClick(design, v));

        // For printer code "PKCL" the design image is drawn in grayscale through a zero-saturation
        // color matrix.
        if (MainMenu.printerCode.equals("PKCL")) { // 흑백 처리
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter ff = new ColorMatrixColorFilter(matrix);
            image.setColorFilter(ff);
        }

        // 전체 좋아요 수 표기
        NumberFormat numberFormat = NumberFormat.getInstance();
        final TextView txt_like = (TextView) findViewById(R.id.img_box_total_like);
        txt_like.setId(design.designId);
        // The label follows toggleLike's rule of "Like" for 0 or 1 and "Likes" otherwise, with the
        // count formatted for the default locale.
        txt_like.setText(String.format("%s %s", numberFormat.format(design.likeCount), design.likeCount == 0 || design.likeCount == 1 ? "Like " : "Likes")); // likes 표기
        // 좋아요 표시
        final ImageView img_like = (ImageView) findViewById(R.id.img_box_heart_btn);
        img_like.setId(design.designId);
        img_like.setBackgroundResource(design.liked ? R.mipmap.like_btn_on : R.mipmap.like_btn_off);
        img_like.setOnClickListener(v -> toggleLike(design, img_like, txt_like, numberFormat, v));

        // 디자인 상세보기
        ImageView zoom_btn = (ImageView) findViewById(R.id.designImageZoom_iv);
        zoom_btn.setId(design.designId);
        zoom_btn.setOnClickListener(v -> onZoomClick(design, v));

        TextView designsize = (TextView) findViewById(R.id.img_box_img_size);
        designsize.setId(design.designId);
        // The size label is shown only when the main menu's size label setting is on.
        if(((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()){
            updateSizeLabel(design , designsize);
        }else{
            designsize.setVisibility(View.GONE);
        }

        TextView categorytxt = (TextView)findViewById(R.id.img_box_category) ; // 카테고리

        categorytxt.setId(design.designId);
        categorytxt.setText(design.categoryName);
        // Designs marked as designer get the artists category background instead of the default
        // one.
        categorytxt.setBackgroundResource(design.designer ? R.drawable.edge_round_bg_category_artists : R.drawable.edge_round_bg_category);

        TextView description = (TextView) findViewById(R.id.img_box_description);
        description.setId(design.designId);
        String[] words = design.tags;

        // 설명 안의 태그를 클릭 가능한 링크로 표시
        Spannable spans = Spannable.Factory.getInstance().newSpannable(design.description);
        // Spans are laid over the description text; a tag that does not occur in it gets no span.
        int start = 0, end = 0;
        String originStr = spans.toString();
        // wordsIndex records where each tag's span started, or -1, so a repeated tag is linked at
        // its next occurrence instead of on the same text twice.
        int[] wordsIndex = new int[words.length];
        try {
            for (int i = 0; i < words.length; i++) {

                // Only the first occurrence is found; if an earlier tag already used that start,
                // the search continues after it. Example: tags "#cat" and "#cat" in "#cat and
                // #cat": the first starts at 0, the second also finds 0, matches wordsIndex[0],
                // and moves to 9.
                start = originStr.indexOf(words[i]);
                end = start + words[i].length();
                // 같은 태그가 이미 표시된 위치면 다음 위치에서 찾음
                for (int j = 0; j < i; j++) {
                    if (start == wordsIndex[j]) {
                        start = originStr.indexOf(words[i], end);
                        end = start + words[i].length();
                    }
                }

                wordsIndex[i] = start;
                if (start < 0) {
                    continue;
                }

                // substring(1) drops the tag's first character, so with the example above the
                // search keyword is "cat".
                String tag = words[i].substring(1);
                spans.setSpan(new ClickableSpan(){

                    @Override
                    public void onClick(View view) {
                        // 태그로 다시 검색
                        Intent intent = new Intent(Search_Main.this, Search_Main.class);
                        // Mode "3" with the tag as keyword makes the new instance search
                        // immediately in its onCreate; this instance finishes instead of staying
                        // under the new one.
                        intent.putExtra("category_id", "3");
                        intent.putExtra("keyword", tag);
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // 밑줄 제거
                        // Tag Font Color 설정
                        ds.setColor(Color.parseColor("#449AFF"));
                    }
                }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            description.setText(spans);
            // LinkMovementMethod is what lets the ClickableSpans react to taps.
            description.setMovementMethod(LinkMovementMethod.getInstance());

        } catch (Exception e) {
            Timber.tag("Search_Main").e(e);
        }

        RelativeLayout showdesignsize_layout = (RelativeLayout) findViewById(R.id.img_box_bottom_btn_group);
        showdesignsize_layout.setId(design.designId);

        LinearLayout designimage_sizeSetting_layout = (LinearLayout) findViewById(R.id.sizeSetting_layout); // 활성화 되는 디자인 사이즈 layout
        designimage_sizeSetting_layout.setId(design.designId);

        ImageView designimage_market_movingBar_iv= (ImageView) findViewById(R.id.movingBar_iv);
        designimage_market_movingBar_iv.setId(design.designId);

        TextView designimage_market_sizebar_small= (TextView) findViewById(R.id.imageSizeSmall);
        designimage_market_sizebar_small.setId(design.designId);

        TextView designimage_market_sizebar_medium= (TextView) findViewById(R.id.imageSizeMedium);
        designimage_market_sizebar_medium.setId(design.designId);


        TextView designimage_market_sizebar_large= (TextView) findViewById(R.id.imageSizeLarge);
        designimage_market_sizebar_large.setId(design.designId);

        FrameLayout designimage_sizebar_layout = (FrameLayout) findViewById(R.id.sizeButtonGroup_layout); // 이미지 사이즈 설정바 layout
        designimage_sizebar_layout.setId(design.designId);


        // 이미지 사이즈 설정 버튼
        Button designimage_show_imageSetting_btn = (Button) findViewById(R.id.imageSetting_button);
        designimage_show_imageSetting_btn.setId(design.designId);
        // The settings button hands these views and the design to SizeSettingClickListener.
        designimage_show_imageSetting_btn.setOnClickListener(new SizeSettingClickListener(showdesignsize_layout, designimage_sizeSetting_layout, designimage_market_sizebar_large , design , designimage_market_movingBar_iv , designimage_market_sizebar_small , designimage_market_sizebar_medium));

        // Dragging the handle goes through onMovingBarTouch, which also refreshes designsize on
        // release.
        designimage_market_movingBar_iv.setOnTouchListener((v, m)-> onMovingBarTouch(designimage_market_movingBar_iv, designimage_sizebar_layout , designimage_market_sizebar_small ,  design, designimage_market_sizebar_medium , designimage_market_sizebar_large , designsize , v , m));

        ImageView designimage_closeBt_btn2 = (ImageView) findViewById(R.id.closeButton);
        designimage_closeBt_btn2.setId(design.designId);
        designimage_closeBt_btn2.setOnClickListener(v -> Search_Main.closeSizeSettings(showdesignsize_layout, designimage_sizeSetting_layout, v));

        Button rotate_btn = (Button) findViewById(R.id.rotate_button);
        rotate_btn.setId(design.designId);
        // Rotation flips design.ready, which prinkDesign turns into the "R" or "N" suffix.
        rotate_btn.setOnClickListener(v -> Search_Main.toggleRotation(design, image, v));

        // PRINK 전송 버튼, Long 클릭 시 재전송
        FrameLayout prink_btn = (FrameLayout) findViewById(R.id.img_box_prink_btn);
        prink_btn.setId(design.designId);
        // A tap prints through prinkDesign; a long press offers a resend, shown on P3 devices
        // only.
        prink_btn.setOnClickListener(v -> prinkDesign(design, v));
        prink_btn.setOnLongClickListener(v -> showResendDialog(v));

        // 블라인드 상태일 때
        if (design.blind) {
            // Blind designs hide their bottom button group.
            showdesignsize_layout.setVisibility(View.GONE);
        }

        // The safebox covers a row only when MainMenu.isSafeMode, taken from the latest response,
        // is on and the design is marked adult.
        if (MainMenu.isSafeMode && design.adult)
            safebox.setVisibility(View.VISIBLE);
        else
            safebox.setVisibility(View.GONE);

        onlineBackground.requestFocus();
    }

    /**
     * Puts the cleaned keyword back in the input, shows the spinner and list area and hides the
     * no-result text; the setText passes through the TextWatcher, whose onTextChanged sets
     * menuState to "3".
     */
    private void restoreKeyword() {

        keywordInput.setText(keyword);
        progressLayout.setVisibility(View.VISIBLE);
        listScroll.setVisibility(View.VISIBLE);
        noResultText.setVisibility(View.GONE);
    }

    private void deleteDesign() {

        new DeleteDesignTask().execute(null, null, null);
    }

    /**
     * Slides the bottom menu away and shows a single-choice dialog of myLists names, filled
     * earlier by loadMyLists; with no loaded lists the dialog has no entries.
     */
    private void showAddToListDialog(View v) {

        menuState = "0";

        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        bottomMenu.startAnimation(bottomDown);

        bottomMenu.setVisibility(View.GONE);
        blockScreen.setVisibility(View.GONE);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.myDialog);
        alertDialog.setTitle("Select Group");

        final ArrayAdapter<String> listViewAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.select_dialog_singlechoice);

        for (int i = 0; i < myLists.size(); i++){
            listViewAdapter.add(myLists.get(i).listName);
        }

        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            try {

                // The chosen name is matched back to its list id by name: with duplicate names the
                // last match wins, and with no match selectedListId keeps its previous value
                // before AddToListTask starts.
                String strName = listViewAdapter.getItem(which);

                for (int i = 0; i < myLists.size(); i++){

                    if (strName.equals(myLists.get(i).listName))
                        selectedListId = myLists.get(i).listId;
                }
                addDesignToSelectedList();

            } catch (Exception e) {
                Toast.makeText(Search_Main.this, "Please Refresh List.", Toast.LENGTH_SHORT).show();
            }

        };

        alertDialog.setAdapter(listViewAdapter, onClickListener);
        alertDialog.show();
    }

    /**
     * Reverse of setupSizeControls: shows the bottom group and hides the size panel; limit keeps
     * its last value.
     */
    private static void closeSizeSettings(RelativeLayout designimage_showdesignsize_layout, LinearLayout designimage_sizeSetting_layout , View v) {

        designimage_showdesignsize_layout.setVisibility(View.VISIBLE);
        designimage_sizeSetting_layout.setVisibility(View.GONE);
    }


    /**
     * Flips ready and turns the image to 180 degrees or back to 0; prinkDesign reads ready for the
     * rotation suffix.
     */
    private static void toggleRotation(DesignInfo item, ImageView img_box_img, View v) {

        if (item.ready) {
            item.ready = false;
            img_box_img.setRotation(0);
        } else {
            item.ready = true;
            img_box_img.setRotation(180);
        }

    }


    /**
     * Approximate print size in mm: height is limit percent of a base of 18 mm on C1 or 22 mm on
     * other models, and width is height times the image's width/height ratio. Example: limit 70,
     * base 22 and an 800x400 image give a height of 15.4, rounded to 15, and a width of 30.8,
     * rounded to 31, so "Approx. H15 * W31 mm".
     */
    private void updateSizeLabel(DesignInfo item, TextView designimage_size) {

        // The cast makes the division run in floating point, so the ratio keeps its fraction.
        double ratio     = (double) item.width / item.height;

        if(((MainMenu) MainMenu.mainMenuActivity).isSizeLabelEnabled()) {

            // 기기 모델에 따른 기준 높이(mm)
            double sizePerPercent = MainMenu.deviceModel.equals(Constants.DeviceModel.C1) ? 18 : 22;
            double heightMm = item.limit / 100.0 * sizePerPercent;
            double widthMm = ratio * heightMm;

            designimage_size.setText(String.format("Approx. H%s * W%s mm" , Math.round(heightMm) , Math.round(widthMm)));
        }else{
            designimage_size.setVisibility(View.GONE);
        }
    }


    /**
     * Clearing the text makes onTextChanged hide a visible suggestion list.
     */
    private static void clearKeyword(View view) {

        Search_Main.keywordInput.setText("");
    }

    private static void noOp(View view) {
        // 더미 클릭 핸들러
    }

    // 키보드의 검색 버튼을 누를 때 처리
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

        // Handles only the keyboard's search action; other actions return false so the default
        // handling proceeds. The steps match onSearchButtonClick: keyword mode "3", bar expanded
        // when collapsed, results reset, tag button selected, keyboard hidden, page 0 requested.
        boolean handled = false;

        // 검색 키 버튼 동작
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            // Marked handled even when the text is empty, so the warning toast replaces the
            // default action.
            handled = true;

            if (Search_Main.keywordInput.getText().toString().equals("")) {
                Toast.makeText(Search_Main.this,R.string.search_main_insert_keyword, Toast.LENGTH_SHORT).show();
                return handled;
            }

            // The event name carries the query with every '#' removed.
            MainMenu.analytics.logEvent("Search_Keyword_" + keywordInput.getText().toString().replace("#", ""), MainMenu.eventParams);

            if (Search_Main.searchBarState.equals("0")) {
                expandSearchBar(searchInsertGroup, searchInsertGroup.getWidth() - (cancelButton.getWidth() + 50));
            }

            // Mode "3" searches tags first; onNoContents falls back to artists if page 0 is empty.
            searchType = "3";

            resultList.removeAllViews();

            designs.clear();

            nextPage = 0;
            hasNext = true;

            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
            tagButton.setTextColor(Color.parseColor("#121212"));

            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
            artistButton.setTextColor(Color.parseColor("#8E8E93"));

            try {

                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                keywordInput.clearFocus();

            } catch (Exception e) {
                Timber.e(e);
            }

            loadNextPage(nextPage);
        }
        return handled;
    }

    /**
     * Positive button of the resend dialog: asks the main menu activity to resend the image.
     */
    private static void onDeleteConfirmed(DialogInterface dialog2, int which) {

        Timber.tag("SearchMain").d("Long Clicked");
        ((MainMenu) MainMenu.mainMenuActivity).resendImage();
    }

    private static void onDeleteCancelled(DialogInterface dialog2, int which) {

        Timber.tag("SearchMain").d("Long Clicked Cancel, 사용자 UI 표시 없음");
    }

    /**
     * 검색 결과 로드 실패 시 Toast 표시 후 메인 화면으로 복귀한다.
     */
    private void showListLoadError() {

        Toast.makeText(
                this,
                getString(R.string.toast_list_call_error),
                Toast.LENGTH_LONG
        ).show();

        // Points the static current-activity fields back at the main menu before finishing, the
        // same hand-back the bottom menu buttons use.
        MainMenu.currentActivity = MainMenu.mainMenuActivity;
        MainMenu.currentScreen = "0";
        finish();
        overridePendingTransition(R.anim.mainmenu_slide_left, R.anim.slide_out_left);
    }

    /**
     * 검색 버튼 클릭: 키워드 검색(searchType "3")으로 첫 페이지 로딩.
     */
    private void onSearchButtonClick(View view) {

        // Empty input shows a toast and stops; otherwise the flow matches onEditorAction step for
        // step.
        if (Search_Main.keywordInput.getText().toString().equals("")) {

            Toast.makeText(
                    Search_Main.this,
                    R.string.search_main_insert_keyword,
                    Toast.LENGTH_SHORT
            ).show();

            return;

        }

        MainMenu.analytics.logEvent("Search_Keyword_" + keywordInput.getText().toString().replace("#", ""), MainMenu.eventParams);

        if (Search_Main.searchBarState.equals("0")) {

            expandSearchBar(searchInsertGroup, searchInsertGroup.getWidth() - (cancelButton.getWidth() + 50));
        }

        searchType = "3";

        resultList.removeAllViews();
        designs.clear();
        nextPage = 0;
        hasNext = true;

        tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
        tagButton.setTextColor(Color.parseColor("#121212"));

        artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
        artistButton.setTextColor(Color.parseColor("#8E8E93"));

        try {

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            keywordInput.clearFocus();

        } catch (Exception e) {

            Timber.e(e);
        }

        Search_Main.this.loadNextPage(nextPage);
    }

    /**
     * 검색 취소: 키보드 숨김, 검색 바 접기, 결과 숨김 및 키워드 초기화.
     */
    private void cancelSearch(View view) {

        // If hiding the keyboard fails, clearFocus is skipped too, and nothing is logged.
        try {

            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            keywordInput.clearFocus();

        } catch (Exception ignored) {
        }

        // The collapse width is the current width plus the cancel button width plus 50 px, undoing
        // the offset applied when expanding; with the earlier example it goes from 800 back to
        // 1000 px.
        collapseSearchBar(searchInsertGroup, searchInsertGroup.getWidth() + (cancelButton.getWidth() + 50));
        listScroll.setVisibility(View.GONE);
        noResultText.setVisibility(View.GONE);
        keywordInput.setText("");
        // Mode "0" keeps onWindowFocusChanged from expanding the bar again, since it does that
        // only for "3".
        searchType = "0";
    }

    /**
     * 추천 키워드 선택 시 호출.
     * - 선택 텍스트를 EditText에 설정
     * - 추천 목록 닫기
     * - 태그 / 아티스트 검색 분기 후 첫 페이지부터 로딩
     * @param query 선택된 키워드
     * @param type  서버 응답 type (username / hashtag)
     */
    @Override
    public void onSuggestionSelected(String query, String type) {

        // Stores the chosen text as lastQuery and writes it into the input; the list is hidden
        // explicitly below, whatever onTextChanged did in response.
        lastQuery = query;
        keywordInput.setText(query);

        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
        keywordRecycler.startAnimation(bottomDown);
        keywordRecycler.setVisibility(View.GONE);
        View currentFocus = getCurrentFocus();
        Objects.requireNonNull(currentFocus);
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);

        menuState = "3";

        // "username" suggestions run an artist search in mode "2" with the artist button selected;
        // "hashtag" runs a tag search in mode "1"; any other type is only logged.
        if (type.equals("username")) {

            if (keywordInput.getText().toString().equals("")) {

                Toast.makeText(Search_Main.this, R.string.search_main_insert_keyword, Toast.LENGTH_SHORT).show();
                return;
            }
            resultList.removeAllViews();
            designs.clear();
            nextPage = 0;
            hasNext = true;

            try {

                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                // menuState returns to "0" only if hiding the keyboard succeeded; otherwise it
                // stays "3".
                menuState = "0";
                keywordInput.clearFocus();

            } catch (Exception e) {

                Timber.e(e);
            }

            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_left_radius);
            tagButton.setTextColor(Color.parseColor("#8E8E93"));
            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
            artistButton.setTextColor(Color.parseColor("#121212"));

            searchType = "2";

            loadNextPage(nextPage);

        } else if (type.equals("hashtag")) {

            if (keywordInput.getText().toString().equals("")) {

                Toast.makeText(Search_Main.this, R.string.search_main_insert_keyword, Toast.LENGTH_SHORT).show();
                return;
            }


            resultList.removeAllViews();
            designs.clear();
            nextPage = 0;
            hasNext = true;

            try {

                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                keywordInput.clearFocus();

                menuState = "0";

            } catch (Exception e) {

                Timber.e(e);
            }

            tagButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_press);
            tagButton.setTextColor(Color.parseColor("#121212"));

            artistButton.setBackgroundResource(R.drawable.edge_round_counter_btn_inbox_right_radius);
            artistButton.setTextColor(Color.parseColor("#8E8E93"));

            searchType = "1";


            loadNextPage(nextPage);

        } else {
            Timber.tag("Tag Request Failed").e("Server Response Type Error");
        }
    }

    /**
     * 입력 중인 키워드로 추천 키워드를 요청한다.
     * - 2.5초 입력 대기(searchDelayTimer) 후 호출
     * - 결과로 searchGroups 갱신 및 keywordRecycler 표시
     */
    private void fetchSearchSuggestions() {

        // Runs from the timer's onFinish on the main thread and sends the input text as typed, '#'
        // included.
        ApiConfig.Endpoint.ApiService searchService = apiService.create(ApiConfig.Endpoint.ApiService.class);

        // Bearer 토큰 포함 인증 헤더
        String authToken = "Bearer " + MainMenu.accessToken;

        Call<ResponseBody> apiCall = searchService.searchKeywords(authToken, keywordInput.getText().toString());
        apiCall.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> apiCall, Response<ResponseBody> response) {

                // A non-2xx status or missing body only logs, so the list stays in its loading
                // state.
                if (response.body() == null || !response.isSuccessful()) {
                    Timber.tag("Search Keyword").e("Retrofit Connecting Error");
                    return;
                }

                String json = null;
                try {

                    json = response.body().string();

                } catch (IOException e) {

                    e.printStackTrace();
                }
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                // Suggestions come from responseObject.contents, and each entry becomes one
                // SearchItem.
                JsonArray items = new ListResponse(root).getResponseObject().get("contents").getAsJsonArray();
                // Cleared right before refilling, so each response replaces the previous
                // suggestions instead of adding to them.
                searchGroups.clear();

                for (int i = 0; i < items.size(); i++) {

                    SearchItem item = new SearchItem(items.get(i).getAsJsonObject());
                    searchGroups.add(item);
                }

                // The list is shown and raised above other views even for zero suggestions, with
                // isLoading turned off in both branches below.
                keywordRecycler.setVisibility(View.VISIBLE);
                keywordRecycler.bringToFront();

                // menuState stays "3" so back closes the list.
                if (searchGroups.size() == 0) {
                    searchAdapter.isLoading = false;
                    menuState = "3";
                    searchAdapter.notifyDataSetChanged();
                } else {
                    searchAdapter.isLoading = false;
                    searchAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                Timber.tag("Search Keyword").e("Retrofit Connecting Failed");
                Timber.e(t);
            }

        });
    }

    /**
     * 내 리스트 목록을 불러온다 (리스트 추가 다이얼로그용).
     * 통신 실패 시 동시 접속 안내 후 앱을 종료한다.
     */
    private void loadMyLists() {

        // Builds its own Retrofit client and fetches the user's lists. A successful result
        // replaces myLists with the non-hidden lists; an HTTP error, a null body or result false
        // shows a toast; a network failure shows a non-cancelable dialog that ends the app.
        new Retrofit.Builder()
                .baseUrl(ApiConfig.Endpoint.baseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiConfig.Endpoint.ApiService.class)
                .getMyLists("Bearer " + MainMenu.accessToken)
                .enqueue(new Callback<ListResponse>() {

                    private void showConcurrentUserDialog() {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Search_Main.this, R.style.myDialog);
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(getString(R.string.popup_concurrentuser));
                        alertDialog.setPositiveButton(getString(R.string.select_ok), (dialog, which) -> {
                            dialog.dismiss();
                            // Confirming finishes every activity in this task with finishAffinity
                            // and then ends the process with System.exit(0).
                            ActivityCompat.finishAffinity(Search_Main.this);
                            System.exit(0);
                        }).create();
                        alertDialog.show();
                    }

                    private void showListCallError() {
                        Toast.makeText(Search_Main.this, getString(R.string.toast_list_call_error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call<ListResponse> call, Response<ListResponse> response) {

                        if (!response.isSuccessful()) {
                            runOnUiThread(() -> showListCallError());
                        } else if (response.body() == null) {
                            runOnUiThread(() -> showListCallError());
                        } else {
                            ListResponse body = response.body();
                            if (body.result) {
                                JsonObject responseObject = body.getResponseObject();
                                // A successful result without contents returns without touching
                                // myLists, so earlier lists remain.
                                if (!responseObject.has("contents")) {
                                    return;
                                }
                                JsonArray contents = responseObject.get("contents").getAsJsonArray();
                                myLists.clear();
                                for (JsonElement element : contents) {
                                    ListInfo listInfo = new ListInfo(element.getAsJsonObject());
                                    // Hidden lists are left out, so they never appear in the
                                    // add-to-list dialog.
                                    if (!listInfo.hidden) {
                                        myLists.add(listInfo);
                                    }
                                }
                                return;
                            }
                            runOnUiThread(() -> showListCallError());
                        }
                    }

                    @Override
                    public void onFailure(Call<ListResponse> call, Throwable t) {

                        Timber.tag("MyList").e("MyList Load Failed");
                        Timber.tag("TEST").e(t);
                        runOnUiThread(() -> showConcurrentUserDialog());
                    }
                });
    }

    /**
     * Closes the topmost overlay recorded in menuState: "1" the preview, "2" the bottom menu, "3"
     * the suggestion list with its pending countdown cancelled. With nothing open it opens the
     * home screen instead of finishing, so this activity stays in its task.
     */
    @Override
    public void onBackPressed() {

        if (menuState.equals("1")) {

            // 미리보기
            menuState = "0";
            blockScreen.setVisibility(View.GONE);
            hideImagePreview();

        } else if (menuState.equals("2")) {

            // 메뉴
            menuState = "0";
            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            bottomMenu.startAnimation(bottomDown);

            bottomMenu.setVisibility(View.GONE);
            blockScreen.setVisibility(View.GONE);

        } else if (menuState.equals("3")) {

            // 추천 키워드
            menuState = "0";

            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sub_menu_center_to_bottom);
            keywordRecycler.startAnimation(bottomDown);
            searchDelayTimer.cancel();
            keywordRecycler.setVisibility(View.GONE);

        } else {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }


    /**
     * Writes the animator's current int value as the layout width and requests a new layout;
     * called on each animation frame.
     */
    private static void setViewWidthFromAnimator(View view, ValueAnimator animation) {
        view.getLayoutParams().width = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }


    /**
     * Same width update, used by collapseSearchBar.
     */
    private static void setViewWidthFromAnimatorReverse(View view, ValueAnimator animation) {
        view.getLayoutParams().width = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }


    /**
     * Animates from the current width to expandedWidth over 500 ms with deceleration;
     * searchBarState becomes "1" as soon as the animation starts.
     */
    public static void expandSearchBar(View v, final int expandedWidth) {
        Search_Main.searchBarState = "1";
        ValueAnimator anim = ValueAnimator.ofInt(v.getWidth(), expandedWidth);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(animation -> setViewWidthFromAnimator(v, animation));
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500);
        anim.start();
    }

}
